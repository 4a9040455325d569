package zenririo.player.video.util;

import java.util.HashMap;

/**
 * The row map of one video, as the grid and the player read it.
 */
public class VideoInfoFactory {

    public static HashMap<String, String> create(String album, String path, String timestamp, String duration, String size) {
        HashMap<String, String> video = new HashMap<>();
        video.put("album", album);
        video.put("path", path);
        video.put("timestamp", timestamp);
        video.put("duration", duration);
        video.put("size", size);
        return video;
    }
}
