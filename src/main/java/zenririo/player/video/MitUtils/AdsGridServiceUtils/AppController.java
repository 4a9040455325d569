/*
 * Application subclass that stores itself in a static field in onCreate and lazily creates one
 * Volley RequestQueue and one ImageLoader, shared by the ad and referral code. getInstance returns
 * null until onCreate has run, and onCreate also initialises Prefs with the application.
 */
package zenririo.player.video.MitUtils.AdsGridServiceUtils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import zenririo.player.video.Prefs;

public class AppController extends Application {


    public static final String TAG = AppController.class.getSimpleName();
    private static AppController instance;
    private RequestQueue requestQueue;

    private ImageLoader imageLoader;

    public static synchronized AppController getInstance() {
        return instance;
    }

    public ImageLoader getImageLoader() {
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.requestQueue, new BitmapLruCache());
        }
        return this.imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every queued request gets the same tag, so RequestQueue.cancelAll(TAG) would cancel all
        // of them together.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Prefs.getInstance().init(instance);
    }


}
