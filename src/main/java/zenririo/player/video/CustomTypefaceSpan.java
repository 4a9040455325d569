/*
 * Span that measures and draws its text range with a given Typeface object rather than one looked
 * up by family name. Both callbacks change the paint in the same way, so measured widths match the
 * drawn text.
 */
package zenririo.player.video;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    // Fakes bold/italic styles the new typeface lacks but the old one had.
    private static void applyTypeface(Paint paint, Typeface tf) {
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // These are the styles the old paint had that the new face lacks. For example, an old
        // BOLD_ITALIC (3) with a NORMAL face (0) gives 3 & ~0 = 3, so both fake bold and skew are
        // set; an old BOLD with a BOLD face gives 0, so neither is set.
        int missingStyle = oldStyle & ~tf.getStyle();
        if ((missingStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((missingStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
