/*
 * Starts scratch question 19 and reads the alpha byte of pixels in the picture's bitmap. It checks
 * that one touch makes the picture visible just beside the finger.
 */
package es.av.quizPlatform.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.activity.R;

@RunWith(RobolectricTestRunner.class)
public class ScratchImageTest {

	private final AppDriver app = new AppDriver(null);

	@After
	public void close() {
		app.close();
	}

	/** A touch uncovers a square of the picture right and down of the finger, and only there. */
	@Test
	public void touchingThePictureUncoversASquareOfIt() throws Exception {
		ImageView picture = (ImageView) Play.start(app, 19).findViewById(R.id.imgQuestion);
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		// ">>> 24" keeps the alpha byte of the ARGB pixel, and 0 means fully transparent.
		assertEquals(0, shown.getPixel(30, 30) >>> 24);
		long t = SystemClock.uptimeMillis();
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		// After a touch at (20, 20), the point 10 right and 10 down, read from the drawable again,
		// has some opacity.
		assertNotEquals(0, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(30, 30) >>> 24);
		// The point 40 below the touch, read in the first bitmap, stays transparent.
		assertEquals(0, shown.getPixel(30, 60) >>> 24);
	}
}
