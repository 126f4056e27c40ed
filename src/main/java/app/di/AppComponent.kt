package app.di

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

/**
 * 全体を統括するコンポーネント
 */
interface AppComponent : KoinComponent {

    /**
     * Resolved from the global Koin context on every access; nothing is cached here.
     */
    val services: Koin
        get() = GlobalContext.get()

}
