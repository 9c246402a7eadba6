/*
 * Checks the pixels of rounded pictures and of the avatar view by drawing them into real bitmaps
 * and reading single pixels.
 */
package com.alvovio.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.alvovio.app.processors.RoundingProcessor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

    @Test
    public void roundingProcessorGivesARoundPictureOfItsWidth() {
        Bitmap picture = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // A red 120x60 picture, rounded at 40, comes out 40x40. Its centre at (20, 20) is red, and
        // its corner at (1, 1) is transparent.
        Bitmap round = new RoundingProcessor(40).process(picture);
        assertEquals(40, round.getWidth());
        assertEquals(40, round.getHeight());
        assertEquals(Color.RED, round.getPixel(20, 20));
        assertEquals(Color.TRANSPARENT, round.getPixel(1, 1));
    }

    /**
     * Measures and lays out the view at exactly 60x60, then draws it onto a new bitmap of the same
     * size.
     */
    private static Bitmap draw(AvatarView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 60, 60);
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void avatarDrawsAColouredCircleWithTextOnlyWhileTextIsSet() {
        AvatarView avatar = new AvatarView(RuntimeEnvironment.getApplication());
        Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        avatar.updateImage(picture);

        avatar.setText("mike");
        Bitmap withText = draw(avatar);
        List<Integer> colours = new ArrayList<>();
        for (String colour : AvatarView.colorList) colours.add(Color.parseColor(colour));
        // The pixel at (30, 52) is in the lower part of the circle, and its colour comes from
        // colorList. The corner outside the circle stays transparent.
        assertTrue(colours.contains(withText.getPixel(30, 52)));
        assertEquals(Color.TRANSPARENT, withText.getPixel(1, 1));
        // Drawing the same text again gives the same colour.
        assertEquals(withText.getPixel(30, 52), draw(avatar).getPixel(30, 52));

        avatar.setText(null);
        // Without text, the picture is drawn instead, so the centre is black.
        assertEquals(Color.BLACK, draw(avatar).getPixel(30, 30));
    }
}
