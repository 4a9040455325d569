/*
 * Sends the user from an activity to outside pages with VIEW intents: the app's store page, whose
 * market: URI is built from the running package name, and the privacy page, whose address comes
 * from the privacy_url string resource.
 */
package zenririo.player.video.MitUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import zenririo.player.video.R;

public class RateAppHelper {

    /**
     * Opens the app's store page; does nothing when no app handles market: URIs.
     */
    public static void show(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is caught here, so an ActivityNotFoundException reaches the caller.
     */
    public static void showPrivacyPolicy(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_url))));
    }
}
