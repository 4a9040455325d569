package zenririo.player.video.player;

/**
 * Callbacks a player uses to report state changes. Implementers must provide every method, or
 * extend VideoPlayerAdapter and override only some.
 */
public interface VideoPlayerListener {
    /**
     * This is the only callback here that does not receive the player.
     */
    void onVolumeChanged(int volume);

    void onPrepared(VideoPlayer videoPlayer);

    void onViewportChanged(VideoPlayer videoPlayer, float aspectRatio, float videoWidth, float videoHeight, float layoutWidth, float layoutHeight);

    void onError(VideoPlayer videoPlayer, Exception exception);

    void onLoadingChanged(VideoPlayer videoPlayer, boolean isLoading);

    void onCompletion(VideoPlayer videoPlayer);

    void onFullscreenChanged(VideoPlayer videoPlayer, boolean isFullscreen);

    void onStart(VideoPlayer videoPlayer);

    void onPlayWhenReadyChanged(VideoPlayer videoPlayer, boolean playWhenReady);

    void onStop(VideoPlayer videoPlayer);

    void onMuteChanged(VideoPlayer player, boolean isMuted);

    void onPause2(VideoPlayer videoPlayer);

    void onSeekChanged(VideoPlayer videoPlayer, boolean isSeeking);

    void onResume2(VideoPlayer videoPlayer);

    void onControlsVisibilityChanged(VideoPlayer videoPlayer, boolean isVisible);

    void onRelease(VideoPlayer videoPlayer);
}
