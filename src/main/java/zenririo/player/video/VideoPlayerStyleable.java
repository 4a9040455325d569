package zenririo.player.video;

/**
 * The styleables the views read by index; the indices are the order of declaration in attrs.xml.
 */
public class VideoPlayerStyleable {

    public static final int[] VideoPlayer = R.styleable.VideoPlayer;

    public static final int[] MyMainTextView = R.styleable.MyMainTextView;
}
