/*
 * Checks that tasks, responses, messages, project files and message queries come back unchanged
 * after being written to bytes with a DataOutputStream and read back, and most of them also after
 * being written as XML with Android's XmlSerializer and parsed with an XmlPullParser. Each test
 * builds sample objects, sends them through the helpers into fresh instances and compares every
 * field. fromBytes also requires that the whole buffer is consumed, so a field that is written but
 * never read fails the test. The Robolectric runner supplies android.util.Xml, and the last test
 * pins how IsoDate formats and parses timestamps.
 */
package com.jaltalor.soda.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kobjects.isodate.IsoDate;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import android.util.Xml;

import com.jaltalor.soda.common.project.Project;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.ProjectRevision;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;

/** The binary and XML forms that carry tasks, responses and messages between client and server. */
@RunWith(RobolectricTestRunner.class)
public class CommonModelTest {

	/**
	 * The 250 ms part shows whether millisecond precision survives; a timestamp parsed without
	 * milliseconds comes out 250 ms earlier than START.
	 */
	private static final Date START = IsoDate.stringToDate("2026-03-01T08:30:00.250Z", IsoDate.DATE_TIME);

	private static byte[] toBytes(BinarySerializable object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The 4 is the layout version passed to serialize; dynamicProjectFileRoundTrips writes
		// version 1 directly instead.
		object.serialize(new DataOutputStream(bytes), 4);
		return bytes.toByteArray();
	}

	private static void fromBytes(BinarySerializable object, byte[] data) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// deserialize takes no version argument, yet the tests feed it both version 4 and version
		// 1 blocks.
		object.deserialize(in);
		// Zero bytes left means deserialize read exactly what serialize wrote; leftover bytes
		// would point to a field that was skipped on reading.
		assertEquals("every byte read back", 0, in.available());
	}

	private static String toXml(XmlSerializable object) throws Exception {
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		object.serialize(serializer);
		// Flushing before reading the writer makes sure buffered output is in the returned string.
		serializer.flush();
		return writer.toString();
	}

	/**
	 * With onRootTag the parser is moved to the first start tag, which is how Message and
	 * ProjectFile are parsed here; TaskList and ResponseList are handed a parser still at the
	 * document start.
	 */
	private static XmlPullParser parser(String xml, boolean onRootTag) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		if (onRootTag) {
			parser.nextTag();
		}
		return parser;
	}

	/**
	 * Builds tasks 11 and 12: task 11 is a respond task with project 101 and component IDs 1001,
	 * 2001 and 3001; task 12 is a backcheck with project 102 and 1002, 2002 and 3002.
	 */
	private static TaskList sampleTasks() {
		TaskList tasks = new TaskList();
		for (int i = 1; i <= 2; i++) {
			Task task = new Task();
			task.setTaskID(10 + i);
			task.setType(i == 1 ? Task.TYPE_RESPOND : Task.TYPE_BACKCHECK);
			task.setName("Task " + i);
			task.setDescription("About task " + i);
			task.setStart(START);
			task.setSurveyCode("CODE" + i);
			task.setProjectDownloadStatus(Task.PROJECT_DOWNLOAD_STATUS_COMPLETED);
			Project project = new Project();
			project.setProjectID(100 + i);
			project.setProjectName("Project " + i);
			project.setProjectOwnerUsername("owner");
			task.setProject(project);
			ProjectRevision revision = new ProjectRevision();
			revision.setRevision(i);
			revision.setRevisionName("Revision " + i);
			revision.setRevisionOwnerUsername("owner");
			revision.setVariablesComponentID(1000 + i);
			revision.setCategoriesComponentID(2000 + i);
			revision.setUserInterfaceComponentID(3000 + i);
			task.setProjectRevision(revision);
			tasks.addTask(task);
		}
		return tasks;
	}

	/**
	 * The binary form keeps the project download status but the XML form does not, so an XML copy
	 * comes back with NONE instead of COMPLETED.
	 */
	private static void assertSampleTasks(TaskList tasks, boolean binary) {
		assertEquals(2, tasks.getNumTasks());
		for (int i = 1; i <= 2; i++) {
			// Tasks are found by task ID, so the check does not depend on the order the list keeps
			// them in.
			Task task = tasks.getTask(10 + i);
			assertEquals(i == 1 ? Task.TYPE_RESPOND : Task.TYPE_BACKCHECK, task.getType());
			assertEquals("Task " + i, task.getName());
			assertEquals("About task " + i, task.getDescription());
			assertEquals(START, task.getStart());
			// No end date is ever set, so both forms must give back null rather than some default
			// date.
			assertNull(task.getEnd());
			assertEquals("CODE" + i, task.getSurveyCode());
			assertEquals(binary ? Task.PROJECT_DOWNLOAD_STATUS_COMPLETED : Task.PROJECT_DOWNLOAD_STATUS_NONE,
					task.getProjectDownloadStatus());
			assertEquals(100 + i, task.getProject().getProjectID());
			assertEquals("Project " + i, task.getProject().getProjectName());
			ProjectRevision revision = task.getProjectRevision();
			assertEquals(i, revision.getRevision());
			assertEquals(1000 + i, revision.getVariablesComponentID());
			assertEquals(2000 + i, revision.getCategoriesComponentID());
			assertEquals(3000 + i, revision.getUserInterfaceComponentID());
		}
	}

	@Test
	public void tasksWithProjectAndRevisionRoundTrip() throws Exception {
		TaskList binary = new TaskList();
		fromBytes(binary, toBytes(sampleTasks()));
		assertSampleTasks(binary, true);

		TaskList xml = new TaskList();
		xml.parse(parser(toXml(sampleTasks()), false));
		assertSampleTasks(xml, false);
	}

	@Test
	public void responsesRoundTrip() throws Exception {
		ResponseList responses = new ResponseList();
		for (int i = 1; i <= 2; i++) {
			Response response = new Response();
			response.setResponseID(500 + i);
			response.setProjectID(101);
			response.setTaskID(11);
			response.setClientID(i);
			response.setState(i);
			response.setName("Response " + i);
			response.setExternalID("EXT-" + i);
			response.setCreated(START);
			// Response 501 is modified one minute after START and response 502 two minutes after,
			// so each gets its own timestamp.
			response.setModified(new Date(START.getTime() + i * 60000L));
			response.setColour("#FF000" + i);
			responses.addResponse(response);
		}

		ResponseList binary = new ResponseList();
		fromBytes(binary, toBytes(responses));
		ResponseList xml = new ResponseList();
		xml.parse(parser(toXml(responses), false));

		// Both lists face the same checks, so the binary and the XML forms must each carry every
		// one of these fields.
		for (ResponseList list : new ResponseList[] { binary, xml }) {
			assertEquals(2, list.getNumResponses());
			for (int i = 1; i <= 2; i++) {
				Response response = list.getResponse(500 + i);
				assertEquals(101, response.getProjectID());
				assertEquals(11, response.getTaskID());
				assertEquals(i, response.getClientID());
				assertEquals(i, response.getState());
				assertEquals("Response " + i, response.getName());
				assertEquals("EXT-" + i, response.getExternalID());
				assertEquals(START, response.getCreated());
				assertEquals(new Date(START.getTime() + i * 60000L), response.getModified());
				assertEquals("#FF000" + i, response.getColour());
			}
		}
	}

	@Test
	public void messagesRoundTrip() throws Exception {
		MessageList messages = new MessageList();
		for (int i = 1; i <= 2; i++) {
			Message message = new Message();
			message.setMessageID(i);
			message.setSenderUserName("sender" + i);
			message.setRecipients("worker");
			message.setCreated(START);
			message.setStatus(i - 1);
			message.setSubject("Subject " + i);
			// The angle brackets and ampersand check that the body is escaped in XML and restored
			// exactly.
			message.setBody("Body <" + i + "> & more");
			messages.addMessage(message);
		}
		MessageList binary = new MessageList();
		fromBytes(binary, toBytes(messages));
		assertEquals(2, binary.getNumMessages());

		for (int i = 1; i <= 2; i++) {
			Message xml = new Message();
			// Each message is written and parsed on its own, so in this test the list as a whole
			// goes only through the binary form.
			xml.parse(parser(toXml(messages.getMessage(i)), true));
			for (Message message : new Message[] { binary.getMessage(i), xml }) {
				assertEquals(i, message.getMessageID());
				assertEquals("sender" + i, message.getSenderUserName());
				assertEquals("worker", message.getRecipients());
				assertEquals(START, message.getCreated());
				assertEquals(i - 1, message.getStatus());
				assertEquals("Subject " + i, message.getSubject());
				assertEquals("Body <" + i + "> & more", message.getBody());
			}
		}
	}

	@Test
	public void twoMessagesAreSorted() {
		MessageList messages = new MessageList();
		for (int id : new int[] {2, 1}) {
			Message message = new Message();
			message.setMessageID(id);
			messages.addMessage(message);
		}
		// Messages 2 and 1 are added in that order; after sorting by ID with this comparator, the
		// plain enumeration starts with ID 1, so the sort changes the order the list keeps.
		messages.getMessages((a, b) -> ((Message) a).getMessageID() - ((Message) b).getMessageID());
		assertEquals(1, ((Message) messages.getMessages().nextElement()).getMessageID());
	}

	@Test
	public void dynamicProjectFileRoundTrips() throws Exception {
		ProjectFile file = new ProjectFile(7, 0, 3, "codes.txt");
		file.setSize(33);
		file.setDynamic(true);
		ProjectFile xml = new ProjectFile();
		// The XML copy is parsed starting at the file's root tag.
		xml.parse(parser(toXml(file), true));

		// a block written in the version 1 layout, with its two date placeholders
		ByteArrayOutputStream version1 = new ByteArrayOutputStream();
		// Reading this block back through fromBytes shows that deserialize consumes the whole
		// version 1 layout.
		file.serialize(new DataOutputStream(version1), 1);
		ProjectFile binary = new ProjectFile();
		fromBytes(binary, version1.toByteArray());
		for (ProjectFile copy : new ProjectFile[] {xml, binary}) {
			// Beyond equality, filename, size and the dynamic flag are checked one by one, so they
			// must survive both forms whatever equals compares.
			assertEquals(file, copy);
			assertEquals("codes.txt", copy.getFilename());
			assertEquals(33, copy.getSize());
			assertTrue(copy.isDynamic());
		}
	}

	@Test
	public void messageQueryRoundTrips() throws Exception {
		MessageQuery query = new MessageQuery();
		query.setLastMessageID(42);
		query.setAgeInHours(24);
		query.setUnread(true);
		MessageQuery copy = new MessageQuery();
		fromBytes(copy, toBytes(query));
		assertEquals(42, copy.getLastMessageID());
		assertEquals(24, copy.getAgeInHours());
		assertTrue(copy.isUnread());
		// Setting unread to true leaves isRead false, so the two flags read as opposites.
		assertTrue(!copy.isRead());
	}

	@Test
	public void isoDatesAreUtcWithMillisAndAcceptOffsets() {
		// Formatting gives UTC with a Z suffix and keeps the 250 ms.
		assertEquals("2026-03-01T08:30:00.250Z", IsoDate.dateToString(START, IsoDate.DATE_TIME));
		// 10:30 at +02:00 is 08:30 UTC; with no fraction given, the result is START minus 250 ms.
		assertEquals(START.getTime() - 250,
				IsoDate.stringToDate("2026-03-01T10:30:00+02:00", IsoDate.DATE_TIME).getTime());
		assertEquals(START.getTime() - 250,
				IsoDate.stringToDate("2026-03-01T08:30:00Z", IsoDate.DATE_TIME).getTime());
		// A suffix that is neither Z nor a numeric offset raises a RuntimeException whose message
		// includes the text it could not read.
		try {
			IsoDate.stringToDate("2026-03-01T08:30:00 GMT", IsoDate.DATE_TIME);
			fail("an unknown suffix is refused");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("GMT"));
		}
	}
}
