package com.torvodor.slm.libs;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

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

    public void setFont(Context context) {
        String fontStyleName = "fonts/Roboto-Light.ttf";
        Typeface font = Typeface.createFromAsset(context.getAssets(), fontStyleName);
        setTypeface(font);
    }
}
