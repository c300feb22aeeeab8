/*
 * Loads a JPEG from the app's files folder and fits it into a 1280x752 black canvas. The image
 * keeps its aspect ratio and is centred along whichever axis has room to spare. The result is
 * written back beside the source as test2.jpg at JPEG quality 80. install posts all of this to the
 * UI thread, where it also adds an empty full-screen layout. Failures only print a stack trace.
 */
package com.unity3d.resize;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileResize extends UnityPlayerActivity {

	static Bitmap bitmap;
	static Bitmap newBitmap;
	static Bitmap mBitmap;
	static Bitmap CreateScaleBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("OverrideActivity", "onCreate called!");
	}

	public static void install(int ox, int oy, int width, int height) {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				RelativeLayout layout = new RelativeLayout(UnityPlayer.currentActivity);
				UnityPlayer.currentActivity.addContentView(layout,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				layout.setGravity(Gravity.TOP);

				//書き出し用ビットマップの作成
				bitmap = Bitmap.createBitmap( 1280 , 752 , Bitmap.Config.ARGB_8888 );



				// 画像の読み込み
				File path = new File("/storage/emulated/0/Android/data/com.northwind.planner.android/files/test/test.jpg");
				try (InputStream inputstream = new FileInputStream(path)) {
					mBitmap = BitmapFactory.decodeStream(inputstream);
					// decodeStream returns null for unreadable data; throwing turns that into the
					// IOException path.
					if (mBitmap == null)
						throw new IOException("Cannot decode " + path);


					//読み込んだ画像の縦横比を計測
					int scale_m_w=mBitmap.getWidth();
					int scale_m_h=mBitmap.getHeight();
					//縦長画像の場合
					if(scale_m_w<=scale_m_h) {
						int scale_r_h = 752; //縮尺後の画像縦幅
						// Multiplying before dividing keeps integer precision; for 600x800 this
						// gives 600*752/800 = 564.
						int scale_r_w = scale_m_w * scale_r_h / scale_m_h;//縮尺後の画像横幅
						CreateScaleBitmap = Bitmap.createScaledBitmap( mBitmap, scale_r_w, scale_r_h , true );


						// 背景の描画
						Canvas canvas = new Canvas(bitmap);
						canvas.drawColor(0xFF000000);
						// This centres the image horizontally: for width 564 the offset is
						// (1280-564)/2 = 358.
						canvas.drawBitmap(CreateScaleBitmap, ((1280-scale_r_w)/2),0, null);
						inputstream.close();

					}
					// 横長画像の場合
					else if(scale_m_w>scale_m_h){
						int scale_rr_w =1280; //保存画像の横幅
						// For 1600x900 this gives 900*1280/1600 = 720, which fits, so the else
						// branch is used.
						int scale_rr_h = scale_m_h * scale_rr_w / scale_m_w;//縮尺後の画像縦幅

						//縮尺後の画像縦幅が枠サイズより大きい場合は画像の縦横を修正
						if(scale_rr_h > 752){
							//枠サイズ内に収まる
							int scale_rr_ww = (1280*752)/scale_rr_h;
							// If the source is wide but narrower than 1280:752, as 1000x800 is,
							// the height becomes 800*1280/1000 = 1024. Height is then capped at
							// 752 and the width becomes 1280*752/1024 = 940, leaving an x offset
							// of 170.
							CreateScaleBitmap = Bitmap.createScaledBitmap( mBitmap, scale_rr_ww, 752 , true );

							// 背景の描画
							Canvas canvas = new Canvas(bitmap);
							canvas.drawColor(0xFF000000);
							canvas.drawBitmap(CreateScaleBitmap, ((1280-scale_rr_ww)/2),0, null);
							inputstream.close();

							}

							else{
							CreateScaleBitmap = Bitmap.createScaledBitmap( mBitmap, scale_rr_w, scale_rr_h , true );
							// 背景の描画
							Canvas canvas = new Canvas(bitmap);
							canvas.drawColor(0xFF000000);
							// This centres the image vertically: for height 720 the offset is
							// (752-720)/2 = 16.
							canvas.drawBitmap(CreateScaleBitmap, 0,((752-scale_rr_h)/2), null);
							inputstream.close();
						}

					}


				} catch (FileNotFoundException e) {

					e.printStackTrace();
					return;

				} catch (IOException e) {
					e.printStackTrace();
					return;
				}


				//保存先ディレクトリ
				File mediaStorageDir = new File( "/storage/emulated/0/Android/data/com.northwind.planner.android/files/test/" );
				// A false from mkdirs is only a failure if the folder also doesn't exist; in that
				// case only a log line is written.
				if( mediaStorageDir != null && ! mediaStorageDir.mkdirs() && ! mediaStorageDir.exists() )
				{
					Log.d( "test" , "failed to create directory" );
				}else{

					//保存ファイル名と拡張子
					File mediaFile = new File(mediaStorageDir.getPath() +  File.separator + "test2" + ".jpg" );
					//bitmapの命令で保存
							try {
								// The fixed name means each run overwrites the previous output.
								FileOutputStream out = new FileOutputStream(mediaFile);
								bitmap.compress( Bitmap.CompressFormat.JPEG , 80, out);
								out.close();

							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
				}



			}
		});
	}

}
