/*
 * Checks under Robolectric that the Start launcher activity opens PopStarActivity and then
 * finishes itself.
 */
package com.lanvatec.popstarpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalnevex.PopStarDeluxe.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherStartsTheGameAndFinishes() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(PopStarActivity.class.getName(), intent.getComponent().getClassName());
		// Comparing the whole flag word makes this fail if Start adds any flag besides
		// FLAG_ACTIVITY_CLEAR_TOP.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		assertTrue(start.isFinishing());
	}
}
