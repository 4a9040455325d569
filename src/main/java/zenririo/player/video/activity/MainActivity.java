/*
 * Runs the player screen for one local file at a time. onCreate wires the VideoPlayer's toolbar,
 * zoom exit and PlayerListener, picks the path from the intent, sets up the playlist buttons and
 * calls play, which every later track change also goes through. pathList, position and playPath
 * are shared with the listener. The float button hands the path and position to FloatVideoService,
 * which returns them in the same extras when its window is tapped.
 */
package zenririo.player.video.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import zenririo.player.video.R;
import zenririo.player.video.player.VideoPlayer;
import zenririo.player.video.player.d.VideoPlayerAdapter;
import zenririo.player.video.service.DummyNotification;
import zenririo.player.video.service.FloatVideoService;
import zenririo.player.video.util.UriPathResolver;

/**
 * The player screen: plays the "path" extra, else the "FloatVidPath" extra, else a VIEW intent's
 * file, and walks "pathList" from "position" with next and previous.
 */
public class MainActivity extends AppCompatActivity {

    private VideoPlayer videoPlayer;
    /**
     * Only each entry's "path" value is read; null leaves next and previous doing nothing.
     */
    private ArrayList<HashMap<String, String>> pathList;
    private int position;
    /**
     * Updated by play, so the float button hands over the track now playing rather than the first
     * one.
     */
    private String playPath;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        videoPlayer = (VideoPlayer) findViewById(R.id.video_player);
        videoPlayer.setCallback(new PlayerListener());
        videoPlayer.attachWindow(getWindow());
        videoPlayer.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.exit_zoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlayer.setZoomMode(false);
                v.setVisibility(View.GONE);
            }
        });

        Intent intent = getIntent();
        pathList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("pathList");
        position = intent.getIntExtra("position", 0);
        playPath = intent.getStringExtra("path");
        if (playPath == null) {
            playPath = intent.getStringExtra("FloatVidPath");
        }
        if (playPath == null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri playUri = intent.getData();
            playPath = UriPathResolver.getPath(getApplicationContext(), playUri);
            if (playPath == null) {
                playPath = playUri.getPath();
            }
        }
        // A one-entry list shows no buttons; with three entries, position 2 hides next, position 0
        // hides previous and position 1 keeps both.
        if (pathList != null && pathList.size() > 1) {
            videoPlayer.setShowNextPrevButtons(true);
            if (position == pathList.size() - 1) {
                videoPlayer.hideNextButton();
            }
            if (position == 0) {
                videoPlayer.hidePrevButton();
            }
        }
        // -1 when the extra is absent.
        videoPlayer.setInitialPosition(intent.getIntExtra("FloatVidPosition", -1));
        play(playPath);
    }

    private void play(String path) {
        playPath = path;
        // The reset comes before the new source, so a track change starts from a clear player.
        videoPlayer.resetPlayer();
        videoPlayer.setSource(Uri.fromFile(new File(path)));
        // The title is the bare file name: "/sdcard/Movies/a.mp4" shows as "a.mp4".
        videoPlayer.setTitle(new File(path).getName());
    }

    private void sendToNotification(String action) {
        startService(new Intent(this, DummyNotification.class).setAction(action));
    }

    @Override
    protected void onStart() {
        super.onStart();
        sendToNotification("action.mainstartforeground");
    }

    @Override
    protected void onStop() {
        // Sent before super.onStop, mirroring onStart, which sends after super.onStart.
        sendToNotification("action.mainstopforeground");
        super.onStop();
    }

    /**
     * onZoomModeChanged tells when zoom mode may be on (true) and when a relayout ended it (false).
     */
    private class PlayerListener extends VideoPlayerAdapter {

        @Override
        public void onZoomModeChanged(VideoPlayer player, boolean zoomMode) {
            findViewById(R.id.exit_zoom).setVisibility(zoomMode ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onNextClicked(VideoPlayer player) {
            // At the last entry a click does nothing, which keeps position inside the list.
            if (pathList != null && position < pathList.size() - 1) {
                position++;
                play(pathList.get(position).get("path"));
                if (position == pathList.size() - 1) {
                    player.hideNextButton();
                }
            }
        }

        @Override
        public void onPreviousClicked(VideoPlayer player) {
            if (pathList != null && position > 0) {
                position--;
                play(pathList.get(position).get("path"));
                if (position == 0) {
                    player.hidePrevButton();
                }
            }
        }

        @Override
        public void onRotationLockChanged(VideoPlayer player, boolean locked) {
            // LOCKED keeps the orientation the screen has now; UNSPECIFIED lets the system choose
            // again.
            setRequestedOrientation(locked ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        @Override
        public void onFloatClicked(VideoPlayer player, boolean clicked) {
            // From API 23, drawing over other apps needs the user's grant: this opens the settings
            // page for the package, and nothing floats until the button is pressed again after
            // granting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MainActivity.this)) {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                return;
            }
            startService(new Intent(MainActivity.this, FloatVideoService.class)
                    .putExtra("FloatVidPath", playPath)
                    .putExtra("FloatVidPosition", player.getCurrentPosition()));
            // Pausing and closing leave only the floating window playing, from the position just
            // handed over.
            player.pausePlayback();
            finish();
        }

        @Override
        public void onAudioOnlyClicked(VideoPlayer player, boolean clicked) {
            View picture = player.findViewById(R.id.textureview);
            // A visible picture means switching to audio only; INVISIBLE keeps the picture's space
            // in the layout while the audio image shows.
            boolean audioOnly = picture.getVisibility() == View.VISIBLE;
            picture.setVisibility(audioOnly ? View.INVISIBLE : View.VISIBLE);
            findViewById(R.id.audio_image).setVisibility(audioOnly ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onError(VideoPlayer player, Exception e) {
            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
