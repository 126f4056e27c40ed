package app.di

import container.Di
import scope.Scope

/**
 * 全体を統括するコンポーネント
 */
interface AppComponent {

    /**
     * Resolved from Di.components on every access; nothing is cached here.
     */
    val services: Scope
        get() = Di.components.get()

}
