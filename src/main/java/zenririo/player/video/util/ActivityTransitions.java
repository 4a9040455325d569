package zenririo.player.video.util;

import android.app.Activity;

public class ActivityTransitions {

    /**
     * The exit animation of a finishing screen.
     */
    public static void animateExit(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
