package com.calvolia.screens;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calvolia.mscapp.JX9PXE.AndroidAccess;
import com.calvolia.screens.support.App;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.UiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
	@Test
	public void scratch() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidAccess.class);
		intent.setAction(Intent.ACTION_MAIN);
		Activity activity = Robolectric.buildActivity(AndroidAccess.class, intent).setup().get();
		boolean ok = App.waitFor(() -> com.calvolia.app.AppManager.currentApp != null, 60000);
		System.out.println("SCRATCH ui ready " + ok + " frame " + FrameManager.getCurrentFrame());
		if (true) { files(); return; }
		java.io.File a = PicViewTest.png("a.png", 40, 30);
		java.io.File b = PicViewTest.png("b.png", 60, 20);
		App.open("<form type=\"imageview\"><head><title>Pics</title></head>"
				+ "<img src=\"file://" + a + "\"/><img src=\"file://" + b + "\"/></form>");
		com.calvolia.adapter.ui.PicViewActivity viewer = App.started(com.calvolia.adapter.ui.PicViewActivity.class);
		boolean shown = App.waitFor(() -> PicViewTest.width(com.calvolia.adapter.ui.PicViewActivity.currentImage) == 40, 10000);
		System.out.println("SCRATCH shown " + shown + " " + com.calvolia.adapter.ui.PicViewActivity.currentImage);
		android.view.View v = viewer.findViewById(com.calvolia.mscapp.ResourceIds.searchBackId);
		long t = android.os.SystemClock.uptimeMillis();
		int w = viewer.getResources().getDisplayMetrics().widthPixels;
		System.out.println("SCRATCH width " + w + " page " + com.calvolia.adapter.ui.PicViewActivity.pageIndex);
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, w * 0.8f, 200, 0));
		for (int i = 1; i <= 8; i++) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, 2, w * 0.8f - i * w * 0.09f, 200, 0));
			App.idle(20);
		}
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, 1, w * 0.08f, 200, 0));
		boolean next = App.waitFor(() -> com.calvolia.adapter.ui.PicViewActivity.pageIndex == 2, 5000);
		App.idle(1000);
		android.widget.TextView title = viewer.findViewById(com.calvolia.mscapp.ResourceIds.idcardRightLayoutId);
		System.out.println("SCRATCH next " + next + " page " + com.calvolia.adapter.ui.PicViewActivity.pageIndex + " title " + title.getText() + " img " + PicViewTest.width(com.calvolia.adapter.ui.PicViewActivity.currentImage));
	}

	void picEdit() throws Exception {
		java.io.File a = PicViewTest.png("e.png", 120, 90);
		App.open("<form type=\"imageedit\" action=\"http://127.0.0.1:1/save\"><img src=\"file://" + a + "\"/></form>");
		com.calvolia.adapter.ui.PicEditActivity editor = App.started(com.calvolia.adapter.ui.PicEditActivity.class);
		android.view.View v = editor.findViewById(android.R.id.content);
		android.view.View edit = ((android.view.ViewGroup) v).getChildAt(0);
		System.out.println("SCRATCH edit view " + edit);
		editor.selectTool(0);
		long t = android.os.SystemClock.uptimeMillis();
		edit.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 10, 10, 0));
		for (int i = 1; i <= 10; i++) edit.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i, 2, 10 + i * 10, 10 + i * 7, 0));
		edit.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, 1, 110, 80, 0));
		try { editor.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(5)); } catch (Exception e) { System.out.println("SCRATCH save threw " + e); }
		App.idle(500);
		java.io.File out = new java.io.File(com.calvolia.device.Config.dataDir, "imageedit.png");
		System.out.println("SCRATCH saved " + out + " " + out.exists() + " finishing " + editor.isFinishing());
		if (out.exists()) {
			android.graphics.Bitmap bm = android.graphics.BitmapFactory.decodeFile(out.getPath());
			int n = 0; for (int x = 0; x < bm.getWidth(); x++) for (int y = 0; y < bm.getHeight(); y++) if ((bm.getPixel(x, y) >>> 24) != 0) n++;
			System.out.println("SCRATCH drawn pixels " + n + " of " + bm.getWidth() + "x" + bm.getHeight());
		}
	}

	void files() throws Exception {
		java.io.File root = new java.io.File(System.getProperty("java.io.tmpdir"), "screens-files");
		new java.io.File(root, "docs").mkdirs();
		java.nio.file.Files.write(new java.io.File(root, "docs/a.txt").toPath(), "hi".getBytes());
		java.nio.file.Files.write(new java.io.File(root, "b.txt").toPath(), "hi".getBytes());
		final Object[] got = new Object[1];
		com.calvolia.callback.Converter cb = o -> { got[0] = o == null ? "null" : o; return null; };
		com.calvolia.widget.UiManager.getInstance().openBrowser(cb, (byte) 1, null, false, true, null, null, false);
		com.calvolia.widget.FileBrowser fb = (com.calvolia.widget.FileBrowser) com.calvolia.widget.FrameManager.getCurrentFrame();
		System.out.println("SCRATCH frame " + com.calvolia.widget.FrameManager.getCurrentFrame() + " path " + fb.currentPath + " items " + fb.fileList.childCount);
		fb.setCurrentPath(root.getPath() + "/");
		System.out.println("SCRATCH list " + java.util.Arrays.toString(fb.readEntries()));
	}
}
