/*
 * Opens the rank and help screens from the menu and checks their two buttons, the back key, and
 * the ranking the rank screen draws.
 */
package com.lanvatec.popstarpower;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rank and help screens, opened from the menu's icons. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	GameHost host;

	@After
	public void close() throws Exception {
		host.close();
	}

	/**
	 * Both screens share the same button spots at y 1145: x 240 returns to the menu, and x 480
	 * starts a new game in mode 2. The back key also returns to the menu.
	 */
	void buttonsAndBackKey(int iconX, String screen) throws Exception {
		host = GameHost.atMenu();
		host.tap(iconX, 1170);
		host.waitFor(screen, () -> host.is(screen, "Active"));
		host.tap(240, 1145);
		host.waitFor("the menu", () -> host.is("StateMenu", "Active"));
		host.tap(iconX, 1170);
		host.waitFor(screen, () -> host.is(screen, "Active"));
		host.key(KeyEvent.KEYCODE_BACK);
		host.waitFor("the menu", () -> host.is("StateMenu", "Active"));
		host.tap(iconX, 1170);
		host.waitFor(screen, () -> host.is(screen, "Active"));
		host.tap(480, 1145);
		host.waitFor("a new game", () -> host.is("StateGame", "InitialGems"));
		assertEquals(2, host.game().getGameMode());
	}

	@Test
	public void rankButtonsAndBackKey() throws Exception {
		buttonsAndBackKey(600, "StateRank");
	}

	@Test
	public void helpButtonsAndBackKey() throws Exception {
		buttonsAndBackKey(680, "StateHelp");
	}

	@Test
	public void rankListsTheSavedScoresBestFirst() throws Exception {
		GameHost.write(PopStarPower.SCORES_FILE, "<scores><score value=\"700\"/></scores>");
		host = GameHost.atMenu();
		host.display.call(() -> {
			// A table made in the game writes to the same file. Starting from the file's 700,
			// saving 300, 900 and 700 gives 900, 700, 700, 300, with the new 700 placed behind the
			// old one.
			ScoreTable table = new ScoreTable(host.game(), 0);
			table.saveScore(300);
			table.saveScore(900);
			table.saveScore(700);
			return null;
		});
		host.tap(600, 1170);
		host.waitFor("rank", () -> host.is("StateRank", "Active"));
		StateRank rank = (StateRank) host.named("StateRank");
		String drawn = host.display.call(() -> {
			assertEquals(900, GameHost.<ScoreTable>get(rank, "_scoreTable").readHighScore());
			// The font path matches ScoreTable's choice for a 720-wide screen. Each draw call
			// resets the font's cache, so its layouts hold only the last text drawn.
			BitmapFont font = host.game().getAssetManager().get("data/img_720/normalFont.fnt", BitmapFont.class);
			StringBuilder text = new StringBuilder();
			for (GlyphLayout layout : font.getCache().getLayouts())
				for (GlyphLayout.GlyphRun run : layout.runs)
					for (int i = 0; i < run.glyphs.size; i++)
						text.append((char) run.glyphs.get(i).id);
			return text.toString();
		});
		assertEquals(Arrays.asList(900, 700, 700, 300), GameHost.get(GameHost.get(rank, "_scoreTable"), "_scores"));
		assertEquals("the last text drawn is the lowest score, in the fourth line", "300", drawn);
	}
}
