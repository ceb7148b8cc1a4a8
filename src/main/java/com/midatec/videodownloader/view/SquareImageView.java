/*
 * An image view that is always measured square: onMeasure passes the width spec as the height spec
 * too, so an exact width of 200px yields a 200x200 view. The three constructors only forward to
 * the superclass for code and XML inflation.
 */
package com.midatec.videodownloader.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {

        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    public SquareImageView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Use the width for both dimensions to keep the view square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
