/*
 * Checks that CaptionsView, when run against a MediaPlayer at 2000 ms, shows the caption with the
 * latest start at or before that time. The captions sit in a start-keyed TreeMap injected into the
 * view's private field, starting at 1000 and 3000 ms.
 */
package zenririo.player.video.player.subtitle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class CaptionsViewTest {

    @Test
    public void showsTheLastCaptionBegunAtThePlayersPosition() {
        MediaPlayer player = new MediaPlayer();
        CaptionsView view = new CaptionsView(RuntimeEnvironment.getApplication());
        view.setPlayer(player);
        TreeMap<Long, CaptionsView.Caption> captions = new TreeMap<>();
        for (long start : new long[]{1000, 3000}) {
            CaptionsView.Caption caption = new CaptionsView.Caption();
            caption.startTime = start;
            caption.text = "from " + start;
            captions.put(start, caption);
        }
        // The map replaces the view's private captions field by reflection.
        ReflectionHelpers.setField(view, "captions", captions);
        // Sets the shadow player's position to 2000 ms and calls run() directly, so no posted loop
        // is needed; 1000 is the last start before 2000.
        shadowOf(player).setCurrentPosition(2000);
        view.run();
        assertEquals("from 1000", view.getText().toString());
    }
}
