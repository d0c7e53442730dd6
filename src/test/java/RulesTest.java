/*
 * Before each test the game is parked, and bricks, balls, items, effects and marks are cleared,
 * with score, lives and counters reset. A test then places bricks or a ball by hand, calls one
 * private method through Phone and checks the fields that method changes. The level-1 game loaded
 * once by newGame supplies the images and level data.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, called on the running game while it is parked in a state whose
 * tick does nothing.
 */
public class RulesTest {

	@BeforeClass
	public static void loadAGame() {
		Phone.start();
		Phone.newGame();
	}

	@Before
	public void emptyField() {
		Phone.park();
		for( int k = 0; k < 77; k++ ) GameCanvas.bricks[k][0] = 0;
		for( int i = 0; i < 15; i++ ) {
			GameCanvas.ballState[i] = 0;
			GameCanvas.fallingItems[i][0] = 0;
		}
		for( int i = 0; i < 60; i++ ) GameCanvas.effects[i][0] = 0;
		for( int i = 0; i < 5; i++ ) GameCanvas.markedBricks[i] = -1;
		GameCanvas.pendingCountA = 0;
		GameCanvas.pendingCountB = 0;
		GameCanvas.tickParity = false;
		GameCanvas.score = 0;
		GameCanvas.nextBonusScore = 5000;
		GameCanvas.lives = 3;
		GameCanvas.bricksDestroyed = 0;
		GameCanvas.hitsAtLaunch = 0;
		GameCanvas.comboCount = 0;
		GameCanvas.markTimer = 0;
		GameCanvas.paddleMode = 0;
		GameCanvas.paddleHalfWidth = GameCanvas.defaultHalfWidth;
	}

	private static void put(int k, int kind) {
		GameCanvas.bricks[k][0] = (short) kind;
		GameCanvas.bricks[k][1] = (short) (k % 11 * 15 + 5);
		// Grid position from index: column k % 11 at x = 15·col + 5 and row k / 11 at y = 17·row +
		// 26. For k = 30 this gives column 8 and row 2, so (125, 60).
		GameCanvas.bricks[k][2] = (short) (k / 11 * 17 + 26);
	}

	private static void hit(int k) {
		Phone.call("hitBrick", k);
	}

	@Test
	public void levelFilesMapCharactersToKindsRowByRow() {
		Phone.call("loadLevelData", 20);
		int[][] rows = {
			{ 0, 23, 24, 25, 26, 27, 19, 20, 21, 22, 0 },  // nopqrjklm
			{ 0, 15, 16, 17, 10, 11, 12, 13, 14, 15, 0 },  // xyzstuvwx
			{ 0, 4, 30, 4, 4, 4, 4, 4, 31, 4, 0 },         // d3ddddd4d
			{ 0, 5, 18, 5, 5, 5, 5, 5, 18, 5, 0 },         // e8eeeee8e
			{ 0, 6, 35, 6, 6, 6, 6, 6, 35, 6, 0 },         // f9fffff9f
			{ 0, 7, 32, 7, 7, 34, 7, 7, 32, 7, 0 } };      // g5gg7gg5g
		for( int r = 0; r < 6; r++ ) {
			for( int c = 0; c < 11; c++ ) {
				int k = (r + 1) * 11 + c;
				assertEquals("cell " + k, rows[r][c], GameCanvas.bricks[k][0]);
				if( rows[r][c] > 0 ) {
					assertEquals(c * 15 + 5, GameCanvas.bricks[k][1]);
					assertEquals((r + 1) * 17 + 26, GameCanvas.bricks[k][2]);
				}
			}
		}
		// brickCount is the 77 cells, while levelInfo[19] holds 54 bricks (six rows of nine) and a
		// time bonus of 5000.
		assertEquals(77, GameCanvas.brickCount);
		assertArrayEquals(new int[]{ 54, 5000 }, GameCanvas.levelInfo[19]);
		Phone.call("loadLevelData", 5);
		assertArrayEquals(new int[]{ 36, 3000 }, GameCanvas.levelInfo[4]);
	}

	@Test
	public void eachBrickKindReactsToAHit() {
		// Kind 4 breaks in one hit for 10 points.
		put(30, 4);
		hit(30);
		assertEquals(0, GameCanvas.bricks[30][0]);
		assertEquals(10, GameCanvas.score);
		assertEquals(1, GameCanvas.bricksDestroyed);

		// Kind 25 steps down 25, 16, 7, 0, and only the last hit counts as destroyed.
		put(31, 25);
		hit(31);
		assertEquals(16, GameCanvas.bricks[31][0]);
		hit(31);
		assertEquals(7, GameCanvas.bricks[31][0]);
		assertEquals(1, GameCanvas.bricksDestroyed);
		hit(31);
		assertEquals(0, GameCanvas.bricks[31][0]);
		assertEquals(2, GameCanvas.bricksDestroyed);

		// Kind 29 frees ball 0 at the brick's x + 3, moving up.
		put(32, 29);
		hit(32);
		assertEquals(0, GameCanvas.bricks[32][0]);
		assertEquals(2, GameCanvas.ballState[0]);
		assertEquals(GameCanvas.bricks[32][1] + 3, GameCanvas.ballX[0]);
		assertTrue(GameCanvas.ballDy[0] < 0);

		// Kind 33 drops a tool of kind 1 to 10 into item slot 0, and kind 35 turns into some kind
		// from 1 to 34.
		put(33, 33);
		hit(33);
		assertEquals(0, GameCanvas.bricks[33][0]);
		int tool = GameCanvas.fallingItems[0][0];
		assertTrue(tool >= 1 && tool <= 10);

		put(35, 35);
		hit(35);
		int kind = GameCanvas.bricks[35][0];
		assertTrue(kind >= 1 && kind <= 34);

		int score = GameCanvas.score;
		// An empty cell and an index past the 77 cells change nothing.
		hit(0);
		hit(80);
		assertEquals(score, GameCanvas.score);
	}

	@Test
	public void explosiveBrickQueuesNeighboursWithinItsRow() {
		// Kind 32 scores 50 and queues its neighbours, skipping any that would wrap into another
		// row. Brick 11 is in column 0, so it queues 12, 0 and 22 but not 10; brick 21 is in
		// column 10 and skips 22. tickParity picks the queue: B when false, A when true.
		put(11, 32);
		hit(11);
		assertEquals(50, GameCanvas.score);
		assertEquals(0, GameCanvas.pendingCountA);
		assertArrayEquals(new byte[]{ 12, 0, 22 }, Arrays.copyOf(GameCanvas.pendingBricksB, GameCanvas.pendingCountB));

		GameCanvas.tickParity = true;
		put(21, 32);
		hit(21);
		assertArrayEquals(new byte[]{ 20, 10, 32 }, Arrays.copyOf(GameCanvas.pendingBricksA, GameCanvas.pendingCountA));
	}

	@Test
	public void markedBrickClearsEveryBrickOfItsShownCategory() {
		// Kind 34 sets markTimer to 15, points all five mark slots at the hit brick and counts as
		// destroyed.
		put(40, 34);
		hit(40);
		assertEquals(15, GameCanvas.markTimer);
		assertArrayEquals(new byte[]{ 40, 40, 40, 40, 40 }, GameCanvas.markedBricks);
		assertEquals(1, GameCanvas.bricksDestroyed);

		GameCanvas.bricks[40][0] = 5;  // the kind the scramble left on show
		put(41, 3);
		put(42, 12);
		put(50, 9);
		// With kind 5 on show, kinds 3, 5 and 9 clear together while 12 stays, and the marks reset
		// to -1.
		Phone.call("clearMarkedBricks");
		assertEquals(0, GameCanvas.bricks[40][0]);
		assertEquals(0, GameCanvas.bricks[41][0]);
		assertEquals(12, GameCanvas.bricks[42][0]);
		assertEquals(0, GameCanvas.bricks[50][0]);
		assertArrayEquals(new byte[]{ -1, -1, -1, -1, -1 }, GameCanvas.markedBricks);
	}

	@Test
	public void scoreGivesALifePastEachFiveThousand() {
		// Reaching exactly 5000 gives no life. At 5050 the score is past it, so one life is added
		// and the next threshold moves to 10000.
		GameCanvas.score = 4990;
		Phone.call("addScore", 10);
		assertEquals(3, GameCanvas.lives);
		Phone.call("addScore", 50);
		assertEquals(4, GameCanvas.lives);
		assertEquals(10000, GameCanvas.nextBonusScore);
	}

	@Test
	public void chainLengthDropsScoreItemsAndLives() {
		// Chains of 3, 11 and 13 drop items 11, 15 and 16, while chains of 4 and 12 drop nothing.
		// The item is placed at x - 2, y - 5, so 48, 55 for 50, 60.
		int[] counts = { 3, 4, 11, 12, 13 };
		int[] items = { 11, 0, 15, 0, 16 };
		for( int i = 0; i < counts.length; i++ ) {
			GameCanvas.fallingItems[0][0] = 0;
			Phone.call("spawnFallingItem", 50, 60, counts[i]);
			assertEquals("chain " + counts[i], items[i], GameCanvas.fallingItems[0][0]);
		}
		assertEquals(48, GameCanvas.fallingItems[0][1]);
		assertEquals(55, GameCanvas.fallingItems[0][2]);
	}

	@Test
	public void everyThirdBrickAfterTheFourthDropsATool() {
		// Four hits take the count to 4 through 7. Exactly one of them drops a tool into slot 0
		// and slot 1 stays empty, and comboCount ends at 0.
		GameCanvas.bricksDestroyed = 3;
		GameCanvas.hitsAtLaunch = 100;  // no chain items
		for( int k = 23; k < 27; k++ ) {
			put(k, 1);
			hit(k);
		}
		assertEquals(0, GameCanvas.comboCount);
		int tool = GameCanvas.fallingItems[0][0];
		assertTrue(tool >= 1 && tool <= 10);
		assertEquals(0, GameCanvas.fallingItems[1][0]);
	}

	@Test
	public void paddleModesPlaceSplitPaddlesAndSwapKeys() {
		// Split partners sit 70 apart. From 60 the partner goes right to 130, from 120 it goes
		// left to 50, and 90 is moved to 26 with its partner at 96.
		int[][] cases = { { 60, 60, 130 }, { 90, 26, 96 }, { 120, 50, 120 } };
		for( int[] c : cases ) {
			GameCanvas.paddleMode = 0;
			GameCanvas.paddleX[0] = c[0];
			Phone.call("setPaddleMode", GameCanvas.PADDLE_SPLIT, 0);
			assertEquals(c[1], GameCanvas.paddleX[0]);
			assertEquals(c[2], GameCanvas.paddleX[1]);
		}
		// The second argument picks which split paddle stays: 1 keeps the one at 120.
		Phone.call("setPaddleMode", GameCanvas.PADDLE_LONG, 1);
		assertEquals(120, GameCanvas.paddleX[0]);
		assertEquals(GameCanvas.maxHalfWidth, GameCanvas.paddleHalfWidth);
		Phone.call("setPaddleMode", GameCanvas.PADDLE_SHORT, 0);
		assertEquals(GameCanvas.minHalfWidth, GameCanvas.paddleHalfWidth);

		// Mirrored mode keeps the default width and swaps the arrow keys, for releases too.
		Phone.call("setPaddleMode", GameCanvas.PADDLE_MIRRORED, 0);
		assertEquals(GameCanvas.defaultHalfWidth, GameCanvas.paddleHalfWidth);
		Phone.call("onGameKey", GameCanvas.KEY_LEFT_ARROW);
		assertTrue(GameCanvas.movingRight);
		assertFalse(GameCanvas.movingLeft);
		Phone.call("onGameKeyReleased", GameCanvas.KEY_LEFT_ARROW);
		assertFalse(GameCanvas.movingRight);
	}

	@Test
	public void paddleStopsExactlyOnTheWall() {
		GameCanvas.paddleX[0] = 30;
		GameCanvas.paddleSpeed = 4;
		GameCanvas.movingLeft = true;
		GameCanvas.movingRight = false;
		// From 30 at speed 4, the paddle moves 4 to the wall at 26, the call returns 4 and the
		// speed rises to 6.
		assertEquals(4, Phone.call("movePaddle"));
		assertEquals(6, GameCanvas.paddleSpeed);
		assertEquals(26, GameCanvas.paddleX[0]);
		GameCanvas.movingLeft = false;
		// At the right wall the aiming ball pushed by the paddle's left edge moves with it.
		GameCanvas.paddleX[0] = 168 - GameCanvas.paddleHalfWidth;
		GameCanvas.ballX[0] = GameCanvas.paddleX[0] - GameCanvas.paddleHalfWidth - 1;
		GameCanvas.movingRight = true;
		Phone.call("updatePaddle");
		assertEquals(GameCanvas.paddleX[0] - GameCanvas.paddleHalfWidth - 1, GameCanvas.ballX[0]);
		GameCanvas.movingRight = false;
	}

	@Test
	public void speedTablesAreUnitVectors() {
		// isqrt floors: 30² = 900 ≤ 916 < 961, and 65² = 4225 ≤ 4264 < 4356.
		assertEquals(30, Phone.call("isqrt", 916));
		assertEquals(65, Phone.call("isqrt", 4264));
		// Entries are directions scaled to 256. Entry 0 points straight up, and entry 29 has 228²
		// + 118² = 65908, near 256² = 65536.
		assertEquals(256, GameCanvas.speedTableY[0]);
		assertEquals(0, GameCanvas.speedTableX[0]);
		assertEquals(118, GameCanvas.speedTableY[29]);
		assertEquals(228, GameCanvas.speedTableX[29]);
	}

	private static void ball(int x, int y, int dx, int dy) {
		GameCanvas.ballX[0] = x;
		GameCanvas.ballY[0] = y;
		GameCanvas.ballDx[0] = dx;
		GameCanvas.ballDy[0] = dy;
	}

	@Test
	public void ballReflectsOffTheFaceItCrossedLast() {
		ball(52, 66, 3, 6);  // 2 px past the left face at 50, 6 px past the top at 60
		// The face crossed last flips. Along x, the 2 px past the face is two thirds of the 3 px
		// step; along y, 6 px is the whole step. So the left face came last: x is mirrored to 50 -
		// 2 = 48 and dy is kept.
		Phone.call("reflectBall", 0, 50, 80, 60, 80);
		assertEquals(-3, GameCanvas.ballDx[0]);
		assertEquals(48, GameCanvas.ballX[0]);
		assertEquals(6, GameCanvas.ballDy[0]);

		ball(52, 62, 3, 3);  // a corner: both flip
		// Two thirds of a step on both axes is a tie, so both velocities flip.
		Phone.call("reflectBall", 0, 50, 80, 60, 80);
		assertEquals(-3, GameCanvas.ballDx[0]);
		assertEquals(-3, GameCanvas.ballDy[0]);

		ball(52, 66, 0, 6);
		// With dx 0, only the top face can have been crossed.
		Phone.call("reflectBall", 0, 50, 80, 60, 80);
		assertEquals(-6, GameCanvas.ballDy[0]);
		assertEquals(52, GameCanvas.ballX[0]);

		ball(4, 100, -3, 3);
		// The left wall mirrors x about 6, so 4 becomes 8 and dx turns positive.
		Phone.call("bounceBallOnWalls", 0);
		assertEquals(8, GameCanvas.ballX[0]);
		assertEquals(3, GameCanvas.ballDx[0]);
	}

	@Test
	public void ballBouncesOffTheFirstBrickOfTheGrid() {
		GameCanvas.levelInfo[GameCanvas.currentLevel - 1][0] = 77;  // the grid lookup, not the scan
		put(0, 1);
		ball(10, 30, 0, -6);
		// Brick 0 starts at (5, 26); the ball at (10, 30) moving up breaks it and bounces down.
		Phone.call("checkBrickHit", 0);
		assertEquals(0, GameCanvas.bricks[0][0]);
		assertEquals(6, GameCanvas.ballDy[0]);

		put(11, 1);  // a corner on the right wall is not in the next row's first cell
		// x 170 would give column 11, which must not wrap to cell 11; -1 means no brick.
		assertEquals(-1, Phone.call("hitBrickAt", 170, 30));
		assertEquals(1, GameCanvas.bricks[11][0]);
	}

	@Test
	public void paddleSendsTheBallUpAtItsNewSpeedOrHoldsItWhenMagnetic() {
		GameCanvas.paddleX[0] = 88;
		GameCanvas.ballMaxSpeed[0] = 8;
		GameCanvas.ballState[0] = 2;
		ball(84, GameCanvas.paddleY[0] - 2, 0, 6);
		// A flying ball over the paddle leaves upward at its maximum speed, 8.
		Phone.call("checkPaddleHit", 0, true);
		assertEquals(8, GameCanvas.ballCurrentSpeed[0]);
		assertTrue(GameCanvas.ballDy[0] < 0);

		GameCanvas.paddleMode = GameCanvas.PADDLE_MAGNETIC;
		ball(84, GameCanvas.paddleY[0] - 2, 0, 6);
		// Magnetic mode holds the ball in state 1, with its centre one and a half radii above the
		// paddle top.
		Phone.call("checkPaddleHit", 0, true);
		assertEquals(1, GameCanvas.ballState[0]);
		assertEquals(GameCanvas.paddleY[0] - GameCanvas.ballRadius - GameCanvas.ballRadius / 2, GameCanvas.ballY[0]);
	}

	@Test
	public void scoreTableSortsTiesFirstAndOnlyBeatsStrictly() throws Exception {
		Phone.resetScores();
		// Placeholder rows score 0, so a score must be strictly higher to enter. Of equal scores
		// the newer row goes first (BBB before AAA), and 50 misses the table. The stored levels
		// read one above the levels passed in.
		assertEquals(false, Phone.call("isHighScore", 0));
		assertEquals(true, Phone.call("isHighScore", 1));
		Phone.call("insertScore", 100, 1, "AAA");
		Phone.call("insertScore", 100, 2, "BBB");
		Phone.call("insertScore", 300, 1, "CCC");
		Phone.call("insertScore", 200, 1, "DDD");
		Phone.call("insertScore", 150, 1, "EEE");
		Phone.call("insertScore", 50, 9, "FFF");
		assertArrayEquals(new String[]{ "CCC", "DDD", "EEE", "BBB", "AAA" }, (String[]) Phone.get("scoreNames"));
		assertArrayEquals(new int[]{ 2, 2, 2, 3, 2 }, (int[]) Phone.get("scoreLevels"));
		assertEquals("AAA", Phone.record(5)[2]);
		assertEquals(false, Phone.call("isHighScore", 100));
		assertEquals(true, Phone.call("isHighScore", 101));
		// padNumber zero-fills to the width and caps at all nines.
		assertEquals("000042", Phone.call("padNumber", 42, 6));
		assertEquals("999999", Phone.call("padNumber", 1234567, 6));
	}

	@Test
	public void brokenScoreStoreIsDeletedThenRebuilt() throws Exception {
		Phone.resetScores();
		RecordStore.deleteRecordStore("Hiscore");
		RecordStore rs = RecordStore.openRecordStore("Hiscore", true);
		// A one-byte record can't be read as a row, so loading fills defaults in memory and
		// deletes the store. The next load rebuilds five rows, the last named N/A.
		rs.addRecord(new byte[]{ 1 }, 0, 1);
		rs.closeRecordStore();
		Arrays.fill((String[]) Phone.get("scoreNames"), null);  // as at start
		Phone.call("loadHighScores");
		assertFalse(Arrays.asList((String[]) Phone.get("scoreNames")).contains(null));
		String[] stores = RecordStore.listRecordStores();
		assertTrue(stores == null || !Arrays.asList(stores).contains("Hiscore"));
		Phone.call("loadHighScores");
		rs = RecordStore.openRecordStore("Hiscore", false);
		assertEquals(5, rs.getNumRecords());
		rs.closeRecordStore();
		assertEquals("N/A", Phone.record(5)[2]);

		RecordStore.deleteRecordStore("Hiscore");
		Phone.call("insertScore", 100, 1, "NEW");
		assertEquals("NEW", Phone.record(1)[2]);
	}

	@Test
	public void levelSelectStaysBetweenOneAndTheStoredLevel() throws Exception {
		Phone.resetScores();
		GameCanvas.selectedLevel = 1;
		GameCanvas.previousState = GameCanvas.STATE_MAIN_MENU;
		GameCanvas.state = GameCanvas.STATE_LEVEL_SELECT;
		// Moving in level select must leave an unsaved sound setting as it is.
		GameCanvas.soundEnabled = !GameCanvas.soundEnabled;  // toggled in options, not saved yet
		boolean sound = GameCanvas.soundEnabled;
		Phone.press(GameCanvas.KEY_RIGHT_ARROW);
		assertEquals(1, GameCanvas.selectedLevel);
		assertEquals(sound, GameCanvas.soundEnabled);
		GameCanvas.soundEnabled = true;
		// Level 1 is the floor and, after the reset, the ceiling too; a stored level 2 raises the
		// ceiling to 2.
		Phone.press(GameCanvas.KEY_LEFT_ARROW);
		assertEquals(1, GameCanvas.selectedLevel);
		Phone.call("insertScore", 10, 2, "ABC");
		Phone.press(GameCanvas.KEY_RIGHT_ARROW, GameCanvas.KEY_RIGHT_ARROW, GameCanvas.KEY_RIGHT_ARROW);
		assertEquals(2, GameCanvas.selectedLevel);
		Phone.park();
	}
}
