package zenririo.player.video.MitUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import zenririo.player.video.R;

public class RateAppHelper {

    /**
     * Opens the app's store page.
     */
    public static void show(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static void showPrivacyPolicy(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_url))));
    }
}
