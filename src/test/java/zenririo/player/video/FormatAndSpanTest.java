/*
 * Checks two time formatters against worked values, and checks that CustomTypefaceSpan fakes bold
 * or italic only where the new face lacks a style the paint asks for.
 */
package zenririo.player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenririo.player.video.activity.VideosGridView;
import zenririo.player.video.player.d.PlayerUtils;

@RunWith(RobolectricTestRunner.class)
public class FormatAndSpanTest {

    @Test
    public void playerTimesCarryHoursOnlyWhenThereAreAndMinusOnlyWhenAsked() {
        // 3725000 ms is 1 h 2 min 5 s, so hours appear; 65000 ms with the flag gives "-01:05"; 999
        // ms is under a second and gives "00:00".
        assertEquals("01:02:05", PlayerUtils.formatTime(3725000, false));
        assertEquals("-01:05", PlayerUtils.formatTime(65000, true));
        assertEquals("00:00", PlayerUtils.formatTime(999, false));
    }

    @Test
    public void gridDurationsMatchThePlayersWithoutMinus() {
        // The activity is only created, not set up.
        VideosGridView grid = Robolectric.buildActivity(VideosGridView.class).get();
        assertEquals("01:02:05", grid.formatDuration(3725000, true));
        assertEquals("02:05", grid.formatDuration(125000, false));
    }

    @Test
    public void typefaceSpanFakesOnlyTheStylesTheNewFaceLacks() {
        TextPaint paint = new TextPaint();
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        // The paint asks for bold italic and the new face is bold, so bold is not faked but italic
        // is, as a -0.25 skew.
        new CustomTypefaceSpan("", Typeface.defaultFromStyle(Typeface.BOLD)).updateDrawState(paint);
        assertFalse(paint.isFakeBoldText());
        assertEquals(-0.25f, paint.getTextSkewX(), 0f);

        TextPaint plain = new TextPaint();
        new CustomTypefaceSpan("", Typeface.DEFAULT).updateMeasureState(plain);
        assertFalse(plain.isFakeBoldText());
        assertEquals(0f, plain.getTextSkewX(), 0f);
        assertTrue(plain.getTypeface() == Typeface.DEFAULT);
    }
}
