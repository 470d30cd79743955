/*
 * Holds one shot's position, heading and type. Per-type hit-box, area-damage and power tables are
 * indexed by bulletID. Once isdie is set, drawing switches to a short end animation, which dieRun
 * advances frame by frame and reports as finished.
 */
package cmcc.thunder_blade_fighter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class Bullet {

	/* 0-3 英雄子弹, 4-5 敌人子弹；碰撞框比图片略小 */
	public static int[][] bulletWH = { { 10, 10 }, { 14, 14 }, { 20, 20 },
			{ 14, 14 }, { 10, 10 }, { 14, 14 } };
	/* 导弹：范围伤害 */
	public static boolean[] isRange = { false, false, true, false, false, false };
	public static int[] bulletPower = { 2, 2, 6, 4, 1, 1 };

	public Point XY;
	public int angle;
	public byte bulletID;
	public boolean isdie;
	/* 结束帧 */
	private byte frame;
	private boolean flip;

	public Bullet(int x, int y, int angle, byte id) {
		XY = new Point(x, y);
		this.angle = angle;
		bulletID = id;
	}

	/* 击中后播放结束帧，返回true表示播完 */
	public boolean dieRun() {
		frame++;
		return frame >= 5;
	}

	public void drawBullet(Canvas c, Paint p, Bitmap[] img) {
		if (isdie) {
			// End-animation images start at index 12 and are picked by the frame count that dieRun
			// raises.
			GameInfo.drawImage(c, img[12 + frame], XY.x, XY.y, p, 1);
		} else {
			flip = !flip;
			// The flag flips on every draw, so type n alternates between images 2n and 2n+1.
			GameInfo.drawImage(c, img[bulletID * 2 + (flip ? 1 : 0)], XY.x, XY.y, p, 1);
		}
	}
}
