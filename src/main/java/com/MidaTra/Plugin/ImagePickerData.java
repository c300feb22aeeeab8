package com.MidaTra.Plugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Picker settings carried from Unity to the picker activity as Intent extras; ToExtras and
 * FromExtras must use the same keys.
 */
public class ImagePickerData {
	// Data for callback to collect result
	public String gameobj;
	public String callback;

	public boolean bestFit = false	;	// Fixed image size, otherwise scale down
	public boolean showCamera = false;	// Add Camera to image select dialog
	
	public String fileSubDir = "/";	// Sub directory for where to save the image
	public String fileName = null;	// null = Take Camera filename, or grab content name
	public Uri fileUri = null;		// Uri to save/read from
	
	public String type = DEFAULT_IMAGE_MIMETYPE;	// Image type: Formats: image/jpeg image/png */*
	public String dialog = DEFAULT_DIALOG_TITLE;	// Title of dialog
	public int maxH = DEFAULT_MAX_DIM;	// Max height of texture
	public int maxW = DEFAULT_MAX_DIM;	// Max width of texture
	public int compression = DEFAULT_COMPRESSION;	// Compression
	
	private static final String BESTFIT  = ImagePicker.TAG + ".BestFit";
	private static final String CAMERA   = ImagePicker.TAG + ".Camera";
	private static final String MAXW     = ImagePicker.TAG + ".MaxW";
	private static final String MAXH     = ImagePicker.TAG + ".MaxH";
	private static final String COMPRESS = ImagePicker.TAG + ".COMPRESS";
	private static final String CALLBACK = ImagePicker.TAG + ".Callback";
	private static final String OBJ      = ImagePicker.TAG + ".Obj";
	private static final String FILENAME = ImagePicker.TAG + ".FileName";
	private static final String FILEURI  = ImagePicker.TAG + ".FileUri";
	private static final String FILESUB  = ImagePicker.TAG + ".FileSub";
	private static final String DIALOG   = ImagePicker.TAG + ".DIALOG";
	private static final int DEFAULT_MAX_DIM = 1024;	// Max width/height
	private static final int DEFAULT_COMPRESSION = 90;	// Default compression with JPEG
	private static final String DEFAULT_DIALOG_TITLE = "Open Image";
	private static final String DEFAULT_IMAGE_MIMETYPE = "image/*";
	
	
	public void ToExtras(Intent intent) {
		intent.putExtra(BESTFIT,  bestFit);		// Fixed image size, otherwise scale down
		intent.putExtra(CAMERA,   showCamera);	// Show Camera option
		intent.putExtra(CALLBACK, callback);
		intent.putExtra(OBJ,      gameobj);
		intent.putExtra(MAXW,     maxW);
		intent.putExtra(MAXH,     maxH);
		intent.putExtra(FILESUB,  fileSubDir);	// Sub directory for where to save the image
		intent.putExtra(FILENAME, fileName);	// null = Take Camera filename, or find free slot
		intent.putExtra(FILEURI,  fileUri);
        intent.putExtra(COMPRESS, compression);	// Negative = PNG, otherwise JPEG quality
        intent.putExtra(DIALOG,   dialog);
		intent.setType(type);
	}
	
	public void FromExtras(Intent intent) {
		type = intent.getType();	// Save before bundle is taken
		
		// Expects the extras written by ToExtras on the intent started by selectImage.
		Bundle b = intent.getExtras();
		bestFit = b.getBoolean(BESTFIT, false);
		showCamera = b.getBoolean(CAMERA, false);
		maxH = b.getInt(MAXH, DEFAULT_MAX_DIM);
		maxW = b.getInt(MAXW, DEFAULT_MAX_DIM);
		compression = b.getInt(COMPRESS, DEFAULT_COMPRESSION);
		callback = b.getString(CALLBACK);
		gameobj = b.getString(OBJ);
		fileName = b.getString(FILENAME);
		fileUri = b.getParcelable(FILEURI);
		fileSubDir = b.getString(FILESUB);
		dialog = b.getString(DIALOG);
		
		// Defaults and overrides
		if (maxH <= 0) maxH = DEFAULT_MAX_DIM;
		// Non-positive limits, here and for maxH above, fall back to 1024, so the scale factor in
		// downscaleImage stays finite.
		if (maxW <= 0) maxW = DEFAULT_MAX_DIM;
		if (dialog == null) dialog = DEFAULT_DIALOG_TITLE;
		if (type == null) {
			type = DEFAULT_IMAGE_MIMETYPE;
			// Written back because the chooser is built from a copy of this intent and filters by
			// its type.
			intent.setType(type);
		}

		// An empty name counts as unset, so the camera or content name is used.
		if (fileName != null && fileName.length() == 0)
			fileName = null;
		
		// Clean the Subdir variable to be a proper path
		if (fileSubDir != null && fileSubDir.length() > 0) {
			// Examples: "a\b" becomes "/a/b/", and null or empty becomes "/".
			fileSubDir = fileSubDir.replace('\\', '/');	// Force to be formatted
			if (!fileSubDir.startsWith("/"))
				fileSubDir = "/" + fileSubDir;
			if (!fileSubDir.endsWith("/"))
				fileSubDir = fileSubDir + "/";	// Must end with "/"
		}
		else
			fileSubDir = "/";	// No special path
		
	}
	
}
