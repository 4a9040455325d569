package zenririo.player.video.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import zenririo.player.video.CustomTypefaceSpan;
import zenririo.player.video.MitUtils.AdsGridServiceUtils.AdsLoader;
import zenririo.player.video.MitUtils.AdsGridServiceUtils.ConsentChecker;
import zenririo.player.video.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import zenririo.player.video.MitUtils.RateAppHelper;
import zenririo.player.video.R;
import zenririo.player.video.StoreAttribution;

/**
 * Drawer host. The drawer items open the ad screens, share the app, show the privacy page, or open
 * rating.
 */
public class NavDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AdsLoader.OnAdsLoadedListener {

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    AdsLoader adsService;
    zenririo.player.video.util.ActivityHelper activityHelper;

    /**
     * Loads the font from assets on each call and spans it over the whole title.
     */
    private void applyTypeface(MenuItem item) {
        Typeface font = Typeface.createFromAsset(getAssets(), "DenkOne-Regular.ttf");
        SpannableString mNewTitle = new SpannableString(item.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(mNewTitle);
    }

    private void setupMenuTitles() {
        // The first two items are taken by index, so their order in the menu matters.
        applyTypeface(navigationView.getMenu().getItem(0));
        applyTypeface(navigationView.getMenu().getItem(1));
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_share));
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_privacy));
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_retus));
        String title = "Trending App";
        String underlinedtext = "<font color='#000000'>(Ads)</font>";

        SpannableString spanString = new SpannableString(title + underlinedtext);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);

        // Menu title with the "(Ads)" label rendered from HTML
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_Trending).setTitle(Html.fromHtml(title + "&nbsp;&nbsp;" + underlinedtext)));

        String hot_title = "Hot App";
        String hottext = "<font color='#000000'>(Ads)</font>";

        SpannableString mSpanString = new SpannableString(hot_title + hottext);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpanString.length(), 0);

        // Menu title with the "(Ads)" label rendered from HTML
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_hot_apps).setTitle(Html.fromHtml(hot_title + "&nbsp;&nbsp;" + hottext)));

    }

    private void setupDrawerItems() {
        // This is set after onCreate registers the activity as listener, so this anonymous
        // listener is the one that receives clicks.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_Trending:
                        startActivity(new Intent(NavDrawerActivity.this, TrendingAppActivity.class));
                        drawerLayout.b();
                        break;
                    case R.id.nav_hot_apps:
                        // Uses the first recommended entry, and shows a toast while none are
                        // available.
                        if (adsService.recommendedAds.size() > 0) {
                            String packageName = adsService.recommendedAds.get(0).getPackageName();
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName + "&&referrer=zenririo.player.video")
                            ));

                        } else {
                            Toast.makeText(getApplicationContext(), "Hot App not available now", Toast.LENGTH_SHORT).show();
                        }
                        drawerLayout.b();
                        break;
                    case R.id.nav_privacy:
                        // The privacy page opens only when ConsentChecker allows it. The drawer
                        // closes either way.
                        if (ConsentChecker.isAllowed()) {
                            String url = getString(R.string.privacy_url);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                        drawerLayout.b();

                        break;
                    case R.id.nav_share:

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/*");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, StoreAttribution.attribution);
                        try {
                            // A failure to start the chooser is only logged, and the drawer still
                            // closes.
                            startActivity(Intent.createChooser(shareIntent, "Share App"));

                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                        drawerLayout.b();

                        break;
                    case R.id.nav_retus:
                        RateAppHelper.show(NavDrawerActivity.this);
                        drawerLayout.b();
                        break;


                }
                // True marks the item as handled, whatever branch ran.
                return true;
            }

        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.nav_gallery) {
            drawerLayout.b();

        }
        return true;
    }

    @Override
    public void onAdsLoaded() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityHelper = new zenririo.player.video.util.ActivityHelper(this);
        // Runs before super.onCreate and setContentView.
        activityHelper.initDrawerActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggleButton = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
        drawerLayout.setDrawerListener(toggleButton);
        toggleButton.b();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        setupMenuTitles();
        setupDrawerItems();

        // The drawer handlers read adsService. It is created last, and clicks arrive only after
        // onCreate returns.
        adsService = new AdsLoader(this);

    }

}
