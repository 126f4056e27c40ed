package app.di

/**
 * Resolves [T] from the services scope on first use.
 */
inline fun <reified T : Any> AppComponent.inject(): Lazy<T> = lazy { services.get<T>() }
