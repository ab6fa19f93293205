/*
 * Drives one form through its media items under Robolectric, reusing MediaAnswersTest's device
 * setup, form opening and text waits, and ProgramDriver's taps and commands. Each section starts
 * from the screen the one before it left, so their order matters. The image viewer is built from
 * the Intent that the host recorded. Gallery and barcode results are handed back through the host
 * ShadowActivity with receiveResult. The audio section confirms a deletion on a
 * MicroFormConfirmation screen. itemAfter searches the polish item list, and find searches the
 * Android view tree, both depth first.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jaltalor.soda.client.android.AndroidImageViewerActivity;
import com.jaltalor.soda.client.android.ScanditActivity;
import com.jaltalor.soda.client.micro.MicroFormConfirmation;
import com.jaltalor.soda.client.micro.MicroFormSelector;

import de.belrovo.polish.android.midlet.MidletBridge;
import de.belrovo.polish.ui.ImageItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The other ways through the media items: the web view form; the form's picture in the image
 * viewer and a photo from the gallery; an audio answer deleted; a barcode scan cancelled, then
 * failing.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaItemsTest extends ServerTestBase {

	@Test
	public void galleryViewerWebViewDeleteAndFailedScans() throws Exception {
		// The device is set up before the form is opened; host is the ShadowActivity that records
		// the intents the client starts.
		MediaAnswersTest.setUpDevice();
		ProgramDriver program = MediaAnswersTest.openForm(server, "Web view");
		ShadowActivity host = MediaAnswersTest.host(program);

		// Web view: the form's page opens over the form, and goes when the form is left
		ViewGroup overlay = ((MidletBridge) program.activity.get()).getCustomLayout();
		// The WebView is added to the custom layout some time after the form opens, so the program
		// runs in 100 ms steps, up to 50 times (about 5 s), until one is found.
		for (int i = 0; i < 50 && find(overlay, WebView.class) == null; i++) {
			program.run(100);
		}
		WebView web = find(overlay, WebView.class);
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		// Leaving the form with #160 must take the overlay away; the second loop gives the WebView
		// the same 5 s to go before asserting that it is gone.
		program.command("#160");
		MediaAnswersTest.waitForText(program, "How many people live in your household?");
		for (int i = 0; i < 50 && find(overlay, WebView.class) != null; i++) {
			program.run(100);
		}
		assertEquals(null, find(overlay, WebView.class));

		// The form's picture opens in the image viewer; its close icon closes it
		program.command("#163");
		program.waitFor(MicroFormSelector.class);
		program.tap("Photo");
		MediaAnswersTest.waitForText(program, "Take a photo of your street.");
		program.tap(itemAfter("Take a photo of your street.", ImageItem.class));
		// getNextStartedActivity takes the intent that the tap started; its path extra names the
		// picture file, which must be 83 bytes long.
		Intent view = host.getNextStartedActivity();
		File picture = new File(view.getStringExtra(AndroidImageViewerActivity.EXTRA_PATH));
		assertEquals(83, picture.length());
		// setup drives the viewer through create, start and resume, so its content view exists for
		// the searches below.
		ActivityController<AndroidImageViewerActivity> viewer = Robolectric.buildActivity(AndroidImageViewerActivity.class, view).setup();
		View page = viewer.get().findViewById(android.R.id.content);
		// The viewer shows the picture in a WebView through loadDataWithBaseURL, and the data must
		// hold the file's path directly followed by a single quote.
		assertTrue(shadowOf(find(page, WebView.class)).getLastLoadDataWithBaseURL().data.contains(picture.getPath() + "'"));
		// Clicking the first ImageView in the viewer's tree, its close icon, must finish the
		// activity.
		find(page, ImageView.class).performClick();
		assertTrue(viewer.get().isFinishing());

		// A photo chosen from the gallery
		program.tap("#172");
		// The pending request's intent is kept and passed back with receiveResult, so the client
		// can match the result to its own request.
		Intent gallery = host.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// A 20 by 10 green JPEG at quality 90 is written to the cache directory and registered
		// with MediaStoreProvider.add. The URI it returns becomes the result's data, as a gallery
		// pick would return it.
		File chosen = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_2.jpg");
		Bitmap photo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(chosen)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		host.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(MediaAnswersTest.MediaStoreProvider.add(chosen.getPath())));
		MediaAnswersTest.waitForText(program, "#173");
		// The picked file must still exist after the client has taken it as the answer.
		assertTrue("the gallery keeps its photo", chosen.exists());

		// Audio: a recording deleted leaves the capture button
		program.command("#170");
		MediaAnswersTest.waitForText(program, "Describe your neighbourhood aloud.");
		// Taps #127, lets the program run 300 ms, then taps #155. The answer then shows #190,
		// whose tap leads to a confirmation screen.
		program.tap("#127");
		program.run(300);
		program.tap("#155");
		MediaAnswersTest.waitForText(program, "#190");
		program.tap("#190");
		program.waitFor(MicroFormConfirmation.class);
		// The confirmation is accepted by reading its OK command's label from the screen, so the
		// test does not depend on what that label says.
		program.command(((MicroFormConfirmation) ProgramDriver.current()).getCommandOk().getLabel());
		MediaAnswersTest.waitForText(program, "#127");
		// After the deletion the screen shows #127 again and no longer shows #159.
		assertFalse(ProgramDriver.texts(ProgramDriver.current()).contains("#159"));

		// Barcode: cancelled in the scanner, nothing is kept; a failing scanner says so
		program.command("#170");
		MediaAnswersTest.waitForText(program, "Film your front door.");
		program.command("#170");
		MediaAnswersTest.waitForText(program, "Scan the barcode on your meter.");
		program.tap("#161");
		Intent scan = host.getNextStartedActivityForResult().intent;
		ActivityController<ScanditActivity> scanner = Robolectric.buildActivity(ScanditActivity.class, scan).setup();
		// Back in the scanner must give result code 3. That code and the scanner's result intent
		// are handed to the host, and after 300 ms no failure text may show.
		scanner.get().onBackPressed();
		assertEquals(3, shadowOf(scanner.get()).getResultCode());
		host.receiveResult(scan, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
		program.run(300);
		assertFalse(ProgramDriver.texts(ProgramDriver.current()).contains("Barcode capture failed"));
		program.tap("#161");
		scan = host.getNextStartedActivityForResult().intent;
		// The second scan returns result code 2 with no data, which the client must report as
		// "Barcode capture failed".
		host.receiveResult(scan, 2, null);
		MediaAnswersTest.waitForText(program, "Barcode capture failed");
	}

	/** The first item of this class after the item showing this text. */
	static <T extends Item> T itemAfter(String text, Class<T> type) {
		// Walks items in ProgramDriver.items order. after turns true at the first StringItem whose
		// text equals text, and stays true. An item of the type that comes before that text is
		// ignored, and a matching StringItem never returns itself.
		boolean after = false;
		for (Item item : ProgramDriver.items(ProgramDriver.current())) {
			if (item instanceof StringItem && text.equals(((StringItem) item).getText())) {
				after = true;
			} else if (after && type.isInstance(item)) {
				return type.cast(item);
			}
		}
		// A missing item fails the test here instead of returning null.
		throw new AssertionError("No " + type.getSimpleName() + " after " + text);
	}

	/** The first view of this class in the tree, or null. */
	static <T extends View> T find(View view, Class<T> type) {
		// The view itself is checked first, so a root of the wanted type is returned as is.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// The loop ends at once for a view that is not a ViewGroup. Children are searched in index
		// order, so the first hit under an earlier child wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
