/*
 * A Universal Image Loader bitmap processor: it stretches each loaded bitmap to width by width
 * without keeping its aspect ratio, then paints it through a shader as a circle on a transparent
 * bitmap.
 */
package com.alvovio.app.processors;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Scales a loaded picture to a square of the given width and cuts it to a circle.
 */
public class RoundingProcessor implements BitmapProcessor {

    protected int width;

    public RoundingProcessor(int width) {
        this.width = width;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, width, true);
        Bitmap round = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The centre and radius are both width/2. For width 96 the circle sits at (48, 48) with
        // radius 48 and touches all four edges; the corners stay transparent.
        new Canvas(round).drawCircle(width / 2f, width / 2f, width / 2f, paint);
        return round;
    }
}
