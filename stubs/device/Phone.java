/*
 * One Robolectric test builds the phone and then reads the steps word by word. After each step,
 * pass(0) idles the main looper for one 10 ms slice. The dialogs counter moves only past dialogs
 * that are showing with their choices set, so each dialog prints once and in order. An unknown
 * word counts as a step of its own and is skipped. A step that is missing its numbers ends the run
 * with an index error.
 */
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the phone: Robolectric gives no screen and no surface, so this does the phone's part
 * and no more. It starts the manifest's launcher activity on an 854x480 landscape display, hands the
 * game's SurfaceView a surface (a screen bitmap under lockCanvas), keeps the main looper running,
 * prints every dialog that shows, keeps the app's private files in target/phone/ between starts, and
 * plays the steps given in -Dsteps: wait MS, tap X Y, hold X Y MS, key BACK|MENU, dialog N,
 * shot NAME (target/shots/NAME.png), home MS (leave the game for MS and come back).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	private ActivityController<? extends Activity> life;
	private Activity act;
	private SurfaceView view;
	private Bitmap shown;
	private int dialogs = 0;

	/* The surface: each frame is drawn on a screen bitmap and shown when posted. */
	class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
		Bitmap screen = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return new Canvas(screen);
		}

		@Override
		public void unlockCanvasAndPost(Canvas c) {
			synchronized (shown) {
				new Canvas(shown).drawBitmap(screen, 0, 0, null);
			}
		}
	}

	@Test
	public void run() throws Exception {
		// Clips no session outlasts: ShadowMediaPlayer doubles a looping player's pending events each
		// time it completes, which floods the main looper within seconds.
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
		Application app = RuntimeEnvironment.getApplication();
		// The app's files folder is target/phone/, so saves outlast the run, System.exit included.
		File phone = new File("target/phone").getAbsoluteFile();
		phone.mkdirs();
		File files = app.getFilesDir();
		files.delete();
		Files.createSymbolicLink(files.toPath(), phone.toPath());
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		life = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName())
				.asSubclass(Activity.class), start).setup();
		act = life.get();
		view = (SurfaceView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		shown = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);

		ShadowSurfaceView shadow = Shadow.extract(view);
		List<SurfaceHolder.Callback> callbacks = new ArrayList<>(shadow.getFakeSurfaceHolder().getCallbacks());
		Field holder = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
		holder.setAccessible(true);
		holder.set(shadow, new Screen());
		// These surface callbacks are called by hand here and again on each home step, where a
		// real phone's system calls them itself. Only callbacks registered before the holder swap
		// are reached.
		for (SurfaceHolder.Callback cb : callbacks) {
			cb.surfaceCreated(view.getHolder());
		}

		String[] s = System.getProperty("steps", "").replace(',', ' ').trim().split("\\s+");
		for (int i = 0; i < s.length; i++) {
			switch (s[i]) {
			case "wait":
				pass(Integer.parseInt(s[++i]));
				break;
			case "tap":
				touch(MotionEvent.ACTION_DOWN, s[++i], s[++i]);
				pass(100);
				touch(MotionEvent.ACTION_UP, s[i - 1], s[i]);
				break;
			case "hold":
				touch(MotionEvent.ACTION_DOWN, s[++i], s[++i]);
				pass(Integer.parseInt(s[++i]));
				touch(MotionEvent.ACTION_UP, s[i - 2], s[i - 1]);
				break;
			case "key":
				int code = KeyEvent.keyCodeFromString(s[++i]);
				act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				break;
			case "dialog":
				click(Integer.parseInt(s[++i]));
				break;
			case "home":
				// Android's order; a target below 28 saves the instance state before onStop.
				life.pause();
				for (SurfaceHolder.Callback cb : callbacks) {
					cb.surfaceDestroyed(view.getHolder());
				}
				life.saveInstanceState(new Bundle()).stop();
				pass(Integer.parseInt(s[++i]));
				// restart() starts the activity too
				life.restart().resume();
				for (SurfaceHolder.Callback cb : callbacks) {
					cb.surfaceCreated(view.getHolder());
				}
				break;
			case "shot":
				File f = new File("target/shots/" + s[++i] + ".png");
				f.getParentFile().mkdirs();
				synchronized (shown) {
					FileOutputStream out = new FileOutputStream(f);
					shown.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				}
				System.out.println("shot " + f);
				break;
			default:
				break;
			}
			pass(0);
		}
		for (SurfaceHolder.Callback cb : callbacks) {
			cb.surfaceDestroyed(view.getHolder());
		}
	}

	/* Keeps the main looper and its clock running for ms, printing each dialog that shows. */
	private void pass(long ms) throws InterruptedException {
		for (long t = 0; t <= ms; t += 10) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
			for (; dialogs < shownDialogs.size() && showing(shownDialogs.get(dialogs)); dialogs++) {
				print(shownDialogs.get(dialogs));
			}
			Thread.sleep(10);
		}
	}

	/* Shown and set up, on whichever thread shows it. */
	private boolean showing(Dialog d) {
		return d.isShowing() && !choices((AlertDialog) d).isEmpty();
	}

	private void print(Dialog d) {
		ShadowAlertDialog a = Shadow.extract(d);
		StringBuilder b = new StringBuilder("dialog: " + a.getTitle() + " | " + a.getMessage());
		List<Object> choices = choices((AlertDialog) d);
		for (int i = 0; i < choices.size(); i++) {
			b.append(" [" + i + "] " + (choices.get(i) instanceof Button
					? ((Button) choices.get(i)).getText() : choices.get(i)));
		}
		System.out.println(b);
	}

	/* List items, else the buttons in the order positive, negative, neutral. */
	private List<Object> choices(AlertDialog d) {
		List<Object> c = new ArrayList<>();
		ListView list = d.getListView();
		if (list != null) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				c.add(list.getAdapter().getItem(i));
			}
			return c;
		}
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
				AlertDialog.BUTTON_NEUTRAL }) {
			Button b = d.getButton(which);
			if (b != null && b.getVisibility() == Button.VISIBLE) {
				c.add(b);
			}
		}
		return c;
	}

	/* Clicks choice n of the dialog on top, on the thread that shows the dialog. */
	private void click(final int n) {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = all.size() - 1; i >= 0; i--) {
			final AlertDialog d = (AlertDialog) all.get(i);
			if (showing(d)) {
				final Object c = choices(d).get(n);
				((Handler) ReflectionHelpers.getField(d, "mHandler")).post(new Runnable() {
					public void run() {
						if (c instanceof Button) {
							((Button) c).performClick();
						} else {
							ListView list = d.getListView();
							list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
						}
					}
				});
				return;
			}
		}
	}

	private void touch(int action, String x, String y) {
		long now = SystemClock.uptimeMillis();
		// Each event gets its own down time, so an up event does not carry its down event's time
		// as it would on a real phone; there is also just one pointer and no meta state.
		MotionEvent e = MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0);
		act.dispatchTouchEvent(e);
		e.recycle();
	}
}
