// Stand-in for React Native's com.facebook.react.uimanager.ReactShadowNode (the React Native host is not part of this
// project): the layout node of a native view; this app has no native views.
package com.facebook.react.uimanager;

public interface ReactShadowNode<T extends ReactShadowNode<T>> {}
