// Stand-in for the React Native splash screen library's splash.SplashScreen (a JavaScript dependency, not part of this
// project): shows a dialog in the splash theme over the activity until the JavaScript UI hides it.
package splash;

import android.app.Activity;
import android.app.Dialog;
import android.view.WindowManager;

public class SplashScreen {
  private static Dialog dialog;

  public static void show(Activity activity, int themeResId, boolean fullScreen) {
    activity.runOnUiThread(() -> {
      if (activity.isFinishing()) return;
      dialog = new Dialog(activity, themeResId);
      dialog.setCancelable(false);
      if (fullScreen) {
        dialog.getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
      dialog.show();
    });
  }
}
