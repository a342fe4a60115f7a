package com.calvolia.widget;

import static org.junit.Assert.*;

import android.app.Activity;

import com.calvolia.widget.support.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageChainTest {

	@Test
	public void probe() {
		Activity activity = Ui.start();
		System.out.println("FIRST " + FrameManager.getCurrentFrame());
	}
}
