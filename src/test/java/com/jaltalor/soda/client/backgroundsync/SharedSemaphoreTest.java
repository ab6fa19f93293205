/*
 * A release before lock must let lock return; the 5-second timeout fails the test if it blocks.
 */
package com.jaltalor.soda.client.backgroundsync;

import org.junit.Test;

/** The engine queues work, then waits on the semaphore: a worker may finish first. */
public class SharedSemaphoreTest {

	@Test(timeout = 5000)
	public void releaseBeforeLockIsNotLost() {
		SharedSemaphore semaphore = new SharedSemaphore();
		semaphore.release();
		semaphore.lock();
	}
}
