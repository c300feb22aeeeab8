package com.unity3d.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.northwind.planner.android.HostFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextOverlayKTest {

	/**
	 * Every file written here is removed after each test, together with any folders it leaves
	 * empty.
	 */
	private final List<File> written = new ArrayList<>();
	private List<String> before;
	private Activity game;

	@Before
	public void screenshot() throws Exception {
		written.add(HostFiles.writePicture(HostFiles.FILES + "screenshot.png", 640, 376, Color.BLUE,
				CompressFormat.PNG));
		// Listing the gallery before the game starts lets saved() ignore files already there.
		before = HostFiles.names(HostFiles.GALLERY);
		game = Robolectric.buildActivity(TextOverlayK.class).setup().get();
	}

	@After
	public void removeWritten() {
		written.forEach(HostFiles::remove);
	}

	/** The file that install saved in the gallery. */
	private File saved() {
		List<String> names = HostFiles.names(HostFiles.GALLERY);
		names.removeAll(before);
		// Exactly one new file has to appear in the gallery.
		assertEquals(1, names.size());
		File file = new File(HostFiles.GALLERY, names.get(0));
		written.add(file);
		return file;
	}

	@Test
	public void installSavesTheScreenshotToTheGallery() {
		TextOverlayK.install(0, 0, 1280, 752);

		File jpeg = saved();
		// The name is P_ followed by eight date digits, an underscore, six time digits and .JPG.
		assertTrue(jpeg.getName().matches("P_\\d{8}_\\d{6}\\.JPG"));
		BitmapFactory.Options o = HostFiles.bounds(jpeg.getPath());
		assertEquals("image/jpeg", o.outMimeType);
		// The 640x376 screenshot comes out at the 1280x752 given to install.
		assertEquals(1280, o.outWidth);
		assertEquals(752, o.outHeight);
		List<Intent> broadcasts = shadowOf(game.getApplication()).getBroadcastIntents();
		// The first broadcast asks the media scanner to index the saved file.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
		assertEquals(Uri.fromFile(jpeg), broadcasts.get(0).getData());
		assertEquals("保存完了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void setTextShowsTheTextOverTheGame() {
		TextOverlayK.install(0, 0, 1280, 752);
		saved();
		TextOverlayK.setText("Hello", 24);

		ViewGroup content = game.findViewById(android.R.id.content);
		ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		TextView text = (TextView) overlay.getChildAt(0);
		assertEquals("Hello", text.getText().toString());
		// The size is given in sp, so it is compared in pixels for the same display metrics.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
				game.getResources().getDisplayMetrics()), text.getTextSize(), 0.01f);
	}

	/** Installs, which must save, broadcast and show nothing. */
	private void savesNothing() {
		TextOverlayK.install(0, 0, 1280, 752);
		assertEquals(before, HostFiles.names(HostFiles.GALLERY));
		assertTrue(shadowOf(game.getApplication()).getBroadcastIntents().isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failuresSaveAndShowNothing() throws Exception {
		File screenshot = written.get(0);
		// First a screenshot that is no picture, then no screenshot at all.
		Files.writeString(screenshot.toPath(), "no picture");
		savesNothing();
		screenshot.delete();
		savesNothing();

		// A folder stands where the gallery file would be written
		HostFiles.writePicture(screenshot.getPath(), 64, 38, Color.BLUE, CompressFormat.PNG);
		long now = System.currentTimeMillis();
		// Names for three seconds cover the clock ticking over before install takes its timestamp.
		for (int second = 0; second < 3; second++) {
			File blocked = new File(HostFiles.GALLERY, "P_"
					+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(now + 1000L * second)) + ".JPG");
			blocked.mkdirs();
			written.add(blocked);
		}
		// Taken again so the blocking folders are not counted as saved.
		before = HostFiles.names(HostFiles.GALLERY);
		savesNothing();
	}
}
