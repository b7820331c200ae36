/*
 * Opens the main tabs the way the cover does, from its story button, and checks the tab host. The
 * starting tab comes from the cover's button. There are four tabs, titled with the cover's button
 * strings in order. A RECEIVE_NOTIFY_MAINTAB broadcast switches the current tab using its tabindex
 * extra, and falls back to index 0 when the extra is absent. Back brings the cover forward instead
 * of finishing.
 */
package com.welvador.automagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.welvador.automagazine.components.AnimationTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main tabs, opened from the cover as the app does. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@Test
	public void fourTabsInOrderSwitchedByBroadcastAndBackShowsTheCover() {
		MainTabActivity main = TestSupport.openFromCover(R.id.cover_vpitem_btn_story);
		AnimationTabHost host = (AnimationTabHost) main.findViewById(android.R.id.tabhost);
		// The story button maps to index 2, and the LocalActivityManager holds that tab's activity
		// under the id "2".
		assertEquals("the cover's button picks the tab", 2, host.getCurrentTab());
		assertTrue(main.getLocalActivityManager().getActivity("2") instanceof TabStoryActivity);

		TabWidget widget = host.getTabWidget();
		// The tab titles reuse the cover's button strings, indexed news 0, driving 1, story 2 and
		// car models 3.
		int[] titles = { R.string.cover_btnstr_news, R.string.cover_btnstr_driving,
				R.string.cover_btnstr_story, R.string.cover_btnstr_carmodel };
		assertEquals(4, widget.getTabCount());
		for (int i = 0; i < 4; i++) {
			TextView text = (TextView) widget.getChildTabViewAt(i).findViewById(R.id.tabTextView);
			assertEquals(main.getString(titles[i]), text.getText().toString());
		}

		// another screen switches tabs by broadcast
		main.sendBroadcast(new Intent(MainTabActivity.RECEIVE_NOTIFY_MAINTAB).putExtra("tabindex", 3));
		// The broadcast is delivered through the main looper, so the looper is idled before the
		// current tab is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, host.getCurrentTab());
		assertTrue(main.getLocalActivityManager().getActivity("3") instanceof TabCarBrandActivity);
		// without "tabindex" the news tab
		main.sendBroadcast(new Intent(MainTabActivity.RECEIVE_NOTIFY_MAINTAB));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, host.getCurrentTab());
		assertNotNull(main.getLocalActivityManager().getActivity("0"));

		// back brings the cover forward instead of closing
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(CoverActivity.class.getName(), back.getComponent().getClassName());
		// Masking isolates FLAG_ACTIVITY_REORDER_TO_FRONT from any other flags; with it the
		// existing cover is brought forward instead of a new one being made.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		assertTrue(!main.isFinishing());
	}
}
