/*
 * Logs in as checker, whose task list holds the backcheck response Visit 8000, and follows
 * downloads from the test server. The sync check is set before the first sync, with an update URL
 * on the server's own port. The test views the Photo form's photo, then fetches and plays the
 * recording. From home it then downloads and installs the update. The intents the app starts are
 * read from the host activity's shadow, and the files they point to are compared with what the
 * server sent.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroFormSelector;
import com.jaltalor.soda.client.micro.MicroFormTaskList;
import com.jaltalor.soda.client.micro.MicroFormTaskResponseList;
import com.jaltalor.soda.server.SurveyServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Downloads from the server: a backcheck response's photo viewed and its recording fetched and
 * played; then the app update the sync check offers, fetched and handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends ServerTestBase {

	@Test
	public void backcheckFilesAndAppUpdateAreDownloaded() throws Exception {
		ProgramDriver.storeSetting("SODA-USERNAME", "checker");
		ProgramDriver.storeSetting("SODA-PASSWORD", "secret");
		ProgramDriver program = new ProgramDriver(false).startHome();
		program.useServer(server);
		server.setSyncCheck(600, "http://127.0.0.1:" + server.getPort() + SurveyServer.APP_UPDATE);
		program.tap("#279");
		program.waitFor(MicroFormMessage.class);
		program.tap("#92");
		program.waitFor(MicroFormTaskList.class);

		// The backcheck response: its photo is shown from the server
		program.tap("Household survey");
		program.waitFor(MicroFormTaskResponseList.class);
		program.tap("Visit 8000");
		program.waitFor(MicroFormQuestion.class);
		program.command("#163");
		program.waitFor(MicroFormSelector.class);
		program.tap("Photo");
		program.waitFor(MicroFormQuestion.class);
		MediaAnswersTest.waitForText(program, "#205");
		program.tap("#205");
		program.waitFor(MicroFormMessage.class);
		// The photo fetch is logged as a call to /SODA/f.go answered 200, and #25 must not be
		// among the screen's texts.
		assertTrue(server.getCalls().toString(), server.getCalls().contains("/SODA/f.go 200"));
		assertFalse(ProgramDriver.texts(ProgramDriver.current()).contains("#25"));
		program.tap("#92");

		// its recording is downloaded, then played in the player app
		program.waitFor(MicroFormQuestion.class);
		program.command("#170");
		MediaAnswersTest.waitForText(program, "#153");
		program.tap("#153");
		MediaAnswersTest.waitForText(program, "#159");
		program.tap("#159");
		Intent player = MediaAnswersTest.host(program).getNextStartedActivity();
		assertEquals("audio/x-wav", player.getType());
		// The player gets a file URI. Its 108 bytes are the 44-byte header that
		// MediaAnswersTest.assertWav checks, plus 64 bytes of data.
		byte[] wav = Files.readAllBytes(new File(player.getData().getPath()).toPath());
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		assertEquals(108, wav.length);

		// The app update: downloaded from home, then installed
		program.command("#175");
		program.tap("#96");
		program.waitFor(MicroFormTaskList.class);
		MediaAnswersTest.waitForText(program, "#267");
		program.tap("#267");
		program.waitFor(MicroFormMessage.class);
		program.tap("#39");
		MediaAnswersTest.waitForText(program, "#40");
		program.tap("#40");
		Intent install = MediaAnswersTest.host(program).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's file must equal APP_UPDATE_BYTES byte for byte.
		assertArrayEquals(SurveyServer.APP_UPDATE_BYTES, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}
}
