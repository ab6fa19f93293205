/* Stand-in for the missing de.belrovo.polish framework: MIDP MIDletStateChangeException. */
package de.belrovo.polish.android.midlet;

public class MIDletStateChangeException extends Exception {
}
