/*
 * Decides whether to start a scenario: returns TriggerKind.TRUE when DayPeriodResolver reports
 * both that weather can be shown and that the date has changed, otherwise null.
 */
package scenario

import settings.SettingsRepository
import app.speech.DayPeriodResolver
import app.scenario.storage.ScenarioTimeStore
import app.trigger.TriggerKind
import app.weather.WeatherRepo

object ScenarioStarter {

    /**
     * The && short-circuits, so hasDateChanged runs only after canShowWeather returns true.
     */
    fun evaluate(
        settingsRepo: SettingsRepository,
        startADayRepo: ScenarioTimeStore,
        weatherRepo: WeatherRepo
    ): TriggerKind? {

        // 一日のはじまりだった場合
        // 都市の天気情報が取得できた場合にシナリオスタート
        return if (
            DayPeriodResolver.canShowWeather(settingsRepo, weatherRepo) &&
            DayPeriodResolver.hasDateChanged(startADayRepo)
        ) TriggerKind.TRUE
        else null
    }
}
