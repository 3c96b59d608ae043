/*
 * Passes a solid blue 64×48 bitmap through ProductDetailActivity.mark. It checks the result keeps
 * the size, is red at (1, 12) inside the top band, and stays blue at (32, 30). The source stays
 * blue, so mark draws on a new bitmap rather than the one it is given.
 */
package com.raltafen.surattextile;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The stamp the share and inquiry put on the product image (real pixels, so native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RetailStampTest {

	@Test
	public void theSharedImageIsStampedWithARedBandAcrossItsTop() {
		Bitmap src = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.BLUE);
		Bitmap out = ProductDetailActivity.mark(src, "catalog.example");
		assertEquals(64, out.getWidth());
		assertEquals(48, out.getHeight());
		assertEquals(Color.RED, out.getPixel(1, 12));
		assertEquals(Color.BLUE, out.getPixel(32, 30));
		assertEquals(Color.BLUE, src.getPixel(1, 12));
	}
}
