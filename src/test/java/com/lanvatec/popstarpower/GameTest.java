/*
 * Plays whole games through GameHost and checks the board, the score, the stage and the files the
 * game saves. Each test reaches StateGame, overwrites its grid with a known layout, then taps
 * cells and waits for the phases named in the state's _state. The grid is read and written as
 * grid[column][row], with the colour at index 2. Every read and write goes through display.call,
 * as GameHost's own checks do.
 */
package com.lanvatec.popstarpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.audio.Music;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Whole games on a 720x1280 screen: taps on the board, stage ends, the score table and saves. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/** Rows top to bottom, one digit a column: 0 is empty, 1..5 a colour. */
	static final String[] GROUPS = {
		"0000000000", "0000000000", "0000000000", "0000000000", "0000000000", "0000000000",
		"2010000000",
		"3100000000",
		"1140000000",
		"1140000000"};
	GameHost host;

	@After
	public void close() throws Exception {
		host.close();
	}

	StateGame game() {
		return (StateGame) host.named("StateGame");
	}

	<T> T field(String name) throws Exception {
		return host.display.call(() -> GameHost.get(game(), name));
	}

	void startGame() throws Exception {
		host = GameHost.atMenu();
		host.tap(360, 929);
		host.waitFor("the board", () -> host.is("StateGame", "Active"));
	}

	/**
	 * Each string is a row and each character a column, so rows[j].charAt(i) fills cell [i][j].
	 * Indexes 3 and 4 are zeroed; index 3 is the selection mark that selected() reads.
	 */
	void board(String... rows) throws Exception {
		host.display.call(() -> {
			int[][][] grid = GameHost.get(game(), "_starGridArray");
			for (int i = 0; i < 10; i++)
				for (int j = 0; j < 10; j++) {
					grid[i][j][2] = rows[j].charAt(i) - '0';
					grid[i][j][3] = 0;
					grid[i][j][4] = 0;
				}
			return null;
		});
	}

	String[] board() throws Exception {
		return host.display.call(() -> {
			int[][][] grid = GameHost.get(game(), "_starGridArray");
			String[] rows = new String[10];
			for (int j = 0; j < 10; j++) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < 10; i++)
					row.append(grid[i][j][2]);
				rows[j] = row.toString();
			}
			return rows;
		});
	}

	/**
	 * Lists selected cells as (column,row), going column by column.
	 */
	String selected() throws Exception {
		return host.display.call(() -> {
			int[][][] grid = GameHost.get(game(), "_starGridArray");
			StringBuilder cells = new StringBuilder();
			for (int i = 0; i < 10; i++)
				for (int j = 0; j < 10; j++)
					if (grid[i][j][3] == 1)
						cells.append("(" + i + "," + j + ")");
			return cells.toString();
		});
	}

	void tapCell(int column, int row) throws Exception {
		// Cells are 72 pixels square across the 720-pixel width, and the board starts 448 pixels
		// down. Each tap hits a cell's centre, so column 0, row 9 is tapped at (36, 1132).
		host.tap(72 * column + 36, 448 + 72 * row + 36);
	}

	/** Waits until the board is still and every score popup has landed. */
	void settle() throws Exception {
		host.waitFor("a still board", () -> host.is("StateGame", "Active"));
		host.waitFor("the score", () -> {
			try {
				return this.<List<?>>field("_ScoreArray").isEmpty();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	int score() throws Exception {
		return field("_currentScore");
	}

	@Test
	public void tapsSelectAGroupAndPopItForFiveNSquared() throws Exception {
		startGame();
		board(GROUPS);
		// A first tap only selects. The lone 2 selects nothing, and neither does the 1 at column
		// 2, row 6, which touches the group only at a corner. The 1 at (1,8) selects all five
		// joined 1s.
		tapCell(0, 6);
		assertEquals("a lone star is not selected", "", selected());
		tapCell(2, 6);
		assertEquals("a diagonal neighbour does not join", "", selected());
		tapCell(1, 8);
		assertEquals("(0,8)(0,9)(1,7)(1,8)(1,9)", selected());
		// A second tap on a selected group pops it for 5 times n squared, so five stars give 125.
		tapCell(1, 8);
		settle();
		assertEquals(5 * 5 * 5, score());
		// Column 0 keeps its 2 and 3, which drop two rows, and column 1 empties. Column 2 then
		// shifts left: its 1 drops into the gap below it and its 4s stay at the bottom.
		String[] after = board();
		assertEquals("0000000000", after[6]);
		assertEquals("the 1 above the gap falls, and column 2 closes onto the emptied column 1",
				"0100000000", after[7]);
		assertEquals("2400000000", after[8]);
		assertEquals("3400000000", after[9]);
	}

	@Test
	public void aClearedStageWithFewStarsLeftGetsTheBonusAndPasses() throws Exception {
		startGame();
		board("0000000000", "0000000000", "0000000000", "0000000000", "0000000000",
				"0000000000", "0000000000", "0000000000", "2000300000", "1104000000");
		// Popping the two 1s gives 20 and leaves a 2, a 4 and a 3, none touching a star of its
		// colour. Three stars left select the bonus LeftScore[3], and the stage passes.
		tapCell(0, 9);
		tapCell(0, 9);
		host.waitFor("stage 2", () -> host.is("StateGame", "Stage"));
		assertEquals(2, (int) field("_stage"));
		assertEquals(5 * 2 * 2 + PopStarPower.LeftScore[3], score());
	}

	@Test
	public void continueWhoseSaveIsGoneStillStartsTheNextStageFresh() throws Exception {
		// The menu reads the save at launch and offers CONTINUE. The file is deleted before the
		// tap, so CONTINUE finds no save and a fresh board appears.
		GameHost.write(PopStarPower.HISTORY_FILE, MenuTest.SAVED);
		host = GameHost.atMenu();
		GameHost.external(PopStarPower.HISTORY_FILE).delete();
		host.tap(360, 750);
		host.waitFor("a new board", () -> host.is("StateGame", "Active"));
		board("0000000000", "0000000000", "0000000000", "0000000000", "0000000000",
				"0000000000", "0000000000", "0000000000", "1100000000", "2200000000");
		// The 1s are popped first, then the 2s on the bottom row, which empties the board and ends
		// stage 1.
		tapCell(0, 9);
		tapCell(0, 9);
		settle();
		tapCell(0, 9);
		tapCell(0, 9);
		host.waitFor("stage 2", () -> host.is("StateGame", "Stage"));
		host.waitFor("its board", () -> host.is("StateGame", "Active"));
		assertEquals("the snapshot of stage 1 is not reloaded", 2, (int) field("_stage"));
	}

	/** Pops a pair on a board that then has no move and twenty stars: no bonus, 20 points. */
	void playToGameOver() throws Exception {
		// Rows 8 and 9 alternate 2 and 3 both across and down. Once the pair of 1s above them
		// goes, no two touching stars share a colour.
		startGame();
		board("0000000000", "0000000000", "0000000000", "0000000000", "0000000000",
				"0000000000", "0000000000", "1100000000", "2323232323", "3232323232");
		tapCell(0, 7);
		tapCell(0, 7);
		host.waitFor("the score table", () -> host.is("StateGame", "ShowingScoreTable"));
	}

	@Test
	public void gameOverSavesTheBestScoreAndLeavesNoSave() throws Exception {
		playToGameOver();
		assertEquals("with nine or more stars left there is no bonus", 20, score());
		assertTrue(GameHost.read(PopStarPower.SCORES_FILE)
				.contains("value=\"20\""));
		// On the score table, the button at (180, 1112) leads to the menu. The save is then marked
		// type 0, and CONTINUE is not offered.
		host.tap(180, 1112);
		host.waitFor("the menu", () -> host.is("StateMenu", "Active"));
		assertTrue(GameHost.read(PopStarPower.HISTORY_FILE)
				.contains("type=\"0\""));
		assertFalse(GameHost.<Boolean>get(host.named("StateMenu"),
				"_menuGameContinue"));
	}

	@Test
	public void playAgainStartsANewGameAndTheBestScoreSurvivesIt() throws Exception {
		playToGameOver();
		// The button at (540, 1112) starts a new game in mode 2 with the score back at 0. The high
		// score comes from the table just saved.
		host.tap(540, 1112);
		host.waitFor("a new game", () -> host.is("StateGame", "Ready"));
		assertEquals(2, host.game().getGameMode());
		assertEquals(0, score());
		assertEquals(20, (int) field("_highscore"));
		// A second launch in the same test reads the scores file left on external storage, so the
		// best score outlives the first run.
		host.close();

		host = GameHost.atMenu();
		host.tap(360, 929);
		host.waitFor("a new game", () -> host.is("StateGame", "Ready"));
		assertEquals("the best score survives a new run", 20, (int) field("_highscore"));
	}

	@Test
	public void backKeySavesTheGameAndContinueRestoresIt() throws Exception {
		startGame();
		board(GROUPS);
		tapCell(1, 8);
		tapCell(1, 8);
		settle();
		String[] saved = board();
		host.key(KeyEvent.KEYCODE_BACK);
		host.waitFor("the menu", () -> host.is("StateMenu", "Active"));
		String history = GameHost.read(PopStarPower.HISTORY_FILE);
		// The history's first element holds the stage in x, the score in y and type 1, which marks
		// a save that CONTINUE restores.
		assertTrue(history, history.contains("x=\"1\"") && history.contains("y=\"125\"") && history.contains("type=\"1\""));

		host.tap(360, 750);
		host.waitFor("the saved board", () -> host.is("StateGame", "Active"));
		assertEquals(1, (int) field("_stage"));
		assertEquals(125, score());
		assertEquals(String.join("\n", saved), String.join("\n", board()));
	}

	@Test
	public void gameIconsToggleMusicAndSoundAndPowerKeyStopsMusic() throws Exception {
		startGame();
		// In the game, the icons sit at y 50: music at x 645 and sound at x 695. One tap turns
		// music on, and one turns sound off.
		host.tap(645, 50);
		assertTrue(host.game().getMusicSwitch());
		assertTrue(host.display.call(() -> GameHost.<Music>get(game(), "_song").isPlaying()));
		host.tap(695, 50);
		assertFalse(host.game().getSoundSwitch());
		int before = host.soundsPlayed();
		board(GROUPS);
		// Selecting a group plays no effect while sound is off, so the count of played sounds must
		// stay the same.
		tapCell(1, 8);
		assertEquals("no effect plays with sound off", before, host.soundsPlayed());
		host.tap(695, 50);
		assertTrue(host.game().getSoundSwitch());
		// The power key turns the music switch off and stops the song.
		host.key(KeyEvent.KEYCODE_POWER);
		assertFalse(host.game().getMusicSwitch());
		assertFalse(host.display.call(() -> GameHost.<Music>get(game(), "_song").isPlaying()));
	}
}
