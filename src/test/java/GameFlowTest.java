/*
 * Plays the game end to end on the headless device. Each test starts through the Phone helpers,
 * then presses or holds keys on the canvas and polls private state such as screenId, stage, menu
 * selectedIndex and map cells until it matches or the wait times out. The screen ids checked are
 * the ones the canvas reports, for example 11 while the menu object is present and 14 while a game
 * screen is. Each test leaves cleanup to tearDown, so the next one starts on a new canvas with an
 * empty record store.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** What a player does, start to end, through GameMIDlet and GameCanvas on the headless device. */
public class GameFlowTest {
	/**
	 * Phone.stop pauses the canvas loop, clears GameCanvas.instance and deletes the "Record"
	 * store, so a save written here cannot change how Continue behaves in another test.
	 */
	@After
	public void tearDown() throws Exception {
		Phone.stop();
	}

	/**
	 * Reads the canvas's menu field again on every call, so each poll in waitFor sees the live
	 * selectedIndex.
	 */
	private static MenuScreen menu() throws Exception {
		return (MenuScreen) Phone.get(Phone.canvas, "menu");
	}

	/** Moves the menu highlight down to the row, one key at a time. */
	private static void selectRow(int row) throws Exception {
		// Only ever moves down, so a row above the highlight is reached by wrapping past row 6 to
		// row 0. It waits for the index to change before each next press, so no key is sent while
		// the previous one is still being handled.
		Phone.await(11, "menu");
		while (menu().selectedIndex != row) {
			// The target is taken before the press, so the wait checks exactly one step, for
			// example 0 to 1, and not any later value.
			int next = menu().selectedIndex + 1;
			Phone.press(Phone.DOWN);
			Phone.waitFor(() -> menu().selectedIndex == next, 2000);
		}
	}

	/** How far the text moved while the key was held for half a second; it scrolls up on its own. */
	private static int scrollWhileHeld(Object screen, int key) throws Exception {
		int before = (Integer) Phone.get(screen, "scrollY");
		// The condition sleeps and then returns true, so waitFor returns after one call and the
		// key stays down for about half a second before hold releases it.
		Phone.hold(key, () -> {
			Thread.sleep(500);
			return true;
		});
		// A positive result means scrollY grew while the key was down.
		return (Integer) Phone.get(screen, "scrollY") - before;
	}

	@Test
	public void startSplashSoundPromptReelsMenu() throws Exception {
		// The game opens on screen 10. Taking the sound prompt with the left soft key starts the
		// music and moves the splash to phase 1, and the music is still on once the menu shows.
		// toMenu takes the right soft key instead, which leaves the music off.
		GameCanvas canvas = Phone.start();
		assertEquals(10, Phone.screen());
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> MidiPlayer.isPlaying, 2000);
		assertEquals(1, ((SplashScreen) Phone.get(canvas, "splash")).phase);
		Phone.await(11, "menu");
		assertTrue(MidiPlayer.isPlaying);
	}

	@Test
	public void menuHighlightWrapsAround() throws Exception {
		Phone.toMenu();
		// UP from row 0 lands on row 6 and DOWN from row 6 lands on row 0, so the menu has rows 0
		// to 6.
		assertEquals(0, menu().selectedIndex);
		Phone.press(Phone.UP);
		Phone.waitFor(() -> menu().selectedIndex == 6, 2000);
		Phone.press(Phone.DOWN);
		Phone.waitFor(() -> menu().selectedIndex == 0, 2000);
		Phone.press(Phone.DOWN);
		Phone.waitFor(() -> menu().selectedIndex == 1, 2000);
		// A tap released before the next paint still moves the highlight.
		Phone.waitFor(() -> GameCanvas.inputEnabled, 2000);
		Phone.canvas.keyPressed(Phone.DOWN);
		Phone.canvas.keyReleased(Phone.DOWN);
		Phone.waitFor(() -> menu().selectedIndex == 2, 2000);
	}

	@Test
	public void newGameStoryReportLoadingPlay() throws Exception {
		Phone.toMenu();
		// FIRE on row 0 leads to screen 16 with the level still 0. The next FIRE reaches the
		// report screen, and by then level 1 and a save of {level, score} = {1, 0} have been
		// written.
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.screen() == 16, 5000);
		assertEquals(0, GameData.level);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.screen() == 22, 5000);
		assertEquals(1, GameData.level);
		assertArrayEquals(new int[] { 1, 0 }, SaveData.loadValues());
		ReportScene report = (ReportScene) Phone.await(22, "report");
		Phone.press(Phone.FIRE);
		// FIRE in the report advances dialogueStep. The right soft key then leaves for the game
		// screen, which starts at stage 99 and only reaches stage 0 once loading ends.
		Phone.waitFor(() -> ((Byte) Phone.get(report, "dialogueStep")).intValue() == 2, 5000);
		Phone.press(Phone.RIGHT_SOFT);
		GameScreen game = (GameScreen) Phone.await(14, "gameScreen");
		assertEquals(99, game.stage);
		assertFalse((Boolean) Phone.get(game, "fromSave"));
		Phone.waitFor(() -> game.stage == 0, 10000);
	}

	@Test
	public void playWalkWallsBombBlast() throws Exception {
		GameScreen game = Phone.toPlay();
		// Enemies still waiting to spawn are not in the sprite array, so the count on the board
		// equals level 1's total minus spawnsLeft.
		AnimatedSprite player = (AnimatedSprite) Phone.get(game, "player");
		byte[][] map = (byte[][]) Phone.get(game, "collisionMap");
		assertEquals(GameData.enemyTotals[0] - (Byte) Phone.get(game, "spawnsLeft"), Phone.enemies(game));
		int startY = player.posY;
		// The key is released as soon as a move starts. The sleep lets that one move finish, which
		// leaves the player on row 1 having moved up at most 7 pixels.
		Phone.hold(Phone.UP, () -> player.moveState == 1);
		Thread.sleep(300);
		assertEquals(1, player.getRow());
		assertTrue(player.posY >= startY - 7);
		Phone.hold(Phone.RIGHT, () -> player.posX > 19);
		// Cell value 100 is the bomb as it is dropped, values from 102 on are the blast, and 0 is
		// the floor left afterwards.
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> map[1][player.getColumn()] == 100, 2000);
		int col = player.getColumn();
		// Walking left and then down to row 2 takes the player off row 1 before the fuse ends.
		Phone.hold(Phone.LEFT, () -> player.posX <= 19);
		Phone.hold(Phone.DOWN, () -> player.getRow() >= 2);
		Phone.waitFor(() -> map[1][col] >= 102, 5000);
		Phone.waitFor(() -> map[1][col] == 0, 2000);
	}

	@Test
	public void winSavesNextLevelAndLossReturnsToMenu() throws Exception {
		GameScreen game = Phone.toPlay();
		// An enemy count of 0 makes the game count the level as won. The report then shows level
		// 2, and the save holds the new level and the score.
		Phone.set(game, "enemyCount", Byte.valueOf((byte) 0));
		Phone.waitFor(() -> Phone.screen() == 22, 10000);
		assertEquals(2, GameData.level);
		assertTrue(GameData.score > 1000);
		assertArrayEquals(new int[] { 2, GameData.score }, SaveData.loadValues());
		Phone.press(Phone.RIGHT_SOFT);
		GameScreen level2 = (GameScreen) Phone.await(14, "gameScreen");
		Phone.awaitLevel(level2);
		// Waits for level 2 to be built, then sets the countdown to 1 so time runs out. Stage 11
		// follows, and FIRE there returns to the menu with the level reset to 0.
		Phone.set(level2, "countdown", Integer.valueOf(1));
		Phone.waitFor(() -> level2.stage == 11, 5000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.screen() == 11, 5000);
		assertEquals(0, GameData.level);
	}

	@Test
	public void afterLevel15FinalReportEndingThenMenu() throws Exception {
		Phone.toMenu();
		// The save is written after toMenu, because start deletes the store. Continue on row 1
		// then loads level 15, and winning it moves the level to 16.
		SaveData.saveValues(new int[] { 15, 500 });
		selectRow(1);
		Phone.press(Phone.FIRE);
		GameScreen game = (GameScreen) Phone.await(14, "gameScreen");
		Phone.awaitLevel(game);
		Phone.set(game, "enemyCount", Byte.valueOf((byte) 0));
		Phone.waitFor(() -> Phone.screen() == 22, 10000);
		assertEquals(16, GameData.level);
		assertTrue(((String[]) Phone.get(Phone.await(22, "report"), "textLines"))[0].length() > 0);
		Phone.press(Phone.RIGHT_SOFT);
		// The right soft key leads to screen 23 with the level reset to 0, and the menu comes back
		// on its own with no further key.
		Phone.waitFor(() -> Phone.screen() == 23, 5000);
		assertEquals(0, GameData.level);
		Phone.waitFor(() -> Phone.screen() == 11, 60000);
	}

	@Test
	public void pauseMenuResumeSettingsHelpBackToMenu() throws Exception {
		GameScreen game = Phone.toPlay();
		// The right soft key opens the pause menu at stage 10, where FIRE on cursor 0 resumes.
		// Cursor 1 opens stage 50, whose left soft key resumes play with music on. Cursor 2 opens
		// stage 60.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> game.stage == 10, 2000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> game.stage == 0, 2000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> game.stage == 10, 2000);
		// hold releases the key as soon as the cursor reaches the target, so each call moves the
		// cursor one row.
		Phone.hold(Phone.DOWN, () -> game.menuCursor == 1);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> game.stage == 50, 2000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> game.stage == 0 && MidiPlayer.isPlaying, 2000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> game.stage == 10, 2000);
		Phone.hold(Phone.DOWN, () -> game.menuCursor == 1);
		Phone.hold(Phone.DOWN, () -> game.menuCursor == 2);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> game.stage == 60, 2000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> game.stage == 10, 2000);
		Phone.hold(Phone.DOWN, () -> game.menuCursor == 3);
		Phone.hold(Phone.DOWN, () -> game.menuCursor == 4);
		Phone.press(Phone.FIRE);
		// Cursor 4 opens screen 24. Its right soft key returns to screen 14 with the cursor still
		// on 4, so a single UP reaches row 3.
		Phone.waitFor(() -> Phone.screen() == 24, 2000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> Phone.screen() == 14, 2000);
		Phone.hold(Phone.UP, () -> game.menuCursor == 3);
		Phone.press(Phone.FIRE);
		// Row 3 asks for confirmation first. The right soft key cancels it, and a second FIRE
		// while asking leaves for the menu and clears the canvas's gameScreen field.
		Phone.waitFor(() -> game.confirmingReturn == 1, 2000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> game.confirmingReturn == 0, 2000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> game.confirmingReturn == 1, 2000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.screen() == 11, 5000);
		assertNull(Phone.game());
	}

	@Test
	public void continueWithAndWithoutSave() throws Exception {
		GameCanvas canvas = Phone.toMenu();
		// With no store, Continue only shows the no-record notice, which FIRE closes. Once a save
		// exists, the same row loads its level and score.
		selectRow(1);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> canvas.noRecordShown, 2000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> !canvas.noRecordShown, 2000);
		SaveData.saveValues(new int[] { 3, 1200 });
		Phone.press(Phone.FIRE);
		GameScreen game = (GameScreen) Phone.await(14, "gameScreen");
		assertEquals(3, GameData.level);
		assertEquals(1200, GameData.score);
		Phone.waitFor(() -> game.stage == 0, 15000);
	}

	@Test
	public void moreGamesQuits() throws Exception {
		Phone.toMenu();
		selectRow(2);
		Phone.press(Phone.FIRE);
		// Quitting is seen through GameMIDlet's static instance becoming null.
		Phone.waitFor(() -> Phone.get(GameMIDlet.class, "instance") == null, 5000);
	}

	@Test
	public void musicSettingsOnAndOff() throws Exception {
		Phone.toMenu();
		// toMenu declined sound, so the music is off. On screen 19 the left soft key turns it on
		// and the right soft key turns it off, and both return to the menu.
		assertFalse(MidiPlayer.isPlaying);
		selectRow(3);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.screen() == 19, 5000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> Phone.screen() == 11 && MidiPlayer.isPlaying, 5000);
		selectRow(3);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.screen() == 19, 5000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> Phone.screen() == 11 && !MidiPlayer.isPlaying, 5000);
	}

	@Test
	public void helpAndCreditsScrollAndReturn() throws Exception {
		Phone.toMenu();
		// Help on row 4 and credits on row 5 each scroll forward while DOWN is held, and each
		// closes with the right soft key.
		selectRow(4);
		Phone.press(Phone.FIRE);
		assertTrue(scrollWhileHeld(Phone.await(17, "help"), Phone.DOWN) > 0);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> Phone.screen() == 11, 5000);
		selectRow(5);
		Phone.press(Phone.FIRE);
		assertTrue(scrollWhileHeld(Phone.await(18, "credits"), Phone.DOWN) > 0);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> Phone.screen() == 11, 5000);
	}

	@Test
	public void exitQuestionBackPromoQuit() throws Exception {
		Phone.toMenu();
		// UP wraps to row 6. On screen 24 the right soft key returns to the menu with row 6 still
		// highlighted, which is why a bare FIRE reopens it. The left soft key moves ExitScreen to
		// state 2, and a second left soft key quits.
		Phone.press(Phone.UP);
		Phone.waitFor(() -> menu().selectedIndex == 6, 2000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.screen() == 24 && ExitScreen.state == 1, 2000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> Phone.screen() == 11, 2000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.screen() == 24, 2000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> ExitScreen.state == 2, 2000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> Phone.get(GameMIDlet.class, "instance") == null, 5000);
	}

	@Test
	public void showNotifyPausesAndExplosionsVibrate() throws Exception {
		GameScreen game = Phone.toPlay();
		Device device = DeviceFactory.getDevice();
		int[] vibrations = new int[1];
		// The proxy forwards every Device call to the real device and counts the calls to vibrate.
		// The real device is put back in finally, even if the wait times out.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class[] { Device.class }, (proxy, method, args) -> {
					if (method.getName().equals("vibrate")) {
						vibrations[0]++;
					}
					return method.invoke(device, args);
				}));
		try {
			Phone.press(Phone.FIRE);
			// FIRE drops a bomb, and walking down to row 2 keeps the player out of its row while
			// the blast vibrates.
			Phone.hold(Phone.DOWN, () -> ((AnimatedSprite) Phone.get(game, "player")).getRow() >= 2);
			Phone.waitFor(() -> vibrations[0] > 0, 5000);
		} finally {
			DeviceFactory.setDevice(device);
		}
		// The stage is checked straight after the call with no wait, so showNotify switches to the
		// pause stage on the calling thread.
		Phone.canvas.showNotify();
		assertEquals(10, game.stage);
	}
}
