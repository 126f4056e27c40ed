/*
 * Provides the lazy initializer for LanguageUtils, taken from a newly created FeatureFlagsFactory
 * on each invoke.
 */
package jp.co.draratro.hes.knock.nativemodule.startaday

import app.config.builder.FeatureFlagsFactory
import localization.LanguageUtils

internal object LanguageUtilsFactory : Function0<LanguageUtils> {
    override fun invoke() =  FeatureFlagsFactory().languageUtils()
}
