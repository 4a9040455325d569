/*
 * Static helpers for a video player: one resolves a drawable from the current theme attributes,
 * the other formats a millisecond count as a clock string.
 */
package zenririo.player.video.player.d;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.annotation.AttrRes;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PlayerUtils {
    /**
     * Passes no fallback, so the result is null when the theme has no drawable for resId or
     * reading it throws.
     */
    public static Drawable getThemeDrawable(Context context, @AttrRes int resId) {
        return resolveDrawable(context, resId, null);
    }

    private static Drawable resolveDrawable(Context context, @AttrRes int resId, Drawable fallback) {
        Drawable drawable = null;

        // A one-element attribute array, so the drawable is read back at index 0.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[]{resId});
        try {
            drawable = attributes.getDrawable(0);
            if (drawable == null && fallback != null) {
                drawable = fallback;
            }
        } catch (Throwable e) {
        } finally {
            // Runs on every path, including after a caught throwable, so the TypedArray is always
            // returned to the pool.
            attributes.recycle();
        }

        return drawable;
    }

    /**
     * minutes and seconds are totals, so each lower field subtracts the larger units. For example,
     * 3725000 ms gives hours 1, minutes 62 and seconds 3725, which formats as "01:02:05", or
     * "-01:02:05" when minus is true.
     */
    public static String formatTime(long ms,boolean minus) {
        long hours = TimeUnit.MILLISECONDS.toHours(ms);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(ms);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(ms);

        // Below one hour the hour field is dropped: 65000 ms gives "01:05".
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%s%02d:%02d:%02d",!minus?"":"-", hours,
                    minutes - TimeUnit.HOURS.toMinutes(hours),
                    seconds - TimeUnit.MINUTES.toSeconds(minutes));
        } else {
            return String.format(Locale.getDefault(), "%s%02d:%02d",!minus?"":"-", minutes,
                    seconds - TimeUnit.MINUTES.toSeconds(minutes));
        }
    }

}
