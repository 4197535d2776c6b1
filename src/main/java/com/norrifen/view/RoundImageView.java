package com.norrifen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its picture as a circle (avatars): the picture is scaled to cover the
 * largest centred circle inside the padding, and cropped to it.
 */
public class RoundImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix mMatrix = new Matrix();
	private Drawable mCachedDrawable;
	private Bitmap mCachedBitmap;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, w, h);
		if (bitmap == null) {
			return;
		}
		float diameter = Math.min(w, h);
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// centre crop of the picture onto the circle's square
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, diameter / 2f, mPaint);
	}

	private Bitmap toBitmap(Drawable drawable, int w, int h) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable == mCachedDrawable && mCachedBitmap != null) {
			return mCachedBitmap;
		}
		int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		try {
			Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			android.graphics.Rect old = drawable.copyBounds();
			drawable.setBounds(0, 0, bw, bh);
			drawable.draw(c);
			drawable.setBounds(old);
			mCachedDrawable = drawable;
			mCachedBitmap = bitmap;
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
