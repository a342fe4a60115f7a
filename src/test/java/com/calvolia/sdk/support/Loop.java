/*
 * Provides waiting helpers for tests. until alternates draining the main looper with 10 ms sleeps,
 * so other threads can run in between, and returns false at the wall-clock deadline. resourceDir
 * locates a folder of test resources.
 */
package com.calvolia.sdk.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Runs the main looper (and lets worker threads go on) until a condition holds. */
public final class Loop {
	private Loop() {
	}

	public static boolean until(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			// Runs every task already due on the main looper before each check, so posted
			// callbacks land before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	/** A folder of the test resources (by one file in it). */
	public static File resourceDir(String fileInIt) throws Exception {
		return new File(Loop.class.getResource(fileInIt).toURI()).getParentFile();
	}
}
