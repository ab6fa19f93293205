/*
 * Stores the English locale so the first start goes straight to the licence, then taps #70. A
 * security manager turns System.exit into an ExitCalled carrying the status, which must be 0.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jaltalor.soda.client.micro.MicroFormLicense;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Declining the EULA ends the program. */
@RunWith(RobolectricTestRunner.class)
public class LicenseDeclinedTest {

	/**
	 * As a SecurityException it may be thrown from checkExit, and it propagates out of the tap
	 * into the test.
	 */
	static class ExitCalled extends SecurityException {
		final int status;

		ExitCalled(int status) {
			this.status = status;
		}
	}

	@Test
	@SuppressWarnings("removal")
	public void declineQuits() throws Exception {
		ProgramDriver.storeSetting("SODA_SETTING_SELECTED_LOCALE", "eng");
		ProgramDriver program = new ProgramDriver(false).start();
		program.waitFor(MicroFormLicense.class);
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, so only exit is intercepted.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new ExitCalled(status);
			}
		});
		try {
			program.tap("#70");
			fail("declining the licence must end the program");
		} catch (ExitCalled exit) {
			assertEquals(0, exit.status);
		} finally {
			// Restoring in finally removes the replacement even when an assertion fails, so it
			// never reaches later tests.
			System.setSecurityManager(previous);
		}
	}
}
