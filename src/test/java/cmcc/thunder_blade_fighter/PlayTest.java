/*
 * Play-state tests: stick movement, bullets and kills, pickups and bombs, damage, mission results,
 * level clears and saving, plus GameInfo's rectangle edges and the raw level tables. Most start a
 * level and swap in an empty spawn table, so only enemies the test adds exist. They then step
 * ticks and check positions, scores and state codes read by reflection.
 */
package cmcc.thunder_blade_fighter;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class PlayTest extends GameBase {

	MyHero hero = GameCanvas.hero;

	/* Level n with an empty spawn table: only the enemies a test places are on the field. */
	void empty(int n) {
		// The table is replaced after the level starts, so from the next tick nothing spawns.
		level(n);
		set("levelsData", new short[0][]);
	}

	Enemy enemy(int type, int x, int y, int x1, int y1) {
		Enemy e = new Enemy((byte) type, x, y, x1, y1);
		GameBase.<Vector<Enemy>>get("enemyVer").add(e);
		return e;
	}

	int score() {
		return get("score");
	}

	/* The left stick moves the hero its way; the knob follows the finger, stops on the rim
	 * in the finger's direction; the hero stays on screen. */
	@Test
	public void leftStickMovesHero() {
		empty(0);
		// The press lands on the left stick; after the first tick the hero is still at its start
		// (424, 240).
		touch(ACTION_DOWN, 20, 430);
		tick(1);
		assertEquals(new Point(424, 240), hero.heroXY);
		touch(ACTION_MOVE, 30, 400);
		// Inside the stick's range, the knob sits exactly under the finger.
		assertEquals(new Point(30, 400), get("key0point"));
		touch(ACTION_MOVE, -150, 230);
		assertEquals(new Point(-20, 360), get("key0point"));
		tick(60);
		// Sixty ticks of up-left movement pin the hero at the clamp corner (20, 20).
		assertEquals(new Point(20, 20), hero.heroXY);
		touch(ACTION_MOVE, 250, 630);
		tick(120);
		// A push down-right pins it at the opposite clamp (834, 460).
		assertEquals(new Point(834, 460), hero.heroXY);
	}

	/* A bullet kills an enemy in its path and scores; the kill drops level 3's first pickup
	 * (range missile), the hero flies over it; aimed right with the right stick, missiles fly 30 px
	 * a tick that way and one blast kills three. */
	@Test
	public void killScoresAndRangeMissile() {
		empty(3);
		set("playtime", 100);
		// A type-0 enemy (life 2) straight above the hero and flying away up; the hero's first
		// shots, power 2, kill it within 10 ticks.
		enemy(0, 427, 100, 427, -1000);
		tick(10);
		assertEquals(Enemy.enemyScore[0], score());
		// Held for 15 ticks, the left stick steers the hero onto the dropped pickup, which sets
		// weapon 2, the range missile.
		touch(ACTION_DOWN, 50, 331);
		tick(15);
		touch(ACTION_UP, 50, 331);
		assertEquals((byte) 2, (byte) ReflectionHelpers.getField(hero, "weapon"));
		// A press at the lower right is on the right stick and aims at angle 0.
		touch(ACTION_DOWN, 834, 430);
		tick(8);
		Bullet b = GameBase.<Vector<Bullet>>get("heroBulletVer").lastElement();
		Point p = new Point(b.XY);
		tick(1);
		// At angle 0 a missile gains 30 px in x per tick and keeps its y.
		assertEquals(new Point(p.x + 30, p.y), b.XY);
		int x = hero.heroXY.x + 250, y = hero.heroXY.y;
		// Three type-2 enemies, 40 px apart and 250 px ahead, all flying right. Missile power 6
		// equals their life 6, so one area hit kills each.
		for (int i = -40; i <= 40; i += 40) {
			enemy(2, x, y + i, 2000, y + i);
		}
		// Ticks until the score leaves 10, at most 20, so the check sees the first blast.
		for (int i = 0; i < 20 && score() == 10; i++) {
			tick(1);
		}
		// 10 from the first kill plus 3 x 20.
		assertEquals(10 + 3 * Enemy.enemyScore[2], score());
	}

	/* Contact and an enemy bullet (5 px a tick) each cost a life; the bomb pickup adds a
	 * bomb and saves it. */
	@Test
	public void hitsCostLivesBombPickupSaves() throws Exception {
		empty(0);
		// A turret on the hero's spot costs a life on contact in the first tick.
		enemy(5, 427, 240, 0, 0);
		tick(1);
		assertEquals(2, hero.myLife);
		Vector<Bullet> shots = get("enemyBulletVer");
		GameBase.<Vector<Enemy>>get("enemyVer").clear();
		shots.clear();
		// Forty ticks let the 40-tick invulnerability from that hit run out.
		tick(40);
		// Bullet type 4 at angle 90 moves 5 px down per tick and reaches the hero at 240 within a
		// few more ticks.
		canv.addEnemyButtle((byte) 4, new Point(427, 190), 90);
		Bullet b = shots.lastElement();
		tick(1);
		assertEquals(new Point(427, 195), b.XY);
		tick(5);
		assertEquals(1, hero.myLife);
		int bombs = MyHero.bombNum;
		short[] tool = get("tool");
		// The pickup slot holds x, y and a kind; kind 3 is placed on the hero here.
		tool[0] = 427;
		tool[1] = 240;
		tool[2] = 3;
		tick(1);
		assertEquals(bombs + 1, MyHero.bombNum);
		// The first int of the second save file holds the bomb count.
		assertEquals(bombs + 1, new DataInputStream(act.openFileInput(Common.saveStr2)).readInt());
	}

	/* A tap on the field sets off a bomb there while bombs remain; none with zero bombs. */
	@Test
	public void tapSetsOffBomb() {
		empty(0);
		int bombs = MyHero.bombNum;
		// Two turrets inside the blast around (600, 150) and one 300 px away, beyond it.
		enemy(5, 600, 150, 0, 0);
		enemy(5, 700, 250, 0, 0);
		Enemy far = enemy(5, 300, 150, 0, 0);
		// A tap away from the sticks and buttons sets off a bomb at the tapped point.
		tap(600, 150);
		assertEquals(bombs - 1, MyHero.bombNum);
		assertEquals(2 * Enemy.enemyScore[5], score());
		assertTrue(far.canHit());
		// With no bombs, the same kind of tap leaves the count at 0 and the far turret untouched.
		MyHero.bombNum = 0;
		tap(300, 150);
		assertEquals(0, MyHero.bombNum);
		assertTrue(far.canHit());
	}

	/* Level 4's briefing holds the game until a tap; at the limit the mission type decides. */
	@Test
	public void missionBriefingAndResult() {
		level(4);
		// isDrawSup 4 shows level 4's briefing, and playtime holds at 0 while it is up.
		tick(5);
		assertEquals((byte) 4, (byte) get("isDrawSup"));
		assertEquals(0, (int) get("playtime"));
		tap(427, 240);
		assertEquals((byte) -1, (byte) get("isDrawSup"));
		// Both ticks inside tap() count once the briefing is gone.
		assertEquals(2, (int) get("playtime"));
		// type 1 (kill 30 small ones), none killed: failed
		set("playtime", 899);
		// One tick from 899 reaches the level's limit with no kills, so it ends as failed (8).
		tick(1);
		assertEquals(8, GameCanvas.gamesecstate);
		// type 3 (no chaser left, no weapon taken) on the same empty field: cleared
		GameCanvas.gamesecstate = 0;
		set("lvlnum", (byte) 6);
		set("playtime", 1099);
		// Level 6's mission is checked the same way at its own limit; an empty field with no
		// weapon taken clears it (7).
		tick(1);
		assertEquals(7, GameCanvas.gamesecstate);
	}

	/* The banner, 40 ticks later the next level; the first clear unlocks it and saves;
	 * clearing level 19 opens level select. */
	@Test
	public void clearedLevelMovesOn() throws Exception {
		empty(0);
		set("playtime", 699);
		// Level 0 ends at tick 700 as cleared, and the banner lasts 40 ticks before the next level
		// starts.
		tick(1);
		assertEquals(7, GameCanvas.gamesecstate);
		tick(39);
		assertEquals(7, GameCanvas.gamesecstate);
		tick(1);
		assertEquals(0, GameCanvas.gamesecstate);
		assertEquals((byte) 2, (byte) get("gamestate"));
		assertEquals((byte) 1, (byte) get("lvlnum"));
		assertEquals(0, (int) get("playtime"));
		assertEquals((byte) 1, (byte) get("levelsavenum"));
		// The first save file's first byte holds the unlocked level count.
		assertEquals(1, act.openFileInput(Common.saveStr).read());
		set("lvlnum", (byte) 19);
		set("levelsavenum", (byte) 19);
		set("playtime", 2399);
		// Level 19's limit is 2400; the 41 ticks include the 40-tick banner.
		tick(41);
		assertEquals((byte) 3, (byte) get("gamestate"));
		// clearing it again unlocks nothing more and opens level select again
		set("gamestate", (byte) 2);
		set("lvlnum", (byte) 19);
		set("playtime", 2399);
		tick(41);
		assertEquals((byte) 3, (byte) get("gamestate"));
		// The first clear of level 19 raised levelsavenum to 20, and a repeat clear leaves it
		// there.
		assertEquals((byte) 20, (byte) get("levelsavenum"));
		// a new start loads the clears back
		reset();
		set("levelsavenum", (byte) 0);
		start();
		assertEquals((byte) 20, (byte) get("levelsavenum"));
	}

	/* Rule: a point on the left/top edge is in, on the right/bottom edge out; rectangles that only
	 * touch do not overlap. */
	@Test
	public void isHitEdges() {
		// A 5x5 box at (10, 20) holds x 10..14 and y 20..24; the next lines probe each edge.
		assertTrue(GameInfo.isHit(10, 20, 10, 20, 5, 5));
		assertTrue(GameInfo.isHit(14, 24, 10, 20, 5, 5));
		assertFalse(GameInfo.isHit(15, 22, 10, 20, 5, 5));
		assertFalse(GameInfo.isHit(12, 25, 10, 20, 5, 5));
		assertFalse(GameInfo.isHit(9, 22, 10, 20, 5, 5));
		assertFalse(GameInfo.isHit(12, 19, 10, 20, 5, 5));
		assertTrue(GameInfo.isHit(0, 0, 10, 10, 9, 9, 10, 10));
		assertTrue(GameInfo.isHit(0, 0, 10, 10, 3, 3, 2, 2));
		assertFalse(GameInfo.isHit(0, 0, 10, 10, 10, 0, 10, 10));
		assertFalse(GameInfo.isHit(0, 0, 10, 10, 0, 10, 10, 10));
		assertFalse(GameInfo.isHit(10, 0, 10, 10, 0, 0, 10, 10));
		assertFalse(GameInfo.isHit(0, 10, 10, 10, 0, 0, 10, 10));
	}

	/* Level n's table is raw id 2130903040 + n: the first level and the last (endless). */
	@Test
	public void levelTableById() throws Exception {
		assertEquals(2130903040, R.raw.level00);
		assertEquals(2130903040 + 20, R.raw.level20);
		level(0);
		assertRows(R.raw.level00);
		reset();
		menu(1);
		assertRows(R.raw.level20);
	}

	void assertRows(int id) throws Exception {
		// DataInputStream reads big-endian shorts: first the row count, then row 0's values, which
		// must equal levelsData.
		DataInputStream in = new DataInputStream(act.getResources().openRawResource(id));
		short[][] rows = get("levelsData");
		assertEquals(in.readShort(), rows.length);
		for (short s : rows[0]) {
			assertEquals(in.readShort(), s);
		}
	}
}
