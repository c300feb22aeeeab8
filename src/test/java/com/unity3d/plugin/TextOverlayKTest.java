package com.unity3d.plugin;

import static org.junit.Assert.assertEquals;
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
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextOverlayKTest {

	private final List<File> written = new ArrayList<>();
	private List<String> before;
	private Activity game;

	@Before
	public void screenshot() throws Exception {
		written.add(HostFiles.writePicture(HostFiles.FILES + "screenshot.png", 640, 376, Color.BLUE,
				CompressFormat.PNG));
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
		assertEquals(1, names.size());
		File file = new File(HostFiles.GALLERY, names.get(0));
		written.add(file);
		return file;
	}

	@Test
	public void installSavesTheScreenshotToTheGallery() {
		TextOverlayK.install(0, 0, 1280, 752);

		File jpeg = saved();
		assertTrue(jpeg.getName().matches("P_\\d{8}_\\d{6}\\.JPG"));
		BitmapFactory.Options o = HostFiles.bounds(jpeg.getPath());
		assertEquals("image/jpeg", o.outMimeType);
		assertEquals(1280, o.outWidth);
		assertEquals(752, o.outHeight);
		List<Intent> broadcasts = shadowOf(game.getApplication()).getBroadcastIntents();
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
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
				game.getResources().getDisplayMetrics()), text.getTextSize(), 0.01f);
	}
}
