/*
 * Declares an empty package-private interface with no members.
 */
package zenririo.player.video.player;

interface PlayerMarker {
}
