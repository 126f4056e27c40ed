/*
 * Holds the current demo status behind one lock and tells observers about status changes and
 * events. Each write happens under the lock. It then launches a main-scope coroutine that copies
 * the observer list under the lock and calls each observer on that copy. Callbacks therefore run
 * later, not on the caller's thread, and observers may add or remove themselves while being
 * called.
 */
package app.demomode

import app.log.Logger
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class DemoModeRepoImpl : DemoModeRepo {
    private var status: DemoStatus = DemoStatus.Idle
    private val observers = ArrayList<DemoModeObserver>()
    private val lock = Object() // For thread safety

    override fun cleanup() {
        synchronized(lock) {
            if (status is DemoStatus.InDemo) {
                Logger.d("$status is stopped by cleanup")
                // Only InDemo is cleared here, while reset clears any status. Neither method
                // notifies observers, unlike updateDemoStatus.
                status = DemoStatus.Idle
            }
        }
    }

    override fun reset() {
        synchronized(lock) {
            status = DemoStatus.Idle
        }
    }

    override fun removeObserver(demoModeObserver: DemoModeObserver) {
        synchronized(lock) {
            observers.remove(demoModeObserver)
        }
    }

    override fun getStatus(): DemoStatus = synchronized(lock) { status }

    override fun addObserver(demoModeObserver: DemoModeObserver) {
        synchronized(lock) {
            observers.add(demoModeObserver)
        }
    }

    override fun sendDemoEvent(event: DemoTriggerEvent) {
        synchronized(lock) {
            MainScope().launch {
                synchronized(lock) { observers.toList() }.forEach { observer ->
                    observer.onDemoEvent(event)
                }
            }
        }
    }

    override fun updateDemoStatus(demoStatus: DemoStatus) {
        Logger.d("updateDemoStatus: $demoStatus")

        synchronized(lock) {
            // The previous status is captured inside the lock, so each launched callback reports
            // the exact pair for this call even if another update follows.
            val prevStatus = status
            status = demoStatus

            MainScope().launch {
                synchronized(lock) { observers.toList() }.forEach { observer ->
                    observer.onDemoStatusChanged(prevStatus, demoStatus)
                }
            }
        }
    }

}
