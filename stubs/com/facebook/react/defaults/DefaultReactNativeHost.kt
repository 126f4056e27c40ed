// Stand-in for React Native's com.facebook.react.defaults.DefaultReactNativeHost (the React Native host is not part of
// this project): a ReactNativeHost that also tells the architecture and the JavaScript engine.
package com.facebook.react.defaults

import android.app.Application
import com.facebook.react.ReactNativeHost

abstract class DefaultReactNativeHost protected constructor(application: Application) :
    ReactNativeHost(application) {

    protected open val isNewArchEnabled: Boolean
        get() = false

    protected open val isHermesEnabled: Boolean?
        get() = true
}
