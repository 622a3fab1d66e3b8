package com.lanvatec.popstarpower;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: mvn -q test -Dtest=Play launches the game from its launcher activity and runs it,
 * printing each state it enters, until the menu is Active.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		GameHost host = GameHost.launch();
		System.out.println("launched " + host.activity.getClass().getName());
		String last = "";
		long end = System.currentTimeMillis() + 30000;
		// Polls without sleeping, and stops at the Active menu or after 30 seconds, whichever
		// comes first.
		while (!last.equals("StateMenu Active") && System.currentTimeMillis() < end) {
			State s = host.state();
			String now = s == null ? "starting" : s.getClass().getSimpleName() + " " + GameHost.get(s, "_state");
			// Prints only changes, so each state and phase shows once each time it is entered.
			if (!now.equals(last))
				System.out.println("state: " + now);
			last = now;
		}
		host.close();
		// Fails when the time ran out first.
		if (!last.equals("StateMenu Active"))
			throw new AssertionError("the menu did not become Active");
	}
}
