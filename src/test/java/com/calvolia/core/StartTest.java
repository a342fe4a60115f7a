package com.calvolia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvolia.app.AppManager;
import com.calvolia.core.support.Launch;
import com.calvolia.core.support.Screen;
import com.calvolia.widget.BaseWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: the launcher opens the boot app's first page, or the app list for an unknown app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void bootAppOpensItsLoginPage() throws Exception {
		ActivityController<Activity> app = Launch.start(null, null);
		try {
			BaseWindow page = (BaseWindow) Launch.firstPage();
			assertNotNull("the loading page is still on screen", page);
			assertEquals("MSCDEMO", AppManager.currentApp.appId);
			assertEquals("the login page", 0, page.pageType);
			assertTrue(Screen.draw(app.get(), null).contains("Sign in"));
		} finally {
			Launch.stop(app);
		}
	}

	@Test
	public void unknownBootAppShowsTheAppList() throws Exception {
		ActivityController<Activity> app = Launch.start("NOSUCHAPP", null);
		try {
			BaseWindow page = (BaseWindow) Launch.firstPage();
			assertNotNull("the loading page is still on screen", page);
			assertEquals("the app list", 2, page.pageType);
			assertEquals(null, AppManager.currentApp);
		} finally {
			Launch.stop(app);
		}
	}
}
