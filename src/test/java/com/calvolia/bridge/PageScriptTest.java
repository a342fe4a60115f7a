package com.calvolia.bridge;

import static org.junit.Assert.*;

import com.calvolia.app.AppManager;
import com.calvolia.bridge.support.Pages;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.UiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageScriptTest {
	@Test
	public void explore() {
		Pages.start(); Pages.waitFor(() -> false, 3000);
		System.out.println("APP " + AppManager.currentApp.appId + " rc=" + AppManager.currentApp.runtimeContext + " stack=" + AppManager.getPageStack());
		BaseWindow page = Pages.open("<form title='T' showStyle='none'><head><script>var seen = typeof Array; document.getElementById('t').value = 'changed';</script></head><body><span id='t'>before</span><input type='button' id='b' value='go' onclick='clicks++'/></body></form>");
		Pages.waitFor(() -> false, 1500);
		System.out.println("CUR " + (com.calvolia.widget.FrameManager.getCurrentFrame()==page) + " dazz " + com.calvolia.widget.TransitionManager.isDazzling()); System.out.println("NV " + page.nativeView + " scripts " + page.pageInfo.scripts + " pending " + page.pendingScript);
		System.out.println("SEEN " + ScriptBridge.executeJs("seen", page.nativeView));
		System.out.println("EL " + UiManager.findElement(page, "t"));
	}
}
