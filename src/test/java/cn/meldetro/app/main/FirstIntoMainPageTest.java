/*
 * Drives the first-run guide on the main screen with Robolectric. One test clicks through the
 * overlay and two popup steps, checking the matte and the fragment's guideHasFinish flag at each
 * stage. The other closes the main screen after a first visit, launches it again and checks that
 * the guide stays hidden.
 */
package cn.meldetro.app.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.junit.Test;

import cn.meldetro.app.HostRun;
import cn.meldetro.bcontacts.activity.R;

import static cn.meldetro.app.main.FragmentMainTest.card;
import static cn.meldetro.app.main.FragmentMainTest.fragment;
import static cn.meldetro.app.main.FragmentMainTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run guide over the main screen: an overlay, then two teaching pictures, then never again. */
public class FirstIntoMainPageTest extends HostRun {

	@Test
	public void theFirstVisitShowsTheGuideStepByStepUntilItIsDone() throws Exception {
		ActivityMain a = openMain("13916000001", card("gd1a", "张三", "甲公司", ""));
		View overlay = a.findViewById(R.id.home_first_guide2);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertFalse(fragment(a).guideHasFinish);

		// Clicking the overlay hides it and opens the first step. getLatestPopupWindow is read
		// after the click, so it returns that popup, whose image view must hold a drawable while
		// the matte covers the screen.
		overlay.performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		PopupWindow step1 = shadowOf(app()).getLatestPopupWindow();
		assertTrue(step1.isShowing());
		assertNotNull(((ImageView) step1.getContentView().findViewById(R.id.jiaoxue_image)).getDrawable());
		assertEquals(View.VISIBLE, a.findViewById(R.id.home_matte).getVisibility());

		step1.getContentView().performClick();
		PopupWindow step2 = shadowOf(app()).getLatestPopupWindow();
		// assertNotSame shows the second step is a new popup rather than the first one shown
		// again.
		assertNotSame(step1, step2);
		assertFalse(step1.isShowing());
		assertTrue(step2.isShowing());

		step2.getContentView().performClick();
		assertFalse(step2.isShowing());
		assertEquals(View.GONE, a.findViewById(R.id.home_matte).getVisibility());
		assertTrue(fragment(a).guideHasFinish);
	}

	@Test
	public void theGuideIsShownOnlyOnTheFirstVisit() throws Exception {
		ActivityMain first = openMain("13916000002");
		assertEquals(View.VISIBLE, first.findViewById(R.id.home_first_guide2).getVisibility());
		first.finish();
		// Launching again without signing in reuses the login from openMain, so only the guide's
		// own saved state can explain it being gone.
		ActivityMain again = launch(ActivityMain.class);
		assertEquals(View.GONE, again.findViewById(R.id.home_first_guide2).getVisibility());
		assertTrue(fragment(again).guideHasFinish);
	}
}
