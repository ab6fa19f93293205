// Stand-in for the missing murlen.util.fscriptME library: the error a script raises.
package murlen.util.fscriptME;

/** A parse or run-time error of a script; FScript puts the script line in front of the message. */
public class FSException extends Exception {
	public FSException() {
	}

	public FSException(String message) {
		super(message);
	}
}
