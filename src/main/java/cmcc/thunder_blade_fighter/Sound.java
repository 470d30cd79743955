/*
 * Plays looping background tracks through MediaPlayers and short effects through a SoundPool, all
 * loaded once in the constructor. The flags music and sdds gate startPlayer and startSoundPool.
 * Clearing them stops new playback but does not stop a track that is already playing; paused does
 * that.
 */
package cmcc.thunder_blade_fighter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

/* 背景音乐与音效 */
public class Sound {

	public boolean music = true, sdds = true;

	private MediaPlayer[] player;
	private SoundPool pool;
	private int[] soundID;

	/* player 0 = in play, 1 = menus; effects sound0..sound(effects-1) */
	public Sound(Context context, int players, int effects) {
		player = new MediaPlayer[players];
		for (int i = 0; i < players; i++) {
			// Only player 0 gets music0; every other index loads music1.
			player[i] = MediaPlayer.create(context, i == 0 ? R.raw.music0 : R.raw.music1);
			player[i].setLooping(true);
		}
		pool = new SoundPool(effects, AudioManager.STREAM_MUSIC, 0);
		soundID = new int[effects];
		for (int i = 0; i < effects; i++) {
			// Effects are found by the names sound0, sound1 and so on, and the ids the pool
			// returns are kept in soundID by index.
			soundID[i] = pool.load(context, context.getResources().getIdentifier(
					"sound" + i, "raw", context.getPackageName()), 1);
		}
	}

	/* 每帧调用，已在播放时不重复开始 */
	public void startPlayer(int i) {
		if (music && !player[i].isPlaying()) {
			player[i].start();
		}
	}

	public void paused(int i) {
		if (player[i].isPlaying()) {
			player[i].pause();
		}
	}

	public void startSoundPool(int i) {
		if (sdds) {
			pool.play(soundID[i], 1, 1, 0, 0, 1);
		}
	}
}
