package zenririo.player.video.player.d;

import zenririo.player.video.player.VideoPlayer;
import zenririo.player.video.player.VideoPlayerListener;

/**
 * Empty implementation of every VideoPlayerListener callback, so a listener can extend it and
 * override only the events it needs. A method added to the interface needs a matching empty
 * override here, or this class stops compiling.
 */
public class VideoPlayerAdapter implements VideoPlayerListener {

	@Override
	public void onVolumeChanged(int volume) {
	}

	@Override
	public void onPrepared(VideoPlayer videoPlayer) {
	}

	@Override
	public void onViewportChanged(VideoPlayer videoPlayer, float aspectRatio, float videoWidth, float videoHeight, float layoutWidth, float layoutHeight) {
	}

	@Override
	public void onError(VideoPlayer videoPlayer, Exception e) {
	}

	@Override
	public void onLoadingChanged(VideoPlayer videoPlayer, boolean isLoading) {
	}

	@Override
	public void onCompletion(VideoPlayer videoPlayer) {
	}

	@Override
	public void onFullscreenChanged(VideoPlayer videoPlayer, boolean isFullscreen) {
	}

	@Override
	public void onStart(VideoPlayer videoPlayer) {
	}

	@Override
	public void onPlayWhenReadyChanged(VideoPlayer videoPlayer, boolean playWhenReady) {
	}

	@Override
	public void onStop(VideoPlayer videoPlayer) {
	}

	@Override
	public void onMuteChanged(VideoPlayer player, boolean isMuted){

	}

	@Override
	public void onPause2(VideoPlayer videoPlayer) {
	}

	@Override
	public void onResume2(VideoPlayer videoPlayer) {
	}

	@Override
	public void onRelease(VideoPlayer videoPlayer) {
	}

	@Override
	public void onSeekChanged(VideoPlayer videoPlayer, boolean isSeeking){

	}

	@Override
	public void onControlsVisibilityChanged(VideoPlayer videoPlayer, boolean isVisible) {
	}

}
