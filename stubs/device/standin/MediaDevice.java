/*
 * Stand-in for the phone's media framework, which Robolectric lacks (the host's part; not the
 * app's): it lays out a folder of videos as a phone's external storage, serves them through a
 * MediaStore provider (MediaProvider), tells the decoder stand-ins (ShadowMediaPlayer,
 * ShadowMediaMetadataRetriever) each file's duration and picture size read from its MP4 header,
 * and gives TextureViews their surface as a display does.
 */
package standin;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public final class MediaDevice {

    private MediaDevice() {
    }

    /**
     * Lays out each album folder of videosDir under .../storage/emulated/0/<album>/, makes that the
     * external storage, registers the "media" provider over it and gives the decoder each file.
     * Returns the external storage folder.
     */
    public static File install(File videosDir) throws IOException {
        File external = Files.createTempDirectory("device").resolve("storage/emulated/0").toFile();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        File[] albums = videosDir.listFiles(File::isDirectory);
        Arrays.sort(albums);
        for (File album : albums) {
            for (File video : album.listFiles(File::isFile)) {
                File copy = new File(external, album.getName() + "/" + video.getName());
                copy.getParentFile().mkdirs();
                Files.copy(video.toPath(), copy.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
                decode(copy);
            }
        }
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        return external;
    }

    /**
     * What the decoder learns of one file: its duration (mvhd) and its picture size (the tkhd of
     * its video track, reported to the player once playback begins), for every form in which the
     * app names the file.
     */
    public static void decode(File file) throws IOException {
        long[] header = readHeader(file);
        final int width = (int) header[1];
        final int height = (int) header[2];
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) header[0], 0);
        info.scheduleEventAtOffset(1, (player, shadow) -> {
            if (ReflectionHelpers.<Integer>getField(shadow, "videoWidth") != width) {
                ReflectionHelpers.setField(shadow, "videoWidth", width);
                ReflectionHelpers.setField(shadow, "videoHeight", height);
                MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
                if (listener != null) {
                    listener.onVideoSizeChanged(player, width, height);
                }
            }
        });
        for (String name : new String[]{file.getPath(), "file://" + file.getPath(), Uri.fromFile(file).toString()}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(name), info);
            ShadowMediaMetadataRetriever.addMetadata(name, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(header[0]));
            ShadowMediaMetadataRetriever.addMetadata(name, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
            ShadowMediaMetadataRetriever.addMetadata(name, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        }
    }

    /**
     * Reads the MP4 boxes: {duration in ms, width, height}; 0 for what the file lacks.
     */
    static long[] readHeader(File file) throws IOException {
        long[] header = new long[3];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            readBoxes(in, 0, in.length(), header);
        }
        return header;
    }

    private static void readBoxes(RandomAccessFile in, long start, long end, long[] header) throws IOException {
        long at = start;
        while (at + 8 <= end) {
            in.seek(at);
            long size = in.readInt() & 0xFFFFFFFFL;
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            long content = at + 8;
            if (size == 1) {
                size = in.readLong();
                content += 8;
            } else if (size == 0) {
                size = end - at;
            }
            if (size < 8) {
                return;
            }
            if (type.equals("moov") || type.equals("trak")) {
                readBoxes(in, content, at + size, header);
            } else if (type.equals("mvhd")) {
                int version = in.readInt() >>> 24;
                in.skipBytes(version == 1 ? 16 : 8);
                long timescale = in.readInt() & 0xFFFFFFFFL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                header[0] = timescale == 0 ? 0 : duration * 1000 / timescale;
            } else if (type.equals("tkhd") && header[1] == 0) {
                int version = in.readInt() >>> 24;
                in.skipBytes(version == 1 ? 84 : 72);
                header[1] = (in.readInt() & 0xFFFFFFFFL) >> 16;
                header[2] = (in.readInt() & 0xFFFFFFFFL) >> 16;
            }
            at += size;
        }
    }

    /**
     * Gives each TextureView under root, laid out, its surface, as the display does once a
     * screen shows.
     */
    public static void showSurfaces(View root) {
        if (root instanceof TextureView && root.getWidth() > 0 && ((TextureView) root).getSurfaceTextureListener() != null) {
            ((TextureView) root).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), root.getWidth(), root.getHeight());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                showSurfaces(((ViewGroup) root).getChildAt(i));
            }
        }
    }
}
