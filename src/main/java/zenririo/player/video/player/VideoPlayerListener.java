/*
 * Defines the callbacks a VideoPlayer listener must implement. Every method returns void, and all
 * but onBufferingUpdate also receive the VideoPlayer instance the event concerns.
 */
package zenririo.player.video.player;

public interface VideoPlayerListener {
    void onBufferingUpdate(int percent);

    void onPlaybackStarted(VideoPlayer videoPlayer);

    /**
     * Five float sizes are passed: display width and height, view width and height, and video
     * width; no video height is included.
     */
    void onViewportChanged(VideoPlayer videoPlayer, float displayWidth, float displayHeight, float viewWidth, float viewHeight, float videoWidth);

    void onError(VideoPlayer videoPlayer, Exception exception);

    void onFloatClicked(VideoPlayer videoPlayer, boolean clicked);

    void onCompletion(VideoPlayer videoPlayer);

    void onRotationLockChanged(VideoPlayer videoPlayer, boolean locked);

    void onPreparing(VideoPlayer videoPlayer);

    void onControlsVisibilityChanged(VideoPlayer videoPlayer, boolean isVisible);

    void onNextClicked(VideoPlayer videoPlayer);

    void onPauseClicked(VideoPlayer player, boolean clicked);

    void onPreviousClicked(VideoPlayer videoPlayer);

    void onZoomModeChanged(VideoPlayer videoPlayer, boolean zoomMode);

    void onPrepared(VideoPlayer videoPlayer);

    void onAudioOnlyClicked(VideoPlayer videoPlayer, boolean clicked);

    void onPaused(VideoPlayer videoPlayer);
}
