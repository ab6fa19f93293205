/*
 * Writes a list holding one remove-response action with format version 4, reads the bytes back
 * into the same list, and checks the class of its first entry. This shows the action's kind
 * survives the saved form instead of coming back as a different action type.
 */
package com.jaltalor.soda.client.backgroundsync;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The pending actions are saved when the app pauses and read back at the next start. */
public class BackgroundSyncActionListTest {

	@Test
	public void aSavedPushRemovalComesBackAsARemoval() throws Exception {
		BackgroundSyncActionList list = new BackgroundSyncActionList(null);
		list.addAction(new BackgroundRemoveResponseAction(null, 10, 4));
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		list.serialize(new DataOutputStream(saved), 4);
		list.deserialize(new DataInputStream(new ByteArrayInputStream(saved.toByteArray())));
		assertEquals(BackgroundRemoveResponseAction.class, list.getList().get(0).getClass());
	}
}
