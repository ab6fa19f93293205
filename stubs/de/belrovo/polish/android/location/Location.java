/* Stand-in for the missing de.belrovo.polish framework: JSR-179 Location of an android.location.Location. */
package de.belrovo.polish.android.location;

public class Location {
	/** JSR-179 method bits: terminal based (GPS) and network based. */
	public static final int MTY_TERMINALBASED = 0x10000;
	public static final int MTY_NETWORKBASED = 0x20000;

	private final android.location.Location l;

	Location(android.location.Location l) {
		this.l = l;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return new QualifiedCoordinates(l);
	}

	public int getLocationMethod() {
		String p = l.getProvider();
		return "gps".equals(p) ? MTY_TERMINALBASED : "network".equals(p) ? MTY_NETWORKBASED : 0;
	}
}
