/* Stand-in for the Raygun crash-report client: the user a report names. */
package main.java.com.mindscapehq.android.raygun4android.messages;

public class RaygunUserInfo
{
	public String Identifier;
	public boolean IsAnonymous;
}
