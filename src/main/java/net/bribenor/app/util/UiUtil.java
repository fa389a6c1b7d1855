/*
 * Switches an activity to immersive full screen and back. The previous flags are kept in one
 * static field that every caller shares.
 */
package net.bribenor.app.util;

import android.app.Activity;
import android.view.View;

public class UiUtil {
    private static int systemUi = 0;

    public static void hideSystemUI(Activity context) {
        View v = context.getWindow().getDecorView();
        // The flags are saved before they are overwritten. Calling hide twice saves flags that are
        // already hidden, so restore then returns to the hidden state.
        systemUi = v.getSystemUiVisibility();
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }


    static public void restoreSystemUI(Activity context) {
        // If hide was never called, this sets the flags to 0.
        context.getWindow().getDecorView().setSystemUiVisibility(systemUi);
    }
}
