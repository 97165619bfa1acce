package com.bralarel.selforder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does (stub server, SQL_KEY_SERVERIP, CurrApplication, MainActivity at
 * 1280x800 landscape), lets the first data sync run, prints the home screen's texts and writes a
 * screenshot to target/home-screen.png.  Run: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		startApp();
		View home = home();
		System.out.println("Home screen:");
		for (String text : texts(home)) {
			if (!text.isEmpty()) {
				System.out.println("  " + text.replace("\n", " / "));
			}
		}
		Bitmap shot = Bitmap.createBitmap(home.getWidth(), home.getHeight(), Bitmap.Config.ARGB_8888);
		home.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/home-screen.png (" + home.getWidth() + "x" + home.getHeight() + ")");
	}
}
