/*
 * Activity that plays a video URL full-screen in a VideoView with playback controls. setVideoURI
 * starts preparation, and onPrepared starts playback. Completion finishes with RESULT_OK, while an
 * error finishes with RESULT_CANCELED and a "message" extra. onDestroy stops playback.
 */
package bingo.touch.core.refect.plugins;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the "mediaUrl" extra in a VideoView in the "orientation" extra's orientation. Ends with
 * RESULT_OK when playback completes, or RESULT_CANCELED and a "message" extra on an error.
 */
public class SimpleVideoStream extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 is the unspecified orientation, used when the extra is absent.
		setRequestedOrientation(getIntent().getIntExtra("orientation", -1));
		videoView = new VideoView(this);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		setContentView(videoView);
		// The URI is set last, after the listeners are registered, so no prepare or error callback
		// can be missed.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("mediaUrl")));
	}

	public void onPrepared(MediaPlayer mp) {
		videoView.start();
	}

	public void onCompletion(MediaPlayer mp) {
		setResult(RESULT_OK);
		finish();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		setResult(RESULT_CANCELED, new Intent().putExtra("message", "视频播放出错: what=" + what + ", extra=" + extra));
		finish();
		// Returning true means the error is handled, so onCompletion does not run afterwards and
		// replace the cancel result.
		return true;
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}
}
