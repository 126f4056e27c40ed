// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule (the React Native host is not
// part of this project): RCTDeviceEventEmitter is the JavaScript module that receives the events that native modules
// emit; the host side (the start example) registers its receiver with ReactContext.setJSModule.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
