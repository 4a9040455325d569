/*
 * Broadcast receiver that, on the install referrer broadcast, posts the referrer extra and this
 * app's package name as a form body to a fixed referral endpoint through the shared AppController
 * queue. onReceive only queues the request. The network call and its callbacks happen later, after
 * onReceive has returned. Other actions, and intents with no action, are ignored.
 */
package zenririo.player.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import zenririo.player.video.MitUtils.AdsGridServiceUtils.AppController;

public class Tracker extends BroadcastReceiver {
    String response;


    // Reports the install referrer together with this app's package name.
    @Override
    public void onReceive(Context context, Intent intent) {


        String action = intent.getAction();
        if (action != null) {
            // The null check above means only a real action string reaches this comparison.
            if (TextUtils.equals(action, "com.android.vending.INSTALL_REFERRER")) {
                try {
                    // Null when the broadcast carries no "referrer" extra; it is then sent empty.
                    String referrer = intent.getStringExtra("referrer");

                    try {
                        // AppController.getInstance() relies on the Application having run
                        // onCreate, which the platform does before it delivers broadcasts to a
                        // receiver.
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://referrals.example/appmaster/api/v1/referal_downloads", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String res) {
                                response = res;
                            }
                        },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    }
                                }) {
                            // Volley calls getParams when it builds the body, and it uses the
                            // referrer captured from onReceive.
                            @Override
                            protected Map<String, String> getParams() {

                                // Creating Map String Params.
                                Map<String, String> params = new HashMap<>();

                                // Adding All values to Params.

                                params.put("from_package_name", referrer != null ? referrer : "");
                                // The target package is a fixed string here and is not read from
                                // the context.
                                params.put("to_package_name", "zenririo.player.video");

                                return params;
                            }

                            @Override
                            public String getBodyContentType() {
                                return "application/x-www-form-urlencoded; charset=UTF-8";
                            }
                        };
                        AppController.getInstance().addToRequestQueue(stringRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
