package com.jaltalor.soda.common.response;

import com.jaltalor.soda.common.GeneralUtils;

/**
 * A GPS fix that round-trips through a semicolon-separated string of latitude, longitude,
 * accuracy, altitude, altitude accuracy and method.
 */
public class GPSVariable
{
  // Internal static variables

  private static final char DELIMITER = ';'; 

  // Possible values for getMethod & setMethod

  public static final int METHOD_UNKNOWN    = 0;
  public static final int METHOD_UNASSISTED = 1;
  public static final int METHOD_ASSISTED   = 2;
  public static final int METHOD_WIFI       = 3;

  // Internal Variables

  private double latitude;
  private double longitude;
  /**
   * -1 marks these optional values as unknown until set or parsed.
   */
  private float  accuracy         = -1;
  private float  altitude         = -1;
  private float  altitudeAccuracy = -1;
  /**
   * Starts as METHOD_UNKNOWN.
   */
  private int    method           = 0;
  
  
  public GPSVariable()
  {
  }
  
  
  /**
   * Gets the GPS latitude value.
   */

  public double getLatitude()
  {
    return latitude;
  }

  
  /**
   * Gets the GPS longitude value.
   */

  public double getLongitude()
  {
    return longitude;
  }

  
  /**
   * Sets the GPS latitude value.
   */

  public void setLatitude(double latitude)
  {
    this.latitude = latitude;
  }

  
  /**
   * Sets the GPS longitude value.
   */

  public void setLongitude(double longitude)
  {
    this.longitude = longitude;
  }


  /**
   * Gets the GPS accuracy, in metres.
   */

  public float getAccuracy()
  {
    return accuracy;
  }
  

  /**
   * Sets the GPS accuracy, in metres.  A -1.0 value indicates accuracy is
   * unknown.
   */

  public void setAccuracy(float accuracy)
  {
    this.accuracy = accuracy;
  }
  

  /**
   * Gets the GPS altitude, in metres, above the WSG84 reference ellipsoid.
   */

  public float getAltitude()
  {
    return altitude;
  }
  

  /**
   * Sets the GPS altitude, in metres, above the WSG84 reference ellipsoid.
   * A -1.0 value indicates the altitude is unknown.
   */

  public void setAltitude(float altitude)
  {
    this.altitude = altitude;
  }
  

  /**
   * Gets the GPS altitude's accuracy, in metres.
   */

  public float getAltitudeAccuracy()
  {
    return altitudeAccuracy;
  }
  

  /**
   * Sets the GPS altitude's accuracy, in meteres.
   * A -1.0 value indicates accuracy is unknown.
   */

  public void setAltitudeAccuracy(float altitudeAccuracy)
  {
    this.altitudeAccuracy = altitudeAccuracy;
  }
  

  /**
   * Gets the GPS acquisition method of the GPS value.
   */

  public int getMethod()
  {
      return method;
  }
  

  /**
   * Sets the GPS acquisition method of the GPS value.
   */

  public void setMethod(int method)
  {
      this.method = method;
  }

  
  public String toString()
  {
      return toString(this);
  }
  
  
  public static String toString(GPSVariable gps)
  {
    StringBuffer buf = new StringBuffer();
          
    // Append the latitude, longitude, accuracy, altitude, altitude accuracy and method    

    buf.append(Double.toString(gps.getLatitude()));
    // Every field is always written, so output always has six tokens, for example
    // "51.5;-0.12;10.0;-1.0;-1.0;1".
    buf.append(DELIMITER);
    buf.append(Double.toString(gps.getLongitude()));
    buf.append(DELIMITER);
    buf.append(gps.getAccuracy());
    buf.append(DELIMITER);
    buf.append(gps.getAltitude());
    buf.append(DELIMITER);
    buf.append(gps.getAltitudeAccuracy());
    buf.append(DELIMITER);
    buf.append(gps.getMethod());
    
    return buf.toString();
  }


  /**
   * Parses a GPS value from a tokenized string representation.
   */

  public static GPSVariable parseGPS(String gpsString)
    throws IllegalArgumentException, NumberFormatException
  {
    GPSVariable gps = new GPSVariable();
    // Only latitude and longitude are required; missing trailing fields keep their defaults of -1
    // and METHOD_UNKNOWN.
    String [] tokens = GeneralUtils.split(gpsString, new String (new char [] {DELIMITER}));

    if (tokens.length < 2)
      throw new IllegalArgumentException("A valid GPS string must contain lat and long values");
  
    // Malformed numbers throw NumberFormatException rather than being reported as an invalid
    // string.
    gps.setLatitude(Double.parseDouble(tokens[0]));
    gps.setLongitude(Double.parseDouble(tokens[1]));
    
    if (tokens.length >= 3)
      gps.setAccuracy(Float.parseFloat(tokens[2]));
  
    if (tokens.length >= 4)
      gps.setAltitude(Float.parseFloat(tokens[3]));
    
    if (tokens.length >= 5)
      gps.setAltitudeAccuracy(Float.parseFloat(tokens[4]));
      
    // Tokens beyond the sixth are ignored.
    if (tokens.length >= 6)
        gps.setMethod(Integer.parseInt(tokens[5]));
    
    return gps;
  }
}
