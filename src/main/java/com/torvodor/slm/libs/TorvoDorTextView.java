/*
 * A text view that loads the font asset named by C.fontName in each of its three constructors. It
 * skips this in the layout editor's edit mode, where assets may not load.
 */
package com.torvodor.slm.libs;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.torvodor.slm.C;

public class TorvoDorTextView extends AppCompatTextView {

    public TorvoDorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()){
            setFont(context);
        }
    }

    public TorvoDorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()){
            setFont(context);
        }
    }

    public TorvoDorTextView(Context context) {
        super(context);

        if(!isInEditMode()){
            setFont(context);
        }
    }

    /**
     * Each call reads the asset again and builds a new Typeface.
     */
    public void setFont(Context context){
        Typeface font = Typeface.createFromAsset(context.getAssets(), C.fontName);
        setTypeface(font);
    }
}
