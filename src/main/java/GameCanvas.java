/*
 * Runs a brick-breaking game on a 176×208 MIDP full-screen canvas, together with its intro, menus,
 * help, options, high-score, story and ending screens. One background thread, run, performs one
 * tick of the current state's logic, sleeps 70 ms and calls repaint. paint and keyPressed dispatch
 * on the same static state byte, so each screen is a draw method and a key method chosen by state.
 * Starting a game walks STATE_LOADING through loadStepResources, which loads images, reads the
 * level layout into a 77-cell brick grid and renders the static background into bufferImage once.
 * During play updateGame changes parallel static arrays of balls, bricks, effects and falling
 * items, and drawGame reads them on the next paint; high scores live in a five-record RecordStore
 * that also stores the sound setting.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Extends the Nokia FullCanvas, which delivers the soft keys to keyPressed as KEY_SOFTKEY1..3;
 * Runnable supplies run(), the single game loop that the constructor starts. Nearly all state is
 * static, so the screens, the loop and the key handlers share data through these fields rather
 * than through parameters.
 */
public class GameCanvas extends FullCanvas implements Runnable {

	/**
	 * Used only by exitToMidlet, which hands control back through exitGame.
	 */
	GameMIDlet midlet;

    // 顏色定義
    public static final int COLOR_RED         = 0xFF0000;
    public static final int COLOR_WHITE       = 0xFFFFFF;
    public static final int COLOR_BLACK       = 0x000000;
    public static final int COLOR_YELLOW      = 0xFFFF00;
    public static final int COLOR_GREEN       = 0x00FF00;
    public static final int COLOR_BLUE        = 0x0000FF;
    public static final int COLOR_MAGENTA     = 0xFF00FF;
    public static final int COLOR_CYAN        = 0x00FFFF;
    public static final int COLOR_BRONZE      = 0xCD7F32;
    public static final int COLOR_DARK_BRONZE = 0x8C7853;
    public static final int COLOR_COPPER      = 0xB87333;
    public static final int COLOR_BROWN       = 0xA52A2A;


     /****************************************
	 *    運行期間控制旗標
	 *****************************************/

	public boolean isTrial = false;    //試用版為true

	/**
	 * Shared by every random choice. Most callers take Math.abs(random.nextInt() % n) to get
	 * 0..n-1; a bare signed remainder, as in spawnBall and checkPaddleHit, can be negative.
	 */
	static Random random = new Random();

	/**
	 * Holds the level background (floor, border, ground and girl), which drawMap paints once per
	 * level. drawGame, drawStory and drawStageMenu copy it to the screen on each paint instead of
	 * drawing the tiles again.
	 */
	private static Image bufferImage;
	private static Image spareImage;

	/**
	 * Graphics of bufferImage; loadLevelMap passes it to drawMap.
	 */
	static Graphics bufferGraphics = null;

	static Graphics screenGraphics = null;

	// 螢幕寬度
	static final int SCREEN_WIDTH  = 176;

	// 螢幕高度
	static final int SCREEN_HEIGHT = 208;  //176x208

	static Font font = null;

	// 動畫Thread
	static Thread gameThread = null;
	static boolean stopRequested = false;

	//是否有音樂與音效
	static boolean soundEnabled      = true;
	static boolean vibrationEnabled = true;

	// 是否完成初始化
	static boolean isInitialized = false;

	// 運行的tick數
	static int tickCounter = 0;


    /******************************************************
	 *   遊戲所使用的狀態定義
	 ******************************************************/
	static byte state         = 0;
	/**
	 * State saved by hideNotify and restored when '*' is pressed on the interrupted screen.
	 */
	static byte savedState    = 0;
	/**
	 * Where the help, options, about, scores and level-select screens return on the right soft
	 * key; the main menu and the in-game stage menu set it before they switch.
	 */
	static byte previousState = -1;

	/**
	 * paint, keyPressed and run each switch on these values, and a state missing from one switch
	 * does nothing there. STATE_EXIT, for example, has no screen and is acted on only by run.
	 */
	static final byte STATE_INTRO          = 0;
	static final byte STATE_LOADING        = 1;
	static final byte STATE_MAIN_MENU      = 2;
	static final byte STATE_GAME           = 3;
	static final byte STATE_HELP           = 4;
	static final byte STATE_OPTIONS        = 5;
	static final byte STATE_ABOUT          = 6;
	static final byte STATE_STAGE_MENU     = 7;
	static final byte STATE_SCORES         = 8;
	static final byte STATE_EXIT           = 9;
	static final byte STATE_RESERVED_10    = 10; // 保留
	static final byte STATE_STORY          = 11;
	static final byte STATE_ENDING         = 12;
	static final byte STATE_GAME_OVER      = 13;
	static final byte STATE_LEVEL_SELECT   = 14;
	static final byte STATE_RESERVED_15    = 15; // 保留
	static final byte STATE_TRIAL_END      = 16;

	static final byte STATE_INTERRUPTED    = 20;


	/******************************************************
	 *   初始畫面相關變數
	 ******************************************************/

	private static int hiddenCounter = 0;

	// 封面圖片是否載入
	static boolean coverLoaded = false;


	//音樂與音效
	static final int SOUND_SLOTS = 3;
	/**
	 * Indexed by playSound's slot argument; loadIntroResources fills each slot once and leaves
	 * filled slots alone on later calls.
	 */
	static Sound[] sounds = new Sound[SOUND_SLOTS];

	//載入過程進度計數
	static int loadStep  = 0;

	//畫面動畫
	static final int ANIM_DELAY = 20;


	//是否首次執行
	static boolean firstRun = true;

	// 啟動畫面
	static Image logo60Image = null;
	static Image midletLogoImage = null;
	static Image boxImage = null;

	//COUNT
	static	int   introTimer   = 0;

	private boolean repaintPending = false;
	private int     frameCounter   = 0;
	private int     scrollStep     = 1;


    /******************************************************
	 *   主選單相關變數
	 ******************************************************/
	static Image welcomeImage = null;
	static Image menuImage = null;
	static Image backImage = null;
	static Image arrowImage = null;
	/**
	 * back.png holds two labels side by side. Screens clip to backHalfWidth and draw the image at
	 * x 22 to show the left half over the left soft key, or at 142 - backHalfWidth to show the
	 * right half at x 142.
	 */
	static int   backHalfWidth  = 0;
	static int   backHeight = 0;
	static Image pendingImage = null;
	static Image loadingImage = null;
	static Image spareImage2 = null;


	/**
	 * menu.png is a strip of seven equal frames, one per main-menu entry; menuItemWidth is its
	 * width divided by this count.
	 */
	static final byte MENU_ITEM_COUNT = 7;
	static final byte SLOT_0          = 0;
	static final byte SLOT_1          = 1;
	static final byte SLOT_2          = 2;
	static final byte SLOT_3          = 3;
	static final byte SLOT_4          = 4;
	static final byte SLOT_5          = 5;
	static final byte SLOT_6          = 6;


	static int  menuItemWidth    = 0;  //畫面寬與高
	static int   menuItemHeight   = 0;
	static int    spareCounter    = 0;
	static int    spareCounter2   = 0;
	/**
	 * Main-menu entry 0..6; the arrows wrap at both ends, and onMainMenuKey maps each entry to a
	 * screen.
	 */
	static byte  mainMenuIndex  = 0;

	//高分榜
	private final int maxScores     = 5; //排行榜筆數
	/**
	 * The three score arrays are parallel and sorted by descending score, index 0 being the best.
	 * insertScore keeps that order, and the load and save methods map index i to record id i+1.
	 */
	private String[]  scoreNames    = new String[maxScores]; //名字
	private int[]     scoreValues   = new int[maxScores]; // 成績
	/**
	 * Holds one more than the level reached, because insertScore stores level+1; unlockedLevels is
	 * taken from the largest value.
	 */
	private int[]     scoreLevels   = new int[maxScores]; // 關卡
	private final int nameLength    = 6; //名字長度
	/**
	 * The three letters of the name being typed; drawNameEntry copies currentChar into the one at
	 * nameCursor on every paint.
	 */
	private char      nameFirst;
	private char      nameSecond;
	private char      nameThird;
	/**
	 * charMin and charMax are the character codes of 'A' and 'Z'; the name letters cycle between
	 * them.
	 */
	private final int charMin       = 65;
	private final int charMax       = 90;

	/**
	 * Index 0..2 of the letter being edited.
	 */
	private int nameCursor = 0;
	private int    currentChar      = 0;
	private boolean cursorBlink = false;

	/**
	 * Set when the final score beats a table entry; it decides whether the game-over and ending
	 * screens offer name entry.
	 */
	private boolean enteringName = false;
	public String enteredName = "";


	/***************************************************
	 *  說明畫面相關變數
	 ***************************************************/

	static int helpPage = 1;
	static final int HELP_PAGE_COUNT = 4;
	/**
	 * Set to 1 by onHelpKey when the page actually changes. drawHelp draws the pressed arrow once
	 * and clears the flag, so the press shows for a single paint.
	 */
	static int nextArrowPressed = 0;
	static int prevArrowPressed = 0;


	/***************************************************
	 *  選項畫面相關變數
	 ***************************************************/

	static int optionsCursor = 0;


	/***************************************************
	 *  關於畫面相關變數
	 ***************************************************/

    static int menuCursor = 0;
    static int aboutPage  = 1;


    /***************************************************
	 *   遊戲背影圖片元素
	 ***************************************************/
	static final int UNUSED_LIMIT  = 3;

	//選單
	static short keyLockTimer   = 0;
	/**
	 * Ticks of the ending screen, capped at 120 by advanceMessageTimer. The back label appears at
	 * 50, and name entry replaces the message at 100.
	 */
	static short messageTimer   = 0;

    static Image menuIconImage = null;
    static byte   iconFrame;
    /**
     * menuicon.png holds three frames. Every screen that draws the icon advances iconFrame, so the
     * animation runs at the paint rate.
     */
    static byte   iconFrameWidth;
    static byte   iconHeight;

    static Image frontButtonImage;
    static Image dialogImage;
    /**
     * cmdfront.png and cmdback.png are vertical strips of eight frames. A row is shown by clipping
     * to one frame height and drawing the image shifted up by frame * frontFrameHeight.
     */
    static byte   frontFrameHeight;
    static byte   frontWidth;
    static Image backButtonImage;


    static byte spareByte = 0;
    static byte spareByte2 = 0;
	static Image spareSprite;

	static Image spareSprite2;

	//遊戲變數
    static final int MAX_OBJECTS = 15;
    static boolean skipInput = false;
    /**
     * True from onLevelComplete until resetLevel. While it is set, updateGame only counts endDelay
     * down, game keys are ignored, and drawGame hides the bricks and shows the pass banner.
     */
    static boolean levelEnding = false;

    static byte markTimer;

    /**
     * Five slots of brick indices, with -1 meaning empty; resetLevel clears them, and
     * clearMarkedBricks empties each one it processes.
     */
    static byte[] markedBricks;

	/**
	 * Flipped every game tick. addNeighborBricks writes to list A when this is true and to list B
	 * when false, while updateGame drains B when true and A when false. A chained hit therefore
	 * always lands one tick after the brick that caused it.
	 */
	static boolean tickParity = false;
	/**
	 * True from resetLevel until launchFromPaddle. run then calls updatePaddle instead of
	 * updateGame, so bricks and timers stay frozen while aiming.
	 */
	static boolean isAiming = false;

	static int      score         = 0;
	/**
	 * Next score that earns a life. addScore raises it by 5000 each time, so one call grants at
	 * most one life even when it crosses two thresholds.
	 */
	static int      nextBonusScore = 0;
	/**
	 * Game ticks spent on the current level; it drives the HUD time bar and timeBonus, and
	 * startNewGame and nextLevel reset it.
	 */
	static int      elapsedTime   = 0;
	/**
	 * Highest stored level value from the score table; level select lets the player pick up to
	 * unlockedLevels - 1.
	 */
	static int      unlockedLevels= 1;
	static byte     selectedLevel   = 1;
	static byte     currentLevel   = 1;
	/**
	 * Spare lives; onBallLost ends the game only when a ball is lost while this is 0.
	 */
	static byte     lives            = 3;



	// 遊戲元素圖片
	static Image borderImage    = null;
	static Image floorImage    = null;
	static Image groundImage     = null;
	static Image springImage         = null;
	static Image springEndImage = null;


	static boolean movingRight = false;
	static boolean movingLeft = false;

	// 板子變數
	static byte paddleMode;
	static final byte PADDLE_LONG      = 1;
	static final byte PADDLE_SHORT     = 2;
	static final byte PADDLE_PULSE     = 3;
	static final byte PADDLE_SPLIT     = 4;
	static final byte PADDLE_MAGNETIC  = 5;
	static final byte PADDLE_MIRRORED  = 6;

	/**
	 * Distance between the two paddle centres in split mode; movePaddle keeps paddleX[1] at
	 * exactly this offset from paddleX[0].
	 */
	static byte paddleSpacing      = 70;

	static boolean mirroredControls  = false;
	/**
	 * Direction flags for PADDLE_PULSE; resetLevel starts with expanding true, and
	 * updatePaddleWidth swaps the flags at the width limits.
	 */
	static boolean expanding           = false;
	static boolean shrinking                 = false;
	static boolean levelStarted     = false;
	/**
	 * Pixels moved per tick. A key press sets it to 0, and movePaddle adds 2 per tick up to 6, so
	 * a held key moves 2, 4, 6, 6… pixels.
	 */
	static byte paddleSpeed         = 1;

	/**
	 * review.png holds six frames for the score items, falling item types 11..16.
	 */
	static Image reviewImage   = null;
	static byte   reviewFrameWidth;
	static byte   reviewHeight;
	/**
	 * Set by onLevelComplete to the level's time limit minus the elapsed ticks; nextLevel adds it
	 * to the score and drawPassOver shows its digits.
	 */
	static int timeBonus;

	static byte spareByte3  = 0;

	static Image magneticImage           = null;
	static byte magneticWidth      = 0;
	static byte magneticHeight   = 0;
	static Image ballImage      = null;
	static byte   ballFrameWidth      = 0;
	static byte   ballHeight     = 0;
	/**
	 * Top-left of each ball sprite in pixels; the ball centre is ballX + ballRadius, ballY +
	 * ballRadius.
	 */
	static int[] ballX;
	static int[] ballY;
	/**
	 * Multiplier applied to the speed tables whenever a new velocity is computed; checkPaddleHit
	 * resets it to ballMaxSpeed at each paddle hit.
	 */
	static byte[] ballCurrentSpeed;
	static byte[] ballFrame;
	/**
	 * Speed a ball takes on its next paddle hit; the speed items set it to 8 or 4 for every slot.
	 */
	static byte[] ballMaxSpeed;
	/**
	 * 0 is a free slot, 1 a ball held on a magnetic paddle, 2 a flying ball and 3..10 the
	 * countdown after detonation. Only states 1 and 2 are drawn, but any nonzero state keeps
	 * updateGame from treating the balls as lost.
	 */
	static byte[] ballState;
	static byte   ballRadius;
	/**
	 * Per-tick pixel velocity, built as speed * table value and shifted right by 8 to drop the
	 * fixed-point fraction.
	 */
	static int[]  ballDx;
	static int[]  ballDy;
	/**
	 * Index 0..29 into the speed tables; a higher index means a more sideways path.
	 */
	static int[]  ballAngle;
	static byte   defaultHalfWidth = 20;
	/**
	 * Set to 1 when a paddle catches an item; drawPaddle uses it to pick the second spring frame
	 * and clears it after one draw.
	 */
	static byte[] paddleFlash;


	static byte   spareByte4  = 0;
	static byte   paddleHalfWidth      = 0;
	/**
	 * maxHalfWidth is a quarter of spring.png's width, so one spring frame (half the image) is
	 * exactly a long paddle. minHalfWidth sits as far below the default as maxHalfWidth sits above
	 * it. For a 100 px image that gives 25, an offset of 5 and a short half width of 15.
	 */
	static byte   maxHalfWidth       = 0;
	static byte   longPaddleOffset   = 0;
	static byte   minHalfWidth       = 0;
	static byte   springHeight         = 0;
	static byte   springFrameWidth      = 0;

	/**
	 * Fixed-point (×256) unit vectors filled by buildSpeedTables; the index is ballAngle.
	 */
	static int[] speedTableY;
	static int[] speedTableX;
	/**
	 * paddleX is the paddle centre and paddleY its top edge; index 1 is used only in split mode.
	 */
	static int[] paddleX;
	static int[] paddleY;
	/**
	 * Last brick a ball bounced off, or -1 after a wall or paddle bounce.
	 */
	static int[] ballBounceBrick;
	static final byte SPARE_11     = 11;
	static final byte SPARE_7       = 7;
	static final byte SPARE_26     = 26;
	static final byte SPARE_5       = 5;
	static final byte SPARE_26B    = 26;
	static final byte SPARE_6       = 6;
	/**
	 * One row per grid cell in reading order, index = row * 11 + column. [0] is the type (0
	 * empty), [1] and [2] the x and y of the card's top-left; loadLevelData fills the rows and the
	 * hit methods change only the type.
	 */
	static short [][] bricks;
	/**
	 * Each row is [frame counter, x, y]. A counter of 0 marks a free slot; values up to 8 are
	 * blasts and 9..14 card-change animations.
	 */
	static short [][] effects;

	static final int MAX_EFFECTS = 60;
	/**
	 * Neighbour indices waiting to be hit on the next tick, with pendingCountA/B as their lengths;
	 * see tickParity.
	 */
	static byte[] pendingBricksA;
	static byte   pendingCountA;
	static byte[] pendingBricksB;
	static byte   pendingCountB;
	static final byte MAX_BALLS  = 15;
	static final byte SPARE_17   = 17;
	static final byte SPACING   = 22;
	static Image blastImage   = null;
	static byte   blastFrameWidth;
	static byte   blastHeight;
	static Image changeImage  = null;
	static byte   changeFrameWidth;
	static byte   changeHeight;

	static Image toolsImage    = null;
	/**
	 * Each row is [type, x, y]. Types 1..10 are tools that applyItem applies, 11..15 give (type -
	 * 10) * 100 points, 16 gives a life, and 0 frees the slot.
	 */
	static int[][] fallingItems;
	static byte   toolFrameWidth;
	static byte   toolHeight;
	static final byte SPARE_3 = 3;
	/**
	 * Counts type 1..9 removals once more than three bricks of the level are down; every third one
	 * drops a random tool and resets the count.
	 */
	static byte   comboCount       = 0;
	/**
	 * Bricks counted toward levelInfo's total for the level; the level is complete when the two
	 * are equal.
	 */
	static byte   bricksDestroyed      = 0;
	/**
	 * bricksDestroyed at the last paddle touch or reset; the difference is the run length passed
	 * to spawnFallingItem.
	 */
	static byte   hitsAtLaunch         = 0;
	static final byte SPARE_5B    = 5;
	/**
	 * Number of cells read from the level file, empty cells included; loops over bricks stop here.
	 */
	static int      brickCount      = 0;
	static Image girlImage            = null;
	static int    girlWidth           = 0;
	static int    girlHeight          = 0;
	static int    girlX               = 0;
	static int    girlY               = 0;
	/**
	 * Per level, [bricks to clear, time limit in ticks], filled by loadLevelData.
	 */
	static int[][] levelInfo;

	static Image lifeImage   = null;
	static byte   lifeWidth;
	static byte   lifeHeight;
	static Image scoreDigitsImage        = null;
	static byte   scoreDigitWidth;
	static byte   scoreDigitHeight;
	static byte hudY = 8;
	/**
	 * Screen positions of the five score digits, ten-thousands first.
	 */
	static int[][] digitPositions = { {65,8}, {75,8}, {85,8}, {95,8}, {105,8} };
	static Image timeImage = null;
	static byte   timeWidth;
	static byte   timeHeight;
	/**
	 * level.png has twelve frames. Digit d is frame d + 2, and drawLevelBanner draws frames 0 and
	 * 1 on either side of the number.
	 */
	static Image numberImage = null;
	static byte                  numberWidth;
	static byte                  numberHeight;
	static Image passOverImage = null;
	static Image addBonusImage = null;
	static byte                  passOverWidth;
	static byte                  passOverHeight;
	/**
	 * Paints left for the level number; drawLevelBanner decrements it on each paint and
	 * launchFromPaddle clears it.
	 */
	static byte   bannerTimer = 20;
	/**
	 * gameOverDelay counts game-over ticks before name entry; endDelay counts the ticks the pass
	 * banner shows before nextLevel.
	 */
	static byte   gameOverDelay = 20;
	static byte endDelay = 20;
	static Image card0Image      = null;
	static Image card1Image      = null;
	static Image card2Image      = null;
	static Image card3Image      = null;
	static Image card4Image      = null;
	static byte   card1FrameWidth;
	static byte   card1Height;
	static byte   card2FrameWidth;
	static byte   card2Height;
	static byte   card3FrameWidth;
	static byte   card3Height;
	static byte   card4FrameWidth;
	static byte   card4Height;




   /**
   *	建構子
   */
	public GameCanvas( GameMIDlet m ) {

        // The arrays are allocated here with their fixed sizes before any resource loading,
        // because loadStepResources and the game methods index them directly. The thread is
        // started last, so its first tick sees a fully set-up canvas in STATE_INTRO.
        this.midlet = m;

	    // 77 bricks (7 rows of 11), 15 item slots, 2 paddles and 20 levels; the loops elsewhere use
	    // these sizes as literals.
	    bricks = new short[77][3];
	    effects = new short[MAX_EFFECTS][3];
	    pendingBricksA = new byte[90];
	    pendingBricksB = new byte[90];
	    ballX = new int[MAX_BALLS];
	    ballY = new int[MAX_BALLS];
	    ballFrame = new byte[MAX_BALLS];
	    ballBounceBrick = new int[MAX_BALLS];
	    ballState = new byte[MAX_BALLS];
	    ballCurrentSpeed = new byte[MAX_BALLS];
        ballMaxSpeed = new byte[MAX_BALLS];
	    fallingItems = new int[15][3];
	    ballDx = new int[MAX_BALLS];
	    ballDy = new int[MAX_BALLS];
	    ballAngle = new int[MAX_BALLS];
        speedTableY = new int[30];
        speedTableX = new int[30];
        paddleX = new int[2];
        paddleY = new int[2];
        paddleFlash = new byte[2];
        levelInfo = new int[20][2];
	    markedBricks = new byte[5];

		keyLockTimer   = 0;

		 // 初始化雙緩衝用的圖形對象
		bufferImage = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
		bufferGraphics = bufferImage.getGraphics();
		// Small system font used by drawOutlinedText and most text screens.
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		//開啟背光
		DeviceControl.setLights(0,100);

		// Starts at 1 so that loadHighScores can only raise it from the stored levels.
		unlockedLevels = 1;

		//試用版 不啟動聲音
		if (isTrial) soundEnabled = false;

		// coverLoaded false makes run load the menu resources during the intro; loadHighScores
		// below also restores soundEnabled from the stored records.
		coverLoaded          = false;
		loadIntroResources();
		state = STATE_INTRO;
		loadStep = 0;

        //讀取高分榜
		loadHighScores();

		//啟動動畫
        startThread();
	}




	// Thread 執行緒
	public void startThread() {
		// gameThread is static, so only the first call on any instance starts a loop.
		if( gameThread == null ) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}


/**
 * Draws ten filled circles of one colour at fixed offsets from (x, y), covering a strip about 59
 * px wide and 15 px tall.
 */
private void drawLogoBubbles(Graphics g, int x, int y, int color) {

		g.setColor(color);

		g.fillArc( x , (y+10) , 3 , 3 , 0,360);
		g.fillArc( (x+3) , (y+3) , 8 , 8 , 0,360);
		g.fillArc( (x+12) , (y+0) , 5 , 5 , 0,360);

		g.fillArc( (x+20) , (y+2) , 3 , 3 , 0,360);
		g.fillArc( (x+17) , (y+6) , 8 , 8 , 0,360);

		g.fillArc( (x+28) , (y+0) , 3 , 3 , 0,360);
		g.fillArc( (x+30) , (y+5) , 10 , 10 , 0,360);
		g.fillArc( (x+40) , (y+2) , 3 , 3 , 0,360);

		g.fillArc( (x+45) , (y+6) , 8 , 8 , 0,360);
		g.fillArc( (x+55) , (y+7) , 4 , 4 , 0,360);

	}


    // 繪製載入進度條
    private void drawLoadingBar(Graphics g) {

        // 背景
        g.setColor(COLOR_BLACK);
        g.setClip( 0 , 0 , SCREEN_WIDTH , SCREEN_HEIGHT );
        g.fillRect( 0 , 0 , SCREEN_WIDTH , SCREEN_HEIGHT );

        // 載入文字
        g.setFont( font );
        g.setColor( 0xFDFF2F );
		g.drawImage( loadingImage , (SCREEN_WIDTH - loadingImage.getWidth()) / 2 , 128 , 20 );

		// 進度條填充
		g.setColor( 0xE8E8D8 );
		// loadStep runs 0..20 during loading, so the filled width grows from 0 to 39 px; step 10,
		// for example, gives 10*39/20 = 19 px.
		g.fillRect( 87 , 137 , loadStep*39/20, 5 );

		g.setColor( 0x92896D );
		g.fillRect( 87 , 142 , loadStep*39/20, 2 );

		g.setColor( 0x311C01 );
		// Nine 1 px dark dividers at x 86..126 split the bar into 5 px cells.
		for( int i = 0 ; i < 9 ; i++ ) {
			g.fillRect( 86+(5*i) , 137 , 1 , 7 );
		}

    }


    // 初始畫面資源
	private void loadIntroResources() {
		 // All loads share one try block, so a failure skips every load after it. Each sound slot
		 // is filled only when empty, so calling the method again does not rebuild the sounds.
		 try{
			logo60Image = Image.createImage("/60logo.png");
			midletLogoImage = Image.createImage("/mlogo.png");
			boxImage = Image.createImage("/box.png");

			if( loadingImage == null ) {
				loadingImage = Image.createImage("/load.png");
			}

			// 遊戲音效
			if( sounds[0] == null ) sounds[0] = new Sound(loadResource("/hit.ott"), Sound.FORMAT_TONE);
			if( sounds[1] == null ) sounds[1] = new Sound(loadResource("/shoot.ott"), Sound.FORMAT_TONE);
			if( sounds[2] == null ) sounds[2] = new Sound(loadResource("/bomb.ott"), Sound.FORMAT_TONE);

		} catch(Exception e){
			e.printStackTrace();
			System.out.println("loadlogoRes Error "+e.getMessage());
		}

	}

    // 釋放初始畫面資源
	private void releaseIntroImages() {
	    logo60Image = null;
	    midletLogoImage = null;
        boxImage = null;
	}

    // 初始畫面繪圖
    private void drawIntro(Graphics g) {

		// 清除螢幕背景
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor(COLOR_WHITE); // 白色背景
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		// run increments introTimer on each tick. Ticks 0..9 show mlogo, ticks 10..39 show box
		// and, except in the trial, 60logo; after that only white remains until the menu takes
		// over.
		if( introTimer < 10 ) {
			// 顯示 mlogo.png (主logo)
			g.drawImage(midletLogoImage, 35, 60, 20);
		} else if( introTimer < 40 ) {
			// 顯示 box.png 和 60logo.png
			// 試用版不顯示60logo
			if (!isTrial) {
				g.drawImage(logo60Image, 35, 145, 20);
			}
			g.drawImage(boxImage, 40, 30, 20);
		}
    }


    // 初始畫面按鍵處理: 按任意鍵縮短等待時間
    private void onIntroKey(int keyCode) {
        // Jumps the timer to 15, so the next tick starts loading the menu resources; the menu
        // itself still waits until introTimer passes 40.
        introTimer = 15;
    }



	//載入main menu 資源
	private void loadMenuResources() {

		int altResAmount  = 0;
		int altResAmount2 = 0;

		// Images used on several screens are loaded only when null, while wel.png and menu.png are
		// reloaded on every call. Frame sizes are recomputed each time because loadStepResources
		// overwrites some of them. coverLoaded ends true only if every load succeeded, and that is
		// what lets run leave the intro.
		try{
			//prenext.png 不用釋放
			if (arrowImage == null) {
				arrowImage = Image.createImage("/prenext.png");
			}

			//load.png 不用釋放
			if (loadingImage == null) {
				loadingImage = Image.createImage("/load.png");
			}

			// tools.png
			if (toolsImage == null) {
				toolsImage = Image.createImage("/tools.png");
			}
            // tools.png holds ten frames, one per tool type 1..10.
            toolFrameWidth     = (byte)(toolsImage.getWidth()  / 10);
            toolHeight    = (byte)toolsImage.getHeight();


			// back.png
			if (backImage == null) {
			     backImage  = Image.createImage("/back.png" );
			}
	        backHalfWidth   = backImage.getWidth() / 2;
	        backHeight  = backImage.getHeight();

	        // 載入選單資源
			welcomeImage  = Image.createImage("/wel.png");
			menuImage = Image.createImage("/menu.png");

			// menuicon.png
			if (menuIconImage == null) {
                menuIconImage = Image.createImage("/menuicon.png");
			}
            iconFrameWidth  = (byte)(menuIconImage.getWidth() / 3);
			iconHeight = (byte)menuIconImage.getHeight();

			// cmdfront.png
		    if (frontButtonImage == null) {
                frontButtonImage = Image.createImage("/cmdfront.png");
		    }
    		frontWidth  = (byte)frontButtonImage.getWidth();
    		frontFrameHeight = (byte)(frontButtonImage.getHeight() / 8);


			iconFrame = 0;
			menuItemWidth   = (menuImage.getWidth() / MENU_ITEM_COUNT);
			menuItemHeight  = menuImage.getHeight();

			coverLoaded = true;

		}catch(Exception e){
			System.out.println("loadCoverRes "+e);
			coverLoaded = false;
		}
	}

 	// 釋放welcome 與 menu類別的圖片
	private void releaseWelcomeImages() {
    	welcomeImage = null;
	    menuImage = null;
	}

	// 主選單
    private void drawMainMenu(Graphics g) {

		g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
		g.drawImage(welcomeImage, 0 , 0, 20);


        // Clips to a window one frame wide and shifts the strip left by mainMenuIndex frames, so
        // only that entry shows. With 60 px frames the window starts at x 58, and entry 2 draws
        // the strip at 58 - 120.
        g.setClip((SCREEN_WIDTH-menuItemWidth)/2, 185, menuItemWidth  , menuItemHeight);
        g.drawImage(menuImage, (SCREEN_WIDTH-menuItemWidth)/2 - mainMenuIndex * menuItemWidth, 185, 20);

		int RES_FONT_ICON_X = 45;
		int RES_FONT_ICON_Y = 185;
        g.setClip(RES_FONT_ICON_X, RES_FONT_ICON_Y, iconFrameWidth, iconHeight);
        g.drawImage(menuIconImage, RES_FONT_ICON_X - iconFrame * iconFrameWidth, RES_FONT_ICON_Y, 20);

		// Places the second icon as far from the right edge as the first is from the left.
		int RES_FONT_ICON_X2 = SCREEN_WIDTH-RES_FONT_ICON_X-iconFrameWidth;
        g.setClip(RES_FONT_ICON_X2, RES_FONT_ICON_Y, iconFrameWidth, iconHeight);
        g.drawImage(menuIconImage, RES_FONT_ICON_X2 - iconFrame * iconFrameWidth, RES_FONT_ICON_Y, 20);

        // 圖示動畫影格循環
        if (iconFrame < 2) {
            iconFrame++;
        } else {
            iconFrame = 0;
        }


	}


	// 只處理主選單的按鍵
    private void onMainMenuKey(int keyCode) {

		// Both arrows wrap within 0..6.
		if( keyCode == KEY_LEFT_ARROW ) {
			mainMenuIndex--;
			if( mainMenuIndex < 0 ) mainMenuIndex = 6;
		}
		if( keyCode == KEY_RIGHT_ARROW ) {
			mainMenuIndex++;
			if( mainMenuIndex > 6 ) mainMenuIndex = 0;
		}

		// 確定
		if( keyCode == KEY_SOFTKEY1 || keyCode == KEY_SOFTKEY3 ) {
			// In the trial, entries 1, 3 and 5 do nothing. Entry 0 always starts from level 1, and
			// entry 6 leaves through exitToMidlet, which saves the scores first.
			switch( mainMenuIndex ) {
			case 0: // 開始遊戲
				state=STATE_LOADING;
				selectedLevel = 1;
	     		break;
			case 1: // 選關
				if (!isTrial) {
					previousState = state;
					state=STATE_LEVEL_SELECT;
				}
				break;
			case 2: // 說明
				previousState = state;
				state=STATE_HELP;
				break;
			case 3: // 選項
				if (!isTrial) {
					previousState = state;
					state=STATE_OPTIONS;
				}

				break;
			case 4: // 高分榜
		        previousState = state;
				state=STATE_SCORES;
				break;
			case 5: // 關於
				if (!isTrial) {
					previousState = state;
					state=STATE_ABOUT;
				}
				break;
			case 6: // 結束
				exitToMidlet();
				break;
			}
		}
	}



	//返回主選單
	private void returnToMenu() {
		// Game images are released before loadMenuResources, so the tools, menu icon and button
		// images it needs are loaded again; mainMenuIndex returns to the first entry.
		releaseBannerImages();
		releaseGameImages();
		loadMenuResources();
	    state = STATE_MAIN_MENU;
	    mainMenuIndex = 0;

		System.gc();

	}



	/***************************************************
	 *  說明畫面相關函數
	 ***************************************************/

	private void drawHelp(Graphics g) {

		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor(COLOR_BLACK);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		// Right half of back.png, at the right soft key.
		g.setClip(142, 180, backHalfWidth, backHeight);
		g.drawImage(backImage, 142 - backHalfWidth, 180, 20);

		g.setColor(COLOR_WHITE);
		g.setFont(font);
		g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);

		switch(helpPage){
		case 1:
		      drawOutlinedText(g, "游戏简介", 0x798AB6, COLOR_CYAN, 88, 15, Graphics.TOP | Graphics.HCENTER);
		      drawOutlinedText(g, "传说中有一种神奇的",0xDEF6DD,0x24460D,10,40,Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "游戏，它可以帮助你",0xDEF6DD,0x24460D,10,60,Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "俘获少女的芳心，",0xDEF6DD,0x24460D,10,80,Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "这就是爆裂麻雀！用",0xDEF6DD,0x24460D,10,100,Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "你的机敏和智慧去通",0xDEF6DD,0x24460D,10,120,Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "过一次次的考验吧，",0xDEF6DD,0x24460D,10,140,Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "你的梦想将会实现！",0xDEF6DD,0x24460D,10,160,Graphics.TOP | Graphics.LEFT);

		      break;
		case 2:
		      drawOutlinedText(g, "操作说明", 0x798AB6, COLOR_CYAN, 88, 15, Graphics.TOP | Graphics.HCENTER);
              drawOutlinedText(g, "方向左右控制移动", 0xDEF6DD, 0x24460D, 10, 40, Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "5键发射", 0xDEF6DD, 0x24460D,10, 60, Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "9键自爆", 0xDEF6DD, 0x24460D,10, 80, Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "左功能键  ：选择", 0xDEF6DD, 0x24460D,10, 100, Graphics.TOP | Graphics.LEFT);
			  drawOutlinedText(g, "右功能键  ：返回", 0xDEF6DD, 0x24460D, 10, 120, Graphics.TOP | Graphics.LEFT);
		      break;
		case 3:
		      drawOutlinedText(g, "道具说明", 0x798AB6, COLOR_CYAN,88, 30, Graphics.TOP | Graphics.HCENTER);
			  // Lays the tool frames out three per row, frame 3*j + i at column i of row j, next
			  // to the labels drawn below.
			  for(int j=0;j<4;j++){
		         for(int i=0;i<3;i++){
		            g.setClip(15+50*i,65+30*j,toolFrameWidth,toolHeight);
		            g.drawImage(toolsImage,15+50*i - (3*j+i) * toolFrameWidth, 65+30*j, 20);
                 }
		      }
		      g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		      drawOutlinedText(g, "加速", 0xDEF6DD, 0x24460D, 35, 65, Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "减速", 0xDEF6DD, 0x24460D, 85, 65, Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "变长", 0xDEF6DD, 0x24460D, 135, 65, Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "变短", 0xDEF6DD, 0x24460D, 35, 95, Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "分身", 0xDEF6DD, 0x24460D, 85, 95, Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "反向", 0xDEF6DD, 0x24460D, 135, 95, Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "磁力", 0xDEF6DD, 0x24460D, 35, 125, Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "伸缩", 0xDEF6DD, 0x24460D, 85, 125, Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "3球", 0xDEF6DD, 0x24460D, 135, 125, Graphics.TOP | Graphics.LEFT);
			  drawOutlinedText(g, "加命", 0xDEF6DD, 0x24460D, 35, 155, Graphics.TOP | Graphics.LEFT);

		      break;
		case 4:
		      g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		      drawOutlinedText(g, "“满”，加分100", 0xDEF6DD, 0x24460D, 15, 40, Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "“役”，加分200", 0xDEF6DD, 0x24460D, 15, 60, Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "“倍”，加分300", 0xDEF6DD, 0x24460D, 15, 80, Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "“翻”，加分400", 0xDEF6DD, 0x24460D, 15, 100, Graphics.TOP | Graphics.LEFT);
		      drawOutlinedText(g, "“跳”，加分500", 0xDEF6DD, 0x24460D, 15, 120, Graphics.TOP | Graphics.LEFT);
			  drawOutlinedText(g, "“色”，加一次命", 0xDEF6DD, 0x24460D, 15, 140, Graphics.TOP | Graphics.LEFT);
		      break;
		}
		if (helpPage < HELP_PAGE_COUNT) {
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			// The arrow strip is clipped to a 6×11 window; drawing it 12 px further left shows the
			// pressed look for one paint. The previous-page arrow uses the same 12 px shift.
			g.clipRect(164, 100, 6, 11);
            if (nextArrowPressed == 1) {
				        g.drawImage(arrowImage, 146, 100, 20);
						nextArrowPressed = 0;
			} else {
				g.drawImage(arrowImage, 158, 100, 20);
			}
		}

		if (helpPage > 1) {
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.clipRect(5, 100, 6, 11);
            if (prevArrowPressed == 1) {
				        g.drawImage(arrowImage, -7, 100, 20);
						prevArrowPressed = 0;
			} else {
				g.drawImage(arrowImage, 5, 100, 20);
			}
		}

	}

	/**
	 * keyPressed also sends level-select keys here after onLevelSelectKey. In level select, the
	 * right soft key therefore also resets helpPage and returns to previousState through this
	 * method.
	 */
	private void onHelpKey(int keyCode) {

		// The arrow flags are set only when the page actually moves, so pressing past the first or
		// last page shows no press.
		if( keyCode == KEY_LEFT_ARROW ) {
			helpPage--;
			if( helpPage < 1 ){
				helpPage = 1;
			} else {
				prevArrowPressed = 1;
			}

		}

		if( keyCode == KEY_RIGHT_ARROW ) {
		    helpPage++;
			if( helpPage > HELP_PAGE_COUNT ){
				helpPage = HELP_PAGE_COUNT;
			} else {
				nextArrowPressed = 1;
			}
		}

		// 右功能鍵返回選單
		if (keyCode == KEY_SOFTKEY2) {
		   helpPage=1;
		   state = previousState;
		   mainMenuIndex = 0;
        }
	}


            /******************************************************
	    *  通用函式
            ******************************************************/
            // 繪製按鈕框架
    private void drawButtonFrame(Graphics g, int x, int y, int width, int height) {
		// Draws a framed box from black, orange and blue rectangles at fixed offsets inside (x, y,
		// width, height).
		g.setColor(COLOR_BLACK);
        g.fillRect(x, y, width-3, 4);
		g.fillRect(x+width-4, y+1, 4, height-3);
		g.fillRect(x, y, 4, height-3);
		g.fillRect(x+3, y+height-5, width-5, 5);
		g.fillRect(x+2, y+height-2, 1, 1);
		g.setColor(0xFF4300);
		g.fillRect(x+1, y+1, width-4, 1);
		g.fillRect(x+width-3, y+2, 1, height-4);
		g.fillRect(x+2, y+height-4, width-4, 2);
		g.fillRect(x+1, y+1, 1, height-4);
		g.fillRect(x+2, y+2, 1, 1);
		g.fillRect(x+width-4, y+2, 1, 1);
		g.fillRect(x+2, y+height-5, 1, 1);
		g.setColor(0x0037D9);
		g.fillRect(x+4, y+4, width-8, height-9);
		g.setColor(136, 136, 136);
		g.fillRect(x+1, y+height-3, 1, 1);
    }


	/**
	 * Draws the string four times, offset by one pixel, in the outline colour, then once on top in
	 * the text colour. It always switches to the shared small font and resets the clip to the full
	 * screen. A font set on g beforehand is therefore replaced, and callers must set any clip
	 * again afterwards.
	 */
	public static final void drawOutlinedText(Graphics g, String s, int outlineColor, int textColor, int x, int y, int anchor) {
		g.setFont(font);

		// 繪製文字外框
		g.setColor(outlineColor);
		g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
		g.drawString(s, x-1 , y,   anchor);
		g.drawString(s, x+1 , y,   anchor);
		g.drawString(s, x   , y-1, anchor);
		g.drawString(s, x   , y+1, anchor);

		// 繪製文字
		g.setColor(textColor);
		g.drawString(s, x   , y, anchor);
	}


	//藉由繪製四個角的圓形與矩形來組成一個含有圓角的矩形
	private static final void drawRoundRect(Graphics g, int x, int y, int width, int height, int r, int color) {
		// r is the diameter of the corner circles and d half of it. The three rectangles fill the
		// top strip between the corners, the full-width middle band and the bottom strip; with r =
		// 30 the corners are 30 px circles and the strips 15 px tall.
		int d = r / 2;
		g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
		g.setColor(color);
		g.fillArc(x, y, r, r, 0, 360);
		g.fillArc(x + width - r, y, r, r, 0, 360);
		g.fillArc(x, y + height - r, r, r, 0, 360);
		g.fillArc(x + width - r, y + height - r, r, r, 0, 360);
		g.fillRect(x + d, y, width - r, d);
		g.fillRect(x, y + d, width, height - r);
		g.fillRect(x + d, y + height - d, width - r, d);
	}

	 //排行榜讀取
	private void loadHighScores() {

		RecordStore rs = null;
		try {

			// Opened with create true, so a first run gets an empty store and takes the else
			// branch, which writes five placeholder entries.
			rs = RecordStore.openRecordStore("Hiscore", true);
			if (rs.getNumRecords()>0) {

				for( int i = 0; i < maxScores; i++ ) {

					// Record ids start at 1, so entry i lives in record i+1; the fields are read
					// in the order saveHighScores writes them.
					byte[] bytes = rs.getRecord(i+1);
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes,0,bytes.length));
					scoreValues[i] = dis.readInt();
					scoreLevels[i] = dis.readInt();
					scoreNames[i]  = dis.readUTF();
					// Every record carries the sound flag, and the value from the last record read
					// is the one kept.
					soundEnabled    = dis.readBoolean();

					if (scoreLevels[i] > unlockedLevels) {
						unlockedLevels = scoreLevels[i];
					}
				}

			} else {
				// 建立初始排行榜資料
				for( int i = 0; i < maxScores; i++ ) {
					scoreValues[i] = 0;
					scoreNames[i]  = "N/A";
					scoreLevels[i] = 0;
				}

				saveHighScores(true);
			}

		} catch(Exception e) {

			// Any failure, such as a store with fewer than five records, lands here, and the
			// entries already read are kept. The store is closed and deleted so the next load
			// starts fresh; the second close in the finally block has its exception ignored.
			System.out.println("create score error "+e);

			// Entries that were not read get the placeholder name, so the table can be drawn.
			for( int i = 0; i < maxScores; i++ ) {
				if( scoreNames[i] == null ) scoreNames[i] = "N/A";
			}

			try {

				if (rs!=null) rs.closeRecordStore();
				RecordStore.deleteRecordStore("Hiscore");

			} catch(Exception ex) {
				System.out.println("rs close error "+ex);
			}


		} finally {

			try {

				if (rs!=null) rs.closeRecordStore();

			} catch(Exception e) {
			}
		}
	}


	/**
	 * Called from onNameEntryKey with currentLevel as level.
	 */
	private void insertScore( int score,
			int level,
			String name) {
		int position = -1;

		for( int i = 0; i < maxScores; i++ ) {

			// Ties are placed above the older equal entry. With 500, 400, 300, 0, 0, a score of
			// 400 goes to index 1 and the old 400 moves to index 2.
			if( score >= scoreValues[i] ) {
				position = i;
				break;
			}
		}

		if( position >= 0 ) {

			// Shifts everything below the insertion point down one place; the last entry drops
			// off.
			for( int i = maxScores-1; i > position; i-- ) {
				scoreValues[i] = scoreValues[i-1];
				scoreLevels[i] = scoreLevels[i-1];
				scoreNames[i]  = scoreNames[i-1];
			}

			scoreValues[position] = score;
			// Stores level+1. A game that ends on level 4 stores 5, which later lets level select
			// offer levels up to 4.
			scoreLevels[position] = level+1;
			scoreNames[position]  = name;

			saveHighScores(false);
		}
	}


	// 本函式會將高分資料寫入RecordStore
	private void saveHighScores(boolean create) {

		RecordStore rs = null;
		try {

			// With create true every entry is appended as a new record. That is only correct for
			// an empty store, where the ids come out as 1..5. A store that loadHighScores deleted
			// comes back empty, so entries past its records are appended too.
			rs = RecordStore.openRecordStore("Hiscore", true);

			// Each entry is serialised into its own byte array, in the field order that
			// loadHighScores reads.
			for( int i = 0; i < maxScores; i++ ) {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeInt( scoreValues[i] );
				dos.writeInt( scoreLevels[i] );
				dos.writeUTF( scoreNames[i]  );
				dos.writeBoolean(soundEnabled); //儲存音效開關
				dos.flush();
				dos.close();

				byte[] bytes = baos.toByteArray();

				// Existing records are overwritten in place and missing ones are appended; ids
				// match indexes only when the store holds records 1..i.
				if (create || rs.getNumRecords() <= i) {
					rs.addRecord(bytes, 0, bytes.length); // add new record
				} else {
					rs.setRecord(i+1, bytes, 0, bytes.length);
				}

				// Saving also raises unlockedLevels, so a newly stored level takes effect at once.
				if (scoreLevels[i] > unlockedLevels) {
					unlockedLevels = scoreLevels[i];
				}
			}

		} catch(Exception e) {
			System.out.println("save score error "+e);
		} finally {

			try {

				if (rs!=null) rs.closeRecordStore();

			} catch(Exception e) {
			}
		}
	}

	 //檢查分數是否能進入排行榜
	private boolean isHighScore(int score) {

		// Strictly greater, unlike insertScore's >=, so a score equal to the lowest entry is not
		// offered name entry. With 500, 400, 300, 0, 0, a score of 1 qualifies and a score of 0
		// does not.
		for( int i = 0; i < maxScores; i++ ) {

			if( score > scoreValues[i] ) {
				return true;
			}
		}

		return false;
	}

    //顯示名稱輸入畫面
	private void drawNameEntry(Graphics g) {
		// 閃爍游標
		cursorBlink = !cursorBlink;
		// cursorBlink toggles on every paint, so the active letter shows on alternate paints.
		drawRoundRect(g,30,30,116,138,30,0x035F8D);
		g.setColor( COLOR_WHITE );
		g.setFont( font );
		// (SCREEN_WIDTH - width) >> 1 centres the title; the subtraction binds before the shift.
		g.drawString("进入排行榜",SCREEN_WIDTH-font.stringWidth("进入排行榜")>>1,50,Graphics.TOP | Graphics.LEFT );
		g.drawString("请输入名字:",35,70,Graphics.TOP | Graphics.LEFT);
		g.drawString("左右键更改姓名",35,110,Graphics.TOP | Graphics.LEFT);
		g.drawString("按左软键保存",35,130,Graphics.TOP | Graphics.LEFT);

		// The letter under the cursor is written from currentChar here, during paint.
		// onNameEntryKey builds the name from these fields, so each letter holds the value last
		// painted. currentChar is not reset when the cursor moves, so the next letter starts from
		// the previous one's value.
		switch( nameCursor ) {

		case 0:
			nameFirst = (char)currentChar;
			if(cursorBlink) g.drawString( ""+nameFirst,75,90, Graphics.TOP | Graphics.LEFT );
			g.drawString(""+nameSecond,85,90, Graphics.TOP | Graphics.LEFT );
			g.drawString(""+nameThird,95,90, Graphics.TOP | Graphics.LEFT );
			break;

		case 1:
			nameSecond = (char)currentChar;
			if(cursorBlink) g.drawString( ""+ nameSecond ,85,90, Graphics.TOP | Graphics.LEFT );
			g.drawString(""+nameFirst,75,90, Graphics.TOP | Graphics.LEFT );
			g.drawString(""+nameThird,95,90, Graphics.TOP | Graphics.LEFT );

			break;

		default:
			nameThird = (char)currentChar;
			if(cursorBlink) g.drawString( ""+nameThird ,95,90, Graphics.TOP | Graphics.LEFT );
			g.drawString(""+nameSecond,85,90, Graphics.TOP | Graphics.LEFT );
			g.drawString(""+nameFirst,75,90, Graphics.TOP | Graphics.LEFT );

			break;
		}

		// Left half of back.png, at the left soft key.
		g.setClip(  22, 190, backHalfWidth, backHeight);
		g.drawImage(backImage, 22, 190, 20);
	}


	//把數字左補零成指定位數的字串,超過位數則全顯示為9
	private String padNumber( int number, int digits ) {

		// padNumber(42, 6) gives "000042"; a number with more digits than allowed, such as 1234567
		// with 6, gives "999999".
		String s = "";
		int n = digits - ((String.valueOf(number)).length());

		if( n < 0 ) {

			for( int i = 0; i < digits; i++ ) {
				s = s+"9";
			}

		} else {

			for( int i = 0; i < n; i++ ) {
				s = s+"0";
			}

			s = s + number;
		}

		return s;
	}


	//For 排行榜
	private void onScoreKey( int keyCode ) {
		// Only the right soft key leaves, back to previousState.
		if (keyCode == KEY_SOFTKEY2) {
			state = previousState;
		}
	}


    //高分榜繪製函式
    private void drawHighScores(Graphics g) {

		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor(COLOR_BLACK);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT );

		g.setFont(font);
		g.setColor(COLOR_WHITE);

  	// 置中顯示標題
  	int titleX = (SCREEN_WIDTH - font.stringWidth("排行榜")) >> 1;

  	// 計算垂直置中的起始位置
  	int startY = (SCREEN_HEIGHT - ((font.getHeight()+5) * 6)) >> 1;
  	int y = startY;

  	// 繪製標題
  	drawOutlinedText(g, "排行榜", 0x798AB6, COLOR_CYAN, titleX, y-8, Graphics.TOP | Graphics.LEFT);

  	// 繪製玩家名稱行 (白色)
  	int nameX = 68; // 玩家名稱X座標

		// Names are drawn right-aligned ending at x 68 in one pass. Scores are drawn left-aligned
		// from x 98 in a second pass that restarts y, so both columns share the same rows.
		for( int i = 0; i < maxScores; i++ ) {
			y += font.getHeight()+5;
			g.drawString(scoreNames[i], nameX, y, Graphics.TOP | Graphics.RIGHT);
      		g.drawString( "...", nameX+5, y-3, Graphics.TOP | Graphics.LEFT );
    	}

    	// 繪製分數行 (紅色)
    	g.setColor(COLOR_RED); // 紅色
    	y = startY;
  	int scoreX = 98; // 分數X座標

		for( int i = 0; i < maxScores; i++ ) {
			y += font.getHeight()+5;
			// Scores are padded to six digits.
			g.drawString(padNumber(scoreValues[i],6), scoreX, y, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(  142, 190, backHalfWidth, backHeight);
		g.drawImage(backImage, 142 - backHalfWidth, 190, 20);
	}


	/*******************************************************
	*  試用版繪圖相關
	* ******************************************************/
	private void drawTrialEnd(Graphics g) {

        // Shown after level 3 in the trial; keyPressed sends any key in this state to
        // returnToMenu.
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(COLOR_BLACK);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawRoundRect(g,30,30,116,138,30,0x035F8D);
        g.setColor(COLOR_WHITE);
        g.setFont(Font.getDefaultFont());
        g.drawString("测试版结束", 50,80, Graphics.TOP | Graphics.LEFT  );
        g.drawString("任意键返回主菜单", 40,110, Graphics.TOP | Graphics.LEFT  );
	}


	/*******************************************************
	*  選關畫面更新相關
	* ******************************************************/
	private void drawLevelSelect(Graphics g) {

		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor(COLOR_BLACK);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		drawRoundRect(g,30,40,116,128,20,0x035F8D);

		g.setColor(COLOR_WHITE);
		g.setFont(Font.getDefaultFont());
		// drawOutlinedText switches back to the small font, so the default font set above does not
		// apply to these lines.
		drawOutlinedText(g, "选择继续关卡", COLOR_BLACK, COLOR_CYAN, 88,80,Graphics.TOP | Graphics.HCENTER);
		drawOutlinedText(g, "第 "+selectedLevel+" 关", COLOR_BLACK, COLOR_CYAN, 88,100,Graphics.TOP | Graphics.HCENTER);
		drawOutlinedText(g, "左右键选择", COLOR_BLACK, COLOR_CYAN, 88,120,Graphics.TOP | Graphics.HCENTER);

		g.setClip( 0,0,SCREEN_WIDTH,SCREEN_HEIGHT);

		g.setClip(  22, 180, backHalfWidth, backHeight);
		g.drawImage(backImage, 22, 180, 20);

		g.setClip(  142, 180, backHalfWidth, backHeight);
		g.drawImage(backImage, 142 - backHalfWidth, 180, 20);

	}

	private void drawOptions(Graphics g) {

		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor(COLOR_BLACK);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		g.setClip(22, 190, backHalfWidth, backHeight);
		g.drawImage(backImage, 22, 190, 20);

	    g.setClip(142, 190, backHalfWidth, backHeight);
		g.drawImage(backImage, 142 - backHalfWidth, 190, 20);

		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		int baseX  = 26;
		int buttonX = baseX + 40;
		int iconX  = baseX + 13;
        g.setClip(iconX , 101, iconFrameWidth, iconHeight);
        g.drawImage(menuIconImage, iconX - iconFrame * iconFrameWidth, 101, 20);

        // 圖示動畫影格循環
        if (iconFrame < 2) {
            iconFrame++;
        } else {
            iconFrame = 0;
        }

		g.setClip(buttonX , 100, frontWidth, frontFrameHeight);

		// 音效開關圖示影格
		int soundFrame;
		// Frame 2 of cmdfront.png is shown when sound is on and frame 7 when it is off.
		if (soundEnabled) {
        	soundFrame = 2;
		} else {
		    soundFrame = 7;
		}
		g.drawImage(frontButtonImage, buttonX, 100 - soundFrame * frontFrameHeight, 20);


	}

	private void onOptionsKey(int keyCode) {

		// 確定鍵切換選項
	    if (keyCode == KEY_SOFTKEY1 || keyCode == KEY_SOFTKEY3) {
			// Case 0 toggles sound and stops anything playing; case 1 toggles vibration, which
			// vibrate checks.
			switch(optionsCursor) {
			case 0:
			     soundEnabled = !soundEnabled;
			     stopSounds();
			     break;

			case 1:
			     vibrationEnabled = !vibrationEnabled;
			     break;

			}

	    }

		// 右功能鍵返回選單
		if (keyCode == KEY_SOFTKEY2) {
		   state = previousState;
		   mainMenuIndex = 0;
		   optionsCursor = 0;
       }

	}


	/**
	 * The selection stays between 1 and unlockedLevels - 1. Confirming goes to loading, where step
	 * 1 copies selectedLevel into currentLevel.
	 */
	private void onLevelSelectKey(int keyCode) {
		switch (keyCode) {
		case KEY_SOFTKEY2:
			mainMenuIndex = 0;
			state = previousState;
			break;

		case KEY_SOFTKEY1:
			state = STATE_LOADING;
			break;

		case KEY_SOFTKEY3:
			state = STATE_LOADING;
			break;

		case KEY_RIGHT_ARROW:
			// Re-reads the store so unlockedLevels is current. The sound flag in the records may
			// be older than the one set in options, so that one is kept.
			boolean sound = soundEnabled;
			loadHighScores();
			soundEnabled = sound;
			// With unlockedLevels 5, repeated presses stop at 4. With unlockedLevels 1 the cap
			// gives 0, and the floor below lifts it back to 1.
			selectedLevel++;
			if( selectedLevel > (unlockedLevels - 1) ) {
				selectedLevel = (byte)(unlockedLevels - 1);
			}

			if( selectedLevel < 1 ) {
				selectedLevel = 1;
			}

			// 試用版只能玩前3關
			if (isTrial && selectedLevel > 3) {
				selectedLevel = 3;
			}

			break;

		case KEY_LEFT_ARROW:

			selectedLevel--;

			if( selectedLevel < 1 ) {
				selectedLevel = 1;
			}

			break;
		}
	}

	private void drawAbout(Graphics g) {

		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor(COLOR_BLACK);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		// 返回按鈕
		g.setClip(  142, 180, backHalfWidth, backHeight);
		g.drawImage(backImage, 142 - backHalfWidth, 180, 20);

		g.setColor(COLOR_WHITE);
		g.setFont(font);
		g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);

		// Only page 1 exists.
		switch(aboutPage) {

		case 1:
			drawOutlinedText(g, "关 于", 0x798AB6, COLOR_CYAN, 88, 25, Graphics.TOP | Graphics.HCENTER);
			drawOutlinedText(g, "示例游戏工作室", 0x798AB6, COLOR_CYAN, 10, 50, Graphics.TOP | Graphics.LEFT);
			drawOutlinedText(g, "游戏开发部", 0x798AB6, COLOR_CYAN, 10, 70, Graphics.TOP | Graphics.LEFT);
			drawOutlinedText(g, "网址：http://", 0x798AB6, COLOR_CYAN, 10, 90, Graphics.TOP | Graphics.LEFT);
			drawOutlinedText(g, "www.game-studio.example", 0x798AB6, COLOR_CYAN,10, 110, Graphics.TOP | Graphics.LEFT);
			drawOutlinedText(g, "客服电话及邮箱：", 0x798AB6, COLOR_CYAN,10, 130, Graphics.TOP | Graphics.LEFT);
			drawOutlinedText(g, "000-00000000", 0x798AB6, COLOR_CYAN, 10, 150, Graphics.TOP | Graphics.LEFT);
			drawOutlinedText(g, "service@game-studio.example", 0x798AB6, COLOR_CYAN, 10, 170, Graphics.TOP | Graphics.LEFT);

			break;

		}
	}

	//For關於畫面
	private void onAboutKey( int keyCode ) {
		if (keyCode == KEY_SOFTKEY2) {
				aboutPage=1;
			   state = previousState;
			   mainMenuIndex = 0;
        }
	}


	//繪製遊戲中的選單內容
	private void drawStageMenu(Graphics g) {

        // 選單Image 位置
        int MENU_IMAGE_X = 26;
		int MENU_IMAGE_Y = 30;

		int FONT_IMAGE_X = MENU_IMAGE_X+40;
		int FONT_IMAGE_Y = MENU_IMAGE_Y+10;
		int RES_FONT_GAP = 20;
		int RES_FONT_ICON_X = MENU_IMAGE_X+13;
		int RES_FONT_ICON_Y = MENU_IMAGE_Y+11+menuCursor*RES_FONT_GAP;


		// Renders the full game frame first, so the paused game shows around the dialog, then
		// redraws the background inside the dialog area to hide game objects there. drawGame
		// advances effects, the level banner and the paddle flash, so these keep animating while
		// the menu is open.
		drawGame(g);
		g.setClip(MENU_IMAGE_X, MENU_IMAGE_Y, dialogImage.getWidth(), dialogImage.getHeight());
		g.drawImage(bufferImage,0, 0, 20);
		g.drawImage(dialogImage, MENU_IMAGE_X, MENU_IMAGE_Y, 20);

		g.setClip(RES_FONT_ICON_X, RES_FONT_ICON_Y, iconFrameWidth, iconHeight);
        g.drawImage(menuIconImage, RES_FONT_ICON_X - iconFrame * iconFrameWidth, RES_FONT_ICON_Y, 20);

        // 圖示動畫影格循環
        if (iconFrame < 2) {
            iconFrame++;
        } else {
            iconFrame = 0;
        }

		// Row i shows frame i of the button strips. The sound row (2) and the selected row are
		// skipped here and drawn afterwards.
		for(int i = 0; i < 7; i++) {
		    g.setClip(FONT_IMAGE_X, FONT_IMAGE_Y + i * RES_FONT_GAP, frontWidth, frontFrameHeight);
        	if (i == 2 || i == menuCursor) continue;

        	g.drawImage(backButtonImage, FONT_IMAGE_X, FONT_IMAGE_Y + i * RES_FONT_GAP - i * frontFrameHeight, 20);
		}

		g.setClip(FONT_IMAGE_X, FONT_IMAGE_Y + menuCursor * RES_FONT_GAP, frontWidth, frontFrameHeight);
		// The selected row comes from cmdfront.png and the others from cmdback.png. The sound row
		// uses frame 7 or 2 by the sound flag, from the strip that matches whether it is selected.
		if (menuCursor != 2) {
           g.drawImage(frontButtonImage, FONT_IMAGE_X, FONT_IMAGE_Y + menuCursor * RES_FONT_GAP - menuCursor * frontFrameHeight, 20);
		   g.setClip(FONT_IMAGE_X, FONT_IMAGE_Y + 2 * RES_FONT_GAP, frontWidth, frontFrameHeight);

		   // 音效開關項目 (影格7:關, 影格2:開)
		   if (!soundEnabled) {
			   g.drawImage(backButtonImage, FONT_IMAGE_X, FONT_IMAGE_Y + 2 * RES_FONT_GAP - 7 * frontFrameHeight, 20);
			} else {
			   g.drawImage(backButtonImage, FONT_IMAGE_X, FONT_IMAGE_Y + 2 * RES_FONT_GAP - 2 * frontFrameHeight, 20);
			}
		} else {
		    if (!soundEnabled) {
			   g.drawImage(frontButtonImage, FONT_IMAGE_X, FONT_IMAGE_Y + 2 * RES_FONT_GAP - 7 * frontFrameHeight, 20);
			} else {
			   g.drawImage(frontButtonImage, FONT_IMAGE_X, FONT_IMAGE_Y + 2 * RES_FONT_GAP - 2 * frontFrameHeight, 20);
			}

		}


		g.setClip(22, 190, backHalfWidth, backHeight);
		g.drawImage(backImage, 22, 190, 20);

		g.setClip(142, 190, backHalfWidth, backHeight);
		g.drawImage(backImage, 142 - backHalfWidth, 190, 20);

		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

	}


	private void onStageMenuKey( int keyCode ) {

		// Up and down wrap within the seven rows.
		if( keyCode == KEY_UP_ARROW ) {

			// Decrease menu
			menuCursor--;
			if( menuCursor < 0 ) menuCursor = 6;

		}

		if( keyCode == KEY_DOWN_ARROW ) {

			// Increase menu
			menuCursor++;
			if( menuCursor > 6 ) menuCursor = 0;

		}

		if( keyCode == KEY_SOFTKEY1 || keyCode == KEY_SOFTKEY3 ) {

			// Check menu option
			switch( menuCursor ) {

			// Resumes play but keeps menuCursor, whereas the right soft key also resets it.
			case 0:
				state = STATE_GAME;
  		   		System.gc();
				break;

			case 1:
				previousState = state;
				state = STATE_HELP;
				break;

			case 2:
				// 音效控制旗標
				if (!isTrial) {
				   soundEnabled = !soundEnabled;
			       stopSounds();
				}
				break;
			case 3:
				previousState = state;
				state = STATE_SCORES;
				break;

			case 4:
				if (!isTrial) {
					previousState = state;
					state = STATE_ABOUT;
				}
				break;

			case 5:
				// Returns to the main menu and drops the current game.
				returnToMenu();
				break;

			case 6:
				exitToMidlet();
				break;
			}
		}

		if (keyCode == KEY_SOFTKEY2) {
		   state = STATE_GAME;
  		   System.gc();
		   menuCursor = 0;
        }
	}


	//遊戲被中斷時
	protected void hideNotify() {
		// 控制只會進入目前狀態一次
		if (state != STATE_INTERRUPTED)	{
			// run has no case for STATE_INTERRUPTED, so the game stays frozen until '*' restores
			// savedState.
			savedState = state;
		}
		state = STATE_INTERRUPTED;
		System.gc();
	}

	private void drawInterrupted(Graphics g) {

		g.setColor(COLOR_BLACK);
        g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
	    g.fillRect(10,10,156,188);
		g.setColor( COLOR_WHITE );
		g.drawRect(10,10,156,188);
		g.drawRect(12,12,152,184);

		g.setFont(font);
		g.drawString("中断状态", 88, 30, Graphics.TOP | Graphics.HCENTER );
		g.drawString("按'*'键返回", 88, 60, Graphics.TOP | Graphics.HCENTER );
	}



	/*******************************************************
	*  進場動畫更新相關
	* ******************************************************/
    private void drawStory(Graphics g) {

    	g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
    	// Draws the level background, which loadLevelMap has already rendered with the girl image
    	// for currentLevel, then draws the level's text on top.
    	g.drawImage(bufferImage, 0, 0, 20);
	    String text = null;
	    switch(currentLevel) {
        case 1 :
            text = "你好,我是SUSAN,让我们开始吧,请多多关照!";
	        break;
        case 2 :
		    text = "你很快就上手了呢,先小小奖励你一下吧.";
		    break;
        case 3 :
		    text = "真看不出,你很厉害呢!";
		    break;
         case 4 :
		    text = "原来你是个深藏不露的人,请手下留情吧!";
		    break;
         case 5 :
		    text = "难以置信,请给我更多的惊喜吧!";
		    break;
         case 6 :
		    text = "嗨!叫我JESSICA,见到你很高兴!";
		    break;
         case 7 :
		    text = "看得出你是有备而来的,我就尽量满足你吧!";
		    break;
         case 8:
		    text = "我去换件衣服,你不会介意吧?";
		    break;
         case 9 :
		    text = "能够让我认真对待的,你可是第一个哦!";
		    break;
         case 10 :
		    text = "你的表现让我越来越兴奋了呢!";
		    break;
         case 11 :
		    text = "你准备好了吗?我是IVY,我将成为你心中挥之不去的阴影!";
		    break;
         case 12 :
		    text = "怎么,难道是我太小看你了吗?";
		    break;
         case 13 :
		    text = "该死的鬼天气,为什么这么热!";
		    break;
         case 14 :
		    text = "一定是巧合,我不会再让你得意了!";
		    break;
         case 15 :
		    text = "怎么可能?你怎么会有这种力量?难道……";
		    break;
         case 16 :
		    text = "不知道为什么,第一眼看见你我就觉得似曾相识呢!你是否也有同样的感觉呢?请叫我TINNA吧.";
		    break;
         case 17 :
		    text = "我似乎不会打牌了呢!为什么一面对你我就会手足无措呢?";
		    break;
         case 18 :
		    text = "即使不看你的眼睛,也能够感觉到你热切的目光呢!";
		    break;
         case 19 :
		    text = "请你不要这样看着我好吗?我已经紧张的喘不过气来了!";
		    break;
         case 20 :
		    text = "太厉害了!难道你就是我在梦中等待的那个人?";
		    break;
        }
        // The text is cut into 8-character lines, centred at x 88 from y 104 and 15 px apart. A
        // 21-character text gives two full lines and a final line of 5 characters.
        int x = 88;
        int y = 104;
        int charsPerLine = 8;
        int startIndex = 0;
        while (startIndex + charsPerLine <= text.length()) {
	         drawOutlinedText(g, text.substring(startIndex, startIndex + charsPerLine), 6948609, COLOR_CYAN, x, y, Graphics.TOP | Graphics.HCENTER);
	         startIndex += charsPerLine;
             y += 15;
        }

    	  if (startIndex < text.length()) {
              drawOutlinedText(g, text.substring(startIndex,text.length()), 6948609, COLOR_CYAN, x, y, Graphics.TOP | Graphics.HCENTER);
    	  }
		  g.setClip(  22, 190, backHalfWidth, backHeight);
		  g.drawImage(backImage, 22, 190, 20);
    }

	 private void idleTick() {
	 }


	 //顯示結束訊息或名稱輸入
    private void drawMessage(Graphics g) {


		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor(COLOR_BLACK);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		if( enteringName && messageTimer >= 100 ) {

			drawNameEntry(g);

		} else {

			g.setColor( 0x3FC1EE );
			g.setFont( font );

			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.drawString("你一定不会满足于", 35, 30, Graphics.TOP | Graphics.LEFT );
			g.drawString("已有的成就，只要你喜", 10, 60, Graphics.TOP | Graphics.LEFT );
			g.drawString("欢爆裂麻雀，就会有更", 10, 90, Graphics.TOP | Graphics.LEFT );
			g.drawString("多的惊喜在等待着你！", 10, 120, Graphics.TOP | Graphics.LEFT );
		}

		if( messageTimer >= 50 ) {

			g.setClip( 22, 190, backHalfWidth, backHeight );
			g.drawImage(backImage,22, 190, 20);
		}
	}

	private void advanceMessageTimer() {

		// The cap stops the count once both of drawMessage's thresholds have passed.
		if( messageTimer < 120 ) {
			messageTimer++;
		}
	}


	 //處理故事畫面按鍵
    private void onStoryKey(int keyCode) {
		    // Only the confirm keys start play; otherwise the story screen waits, since run does
		    // nothing in this state.
		    if( keyCode == KEY_SOFTKEY1 || keyCode == KEY_SOFTKEY3 ) {
			      state = STATE_GAME;
		    }
		    keyLockTimer = 0;
	}


    private void onNameEntryKey(int keyCode,boolean fromGameOver) {
		// On the game-over screen the first key only ends the delay; on the ending screen it only
		// jumps the timer to 100. Later keys reach name entry or return to the menu.
		if( fromGameOver ) {

			// 過場動畫中按鍵先結束動畫
			if( gameOverDelay > 0 ) {
				gameOverDelay = 0;
				return;
			}

		} else {

			if( messageTimer < 100 ) {
				messageTimer = 100;
				return;
			}
		}

		// 名字輸入
		if( enteringName ) {

			if( keyCode == KEY_LEFT_ARROW ) {

				// Left and right step through 'A'..'Z' and wrap at both ends.
				if( currentChar > charMin ) {

					currentChar--;

				} else {

					currentChar = charMax;
				}

				return;
			}


			if( keyCode == KEY_RIGHT_ARROW ) {

				if( currentChar < charMax ) {

					currentChar++;

				} else {

					currentChar = charMin;
				}

				return;
			}

			// 檢查按鈕
			if( keyCode == KEY_SOFTKEY1 || keyCode == KEY_SOFTKEY3 ) {

				// 檢查是否已輸入最後一個字元
				if( nameCursor >= 2 ) {

					// Confirming on the third letter ends entry. The score is inserted and the
					// table is shown with previousState set so that its back key goes to the main
					// menu; game images are swapped for menu images.
					nameCursor++;

					// 建立字串
					enteredName = ""+nameFirst+nameSecond+nameThird;

					// 將此分數插入排行榜
					insertScore( score,currentLevel,enteredName );

					// 結束分數輸入
					previousState = STATE_MAIN_MENU;
					state = STATE_SCORES;
					nameCursor    = 0;

					// 釋放圖片資源
					releaseBannerImages();
					releaseGameImages();

					// 載入選單圖片資源
					loadMenuResources();

					// 預設變數
					enteringName = false;
					currentChar = charMin;

					return;
				}

				// 輸入下一個字元
				nameCursor++;
			}

		} else {

			// With no name to enter, any key after the delay returns to the main menu.
			returnToMenu();
		}
	}


	public void run() {

		while(true) {

			// Each pass runs one tick of the current state's logic, sleeps 70 ms and requests a
			// repaint. States without a case here, such as the menus and the interrupted screen,
			// only repaint.
			switch( state ) {

			case STATE_INTRO:
				introTimer++;
				// Retried on every tick from 15 until it succeeds, because loadMenuResources sets
				// coverLoaded only when all its images load.
				if( introTimer >= 15 && !coverLoaded ) {
				    loadMenuResources();
				}

				// 資源載入完畢且顯示時間足夠則進入主選單
				if( coverLoaded && introTimer > 40 ) {
				    state = STATE_MAIN_MENU;
				}
				break;


			case STATE_LOADING: {
				// loadStepResources sees loadStep 0..20, but only steps 1..7 load anything; the
				// remaining ticks let the bar fill before the story screen. tickParity is cleared
				// on exit, so the first game tick drains list A.
				loadStepResources();
				tickParity = !tickParity;
				if( ++loadStep == 21 ) {
					state = STATE_STORY;
					tickParity = false;
		    		loadStep = 0;
				}

				break;
			}

			case STATE_GAME:
				// Both tests run. When updateGame calls resetLevel after a lost ball, isAiming
				// becomes true and updatePaddle runs in the same tick.
				if (!isAiming) {
				   updateGame();
				}
				if (isAiming) {
					updatePaddle();
				}
				break;

			case STATE_EXIT:
				exitToMidlet();
			    break;

			case STATE_STORY:
				 idleTick();
				 break;

			case STATE_ENDING:
				 advanceMessageTimer();
				 break;

			case STATE_GAME_OVER:

				if( gameOverDelay > 0 ) {

					gameOverDelay--;
				}
				break;

			}

			try {
				Thread.sleep( 70 );
			} catch (InterruptedException e) {
				System.out.println(e);

			}

			// repaint only queues a paint request; the drawing itself happens later in paint.
			repaint();


		}
	}


	// 本函式負責處理按鍵相關操作,屬於一次性的事件處理
	protected void keyPressed( int keyCode ) {

		switch( state ) {

		case STATE_INTRO:
		    onIntroKey(keyCode);
		    break;

		case STATE_MAIN_MENU:
			onMainMenuKey(keyCode);   // 主選單
			break;

		case STATE_GAME:
			// While a level is ending, every game key is ignored, including the stage menu key.
			if (!levelEnding) {
			    onGameKey(keyCode);  // 遊戲
			}
			break;

		case STATE_LEVEL_SELECT:
		    onLevelSelectKey(keyCode);
		    // 沒有break,繼續交由說明畫面的按鍵處理
		case STATE_HELP:
		    onHelpKey(keyCode);
		    break;

		case STATE_OPTIONS:
		    onOptionsKey(keyCode);
		    break;

		case STATE_ABOUT:
		    onAboutKey(keyCode);
		    break;

		case STATE_STAGE_MENU:
		    onStageMenuKey(keyCode);
		    break;
		case STATE_SCORES:
                        onScoreKey(keyCode);
		    break;
		case STATE_STORY:
		     onStoryKey(keyCode);
		     break;
		case STATE_ENDING:
			 onNameEntryKey( keyCode,false );
			 break;
	    case STATE_GAME_OVER:
			 onNameEntryKey( keyCode,true );
			 break;
	    case STATE_TRIAL_END:
				returnToMenu();
				break;
	    case STATE_INTERRUPTED:
			// Only '*' leaves the interrupted screen.
			if (keyCode == KEY_STAR) state = savedState;
			break;
		}
	}

	// 放開按鍵事件
	protected void keyReleased( int keyCode ) {

		switch( state ) {

		case STATE_GAME:
			onGameKeyReleased(keyCode);
			break;
		}
	}


	// 進行畫面繪製
	public void paint(Graphics g) {

		// STATE_EXIT and the reserved states draw nothing here.
		switch( state ) {

		case STATE_INTRO:
		    drawIntro(g);
		    break;

		case STATE_LOADING:
		    drawLoadingBar(g);
		    break;

    	case STATE_MAIN_MENU:
    		 drawMainMenu(g);
    		 break;

    	case STATE_GAME:
    		 drawGame(g);
    		 break;

    	case STATE_HELP:
    	     drawHelp(g);
    	     break;

    	case  STATE_OPTIONS:
    		  drawOptions(g);
    		  break;

    	case  STATE_ABOUT:
    		  drawAbout(g);
    		  break;

	    case STATE_STAGE_MENU:
		     drawStageMenu(g);
    		 break;

    	case STATE_SCORES:
		     drawHighScores(g);
			 break;

    	case STATE_STORY: {
    		 drawStory(g);
		     break;
		}

    	case STATE_ENDING:

			 drawMessage(g);
			 break;

		case STATE_GAME_OVER:

			 drawGameOver(g);
			 break;

    	case STATE_LEVEL_SELECT:
		     drawLevelSelect(g);
    		 break;

		case STATE_TRIAL_END:
		     drawTrialEnd(g);
		     break;

		case STATE_INTERRUPTED:
			drawInterrupted(g);
			break;

		}
	}

	// 離開遊戲
	private void exitToMidlet() {

		// The scores are saved first, so the current sound flag is written to the store before the
		// game exits.
		saveHighScores(false);
	    System.gc();
	    midlet.exitGame();

	}


    // 震動函式
    private void vibrate(int frequency, int duration) {
        // Vibration starts only when enabled, and any exception from the device call is ignored.
        if (vibrationEnabled) {
            try {
                DeviceControl.startVibra(frequency, duration);
            } catch (Exception e) {
                // 忽略震動錯誤
            }
        }
    }


	private void playSound(int slot, int loops)
	{
	    try
	    {
		    // Every slot is stopped before playing, so at most one of these sounds plays at a
		    // time.
		    if(soundEnabled) {
		    	stopSounds();
                if( sounds[slot] != null ) {
                    sounds[slot].setGain( 200 );
	                sounds[slot].play( loops );
                }
		    }
	    } catch ( Exception e ) {
			e.printStackTrace();
			System.out.println("playSound Exception:"+e.getMessage());
	    }
	 }


	private void stopSounds() {

		// i is declared outside the loop so the message can name the slot that failed; a failure
		// also stops the remaining slots from being stopped.
		int i = 0;

		try {
			for( i = 0; i < SOUND_SLOTS; i++ ) {
				if (sounds != null && sounds[i] != null) sounds[i].stop();
			}

		} catch(Exception e) {
			System.out.println(""+e+"stop Player "+i);
		}
	}



	public byte[] loadResource(String name) throws Exception
    {
        // Looks the resource up relative to the GameMIDlet class and returns exactly the bytes
        // that a single read into a 1024-byte buffer delivered.
        Class c = Class.forName("GameMIDlet");
        InputStream is = c.getResourceAsStream(name);
        DataInputStream dis = new DataInputStream(is);

		byte[] bytes = new byte[1024];
		byte[] data = new byte[dis.read(bytes)];
		System.arraycopy(bytes, 0, data, 0, data.length);

		dis.close();      //關閉InputStream

        return data;
    }


	// 分步驟載入遊戲資源
	private void loadStepResources() {

		// Each loadStep loads one group, so the loading bar can advance between blocking loads. An
		// exception prints the step, and loading carries on with the next step on the next tick.
		// Later steps rely on earlier ones: step 1 sets currentLevel for step 6, and startNewGame
		// in step 7 needs step 2's speed tables and step 4's ball size.
		try{
	                 if (loadStep==1) {

		             currentLevel = selectedLevel;
		          	 paddleHalfWidth      = defaultHalfWidth;
		          	 springImage          = Image.createImage("/spring.png");
		             // spring.png holds two frames, the normal one and the flash one; see
		             // maxHalfWidth for the widths derived from it.
		             springFrameWidth      = (byte)(springImage.getWidth() / 2);
		             maxHalfWidth       = (byte)(springImage.getWidth() / 4);
	                 longPaddleOffset   = (byte)(maxHalfWidth - paddleHalfWidth);
                     minHalfWidth       = (byte)(paddleHalfWidth - longPaddleOffset);
                     springHeight         = (byte)springImage.getHeight();

                     springEndImage = Image.createImage("/spring1.png");
                     blastImage   = Image.createImage("/blast.png");
                     // blast.png has eight frames and change.png six, matching the counters in
                     // drawEffects.
                     blastFrameWidth   = (byte)(blastImage.getWidth()   / 8);
                     blastHeight  = (byte)blastImage.getHeight();
                     changeImage  = Image.createImage("/change.png");
                     changeFrameWidth  = (byte)(changeImage.getWidth()  / 6);
                     changeHeight = (byte)changeImage.getHeight();
	                 }

	                 if (loadStep==2) {

                     lifeImage   = Image.createImage("/life.png");

                     lifeWidth   = (byte)lifeImage.getWidth();
                     lifeHeight  = (byte)lifeImage.getHeight();
                     scoreDigitsImage        = Image.createImage("/score.png");
                     // score.png holds the digits 0..9 as ten frames.
                     scoreDigitWidth         = (byte)(scoreDigitsImage.getWidth() / 10);
                     scoreDigitHeight        = (byte)scoreDigitsImage.getHeight();
                     timeImage = Image.createImage("/time.png");
                     timeWidth         = (byte)timeImage.getWidth();
                     timeHeight        = (byte)timeImage.getHeight();
                     // Must run before any ball velocity is computed in step 7.
                     buildSpeedTables();
	                 }

	             if (loadStep==3) {

                     // back.png
                     if (backImage == null) {
	                    backImage  = Image.createImage("/back.png" );
	                 }
	                 backHalfWidth   = backImage.getWidth() / 2;
	                 backHeight  = backImage.getHeight();

                     reviewImage     = Image.createImage("/review.png");
		             reviewFrameWidth      = (byte)(reviewImage.getWidth() / 6);
		             reviewHeight     = (byte)reviewImage.getHeight();



                     menuIconImage = Image.createImage("/menuicon.png");

                     iconFrameWidth  = (byte)(menuIconImage.getWidth() / 3);
					 iconFrame = 0;
                     iconHeight = (byte)menuIconImage.getHeight();

                     dialogImage     = Image.createImage("/menudia.png");
                     backButtonImage = Image.createImage("/cmdback.png");
                     if (frontButtonImage == null) {
                         frontButtonImage = Image.createImage("/cmdfront.png");
                     }

                     // Button width and frame height are taken from cmdback.png, and cmdfront.png
                     // is drawn with the same values.
                     frontWidth  = (byte)backButtonImage.getWidth();
			         frontFrameHeight = (byte)(backButtonImage.getHeight() / 8);
	                }

                             if (loadStep==4) {

                     ballImage        = Image.createImage("/ball.png");
                     // Three animation frames; resetLevel derives ballRadius from this width.
                     ballFrameWidth        = (byte)(ballImage.getWidth() / 3);
                     ballHeight       = (byte)ballImage.getHeight();
                     magneticImage        = Image.createImage("/magnetic.png");
                     magneticWidth        = (byte)magneticImage.getWidth();
                     magneticHeight       = (byte)magneticImage.getHeight();
                     if (toolsImage == null) {
	                     toolsImage    = Image.createImage("/tools.png");
		             }
		             toolFrameWidth      = (byte)(toolsImage.getWidth()  / 10);
                     toolHeight     = (byte)toolsImage.getHeight();
	            }

	            if (loadStep == 5) {

			            card0Image  = Image.createImage("/card0.png");
                    	card1Image  = Image.createImage("/card1.png");
	                	// card1..card3 hold nine frames each and card4 six, one per brick type
	                	// within its range.
	                	card1FrameWidth  = (byte)(card1Image.getWidth()  / 9);
		            	card1Height = (byte)card1Image.getHeight();
                    	card2Image  = Image.createImage("/card2.png");
	                	card2FrameWidth  = (byte)(card2Image.getWidth()  / 9);
		            	card2Height = (byte)card2Image.getHeight();
	                	card3Image  = Image.createImage("/card3.png");
		            	card3FrameWidth  = (byte)(card3Image.getWidth()  / 9);
		            	card3Height = (byte)card3Image.getHeight();
                    	card4Image  = Image.createImage("/card4.png");
	                	card4FrameWidth  = (byte)(card4Image.getWidth()  / 6);
		            	card4Height = (byte)card4Image.getHeight();
	            	}

	            if (loadStep == 6) {
						loadLevelMap();
	              }

	            if (loadStep == 7) {
	              	   startNewGame();
                     }
	            }catch(Exception e){
	                System.out.println(""+e+"  step="+loadStep);
		} // try

	} // load


	// 載入關卡背景並繪製到緩衝區
	private void loadLevelMap() {
		// girlImage is loaded only when null, and drawMap clears it in its finally block, so every
		// call loads the image for currentLevel; levels 11..20 reuse girl1..girl10.
		try{

        	borderImage    = Image.createImage("/border.png");
        	floorImage      = Image.createImage("/floor.png");
            groundImage        = Image.createImage("/ground.png");
        	System.out.println("level"+currentLevel);
        	if (girlImage == null) {
				   if (currentLevel <= 10) {
        	          girlImage        = Image.createImage("/girl"+ currentLevel +".png");
        	       } else {
        		      girlImage        = Image.createImage("/girl"+ (currentLevel-10) +".png");
        	       }
			}
        	girlWidth  	     = girlImage.getWidth();
			girlHeight 	     = girlImage.getHeight();
			// Centred horizontally and resting on the bottom edge.
			girlX           = (SCREEN_WIDTH - girlWidth ) / 2;
			girlY           = SCREEN_HEIGHT	- girlHeight;

		    // Afterwards the tiles and girl exist only in bufferImage, because drawMap drops the
		    // source images.
		    drawMap(bufferGraphics);

		} catch( Exception e ) {
						System.out.println("loadMapRes error"+e);
		}
	}

    /* 遊戲資源釋放
    */
    private void releaseNumberImage() {
    	numberImage = null;
    }




	//釋放遊戲時用到的圖片
	private void releaseGameImages() {
     	// back.png, prenext.png, load.png and level.png are not released here.
     	borderImage   = null;
		floorImage     = null;
        groundImage        = null;

        spareSprite      = null;
        spareSprite2      = null;
    	springEndImage   = null;
    	ballImage        = null;
		blastImage   = null;
		changeImage  = null;
        springImage          = null;
    	magneticImage      = null;    // 磁性
    	toolsImage         = null;
    	timeImage = null;
			scoreDigitsImage        = null;
			lifeImage = null;
		passOverImage = null;
    	menuIconImage       = null;
     	reviewImage = null;
     	card0Image       = null;
	    card1Image       = null;
	    card2Image       = null;
	    card3Image       = null;
	    card4Image       = null;
    	menuIconImage       = null;
        dialogImage = null;
    	frontButtonImage = null;
    	backButtonImage = null;

    	System.gc();

    }


    /*
	** 遊戲進場時的關卡數字圖片
	*/
	private void loadNumberImage() {
		try{

	        if (numberImage == null) {
				numberImage = Image.createImage("/level.png");
			}
		    numberWidth  = (byte)(numberImage.getWidth() / 12);
		    numberHeight = (byte)numberImage.getHeight();

		} catch( Exception e ) {
    			System.out.println("load car image error"+e);
		}
	}


	//過關或結束畫面用的圖片
	private void loadPassImages() {
		try{
            passOverImage = Image.createImage("/passover.png");
		    // passover.png has two frames: drawPassOver shows frame 0 and drawGameOver frame 1.
		    passOverWidth = (byte)(passOverImage.getWidth()/2);
		    passOverHeight  = (byte)passOverImage.getHeight();

            // level.png is always reloaded here, unlike in loadNumberImage, because
            // launchFromPaddle releases it.
            numberImage = Image.createImage("/level.png");

            addBonusImage = Image.createImage("/addbonus.png");

		} catch( Exception e ) {
    			System.out.println("load car image error"+e);
		}
	}


	/*
	** 釋放過關畫面用的圖片
	*/
	private void releaseBannerImages() {
		passOverImage = null;
		addBonusImage = null;
	}


    private void setPaddleMode(byte mode,int paddleIndex ) {

		// Catching the tool for the current mode changes nothing, so it does not restart a pulse
		// or rebuild split paddles.
		if( paddleMode == mode ) return;

		// When leaving split mode, the paddle that caught the item becomes paddle 0.
		if( paddleMode == PADDLE_SPLIT ) {

			paddleX[0] = paddleX[paddleIndex];
			paddleY[0] = paddleY[paddleIndex];
			paddleFlash[0] = paddleFlash[paddleIndex];
		}

		// releaseStuckBalls resets the width and the mirror flag and frees magnet-held balls, so
		// each new mode starts from a normal paddle.
		releaseStuckBalls();
		paddleMode = mode;

		switch( mode ) {

		case PADDLE_LONG:

			paddleHalfWidth = maxHalfWidth;
			break;

		case PADDLE_SHORT:

			paddleHalfWidth = minHalfWidth;
			break;

		case PADDLE_PULSE:
		case PADDLE_MAGNETIC:

			break;

		case PADDLE_SPLIT:

			// The second paddle goes paddleSpacing to the right when that fits inside x 170.
			// Otherwise the pair is pushed against the left wall, or built to the left and swapped
			// so that paddleX[0] stays the left paddle. With paddleX 88, half width 20 and spacing
			// 70, 88 is not below 80 but is below 96, so the pair becomes 26 and 96.
			if( paddleX[0] < (170-paddleSpacing-paddleHalfWidth) ) {

				paddleX[1] = paddleX[0]+paddleSpacing;

			} else {

				if( paddleX[0] < (paddleSpacing + 6 + paddleHalfWidth) ) {

					paddleX[0] = (6+paddleHalfWidth);
					paddleX[1] = paddleX[0]+paddleSpacing;

				} else {

					paddleX[1] = paddleX[0]-paddleSpacing;

					int i = paddleX[1];
					paddleX[1] = paddleX[0];
					paddleX[0] = i;
				}
			}

                paddleY[1] = paddleY[0];
                paddleFlash[1] = paddleFlash[0];
						 break;

                      case PADDLE_MIRRORED:

			mirroredControls = true;

			// Movement flags are cleared, so a key held across the change does not keep moving the
			// paddle in the direction it had before the swap.
			movingLeft = false;
			movingRight = false;
			break;

                      default:

			paddleHalfWidth = defaultHalfWidth;
		}
	}


	//釋放掉綁在板子上的球
	private void releaseStuckBalls() {

		// 重設板子寬度
        paddleHalfWidth = defaultHalfWidth;

		// 重設控制
		mirroredControls = false;

		// Balls held by a magnetic paddle (state 1) fly off with the velocity checkPaddleHit gave
		// them.
		for( int z = 0; z < MAX_BALLS; z++ ) {

			if( ballState[z] == 1 ) {

				ballState[z] = 2;
            }
		}

	}



   //自爆: 飛行中的球就地爆炸並破壞所在與周圍的磚塊
	private synchronized void detonateBalls() {

		// Only flying balls explode; stuck ones are left alone. The exploding ball enters the
		// countdown states and is no longer drawn. Called from a key press, so it waits for the
		// game thread's updateGame to finish.
		for( int v = 0; v < MAX_BALLS; v++ ) {

			if( ballState[v] == 2 ) {

				ballState[v] = 10;

				spawnEffect(ballX[v]-10, ballY[v]-30, 8);

				// Uses the ball centre to find the grid cell under it, with the same 15 x 17 cell
				// arithmetic as hitBrickAt.
				int column = (ballX[v]+ballRadius-5) / 15;
				// A ball centre at (80, 60) gives column (80-5)/15 = 5 and row (60-26)/17 = 2, so
				// index 27; that cell is hit now and its neighbours are queued for the next tick.
				int brickIndex = (ballY[v]+ballRadius-26) / 17 * 11 + column;

				hitBrick(brickIndex);

				addNeighborBricks(brickIndex);
			}
		}
	}



	private void splitBall() {

		// Copies the first active ball (held or flying) into the first free slot, at most once per
		// call; with no free slot nothing happens.
		for( int b = 0; b < MAX_BALLS; b++ ) {

			if( ballState[b] == 1 || ballState[b] == 2) {

				for( int c = 0; c < MAX_BALLS; c++ ) {

					if( ballState[c] == 0 ) {

						copyBall(c,b);
						return;
					}
				}
			}
		}
	}

	private void splitBallTwice() {
    // Two calls add two copies of the first active ball, giving three balls when one was in play.
    splitBall();
    splitBall();
	}


	private void spawnBall(int k) {

		// Starts a flying ball at speed 6 at the brick's position, in the first free slot; nothing
		// happens if every slot is in use.
		for( int n = 0; n < MAX_BALLS; n++ ) {

			if( ballState[n] == 0 ) {

				ballState[n] = 2;
				ballX[n] = bricks[k][1]+3;
				ballY[n] = bricks[k][2]+4;
				ballCurrentSpeed[n] = 6;
				ballFrame[n] = (byte)Math.abs(random.nextInt()%3);
				ballMaxSpeed[n] = 6;
				ballAngle[n] = Math.abs(random.nextInt()%30);

				// Java's remainder keeps the sign, so a negative nextInt() always takes the
				// leftward branch; either way the ball starts upward, since ballDy is negated.
				if( ((random.nextInt())%10) > 0 ) {

					ballDx[n] = ballCurrentSpeed[n]*speedTableX[ballAngle[n]];

				} else {

					ballDx[n] = -1*ballCurrentSpeed[n]*speedTableX[ballAngle[n]];
				}

				// Shifting right by 8 removes the ×256 scale of the tables; for negative values
				// the arithmetic shift rounds toward minus infinity.
				ballDx[n] = ballDx[n]>>8;
				ballDy[n] = -1*ballCurrentSpeed[n]*speedTableY[ballAngle[n]];
				ballDy[n] = ballDy[n]>>8;
				ballBounceBrick[n] = -1;

				return;
			}
		}
	}


	//複製球
	private void copyBall(int copyTo, int copyFrom ) {

		// The copy keeps the source's horizontal sign but takes a fresh random angle and always
		// starts upward.
		ballState[copyTo] = ballState[copyFrom];
		ballX[copyTo] = ballX[copyFrom];
		ballY[copyTo] = ballY[copyFrom];
		ballCurrentSpeed[copyTo] = ballCurrentSpeed[copyFrom];
		ballFrame[copyTo] = (byte)Math.abs(random.nextInt()%3);
		ballMaxSpeed[copyTo] = ballMaxSpeed[copyFrom];
		ballAngle[copyTo] = Math.abs(random.nextInt()%30);

		if( ballDx[copyFrom] > 0 ) {
			ballDx[copyTo] = ballCurrentSpeed[copyTo]*speedTableX[ballAngle[copyTo]];
		} else {
			ballDx[copyTo] = -1*ballCurrentSpeed[copyTo]*speedTableX[ballAngle[copyTo]];
		}

		ballDx[copyTo] = ballDx[copyTo]>>8;
		ballDy[copyTo] = -1*ballCurrentSpeed[copyTo]*speedTableY[ballAngle[copyTo]];
		ballDy[copyTo] = ballDy[copyTo]>>8;
		ballBounceBrick[copyTo] = ballBounceBrick[copyFrom];
	}


	//載入關卡資料
	private void loadLevelData( int level ) {

		// The file has one character per cell, and '\r' ends a row. Other characters below 'a',
		// such as '\n', are skipped, and reading stops after seven rows. Each row needs exactly 11
		// cells, because the hit code finds bricks by row * 11 + column.
		int row          = 0;
		int column       = 0;
		brickCount       = 0;
		int total        = 0;

		try {

			InputStream is = this.getClass().getResourceAsStream("/data/card"+level);
			int read;

			while( (read = is.read()) != -1 && row < 7){

				if( read == '\r' ) {
		       		   row++;
		       		   column = 0;
		       		   continue;
				}


				// Empty cells take an index but keep their old coordinates and do not count toward
				// total.
				if(read=='0') {  // 空位

					bricks[brickCount][0] = 0;
			        brickCount++;
         		    column++;
	            	continue;
				}

				// For example, '3' at row 2, column 4 becomes type 30 at x 65, y 60.
				if( read >= '1' && read <= '7') {	 // 1-7: 種類28~34

					bricks[brickCount][0] = (short)(read - '1' + 28);
		            bricks[brickCount][1] = (short)(column*15+5);
		            bricks[brickCount][2] = (short)(row*17+26);
        		    column++;
	            	brickCount++;
            		total++;
                    continue;
				}

				if( read == '8' ) {  // 種類18

					bricks[brickCount][0] = 18;
		            bricks[brickCount][1] = (short)(column*15+5);
        		    bricks[brickCount][2] = (short)(row*17+26);
           		    column++;
        		    brickCount++;
                    total++;
            		continue;
                }

				if( read == '9' ) {  // 種類35

					bricks[brickCount][0] = 35;
		            bricks[brickCount][1] = (short)(column*15+5);
        		    bricks[brickCount][2] = (short)(row*17+26);
           		    column++;
        		    brickCount++;
                    total++;
            		continue;
                }

				// Letters a..i map to 1..9, j..r to 19..27 and s..z to 10..17.
				if( read >= 'a' ) {  // 字母: 一般牌

					bricks[brickCount][0] = (short)(read - 96);
                    if( bricks[brickCount][0] > 18 ){
		            	bricks[brickCount][0] = (short)(bricks[brickCount][0] - 9);
					} else {
                        if( bricks[brickCount][0] > 9 )
		                    bricks[brickCount][0] = (short)(bricks[brickCount][0] + 9);
					}
					bricks[brickCount][1] = (short)(column*15+5);
		            bricks[brickCount][2] = (short)(row*17+26);
        	    	column++;
        	       	brickCount++;
            		total++;
				}

			}

			is.close();

			// total counts every non-empty cell and becomes the level's completion target.
			levelInfo[level-1][0] = total;
			// The time limit grows 250 ticks per level from 2000 and is capped at 5000: level 5
			// gets 3000, and level 14 and later get 5000.
			levelInfo[level-1][1] = 2000+(level-1)*250;

            if( levelInfo[level-1][1] > 5000 ) {
				levelInfo[level-1][1] = 5000;
			}

		} catch( Exception e ) {
			System.out.println("create carmap error E = "+ e	);

		}
	}


    // 建立球速的定點數(乘256)方向表
    private void buildSpeedTables() {

		// Entry i is the direction (2i, 30) scaled to length 256. For i = 0 that is (0, 256). For
		// i = 20 the length is 50 and the entry is (204, 153), so at speed 6 a ball moves 4 px
		// across and 4 px up per tick.
		for( int i = 0; i < 30; i++ ) {

			int sqrt = isqrt( 4*i*i + 900 );
			speedTableY[i] = 7680 / sqrt;
            speedTableX[i] = 2*i*256 / sqrt;
		}
	}



    private void clearMarkedBricks() {

		// For each marked brick, every other brick of the same category is hit once, then the
		// marked cell is cleared with a blast; the category comes from the type last set by
		// scrambleMarkedBricks.
		for( int j = 0; j < 5; j++ ) {

			if( markedBricks[j] > -1 ) {

				for( int k = 0; k < brickCount; k++ ) {
		   			if( (brickCategory(bricks[k][0])
					     == brickCategory(bricks[markedBricks[j]][0]))
				   	     && k != markedBricks[j] )  {

		   			    hitBrick(k);
		   			}
		   		}

                bricks[markedBricks[j]][0] = 0;
                spawnEffect( bricks[markedBricks[j]][1]-6, bricks[markedBricks[j]][2]-10, 8);

                markedBricks[j] = -1;
		   	}
		}
	}



	private int brickCategory(short brick) {

		// Groups brick types for clearMarkedBricks: 0 for empty, 1 for 1..9, 2 for 10..18, 3 for
		// 19..27, 4 for 28..31, 5 for 32 and 6 for 33 and above.
		int category = 0;

		if( brick > 0 ) {

			if( brick <= 9 ) {

				category = 1;

			} else if( brick <= 18 ) {

				category = 2;

			} else if( brick <= 27 ) {

				category = 3;

			} else if( brick <= 31 ) {

				category = 4;

			} else if( brick == 32 ) {

				category = 5;

			} else {

				category = 6;
			}
		}

		return category;
	}

	private void onGameKey( int keyCode ) {

		// 左軟鍵開啟遊戲選單
		if (keyCode == KEY_SOFTKEY1) {
			state = STATE_STAGE_MENU;
		}

		if( !levelEnding ) {
			// Detonation is refused while aiming, because the ball on the paddle is in the flying
			// state then.
			if( keyCode == KEY_NUM9 && !isAiming ) {

				   detonateBalls();
			}

			switch( keyCode ) {

				case KEY_SOFTKEY3:
				case KEY_NUM5:

					// Launches when aiming; otherwise it releases balls held by a magnetic paddle,
					// unless bricks are being marked.
					if( isAiming ) {

						// 發射
						launchFromPaddle();

					} else if( (markTimer < 1) && !levelEnding ) {

						// 磁性板子操作
						if( paddleMode == PADDLE_MAGNETIC ) {

							for( int i = 0; i < MAX_BALLS; i++ ) {

								if( ballState[i] == 1 ) {

									ballState[i] = 2;
								}
							}
		                }
                    }

					break;

				case KEY_LEFT_ARROW:
				{
				   // With mirrored controls the arrows are swapped. paddleSpeed restarts at 0, so
				   // movePaddle accelerates again.
				   if( !mirroredControls ) {
				   	   movingLeft = true;
				       movingRight = false;
                   }  else {
				       movingLeft = false;
				       movingRight = true;
				    }
			        paddleSpeed = 0;
				    break;

				}
			        case KEY_RIGHT_ARROW:
				{
				    if( !mirroredControls ) {
				   	    movingLeft = false;
				        movingRight = true;
				    } else {
				   	    movingLeft = true;
				        movingRight = false;
				    }

				    paddleSpeed = 0;
					break;

				}

			 	default:
					break;

			}
		}
	}

	// 放開按鍵事件
	private void onGameKeyReleased( int keyCode ) {

		// 停止移動
		switch( keyCode ) {

		case KEY_RIGHT_ARROW:

			// Releasing a key clears the flag that its press set, taking the mirror into account.
			if( !mirroredControls ) {
				movingRight = false;
			} else {
			    movingLeft = false;
			}
		    break;

		case KEY_LEFT_ARROW:

			if( !mirroredControls ) {
				movingLeft = false;
			} else {
			    movingRight = false;
			}
		    break;
		}
	}


	// 瞄準中: 球黏在板子上跟著移動
	private void updatePaddle() {

			// While aiming, the ball stays where it is on the paddle until the paddle's end
			// reaches it; it is then pushed by the same distance the paddle moved. This lets the
			// player choose where the ball sits, which sets the launch angle.
			int delta = 0;

			if( ballFrame[0] < 2) {

					ballFrame[0]++;

			} else {

					ballFrame[0] = 0;
			}

			delta = movePaddle();

			if( movingLeft ) {
					if( ballX[0] > (paddleX[0]+paddleHalfWidth-ballFrameWidth) )
						ballX[0] = ballX[0] - delta;
			}

			if( movingRight ) {
				if( ballX[0] < (paddleX[0]-paddleHalfWidth) )
					ballX[0] = ballX[0] + delta;
			}
  }

	/**
	 * Synchronized with detonateBalls, so a key press cannot detonate in the middle of a tick. The
	 * order matters: ending and marking pauses return early, queued chain hits are applied before
	 * the balls move, and the parity flip comes last so hits queued this tick are drained on the
	 * next one.
	 */
	private synchronized void updateGame() {

		if( levelEnding ) {

			if( endDelay > 0 ) {

				endDelay--;
			} else {

				nextLevel();
			}

			return;
		}

        // markTimer starts at 15. Ticks 14..6 scramble the marked bricks and 5..1 hold still. At
        // 0 the matching bricks are cleared and play resumes.
        if( markTimer > 0 ) {
			markTimer--;

			// 標記中的磚塊閃換花色
			if( markTimer > 5 ) {

				scrambleMarkedBricks();
			}

			if( markTimer == 0 ) {
				clearMarkedBricks();

			}

			return;
		}

		// 處理延後連鎖破壞的磚塊

		if( tickParity ) {

			for( int k = 0; k < pendingCountB; k++ ) {

				hitBrick(pendingBricksB[k]);
			}

			pendingCountB = 0;

		} else {

			for( int k = 0; k < pendingCountA; k++ ) {

				hitBrick(pendingBricksA[k]);
			}

			pendingCountA = 0;
		}

		int ballVisible = 0;

		for( int ball = 0; ball < MAX_BALLS; ball++ ) {
		    updateBall(ball);
			ballVisible += ballState[ball];
		}

		// Any nonzero state counts, so held balls and exploding balls keep the level going.
		if( ballVisible == 0 ) {

			onBallLost();
		}

		updatePaddleWidth();
	    updateFallingItems();

		// Checked every tick. onLevelComplete sets levelEnding, so later ticks return at the top
		// instead of completing the level again.
		if( bricksDestroyed == (levelInfo[currentLevel-1][0]) ) {

			onLevelComplete();
		}

		tickParity = !tickParity;

		elapsedTime++;
	}


    private void updateFallingItems() {

		int paddleCount;

		if( paddleMode == PADDLE_SPLIT ) {

			paddleCount = 2;

		} else {

			paddleCount = 1;
		}

        // Tools fall 5 px per tick and score items 9 px.
        for( int z = 0; z < 15; z++ ) {

			if( fallingItems[z][0] > 0 ) {

				if( fallingItems[z][0] < 11 ) {

					fallingItems[z][2] = fallingItems[z][2]+5;

				} else {

					fallingItems[z][2] = fallingItems[z][2]+5+4;
				}

				byte width;
				byte itemHeight;

				if( fallingItems[z][0] < 11 ) {

					width  = toolFrameWidth;
					itemHeight = toolHeight;

				} else {

					width  = reviewFrameWidth;
					itemHeight = reviewHeight;
				}

				// An item is caught when its position lies within the paddle's box widened by the
				// item size. The index of the catching paddle is passed on, so split mode can keep
				// that paddle.
				for( int p = 0; p < paddleCount; p++ ) {

					// 板子接到道具

					if( (fallingItems[z][2] >
						 (paddleY[p]-itemHeight/2))
                     && (fallingItems[z][2] <
                    	 (paddleY[p]+springHeight))
                     && (fallingItems[z][1] >
                    	 (paddleX[p]-paddleHalfWidth-width))
                     && (fallingItems[z][1] <
                    	 (paddleX[p]+paddleHalfWidth))) {

                        if( fallingItems[z][0] < 11 ) {

			                applyItem(fallingItems[z][0],p);

						} else if( fallingItems[z][0] < 16 ) {

							addScore((fallingItems[z][0]-10)*100);

			            } else {

							lives++;
						}

						paddleFlash[p] = 1;
						fallingItems[z][0] = 0;

					}
				}

				// 道具落出畫面
				if( fallingItems[z][2] > ((SCREEN_HEIGHT-toolHeight)) ) {

					// Items that pass the bottom are dropped.
					fallingItems[z][0] = 0;
				}
			}
		}
	}


    private void updateBall( int ball ) {

	    // The animation frame cycles for every slot on every tick, whatever the slot's state.
	    if( ballFrame[ball] < 2) {

			ballFrame[ball]++;

	    } else {

			ballFrame[ball] = 0;
	    }

		if( ballState[ball] == 2 ) {

			ballX[ball] = ballX[ball]+ballDx[ball];
            ballY[ball] = ballY[ball]+ballDy[ball];

			// Walls are checked before and after the paddle and brick tests, because each call
			// handles only one wall and a brick reflection can push the ball back across a wall.
			bounceBallOnWalls(ball);

		    checkPaddleHit(ball,true);

			checkBrickHit(ball);

            bounceBallOnWalls(ball);
             // 球落出底部

		    if( ballY[ball] > SCREEN_HEIGHT ) {

			    // Setting the state to 0 frees the slot; when no slot is left nonzero, updateGame
			    // calls onBallLost.
			    ballState[ball] = 0;
			}

        } else if( ballState[ball] == 3 ) {

			// Last step of the explosion countdown: a ball set to 10 by detonateBalls frees its
			// slot 8 ticks later.
			ballState[ball] = 0;

		} else if( ballState[ball] > 3 ) {

			ballState[ball]--;
	    }
	}


    private void bounceBallOnWalls( int ball ) {
			// Each wall reflects the position about the wall line: at the left wall, x = 6, a ball
			// at x 4 moves to 8. The right wall is at x 170 minus the sprite width, and the top
			// wall at y 24.
			if( ballX[ball] < 6 ) {

					ballDx[ball] = -1*ballDx[ball];
					ballX[ball]  = 12-ballX[ball];
					ballBounceBrick[ball] = -1;
					return;
			}

			if( ballX[ball] > (170-ballFrameWidth) ) {

					ballDx[ball] = -1*ballDx[ball];
					ballX[ball]  = 2*(170-ballFrameWidth)-ballX[ball];
					ballBounceBrick[ball] = -1;
					return;
			}

			if( ballY[ball] < 24 ) {

					ballDy[ball] = -1*ballDy[ball];
					ballY[ball]  = 24+(24-ballY[ball]);
					ballBounceBrick[ball] = -1;
					return;
			}

		}


    private void applyItem( int item, int p ) {

			// Every item plays sound slot 0 before its effect.
			playSound(0,1);

			switch( item ) {

			// 加速
			case 1:

					// Speed changes go to ballMaxSpeed and take effect at each ball's next paddle
					// hit.
					for( int v = 0; v < MAX_BALLS; v++ ) {
							ballMaxSpeed[v] = 8;
					}

					break;

			// 減速
			case 2:

					for( int v = 0; v < MAX_BALLS; v++ ) {

							ballMaxSpeed[v] = 4;
					}

					break;

			// 長板子
			case 3:

					setPaddleMode(PADDLE_LONG,p);
					break;

			// 短板子
			case 4:

					setPaddleMode(PADDLE_SHORT,p);
					break;

			// 分身
			case 5:

					setPaddleMode(PADDLE_SPLIT,p);
					break;

		    // 反向控制
		    case 6:

					setPaddleMode(PADDLE_MIRRORED,p);
					break;

			// 磁性
			case 7:

					setPaddleMode(PADDLE_MAGNETIC,p);
				   	break;

			// 伸縮
			case 8:

					setPaddleMode(PADDLE_PULSE,p);
					break;

			// 3球
            case 9:

					splitBallTwice();

					break;

			// 加命
			case 10:

		            lives++;
				break;

			}
	}


    private void checkPaddleHit( int ball, boolean direction ) {
        int paddleCount;

		if( paddleMode == PADDLE_SPLIT ) {

			paddleCount = 2;

		} else {

			paddleCount = 1;
		}

		if( direction ) {

			for( int p = 0; p < paddleCount; p++ ) {

				// The ball must be moving down with its top inside the paddle's band, and its
				// centre must lie between the paddle's ends widened by half a radius on each side.
				if( (ballY[ball] > (paddleY[p]-ballRadius))
					&& (ballY[ball] < (paddleY[p]+ballFrameWidth))
					&& (ballX[ball] >
					     (paddleX[p]-paddleHalfWidth-ballRadius-ballRadius/2))
					&& (ballX[ball] <
					     (paddleX[p]+paddleHalfWidth-ballRadius/2))
					&& (ballDy[ball] > 0) ) {
					hitsAtLaunch = bricksDestroyed;

					// 回推到與板子接觸的位置
					int n = ((ballY[ball]- paddleY[p]+ballRadius) << 8)/ballDy[ball];
					// n is the fraction of this tick spent past the contact line, in 1/256 units,
					// and back moves the ball back along its path by that fraction. With 3 px of
					// overlap and dy 4, n is 192; with dx 4 the ball moves back 3 px.
					int back = (n*ballDx[ball]) >> 8;

					ballX[ball] = ballX[ball]-back;
					ballY[ball] = paddleY[p]-ballRadius;
					ballCurrentSpeed[ball] = ballMaxSpeed[ball];

					// The angle comes from where the ball centre meets the paddle, scaled so that
					// each end gives about 29, plus a random -2..2. A centre 10 px right of the
					// paddle centre on a half width of 20 gives 10*29/20 = 14 before the noise;
					// the sign of o picks the direction.
					int o = ((ballX[ball]+ballRadius)-paddleX[p])*29/paddleHalfWidth + random.nextInt()%3;
					ballAngle[ball] = Math.abs(o);

					// 角度表索引不超過29
					if( ballAngle[ball] > 29 ) {

						ballAngle[ball] = 29;
					}


					if( o < 0 ) {

						ballDx[ball] = -1*ballCurrentSpeed[ball]*speedTableX[ballAngle[ball]];

					} else {

						ballDx[ball] = ballCurrentSpeed[ball]*speedTableX[ballAngle[ball]];
					}

					ballDx[ball] = (ballDx[ball] >> 8);

					// Adds 1 to negative values to offset the shift's rounding toward minus
					// infinity, so left and right speeds match: -1224 >> 8 is -5, corrected to -4
					// to match the +4 of the rightward case.
					if( ballDx[ball] < 0 ) {

						ballDx[ball]++;
					}
                    // At speed 6, angle 2 gives a table value of 34, and 6*34 >> 8 is 0, so dx is
                    // forced to ±1 to keep the ball off a vertical path; angles 0 and 1 stay
                    // vertical.
                    if( ballAngle[ball] == 2 ) {

				   	    if( o < 0 ) ballDx[ball] = -1;
                        else ballDx[ball] = 1;
					}

					ballDy[ball] = -1*ballCurrentSpeed[ball]*speedTableY[ballAngle[ball]];
					ballDy[ball] = ballDy[ball] >> 8;

					ballBounceBrick[ball] = -1;

					// A magnetic paddle keeps the ball between its ends and holds it just above it
					// in state 1. Otherwise the ball covers the rest of the tick along its new
					// path.
					if( paddleMode == PADDLE_MAGNETIC ) {

						if( ballX[ball]
                            > (paddleX[p]+paddleHalfWidth-ballFrameWidth) ) {

							ballX[ball] = paddleX[p]+paddleHalfWidth-ballFrameWidth;
						}

						if( ballX[ball] < (paddleX[p]-paddleHalfWidth) ) {
							ballX[ball] = paddleX[p]-paddleHalfWidth;
						}

						ballState[ball] = 1;
						ballY[ball] = paddleY[p]-ballRadius-ballRadius/2;

					} else {

						ballX[ball] = ballX[ball]+((ballDx[ball]*n) >> 8);
                        ballY[ball] = ballY[ball]+((ballDy[ball]*n) >> 8);
					}
				}
			}
			return;
		}
	}


    private void checkBrickHit(int ball) {

		// When 25 or fewer bricks remain, every brick is box-tested, starting from the rows the
		// ball is coming from: top rows first when moving down, bottom rows first when moving up.
		// Otherwise two grid lookups are used. Either way, at most one brick is hit per ball per
		// tick.
		if( ((levelInfo[currentLevel-1][0])-bricksDestroyed) <= 25 ) {

				if( ballDy[ball] > 0 ) {

						for( int k = 0; k < brickCount; k++ ) {

								if( hitBrickIfTouched(ballX[ball],ballY[ball],k,true) ) {

										// 反轉方向

										reflectBall(ball,bricks[k][1]-ballFrameWidth,bricks[k][1]+15,bricks[k][2]-ballFrameWidth+4,bricks[k][2]+17);
									    ballBounceBrick[ball] = k;
										return;
								}
						}

						return;
				}

				for( int k = brickCount-1; k > -1; k-- ) {

						if( hitBrickIfTouched(ballX[ball],ballY[ball],k,true) ) {

								// 反轉方向
								reflectBall(ball,bricks[k][1]-ballFrameWidth,bricks[k][1]+15,bricks[k][2]-ballFrameWidth+4,bricks[k][2]+17);
							    ballBounceBrick[ball] = k;
								return;
						}
				}

				return;
		}

		int top = ballY[ball];
		int bottom = ballY[ball]+ballHeight+4;
		int left = ballX[ball];
		int right = ballX[ball]+ballFrameWidth;

		// hitBrickAt applies the hit itself. This path checks the top-left corner, then the
		// bottom-right corner widened by 4 px, and reflects off the first hit.
		int k = hitBrickAt( left,top );

		// 球左上角碰撞磚塊

		if( k > -1 ) {

				// 反轉方向

			    reflectBall(ball,bricks[k][1]-ballFrameWidth,bricks[k][1]+15,bricks[k][2]-ballFrameWidth+4,bricks[k][2]+17);
				ballBounceBrick[ball] = k;
				return;

		}

		int k2 = hitBrickAt( right,bottom );

		// 球右下角碰撞磚塊

		if( k2 > -1 ) {

				// 反轉方向

			   reflectBall(ball,bricks[k2][1]-ballFrameWidth,bricks[k2][1]+15,bricks[k2][2]-ballFrameWidth+4,bricks[k2][2]+17);
		       ballBounceBrick[ball] = k2;
		       return;
		}
	}


	/**
	 * Picks angle 1..26 and each sign at random; a sign is positive only when the remainder's
	 * absolute value is 2, about one time in three.
	 */
	private void randomizeBallVelocity(int ball) {
			ballAngle[ball] = 1+Math.abs((random.nextInt()%26));

			if( Math.abs((random.nextInt()%3)) > 1 ) {
					ballDx[ball] = ballCurrentSpeed[ball]*speedTableX[ballAngle[ball]];
			} else {
					ballDx[ball] = -1*ballCurrentSpeed[ball]*speedTableX[ballAngle[ball]];
			}

			ballDx[ball] = ballDx[ball]>>8;

			if( Math.abs((random.nextInt()%3)) > 1 ) {
					ballDy[ball] = ballCurrentSpeed[ball]*speedTableY[ballAngle[ball]];
			} else {
					ballDy[ball] = -1*ballCurrentSpeed[ball]*speedTableY[ballAngle[ball]];
			}

			ballDy[ball] = ballDy[ball]>>8;
	}



	//碰撞磚塊反轉球方向
	private void reflectBall( int ball, int x1, int x2, int y1, int y2 ) {

			// (x1..x2, y1..y2) is the brick box in ball top-left coordinates. The face the ball
			// came in through is x1 or x2 and y1 or y2, by the signs of the velocity.
			if( ballDx[ball] == 0 ) {

					// 垂直移動只反轉y方向
					ballDy[ball] = -1*ballDy[ball];
					return;
			}

			int x;
			if( ballDx[ball] > 0 ) {

				    x = x1;

			} else {

      				x = x2;
			}

			int y;
			if( ballDy[ball] > 0 ) {

				   	y = y1;

			} else {

				    y = y2;
			}

			// dx and dy compare the time since the ball crossed each face, cross-multiplied to
			// avoid division; the smaller product marks the face crossed last, which is the face
			// that was hit. Moving right and down at 4 and 4, a ball 1 px past the left face and 3
			// px past the top face gives 4 < 12, a side hit.
			int dx = Math.abs((ballX[ball]-x)*ballDy[ball]);
        	int dy = Math.abs((ballY[ball]-y)*ballDx[ball]);

			if( dx == dy ) {

					//撞到角落，x與y軸都反轉
			        ballDy[ball] = -1*ballDy[ball];
                    ballDx[ball] = -1*ballDx[ball];

					return;
			}

			//撞到左右側
			if( dx < dy ) {

					ballDx[ball] = -1*ballDx[ball];

                    // Mirrors the position across the face, so a ball 1 px inside ends up 1 px
                    // outside.
                    ballX[ball] = ballX[ball]-2*(ballX[ball]-x);

                    //撞到上下側
			} else {

					ballDy[ball] = -1*ballDy[ball];

					ballY[ball] = ballY[ball]-2*(ballY[ball]-y);
            }
    }




	private void spawnEffect( int x, int y, int type ) {

			int k = 0;

			// The effect goes into the first free slot and is dropped when all sixty slots are in
			// use. Change animations (type 9 and up) are drawn 5 px further left.
			while( k < MAX_EFFECTS ) {

					if( effects[k][0] > 0 ) {

							k++;

					} else {

						 	effects[k][0] = (short)type;

						 	if( type < 9 ) {

		                            effects[k][1] = (short)(x);
							} else {

		                            effects[k][1] = (short)(x-5);
							}

		                    effects[k][2] = (short)(y);
							return;
					}
		    }
    }


	// 碰撞磚塊
	private void hitBrick(int k) {

			// Type 32 explodes for 50 points and queues its neighbours; types 1..9 are removed for
			// 10 points. Types 10..27 drop by 9 per hit, so 22 becomes 13, then 4, then is
			// removed. Types 28..31 release a ball, 33 drops a random tool, 34 starts marking and
			// 35 turns into a random type 1..34. Indices of 77 and above, which neighbour queuing
			// can produce, are ignored. hitBrickAt and hitBrickIfTouched repeat these rules, so
			// the three must change together.
			if( k >= 77 ) return;

			if( bricks[k][0] == 0 ) return;

			if( bricks[k][0] == 32 ) {

					addScore(50);
					bricks[k][0] = 0;

		            spawnEffect( bricks[k][1]-6, bricks[k][2]-10, 8);

					playSound(2,1);
		    		// bricksDestroyed grows only when a brick counts toward the level total. A
		    		// type-34 brick counts when hit, and clearMarkedBricks later clears it without
		    		// counting it again.
		    		bricksDestroyed++;
					spawnFallingItem( bricks[k][1], bricks[k][2], bricksDestroyed-hitsAtLaunch);
					addNeighborBricks(k);

			} else if( (bricks[k][0]   <= 9 ) ) {

					addScore(10);
					bricks[k][0] = 0;

				   	spawnEffect( bricks[k][1]-6, bricks[k][2]-10, 4);

					playSound(2,1);

					// Combos count only after the first four bricks of the level are down.
					if( bricksDestroyed > 3 ) {

						   comboCount++;
					}

					bricksDestroyed++;

					spawnFallingItem( bricks[k][1], bricks[k][2], bricksDestroyed-hitsAtLaunch);

					// 檢查是否獲得獎勵

					if( comboCount == 3 ) {

							spawnRandomTool( bricks[k][1],bricks[k][2] );
							comboCount = 0;
					}

			} else if( bricks[k][0] <= 27 ) {

					addScore(10);
	       			bricks[k][0] = (short)(bricks[k][0]-9);
                    spawnEffect( bricks[k][1], bricks[k][2]-10, 14);

			} else if( bricks[k][0] <= 31 ) {

					bricksDestroyed++;

               			spawnEffect( bricks[k][1]-6, bricks[k][2]-10, 4);
				   	    bricks[k][0] = 0;
                        spawnBall(k);

            } else if( bricks[k][0] == 33 ) {

					bricksDestroyed++;

			   			spawnEffect( bricks[k][1]-6, bricks[k][2]-10, 4);
				   	    bricks[k][0] = 0;
                        spawnRandomTool( bricks[k][1], bricks[k][2] );

            } else if( bricks[k][0] == 34 ) {

					bricksDestroyed++;

					markTimer = 15;
					markBricks(k);

			} else if( bricks[k][0] == 35 ) {

					spawnEffect( bricks[k][1], bricks[k][2]-10, 14);
	       			bricks[k][0] = (short)(1+Math.abs(random.nextInt()%34));
            }
	}


    private void addNeighborBricks(int k) {

			// Queues the left and right neighbours within the row and the cells above and below;
			// the byte casts hold indices up to 98.
			if( tickParity ) {

					if( (k%11) > 0 ) {

							pendingBricksA[pendingCountA] = (byte)(k-1);
							pendingCountA++;
					}
					if( (k%11) < 10 ) {

							pendingBricksA[pendingCountA] = (byte)(k+1);
							pendingCountA++;
					}
					if( k > 10 ) {

							pendingBricksA[pendingCountA] = (byte)(k-11);
							pendingCountA++;
					}
					if( k < 88 ) {

							pendingBricksA[pendingCountA] = (byte)(k+11);
							pendingCountA++;
					}

			} else {

					if( (k%11) > 0 ) {

							pendingBricksB[pendingCountB] = (byte)(k-1);
							pendingCountB++;
					}
					if( (k%11) < 10 ) {

							pendingBricksB[pendingCountB] = (byte)(k+1);
							pendingCountB++;
					}
					if( k > 10 ) {

							pendingBricksB[pendingCountB] = (byte)(k-11);
							pendingCountB++;
					}
					if( k < 88 ) {

							pendingBricksB[pendingCountB] = (byte)(k+11);
							pendingCountB++;
					}
			}
	   }


    private int hitBrickAt(int x, int y) {

			// Maps a point to its grid cell: (50, 60) gives column 3, row 2 and index 25. Division
			// truncates toward zero, so points just left of or above the grid map to column or row
			// 0.
			int column = (x-5) / 15;
			int k 	   = (y-26) / 17 * 11 + column;

			if( column > 10 || k >= 77 ) {

					return -1;
			}

			// Not just a lookup: it applies the hit (score, removal, effects, sound) and returns
			// the index. It returns -1 for an empty cell or a point right of or below the grid.
			if( bricks[k][0] > 0 ) {

					if( bricks[k][0] == 32 ) {

							addScore(50);
							bricks[k][0] = 0;

					        spawnEffect( bricks[k][1]-6, bricks[k][2]-10, 8);

                            bricksDestroyed++;

							spawnFallingItem( bricks[k][1], bricks[k][2], bricksDestroyed-hitsAtLaunch);

							addNeighborBricks(k);

					} else {

							if( (bricks[k][0]   <= 9 ) ) {

								spawnEffect( bricks[k][1]-6, bricks[k][2]-10, 4);

								if( bricksDestroyed > 3 ) {

										comboCount++;
								}

								bricksDestroyed++;

								spawnFallingItem( bricks[k][1], bricks[k][2], bricksDestroyed-hitsAtLaunch);

								// 檢查是否獲得獎勵

								if( comboCount == 3 ) {

										spawnRandomTool( bricks[k][1],bricks[k][2] );
										comboCount = 0;
								}

								addScore(10);
								bricks[k][0] = 0;

							} else if( bricks[k][0] <= 27 ) {

									bricks[k][0] = (short)(bricks[k][0]-9);

					                spawnEffect( bricks[k][1], bricks[k][2]-10, 14);

									addScore(10);

							} else if( bricks[k][0] <= 31 ) {

									bricksDestroyed++;
									spawnEffect( bricks[k][1]-6, bricks[k][2]-10, 4);
									bricks[k][0] = 0;
                                    spawnBall(k);

                            } else if( bricks[k][0] == 33 ) {

									bricksDestroyed++;

			   						spawnEffect( bricks[k][1]-6, bricks[k][2]-10, 4);
									bricks[k][0] = 0;
									spawnRandomTool( bricks[k][1], bricks[k][2] );

                            } else if( bricks[k][0] == 34 ) {

									bricksDestroyed++;

									markTimer = 15;
									markBricks(k);

							} else if( bricks[k][0] == 35 ) {

									spawnEffect( bricks[k][1], bricks[k][2]-10, 14);
	       							bricks[k][0] = (short)(1+Math.abs(random.nextInt()%34));
			                }
			            }

					    playSound(2,1);

				} else {

						k=-1;
				}

			return k;

		}


    private boolean hitBrickIfTouched(int x,int y,int brick,boolean directHit) {

        	boolean changed = false;

			if( bricks[brick][0] == 0 ) return changed;

				// The box is the brick widened by the ball sprite to the left and top, so it tests
				// the ball's top-left point.
				if( x > bricks[brick][1]-ballFrameWidth
                 && x < bricks[brick][1]+15
                 && y > bricks[brick][2]-ballFrameWidth+4
                 && y < bricks[brick][2]+17 ) {

					if( bricks[brick][0] == 32 ) {

							addScore(50);
							bricks[brick][0] = 0;

					        spawnEffect( bricks[brick][1]-6, bricks[brick][2]-10, 8);
                            bricksDestroyed++;
							spawnFallingItem( bricks[brick][1], bricks[brick][2], bricksDestroyed-hitsAtLaunch);

							addNeighborBricks(brick);

					} else {

							if( (bricks[brick][0]  <= 9 ) ) {

								spawnEffect( bricks[brick][1]-6, bricks[brick][2]-10, 4);

								if( bricksDestroyed > 3 ) {

										comboCount++;
								}

								bricksDestroyed++;

								spawnFallingItem( bricks[brick][1], bricks[brick][2], bricksDestroyed-hitsAtLaunch);

								// 檢查是否獲得獎勵

								if( comboCount == 3 ) {

										spawnRandomTool( bricks[brick][1],bricks[brick][2] );
										comboCount = 0;
								}

								addScore(10);
								bricks[brick][0] = 0;


							} else if( bricks[brick][0] <= 27 ) {

									bricks[brick][0] = (short)(bricks[brick][0]-9);

					         	    spawnEffect( bricks[brick][1], bricks[brick][2]-10, 14);

									addScore(10);

							} else if( bricks[brick][0] <= 31 ) {

									bricksDestroyed++;

			   						spawnEffect( bricks[brick][1]-6, bricks[brick][2]-10, 4);
				   	   		    	bricks[brick][0] = 0;
                       	 		    spawnBall(brick);

                            } else if( bricks[brick][0] == 33 ) {

									bricksDestroyed++;

			   						spawnEffect( bricks[brick][1]-6, bricks[brick][2]-10, 4);
									bricks[brick][0] = 0;
								    spawnRandomTool( bricks[brick][1], bricks[brick][2] );

                            } else if( bricks[brick][0] == 34 ) {

									bricksDestroyed++;

									markTimer = 15;
									markBricks(brick);

							} else if( bricks[brick][0] == 35 ) {

									spawnEffect( bricks[brick][1], bricks[brick][2]-10, 14);
	       							bricks[brick][0] = (short)(1+Math.abs(random.nextInt()%34));
			                }
					}

				    playSound(2,1);

					changed = true;
	         }

			 return changed;
		}


	//依連續擊破數產生加分道具
	private void spawnFallingItem(int x, int y, int count ) {

			int itemIndex = 0;
            int i = 0;

			// count is the number of bricks broken since the ball last touched the paddle. Counts
			// 3, 5, 7, 9 and 11 drop score items worth 100 to 500, and above 11 every odd count
			// drops a life item; the seventh brick, for example, drops type 13, worth 300.
			if( count > 11 ) {

				if( count%2 == 1 ) itemIndex = 6;

			} else {

               	if( count == 11 ) {

					itemIndex = 5;
				} else if( count == 9 ) {

					itemIndex = 4;
				} else if( count == 7 ) {

					itemIndex = 3;
				} else if( count == 5 ) {

					itemIndex = 2;
				} else if( count == 3 ) {

					itemIndex = 1;
    			} else itemIndex = 0;
			}

			if( itemIndex > 0 ) {

				while( i < 15 ) {

					if( fallingItems[i][0] > 0 ) {
						i++;
					} else {
						fallingItems[i][0] = (10+itemIndex);
			            fallingItems[i][1] = (x-2);
			            fallingItems[i][2] = (y-5);
			            return;
			        }
		        }
			}
	}


	// 產生隨機道具
	private void spawnRandomTool(int x, int y) {

		int i = 0;

		// The first free slot gets a tool of type 1..10 just below the brick.
		while( i < 15 ) {

			if( fallingItems[i][0] <= 0 ) {

		    	fallingItems[i][0] = 1+Math.abs(random.nextInt()%10);

			    fallingItems[i][1] = (x+1);
			    fallingItems[i][2] = (y+5);
			    break;

			} else {

			    i++;
                        }
        }

	}

	//標記待消除的磚塊
	private void markBricks(int brick) {

			// Stores the index in each slot that is still -1.
			for( int m = 0; m < 5; m++ ) {

					if( markedBricks[m] < 0 ) {

							markedBricks[m] = (byte)brick;
					}
			}
	}


	private void scrambleMarkedBricks() {

			// Runs while markTimer counts from 14 down to 6; the last type written decides which
			// category clearMarkedBricks removes.
			for( int m = 0; m < 5; m++ ) {

					if( markedBricks[m] > -1 ) {

							bricks[markedBricks[m]][0] = (short)(1+Math.abs(random.nextInt()%32));
					}
			}
	}


	//伸縮板子寬度並移動板子
	private void updatePaddleWidth() {

			// In pulse mode the half width grows by 1 per tick up to the maximum while the paddle
			// is clear of both walls, then shrinks to the minimum, then grows again. The paddle
			// moves every tick, whatever the mode.
			if( paddleMode == PADDLE_PULSE ) {

					if( expanding && (paddleX[0]-paddleHalfWidth) > 6
			   		  && (paddleX[0]+paddleHalfWidth) < 170 ) {

							if( paddleHalfWidth < maxHalfWidth ) {

									paddleHalfWidth++;

							} else {
									expanding = false;
									shrinking = true;
							}
			     	}

					if( shrinking ) {

							if( paddleHalfWidth > minHalfWidth ) {

									paddleHalfWidth--;

							} else {

									expanding = true;
			             			shrinking = false;
                    		}
            	}
	    	}

            movePaddle();
	}


    private int movePaddle() {

			// Returns the distance actually moved, which updatePaddle applies to the aiming ball.
			// Near a wall the step is cut to reach it exactly: at paddleX 30 with half width 20
			// and speed 6, moving left moves only 4 px, to the wall at x 6.
			if( (movingLeft || movingRight) && paddleSpeed < 6 ) {

                        paddleSpeed = (byte)(paddleSpeed+2);
  			    }

    			int delta = paddleSpeed;

                if( paddleMode != PADDLE_SPLIT ) {

					if( movingLeft ) {
							if( (paddleX[0]-paddleHalfWidth) > (6+delta) ) {

									shiftPaddle(-delta);

							} else {

									delta = (paddleX[0]-paddleHalfWidth)-6;
									shiftPaddle(-delta);
				             }

					}

					if( movingRight ) {

							if( (paddleX[0]+paddleHalfWidth) < (170-delta) ) {

									shiftPaddle(paddleSpeed);

							} else {

									delta = 170-paddleX[0]-paddleHalfWidth;
									shiftPaddle(delta);
        				    }
        			}

				} else {

					// In split mode the left limit comes from paddle 0 and the right limit from
					// paddle 1; paddle 1 is then placed paddleSpacing from paddle 0.
					if( movingLeft ) {

							if( (paddleX[0]-paddleHalfWidth) > (6+delta) ) {

									shiftPaddle(-delta);

							} else {

									delta = (paddleX[0]-paddleHalfWidth)-6;
									shiftPaddle(-delta);
               		}

	        		}

					if( movingRight ) {

							if( (paddleX[1]+paddleHalfWidth) < (170-delta) ) {

									shiftPaddle(delta);

		            		} else {

       			            		delta = 170-paddleX[1]-paddleHalfWidth;
         		         	        shiftPaddle(delta);
           			    	   }
            			}

					paddleX[1] = paddleX[0]+paddleSpacing;
				}
			return delta;
	}



    private void shiftPaddle( int x ) {
		// Balls held by the magnet move with the paddle.
		paddleX[0] = paddleX[0]+x;

		for( int z = 0; z < MAX_BALLS; z++ ) {

			if( ballState[z] == 1 ) {

				ballX[z] = ballX[z]+x;
			}
		}
	}


    private void onBallLost() {

		 // A lost ball with lives left restarts the level with the bricks as they are. Otherwise
		 // the game-over screen starts with a 30-tick delay, and menu images are loaded now for
		 // the screens that follow.
		 if( lives > 0 ) {

			lives--;
			resetLevel();


		} else {

				if( isHighScore(score) ) {

					enteringName = true;
		    	}

		    	gameOverDelay = 30;
			loadPassImages();
			loadMenuResources();
		    	state = STATE_GAME_OVER;

		}
	}


    private void launchFromPaddle() {
		int v;

		// bannerTimer 0 hides the level number at once.
		bannerTimer = 0;
			ballState[0] = 2;
		    // The launch angle comes from the ball's offset on the paddle, as in checkPaddleHit
		    // but without the noise. With the paddle at 88, half width 20 and the ball centre at
		    // 98, v is 14 and the ball leaves up and to the right.
		    v = (ballX[0]+ballRadius-paddleX[0])*29/paddleHalfWidth;
		    ballAngle[0] = Math.abs(v);

		    // 角度表索引不超過29
		    if( ballAngle[0] > 29 ) {

				ballAngle[0] = 29;
			}

			if( v < 0 ) {

				ballDx[0] = -1*ballCurrentSpeed[0]*speedTableX[ballAngle[0]];

			} else {

				ballDx[0] = ballCurrentSpeed[0]*speedTableX[ballAngle[0]];
			}

			ballDx[0] = ballDx[0]>>8;

			ballDy[0] = -1*ballCurrentSpeed[0]*speedTableY[ballAngle[0]];
			ballDy[0] = ballDy[0]>>8;

			isAiming = false;

            //釋放關卡數字圖片
            releaseNumberImage();

	}


    // 重置關卡
	private void resetLevel() {

		// Called at a new game, after a lost ball and for the next level; it does not touch the
		// bricks. Ball 0 is placed centred on the paddle; other balls, marks, effects, items and
		// queued hits are cleared, and play waits for a launch.
		ballBounceBrick[0] = -1;
		ballFrame[0] = 1;
		paddleX[0] = 88;
        paddleY[0] = SCREEN_HEIGHT-springHeight-2;
		paddleHalfWidth = defaultHalfWidth;
		paddleMode      = 0;
		endDelay        = 0;
		markTimer       = 0;
		hitsAtLaunch = bricksDestroyed;
		mirroredControls = false;

		expanding   = true;
		shrinking   = false;
		levelStarted = true;

		movingLeft     = false;
		movingRight    = false;

		// 等待玩家發射球
		isAiming= true;

	    paddleFlash[0] = 0;
	    paddleFlash[1] = 0;

		// Needs ballFrameWidth, so resetLevel depends on loading step 4.
		ballRadius = (byte)(ballFrameWidth/2);
		ballX[0] = paddleX[0]-ballRadius;
		ballY[0] = paddleY[0]-ballFrameWidth;

		for( int h = 0; h < MAX_BALLS; h++ ) {

				ballState[h] = 0;
		}

		for( int o = 0; o < 5; o++ ) {

				markedBricks[o] = -1;
		}

		ballState[0] = 2;
		ballCurrentSpeed[0] = 6;
		ballMaxSpeed[0] = 6;
		comboCount                = 0;

		for( int r = 0; r < MAX_EFFECTS; r++ ) {

				effects[r][0] = 0;
		}

		for( int t = 0; t < 15; t++ ) {

				fallingItems[t][0] = 0;
		}

		pendingCountA = 0;
		pendingCountB = 0;


		//載入關卡數字圖片
        loadNumberImage();
        //釋放圖片
        releaseBannerImages();
		levelEnding = false;
		System.gc();
	}


    // 進入下一關
	private void nextLevel() {

		// 加入剩餘時間獎勵分數
		addScore(timeBonus);

		// 試用版特殊結束檢查
		if (isTrial && currentLevel == 3) {
			state = STATE_TRIAL_END;
			return;
		}

		// The next level's bricks were already loaded by onLevelComplete. Here the background is
		// redrawn for the new level, and the counters are reset before its story screen.
		if( currentLevel < 20 ) {

			currentLevel++;
			loadLevelMap();
			elapsedTime = 0;
			bannerTimer = 10;

			bricksDestroyed = 0;

			resetLevel();
			state = STATE_STORY;

		} else {

				// After level 20 the ending screen starts, with name entry if the score qualifies.
				if( isHighScore(score) ) {

					enteringName = true;

		    	}

		    	state = STATE_ENDING;
				releaseGameImages();
				loadMenuResources();
		}
	}


    private void onLevelComplete() {
    	    loadPassImages();

			   // Level 1 allows 2000 ticks, so finishing it after 1500 gives a bonus of 500.
			   timeBonus = (levelInfo[(currentLevel-1)][1] - elapsedTime);

			   // 預先載入下一關資料

			   if( currentLevel < 20 ) {

					// The next level's bricks replace the current ones now. drawGame hides bricks
					// while levelEnding is set, so the new layout is not shown during the banner.
					loadLevelData(currentLevel + 1);
			   }

		    levelEnding = true;
		    endDelay = 10;

	}

	// new game
	private void startNewGame() {

		// Called in loading step 7, after the images and speed tables are ready.
		lives = 3;
		elapsedTime = 0;
		bannerTimer = 10;

		enteringName = false;

		// 重設計時器
		keyLockTimer = 0;
		messageTimer = 0;

		// 預設變數
		nameThird  = 'A';
		nameSecond = 'A';
		nameFirst  = 'A';
		currentChar = charMin;
		nameCursor  = 0;
		score = 0;

		nextBonusScore = 5000;
		bricksDestroyed = 0;

		// Loads the bricks for the chosen level; resetLevel then puts the ball on the paddle.
		loadLevelData(currentLevel);

		resetLevel();
	}

    private void spawnBonusPlaceholder() {
	}


    // 加分,每5000分加一條命
	private void addScore(int points) {

			score += points;

			// Starting from 4990, a 50-point brick takes the score to 5040, adds a life and moves
			// the threshold to 10000.
			if( score > nextBonusScore ) {
					lives++;
					nextBonusScore += 5000;
			}
	}



    //繪圖
    private void drawGame(Graphics g) {

	// Layers are drawn back to front: background, bricks (hidden while a level ends), falling
	// items, balls, paddles, effects, HUD, level number and pass banner. drawEffects and
	// drawLevelBanner advance their counters here, so they animate at the paint rate.
	g.setColor( COLOR_WHITE );
	g.setClip( 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT );
	g.fillRect( 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT );
    g.drawImage(bufferImage,0,0,20);

	if (!levelEnding) {
	   drawBricks(g);
	}
    drawFallingItems( g );

    for( int i = 0; i < MAX_BALLS; i++ ) {
		drawBall(g,i);
	}

	drawPaddle(g,0);

    if( paddleMode == PADDLE_SPLIT ) {
	   drawPaddle(g,1);
	}

	drawEffects(g);
	drawHud(g);

	// 關卡數字顯示
	if( bannerTimer > 0 ) {
		drawLevelBanner(g);
	}


    if (levelEnding) {
      	drawPassOver(g);
    }

	g.setClip( 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT );
}

    //過關畫面與時間獎勵分數
    private void drawPassOver(Graphics g) {
       int thousands = 0;
       int hundreds = 0;
       int tens = 0;
       int units = 0;

       // A bonus of zero or less shows as 0000.
       if( timeBonus > 0 ) {
		   thousands = timeBonus / 1000;
		   hundreds  = timeBonus / 100 % 10;
		   tens      = timeBonus / 10 % 10;
		   units     = timeBonus % 10;
	   }

       g.setClip((SCREEN_WIDTH-passOverWidth)/2, 50, passOverWidth, passOverHeight);
       g.drawImage(passOverImage, (SCREEN_WIDTH-passOverWidth)/2, 50, 20);

	   g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	   g.drawImage(addBonusImage, (SCREEN_WIDTH-addBonusImage.getWidth())/2, 100, 20);

	   // 顯示獎勵分數
	   g.setClip(40, 130, numberWidth, numberHeight);
	   // Digit d is frame d + 2 of level.png, so 1234 shows frames 3, 4, 5 and 6.
	   g.drawImage(numberImage, 40-(numberWidth*(thousands+2)), 130, 20);
	   g.setClip(60, 130, numberWidth, numberHeight);
	   g.drawImage(numberImage, 60-(numberWidth*(hundreds+2)), 130, 20);
	   g.setClip(80, 130, numberWidth, numberHeight);
	   g.drawImage(numberImage, 80-(numberWidth*(tens+2)), 130, 20);
	   g.setClip(100, 130, numberWidth, numberHeight);
	   g.drawImage(numberImage, 100-(numberWidth*(units+2)), 130, 20);
    }


    //遊戲結束
	private void drawGameOver(Graphics g) {
		drawGame(g);

		if( gameOverDelay > 0 ) {

			  // Shows frame 1 of passover.png; once the delay ends, name entry appears only if the
			  // score qualified.
			  g.setClip((SCREEN_WIDTH-passOverWidth)/2, 74, passOverWidth, passOverHeight);

   	    	  g.drawImage(passOverImage, (SCREEN_WIDTH-passOverWidth)/2-passOverWidth, 74, 20);

		} else {
            if (enteringName) {
				  drawNameEntry(g);
			}
		}
	}


	//繪製關卡數字
	private void drawLevelBanner(Graphics g) {

		// 依關卡位數決定顯示方式
        if( currentLevel < 10 ) {

		    // Frames 0 and 1 are drawn on either side of the number. A one-digit level puts its
		    // digit at x 71; a two-digit level puts the tens at 88 - numberWidth and the units at
		    // 88, so level 12 shows frames 3 and 4.
		    g.setClip(72-numberWidth, 89, numberWidth, numberHeight);
            g.drawImage(numberImage, 72-numberWidth, 89, 20);
		    g.setClip(104, 89, numberWidth, numberHeight);
            g.drawImage(numberImage, 104-numberWidth, 89, 20);

		    g.setClip(71, 89, numberWidth, numberHeight);
			g.drawImage(numberImage, 71 - ((2+currentLevel)*numberWidth), 89, 20);

		} else {

		    g.setClip(52-numberWidth, 89, numberWidth, numberHeight);
            g.drawImage(numberImage, 52-numberWidth, 89, 20);

		    g.setClip(124, 89, numberWidth, numberHeight);
            g.drawImage(numberImage, 124-numberWidth, 89, 20);

		    g.setClip(88-numberWidth, 89, numberWidth, numberHeight);
			g.drawImage(numberImage, 88-((3+(currentLevel/10))*numberWidth), 89, 20);

		    g.setClip(88, 89, numberWidth, numberHeight);
			g.drawImage(numberImage, 88-((2+(currentLevel%10))*numberWidth), 89, 20);
		}

		if( bannerTimer > 0 ) {

			bannerTimer--;
		}

	}

	//掉落道具與加分圖示的繪製
    private void drawFallingItems( Graphics g ) {

		for( int i = 0; i < 15; i++ ) {

			if( fallingItems[i][0] > 0 ) {

				// 道具
				if( fallingItems[i][0] < 11 ) {

		    		g.setClip(fallingItems[i][1],fallingItems[i][2],toolFrameWidth,toolHeight);
   	        		// Tool type t uses frame t - 1.
   	        		g.drawImage(toolsImage,fallingItems[i][1] - ((fallingItems[i][0]-1) * toolFrameWidth), fallingItems[i][2], 20);

				} else {

					// 加分圖示

		    		g.setClip( fallingItems[i][1],fallingItems[i][2],reviewFrameWidth,reviewHeight);
   	        		// Score item type t uses frame t - 11 of review.png.
   	        		g.drawImage( reviewImage,fallingItems[i][1] - ((fallingItems[i][0]-11) * reviewFrameWidth), fallingItems[i][2], 20);
		        }
            }
        }
	}


    private void emptyDraw(Graphics g, int i ) {
	}

    //爆炸與變化特效
	private void drawEffects(Graphics g) {

		for( int k = 0; k < MAX_EFFECTS; k++ ) {

			if( effects[k][0] > 0 ) {

				//爆炸
				if( effects[k][0] < 9 ) {

					// A blast counter c shows frame 8 - c, so type 8 plays all eight frames and
					// type 4 only the last four before the slot frees at 0. A change counter runs
					// from 14 down to 9, showing frames 0..5, and the check below frees its slot
					// when it reaches 8.
					g.setClip(effects[k][1],effects[k][2],blastFrameWidth,blastHeight);
					g.drawImage(blastImage,effects[k][1] - ((8 - effects[k][0]) * blastFrameWidth), effects[k][2], 20);

				} else {

				 	//磚塊變化

					g.setClip(effects[k][1],effects[k][2],changeFrameWidth,changeHeight);
				    g.drawImage(changeImage,effects[k][1] - ((14 - effects[k][0]) * changeFrameWidth), effects[k][2], 20);
				}

				effects[k][0]--;

				if( effects[k][0] == 8 ) {

					effects[k][0] = 0;
				}
			}
		}
	}


	//球的繪製
	private void drawBall(Graphics g,int i) {

		// Only held and flying balls are drawn.
		if( ballState[i] < 3 && ballState[i] > 0 ) {
			g.setClip(ballX[i], ballY[i], ballFrameWidth, ballHeight);
            g.drawImage(ballImage, ballX[i] - (ballFrame[i] * ballFrameWidth), ballY[i], 20);
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		}
    }


    //板子繪製
	private void drawPaddle(Graphics g,int i) {

		// The magnetic paddle is one fixed image placed at the paddle's left end.
		if( paddleMode == PADDLE_MAGNETIC ) {

			g.setClip( 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT );
			g.drawImage( magneticImage,paddleX[i]-paddleHalfWidth, paddleY[i], 20 );
			return;
	    }

		// The left half shows the left end of the spring frame and the right half its right end,
		// so any half width up to maxHalfWidth shows both ends; paddleFlash picks the frame.
		g.setClip( paddleX[i]-paddleHalfWidth, paddleY[i],paddleHalfWidth,springHeight );
		g.drawImage( springImage,paddleX[i]-paddleHalfWidth-(paddleFlash[i]*springFrameWidth), paddleY[i], 20 );

		g.setClip( paddleX[i],paddleY[i],paddleHalfWidth,springHeight );
		g.drawImage( springImage,paddleX[i]-(2*maxHalfWidth-paddleHalfWidth)-(paddleFlash[i]*springFrameWidth), paddleY[i], 20 );
		g.setClip( 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT );
		g.drawImage( springEndImage,paddleX[i]-2,paddleY[i]+1, 20 );

        if( paddleFlash[i] > 0 ) {	paddleFlash[i] = 0;}

    }


	private void drawMap(Graphics bufferGraphics) {

		try  {

		    //鋪滿地板
	        bufferGraphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

			// Tiles the floor every 22 px, then draws border, ground and girl on top. The finally
			// block drops the source images whether or not drawing succeeded.
			for(int j=0;j<SCREEN_HEIGHT;j+=22){
				for(int i=0;i<SCREEN_WIDTH;i+=22){
					bufferGraphics.drawImage(floorImage,i,j,20);
				}
			}
			//繪製邊框與地面
			bufferGraphics.drawImage(borderImage,0,0,20);
			bufferGraphics.drawImage(groundImage, 42, 50, 20);


			//繪製女孩
			bufferGraphics.setClip(girlX,girlY, girlWidth, girlHeight);
			bufferGraphics.drawImage(girlImage, girlX, girlY,20);
			bufferGraphics.drawImage(girlImage,girlX - (((currentLevel-1) % 5)+1) * girlWidth, girlY, 20);

		} catch( Exception e ) {
            System.out.println("drawMap error"+e);
		}finally {
			floorImage = null;
			borderImage = null;
			groundImage = null;
			girlImage = null;
			System.gc();
		}
    }


    // 繪製磚塊
	private void drawBricks(Graphics g) {

		// Each card is clipped to 15×23. card0.png supplies the face, then the type's range picks
		// the overlay strip and frame; type 35 shows only card0's second frame.
		for( int i = 0; i < brickCount; i++ ) {

			if( bricks[i][0] > 0 ) {

                  short x = bricks[i][1];
				  short y = bricks[i][2];

	    	      g.setClip(x,y,15,23);
				  if (bricks[i][0] < 35) {
                      g.drawImage(card0Image,x,y,20);

		                if( bricks[i][0] <= 9 ) {
	         	            g.setClip(x+3,y+3,card1FrameWidth,card1Height);
	                 	    g.drawImage(card1Image,x+3 - (card1FrameWidth * (bricks[i][0]-1)),y+3,20);

		                } else if( bricks[i][0] <= 18 ) {
			                  g.setClip(x+2,y+1,card3FrameWidth,card3Height);
    	          	    	  g.drawImage(card3Image,x+2 - (card2FrameWidth * (bricks[i][0] - 10)),y+1,20);

				        } else if( bricks[i][0] <= 27 ) {

        		        	  g.setClip(x+2,y+2,card2FrameWidth,card2Height);
                		      g.drawImage(card2Image,x+2 - (card3FrameWidth * (bricks[i][0] - 19)),y+2,20);

				        } else if( bricks[i][0] <= 33 ) {
        	    		      g.setClip(x+2,y+3,card4FrameWidth,card4Height);
                		      g.drawImage(card4Image,x+2 - (card4FrameWidth * (bricks[i][0] - 28)),y+3,20);
                        }
				  } else {
                      // 牌背
                      g.drawImage(card0Image,x-15,y,20);
				  }
            }
		}
	}

    private void drawHud(Graphics g) {

		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		//*** 分數
		int tenThousands = score / 10000;
		// Five digits from ten-thousands down, each drawn as a frame of score.png at its
		// digitPositions entry.
		int thousands    = score / 1000 % 10;
		int hundreds     = score / 100  % 10;
		int tens         = score / 10   % 10;
		int units        = score % 10;

		g.setClip(digitPositions[0][0], digitPositions[0][1], scoreDigitWidth, scoreDigitHeight);
	    g.drawImage(scoreDigitsImage, digitPositions[0][0] - (scoreDigitWidth * tenThousands), digitPositions[0][1], 20);

		g.setClip(digitPositions[1][0], digitPositions[1][1], scoreDigitWidth, scoreDigitHeight);
		g.drawImage(scoreDigitsImage, digitPositions[1][0] - (scoreDigitWidth * thousands), digitPositions[1][1], 20);

		g.setClip(digitPositions[2][0], digitPositions[2][1], scoreDigitWidth, scoreDigitHeight);
		g.drawImage(scoreDigitsImage, digitPositions[2][0] - (scoreDigitWidth * hundreds), digitPositions[2][1], 20);

		g.setClip(digitPositions[3][0], digitPositions[3][1], scoreDigitWidth, scoreDigitHeight);
		g.drawImage(scoreDigitsImage, digitPositions[3][0] - (scoreDigitWidth * tens), digitPositions[3][1], 20);

		g.setClip(digitPositions[4][0], digitPositions[4][1], scoreDigitWidth, scoreDigitHeight);
		g.drawImage(scoreDigitsImage, digitPositions[4][0] - (scoreDigitWidth * units), digitPositions[4][1], 20);

		//生命數
		int hudX = 20;
		g.setClip(hudX, hudY-2,lifeWidth, lifeHeight);
		g.drawImage(lifeImage, hudX, hudY-2, 20);
		// Up to 9 lives show one digit; more lives show two.
		if( lives < 10 ) {
		    g.setClip(hudX+lifeWidth, hudY,scoreDigitWidth,scoreDigitHeight);
		    g.drawImage(scoreDigitsImage, hudX+lifeWidth-lives*scoreDigitWidth, hudY, 20);

		} else {

		    int th = lives/10%10;
	    	int ones = lives%10;

		    g.setClip(hudX+lifeWidth, hudY,scoreDigitWidth,scoreDigitHeight);
			g.drawImage(scoreDigitsImage, hudX+lifeWidth - (th*scoreDigitWidth), hudY, 20);

            g.setClip(hudX+lifeWidth+scoreDigitWidth, hudY,scoreDigitWidth,scoreDigitHeight);
            g.drawImage(scoreDigitsImage, hudX+lifeWidth+scoreDigitWidth - (ones*scoreDigitWidth), hudY, 20);
		}

		int timeUsed;

		//時間條
		if( levelInfo[currentLevel-1][1] > elapsedTime ) {
			// The time bar fills in proportion to elapsed ticks and stays full past the limit; a
			// 42 px image at 1000 of 2000 ticks gives 20 px.
			timeUsed = (timeWidth-2)*elapsedTime
				/ levelInfo[currentLevel-1][1];

		} else {

			timeUsed = (timeWidth-2);
		}
		g.setClip(125,hudY,timeWidth,timeHeight);
		g.drawImage(timeImage,125, hudY, 20);

		g.setColor( COLOR_BLACK );

		g.fillRect( 126, hudY+1, timeUsed, 6 );
	}

	// 以逐位直式開方法求整數平方根
	private static int isqrt(int value) {
		// Pads to an even number of digits so the value splits into two-digit pairs, as in a
		// long-hand square root: 916 becomes "0916", giving pairs 9 and 16.
		String p = Integer.toString(value);

		if( p.length()%2 != 0 ) {
			p = "0" + p;
		}

		int   length  = p.length();
		int[] pairs  = new int   [length/2];
		int[] digits = new int   [length/2];

		for( int i = 0; i < pairs.length; i++ ) {
			pairs[i] = Integer.parseInt(p.substring(i*2,i*2+2));
		}
		int remainder = 0;

		for( int i = 0; i < pairs.length; i++ ) {

			int current = remainder*100+pairs[i];
	    	int divisor = 0;

	    	// Rebuilds the root found so far from its digits.
	    	for( int k = 0; k < i; k++ ) {
				divisor = divisor*10+digits[k];
			}

			if( i > 0 ) {

		    	// divisor becomes 20 * root-so-far, the usual "double the root and append a
		    	// digit" divisor.
		    	divisor = (divisor+digits[i-1])*10;
			}

			// Picks the largest digit l with (divisor + l) * l <= current. For example, for
			// 916: the first pair gives 3 with remainder 0, the second gives 60 * 0, and the root
			// is 30. For 4264 the result is 65.
			for( int l = 0; l <= 10; l++ ) {
		    	if( ((divisor+l)*l) > current ) {
					digits[i] = l-1;
					break;
		    	}
		    }

       		// The remainder after subtracting this step's trial product is carried, times 100,
       		// into the next pair.
       		remainder = current-((divisor+digits[i])*digits[i]);
		}

		int root = 0;
		for( int i = 0; i < digits.length; i++ ) {
			root = root*10+digits[i];
		}

		return root;
	}



}
