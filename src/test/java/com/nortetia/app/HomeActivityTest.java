/*
 * Tests the home screen's catalogue loading, the switch between editions, error and retry
 * handling, JSON parsing and cover images, all against a local file server restarted for each
 * test. It also holds the static helpers FlipBookActivityTest reuses. waitFor polls a condition
 * while idling the main looper; shows compares an ImageView's centre pixel to a colour; label
 * returns the action bar's custom view, which names the edition that a click switches to. Tests
 * that need a different catalogue stop the default server first, since every server binds the same
 * port.
 */
package com.nortetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetia.bean.BookData;
import com.nortetia.imagehandlers.ImageLoader;
import com.nortetia.publisher.PublisherServer;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {
	/**
	 * Resolved against the working directory, so tests must run from the project root.
	 */
	static final Path PUBLISHER = Path.of("stubs/publisher").toAbsolutePath();
	/**
	 * Images under this base are fetched over HTTP and answered by the local server.
	 */
	static final String MAGAZINES = "http://publisher.example/magazines/";
	private HttpServer server;

	@Before
	public void startPublisher() throws Exception {
		server = PublisherServer.start(PUBLISHER);
	}

	@After
	public void stopPublisher() {
		server.stop(0);
	}

	/** Lets the background work and the main looper run until done holds, for up to ten seconds. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 tries of 50 ms bound the wait at about ten seconds. Idling the main looper runs
		// results that background threads have posted, such as decoded images.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Returns the final check, so a timeout gives false and the caller's assertTrue fails.
		return done.getAsBoolean();
	}

	/** Whether an ImageView shows an image of the given colour, within JPEG's error. */
	static boolean shows(ImageView view, int colour) {
		// A view with no drawable, or with a non-bitmap drawable, counts as showing nothing.
		if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// Sums the absolute channel differences against a limit of 30. For example, channels each
		// off by 9 give 27 and pass, while each off by 10 give 30 and fail.
		return Math.abs(Color.red(colour) - Color.red(actual)) + Math.abs(Color.green(colour) - Color.green(actual))
				+ Math.abs(Color.blue(colour) - Color.blue(actual)) < 30;
	}

	static List<String> issueNames(HomeActivity home) {
		GridView grid = home.findViewById(R.id.gridview);
		List<String> names = new ArrayList<>();
		// Counts only the child views the grid has laid out, not every entry in the adapter.
		for (int i = 0; i < grid.getChildCount(); i++)
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.textViewIssue)).getText().toString());
		return names;
	}

	static TextView label(HomeActivity home) {
		return (TextView) home.getActionBar().getCustomView();
	}

	static HomeActivity launchAndWait(String nextLabel) throws InterruptedException {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The label changes only after a catalogue has loaded, so waiting for it is a readiness
		// check.
		assertTrue(waitFor(() -> label(home).getText().toString().equals(nextLabel)));
		return home;
	}

	@Test
	public void launchShowsEnglishIssuesAndHindiLabel() throws Exception {
		HomeActivity home = launchAndWait("Hindi");
		assertEquals(List.of("January 2026", "February 2026"), issueNames(home));
		assertEquals(View.GONE, home.findViewById(R.id.tv_error).getVisibility());
	}

	@Test
	public void labelSwitchesBetweenEditions() throws Exception {
		HomeActivity home = launchAndWait("Hindi");
		label(home).performClick();
		// The sleep does not idle the main looper. The grid still holds two English entries until
		// the waitFor below lets the switch finish.
		Thread.sleep(1000);
		assertEquals(2, ((GridView) home.findViewById(R.id.gridview)).getAdapter().getCount());
		assertTrue(waitFor(() -> label(home).getText().toString().equals("English")));
		assertEquals(List.of("Hindi January 2026"), issueNames(home));
		label(home).performClick();
		assertTrue(waitFor(() -> label(home).getText().toString().equals("Hindi")));
		assertEquals(List.of("January 2026", "February 2026"), issueNames(home));

		// With the server down, a switch fails: the error shows, and the label and the grid keep
		// the English edition.
		server.stop(0);
		label(home).performClick();
		assertTrue(waitFor(() -> home.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE));
		assertEquals("Hindi", label(home).getText().toString());
		assertEquals(List.of("January 2026", "February 2026"), issueNames(home));
	}

	@Test
	public void failedDownloadShowsErrorAndTapRetries() throws Exception {
		server.stop(0);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View error = home.findViewById(R.id.tv_error);
		assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
		// After a failure the progress bar is left INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.progressBar).getVisibility());

		Path empty = Files.createTempDirectory("publisher");
		Files.createDirectories(empty.resolve("magzine"));
		// A catalogue of [] parses, yet it is also treated as a failure, as the check below shows.
		Files.writeString(empty.resolve("magzine/magzine.php"), "[]");
		server = PublisherServer.start(empty);
		home.findViewById(R.id.layout_main).performClick();
		// The retry hides the error as soon as the click is handled, before any download returns.
		assertEquals(View.GONE, error.getVisibility());
		assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
		assertEquals("English", label(home).getText().toString());

		server.stop(0);
		server = PublisherServer.start(PUBLISHER);
		// A tap on the error text itself also retries.
		error.performClick();
		assertTrue(waitFor(() -> label(home).getText().toString().equals("Hindi")));
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(List.of("January 2026", "February 2026"), issueNames(home));
	}

	@Test
	public void catalogueEntriesFollowTheParsingRules() throws Exception {
		// Only built, not set up, so parseJson is tested without a layout or network loading.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
		// Entries in contentstitle are split on # and each into title and page on @. For example,
		// A@1#B@5 gives B with page 5.
		BookData full = home.parseJson(new JSONObject(
				"{\"issuename\":\"May\",\"url\":\"http://x/a-cover.jpg\",\"totalpages\":12,\"contentstitle\":\"A@1#B@5\"}"));
		assertEquals("May", full.getIssuename());
		assertEquals("http://x/a-cover.jpg", full.getImageUrl());
		assertEquals("12", full.getTotalpages());
		assertEquals(2, full.getContentsData().size());
		assertEquals("B", full.getContentsData().get(1).getContentsTitle());
		assertEquals("5", full.getContentsData().get(1).getPageNo());
		// An entry with no @ gets an empty page number.
		assertEquals("", home.parseJson(new JSONObject("{\"contentstitle\":\"A@1#B\"}")).getContentsData().get(1).getPageNo());

		BookData nulls = home.parseJson(new JSONObject(
				"{\"issuename\":null,\"url\":null,\"totalpages\":null,\"contentstitle\":null}"));
		assertEquals("", nulls.getIssuename());
		assertEquals("", nulls.getImageUrl());
		assertEquals("", nulls.getTotalpages());
		assertTrue(nulls.getContentsData().isEmpty());

		// The text "null" in url and contentstitle is treated like a JSON null. Keys absent from
		// the object, like issuename here, stay null instead of becoming empty.
		BookData nullStrings = home.parseJson(new JSONObject("{\"url\":\"null\",\"contentstitle\":\"null\"}"));
		assertEquals("", nullStrings.getImageUrl());
		assertTrue(nullStrings.getContentsData().isEmpty());
		assertNull(nullStrings.getIssuename());
		assertNull(nullStrings.getTotalpages());
	}

	@Test
	public void eachCoverShowsItsOwnImageAndNullUrlShowsNone() throws Exception {
		Path catalogue = Files.createTempDirectory("publisher");
		Files.createDirectories(catalogue.resolve("magzine"));
		Files.writeString(catalogue.resolve("magzine/magzine.php"), "[{\"issuename\":\"A\",\"url\":\"" + MAGAZINES
				+ "en1-cover.jpg\"},{\"issuename\":\"B\",\"url\":null},{\"issuename\":\"C\",\"url\":\"" + MAGAZINES + "en2-cover.jpg\"}]");
		Files.createDirectories(catalogue.resolve("magazines"));
		for (String cover : new String[] {"en1-cover.jpg", "en2-cover.jpg"})
			Files.copy(PUBLISHER.resolve("magazines/" + cover), catalogue.resolve("magazines/" + cover));
		server.stop(0);
		server = PublisherServer.start(catalogue);
		GridView grid = launchAndWait("Hindi").findViewById(R.id.gridview);
		ImageView[] covers = new ImageView[3];
		for (int i = 0; i < 3; i++) covers[i] = grid.getChildAt(i).findViewById(R.id.imageView_cover);
		assertTrue(waitFor(() -> shows(covers[0], 0xc62828) && shows(covers[2], 0x6a1b9a)));
		// The entry with a null URL gets a cleared drawable and no image.
		assertNull(covers[1].getDrawable());
	}

	@Test
	public void imageViewShowsTheImageLastAskedFor() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
		ImageView recycled = new ImageView(home), emptied = new ImageView(home);
		// Each view is given two requests, and only the later URL may be shown. The loader stores
		// the latest URL per view and checks it before setting a bitmap.
		new ImageLoader(home).DisplayImage(MAGAZINES + "en1-03.jpg", recycled);
		new ImageLoader(home).DisplayImage(MAGAZINES + "en2-02.jpg", recycled);
		new ImageLoader(home).DisplayImage(MAGAZINES + "hi1-02-h.jpg", emptied);
		// The empty URL fails to download but still becomes this view's latest request, so the
		// earlier Hindi page is discarded on arrival.
		new ImageLoader(home).DisplayImage("", emptied);
		assertTrue(waitFor(() -> recycled.getDrawable() != null));
		// Gives the superseded downloads time to post their results and be rejected before the
		// final checks.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(recycled, 0xef6c00));
		assertNull(emptied.getDrawable());
	}
}
