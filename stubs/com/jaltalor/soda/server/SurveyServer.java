// Stand-in for the survey server the client syncs with: a small HTTP server on 127.0.0.1 that
// speaks the SODAComms protocol of client/micro/MicroSyncManager (API level 5). It loads its users,
// tasks, survey codes, messages and sample project from sample-data.xml and keeps in memory what
// clients send.
package com.jaltalor.soda.server;

import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.LoginCheckItem;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;
import com.jaltalor.soda.common.MessageQuery;
import com.jaltalor.soda.common.SyncCheckItem;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.TaskQuery;
import com.jaltalor.soda.common.XmlSerializable;
import com.jaltalor.soda.common.project.FormGroup;
import com.jaltalor.soda.common.project.Language;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.micro.project.MicroCategory2;
import com.jaltalor.soda.micro.project.MicroFormGroup2;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.CRC32;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every reply echoes X-Soda-Cookie and carries an exact Content-Length and X-Soda-Crc32; error
 * replies have no body. Bodies are the common classes' binary form (version 4); UI, CATS and
 * VARDEFS are the raw component records the client stores.
 */
public class SurveyServer
{
	private static final String PATH = "/SODAComms/";
	private static final String LICENSE = "Sample terms of use of the survey service.";
	/** Where the app update is served, and its bytes (a stand-in package). */
	public static final String APP_UPDATE = "/SODAClientUpdate/SODA.apk";
	public static final byte[] APP_UPDATE_BYTES = "PK sample app update".getBytes();

	private HttpServer m_http;
	private final Hashtable m_passwords = new Hashtable();	// username -> password
	private final Hashtable m_userTasks = new Hashtable();	// username -> Vector of task IDs
	private final Hashtable m_newTasks = new Hashtable();	// username -> Vector of task IDs assigned since its last TASKS
	private final Hashtable m_newMessages = new Hashtable();	// username -> Vector of message IDs since its last MESSAGES
	private final Vector m_managed = new Vector();			// usernames of managed users
	private final Hashtable m_tasks = new Hashtable();		// task ID -> Task
	private final Hashtable m_codes = new Hashtable();		// survey code -> {task ID, error code or 0}
	private final Hashtable m_blobs = new Hashtable();		// "UI/pid/rev", "FILE/pid/fid", "VARS/rid"... -> byte[]
	private final Hashtable m_inbox = new Hashtable();		// username -> Vector of Message
	private final Hashtable m_responses = new Hashtable();	// response ID -> Response
	private final Hashtable m_files = new Hashtable();		// response file ID -> ByteArrayOutputStream
	private final Hashtable m_fileIDs = new Hashtable();	// "rid/vid/index" -> response file ID
	private final Vector m_sent = new Vector();
	private final Vector m_certificates = new Vector();
	private final Vector m_pushes = new Vector();
	private final Vector m_calls = new Vector();
	private Hashtable m_deviceInfo = new Hashtable();
	private int m_syncFrequency;
	private String m_appUpdateURL = "";
	private String m_failing = "";
	private int m_responseID = 10;	// the client treats IDs under 10 as not yet issued
	private int m_messageID = 0;

	/** Loads sample-data.xml from beside this class. */
	public SurveyServer() throws Exception
	{
		XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
		p.setInput(SurveyServer.class.getResourceAsStream("sample-data.xml"), "UTF-8");
		p.nextTag();
		while (p.nextTag() == XmlPullParser.START_TAG)
		{
			String tag = p.getName();
			if (tag.equals("USER"))
			{
				String user = p.getAttributeValue(null, "name");
				m_passwords.put(user, p.getAttributeValue(null, "password"));
				m_userTasks.put(user, new Vector());
				String[] ids = p.getAttributeValue(null, "tasks").split(",");
				for (int i = 0; i < ids.length; i++)
					assignTask(user, Integer.parseInt(ids[i].trim()));
				if ("true".equals(p.getAttributeValue(null, "managed")))
					m_managed.addElement(user);
				p.nextTag();
			}
			else if (tag.equals("CODE"))
			{
				String error = p.getAttributeValue(null, "error");
				m_codes.put(p.getAttributeValue(null, "code").toUpperCase(), new int[] {
						Integer.parseInt(p.getAttributeValue(null, "task")), error == null ? 0 : Integer.parseInt(error) });
				p.nextTag();
			}
			else if (tag.equals("SYNCCHECK"))
			{
				m_syncFrequency = Integer.parseInt(p.getAttributeValue(null, "frequency"));
				p.nextTag();
			}
			else if (tag.equals("TASK"))
			{
				Task task = new Task();
				task.parse(p);
				m_tasks.put(Integer.valueOf(task.getTaskID()), task);
			}
			else if (tag.equals("RESPONSE"))	// an open response already on the server, e.g. to backcheck
			{
				Response response = new Response();
				response.parse(p);
				m_responses.put(Integer.valueOf(response.getResponseID()), response);
				Task task = (Task)m_tasks.get(Integer.valueOf(response.getTaskID()));
				task.setOpenResponses(task.getOpenResponses() + 1);	// tasks tell the client what to fetch
			}
			else if (tag.equals("VARS"))
				loadVariables(p);
			else if (tag.equals("MESSAGE"))
			{
				String user = p.getAttributeValue(null, "user");
				Message message = new Message();
				message.parse(p);
				addMessage(user, message);
			}
			else
				loadProject(p);
		}
	}

	/**
	 * Reads a PROJECTDATA element: USERINTERFACE, VARIABLES and CATEGORIES become the records
	 * served by UI, VARDEFS and CATS; each FILE holds a project file's text, or its bytes in
	 * base64 with encoding="base64".
	 */
	private void loadProject(XmlPullParser p) throws Exception
	{
		String pid = p.getAttributeValue(null, "pid");
		String key = "/" + pid + "/" + p.getAttributeValue(null, "rev");
		while (p.nextTag() == XmlPullParser.START_TAG)
		{
			String tag = p.getName();
			if (tag.equals("FILE"))
			{
				String file = "FILE/" + pid + "/" + p.getAttributeValue(null, "fileID");
				boolean base64 = "base64".equals(p.getAttributeValue(null, "encoding"));
				String text = p.nextText();
				m_blobs.put(file, base64 ? java.util.Base64.getMimeDecoder().decode(text) : text.getBytes("UTF-8"));
				continue;
			}
			// The UI record is languages, groups, files; the others are just their list.
			Vector languages = new Vector(), items = new Vector(), files = new Vector();
			while (p.nextTag() == XmlPullParser.START_TAG)
			{
				String t = p.getName();
				if (t.equals("LANGUAGES") || t.equals("RESOURCES"))
				{
					while (p.nextTag() == XmlPullParser.START_TAG)
						(t.equals("LANGUAGES") ? languages : files).addElement(parse(p, 0));
				}
				else
					items.addElement(parse(p, items.size() + 1));
			}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(b);
			boolean ui = tag.equals("USERINTERFACE");
			if (ui)
				write(out, languages);
			write(out, items);
			if (ui)
				write(out, files);
			m_blobs.put((ui ? "UI" : tag.equals("VARIABLES") ? "VARDEFS" : "CATS") + key, b.toByteArray());
		}
	}

	/**
	 * Reads a VARS element: the VAR elements of the response rid become its variables record;
	 * each FILE holds the base64 bytes of its variable vid's file.
	 */
	private void loadVariables(XmlPullParser p) throws Exception
	{
		String rid = p.getAttributeValue(null, "rid");
		Vector vars = new Vector();
		while (p.nextTag() == XmlPullParser.START_TAG)
		{
			if (p.getName().equals("FILE"))
			{
				Integer fileID = Integer.valueOf(m_files.size() + 1);
				m_fileIDs.put(rid + "/" + p.getAttributeValue(null, "vid") + "/1", fileID);
				m_files.put(fileID, new ByteArrayOutputStream());
				((ByteArrayOutputStream)m_files.get(fileID)).write(java.util.Base64.getMimeDecoder().decode(p.nextText()));
				continue;
			}
			Variable var = new Variable();
			var.parse(p);
			vars.addElement(var);
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		write(new DataOutputStream(b), vars);
		m_blobs.put("VARS/" + rid, b.toByteArray());
	}

	/** Parses one element of a project component with its common class; order numbers form groups. */
	private static BinarySerializable parse(XmlPullParser p, int order) throws Exception
	{
		String t = p.getName();
		XmlSerializable item = t.equals("LANGUAGE") ? new Language() : t.equals("RESOURCE") ? new ProjectFile()
				: t.equals("VARDEF") ? new VariableDefinition() : t.equals("CLIST") ? new MicroCategory2() : new MicroFormGroup2();
		if (item instanceof FormGroup)
			((FormGroup)item).setOrder(order);
		item.parse(p);
		return (BinarySerializable)item;
	}

	private static void write(DataOutputStream out, Vector items) throws IOException
	{
		out.writeInt(items.size());
		for (int i = 0; i < items.size(); i++)
			((BinarySerializable)items.elementAt(i)).serialize(out, 4);
	}

	/** Listens on 127.0.0.1 at the given port, or at any free port for 0. */
	public void start(int port) throws IOException
	{
		m_http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		m_http.createContext("/", x -> serve(x));
		m_http.start();
	}

	public int getPort()
	{
		return m_http.getAddress().getPort();
	}

	public void stop()
	{
		m_http.stop(0);
	}

	private void serve(HttpExchange x) throws IOException
	{
		Headers h = x.getRequestHeaders();
		String path = x.getRequestURI().getPath();
		String op = path.startsWith(PATH) ? path.substring(PATH.length()) : path;
		byte[] in = x.getRequestBody().readAllBytes();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int code;
		synchronized (this)
		{
			try
			{
				code = op.equals("/SODA/f.go") ? file(x.getRequestURI().getRawQuery(), new DataOutputStream(b))
						: reply(op, h, in, new DataOutputStream(b));
			}
			catch (Exception e)
			{
				code = 400;
			}
			m_calls.addElement(op + " " + code);
		}
		byte[] body = code == 200 ? b.toByteArray() : new byte[0];
		Headers r = x.getResponseHeaders();
		if (h.getFirst("X-Soda-Cookie") != null)
			r.set("X-Soda-Cookie", h.getFirst("X-Soda-Cookie"));
		if (op.equals("API"))
			r.set("X-Soda-Api", "5");
		r.set("X-Soda-Crc32", crc(body));
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			x.getResponseBody().write(body);
		x.close();
	}

	/** A response file as its link fetches it (backcheck downloads): f.go?r=&v=&i=&u=&p=... */
	private int file(String query, DataOutputStream out) throws IOException
	{
		Hashtable q = new Hashtable();
		String[] pairs = query.split("&");
		for (int i = 0; i < pairs.length; i++)
			q.put(pairs[i].substring(0, pairs[i].indexOf('=')), java.net.URLDecoder.decode(pairs[i].substring(pairs[i].indexOf('=') + 1), "UTF-8"));
		if (m_passwords.get(q.get("u")) == null || !m_passwords.get(q.get("u")).equals(q.get("p")))
			return 401;
		Integer fileID = (Integer)m_fileIDs.get(q.get("r") + "/" + q.get("v") + "/" + q.get("i"));
		if (fileID == null)
			return 404;
		out.write(((ByteArrayOutputStream)m_files.get(fileID)).toByteArray());
		return 200;
	}

	/** Handles one operation, writing the 200 body to out; returns the status code. */
	private int reply(String op, Headers h, byte[] in, DataOutputStream out) throws Exception
	{
		if (op.equals(m_failing))
			return 500;
		if (op.equals("/SODAClientUpdate/license.html"))	// the terms page (MicroFormLicense)
		{
			out.write(LICENSE.getBytes("UTF-8"));
			return 200;
		}
		if (op.equals(APP_UPDATE))	// the new app a sync check can offer (AndroidDownloadManager)
		{
			out.write(APP_UPDATE_BYTES);
			return 200;
		}
		String crc = h.getFirst("X-Soda-Crc32");
		if (crc != null && !crc.equals(crc(in)))
			return 400;
		DataInputStream din = new DataInputStream(new ByteArrayInputStream(in));
		String user = h.getFirst("X-Soda-Username");
		if (!op.equals("API") && !op.equals("CREATEDEVICECERTIFICATE") && !op.equals("CREATEANONUSER")
				&& (user == null || m_passwords.get(user) == null || !m_passwords.get(user).equals(h.getFirst("X-Soda-Password"))))
			return 401;
		Vector tasks = user == null ? null : (Vector)m_userTasks.get(user);
		switch (op)
		{
		case "API":
		case "CHECKDEVICECERTIFICATE":
		case "CREATERESPONSEIDCHECK":
		case "SAVERESPONSECHECK":
		case "SAVERESPONSEFILECHECK":
			return 200;
		case "LOGIN":
			LoginCheckItem login = new LoginCheckItem();
			login.setManagedUser(m_managed.contains(user));
			login.serialize(out, 4);
			return 200;
		case "CREATEDEVICECERTIFICATE":
			String certificate = "CERT" + (m_certificates.size() + 1);
			m_certificates.addElement(certificate);
			out.writeUTF(certificate);
			return 200;
		case "CREATEANONUSER":
			user = "anon" + (m_passwords.size() + 1);
			String password = Long.toHexString(System.nanoTime());
			m_passwords.put(user, password);
			m_userTasks.put(user, new Vector());
			out.writeUTF(user);
			out.writeUTF(password);
			return 200;
		case "REDEEMTASKINVITE":
			int[] invite = (int[])m_codes.get(param(h, "code").toUpperCase());
			if (invite == null || invite[1] != 0)
				return invite == null ? 404 : invite[1];
			if (!tasks.contains(Integer.valueOf(invite[0])))
				assignTask(user, invite[0]);
			out.writeInt(invite[0]);
			return 200;
		case "TASKS":
			new TaskQuery().deserialize(din);
			perUser(m_newTasks, user).removeAllElements();
			TaskList list = new TaskList();
			for (Enumeration e = tasks.elements(); e.hasMoreElements();)
				list.addTask((Task)m_tasks.get(e.nextElement()));
			list.serialize(out, 4);
			return 200;
		case "TASK":
			if (!tasks.contains(num(h, "tid")))
				return 404;
			((Task)m_tasks.get(num(h, "tid"))).serialize(out, 4);
			perUser(m_newTasks, user).removeElement(num(h, "tid"));
			return 200;
		case "UI":
		case "CATS":
		case "VARDEFS":
			return blob(op + "/" + param(h, "pid") + "/" + param(h, "rev"), out);
		case "PROJECTFILE":
			return blob("FILE/" + param(h, "pid") + "/" + param(h, "fid"), out);
		case "USERCANCELTASK":
			tasks.removeElement(num(h, "tid"));
			perUser(m_newTasks, user).removeElement(num(h, "tid"));
			return 200;
		case "RESPONSES":
			ResponseList responses = new ResponseList();
			for (Enumeration e = m_responses.elements(); e.hasMoreElements();)
			{
				Response response = (Response)e.nextElement();
				if (response.getTaskID() == num(h, "tid").intValue() && response.getState() == 1)
					responses.addResponse(response);
			}
			responses.serialize(out, 4);
			return 200;
		case "RESPONSE":
			if (m_responses.get(num(h, "rid")) == null)
				return 404;
			((Response)m_responses.get(num(h, "rid"))).serialize(out, 4);
			return 200;
		case "VARS":
			return blob("VARS/" + param(h, "rid"), out);
		case "CREATERESPONSEID":
			out.writeInt(m_responseID++);
			return 200;
		case "APPENDRESPONSEFILE":
			String fileKey = param(h, "rid") + "/" + param(h, "vid") + "/" + param(h, "i");
			Integer fileID = (Integer)m_fileIDs.get(fileKey);
			if (fileID == null)
			{
				fileID = Integer.valueOf(m_files.size() + 1);
				m_fileIDs.put(fileKey, fileID);
				m_files.put(fileID, new ByteArrayOutputStream());
			}
			ByteArrayOutputStream file = (ByteArrayOutputStream)m_files.get(fileID);
			if (num(h, "pos").intValue() == 0)
				file.reset();
			if (file.size() != num(h, "pos").intValue())
				return 400;
			file.write(in);
			out.writeInt(fileID.intValue());
			return 200;
		case "SAVERESPONSE":
			Response saved = new Response();
			saved.deserialize(din);
			m_responses.put(Integer.valueOf(saved.getResponseID()), saved);
			m_blobs.put("VARS/" + saved.getResponseID(), din.readAllBytes());
			int count = 0;
			for (Enumeration e = m_responses.elements(); e.hasMoreElements();)
				if (((Response)e.nextElement()).getTaskID() == saved.getTaskID())
					count++;
			out.writeInt(count);
			return 200;
		case "MESSAGES":
			MessageQuery query = new MessageQuery();
			query.deserialize(din);
			perUser(m_newMessages, user).removeAllElements();
			MessageList messages = new MessageList();
			for (Enumeration e = inbox(user).elements(); e.hasMoreElements();)
			{
				Message message = (Message)e.nextElement();
				if (message.getMessageID() > query.getLastMessageID())
					messages.addMessage(message);
			}
			messages.serialize(out, 4);
			return 200;
		case "MESSAGE":
			for (Enumeration e = inbox(user).elements(); e.hasMoreElements();)
			{
				Message message = (Message)e.nextElement();
				if (message.getMessageID() == num(h, "mid").intValue())
				{
					message.serialize(out, 4);
					perUser(m_newMessages, user).removeElement(num(h, "mid"));
					return 200;
				}
			}
			return 404;
		case "SENDMESSAGE":
			Message sent = new Message();
			sent.deserialize(din);
			m_sent.addElement(sent);
			return 200;
		case "SYNCCHECK":
			SyncCheckItem check = new SyncCheckItem();
			check.setFrequency(m_syncFrequency);
			check.setAppUpdateURL(m_appUpdateURL);
			check.setMissingMessages(!perUser(m_newMessages, user).isEmpty());
			check.setMissingProjects(!perUser(m_newTasks, user).isEmpty());
			check.serialize(out, 4);
			return 200;
		case "DEVICEINFO":
			m_deviceInfo = new Hashtable();
			for (String name : h.keySet())
				if (name.toLowerCase().startsWith("x-soda-"))
					m_deviceInfo.put(name.substring(7).toLowerCase(), h.getFirst(name));
			return 200;
		case "PUSHRECEIVED":
			m_pushes.addElement(num(h, "pid"));
			return 200;
		}
		return 404;
	}

	private int blob(String key, DataOutputStream out) throws IOException
	{
		byte[] data = (byte[])m_blobs.get(key);
		if (data == null)
			return 404;
		out.write(data);
		return 200;
	}

	/** A request parameter, sent as the header X-Soda-name (header names ignore case). */
	private static String param(Headers h, String name)
	{
		return h.getFirst("X-Soda-" + name);
	}

	private static Integer num(Headers h, String name)
	{
		return Integer.valueOf(param(h, name));
	}

	/** Integer.toHexString of the zlib CRC-32, as the client computes it: "0" for no bytes. */
	private static String crc(byte[] data)
	{
		CRC32 crc = new CRC32();
		crc.update(data);
		return Integer.toHexString((int)crc.getValue());
	}

	private Vector inbox(String user)
	{
		return perUser(m_inbox, user);
	}

	/** A user's list in one of the tables kept per user, made empty when there is none yet. */
	private static Vector perUser(Hashtable table, String user)
	{
		Vector list = (Vector)table.get(user);
		if (list == null)
			table.put(user, list = new Vector());
		return list;
	}

	/** Puts a message in a user's inbox under the next message ID; the sync check reports it until fetched. */
	public synchronized void addMessage(String user, Message message)
	{
		message.setMessageID(++m_messageID);
		inbox(user).addElement(message);
		perUser(m_newMessages, user).addElement(Integer.valueOf(m_messageID));
	}

	/** Assigns a task to a user; the sync check reports it until the user fetches TASKS or that task. */
	public synchronized void assignTask(String user, int taskID)
	{
		((Vector)m_userTasks.get(user)).addElement(Integer.valueOf(taskID));
		perUser(m_newTasks, user).addElement(Integer.valueOf(taskID));
	}

	/** Makes every request of this operation (e.g. "UI") fail with 500, as a broken server would. */
	public synchronized void setFailing(String op)
	{
		m_failing = op;
	}

	/** How often SYNCCHECK asks the client to check again (seconds), and the app update it offers ("" for none). */
	public synchronized void setSyncCheck(int frequency, String appUpdateURL)
	{
		m_syncFrequency = frequency;
		m_appUpdateURL = appUpdateURL;
	}

	/** Every request so far as "OP code", e.g. "LOGIN 401", in order. */
	public synchronized Vector getCalls()
	{
		return (Vector)m_calls.clone();
	}

	/** The responses received by SAVERESPONSE, and those the sample data holds. */
	public synchronized Vector getResponses()
	{
		return new Vector(m_responses.values());
	}

	/** The variables record sent with a response, or null. */
	public synchronized byte[] getVariables(int responseID)
	{
		return (byte[])m_blobs.get("VARS/" + responseID);
	}

	/** The bytes received for a response file ID, or null. */
	public synchronized byte[] getFile(int fileID)
	{
		ByteArrayOutputStream file = (ByteArrayOutputStream)m_files.get(Integer.valueOf(fileID));
		return file == null ? null : file.toByteArray();
	}

	/** The messages received by SENDMESSAGE. */
	public synchronized Vector getSentMessages()
	{
		return (Vector)m_sent.clone();
	}

	/** The X-Soda-* headers of the last DEVICEINFO, keyed by lower-case parameter name ("hid", "bl"...). */
	public synchronized Hashtable getDeviceInfo()
	{
		return m_deviceInfo;
	}

	/** The push IDs confirmed by PUSHRECEIVED. */
	public synchronized Vector getPushesReceived()
	{
		return (Vector)m_pushes.clone();
	}
}
