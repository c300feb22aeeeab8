package com.MidaTra.Plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Opens a chooser, decodes the pick at reduced size, saves it under the app's external files
 * directory and sends the saved path to Unity. An empty string means nothing was picked or saving
 * failed.
 */
public class ImagePicker extends Activity {
	
	static public final String TAG = "MidaTra.ImagePicker";
	
	static public int debug = 0;	// 0=None 1=Error, 2=Warn, 3=Info
	
	public ImagePickerData mData = new ImagePickerData();

	private Intent intent;
	
	/** Request code for a plain picture selection. */
	private static final int SELECT_PICTURE = 1;
	/** Request code for a picture selection that is scaled to fit exactly. */
	private static final int SELECT_BESTFIT = 2;
	/** Request code for a file selection. */
	private static final int SELECT_FILE = 3;
	
	private int status = 0;	// Request code while picking, 1000 is added once the result was sent
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		mData.FromExtras(intent);

		int mode = SELECT_PICTURE;
		if (mData.bestFit)
			mode = SELECT_BESTFIT;
		status = mode;	// Opened to Selecting picture
		
		if (savedInstanceState != null) {
	        // Recreated while the chooser is still open, wait for its result
			Logi("Resuming ImagePicker");
		} else {
			// The chooser gets a copy of the launching intent with its component cleared,
			// otherwise it would resolve back to this activity instead of the content apps.
			Intent chooser = Intent.createChooser(new Intent(intent).setComponent(null), mData.dialog);
	        if (intent.hasExtra(Intent.EXTRA_INITIAL_INTENTS)) {
	            Parcelable[] intentExtraCameraIntents = intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
	            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentExtraCameraIntents);
	        }
			startActivityForResult(chooser, mode);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (status < 1000 && !isChangingConfigurations())	// A recreated picker gets the result
        	UnityPlayer.UnitySendMessage(mData.gameobj, mData.callback, "");	// Fail if we havent sent the file
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancel sends nothing here; finish triggers onDestroy, which reports the empty result.
        if (resultCode == RESULT_OK) {
            String ret = null;
            try {
            	// Camera apps given EXTRA_OUTPUT may return no intent, so the file chosen by
            	// addCamera is read instead of the returned data.
            	if (intent == null || MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
       		        // Camera result: prefer the file the camera was asked to write
	            	if (mData.fileUri != null) {
	            		ret = downscaleImage(mData.fileUri);
	            	}
		        	else if (intent != null) {
		        		Uri selectedImage = intent.getData();
		                if (selectedImage != null) {
		                	ret = downscaleImage(selectedImage);
		                } else {
		                	Logw("ImagePicker received Activity result with no valid output");
		        		}
		        	}
		        	else {
		        		Logw("ImagePicker received Activity result without Intent");
		        	}
		       	}
            	else {
	            	Uri selectedImage = intent.getData();
	                if (selectedImage != null) {
		                // SELECT_FILE and unknown codes leave ret null, so an empty string is
		                // sent.
		                switch (requestCode) {
			                case SELECT_PICTURE: 
			                case SELECT_BESTFIT: {
			                	ret = downscaleImage(selectedImage);
			                }
			                break;
			                default:
			                	break;
	                	} // end Switch
	                } else {
	                	Logw("ImagePicker received invalid input");
	                }
            	}
                if (ret == null) ret = "";	// Cannot send NULL
            	status += 1000;	// Result sent, onDestroy must not send again
            	UnityPlayer.UnitySendMessage(mData.gameobj, mData.callback, ret);
            } catch (Exception e) {
                // When the failure comes before the send, status stays below 1000 and onDestroy
                // sends the empty result.
                Logw("ImagePicker received invalid data");
                Loge(e.getMessage());
            }
        }
    	finish();
	} // end activityResult
	
	static public void selectImage(ImagePickerData data) {
		selectImage(UnityPlayer.currentActivity, data);
	}

	/**
	 * Helper method to constuct an image picker.
	 * When the user is done with the picker the result will be sent to unity through 
	 * UnitySendMessage
	 *
	 */
	static public void selectImage(Activity root, ImagePickerData data) {
		// Open the native ImagePicker
		Intent imageIntent = new Intent(root, ImagePicker.class);
        imageIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Openable items can be read through openInputStream, which downscaleImage relies on.
        imageIntent.addCategory(Intent.CATEGORY_OPENABLE);	// Only acceptable files
        
		if (data.showCamera) { // If caller wants cameras then provide some
			// Must run before ToExtras, since addCamera sets data.fileUri, which the activity
			// reads back for camera results.
			imageIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, addCamera(root, data));
		}
		
		data.ToExtras(imageIntent);
		// Not started for result; the outcome reaches Unity only through UnitySendMessage.
		root.startActivity(imageIntent);
	}
	
	/**
	 * Build the camera capture intents and choose the file they write to
	 */
	static private Parcelable[] addCamera(Activity root, ImagePickerData data) {
		File dirRoot = new File(root.getExternalFilesDir(null).getAbsolutePath() + data.fileSubDir);
		dirRoot.mkdirs();
		
		if (data.fileName != null && data.fileName.length()!=0) {
			File f = new File(dirRoot, data.fileName);
			data.fileUri = Uri.fromFile(f);
		}
		else {	// Find an open filename for caller
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy-hhmmss-SSS");
			String sDate = "IMG-" + sdf.format(new Date());
			
			String filename = sDate + ".jpg";
			sDate += "_";	// Append the number
			File f = new File(dirRoot, filename);
			
			// Takes the first free name: IMG-<stamp>.jpg, then IMG-<stamp>_1.jpg, _2 and so on.
			for (int i = 1; f.exists(); ++i) {
				filename = sDate + i + ".jpg";
				f = new File(dirRoot, filename);
			}
	
			data.fileUri = Uri.fromFile(f);
		}

        List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = root.getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One explicit intent per camera app, each carrying the output file, so every camera shows
        // as its own chooser entry.
        for(ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent riIntent = new Intent(captureIntent);
            riIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            riIntent.setPackage(packageName);
            if (data.fileUri != null)
            	riIntent.putExtra(MediaStore.EXTRA_OUTPUT, data.fileUri);
            cameraIntents.add(riIntent);
        }
        
        return cameraIntents.toArray(new Parcelable[]{});
	}
	
	/**
	 * Name for the saved copy: the last segment of a file Uri, or for content the last part of its
	 * DATA path, falling back to the Uri's last segment.
	 */
	private String getFilename(Uri uri) throws UnsupportedEncodingException {
		// Get Filename used for downscaled file
		String fileName = null;
    	String scheme = uri.getScheme();
	    if (scheme.equals("file")) {
	    	fileName = uri.getLastPathSegment();
	    }
	    else if (scheme.equals("content")) {
	    	String[] proj = { MediaStore.Images.Media.DATA };
	    	Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
	    	if (cursor != null && cursor.getCount() != 0) {
	    		int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	    		cursor.moveToFirst();
	    		String path = columnIndex < 0 ? null : cursor.getString(columnIndex);
	    		if (path != null)
	    			fileName = path.substring(path.lastIndexOf('/')+1);
	    	}
	    	if (cursor != null)
	    		cursor.close();
	    	if (fileName == null)	// The provider gives no file path, name it by its Uri
	    		fileName = uri.getLastPathSegment();
	    }
		// Undoes nested percent-encoding, then keeps what follows the last slash. Example:
		// "a%252Fb.jpg" becomes "a%2Fb.jpg", then "a/b.jpg", then "b.jpg". URLDecoder also turns
		// '+' into a space.
		fileName = URLDecoder.decode(Uri.decode(Uri.decode(fileName)), "UTF-8");
		fileName = fileName.substring(fileName.lastIndexOf('/')+1);	// Keep only the name part
		return fileName;
	}
	
	/**
	 * Returns the saved file path, or null when the source does not decode as an image or any step
	 * throws.
	 */
	private String downscaleImage(Uri selectedImage) throws Exception {
    	ContentResolver contentResolver = getContentResolver();
        try {
        	// Get filename
        	String filename;
        	if (mData.fileName != null)		// Caller sets the filename
        		filename = mData.fileName;
        	else
        		filename = getFilename(selectedImage);
        	// Check image validity and get the bounds
			InputStream in = contentResolver.openInputStream(selectedImage);
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        // Reads only the bounds without allocating pixels; the stream is used up, so it is
	        // opened again for the real decode.
	        o.inJustDecodeBounds = true;
	        BitmapFactory.decodeStream(in, null, o);
			in.close();
			Logi("Caching: " + filename + " : " + o.outMimeType + " h:" + o.outHeight + " w:" + o.outWidth);

			if (o.outHeight <= 0 || o.outWidth <= 0) {
				Logw("Caching: " + selectedImage + " : Failed, not an image?");
				return null;
			}
			
	        // Example: 3000x4000 with a 1024x1024 limit gives ceil(max(3.91, 2.93)) = 4. The
	        // decoder rounds inSampleSize down to a power of two.
	        int scale = (int) Math.ceil(Math.max((double) o.outHeight / mData.maxH, (double) o.outWidth / mData.maxW));	// How much to downscale to fit
	        in = contentResolver.openInputStream(selectedImage);
			Bitmap bmp = null;
			// Only downscale if we can
            if (scale > 1) {
		        o.inJustDecodeBounds = false;
		        o.inPurgeable = true;	// Use it if we need it
	        	if (mData.bestFit) { // Downscale with exact fit
	        		// One step less than needed, so the decoded bitmap is no smaller than the box
	        		// and createScaledBitmap makes the exact fit. Example: 4 becomes 3, decoded
	        		// with sample 2 to 1500x2000, then scaled to 768x1024.
	        		--scale;
	        		o.inSampleSize = scale;
        			bmp = BitmapFactory.decodeStream(in, null, o);
	        		Dimension size = Dimension.getScaledDimension(bmp.getWidth(), bmp.getHeight(), mData.maxW, mData.maxH);
	        		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, size.width, size.height, true);
	        		bmp.recycle();
	      			bmp = scaledBitmap;
	                System.gc();
        		}
        		else {	// Simple Downscale
					o.inSampleSize = scale;
    				bmp = BitmapFactory.decodeStream(in, null, o);
        		}
            }
            else {	// No Downscale happening
            	// A scale of 1 or less means the image already fits maxW x maxH, so it is decoded
            	// at full size.
            	bmp = BitmapFactory.decodeStream(in);
			}
            in.close();
			if (bmp != null) {
				return savePicture(filename, bmp);
			}
        } catch (Exception e) {
        	Loge(e.getMessage());
        }
        Logw("Caching: " + selectedImage + " : Failed, not an image?");
        
    	return null;
	}
	
	private String savePicture(String filename, Bitmap bmp) {
		CompressFormat format = CompressFormat.JPEG;
		int quality = mData.compression;
		// Negative compression selects PNG, which ignores quality; otherwise compression is the
		// JPEG quality.
		if (quality < 0) {
			quality = 0;
			format = CompressFormat.PNG;
			if (!filename.endsWith(".png"))
				filename = filename + ".png";
		}
		else {
			// Adds a matching extension when missing, e.g. "photo" becomes "photo.jpg".
			if (!filename.endsWith(".jpg") && !filename.endsWith(".jpeg"))
				filename = filename + ".jpg";
		
		}
		
    	File dir = getExternalFilesDir(null);
		// FromExtras makes fileSubDir start and end with a slash, so this joins as
		// <dir>/<sub>/<name>.
		String filePath = dir.getAbsolutePath() + mData.fileSubDir + filename;
		Logi("Caching to: " + filePath);
		File file = new File(filePath);
		File path = new File(file.getParent());

		if (bmp != null)
		try {
            if (file.getParent() != null && path.isDirectory() == false) {
    			Logi("Make dir: " + path.getAbsolutePath());
                path.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(filePath);
			bmp.compress(format, quality, fos);
			fos.close();
			return filePath;
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		else
			Logw("savePicture image parsing error");
		return null;
	}

	static void Loge(String log) { if (debug > 0) Log.e(TAG, log); }
	static void Logw(String log) { if (debug > 1) Log.w(TAG, log); }
	static void Logi(String log) { if (debug > 2) Log.i(TAG, log); }
}
