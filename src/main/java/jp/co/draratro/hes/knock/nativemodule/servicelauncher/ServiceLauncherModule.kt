/*
 * Lets JavaScript ask native code to start SoundKnockService when a supported audio device is
 * connected. launchKnockService runs the AutoplayDeviceChecker check. The service is started only
 * from the checker's onDeviceSupported callback, which passes on the device address. The checker
 * and its callback are built along with the module, using the application context.
 */
package jp.co.draratro.hes.knock.nativemodule.servicelauncher

import app.bluetooth.autoplay.AutoplayDeviceChecker
import app.bluetooth.autoplay.DeviceCallback
import app.log.Logger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import jp.co.draratro.hes.knock.service.SoundKnockService

// Run SoundKnockService(KS)
class ServiceLauncherModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "ServiceLauncherModule"
    }

    @ReactMethod
    override fun initialize() {
        super.initialize()
        try {
            Logger.d { "native-initialize" }
        } catch (e: Throwable) {
            Logger.d { "native-error" }
        }
    }

    private val a2dpConnectionCheckCallback = object : DeviceCallback {
        override fun onDeviceSupported(a2dpAddress: String) {
            SoundKnockService.start(reactContext.applicationContext, a2dpAddress)
        }
    }

    /**
     * This must stay below the callback because property initializers run in declaration order,
     * and swapping them would hand the checker a null callback.
     */
    private var a2dpConnectionChecker =
        AutoplayDeviceChecker(reactContext.applicationContext, a2dpConnectionCheckCallback)

    @ReactMethod
    fun launchKnockService(promise: Promise) {
        Logger.d { "launchKnockService" }

        // The promise resolves true once checkConnectedDevice returns, whatever the check found.
        // Whether the service started is never reported back.
        startServiceIfConnected()
        promise.resolve(true)
    }

    private fun startServiceIfConnected() {
        a2dpConnectionChecker.checkConnectedDevice()
    }
}
