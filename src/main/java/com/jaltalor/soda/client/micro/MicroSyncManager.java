/*
 * Carries the client's sync operations to a server over HTTP, one request per operation, on a
 * connection shared in m_conn. open() must run first: it creates m_conn, sends a probe request and
 * records the server API level in m_serverAPI, and close() then discards m_conn. That level
 * decides how initSODAHTTPRequest and sendRequestHelper build each request: the method, whether
 * credentials and parameters travel as headers or as parameters, and whether a random cookie is
 * sent and must come back unchanged. Bodies that are sent carry a CRC32 header, and bodies that
 * are received are copied through CRC32InputStream and checked against the server's CRC32 header
 * and the content length. Each operation turns HTTP status codes into the client's exception types
 * and always calls endRequest in a finally block.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.BrandManager;
import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.ClientSyncManager;
import com.jaltalor.soda.client.ClientUtils;
import com.jaltalor.soda.client.micro.comms.DefaultConnection;
import com.jaltalor.soda.client.micro.comms.HttpRequest;
import com.jaltalor.soda.client.micro.comms.HttpResponse;
import com.jaltalor.soda.client.micro.comms.OkHttpConnection;
import com.jaltalor.soda.client.micro.comms.ServerUnavailableException;
import com.jaltalor.soda.common.AuthenticationException;
import com.jaltalor.soda.common.AuthorizationException;
import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.DeviceDisabledException;
import com.jaltalor.soda.common.DoesNotExistException;
import com.jaltalor.soda.common.ExpiredException;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.LoginCheckItem;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;
import com.jaltalor.soda.common.MessageQuery;
import com.jaltalor.soda.common.OverQuotaException;
import com.jaltalor.soda.common.SyncCheckItem;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.TaskQuery;
import com.jaltalor.soda.common.project.Project;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;
import com.jaltalor.soda.micro.project.MicroCategories2;
import com.jaltalor.soda.micro.project.MicroUserInterface2;
import com.jaltalor.soda.micro.project.MicroVariableDefinitions2;
import com.jaltalor.soda.micro.response.MicroFlushVariables;

import de.belrovo.polish.util.base64.Base64;
import de.belrovo.polish.util.zip.ZipHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Sync manager for the micro client. Every server operation follows the same pattern: build, send,
 * switch on the status code, verify, then endRequest. Apart from downloadResource, every operation
 * uses m_conn, so callers must call open() first and must not have called close() since.
 */
public class MicroSyncManager extends ClientSyncManager
{
	/**
	 * Path prefix that initSODAHTTPRequest puts in front of each operation name, so "TASK" becomes
	 * the resource "/SODAComms/TASK".
	 */
	public static final String SERVICE_CONTEXT = "/SODAComms/";
	/**
	 * API level assumed before the probe in open() replaces it. Because it is 5, the probe request
	 * is itself checked as API 3 or above, which means the cookie check runs on it.
	 */
	private static final int SERVER_API_DEFAULT = 5;
	/**
	 * Largest number of bytes sent in a single APPENDRESPONSEFILE request, 262144 bytes.
	 */
	private static final int TRANSFER_BUFFER_SIZE = 256 * 1024; // 256K
	/**
	 * Connection shared by every request method. It is created in open(), set to null in close(),
	 * and read directly by each method with no null check.
	 */
	private DefaultConnection m_conn;
	/**
	 * Becomes true in open() once a proxy username is configured. No code in this class sets it
	 * back to false, so it stays true for the life of this manager.
	 */
	private boolean m_proxy = false;
	private String m_proxyAuthorization = "";
	/**
	 * Server API level read from the X-Soda-Api header during open(). Level 3 and above turns on
	 * cookies, POST and parameters sent as headers. Level 5 and above turns on the three check*
	 * calls.
	 */
	private int m_serverAPI = SERVER_API_DEFAULT;
	/**
	 * Reported by getConnectionType() and sent as the "ct" parameter in uploadDeviceInfo. In this
	 * class it is only ever the initial 0.
	 */
	protected int m_lastConnectionType = 0;
	/**
	 * Starts at construction time, so isOnlineJ2ME() returns the initial false without probing for
	 * the first 30 seconds.
	 */
	private long m_lastIsOnlineCheckedTimeJ2ME = System.currentTimeMillis();
	private boolean m_isOnlineJ2ME = false;

	public MicroSyncManager(ClientContext context)
	{
		super(context);
	}

	/**
	 * Tests reachability at most once every 30 seconds by running a full open() probe, and caches
	 * the result. Between probes it returns the cached value. Any exception from open(), not only
	 * an IOException, counts as offline.
	 */
	@Override
	public boolean isOnlineJ2ME()
	{
		// Example: the last check was at t=100000 ms and now is t=125000 ms. The difference is
		// 25000, which is below 30000, so the cached value is returned without a network call.
		if ((System.currentTimeMillis() - m_lastIsOnlineCheckedTimeJ2ME) >= 30000)
		{
			try
			{
				open();
				m_isOnlineJ2ME = true;
			}
			catch (Exception e) {
				m_isOnlineJ2ME = false;
			}
			finally
			{
				m_lastIsOnlineCheckedTimeJ2ME = System.currentTimeMillis();
				// Always closes the probe connection, even after a successful open(). A caller
				// that needs m_conn afterwards must call open() again.
				try { close(); } catch (IOException e1) { /* ignore */ }
			}
		}

		return m_isOnlineJ2ME;
	}

	/**
	 * Returns only the value cached by the last isOnlineJ2ME() probe and never touches the
	 * network, so it stays false until a probe has succeeded.
	 */
	@Override
	public boolean isOnline()
	{
		return m_isOnlineJ2ME;
	}

	@Override
	public int getConnectionType()
	{
		return m_lastConnectionType;
	}

	/**
	 * Factory for the transport, used by open() and downloadResource. A subclass can override it
	 * to supply another DefaultConnection.
	 */
	protected DefaultConnection createConnection()
	{
		return new OkHttpConnection();
	}

	/**
	 * Guards against replies that were not produced for this request. initSODAHTTPRequest puts a
	 * random 15-character X-Soda-Cookie on each request, and the server must echo exactly that
	 * value. A reply with no cookie or a different cookie throws an IOException. Below API 3 no
	 * cookie is sent, so no check is made.
	 */
	private void checkCookie(HttpRequest request, HttpResponse response) throws IOException
	{
		if (m_serverAPI >= 3)
		{
			String clientCookie = request.getHeader("X-Soda-Cookie");
			String serverCookie = response.getHeader("X-Soda-Cookie");

			if ((serverCookie == null) || (!serverCookie.equals(clientCookie)))
				throw new IOException("Connection error. Server returned incorrect cookie.");
		}
	}
	
	/**
	 * Replaces m_conn with a new connection, sets up proxy credentials, then probes the server to
	 * learn its API level. m_serverAPI is reset to the default before the probe so that the value
	 * left by an earlier server does not affect the probe request.
	 */
	@Override
	public void open() throws IOException
	{
		m_conn = createConnection();

		// With a proxy username configured, builds an HTTP Basic credential, the word "Basic"
		// followed by Base64 of "user:password". initSODAHTTPRequest then adds it to every request
		// as Proxy-Authorization.
		String proxyUser = ((MicroClientDevice)getClientContext().getClientDevice()).getProxyUsername();
		if (!MicroUtils.EmptyString(proxyUser))
		{
			m_proxy = true;
			m_proxyAuthorization = "Basic " + Base64.encode(proxyUser +
					":" + ((MicroClientDevice)getClientContext().getClientDevice()).getProxyPassword());
		}
		
		m_serverAPI = SERVER_API_DEFAULT;

		HttpRequest request = new HttpRequest();
		HttpResponse response = null;

		try
		{
			performOpenConnection(request, response);
		}
		finally
		{
			m_conn.endRequest(request, response);
		}
	}
	
	/**
	 * Sends a GET to /SODAComms/API directly with m_conn, bypassing initSODAHTTPRequest, so no
	 * credentials or "ver" parameter are attached. A 200 reply must pass the cookie and CRC checks
	 * and supply X-Soda-Api. A 503 becomes ServerUnavailableException, and any other code becomes
	 * an IOException.
	 */
	private void performOpenConnection(HttpRequest request, HttpResponse response)
			throws IOException
	{
		request.setHost(getClientContext().getClientDevice().getConnectionServiceURL());
		request.setResource("/SODAComms/API");
		request.setMethod("GET");
		// The probe sets its own cookie header, because checkCookie runs on the reply while
		// m_serverAPI still holds the default of 5.
		request.setHeader("X-Soda-Cookie", GeneralUtils.GenerateRandomString(15));
		m_conn.sendRequest(request);
		
		response = m_conn.getResponse();
		if (response.getResponseCode() == 200)
		{
			checkCookie(request, response);
			checkCRC(response);
			
			// The body has already been drained and CRC-checked by checkCRC. The header alone
			// carries the API level, which every later request depends on.
			m_serverAPI = Integer.parseInt(response.getHeader("X-Soda-Api"));
		}
		else if (response.getResponseCode() == 503)
		{
			throw new ServerUnavailableException();
		}
		else
			throw new IOException("Connection error. Server returned response code " +
					response.getResponseCode());
	}
	
	/**
	 * Closes and clears m_conn. It does nothing when open() has not run, so calling it twice is
	 * harmless.
	 */
	@Override
	public void close() throws IOException
	{
		if (m_conn != null)
		{
			m_conn.close();
			m_conn = null;
		}
	}

	/**
	 * Fetches the variable definitions for the task's project and revision, using the "pid" and
	 * "rev" parameters. It stores the CRC-checked bytes as a MicroVariableDefinitions2 component,
	 * keyed by task ID and by the revision's variables component ID, on the MicroClientDevice.
	 */
	@Override
	public void downloadVariableDefinitions(Task task) throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException
	{
		HttpRequest httpRequest = initSODAHTTPRequest("VARDEFS", "GET", true);
		httpRequest.setParam("pid", Integer.toString(task.getProject().getProjectID()));
		httpRequest.setParam("rev", Integer.toString(task.getProjectRevision().getRevision()));
		HttpResponse httpResponse = null;

		try
		{
			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			// The status codes map the same way in most operations here: 400 gives an IOException,
			// 401 gives AuthenticationException, 403 gives AuthorizationException, 404 gives
			// DoesNotExistException, and any other non-200 code gives an IOException.
			switch (httpResponse.getResponseCode())
			{
			case 200:
				checkCookie(httpRequest, httpResponse);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream(httpResponse.getContentLength());
				responseReaderHelper(httpResponse, baos);
				MicroVariableDefinitions2 varDefs = new MicroVariableDefinitions2(
						task.getTaskID(), task.getProjectRevision().getVariablesComponentID());
				varDefs.saveRaw(baos.toByteArray());		// no need to deserialize
				((MicroClientDevice)getClientContext().getClientDevice()).addProjectComponent(varDefs);
				break;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			case 403:
				throw new AuthorizationException("Not permitted.");

			case 404:
				throw new DoesNotExistException("Does not exist.");

			// For an unlisted code, the unread reply body is skipped before the exception is
			// thrown. The listed error codes throw without skipping it.
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			// Runs on success and on every exception path, handing the request and response back
			// to the connection. httpResponse is still null if sending failed.
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Same flow as downloadVariableDefinitions, but it requests "CATS" and saves the bytes as a
	 * MicroCategories2 component under the revision's categories component ID.
	 */
	@Override
	public void downloadCategories(Task task) throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException
	{
		HttpRequest httpRequest = initSODAHTTPRequest("CATS", "GET", true);
		httpRequest.setParam("pid", Integer.toString(task.getProject().getProjectID()));
		httpRequest.setParam("rev", Integer.toString(task.getProjectRevision().getRevision()));
		HttpResponse httpResponse = null;

		try
		{
			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				checkCookie(httpRequest, httpResponse);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream(httpResponse.getContentLength());
				responseReaderHelper(httpResponse, baos);
				MicroCategories2 categories = new MicroCategories2(
						task.getTaskID(), task.getProjectRevision().getCategoriesComponentID());
				categories.saveRaw(baos.toByteArray());		// no need to deserialize
				((MicroClientDevice)getClientContext().getClientDevice()).addProjectComponent(categories);
				break;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			case 403:
				throw new AuthorizationException("Not permitted.");

			case 404:
				throw new DoesNotExistException("Does not exist.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Same flow as downloadVariableDefinitions, but it requests "UI" and saves the bytes as a
	 * MicroUserInterface2 component under the revision's user interface component ID.
	 */
	@Override
	public void downloadUserInterface(Task task) throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException
	{
		HttpRequest httpRequest = initSODAHTTPRequest("UI", "GET", true);
		httpRequest.setParam("pid", Integer.toString(task.getProject().getProjectID()));
		httpRequest.setParam("rev", Integer.toString(task.getProjectRevision().getRevision()));
		HttpResponse httpResponse = null;

		try
		{
			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				checkCookie(httpRequest, httpResponse);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream(httpResponse.getContentLength());
				responseReaderHelper(httpResponse, baos);
				MicroUserInterface2 ui = new MicroUserInterface2(
						task.getTaskID(), task.getProjectRevision().getUserInterfaceComponentID());
				ui.saveRaw(baos.toByteArray());		// no need to deserialize
				((MicroClientDevice)getClientContext().getClientDevice()).addProjectComponent(ui);
				break;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			case 403:
				throw new AuthorizationException("Not permitted.");

			case 404:
				throw new DoesNotExistException("Does not exist.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	public String[] updateCheck(String URL) throws IOException
	{
		// TODO Assume no update check required
		return null;
	}

	/**
	 * Builds a text block of name=value lines, one per line. It starts with Client=Micro and is
	 * followed by the Java ME system properties listed here. A property the platform does not
	 * define (null) is left out, so with none defined the result is just "Client=Micro\n".
	 */
	public static String getDeviceProperties() throws IOException
	{
		StringBuffer deviceInfo = new StringBuffer();

		writeProperty(deviceInfo, "Client", "Micro");
		writeProperty(deviceInfo, "microedition.location.version", System.getProperty("microedition.location.version"));
		writeProperty(deviceInfo, "microedition.configuration", System.getProperty("microedition.configuration"));
		writeProperty(deviceInfo, "microedition.platform", System.getProperty("microedition.platform"));
		writeProperty(deviceInfo, "microedition.profiles", System.getProperty("microedition.profiles"));
		writeProperty(deviceInfo, "microedition.media.version", System.getProperty("microedition.media.version"));
		writeProperty(deviceInfo, "supports.audio.capture", System.getProperty("supports.audio.capture"));
		writeProperty(deviceInfo, "supports.video.capture", System.getProperty("supports.video.capture"));
		writeProperty(deviceInfo, "video.snapshot.encodings", System.getProperty("video.snapshot.encodings"));

		return deviceInfo.toString();
	}

	/**
	 * Appends "name=value\n" to the buffer, or nothing when the value is null. An empty string is
	 * still written, as "name=\n".
	 */
	private static void writeProperty(StringBuffer buf, String propertyName, String value)
	{
		if (value != null)
		{
			buf.append(propertyName);
			buf.append('=');
			buf.append(value);
			buf.append('\n');
		}
	}
	
	/**
	 * Reports hardware ID, platform, model, certificate, version strings, battery level, label and
	 * app ID to the server. On API 3 and above, sendRequestHelper turns all of them into headers.
	 * A 200 reply is checked only against the cookie. Its body is not read, and unlike most
	 * operations there is no 404 case.
	 */
	@Override
	public void uploadDeviceInfo() throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try
		{
			httpRequest = initSODAHTTPRequest("DEVICEINFO", "GET", true);
			httpRequest.setParam("hid", getClientContext().getClientDevice().getHardwareID());
			httpRequest.setParam("pt", getClientContext().getClientDevice().getPlatformName());
			httpRequest.setParam("pm", getClientContext().getClientDevice().getPlatformModel());
			httpRequest.setParam("c", getClientContext().getClientDevice().getDeviceCertificate());
			
			String platformVersion = getClientContext().getClientDevice().getPlatformVersion();
			if (platformVersion.length() > 20)
				platformVersion = platformVersion.substring(0, 19);

			httpRequest.setParam("po", platformVersion);
			httpRequest.setParam("av", getClientContext().getClientDevice().getApplicationVersion());
			
			// GPS fields are sent only when a location string is present and non-empty. The time
			// is sent as the millisecond value from getTime(), converted to a string.
			String location = getClientContext().getClientDevice().getLastGPSCapturedLocation();
			if ((location != null) && (location.length() > 0))
			{
				httpRequest.setParam("gps", location);
				httpRequest.setParam("gpstime", "" + getClientContext().getClientDevice().getLastGPSCapturedTime().getTime());
			}
			
			// Sends the last connection type. "prid" is added only when a push registration ID
			// exists.
			httpRequest.setParam("ct", m_lastConnectionType);
			
			if (getClientContext().getClientDevice().getPushRegistrationID() != null)
				httpRequest.setParam("prid", getClientContext().getClientDevice().getPushRegistrationID());
			
			httpRequest.setParam("bl", getClientContext().getClientDevice().getBatteryLevel());
			
			httpRequest.setParam("dl", getClientContext().getClientDevice().getDeviceLabel());
			httpRequest.setParam("bn", BrandManager.getAppID().toUpperCase());
			
			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				checkCookie(httpRequest, httpResponse);
				break;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			case 403:
				throw new AuthorizationException("Not permitted.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Downloads one task by ID ("tid"). The CRC-checked body is deserialized into a new Task,
	 * which is returned. Error codes map as in the other download methods.
	 */
	@Override
	public Task downloadTask(int taskID) throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try
		{
			httpRequest = initSODAHTTPRequest("TASK", "GET", true);
			httpRequest.setParam("tid", Integer.toString(taskID));

			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				checkCookie(httpRequest, httpResponse);
				Task task = new Task();
				responseReaderHelper(httpResponse, task);
				return task;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			case 403:
				throw new AuthorizationException("Not permitted.");

			case 404:
				throw new DoesNotExistException("Does not exist.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	
	/**
	 * Asks the server to create an anonymous account and saves the returned credentials on the
	 * device. Only 400 and the default case are handled, so 401, 403 and 404 all become "Server
	 * error code" IOExceptions.
	 */
	@Override
	public void createAnonUser() throws IOException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try
		{
			// login is false because no account exists yet, so no username or password is
			// attached.
			httpRequest = initSODAHTTPRequest("CREATEANONUSER", "GET", false);
			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				{
					checkCookie(httpRequest, httpResponse);
					DataInputStream dis = responseReaderHelper(httpResponse);
					// The body holds two writeUTF strings, username first and then password. The
					// order must match the server's, or the two values are swapped.
					String username = dis.readUTF();
					String password = dis.readUTF();
					getClientContext().getClientDevice().setUsername(username);
					getClientContext().getClientDevice().setPassword(password);
					((MicroClientDevice)getClientContext().getClientDevice()).updatePreviousUsernameAndPassword();
				}
				break;

			case 400:
				throw new IOException("Invalid request.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}
	
	/**
	 * Acknowledges receipt of a push message. The message ID travels under the name "pid". A 200
	 * reply has no payload, but checkCRC still reads the body and checks its length and CRC.
	 */
	@Override
	public void confirmPushMessage(int messageID) throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try
		{
			httpRequest = initSODAHTTPRequest("PUSHRECEIVED", "GET", true);
			httpRequest.setParam("pid", messageID);
			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				checkCookie(httpRequest, httpResponse);
				// Verifies the CRC even though the content is discarded. A body with no CRC header
				// fails with "CRC32 error".
				checkCRC(httpResponse);
				break;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			case 403:
				throw new AuthorizationException("Not permitted.");

			case 404:
				throw new DoesNotExistException("Does not exist.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}
	
	/**
	 * Sends the task's completion state ("state") and ID ("tid") to the USERCANCELTASK operation.
	 * Apart from that it runs like confirmPushMessage: the reply is checked only for its cookie
	 * and CRC.
	 */
	@Override
	public void updateTaskState(Task task) throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try
		{
			httpRequest = initSODAHTTPRequest("USERCANCELTASK", "GET", true);
			httpRequest.setParam("tid", task.getTaskID());
			httpRequest.setParam("state", task.getCompleted());
			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				checkCookie(httpRequest, httpResponse);
				checkCRC(httpResponse);
				break;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			case 403:
				throw new AuthorizationException("Not permitted.");

			case 404:
				throw new DoesNotExistException("Does not exist.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}
	
	/**
	 * Exchanges an invite code for a task ID read as one int from the body. Here 403 means the
	 * invite has expired and 409 means the quota has been reached, unlike the 403 handling
	 * elsewhere.
	 */
	@Override
	public int redeemTaskInvite(String code) throws IOException,
			AuthenticationException, DoesNotExistException,
			OverQuotaException, ExpiredException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try
		{
			httpRequest = initSODAHTTPRequest("REDEEMTASKINVITE",
					"GET", true);
			httpRequest.setParam("code", code);
			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				{
					checkCookie(httpRequest, httpResponse);
					DataInputStream dis = responseReaderHelper(httpResponse);
					int taskID = dis.readInt();
					
					return taskID;
				}

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			case 403:
				throw new ExpiredException("Invite expired");
				
			case 404:
				throw new DoesNotExistException("Does not exist.");

			case 409:
				throw new OverQuotaException("Invite quota reached.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}
	
	/**
	 * Asks the server for a new response ID, read as one int from the CRC-checked body. An ID of
	 * zero or below is written to the device's sync log and rejected with an IOException, so any
	 * value returned is at least 1.
	 */
	@Override
	public int createResponseID() throws IOException,
			AuthenticationException, AuthorizationException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try
		{
			httpRequest = initSODAHTTPRequest("CREATERESPONSEID", "GET", true);
			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				{
					checkCookie(httpRequest, httpResponse);
					DataInputStream dis = responseReaderHelper(httpResponse);
					int responseID = dis.readInt();
					// Validate responseID
					if (responseID <= 0) {
						getClientContext().getClientDevice().addSyncLogItem(
								"CREATERESPONSEID return invalid response ID (" + responseID + ")", new IOException("Invalid Response ID"));
						throw new IOException("Invalid Response ID");
					}
					if (responseID <= 0) {
						getClientContext().getClientDevice().addSyncLogItem("CREATERESPONSEID returns invalid responseID (" + responseID + ")",
								new IOException("Invalid ResponseID"));
						throw new IOException("Invalid ResponseID");
					}

					return responseID;
				}

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			case 403:
				throw new AuthorizationException("Not permitted.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}
	
	/**
	 * Confirms with the server that a response ID was created, when the server is at API 5 or
	 * above. Below that the call returns at once without contacting the server. A 200 reply is
	 * checked for its cookie and CRC only.
	 */
	@Override
	public void checkCreateResponseID(int responseID) throws IOException,
			AuthenticationException, AuthorizationException
	{
		if (m_serverAPI >= 5)
		{
			try
			{
				HttpResponse httpResponse = null;
				HttpRequest httpRequest = initSODAHTTPRequest("CREATERESPONSEIDCHECK", "POST", true);
	
				httpRequest.setParam("rid", responseID);			
	
				try
				{
					sendRequestHelper(httpRequest);
	
					httpResponse = m_conn.getResponse();
					switch (httpResponse.getResponseCode())
					{
					case 200:
						checkCookie(httpRequest, httpResponse);
						checkCRC(httpResponse);
						break;
		
					case 400:
						throw new IOException("Invalid request.");
		
					case 401:
						throw new AuthenticationException("Login failed.");
		
					case 403:
						throw new AuthorizationException("Not permitted.");
		
					default:
						throw new IOException("Server error code " + httpResponse.getResponseCode());
					}
				}
				finally
				{
					m_conn.endRequest(httpRequest, httpResponse);
				}
			}
			catch (Throwable e) { throw e; }
		}
	}

	/**
	 * Same as checkCreateResponseID, but it calls SAVERESPONSECHECK so the server confirms a saved
	 * response. It is skipped below API 5.
	 */
	@Override
	public void checkSaveResponse(int responseID) throws IOException,
			AuthenticationException, AuthorizationException
	{
		if (m_serverAPI >= 5)
		{
			try
			{
				HttpResponse httpResponse = null;
				HttpRequest httpRequest = initSODAHTTPRequest("SAVERESPONSECHECK", "POST", true);
	
				httpRequest.setParam("rid", responseID);			
	
				try
				{
					sendRequestHelper(httpRequest);
	
					httpResponse = m_conn.getResponse();
					switch (httpResponse.getResponseCode())
					{
					case 200:
						checkCookie(httpRequest, httpResponse);
						checkCRC(httpResponse);
						break;
		
					case 400:
						throw new IOException("Invalid request.");
		
					case 401:
						throw new AuthenticationException("Login failed.");
		
					case 403:
						throw new AuthorizationException("Not permitted.");
		
					default:
						throw new IOException("Server error code " + httpResponse.getResponseCode());
					}
				}
				finally
				{
					m_conn.endRequest(httpRequest, httpResponse);
				}
			}
			catch (Throwable e) { throw e; }
		}
	}

	/**
	 * Asks the server to confirm a stored response file, sending the response ID, the file ID and
	 * the expected byte length ("fl"). It is skipped below API 5, and a 200 reply is checked for
	 * its cookie and CRC only.
	 */
	@Override
	public void checkSaveResponseFile(int responseID, int fileID, int fileDataLength) throws IOException,
			AuthenticationException, AuthorizationException
	{
		if (m_serverAPI >= 5)
		{
			try
			{
				HttpResponse httpResponse = null;
				HttpRequest httpRequest = initSODAHTTPRequest("SAVERESPONSEFILECHECK", "POST", true);
	
				httpRequest.setParam("rid", responseID);
				httpRequest.setParam("fid", fileID);
				httpRequest.setParam("fl", fileDataLength);
	
				try
				{
					sendRequestHelper(httpRequest);
	
					httpResponse = m_conn.getResponse();
					switch (httpResponse.getResponseCode())
					{
					case 200:
						checkCookie(httpRequest, httpResponse);
						checkCRC(httpResponse);
						break;
		
					case 400:
						throw new IOException("Invalid request.");
		
					case 401:
						throw new AuthenticationException("Login failed.");
		
					case 403:
						throw new AuthorizationException("Not permitted.");
		
					default:
						throw new IOException("Server error code " + httpResponse.getResponseCode());
					}
				}
				finally
				{
					m_conn.endRequest(httpRequest, httpResponse);
				}
			}
			catch (Throwable e) { throw e; }
		}
	}

	/**
	 * Uploads a response and its variables as a single POST body, then returns an int count read
	 * from the reply. The body is the response serialized at format version 4, followed at once by
	 * the raw bytes of the flush variables, so the server has to read it in that order.
	 */
	@Override
	public int uploadResponse(Response response, Variables variables) throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try
		{
			httpRequest = initSODAHTTPRequest("SAVERESPONSE", "POST", true);
			
			// write response as binary including flush variables
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Version 4 matches the "ver" parameter added by initSODAHTTPRequest and the version
			// used by postHTTPRequest for BinarySerializable bodies.
			response.serialize(dos, 4);

			MicroFlushVariables flushVariables = (MicroFlushVariables)variables;
			// variables must be a MicroFlushVariables, otherwise the cast throws
			// ClassCastException before anything is sent.
			dos.write(flushVariables.read());

			byte[] body = baos.toByteArray();
			httpResponse = postHTTPRequest(httpRequest, body);

			switch (httpResponse.getResponseCode())
			{
			case 200:
				{
					checkCookie(httpRequest, httpResponse);
					DataInputStream dis = responseReaderHelper(httpResponse);
					int responseCount = dis.readInt();
		
					return responseCount;
				}

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			case 403:
				throw new AuthorizationException("Not permitted.");

			case 404:
				throw new DoesNotExistException("Does not exist.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}
	
	/**
	 * Sends a response's file attachment in pieces of at most TRANSFER_BUFFER_SIZE bytes, one
	 * APPENDRESPONSEFILE request for each piece. Every piece carries the project, response,
	 * variable, index, offset, extension and total size. The file ID returned is the one from the
	 * final piece's reply.
	 */
	@Override
	public int uploadResponseFile(Response response, Variable var) throws IOException, AuthenticationException, AuthorizationException
	{
		// open response file
		ClientFileConnection file = getClientContext().getClientDataSource().
				openResponseFile(response, var, false);
		// open input stream for response file
		InputStream in = file.openInputStream();
	
		// read response file in 'chunks'
		int bytesSent = 0;
		// The size is cast to int, so the loop counters and the "pos" and "size" parameters are
		// all ints.
		int fileSize = (int)file.fileSize();
		
		HttpResponse httpResponse = null;
		int responseFileID = 0;		
		// Example: a file of 614400 bytes is sent as three pieces at pos 0, 262144 and 524288, of
		// 262144, 262144 and 90112 bytes. A zero-length file skips the loop entirely and returns
		// 0.
		while (bytesSent < fileSize)
		{
			// create new HTTPRequest object for each request
			try
			{
				HttpRequest httpRequest = initSODAHTTPRequest("APPENDRESPONSEFILE", "POST", true);
				
				httpRequest.setParam("pid", response.getProjectID());
				httpRequest.setParam("rid", response.getResponseID());
				httpRequest.setParam("vid", var.getVariableID());
				httpRequest.setParam("i", var.getIndex());
				// "pos" tells the server where this piece starts. Pieces are read from one input
				// stream in order, so the offsets always increase.
				httpRequest.setParam("pos", bytesSent);
				httpRequest.setParam("ext", ClientUtils.getVariableFileExtension(var));
				httpRequest.setParam("size", fileSize);
				
				try
				{
					int i = (fileSize - bytesSent);
					int chunkSize = Math.min(i, TRANSFER_BUFFER_SIZE);
	
					// bytesSent is advanced right after the post. The status check comes next, and
					// any non-200 code throws before the next iteration starts.
					httpResponse = postHTTPRequest(httpRequest, in, chunkSize);
					bytesSent += chunkSize;
	
					switch (httpResponse.getResponseCode())
					{
					case 200:
						{
							checkCookie(httpRequest, httpResponse);
							DataInputStream dis = responseReaderHelper(httpResponse);
							// Each 200 reply overwrites responseFileID, so the value from the last
							// piece wins.
							responseFileID = dis.readInt();
						}
						break;
	
					case 400:
						throw new IOException("Invalid request.");
	
					case 401:
						throw new AuthenticationException("Login failed.");
	
					case 403:
						throw new AuthorizationException("Not permitted.");
	
					default:
						throw new IOException("Server error code " + httpResponse.getResponseCode());
					}
				}
				finally
				{
					m_conn.endRequest(httpRequest, httpResponse);
				}
			}
			catch (Throwable e)
			{
				// On any failure in any piece, the file and its stream are closed before
				// rethrowing. A successful run closes them after the loop instead.
				in.close();
				file.close();
				throw e;
			}
		}
		
		in.close();
		file.close();
		
		// When the loop completes, this is the file ID from the final piece's reply.
		return responseFileID;
	}
	
	/**
	 * Sends a prepared request on m_conn. On API 3 and above, every parameter, credentials on
	 * older servers and "ver" included, is first moved into a header named by
	 * GeneralUtils.camelCase("X-Soda-" + name), and the parameter list is then cleared.
	 */
	private void sendRequestHelper(HttpRequest request) throws IOException
	{
		if (m_serverAPI >= 3)
		{
			// copy all parameters to headers (but only for API 3+)
			Enumeration iter = request.getParams();
			while (iter.hasMoreElements())
			{
				String paramName = (String)iter.nextElement();
				// Parameters are copied while the enumeration is read, and the parameter list is
				// not cleared until the loop ends.
				request.setHeader(GeneralUtils.camelCase("X-Soda-"+paramName), request.getParam(paramName));
			}
			
			// Clearing makes sure each value travels only once, as a header, and not also as a
			// parameter.
			request.clearParams();
		}
		
		m_conn.sendRequest(request);
	}

	/**
	 * Builds a request for a SODA operation under SERVICE_CONTEXT. It sets the method and cookie
	 * by API level, adds credentials when login is true, always adds "ver" = 4, and adds proxy
	 * authorization when a proxy is configured. Each call creates a new request, so each has its
	 * own fresh cookie.
	 */
	private HttpRequest initSODAHTTPRequest(String resource, String method, boolean login)
	{
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setHost(getClientContext().getClientDevice().getConnectionServiceURL());
		httpRequest.setResource(SERVICE_CONTEXT + resource);

		// On API 3 and above the method argument is ignored and every operation is a POST. The
		// method argument only applies to older servers.
		if (m_serverAPI >= 3)
		{
			httpRequest.setMethod("POST");
			httpRequest.setHeader("X-Soda-Cookie", GeneralUtils.GenerateRandomString(15));
		}
		else
			httpRequest.setMethod(method);

		// On API 3 and above credentials go in the X-Soda-Username and X-Soda-Password headers.
		// Older servers receive them as the "u" and "p" parameters.
		if (login)
		{
			if (m_serverAPI >= 3)
			{
				httpRequest.setHeader("X-Soda-Username", getClientContext().getClientDevice().getUsername());
				httpRequest.setHeader("X-Soda-Password", getClientContext().getClientDevice().getPassword());
			}
			else
			{
				httpRequest.setParam("u", getClientContext().getClientDevice().getUsername());
				httpRequest.setParam("p", getClientContext().getClientDevice().getPassword());
			}
		}

		httpRequest.setParam("ver", 4);

		// m_proxyAuthorization was built in open(), so calling this method before open() adds no
		// proxy header.
		if (m_proxy)
			httpRequest.setHeader("Proxy-Authorization", m_proxyAuthorization);

		return httpRequest;
	}
	
	/**
	 * Serializes the object at format version 4 and posts the bytes.
	 */
	private HttpResponse postHTTPRequest(HttpRequest request, BinarySerializable serializable) throws IOException
	{
		byte[] body = MicroUtils.serialize(serializable, 4);
		return postHTTPRequest(request, body);
	}

	/**
	 * Posts a byte array. The content length and the X-Soda-Crc32 header are set before
	 * sendRequestHelper, because headers have to be in place when the request is sent. The body is
	 * written after it, and then the response is read. The CRC is ZipHelper.crc32 over the whole
	 * body starting from 0, written with Integer.toHexString, so it is lowercase and has no
	 * leading zeros.
	 */
	private HttpResponse postHTTPRequest(HttpRequest request, byte[] body) throws IOException
	{
		request.setContentLength(body.length);

		request.setHeader("X-Soda-Crc32", Integer.toHexString(ZipHelper.crc32(CRC32InputStream.crcTable, 0, body, 0, body.length)));

		// Besides moving parameters into headers on API 3 and above, this sends the request line
		// and headers. The body is only written afterwards.
		sendRequestHelper(request);
		OutputStream out = request.getOutputStream();
		try
		{
			out.write(body);
			out.flush();
		}
		finally
		{
			// The output stream is closed even when the write fails, before getResponse is
			// reached.
			out.close();
		}
		
		return m_conn.getResponse();
	}
	
	/**
	 * Reads the next len bytes from in into memory so the piece can get a CRC header and be posted
	 * like any other body. The stream is left positioned after them for the next piece.
	 */
	private HttpResponse postHTTPRequest(HttpRequest request, InputStream in, int len) throws IOException
	{
		byte[] body = GeneralUtils.copyBytesFromStream(in, len);
		return postHTTPRequest(request, body);
	}
	
	/**
	 * Posts the serialized TaskQuery and deserializes a TaskList from the reply. Only 400 and 401
	 * have their own exceptions, and any other error code becomes an IOException.
	 */
	@Override
	public TaskList downloadTaskList(TaskQuery query) throws IOException,
			AuthenticationException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try
		{
			httpRequest = initSODAHTTPRequest("TASKS", "POST", true);
			
			httpResponse = postHTTPRequest(httpRequest, query);

			switch (httpResponse.getResponseCode())
			{
			case 200:
				checkCookie(httpRequest, httpResponse);
				
				TaskList tasks = new TaskList();
				responseReaderHelper(httpResponse, tasks);
				return tasks;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}
	
	/**
	 * Posts the serialized MessageQuery and deserializes a MessageList from the reply. Error
	 * handling matches downloadTaskList.
	 */
	@Override
	public MessageList downloadMessages(MessageQuery query) throws IOException,
			AuthenticationException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try
		{
			httpRequest = initSODAHTTPRequest("MESSAGES", "POST", true);
			httpResponse = postHTTPRequest(httpRequest, query);

			switch (httpResponse.getResponseCode())
			{
			case 200:
				checkCookie(httpRequest, httpResponse);
				
				MessageList messages = new MessageList();
				responseReaderHelper(httpResponse, messages);
				return messages;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Fetches a single message by ID ("mid") without a request body and deserializes it into a new
	 * Message.
	 */
	@Override
	public Message downloadMessage(int messageID) throws IOException,
			AuthenticationException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try
		{
			httpRequest = initSODAHTTPRequest("MESSAGE", "POST", true);
			httpRequest.setParam("mid", messageID);
			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				checkCookie(httpRequest, httpResponse);
				
				Message message = new Message();
				responseReaderHelper(httpResponse, message);
				return message;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}
	
	/**
	 * Posts the serialized message. The 200 reply carries no data but is still checked for its
	 * cookie and CRC.
	 */
	@Override
	public void sendMessage(Message msg) throws IOException,
			AuthenticationException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try
		{
			httpRequest = initSODAHTTPRequest("SENDMESSAGE", "POST", true);
			httpResponse = postHTTPRequest(httpRequest, msg);

			switch (httpResponse.getResponseCode())
			{
			case 200:
				checkCookie(httpRequest, httpResponse);
				checkCRC(httpResponse);
				break;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}
	
	/**
	 * Sends the device certificate ("c") and deserializes a SyncCheckItem from the reply.
	 */
	@Override
	public SyncCheckItem requestSyncCheck() throws IOException,
			AuthenticationException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try
		{
			httpRequest = initSODAHTTPRequest("SYNCCHECK", "POST", true);
			httpRequest.setParam("c", getClientContext().getClientDevice().getDeviceCertificate());
			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				checkCookie(httpRequest, httpResponse);
				
				SyncCheckItem syncCheck = new SyncCheckItem();
				responseReaderHelper(httpResponse, syncCheck);
				return syncCheck;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}
	
	/**
	 * Downloads any URL to the given stream on its own connection from createConnection(). It does
	 * not use m_conn, so it works without open(). No SODA headers are added and no cookie or CRC
	 * check is made. Any code other than 200 fails with the code, the message and the URL.
	 */
	@Override
	public void downloadResource(String url, OutputStream out)
			throws IOException
	{
		DefaultConnection c = createConnection();
		HttpRequest request = null;
		HttpResponse response = null;

		try
		{
			request = new HttpRequest();
			request.setURL(url);
			c.sendRequest(request);

			response = c.getResponse();
			if (response.getResponseCode() != 200)
				throw new IOException("Error " + response.getResponseCode() + " " + response.getResponseMessage() + " connecting to URL " + url);

			InputStream in = response.getInputStream();
			// Copies the body straight into the caller's stream. On failure, the caller may
			// already have received part of the data.
			GeneralUtils.copyStream(in, out);
		}
		finally
		{
			// Releases the separate connection c, not m_conn.
			c.endRequest(request, response);
		}
	}
	
	/**
	 * Lists the responses for a task ("tid") by deserializing a ResponseList from the reply.
	 */
	@Override
	public ResponseList downloadResponseList(Task task) throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try
		{
			httpRequest = initSODAHTTPRequest("RESPONSES", "GET", true);
			httpRequest.setParam("tid", task.getTaskID());

			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				checkCookie(httpRequest, httpResponse);
				
				ResponseList responses = new ResponseList();
				responseReaderHelper(httpResponse, responses);
				return responses;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			case 403:
				throw new AuthorizationException("Not permitted.");

			case 404:
				throw new DoesNotExistException("Does not exist.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}
	
	/**
	 * Fetches one response by ID ("rid") and deserializes it into a new Response.
	 */
	@Override
	public Response downloadResponse(int responseID) throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try
		{
			httpRequest = initSODAHTTPRequest("RESPONSE", "GET", true);
			httpRequest.setParam("rid", responseID);

			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				checkCookie(httpRequest, httpResponse);
				
				Response response = new Response();
				responseReaderHelper(httpResponse, response);
				return response;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			case 403:
				throw new AuthorizationException("Not permitted.");

			case 404:
				throw new DoesNotExistException("Does not exist.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}
	
	/**
	 * Fetches the variables of a response and stores the CRC-checked bytes in the
	 * MicroFlushVariables as they are, without deserializing them. variables must be a
	 * MicroFlushVariables, otherwise the cast throws ClassCastException.
	 */
	@Override
	public void downloadVariables(Response response, Variables variables)
			throws IOException, AuthenticationException, AuthorizationException,
			DoesNotExistException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try
		{
			httpRequest = initSODAHTTPRequest("VARS", "GET", true);
			httpRequest.setParam("rid", response.getResponseID());

			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				checkCookie(httpRequest, httpResponse);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream(httpResponse.getContentLength());
				responseReaderHelper(httpResponse, baos);
				MicroFlushVariables flushVariables = (MicroFlushVariables)variables;
				flushVariables.save(baos.toByteArray());
				break;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			case 403:
				throw new AuthorizationException("Not permitted.");

			case 404:
				throw new DoesNotExistException("Does not exist.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}
	
	/**
	 * Requests a device certificate using the hardware ID, platform and model, with no user
	 * credentials. The certificate comes back as one writeUTF string. Only 400 has its own
	 * exception.
	 */
	@Override
	public String createDeviceCertificate() throws IOException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try
		{
			httpRequest = initSODAHTTPRequest("CREATEDEVICECERTIFICATE", "POST", false);
			httpRequest.setParam("hid", getClientContext().getClientDevice().getHardwareID());
			httpRequest.setParam("pt", getClientContext().getClientDevice().getPlatformName());
			httpRequest.setParam("pm", getClientContext().getClientDevice().getPlatformModel());
			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				{
					checkCookie(httpRequest, httpResponse);
					DataInputStream dis = responseReaderHelper(httpResponse);
					String certificate = dis.readUTF();
					
					return certificate;
				}

			case 400:
				throw new IOException("Invalid request.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Authenticates with the stored credentials and device certificate. The returned
	 * LoginCheckItem is used to record whether the user is managed. Status 465 is mapped to
	 * DeviceDisabledException.
	 */
	@Override
	public void login() throws IOException,
			AuthenticationException, AuthorizationException,
			DoesNotExistException, DeviceDisabledException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try
		{
			httpRequest = initSODAHTTPRequest("LOGIN", "GET", true);
			httpRequest.setParam("c", getClientContext().getClientDevice().getDeviceCertificate());
			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				{
					checkCookie(httpRequest, httpResponse);
					
					LoginCheckItem loginCheckItem = new LoginCheckItem();
					responseReaderHelper(httpResponse, loginCheckItem);
					// If storing the managed flag fails with an IOException, the failure is
					// ignored and login still succeeds.
					try
					{
						getClientContext().getClientDevice().setManageUser(loginCheckItem.isManagedUser());
					}
					catch (IOException e)
					{
						// ignore
					}
				}
				break;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			case 403:
				throw new AuthorizationException("Not permitted.");

			case 404:
				throw new DoesNotExistException("Does not exist.");

			case 465:
				throw new DeviceDisabledException("SODA has been disabled for this device.  Contact your supervisor.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Asks the server to validate the given certificate. The 200 reply carries no data and is
	 * checked only for its cookie and CRC.
	 */
	@Override
	public void checkDeviceCertificate(String certificate)
			throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try
		{
			httpRequest = initSODAHTTPRequest("CHECKDEVICECERTIFICATE", "GET", true);
			httpRequest.setParam("c", certificate);
			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				checkCookie(httpRequest, httpResponse);
				checkCRC(httpResponse);
				break;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			case 403:
				throw new AuthorizationException("Not permitted.");

			case 404:
				throw new DoesNotExistException("Does not exist.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Downloads a project file ("fid", "pid") and streams the body straight into the local file
	 * opened by the data source. The stream and file are closed even if copying or the CRC check
	 * fails. At that point the bytes received have already been written to the file.
	 */
	@Override
	public void downloadProjectFile(Project project, ProjectFile projectFile) throws IOException,
	        AuthenticationException, AuthorizationException, DoesNotExistException
	{
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try
		{
			httpRequest = initSODAHTTPRequest("PROJECTFILE", "GET", true);
			httpRequest.setParam("fid", Integer.toString(projectFile.getFileID()));
			httpRequest.setParam("pid", Integer.toString(project.getProjectID()));
			sendRequestHelper(httpRequest);

			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode())
			{
			case 200:
				{
					checkCookie(httpRequest, httpResponse);
					ClientFileConnection file = getClientContext().getClientDataSource().openProjectFile(projectFile, true);
					OutputStream out = file.openOutputStream();
					
					try
					{
						// The CRC is compared only after the whole body has been copied into out.
						responseReaderHelper(httpResponse, out);
					}
					finally
					{
						out.close();
						file.close();
					}
				}
				break;

			case 400:
				throw new IOException("Invalid request.");

			case 401:
				throw new AuthenticationException("Login failed.");

			case 403:
				throw new AuthorizationException("Not permitted.");

			case 404:
				throw new DoesNotExistException("Does not exist.");

			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		}
		finally
		{
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}
	
	/**
	 * Reads the whole checked body into memory, then lets the object deserialize itself from it.
	 */
	private void responseReaderHelper(HttpResponse httpResponse, BinarySerializable serializable) throws IOException
	{
		DataInputStream dis = responseReaderHelper(httpResponse);
		serializable.deserialize(dis);
	}

	/**
	 * Buffers the full body after its length and CRC have passed, and returns a stream over that
	 * in-memory copy. Callers therefore only read data that has been verified.
	 */
	private DataInputStream responseReaderHelper(HttpResponse httpResponse) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(httpResponse.getContentLength());
		responseReaderHelper(httpResponse, baos);
		return new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	/**
	 * Copies exactly getContentLength() bytes from the reply into out through CRC32InputStream,
	 * then checks them. A short copy throws "Unexpected byte count". A missing X-Soda-Crc32
	 * header, or a hex CRC that differs from the computed one, throws "CRC32 error".
	 */
	private void responseReaderHelper(HttpResponse httpResponse, OutputStream out) throws IOException
	{
		String serverCrc = httpResponse.getHeader("X-Soda-Crc32");
		CRC32InputStream crcIn = new CRC32InputStream(httpResponse.getInputStream());
		// The byte count is compared before the header is examined. A truncated body is therefore
		// reported as a count error even when the CRC header is missing too.
		if (GeneralUtils.copyBytesFromStream(crcIn, out, httpResponse.getContentLength()) !=
				httpResponse.getContentLength()) throw new IOException("Unexpected byte count");

		if (serverCrc == null) throw new IOException("CRC32 error");
		// Formatted with Integer.toHexString, the same way postHTTPRequest formats outgoing CRCs.
		// The comparison is an exact string match, so the server must use the same lowercase form
		// with no leading zeros.
		String clientCrc = Integer.toHexString(crcIn.getCRC32());
		if (!clientCrc.equals(serverCrc))
			throw new IOException("CRC32 error");
	}

	/**
	 * Drains the reply body and verifies its length and CRC, discarding the content. Used for
	 * replies whose only payload is confirmation.
	 */
	private void checkCRC(HttpResponse httpResponse) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(httpResponse.getContentLength());
		responseReaderHelper(httpResponse, baos);
	}
}
