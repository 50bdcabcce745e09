/*
 * Fills its whole area with a vertical gradient that is rebuilt on every draw from the current
 * start colour; setStartColor triggers the repaint.
 */
package com.melnetor.homepage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The main page's background: a gradient from the start colour at the top to white at the bottom.
 */
public class LinearGradientView extends View {
    private final Paint mPaint = new Paint();
    private int mStartColor = Color.WHITE;

    public LinearGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartColor(int color) {
        mStartColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shader is rebuilt on each draw so that it always spans the current height; CLAMP
        // holds the end colours past either end.
        mPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), mStartColor, Color.WHITE, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
    }
}
