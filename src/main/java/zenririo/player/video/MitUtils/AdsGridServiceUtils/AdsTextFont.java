/*
 * Text view that switches to a bundled font asset when it is inflated from XML with attributes.
 * The one-argument constructor passes null, so views created in code keep their default typeface.
 */
package zenririo.player.video.MitUtils.AdsGridServiceUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import zenririo.player.video.R;

public class AdsTextFont extends AppCompatTextView
{

    public AdsTextFont(Context context) {
        super(context);

        applyStyle(null);
    }

    public AdsTextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(attrs);
    }

    public AdsTextFont(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        applyStyle(attrs);
    }

    private void applyStyle(AttributeSet attrs){
        if(attrs!=null){
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MyMainTextView);
            // The font asset is loaded again for each view instance.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Typo Quik Bold_Demo.otf");
            setTypeface(tf);
            ta.recycle();
        }
    }
}
