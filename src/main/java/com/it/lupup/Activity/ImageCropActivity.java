package com.it.lupup.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the picked picture with a square crop frame that can be dragged. Done writes the framed
 * square as JPEG to getCacheDir()/avatar_<index>.jpg and returns RESULT_OK with "AVATAR_INDEX";
 * back or Cancel returns RESULT_CANCELED.
 * Extras: "AVATAR_INDEX" (int), "IMAGE_PATH" (file path), "CAMERA" (boolean, picture from the
 * camera).
 */
public class ImageCropActivity extends Activity
{
	/** Longest side of the decoded picture and of the saved crop, in pixels. */
	private static final int MAX_DECODE_SIZE = 1024;
	private static final int MAX_CROP_SIZE = 512;

	private int _nAvatarIndex;
	private Bitmap _bmpSource;
	private CropView _cropView;
	private Button _btnDone;
	private Button _btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_crop);

		Bundle extras = getIntent().getExtras();
		String strPath = null;
		boolean bCamera = false;
		if (extras != null) {
			_nAvatarIndex = extras.getInt("AVATAR_INDEX");
			strPath = extras.getString("IMAGE_PATH");
			bCamera = extras.getBoolean("CAMERA", false);
		}

		File file = strPath == null ? null : new File(strPath);
		// With the content provider as camera output the path is not a file; the camera then
		// wrote to the app's files/temp_photo.jpg.
		if (bCamera && (file == null || !file.isFile())) {
			file = new File(getFilesDir(), "temp_photo.jpg");
		}
		if (file != null && file.isFile()) {
			_bmpSource = decodeSampled(file.getPath());
		}

		_btnDone = (Button)findViewById(R.id.id_image_crop_btn_done);
		_btnCancel = (Button)findViewById(R.id.id_image_crop_btn_cancel);
		_btnDone.setTypeface(Utils._objFontVeraSeBd);
		_btnDone.setTextSize(Utils._fFontSize);
		_btnCancel.setTypeface(Utils._objFontVeraSeBd);
		_btnCancel.setTextSize(Utils._fFontSize);

		if (_bmpSource == null) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_crop_error_read), Toast.LENGTH_SHORT).show();
			cancel();
			return;
		}

		FrameLayout container = (FrameLayout)findViewById(R.id.id_image_crop_container);
		_cropView = new CropView(this, _bmpSource);
		container.addView(_cropView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		_btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});

		_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * Decodes with a power-of-two sample size so the longest side is at most MAX_DECODE_SIZE.
	 */
	private Bitmap decodeSampled(String strPath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strPath, options);

		int nSample = 1;
		int nLongest = Math.max(options.outWidth, options.outHeight);
		while (nLongest / nSample > MAX_DECODE_SIZE) {
			nSample *= 2;
		}

		options = new BitmapFactory.Options();
		options.inSampleSize = nSample;
		return BitmapFactory.decodeFile(strPath, options);
	}

	private void saveCrop()
	{
		Rect rect = _cropView.getCropRect();
		Bitmap bmpCrop = Bitmap.createBitmap(_bmpSource, rect.left, rect.top, rect.width(), rect.height());
		if (bmpCrop.getWidth() > MAX_CROP_SIZE) {
			bmpCrop = Bitmap.createScaledBitmap(bmpCrop, MAX_CROP_SIZE, MAX_CROP_SIZE, true);
		}

		File avatarPath = new File(getCacheDir(), String.format("avatar_%d.jpg", _nAvatarIndex));
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(avatarPath);
			bmpCrop.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
			outputStream.close();
		}
		catch (Exception e) {
			Utils.appendLog(String.format("Class : ImageCropActivity, Function : saveCrop, Error : %s", e.toString()));
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_crop_error_write), Toast.LENGTH_SHORT).show();
			cancel();
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("AVATAR_INDEX", _nAvatarIndex);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
	}

	private void cancel()
	{
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
	}

	// " Back Button Process " //
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Draws the picture fitted and centred, dims it outside a square frame whose side is the
	 * picture's shorter side, and lets the frame be dragged along the longer side.
	 */
	private static class CropView extends View
	{
		private final Bitmap _bitmap;
		private final Paint _paintBitmap = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint _paintShade = new Paint();
		private final Paint _paintFrame = new Paint();

		/** Frame origin in bitmap pixels; the side is the bitmap's shorter side. */
		private int _nFrameLeft, _nFrameTop;
		private final int _nFrameSide;

		private float _fScale, _fOffsetX, _fOffsetY;
		private float _fLastX, _fLastY;

		CropView(Context context, Bitmap bitmap)
		{
			super(context);
			_bitmap = bitmap;
			_nFrameSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
			_nFrameLeft = (bitmap.getWidth() - _nFrameSide) / 2;
			_nFrameTop = (bitmap.getHeight() - _nFrameSide) / 2;

			_paintShade.setColor(Color.argb(150, 0, 0, 0));
			_paintFrame.setColor(Color.WHITE);
			_paintFrame.setStyle(Paint.Style.STROKE);
			_paintFrame.setStrokeWidth(3);
		}

		Rect getCropRect()
		{
			return new Rect(_nFrameLeft, _nFrameTop, _nFrameLeft + _nFrameSide, _nFrameTop + _nFrameSide);
		}

		private void computeFit()
		{
			_fScale = Math.min((float) getWidth() / _bitmap.getWidth(), (float) getHeight() / _bitmap.getHeight());
			_fOffsetX = (getWidth() - _bitmap.getWidth() * _fScale) / 2;
			_fOffsetY = (getHeight() - _bitmap.getHeight() * _fScale) / 2;
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			if (getWidth() == 0 || getHeight() == 0) {
				return;
			}
			computeFit();

			RectF image = new RectF(_fOffsetX, _fOffsetY,
					_fOffsetX + _bitmap.getWidth() * _fScale, _fOffsetY + _bitmap.getHeight() * _fScale);
			canvas.drawBitmap(_bitmap, null, image, _paintBitmap);

			RectF frame = new RectF(_fOffsetX + _nFrameLeft * _fScale, _fOffsetY + _nFrameTop * _fScale,
					_fOffsetX + (_nFrameLeft + _nFrameSide) * _fScale, _fOffsetY + (_nFrameTop + _nFrameSide) * _fScale);

			// Shade the picture outside the frame: the frame spans one full axis, so two strips.
			canvas.drawRect(image.left, image.top, image.right, frame.top, _paintShade);
			canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, _paintShade);
			canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, _paintShade);
			canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, _paintShade);
			canvas.drawRect(frame, _paintFrame);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					_fLastX = event.getX();
					_fLastY = event.getY();
					return true;
				case MotionEvent.ACTION_MOVE:
					if (_fScale > 0) {
						int dx = (int) ((event.getX() - _fLastX) / _fScale);
						int dy = (int) ((event.getY() - _fLastY) / _fScale);
						_nFrameLeft = Math.max(0, Math.min(_bitmap.getWidth() - _nFrameSide, _nFrameLeft + dx));
						_nFrameTop = Math.max(0, Math.min(_bitmap.getHeight() - _nFrameSide, _nFrameTop + dy));
						// Sub-pixel moves are kept until they add up to a whole bitmap pixel.
						if (dx != 0) _fLastX = event.getX();
						if (dy != 0) _fLastY = event.getY();
						invalidate();
					}
					return true;
				default:
					return super.onTouchEvent(event);
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// For Flurry Analytics
		FlurryAgent.onStartSession(this, getResources().getString(R.string.FLURRY_API_KEY));
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
