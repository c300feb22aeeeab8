package com.MidaTra.Plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.northwind.planner.android.HostFiles;
import com.unity3d.player.UnityPlayer;
import com.unity3d.plugin.TextOverlayK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<ImagePicker> picker;

	private ImagePickerData data(int maxW, int maxH) {
		ImagePickerData data = new ImagePickerData();
		data.gameobj = "Game";
		data.callback = "OnPicked";
		data.maxW = maxW;
		data.maxH = maxH;
		return data;
	}

	/** The game's call, then the ImagePicker activity that it starts, up to its chooser. */
	private Intent pick(ImagePickerData data) {
		// The picker's intent is taken from the game's next started activity, so the game activity
		// has to be set up before selectImage runs.
		Activity game = Robolectric.buildActivity(TextOverlayK.class).setup().get();
		ImagePicker.selectImage(data);
		// The picker is built from the intent the game started, so it gets the data only through
		// that intent's extras.
		picker = Robolectric.buildActivity(ImagePicker.class, shadowOf(game).getNextStartedActivity()).setup();
		return shadowOf(picker.get()).getNextStartedActivityForResult().intent;
	}

	/** Answers the chooser, then lets Android destroy the finished picker. */
	private void answer(Intent chooser, int resultCode, Intent reply) {
		shadowOf(picker.get()).receiveResult(chooser, resultCode, reply);
		// The tests expect exactly one message even after destroy, so a second send while
		// finishing would fail them.
		picker.pause().stop().destroy();
	}

	private Intent picked(File file) {
		return new Intent().setData(Uri.fromFile(file));
	}

	private List<String> sent() {
		List<String> messages = new ArrayList<>();
		// UnitySendMessage logs each message under this tag, so this log is the list of messages
		// the game received.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			messages.add(item.msg);
		return messages;
	}

	private String saved(String name) {
		// The picker saves its copy under the picked file's name in the app's external files
		// folder.
		return picker.get().getExternalFilesDir(null).getAbsolutePath() + "/" + name;
	}

	private File picture(String name, int width, int height) throws Exception {
		return HostFiles.writePicture(new File(folder.getRoot(), name).getPath(), width, height,
				Color.RED, CompressFormat.JPEG);
	}

	@Test
	public void picksAPictureAndSendsTheDownscaledCopy() throws Exception {
		Intent chooser = pick(data(100, 100));
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A null component means the chooser wraps an implicit intent that the system answers.
		assertNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent());
		answer(chooser, Activity.RESULT_OK, picked(picture("pic.jpg", 400, 200)));

		String path = saved("pic.jpg");
		assertEquals(List.of("Game.OnPicked(" + path + ")"), sent());
		BitmapFactory.Options o = HostFiles.bounds(path);
		assertEquals("image/jpeg", o.outMimeType);
		// A 400x200 picture in a 100x100 box keeps its 2:1 aspect, which gives 100x50.
		assertEquals(100, o.outWidth);
		assertEquals(50, o.outHeight);
	}

	@Test
	public void cancelSendsEmptyOnce() {
		Intent chooser = pick(data(100, 100));
		// The answer goes to the chooser intent opened before recreation, and it must still give a
		// single message.
		picker.recreate();	// rotated while the chooser is open
		answer(chooser, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("Game.OnPicked()"), sent());
	}

	@Test
	public void fileThatIsNoPictureSendsEmptyOnce() throws Exception {
		File notes = folder.newFile("notes.txt");
		Files.writeString(notes.toPath(), "no picture");
		answer(pick(data(100, 100)), Activity.RESULT_OK, picked(notes));
		assertEquals(List.of("Game.OnPicked()"), sent());
	}

	@Test
	public void negativeCompressionWritesPngNamedByAContentUriWithNoPath() throws Exception {
		ImagePickerData data = data(100, 100);
		// A negative compression gives PNG. This content URI has no file path, so the name is its
		// last segment "7" plus ".png".
		data.compression = -1;
		Intent chooser = pick(data);
		Uri content = Uri.parse("content://media/external/images/media/7");
		byte[] bytes = Files.readAllBytes(picture("pic.jpg", 40, 20).toPath());
		shadowOf(picker.get().getContentResolver()).registerInputStreamSupplier(content,
				() -> new ByteArrayInputStream(bytes));
		answer(chooser, Activity.RESULT_OK, new Intent().setData(content));
		assertEquals("image/png", HostFiles.bounds(saved("7.png")).outMimeType);
	}

	@Test
	public void bestFitFitsIntoTheBox() throws Exception {
		ImagePickerData data = data(100, 100);
		data.bestFit = true;
		answer(pick(data), Activity.RESULT_OK, picked(picture("pic.jpg", 150, 80)));
		BitmapFactory.Options o = HostFiles.bounds(saved("pic.jpg"));
		assertEquals(100, o.outWidth);
		// 150x80 fitted into 100x100 gives 100 by 80*100/150 = 53.3, cut to 53.
		assertEquals(53, o.outHeight);
	}

	@Test
	public void cameraResultReadsTheFileUri() throws Exception {
		ImagePickerData data = data(1024, 1024);
		data.showCamera = true;
		data.fileSubDir = "/camera/";
		Intent chooser = pick(data);
		File shot = picture("shot.jpg", 30, 20);
		// No camera runs, so the shot is put where data.fileUri points once pick has filled it in.
		// The camera reply carries no data, hence the null reply.
		Files.copy(shot.toPath(), new File(data.fileUri.getPath()).toPath());
		answer(chooser, Activity.RESULT_OK, null);

		// The message names the camera file itself, and 30 px is within the 1024 box.
		assertEquals(List.of("Game.OnPicked(" + data.fileUri.getPath() + ")"), sent());
		assertEquals(30, HostFiles.bounds(data.fileUri.getPath()).outWidth);
	}
}
