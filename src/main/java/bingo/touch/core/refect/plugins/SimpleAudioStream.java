/*
 * Activity that plays an audio URL. onCreate sets up a MediaPlayer and starts asynchronous
 * preparation, and onPrepared starts playback. Completion finishes with RESULT_OK. A setup
 * exception or a player error goes through fail, which finishes with RESULT_CANCELED and a
 * message. onDestroy releases the player on every path.
 */
package bingo.touch.core.refect.plugins;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

/**
 * Plays the "mediaUrl" extra with a MediaPlayer in the "orientation" extra's orientation. Ends with
 * RESULT_OK when playback completes, or RESULT_CANCELED and a "message" extra on an error.
 */
public class SimpleAudioStream extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 is the unspecified orientation, used when the extra is absent.
		setRequestedOrientation(getIntent().getIntExtra("orientation", -1));
		// The hardware volume keys control the same music stream the player uses.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(getIntent().getStringExtra("mediaUrl"));
			// Preparation is asynchronous, so onCreate returns at once and onPrepared starts
			// playback later.
			player.prepareAsync();
		} catch (Exception e) {
			// A bad or missing URL fails here, before any playback callback can run.
			fail("音频播放出错: " + e.getMessage());
		}
	}

	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	public void onCompletion(MediaPlayer mp) {
		setResult(RESULT_OK);
		finish();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail("音频播放出错: what=" + what + ", extra=" + extra);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion and overwrite the cancel result with RESULT_OK.
		return true;
	}

	private void fail(String message) {
		setResult(RESULT_CANCELED, new Intent().putExtra("message", message));
		finish();
	}

	@Override
	protected void onDestroy() {
		// The player is created in onCreate before anything can fail, so it is always non-null
		// here.
		player.release();
		super.onDestroy();
	}
}
