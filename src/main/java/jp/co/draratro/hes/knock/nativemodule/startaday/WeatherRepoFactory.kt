/*
 * Provides the lazy initializer for WeatherRepo, taken from a newly created FeatureFlagsFactory on
 * each invoke.
 */
package jp.co.draratro.hes.knock.nativemodule.startaday

import app.config.builder.FeatureFlagsFactory
import app.weather.WeatherRepo

internal object WeatherRepoFactory : Function0<WeatherRepo> {
    override fun invoke(): WeatherRepo = FeatureFlagsFactory().weatherRepo()
}
