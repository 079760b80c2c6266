/*
 * Checks game rules by driving GameScreen, ReportScene, SaveData and UiUtil directly, with no key
 * input. One headless device and one off-screen Graphics are set up for the whole class. Each call
 * to paint advances the game by one frame, and handleAction(12) drops a bomb where the player
 * stands. Tests share the static GameData, so each one sets the level or score it relies on.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules play rests on: the blast, bombs, pickups, time, the win, saving, text and script. */
public class RulesTest {
	/**
	 * The 240 by 320 off-screen Graphics that every paint call here draws into.
	 */
	private static Graphics G;

	@BeforeClass
	public static void device() throws Exception {
		Phone.start();
		G = Phone.graphics();
	}

	@AfterClass
	public static void release() throws Exception {
		Phone.stop();
	}

	/** Level 1 in play with its enemies taken away and the floor inside the outer walls cleared. */
	private static GameScreen openFloor() throws Exception {
		// Score is static and shared across tests, and the pickup and win tests assert exact
		// totals.
		GameData.score = 0;
		GameScreen game = Phone.loadedLevel(1);
		AnimatedSprite[] sprites = (AnimatedSprite[]) Phone.get(game, "sprites");
		// Slot 0 is kept because it holds the player, and only the enemy slots are cleared.
		for (int i = 1; i < sprites.length; i++) {
			sprites[i] = null;
		}
		byte[][] map = map(game);
		// Leaves row 0, column 0 and the last row and column as they are, so the outer walls still
		// stop the blast.
		for (int r = 1; r < map.length - 1; r++) {
			for (int c = 1; c < map[0].length - 1; c++) {
				map[r][c] = 0;
			}
		}
		return game;
	}

	private static byte[][] map(GameScreen game) throws Exception {
		return (byte[][]) Phone.get(game, "collisionMap");
	}

	private static AnimatedSprite player(GameScreen game) throws Exception {
		return (AnimatedSprite) Phone.get(game, "player");
	}

	/** Puts the player's feet on the cell, as loadLevel places sprites. */
	private static void standOn(GameScreen game, int row, int col) throws Exception {
		// For example, row 9, column 9 puts the player at (179, 171), far from the bombs near cell
		// (1, 1).
		player(game).setPosition(20 * col - 1, 20 * row - 9);
	}

	@Test
	public void blastRangeWallsBlocksChainsAndPickups() throws Exception {
		GameScreen game = openFloor();
		byte[][] map = map(game);
		// With range 3, the bomb at column 1 burns columns 2 to 4. The bomb already at (1, 3) is
		// set off and reaches columns 4 to 6, so column 7 stays 0. Downward, value 25 stops the
		// fire at (3, 1), and value 10 at (3, 3) stops it and turns into 41.
		player(game).touchRange = 3;
		map[1][2] = 51;
		map[1][3] = 101;
		map[3][1] = 25;
		map[3][3] = 10;
		game.handleAction(12);
		assertEquals(100, map[1][1]);
		standOn(game, 9, 9);
		for (int frame = 0; map[1][1] != 102; frame++) {
			assertTrue("fuse too long", frame < 30);
			game.paint(G);
		}
		assertEquals(25, map[0][1]);
		assertEquals(102, map[1][2]);
		assertEquals(102, map[1][3]);
		assertEquals(102, map[1][6]);
		assertEquals(0, map[1][7]);
		assertEquals(102, map[2][1]);
		assertEquals(25, map[3][1]);
		assertEquals(0, map[4][1]);
		assertEquals(102, map[2][3]);
		assertEquals(41, map[3][3]);
		assertEquals(0, map[4][3]);
		// One frame later, cell (3, 3) is either floor or one of the values 51 to 57, and five
		// more frames clear the fire to 0.
		game.paint(G);
		assertTrue(map[3][3] == 0 || map[3][3] >= 51 && map[3][3] <= 57);
		for (int frame = 0; frame < 5; frame++) {
			game.paint(G);
		}
		assertEquals(0, map[1][1]);
		assertEquals(0, map[2][3]);
	}

	@Test
	public void bombsAtOnceAreLimitedBySpeedPickup() throws Exception {
		GameScreen game = openFloor();
		byte[][] map = map(game);
		game.handleAction(12);
		assertEquals(100, map[1][1]);
		standOn(game, 1, 5);
		// While one bomb is down, a second handleAction places nothing. Picking up 51 raises
		// baseSpeed to 2, and then a second bomb is allowed.
		game.handleAction(12);
		assertEquals(0, map[1][5]);
		map[1][5] = 51;
		game.paint(G);
		assertEquals(2, player(game).baseSpeed);
		game.handleAction(12);
		assertEquals(100, map[1][5]);
		// A later blast over the two burnt-out bomb cells frees no slot a second time.
		standOn(game, 9, 9);
		burnOut(game, 1, 1, 5);
		player(game).touchRange = 2;
		standOn(game, 1, 3);
		// From column 3 with range 2, this blast covers columns 1 and 5. With a limit of 2, bombs
		// go into (3, 1) and (3, 3) but not into (3, 5).
		game.handleAction(12);
		standOn(game, 9, 9);
		burnOut(game, 1, 3, 1, 5);
		for (int col = 1; col <= 5; col += 2) {
			standOn(game, 3, col);
			game.handleAction(12);
		}
		assertEquals(100, map[3][3]);
		assertEquals(0, map[3][5]);
	}

	/** Paints until the cells of the row hold no bomb or fire. */
	private static void burnOut(GameScreen game, int row, int... cols) throws Exception {
		byte[][] map = map(game);
		// Moves on to the next column only once the current cell is 0, with at most 100 frames for
		// all the columns together.
		for (int frame = 0, col = 0; col < cols.length; frame++) {
			assertTrue("fire too long", frame < 100);
			game.paint(G);
			col = map[row][cols[col]] == 0 ? col + 1 : col;
		}
	}

	@Test
	public void eachPickupTakesEffectUpToItsCap() throws Exception {
		GameScreen game = openFloor();
		byte[][] map = map(game);
		AnimatedSprite player = player(game);
		player.baseSpeed = 4;
		player.touchRange = 4;
		// Starting from 4, two pickups of each kind stop at 5. The score of 40 comes from these
		// four pickups.
		for (int round = 0; round < 2; round++) {
			map[1][1] = 51;
			game.paint(G);
			map[1][1] = 52;
			game.paint(G);
		}
		assertEquals(5, player.baseSpeed);
		assertEquals(5, player.touchRange);
		assertEquals(40, GameData.score);
		Phone.set(game, "countdown", Integer.valueOf(2900));
		map[1][1] = 53;
		game.paint(G);
		// Picking up 53 raised the countdown to 2999 from the 2900 set just before.
		assertEquals(2999, Phone.get(game, "countdown"));
		player.health = 50;
		map[1][1] = 54;
		game.paint(G);
		// Health goes from 50 to 83, and a second pickup stops at 100 rather than 116.
		assertEquals(83, player.health);
		map[1][1] = 54;
		game.paint(G);
		assertEquals(100, player.health);
		map[1][1] = 57;
		game.paint(G);
		assertEquals(1, ((Byte) Phone.get(game, "frozen")).intValue());
		assertEquals(0, map[1][1]);
		assertEquals(90, GameData.score);
	}

	@Test
	public void countdownRunsOutIntoGameOver() throws Exception {
		GameScreen game = openFloor();
		// Two frames run the countdown from 2 to 0 and set levelOver while still at stage 0. The
		// next frames move the stage to 1 and then to 11.
		Phone.set(game, "countdown", Integer.valueOf(2));
		game.paint(G);
		game.paint(G);
		assertEquals(0, game.stage);
		assertTrue((Boolean) Phone.get(game, "levelOver"));
		game.paint(G);
		assertEquals(1, game.stage);
		game.paint(G);
		assertEquals(11, game.stage);
	}

	@Test
	public void winNeedsALivingPlayerAndAddsTheTimeLeft() throws Exception {
		GameScreen game = openFloor();
		Phone.set(game, "enemyCount", Byte.valueOf((byte) 0));
		// With no enemies left but a dead player, nothing is added and the stage stays 0.
		player(game).health = 0;
		game.paint(G);
		assertEquals(0, game.stage);
		assertEquals(0, GameData.score);
		player(game).health = 100;
		Phone.set(game, "countdown", Integer.valueOf(500));
		game.paint(G);
		assertEquals(2, game.stage);
		// A living player wins at stage 2, and the score gains the time left: 499, one less than
		// the 500 that was set.
		assertEquals(499, GameData.score);
	}

	@Test
	public void everyLevelLoadsAndRunsItsEnemies() throws Exception {
		// For each level from 1 to 15, the start cell is floor, the enemy count matches the total
		// minus spawnsLeft, and 50 frames of play keep the stage at 0.
		for (int level = 1; level <= 15; level++) {
			GameScreen game = Phone.loadedLevel(level);
			byte[][] map = map(game);
			assertEquals(0, map[1][1]);
			int enemies = Phone.enemies(game);
			assertTrue("level " + level, enemies > 0);
			assertEquals(GameData.enemyTotals[level - 1] - (Byte) Phone.get(game, "spawnsLeft"), enemies);
			for (int frame = 0; frame < 50; frame++) {
				game.paint(G);
			}
			assertEquals(0, game.stage);
		}
	}

	@Test
	public void saveDataRoundTripAndHasSave() throws Exception {
		// Deletes the store first so hasSave starts false. A second save replaces the values of
		// the first.
		Phone.stop();
		assertFalse(SaveData.hasSave());
		SaveData.saveValues(new int[] { 3, 1200 });
		assertTrue(SaveData.hasSave());
		assertArrayEquals(new int[] { 3, 1200 }, SaveData.loadValues());
		SaveData.saveValues(new int[] { 4, 50 });
		assertArrayEquals(new int[] { 4, 50 }, SaveData.loadValues());
		Phone.stop();
	}

	@Test
	public void wrapTextBreaksAtNewlinesTabsAndWidth() {
		// A newline splits the lines and a tab becomes eight spaces. A width of three characters
		// cuts seven wide characters into 3, 3 and 1.
		assertArrayEquals(new String[] { "ab", "cd" }, UiUtil.wrapText("ab\ncd", UiUtil.font, 200));
		assertArrayEquals(new String[] { "        x" }, UiUtil.wrapText("\tx", UiUtil.font, 200));
		String[] lines = UiUtil.wrapText("字字字字字字字", UiUtil.font, UiUtil.charWidth * 3);
		assertArrayEquals(new String[] { "字字字", "字字字", "字" }, lines);
	}

	@Test
	public void reportScriptHasThreeLinesThenFinishes() throws Exception {
		GameData.level = 1;
		ReportScene report = new ReportScene();
		String first = ((String[]) Phone.get(report, "textLines"))[0];
		// Each transition, followed by 11 frames, brings in a new first line. After the third line
		// confirmed is 1, and one further transition and frame set finished.
		for (int line = 2; line <= 3; line++) {
			report.beginTransition();
			for (int frame = 0; frame <= 10; frame++) {
				report.paint(G);
			}
			assertEquals(0, report.finished);
			assertNotEquals(first, ((String[]) Phone.get(report, "textLines"))[0]);
		}
		assertEquals(1, report.confirmed);
		report.beginTransition();
		report.paint(G);
		assertEquals(1, report.finished);
	}
}
