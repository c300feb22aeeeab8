package com.northwind.planner.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.MidaTra.Plugin.ImagePicker;
import com.MidaTra.Plugin.ImagePickerData;
import com.unity3d.player.UnityPlayer;
import com.unity3d.plugin.TextOverlayK;
import com.unity3d.resize.FileResize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Does Unity's part for a run from the README, and prints what each job gives back:
 * mvn -q test -Dtest=UnityHostExample -Dimage=PICTURE [-DmaxW=N -DmaxH=N -Dtext=TEXT]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	private static String describe(File file) {
		BitmapFactory.Options o = HostFiles.bounds(file.getPath());
		return file + ": " + o.outWidth + "x" + o.outHeight + " " + o.outMimeType + ", " + file.length() + " bytes";
	}

	@Test
	public void run() throws Exception {
		// -Dimage is required. Without it, new File(null) throws.
		File image = new File(System.getProperty("image"));
		Activity game = Robolectric.buildActivity(TextOverlayK.class).setup().get();

		// Picking: the game's call, then Android starts the picker and the system picker answers
		ImagePickerData data = new ImagePickerData();
		data.gameobj = "Game";
		data.callback = "OnImagePicked";
		// getInteger falls back to the data's own default when the property is unset or not a
		// number.
		data.maxW = Integer.getInteger("maxW", data.maxW);
		data.maxH = Integer.getInteger("maxH", data.maxH);
		ImagePicker.selectImage(data);
		ActivityController<ImagePicker> picker = Robolectric.buildActivity(ImagePicker.class,
				shadowOf(game).getNextStartedActivity()).setup();
		ShadowActivity chooser = shadowOf(picker.get());
		chooser.receiveResult(chooser.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(image)));
		picker.pause().stop().destroy();
		// Only the first message is read, since one pick sends one message.
		String message = ShadowLog.getLogsForTag(UnityPlayer.TAG).get(0).msg;
		System.out.println("UnitySendMessage " + message);
		// The path is what lies between the first '(' and the closing ')'. It is empty when
		// picking failed.
		String path = message.substring(message.indexOf('(') + 1, message.length() - 1);
		if (path.isEmpty()) {
			System.out.println("No picture: stopping");
			return;
		}
		System.out.println("Picked " + describe(new File(path)));

		// Gallery save of the game's screenshot, and the text over the game
		File screenshot = new File(HostFiles.FILES + "screenshot.png");
		screenshot.getParentFile().mkdirs();
		// Files.copy throws if the target exists, so a screenshot left by an earlier run stops
		// this one.
		Files.copy(image.toPath(), screenshot.toPath());
		// The gallery is listed before install so that the saved file can be found by difference.
		List<String> before = HostFiles.names(HostFiles.GALLERY);
		TextOverlayK.install(0, 0, 1280, 752);
		// Removing the screenshot and its empty folders lets the next run copy again.
		HostFiles.remove(screenshot);
		List<String> saved = HostFiles.names(HostFiles.GALLERY);
		saved.removeAll(before);
		for (String name : saved)
			System.out.println("Saved " + describe(new File(HostFiles.GALLERY, name)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		TextOverlayK.setText(System.getProperty("text", "Hello"), 24);
		ViewGroup content = game.findViewById(android.R.id.content);
		// The overlay is the last child of the content view, and the text is its first child, as
		// TextOverlayKTest checks.
		TextView text = (TextView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		System.out.println("Overlay text: " + text.getText() + " at " + text.getTextSize() + "px");

		// Letterboxing
		File input = new File(HostFiles.FILES + "test/test.jpg");
		input.getParentFile().mkdirs();
		Files.copy(image.toPath(), input.toPath());
		FileResize.install(0, 0, 1280, 752);
		// Only the input is deleted. test2.jpg stays beside it and is described below.
		input.delete();
		System.out.println("Resized " + describe(new File(input.getParent(), "test2.jpg")));
	}
}
