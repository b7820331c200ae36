package com.welvador.automagazine;

import static com.welvador.automagazine.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.welvador.automagazine.components.CustomLetterListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Which letter a touch on the brand index strip reports. */
@RunWith(RobolectricTestRunner.class)
public class LetterIndexTest {

	@Test
	public void eachLetterOwnsAnEqualSliceAndIsToldOncePerVisit() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomLetterListView strip = new CustomLetterListView(activity);
		activity.setContentView(strip, new FrameLayout.LayoutParams(40, 300));
		List<String> told = new ArrayList<>();
		strip.setOnTouchingLetterChangedListener(told::add);

		// no letters yet: touches tell nothing
		touch(strip, MotionEvent.ACTION_DOWN, 10);
		touch(strip, MotionEvent.ACTION_UP, 10);
		assertEquals(List.of(), told);

		strip.resetLetterList(new String[] { "A", "B", "D" });
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(300, strip.getHeight());

		touch(strip, MotionEvent.ACTION_DOWN, 10); // slice 0..99
		touch(strip, MotionEvent.ACTION_MOVE, 99); // still A: not told again
		touch(strip, MotionEvent.ACTION_MOVE, 100); // B
		touch(strip, MotionEvent.ACTION_MOVE, 299); // D
		touch(strip, MotionEvent.ACTION_MOVE, 320); // below the strip: nothing
		touch(strip, MotionEvent.ACTION_MOVE, -150); // far above it: nothing
		touch(strip, MotionEvent.ACTION_UP, -150);
		// after the finger is lifted the same letter is told again
		touch(strip, MotionEvent.ACTION_DOWN, 250);
		touch(strip, MotionEvent.ACTION_UP, 250);
		assertEquals(List.of("A", "B", "D", "D"), told);
	}
}
