/*
 * Hosts React Native for the app: the application builds one DefaultNativeHost at construction and
 * hands it out through getReactNativeHost, and onCreate loads native libraries through SoLoader
 * after BaseApplication's own startup has run. The host loads the "index" bundle with developer
 * support off, Hermes on and the new architecture off, and adds ReactModulePackage to the
 * autolinked package list.
 */
package jp.co.draratro.hes.knock

import android.app.Application

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.soloader.SoLoader

import talnono.BaseApplication
import talnono.ReactModulePackage

class MainApplication : BaseApplication(), ReactApplication {

  /**
   * Created once with the application, so every getReactNativeHost call returns the same host.
   */
  private val reactNativeHost: ReactNativeHost = DefaultNativeHost(this)

  override fun getReactNativeHost(): ReactNativeHost = reactNativeHost

  override fun onCreate() {
    super.onCreate()
    SoLoader.init(this, false)
  }

  private inner class DefaultNativeHost(application: Application) : DefaultReactNativeHost(application) {

    override fun getUseDeveloperSupport(): Boolean = false

    override fun getJSMainModuleName(): String = "index"

    override fun getPackages(): MutableList<ReactPackage> =
      PackageList(this).packages.apply {
        /**
         * If you have other classes that need to be injected into React Native as Modules, you can add
         * them here in the following format.
         */
        add(ReactModulePackage())
      }

    override val isNewArchEnabled: Boolean = false

    override val isHermesEnabled: Boolean = true
  }
}
