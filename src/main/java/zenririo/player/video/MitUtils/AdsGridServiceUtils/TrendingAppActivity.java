/*
 * Screen that shows the newAds listings in a grid and opens a market: page for the tapped package.
 * onCreate creates an AdsLoader, which adopts this activity as its listener and starts the
 * requests. Volley delivers responses on the main thread after onCreate returns, so the grid and
 * text layout are found before onAdsLoaded can run. The no-internet layout and the loader both
 * depend on the same ConsentChecker check.
 */
package zenririo.player.video.MitUtils.AdsGridServiceUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import zenririo.player.video.MitUtils.RateAppHelper;
import zenririo.player.video.MitUtils.UnderlineTextView;
import zenririo.player.video.R;

public class TrendingAppActivity extends AppCompatActivity implements AdsLoader.OnAdsLoadedListener {

    RelativeLayout adsTextLayout;
    AdsLoader adsLoader;
    UnderlineTextView privacyText;
    private AppCompatActivity activity;
    private GridView gridView;

    @Override
    public void onAdsLoaded() {
        // This can run several times, once per parsed place. It does nothing while newAds is
        // empty; otherwise it builds a fresh adapter over the live list on each call.
        if (adsLoader.newAds.size() != 0) {
            gridView.setVisibility(View.VISIBLE);
            adsTextLayout.setVisibility(View.VISIBLE);

            AdsGridAdapter customGridAdapter = new AdsGridAdapter(activity, R.layout.ads_griditem, adsLoader.newAds);
            gridView.setAdapter(customGridAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the same list the adapter shows, so the tapped cell and
                    // the package always match.
                    String appPackage = adsLoader.newAds.get(position).getPackageName();
                    // Needs an app that handles market: URIs; without one the tap does nothing.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage + "&&referrer=zenririo.player.video")));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trendind_app);
        activity = this;
        adsLoader = new AdsLoader(activity);

        ImageView backButton = (ImageView) findViewById(R.id.btn_Adsback);
        RelativeLayout noInternetLayout = (RelativeLayout) findViewById(R.id.no_internet_layout);
        adsTextLayout = (RelativeLayout) findViewById(R.id.layout_adstext);
        gridView = (GridView) findViewById(R.id.ads_gridview);


        // When this check fails the AdsLoader made no request, so only the no-internet layout
        // appears and the grid keeps its visibility from the layout.
        if (ConsentChecker.isNetworkAvailable()){
            noInternetLayout.setVisibility(View.GONE);
        }else {
            noInternetLayout.setVisibility(View.VISIBLE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        privacyText = (UnderlineTextView) findViewById(R.id.privacy);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateAppHelper.showPrivacyPolicy(activity);
            }
        });
    }

}
