/*
 * Turns the headset's accelerometer stream into activity changes. accelSource adapts the sensor
 * manager's samples to the engine's sensor interface. The engine is built lazily and maps each
 * change it reports through ActivityMapper before telling the listeners. start() and stop() are
 * synchronized and guarded by running, so repeated calls from multipoint updates switch the engine
 * at most once per state change.
 */
package activity2

import activity.tracking.ActivityChangeListener
import activity.tracking.ActivityType
import activity.tracking.MultiPointListenerBase
import android.content.Context
import app.autoplay2.SensorConnectionManager
import connection.MultiPointConnection
import jp.co.draratro.hes.tram1sec.AccelSensorInterface
import jp.co.draratro.hes.tram1sec.AccelSensorListener
import jp.co.draratro.hes.tram1sec.QuickActivity
import jp.co.draratro.hes.tram1sec.QuickActivityEngine
import jp.co.draratro.hes.tram1sec.XyzTimestamp
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Tracks the user's activity from the headset's accelerometer: the sensor samples of
 * [SensorConnectionManager] go through the [QuickActivityEngine], whose result is mapped to an
 * [ActivityType] and handed to the listeners. While registered, collection follows the multipoint
 * state (it runs while this phone holds the sensor).
 */
class ActivityEngine(
    private val context: Context,
    private val sensorManager: SensorConnectionManager,
    multiPointManager: MultiPointConnection,
) : MultiPointListenerBase(multiPointManager) {

    /**
     * A copy-on-write set lets a listener be added or removed while a change is being delivered.
     * Adding the same listener twice keeps one entry.
     */
    private val listeners = CopyOnWriteArraySet<ActivityChangeListener>()
    /**
     * Stays NONE until the engine reports its first change.
     */
    private var currentActivity = ActivityType.NONE
    private var running = false

    /**
     * Built on first use. Because stop() returns early unless running, that first use is start().
     */
    private val engine by lazy {
        QuickActivityEngine(context).apply {
            observer = object : QuickActivityEngine.QuickActivityObserver {
                override fun onQuickActivityChange(previous: QuickActivity, current: QuickActivity) {
                    // The previous value is captured before it is overwritten, so listeners get
                    // both the old and the new mapped activity.
                    val previousActivity = currentActivity
                    currentActivity = ActivityMapper.convert(current)
                    listeners.forEach { it.onActivityChanged(previousActivity, currentActivity) }
                }
            }
        }
    }

    /** The sensor manager's accelerometer samples as the engine's sensor source. */
    private val accelSource = object : AccelSensorInterface {
        private val observers = CopyOnWriteArraySet<AccelSensorListener>()
        // Each sample's timestamp and x, y and z values are wrapped in one XyzTimestamp and passed
        // to every registered observer.
        private val accelListener = SensorConnectionManager.AccelDataListener { timestamp, x, y, z ->
            observers.forEach { it.onAccel(XyzTimestamp(timestamp, x, y, z)) }
        }

        override fun registerObserver(observer: AccelSensorListener) {
            observers.add(observer)
        }

        override fun unregisterObserver(observer: AccelSensorListener) {
            observers.remove(observer)
        }

        // The listener is added before the sensor connects, so samples arriving right after
        // connection already have a receiver.
        override fun start() {
            sensorManager.addObserver(accelListener)
            sensorManager.connectSensor()
        }

        override fun stop() {
            sensorManager.removeObserver(accelListener)
            sensorManager.disconnectSensor()
        }
    }

    @Synchronized
    override fun start() {
        // For example, if multipoint reports active twice, the second start() returns here and the
        // engine is not started again.
        if (running) return
        running = true
        engine.start(accelSource)
    }

    @Synchronized
    override fun stop() {
        if (!running) return
        running = false
        engine.stop()
    }

    override fun addListener(listener: ActivityChangeListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: ActivityChangeListener) {
        listeners.remove(listener)
    }

    override fun getCurrentActivity(): ActivityType = currentActivity

    /**
     * true starts collection and false stops it. Both go through the running guard.
     */
    override fun onMultiPointActiveChanged(active: Boolean) {
        if (active) start() else stop()
    }
}
