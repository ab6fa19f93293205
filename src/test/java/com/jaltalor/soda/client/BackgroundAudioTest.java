/*
 * Runs survey RECORD with a prepared recording device and watches BackgroundAudioRecorder's
 * capture flag across both forms. It then completes the response and waits for the upload to reach
 * the test server. Finally it decodes the uploaded variables, fetches the files of those whose
 * value is "wav", and checks each length against the time that recording was allowed to run.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.android.BackgroundAudioRecorder;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroFormTaskList;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Background audio from form scripts (survey code RECORD): the first form's recording runs until
 * its OnExit stops it, the closing one ends by itself at its 3 s limit, and both go up with the
 * response as WAV files.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundAudioTest extends ServerTestBase {

	/** Seconds of sound in a 16-bit mono WAV file. */
	private static double seconds(byte[] wav) {
		// WAV's canonical header is 44 bytes, with the little-endian sample rate at offset 24. At
		// 2 bytes per sample, 176444 bytes at 22050 Hz give 176400 / 2 / 22050 = 4.0 s.
		return (wav.length - 44) / 2.0 / ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getInt(24);
	}

	@Test
	public void scriptsRecordUntilStoppedAndUntilTheLimit() throws Exception {
		MediaAnswersTest.setUpDevice();
		ProgramDriver program = ProgramDriver.startSurvey(server, "RECORD");
		BackgroundAudioRecorder recorder = ((AndroidMidlet) AndroidMidlet.getMidlet()).getBackgroundAudioRecorder();
		// Recording is already running once the first form shows.
		assertTrue(recorder.isCapturing());
		// Staying 2 s on the first form is what makes the talk at least 2 s long in the final
		// check.
		program.run(2000);

		// Next: OnExit stops the talk and starts the closing, which stops itself
		ResponseListTest.next(program);
		program.waitFor(MicroFormQuestion.class);
		MessagesTest.waitForText(program, "Any last words? The next 3 seconds are recorded.");
		assertTrue(recorder.isCapturing());
		// The wait is capped at 20 s, so a recording that never stops fails the next assertion
		// instead of hanging the test.
		for (long end = System.currentTimeMillis() + 20000; recorder.isCapturing() && System.currentTimeMillis() < end;) {
			program.run(100);
		}
		assertFalse("the limited recording goes on", recorder.isCapturing());

		program.command("#175");
		program.tap("#97");
		program.waitFor(MicroFormTaskList.class);
		Response uploaded = null;
		// Up to 100 rounds of 100 ms for the upload, picking the response by its task ID.
		for (int i = 0; i < 100 && uploaded == null; i++) {
			program.run(100);
			for (Object response : server.getResponses()) {
				if (((Response) response).getTaskID() == 5) {
					uploaded = (Response) response;
				}
			}
		}
		// On failure, the server's call log shows what was actually sent.
		assertNotNull(server.getCalls().toString(), uploaded);
		Hashtable<Integer, byte[]> files = new Hashtable<Integer, byte[]>();
		DataInputStream vars = new DataInputStream(new ByteArrayInputStream(server.getVariables(uploaded.getResponseID())));
		// The variable data starts with a count, followed by that many serialized Variables.
		for (int n = vars.readInt(); n > 0; n--) {
			Variable var = new Variable();
			var.deserialize(vars);
			if ("wav".equals(var.asString())) {
				files.put(var.getVariableID(), server.getFile(var.getFileID()));
			}
		}
		// Exactly two recordings are expected, keyed by variable ID 3 for the talk and 4 for the
		// closing.
		assertEquals(files.keySet().toString(), 2, files.size());
		MediaAnswersTest.assertWav(files.get(3));
		MediaAnswersTest.assertWav(files.get(4));
		// the talk lasted as long as the first form showed; the closing, its limit (3 s and one more)
		assertTrue("talk " + seconds(files.get(3)), seconds(files.get(3)) >= 2);
		// The upper bound of 6 s catches a recording that ran past its limit.
		assertTrue("closing " + seconds(files.get(4)), seconds(files.get(4)) >= 3.9 && seconds(files.get(4)) < 6);
	}
}
