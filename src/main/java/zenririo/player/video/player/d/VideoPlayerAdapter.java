/*
 * Implements every VideoPlayerListener callback as an empty method. A subclass can therefore
 * override only the events it needs, and every other event is ignored.
 */
package zenririo.player.video.player.d;

import zenririo.player.video.player.VideoPlayer;
import zenririo.player.video.player.VideoPlayerListener;

public class VideoPlayerAdapter implements VideoPlayerListener {

	@Override
	public void onBufferingUpdate(int percent) {
	}

	@Override
	public void onPlaybackStarted(VideoPlayer videoPlayer) {
	}

	@Override
	public void onViewportChanged(VideoPlayer videoPlayer, float displayWidth, float displayHeight, float viewWidth, float viewHeight, float videoWidth) {
	}

	/**
	 * The exception is dropped unless a subclass overrides this method.
	 */
	@Override
	public void onError(VideoPlayer videoPlayer, Exception e) {
	}

	@Override
	public void onFloatClicked(VideoPlayer videoPlayer, boolean clicked) {
	}

	@Override
	public void onCompletion(VideoPlayer videoPlayer) {
	}

	@Override
	public void onRotationLockChanged(VideoPlayer videoPlayer, boolean locked) {
	}

	@Override
	public void onPreparing(VideoPlayer videoPlayer) {
	}

	@Override
	public void onControlsVisibilityChanged(VideoPlayer videoPlayer, boolean isVisible) {
	}

	@Override
	public void onNextClicked(VideoPlayer videoPlayer) {
	}

	@Override
	public void onPauseClicked(VideoPlayer player, boolean clicked){

	}

	@Override
	public void onPreviousClicked(VideoPlayer videoPlayer) {
	}

	@Override
	public void onPrepared(VideoPlayer videoPlayer) {
	}

	@Override
	public void onPaused(VideoPlayer videoPlayer) {
	}

	@Override
	public void onZoomModeChanged(VideoPlayer videoPlayer, boolean zoomMode){

	}

	@Override
	public void onAudioOnlyClicked(VideoPlayer videoPlayer, boolean clicked) {
	}

}
