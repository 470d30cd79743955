/*
 * Runs a twin-stick shooter on a surface view: a render thread built by startGameThread calls
 * onTimer and then onDraw about every 50 ms, while touches and keys arrive on the UI thread. Two
 * state bytes steer everything: gamestate picks the base screen (0 loading, 1 menu, 2 play, 3
 * level select, 4 opening), and a non-zero gamesecstate lays an overlay on top and stops the base
 * screen's tick. Touch handlers mostly leave flags such as isKeyDwon, isbomb and keyleft, which
 * the next tick consumes; onTimer, onDraw and the restart in continueTouch are synchronized on
 * this view. All drawing goes into an 854x480 off-screen bitmap that is scaled onto the surface,
 * so game logic works in those logical coordinates. Most state is static, and level progress, high
 * scores and the bomb count are kept in private files.
 */
package cmcc.thunder_blade_fighter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import cn.cmgame.billing.api.GameInterface;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * Callbacks from the surface holder start and stop the render thread; the nested TutorialThread
 * reads threadrun, isexit and isBackToMenu from this instance on each pass of its loop.
 */
public class GameCanvas extends GameInfo implements SurfaceHolder.Callback {

	/* 菜单按钮的宽度 */
	private static final short MENURECTWIDTH = 145;
	/* 菜单按钮的高度 */
	private static final short MENURECTHEIGHT = 59;
	/* 菜单按钮的数量 */
	private static final byte MENUCOUNT = 6;
	/* 每行的坐标 */
	private static final short[] MENUY = { 41, 111, 181, 251, 321, 391, 461 };
	/* 存放菜单触屏位置的y值 */
	private static short[] menuTouchY = new short[MENUCOUNT];
	/* 触屏区域的宽度与高度 */
	private static short menuTouchRectW = 0, menuTouchRectH = 0;

	/* 第一个摇杆按钮的响应范围，半径 */
	private static final short KEY0ROUND = 50;
	/* 第二个摇杆按钮的响应范围，半径 */
	private static final short KEY1ROUND = 50;

	/* 信息提示框 */
	static boolean alwaysShow;
	/**
	 * Counts the frames the info bar has been drawn; drawInfo hides the bar once this reaches 30,
	 * unless alwaysShow is set.
	 */
	static byte infoTime;
	static int infoY;
	static boolean isInfo;
	/**
	 * Lines of the info bar, each drawn centred on the 854-wide buffer; setInfo replaces the array
	 * and restarts the timer.
	 */
	static String[] strInfo;

	/* 用于判断菜单选择 */
	private static byte menuIndex = 0;
	/**
	 * The menu entry confirmed on finger lift: rows 0 to 5, or 7 for the exit button; ontimerMenu
	 * acts on it when isKeyDwon reads -2.
	 */
	private static byte menuSelectIndex = 0;

	/**
	 * Two rectangles as x, y, w, h in logical 854x480 units: entries 0-3 toggle music and entries
	 * 4-7 toggle sound effects. They are set at the last loading stage from the dialog image size
	 * and scaled to the screen in optionTouch.
	 */
	private static short[] optionTouXYWH = new short[8];

	/**
	 * Five high scores, highest first; setRankNum inserts into it and saveRMS stores each one as
	 * four bytes, low byte first.
	 */
	private static int[] rankNum = new int[5];
	/* false为地图，true为返回主菜单 */
	private static boolean mapselectIndex = false;

	/**
	 * Top-left of the first pause-menu button; later rows sit 70 units lower. contX and contY do
	 * the same for the continue dialog, whose rows are 100 units apart.
	 */
	private static int stopX = 0, stopY = 0;
	private static int contX = 0, contY = 0;
	/**
	 * Frame counter for the new-record overlay, capped at 20; below 10 it animates the title, and
	 * taps are ignored until it reaches 10.
	 */
	private static byte newrankindex = 0;

	/* 左右摇杆按下的触点ID */
	private static byte[] pointID = new byte[2];

	/**
	 * Player 0 carries the in-play music and player 1 the music for all other screens;
	 * startSoundPool plays short effects by index.
	 */
	public static Sound sound = null;
	/* 英雄逻辑部分 */
	public static MyHero hero = new MyHero();
	/* 英雄子弹的集合 */
	private static Vector<Bullet> heroBulletVer = new Vector<Bullet>();
	/* 敌人子弹的集合 */
	private static Vector<Bullet> enemyBulletVer = new Vector<Bullet>();
	/* 敌人集合 */
	private static Vector<Enemy> enemyVer = new Vector<Enemy>();
	/**
	 * Maps a level number to a speImg index for the intro card, with -1 for none. The non-negative
	 * entries (levels 4, 6, 9, 11, 13, 15, 17, 19) are exactly the levels whose levelTime entry is
	 * above 10000.
	 */
	private static byte[] speID = { -1, -1, -1, -1, 0, -1, 1, -1, -1, 2, -1, 3,
			-1, 4, -1, 5, -1, 6, -1, 7 };
	/* 打死怪的个数 */
	private static int levelkillenemynum = 0;

	/* 摇杆按钮的当前位置 */
	private static Point key0point = new Point();
	/**
	 * Current knob positions of the two sticks; resetKey0Point and resetKey1Point snap them back
	 * to the centres.
	 */
	private static Point key1point = new Point();

	/* 两个摇杆的中心位置 */
	private static int key0imgx = 0, key0imgy = 0;
	/**
	 * Stick centres, set in initPlayData to the bottom-left and bottom-right corners, inset by
	 * half the stick image.
	 */
	private static int key1imgx = 0, key1imgy = 0;
	/* 左摇杆的角度与距离 */
	private static int[] keyleft = new int[2];

	private static boolean[] isSound = new boolean[2];
	/* 返回主菜单的状态 */
	boolean isBackToMenu;
	/* The back-to-menu dialog last shown; its looper holds the render thread while it shows. */
	private AlertDialog backDialog;

	/**
	 * When true, the first menu row shows the demoStr banner for 20 ticks instead of opening level
	 * select.
	 */
	private static boolean isdemo = false;
	/**
	 * Base screen: 0 loading, 1 menu, 2 play, 3 level select, 4 opening screen; onTimer and onDraw
	 * switch on it.
	 */
	private static byte gamestate = 0;
	/**
	 * Overlay: 0 none, 1 pause, 2 about, 3 options, 4 help, 5 continue-or-quit, 6 high scores, 7
	 * level-clear countdown, 8 game-over countdown, 9 new record. While it is non-zero, onTimer
	 * runs only overlay logic, so play stays frozen.
	 */
	public static byte gamesecstate = 0;
	/**
	 * Counts 40 ticks, about two seconds at 50 ms a tick, for overlays 7 and 8 before they move
	 * on.
	 */
	private static byte secindex = 0;
	/**
	 * Loading stage from 0 to 10; each tick loads one group of images, and drawLoading shows
	 * loadingindex % 3 dots.
	 */
	private static int loadingindex = 0;

	/* 画图部分 */
	private static Bitmap bufferMap = null;
	/**
	 * Every draw routine targets this canvas over bufferMap; onDraw then copies the whole bitmap
	 * onto the surface canvas at screen size.
	 */
	private static Canvas buffercanvas = null;
	private static Paint gamepaint = null;
	/**
	 * Picks backImg 0 or 1 as the tiled background; it is rerolled whenever the menu or level
	 * select is entered.
	 */
	private static byte backIndex = 0;
	/**
	 * Cycles 0 to 3 each play tick; gameImg[gameindex / 2] switches between images 0 and 1 every
	 * two ticks for the time bar.
	 */
	private static byte gameindex = 0;

	/* 关卡数据 */
	private static short[][] levelsData = null;
	/* 用于记录关卡配置的下标 */
	private static short levelsIndex = 0;
	/* 保存关卡通关数量 */
	private static byte levelsavenum = 0;
	/* 自定义渲染线程 */
	public TutorialThread gamethread = null;
	/**
	 * isexit shows the exit box on most screens, and isexitdown records a press on its confirm
	 * button; the render loop then calls GameInterface.exit and ends.
	 */
	private boolean isexit = false;
	private boolean isexitdown = false;
	private GameActivity act = null;
	/**
	 * Pending touch selection: -1 nothing, 0-19 a level, 0-5 a menu row, 7 the menu exit button,
	 * 21 the level-select back button, -2 a confirmed choice that the next tick consumes.
	 */
	private byte isKeyDwon = -1;
	/**
	 * The render loop runs while this is true; hideNotify and surfaceDestroyed clear it, and
	 * startGameThread sets it before starting a thread.
	 */
	public boolean threadrun = true;

	/**
	 * Current level from 0 to 19; rank mode sets it to 20, so readLevelFile loads the table after
	 * the nineteenth level and addTool uses schedule 20.
	 */
	private static byte lvlnum = 0;

	/* 游戏进行的时间 */
	private static int playtime = 0;

	/* 判断是否放了炸弹 */
	private static boolean isbomb = false;
	/* 炸弹爆炸点 */
	private static Point bombXY = new Point();
	/* 炸弹爆炸的帧 */
	private static byte bombframe = -1;
	/**
	 * drawPlay reads the first value of each triple as the bombImg index; 24 values give 8 frames,
	 * so bombframe runs 0 to 7 before resetting to -1.
	 */
	private final byte[] bombFrameLength = { 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0,
			20, 1, 0, 0, 1, 0, 20, 2, 0, -20, 3, 0, -40 };
	/**
	 * Top-left of the level-select grid; cells are 150 units apart across and 80 down.
	 */
	private static final int chooseMapX = 50, chooseMapY = 100;
	/* 游戏模式 */
	private static byte chooseMode = 0;
	/* 游戏的分数 */
	private static int score = 0;
	/* 道具 */
	private static short[] tool = new short[16];
	/* 用于记录时间对应的道具下标 */
	private static byte toolIndex = 0;
	/* 获取道具后，道具悬浮框的移动。 */
	private static short hastoolY = 0;
	/**
	 * Where the pickup popup starts, at the tool's position; hastoolY moves it up 10 units each
	 * tick.
	 */
	private static short[] hastoolXY = new short[2];
	/* 获取道具ID */
	private static byte hastoolid = -1;
	/* 升级动画的坐标 */
	private static short lvlupY = -1;
	/* 保存获取多少道具的数量 */
	private static byte hastoolnum = 0;

	/**
	 * Level whose intro card is showing, or -1; while set, ontimerPlay does nothing, and any
	 * touch-down in play clears it.
	 */
	private static byte isDrawSup = -1;

	/* 游戏图片资源 */
	private static Bitmap[] heroImg = new Bitmap[38];
	/**
	 * Image tables filled by ontimerLoading from resources named by prefix plus index; each array
	 * length must match the number of resources with that prefix.
	 */
	private static Bitmap[] enemyImg = new Bitmap[48];
	private static Bitmap[] bulletImg = new Bitmap[17];
	private static Bitmap[] keyImg = new Bitmap[2];
	private static Bitmap[] backImg = new Bitmap[4];
	private static Bitmap openImg = null;
	private static Bitmap exitStrImg = null, backStrImg = null;
	private static Bitmap crossImg = null;
	private static Bitmap[] toolImg = new Bitmap[5];
	private static Bitmap[] hasToolImg = new Bitmap[5];
	private static Bitmap[] loadingImg = new Bitmap[5];

	private static Bitmap[] menubackImg = new Bitmap[8];
	private static Bitmap[] menustrImg = new Bitmap[6];

	/* 进入关卡，成绩，结束关卡的背景 */
	private static Bitmap secBackImg = null;
	private static Bitmap[] optionImg = new Bitmap[8];
	private static Bitmap helpImg = null;

	private static Bitmap[] rankImg = new Bitmap[4];
	private static Bitmap[] rankNumImg = new Bitmap[10];

	private static Bitmap[] guanImg = new Bitmap[6];
	private static Bitmap lvlupImg = null;
	private static Bitmap[] gameImg = new Bitmap[8];
	private static Bitmap[] scoreNumImg = new Bitmap[10];

	private static Bitmap[] bombImg = new Bitmap[4];

	private static Bitmap[] newRankImg = new Bitmap[9];
	private static Bitmap[] newRankNumImg = new Bitmap[10];
	private static Bitmap[] stopImg = new Bitmap[7];
	private static Bitmap[] speImg = new Bitmap[9];

	/**
	 * Banner text shown over the menu while demoIndex counts down.
	 */
	private static String demoStr = "尚未开启";
	/**
	 * Ticks left for the demo banner; set to 20 by ontimerMenu and decremented each menu tick, and
	 * menu touches are ignored while it is positive.
	 */
	private static int demoIndex = 0;
	private static Bitmap demoImg = null;

	static boolean isInitOpen = true;
	/**
	 * Stored as byte 21 of the save file by saveRMS and read back by loadRMS.
	 */
	static byte isSended = 0;
	/**
	 * Set true by initPlayData; the first play tick clears isSMS[0].
	 */
	static boolean[] isSMS = new boolean[2];

	/**
	 * One entry per level. Values up to 10000 are a time limit in ticks; larger values hold a goal
	 * type in the ten-thousands and the limit in the remainder, for example 31100 is goal type 3
	 * with 1100 ticks.
	 */
	private final int[] levelTime = { 700, 750, 800, 850, 10900, 1000, 31100,
			1200, 1300, 51400, 1500, 31600, 1700, 41800, 1900, 22000, 2100,
			32200, 2300, 22400 };

	/**
	 * Sets up the buffer, paint and loading images before the surface exists, so the first frame
	 * can draw the loading screen.
	 */
	public GameCanvas(Context context, GameActivity activ) {
		super(context);
		act = activ;
		getHolder().addCallback(this);
		setFocusableInTouchMode(true);
		/* 画图元素 */
		bufferMap = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
		buffercanvas = new Canvas(bufferMap);
		gamepaint = new Paint();
		gamepaint.setAntiAlias(true);
		gamepaint.setTextSize(20);
		FONT_HEIGHT = 20;
		FONT_WIDTH = 20;
		backIndex = (byte) getRandom(0, 1);
		// Loaded here, not in ontimerLoading, because drawLoading needs them on the very first
		// frame.
		for (int i = 0; i < loadingImg.length; i++) {
			loadingImg[i] = createImage(this, "loading" + i);
		}
		/* 游戏音效的添加 */
		sound = new Sound(context, 2, 12); // 实例化Sound对象
		if (isInitOpen) {
			isInitOpen = false;
		}
	}

	/**
	 * Per-tick logic. menuIndex cycles 0 to 5, so menuIndex / 3 is 0 for three ticks and 1 for
	 * three; every screen uses that as a 150 ms blink phase.
	 */
	public synchronized void onTimer() {
		menuIndex++;
		menuIndex %= 6;
		// An overlay runs only its own countdown; the base screen's tick is skipped.
		if (gamesecstate != 0) {
			switch (gamesecstate) {
			// Level clear: after 40 ticks, level mode moves to the next level and rank mode saves
			// and shows the new-record overlay.
			case 7:
				secindex++;
				/* 前一个关卡结束 */
				if (secindex >= 40) {
					secindex = 0;
					if (chooseMode == 0) {
						lvlnum++;
						/* 当前通关关卡大于玩家保存的关卡情况 */
						if (levelsavenum < lvlnum) {
							// Progress is saved only when the new level passes the stored count;
							// for example lvlnum 3 becoming 4 while levelsavenum is 3 stores 4.
							// Replaying an older level saves nothing.
							levelsavenum++;
							gamesecstate = 0;
							saveRMS();
						}
						/* 玩家通关过所有关卡，跳转到选择关卡界面。 */
						if (lvlnum >= 20) {
							// After the twentieth level, play returns to level select instead of
							// starting level 20, which is the rank-mode table.
							gamesecstate = 0;
							gamestate = 3;
							isKeyDwon = -1;
							mapselectIndex = false;
							break;
						}
						// initPlayData clears gamesecstate and reloads the level; lvlupY 0 starts
						// the level-up banner rising.
						initPlayData();
						lvlupY = 0;
						gamestate = 2;
					} else {
						// In rank mode this state is reached only through setRankNum on a new
						// record, so the new scores are written before the new-record overlay.
						saveRMS();
						newrankindex = 0;
						gamesecstate = 9;
					}
				}
				break;
			/* 游戏结束 */
			case 8:
				// Game over: after 40 ticks the continue-or-quit overlay opens.
				secindex++;
				if (secindex >= 40) {
					secindex = 0;
					gamesecstate = 5;
				}
				break;
			case 9:
				// Advances the new-record animation and then holds it at 20, its final frame.
				newrankindex++;
				if (newrankindex > 20) {
					newrankindex = 20;
				}
				break;

			default:
				break;
			}
		} else {
			// Runs every tick without an overlay, so moving between play and other screens
			// switches the music on the next tick.
			if (gamestate == 2) {
				sound.paused(1);
				sound.startPlayer(0);
			} else {
				sound.paused(0);
				sound.startPlayer(1);
			}
			switch (gamestate) {
			case 0:
				ontimerLoading();
				break;
			case 1:
				ontimerMenu();
				break;
			case 2:
				ontimerPlay();
				break;
			case 3:
				ontimerChooseMap();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Clearing threadrun ends the render loop after its current frame; the music for the current
	 * screen is paused.
	 */
	public void hideNotify() {
		threadrun = false;
		if (gamestate == 2) {
			sound.paused(0);
		} else {
			sound.paused(1);
		}
	}

	/**
	 * Only resumes music; the render thread has to be restarted separately through
	 * startGameThread.
	 */
	public void showNotify() {
		/* 播放背景声音 */
		if (gamestate == 2) {
			sound.startPlayer(0);
		} else {
			sound.startPlayer(1);
		}
	}

	/**
	 * Loads one group of images per tick, so the loading screen redraws and its dots advance
	 * between groups.
	 */
	private void ontimerLoading() {
		switch (loadingindex) {
		// 资源的加载
		case 0:
			// Stage 0: the 38 hero frames and the crosshair.
			for (int i = 0; i < heroImg.length; i++) {
				heroImg[i] = createImage(this, "hero" + i);
			}
			crossImg = createImage(this, "crosshair");
			loadingindex = 1;
			break;
		case 1:
			keyImg[0] = createImage(this, "key");
			keyImg[1] = createImage(this, "key1");
			for (int i = 0; i < toolImg.length; i++) {
				toolImg[i] = createImage(this, "tool" + (i + 1));
			}
			for (int i = 0; i < hasToolImg.length; i++) {
				hasToolImg[i] = createImage(this, "hastool" + i);
			}
			demoImg = createImage(this, "demo");
			loadingindex = 2;
			break;
		case 2:
			for (int i = 0; i < enemyImg.length; i++) {
				enemyImg[i] = createImage(this, "enemy" + i);
			}
			loadingindex = 3;
			break;
		case 3:
			backImg[0] = createImage(this, "map01");
			backImg[1] = createImage(this, "map02");
			backImg[2] = createImage(this, "shopp");
			backImg[3] = createImage(this, "moreG");
			loadingindex = 4;
			break;
		case 4:
			openImg = createImage(this, "open");
			lvlupImg = createImage(this, "lvlup");
			loadingindex = 5;
			break;
		case 5:
			for (int i = 0; i < newRankImg.length; i++) {
				newRankImg[i] = createImage(this, "newrank" + i);
			}
			for (int i = 0; i < newRankNumImg.length; i++) {
				newRankNumImg[i] = createImage(this, "newranknum" + i);
			}
			for (int i = 0; i < bombImg.length; i++) {
				bombImg[i] = createImage(this, "bomb" + i);
			}
			loadingindex = 6;
			break;
		case 6:
			exitStrImg = createImage(this, "exit");
			backStrImg = createImage(this, "back");
			for (int i = 0; i < gameImg.length; i++) {
				gameImg[i] = createImage(this, "games" + i);
			}
			for (int i = 0; i < scoreNumImg.length; i++) {
				scoreNumImg[i] = createImage(this, "score" + i);
			}
			for (int i = 0; i < stopImg.length; i++) {
				stopImg[i] = createImage(this, "stop" + i);
			}
			loadingindex = 7;
			break;
		case 7:
			secBackImg = createImage(this, "secback");
			for (int i = 0; i < menubackImg.length; i++) {
				menubackImg[i] = createImage(this, "selectback" + i);
			}
			for (int i = 0; i < menustrImg.length; i++) {
				menustrImg[i] = createImage(this, "menustr" + i);
			}
			for (int i = 0; i < optionImg.length; i++) {
				optionImg[i] = createImage(this, "option" + i);
			}
			helpImg = createImage(this, "help");
			loadingindex = 8;
			break;
		case 8:
			for (int i = 0; i < rankImg.length; i++) {
				rankImg[i] = createImage(this, "rank" + i);
			}
			for (int i = 0; i < rankNumImg.length; i++) {
				rankNumImg[i] = createImage(this, "ranknum" + i);
			}
			for (int i = 0; i < guanImg.length; i++) {
				guanImg[i] = createImage(this, "guan" + i);
			}
			loadingindex = 9;
			break;
		case 9:
			for (int i = 0; i < bulletImg.length; i++) {
				bulletImg[i] = createImage(this, "effect_shot" + i);
			}
			loadingindex = 10;
			break;
		case 10:
			for (int i = 0; i < speImg.length; i++) {
				speImg[i] = createImage(this, "spe" + i);
			}

			// The dialog image is centred on 854x480; for an image 300 wide the music button sits
			// at x = (854 - 300) / 2 + 30 = 307.
			optionTouXYWH[0] = (short) (((854 - secBackImg
					.getWidth()) >> 1) + 30);
			optionTouXYWH[1] = (short) (((480 - secBackImg
					.getHeight()) >> 1) + 135);
			optionTouXYWH[2] = 82;
			optionTouXYWH[3] = 45;
			optionTouXYWH[4] = (short) (((854 - secBackImg
					.getWidth()) >> 1) + 159);
			optionTouXYWH[5] = (short) (((480 - secBackImg
					.getHeight()) >> 1) + 135);
			optionTouXYWH[6] = 82;
			optionTouXYWH[7] = 45;
			// Button origins of the pause and continue dialogs; stopTouch and continueTouch scale
			// them to the screen.
			stopX = ((854 - secBackImg.getWidth()) >> 1) + 70;
			stopY = ((480 - secBackImg.getHeight()) >> 1) + 25;
			contX = ((854 - secBackImg.getWidth()) >> 1) + 46;
			contY = ((480 - secBackImg.getHeight()) >> 1) + 80;

			/* 当前触屏宽高比例 */
			menuTouchRectW = (short) (GameActivity.actWidth * MENURECTWIDTH / 854);
			// Menu hit areas are scaled to the real screen because menuTouch uses raw event
			// coordinates; on a 1280-wide screen the width is 1280 * 145 / 854 = 217.
			menuTouchRectH = (short) (GameActivity.actHeight * MENURECTHEIGHT / 480);
			for (int i = 0; i < MENUCOUNT; i++) {
				menuTouchY[i] = (short) (MENUY[i] * GameActivity.actHeight / 480);
			}
			backIndex = (byte) getRandom(0, 1);
			// Loading ends on the opening screen; loadRMS brings back unlocked levels and high
			// scores.
			gamestate = 4;
			loadRMS();

			isSound[0] = true;
			isSound[1] = true;
			System.out.println("loading over..................");
			break;
		default:
			break;
		}
		// Runs after every loading stage, reloading the bomb count each time, or setting it to 3
		// if the file cannot be read.
		loadRMS2();
	}

	/**
	 * Centres the loading artwork on a solid fill; the dot row uses loadingindex % 3, so it shows
	 * 0, 1 or 2 dots.
	 */
	private void drawLoading() {
		int x = (854 - loadingImg[0].getWidth()) >> 1;
		int y = (480 - loadingImg[0].getHeight()) >> 1;
		setColor(gamepaint, 0xf8f2e8);
		fillRect(buffercanvas, gamepaint, 0xf8f2e8, 0, 0, 854, 480);
		drawImage(buffercanvas, loadingImg[0], x, y, gamepaint, 0);
		drawImage(buffercanvas, loadingImg[1], x + 98, y + 90, gamepaint, 0);
		drawImage(buffercanvas, loadingImg[2], x + 140, y + 98, gamepaint, 0);
		drawImage(buffercanvas, loadingImg[3], x + 183, y + 93, gamepaint, 0);
		for (int i = 0; i < loadingindex % 3; i++) {
			drawImage(buffercanvas, loadingImg[4], x + 227 + i * 20, y + 116,
					gamepaint, 0);
		}
	}

	private void drawOpen() {
		drawImage(buffercanvas, openImg, 0, 0, gamepaint, 0);
		/* 绘制开始游戏 */
		if ((menuIndex / 3) == 0) {
			// Anchor mode 1 with x 427 places the prompt relative to the screen's horizontal
			// centre; it blinks with the menu phase.
			drawImage(buffercanvas, newRankImg[7], 427, 380, gamepaint, 1);
		}
	}

	/**
	 * Draws a 4x5 grid of level cells; a cell whose index i * 5 + j is above levelsavenum is drawn
	 * locked, so levelsavenum 2 unlocks levels 0, 1 and 2.
	 */
	private void drawMap() {
		int y = 50;
		drawBack();
		/* 绘制选择关卡 */
		drawImage(buffercanvas, guanImg[0],
				(854 - guanImg[0].getWidth()) >> 1, y, gamepaint, 0);
		y = chooseMapY;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 5; j++) {
				if (((i * 5) + j) > levelsavenum) {
					drawImage(buffercanvas, guanImg[3], chooseMapX + j * 150, y, gamepaint, 0);
					drawImage(buffercanvas, guanImg[5], chooseMapX + j * 150 + 15, y + 25, gamepaint, 0);
				} else {
					if ((menuIndex / 3) == 0) {
						drawImage(buffercanvas, guanImg[1], chooseMapX + j * 150, y, gamepaint, 0);
						drawImage(buffercanvas, guanImg[4], chooseMapX + j * 150 + 17, y + 25, gamepaint, 0);
						// The label is the one-based level number, right-aligned by drawRankNum at
						// the cell's number slot.
						drawRankNum(i * 5 + j + 1, chooseMapX + j * 150 + 60
								+ 52 + 13, y + 25);
					} else {
						drawImage(buffercanvas, guanImg[2], chooseMapX + j * 150, y, gamepaint, 0);
						drawImage(buffercanvas, guanImg[4], chooseMapX + j * 150 + 17, y + 25, gamepaint, 0);
						drawRankNum(i * 5 + j + 1, chooseMapX + j * 150 + 60
								+ 52 + 13, y + 25);
					}
				}
			}
			y += 80;
		}
		// The back button shows its pressed image while mapselectIndex is true, that is, from
		// touch-down until release.
		if (mapselectIndex) {
			drawImage(buffercanvas, menubackImg[3], 854
					- menubackImg[3].getWidth(), 480
					- menubackImg[3].getHeight(), gamepaint, 0);
		} else {
			drawImage(buffercanvas, menubackImg[2], 854
					- menubackImg[2].getWidth(), 480
					- menubackImg[2].getHeight(), gamepaint, 0);
		}
		drawImage(buffercanvas, backStrImg, 854
				- backStrImg.getWidth() - 20, 480
				- backStrImg.getHeight() - 25, gamepaint, 0);
	}

	/**
	 * isKeyDwon -2 with mapselectIndex false means the back button was released, so the menu
	 * returns. Values 0-19 choose a level: unlocked ones start play and locked ones are dropped.
	 * 21 is left until the finger lifts.
	 */
	private void ontimerChooseMap() {
		if (!mapselectIndex && isKeyDwon == -2) {
			backIndex = (byte) getRandom(0, 1);
			gamestate = 1;
			isKeyDwon = -1;
		} else if (isKeyDwon >= 0) {
			if (isKeyDwon != 21) {
				if (isKeyDwon <= levelsavenum) {
					lvlnum = isKeyDwon;
					initPlayData();
					gamestate = 2;
				}
				isKeyDwon = -1;
			}
		}
	}

	/**
	 * The row whose index equals isKeyDwon uses the pressed images 6 and 7; the others use 0 and
	 * 1, both switching with the blink phase.
	 */
	private void drawMenu() {
		drawBack();
		/* 绘制菜单按钮 */
		setColor(gamepaint, 0xffff00);
		for (int i = 0; i < MENUCOUNT; i++) {
			if (isKeyDwon == i) {
				if ((menuIndex / 3) == 0) {
					drawImage(buffercanvas, menubackImg[6], 355, MENUY[i],
							gamepaint, 0);
				} else {
					drawImage(buffercanvas, menubackImg[7], 355, MENUY[i],
							gamepaint, 0);
				}
			} else {
				if ((menuIndex / 3) == 0) {
					drawImage(buffercanvas, menubackImg[0], 355, MENUY[i],
							gamepaint, 0);
				} else {
					drawImage(buffercanvas, menubackImg[1], 355, MENUY[i],
							gamepaint, 0);
				}
			}
			/* 按钮字符串 */
			drawImage(buffercanvas, menustrImg[i],
					427 - menustrImg[i].getWidth() / 2, MENUY[i] + 22,
					gamepaint, 0);
		}
		// The exit button, demo banner and more-games image are hidden while an overlay such as
		// about or options covers the menu.
		if (0 == gamesecstate) {
			if (isKeyDwon == 7) {
				drawImage(buffercanvas, menubackImg[5], 854
						- menubackImg[5].getWidth(), 480
						- menubackImg[5].getHeight(), gamepaint, 0);
			} else {
				drawImage(buffercanvas, menubackImg[4], 854
						- menubackImg[4].getWidth(), 480
						- menubackImg[4].getHeight(), gamepaint, 0);
			}
			drawImage(buffercanvas, exitStrImg, 854
					- menubackImg[4].getWidth() - 12, 480
					- menubackImg[4].getHeight() + 15, gamepaint, 0);

			if (isdemo && demoIndex > 0) {
				setColor(gamepaint, 0xffff00, 0x88000000);
				fillRect(buffercanvas, gamepaint, 0xffffff, 0, 220, 854, 40);
				setColor(gamepaint, 0xff0000, 0xdd000000);
				drawString(demoStr, (854 - getStrW(demoStr,
						gamepaint)) >> 1, 250, buffercanvas, gamepaint);
			}
			drawImage(buffercanvas, backImg[3], 0, 458, gamepaint, 0);
		}
	}

	/**
	 * Acts once on a confirmed selection: 0 opens level select, 1 starts rank mode at table 20, 2
	 * high scores, 3 options, 4 help, 5 about, 7 asks GameInterface.exit, which ends the process
	 * on confirm.
	 */
	private void ontimerMenu() {
		if (demoIndex > 0) {
			demoIndex--;
		}
		if (isKeyDwon == -2) {
			switch (menuSelectIndex) {
			case 0:
				if (!isdemo) {
					chooseMode = 0;
					backIndex = (byte) getRandom(0, 1);
					gamestate = 3;
				} else {
					demoIndex = 20;
				}
				break;
			case 1:
				chooseMode = 1;
				lvlnum = 20;
				initPlayData();
				gamestate = 2;
				break;
			case 2:
				gamesecstate = 6;
				break;
			case 3:
				gamesecstate = 3;
				break;
			case 4:
				gamesecstate = 4;
				break;
			case 5:
				gamesecstate = 2;
				break;
			case 7:
				GameInterface.exit(GameActivity.instance,
						new GameInterface.GameExitCallback() {
							@Override
							public void onConfirmExit() {
								System.exit(0);
							}

							@Override
							public void onCancelExit() {
							}
						});
				break;
			default:
				break;
			}
			// The click sound plays and isKeyDwon returns to -1 for every confirmed entry, even
			// ones that change nothing.
			sound.startSoundPool(1);
			isKeyDwon = -1;
		}

	}

	/**
	 * Layers, in order: base screen, overlay, sticks during live play, exit box, info bar; only
	 * then is the finished buffer scaled onto the surface canvas.
	 */
	@Override
	public synchronized void onDraw(Canvas c) {
		// 绘制元素时，先将内容绘制到自定义的Bitmap bufferMap,然后再将buffermap绘制到Canvas画布上
		switch (gamestate) {
		case 0:
			drawLoading();
			break;
		case 1:
			drawMenu();
			break;
		case 2:
			drawPlay();
			break;
		case 3:
			drawMap();
			break;
		case 4:
			drawOpen();
			break;
		default:
			break;
		}
		// The countdown overlays 7 and 8 have no drawing of their own, so the play field stays
		// visible under them.
		switch (gamesecstate) {
		case 1:
			drawStop();
			break;
		case 2:
			drawAbout();
			break;
		case 3:
			drawOption();
			break;
		case 4:
			drawHelp();
			break;
		case 5:
			drawContinue();
			break;
		case 6:
			drawRank();
			break;
		case 9:
			drawNewRank();
			break;
		default:
			break;
		}

		// Each stick base is drawn at its centre and its knob at the finger position; both are
		// hidden while any overlay is open.
		if (gamestate == 2 && 0 == gamesecstate) {
			drawImage(buffercanvas, keyImg[0], key0imgx, key0imgy, gamepaint, 1);
			drawImage(buffercanvas, keyImg[0], key1imgx, key1imgy, gamepaint, 1);
			drawImage(buffercanvas, keyImg[1], key0point.x, key0point.y,
					gamepaint, 1);
			drawImage(buffercanvas, keyImg[1], key1point.x, key1point.y,
					gamepaint, 1);
		}

		/* 退出确认框 */
		if (isexit && !isexitdown && gamestate != 4 && gamestate != 0) {
			// The exit box is not drawn on the loading or opening screens; there the render loop
			// calls GameInterface.exit at once.
			drawExit();
		}
		if (isInfo) {
			drawInfo(0, 0);
		}

		// Copies the finished logical frame onto the surface canvas at the device size.
		drawImage(c, bufferMap, gamepaint, GameActivity.actWidth,
				GameActivity.actHeight);

	}

	/**
	 * Four rows 70 units apart, labelled stopImg[2] to stopImg[5]; the order must match stopTouch:
	 * resume, options, help, back to menu.
	 */
	private void drawStop() {
		int x = (854 - secBackImg.getWidth()) >> 1;
		int y = (480 - secBackImg.getHeight()) >> 1;
		drawImage(buffercanvas, secBackImg, x, y, gamepaint, 0);
		y = stopY;
		for (int i = 0; i < 4; i++) {
			if ((menuIndex / 3) == 0) {
				drawImage(buffercanvas, stopImg[0], stopX, y, gamepaint, 0);
			} else {
				drawImage(buffercanvas, stopImg[1], stopX, y, gamepaint, 0);
			}
			drawImage(buffercanvas, stopImg[i + 2],
					(854 - stopImg[i + 2].getWidth()) >> 1,
					y + 22, gamepaint, 0);
			y += 70;
		}
	}

	private void drawAbout() {
		drawImage(buffercanvas, backImg[0], 0, 0, gamepaint, 0);
		drawImage(buffercanvas, menubackImg[2], 854
				- menubackImg[2].getWidth(), 480
				- menubackImg[2].getHeight(), gamepaint, 0);
		drawString("公司名称：示例网络科技有限公司", 177, 180, buffercanvas, gamepaint);

		drawString("业务名称：雷霆刀锋战机", 177, 220, buffercanvas, gamepaint);
		drawString("客服电话：10000000000", 177, 260, buffercanvas, gamepaint);
		drawString("客服邮箱：support@company.example", 177, 300, buffercanvas, gamepaint);
		drawImage(buffercanvas, backStrImg, 854
				- backStrImg.getWidth() - 20, 480
				- backStrImg.getHeight() - 25, gamepaint, 0);
	}

	/**
	 * Two rows 100 units apart: row 0, labelled stopImg[6], restarts the level in continueTouch,
	 * and row 1, labelled stopImg[5], asks to return to the menu.
	 */
	private void drawContinue() {
		int x = (854 - secBackImg.getWidth()) >> 1;
		int y = (480 - secBackImg.getHeight()) >> 1;
		drawImage(buffercanvas, secBackImg, x, y, gamepaint, 0);
		y = contY;
		for (int i = 0; i < 2; i++) {
			if ((menuIndex / 3) == 0) {
				drawImage(buffercanvas, stopImg[0], stopX, y, gamepaint, 0);
			} else {
				drawImage(buffercanvas, stopImg[1], stopX, y, gamepaint, 0);
			}
			if (i == 0) {
				drawImage(buffercanvas, stopImg[6],
						(854 - stopImg[6].getWidth()) >> 1,
						y + 20, gamepaint, 0);
			} else {
				drawImage(buffercanvas, stopImg[5],
						(854 - stopImg[5].getWidth()) >> 1,
						y + 20, gamepaint, 0);
			}
			y += 100;
		}
	}

	/**
	 * The help page is a single centred image with the shared back button in the bottom-right
	 * corner.
	 */
	private void drawHelp() {
		drawImage(buffercanvas, helpImg,
				(854 - helpImg.getWidth()) >> 1,
				(480 - helpImg.getHeight()) >> 1, gamepaint, 0);
		drawImage(buffercanvas, menubackImg[2], 854
				- menubackImg[2].getWidth(), 480
				- menubackImg[2].getHeight(), gamepaint, 0);
		drawImage(buffercanvas, backStrImg, 854
				- backStrImg.getWidth() - 20, 480
				- backStrImg.getHeight() - 25, gamepaint, 0);
	}

	/**
	 * optionImg[4] is drawn over the music or effects icon while that setting is off.
	 */
	private void drawOption() {
		int x = (854 - secBackImg.getWidth()) >> 1;
		int y = (480 - secBackImg.getHeight()) >> 1;
		drawImage(buffercanvas, secBackImg, x, y, gamepaint, 0);

		drawImage(buffercanvas, optionImg[5], x + 82, y + 67, gamepaint, 0);
		if ((menuIndex / 3) == 0) {
			drawImage(buffercanvas, optionImg[0], x + 30, y + 135, gamepaint, 0);
			drawImage(buffercanvas, optionImg[0], x + 159, y + 135, gamepaint, 0);
		} else {
			drawImage(buffercanvas, optionImg[1], x + 30, y + 135, gamepaint, 0);
			drawImage(buffercanvas, optionImg[1], x + 159, y + 135, gamepaint, 0);
		}
		drawImage(buffercanvas, optionImg[2], x + 66, y + 150, gamepaint, 0);
		drawImage(buffercanvas, optionImg[3], x + 195, y + 150, gamepaint, 0);
		// The sound object's music and sdds flags are read each frame, so a toggle in optionTouch
		// shows up on the next frame.
		if (!sound.music) {
			drawImage(buffercanvas, optionImg[4], x + 66, y + 150, gamepaint, 0);
		}
		if (!sound.sdds) {
			drawImage(buffercanvas, optionImg[4], x + 195, y + 150, gamepaint, 0);
		}
		drawImage(buffercanvas, optionImg[6], x + 53, y + 200, gamepaint, 0);
		drawImage(buffercanvas, optionImg[7], x + 182, y + 200, gamepaint, 0);

		drawImage(buffercanvas, menubackImg[2], 854
				- menubackImg[2].getWidth(), 480
				- menubackImg[2].getHeight(), gamepaint, 0);
		drawImage(buffercanvas, backStrImg, 854
				- backStrImg.getWidth() - 20, 480
				- backStrImg.getHeight() - 25, gamepaint, 0);
	}

	/**
	 * Left column shows ranks 1 to 5 and the right column the matching scores from rankNum, 40
	 * units per row.
	 */
	private void drawRank() {
		int y = 50;
		int x1 = 200;
		int x2 = 600;
		drawBack();
		drawImage(buffercanvas, menustrImg[2],
				(854 - menustrImg[2].getWidth()) >> 1, y, gamepaint, 0);
		y += 100;
		if ((menuIndex / 3) == 0) {
			drawImage(buffercanvas, rankImg[0], x1, y, gamepaint, 0);
			drawImage(buffercanvas, rankImg[0], x2, y, gamepaint, 0);
		} else {
			drawImage(buffercanvas, rankImg[1], x1, y, gamepaint, 0);
			drawImage(buffercanvas, rankImg[1], x2, y, gamepaint, 0);
		}
		drawImage(buffercanvas, rankImg[2], x1 + 7, y + 8, gamepaint, 0);
		drawImage(buffercanvas, rankImg[3], x2 + 7, y + 8, gamepaint, 0);

		y += 80;

		for (int i = 0; i < 5; i++) {
			drawRankNum(i + 1, x1 + 30, y);
			drawRankNum(rankNum[i], x2 + 50, y);
			y += 40;
		}
		drawImage(buffercanvas, menubackImg[2], 854
				- menubackImg[2].getWidth(), 480
				- menubackImg[2].getHeight(), gamepaint, 0);
		drawImage(buffercanvas, backStrImg, 854
				- backStrImg.getWidth() - 20, 480
				- backStrImg.getHeight() - 25, gamepaint, 0);
	}

	/* 绘制排行榜数字 */
	private void drawRankNum(int num, int x, int y) {
		// Draws digits from right to left, starting at x and stepping 15 units left; 305 puts 5 at
		// x, 0 at x - 15 and 3 at x - 30. Negatives become 0, and the do-while always draws at
		// least one digit.
		if (num < 0) {
			num = 0;
		}
		int tempnum = num % 10;
		do {
			drawImage(buffercanvas, rankNumImg[tempnum], x, y, gamepaint, 0);
			x -= 15;
			num /= 10;
			tempnum = num % 10;
		} while (num > 0);
	}

	/**
	 * For the first 10 ticks it shows title frames newrankindex / 2, that is 0 to 4; after that it
	 * shows the final title, the score and a blinking prompt.
	 */
	private void drawNewRank() {
		int x = (854 - secBackImg.getWidth()) >> 1;
		int y = (480 - secBackImg.getHeight()) >> 1;
		drawImage(buffercanvas, secBackImg, x, y, gamepaint, 0);
		if (newrankindex < 10) {
			drawImage(buffercanvas, newRankImg[newrankindex / 2], x + 45,
					y + 5, gamepaint, 0);
		} else {
			drawImage(buffercanvas, newRankImg[5], x + 45, y + 5, gamepaint, 0);
			y += 80;
			drawImage(buffercanvas, newRankImg[6], 427, y, gamepaint, 1);
			y += 80;
			// x moves to 50 units before the dialog's right edge, so the score digits grow
			// leftwards from there.
			x += (secBackImg.getWidth() - 50);
			drawRankScore(score, x - 55, y);

			y += 50;
			drawImage(buffercanvas, newRankImg[8], x - 40, y, gamepaint, 0);
			y += 50;
			if ((menuIndex / 3) == 0) {
				drawImage(buffercanvas, newRankImg[7], 427, y, gamepaint, 1);
			}
		}
	}

	/**
	 * Same right-to-left digit layout as drawRankNum, but with wider digits 34 units apart and no
	 * clamp for negatives.
	 */
	private void drawRankScore(int num, int x, int y) {
		int tempnum = num % 10;
		do {
			drawImage(buffercanvas, newRankNumImg[tempnum], x, y, gamepaint, 0);
			x -= 34;
			num /= 10;
			tempnum = num % 10;
		} while (num > 0);
	}

	private void newRankTouch(MotionEvent event) {
		// Taps are ignored until the title animation has run 10 ticks; after that a tap opens the
		// continue-or-quit overlay.
		if (newrankindex >= 10) {
			int action = event.getAction();
			switch (getAction(action)) {
			case MotionEvent.ACTION_DOWN:
				gamesecstate = 5;
				sound.startSoundPool(1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Tiles the chosen background three times across the buffer, starting at x 0.
	 */
	private void drawBack() {
		for (int i = 0; i < 3; i++) {
			drawImage(buffercanvas, backImg[backIndex],
					backImg[backIndex].getWidth() * i + 0, 0, gamepaint, 0);
		}
	}

	/**
	 * Draw order: background, dropped tools, hero and crosshair, hero bullets, enemy bullets,
	 * enemies, bomb blast, pickup popup, level-up banner, time bar, HUD, intro card.
	 */
	private void drawPlay() {
		drawBack();
		drawTool();

		hero.drawHero(buffercanvas, gamepaint, heroImg);
		hero.drawHeroAngle(buffercanvas, gamepaint, crossImg);

		// 画英雄子弹
		int size0 = heroBulletVer.size();
		for (int i = size0 - 1; i >= 0; i--) {
			Bullet bu = heroBulletVer.elementAt(i);
			bu.drawBullet(buffercanvas, gamepaint, bulletImg);
		}
		// 画敌人子弹
		int size1 = enemyBulletVer.size();
		for (int i = size1 - 1; i >= 0; i--) {
			Bullet bu = enemyBulletVer.elementAt(i);
			bu.drawBullet(buffercanvas, gamepaint, bulletImg);
		}
		// 画敌人
		int size2 = enemyVer.size();
		for (int i = size2 - 1; i >= 0; i--) {
			Enemy en = enemyVer.elementAt(i);
			en.drawEnemy(buffercanvas, gamepaint, enemyImg);
		}

		// bombframe is -1 when no blast is showing; otherwise it selects the image through
		// bombFrameLength.
		if (bombframe >= 0) {
			drawImage(buffercanvas, bombImg[bombFrameLength[bombframe * 3]],
					bombXY.x, bombXY.y, gamepaint, 1);
		}
		drawHasTool();
		// lvlupY counts up from 0, so the banner climbs from the bottom edge.
		if (lvlupY > 0) {
			drawImage(buffercanvas, lvlupImg, 427, 480 - lvlupY, gamepaint, 1);
		}
		// Level mode shows a time bar that shrinks with the time left. With limit 900 (from
		// 10900), playtime 450 and a 400-wide image, w = 450 * 400 / 900 = 200; the clip shows the
		// left 200 units.
		if (chooseMode == 0) {
			int x = (854 - gameImg[0].getWidth()) >> 1;
			int w = (levelTime[lvlnum] % 10000 - playtime)
					* gameImg[0].getWidth() / (levelTime[lvlnum] % 10000);
			if (w < 0) {
				w = 0;
			} else if (w >= gameImg[0].getWidth()) {
				w = gameImg[0].getWidth();
			}
			// save and restore keep the clip limited to this bar and away from the HUD drawn after
			// it.
			buffercanvas.save();
			buffercanvas.clipRect(x, 0, x + w, 480);
			drawImage(buffercanvas, gameImg[gameindex / 2],
					(854 - gameImg[0].getWidth()) >> 1, 50, gamepaint, 0);
			buffercanvas.restore();
		}

		// HUD: top-left panel with the score, then the lives and bomb counters at the bottom
		// centre.
		drawImage(buffercanvas, menubackImg[4], 0, 0, gamepaint, 0);
		drawImage(buffercanvas, gameImg[4], -12, 15, gamepaint, 0);
		drawScore(score, 834, 50);

		int x = 397 - gameImg[7].getWidth();
		int y = 470 - gameImg[7].getHeight();
		drawImage(buffercanvas, gameImg[7], x, y, gamepaint, 0);
		drawImage(buffercanvas, gameImg[2], x - 15, y + 5, gamepaint, 0);
		drawImage(buffercanvas, gameImg[6], x + 30, y + 20, gamepaint, 0);
		drawRankNum(hero.myLife, x + 50, y + 20);

		x = 457;
		y = 470 - gameImg[7].getHeight();
		drawImage(buffercanvas, gameImg[7], x, y, gamepaint, 0);
		drawImage(buffercanvas, gameImg[3], x - 15, y + 5, gamepaint, 0);
		drawImage(buffercanvas, gameImg[6], x + 30, y + 20, gamepaint, 0);
		drawRankNum(MyHero.bombNum, x + 50, y + 20);
		// The intro card shows the shared heading speImg[8] and, for levels with a goal, the goal
		// image picked through speID.
		if (isDrawSup != -1) {
			y = (480 - secBackImg.getHeight()) >> 1;
			drawImage(buffercanvas, secBackImg,
					(854 - secBackImg.getWidth()) >> 1, y, gamepaint, 0);
			drawImage(buffercanvas, speImg[8],
					(854 - speImg[8].getWidth()) >> 1, y + 20, gamepaint, 0);
			if (speID[isDrawSup] != -1) {
				drawImage(buffercanvas, speImg[speID[isDrawSup]],
						(854 - speImg[speID[isDrawSup]].getWidth()) >> 1,
						y + 100, gamepaint, 0);
			}
		}

		// backImg[2] is drawn at (0,140); a finger lifting inside it during play opens the pause
		// overlay and sends handler message 1.
		drawImage(buffercanvas, backImg[2], 0, 140, gamepaint, 0);
	}

	/**
	 * Digits are drawn right to left, 12 units apart, then the label gameImg[5] is placed just
	 * left of the last digit drawn.
	 */
	private void drawScore(int num, int x, int y) {
		int tempnum = num % 10;
		do {
			drawImage(buffercanvas, scoreNumImg[tempnum], x, y, gamepaint, 0);
			x -= 12;
			num /= 10;
			tempnum = num % 10;
		} while (num > 0);
		drawImage(buffercanvas, gameImg[5], x - gameImg[5].getWidth(), y,
				gamepaint, 0);
	}

	/**
	 * One play tick: move hero, bullets and enemies, age tools, spawn, test collisions, then
	 * advance and trigger bombs, in that order.
	 */
	private void ontimerPlay() {
		// isSMS[0] is cleared on the first play tick after initPlayData.
		if (isSMS[0]) {
			isSMS[0] = false;
		}
		// Advances the time-bar blink used by drawPlay.
		gameindex++;
		gameindex %= 4;
		// Nothing moves while the intro card is up.
		if (isDrawSup == -1) {
			// While hero.isJa is set only the hero runs; bullets, enemies, spawning and collisions
			// all wait.
			if (hero.isJa) {
				hero.myHeroRun(this);
			} else {
				// The level-up banner climbs 10 units a tick and is switched off (-1) once it
				// reaches 480.
				if (lvlupY >= 0) {
					lvlupY += 10;
					if (lvlupY >= 480) {
						lvlupY = -1;
					}
				}
				// keyleft[0] is -1 while the left stick is released; otherwise its angle and
				// length steer the hero each tick.
				if (keyleft[0] != -1) {
					setHeroDir(keyleft[0], keyleft[1]);
				}
				hero.myHeroRun(this);
				bullerRun();
				enemyRun();
				toolRun();
				// Level mode spawns from levelsData with time limits and goals; rank mode replays
				// the table in a loop.
				if (chooseMode == 0) {
					addLevEnemy();
				} else {
					addEnemy();
				}
				hitHeroRun();
				hitTool();
				// Advances the blast animation and ends it after the last frame.
				if (bombframe >= 0) {
					bombframe++;
					if (bombframe >= (bombFrameLength.length / 3)) {
						bombframe = -1;
					}
				}
				// A tap sets isbomb; the blast only happens if hero.useBomb() returns true, and it
				// deals 30 damage to enemies in a 250-unit square centred on the tap.
				if (isbomb) {
					isbomb = false;
					if (hero.useBomb()) {
						/* 炸弹范围为250*250 */
						hitAange(bombXY.x, bombXY.y, 250, 30);
						bombframe = 0;
						sound.startSoundPool(2);
					}
				}
			}
		}
	}

	/**
	 * Sets off a blast at the hero's position; unlike the tap path, it does not go through
	 * hero.useBomb().
	 */
	public void useBomb() {
		bombXY.x = hero.heroXY.x;
		bombXY.y = hero.heroXY.y;
		/* 炸弹范围为250*250 */
		hitAange(bombXY.x, bombXY.y, 250, 30);
		bombframe = 0;
		sound.startSoundPool(2);
	}

	/**
	 * tool holds three slots of four shorts: x, y, type (-1 means empty) and age. A pickup of type
	 * 3 adds a bomb and saves the count; any other type changes the weapon to type + 1 and counts
	 * towards hastoolnum.
	 */
	private void hitTool() {
		for (int i = 0; i < 3; i++) {
			if (tool[i * 4 + 2] != -1) {
				int x = tool[i * 4] - toolImg[tool[i * 4 + 2]].getWidth() / 2;
				int y = tool[i * 4 + 1]
						- toolImg[tool[i * 4 + 2]].getHeight() / 2;
				int w = toolImg[tool[i * 4 + 2]].getWidth();
				int h = toolImg[tool[i * 4 + 2]].getHeight();
				if (isHit(x, y, w, h, hero.heroXY.x
						- MyHero.heroHitToolWH[0] / 2, hero.heroXY.y
						- MyHero.heroHitToolWH[1] / 2,
						MyHero.heroHitToolWH[0], MyHero.heroHitToolWH[1])) {
					if (tool[i * 4 + 2] == 3) {
						MyHero.bombNum++;
						saveRMS2();
					} else {
						hastoolnum++;
						hero.setWeapons((byte) (tool[i * 4 + 2] + 1));
					}
					hastoolXY[0] = tool[i * 4];
					hastoolXY[1] = tool[i * 4 + 1];
					hastoolY = 0;
					// hastoolid is one-based, so 0 and -1 both mean no popup; drawHasTool draws
					// hasToolImg[hastoolid] over its frame image 0.
					hastoolid = (byte) (tool[i * 4 + 2] + 1);
					sound.startSoundPool(0);
					tool[i * 4 + 2] = -1;
				}
			}
		}
	}

	/**
	 * Common.toolnum[id] is a schedule of (time, one-based tool type) pairs, and toolIndex points
	 * at the next entry. A kill drops a tool only once playtime reaches that time and a slot is
	 * free; with all three slots full the entry waits for a later kill.
	 */
	private void addTool(int x, int y, int time, int id) {
		if (toolIndex >= Common.toolnum[id].length) {
			return;
		}
		if (time < Common.toolnum[id][toolIndex][0]) {
			return;
		}
		for (int i = 0; i < 3; i++) {
			if (tool[i * 4 + 2] == -1) {
				tool[i * 4] = (short) x;
				tool[i * 4 + 1] = (short) y;
				tool[i * 4 + 2] = (short) (Common.toolnum[id][toolIndex][1] - 1);
				tool[i * 4 + 3] = 0;
				toolIndex++;
				break;
			}
		}
	}

	/**
	 * Tools blink once their age reaches 80: the icon is then drawn only on even ages. The
	 * toolImg[4] overlay always blinks on even ages.
	 */
	private void drawTool() {
		for (int i = 0; i < 3; i++) {
			if (tool[i * 4 + 2] != -1) {
				if (tool[i * 4 + 3] < 80 || tool[i * 4 + 3] % 2 == 0) {
					drawImage(buffercanvas, toolImg[tool[i * 4 + 2]],
							tool[i * 4], tool[i * 4 + 1], gamepaint, 1);
				}
				if (tool[i * 4 + 3] % 2 == 0) {
					drawImage(buffercanvas, toolImg[4], tool[i * 4],
							tool[i * 4 + 1], gamepaint, 1);
				}

			}
		}
	}

	private void drawHasTool() {
		if (hastoolid > 0) {
			drawImage(buffercanvas, hasToolImg[0], hastoolXY[0], hastoolXY[1]
					+ hastoolY, gamepaint, 1);
			drawImage(buffercanvas, hasToolImg[hastoolid], hastoolXY[0],
					hastoolXY[1] + hastoolY, gamepaint, 1);
		}
	}

	/**
	 * The popup rises 10 units a tick and stops at -60, after six ticks; a dropped tool expires at
	 * age 100, five seconds at 50 ms a tick.
	 */
	private void toolRun() {
		if (hastoolid > 0) {
			hastoolY -= 10;
			if (hastoolY <= -60) {
				hastoolY = 0;
				hastoolid = -1;
			}
		}
		for (int i = 0; i < 3; i++) {
			if (tool[i * 4 + 2] != -1) {
				tool[i * 4 + 3]++;
				if (tool[i * 4 + 3] >= 100) {
					tool[i * 4 + 2] = -1;
				}
			}
		}
	}

	/**
	 * Skips everything while hero.getHit() is false. The first enemy whose box overlaps the hero
	 * costs one life; setLife returning true ends the run with handler message 0 and the pause
	 * overlay. At most one hit counts per tick.
	 */
	private void hitHeroRun() {
		int size = enemyVer.size();
		if (!hero.getHit()) {
			return;
		}
		for (int i = size - 1; i >= 0; i--) {
			Enemy en = enemyVer.elementAt(i);
			if (en.canHit()) {
				if (isHit(hero.heroXY.x - MyHero.heroWH[0] / 2,
						hero.heroXY.y - MyHero.heroWH[1] / 2,
						MyHero.heroWH[0], MyHero.heroWH[1], en.enemyXY.x
								- Enemy.enemyWH[en.enemyIndex][0] / 2,
						en.enemyXY.y - Enemy.enemyWH[en.enemyIndex][1] / 2,
						Enemy.enemyWH[en.enemyIndex][0],
						Enemy.enemyWH[en.enemyIndex][1])) {
					if (hero.setLife(-1)) {
						GameActivity.handler.sendEmptyMessage(0);
						gamesecstate = 1;
					} else {
						sound.startSoundPool(5);
					}
					return;
				}
			}
		}
	}

	/**
	 * Rank-mode spawning. Each levelsData row is (time, enemy type, entry side, formation), in
	 * time order; rows from levelsIndex on whose time equals playtime spawn this tick.
	 */
	private void addEnemy() {
		playtime++;
		for (int i = levelsIndex; i < levelsData.length; i++) {
			levelsIndex = (short) i;
			if (playtime < levelsData[i][0]) {
				return;
			}
			if (playtime == levelsData[i][0]) {
				int x = 0, y = 0, x1 = 0, y1 = 0;
				// Entry side 0 goes from top to bottom, 1 from bottom to top, 2 from left to
				// right, anything else from right to left. For rand1 300 and side 0, an enemy
				// starts at (300,-20) and heads for (354,500).
				int rand1 = getRandom(0, 854);
				switch (levelsData[i][2]) {
				case 0:
					x = rand1 % 854;
					x1 = rand1 % 800 + 54;
					y = -20;
					y1 = 500;
					break;
				case 1:
					x = rand1 % 854;
					x1 = rand1 % 800 + 54;
					y = 500;
					y1 = -20;
					break;
				case 2:
					x = -20;
					x1 = 874;
					y = rand1 % 480;
					y1 = rand1 % 400 + 80;
					break;
				default:
					x = 874;
					x1 = -20;
					y = rand1 % 480;
					y1 = rand1 % 400 + 80;
					break;
				}
				// Type 5 appears inside the screen, at least 50 units from the edges, rather than
				// entering from a side.
				if (levelsData[i][1] == 5) {
					x = rand1 % 754 + 50;
					y = rand1 % 380 + 50;
					x1 = -100;
					y1 = -100;
				}
				// Formation 0 is one enemy; 1 is five in a plus shape 60 units apart; 2 and 3 are
				// rows of three and five; 4 and 5 are columns of three and five.
				switch (levelsData[i][3]) {
				case 0:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 1:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1],
							x - 60, y, x1 - 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x,
							y - 60, x1, y1 - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1],
							x + 60, y, x1 + 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x,
							y + 60, x1, y1 + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 2:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1],
							x - 60, y, x1 - 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1],
							x + 60, y, x1 + 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 3:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1],
							x - 60, y, x1 - 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1],
							x - 120, y, x1 - 120, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1],
							x + 60, y, x1 + 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1],
							x + 120, y, x1 + 120, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 4:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y
							- 60, x1, y1 - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y
							+ 60, x1, y1 + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 5:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y
							- 60, x1, y1 - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y
							- 120, x1, y1 - 120));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y
							+ 60, x1, y1 + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y
							+ 120, x1, y1 + 120));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				default:
					break;
				}
			}
		}
		// The scan index and playtime return to 0 after the last row, so the table starts over.
		if (levelsIndex >= levelsData.length - 1) {
			levelsIndex = 0;
			playtime = 0;
		}
	}

	/**
	 * Level-mode spawning. The end-of-level checks run first, and a verdict returns before any
	 * spawning.
	 */
	private void addLevEnemy() {
		playtime++;
		// Goal levels hold playtime at the limit and judge the goal: type 1 needs 30 kills of
		// enemy type 0, type 4 needs 100 kills of any type. Type 2 and type 5 clear only if no
		// enemy of type 6 or 4 is left; type 3 also fails if any non-bomb tool was picked up. Goal
		// types 1 and 4 fall through to game over when short.
		if (levelTime[lvlnum] > 10000) {
			if (playtime >= levelTime[lvlnum] % 10000) {
				playtime = levelTime[lvlnum] % 10000;
				switch (levelTime[lvlnum] / 10000) {
				case 1:
					if (levelkillenemynum >= 30) {
						gamesecstate = 7;
						secindex = 0;
						sound.startSoundPool(10);
						return;
					}
					break;
				case 2:
					for (int i = 0; i < enemyVer.size(); i++) {
						Enemy en = enemyVer.elementAt(i);
						if (en.enemyIndex == 6) {
							secindex = 0;
							gamesecstate = 8;
							sound.startSoundPool(11);
							return;
						}
					}
					gamesecstate = 7;
					secindex = 0;
					sound.startSoundPool(10);
					return;
				case 3:
					for (int i = 0; i < enemyVer.size(); i++) {
						Enemy en = enemyVer.elementAt(i);
						if (en.enemyIndex == 1) {
							secindex = 0;
							gamesecstate = 8;
							sound.startSoundPool(11);
							return;
						}
					}
					if (hastoolnum > 0) {
						secindex = 0;
						gamesecstate = 8;
						sound.startSoundPool(11);
						return;
					}
					gamesecstate = 7;
					secindex = 0;
					sound.startSoundPool(10);
					return;
				case 4:
					if (levelkillenemynum >= 100) {
						gamesecstate = 7;
						secindex = 0;
						sound.startSoundPool(10);
						return;
					}
					break;
				case 5:
					for (int i = 0; i < enemyVer.size(); i++) {
						Enemy en = enemyVer.elementAt(i);
						if (en.enemyIndex == 4) {
							secindex = 0;
							gamesecstate = 8;
							sound.startSoundPool(11);
							return;
						}
					}
					gamesecstate = 7;
					secindex = 0;
					sound.startSoundPool(10);
					return;
				default:
					break;
				}
				secindex = 0;
				gamesecstate = 8;
				sound.startSoundPool(11);
				return;
			}
		} else {
			// Levels without a goal clear once the limit has passed and no enemy is left; until
			// then playtime is held at the limit.
			if (playtime >= levelTime[lvlnum]) {
				if (enemyVer.isEmpty()) {
					gamesecstate = 7;
					return;
				} else {
					playtime = levelTime[lvlnum];
				}
			}
		}

		// The spawn rules match addEnemy, except that this loop breaks instead of returning, there
		// is no wrap-around, and type 5 aims at (-20,-20).
		for (int i = levelsIndex; i < levelsData.length; i++) {
			levelsIndex = (short) i;
			if (playtime < levelsData[i][0]) {
				break;
			}
			if (playtime == levelsData[i][0]) {
				int x = 0, y = 0, x1 = 0, y1 = 0;
				int rand1 = getRandom(0, 854);
				switch (levelsData[i][2]) {
				case 0:
					x = rand1 % 854;
					x1 = rand1 % 800 + 54;
					y = -20;
					y1 = 500;
					break;
				case 1:
					x = rand1 % 854;
					x1 = rand1 % 800 + 54;
					y = 500;
					y1 = -20;
					break;
				case 2:
					x = -20;
					x1 = 874;
					y = rand1 % 480;
					y1 = rand1 % 400 + 80;
					break;
				default:
					x = 874;
					x1 = -20;
					y = rand1 % 480;
					y1 = rand1 % 400 + 80;
					break;
				}
				if (levelsData[i][1] == 5) {
					x = rand1 % 754 + 50;
					y = rand1 % 380 + 50;
					x1 = -20;
					y1 = -20;
				}
				switch (levelsData[i][3]) {
				case 0:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 1:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1],
							x - 60, y, x1 - 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x,
							y - 60, x1, y1 - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1],
							x + 60, y, x1 + 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x,
							y + 60, x1, y1 + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 2:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1],
							x - 60, y, x1 - 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1],
							x + 60, y, x1 + 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 3:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1],
							x - 60, y, x1 - 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1],
							x - 120, y, x1 - 120, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1],
							x + 60, y, x1 + 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1],
							x + 120, y, x1 + 120, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 4:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y
							- 60, x1, y1 - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y
							+ 60, x1, y1 + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 5:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y
							- 60, x1, y1 - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y
							- 120, x1, y1 - 120));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y
							+ 60, x1, y1 + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y
							+ 120, x1, y1 + 120));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Resets all run state for level lvlnum; keyImg must already be loaded, because the stick
	 * centres come from its size.
	 */
	private void initPlayData() {
		heroBulletVer.removeAllElements();
		enemyBulletVer.removeAllElements();
		enemyVer.removeAllElements();
		score = 0;
		hero.initData(427, 240, 2, 3, 0);
		hero.isJa = false;
		// The stick centres sit half an image in from the bottom corners of the 854x480 buffer.
		key0imgx = keyImg[0].getWidth() / 2;
		key0imgy = 480 - keyImg[0].getHeight() / 2;
		key1imgx = 854 - keyImg[0].getWidth() / 2;
		key1imgy = key0imgy;
		resetKey0Point();
		resetKey1Point();
		pointID[0] = -1;
		pointID[1] = -1;
		playtime = 0;
		levelsIndex = 0;
		isbomb = false;
		bombXY.x = 0;
		bombXY.y = 0;
		gamesecstate = 0;
		levelkillenemynum = 0;
		/* 关卡数据的原始资源ID从2130903040开始 */
		readLevelFile(act, 2130903040 + lvlnum);
		for (int i = 0; i < tool.length; i++) {
			tool[i] = -1;
		}
		toolIndex = 0;
		hastoolid = -1;
		hero.setWeapons((byte) 0);
		hastoolnum = 0;
		// The lvlnum < 20 test keeps rank mode, at 20, from reading past the 20-entry levelTime;
		// only goal levels show the intro card.
		if ((lvlnum < 20) && (levelTime[lvlnum] > 10000)) {
			isDrawSup = lvlnum;
		}
		keyleft[0] = -1;
		keyleft[1] = -1;

		isSMS[0] = true;
		isSMS[1] = true;
	}

	/**
	 * Also clears keyleft, so the hero stops being steered once the left stick is released.
	 */
	private void resetKey0Point() {
		key0point.x = key0imgx;
		key0point.y = key0imgy;
		pointID[0] = -1;
		keyleft[0] = -1;
		keyleft[1] = -1;
	}

	private void resetKey1Point() {
		key1point.x = key1imgx;
		key1point.y = key1imgy;
		pointID[1] = -1;

	}

	/**
	 * Adds a hero bullet at xy heading along angle; bullet ids 0, 1 and 3 share one sound and id 2
	 * has its own.
	 */
	public void addHeroBuller(byte bulletID, Point xy, int angle) {
		Bullet bu = new Bullet(xy.x, xy.y, angle, bulletID);
		heroBulletVer.addElement(bu);
		switch (bu.bulletID) {
		case 0:
		case 3:
			sound.startSoundPool(3);
			break;
		case 1:
			sound.startSoundPool(3);
			break;
		case 2:
			sound.startSoundPool(7);
			break;
		default:
			break;
		}

	}

	/**
	 * Every enemy bullet plays the same sound, whatever its id.
	 */
	public void addEnemyButtle(byte buttleID, Point xy, int angle) {
		Bullet bu = new Bullet(xy.x, xy.y, angle, buttleID);
		enemyBulletVer.addElement(bu);
		sound.startSoundPool(4);
	}

	private void setHeroDir(int angle, int len) {
		hero.setDirAngle(angle, len);
	}

	/**
	 * Hero bullets travel 30 units a tick. Each unit along the path is tested against every
	 * hittable enemy, so fast bullets cannot skip over small enemies.
	 */
	private void bullerRun() {
		int size0 = heroBulletVer.size();
		for (int i = size0 - 1; i >= 0; i--) {
			boolean isdie = false;
			Bullet bu = heroBulletVer.elementAt(i);
			if (!bu.isdie) {
				// The sine and cosine come back scaled by 65536; j * cosB >> 16 turns them into
				// whole-unit offsets, so angle 0 at j = 30 moves 30 units in x.
				int sinB = sineTimes65536(bu.angle);
				int cosB = cosineTimes65536(bu.angle);
				for (int j = 1; j <= 30; j++) {
					int x1 = bu.XY.x + (j * cosB >> 16);
					int y1 = bu.XY.y + (j * sinB >> 16);
					int size1 = enemyVer.size();
					boolean isaange = false;
					for (int k = size1 - 1; k >= 0; k--) {
						Enemy en = enemyVer.elementAt(k);
						if (en.hastohit()) {
							if (isHit(x1 - Bullet.bulletWH[bu.bulletID][0] / 2,
									y1 - Bullet.bulletWH[bu.bulletID][1] / 2,
									Bullet.bulletWH[bu.bulletID][0],
									Bullet.bulletWH[bu.bulletID][1],
									en.enemyXY.x
											- Enemy.enemyWH[en.enemyIndex][0] / 2,
									en.enemyXY.y
											- Enemy.enemyWH[en.enemyIndex][1] / 2,
									Enemy.enemyWH[en.enemyIndex][0],
									Enemy.enemyWH[en.enemyIndex][1])) {
								// Area bullets do not damage the struck enemy directly; they stop
								// there and hitAange deals bulletPower[2] over a 120-unit square.
								if (Bullet.isRange[bu.bulletID]) {
									isaange = true;
									sound.startSoundPool(8);
								} else {
									// setLife returns true on a kill; only then does the enemy
									// count towards goals, possibly drop a tool, add its score and
									// switch to state 1.
									if (en.setLife(Bullet.bulletPower[bu.bulletID])) {
										setKillNum(en.enemyIndex);
										en.setState((byte) 1);

										addTool(en.enemyXY.x, en.enemyXY.y, playtime, chooseMode == 1 ? 20
												: lvlnum);

										score += Enemy.enemyScore[en.enemyIndex];
										sound.startSoundPool(5);
									}
									enemyVer.setElementAt(en, k);
								}
								bu.XY.x = x1;
								bu.XY.y = y1;
								bu.isdie = true;
								heroBulletVer.setElementAt(bu, i);
								isdie = true;
								break;
							}
						}
					}
					if (isaange) {
						hitAange(x1, y1, 120, Bullet.bulletPower[2]);
					}
					if (isdie) {
						break;
					}
				}
				// A bullet that hit nothing moves its full 30 units and is removed once it leaves
				// the 854x480 area.
				if (!isdie) {
					int x1 = bu.XY.x + (30 * cosB >> 16);
					int y1 = bu.XY.y + (30 * sinB >> 16);
					if (x1 < 0 || x1 > 854 || y1 < 0 || y1 > 480) {
						heroBulletVer.removeElementAt(i);
					} else {
						bu.XY.x = x1;
						bu.XY.y = y1;
						heroBulletVer.setElementAt(bu, i);
					}
				}
			} else {
				// A bullet that has hit stays in the list, running its dieRun animation until that
				// returns true.
				if (bu.dieRun()) {
					heroBulletVer.removeElementAt(i);
				}
			}
		}
		// Enemy bullets move 5 units a tick, tested at each unit against the hero's box, and
		// always use bulletWH[3] as their size. They are removed 20 units outside the screen.
		int size1 = enemyBulletVer.size();
		for (int i = size1 - 1; i >= 0; i--) {
			boolean isdie = false;
			Bullet bu = enemyBulletVer.elementAt(i);
			int sinB = sineTimes65536(bu.angle);
			int cosB = cosineTimes65536(bu.angle);
			for (int j = 1; j <= 5; j++) {
				int x1 = bu.XY.x + (j * cosB >> 16);
				int y1 = bu.XY.y + (j * sinB >> 16);
				if (hero.getHit()) {
					if (isHit(x1 - Bullet.bulletWH[3][0] / 2,
							y1 - Bullet.bulletWH[3][1] / 2,
							Bullet.bulletWH[3][0],
							Bullet.bulletWH[3][1],
							hero.heroXY.x - MyHero.heroWH[0] / 2,
							hero.heroXY.y - MyHero.heroWH[1] / 2,
							MyHero.heroWH[0], MyHero.heroWH[1])) {
						// A fatal hit opens the pause overlay and returns at once, leaving the
						// remaining enemy bullets unmoved this tick.
						if (hero.setLife(-1)) {
							GameActivity.handler.sendEmptyMessage(0);
							gamesecstate = 1;
							return;
						}
						sound.startSoundPool(5);
						isdie = true;
						break;
					}
				}
			}
			if (isdie) {
				enemyBulletVer.removeElementAt(i);
			} else {
				int x1 = bu.XY.x + (5 * cosB >> 16);
				int y1 = bu.XY.y + (5 * sinB >> 16);
				if (x1 < -20 || x1 > 874 || y1 < -20 || y1 > 500) {
					enemyBulletVer.removeElementAt(i);
				} else {
					bu.XY.x = x1;
					bu.XY.y = y1;
					enemyBulletVer.setElementAt(bu, i);
				}
			}
		}
	}

	/**
	 * Counts only the kills that matter to the current level's goal, and only in level mode on
	 * goal levels; goal type 4 counts every kill.
	 */
	private void setKillNum(byte index) {
		if (chooseMode == 1) {
			return;
		}
		if (levelTime[lvlnum] < 10000) {
			return;
		}
		switch (levelTime[lvlnum] / 10000) {
		case 1:
			if (index == 0) {
				levelkillenemynum++;
			}
			break;
		case 2:
			if (index == 6) {
				levelkillenemynum++;
			}
			break;
		case 3:
			if (index == 1) {
				levelkillenemynum++;
			}

			break;
		case 4:
			levelkillenemynum++;
			break;
		case 5:
			if (index == 4) {
				levelkillenemynum++;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Removes enemies that report isDisa(). Enemies whose SPEEDDIR entry is 0 are also removed
	 * once their target point lies inside their own box, that is, once they reach it.
	 */
	public void enemyRun() {
		int size = enemyVer.size();
		for (int i = size - 1; i >= 0; i--) {
			Enemy en = enemyVer.elementAt(i);
			if (en.isDisa()) {
				enemyVer.removeElementAt(i);
				continue;
			}
			en.enemyRun(hero.heroXY, this);
			if (Enemy.SPEEDDIR[en.enemyIndex] == 0) {
				if (isHit(en.enemyMoveXY.x, en.enemyMoveXY.y, en.enemyXY.x
						- Enemy.enemyWH[en.enemyIndex][0] / 2, en.enemyXY.y
						- Enemy.enemyWH[en.enemyIndex][1] / 2,
						Enemy.enemyWH[en.enemyIndex][0],
						Enemy.enemyWH[en.enemyIndex][1])) {
					enemyVer.removeElementAt(i);
					continue;
				}
			}
			enemyVer.setElementAt(en, i);
		}
	}

	/**
	 * Deals power to every hittable enemy overlapping a square of side aange centred at (x,y);
	 * kills here add score but drop no tools.
	 */
	private void hitAange(int x, int y, int aange, int power) {
		int size = enemyVer.size();
		for (int i = size - 1; i >= 0; i--) {
			Enemy en = enemyVer.elementAt(i);
			if (en.hastohit()) {
				if (isHit(x - aange / 2, y - aange / 2, aange, aange,
						en.enemyXY.x - Enemy.enemyWH[en.enemyIndex][0] / 2,
						en.enemyXY.y - Enemy.enemyWH[en.enemyIndex][1] / 2,
						Enemy.enemyWH[en.enemyIndex][0],
						Enemy.enemyWH[en.enemyIndex][1])) {
					if (en.setLife(power)) {
						setKillNum(en.enemyIndex);
						en.setState((byte) 1);
						score += Enemy.enemyScore[en.enemyIndex];
						sound.startSoundPool(5);
					} else {
						enemyVer.setElementAt(en, i);
					}
				}
			}
		}
	}

	/**
	 * Inserts the score before the first lower entry and pushes the rest down, dropping the last.
	 * [500,300,200,100,50] with 250 becomes [500,300,250,200,100]; a score of 50 or less changes
	 * nothing and leads to game over.
	 */
	private void setRankNum() {
		int num = -1;
		for (int i = 0; i < 5; i++) {
			if (rankNum[i] < score) {
				num = i;
				break;
			}
		}
		if (num != -1) {
			int tmp = rankNum[num];
			rankNum[num] = score;
			for (int i = num + 1; i < 5; i++) {
				int temp = rankNum[i];
				rankNum[i] = tmp;
				tmp = temp;
			}
			secindex = 0;
			gamesecstate = 7;
			sound.startSoundPool(9);
		} else {
			secindex = 0;
			gamesecstate = 8;
			sound.startSoundPool(11);
		}
	}

	/**
	 * Writes the bomb count as one big-endian int to Common.saveStr2 in private storage.
	 */
	public void saveRMS2() {
		FileOutputStream fos = null;
		try {
			fos = act.openFileOutput(Common.saveStr2, Context.MODE_PRIVATE);
		} catch (Exception e) {
			System.out.println("FileOutputStream 出错");
		}
		DataOutputStream dos = new DataOutputStream(fos);
		try {
			dos.writeInt(MyHero.bombNum);
			dos.close();
			fos.close();
		} catch (Exception e) {
			System.out.println("writeInt 出错");
		}
	}

	/**
	 * Any open or read failure falls back to 3 bombs.
	 */
	public void loadRMS2() {
		// 读取文件
		FileInputStream fis;
		try {
			fis = act.openFileInput(Common.saveStr2);
		} catch (Exception e) {
			System.out.println("读取存档失败。");
			MyHero.bombNum = 3;
			return;
		}

		DataInputStream dis = new DataInputStream(fis);

		try {
			MyHero.bombNum = dis.readInt();
			dis.close();
			fis.close();
		} catch (Exception e) {
			System.out.println("readInt 出错");
			MyHero.bombNum = 3;
		}
	}

	/**
	 * Save layout, 22 bytes: byte 0 unlocked level count, bytes 1-20 five scores of four bytes
	 * each, low byte first, and byte 21 isSended.
	 */
	private void saveRMS() {
		byte[] gamerms = new byte[22];
		int index = 1;
		gamerms[0] = levelsavenum;
		for (int i = 0; i < 5; i++) {
			gamerms[index + 3] = (byte) (rankNum[i] >> 24 & 0xff);
			gamerms[index + 2] = (byte) (rankNum[i] >> 16 & 0xff);
			gamerms[index + 1] = (byte) (rankNum[i] >> 8 & 0xff);
			gamerms[index + 0] = (byte) (rankNum[i] & 0xff);
			index += 4;
		}
		gamerms[21] = isSended;
		try {
			FileOutputStream fos = act.openFileOutput(Common.saveStr,
					Context.MODE_PRIVATE);
			fos.write(gamerms);
			fos.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Any failure resets progress and all five scores to 0.
	 */
	private void loadRMS() {
		int i, index = 1;
		byte[] gamerms = new byte[22];
		try {
			FileInputStream in = act.openFileInput(Common.saveStr);
			in.read(gamerms);
			in.close();
			levelsavenum = gamerms[0];// 关卡数值
			for (i = 0; i < 5; i++) {
				// The lower three bytes are masked so sign extension cannot spill into higher
				// bits; bytes E8 03 00 00 give 1000.
				rankNum[i] = (gamerms[index + 3] << 24 | gamerms[index + 2] << 16
						& 0xff0000 | gamerms[index + 1] << 8 & 0xff00 | gamerms[index + 0]
						& 0xff);
				index += 4;
			}
			isSended = gamerms[21];
		} catch (Exception e) {
			levelsavenum = 0;// 关卡数值
			for (i = 0; i < 5; i++) {
				rankNum[i] = 0;
			}
		}
	}

	/* 获取触摸动作值 */
	private int getAction(int action) {
		// Masking drops the pointer index, and % 5 folds POINTER_DOWN (5) into DOWN (0) and
		// POINTER_UP (6) into UP (1), so a second finger goes through the same switch cases.
		return (action & MotionEvent.ACTION_MASK) % 5;
	}

	/**
	 * While the intro card is up, a touch-down only dismisses it; after that the pointer count
	 * picks the one-finger or multi-finger handler.
	 */
	private void playTouch(MotionEvent event) {
		int action = event.getAction();
		if (isDrawSup != -1) {
			if (getAction(action) == MotionEvent.ACTION_DOWN) {
				isDrawSup = -1;
			}
		} else {
			if (event.getPointerCount() == 1) {
				playTouchCount1(event);
			} else {
				playTouchCount2(event);
			}
		}
	}

	/**
	 * Converts screen coordinates to logical 854x480 units before any hit test.
	 */
	private void playTouchCount1(MotionEvent event) {
		int action = event.getAction();
		int x = (int) (event.getX() * 854.0F / GameActivity.actWidth);
		int y = (int) (event.getY() * 480.0F / GameActivity.actHeight);
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			// On touch-down, within radius KEY0ROUND of the left centre the touch sets steering,
			// and near the right centre it sets aim. The top-left 152x100 area pauses.
			if (isHitRound(x, y, KEY0ROUND, key0imgx, key0imgy, KEY0ROUND)) {
				key0point.x = x;
				key0point.y = y;

				int angle = getAngle(x - key0imgx, y - key0imgy);
				int herolen = getXYlength(x, y, key0imgx, key0imgy);
				keyleft[0] = angle;
				keyleft[1] = herolen;
				pointID[0] = (byte) event.getPointerId(0);
			} else if (isHitRound(x, y, KEY1ROUND, key1imgx, key1imgy, KEY1ROUND)) {
				key1point.x = x;
				key1point.y = y;
				int angle = getAngle(x - key1imgx, y - key1imgy);
				hero.setHeroAngle(angle);
				pointID[1] = (byte) event.getPointerId(0);
			} else if (isHit(x, y, 0, 0, 152, 100)) {
				gamesecstate = 1;
			} else {
				// Anywhere else, except over the two stick squares and the backImg[2] area, a tap
				// requests a bomb at that point for the next tick.
				if (!isHit(x, y, 0, 480 - keyImg[0].getHeight(),
						keyImg[0].getWidth(), keyImg[0].getHeight())
						&& !isHit(x, y, 854 - keyImg[0].getWidth(),
								480 - keyImg[0].getHeight(),
								keyImg[0].getWidth(), keyImg[0].getHeight())
						&& !isHit(x, y, 0, 140, backImg[2].getWidth(),
								backImg[2].getHeight())) {
					isbomb = true;
					bombXY.x = x;
					bombXY.y = y;
				}
			}

			break;
		// Lifting the finger releases both sticks and stops the hero; lifting it inside the
		// backImg[2] area also pauses.
		case MotionEvent.ACTION_UP:
			if (isHit(x, y, 0, 140, backImg[2].getWidth(),
					backImg[2].getHeight())) {
				gamesecstate = 1;
				GameActivity.handler.sendEmptyMessage(1);
			}
			resetKey0Point();
			resetKey1Point();
			hero.setHeroDir((byte) 0, 0);
			break;
		// While dragging, the left stick takes priority; outside the circle, getRoundXY clamps the
		// knob, and the stick keeps its angle and length.
		case MotionEvent.ACTION_MOVE:
			if (pointID[0] != -1) {
				if (isHitRound(x, y, KEY0ROUND, key0imgx, key0imgy, KEY0ROUND)) {
					key0point.x = x;
					key0point.y = y;
				} else {
					Point xy = getRoundXY(key0imgx, key0imgy, KEY0ROUND, x, y,
							KEY0ROUND);
					key0point.x = xy.x;
					key0point.y = xy.y;
				}
				keyleft[0] = getAngle(key0point.x - key0imgx,
						key0point.y - key0imgy);
				keyleft[1] = getXYlength(key0point.x, key0point.y,
						key0imgx, key0imgy);
			} else if (pointID[1] != -1) {
				if (isHitRound(x, y, KEY1ROUND, key1imgx, key1imgy, KEY1ROUND)) {
					key1point.x = x;
					key1point.y = y;
				} else {
					Point xy = getRoundXY(key1imgx, key1imgy, KEY1ROUND, x, y,
							KEY1ROUND);
					key1point.x = xy.x;
					key1point.y = xy.y;
				}

				int angle = getAngle(key1point.x - key1imgx, key1point.y
						- key1imgy);
				hero.setHeroAngle(angle);
			}
			break;
		default:
			break;
		}
	}

	// 多点触摸
	private void playTouchCount2(MotionEvent event) {
		// Every pointer in the event is tested against the event's single action, so a DOWN lets
		// each finger claim a stick that is still free.
		int action = event.getAction();
		for (int i = 0; i < event.getPointerCount(); i++) {
			int x = (int) (event.getX(i) * 854.0F / GameActivity.actWidth);
			int y = (int) (event.getY(i) * 480.0F / GameActivity.actHeight);
			switch (getAction(action)) {
			// A stick already held by another pointer ignores new fingers, because its pointID is
			// no longer -1.
			case MotionEvent.ACTION_DOWN:
				if (isHitRound(x, y, KEY0ROUND, key0imgx, key0imgy, KEY0ROUND)) {
					if (pointID[0] == -1) {
						key0point.x = x;
						key0point.y = y;
						int angle = getAngle(x - key0imgx, y - key0imgy);
						int herolen = getXYlength(x, y, key0imgx, key0imgy);
						keyleft[0] = angle;
						keyleft[1] = herolen;
						pointID[0] = (byte) event.getPointerId(i);
					}
				} else if (isHitRound(x, y, KEY1ROUND, key1imgx, key1imgy,
						KEY1ROUND)) {
					if (pointID[1] == -1) {
						key1point.x = x;
						key1point.y = y;
						int angle = getAngle(x - key1imgx, y - key1imgy);
						hero.setHeroAngle(angle);
						pointID[1] = (byte) event.getPointerId(i);
					}
				} else if (isHit(x, y, 0, 0, 152, 100)) {
					gamesecstate = 1;
				} else {
					if (!isHit(x, y, 0,
							480 - keyImg[0].getHeight(),
							keyImg[0].getWidth(), keyImg[0].getHeight())
							&& !isHit(x, y,
									854 - keyImg[0].getWidth(),
									480 - keyImg[0].getHeight(),
									keyImg[0].getWidth(), keyImg[0].getHeight())) {
						isbomb = true;
						bombXY.x = x;
						bombXY.y = y;
					}
				}
				break;
			// A move updates only the stick whose stored pointer id matches that finger.
			case MotionEvent.ACTION_MOVE:
				if (pointID[0] != -1
						&& pointID[0] == event.getPointerId(i)) {
					if (isHitRound(x, y, KEY0ROUND, key0imgx, key0imgy,
							KEY0ROUND)) {
						key0point.x = x;
						key0point.y = y;
					} else {
						Point xy = getRoundXY(key0imgx, key0imgy, KEY0ROUND, x,
								y, KEY0ROUND);
						key0point.x = xy.x;
						key0point.y = xy.y;
					}
					keyleft[0] = getAngle(key0point.x - key0imgx,
							key0point.y - key0imgy);
					keyleft[1] = getXYlength(key0point.x,
							key0point.y, key0imgx, key0imgy);
				} else if (pointID[1] != -1
						&& pointID[1] == event.getPointerId(i)) {
					if (isHitRound(x, y, KEY1ROUND, key1imgx, key1imgy,
							KEY1ROUND)) {
						key1point.x = x;
						key1point.y = y;
					} else {
						Point xy = getRoundXY(key1imgx, key1imgy, KEY1ROUND, x,
								y, KEY1ROUND);
						key1point.x = xy.x;
						key1point.y = xy.y;
					}
					int angle = getAngle(key1point.x - key1imgx, key1point.y
							- key1imgy);
					hero.setHeroAngle(angle);
				}
				break;
			default:
				break;
			}
		}

		/* 第一个触点抬起 */
		if (action == MotionEvent.ACTION_POINTER_UP) {
			// Pointer-up for index 0 releases the stick whose stored id is 0; the release of index
			// 1 below does the same for id 1.
			if (pointID[0] != -1 && pointID[0] == 0) {
				resetKey0Point();
				hero.setHeroDir((byte) 0, 0);
				pointID[0] = -1;

			} else if (pointID[1] != -1
					&& pointID[1] == 0) {
				resetKey1Point();
				pointID[1] = -1;
			}
		/* 第二个触点抬起 */
		} else if (action == (MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT))) {
			if (pointID[0] != -1 && pointID[0] == 1) {
				resetKey0Point();
				hero.setHeroDir((byte) 0, 0);

			} else if (pointID[1] != -1
					&& pointID[1] == 1) {
				resetKey1Point();
			}
		}

	}

	/**
	 * The first tap moves to the menu and drops the references to the opening and loading images.
	 */
	private void openTouch(MotionEvent event) {
		int action = event.getAction();
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			gamestate = 1;
			isKeyDwon = -1;
			sound.startSoundPool(1);
			openImg = null;
			loadingImg[0] = null;
			loadingImg[1] = null;
			loadingImg[2] = null;
			loadingImg[3] = null;
			loadingImg[4] = null;
			break;
		default:
			isKeyDwon = -1;
			break;
		}
	}

	/**
	 * Uses raw screen coordinates against the scaled rectangles. Touch-down records a row, or 7
	 * for exit; on lift a recorded press becomes menuSelectIndex, with isKeyDwon -2, wherever the
	 * finger ends.
	 */
	private void menuTouch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();
		if (isdemo && demoIndex > 0) {
			return;
		}

		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			for (int i = 0; i < MENUCOUNT; i++) {
				if (isHit(x, y, GameActivity.actWidth / 2 - menuTouchRectW / 2,
						menuTouchY[i], menuTouchRectW, menuTouchRectH)) {
					isKeyDwon = (byte) i;
					return;
				}
			}
			// The exit area is sized from the exit label image and scaled to the screen.
			int w1 = exitStrImg.getWidth() * GameActivity.actWidth / 854;
			int h1 = exitStrImg.getHeight() * GameActivity.actHeight / 480;
			if (isHit(x, y, GameActivity.actWidth - w1, GameActivity.actHeight
					- h1, w1, h1)) {
				isKeyDwon = 7;
			}

			break;
		case MotionEvent.ACTION_UP:
			// A lift inside the scaled 150x150 bottom-left corner opens the more-games page
			// through GameInterface.viewMoreGames.
			w1 = GameActivity.actWidth * 150 / 854;
			h1 = GameActivity.actHeight * 150 / 480;
			if (isHit(x, y, 0, GameActivity.actHeight - h1, w1, h1)) {
				GameInterface.viewMoreGames(GameActivity.instance);
				System.out.println("aaa");
			}

			if (isKeyDwon != -1) {
				menuSelectIndex = isKeyDwon;
				isKeyDwon = -2;
			}
			break;
		default:
			break;
		}

		// Any menu touch switches the level-up banner off.
		lvlupY = -1;

	}

	/**
	 * Touch-down on a grid cell sets its index at once, and the next tick starts the level without
	 * waiting for the lift. The back button goes 21 on down and -2 on up.
	 */
	private void mapTouch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 5; j++) {
					// Cell hit areas start at logical x 100 + j * 150 and are 104x62 units, scaled
					// to the screen.
					int x1 = (j * 150 + 100) * GameActivity.actWidth / 854;
					int y1 = (chooseMapY + i * 80) * GameActivity.actHeight / 480;
					int w1 = GameActivity.actWidth * 104 / 854;
					int h1 = GameActivity.actHeight * 62 / 480;
					if (isHit(x, y, x1, y1, w1, h1)) {
						isKeyDwon = (byte) (i * 5 + j);
						mapselectIndex = false;
						sound.startSoundPool(1);
						return;
					}
				}
			}
			int w1 = exitStrImg.getWidth() * GameActivity.actWidth / 854;
			int h1 = exitStrImg.getHeight() * GameActivity.actHeight / 480;
			if (isHit(x, y, GameActivity.actWidth - w1, GameActivity.actHeight
					- h1, w1, h1)) {
				isKeyDwon = 21;
				mapselectIndex = true;
				sound.startSoundPool(1);
				return;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isKeyDwon == 21 && mapselectIndex) {
				isKeyDwon = -2;
				mapselectIndex = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The back hit area uses the exit label's size in the bottom-right corner.
	 */
	private void aboutTouch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			int w1 = exitStrImg.getWidth() * GameActivity.actWidth / 854;
			int h1 = exitStrImg.getHeight() * GameActivity.actHeight / 480;
			if (isHit(x, y, GameActivity.actWidth - w1, GameActivity.actHeight
					- h1, w1, h1)) {
				gamesecstate = 0;
				sound.startSoundPool(1);
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Row 0 restarts the current level; row 1 sets isBackToMenu, so the render loop opens the
	 * confirmation dialog.
	 */
	private void continueTouch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			for (int i = 0; i < 2; i++) {
				int x1 = contX * GameActivity.actWidth / 854;
				int y1 = (contY + i * 100) * GameActivity.actHeight / 480;
				int w1 = GameActivity.actWidth * 192 / 854;
				int h1 = GameActivity.actHeight * 59 / 480;
				if (isHit(x, y, x1, y1, w1, h1)) {
					switch (i) {
					case 0:
						// On the UI thread: no tick or frame may run on half-reset play data.
						synchronized (this) {
							gamesecstate = 0;
							initPlayData();
						}
						break;
					case 1:
						isBackToMenu = true;
						break;
					default:
						break;
					}
					sound.startSoundPool(1);
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	private void helpTouch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			int w1 = exitStrImg.getWidth() * GameActivity.actWidth / 854;
			int h1 = exitStrImg.getHeight() * GameActivity.actHeight / 480;
			if (isHit(x, y, GameActivity.actWidth - w1, GameActivity.actHeight
					- h1, w1, h1)) {
				gamesecstate = 0;
				sound.startSoundPool(1);
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The first area toggles music and resumes or pauses both players to match; the second toggles
	 * effects; the bottom-right button closes options.
	 */
	private void optionTouch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			int x1 = optionTouXYWH[0] * GameActivity.actWidth / 854;
			int y1 = optionTouXYWH[1] * GameActivity.actHeight / 480;
			int w1 = optionTouXYWH[2] * GameActivity.actWidth / 854;
			int h1 = optionTouXYWH[3] * GameActivity.actHeight / 480;
			if (isHit(x, y, x1, y1, w1, h1)) {
				sound.music = !sound.music;
				if (sound.music) {
					sound.startSoundPool(1);
					if (gamestate == 2) {
						sound.startPlayer(0);
					} else {
						sound.startPlayer(1);
					}
				} else {
					sound.paused(0);
					sound.paused(1);
				}
				return;
			}

			x1 = optionTouXYWH[4] * GameActivity.actWidth / 854;
			y1 = optionTouXYWH[5] * GameActivity.actHeight / 480;
			w1 = optionTouXYWH[6] * GameActivity.actWidth / 854;
			h1 = optionTouXYWH[7] * GameActivity.actHeight / 480;
			if (isHit(x, y, x1, y1, w1, h1)) {
				sound.sdds = !sound.sdds;
				sound.startSoundPool(1);
				return;
			}
			w1 = menubackImg[2].getWidth() * GameActivity.actWidth / 854;
			h1 = menubackImg[2].getHeight() * GameActivity.actHeight / 480;
			if (isHit(x, y, GameActivity.actWidth - w1, GameActivity.actHeight
					- h1, w1, h1)) {
				gamesecstate = 0;
				sound.startSoundPool(1);
				return;
			}
			break;
		default:
			break;
		}
	}

	private void rankTouch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			int w1 = exitStrImg.getWidth() * GameActivity.actWidth / 854;
			int h1 = exitStrImg.getHeight() * GameActivity.actHeight / 480;
			if (isHit(x, y, GameActivity.actWidth - w1, GameActivity.actHeight
					- h1, w1, h1)) {
				gamesecstate = 0;
				sound.startSoundPool(1);
				return;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Pause rows: 0 resumes, 1 options, 2 help, 3 asks about returning to the menu; each row is a
	 * scaled 192x59 rectangle.
	 */
	private void stopTouch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			for (int i = 0; i < 4; i++) {
				int x1 = stopX * GameActivity.actWidth / 854;
				int y1 = (stopY + i * 70) * GameActivity.actHeight / 480;
				int w1 = GameActivity.actWidth * 192 / 854;
				int h1 = GameActivity.actHeight * 59 / 480;
				if (isHit(x, y, x1, y1, w1, h1)) {
					switch (i) {
					case 0:
						gamesecstate = 0;
						break;
					case 1:
						gamesecstate = 3;
						break;
					case 2:
						gamesecstate = 4;
						break;
					case 3:
						isBackToMenu = true;
						break;
					default:
						break;
					}
					sound.startSoundPool(1);
					break;
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, without repeats: closes the exit box first, then in play pauses or asks about the
		// menu, otherwise closes an overlay, and finally exits from the menu or leaves level
		// select.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (isexit) {
				isexit = false;
				isexitdown = false;
			} else if (gamestate == 2) {
				if (gamesecstate == 0) {
					gamesecstate = 1;
				} else {
					isBackToMenu = true;
				}
			} else if (gamesecstate != 0) {
				gamesecstate = 0;
			} else {
				switch (gamestate) {
				case 1:
					GameInterface.exit(GameActivity.instance,
							new GameInterface.GameExitCallback() {
								@Override
								public void onConfirmExit() {
									System.exit(0);
								}

								@Override
								public void onCancelExit() {
								}
							});
					break;
				case 3:
					gamestate = 1;
					isKeyDwon = -1;
					break;
				default:
					break;
				}
			}
			return true;
		}
		// Home or menu during live play pauses the game; the key is still passed to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU)
				&& event.getRepeatCount() == 0 && gamestate == 2
				&& gamesecstate == 0) {
			gamesecstate = 1;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the exit box is up, taps go only to its two buttons; the left one sets isexitdown
		// and the right one closes the box.
		if (isexit) {
			if (gamestate != 4 && gamestate != 0) {
				int action = event.getAction();
				int x = (int) (event.getX() * 854.0F / GameActivity.actWidth);
				int y = (int) (event.getY() * 480.0F / GameActivity.actHeight);
				int x0 = (854 - secBackImg.getWidth()) >> 1;
				int y0 = (480 - secBackImg.getHeight()) >> 1;
				int x1 = x0 + 5;
				int x2 = x0 + secBackImg.getWidth() - 45;
				int y1 = y0 + secBackImg.getHeight() - 30;
				int y2 = y1;

				switch (getAction(action)) {
				case MotionEvent.ACTION_DOWN:
					if (isHit(x, y, x1, y1, 40, 25)) {
						isexitdown = true;
					} else if (isHit(x, y, x2, y2, 40, 25)) {
						isexit = false;
					}
					break;
				default:
					break;
				}
			}
		} else if (gamesecstate != 0) {
			// Overlays take touches before the base screen does.
			switch (gamesecstate) {
			case 1:
				stopTouch(event);
				break;
			case 2:
				aboutTouch(event);
				break;
			case 3:
				optionTouch(event);
				break;
			case 4:
				helpTouch(event);
				break;
			case 5:
				continueTouch(event);
				break;
			case 6:
				rankTouch(event);
				break;
			case 9:
				newRankTouch(event);
				break;
			default:
				break;
			}
		} else {
			switch (gamestate) {
			case 1:
				menuTouch(event);
				break;
			case 2:
				playTouch(event);
				break;
			case 3:
				mapTouch(event);
				break;
			case 4:
				openTouch(event);
				break;
			default:
				break;
			}
		}
		// Always consumes the event, so the view keeps getting the rest of the gesture.
		return true;
	}

	/**
	 * A centred dialog with the question and two 40x25 buttons whose labels come from
	 * Common.OKstr.
	 */
	public void drawExit() {
		int x = (854 - secBackImg.getWidth()) >> 1;
		int y = (480 - secBackImg.getHeight()) >> 1;
		int x1 = x + 10;
		int x2 = x + secBackImg.getWidth() - 45;
		int y1 = y + secBackImg.getHeight() - 30;
		int y2 = y1;
		drawImage(buffercanvas, secBackImg, x, y, gamepaint, 0);

		setColor(gamepaint, 0xffffff);
		drawString("确定退出吗?",
				(854 - getStrW("确定退出吗?", gamepaint)) >> 1,
				240 - FONT_HEIGHT, buffercanvas, gamepaint);
		setColor(gamepaint, 0x000000);
		fillRect(buffercanvas, gamepaint, 0x000000, x1, y1, 40, 25);
		fillRect(buffercanvas, gamepaint, 0x000000, x2, y2, 40, 25);

		setColor(gamepaint, 0xff0000);
		drawString(Common.OKstr[0], x1 + 5, y1 + 20, buffercanvas, gamepaint);
		drawString(Common.OKstr[1], x2 + 5, y2 + 20, buffercanvas, gamepaint);
	}

	/* 保存游戏状态 */
	public void saveActivity(Bundle saveState) {
		// Stores the state bytes, timing, mode and score, plus each levelsData cell under a key
		// like levelsData[i][j]; the levelsData key is 0 when a table exists and -1 when it does
		// not.
		saveState.putByte("state", gamestate);
		saveState.putByte("secstate", gamesecstate);
		saveState.putInt("playtime", playtime);
		saveState.putByte("lvlnum", lvlnum);
		saveState.putByte("chooseMode", chooseMode);
		saveState.putInt("score", score);
		if (levelsData != null) {
			saveState.putInt("levelsData", 0);
			for (int i = 0; i < levelsData.length; i++) {
				for (int j = 0; j < 4; j++) {
					saveState.putShort("levelsData[" + i + "][" + j + "]",
							levelsData[i][j]);
				}
			}
		} else {
			saveState.putInt("levelsData", -1);
		}
	}

	/* 读取游戏状态 */
	public void readActivity(Bundle saveState) {
		// Restores the scalar values, then writes the saved cells into the levelsData array
		// already held, using its current length.
		gamestate = saveState.getByte("state");
		gamesecstate = saveState.getByte("secstate");
		playtime = saveState.getInt("playtime");
		lvlnum = saveState.getByte("lvlnum");
		chooseMode = saveState.getByte("chooseMode");
		score = saveState.getInt("score");
		if (saveState.getInt("levelsData") == -1) {
			levelsData = null;
		} else {
			for (int i = 0; i < levelsData.length; i++) {
				for (int j = 0; j < 4; j++) {
					levelsData[i][j] = saveState.getShort("levelsData[" + i
							+ "][" + j + "]");
				}
			}
		}
	}

	/**
	 * Raw resource format: a big-endian short row count, then that many rows of four shorts. A
	 * read error is swallowed and leaves levelsData null or partly filled.
	 */
	private void readLevelFile(Activity act, int id) {
		levelsData = null;
		// 打开文件
		DataInputStream in;
		in = new DataInputStream(act.getResources()
				.openRawResource(id));
		try {
			// A negative count makes the array allocation throw, which the empty catch turns into
			// a null table.
			short len = in.readShort();
			levelsData = new short[len][4];
			for (int i = 0; i < len; i++) {
				for (int j = 0; j < 4; j++) {
					levelsData[i][j] = in.readShort();
				}
			}
			// 关闭文件
			in.close();
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Each new surface gets a fresh render thread.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startGameThread();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag ends the render loop. The join, retried until it is not interrupted,
		// ensures no frame is drawn to a surface that is being destroyed. A showing back-to-menu
		// dialog is closed so that its thread ends; isBackToMenu stays set, so the next render
		// thread shows it again.
		threadrun = false;
		if (backDialog != null && backDialog.isShowing()) {
			backDialog.dismiss();
		}
		boolean waiting = true;
		while (waiting) {
			try {
				gamethread.join();
				waiting = false;
			} catch (InterruptedException e) {
			}
		}
		// After the surface goes away, live play is left paused, so the player returns to the
		// pause menu.
		if (gamestate == 2 && gamesecstate == 0) {
			gamesecstate = 1;
		}
		// Pauses both music players whatever the current screen.
		sound.paused(1);
		sound.paused(0);
	}

	/**
	 * Render loop: one tick, then one frame, about every 50 ms, until threadrun clears or it hands
	 * over to an exit or dialog.
	 */
	class TutorialThread extends Thread {
		private SurfaceHolder surfaceHolder;
		private GameCanvas gameView;

		public TutorialThread(SurfaceHolder surfaceHolder, GameCanvas gameView) {
			this.surfaceHolder = surfaceHolder;
			this.gameView = gameView;
		}

		@Override
		@SuppressLint("WrongCall")
		public void run() {
			while (threadrun) {
				Canvas c = null;
				long starttime = System.currentTimeMillis();
				try {
					// The exit box is skipped on the loading and opening screens; there isexit
					// alone ends the loop. Elsewhere the confirm press ends it.
					if (isexit) {
						if (gamestate == 4 || gamestate == 0) {
							GameInterface
									.exit(GameActivity.instance,
											new GameInterface.GameExitCallback() {
												@Override
												public void onConfirmExit() {
													System.exit(0);
												}

												@Override
												public void onCancelExit() {
												}
											});
							return;
						} else if (isexitdown) {
							GameInterface
									.exit(GameActivity.instance,
											new GameInterface.GameExitCallback() {
												@Override
												public void onConfirmExit() {
													System.exit(0);
												}

												@Override
												public void onCancelExit() {
												}
											});
							return;
						}
					} else if (isBackToMenu) {
						// The dialog blocks this thread in its Looper, so the loop returns and a
						// button starts the next thread.
						DialogBackToMenu();
						return;
					} else {
						// A failing tick is swallowed, so the frame is still drawn.
						gameView.onTimer();
					}
				} catch (Exception e) {
				}
				try {
					// lockCanvas can return null, and a failing draw is swallowed;
					// unlockCanvasAndPost runs only for a canvas that was locked.
					c = surfaceHolder.lockCanvas(null);
					gameView.onDraw(c);
				} catch (Exception e) {
				}
				if (c != null) {
					surfaceHolder.unlockCanvasAndPost(c);
				}

				// Sleeps for the rest of the 50 ms frame; a frame that runs over still sleeps 1
				// ms.
				int time = (int) (System.currentTimeMillis() - starttime);

				/* 每帧50毫秒 */
				if (time < 50) {
					try {
						Thread.sleep(50 - time);
					} catch (Exception e) {
					}
				} else {
					try {
						Thread.sleep(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Resets the display timer so each call shows its lines afresh; always true keeps the bar up
	 * until setInfo is called again with false.
	 */
	public static void setInfo(String[] str, int y, boolean always) {
		infoTime = 0;
		strInfo = str;
		isInfo = true;
		infoY = y;
		alwaysShow = always;
	}

	/**
	 * Bar height is (FONT_WIDTH + 4) per line, centred on infoY; two lines give 48 units. Text x
	 * is 427 - length / 2 * FONT_WIDTH, so 6 characters start at 367.
	 */
	public void drawInfo(int x, int y) {
		if (strInfo != null) {
			int len = strInfo.length;
			int h = (FONT_WIDTH + 4) * len;
			drawBar(x, infoY + y - h / 2, 854, h);
			for (int i = 0; i < len; i++) {
				drawString(strInfo[i], x + 427 - strInfo[i].length() / 2 * FONT_WIDTH,
						infoY + y + FONT_WIDTH / 2 + (FONT_WIDTH + 1) * i,
						buffercanvas, gamepaint);
			}
			// Hides the bar after 30 drawn frames, about 1.5 seconds.
			if (!alwaysShow && ++infoTime >= 30) {
				isInfo = false;
			}
		}
	}

	/**
	 * A black filled box with a white outline.
	 */
	public void drawBar(int x, int y, int w, int h) {
		fillRect(buffercanvas, gamepaint, 0x000000, x, y, w, h);
		drawRect(buffercanvas, gamepaint, 0xffffff, x, y, w, h);
	}

	public void DialogBackToMenu() {
		// This runs on the render thread, which has no Looper; prepare and loop let it build and
		// show the dialog. loop() blocks, so this thread draws no more frames, and both buttons
		// start a new render thread through startGameThread.
		Looper.prepare();
		AlertDialog.Builder buider = new AlertDialog.Builder(GameActivity.instance);
		buider.setMessage("确定返回主菜单?");
		buider.setCancelable(false);
		buider.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing isBackToMenu before the new thread starts keeps it from opening the
				// dialog again; the game goes straight to the menu.
				isBackToMenu = false;
				gamesecstate = 0;
				gamestate = 1;
				startGameThread();
			}
		});
		buider.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isBackToMenu = false;
				// No keeps the continue-or-quit and new-record overlays, and from any other state
				// returns to play with no overlay.
				if (gamesecstate == 5) {
					gamesecstate = 5;
				} else if (gamesecstate == 9) {
					gamesecstate = 9;
				} else {
					gamesecstate = 0;
				}
				startGameThread();
			}
		});
		AlertDialog ad = buider.create();
		ad.setOwnerActivity(GameActivity.instance);
		// However the dialog goes, by a button or surfaceDestroyed, the loop ends and so does
		// this thread.
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Looper.myLooper().quit();
			}
		});
		// Kept so surfaceDestroyed can dismiss it; dismissing quits this thread's Looper through
		// the listener above.
		backDialog = ad;
		ad.show();
		Looper.loop();
	}

	/**
	 * threadrun is set before start so the new loop does not exit at once after a previous stop.
	 */
	public void startGameThread() {
		gamethread = new TutorialThread(getHolder(), this);
		threadrun = true;
		gamethread.start();
	}

	/* 关卡模式直接结束，排行模式先更新排行榜 */
	public void gameOver() {
		// Level mode goes straight to the 40-tick game-over countdown; rank mode first tries to
		// place the score in the high-score list.
		if (chooseMode == 0) {
			secindex = 0;
			gamesecstate = 8;
		} else {
			setRankNum();
		}
	}
}
