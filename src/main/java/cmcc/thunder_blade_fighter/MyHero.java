/*
 * Holds the player's ship: position, lives, weapon, aim, a state code and a static bomb count. The
 * canvas feeds stick input through setDirAngle or setHeroDir and setHeroAngle. It then calls
 * myHeroRun once per tick to move, count down invulnerability or the comeback, and fire through
 * the canvas. drawHero and drawHeroAngle render from the same state. setLife changes lives and
 * state together, and getHit tells callers whether the ship can be hit.
 */
package cmcc.thunder_blade_fighter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class MyHero {

	/* 炸弹数量 */
	public static int bombNum = 3;
	/* 被敌人和子弹击中的范围 */
	public static int[] heroWH = { 40, 40 };
	/* 吃道具的范围 */
	public static int[] heroHitToolWH = { 80, 80 };
	/* 每种武器的射击间隔（帧） */
	private static final byte[] FIRETIME = { 3, 4, 8, 3 };

	public Point heroXY = new Point();
	public int myLife;
	/* 复活中：只有英雄在运行 */
	public boolean isJa;
	/* 0 正常, 1 无敌, 2 死亡, 5 复活中 */
	private byte state;
	private int time, tick;
	private int speed, moveSpeed, moveAngle, heroAngle;
	private byte weapon;

	/**
	 * speed: px a tick at full stick push is speed * 100 / 16; life: lives; weapon: weapon and
	 * bullet id.
	 */
	public void initData(int x, int y, int speed, int life, int weapon) {
		heroXY.x = x;
		heroXY.y = y;
		this.speed = speed;
		myLife = life;
		this.weapon = (byte) weapon;
		// isJa and the static bombNum are left as they were.
		state = 0;
		time = 0;
		tick = 0;
		moveSpeed = 0;
		// 270 degrees aims straight up, since angles grow clockwise with y down.
		heroAngle = 270;
	}

	/* len 0..100，摇杆离中心越远越快 */
	public void setDirAngle(int angle, int len) {
		moveAngle = angle;
		moveSpeed = len;
	}

	/* dir 0 停止 */
	public void setHeroDir(byte dir, int len) {
		moveSpeed = dir == 0 ? 0 : len;
	}

	public void setHeroAngle(int angle) {
		heroAngle = angle;
	}

	public void setWeapons(byte w) {
		weapon = w;
	}

	public void setState(byte s) {
		state = s;
		time = 0;
		// Only state 5 raises isJa; myHeroRun lowers it when the comeback ends.
		if (s == 5) {
			isJa = true;
		}
	}

	/* 返回true表示没有生命了 */
	public boolean setLife(int n) {
		myLife += n;
		if (myLife <= 0) {
			state = 2;
			return true;
		}
		// A loss that leaves lives grants 40 ticks of state 1, during which getHit is false; a
		// gain leaves the state alone.
		if (n < 0) {
			state = 1;
			time = 40;
		}
		return false;
	}

	public boolean getHit() {
		return state == 0;
	}

	public boolean useBomb() {
		if (bombNum > 0) {
			bombNum--;
			return true;
		}
		return false;
	}

	public void myHeroRun(GameCanvas canvas) {
		tick++;
		// Coming back: flashes in place for 20 ticks, then a free bomb and 40 unhittable ticks.
		if (state == 5) {
			if (++time >= 20) {
				canvas.useBomb();
				isJa = false;
				state = 1;
				time = 40;
			}
			return;
		}
		if (state == 1 && --time <= 0) {
			state = 0;
		}
		if (moveSpeed > 0) {
			// For example, speed 8 at full push (100) gives 8*100/16 = 50 px this tick, split by
			// the rounded fixed-point cosine and sine.
			int step = speed * moveSpeed / 16;
			heroXY.x += step * GameInfo.cosineTimes65536(moveAngle) + 32768 >> 16;
			heroXY.y += step * GameInfo.sineTimes65536(moveAngle) + 32768 >> 16;
			// The centre is clamped to x 20..834 and y 20..460.
			heroXY.x = Math.max(20, Math.min(834, heroXY.x));
			heroXY.y = Math.max(20, Math.min(460, heroXY.y));
		}
		/* 自动射击 */
		if (tick % FIRETIME[weapon] == 0) {
			if (weapon == 1) {
				// 散弹：三发，相隔10度
				for (int i = 350; i <= 370; i += 10) {
					canvas.addHeroBuller(weapon, heroXY, (heroAngle + i) % 360);
				}
			} else {
				canvas.addHeroBuller(weapon, heroXY, heroAngle);
			}
		}
	}

	public void drawHero(Canvas c, Paint p, Bitmap[] img) {
		/* 无敌时闪烁 */
		if (state != 0 && (tick / 2) % 2 == 0) {
			return;
		}
		if (moveSpeed > 0) {
			// The engine image alternates between 36 and 37 while moving.
			GameInfo.drawImage(c, img[36 + tick % 2], heroXY.x, heroXY.y, p, 1);
		}
		// The aim picks one of 36 images, rounded to the nearest 10 degrees: 274 gives 27, and 355
		// gives 36 % 36 = 0.
		GameInfo.drawImage(c, img[(heroAngle + 5) / 10 % 36], heroXY.x, heroXY.y, p, 1);
	}

	/* 准星画在瞄准方向100像素处 */
	public void drawHeroAngle(Canvas c, Paint p, Bitmap img) {
		// These shifts truncate without the half-unit rounding used for movement.
		GameInfo.drawImage(c, img, heroXY.x + (100 * GameInfo.cosineTimes65536(heroAngle) >> 16),
				heroXY.y + (100 * GameInfo.sineTimes65536(heroAngle) >> 16), p, 1);
	}
}
