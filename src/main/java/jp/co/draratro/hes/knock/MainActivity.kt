package jp.co.draratro.hes.knock

import android.content.Intent
import android.os.Bundle

import app.analytics.AnalyticsLogger
import app.log.Logger

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

import jp.co.draratro.hes.knock.service.SoundKnockService

import splash.SplashScreen

class MainActivity : ReactActivity() {

    /**
     * Creates the delegate for this activity, passing whether Fabric is enabled.
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate =
        DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)
    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    override fun getMainComponentName(): String = "SoundKnockApp"

    override fun onCreate(savedInstanceState: Bundle?) {
        SplashScreen.show(this, R.style.SplashScreenTheme, true)
        // Passing null discards any saved state, so a recreated activity starts fresh and does not
        // restore its previous state.
        super.onCreate(null)
        // Counts a user launch only when started from the launcher while SoundKnockService is not
        // running.
        if(intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && !SoundKnockService.isRunning()) {
            // On launch app by user
            val scenarioName = "user"
            AnalyticsLogger.logAfterCallExecution(false, scenarioName, true)
            Logger.debug("Log launched from user")
        }
    }

    override fun onStart() {
        super.onStart()
        // The extra is removed after logging so a later onStart with the same intent does not log
        // the notification launch twice.
        intent.getStringExtra("LAUNCH_FROM_NOTIFICATION_KEY")?.let { // On launch app by Notification's action
            Logger.debug("Log launched from notification: $it")
            AnalyticsLogger.logAfterCallExecution(false, it, true)
            intent.removeExtra("LAUNCH_FROM_NOTIFICATION_KEY")
        }
    }
}
