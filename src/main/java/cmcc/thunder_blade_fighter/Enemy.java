/*
 * Simulates one enemy per frame. enemyRun moves it by its type's SPEEDDIR rule and, at its type's
 * interval, fires at the hero through the canvas. After setState(1) it only counts time, so
 * drawEnemy plays the death images until isDisa reports them over. setLife subtracts damage and
 * reports a kill; every per-type value comes from tables indexed by enemyIndex.
 */
package cmcc.thunder_blade_fighter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class Enemy {

	/* 每种敌人的碰撞框，比图片略小 */
	public static int[][] enemyWH = { { 40, 40 }, { 40, 40 }, { 48, 48 },
			{ 48, 48 }, { 54, 54 }, { 54, 54 }, { 84, 84 }, { 70, 70 } };
	public static int[] enemyScore = { 10, 15, 20, 25, 30, 40, 300, 150 };
	/* 0 直线飞向目标, 1 追踪英雄, 2 炮台不动 */
	public static int[] SPEEDDIR = { 0, 1, 0, 0, 1, 2, 1, 0 };
	private static final byte[] SPEED = { 6, 3, 4, 4, 3, 0, 2, 2 };
	private static final byte[] LIFE = { 2, 4, 6, 8, 12, 16, 80, 60 };
	/* 开火间隔（帧） */
	private static final byte[] FIRETIME = { 60, 50, 45, 25, 40, 20, 15, 20 };

	public byte enemyIndex;
	public Point enemyXY, enemyMoveXY;
	private int life, time, angle;
	/* 0 正常, 1 死亡动画 */
	private byte state;

	public Enemy(byte type, int x, int y, int x1, int y1) {
		enemyIndex = type;
		enemyXY = new Point(x, y);
		enemyMoveXY = new Point(x1, y1);
		life = LIFE[type];
		// 随机起始，编队不同时开火
		time = GameInfo.getRandom(0, FIRETIME[type]);
		// The starting heading points at the target point, so type-1 chasers turn from there
		// toward the hero a few degrees at a time.
		angle = GameInfo.getAngle(x1 - x, y1 - y);
	}

	public void enemyRun(Point heroXY, GameCanvas canv) {
		// time counts every frame, even during the death animation, where it indexes the explosion
		// images and times isDisa.
		time++;
		if (state == 1) {
			return;
		}
		int sp = SPEED[enemyIndex];
		if (SPEEDDIR[enemyIndex] == 0) {
			angle = GameInfo.getAngle(enemyMoveXY.x - enemyXY.x, enemyMoveXY.y - enemyXY.y);
			// 不足一步时直接到达目标
			if (GameInfo.getXYlength(enemyXY.x, enemyXY.y, enemyMoveXY.x, enemyMoveXY.y) <= sp) {
				enemyXY.set(enemyMoveXY.x, enemyMoveXY.y);
				sp = 0;
			}
		} else if (SPEEDDIR[enemyIndex] == 1) {
			// 每帧最多转4度追向英雄
			int d = (GameInfo.getAngle(heroXY.x - enemyXY.x, heroXY.y - enemyXY.y) - angle + 540) % 360 - 180;
			angle = (angle + Math.max(-4, Math.min(4, d)) + 360) % 360;
		}
		// 四舍五入，慢速时方向不偏
		enemyXY.x += sp * GameInfo.cosineTimes65536(angle) + 32768 >> 16;
		enemyXY.y += sp * GameInfo.sineTimes65536(angle) + 32768 >> 16;
		/* 在屏幕内时按间隔向英雄开火 */
		if (time % FIRETIME[enemyIndex] == 0 && enemyXY.x > 0 && enemyXY.x < 854
				&& enemyXY.y > 0 && enemyXY.y < 480) {
			// Types 0 to 4 fire bullet type 4 and types 5 to 7 fire type 5, aimed at the hero's
			// current position.
			canv.addEnemyButtle((byte) (enemyIndex >= 5 ? 5 : 4), enemyXY,
					GameInfo.getAngle(heroXY.x - enemyXY.x, heroXY.y - enemyXY.y));
		}
	}

	/* 返回true表示被打死 */
	public boolean setLife(int power) {
		life -= power;
		return life <= 0;
	}

	public void setState(byte s) {
		state = s;
		// Zeroing time starts the death images at their first frame; isDisa turns true 15 frames
		// later.
		time = 0;
	}

	/* 死亡动画结束 */
	public boolean isDisa() {
		return state == 1 && time >= 15;
	}

	public boolean hastohit() {
		return state == 0;
	}

	public boolean canHit() {
		return state == 0;
	}

	public void drawEnemy(Canvas c, Paint p, Bitmap[] img) {
		if (state == 1) {
			// Death images start at index 32 and advance one per frame since setState.
			GameInfo.drawImage(c, img[32 + time], enemyXY.x, enemyXY.y, p, 1);
		} else {
			// Type n cycles its four images 4n..4n+3, changing every two frames.
			GameInfo.drawImage(c, img[enemyIndex * 4 + time / 2 % 4], enemyXY.x, enemyXY.y, p, 1);
		}
	}
}
