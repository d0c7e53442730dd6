/*
 * Boots the game once and gives tests key presses, waits, and reflective access to GameCanvas's
 * private methods and fields and to the stubs' fields. The game runs on its own thread, so any
 * effect of play has to be read through waitFor or tick.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet once per test JVM in MicroEmulator's Headless host, presses keys on its
 * canvas and waits for the game thread to change the game's fields.
 */
final class Phone {

	static GameMIDlet midlet;
	static GameCanvas canvas;

	static synchronized void start() {
		if( canvas == null ) {
			// Records live in memory for this JVM only. The system class loader makes the test's
			// GameCanvas statics the very ones the MIDlet uses.
			Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
			canvas = midlet.canvas;
			waitFor("main menu", () -> GameCanvas.state == GameCanvas.STATE_MAIN_MENU);
		}
	}

	static void press(int... keys) {
		for( int key : keys ) {
			canvas.keyPressed(key);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch( InterruptedException e ) {
			throw new RuntimeException(e);
		}
	}

	/** Long enough for two ticks and their repaints. */
	static void tick() {
		sleep(200);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Polls every 5 ms for up to 15 s, then fails the test with the description.
		long end = System.currentTimeMillis() + 15000;
		while( !condition.getAsBoolean() ) {
			if( System.currentTimeMillis() > end ) Assert.fail("timed out waiting for " + what);
			sleep(5);
		}
	}

	/** Parks the game in the reserved state 10, whose tick, paint and keys do nothing. */
	static void park() {
		GameCanvas.state = GameCanvas.STATE_RESERVED_10;
		tick();
	}

	static void toMenu() {
		// Parking first keeps the tick from acting on the old screen while returnToMenu runs.
		park();
		call("returnToMenu");
	}

	/** Main menu, new game, story of level 1, then play with the ball on the paddle. */
	static void newGame() {
		toMenu();
		press(GameCanvas.KEY_SOFTKEY3);
		waitFor("story", () -> GameCanvas.state == GameCanvas.STATE_STORY);
		press(GameCanvas.KEY_SOFTKEY3);
	}

	/** Launches and detonates the ball, then waits until the next life is ready on the paddle. */
	static void loseBall() {
		int lives = GameCanvas.lives;
		press(GameCanvas.KEY_NUM5, GameCanvas.KEY_NUM9);
		// Lives may not drop on the last ball, so game over also ends the wait.
		waitFor("ball lost", () -> GameCanvas.lives < lives || GameCanvas.state == GameCanvas.STATE_GAME_OVER);
		tick();
	}

	/** Deletes Hiscore and lets the game rebuild it with five placeholder rows. */
	static void resetScores() throws Exception {
		try {
			RecordStore.deleteRecordStore("Hiscore");
		} catch( Exception e ) {
			// not there yet
		}
		// The unlock count goes back to 1 before loadHighScores reads the new table.
		GameCanvas.unlockedLevels = 1;
		call("loadHighScores");
	}

	/** Record id (i+1) as [score, level, name, sound flag]. */
	static Object[] record(int id) throws Exception {
		RecordStore rs = RecordStore.openRecordStore("Hiscore", false);
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
			return new Object[]{in.readInt(), in.readInt(), in.readUTF(), in.readBoolean()};
		} finally {
			rs.closeRecordStore();
		}
	}

	static Object call(String name, Object... args) {
		try {
			for( Method m : GameCanvas.class.getDeclaredMethods() ) {
				// Matches by name and argument count only. Arguments arrive boxed and invoke
				// unboxes them, so an int parameter takes an Integer.
				if( m.getName().equals(name) && m.getParameterCount() == args.length ) {
					m.setAccessible(true);
					return m.invoke(canvas, args);
				}
			}
		} catch( Exception e ) {
			throw new RuntimeException(name, e);
		}
		throw new IllegalArgumentException(name);
	}

	static Object get(Class<?> type, Object target, String name) {
		try {
			// getDeclaredField sees only fields declared on type itself, not inherited ones, so
			// the owning class must be passed.
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch( Exception e ) {
			throw new RuntimeException(name, e);
		}
	}

	static Object get(String name) {
		return get(GameCanvas.class, canvas, name);
	}
}
