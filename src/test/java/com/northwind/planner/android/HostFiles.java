package com.northwind.planner.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Files that the game leaves for the plugin, written and removed as the game would. */
public class HostFiles {

	/** The game's files folder, where the plugin reads its inputs. */
	public static final String FILES = "/storage/emulated/0/Android/data/com.northwind.planner.android/files/";

	/** The gallery folder where TextOverlayK.install saves. */
	public static final File GALLERY = new File("/storage/emulated/0/DCIM/Northwind/");

	/** The names of the files in a folder; none when it is missing. */
	public static List<String> names(File dir) {
		// A missing folder gives an empty list, so before and after lists can still be compared.
		// The list is mutable, so callers can use removeAll.
		return new ArrayList<>(Arrays.asList(dir.exists() ? dir.list() : new String[0]));
	}

	/** Writes a picture of one colour, making its folder. */
	public static File writePicture(String path, int width, int height, int color,
			Bitmap.CompressFormat format) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 keeps JPEG loss low. PNG ignores the quality value.
			bitmap.compress(format, 100, out);
		}
		return file;
	}

	/** The bounds and type of a picture file, without its pixels. */
	public static BitmapFactory.Options bounds(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only bounds are decoded. For a file that is no picture, outWidth stays -1 and
		// outMimeType null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	/** Removes the file, then each folder above it that is left empty. */
	public static void remove(File file) {
		// delete fails on a folder that still has files, which stops the climb and keeps shared
		// folders. It also stops at once if the file is missing.
		while (file != null && file.delete())
			file = file.getParentFile();
	}
}
