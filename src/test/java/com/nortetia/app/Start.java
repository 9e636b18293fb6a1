/*
 * Runs the home screen against the local server, waits until either every laid-out cover has an
 * image or the error text shows, then prints the label, the issue names and the error state. It
 * then draws the window into a bitmap and saves it as a PNG. The server stops in a finally block,
 * so an exception still frees the port.
 */
package com.nortetia.app;

import static com.nortetia.app.HomeActivityTest.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetia.publisher.PublisherServer;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start (not part of the test run): serves the publisher stand-in, launches
 * HomeActivity, prints what the home screen shows and saves it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private static ImageView cover(GridView grid, int cell) {
		return grid.getChildAt(cell).findViewById(R.id.imageView_cover);
	}

	@Test
	public void start() throws Exception {
		HttpServer server = PublisherServer.start(HomeActivityTest.PUBLISHER);
		try {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			GridView grid = home.findViewById(R.id.gridview);
			View error = home.findViewById(R.id.tv_error);
			// An empty grid keeps the wait going. The result is ignored, so after about ten
			// seconds it reports whatever is shown.
			waitFor(() -> {
				if (error.getVisibility() == View.VISIBLE) return true;
				for (int i = 0; i < grid.getChildCount(); i++)
					if (cover(grid, i).getDrawable() == null) return false;
				return grid.getChildCount() > 0;
			});
			System.out.println("Label: " + HomeActivityTest.label(home).getText());
			for (int i = 0; i < grid.getChildCount(); i++)
				System.out.println("Issue: " + ((TextView) grid.getChildAt(i).findViewById(R.id.textViewIssue)).getText()
						+ (cover(grid, i).getDrawable() == null ? "" : " (cover loaded)"));
			System.out.println("Error text shown: " + (error.getVisibility() == View.VISIBLE));
			View screen = home.getWindow().getDecorView();
			// Sized to the decor view after layout; the target folder must already exist for the
			// file to open.
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream("target/home.png")) {
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/home.png");
		} finally {
			server.stop(0);
		}
	}
}
