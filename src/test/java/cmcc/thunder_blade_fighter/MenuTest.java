/*
 * Checks launching from the package's launcher intent and loading through to the title with every
 * image present. It then checks the path from the title through the menu to level select and into
 * level 0, using GameBase's ticks and taps.
 */
package cmcc.thunder_blade_fighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MenuTest extends GameBase {

	/* The launcher activity loads every image over 11 ticks, then shows the title. */
	@Test
	public void launcherLoadsToTitle() throws Exception {
		Intent start = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cmcc.thunder_blade_fighter");
		act = Robolectric.buildActivity(GameActivity.class, start).setup().get();
		// The launcher intent resolves to GameActivity itself.
		assertEquals(GameActivity.class.getName(), start.getComponent().getClassName());
		canv = act.canv;
		assertEquals(854, GameActivity.actWidth);
		assertTrue(GameCanvas.sound.music);
		// After 10 ticks loading is still under way (0); the 11th reaches the title (4).
		tick(10);
		assertEquals((byte) 0, (byte) get("gamestate"));
		tick(1);
		assertEquals((byte) 4, (byte) get("gamestate"));
		// Every static Bitmap[] field on GameCanvas must be fully loaded, with no null entries.
		for (Field f : GameCanvas.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == Bitmap[].class) {
				for (Bitmap b : (Bitmap[]) get(f.getName())) {
					assertNotNull(f.getName(), b);
				}
			}
		}
		assertNotNull(get("crossImg"));
	}

	/* Title, menu, level select; a locked cell does nothing, back returns. */
	@Test
	public void titleMenuLevelSelect() {
		start();
		tap(427, 240);
		assertEquals((byte) 1, (byte) get("gamestate"));
		tap(427, 70);
		assertEquals((byte) 3, (byte) get("gamestate"));
		// The level-1 cell is still locked on a fresh save, so the tap does nothing.
		tap(300, 130);
		assertEquals((byte) 3, (byte) get("gamestate"));
		// (780, 440) is the back button shared by the screens.
		tap(780, 440);
		assertEquals((byte) 1, (byte) get("gamestate"));
		tap(427, 70);
		tap(150, 130);
		assertEquals((byte) 2, (byte) get("gamestate"));
		assertEquals((byte) 0, (byte) get("lvlnum"));
	}
}
