package com.raltelio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raltelio.backend.Backend;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: the backend replacement, and waiting for the app's async work. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the backend replacement (once per JVM) and resets what it holds. */
	public static void backend() {
		Backend.start();
		Backend.reset();
	}

	/**
	 * Runs the main looper (its clock moves on 10 ms a turn, so delayed posts run too) and lets background work
	 * (network, AsyncTasks) go on, until the condition holds; fails after 20 s.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
