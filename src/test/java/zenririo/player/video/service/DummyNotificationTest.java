/*
 * Checks that DummyNotification holds a foreground notification only while both the main screen
 * and the float player report themselves in the foreground, and that each of those components
 * sends its own start and stop actions. The first test drives the service directly with intent
 * actions and reads the outcome through Robolectric's service shadow. Its later blocks rely on the
 * start and stop state carrying over from one service instance to the next. The second test runs
 * MainActivity and FloatVideoService and reads, in order, the service intents they start.
 */
package zenririo.player.video.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import standin.MediaDevice;
import zenririo.player.video.Videos;
import zenririo.player.video.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DummyNotificationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Puts the action on the intent first, then runs onStartCommand once with flags 0 and start id
     * 1.
     */
    private static void send(ServiceController<DummyNotification> service, String action) {
        service.withIntent(new Intent(action)).startCommand(0, 1);
    }

    @Test
    public void notificationShowsOnlyWhileBothTheMainScreenAndTheFloatPlayerAreInTheForeground() {
        ServiceController<DummyNotification> controller = Robolectric.buildService(DummyNotification.class).create();
        send(controller, "action.mainstartforeground");
        // The main screen alone is not enough, so no notification is posted yet.
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());
        send(controller, "action.floatstartforeground");
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        assertFalse(shadowOf(controller.get()).isForegroundStopped());
        send(controller, "action.mainstopforeground");
        // Stopping either side ends the foreground state, and the service stops itself as well.
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // A fresh instance posts the notification on the main start alone, so the float start sent
        // to the first instance still counts here.
        ServiceController<DummyNotification> again = Robolectric.buildService(DummyNotification.class).create();
        send(again, "action.mainstartforeground");
        assertNotNull(shadowOf(again.get()).getLastForegroundNotification());
        // These two stops clear the carried-over state, so the float-only case below starts with
        // nothing in the foreground.
        send(again, "action.mainstopforeground");
        send(again, "action.floatstopforeground");

        ServiceController<DummyNotification> floatOnly = Robolectric.buildService(DummyNotification.class).create();
        send(floatOnly, "action.floatstartforeground");
        send(floatOnly, "action.floatstopforeground");
        assertNull(shadowOf(floatOnly.get()).getLastForegroundNotification());
    }

    /**
     * Takes the oldest service intent the app has started and removes it from the queue, so
     * consecutive calls see the intents in the order they were started.
     */
    private static String nextAction() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction();
    }

    @Test
    public void theMainScreenAndTheFloatPlayerSendTheirStartAndStopActions() throws Exception {
        File video = Videos.mp4(folder.newFile("a.mp4"), 4000, 640, 360, 30000, 1_600_000_000L);
        // Registers the file's duration and picture size with the player shadows so that
        // MainActivity can open it.
        MediaDevice.decode(video);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(video))).setup();
        assertEquals("action.mainstartforeground", nextAction());
        main.pause().stop();
        assertEquals("action.mainstopforeground", nextAction());

        // Passes the float player the video path and a start position of 1000 through extras
        // before it is created and started.
        ServiceController<FloatVideoService> floatPlayer = Robolectric.buildService(FloatVideoService.class,
                new Intent().putExtra("FloatVidPath", video.getPath()).putExtra("FloatVidPosition", 1000)).create().startCommand(0, 1);
        assertEquals("action.floatstartforeground", nextAction());
        floatPlayer.destroy();
        assertEquals("action.floatstopforeground", nextAction());
    }
}
