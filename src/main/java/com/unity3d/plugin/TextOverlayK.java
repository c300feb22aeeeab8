/*
 * Loads a saved screenshot, stretches it onto a 1280x752 canvas over a black fill, saves that as a
 * JPEG under the DCIM folder, asks the media scanner to index it and shows a confirmation dialog.
 * install does all of this in one Runnable posted to the UI thread. The same Runnable also adds a
 * full-screen RelativeLayout holding a TextView, which setText later writes into. The bitmaps live
 * in static fields that each successful load replaces.
 */
package com.unity3d.plugin;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TextOverlayK extends UnityPlayerActivity {

	static Bitmap bitmap;
	static Bitmap CreateScaleBitmap;
	static Bitmap mBitmap;
	static Bitmap newBitmap;
	/**
	 * Assigned only inside install's Runnable; setText uses it without a null check, so setText
	 * must not run before that Runnable has.
	 */
	private static TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("OverrideActivity", "onCreate called!");
	}

	public static void install(int ox, int oy, int width, int height) {

		// Views and dialogs must be touched on the UI thread, so the whole load-and-save sequence
		// is posted there, and install returns before any of it runs.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				RelativeLayout layout = new RelativeLayout(
						UnityPlayer.currentActivity);
				// Each call stacks another full-screen layout on the content, and textView is
				// repointed to the newest TextView.
				UnityPlayer.currentActivity.addContentView(layout,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
				layout.setGravity(Gravity.TOP);
				textView = new TextView(UnityPlayer.currentActivity);
				layout.addView(textView);

				// 画像の読み込み
				File path = new File(
						"/storage/emulated/0/Android/data/com.northwind.planner.android/files/screenshot.png");

				// If the file is missing or cannot be decoded, nothing is saved.
				try (InputStream inputstream = new FileInputStream(path)) {
					// キャプチャのビットマップ画像
					mBitmap = BitmapFactory.decodeStream(inputstream);
					// decodeStream reports undecodable data by returning null, not by throwing;
					// throwing here sends that case to the IOException handler.
					if (mBitmap == null)
						throw new IOException("Cannot decode " + path);
					// 保存用ビットマップ
					bitmap = Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888);
					//　スケール済みキャプチャ
					CreateScaleBitmap = Bitmap.createScaledBitmap(mBitmap,
							1280, 752, true);

					// 背景の描画
					Canvas canvas = new Canvas(bitmap);
					canvas.drawColor(0xFF000000);
					// createScaledBitmap forced the capture to exactly 1280x752 whatever its
					// aspect ratio, so drawing at 0,0 covers the whole canvas; a 1920x1080 capture
					// is scaled by about 0.667 across but 0.696 down.
					canvas.drawBitmap(CreateScaleBitmap, 0, 0, null);
					inputstream.close();

				} catch (FileNotFoundException e) {

					e.printStackTrace();
					// Returning here skips the directory, the save and the dialog.
					return;

				} catch (IOException e) {
					e.printStackTrace();
					return;
				}

				// gallery保存用ディレクトリ生成
				File mediaStorageDir = new File(
						"/storage/emulated/0/DCIM/Northwind/");
				// mkdirs also returns false when the folder already exists, so exists() separates
				// an existing folder from a real failure; a failure only logs, and nothing is
				// written.
				if (mediaStorageDir != null && !mediaStorageDir.mkdirs()
						&& !mediaStorageDir.exists()) {
					Log.d("Northwind", "failed to create directory");
				} else {

					// The timestamp names the file P_<stamp>.JPG, so two saves within the same
					// second share a name and the second overwrites the first.
					String timeStamp = new SimpleDateFormat(
							"yyyMMdd_HHmmss").format(new Date());
					// ファイル名と拡張子
					File mediaFile = new File(
							mediaStorageDir.getPath() + File.separator
									+ "P_" + timeStamp + ".JPG");
					// gallery更新用URI生成
					Uri contentUri = Uri.fromFile(mediaFile);

					// 画像の書き込み
					try {
						// An IOException here returns before the scan request and the dialog.
						FileOutputStream out = new FileOutputStream(
								mediaFile);
						// bitmapの命令で保存
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}

					// Galleryの更新
					Intent mediaScanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					mediaScanIntent.setData(contentUri);
					UnityPlayer.currentActivity
							.sendBroadcast(mediaScanIntent);
					// Reached only after the write succeeded; it already runs on the UI thread.
					alertCall();
				}

			}
		});
	}

	/**
	 * One OK button with a null listener, which just dismisses the dialog; callers must be on the
	 * UI thread, as install's Runnable is.
	 */
	public static void alertCall() {
		new AlertDialog.Builder(UnityPlayer.currentActivity)
				.setTitle("保存完了")
				.setMessage("ギャラリーに保存しました")
				.setNeutralButton("OK", null)
				.show();
	}

	/**
	 * Shows the text in the overlay's TextView that install created.
	 */
	public static void setText(final String text, final int size) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The int size is used in scaled-pixel (sp) units.
				textView.setTextSize(size);
				textView.setText(text);
			}
		});
	}

}
