// Stand-in for React Native's com.facebook.react.bridge.Promise (the React Native host is not part of this project):
// the answer of a @ReactMethod to JavaScript; the host side (the start example) implements it and receives the result.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(String code, Throwable throwable);

  void reject(Throwable throwable);
}
