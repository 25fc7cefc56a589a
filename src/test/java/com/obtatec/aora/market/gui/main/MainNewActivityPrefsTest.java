package com.obtatec.aora.market.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obtatec.aora.market.control.MarketPreferences;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The first start of the home screen sets the auto-update type once, and each resume picks a stored search hint. */
@RunWith(RobolectricTestRunner.class)
public class MainNewActivityPrefsTest {

	@Test
	public void firstStartSetsAutoUpdateTypeOnceAndResumePicksHint() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		java.lang.reflect.Field f = MarketPreferences.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		MarketPreferences prefs = MarketPreferences.getInstance(app);
		prefs.setSearchHint("[\"微信\",\"QQ\"]");
		assertTrue(prefs.isFirstInShowSetUpdateDialog());
		ActivityController<MainNewActivity> c = Robolectric.buildActivity(MainNewActivity.class).setup();
		assertFalse(prefs.isFirstInShowSetUpdateDialog());
		assertEquals(3, prefs.getAutoUpdateType());
		assertTrue(Arrays.asList("微信", "QQ").contains(prefs.getCurSearchHint()));
		prefs.setAutoUpdateType(1);
		c.pause().stop().destroy();
		Robolectric.buildActivity(MainNewActivity.class).setup();
		assertEquals(1, prefs.getAutoUpdateType());
	}
}
