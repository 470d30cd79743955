/*
 * Robolectric tests for the revive offer after the last life, the endless mode's spawn table and
 * top-5 ranking, the in-game shop, the exit prompt and the more-games area. They drive GameCanvas
 * through GameBase's ticks, touches and dialog clicks. GameInterface.paid decides whether a
 * confirmed bill succeeds. Screens are checked through the gamesecstate and gamestate codes read
 * by reflection.
 */
package cmcc.thunder_blade_fighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.cmgame.billing.api.GameInterface;

import java.util.Vector;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class BillingTest extends GameBase {

	/* The last life runs into a big chaser (it neither dies to one shot nor leaves); returns the revive offer. */
	AlertDialog die() {
		// With one life left, a type-6 enemy (life 80, chasing, speed 2) is placed at the centre
		// where the hero sits, so the next tick's contact takes the last life.
		GameCanvas.hero.myLife = 1;
		enemies().add(new Enemy((byte) 6, 427, 240, 427, 240));
		tick(1);
		// The game holds in state 1 while the revive offer is up.
		assertEquals(1, GameCanvas.gamesecstate);
		AlertDialog d = dialog();
		assertEquals("原地复活", shadowOf(d).getTitle().toString());
		return d;
	}

	Vector<Enemy> enemies() {
		return get("enemyVer");
	}

	int secstate() {
		return GameCanvas.gamesecstate;
	}

	/* Cancel or an unpaid revive ends a level: countdown, continue screen, play again. */
	@Test
	public void lastLifeLevelMode() {
		level(0);
		// Declining starts the game-over countdown (8), which after 40 ticks shows the continue
		// screen (5).
		click(die(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(8, secstate());
		tick(39);
		assertEquals(8, secstate());
		tick(1);
		assertEquals(5, secstate());
		// The play-again button restarts the level with playtime 0, three lives and no enemies.
		touch(MotionEvent.ACTION_DOWN, 400, 190);
		assertEquals(0, secstate());
		assertEquals(0, (int) get("playtime"));
		assertEquals(3, GameCanvas.hero.myLife);
		assertTrue(enemies().isEmpty());
		// Unpaid revive: the bill fails and the game ends as on cancel.
		click(die(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(8, secstate());
		assertEquals(0, GameCanvas.hero.myLife);
		tick(40);
		assertEquals(5, secstate());
	}

	/* Endless mode spawns from table 20; a top-5 score is saved and shows the new record. */
	@Test
	public void endlessModeRanking() {
		menu(1);
		assertEquals((byte) 2, (byte) get("gamestate"));
		// The second menu button is endless mode, which loads table 20.
		assertEquals((byte) 20, (byte) get("lvlnum"));
		// Table 20 opens at tick 20 with a row of three small ships from the right.
		tick(19);
		assertTrue(enemies().isEmpty());
		tick(1);
		assertEquals(3, enemies().size());
		for (Enemy en : enemies()) {
			assertEquals(0, en.enemyIndex);
			assertTrue(en.enemyXY.x > 800);
		}
		// After the last row (tick 19979) the table starts over.
		enemies().clear();
		set("playtime", 19979);
		// 19979 plus 21 ticks passes the table's end and reaches the first row again at tick 20.
		tick(21);
		assertEquals(3, enemies().size());
		set("score", 100);
		AlertDialog d = die();
		// Read after die(), so anything scored on that tick is included.
		int score = get("score");
		click(d, AlertDialog.BUTTON_NEGATIVE);
		// Cancelling in endless mode writes the score into rankNum; on an empty table it takes
		// slot 0.
		assertEquals(score, ((int[]) get("rankNum"))[0]);
		assertEquals(7, secstate());
		tick(40);
		assertEquals(9, secstate());
		// Taps are ignored until the record's intro has played.
		tick(9);
		touch(MotionEvent.ACTION_DOWN, 427, 240);
		assertEquals(9, secstate());
		tick(1);
		touch(MotionEvent.ACTION_DOWN, 427, 240);
		assertEquals(5, secstate());
		// Play again: a score of 0 stays out of the top 5, so the game-over countdown runs.
		touch(MotionEvent.ACTION_DOWN, 400, 190);
		assertEquals((byte) 20, (byte) get("lvlnum"));
		click(die(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(8, secstate());
		tick(40);
		assertEquals(5, secstate());
		// A new start reads the saved table back.
		((int[]) get("rankNum"))[0] = 0;
		reset();
		start();
		assertEquals(score, ((int[]) get("rankNum"))[0]);
		assertEquals(0, ((int[]) get("rankNum"))[1]);
	}

	/* The shop button pauses and lists the packs; a pack is billed on confirm. */
	@Test
	public void shopPacks() {
		level(0);
		// Five bombs, so an unpaid purchase can be seen to leave the count unchanged.
		MyHero.bombNum = 5;
		for (int paid = 0; paid < 2; paid++) {
			// Forced back to play on each pass so the shop button responds.
			GameCanvas.gamesecstate = 0;
			tap(40, 170);
			assertEquals(1, secstate());
			AlertDialog list = dialog();
			CharSequence[] items = shadowOf(list).getItems();
			assertEquals(9, items.length);
			assertEquals("购买3个超级技能", items[0].toString());
			assertEquals("取消", items[8].toString());
			// Item 2 is the 15-bomb pack, and choosing it opens a separate confirm dialog.
			shadowOf(list).clickOnItem(2);
			AlertDialog d = dialog();
			assertNotSame(list, d);
			assertEquals("购买15个超级技能", shadowOf(d).getTitle().toString());
			GameInterface.paid = paid == 1;
			click(d, AlertDialog.BUTTON_POSITIVE);
			// Only the paid pass adds 15, taking 5 to 20.
			assertEquals(paid == 1 ? 20 : 5, MyHero.bombNum);
		}
		MyHero.bombNum = 0;
		// Zeroed, then reloaded, so the 20 must have been saved by the purchase.
		canv.loadRMS2();
		assertEquals(20, MyHero.bombNum);
		// Cancel in the list sends no confirm.
		GameCanvas.gamesecstate = 0;
		tap(40, 170);
		AlertDialog list = dialog();
		shadowOf(list).clickOnItem(8);
		// No confirm dialog follows, so the latest dialog is still the list.
		assertEquals(list, dialog());
	}

	/* A paid revive brings the hero back with a free blast; bombs are saved. */
	@Test
	public void paidRevive() {
		level(0);
		MyHero.bombNum = 2;
		// A turret behind the hero, out of its line of fire, inside the blast.
		Enemy turret = new Enemy((byte) 5, 427, 320, -100, -100);
		enemies().add(turret);
		AlertDialog d = die();
		GameInterface.paid = true;
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, GameCanvas.hero.myLife);
		assertTrue(GameCanvas.hero.isJa);
		assertEquals(0, secstate());
		MyHero.bombNum = 0;
		canv.loadRMS2();
		// After zeroing in memory, the reload gives 2: the stored count matches the count before
		// the revive.
		assertEquals(2, MyHero.bombNum);
		int playtime = get("playtime");
		// For 19 ticks only the hero runs: isJa stays up, playtime stands still and the turret is
		// untouched.
		tick(19);
		assertTrue(GameCanvas.hero.isJa);
		assertTrue(turret.canHit());
		assertEquals(playtime, (int) get("playtime"));
		// On the 20th tick the free bomb goes off without lowering bombNum. The turret starts
		// dying, and the hero begins 40 ticks in which it cannot be hit.
		tick(1);
		assertFalse(GameCanvas.hero.isJa);
		assertFalse(turret.canHit());
		assertEquals(2, MyHero.bombNum);
		assertFalse(GameCanvas.hero.getHit());
		// With isJa down, the next tick advances playtime again.
		tick(1);
		assertEquals(playtime + 1, (int) get("playtime"));
	}

	/* The exit button and BACK on the menu open the exit prompt; cancel stays. */
	@Test
	public void exitPrompt() {
		start();
		tap(427, 240);
		// The menu's exit button, reached after the title tap.
		tap(760, 445);
		AlertDialog d = dialog();
		assertEquals("确定退出吗?", shadowOf(d).getMessage().toString());
		click(d, AlertDialog.BUTTON_NEGATIVE);
		// Cancel closes the prompt, and the activity keeps running on the menu.
		assertFalse(d.isShowing());
		tick(2);
		assertEquals((byte) 1, (byte) get("gamestate"));
		key(KeyEvent.KEYCODE_BACK);
		AlertDialog d2 = dialog();
		// BACK builds a fresh prompt rather than reshowing the old one.
		assertNotSame(d, d2);
		assertTrue(d2.isShowing());
		click(d2, AlertDialog.BUTTON_NEGATIVE);
		assertEquals((byte) 1, (byte) get("gamestate"));
		assertFalse(act.isFinishing());
	}

	/* A release in the lower-left 150x150 opens more games, one outside does not. */
	@Test
	public void moreGames() {
		start();
		tap(427, 240);
		// Both taps fall just outside the area x 0..149, y 330..479: one at x 150 and one at y
		// 329.
		tap(150, 405);
		tap(75, 329);
		assertEquals(0, moreGamesCalls());
		tap(75, 405);
		assertEquals(1, moreGamesCalls());
		assertEquals((byte) 1, (byte) get("gamestate"));
	}

	int moreGamesCalls() {
		int n = 0;
		// Each viewMoreGames entry logged under the GameInterface tag counts as one call.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("GameInterface")) {
			n += "viewMoreGames".equals(l.msg) ? 1 : 0;
		}
		return n;
	}
}
