/*
 * Static drawing, colour, random, collision and angle helpers shared by the game objects; the
 * SurfaceView subclass itself only passes its context up. Angles are whole degrees clockwise from
 * the right with y pointing down. Sine and cosine come scaled by 65536, so callers move by an
 * integer multiply, a half-unit add and a 16-bit shift. The drawing helpers change the paint's
 * alpha, colour or style before drawing, so a paint's earlier settings do not survive them.
 */
package cmcc.thunder_blade_fighter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceView;
import android.view.View;

import java.util.Random;

/* 绘图与数学工具 */
public class GameInfo extends SurfaceView {

	public int FONT_HEIGHT, FONT_WIDTH;

	private static Random rnd = new Random();

	public GameInfo(Context context) {
		super(context);
	}

	/* 按名字读取 drawable 图片，原始尺寸; aapt takes lower-case file names only (moreG) */
	public static Bitmap createImage(View view, String name) {
		return BitmapFactory.decodeResource(view.getResources(), view.getResources()
				.getIdentifier(name.toLowerCase(), "drawable", view.getContext().getPackageName()));
	}

	/**
	 * anchor 0: (x, y) is the top-left corner, 1: (x, y) is the centre. Bitmaps are always
	 * drawn opaque, so the paint's alpha is set to 255 first.
	 */
	public static void drawImage(Canvas c, Bitmap img, int x, int y, Paint p, int anchor) {
		if (anchor == 1) {
			// Centring subtracts half the size with integer division: a 41-wide image centred at
			// x=100 is drawn from x=80.
			x -= img.getWidth() / 2;
			y -= img.getHeight() / 2;
		}
		p.setAlpha(255);
		c.drawBitmap(img, x, y, p);
	}

	/* 整张图缩放到 w x h，画在 0,0 */
	public static void drawImage(Canvas c, Bitmap img, Paint p, int w, int h) {
		p.setAlpha(255);
		c.drawBitmap(img, null, new Rect(0, 0, w, h), p);
	}

	public static void setColor(Paint p, int rgb) {
		// OR-ing in 0xff000000 forces full opacity whatever rgb holds.
		p.setColor(0xff000000 | rgb);
	}

	/* alpha is given in the top byte, e.g. 0x88000000 */
	public static void setColor(Paint p, int rgb, int alpha) {
		// alpha must sit in bits 24..31 and rgb must keep those bits clear, or they merge into the
		// alpha.
		p.setColor(alpha | rgb);
	}

	/* Keeps the alpha the paint already has. */
	public static void fillRect(Canvas c, Paint p, int rgb, int x, int y, int w, int h) {
		// rgb must fit in the low 24 bits; any higher bit would be OR-ed into the kept alpha.
		p.setColor((p.getColor() & 0xff000000) | rgb);
		c.drawRect(x, y, x + w, y + h, p);
	}

	/* 矩形边框，画完恢复填充模式 */
	public static void drawRect(Canvas c, Paint p, int rgb, int x, int y, int w, int h) {
		p.setColor((p.getColor() & 0xff000000) | rgb);
		p.setStyle(Paint.Style.STROKE);
		c.drawRect(x, y, x + w, y + h, p);
		p.setStyle(Paint.Style.FILL);
	}

	/* y is the baseline */
	public static void drawString(String s, int x, int y, Canvas c, Paint p) {
		c.drawText(s, x, y, p);
	}

	public static int getStrW(String s, Paint p) {
		return (int) p.measureText(s);
	}

	/* min..max, both included */
	public static int getRandom(int min, int max) {
		// Random.nextInt needs a positive bound, so max must be at least min; getRandom(0, 60)
		// yields one of 61 values.
		return min + rnd.nextInt(max - min + 1);
	}

	/* 点是否在矩形内 */
	public static boolean isHit(int px, int py, int x, int y, int w, int h) {
		// The range is half-open: a 5x5 box at (10,20) holds x 10..14 and y 20..24.
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/* 两个矩形是否重叠，边相接不算 */
	public static boolean isHit(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Comparisons are strict, so boxes (0,0,10,10) and (10,0,10,10), which only share an edge,
		// do not hit.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/* 两个圆是否相交 */
	public static boolean isHitRound(int x, int y, int r, int cx, int cy, int r2) {
		int dx = x - cx, dy = y - cy;
		// Squared distances avoid a square root; circles that exactly touch count as a hit.
		return dx * dx + dy * dy <= (r + r2) * (r + r2);
	}

	/* The point r + r2 away from (cx, cy) toward (x, y). */
	public static Point getRoundXY(int cx, int cy, int r, int x, int y, int r2) {
		double len = Math.hypot(x - cx, y - cy);
		return new Point(cx + (int) ((x - cx) * (r + r2) / len),
				cy + (int) ((y - cy) * (r + r2) / len));
	}

	/* 0..359, 0 = right, 90 = down */
	public static int getAngle(int dx, int dy) {
		// With y pointing down, atan2 gives a positive angle for a point below. Adding 360 and
		// taking the remainder folds -180..180 into 0..359, so straight up (-90) becomes 270.
		int a = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
		return (a + 360) % 360;
	}

	public static int getXYlength(int x1, int y1, int x2, int y2) {
		// The distance is truncated, so 3.9 px reads as 3.
		return (int) Math.hypot(x2 - x1, y2 - y1);
	}

	/* sin * 65536: (n * sin) >> 16 is n pixels along the angle */
	public static int sineTimes65536(int angle) {
		// The product is truncated toward zero; 90 degrees gives 65536, so (n * value + 32768) >>
		// 16 is an n-pixel step rounded to the nearest pixel.
		return (int) (Math.sin(Math.toRadians(angle)) * 65536);
	}

	public static int cosineTimes65536(int angle) {
		return (int) (Math.cos(Math.toRadians(angle)) * 65536);
	}
}
