package talnono

import android.app.Application
import app.di4.AppDependencyProvider
import injection.ComponentHolder

/**
 * Holds the app's object graph. androidx.startup's AppInitializer asks for it before
 * Application.onCreate, so it is built on the first request.
 */
abstract class BaseApplication : Application(), ComponentHolder {
    private val component by lazy { AppDependencyProvider(this) }

    override fun getComponent(): Any = component
}
