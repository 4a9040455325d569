package zenririo.player.video.util;

import android.app.Activity;

import zenririo.player.video.R;

/**
 * Applies a screen's theme; runs before super.onCreate. These screens set their own Toolbar as
 * the action bar, so their theme has none.
 */
public class ActivityHelper {

    public ActivityHelper(Activity activity) {
    }

    public void initActivity(Activity activity) {
        activity.setTheme(R.style.AppTheme_NoActionBar);
    }

    public void initDrawerActivity(Activity activity) {
        initActivity(activity);
    }
}
