package com.norrifen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.activity.base.FrameActivity;
import com.norrifen.utils.Constants;
import com.norrifen.utils.LxPreferenceCenter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 修改头像: the user picks a picture from the gallery. The picture is cut to a centred square,
 * written as the user icon file (Constants.DIR_NAME + Constants.FILE_NAME, or the app's files
 * folder when that one can't be written) whose path is saved with saveUserIcon, so that the
 * profile page uploads it; then result 1 returns it as the Parcelable Bitmap "photo".
 * Nothing picked: RESULT_CANCELED.
 */
public class ActivityXTMannagerEditPersonPhoto extends FrameActivity {

	private static final int REQUEST_PICK = 1;
	private static final int PHOTO_SIZE = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(buildView());
		setResult(RESULT_CANCELED);
	}

	private View buildView() {
		int pad = dp(16);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setText("修改头像");
		title.setTextColor(Color.BLACK);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setGravity(Gravity.CENTER);
		root.addView(title, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

		Button pick = new Button(this);
		pick.setText("从相册选择");
		pick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPhoto();
			}
		});
		root.addView(pick, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		root.addView(cancel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		if (intent.resolveActivity(getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		try {
			startActivityForResult(intent, REQUEST_PICK);
		} catch (Exception e) {
			Toast.makeText(this, "没有可用的图片应用", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK) {
			return;
		}
		Bitmap photo = null;
		if (resultCode == RESULT_OK && data != null) {
			if (data.getData() != null) {
				photo = decode(data.getData());
			} else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
				photo = (Bitmap) data.getExtras().get("data");
			}
		}
		if (photo == null) {
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		photo = cropSquare(photo);
		saveUserIcon(photo);
		Intent result = new Intent();
		result.putExtra("photo", photo);
		setResult(1, result);
		finish();
	}

	/** Decodes the picked picture, sampled down to about PHOTO_SIZE on its short side. */
	private Bitmap decode(Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int sample = 1;
			int shortSide = Math.min(opts.outWidth, opts.outHeight);
			while (shortSide > 0 && shortSide / (sample * 2) >= PHOTO_SIZE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private Bitmap cropSquare(Bitmap src) {
		int side = Math.min(src.getWidth(), src.getHeight());
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2,
				(src.getHeight() - side) / 2, side, side);
		if (side > PHOTO_SIZE) {
			square = Bitmap.createScaledBitmap(square, PHOTO_SIZE, PHOTO_SIZE, true);
		}
		return square;
	}

	/** Writes the icon file that the profile page uploads and stores its path. */
	private void saveUserIcon(Bitmap photo) {
		String path = writePng(photo, new File(Constants.DIR_NAME));
		if (path == null) {
			path = writePng(photo, getFilesDir());
		}
		if (path != null) {
			LxPreferenceCenter.getInstance().saveUserIcon(getApplicationContext(), path);
		}
	}

	private String writePng(Bitmap photo, File dir) {
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, Constants.FILE_NAME);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			try {
				photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics());
	}
}
