/*
 * Text view that, when inflated with XML attributes, switches to a bundled font asset and
 * underlines whatever text it holds at that moment. Views created in code through the one-argument
 * constructor get neither the font nor the underline.
 */
package zenririo.player.video.MitUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import zenririo.player.video.R;

public class UnderlineTextView extends AppCompatTextView {

    public UnderlineTextView(Context context) {
        super(context);

        applyStyle(null);
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(attrs);
    }

    public UnderlineTextView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        applyStyle(attrs);
    }

    private void applyStyle(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MyMainTextView);
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Typo Quik Bold_Demo.otf");
            setTypeface(tf);
            underlineText();
            ta.recycle();
        }

    }

    /**
     * The span runs from 0 to the text length, so empty text gets a zero-length span. Text set
     * later through setText replaces this spannable and is not underlined.
     */
    private void underlineText() {
        SpannableString content = new SpannableString(getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        this.setText(content);
    }

}
