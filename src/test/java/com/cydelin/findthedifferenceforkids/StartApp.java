/*
 * Launches an activity under Robolectric through Host.launch(null), calls Host.run(3000), and
 * prints the activity's class. It then draws the window's decor view into an ARGB bitmap of the
 * same size and writes it to a PNG file. Native graphics mode makes the draw produce real pixels.
 */
package com.cydelin.findthedifferenceforkids;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, under Robolectric, and saves the screen to target/start.png.
 * Not part of the test run (the name matches no Surefire pattern): see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Activity activity = Host.launch(null).get();
		Host.run(3000);
		System.out.println("Showing: " + activity.getClass().getName());
		View decor = activity.getWindow().getDecorView();
		// The decor view must already be laid out here, because a zero width or height makes
		// Bitmap.createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/start.png");
	}
}
