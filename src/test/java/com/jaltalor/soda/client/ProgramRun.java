package com.jaltalor.soda.client;

import com.jaltalor.soda.client.micro.MicroFormLanguage;
import com.jaltalor.soda.client.micro.MicroFormLicense;
import com.jaltalor.soda.client.micro.MicroFormTaskList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the program as Android does and prints each screen it
 * shows (class, texts, commands). On a first start it picks English and accepts the EULA, as a
 * person would, and it stops once the home screen is up.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramRun {

	@Test
	public void run() {
		ProgramDriver program = new ProgramDriver(true).start();
		while (!(ProgramDriver.current() instanceof MicroFormTaskList)) {
			if (ProgramDriver.current() instanceof MicroFormLanguage && !ProgramDriver.texts(ProgramDriver.current()).isEmpty()) {
				program.pick(0);
			} else if (ProgramDriver.current() instanceof MicroFormLicense) {
				program.tap("#69");
			}
			program.run(200);
		}
		program.run(1000);
	}
}
