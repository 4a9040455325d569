/*
 * Robolectric tests drive the folder list, the video grid, the player launch, sharing and deleting
 * against five generated MP4 files spread over two folders. Before each test the files are written
 * and handed to MediaDevice.install, whose returned directory is used to build expected paths.
 * Grids are built by openGrid, which records each controller so closeGrids can close it after the
 * test. waitFor pumps the main looper in small steps until a condition holds. Several checks read
 * private grid fields by reflection (videoList, actionMode, actionModeCallback, optionsMenu) and
 * walk a row's view tree, so renaming those fields or reshaping the row layout breaks these tests.
 */
package zenririo.player.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.MediaDevice;
import zenririo.player.video.R;
import zenririo.player.video.Videos;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * A fresh temporary directory per test, so deletes and added files in one test cannot leak
     * into another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Directory returned by MediaDevice.install; expected paths are built under it, and extra
     * files are written into it.
     */
    private File external;
    /**
     * Every controller opened by openGrid, kept so closeGrids can close it after the test.
     */
    private final List<ActivityController<?>> grids = new ArrayList<>();

    @Before
    public void device() throws Exception {
        // Sizes are total bytes, since Videos.mp4 pads with mdat up to that size. Camera Roll gets
        // four files and Whatsapp one. Modified times order new (1.7e9 s) after mid #2 (1.65e9 s)
        // after old (1.6e9 s), giving the newest-first grid order.
        File videos = folder.newFolder("videos");
        // 65000 ms is 1 min 5 s, which the grid shows as "01:05".
        Videos.mp4(new File(videos, "Camera Roll/old.mp4"), 65000, 1920, 1080, 30000, 1_600_000_000L);
        // 3725000 ms is 1 h 2 min 5 s, shown as "01:02:05" because an hour part appears only when
        // needed.
        Videos.mp4(new File(videos, "Camera Roll/new.mp4"), 3725000, 1280, 720, 40000, 1_700_000_000L);
        Videos.mp4(new File(videos, "Camera Roll/mid #2.mp4"), 5000, 640, 480, 25000, 1_650_000_000L);
        // 20480 bytes is exactly 20 KiB; the grid leaves this newest file out, so only files
        // larger than that are listed, while the media store still counts it (storedVideos returns
        // 4).
        Videos.mp4(new File(videos, "Camera Roll/tiny.mp4"), 1000, 320, 240, 20480, 1_750_000_000L);
        Videos.mp4(new File(videos, "Whatsapp/clip.mp4"), 9000, 480, 848, 21000, 1_600_000_000L);
        external = MediaDevice.install(videos);
    }

    /** Runs the main looper (and lets background threads work) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms main-looper time each; the real 5 ms sleep gives background
        // threads wall time, since idleFor only advances the looper's clock.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // Checks once more after the loop, so running out of rounds fails the test instead of
        // returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Closes the grids when a test ends, so no late thumbnail load lays out an old grid. */
    @After
    public void closeGrids() {
        for (ActivityController<?> grid : grids) {
            grid.close();
        }
    }

    VideosGridView openGrid(String name) throws InterruptedException {
        // The "name" extra picks which folder the grid lists.
        ActivityController<VideosGridView> controller = Robolectric.buildActivity(VideosGridView.class, new Intent().putExtra("name", name));
        grids.add(controller);
        VideosGridView grid = controller.setup().get();
        GridView gridView = grid.findViewById(R.id.galleryGridView);
        // The grid sets its adapter only after loading finishes, so rows cannot be read before
        // this wait.
        waitFor(() -> gridView.getAdapter() != null);
        return grid;
    }

    private static View row(VideosGridView grid, int position) {
        GridView gridView = grid.findViewById(R.id.galleryGridView);
        // A null convertView makes the adapter inflate a fresh row on every call.
        return gridView.getAdapter().getView(position, null, gridView);
    }

    private static View thumbnail(View row) {
        // The thumbnail is the first child of the row's first child; the tap and long-press
        // handlers are on it.
        return ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0);
    }

    private static String title(View row) {
        // Joins the title and duration texts with one space, for example "new.mp4 01:02:05".
        return ((TextView) row.findViewById(R.id.gallery_title)).getText() + " " + ((TextView) row.findViewById(R.id.video_duration_txt)).getText();
    }

    @Test
    public void launcherListsTheFoldersOnceReadingIsGrantedAndATapOpensOne() {
        // Set up without the permission: the launcher asks for READ_MEDIA_VIDEO and leaves the
        // folder list without an adapter.
        NavDrawerActivity launcher = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        ListView folders = launcher.findViewById(R.id.folder_list);
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, folders.getAdapter());

        // The permission is granted in the shadow first, then the result callback is delivered
        // with request code 1; the list then holds the two folders, Camera Roll first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        launcher.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_MEDIA_VIDEO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, folders.getAdapter().getCount());
        assertEquals("Camera Roll", folders.getAdapter().getItem(0));

        // Position 1 is Whatsapp, which the launcher passes to the grid as the "name" extra.
        folders.performItemClick(null, 1, 1);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(VideosGridView.class.getName(), opened.getComponent().getClassName());
        assertEquals("Whatsapp", opened.getStringExtra("name"));
    }

    @Test
    public void gridShowsTheFoldersVideosOver20KbNewestFirstEachRowItsOwn() throws Exception {
        VideosGridView grid = openGrid("Camera Roll");
        GridView gridView = grid.findViewById(R.id.galleryGridView);
        // Three of the four Camera Roll files: tiny.mp4 is left out by its size.
        assertEquals(3, gridView.getAdapter().getCount());
        View first = row(grid, 0);
        assertEquals("new.mp4 01:02:05", title(first));
        assertEquals("mid #2.mp4 00:05", title(row(grid, 1)));
        // Passes row 0 back as convertView for position 2; the recycled row must show old.mp4 and
        // keep none of new.mp4's text.
        assertEquals("old.mp4 01:05", title(gridView.getAdapter().getView(2, first, gridView)));
        // This file is written but not passed to MediaDevice.decode, unlike card.mp4 below. Once
        // it is swapped into the second entry, its row shows 00:00 although its header says 4000
        // ms, so the duration is read from the file when the row is bound.
        File undecoded = Videos.mp4(new File(external, "Camera Roll/undecoded.mp4"), 4000, 640, 480, 30000, 1_600_000_000L);
        ReflectionHelpers.<List<HashMap<String, String>>>getField(grid, "videoList").get(1).put("path", undecoded.getPath());
        assertEquals("undecoded.mp4 00:00", title(row(grid, 1)));
        assertTrue(grid.findViewById(R.id.adView).isShown());

        // Back finishes the grid with slide_out_right as the exit animation.
        grid.onBackPressed();
        assertTrue(grid.isFinishing());
        assertEquals(android.R.anim.slide_out_right, shadowOf(grid).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void tapOpensThePlayerWithPathPositionAndList() throws Exception {
        VideosGridView grid = openGrid("Camera Roll");
        // Tapping row 1 (mid #2.mp4) starts MainActivity with its path, its index 1 and the whole
        // three-entry pathList.
        thumbnail(row(grid, 1)).performClick();
        Intent player = shadowOf(grid).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(new File(external, "Camera Roll/mid #2.mp4").getPath(), player.getStringExtra("path"));
        assertEquals(1, player.getIntExtra("position", -1));
        assertEquals(3, ((List<?>) player.getSerializableExtra("pathList")).size());
    }

    private static ActionMode actionMode(VideosGridView grid) {
        // Reads the grid's current action mode; it is null once the mode has ended.
        return ReflectionHelpers.getField(grid, "actionMode");
    }

    private static void clickAction(VideosGridView grid, int id) {
        // Calls the action-mode callback directly with the item from the grid's stored menu,
        // instead of tapping a toolbar view.
        ActionMode.Callback callback = ReflectionHelpers.getField(grid, "actionModeCallback");
        Menu menu = ReflectionHelpers.getField(grid, "optionsMenu");
        callback.onActionItemClicked(actionMode(grid), menu.findItem(id));
    }

    @Test
    public void longPressSelectsAndShareSendsTheFilesThroughTheFileProvider() throws Exception {
        VideosGridView grid = openGrid("Camera Roll");
        // A long press starts the selection mode titled "1  item" (two spaces); a plain tap while
        // selecting adds a row, giving "2  items".
        thumbnail(row(grid, 0)).performLongClick();
        assertEquals("1  item", actionMode(grid).getTitle().toString());
        thumbnail(row(grid, 2)).performClick();
        assertEquals("2  items", actionMode(grid).getTitle().toString());

        // Share starts a chooser wrapping ACTION_SEND_MULTIPLE with content URIs under the app's
        // provider authority, in selection order: new.mp4, then old.mp4.
        clickAction(grid, R.id.action_share);
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("zenririo.player.video.provider", uris.get(0).getAuthority());
        assertTrue(uris.get(1).getPath().endsWith("/Camera Roll/old.mp4"));
        // The selection mode ends once sharing starts.
        assertEquals(null, actionMode(grid));
    }

    private static int storedVideos(VideosGridView grid) {
        // Counts media-store rows in the Camera Roll bucket, independent of the grid's size
        // filter, so all four files count.
        try (Cursor rows = grid.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "bucket_display_name = ?", new String[]{"Camera Roll"}, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void deleteAsksThenNoKeepsAllAndYesRemovesTheFilesRunsTheProgressAndRemovesTheRows() throws Exception {
        VideosGridView grid = openGrid("Camera Roll");
        GridView gridView = grid.findViewById(R.id.galleryGridView);
        thumbnail(row(grid, 0)).performLongClick();
        clickAction(grid, R.id.action_delete);
        // No keeps everything: the grid still shows three rows and the store still holds four.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, gridView.getAdapter().getCount());
        assertEquals(4, storedVideos(grid));

        // Selects rows 0 and 1 (new.mp4 and mid #2.mp4) and confirms with Yes.
        thumbnail(row(grid, 0)).performLongClick();
        thumbnail(row(grid, 1)).performClick();
        clickAction(grid, R.id.action_delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the confirm, both files are gone and the store is down to old.mp4 and
        // tiny.mp4, while a progress dialog is showing.
        assertFalse(new File(external, "Camera Roll/new.mp4").exists());
        assertFalse(new File(external, "Camera Roll/mid #2.mp4").exists());
        assertEquals(2, storedVideos(grid));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Within 2 s of looper time the progress dialog closes and the grid drops both rows,
        // leaving old.mp4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, gridView.getAdapter().getCount());
        assertEquals("old.mp4 01:05", title(row(grid, 0)));
    }

    @Test
    public void deleteIsOfferedOnlyForFilesUnderStorageEmulated() throws Exception {
        VideosGridView grid = openGrid("Camera Roll");
        // A file under a storage path other than "emulated"; MediaDevice.decode is called so its
        // row can still be bound.
        File card = Videos.mp4(new File(folder.getRoot(), "storage/1234-5678/card.mp4"), 4000, 640, 480, 30000, 1_600_000_000L);
        MediaDevice.decode(card);
        List<HashMap<String, String>> videos = ReflectionHelpers.getField(grid, "videoList");
        videos.get(1).put("path", card.getPath());

        // Delete shows for row 0, whose path is under external, and is hidden for row 1 after its
        // path is swapped to the card file; the mode is finished in between so the second long
        // press starts a new selection.
        thumbnail(row(grid, 0)).performLongClick();
        assertTrue(((Menu) ReflectionHelpers.getField(grid, "optionsMenu")).findItem(R.id.action_delete).isVisible());
        actionMode(grid).finish();
        thumbnail(row(grid, 1)).performLongClick();
        assertFalse(((Menu) ReflectionHelpers.getField(grid, "optionsMenu")).findItem(R.id.action_delete).isVisible());
    }
}
