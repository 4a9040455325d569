/*
 * Runs the drawer, the trending screen, AdsLoader and the install referrer receiver against a
 * local AdService that serves a places JSON and records each post by path. serve writes the JSON
 * and icon files into a temporary folder and starts the service, and stop shuts it down after each
 * test. select drives one drawer item the way a user would and returns the intent it started, or
 * null when none was started. Tests turn the network off by clearing the active network info.
 */
package zenririo.player.video.MitUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenririo.player.video.activity.GalleryTest.waitFor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.AdService;
import zenririo.player.video.MitUtils.AdsGridServiceUtils.AdsLoader;
import zenririo.player.video.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import zenririo.player.video.R;
import zenririo.player.video.StoreAttribution;
import zenririo.player.video.activity.NavDrawerActivity;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Null in a test that never calls serve, which stop checks.
     */
    private AdService service;

    /**
     * One ad as a JSON object whose icon URL is derived from its name.
     */
    private static String ad(String name, String packageName) {
        return "{\"name\":\"" + name + "\",\"package_name\":\"" + packageName + "\",\"icon\":\"http://icons.example/" + name + ".png\"}";
    }

    /** The ad service stand-in, answering places 3 (when given), 7 and 9. */
    private void serve(boolean withPlace3) throws Exception {
        File json = folder.newFile("places.json");
        // Place 3 holds Hot and Warm, place 7 Alpha and Beta, and place 9 only Gamma; serve(false)
        // leaves out place 3.
        Files.writeString(json.toPath(), "{\"places\":["
                + (withPlace3 ? "{\"id\":\"3\",\"ads\":[" + ad("Hot", "com.example.hot") + "," + ad("Warm", "com.example.warm") + "]}," : "")
                + "{\"id\":\"7\",\"ads\":[" + ad("Alpha", "com.example.alpha") + "," + ad("Beta", "com.example.beta") + "]},"
                + "{\"id\":\"9\",\"ads\":[" + ad("Gamma", "com.example.gamma") + "]}]}");
        // Only Alpha and Beta get icon files, 8 by 8 PNGs beside the JSON; the trending test waits
        // for Alpha's to be drawn.
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (String name : new String[]{"Alpha", "Beta"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name + ".png"))) {
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        service = AdService.start(json);
        // Video reading is granted before any activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void stop() {
        if (service != null) {
            service.stop();
        }
    }

    private static Intent select(NavDrawerActivity activity, int item) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        // Idling lets the drawer finish opening before the item is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // One second of looper time lets the drawer finish closing, which the next assertion
        // needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerOpensTrendingHotAppShareRateUsAndPrivacy() throws Exception {
        serve(true);
        NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        // The activity's private loader is read by reflection; its recommended list reaching 2
        // means place 3's two ads arrived.
        AdsLoader loader = org.robolectric.util.ReflectionHelpers.getField(activity, "adsService");
        waitFor(() -> loader.recommendedAds.size() == 2);

        assertEquals(TrendingAppActivity.class.getName(), select(activity, R.id.nav_Trending).getComponent().getClassName());
        // Hot App opens the first recommended app's market page, with this package as referrer.
        assertEquals("market://details?id=com.example.hot&&referrer=zenririo.player.video", select(activity, R.id.nav_hot_apps).getDataString());
        Intent share = select(activity, R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(StoreAttribution.attribution, share.getStringExtra(Intent.EXTRA_TEXT));
        // Rate us opens this package's own page, with no referrer.
        assertEquals("market://details?id=zenririo.player.video", select(activity, R.id.nav_retus).getDataString());
        assertEquals(activity.getString(R.string.privacy_url), select(activity, R.id.nav_privacy).getDataString());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, choosing Privacy starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(null, select(activity, R.id.nav_privacy));
    }

    @Test
    public void hotAppToastsWhenTheServiceHasNoRecommendedApp() throws Exception {
        serve(false);
        NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        // Waiting for the one display_ads post and then idling 500 ms lets its answer be handled
        // before Hot App is chosen.
        waitFor(() -> service.postsTo("/display_ads").size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(null, select(activity, R.id.nav_hot_apps));
        assertEquals("Hot App not available now", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trendingShowsThePlace7AppsWithIconsAndATapOpensTheirMarketPage() throws Exception {
        serve(true);
        TrendingAppActivity activity = Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.ads_gridview);
        assertEquals(View.GONE, activity.findViewById(R.id.no_internet_layout).getVisibility());
        // Only place 7's two apps fill the grid; Gamma from place 9 is absent.
        waitFor(() -> grid.getChildCount() == 2);
        View first = grid.getChildAt(0);
        assertEquals("Alpha", ((TextView) first.findViewById(R.id.txt_grid_appname)).getText().toString());
        NetworkImageView icon = first.findViewById(R.id.appicon);
        waitFor(() -> icon.getDrawable() != null);

        // The position, not the view passed, picks the app: position 1 opens Beta's page even
        // though Alpha's view is given.
        grid.performItemClick(first, 1, 1);
        assertEquals("market://details?id=com.example.beta&&referrer=zenririo.player.video", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.privacy).performClick();
        assertEquals(activity.getString(R.string.privacy_url), shadowOf(activity).getNextStartedActivity().getDataString());
        // From here, starting an intent that no activity resolves throws ActivityNotFoundException
        // instead of being recorded, and nothing handles market: URIs, so the click at position 0
        // starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.performItemClick(first, 0, 0);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.btn_Adsback).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineTheTrendingScreenShowsNoInternetAndAsksNothing() throws Exception {
        serve(true);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TrendingAppActivity activity = Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet_layout).getVisibility());
        // A real sleep gives any request time to arrive before checking that none did.
        Thread.sleep(300);
        assertTrue(service.posts.isEmpty());
    }

    @Test
    public void loadsPostDownloadAppOnlyOnTheFirstInstallAndDisplayAdsEachTimeKeepingKnownPlaces() throws Exception {
        serve(true);
        // The activity's own load and the new loader's make two display_ads posts; loadAds makes
        // the third.
        AdsLoader first = new AdsLoader(Robolectric.buildActivity(TrendingAppActivity.class).setup().get());
        waitFor(() -> service.postsTo("/display_ads").size() == 2);
        first.loadAds();
        waitFor(() -> service.postsTo("/display_ads").size() == 3);
        List<Map<String, String>> downloads = service.postsTo("/download_app");
        // download_app is posted once across three loads, naming this package.
        assertEquals(1, downloads.size());
        assertEquals("zenririo.player.video", downloads.get(0).get("package_name"));
        assertEquals("zenririo.player.video", service.postsTo("/display_ads").get(0).get("package_name"));
        assertNotNull(service.postsTo("/display_ads").get(0).get("country"));

        // After two loads by the same loader, the new and recommended lists hold four entries
        // each, and the other three lists stay empty.
        waitFor(() -> first.newAds.size() == 4);
        assertEquals(4, first.recommendedAds.size());
        assertEquals(0, first.featuredAds.size() + first.trendingAds.size() + first.topAds.size());
    }

    @Test
    public void theInstallReferrerBroadcastPostsBothPackagesToTheReferralService() throws Exception {
        serve(true);
        // The broadcast's referrer extra names the source package.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "com.example.source"));
        waitFor(() -> service.postsTo("/referal_downloads").size() == 1);
        Map<String, String> referral = service.postsTo("/referal_downloads").get(0);
        assertEquals("com.example.source", referral.get("from_package_name"));
        assertEquals("zenririo.player.video", referral.get("to_package_name"));
        // The referral post went through exactly one tunnel, to referrals.example on port 443.
        assertEquals(List.of("referrals.example:443"), service.tunnels);
    }
}
