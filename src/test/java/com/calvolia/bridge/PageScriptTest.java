package com.calvolia.bridge;

import static org.junit.Assert.*;

import com.b.a.a.ScriptEvalScope;
import com.b.a.b.g;
import com.calvolia.app.AppManager;
import com.calvolia.bridge.support.Pages;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.UiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageScriptTest {
	static void x(BaseWindow page, String code) {
		try {
			System.out.println("X " + code + "\n  => " + ScriptEvalScope.roundTrip(code, (g) page.nativeView));
		} catch (Throwable t) {
			System.out.println("X " + code + "\n  !! " + t);
			StackTraceElement[] st = t.getStackTrace();
			for (int i = 0; i < Math.min(6, st.length); i++) System.out.println("     " + st[i]);
		}
	}
	@Test
	public void explore() {
		Pages.start();
		BaseWindow page = Pages.open("<form title='T' showStyle='none'><head><script>var clicks = 0; function go() { clicks++; document.getElementById('t').text = 'clicked ' + clicks; } document.getElementById('t').text = 'changed'; document.getElementById('in').value = 'typed';</script></head><body><span id='t'>before</span><input type='text' id='in' name='in' value='v0'/><input type='button' id='b' value='go' onclick='go()'/></body></form>");
		System.out.println("CUR " + (com.calvolia.widget.FrameManager.getCurrentFrame() == page) + " pending " + page.pendingScript + " stack " + AppManager.getPageStack());
		android.graphics.Bitmap bm = Pages.draw();
		System.out.println("TEXTS " + Pages.texts);
		com.calvolia.widget.BaseWidget b = (com.calvolia.widget.BaseWidget) UiManager.findElement(page, "b");
		System.out.println("B " + b.getClass() + " abs " + b.getAbsoluteX() + "," + b.getAbsoluteY() + " size " + b.getWidth() + "x" + b.getHeight() + " top/left " + b.getTop() + "," + b.getLeft());
		android.view.View root = Pages.activity.getWindow().getDecorView();
		for (android.view.View v : views(root)) System.out.println("VIEW " + v.getClass().getName() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight());
		x(page, "clicks");
	}
	static java.util.List<android.view.View> views(android.view.View root) {
		java.util.List<android.view.View> out = new java.util.ArrayList<>();
		out.add(root);
		if (root instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) out.addAll(views(((android.view.ViewGroup) root).getChildAt(i)));
		return out;
	}
}
