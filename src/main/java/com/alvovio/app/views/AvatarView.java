/*
 * Circular avatar image view that, when placeholder text is set, draws that text in white on a
 * colored disc instead of the image. setText stores the string and invalidates the view. onDraw
 * creates its three paints lazily, fills a circle with a color chosen once at random from
 * colorList, writes the text, then paints the area outside the circle. When text is null, the
 * parent RoundedImageView draws normally.
 */
package com.alvovio.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.alvovio.app.R;
import com.tooploox.android.views.RoundedImageView;

import java.util.Arrays;
import java.util.List;

public class AvatarView extends RoundedImageView {

    protected static final List<String> colorList = Arrays.asList("#2ca5de", "#984bc0", "#89c508", "#fdae28", "#fc2a35");
    protected String text;
    protected Paint backgroundPaint = null;
    protected Paint textPaint = null;
    protected Paint cropPaint = null;
    protected int fontSize = 20;
    protected Bitmap bitmap = null;
    protected int prevColorIdx = -1;

    public AvatarView(Context context) {
        super(context);
        init(context);
    }


    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Text size in pixels from a dimension resource, replacing the default of 20.
        fontSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_placeholder_text_size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text != null) {
            if (backgroundPaint == null) {
                backgroundPaint = new Paint();
                backgroundPaint.setStyle(Paint.Style.FILL);
                backgroundPaint.setAntiAlias(true);
            }
            if (textPaint == null) {
                textPaint = new Paint();
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(fontSize);
                textPaint.setFakeBoldText(true);
                textPaint.setAntiAlias(true);
            }
            if (cropPaint == null) {
                cropPaint = new Paint();
                cropPaint.setColor(Color.TRANSPARENT);
                cropPaint.setStyle(Paint.Style.FILL);
                cropPaint.setAntiAlias(true);
            }
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // The radius comes from the height only, so the disc is centered at (h/2, h/2). It
            // fills a square view and sits at the left edge of a wider one.
            float radius = canvas.getHeight() / 2.0f;

            // Area outside the circle, painted over the placeholder
            Path circle = new Path();
            circle.addRect(0, 0, width, height, Path.Direction.CW);
            // A clockwise rect plus a counter-clockwise circle: under the default nonzero winding
            // rule the circle's interior cancels out, leaving only the corners.
            circle.addCircle(radius, radius, radius, Path.Direction.CCW);
            circle.close();

            backgroundPaint.setColor(getRandomColor());
            canvas.drawCircle(radius, radius, radius, backgroundPaint);
            // Integer division places the text at a third of the width, with its baseline 5 px
            // below the middle. For example, a 90x90 view gives x=30 and y=50.
            canvas.drawText(text, width / 3, (height + 10) / 2, textPaint);
            canvas.drawPath(circle, cropPaint);
        } else {
            super.onDraw(canvas);
        }
    }

    // Picks a random color once and keeps it for later draws
    private int getRandomColor() {
        // -1 means no color has been picked yet. The index stays in 0..4 because Math.random() is
        // below 1.
        if (prevColorIdx == -1) {
            prevColorIdx = (int) (Math.random() * colorList.size());
            return Color.parseColor(colorList.get(prevColorIdx));
        } else {
            return Color.parseColor(colorList.get(prevColorIdx));
        }
    }

    public void setText(String str) {
        text = str;
        invalidate();
    }

}
