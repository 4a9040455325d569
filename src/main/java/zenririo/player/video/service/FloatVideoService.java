/*
 * Plays a video in a small window drawn over other apps. Each request that carries an intent gets
 * a new MediaPlayer, which is then either pointed at the window already shown or given a window
 * that is inflated and added once. The TextureView listener hands the player its Surface when the
 * texture is ready. Tap and close both end in stopSelf, and onDestroy removes the window, releases
 * the player and sends DummyNotification the stop action matching the start sent when the window
 * was added.
 */
package zenririo.player.video.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import zenririo.player.video.R;
import zenririo.player.video.activity.MainActivity;

/**
 * The float player: plays "FloatVidPath" from "FloatVidPosition" in a small floating window, and a
 * new request while it plays switches it to that video. A tap brings the player screen back at the
 * position reached; the close control stops it.
 */
public class FloatVideoService extends Service implements TextureView.SurfaceTextureListener {

    private WindowManager windowManager;
    private View floatView;
    private MediaPlayer mediaPlayer;
    private String path;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        path = intent.getStringExtra("FloatVidPath");
        // 0 starts from the beginning when no position was handed over.
        final int position = intent.getIntExtra("FloatVidPosition", 0);
        // The old player is released before a new one replaces it, so two videos never play at
        // once.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // seekTo and start wait for onPrepared because prepareAsync returns before the player
            // is ready.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.seekTo(position);
                    player.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
            return START_NOT_STICKY;
        }

        if (floatView != null) {
            // A new video plays in the window already shown.
            TextureView picture = (TextureView) floatView.findViewById(R.id.float_texture);
            // The texture is already available, so the listener will not fire again and the new
            // player must get its Surface here.
            if (picture.isAvailable()) {
                onSurfaceTextureAvailable(picture.getSurfaceTexture(), picture.getWidth(), picture.getHeight());
            }
            return START_NOT_STICKY;
        }
        // Inflating against a parent without attaching keeps the layout's own width and height in
        // its LayoutParams, which size the window below.
        floatView = LayoutInflater.from(this).inflate(R.layout.float_player, new FrameLayout(this), false);
        TextureView picture = (TextureView) floatView.findViewById(R.id.float_texture);
        picture.setSurfaceTextureListener(this);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A service must start an activity in a new task; the current position lets the
                // player screen resume where the window was.
                startActivity(new Intent(FloatVideoService.this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("FloatVidPath", path)
                        .putExtra("FloatVidPosition", mediaPlayer.getCurrentPosition()));
                stopSelf();
            }
        });
        floatView.findViewById(R.id.float_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });
        // TYPE_APPLICATION_OVERLAY is required from API 26; NOT_FOCUSABLE leaves key input to the
        // app beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                floatView.getLayoutParams().width, floatView.getLayoutParams().height,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatView, params);
        startService(new Intent(this, DummyNotification.class).setAction("action.floatstartforeground"));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // floatView is null when the first request failed before any window was added.
        if (floatView != null) {
            windowManager.removeView(floatView);
            mediaPlayer.release();
            startService(new Intent(this, DummyNotification.class).setAction("action.floatstopforeground"));
        }
        super.onDestroy();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mediaPlayer.setSurface(new Surface(surfaceTexture));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
