import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Test helper: starts GameMIDlet on MicroEmulator's headless device, presses keys as the phone
 * gives them to GameCanvas, and reads the game's private state.
 */
final class Phone {
	/**
	 * These are the key codes the canvas gets for the arrows, fire and the two soft keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static GameCanvas canvas;

	/** Starts the MIDlet afresh: a new GameCanvas on a new headless device with an empty store. */
	static GameCanvas start() throws Exception {
		stop();
		// Static state lives on between tests in one JVM, so it is reset before each launch.
		GameData.level = 0;
		GameData.score = 0;
		GameCanvas.dataReady = false;
		GameCanvas.inputEnabled = false;
		MidiPlayer.isPlaying = false;
		// The system class loader makes the MIDlet use the same classes, and so the same statics,
		// that the tests read and set.
		Headless.main(new String[] { "--usesystemclassloader", "GameMIDlet" });
		canvas = (GameCanvas) GameCanvas.getInstance();
		return canvas;
	}

	/** Ends the running canvas's loop and drops it, and deletes any saved record. */
	static void stop() throws Exception {
		if (canvas != null) {
			set(canvas, "paused", Boolean.TRUE);
			Thread.sleep(300);
		}
		set(GameCanvas.class, "instance", null);
		canvas = null;
		try {
			// With no record store, SaveData.hasSave is false and Continue finds nothing.
			RecordStore.deleteRecordStore("Record");
		} catch (Exception noStore) {
			// nothing saved
		}
	}

	/** Starts the game, takes the sound prompt with the right soft key and waits for the menu. */
	static GameCanvas toMenu() throws Exception {
		start();
		press(RIGHT_SOFT);
		await(11, "menu");
		return canvas;
	}

	/** From the menu: new game, skipping the story and the report, until level 1 plays. */
	static GameScreen toPlay() throws Exception {
		toMenu();
		press(FIRE);
		waitFor(() -> screen() == 16, 5000);
		// Right soft skips the story (16) and then the report (22).
		press(RIGHT_SOFT);
		waitFor(() -> screen() == 22, 5000);
		press(RIGHT_SOFT);
		GameScreen game = (GameScreen) await(14, "gameScreen");
		awaitLevel(game);
		return game;
	}

	/**
	 * Waits until the game screen has loaded and built its level. The last loading step sets stage
	 * 0 before loadLevel builds the map, player and enemies, and loadLevel turns input on once they
	 * stand; the GameScreen constructor turned it off.
	 */
	static void awaitLevel(GameScreen game) throws Exception {
		// Stage 0 alone comes before the level is built, so input being on is the sign it is
		// ready.
		waitFor(() -> game.stage == 0 && GameCanvas.inputEnabled, 15000);
	}

	/**
	 * Presses a key a tick after the game takes input, as a player would once the screen shows,
	 * and releases it a tick later.
	 */
	static void press(int key) throws Exception {
		waitFor(() -> GameCanvas.inputEnabled, 15000);
		// The first pause lets the new screen paint. The second keeps the key down across at least
		// one tick.
		Thread.sleep(150);
		canvas.keyPressed(key);
		Thread.sleep(150);
		canvas.keyReleased(key);
	}

	/** Holds a direction key until the condition holds: the game moves on each tick it is held. */
	static void hold(int key, Callable<Boolean> condition) throws Exception {
		waitFor(() -> GameCanvas.inputEnabled, 15000);
		canvas.keyPressed(key);
		try {
			waitFor(condition, 5000);
		} finally {
			// Releasing in finally stops a timeout from leaving the key held for later steps.
			canvas.keyReleased(key);
		}
	}

	/** Waits for the canvas to show the screen and to hold its object in the field, and returns it. */
	static Object await(int screenId, String field) throws Exception {
		// The screen id can change before the field is set, so both are checked.
		waitFor(() -> screen() == screenId && get(canvas, field) != null, 15000);
		return get(canvas, field);
	}

	static int screen() throws Exception {
		return ((Integer) get(canvas, "screenId")).intValue();
	}

	static GameScreen game() throws Exception {
		return (GameScreen) get(canvas, "gameScreen");
	}

	static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call().booleanValue()) {
			if (System.currentTimeMillis() > end) {
				// AssertionError makes a timeout show as a test failure. Exceptions thrown by the
				// condition pass straight through.
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** A game screen of the given level, painted off screen until its loading ends. */
	static GameScreen loadedLevel(int level) throws Exception {
		GameData.level = level;
		GameScreen screen = new GameScreen();
		// There is no timeout, so a level that never leaves loading hangs here.
		while (screen.stage != 0) {
			screen.paint(graphics());
		}
		return screen;
	}

	/** The enemies a game screen holds now: every sprite but the player. */
	static int enemies(GameScreen game) throws Exception {
		int enemies = 0;
		for (AnimatedSprite sprite : (AnimatedSprite[]) get(game, "sprites")) {
			// Kind 0 is the player.
			enemies += sprite != null && sprite.kind != 0 ? 1 : 0;
		}
		return enemies;
	}

	static Graphics graphics() {
		return Image.createImage(240, 320).getGraphics();
	}

	static Object get(Object target, String name) throws Exception {
		// A Class target means a static field, which is read with a null instance.
		return field(target, name).get(target instanceof Class ? null : target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof Class ? null : target, value);
	}

	private static Field field(Object target, String name) throws Exception {
		Field field = (target instanceof Class ? (Class) target : target.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
