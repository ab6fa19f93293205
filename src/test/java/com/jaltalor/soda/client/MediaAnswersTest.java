package com.jaltalor.soda.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.jaltalor.soda.client.android.ScanditActivity;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroFormSelector;
import com.jaltalor.soda.client.micro.MicroFormTaskList;
import com.jaltalor.soda.common.response.GPSVariable;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.server.SurveyServer;
import com.mirasense.scanditsdk.ScanditSDKAutoAdjustingBarcodePicker;
import com.mirasense.scanditsdk.interfaces.ScanditSDKListener;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * One response answered with the device: a GPS fix, a photo from the camera, an audio recording,
 * a video and a scanned barcode; terminated, it is uploaded with its three files.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaAnswersTest extends ServerTestBase {

	/** The device's media store: scans files into content URIs and answers for their files. */
	public static class MediaStoreProvider extends ContentProvider {
		static final List<String> paths = new ArrayList<String>();

		static Uri add(String path) {
			paths.add(path);
			return Uri.parse("content://media/external/file/" + paths.size());
		}

		static String path(Uri uri) {
			return paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
		}

		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return scanned;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			cursor.addRow(new Object[] {path(uri)});
			return cursor;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(path(uri)), ParcelFileDescriptor.parseMode(mode));
		}

		public String getType(Uri uri) {
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path(uri).substring(path(uri).lastIndexOf('.') + 1));
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Installs an app that answers this action (camera, video recorder, gallery). */
	static void installApp(String action, String type) throws Exception {
		ComponentName app = new ComponentName("com.example.media", "com.example.media.App" + action.hashCode());
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (type != null) {
			filter.addDataType(type);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	/** The device as the media answers need it: media store, camera and video apps, microphone. */
	static void setUpDevice() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		installApp(MediaStore.ACTION_IMAGE_CAPTURE, null);
		installApp(MediaStore.ACTION_VIDEO_CAPTURE, null);
		installApp(Intent.ACTION_PICK, "image/*");
		// the microphone hears a steady 0x11, its 16-bit mono samples handed out at the rate of real
		// time from each recording's first read; players find any recording 2 s long
		Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> microphones = new ConcurrentHashMap<>();
		ShadowAudioRecord.setSourceProvider(record -> microphones.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
			private final long start = System.nanoTime();
			private long bytes;

			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				bytes += size;
				long wait = start + bytes * 500000000L / record.getSampleRate() - System.nanoTime();
				try {
					Thread.sleep(Math.max(0, wait / 1000000));
				} catch (InterruptedException e) {
				}
				Arrays.fill(buffer, offset, offset + size, (byte) 0x11);
				return size;
			}
		}));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** A new response by survey code, then the form picked in the form selector. */
	static ProgramDriver openForm(SurveyServer server, String form) throws Exception {
		ProgramDriver program = ProgramDriver.startSurvey(server, "GOOD");
		program.command("#163");
		program.waitFor(MicroFormSelector.class);
		program.tap(form);
		program.waitFor(MicroFormQuestion.class);
		return program;
	}

	static void waitForText(ProgramDriver program, String text) {
		for (int i = 0; i < 100 && !ProgramDriver.texts(ProgramDriver.current()).contains(text); i++) {
			program.run(100);
		}
		assertTrue(ProgramDriver.describe(ProgramDriver.current()), ProgramDriver.texts(ProgramDriver.current()).contains(text));
	}

	static ShadowActivity host(ProgramDriver program) {
		return shadowOf((Activity) program.activity.get());
	}

	@Test
	public void mediaAnswersAreSavedAndUploadedWithTheirFiles() throws Exception {
		setUpDevice();
		ProgramDriver program = openForm(server, "Location");

		// GPS: the question asks for a fix at once; the satellite fix arrives
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.8584);
		fix.setLongitude(2.2945);
		fix.setAccuracy(12);
		fix.setTime(System.currentTimeMillis());
		waitForText(program, "#373");
		// the receiver reports its fix each 100 ms, as it does once it has satellites
		for (int i = 0; i < 100 && !ProgramDriver.texts(ProgramDriver.current()).contains("#146"); i++) {
			shadowOf(locations).simulateLocation(fix);
			program.run(100);
		}
		waitForText(program, "#146");

		// Photo: the camera writes where it is told to, then returns
		program.command("#170");
		waitForText(program, "Take a photo of your street.");
		program.tap("#171");
		Intent camera = host(program).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(MediaStoreProvider.path(output))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		host(program).receiveResult(camera, Activity.RESULT_OK, null);
		waitForText(program, "#173");

		// Audio: record, stop, then play it in the player app
		program.command("#170");
		waitForText(program, "Describe your neighbourhood aloud.");
		program.tap("#127");
		program.run(600);
		program.tap("#155");
		waitForText(program, "#159");
		program.tap("#159");
		Intent player = host(program).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("audio/x-wav", player.getType());
		assertTrue(new File(player.getData().getPath()).length() > 44);

		// Video: the recorder returns its video's content URI
		program.command("#170");
		waitForText(program, "Film your front door.");
		program.tap("#189");
		Intent recorder = host(program).getNextStartedActivityForResult().intent;
		assertEquals(15000, recorder.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
		File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "VID_1.mp4");
		Files.write(video.toPath(), "video frames".getBytes("UTF-8"));
		host(program).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.add(video.getPath())));
		waitForText(program, "#191");

		// Barcode: the scanner reads a code (control characters are dropped)
		program.command("#170");
		waitForText(program, "Scan the barcode on your meter.");
		program.tap("#161");
		Intent scan = host(program).getNextStartedActivityForResult().intent;
		ActivityController<ScanditActivity> scanner = Robolectric.buildActivity(ScanditActivity.class, scan).setup();
		ScanditSDKAutoAdjustingBarcodePicker picker = (ScanditSDKAutoAdjustingBarcodePicker)
				((ViewGroup) scanner.get().findViewById(android.R.id.content)).getChildAt(0);
		((ScanditSDKListener) picker.getOverlayView().listeners.get(0)).didScanBarcode("\u00024006381333931\r", "EAN13");
		host(program).receiveResult(scan, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
		waitForText(program, "4006381333931");

		// Terminate: the response goes up with its files
		program.command("#175");
		program.tap("#97");
		program.waitFor(MicroFormTaskList.class);
		for (int i = 0; i < 100 && uploaded() == null; i++) {
			program.run(100);
		}
		assertNotNull(server.getCalls().toString(), uploaded());
		int responseID = uploaded().getResponseID();
		Hashtable<Integer, Variable> answers = new Hashtable<Integer, Variable>();
		DataInputStream vars = new DataInputStream(new ByteArrayInputStream(server.getVariables(responseID)));
		for (int n = vars.readInt(); n > 0; n--) {
			Variable var = new Variable();
			var.deserialize(vars);
			answers.put(var.getVariableID(), var);
		}
		GPSVariable gps = answers.get(13).asGPSVariable();
		assertEquals(48.8584, gps.getLatitude(), 1e-6);
		assertEquals(1, gps.getMethod());
		assertEquals("4006381333931", answers.get(17).asString());

		assertEquals("jpeg", answers.get(14).asString());
		Bitmap jpeg = BitmapFactory.decodeByteArray(file(answers.get(14)), 0, file(answers.get(14)).length);
		assertEquals(40, jpeg.getWidth());
		assertEquals(30, jpeg.getHeight());

		assertEquals("wav", answers.get(15).asString());
		byte[] wav = file(answers.get(15));
		assertWav(wav);

		assertEquals("mp4", answers.get(16).asString());
		assertArrayEquals("video frames".getBytes("UTF-8"), file(answers.get(16)));
	}

	/** The response of the survey code's task the server received, or null. */
	private Response uploaded() {
		for (Object response : server.getResponses()) {
			if (((Response) response).getTaskID() == 2) {
				return (Response) response;
			}
		}
		return null;
	}

	private byte[] file(Variable var) {
		byte[] file = server.getFile(var.getFileID());
		assertNotNull("file of variable " + var.getVariableID(), file);
		return file;
	}

	/** A PCM WAV file: RIFF header with its sizes, 16-bit mono format, then what the mic heard. */
	static void assertWav(byte[] wav) throws Exception {
		java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		assertEquals(wav.length - 8, b.getInt(4));
		assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
		assertEquals(16, b.getInt(16));
		assertEquals(1, b.getShort(20));
		assertEquals(1, b.getShort(22));
		int rate = b.getInt(24);
		assertTrue("rate " + rate, rate > 8000);
		assertEquals(rate * 2, b.getInt(28));
		assertEquals(2, b.getShort(32));
		assertEquals(16, b.getShort(34));
		assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
		assertEquals(wav.length - 44, b.getInt(40));
		assertTrue(wav.length > 44);
		assertEquals(0x11, wav[44]);
		assertEquals(0x11, wav[wav.length - 1]);
	}
}
