/*
 * Stand-in for Android-SpinKit's SpinKitView (the library is not served by any registry here): a
 * ProgressBar whose indeterminate drawable is a Sprite drawn in the view's colour.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpinKitView extends ProgressBar {

    private int color;

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setColor(int color) {
        this.color = color;
        if (getIndeterminateDrawable() instanceof Sprite) {
            ((Sprite) getIndeterminateDrawable()).setColor(color);
        }
    }

    @Override
    public void setIndeterminateDrawable(Drawable d) {
        super.setIndeterminateDrawable(d);
        if (d instanceof Sprite) {
            ((Sprite) d).setColor(color);
        }
    }
}
