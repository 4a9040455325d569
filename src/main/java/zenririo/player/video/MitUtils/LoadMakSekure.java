/*
 * Loads the MakSekure native library at class load and exposes its native MitAdsService string.
 */
package zenririo.player.video.MitUtils;

import android.content.Context;

public class LoadMakSekure {
    static {
        System.loadLibrary("MakSekure");
    }
    public LoadMakSekure(Context ctx)
    {

    }

    public native String MitAdsService();
}
