/*
 * Exercises the pull-to-refresh list on its own inside a plain activity, counting how often its
 * listener asks to refresh or to load more. The first test pulls the header by distances measured
 * against the header height dimension. It checks the hint text, the header's shown height and the
 * refresh count through a whole refresh ended by stopRefresh. The second test checks that the
 * footer asks for more only while pull-load is enabled and no load is running, both by click and
 * by pulling up from the bottom, with stopLoadMore ending each load.
 */
package com.welvador.automagazine;

import static com.welvador.automagazine.TestSupport.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvador.component.pulllistview.MListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pull-to-refresh and load-more rules the comment, news and driving lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class MListViewTest {

	private Activity activity;
	private MListView list;
	/**
	 * Bumped by the listener set in setUp; JUnit makes a new instance per test, so each test
	 * starts both at zero.
	 */
	private int refreshes, loads;
	/**
	 * The pull header's full height, read from the dimension resource so the thresholds below
	 * follow the layout.
	 */
	private int headerHeight;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new MListView(activity);
		list.setMListViewListener(new MListView.IMListViewListener() {
			public void onRefresh() { refreshes++; }
			public void onLoadMore() { loads++; }
		});
		activity.setContentView(list);
		headerHeight = activity.getResources().getDimensionPixelSize(R.dimen.refresh_listview_head_height);
	}

	private void show(int rows) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < rows; i++) items.add("row " + i);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
		// Idling the main looper lets the list lay out its rows before any touch or child lookup.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String headerHint() {
		return ((TextView) list.findViewById(R.id.mlistview_header_hint_textview)).getText().toString();
	}

	private String footerHint() {
		return ((TextView) list.findViewById(R.id.mlistview_footer_hint_textview)).getText().toString();
	}

	/** How much of the pull header shows, once laid out. */
	private int headerShown() {
		shadowOf(Looper.getMainLooper()).idle();
		// Child 0 is the header row, so its laid-out height is how far the header is open; zero
		// means folded.
		return list.getChildAt(0).getHeight();
	}

	@Test
	public void pullPastHeaderRefreshesOnceAndStopRefreshFoldsHeader() {
		show(3);
		// header row first, then the rows, then the footer
		assertEquals(5, list.getCount());
		assertEquals(0, headerShown());

		// a short pull only shows the header; letting go folds it without a refresh
		drag(list, 20, headerHeight, false);
		// A drag of exactly one header height still shows the normal hint, because the ready hint
		// needs more than that.
		assertEquals(activity.getString(R.string.mlistview_header_hint_normal), headerHint());
		assertTrue(headerShown() > 0);
		drag(list, 20, 0, true);
		assertEquals(0, refreshes);
		// The fold is animated, so a second of looper time passes before the height is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, headerShown());

		// past the header's height the hint says let go, and letting go refreshes
		drag(list, 20, headerHeight * 3, false);
		// A drag of three header heights is well past the threshold, so the hint turns to ready.
		assertEquals(activity.getString(R.string.mlistview_header_hint_ready), headerHint());
		drag(list, 20, 0, true);
		assertEquals(1, refreshes);
		assertEquals(activity.getString(R.string.mlistview_header_hint_loading), headerHint());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// While refreshing, the header settles at exactly headerHeight rather than at the distance
		// pulled.
		assertEquals("the header stays open at its height while refreshing", headerHeight, headerShown());

		// pulling again while refreshing does not ask twice
		drag(list, 20, headerHeight * 3, true);
		// The count stays at 1 because releasing a pull while a refresh runs does not call
		// onRefresh again.
		assertEquals(1, refreshes);

		// The refresh time appears after the last-time label, as the final assertion shows.
		list.setRefreshTime("2013-05-01 10:00");
		list.stopRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, headerShown());
		assertEquals(activity.getString(R.string.mlistview_header_hint_normal), headerHint());
		assertEquals(activity.getString(R.string.mlistview_header_last_time) + "2013-05-01 10:00",
				((TextView) list.findViewById(R.id.mlistview_header_time)).getText().toString());
	}

	@Test
	public void footerLoadsMoreOnlyWhileEnabledAndNotLoading() {
		show(2);
		// With two rows the whole list fits, so the last child is the footer view.
		View footer = list.getChildAt(list.getChildCount() - 1);
		View footerContent = list.findViewById(R.id.mlistview_footer_content);

		// disabled: hidden and a click asks nothing
		assertEquals(View.GONE, footerContent.getVisibility());
		// Pull-load starts disabled, so the footer content is GONE and a click does not reach
		// onLoadMore.
		footer.performClick();
		assertEquals(0, loads);

		list.setPullLoadEnable(true);
		assertEquals(View.VISIBLE, footerContent.getVisibility());
		assertEquals(activity.getString(R.string.mlistview_footer_hint_normal), footerHint());
		footer.performClick();
		assertEquals(1, loads);
		// The progress bar shows while the load runs, and further clicks are ignored until
		// stopLoadMore.
		assertEquals(View.VISIBLE, list.findViewById(R.id.mlistview_footer_progressbar).getVisibility());
		footer.performClick();
		assertEquals("no second load while one runs", 1, loads);

		list.stopLoadMore();
		assertEquals(activity.getString(R.string.mlistview_footer_hint_normal), footerHint());
		footer.performClick();
		assertEquals(2, loads);
		list.stopLoadMore();

		// pulled up from the bottom far enough: ready, and letting go loads
		shadowOf(Looper.getMainLooper()).idle();
		// Dragging up 300 pixels from y=300 at the bottom puts the footer in its ready state;
		// releasing then counts as the third load.
		drag(list, 300, -300, false);
		assertEquals(activity.getString(R.string.mlistview_footer_hint_ready), footerHint());
		drag(list, 300, 0, true);
		assertEquals(3, loads);
		list.stopLoadMore();

		// Once pull-load is disabled again, the content hides and neither a pull-up nor a click
		// raises the count past 3.
		list.setPullLoadEnable(false);
		assertEquals(View.GONE, footerContent.getVisibility());
		drag(list, 300, -300, true);
		footer.performClick();
		assertEquals(3, loads);
	}
}
