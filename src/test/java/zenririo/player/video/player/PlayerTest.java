/*
 * Robolectric tests cover the player as opened from the grid or from a VIEW intent, its buttons,
 * touch gestures, the floating window service and layout attributes. open builds each activity
 * through a controller that close() ends after the test, and play waits via GalleryTest.waitFor
 * until VideoPlayer reports playing, then runs the looper 500 ms more. Gestures are sent as
 * hand-built MotionEvents to the player's private touchOverlay through touch, swipe and pinch.
 * Several checks read or set private fields by reflection (touchOverlay, window, floatView,
 * autoPlay, subtitleSize), so those names must stay as they are.
 */
package zenririo.player.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenririo.player.video.activity.GalleryTest.waitFor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.MediaDevice;
import zenririo.player.video.R;
import zenririo.player.video.Videos;
import zenririo.player.video.activity.MainActivity;
import zenririo.player.video.activity.VideosGridView;
import zenririo.player.video.player.d.PlayerUtils;
import zenririo.player.video.service.FloatVideoService;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private File external;

    @Before
    public void device() throws Exception {
        File videos = folder.newFolder("videos");
        // Modified times fall from first to third, so the newest-first list is first, second,
        // third; second.mp4 is 5000 ms long and third.mp4 is 200000 ms, portrait 720x1280.
        Videos.mp4(new File(videos, "Camera Roll/first.mp4"), 30000, 1920, 1080, 30000, 1_700_000_000L);
        Videos.mp4(new File(videos, "Camera Roll/second.mp4"), 5000, 1280, 720, 30000, 1_600_000_000L);
        Videos.mp4(new File(videos, "Camera Roll/third.mp4"), 200000, 720, 1280, 30000, 1_500_000_000L);
        external = MediaDevice.install(videos);
    }

    @After
    public void close() {
        for (ActivityController<?> controller : opened) {
            controller.close();
        }
    }

    /**
     * Records every controller so close() can end it after the test.
     */
    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /** The player as the grid opens it: a tap on the second of three videos. */
    private MainActivity openFromGrid() throws Exception {
        // Repeats the grid steps: wait for the adapter, tap row 1's thumbnail, then play the
        // intent the grid started, which is second.mp4.
        VideosGridView grid = open(VideosGridView.class, new Intent().putExtra("name", "Camera Roll"));
        GridView gridView = grid.findViewById(R.id.galleryGridView);
        waitFor(() -> gridView.getAdapter() != null);
        View row = gridView.getAdapter().getView(1, null, gridView);
        ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0).performClick();
        return play(shadowOf(grid).getNextStartedActivity());
    }

    private MainActivity play(Intent intent) throws Exception {
        MainActivity activity = open(MainActivity.class, intent);
        // MediaDevice.showSurfaces runs on the whole decor view before the wait for isPlaying.
        MediaDevice.showSurfaces(activity.getWindow().getDecorView());
        VideoPlayer player = activity.findViewById(R.id.video_player);
        waitFor(player::isPlaying);
        // The extra 500 ms lets delayed UI updates run before a test reads the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(VideoPlayer player, int id) {
        player.findViewById(id).performClick();
    }

    @Test
    public void playsTheTappedVideoWithTitleMovingLabelsPlayPauseAndTimeLeft() throws Exception {
        VideoPlayer player = openFromGrid().findViewById(R.id.video_player);
        assertEquals("second.mp4", text(player, R.id.toolbar_title));
        // With the 500 ms from play, about 2.6 s have passed; the label shows whole seconds,
        // "00:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:02", text(player, R.id.position));
        assertEquals("00:05", text(player, R.id.duration));

        // Tapping the duration label switches it to time left; it is compared with
        // PlayerUtils.formatTime on the live duration minus position, not a fixed text, because
        // the position keeps moving.
        click(player, R.id.duration);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(PlayerUtils.formatTime(player.getDuration() - player.getCurrentPosition(), true), text(player, R.id.duration));

        click(player, R.id.play_pause);
        assertFalse(player.isPlaying());
        click(player, R.id.play_pause);
        assertTrue(player.isPlaying());

        // Stopping resets the play/pause button to the ic_play image.
        player.stopPlayback();
        assertEquals(R.drawable.ic_play, shadowOf(((ImageView) player.findViewById(R.id.play_pause)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nextAndPreviousWalkTheListAndHideAtItsEnds() throws Exception {
        VideoPlayer player = openFromGrid().findViewById(R.id.video_player);
        // Next from second.mp4 opens third.mp4, the last entry, which hides Next; another click
        // leaves the title unchanged.
        click(player, R.id.play_next);
        assertEquals("third.mp4", text(player, R.id.toolbar_title));
        assertEquals(View.GONE, player.findViewById(R.id.play_next).getVisibility());
        click(player, R.id.play_next);
        assertEquals("third.mp4", text(player, R.id.toolbar_title));

        // Two steps back reach first.mp4, which hides Previous and shows Next again.
        click(player, R.id.play_prev);
        click(player, R.id.play_prev);
        assertEquals("first.mp4", text(player, R.id.toolbar_title));
        assertEquals(View.GONE, player.findViewById(R.id.play_prev).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_next).getVisibility());
        // Waits for the newly chosen video to start.
        waitFor(player::isPlaying);
    }

    @Test
    public void buttonsCycleAspectRepeatNightRotationLockSideAndTapTogglesControls() throws Exception {
        MainActivity activity = openFromGrid();
        VideoPlayer player = activity.findViewById(R.id.video_player);
        // The first click shows " 16 : 9 " with its spaces; five clicks from the start land on
        // "Default".
        click(player, R.id.aspect_ratio);
        assertEquals(" 16 : 9 ", text(player, R.id.position_textview));
        for (int i = 0; i < 4; i++) {
            click(player, R.id.aspect_ratio);
        }
        assertEquals("Default", text(player, R.id.position_textview));

        click(player, R.id.repeat);
        assertEquals("Repeat ON", ShadowToast.getTextOfLatestToast());
        click(player, R.id.night_mode_toggler);
        assertEquals(View.VISIBLE, player.findViewById(R.id.night_view).getVisibility());
        // The rotation button toggles between a locked orientation and UNSPECIFIED.
        click(player, R.id.screen_rotn);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        click(player, R.id.screen_rotn);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        View rotLayout = player.findViewById(R.id.screen_rot_layout);
        // The side switch moves screen_rot_layout to the right edge via the ALIGN_PARENT_RIGHT
        // rule.
        click(player, R.id.align_switch);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) rotLayout.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);

        View overlay = ReflectionHelpers.getField(player, "touchOverlay");
        // The array is built once before the loop: the first tap should flip the controls and the
        // second restore them; the 1 s idle lets the tap be handled and the change finish.
        for (boolean visible : new boolean[]{!player.areControlsVisible(), player.areControlsVisible()}) {
            touch(overlay, MotionEvent.ACTION_DOWN, 100, 100);
            touch(overlay, MotionEvent.ACTION_UP, 100, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(visible, player.areControlsVisible());
            assertEquals(visible ? View.VISIBLE : View.GONE, player.findViewById(R.id.seeek_controls).getVisibility());
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event whose down time and event time are both now.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void swipe(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Ten evenly spaced moves, then up at the target; the final idle runs work posted by the
        // gesture.
        for (int step = 1; step <= 10; step++) {
            touch(view, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipesSeekWithinTheVideoSetBrightnessLeftVolumeRightLongPressLocksRotationPinchZoomsUntilExitZoom() throws Exception {
        MainActivity activity = openFromGrid();
        VideoPlayer player = activity.findViewById(R.id.video_player);
        View overlay = ReflectionHelpers.getField(player, "touchOverlay");
        int width = overlay.getWidth();
        int height = overlay.getHeight();

        // Pausing first keeps the position from moving except through seeking.
        click(player, R.id.play_pause);
        int start = player.getCurrentPosition();
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 100);
        // Fifteen moves alternating 0 and 5 px at one height count as no seek, so the position
        // stays put.
        for (int i = 0; i < 15; i++) {
            touch(overlay, MotionEvent.ACTION_MOVE, 100 + i % 2 * 5, 100);
        }
        touch(overlay, MotionEvent.ACTION_UP, 100, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start, player.getCurrentPosition());
        // A near-full-width swipe along the bottom seeks forward by more than 1 s but stays short
        // of the 5000 ms end; a second one stops at the duration, and two backward swipes stop at
        // 0.
        swipe(overlay, 10, height - 10, width - 20, 0);
        int once = player.getCurrentPosition();
        assertTrue(once > start + 1000 && once < player.getDuration());
        swipe(overlay, 10, height - 10, width - 20, 0);
        assertEquals(player.getDuration(), player.getCurrentPosition());
        swipe(overlay, width - 10, height - 10, -(width - 20), 0);
        swipe(overlay, width - 10, height - 10, -(width - 20), 0);
        assertEquals(0, player.getCurrentPosition());

        // An upward swipe on the left quarter sets window brightness to 1.0, and one on the right
        // quarter sets music volume to its maximum.
        swipe(overlay, width / 4f, height - 10, 0, -(height - 20));
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        swipe(overlay, width * 3 / 4f, height - 10, 0, -(height - 20));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Down and up at one spot 200 ms of real time apart, with no move, locks rotation.
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 100);
        Thread.sleep(200);
        touch(overlay, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());

        TextureView picture = player.findViewById(R.id.textureview);
        float[] fitted = new float[9];
        picture.getTransform(null).getValues(fitted);
        // Spreading two fingers from 20 to 120 px either side of the center zooms: the label shows
        // a whole percent such as "150 %" and the texture's X scale grows past its fitted value.
        pinch(overlay, width / 2f, height / 2f, 20, 120);
        assertTrue(text(player, R.id.position_textview).matches("[1-9]\\d* %"));
        float[] zoomed = new float[9];
        picture.getTransform(null).getValues(zoomed);
        assertTrue(zoomed[Matrix.MSCALE_X] > fitted[Matrix.MSCALE_X]);

        // The exit_zoom view shows only while zoomed; tapping it hides it.
        View exitZoom = activity.findViewById(R.id.exit_zoom);
        assertEquals(View.VISIBLE, exitZoom.getVisibility());
        exitZoom.performClick();
        assertEquals(View.GONE, exitZoom.getVisibility());
        // After leaving zoom, a tap toggles the controls and a bottom swipe seeks forward again
        // from 0.
        boolean controls = player.areControlsVisible();
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 100);
        touch(overlay, MotionEvent.ACTION_UP, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(!controls, player.areControlsVisible());
        swipe(overlay, 10, height - 10, width - 20, 0);
        assertTrue(player.getCurrentPosition() > 1000);

        // With the player's window field cleared, a left-side vertical swipe changes music volume
        // instead of brightness; two downward half-height swipes from the top lower it further.
        ReflectionHelpers.setField(player, "window", null);
        swipe(overlay, width / 4f, 10, 0, height / 2f);
        int halfDown = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        swipe(overlay, width / 4f, 10, 0, height / 2f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < halfDown);
    }

    /** Two fingers from spread apart to spread apart more, around the center. */
    private static void pinch(View view, float x, float y, float from, float to) {
        // Pointer 0 goes down alone at x - from; the five following events carry both pointers and
        // add pointer 1 (index 1 in the action), move three times, then lift it.
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - from, y, 0));
        for (int i = 0; i < actions.length; i++) {
            // min(i, 3) caps the growth: spreads are 20, 53.3, 86.7, 120 and 120 px for from 20
            // and to 120.
            float spread = from + (to - from) * Math.min(i, 3) / 3;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = x - spread;
            at[0].y = y;
            at[1].x = x + spread;
            at[1].y = y;
            // Events are 20 ms apart, with pointer count 2 and zero meta state, button state,
            // device, edge flags, source and flags, and a precision of 1 on both axes.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * (i + 1), actions[i], 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Pointer 0 lifts at its last spread position 200 ms after the first down, ending the
        // gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x - to, y, 0));
    }

    @Test
    public void floatPlaysOnInASmallWindowThatTakesANewVideoWhoseTapBringsThePlayerBackThereAndAudioOnlyHidesThePicture() throws Exception {
        MainActivity activity = openFromGrid();
        VideoPlayer player = activity.findViewById(R.id.video_player);
        // Audio-only hides the texture view (INVISIBLE) and shows audio_image; a second click
        // brings the picture back.
        click(player, R.id.audio_only);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.textureview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.audio_image).getVisibility());
        click(player, R.id.audio_only);
        assertEquals(View.VISIBLE, player.findViewById(R.id.textureview).getVisibility());

        // Without the overlay permission, the float button opens the overlay-permission settings
        // screen.
        click(player, R.id.video_float);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // Once overlays are allowed, float finishes the activity and starts FloatVideoService; the
        // loop skips any other services started before it.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        int position = player.getCurrentPosition();
        click(player, R.id.video_float);
        assertTrue(activity.isFinishing());
        Intent floatIntent = shadowOf(activity).getNextStartedService();
        while (!floatIntent.getComponent().getClassName().equals(FloatVideoService.class.getName())) {
            floatIntent = shadowOf(activity).getNextStartedService();
        }
        assertEquals(FloatVideoService.class.getName(), floatIntent.getComponent().getClassName());

        // Starts the service from the captured intent with flags 0 and start id 1.
        ServiceController<FloatVideoService> floating = Robolectric.buildService(FloatVideoService.class, floatIntent).create().startCommand(0, 1);
        FloatVideoService service = floating.get();
        View floatView = ReflectionHelpers.getField(service, "floatView");
        assertTrue(floatView.isAttachedToWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        float dp = service.getResources().getDisplayMetrics().density;
        // The floating view is 240 x 135 dp, scaled to pixels by the display density.
        assertEquals(Math.round(240 * dp), floatView.getWidth());
        assertEquals(Math.round(135 * dp), floatView.getHeight());

        File third = new File(external, "Camera Roll/third.mp4");
        // A second start command with a new path and a position 60 s ahead reuses the same
        // floating view.
        floating.withIntent(new Intent().putExtra("FloatVidPath", third.getPath()).putExtra("FloatVidPosition", position + 60000)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertSame(floatView, ReflectionHelpers.getField(service, "floatView"));
        // Tapping the floating picture stops the service and reopens the player with the path and
        // a position at least 1 s past the requested one, since the 1000 ms idle kept it playing.
        floatView.findViewById(R.id.float_texture).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent back = shadowOf(service).getNextStartedActivity();
        assertEquals(third.getPath(), back.getStringExtra("FloatVidPath"));
        assertTrue(back.getIntExtra("FloatVidPosition", 0) >= position + 61000);

        // Playing that intent resumes third.mp4 at the carried position.
        VideoPlayer again = play(back).findViewById(R.id.video_player);
        assertEquals("third.mp4", text(again, R.id.toolbar_title));
        assertTrue(again.getCurrentPosition() >= position + 61000);
    }

    @Test
    public void aViewIntentForAFilePlaysIt() throws Exception {
        File third = new File(external, "Camera Roll/third.mp4");
        VideoPlayer player = play(new Intent(Intent.ACTION_VIEW, Uri.fromFile(third))).findViewById(R.id.video_player);
        assertEquals("third.mp4", text(player, R.id.toolbar_title));
        // 200000 is the duration written into the file's mvhd.
        assertEquals(200000, player.getDuration());
        TextureView picture = player.findViewById(R.id.textureview);
        Matrix fitted = picture.getTransform(null);
        // A portrait 720x1280 picture fills the height with width height * 720 / 1280 and is
        // centered; for a 1280 px tall view that is 720 px wide, starting at (viewWidth - 720) /
        // 2.
        int width = (int) (picture.getHeight() / (1280 / 720.0));
        RectF shown = new RectF(0, 0, picture.getWidth(), picture.getHeight());
        fitted.mapRect(shown);
        assertEquals(new RectF((picture.getWidth() - width) / 2, 0, (picture.getWidth() - width) / 2 + width, picture.getHeight()), shown);
        // A single-file intent brings no list, so Next is not shown.
        assertNotEquals(View.VISIBLE, player.findViewById(R.id.play_next).getVisibility());

        ((ViewGroup) player.getParent()).removeView(player);
        assertFalse(player.isPlaying());
        assertEquals(-1, player.getCurrentPosition());
    }

    @Test
    public void layoutAttributesEachSetTheirOwnSetting() {
        Context app = RuntimeEnvironment.getApplication();
        // Only videoSource and loadingStyle are set; autoPlay still reads true and subtitleSize
        // equals the subtitle_size dimension, so each attribute sets just its own setting.
        VideoPlayer player = new VideoPlayer(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.videoSource, "file:///sdcard/a.mp4").addAttribute(R.attr.loadingStyle, "0").build());
        assertEquals(true, ReflectionHelpers.getField(player, "autoPlay"));
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.subtitle_size), (int) ReflectionHelpers.getField(player, "subtitleSize"));
    }
}
