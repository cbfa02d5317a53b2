/*
 * Builds AcMain through its full lifecycle under Robolectric with native graphics, gives it window
 * focus, and lays out its decor view at the full configured screen. It then draws the view into a
 * bitmap, saves it as a PNG, destroys the activity, and checks that the file is not empty.
 */
package com.ElreLix.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * Starts the program as its host does (AcMain on a landscape tablet, with window focus) and writes
 * its screen to target/acmain.png: mvn test -Dtest=StartScreen
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
	@Test
	public void start() throws Exception {
		ActivityController<AcMain> controller = Robolectric.buildActivity(AcMain.class).setup();
		controller.windowFocusChanged(true);
		View root = controller.get().getWindow().getDecorView();
		// Exact specs of 1280 by 800 match the w1280dp-h800dp mdpi qualifiers, where one dp is one
		// pixel, so the bitmap below holds the whole screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1280, 800);
		Bitmap bmp = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/acmain.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("AcMain's screen: " + png.getAbsolutePath());
		// Destroying before the assert means the activity is torn down even when the check fails.
		controller.destroy();
		assertTrue(png.length() > 0);
	}
}
