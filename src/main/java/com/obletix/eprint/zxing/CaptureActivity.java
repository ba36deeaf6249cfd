/*
 * Decodes QR codes and barcodes from the camera preview and returns the text to the caller. The
 * camera is opened in onResume and released in onPause. The preview starts once both the camera
 * and the surface exist. Frames are requested one at a time with a one-shot callback. Each frame
 * is decoded off the main thread by a DecodeTask. A frame with no code asks for the next one, and
 * the first decoded code ends the screen with RESULT_OK and a "bundle" extra holding "result".
 */
package com.obletix.eprint.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.obletix.eprint.R;
import com.obletix.eprint.scanning.AsyncTaskExecInterface;
import com.obletix.eprint.scanning.AsyncTaskExecManager;
import com.obletix.eprint.scanning.OpenCameraManager;
import com.obletix.eprint.scanning.ResultHandler;

/**
 * 扫一扫: 逐帧识别相机预览中的二维码/条形码, 识别出的文字以
 * bundle("bundle").result 返回给调用者(RESULT_OK).
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Tracks whether the preview surface exists across callbacks, so onResume knows whether to
	 * start the preview now or wait for surfaceCreated.
	 */
	private boolean hasSurface;
	/**
	 * True while a DecodeTask runs, so only one frame is decoded at a time.
	 */
	private boolean decoding;
	private AsyncTaskExecInterface taskExec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		taskExec = new AsyncTaskExecManager().build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Opening can throw; the exception is logged and camera stays null, which leads to the
			// toast and finish below.
			camera = new OpenCameraManager().build().open();
		} catch (RuntimeException e) {
			Log.e(TAG, "打开相机失败", e);
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// A one-shot callback delivers only the next frame; the next request is made in
		// onPostExecute after a frame without a code.
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		} else {
			// The surface is not ready yet, so surfaceCreated will start the preview.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release so no frame reaches a released camera;
			// setting camera to null keeps onPostExecute from asking it for more frames.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// The callback was only added when there was no surface, so it is only removed in that
		// case.
		if (!hasSurface) {
			holder.removeCallback(this);
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "相机预览失败", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			if (camera != null) {
				startPreview();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The one-shot frame is used up even when it is dropped here; after a decode without a
		// code, onPostExecute asks for a new frame.
		if (decoding || data == null) {
			return;
		}
		decoding = true;
		// The preview size is read for each frame so the task's dimensions match the buffer.
		Camera.Size size = camera.getParameters().getPreviewSize();
		taskExec.execute(new DecodeTask(size.width, size.height), data);
	}

	/** 识别一帧(YUV NV21), 识别不出时请求下一帧 */
	private class DecodeTask extends AsyncTask<byte[], Void, Result> {
		private final int width;
		private final int height;

		DecodeTask(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		protected Result doInBackground(byte[]... frame) {
			// Uses the whole frame with no crop; the luminance source reads the Y plane at the
			// start of the buffer, and false means no horizontal flip.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame[0], width, height, 0, 0,
					width, height, false);
			try {
				return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				// ReaderException means no code was found in this frame; null makes onPostExecute
				// request another frame.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Result rawResult) {
			// Cleared before a new frame is requested, otherwise onPreviewFrame would drop it.
			decoding = false;
			if (rawResult == null) {
				// camera is null after onPause, so no further frame is requested then.
				if (camera != null) {
					camera.setOneShotPreviewCallback(CaptureActivity.this);
				}
				return;
			}
			ResultHandler handler = new ResultHandler(ResultParser.parseResult(rawResult));
			Bundle bundle = new Bundle();
			// The parsed result's display text is what the caller receives.
			bundle.putString("result", handler.getDisplayContents().toString());
			Intent data = new Intent();
			data.putExtra("bundle", bundle);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
