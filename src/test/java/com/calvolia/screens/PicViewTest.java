package com.calvolia.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.screens.support.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** An imageview page opens the picture viewer with its pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicViewTest {

	@Test
	public void imageviewPageShowsItsPictures() throws Exception {
		App.start();
		File a = png("a.png", 40, 30);
		File b = png("b.png", 60, 20);
		App.open("<form type=\"imageview\"><head><title>Pics</title></head>"
				+ "<img src=\"file://" + a + "\"/><img src=\"file://" + b + "\"/></form>");
		PicViewActivity viewer = App.started(PicViewActivity.class);
		assertTrue("first picture shown", App.waitFor(() -> width(PicViewActivity.currentImage) == 40, 10000));
		TextView title = viewer.findViewById(ResourceIds.idcardRightLayoutId);
		assertEquals("1/2", title.getText().toString());
	}

	static int width(Object image) {
		return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap().getWidth() : -1;
	}

	static File png(String name, int w, int h) throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"), "screens-pics");
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
