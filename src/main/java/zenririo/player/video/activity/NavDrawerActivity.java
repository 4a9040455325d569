/*
 * Builds the main screen: a toolbar with a drawer toggle, a navigation drawer whose items open
 * promotional, share, privacy and rating actions, and a list of video folder names read from
 * MediaStore. onCreate inflates the layout, styles the drawer titles and installs the click
 * handler. If the media-read permission is already granted it lists the folders at once; otherwise
 * it requests the permission, and onRequestPermissionsResult lists them once it is granted. The
 * AdsLoader created at the end of onCreate holds the recommendedAds list that the "Hot App" item
 * reads when clicked. Tapping a folder starts VideosGridView with the folder name in the "name"
 * extra.
 */
package zenririo.player.video.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import zenririo.player.video.CustomTypefaceSpan;
import zenririo.player.video.MitUtils.AdsGridServiceUtils.AdsLoader;
import zenririo.player.video.MitUtils.AdsGridServiceUtils.ConsentChecker;
import zenririo.player.video.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import zenririo.player.video.MitUtils.RateAppHelper;
import zenririo.player.video.R;
import zenririo.player.video.StoreAttribution;
import zenririo.player.video.util.ActivityHelper;

import java.util.ArrayList;
import java.util.TreeSet;

public class NavDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AdsLoader.OnAdsLoadedListener {

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * Assigned last in onCreate; only the Hot App click reads it, through its recommendedAds list.
     */
    AdsLoader adsService;
    ActivityHelper activityHelper;

    /**
     * Wraps the item's current title in one span covering its full length that draws it with the
     * DenkOne font; the font is loaded from assets again on every call.
     */
    private void applyTypeface(MenuItem item) {
        Typeface font = Typeface.createFromAsset(getAssets(), "DenkOne-Regular.ttf");
        SpannableString newTitle = new SpannableString(item.getTitle());
        newTitle.setSpan(new CustomTypefaceSpan("", font), 0, newTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(newTitle);
    }

    /**
     * Gives the custom font to the two leading menu items by position and to the other items by
     * id. The Trending and Hot App titles are first rebuilt from HTML, and setTitle returns the
     * same MenuItem, which is what lets each call chain straight into applyTypeface.
     */
    private void setupMenuTitles() {
        // getItem picks by position in the menu, so reordering the menu resource changes which two
        // items these calls style.
        applyTypeface(navigationView.getMenu().getItem(0));
        applyTypeface(navigationView.getMenu().getItem(1));
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_share));
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_privacy));
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_retus));
        // Html.fromHtml turns the font tag into a black colour span and each &nbsp; into a space,
        // so the shown title reads the name, two spaces, then "(Ads)".
        String title = "Trending App";
        String underlinedtext = "<font color='#000000'>(Ads)</font>";

        SpannableString spanString = new SpannableString(title + underlinedtext);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);

        // Menu title with the "(Ads)" label rendered from HTML
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_Trending).setTitle(Html.fromHtml(title + "&nbsp;&nbsp;" + underlinedtext)));

        String hotTitle = "Hot App";
        String hottext = "<font color='#000000'>(Ads)</font>";

        SpannableString hotSpanString = new SpannableString(hotTitle + hottext);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, hotSpanString.length(), 0);

        // Menu title with the "(Ads)" label rendered from HTML
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_hot_apps).setTitle(Html.fromHtml(hotTitle + "&nbsp;&nbsp;" + hottext)));

    }

    /**
     * Replaces the activity listener set in onCreate with one that dispatches on item id. Each
     * handled branch closes the drawer, the gallery one through the activity's own handler. Every
     * selection returns true, which marks the item as selected; unknown ids do nothing else.
     */
    private void setupDrawerItems() {
        // This is set after onCreate registers the activity as listener, so this anonymous
        // listener is the one that receives clicks; it hands the gallery item to the activity's.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_gallery:
                        NavDrawerActivity.this.onNavigationItemSelected(item);
                        break;
                    case R.id.nav_Trending:
                        startActivity(new Intent(NavDrawerActivity.this, TrendingAppActivity.class));
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_hot_apps:
                        // Only the first loaded recommendation is opened; an empty list gives a
                        // short toast instead.
                        if (adsService.recommendedAds.size() > 0) {
                            String packageName = adsService.recommendedAds.get(0).getPackageName();
                            try {
                                // Opens the store page for that package through a market: URI
                                // whose query also carries a referrer value; with no app to handle
                                // it the error is printed and the drawer still closes.
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + packageName + "&&referrer=zenririo.player.video")
                                ));
                            } catch (ActivityNotFoundException e) {
                                // No app handles market: URIs.
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Hot App not available now", Toast.LENGTH_SHORT).show();
                        }
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_privacy:
                        // The privacy page opens only when ConsentChecker allows it; otherwise the
                        // tap just closes the drawer.
                        if (ConsentChecker.isAllowed()) {
                            String url = getString(R.string.privacy_url);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                        drawerLayout.closeDrawers();

                        break;
                    case R.id.nav_share:

                        // Shares the StoreAttribution text as plain text through a chooser; any
                        // failure to start it is printed, not shown to the user.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/*");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, StoreAttribution.attribution);
                        try {
                            startActivity(Intent.createChooser(shareIntent, "Share App"));

                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                        drawerLayout.closeDrawers();

                        break;
                    case R.id.nav_retus:
                        RateAppHelper.show(NavDrawerActivity.this);
                        drawerLayout.closeDrawers();
                        break;


                }
                return true;
            }

        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.nav_gallery) {
            drawerLayout.closeDrawers();

        }
        return true;
    }

    /**
     * The gallery: the video folders (MediaStore buckets); a tap opens the folder's grid.
     */
    private void listVideoFolders() {
        // The TreeSet drops the bucket name that every video in a folder repeats and keeps the
        // names sorted; for videos in Camera, Download and Camera the rows are Camera, Download.
        TreeSet<String> folders = new TreeSet<>();
        // Only the bucket display name column is requested, so column 0 is that name; rows without
        // one are skipped, and a null cursor leaves the list empty.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.BUCKET_DISPLAY_NAME}, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            if (cursor.getString(0) != null) {
                folders.add(cursor.getString(0));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Kept final so the click listener can map a tapped position back to its folder name,
        // which VideosGridView receives in the "name" extra.
        final ArrayList<String> names = new ArrayList<>(folders);
        ListView folderList = (ListView) findViewById(R.id.folder_list);
        folderList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(NavDrawerActivity.this, VideosGridView.class).putExtra("name", names.get(position)));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single permission requested in onCreate;
        // the request code is not compared, and a denial leaves the folder list empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listVideoFolders();
        }
    }

    @Override
    public void onAdsLoaded() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ActivityHelper runs before super.onCreate and setContentView, so anything it sets on the
        // activity is in place before the layout is inflated.
        activityHelper = new ActivityHelper(this);
        activityHelper.initDrawerActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Zero is passed for both accessibility description strings; the toggle links the
        // toolbar's home button to the drawer, and syncState draws the icon for the drawer's
        // current open or closed state.
        ActionBarDrawerToggle toggleButton = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
        drawerLayout.setDrawerListener(toggleButton);
        toggleButton.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        setupMenuTitles();
        setupDrawerItems();

        // From Android 13 (TIRAMISU) videos are read under READ_MEDIA_VIDEO; older versions use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            listVideoFolders();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        }

        adsService = new AdsLoader(this);

    }

}
