package zenririo.player.video.player.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Map;
import java.util.TreeMap;

/**
 * Text view that polls the MediaPlayer position and shows the matching caption text as HTML.
 */
public class CaptionsView extends AppCompatTextView implements Runnable {
    private MediaPlayer mediaPlayer;
    private TreeMap<Long, Caption> captions; // <Timed text in milli sec, Caption>


    public CaptionsView(Context context) {
        super(context);
    }

    public CaptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptionsView(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Walks the captions in ascending key order and stops at the first key after time, so the
     * last caption begun by then is shown. Returns an empty string when none has begun.
     */
    private String getTextAt(long time) {
        String text = "";
        for (Map.Entry<Long, Caption> entry : this.captions.entrySet())
            if (time < entry.getKey()) {
                break;
            } else if (time >= entry.getValue().startTime){
                text = entry.getValue().text;
            }

        return text;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the polling loop 300 ms after attaching.
        postDelayed(this, 300L);
        // The shadow has radius 6 and is offset 6 px right and down.
        setShadowLayer(6.0F, 6.0F, 6.0F, Color.BLACK);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the self-posting runnable keeps firing after detach.
        removeCallbacks(this);
    }

    public void run() {
        if ((this.mediaPlayer != null) && (this.captions != null)) {
            setText(Html.fromHtml(getTextAt(this.mediaPlayer.getCurrentPosition())));
        }
        // Reschedules every 50 ms even when no player or captions are set, so only detaching ends
        // the loop.
        postDelayed(this, 50L);
    }

    public void setCaptionsViewLoadListener(CaptionsListener captionsListener) {}

    public void setPlayer(MediaPlayer player) {
        this.mediaPlayer = player;
    }

    static class Caption {
        long startTime;
        String text;
    }

    public interface CaptionsListener {
    }


}
