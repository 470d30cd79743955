/*
 * Base for the Robolectric tests. reset restores GameCanvas's static state before each test, and
 * start builds GameActivity and ticks through loading. The helpers press, release, click and step
 * the game on the test thread by calling onTimer directly rather than waiting on a render thread.
 * Static fields are read and written by name through reflection, so renaming one breaks the tests
 * when they run, not when they compile.
 */
package cmcc.thunder_blade_fighter;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.cmgame.billing.api.GameInterface;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/* Starts the game as the launcher does and drives it tick by tick, as its render thread would. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameBase {

	ActivityController<GameActivity> ctrl;
	GameActivity act;
	GameCanvas canv;

	@Before
	public void reset() {
		// Every media source reports 1000 ms and no preparation delay, so Sound's
		// MediaPlayer.create calls load under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		GameInterface.paid = false;
		// The game's state is static and outlives an activity, as in one process.
		set("gamestate", (byte) 0);
		set("loadingindex", 0);
		set("isDrawSup", (byte) -1);
		set("secindex", (byte) 0);
		GameCanvas.gamesecstate = 0;
	}

	/* Launches the activity and loads up to the title screen. */
	void start() {
		ctrl = Robolectric.buildActivity(GameActivity.class).setup();
		act = ctrl.get();
		canv = act.canv;
		// Loading takes 11 ticks; after the 11th, gamestate is 4, the title.
		tick(11);
	}

	/* From the title through the menu's button i; 0 opens level select. */
	void menu(int i) {
		start();
		tap(427, 240);
		// Menu buttons sit 70 px apart from y 70 on the x=427 centre line, so i=1 taps (427, 140).
		tap(427, 70 + i * 70);
	}

	/* Starts level n from level select. */
	void level(int n) {
		menu(0);
		set("levelsavenum", (byte) n);
		// levelsavenum is set first so level n's cell is unlocked. Cells run five to a row, 150 px
		// apart from x 150, and rows 80 px apart from y 130, so level 7 is at (450, 210).
		tap(150 + n % 5 * 150, 130 + n / 5 * 80);
	}

	void tick(int n) {
		for (int i = 0; i < n; i++) {
			canv.onTimer();
		}
	}

	void touch(int action, int x, int y) {
		canv.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/* A press and a release, a tick after each. */
	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		tick(1);
		touch(MotionEvent.ACTION_UP, x, y);
		tick(1);
	}

	void key(int code) {
		// Down and up both go through the activity, so its key handling sees a full press.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/* Runs the main looper and returns the dialog on top. */
	AlertDialog dialog() {
		// Dialogs are shown through the main looper, so it is idled before the latest one is read.
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void click(AlertDialog d, int which) {
		// Idling after the click lets anything the listener posted run before the test checks.
		d.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	@SuppressWarnings("unchecked")
	static <T> T get(String name) {
		// The unchecked cast leaves the type to the caller; a wrong type fails with
		// ClassCastException only when the value is used.
		return (T) ReflectionHelpers.getStaticField(GameCanvas.class, name);
	}

	static void set(String name, Object value) {
		ReflectionHelpers.setStaticField(GameCanvas.class, name, value);
	}
}
