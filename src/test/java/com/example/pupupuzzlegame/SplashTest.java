/*
 * Robolectric test of the launch sequence. The splash activity shows and hides three views on an
 * animated schedule, then finishes and starts InitScreen, and the test builds the menu from that
 * intent over the freshly copied database. With the Choreographer paused, frames advance only as
 * the looper clock moves, so idle steps the clock 16 ms at a time to give the animations one frame
 * per step.
 */
package com.example.pupupuzzlegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.dallatra.dallatra.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The app's start: the launcher's intro, then the main menu over the copied database. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void introPlaysItsStepsInOrderThenOpensTheMenu() {
		// Frames follow the main looper's clock, each moving the animations on by one frame.
		ShadowChoreographer.setPaused(true);
		// A 16 ms frame delay matches idle's step, so each step draws exactly one frame.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		splash intro = Robolectric.buildActivity(splash.class).setup().get();
		View company = intro.findViewById(R.id.tvcomp);
		View presents = intro.findViewById(R.id.tvpresents);
		View logo = intro.findViewById(R.id.ivlogo);
		assertShown(company, presents, logo, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);

		// Expected schedule in looper time: the second line shows by 1.1 s and the logo by 2 s. By
		// 3.6 s the logo is hidden again and nothing has been started yet.
		idle(1100);
		assertShown(company, presents, logo, View.VISIBLE, View.VISIBLE, View.INVISIBLE);
		idle(900);
		assertShown(company, presents, logo, View.VISIBLE, View.VISIBLE, View.VISIBLE);
		idle(1600);
		assertShown(company, presents, logo, View.VISIBLE, View.VISIBLE, View.INVISIBLE);
		assertNull(shadowOf(intro).peekNextStartedActivity());

		// By 4.5 s all three views are hidden, the splash is finishing, and InitScreen has been
		// started.
		idle(900);
		assertShown(company, presents, logo, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
		assertTrue(intro.isFinishing());
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(InitScreen.class.getName(), next.getComponent().getClassName());

		// The menu built from the splash's own intent reads the default volume of 50 from the
		// copied database.
		InitScreen menu = Robolectric.buildActivity(InitScreen.class, next).setup().get();
		assertEquals(50, ((SeekBar) menu.findViewById(R.id.sbsound)).getProgress());
	}

	/** Moves the clock on a frame at a time: a paused Choreographer draws one frame per step. */
	private static void idle(long millis) {
		// Rounds up to whole frames: idle(1100) runs 69 steps, which is 1104 ms of looper time.
		for (long t = 0; t < millis; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	private static void assertShown(View company, View presents, View logo, int c, int p, int l) {
		assertEquals("company", c, company.getVisibility());
		assertEquals("presents", p, presents.getVisibility());
		assertEquals("logo", l, logo.getVisibility());
	}
}
