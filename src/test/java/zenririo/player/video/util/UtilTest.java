/*
 * Checks three helpers. SortComparator orders video maps by a numeric field in either direction.
 * UriPathResolver turns file Uris and external-storage document Uris into paths and gives null for
 * anything else. ConsentChecker allows only while the connectivity shadow reports an active
 * network.
 */
package zenririo.player.video.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import zenririo.player.video.MitUtils.AdsGridServiceUtils.ConsentChecker;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Builds a video map whose path embeds the timestamp, so after sorting the path shows where
     * each entry went.
     */
    private static HashMap<String, String> video(String timestamp) {
        return VideoInfoFactory.create(null, "/v" + timestamp + ".mp4", timestamp, null, "30000");
    }

    @Test
    public void sortComparatorOrdersByNumberLargestFirstForDsc() {
        // The values are chosen so that text order and number order differ: sorted as text and
        // descending they give 9, 20, 100, while as numbers they give 100, 20, 9.
        List<HashMap<String, String>> videos = new ArrayList<>(Arrays.asList(video("9"), video("100"), video("20")));
        videos.sort(new SortComparator("timestamp", "dsc"));
        assertEquals(Arrays.asList("100", "20", "9"), Arrays.asList(videos.get(0).get("timestamp"), videos.get(1).get("timestamp"), videos.get(2).get("timestamp")));
        videos.sort(new SortComparator("timestamp", "asc"));
        assertEquals("/v9.mp4", videos.get(0).get("path"));
    }

    @Test
    public void uriPathResolverFindsTheFileBehindFileAndDocumentUrisElseNull() {
        Context context = RuntimeEnvironment.getApplication();
        // The space in the file name must come back decoded, not as %20.
        assertEquals("/sdcard/a b.mp4", UriPathResolver.getPath(context, Uri.fromFile(new java.io.File("/sdcard/a b.mp4"))));
        Uri document = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Movies/a.mp4");
        // The "primary:" volume of the external storage documents provider maps onto the external
        // storage directory, with the rest of the document id appended.
        assertEquals(Environment.getExternalStorageDirectory() + "/Movies/a.mp4", UriPathResolver.getPath(context, document));
        assertNull(UriPathResolver.getPath(context, Uri.parse("http://host.example/a.mp4")));
    }

    @Test
    public void consentAllowsThePrivacyPageOnlyOnANetwork() {
        assertTrue(ConsentChecker.isAllowed());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Once the shadow reports no active network, both the network check and the consent check
        // turn false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(ConsentChecker.isNetworkAvailable());
        assertFalse(ConsentChecker.isAllowed());
    }
}
