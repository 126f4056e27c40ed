// Stand-in for React Native's com.facebook.react.uimanager.ViewManager (the React Native host is not part of this
// project): makes native views for JavaScript; this app has none.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C extends ReactShadowNode<?>> {}
