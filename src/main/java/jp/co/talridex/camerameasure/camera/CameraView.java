/*
 * A SurfaceView that ties the device camera to its surface's life: it opens the camera when the
 * surface is created, sets preview and picture sizes and starts the preview when the surface
 * changes, and stops and releases it when the surface is destroyed. The camera field is shared by
 * these callbacks and the touch handler. The first touch-down runs autofocus, whose callback takes
 * a picture and hands it to the callback given to setPictureCallback. The open-failure listener
 * must be set before the surface is created, or a failure goes unreported.
 */
package jp.co.talridex.camerameasure.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

/**
 * カメラのプレビューを表示するView
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * カメラ
	 */
	private Camera camera = null;

	/**
	 * 写真のコールバック
	 */
	private Camera.PictureCallback pictureCallback;

	/**
	 * カメラが開けなかったときのコールバック
	 */
	private CameraActivity.OnCameraFaileOpenListener cameraFaileOpenListener;

	public CameraView(Context context) {
		super(context);
		init();
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * CallBack設定
	 */
	private void init() {
		SurfaceHolder holder = getHolder();
		// Registering this view as the holder's callback is what makes the surface lifecycle drive
		// the camera.
		holder.addCallback(this);

		// deprecated
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * サーフェス生成時
	 * 
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.d(getClass().getName(), "cameraFaileOpenListener != null : "
					+ String.valueOf(cameraFaileOpenListener != null));
			// The camera is released and nulled only when a listener is set. Without one, a camera
			// that opened but failed in setPreviewDisplay stays in the field.
			if (cameraFaileOpenListener != null) {
				cameraFaileOpenListener.showDialog();
				Log.d(getClass().getName(), "Camera.open() Exception -> show Dialog.");
				if (camera != null) {
					camera.release();
				}
				camera = null;
			}
		}
	}

	/**
	 * サーフェス変更時
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int widht, int height) {
		int destWidht = widht;
		int destHeight = height;
		// Each pass scales from the original size, not the last result, by (scale-1)/scale, until
		// the area is at most 350000. For example, 1280x720 steps through 1152x648, 1137x640 and
		// so on down to 640x360 when scale is 2. The aspect ratio stays roughly the same.
		double scale = 10;

		// 大きすぎる場合は、縮小していく。
		while ((destWidht * destHeight > 350000) && 0 < scale) {
			destWidht = (int) (widht * ((scale - 1) / scale));
			destHeight = (int) (height * ((scale - 1) / scale));
			scale--;
		}

		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();

			// プレビューサイズ
			Log.d(getClass().getName(), "previewSize :");
			List<Camera.Size> previewSizes = ReflectPreviewSizes.getSupportedPreviewSizes(parameters);
			// If no supported list is returned, the reduced target size is used as is.
			Camera.Size prevSize = getOptimalSize(previewSizes, destWidht, destHeight);
			if (prevSize != null) {
				Log.d(getClass().getName(), "supported width : " + prevSize.width + " height : "
						+ prevSize.height);
				parameters.setPreviewSize(prevSize.width, prevSize.height);

			} else {
				Log.d(getClass().getName(), "unsupported width : " + destWidht + " height : "
						+ destHeight);
				parameters.setPreviewSize(destWidht, destHeight);

			}

			// 画像サイズ
			Log.d(getClass().getName(), "pictureSize :");
			List<Camera.Size> pictureSizes = ReflectPictureSizes.getSupportedPictureSizes(parameters);
			// The picture size is chosen against the same reduced target as the preview, not the
			// full surface size.
			Camera.Size size = getOptimalSize(pictureSizes, destWidht, destHeight);
			if (size != null) {
				Log.d(getClass().getName(), "supported width : " + size.width + " height : "
						+ size.height);
				parameters.setPictureSize(size.width, size.height);

			} else {
				Log.d(getClass().getName(), "unsupported width : " + destWidht + " height : "
						+ destHeight);
				parameters.setPictureSize(destWidht, destHeight);

			}

			// サイズ設定
			camera.setParameters(parameters);
			camera.startPreview();
		}
	}

	/**
	 * サーフェス破棄時
	 * 
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {

		if (camera != null) {
			// A RuntimeException here is treated as the camera already being released. The field
			// is nulled either way.
			try {

				camera.stopPreview();
				camera.release();

			} catch (RuntimeException e) {
				Log.d(getClass().getName(), "Camera is already releas. @surfaceDestroyed");
			}
			camera = null;
		}
	}

	/**
	 * アスペクト比が近いサイズのうち、高さが最も近いものを返す。
	 * 該当がなければ、高さが最も近いものを返す。
	 * 
	 * @param sizes
	 * @param w
	 * @param h
	 * @return Camera.Size
	 */
	private Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
		// Sizes within 0.05 of the target ratio compete on height distance. For a 640x360 target,
		// 640x480 is skipped, and 854x480 (diff 120) beats 1280x720 (diff 360). Ties keep the
		// earlier entry because of the strict less-than. An empty list returns null.
		final double ASPECT_TOLERANCE = 0.05;
		double targetRatio = (double) w / h;
		if (sizes == null) {
			return null;
		}

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;

		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	void setPictureCallback(Camera.PictureCallback pictureCallback) {
		Log.d(getClass().getName(), "setPictureCallback");
		this.pictureCallback = pictureCallback;
	}

	void setCameraNullListener(CameraActivity.OnCameraFaileOpenListener cameraFaileOpenListener) {
		Log.d(getClass().getName(), "setCameraNullListener");
		this.cameraFaileOpenListener = cameraFaileOpenListener;
	}

	/**
	 * オートフォーカスコールバック
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// The camera here is the callback argument, which hides the field. A focus failure
			// still takes a picture, so shooting does not depend on focus succeeding.
			if (success) {
				if (pictureCallback != null && camera != null) {
					Log.d(getClass().getName(), "AutoFocus SUCCESS takePicture!!");
					camera.takePicture(null, null, pictureCallback);
				}
			} else {
				Log.d(getClass().getName(), "AutoFocus FAILED takePicture!!");
				camera.takePicture(null, null, pictureCallback);
			}
		}
	};

	/**
	 * 撮影済みフラグ
	 */
	private boolean tookPicture;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only a touch-down before the first shot starts a capture. Every event is still consumed
		// below.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !tookPicture) {
			if (null != camera) {
				try {
					camera.autoFocus(autoFocusCallback);
				} catch (Exception e) {
					// If autoFocus throws, the callback is called directly as a failure, so a
					// picture is still attempted.
					autoFocusCallback.onAutoFocus(false, camera);
				}
				// The flag is set whatever the outcome, and nothing in this class resets it, so
				// each view shoots at most once.
				tookPicture = true;
			}
		}
		return true;
	}

}
