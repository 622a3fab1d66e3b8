/*
 * Drives the menu through taps and keys and checks which state it opens, the game mode, the audio
 * switches and whether CONTINUE is offered. Taps land on fixed points: BEGIN at (360, 929) and
 * CONTINUE at (360, 750). The rank and help icons sit at x 600 and 680 on y 1170, and music and
 * sound at x 645 and 695 on y 70.
 */
package com.lanvatec.popstarpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.badlogic.gdx.audio.Music;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu as a user meets it on a 720x1280 screen: BEGIN, CONTINUE, icons, toggles and keys. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * A save that CONTINUE accepts. The first element has type 1, with stage 3 in x and score 2600
	 * in y. It is followed by an element whose type is 100 digits from 1 to 5.
	 */
	static final String SAVED = "<stars><star x=\"3\" y=\"2600\" type=\"1\"/><star x=\"0\" y=\"0\" type=\""
			+ "1234512345".repeat(10) + "\"/></stars>";
	GameHost host;

	@After
	public void close() throws Exception {
		host.close();
	}

	StateMenu menu() {
		return (StateMenu) host.named("StateMenu");
	}

	boolean continueOffered() throws Exception {
		return host.display.call(() -> GameHost.<Boolean>get(menu(), "_menuGameContinue"));
	}

	boolean musicPlaying() throws Exception {
		return host.display.call(() -> GameHost.<Music>get(menu(), "_song").isPlaying());
	}

	@Test
	public void gameStartsAtTheMenuWithTheBannerHidden() throws Exception {
		host = GameHost.launch();
		host.waitFor("the loading screen", () -> host.is("StateMenu", "Loading"));
		host.waitFor("the menu", () -> host.is("StateMenu", "Active"));
		View banner = GameHost.get(host.activity, "adView");
		assertEquals(View.GONE, banner.getVisibility());
		// Mode 0 belongs to the menu; the tests below check 2 after BEGIN and 1 after CONTINUE.
		assertEquals(0, host.game().getGameMode());
	}

	@Test
	public void beginStartsANewGame() throws Exception {
		host = GameHost.atMenu();
		host.tap(360, 929);
		// Either early phase of StateGame is accepted, since polling may catch the game in either
		// one.
		host.waitFor("the game", () -> host.is("StateGame", "Loading") || host.is("StateGame", "InitialGems"));
		assertEquals(2, host.game().getGameMode());
	}

	@Test
	public void continueResumesTheSavedGame() throws Exception {
		GameHost.write(PopStarPower.HISTORY_FILE, SAVED);
		host = GameHost.atMenu();
		host.tap(360, 750);
		host.waitFor("the game", () -> host.is("StateGame", "Ready"));
		assertEquals(1, host.game().getGameMode());
	}

	@Test
	public void continueFollowsTheHistoryFile() throws Exception {
		GameHost.write(PopStarPower.HISTORY_FILE, SAVED.replace("type=\"1\"", "type=\"0\""));
		host = GameHost.atMenu();
		// With type 0, CONTINUE is not offered and tapping its spot leaves the menu Active.
		assertFalse(continueOffered());
		host.tap(360, 750);
		assertTrue(host.is("StateMenu", "Active"));

		// The file changes while the menu is shown. After a trip through help and back, the menu
		// has read it again and offers CONTINUE.
		GameHost.write(PopStarPower.HISTORY_FILE, SAVED);
		host.tap(680, 1170);
		host.waitFor("help", () -> host.is("StateHelp", "Active"));
		host.key(KeyEvent.KEYCODE_BACK);
		host.waitFor("the menu", () -> host.is("StateMenu", "Active"));
		assertTrue(continueOffered());

		// Deleting the file and visiting rank takes the offer away again.
		GameHost.external(PopStarPower.HISTORY_FILE).delete();
		host.tap(600, 1170);
		host.waitFor("rank", () -> host.is("StateRank", "Active"));
		host.key(KeyEvent.KEYCODE_BACK);
		host.waitFor("the menu", () -> host.is("StateMenu", "Active"));
		assertFalse(continueOffered());
	}

	@Test
	public void helpAndRankIconsOpenTheirScreens() throws Exception {
		host = GameHost.atMenu();
		host.tap(680, 1170);
		host.waitFor("help", () -> host.is("StateHelp", "Active"));
		host.key(KeyEvent.KEYCODE_BACK);
		host.waitFor("the menu", () -> host.is("StateMenu", "Active"));
		host.tap(600, 1170);
		host.waitFor("rank", () -> host.is("StateRank", "Active"));
	}

	@Test
	public void musicToggleStartsAndStopsTheMusic() throws Exception {
		host = GameHost.atMenu();
		host.tap(645, 70);
		assertTrue(host.game().getMusicSwitch());
		assertTrue(musicPlaying());
		host.tap(645, 70);
		assertFalse(host.game().getMusicSwitch());
		assertFalse(musicPlaying());
	}

	@Test
	public void soundToggleSilencesTheEffects() throws Exception {
		host = GameHost.atMenu();
		host.tap(695, 70);
		assertFalse(host.game().getSoundSwitch());
		// A trip to help and back plays no effect while sound is off. Once sound is on, the tap on
		// the help icon alone plays at least one effect.
		int before = host.soundsPlayed();
		host.tap(680, 1170);
		host.waitFor("help", () -> host.is("StateHelp", "Active"));
		host.key(KeyEvent.KEYCODE_BACK);
		host.waitFor("the menu", () -> host.is("StateMenu", "Active"));
		assertEquals(before, host.soundsPlayed());
		host.tap(695, 70);
		assertTrue(host.game().getSoundSwitch());
		host.tap(680, 1170);
		assertTrue(host.soundsPlayed() > before);
	}

	@Test
	public void backKeyQuits() throws Exception {
		host = GameHost.atMenu();
		host.key(KeyEvent.KEYCODE_BACK);
		// Back at the menu finishes the activity.
		host.waitFor("the activity to finish", host.activity::isFinishing);
	}

	@Test
	public void powerKeyTurnsTheMusicOff() throws Exception {
		host = GameHost.atMenu();
		host.tap(645, 70);
		assertTrue(musicPlaying());
		host.key(KeyEvent.KEYCODE_POWER);
		assertFalse(host.game().getMusicSwitch());
		assertFalse(musicPlaying());
	}
}
