package com.calvolia.core;

import android.content.Intent;

import com.calvolia.core.support.Screen;
import com.calvolia.mscapp.JX9PXE.AndroidAccess;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.WelcomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

/**
 * The start: the launcher activity is created the way Android does, with the intent extras
 * BootAppid and url taken from the system properties of those names; the looper runs until the
 * first page replaces the loading page; the visible text is printed and the screen is saved as
 * target/start.png. Run with: mvn -B test -Dtest=StartApp [-DBootAppid=ID] [-Durl=URL]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidAccess.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		String bootAppId = System.getProperty("BootAppid");
		if (bootAppId != null && !bootAppId.isEmpty()) {
			intent.putExtra("BootAppid", bootAppId);
		}
		String url = System.getProperty("url");
		if (url != null && !url.isEmpty()) {
			intent.putExtra("url", url);
		}
		ActivityController<AndroidAccess> controller = Robolectric.buildActivity(AndroidAccess.class, intent).setup();
		boolean shown = Screen.runUntil(() -> FrameManager.getCurrentFrame() != null
				&& !(FrameManager.getCurrentFrame() instanceof WelcomePage), 60000);
		Screen.runUntil(() -> false, 1000);
		List<String> texts = Screen.draw(controller.get(), new File("target/start.png"));
		System.out.println("---- screen" + (shown ? "" : " (still loading)") + " ----");
		for (String text : texts) {
			System.out.println(text);
		}
		System.out.println("---- saved target/start.png ----");
	}
}
