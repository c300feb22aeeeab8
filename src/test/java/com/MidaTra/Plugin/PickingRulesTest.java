package com.MidaTra.Plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickingRulesTest {

	/**
	 * This is the same trip through intent extras that the data makes from the game to the picker
	 * activity.
	 */
	private ImagePickerData roundTrip(ImagePickerData data) {
		Intent intent = new Intent();
		data.ToExtras(intent);
		ImagePickerData read = new ImagePickerData();
		read.FromExtras(intent);
		return read;
	}

	@Test
	public void extrasRoundTripWithCleanUps() {
		ImagePickerData data = new ImagePickerData();
		data.gameobj = "Game";
		data.callback = "OnPicked";
		data.bestFit = true;
		data.showCamera = true;
		data.fileSubDir = "pics\\sub";
		data.fileName = "";
		data.fileUri = Uri.parse("file:///sdcard/shot.jpg");
		data.type = "image/png";
		data.dialog = null;
		data.maxW = 0;
		data.maxH = -5;
		data.compression = -1;

		ImagePickerData read = roundTrip(data);
		assertEquals("Game", read.gameobj);
		assertEquals("OnPicked", read.callback);
		assertTrue(read.bestFit && read.showCamera);
		// Backslashes become slashes, and the folder gets a leading and a trailing slash. An empty
		// folder gives "/".
		assertEquals("/pics/sub/", read.fileSubDir);
		assertNull(read.fileName);
		assertEquals(data.fileUri, read.fileUri);
		assertEquals("image/png", read.type);
		// A null dialog reads back as "Open Image".
		assertEquals("Open Image", read.dialog);
		// A zero or negative maximum reads back as 1024.
		assertEquals(1024, read.maxW);
		assertEquals(1024, read.maxH);
		assertEquals(-1, read.compression);

		data.fileSubDir = "";
		assertEquals("/", roundTrip(data).fileSubDir);
	}

	@Test
	public void scaledDimensionKeepsTheAspectRatio() {
		Dimension wide = Dimension.getScaledDimension(3000, 1000, 1000, 1000);
		assertEquals(1000, wide.width);
		// 3000x1000 in a 1000 box gives 1000 by 1000*1000/3000 = 333.3, cut to 333. 500x2000 gives
		// 250x1000.
		assertEquals(333, wide.height);
		Dimension tall = Dimension.getScaledDimension(500, 2000, 1000, 1000);
		assertEquals(250, tall.width);
		assertEquals(1000, tall.height);
	}
}
