/*
 * Button that, in each of its three constructors, sets its typeface from the app asset path held
 * in C.fontName. The font is not loaded while the view is shown in a layout editor's edit mode.
 */
package com.torvodor.slm.libs;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.torvodor.slm.C;

public class TorvoDorButton extends AppCompatButton {

    public TorvoDorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setFont(context);
        }
    }

    public TorvoDorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setFont(context);
        }
    }

    public TorvoDorButton(Context context) {
        super(context);
        if (!isInEditMode()) {
            setFont(context);
        }
    }

    /**
     * Loads a new Typeface on every call; createFromAsset throws if the asset path does not exist.
     */
    public void setFont(Context context) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), C.fontName);
        setTypeface(font);
    }
}
