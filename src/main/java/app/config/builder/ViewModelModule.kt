package app.config.builder

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * State held for the React Native screens.
 */
fun viewModelModule(): Module = module {
}
