/*
 * Walks one BMapManager through its lifecycle. init with a null key fails, and start then refuses.
 * init with any key succeeds, and the listener's permission callback reports a code, waited for
 * with Loop.until. A second init returns false, start and stop succeed, and after destroy start
 * refuses again.
 */
package com.calvolia.sdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.calvolia.sdk.support.Loop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The map engine's start-up rules: no key, no engine; a key is always refused by the licence check
 * (reported, the map runs on without tiles); start and stop follow init and destroy.
 */
@RunWith(RobolectricTestRunner.class)
public class BMapManagerTest {

	@Test
	public void keyIsRefusedButTheEngineRunsUntilDestroyed() throws Exception {
		BMapManager manager = new BMapManager(RuntimeEnvironment.getApplication());
		// The listener may be called off the test thread, so codes are collected in a list that
		// the wait polls.
		final List<Integer> permission = new ArrayList<Integer>();
		MKGeneralListener listener = new MKGeneralListener() {
			public void onGetNetworkState(int error) {
			}

			public void onGetPermissionState(int error) {
				permission.add(error);
			}
		};
		assertFalse(manager.init(null, listener));
		assertFalse(manager.start());

		assertTrue(manager.init("any-key", listener));
		assertTrue(Loop.until(() -> !permission.isEmpty(), 10000));
		assertEquals(300, (int) permission.get(0));
		// The earlier successful init keeps its state, so a repeat returns false rather than
		// starting over.
		assertFalse("a second init does not start over", manager.init("any-key", listener));
		assertTrue(manager.start());
		assertTrue(manager.stop());

		manager.destroy();
		assertFalse(manager.start());
	}
}
