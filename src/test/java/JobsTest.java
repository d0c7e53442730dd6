/*
 * Every test reaches a known screen through Phone, presses keys on the one shared canvas and then
 * reads GameCanvas's static fields. State left by one test carries into the next, and into
 * RulesTest in the same JVM. Key presses are handled at once, so a screen can be checked straight
 * after a press, while play on the game thread is read through waits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * One test per job of the game, each driven through keys on the running MIDlet. Exit ends the
 * MIDlet, so the tests run in name order and exit comes late.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

	/**
	 * Keys by role: the third soft key selects and the second goes back. The first soft key also
	 * acts on the current item and opens the in-game menu. The arrows move cursors and the paddle.
	 */
	static final int SELECT = GameCanvas.KEY_SOFTKEY3;
	static final int LEFT_SOFT = GameCanvas.KEY_SOFTKEY1;
	static final int BACK = GameCanvas.KEY_SOFTKEY2;
	static final int LEFT = GameCanvas.KEY_LEFT_ARROW;
	static final int RIGHT = GameCanvas.KEY_RIGHT_ARROW;
	static final int UP = GameCanvas.KEY_UP_ARROW;
	static final int DOWN = GameCanvas.KEY_DOWN_ARROW;

	@BeforeClass
	public static void boot() {
		Phone.start();
	}

	@Test
	public void job01StartLoadsTheMenuAndLightsTheScreen() {
		assertTrue(Phone.canvas.isShown());
		assertTrue(GameCanvas.coverLoaded);
		assertTrue(GameCanvas.introTimer > 40);
		assertNotNull(GameCanvas.menuImage);
		for( int i = 0; i < 3; i++ ) assertNotNull(GameCanvas.sounds[i]);
		// Reads the stub's private lightLevel; 100 is the level the game last asked for.
		assertEquals(100, Phone.get(DeviceControl.class, null, "lightLevel"));
	}

	@Test
	public void job02MainMenuWrapsAndOpensItems() {
		Phone.toMenu();
		// The seven items wrap: LEFT from 0 lands on 6 and RIGHT from 6 lands on 0. Item 2 is
		// help, so the first soft key opens it just as SELECT does, and previousState keeps the
		// menu for BACK.
		Phone.press(LEFT);
		assertEquals(6, GameCanvas.mainMenuIndex);
		Phone.press(RIGHT);
		assertEquals(0, GameCanvas.mainMenuIndex);
		Phone.press(RIGHT, RIGHT, LEFT_SOFT);
		assertEquals(GameCanvas.STATE_HELP, GameCanvas.state);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.previousState);
	}

	@Test
	public void job03NewGameLoadsStoryThenPlay() {
		Phone.toMenu();
		// Item 0 starts a new game. The press moves to loading at once, and the game thread loads
		// until the story shows, leaving loadStep back at 0.
		Phone.press(SELECT);
		assertEquals(GameCanvas.STATE_LOADING, GameCanvas.state);
		Phone.waitFor("story", () -> GameCanvas.state == GameCanvas.STATE_STORY);
		assertEquals(0, GameCanvas.loadStep);
		assertEquals(1, GameCanvas.currentLevel);
		assertEquals(3, GameCanvas.lives);
		assertEquals(27, GameCanvas.levelInfo[0][0]);
		assertTrue(GameCanvas.isAiming);
		Phone.press(SELECT);
		assertEquals(GameCanvas.STATE_GAME, GameCanvas.state);
	}

	@Test
	public void job04PaddleCarriesTheAimingBallAndFiveLaunches() {
		Phone.newGame();
		int ballStart = GameCanvas.ballX[0];
		Phone.press(RIGHT);
		// Holding RIGHT is one press with no release, so the paddle runs until its right edge
		// stops at 170, carrying the aiming ball more than 30 px.
		Phone.waitFor("paddle at the right wall",
				() -> GameCanvas.paddleX[0] + GameCanvas.paddleHalfWidth == 170);
		assertEquals(6, GameCanvas.paddleSpeed);
		assertTrue(GameCanvas.ballX[0] - ballStart > 30);
		// press sends only keyPressed, so the hold is ended by hand here.
		Phone.canvas.keyReleased(RIGHT);
		assertFalse(GameCanvas.movingRight);

		Phone.press(GameCanvas.KEY_NUM5);
		assertFalse(GameCanvas.isAiming);
		assertTrue(GameCanvas.ballDy[0] < 0);
		// The ball sits on the paddle's left end, so it leaves to the left.
		assertTrue(GameCanvas.ballDx[0] < 0);
	}

	@Test
	public void job05BallBreaksABrickAndComesBackOffThePaddle() {
		Phone.newGame();
		Phone.press(GameCanvas.KEY_NUM5);
		Phone.waitFor("a brick scored", () -> GameCanvas.score >= 10);
		assertTrue(GameCanvas.bricksDestroyed >= 1);
		Phone.waitFor("ball falling", () -> GameCanvas.ballDy[0] > 0);
		// Once the ball falls, rising again while still below y 150 marks the bounce off the
		// paddle rather than off a brick.
		Phone.waitFor("paddle bounce", () -> GameCanvas.ballDy[0] < 0 && GameCanvas.ballY[0] > 150);
	}

	@Test
	public void job06PaddleCatchesToolScoreItemAndLife() {
		Phone.newGame();
		Phone.press(GameCanvas.KEY_NUM5);
		int[] kinds = { 3, 13, 16 };
		for( int i = 0; i < 3; i++ ) {
			// Position is written before kind: a slot with kind 0 is idle, and the game thread may
			// take the item as soon as its kind is set.
			GameCanvas.fallingItems[i][1] = GameCanvas.paddleX[0] - 4;
			GameCanvas.fallingItems[i][2] = GameCanvas.paddleY[0] - 10;
			GameCanvas.fallingItems[i][0] = kinds[i];
		}
		// A caught item clears its kind, so the sum reaches 0 only when all three are gone.
		Phone.waitFor("items caught", () -> GameCanvas.fallingItems[0][0] + GameCanvas.fallingItems[1][0]
				+ GameCanvas.fallingItems[2][0] == 0);
		// Kind 3 gives the long paddle and 16 a life (3 to 4), and together the catches bring at
		// least 300 points.
		assertEquals(GameCanvas.PADDLE_LONG, GameCanvas.paddleMode);
		assertEquals(GameCanvas.maxHalfWidth, GameCanvas.paddleHalfWidth);
		assertEquals(4, GameCanvas.lives);
		assertTrue(GameCanvas.score >= 300);
	}

	@Test
	public void job07NineDetonatesFlyingBallsOnly() {
		Phone.newGame();
		Phone.press(GameCanvas.KEY_NUM9);
		// Before launch, 9 leaves the ball in state 2. Once the ball flies, 9 moves it past 3, and
		// the ball is lost with one life (3 to 2).
		assertEquals(2, GameCanvas.ballState[0]);
		Phone.press(GameCanvas.KEY_NUM5, GameCanvas.KEY_NUM9);
		assertTrue(GameCanvas.ballState[0] > 3);
		Phone.waitFor("ball gone and a life lost", () -> GameCanvas.lives == 2 && GameCanvas.isAiming);
	}

	@Test
	public void job08LastLifeLostEndsInGameOverThenMenu() {
		Phone.newGame();
		// Three lives give four balls, and the fourth loss ends the game.
		for( int i = 0; i < 4; i++ ) Phone.loseBall();
		assertEquals(GameCanvas.STATE_GAME_OVER, GameCanvas.state);
		assertFalse((Boolean) Phone.get("enteringName"));
		assertTrue(GameCanvas.gameOverDelay > 0);
		// The first SELECT only cuts the game-over delay to 0; the second one leaves for the menu.
		Phone.press(SELECT);
		assertEquals(0, GameCanvas.gameOverDelay);
		assertEquals(GameCanvas.STATE_GAME_OVER, GameCanvas.state);
		Phone.press(SELECT);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
	}

	@Test
	public void job09LevelClearAddsTimeBonusAndLoadsNextLevel() {
		Phone.newGame();
		// No key clears a level alone: count every brick of level 1 as destroyed.
		GameCanvas.bricksDestroyed = (byte) GameCanvas.levelInfo[0][0];
		Phone.press(GameCanvas.KEY_NUM5);
		Phone.waitFor("pass-over banner", () -> GameCanvas.levelEnding);
		assertEquals(GameCanvas.levelInfo[0][1], GameCanvas.timeBonus);
		assertNotNull(GameCanvas.passOverImage);
		// The bonus shows on the banner but reaches the score only before the next story, so the
		// score is read while the banner is up.
		int before = GameCanvas.score;
		Phone.waitFor("next story", () -> GameCanvas.state == GameCanvas.STATE_STORY);
		assertEquals(2, GameCanvas.currentLevel);
		assertEquals(before + GameCanvas.timeBonus, GameCanvas.score);
		assertEquals(27, GameCanvas.levelInfo[1][0]);
		assertEquals(0, GameCanvas.bricksDestroyed);
		Phone.press(SELECT);
		assertEquals(GameCanvas.STATE_GAME, GameCanvas.state);
	}

	@Test
	public void job10ClearingLevelTwentyShowsTheEnding() throws Exception {
		// A fresh table of placeholder rows lets the ending's score count as high, so a name is
		// asked.
		Phone.resetScores();
		// While parked, the game thread leaves the fields set below alone until SELECT acts on
		// them.
		Phone.park();
		GameCanvas.selectedLevel = 20;
		GameCanvas.previousState = GameCanvas.STATE_MAIN_MENU;
		GameCanvas.state = GameCanvas.STATE_LEVEL_SELECT;
		Phone.press(SELECT);
		Phone.waitFor("story", () -> GameCanvas.state == GameCanvas.STATE_STORY);
		assertEquals(20, GameCanvas.currentLevel);
		Phone.press(SELECT);
		GameCanvas.bricksDestroyed = (byte) GameCanvas.levelInfo[19][0];
		Phone.press(GameCanvas.KEY_NUM5);
		Phone.waitFor("ending", () -> GameCanvas.state == GameCanvas.STATE_ENDING);
		assertTrue((Boolean) Phone.get("enteringName"));
		// SELECT at the ending starts a message timer of 100 instead of leaving.
		Phone.press(SELECT);
		assertEquals(100, GameCanvas.messageTimer);
	}

	@Test
	public void job11NameEntryStoresThreeLettersInHiscore() throws Exception {
		Phone.resetScores();
		Phone.newGame();
		// 1234 beats every placeholder row, and with 0 lives the next lost ball ends the game.
		GameCanvas.score = 1234;
		GameCanvas.lives = 0;
		Phone.loseBall();
		assertTrue((Boolean) Phone.get("enteringName"));
		// This SELECT only skips the game-over delay; each later one confirms a letter, and the
		// ticks give the game thread time to take each change.
		Phone.press(SELECT);
		Phone.press(RIGHT);
		Phone.tick();
		Phone.press(SELECT, LEFT, LEFT);
		Phone.tick();
		Phone.press(SELECT, RIGHT);
		Phone.tick();
		Phone.press(SELECT);
		assertEquals(GameCanvas.STATE_SCORES, GameCanvas.state);
		// BZA follows if letters wrap and each new letter starts at the one before: A+1 = B, then
		// B-2 wraps to Z, then Z+1 wraps to A.
		assertEquals("BZA", Phone.canvas.enteredName);
		Object[] first = Phone.record(1);
		assertEquals(1234, first[0]);
		// The row keeps level 2 for a game lost on level 1.
		assertEquals(2, first[1]);
		assertEquals("BZA", first[2]);
	}

	@Test
	public void job12ScoreTableShowsTheStoredRowsFromMenuAndGame() throws Exception {
		Phone.resetScores();
		Phone.call("insertScore", 700, 3, "HSC");
		Phone.toMenu();
		Phone.press(RIGHT, RIGHT, RIGHT, RIGHT, SELECT);
		assertEquals(GameCanvas.STATE_SCORES, GameCanvas.state);
		String[] names = (String[]) Phone.get("scoreNames");
		int[] values = (int[]) Phone.get("scoreValues");
		for( int i = 0; i < 5; i++ ) {
			Object[] row = Phone.record(i + 1);
			assertEquals(row[0], values[i]);
			assertEquals(row[2], names[i]);
		}
		assertEquals("HSC", names[0]);
		Phone.press(BACK);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);

		Phone.newGame();
		// Item 3 of the stage menu is the score table, and BACK from it returns to the stage menu,
		// not to the main one.
		Phone.press(LEFT_SOFT, BACK, LEFT_SOFT, DOWN, DOWN, DOWN, SELECT);
		assertEquals(GameCanvas.STATE_SCORES, GameCanvas.state);
		Phone.press(BACK);
		assertEquals(GameCanvas.STATE_STAGE_MENU, GameCanvas.state);
	}

	@Test
	public void job13LevelSelectStartsAtAStoredLevel() throws Exception {
		Phone.resetScores();
		Phone.call("insertScore", 500, 4, "LVL");
		Phone.toMenu();
		Phone.press(RIGHT, SELECT);
		assertEquals(GameCanvas.STATE_LEVEL_SELECT, GameCanvas.state);
		// Six RIGHTs from level 1 stop at 4, the highest stored level.
		Phone.press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(4, GameCanvas.selectedLevel);
		Phone.press(SELECT);
		Phone.waitFor("story", () -> GameCanvas.state == GameCanvas.STATE_STORY);
		assertEquals(4, GameCanvas.currentLevel);
	}

	@Test
	public void job14HelpPagesStayWithinOneToFour() {
		Phone.toMenu();
		Phone.press(RIGHT, RIGHT, SELECT);
		assertEquals(GameCanvas.STATE_HELP, GameCanvas.state);
		// Pages clamp at 1 and 4 rather than wrap, and leaving resets the page to 1.
		Phone.press(LEFT, LEFT, LEFT, LEFT);
		assertEquals(1, GameCanvas.helpPage);
		Phone.press(RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(4, GameCanvas.helpPage);
		Phone.press(LEFT);
		assertEquals(3, GameCanvas.helpPage);
		Phone.press(BACK);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
		assertEquals(1, GameCanvas.helpPage);
	}

	@Test
	public void job15OptionsToggleSound() {
		Phone.toMenu();
		GameCanvas.soundEnabled = true;
		Phone.press(RIGHT, RIGHT, RIGHT, SELECT);
		assertEquals(GameCanvas.STATE_OPTIONS, GameCanvas.state);
		// SELECT and the first soft key both toggle sound.
		Phone.press(SELECT);
		assertFalse(GameCanvas.soundEnabled);
		Phone.press(LEFT_SOFT);
		assertTrue(GameCanvas.soundEnabled);
		Phone.press(BACK);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
	}

	@Test
	public void job16AboutOpensAndGoesBack() {
		Phone.toMenu();
		Phone.press(LEFT, LEFT, SELECT);
		assertEquals(GameCanvas.STATE_ABOUT, GameCanvas.state);
		Phone.press(BACK);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
	}

	@Test
	public void job17InGameMenuItems() {
		Phone.newGame();
		GameCanvas.soundEnabled = true;
		Phone.press(LEFT_SOFT, BACK, LEFT_SOFT);
		assertEquals(GameCanvas.STATE_STAGE_MENU, GameCanvas.state);
		// The stage menu has seven items that wrap, and item 0 resumes play.
		Phone.press(UP);
		assertEquals(6, GameCanvas.menuCursor);
		Phone.press(DOWN, SELECT);
		assertEquals(GameCanvas.STATE_GAME, GameCanvas.state);

		// The cursor keeps its place between visits. Help is item 1, sound item 2, about item 4
		// and the main menu item 5.
		Phone.press(LEFT_SOFT, DOWN, SELECT);
		assertEquals(GameCanvas.STATE_HELP, GameCanvas.state);
		Phone.press(BACK);
		assertEquals(GameCanvas.STATE_STAGE_MENU, GameCanvas.state);
		Phone.press(DOWN, SELECT);
		assertFalse(GameCanvas.soundEnabled);
		Phone.press(SELECT);
		assertTrue(GameCanvas.soundEnabled);
		Phone.press(DOWN, DOWN, SELECT);
		assertEquals(GameCanvas.STATE_ABOUT, GameCanvas.state);
		Phone.press(BACK);
		assertEquals(GameCanvas.STATE_STAGE_MENU, GameCanvas.state);
		Phone.press(DOWN, SELECT);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
	}

	@Test
	public void job18InterruptionResumesOnStarOnly() {
		Phone.newGame();
		// After the canvas is hidden, only the star key resumes play; SELECT is ignored.
		Phone.canvas.hideNotify();
		Phone.canvas.hideNotify();
		assertEquals(GameCanvas.STATE_INTERRUPTED, GameCanvas.state);
		Phone.press(SELECT);
		assertEquals(GameCanvas.STATE_INTERRUPTED, GameCanvas.state);
		Phone.press(GameCanvas.KEY_STAR);
		assertEquals(GameCanvas.STATE_GAME, GameCanvas.state);
	}

	@Test
	public void job19ExitSavesScoresAndSoundThenEnds() throws Exception {
		Phone.resetScores();
		Phone.call("insertScore", 900, 1, "EXT");
		Phone.toMenu();
		GameCanvas.soundEnabled = false;
		// LEFT from item 0 is item 6, exit. The wait ends once the emulator no longer reports this
		// MIDlet as current.
		Phone.press(LEFT, SELECT);
		Phone.waitFor("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
		// The sound setting is written into the fourth field of every row, and the rows are still
		// there after the exit.
		for( int i = 1; i <= 5; i++ ) assertEquals(false, Phone.record(i)[3]);
		assertEquals("EXT", Phone.record(1)[2]);
		GameCanvas.soundEnabled = true;
	}

	@Test
	public void job20HitsPlayTonesWhileSoundIsOn() {
		GameCanvas.soundEnabled = true;
		Phone.newGame();
		// sounds[2] is the tone a brick hit plays; the stub's fields show whether it played and at
		// what gain.
		Sound bomb = GameCanvas.sounds[2];
		// Sound goes off through stage menu item 2, so nothing may play. SELECT turns it back on,
		// and BACK returns to play before the launch.
		Phone.press(LEFT_SOFT, BACK, LEFT_SOFT, DOWN, DOWN, SELECT);
		assertFalse(GameCanvas.soundEnabled);
		assertEquals(false, Phone.get(Sound.class, bomb, "playing"));
		Phone.press(SELECT, BACK, GameCanvas.KEY_NUM5);
		Phone.waitFor("the brick tone", () -> (Boolean) Phone.get(Sound.class, bomb, "playing"));
		assertEquals(200, Phone.get(Sound.class, bomb, "gain"));
	}
}
