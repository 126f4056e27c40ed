// Stand-in for React Native's com.facebook.react.defaults.DefaultNewArchitectureEntryPoint (the React Native host is
// not part of this project): whether the new architecture's renderer (Fabric) was loaded; this app never loads it.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
    var fabricEnabled: Boolean = false
        private set
}
