/*
 * Tests the overlays over the menu and play (ranking, options, help, about, pause), BACK handling,
 * saved progress, instance state, the render thread's lifetime with the surface, and sound set by
 * the billing SDK's music setting. The nested Sdk shadow stands in for
 * GameInterface.isMusicEnabled in the one test configured with it. The pause test runs the
 * back-to-menu question on the real render thread. shown and answer poll for its dialog, post the
 * click through the dialog's own handler, and wait for the thread to be replaced.
 */
package cmcc.thunder_blade_fighter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.Button;

import cn.cmgame.billing.api.GameInterface;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/* Overlays over the menu and play, BACK, saves, instance state, the surface and sound. */
public class ScreenTest extends GameBase {

	/* The billing SDK's music setting, as a test chooses it. */
	@Implements(GameInterface.class)
	public static class Sdk {
		/**
		 * Static so a test can set it before the activity that reads it is built.
		 */
		static boolean music;

		@Implementation
		protected static boolean isMusicEnabled() {
			return music;
		}
	}

	/**
	 * The dialog shown() last returned, so the next call waits for a newer one.
	 */
	AlertDialog last;

	/* The third button shows the five saved scores (little-endian ints); back closes. */
	@Test
	public void ranking() throws Exception {
		save(Common.saveStr, new byte[] { 2, 0x40, (byte) 0x9c, 0, 0, 0x10, 0x27, 0, 0,
				(byte) 0xe8, 0, 0, 0, 7, 0, 0, 0, 1, 0, 0, 0, 0 });
		// The file is written before start, so the ranking overlay (6) shows the stored scores.
		menu(2);
		assertEquals(6, GameCanvas.gamesecstate);
		assertArrayEquals(new int[] { 40000, 10000, 232, 7, 1 }, (int[]) get("rankNum"));
		tap(780, 440);
		assertEquals(0, GameCanvas.gamesecstate);
		assertEquals((byte) 1, (byte) get("gamestate"));
	}

	/* Options from the menu and from the pause in play: music, effects, back. */
	@Test
	public void options() {
		menu(3);
		assertEquals(3, GameCanvas.gamesecstate);
		MediaPlayer[] p = players();
		// This button turns music off, stopping both players; turning it back on restarts only the
		// menu track, player 1.
		tap(332, 237);
		assertFalse(GameCanvas.sound.music || p[0].isPlaying() || p[1].isPlaying());
		tap(332, 237);
		assertTrue(GameCanvas.sound.music && p[1].isPlaying());
		assertFalse(p[0].isPlaying());
		// Cleared so only an effect played by the next taps is seen.
		pool().clearPlayed();
		// This button toggles effects; a tap plays sound1 only while effects are on.
		tap(461, 237);
		assertFalse(GameCanvas.sound.sdds || pool().wasResourcePlayed(R.raw.sound1));
		tap(461, 237);
		assertTrue(GameCanvas.sound.sdds && pool().wasResourcePlayed(R.raw.sound1));
		tap(780, 440);
		assertEquals(0, GameCanvas.gamesecstate);
		tap(427, 70);
		tap(150, 130);
		// A tap at the top left pauses play, and the pause menu's second item opens the same
		// options overlay.
		tap(50, 50);
		tap(427, 200);
		assertEquals(3, GameCanvas.gamesecstate);
		tap(332, 237);
		assertFalse(p[0].isPlaying() || p[1].isPlaying());
		tap(332, 237);
		// In play, music comes back on the game track, player 0, not the menu track.
		assertTrue(p[0].isPlaying());
		assertFalse(p[1].isPlaying());
	}

	/* The fifth and sixth buttons open help and about; back closes each. */
	@Test
	public void helpAndAbout() {
		menu(4);
		assertEquals(4, GameCanvas.gamesecstate);
		tap(780, 440);
		assertEquals(0, GameCanvas.gamesecstate);
		// The sixth menu button (70 + 5 * 70) opens about, shown as state 2.
		tap(427, 420);
		assertEquals(2, GameCanvas.gamesecstate);
		tap(780, 440);
		assertEquals(0, GameCanvas.gamesecstate);
		assertEquals((byte) 1, (byte) get("gamestate"));
	}

	/* Pause by a top-left tap, MENU or BACK; resume, options, help, back to menu (no, yes). */
	@Test
	public void pause() throws Exception {
		level(0);
		tap(50, 50);
		assertEquals(1, GameCanvas.gamesecstate);
		// The pause menu's items run down at y 130, 200, 270 and 340: resume, options, help and
		// back to menu.
		tap(427, 130);
		assertEquals(0, GameCanvas.gamesecstate);
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(1, GameCanvas.gamesecstate);
		tap(427, 200);
		assertEquals(3, GameCanvas.gamesecstate);
		tap(780, 440);
		key(KeyEvent.KEYCODE_BACK);
		tap(427, 270);
		assertEquals(4, GameCanvas.gamesecstate);
		tap(780, 440);
		tap(50, 50);
		tap(427, 340);
		// isBackToMenu marks the back-to-menu question as pending.
		assertTrue(canv.isBackToMenu);
		// The new render thread is what shows the pending question.
		canv.surfaceCreated(canv.getHolder());
		// Losing the surface while it asks ends the render thread; the question comes back after.
		Thread t = canv.gamethread;
		shown();
		Thread gone = new Thread(() -> canv.surfaceDestroyed(canv.getHolder()));
		gone.start();
		gone.join(5000);
		// The destroy runs on its own thread, so a hang fails the join instead of blocking the
		// test; the render thread must be gone even with its dialog open.
		assertFalse(t.isAlive());
		canv.surfaceCreated(canv.getHolder());
		// After the surface returns the question is asked again; No keeps play going in state 0.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(canv.isBackToMenu);
		assertEquals(0, GameCanvas.gamesecstate);
		assertEquals((byte) 2, (byte) get("gamestate"));
		// The first BACK pauses and the second asks to leave; Yes returns to the menu.
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_BACK);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, GameCanvas.gamesecstate);
		assertEquals((byte) 1, (byte) get("gamestate"));
		canv.surfaceDestroyed(canv.getHolder());
	}

	/* BACK closes a menu overlay, leaves level select, pauses play, then asks to leave. */
	@Test
	public void backKey() {
		menu(2);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, GameCanvas.gamesecstate);
		tap(427, 70);
		assertEquals((byte) 3, (byte) get("gamestate"));
		key(KeyEvent.KEYCODE_BACK);
		assertEquals((byte) 1, (byte) get("gamestate"));
		tap(427, 70);
		tap(150, 130);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, GameCanvas.gamesecstate);
		assertFalse(canv.isBackToMenu);
		// A second BACK while paused raises the back-to-menu question.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(canv.isBackToMenu);
	}

	/* Levels, top 5 and bombs come back on a new start; missing or short saves give 0 and 3. */
	@Test
	public void progressKept() throws Exception {
		int[] rank = get("rankNum");
		// Set before level(), which runs start: a missing save loads zero ranks, and a missing
		// bomb save gives 3 bombs.
		rank[1] = 1;
		MyHero.bombNum = 0;
		level(3);
		assertArrayEquals(new int[5], rank);
		assertEquals(3, MyHero.bombNum);
		rank[0] = 900;
		rank[4] = 5;
		MyHero.bombNum = 7;
		// Ranks and bombs are stored now; the level count is stored by the clear below.
		canv.saveRMS2();
		set("secindex", (byte) 39);
		// secindex 39 in state 7 is the banner's last tick, so one tick finishes clearing level 3
		// and saves 4 unlocked levels.
		GameCanvas.gamesecstate = 7;
		tick(1);
		set("levelsavenum", (byte) 0);
		// The in-memory values are cleared so the next start must read them from the files.
		Arrays.fill(rank, 0);
		MyHero.bombNum = 0;
		reset();
		start();
		assertEquals((byte) 4, (byte) get("levelsavenum"));
		assertArrayEquals(new int[] { 900, 0, 0, 0, 5 }, rank);
		assertEquals(7, MyHero.bombNum);
		// An empty level file and a 2-byte bomb file are too short to read, so loading falls back
		// to 0 levels, zero ranks and 3 bombs.
		save(Common.saveStr, new byte[0]);
		save(Common.saveStr2, new byte[2]);
		reset();
		start();
		assertEquals((byte) 0, (byte) get("levelsavenum"));
		assertArrayEquals(new int[5], rank);
		assertEquals(3, MyHero.bombNum);
	}

	/* A recreated activity gets back the level, mode, score and screen it saved. */
	@Test
	public void instanceState() {
		menu(1);
		set("score", 1234);
		// Paused in endless mode with a score before saving, so both must come back.
		tap(50, 50);
		Bundle b = new Bundle();
		ctrl.saveInstanceState(b);
		set("gamestate", (byte) 1);
		GameCanvas.gamesecstate = 0;
		set("lvlnum", (byte) 0);
		set("chooseMode", (byte) 0);
		set("score", 0);
		// The new activity restores from the bundle over the altered static fields.
		Robolectric.buildActivity(GameActivity.class).setup(b);
		assertEquals((byte) 2, (byte) get("gamestate"));
		assertEquals(1, GameCanvas.gamesecstate);
		assertEquals((byte) 20, (byte) get("lvlnum"));
		assertEquals((byte) 1, (byte) get("chooseMode"));
		assertEquals(1234, (int) get("score"));
	}

	/* The surface starts the render loop; losing it pauses play and music and ends it. */
	@Test
	public void surface() {
		level(0);
		MediaPlayer[] p = players();
		assertTrue(p[0].isPlaying());
		SurfaceHolder h = canv.getHolder();
		canv.surfaceCreated(h);
		Thread t = canv.gamethread;
		assertTrue(t.isAlive());
		canv.surfaceDestroyed(h);
		assertFalse(t.isAlive());
		// Losing the surface pauses play (1), pauses both players and ends the thread before it
		// returns.
		assertEquals(1, GameCanvas.gamesecstate);
		assertFalse(p[0].isPlaying() || p[1].isPlaying());
		canv.surfaceCreated(h);
		// A new surface gets a new thread rather than restarting the old one.
		assertNotSame(t, canv.gamethread);
		assertTrue(canv.gamethread.isAlive());
		// Destroyed again so no render thread outlives the test.
		canv.surfaceDestroyed(h);
	}

	/* The SDK's setting switches music and effects; menu music, game music, a tap's effect. */
	@Test
	@Config(shadows = Sdk.class)
	public void sound() {
		Sdk.music = false;
		menu(0);
		// With the SDK reporting music off, both the music and effect flags start false, so
		// neither the menu track nor the tap effect plays.
		assertFalse(GameCanvas.sound.music || GameCanvas.sound.sdds);
		assertFalse(players()[1].isPlaying() || pool().wasResourcePlayed(R.raw.sound1));
		Sdk.music = true;
		reset();
		start();
		tap(427, 240);
		assertTrue(players()[1].isPlaying());
		assertFalse(players()[0].isPlaying());
		pool().clearPlayed();
		tap(427, 70);
		assertTrue(pool().wasResourcePlayed(R.raw.sound1));
		tap(150, 130);
		assertTrue(players()[0].isPlaying());
		assertFalse(players()[1].isPlaying());
	}

	MediaPlayer[] players() {
		return ReflectionHelpers.getField(GameCanvas.sound, "player");
	}

	ShadowSoundPool pool() {
		return shadowOf((SoundPool) ReflectionHelpers.getField(GameCanvas.sound, "pool"));
	}

	static void save(String name, byte[] b) throws Exception {
		// Mode 0 replaces any earlier content of the app's private file with this name.
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0);
		out.write(b);
		out.close();
	}

	/* Waits for a new dialog from the render thread. */
	AlertDialog shown() throws Exception {
		AlertDialog d;
		// Polls every 20 ms, up to 500 times, for a dialog that is showing and differs from last.
		for (int i = 0; (d = ShadowAlertDialog.getLatestAlertDialog()) == last || !d.isShowing(); i++) {
			assertTrue("no dialog", i < 500);
			Thread.sleep(20);
		}
		return last = d;
	}

	/* Clicks a button of the render thread's back-to-menu dialog and waits for the new thread. */
	void answer(int which) throws Exception {
		Thread t = canv.gamethread;
		AlertDialog d = shown();
		// Posting through the dialog's own handler runs the click on the looper the dialog was
		// built with, not on the test thread.
		Handler h = ReflectionHelpers.getField(d, "mHandler");
		final Button b = d.getButton(which);
		h.post(new Runnable() {
			public void run() {
				b.performClick();
			}
		});
		// Waits for the answer to replace gamethread, then for the old thread to end.
		for (int i = 0; canv.gamethread == t; i++) {
			assertTrue("no answer", i < 500);
			Thread.sleep(20);
		}
		t.join(5000);
	}
}
