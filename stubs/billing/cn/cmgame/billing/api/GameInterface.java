/*
 * Every call returns at once: doBilling calls back on the caller's thread before it returns, with
 * 1 when paid is set and 2 otherwise; music always reads as on, and only exit shows anything.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

/**
 * Stand-in for the carrier billing SDK, which no registry serves: only the calls the game makes.
 * It bills nothing and answers unpaid; only a test may set paid.
 */
public class GameInterface {

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	/* Bills answer paid (1) only when a test sets this. */
	public static boolean paid = false;

	public static void initializeApp(Activity act) {
		Log.d("GameInterface", "initializeApp");
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	public static void doBilling(Context ctx, boolean isRepeated, boolean useSms,
			String billingIndex, String cpParam, IPayCallback callback) {
		callback.onResult(paid ? 1 : 2, billingIndex, null);
	}

	/* The exit prompt, shown on the UI thread whatever thread asks for it. */
	public static void exit(final Activity act, final GameExitCallback callback) {
		act.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(act).setMessage("确定退出吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.onConfirmExit();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.onCancelExit();
							}
						}).show();
			}
		});
	}

	/* There is no page of more games here. */
	public static void viewMoreGames(Activity act) {
		Log.d("GameInterface", "viewMoreGames");
	}
}
