/*
 * Barcode scanner activity. The camera is opened in onResume and released in onPause. Preview
 * starts once both the camera and the surface exist: from onResume if the surface came first,
 * otherwise from surfaceCreated. hasSurface records whether the surface has been created. Every
 * preview frame goes to onPreviewFrame, which tries one decode and finishes on the first success.
 */
package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * The scanner screen: shows the camera preview and decodes each preview frame; the first decoded
 * text finishes it with RESULT_OK and the text in the "result" extra. Back finishes it with
 * RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * A single reader is reused for all frames, and reset after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private SurfaceView surfaceView;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed, so onResume knows whether it can
	 * start the preview immediately.
	 */
	private boolean hasSurface;
	private Camera camera;
	private Camera.Size size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(this);
		setContentView(surfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			// The preview size is read once and used to interpret every frame's raw YUV bytes.
			size = camera.getParameters().getPreviewSize();
			// This rotates only the on-screen preview. The frame bytes passed to onPreviewFrame
			// stay in the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(this);
		} catch (RuntimeException e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			// If the camera cannot be opened, the activity shows a toast and finishes without a
			// result code set here.
			finish();
			return;
		}
		if (hasSurface) {
			startPreview(surfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed before release, so no frame arrives for a camera that has
			// been released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The whole frame is the decode area, with no cropping and no mirroring.
		LuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
			finish();
		} catch (ReaderException e) {
			// No code in this frame: keep scanning.
		} finally {
			// Reset runs after success and after failure, so state from one frame does not carry
			// into the next.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// If onResume could not open the camera, the preview waits until the next onResume, which
		// finds hasSurface set.
		if (camera != null) {
			startPreview(holder);
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not touched here. onPause is what stops and releases it.
		hasSurface = false;
	}
}
