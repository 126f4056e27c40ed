/*
 * Provides the lazy initializer for SettingsRepository, taken from a newly created
 * FeatureFlagsFactory on each invoke.
 */
package jp.co.draratro.hes.knock.nativemodule.startaday

import app.config.builder.FeatureFlagsFactory
import settings.SettingsRepository

internal object SettingsRepoFactory : Function0<SettingsRepository> {
    override fun invoke() =  FeatureFlagsFactory().settingsRepository()
}
