package com.unity3d.resize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.northwind.planner.android.HostFiles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileResizeTest {

	/**
	 * These fixed paths are where FileResize reads its input and writes its output.
	 */
	private final File input = new File(HostFiles.FILES + "test/test.jpg");
	private final File output = new File(HostFiles.FILES + "test/test2.jpg");

	@After
	public void removeWritten() {
		output.delete();
		HostFiles.remove(input);
	}

	/** Letterboxes a picture of the given size; the point given must come out black. */
	private void letterbox(int width, int height, int blackX, int blackY) throws Exception {
		HostFiles.writePicture(input.getPath(), width, height, Color.RED, CompressFormat.JPEG);
		// The box is 1280x752, about 1.70:1.
		FileResize.install(0, 0, 1280, 752);

		Bitmap out = BitmapFactory.decodeFile(output.getPath());
		assertEquals(1280, out.getWidth());
		assertEquals(752, out.getHeight());
		int black = out.getPixel(blackX, blackY);
		// JPEG only keeps colours roughly, so pixels are checked against thresholds.
		assertTrue(Color.red(black) < 30 && Color.green(black) < 30 && Color.blue(black) < 30);
		// The centre always lies on the picture.
		int middle = out.getPixel(640, 376);
		assertTrue(Color.red(middle) > 220 && Color.green(middle) < 40 && Color.blue(middle) < 40);
	}

	@Test
	public void tallAndWidePicturesAreLetterboxed() throws Exception {
		Robolectric.buildActivity(FileResize.class).setup();
		// 200x400 scaled to height 752 is 376 wide and centred, so x=100 is in the band beside it.
		letterbox(200, 400, 100, 376);	// tall: black beside it
		// 400x100 scaled to width 1280 is 320 high, which leaves 216 px above it, so y=100 is
		// black.
		letterbox(400, 100, 640, 100);	// wide: black above it
		// At 1.33:1, below 1.70, the height limits: 752 high and about 1003 wide, so x=100 is in
		// the band.
		letterbox(400, 300, 100, 376);	// wide but too high: black beside it
	}

	@Test
	public void noPictureWritesNothing() throws Exception {
		Robolectric.buildActivity(FileResize.class).setup();
		// A missing input must not throw and must write nothing.
		FileResize.install(0, 0, 1280, 752);	// no test.jpg
		assertFalse(output.exists());
		input.getParentFile().mkdirs();
		Files.writeString(input.toPath(), "no picture");
		FileResize.install(0, 0, 1280, 752);
		assertFalse(output.exists());
	}
}
