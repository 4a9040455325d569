/*
 * Package-private callback that receives a seek progress value and a total.
 */
package zenririo.player.video.player;

interface SeekListener {
	void onSeek(int progress, int total);
}
