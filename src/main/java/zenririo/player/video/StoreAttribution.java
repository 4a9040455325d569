/*
 * Holds one public static attribution string naming the app's store listing.
 */
package zenririo.player.video;

public class StoreAttribution {

  public static String attribution = "Created via - https://play.google.com/store/apps/details?id=zenririo.player.video";
}
