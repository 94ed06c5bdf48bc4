/*
 * Decodes the source image at reduced size, turns it upright and hands it to CropView, which fits
 * it to the view under a square frame. One-finger drags move the frame, pinches resize it, and
 * keepInside holds it on the image. The confirm button calls save, which maps the frame to bitmap
 * pixels through getCropRect, cuts and shrinks that square and writes it; cancel calls exitAct.
 */
package com.qx.fchj150301.willingox.imgcrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪: shows the image of the "path" extra with a square frame the user drags and pinches,
 * saves the framed part as photo/growth_avatar.jpg (the file the avatar upload sends) and returns
 * its path in the "path" extra.
 */
public class CropImageActivity extends BaseActivity {
	/** Longest side the image is decoded at. */
	private static final int MAX_SIDE = 1024;
	/** Longest side of the saved avatar. */
	private static final int OUT_SIDE = 480;

	private Bitmap bitmap;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		// A missing path, a missing file or an undecodable image all give null here, and the
		// activity closes before any view is built, so later code can rely on bitmap being set.
		bitmap = loadBitmap(getIntent().getStringExtra("path"));
		if (bitmap == null) {
			Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		cropView = new CropView(this, bitmap);
		((FrameLayout) findViewById(R.id.framelayout)).addView(cropView,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitAct();
			}
		});
		findViewById(R.id.bt_queren).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		Rect r = cropView.getCropRect();
		// getCropRect returns a square, so out is square too, which is why the scaling below uses
		// OUT_SIDE for both sides.
		Bitmap out = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		// Only larger crops are shrunk: an 800 px square becomes 480 by 480, while a 300 px square
		// is saved at 300.
		if (out.getWidth() > OUT_SIDE) {
			out = Bitmap.createScaledBitmap(out, OUT_SIDE, OUT_SIDE, true);
		}
		// The result of mkdirs is not checked, so a failure surfaces as the IOException from
		// opening the stream below.
		File dir = new File(WillingOXApp.appFiles + "/photo/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "growth_avatar.jpg");
		// If the file cannot be opened, the catch shows a toast and returns without setting a
		// result, so the activity stays open.
		try {
			FileOutputStream fos = new FileOutputStream(file);
			out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	/** The image at most MAX_SIDE on its longer side, turned upright as its EXIF tag says. */
	private static Bitmap loadBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubling stops once the longer side fits. For example, 4000 px gives 2000 at sample 2
		// and 1000 at sample 4, so sample is 4. If the bounds could not be read, the sizes are -1
		// and sample stays 1.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		if (bm == null) {
			return null;
		}
		// A missing tag or an unreadable file leaves degrees at 0; mirrored orientations fall to
		// the default and are not rotated.
		int degrees = 0;
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degrees != 0) {
			Matrix m = new Matrix();
			m.postRotate(degrees);
			// Rotating by 90 or 270 swaps the sides, so 1000 by 750 becomes 750 by 1000, before
			// CropView measures the bitmap.
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		}
		return bm;
	}

	/** The image fitted into the view, with a movable, resizable square frame over it. */
	private static class CropView extends View {
		private final Bitmap bitmap;
		private final RectF imgRect = new RectF();
		private final RectF frame = new RectF();
		/**
		 * scale maps bitmap pixels to view pixels and stays 0 until onSizeChanged runs, which
		 * getCropRect checks.
		 */
		private float scale;
		private float lastX, lastY;
		private final Paint shade = new Paint();
		private final Paint border = new Paint();
		private final ScaleGestureDetector scaleDetector;

		CropView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			shade.setColor(0x99000000);
			border.setColor(0xFFFFFFFF);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
			scaleDetector = new ScaleGestureDetector(context,
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							// The side is clamped between a quarter and the whole of the image's
							// shorter displayed side; with an 1080 by 810 image rect it stays
							// within 202.5 to 810. The frame grows about its centre, then
							// keepInside pulls it back onto the image.
							float max = Math.min(imgRect.width(), imgRect.height());
							float side = Math.max(max / 4, Math.min(max, frame.width() * detector.getScaleFactor()));
							float cx = frame.centerX(), cy = frame.centerY();
							frame.set(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2);
							keepInside();
							invalidate();
							return true;
						}
					});
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// The bitmap is fitted whole by the smaller ratio. A 1000 by 750 bitmap in a 1080 by
			// 1600 view gives scale 1.08, an 1080 by 810 image centred vertically, and a starting
			// frame of side 810.
			scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
			imgRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			float side = Math.min(iw, ih);
			frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, null, imgRect, null);
			canvas.drawRect(0, 0, getWidth(), frame.top, shade);
			canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shade);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
			canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shade);
			canvas.drawRect(frame, border);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Every event reaches the scale detector first so it can track pinches; a move drags
			// the frame only when no pinch is in progress and one finger is down.
			scaleDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					frame.offset(event.getX() - lastX, event.getY() - lastY);
					keepInside();
					invalidate();
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// When one of two fingers lifts, the remaining finger becomes the reference: if
				// index 0 lifts, the other finger is at 1, otherwise it is at 0.
				lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
				lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
				break;
			default:
				break;
			}
			return true;
		}

		private void keepInside() {
			// The first offset pushes the frame right or down if it sticks out on the left or top;
			// the second pulls it left or up. For example, frame.left 10 against imgRect.left 30
			// shifts it 20 right. Since the frame side never exceeds the image's shorter side,
			// only one correction applies per axis.
			frame.offset(Math.max(0, imgRect.left - frame.left), Math.max(0, imgRect.top - frame.top));
			frame.offset(Math.min(0, imgRect.right - frame.right), Math.min(0, imgRect.bottom - frame.bottom));
		}

		/** The frame in bitmap pixels; the centred largest square before the view is laid out. */
		Rect getCropRect() {
			int bw = bitmap.getWidth(), bh = bitmap.getHeight();
			if (scale == 0) {
				int side = Math.min(bw, bh);
				return new Rect((bw - side) / 2, (bh - side) / 2, (bw + side) / 2, (bh + side) / 2);
			}
			// Frame edges are measured from the image's corner and divided by scale, so at 1.08 a
			// frame 108 px into the image starts at bitmap pixel 100. Rounding can overshoot the
			// bitmap, so side is cut to what fits.
			int left = Math.max(0, Math.round((frame.left - imgRect.left) / scale));
			int top = Math.max(0, Math.round((frame.top - imgRect.top) / scale));
			int side = Math.min(Math.round(frame.width() / scale), Math.min(bw - left, bh - top));
			return new Rect(left, top, left + side, top + side);
		}
	}
}
