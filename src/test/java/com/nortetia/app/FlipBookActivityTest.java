/*
 * Drives the reading screen through real touch events against a local file server that is started
 * before each test and stopped after it. HomeActivityTest supplies the helpers: waitFor lets
 * background downloads and the main looper finish, and shows checks which page an ImageView holds
 * by its centre colour. openJanuary opens a three-page English issue and returns only once page
 * one has loaded. touch, swipe and pinch build raw MotionEvents and dispatch them to the drawer
 * layout, so each gesture passes through the drawer, the flip view and the page view in that
 * order.
 */
package com.nortetia.app;

import static com.nortetia.app.HomeActivityTest.MAGAZINES;
import static com.nortetia.app.HomeActivityTest.label;
import static com.nortetia.app.HomeActivityTest.launchAndWait;
import static com.nortetia.app.HomeActivityTest.shows;
import static com.nortetia.app.HomeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.aphidmobile.flip.FlipViewController;
import com.nortetia.adapter.PageAdapter;
import com.nortetia.bean.BookData;
import com.nortetia.publisher.PublisherServer;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlipBookActivityTest {
	/**
	 * Centre colours expected for pages one to three of the January English issue. shows()
	 * compares them within a tolerance.
	 */
	private static final int EN1_PAGE1 = 0x2e7d32, EN1_PAGE2 = 0x1565c0, EN1_PAGE3 = 0xf9a825;
	private HttpServer server;

	@Before
	public void startPublisher() throws Exception {
		server = PublisherServer.start(HomeActivityTest.PUBLISHER);
	}

	@After
	public void stopPublisher() {
		server.stop(0);
	}

	/**
	 * Only the cover URL and the page count are set; the reader works from these two values and
	 * the language extra.
	 */
	private static FlipBookActivity openJanuary() throws InterruptedException {
		BookData january = new BookData();
		january.setImageUrl(MAGAZINES + "en1-cover.jpg");
		january.setTotalpages("3");
		Intent intent = new Intent().putExtra("BOOK_DATA", january).putExtra("LANGUAGE", "English");
		FlipBookActivity reader = Robolectric.buildActivity(FlipBookActivity.class, intent).setup().get();
		// Waiting here means callers begin with page one loaded, so a later check that page one is
		// still shown is not racing the download.
		assertTrue(waitFor(() -> shows(page(reader), EN1_PAGE1)));
		return reader;
	}

	private static ImageView page(FlipBookActivity reader) {
		return reader.findViewById(R.id.imageView_page);
	}

	/** Sends the reader one touch event, a finger at each x given, all at one height. */
	private static void touch(FlipBookActivity reader, int action, float... xs) {
		// One PointerProperties and one PointerCoords per finger, with ids 0, 1 and so on, so a
		// pointer keeps its id from one event to the next.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int f = 0; f < xs.length; f++) {
			properties[f] = new MotionEvent.PointerProperties();
			properties[f].id = f;
			coords[f] = new MotionEvent.PointerCoords();
			coords[f].x = xs[f];
			coords[f].y = 200;
		}
		long now = SystemClock.uptimeMillis();
		// Dispatching at the root layout rather than at the page lets each parent's
		// onInterceptTouchEvent see the event first.
		reader.findViewById(R.id.drawer_layout).dispatchTouchEvent(
				MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * The single move at the midpoint is needed because the flip view intercepts only on
	 * ACTION_MOVE. For 250 to 100 it is 75 px left of the down point; a leftward swipe flips
	 * forward, provided it passes the touch slop.
	 */
	private static void swipe(FlipBookActivity reader, float fromX, float toX) {
		touch(reader, MotionEvent.ACTION_DOWN, fromX);
		touch(reader, MotionEvent.ACTION_MOVE, (fromX + toX) / 2);
		touch(reader, MotionEvent.ACTION_UP, toX);
	}

	/** Two fingers about the middle of the page, moving from one span apart to another. */
	private static void pinch(FlipBookActivity reader, float fromSpan, float toSpan) {
		// Shifting 1 by ACTION_POINTER_INDEX_SHIFT tags the action with pointer index 1, so
		// POINTER_DOWN and POINTER_UP refer to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(reader, MotionEvent.ACTION_DOWN, 160 - fromSpan / 2);
		touch(reader, MotionEvent.ACTION_POINTER_DOWN | second, 160 - fromSpan / 2, 160 + fromSpan / 2);
		for (int i = 1; i <= 3; i++) {
			// Spans step evenly in three moves. For 180 to 280 they are about 213.3, 246.7 and
			// 280, with the fingers kept symmetric about x = 160. Two pointers keep the flip view
			// from intercepting.
			float span = fromSpan + (toSpan - fromSpan) * i / 3;
			touch(reader, MotionEvent.ACTION_MOVE, 160 - span / 2, 160 + span / 2);
		}
		touch(reader, MotionEvent.ACTION_POINTER_UP | second, 160 - toSpan / 2, 160 + toSpan / 2);
		touch(reader, MotionEvent.ACTION_UP, 160 - toSpan / 2);
	}

	@Test
	public void tappingACoverOpensTheReaderOnPageOneInTheCatalogueLanguage() throws Exception {
		// The label names the edition that a click switches to, so clicking while it reads Hindi
		// loads the Hindi catalogue and turns it to English.
		HomeActivity home = launchAndWait("Hindi");
		label(home).performClick();
		assertTrue(waitFor(() -> label(home).getText().toString().equals("English")));
		GridView grid = home.findViewById(R.id.gridview);
		grid.getChildAt(0).findViewById(R.id.imageView_cover).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(FlipBookActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Hindi January 2026", ((BookData) intent.getSerializableExtra("BOOK_DATA")).getIssuename());
		FlipBookActivity reader = Robolectric.buildActivity(FlipBookActivity.class, intent).setup().get();
		assertTrue(waitFor(() -> shows(page(reader), 0x558b2f)));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pageUrlsFollowTheIssueLanguageAndWrap() throws Exception {
		// Built with no intent; here it only serves as the context and callback arguments of the
		// adapters below.
		FlipBookActivity reader = Robolectric.buildActivity(FlipBookActivity.class).setup().get();
		// The page list is private, so it is read by reflection.
		Field pages = PageAdapter.class.getDeclaredField("pages");
		pages.setAccessible(true);
		PageAdapter english = new PageAdapter(reader, "http://x/may-", 12, reader, "English");
		List<BookData> englishPages = (List<BookData>) pages.get(english);
		// English page numbers are padded to two digits and end in .jpg. Hindi pages insert -h
		// before the extension.
		assertEquals("http://x/may-01.jpg", englishPages.get(0).getImageUrl());
		assertEquals("http://x/may-09.jpg", englishPages.get(8).getImageUrl());
		assertEquals("http://x/may-12.jpg", englishPages.get(11).getImageUrl());
		PageAdapter hindi = new PageAdapter(reader, "http://x/may-", 12, reader, "Hindi");
		List<BookData> hindiPages = (List<BookData>) pages.get(hindi);
		assertEquals("http://x/may-01-h.jpg", hindiPages.get(0).getImageUrl());
		assertEquals("http://x/may-10-h.jpg", hindiPages.get(9).getImageUrl());

		PageAdapter january = new PageAdapter(reader, MAGAZINES + "en1-", 3, reader, "English");
		january.setRepeatCount(2);
		assertEquals(6, january.getCount());
		// With three pages repeated twice the count is 6, and position 4 wraps to 4 mod 3 = 1,
		// which is page two.
		ImageView wrapped = january.getView(4, null, null).findViewById(R.id.imageView_page);
		assertTrue(waitFor(() -> shows(wrapped, EN1_PAGE2)));
		for (int i = 0; i < 3; i++) january.removeData(0);
		assertEquals(2, january.getCount());
	}

	@Test
	public void swipesFlipThroughThePagesWithinTheIssue() throws Exception {
		FlipBookActivity reader = openJanuary();
		List<Integer> flipped = new ArrayList<>();
		FlipViewController flipView = (FlipViewController) ((ViewGroup) reader.findViewById(R.id.frame_container)).getChildAt(0);
		// Records the position reported for each accepted flip.
		flipView.setOnViewFlipListener((view, position) -> flipped.add(position));
		swipe(reader, 250, 100);
		assertTrue(waitFor(() -> shows(page(reader), EN1_PAGE2)));
		swipe(reader, 250, 100);
		// The first swipe reaches page two and this one reaches page three. The swipe just before
		// it is refused because no fourth page exists, so four swipes produce only the three
		// positions 1, 2, 1.
		swipe(reader, 250, 100);
		assertTrue(waitFor(() -> shows(page(reader), EN1_PAGE3)));
		swipe(reader, 100, 250);
		assertTrue(waitFor(() -> shows(page(reader), EN1_PAGE2)));
		assertEquals(List.of(1, 2, 1), flipped);
	}

	@Test
	public void pinchZoomsThePageAndStopsFlippingUntilZoomedOut() throws Exception {
		FlipBookActivity reader = openJanuary();
		float[] fitted = new float[9], zoomed = new float[9];
		new Matrix(page(reader).getImageMatrix()).getValues(fitted);
		pinch(reader, 180, 280);
		page(reader).getImageMatrix().getValues(zoomed);
		// Spreading the fingers from 180 to 280 apart should enlarge the fitted scale by more than
		// 1.2 times.
		assertTrue(zoomed[Matrix.MSCALE_X] > fitted[Matrix.MSCALE_X] * 1.2f);
		swipe(reader, 250, 100);
		// No waitFor is used because nothing should load. The page stays on one because flipping
		// is expected to be off while zoomed.
		assertTrue(shows(page(reader), EN1_PAGE1));
		// Pinching back to 180 returns to the fitted scale, and after that a swipe flips again.
		pinch(reader, 280, 180);
		swipe(reader, 250, 100);
		assertTrue(waitFor(() -> shows(page(reader), EN1_PAGE2)));
	}

	@Test
	public void edgeSwipeOpensTheDrawerAndATapBesideClosesIt() throws Exception {
		FlipBookActivity reader = openJanuary();
		ListView drawer = reader.findViewById(R.id.list_slidermenu);
		assertEquals(View.GONE, drawer.getVisibility());
		// The down point at x = 5 falls inside the 20 dp edge strip, and the move to 200 passes
		// the slop, so the drawer opens.
		swipe(reader, 5, 200);
		assertEquals(View.VISIBLE, drawer.getVisibility());
		assertEquals("sample2", reader.getActionBar().getTitle());
		assertEquals(3, drawer.getAdapter().getCount());
		// A tap with no movement at x = 300, which is right of the open drawer's edge, closes it.
		// Because it moves nothing, it does not flip the page either.
		swipe(reader, 300, 300);
		assertEquals(View.GONE, drawer.getVisibility());
		assertEquals("sample1", reader.getActionBar().getTitle());
		assertTrue(shows(page(reader), EN1_PAGE1));
	}
}
