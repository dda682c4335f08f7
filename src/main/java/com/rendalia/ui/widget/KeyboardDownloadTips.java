/*
 * A TextView subclass with only the inflation constructor and no added behavior, so layout XML can
 * name it as its own type.
 */
package com.rendalia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A line of tips about what can be downloaded for the keyboard; its text comes from the layout.
 */
public class KeyboardDownloadTips extends TextView {
    public KeyboardDownloadTips(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
