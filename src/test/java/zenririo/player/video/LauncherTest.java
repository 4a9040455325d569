/*
 * Starts NavDrawerActivity through its full lifecycle. It checks that the application's request
 * queue and preferences work, that an action bar is set, and that every drawer menu title carries
 * exactly one CustomTypefaceSpan.
 */
package zenririo.player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenririo.player.video.MitUtils.AdsGridServiceUtils.AppController;
import zenririo.player.video.activity.NavDrawerActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensWithItsDrawerMenuInDenkOneAndAdsLabels() {
        NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();

        assertNotNull(AppController.getInstance().getRequestQueue());
        // A value written through Prefs reads back at once.
        Prefs.getInstance().putBoolean("started", true);
        assertTrue(Prefs.getInstance().getBoolean("started"));
        assertNotNull(activity.getSupportActionBar());

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Spanned title = (Spanned) menu.getItem(i).getTitle();
            // The title text is the failure message, so a failing item names itself.
            assertEquals(title.toString(), 1, title.getSpans(0, title.length(), CustomTypefaceSpan.class).length);
        }
        // No-break spaces in the titles become plain ones before comparing.
        assertEquals("Trending App  (Ads)", menu.findItem(R.id.nav_Trending).getTitle().toString().replace('\u00a0', ' '));
        assertEquals("Hot App  (Ads)", menu.findItem(R.id.nav_hot_apps).getTitle().toString().replace('\u00a0', ' '));
    }
}
