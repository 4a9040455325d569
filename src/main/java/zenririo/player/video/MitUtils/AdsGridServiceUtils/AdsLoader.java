/*
 * Fetches app listings (name, package, icon) from a server whose base address comes from the
 * native loader, sorts them into five lists by place id, and tells a listener after each place is
 * parsed. The constructor does all of the setup: it reads the network country, creates the lists,
 * adopts the activity as listener if it implements OnAdsLoadedListener, and calls loadAds when
 * ConsentChecker.isNetworkAvailable() is true. loadAds posts a download report on first run and
 * then the display-ads request. Volley delivers the responses on the main thread, where parseAds
 * fills the public lists that the listener reads.
 */
package zenririo.player.video.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zenririo.player.video.MitUtils.LoadMakSekure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsLoader {
    /**
     * These lists are filled by parseAds and read directly by listeners. This class only appends
     * to them, so a second loadAds call adds entries after the existing ones rather than replacing
     * them.
     */
    public ArrayList<AdItem> featuredAds;
    public ArrayList<AdItem> topAds;
    public ArrayList<AdItem> trendingAds;
    public ArrayList<AdItem> newAds;
    public ArrayList<AdItem> recommendedAds;

    /**
     * Key of the boolean first-run flag, kept in the preferences file named after the app package.
     */
    private static String INSTALL_PREF_KEY = "install_pref";
    Activity activity;
    /**
     * Lower-case ISO country code of the current network from TelephonyManager. It can be empty
     * when no network is registered, and it is sent as the country form field either way.
     */
    String countryCode;
    /**
     * The notify methods call this directly, so it has to be set before any display_ads response
     * is delivered.
     */
    public OnAdsLoadedListener listener;
    /**
     * Raw body of the last download_app response, written by fetchDownloadInfo's callback.
     */
    private String downloadResponse = "";
    /**
     * Request URLs are built by appending an endpoint name to this prefix, such as display_ads or
     * download_app.
     */
    private String baseUrl = "";
    private LoadMakSekure secureLoader;

    public AdsLoader(Activity act) {
        activity = act;
        final TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        this.countryCode = telephonyManager.getNetworkCountryIso();
        Log.e("TAG", "Country Code: " + countryCode);
        secureLoader = new LoadMakSekure(activity);
        baseUrl = secureLoader.MitAdsService();
        featuredAds = new ArrayList<AdItem>();
        topAds = new ArrayList<AdItem>();
        trendingAds = new ArrayList<AdItem>();
        newAds = new ArrayList<AdItem>();
        recommendedAds = new ArrayList<AdItem>();

        setListener(listener);
        // Any activity implementing the interface becomes the listener, which is how
        // TrendingAppActivity gets its callbacks without calling setListener.
        if (act instanceof OnAdsLoadedListener){
            listener = (OnAdsLoadedListener) act;
        }
        // When the check fails nothing is requested here, so the lists stay empty until loadAds is
        // called some other way.
        if (ConsentChecker.isNetworkAvailable()){
        loadAds();}
    }

    /**
     * Expects a JSON object with a places array, where each entry has an id and an ads array of
     * objects with name, package_name and icon. Ids 1, 2, 3, 4 and 7 go to the featured, trending,
     * recommended, top and new lists; other ids are skipped. The listener fires right after each
     * matching place is added, so it can run before later places are parsed. For example, places
     * [1, 7] give two calls, and during the first call newAds is still empty.
     */
    private void parseAds(String res) {
        try {
            JSONObject responseObject = new JSONObject(res);

            JSONArray placesArray = responseObject.getJSONArray("places");
            for (int i = 0; i < placesArray.length(); i++) {
                JSONObject jsonObject = placesArray.getJSONObject(i);
                String placeId = jsonObject.getString("id");
                // The id is read with getString, so a numeric 1 in the JSON matches as well as the
                // string "1".
                if (placeId.equalsIgnoreCase("1")) {
                    JSONArray adsArray = jsonObject.getJSONArray("ads");
                    for (int j = 0; j < adsArray.length(); j++) {
                        JSONObject adsObject = adsArray.getJSONObject(j);
                        String appName = adsObject.getString("name");
                        String packageName = adsObject.getString("package_name");
                        String icon = adsObject.getString("icon");

                        AdItem adItem = new AdItem();
                        adItem.setName(appName);
                        adItem.setPackageName(packageName);
                        adItem.setIcon(icon);
                        featuredAds.add(adItem);
                    }
                    notifyFeaturedLoaded();
                }
                if (placeId.equalsIgnoreCase("2")) {
                    JSONArray adsArray = jsonObject.getJSONArray("ads");
                    for (int j = 0; j < adsArray.length(); j++) {
                        JSONObject adsObject = adsArray.getJSONObject(j);
                        String appName = adsObject.getString("name");
                        String packageName = adsObject.getString("package_name");
                        String icon = adsObject.getString("icon");

                        AdItem adItem = new AdItem();
                        adItem.setName(appName);
                        adItem.setPackageName(packageName);
                        adItem.setIcon(icon);
                        trendingAds.add(adItem);
                    }
                    notifyTrendingLoaded();
                }//For Trending End
                if (placeId.equalsIgnoreCase("3")) {
                    JSONArray adsArray = jsonObject.getJSONArray("ads");
                    for (int j = 0; j < adsArray.length(); j++) {
                        JSONObject adsObject = adsArray.getJSONObject(j);
                        String appName = adsObject.getString("name");
                        String packageName = adsObject.getString("package_name");
                        String icon = adsObject.getString("icon");

                        AdItem adItem = new AdItem();
                        adItem.setName(appName);
                        adItem.setPackageName(packageName);
                        adItem.setIcon(icon);
                        recommendedAds.add(adItem);
                    }
                    notifyRecommendedLoaded();
                }
                if (placeId.equalsIgnoreCase("4")) {
                    JSONArray adsArray = jsonObject.getJSONArray("ads");
                    for (int j = 0; j < adsArray.length(); j++) {
                        JSONObject adsObject = adsArray.getJSONObject(j);
                        String appName = adsObject.getString("name");
                        String packageName = adsObject.getString("package_name");
                        String icon = adsObject.getString("icon");

                        AdItem adItem = new AdItem();
                        adItem.setName(appName);
                        adItem.setPackageName(packageName);
                        adItem.setIcon(icon);
                        topAds.add(adItem);
                    }
                    notifyTopLoaded();
                }
                if (placeId.equalsIgnoreCase("7")) {
                    JSONArray adsArray = jsonObject.getJSONArray("ads");
                    for (int j = 0; j < adsArray.length(); j++) {
                        JSONObject adsObject = adsArray.getJSONObject(j);
                        String appName = adsObject.getString("name");
                        String packageName = adsObject.getString("package_name");
                        String icon = adsObject.getString("icon");

                        AdItem adItem = new AdItem();
                        adItem.setName(appName);
                        adItem.setPackageName(packageName);
                        adItem.setIcon(icon);
                        newAds.add(adItem);
                    }
                    notifyNewLoaded();
                }
            }
        } catch (JSONException e) {
            // A missing key or wrong type stops the rest of the parse. Ads already added stay in
            // their lists, but the place being read when the error occurred gets no notify call.
            e.printStackTrace();
        }

    }

    // Returns whether the install flag was already set, setting it on first call.
    private boolean checkFirstInstall() {
        // Uses a preferences file named after the package, separate from the default preferences
        // file used by Prefs.
        final SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean install = prefs.getBoolean(AdsLoader.INSTALL_PREF_KEY, false);
        if (!install) {
            prefs.edit().putBoolean(AdsLoader.INSTALL_PREF_KEY, true).apply();
        }
        return install;
    }

    /**
     * POSTs package_name and country as a form body to the display_ads endpoint. On success the
     * body goes to parseAds; on failure only a log line is written, so the lists keep their
     * contents and the listener is not called.
     */
    private void fetchDisplayAds() {
        try {
            final String url = baseUrl + "display_ads";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    parseAds(res);
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Error Grid Ads", "==>" + error.getMessage());
                        }
                    }) {
                // Matches the form encoding Volley uses when it builds the body from getParams.
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {

                    // Creating Map String Params.
                    Map<String, String> params = new HashMap<>();

                    // Adding All values to Params.
                    params.put("package_name", activity.getPackageName());
                    params.put("country", countryCode);

                    return params;
                }


            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception e) {
            // Errors while building or queuing the request are printed and swallowed, so loadAds
            // still goes on normally.
            e.printStackTrace();
        }
    }

    /**
     * All five notify methods differ only in the list they check. Each list is created in the
     * constructor, so the check passes unless a caller has set that public field to null, and the
     * listener is then told that one more place was parsed.
     */
    private void notifyTrendingLoaded() {
        if (trendingAds != null)
            listener.onAdsLoaded();
    }

    private void notifyRecommendedLoaded() {
        if (recommendedAds != null)
            listener.onAdsLoaded();
    }

    private void notifyFeaturedLoaded() {
        if (featuredAds != null)
            listener.onAdsLoaded();
    }

    private void notifyTopLoaded() {
        if (topAds != null)
            listener.onAdsLoaded();
    }

    private void notifyNewLoaded() {
        if (newAds != null)
            listener.onAdsLoaded();
    }

    /**
     * Responses go to whatever listener is set when they are delivered, so replacing it before
     * then redirects the callbacks.
     */
    public void setListener(OnAdsLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * POSTs only package_name to the download_app endpoint. The reply is kept in downloadResponse,
     * and failures are ignored without logging.
     */
    private void fetchDownloadInfo() {
        try {
            final String url = baseUrl + "download_app";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    downloadResponse = res;
                    Log.e("TAG", "Response :" + downloadResponse);
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {

                    // Creating Map String Params.
                    Map<String, String> params = new HashMap<>();

                    // Adding All values to Params.
                    params.put("package_name", activity.getPackageName());

                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * checkFirstInstall returns false only while the flag is unset. On run 1 the flag is false, so
     * download_app and display_ads are both sent and the flag becomes true; on run 2 only
     * display_ads is sent. The two requests are queued independently and can finish in either
     * order.
     */
    public void loadAds() {
        if (!checkFirstInstall()) {
            fetchDownloadInfo();
        }
        fetchDisplayAds();
    }

    /**
     * The callback carries no data; listeners read the public lists to see what has arrived.
     */
    public interface OnAdsLoadedListener {
        public void onAdsLoaded();
    }

}
