/*
 * Requests overall status every 20 seconds while BLE is connected. start launches a ticker flow on
 * a new MainScope. On each tick the flow checks the connection state and calls
 * requestOverallStatus only when it is CONNECTED. stop cancels the job. Ticks that arrive while
 * disconnected are skipped, not queued.
 */
package app.heartbeat

import app.ble3.BleController
import app.ble3.ConnectionState
import app.renritro.RenriTroRepo
import app.log.logv
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class HeartBeatExecutorImpl(
    private val renriTroRepo: RenriTroRepo,
    private val bleConnectionManager: BleController,
) : HeartBeatExecutor {

    companion object

    private var heartBeatJob: Job? = null

    override fun start() {
        logv{"HeartBeatExecutor start"}
        // The first request goes out at once. Each later one follows 20 000 ms after the previous
        // tick's check has finished.
        heartBeatJob = tickerFlow(20_000)
            .onEach {
                sendHeartBeatIfConnected()
            }.launchIn( MainScope())
    }

    override fun stop() {
        logv{"HeartBeatExecutor stop"}
        heartBeatJob?.cancel()
        // Cleared so that a later stop does nothing.
        heartBeatJob = null
    }

    private fun isConnected() : Boolean =bleConnectionManager.getConnectionState() == ConnectionState.CONNECTED

    private fun sendHeartBeatIfConnected() {
        if (isConnected()) {
            renriTroRepo.requestOverallStatus()
        }
    }

    // Emits immediately, then again after every period (ms).
    private fun tickerFlow(period: Long) = flow {
        while (true) {
            emit(Unit)
            delay(period)
        }
    }

}
