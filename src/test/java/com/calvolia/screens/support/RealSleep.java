/*
 * A SystemClock shadow that keeps the paused test clock but changes sleep. On the main thread,
 * sleep advances the fake clock without blocking. On any other thread, it blocks the caller for
 * real time.
 */
package com.calvolia.screens.support;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The test clock, except that SystemClock.sleep off the main thread really sleeps, as on a device:
 * a screen's once-a-second refresh thread then runs once a second instead of spinning.
 */
@Implements(SystemClock.class)
public class RealSleep extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// The main thread only moves the test clock forward, so the looper is never blocked.
			ShadowPausedSystemClock.advanceBy(java.time.Duration.ofMillis(millis));
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is restored, so the sleeping thread can still see that it was
			// interrupted.
			Thread.currentThread().interrupt();
		}
	}
}
