package zenririo.player.video;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes small MP4 files for the tests: ftyp, moov (mvhd with the duration, a track's tkhd with
 * the picture size) and an mdat that pads the file to the given size.
 */
public final class Videos {

    public static File mp4(File file, int durationMs, int width, int height, int size, long modifiedSeconds) throws IOException {
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(512);
            out.writeInt(8 + 108 + 8 + 92);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1000);
            out.writeInt(durationMs);
            out.write(new byte[80]);
            out.writeInt(8 + 92);
            out.writeBytes("trak");
            out.writeInt(92);
            out.writeBytes("tkhd");
            out.write(new byte[76]);
            out.writeInt(width << 16);
            out.writeInt(height << 16);
            int rest = size - 16 - (8 + 108 + 8 + 92);
            out.writeInt(rest);
            out.writeBytes("mdat");
            out.write(new byte[rest - 8]);
        }
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }
}
