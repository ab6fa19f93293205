/*
 * Static, stateless helpers: boolean and "1"/"0" conversions, XML element writers that leave out
 * null or default values plus a subtree skipper for a pull parser, paired binary date encoders and
 * decoders, seeded shuffling, rotation and an explicit-stack quicksort that reorder a Vector in
 * place through the nested Comparator, stream copying, string utilities, code-to-label lookups and
 * calendar stepping. Each serialize method writes a layout that its matching deserialize method
 * must read back in the same order, and rollCalendar repeats nextMonth or previousMonth for month
 * offsets.
 */
package com.jaltalor.soda.common;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import org.kobjects.isodate.IsoDate;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class GeneralUtils {    
    
    public static boolean stringToBoolean(String booleanAsString) {
    	
    	// Null stays false; otherwise the text is trimmed and lowercased and only "1" or "true"
    	// count, so " TRUE " gives true and "yes" gives false.
    	boolean b = false;
    	
    	if (booleanAsString != null) {
    		booleanAsString = booleanAsString.trim().toLowerCase();
    		b = (booleanAsString.equals(Integer.toString(1)) || booleanAsString.equalsIgnoreCase("true"));    		
    	}
        return b;
    }
    
    public static String booleanToString(boolean b) {
    	
    	// Writes the "1"/"0" forms that stringToBoolean reads back, so a round trip keeps the
    	// value.
    	String booleanAsString = (b ? Integer.toString(1) : Integer.toString(0));
    	
    	return booleanAsString;
    }
    
    public static boolean intToBoolean(int i) {
        return (i == 1);
    }
    
    public static int booleanToInt(boolean b) {
        return (b ? 1 : 0);
    }
    
    //Returns [days, hours, minutes, seconds]
    public static long[] getTimeDifference(Date d1, Date d2) {
    	return getTimeDifference(d1,d2,null);
    }
    
    public static String insertString2String (String dst,String src,int index){
		// index must lie between 0 and dst.length() inclusive or substring throws; inserting "X"
		// into "abcd" at 2 gives "abXcd".
		String Begin= dst.substring(0, index);
		String End=dst.substring(index);
		return Begin + src + End;
	}
    // Returns [days, hours, minutes, seconds]
    @SuppressWarnings("deprecation")
	public static long[] getTimeDifference(Date d1, Date d2, TimeZone tz) {
    	
    	// Uses the absolute gap, so argument order does not matter, and milliseconds below a whole
    	// second are dropped.
    	long[] result = new long[4];
    	
    	Calendar cal = Calendar.getInstance();
    	if(tz != null) {
    		cal.setTimeZone(tz);
    	}
    	
    	cal.setTime(d1);
    	// Reading the instant back through the calendar gives d1's own millisecond value, so tz
    	// does not change t1 or t2.
    	long t1 = cal.getTime().getTime();
    	
    	cal.setTime(d2);
    	long t2 = cal.getTime().getTime();    	
    	
    	long diff = Math.abs(t2 - t1);
    	
    	// Each unit is an integer division whose remainder feeds the next: 90,061,000 ms gives 1
    	// day, leaving 3,661,000 for 1 hour, 61,000 for 1 minute and 1,000 for 1 second.
    	long d = diff / (24*60*60*1000);
    	diff %= (24*60*60*1000);
    	
    	long h = diff / (60*60*1000);
    	diff %= (60*60*1000);
    	
    	long m = diff / (60*1000);
    	
    	diff %= (60*1000);
    	long s = diff / 1000;
    	
    	result[0] = d;
    	result[1] = h;
    	result[2] = m;
    	result[3] = s;
    	
    	return result;
    }

    /**
     * Ordering used by quicksort and quicksort2: a positive result puts o1 after o2, a negative
     * one before it, and zero means equal.
     */
    public interface Comparator {	    	
    	int compare(Object o1, Object o2);
    	
    }
    
    /**
     * Consumes the current element with all nested children and leaves the parser on its END_TAG;
     * require throws unless the current event is a START_TAG.
     */
    public static void parserSkipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
    	
		parser.require(XmlPullParser.START_TAG, null, null);
	    // level counts open elements: for an element a holding one empty child b it goes 1, then 2
	    // at b's start, 1 at b's end and 0 at a's end, where the loop stops.
	    int level = 1;
	    while (level > 0) {
	         int eventType = parser.next();
	         if (eventType == XmlPullParser.END_TAG) {
	             level--;
	         } else if (eventType == XmlPullParser.START_TAG) {
	             level++;
	         }
	    }
	 }
    
	public static void  serializeTag(XmlSerializer serializer, String tagName, String value) throws IOException {
		
		// Null writes nothing at all, not even an empty element.
		if (value != null) {
			serializer.startTag(null, tagName);
			serializer.text(value);
			serializer.endTag(null, tagName);
		}					
	}
	
	public static void serializeTag(XmlSerializer serializer, String tagName, String value, String def) throws IOException {
		// Also left out when value equals def ignoring case, so "Yes" against a default of "yes"
		// writes nothing.
		if (value != null && !value.equalsIgnoreCase(def)) {
			
			serializer.startTag(null, tagName);
			serializer.text(value);
			serializer.endTag(null, tagName);
		}							
	}
	
	public static void serializeTag(XmlSerializer serializer, String tagName, int value) throws IOException {
		
		serializer.startTag(null, tagName);
		serializer.text(Integer.toString(value));
		serializer.endTag(null, tagName);					
	}
	
	public static void serializeTag(XmlSerializer serializer, String tagName, int value, int def) throws IOException {
		
		// A missing element therefore stands for the default, which readers must supply
		// themselves.
		if (value != def) {			
			serializer.startTag(null, tagName);
			serializer.text(Integer.toString(value));
			serializer.endTag(null, tagName);
		}								
	}
	
	public static void serializeTag(XmlSerializer serializer, String tagName, double value, double def) throws IOException {
		
		if (value != def) {			
			serializer.startTag(null, tagName);
			serializer.text(Double.toString(value));
			serializer.endTag(null, tagName);
		}								
	}
	
	public static void serializeTag(XmlSerializer serializer, String tagName, boolean value, boolean def) throws IOException {
		
		if (value != def) {			
			serializer.startTag(null, tagName);
			serializer.text(booleanToString(value));
			serializer.endTag(null, tagName);
		}								
	}

	public static void serializeTag(XmlSerializer serializer, String tagName, Date d) throws IOException {
	
		if (d != null) {			
			serializer.startTag(null, tagName);
			serializer.text(IsoDate.dateToString(d, IsoDate.DATE_TIME));
			serializer.endTag(null, tagName);
		}	
	}
	
	public static void serializeCDATATag(XmlSerializer serializer, String tagName, String value) throws IOException {
		
		// Skips empty strings as well as null, unlike serializeTag, and writes a CDATA section so
		// markup characters need no escaping.
		if (value != null && value.length() > 0) {			
			serializer.startTag(null, tagName);
			serializer.cdsect(value);
			serializer.endTag(null, tagName);
		}								
	}
	
	public static void serializeCDATATagValue(XmlSerializer serializer, String tagName, String value) throws IOException {
		
		// Writes no start or end tag, so the caller must already have the enclosing element open.
		if (value != null && value.length() > 0) {						
			serializer.cdsect(value);			
		}								
	}

	
	public static String truncateString(String s, int length) {
		
		return ((s != null && s.length() > length) ? s.substring(0, length) : s);
	}

	public static void serializeDate(DataOutput out, Date date) throws IOException {
		// Both branches write a flag then a long, so every date takes 9 bytes and deserializeDate
		// can always read both fields.
		if (date != null) {
			out.writeBoolean(true);
			out.writeLong(date.getTime());
		}
		else {
			out.writeBoolean(false);
			out.writeLong(0);
		}
		
	}
	
	public static Date deserializeDate(DataInput in) throws IOException {
		boolean b = in.readBoolean();
		long date = in.readLong();
		
		return (b ? new Date(date) : null);		
		
	}	
	
	public static void serializeLocalDate(DataOutput out, Date date) throws IOException {
		// Stores IsoDate text rather than epoch milliseconds; for null a placeholder string still
		// follows the flag, matching the two reads in deserializeLocalDate.
		if (date != null) {
			out.writeBoolean(true);
			out.writeUTF(IsoDate.dateToString(date, IsoDate.DATE_TIME));
		}
		else {
			out.writeBoolean(false);
			out.writeUTF("");
		}
		
	}
	
	public static Date deserializeLocalDate(DataInput in) throws IOException {
		boolean b = in.readBoolean();
		String date = in.readUTF();
		
		return (b ? IsoDate.stringToDate(date, IsoDate.DATE_TIME) : null);		
	}
	
	/**
	 * Randomize a vector of items across given range.
	 * @param items the vector to randomize
	 * @param seed the random generator seed
	 * @param rand_start index from which the randomization should start
	 * @param rand_end index at which the randomization should end
	 */
    public static void randomize(Vector items, int seed, int rand_start, int rand_end) 
    {    	
    	/*
    	 * Generate a random positions for given range and fill the the data entries into these random positions
    	 */
    	int posSeed = Math.abs(seed);
    	
    	// Zero or one item is left alone; the ends are clamped, so a start of -2 becomes 0 and an
    	// end past the list becomes size - 1.
    	int size = items.size();
    	
    	if (size > 1) 
    	{
    		if (rand_start < 0) rand_start = 0;
    		if (rand_end >= size) rand_end = size - 1;
    		    		
    		int randSize = rand_end - rand_start + 1;
    		
    		if (randSize >= 1) 
    		{ 
    			// orders[i] is the destination of the item now at i; starting as the identity
    			// keeps items outside the range in place.
    			int[] orders = new int[size];
        		
        		int i;
        		for (i = 0; i < size; i++) {
        			orders[i] = i;
        		}
        		
        		// A seeded Random makes the same seed and range give the same order every time.
        		Random rand = new Random(posSeed);
        		
        		
        		for (i = rand_start; i < rand_end + 1; i++) {
        			int order = orders[i];            			
            		// Each range slot swaps its destination with one drawn from the range: for
            		// start 1 and end 3, randSize is 3 and to is 1, 2 or 3.
            		int to = rand.nextInt(randSize) + rand_start;
            		orders[i] = orders[to];
            		orders[to] = order;  
        		}
        		  
    			// maintain the items in new positions
    	    	
    			Object[] copy = new Object[size];
    			// The snapshot is needed because items is overwritten while the loop still reads
    			// the original values.
    			items.copyInto(copy); 
    			
    			for (i = 0; i < size; i++) {
    				items.setElementAt(copy[i], orders[i]);
    			}
    		}
    	}
	}
    
    /**
	 * Rotate a vector of items across given range.
	 * @param items the vector to rotate
	 * @param seed value determining how far the range is rotated
	 * @param rotate_start index from which the rotation should start
	 * @param rotate_end index at which the rotation should end
	 */    
    public static void rotate(Vector items, int seed, int rotate_start, int rotate_end) 
    {
    	// Ranges holding fewer than two items are left alone, after the ends are clamped as in
    	// randomize.
    	int posSeed = Math.abs(seed);
    	
    	int size = items.size();
    	
    	if (size > 1) 
    	{
    		if (rotate_start < 0) rotate_start = 0;
    		if (rotate_end >= size) rotate_end = size - 1;
    		    		
    		int rotateSize = rotate_end - rotate_start;
    		    		
    		if (rotateSize >= 1)
    		{
    			// rotate_by is (posSeed - 1) modulo the range length n, kept non-negative: with n
    			// = 4, seeds 1 and 5 give 0 and no change, 2 gives 1, and 0 gives 3.
    			int rotate_by = ( ( ( posSeed - 1 ) % ( rotateSize + 1 ) ) + ( rotateSize + 1 ) ) % ( rotateSize + 1 );
    			int[] orders = new int[(rotate_end - rotate_start + 1)];
    			int temp = 0;
    			
    			int i;
            	for (i=rotate_start;i<rotate_end+1; i++){   				
    				orders[temp] = i;            			
    				temp++;
    			}  
    			
    			rotateSize = orders.length;            		
        		// Three reversals rotate orders right by rotate_by: for start 0, [0,1,2,3] and a
        		// rotate_by of 1, reversing the last one, then the first three, then all gives
        		// [3,0,1,2].
        		reverse(orders, rotateSize - rotate_by, rotateSize-1);
        		reverse(orders, 0, rotateSize - rotate_by -1);
        		reverse(orders, 0, rotateSize-1);            		          			
        		
        		Object[] copy = new Object[size];
    			items.copyInto(copy); 
    			
    			// maintain the items in new positions
            	for(i = 0;i < size;i++){
            		if(i >= rotate_start && i<= rotate_end){
            			// Range item i goes to orders[i - rotate_start], so with those orders
            			// A,B,C,D becomes B,C,D,A: each seed step past 1 shifts the range one more
            			// place toward its start, wrapping items to the end.
            			items.setElementAt(copy[i], orders[i-rotate_start]);
            		}
            		else{
            			items.setElementAt(copy[i], i);
            		}
                }
    		}
    	}
    }
    
    /**
     * Swaps inward from both ends, endpoints included; when start is not below endPos nothing
     * changes.
     */
    public static void reverse(int[] list,int start,int endPos){        
        int f=start;
        int l=endPos;
        while (l>f){   
        	int tmp = list[l];
            
            list[l] = list[f];
            list[f] = tmp;
            l--;f++;
        }        
    }
    
	/**
	 * Sorts items from left to right inclusive in place, partitioning around the middle element's
	 * value and keeping pending ranges on an explicit stack instead of recursing; equal elements
	 * may change relative order.
	 */
	public static void quicksort(Vector items, Comparator comparator, int left, int right)
	{
		
		// A range of a single position returns at once, as in quicksort2.
		if (right - left <= 0) {return;}
		
		// The two stacks hold the left and right ends of pending ranges, with room for
		// items.size() / 2 entries.
		int sSize = items.size() / 2;
		
    	int[] lStack = new int[sSize]; 
    	int[] rStack = new int[sSize];
    	
    	int top = 0;

    	lStack[top] = left;
    	rStack[top] = right;
    	
    	while (top >= 0)
    	{
    		int lo = lStack[top];
    		int hi = rStack[top];
    		--top;
    		
    		while (lo < hi)
    		{    			
    			int i = lo, j = hi;
    			// The pivot is held as a value, not an index, so swaps that move the middle
    			// element do not change what is compared against.
    			Object pivot = items.elementAt((lo + hi) / 2);         				
     
				while (i < j)
				{
					
					// i stops on the first element not before the pivot and j on the first not
					// after it; elements equal to the pivot stop both scans.
					while (comparator.compare(pivot, items.elementAt(i)) > 0) {i++;}          				
					while (comparator.compare(pivot, items.elementAt(j)) < 0) {j--;}           				

					// Uncrossed pointers mark an out-of-place pair, which is swapped; once they
					// cross, nothing left of i sorts after the pivot and nothing right of j sorts
					// before it.
					if (i <= j)
					{ 
						Object tmp = items.elementAt(i);
						items.setElementAt(items.elementAt(j), i);
						items.setElementAt(tmp, j);
					
						i++; j--; 
					}					
				}
				
				// The larger side is pushed and work continues on the smaller one, which is at
				// most half the range; a side of fewer than two elements is never pushed.
				if((j - lo) < (hi - i))
				{
					if(i < hi)
					{
						++top;
						lStack[top] = i;
						rStack[top] = hi;
					}
					
					hi = j;
					
				}else
				{
					if(lo < j)
					{
						++top;
						lStack[top] = lo;
						rStack[top] = j;
					}
					
					lo = i;
					
				}
				
			}			
			
        }
    }
    
    /**
     * Carries out exactly the steps of quicksort, so both leave the same order for the same
     * Vector, comparator and bounds.
     */
    public static void quicksort2(Vector items, Comparator comparator, int left, int right)
	{
		
		if (right - left <= 0) {return;}
		
		int sSize = items.size() / 2;
		
    	int[] lStack = new int[sSize]; 
    	int[] rStack = new int[sSize];
    	
    	int top = 0;

    	lStack[top] = left;
    	rStack[top] = right;
    	
    	while (top >= 0)
    	{
    		int lo = lStack[top];
    		int hi = rStack[top];
    		--top;
    		
    		while (lo < hi)
    		{    			
    			int i = lo, j = hi;
    			Object pivot = items.elementAt((lo + hi) / 2);         				
     
				while (i < j)
				{
					
					while (comparator.compare(pivot, items.elementAt(i)) > 0) {i++;}          				
					while (comparator.compare(pivot, items.elementAt(j)) < 0) {j--;}           				

					if (i <= j)
					{ 
						Object tmp = items.elementAt(i);
						items.setElementAt(items.elementAt(j), i);
						items.setElementAt(tmp, j);
					
						i++; j--; 
					}					
				}
				
				if((j - lo) < (hi - i))
				{
					if(i < hi)
					{
						++top;
						lStack[top] = i;
						rStack[top] = hi;
					}
					
					hi = j;
					
				}else
				{
					if(lo < j)
					{
						++top;
						lStack[top] = lo;
						rStack[top] = j;
					}
					
					lo = i;
					
				}
				
			}			
			
        }
    }
    
    //-------------------------------------------------------------------------------------------

    /**
    * Rounds a double value to specified number of decimal-digits, returns it as a double.
    * 
    * @param   x        Input value to be rounded
    * @param   digits   Decimal-digits
    * @return  Rounded value of input.
    */    
    public static double round(double x, int digits) 
    {
    	if (x == 0) return x;
    	
        // factor is 10 to the power digits and stays 1 for zero or negative digits, which rounds
        // to a whole number.
        int factor = 1;

        for (int i = 0; i < digits; i++) 
        {
            factor = factor * 10;
        }
        
        double y = Math.abs(x);
        
        // Rounding the magnitude and restoring the sign sends halves away from zero: -3.14159 with
        // 2 digits gives floor(314.659) = 314, then -3.14.
        int sign = (x == y ? 1 : -1);
        
        y = y * factor;
        
        y = (sign * Math.floor(0.5 + y) / factor);
        
        return y;
    }

//-------------------------------------------------------------------------------------------
    
    public static String stringReplace(String _text, String _searchStr, String _replacementStr)
	{
		// create output 	
		StringBuffer sb = new StringBuffer();
		 
		// Replaces literally, without regular expressions, scanning left to right; matches do not
		// overlap and inserted text is not searched again, so replacing "aa" with "b" in "aaa"
		// gives "ba".
		int searchStringPos = _text.indexOf(_searchStr); 
		
		
		int startPos = 0;
		int searchStringLength = _searchStr.length();
		 
		while (searchStringPos != -1)
		{
			sb.append(_text.substring(startPos, searchStringPos))   
				.append(_replacementStr);
		 		 
			startPos = searchStringPos + searchStringLength;
			searchStringPos = _text.indexOf(_searchStr, startPos);			

		 }
		 
		sb.append(_text.substring(startPos, _text.length()));
		 		 
		return sb.toString();
	}	

//-------------------------------------------------------------------------------------------
    
    public static boolean isStringURLSafe(String value)
	{
		// Null counts as safe; the first listed character returns false, and every other
		// character, such as % or #, passes.
		boolean isSafe = true;
		
		if (value != null) 
		{
			for (int i = 0; i < value.length(); i++) 
			{
				char ch = value.charAt(i);
				
				switch (ch)
				{
					case 59: //;
					case 47: // /
					case 63: // ?
					case 58: // :
					case 38: // &
					case 61: // =
					case 32: // space
						return false;				
				}
			}
		}
		
		return isSafe;
	}

    //-------------------------------------------------------------------------------------------
    
    public static String FormatObject(Object obj)
    {                	
    	String s;
    	
        // Only a Double loses a trailing ".0": 3.0 gives "3", 3.5 stays "3.5", and 1.0E10 is
        // unchanged since it does not end in ".0".
        if (obj instanceof Double)
        {
        	s = obj.toString();
        	
            if (s.endsWith(".0"))
            {
            	s = s.substring(0, s.length() - 2); 
            }
         }
        else 
        {
        	s = obj.toString();
        }

        return s;
    }

//-------------------------------------------------------------------------------------------
    
    public static String getVariableTypeAsString(int variableType) {
        
    	// Any code outside 1 to 10 gives "Unknown " plus the number, for example "Unknown 11".
    	String s;
    	
        switch (variableType)
        {
            case 1: //Numeric 
                s = "NUMERIC";
                break;

            case 2: //Text
                s = "TEXT";
                break;

            case 3: //Date 
                s = "DATE";
                break;

            case 4: //Categorical 
                s = "CATEGORICAL";
                break;

            case 5: //Set 
                s = "SET";
                break;

            case 6: //Rank 
                s = "RANK";
                break;

            case 7: //Image 
                s = "IMAGE";
                break;

            case 8: //Audio
                s = "AUDIO";
                break;

            case 9: //Video 
                s = "VIDEO";
                break;

            case 10: //GPS 
                s = "GPS";
                break;

            default:
                s = "Unknown " + variableType;
                break;
        }

        return s;
    }
    
  //-------------------------------------------------------------------------------------------

    public static String getResponseStateLabel(int responseState)
    {
    	// Unlisted codes throw IllegalArgumentException, whereas getResponseStateLabelUnknown
    	// returns "Unknown" for them.
    	String s;
    	
        switch (responseState)
        {
            case 1:
            	s = "OPEN";
            	break;
            case 2:
            	s = "COMPLETED";
            	break;
        	case 3:
        		s = "DISQUALIFIED";
        		break;
            case 4:
                s = "TERMINATED";
                break;
            
        	default:
        		throw new IllegalArgumentException(responseState + " is not a valid response state");
        }
        


        return s;
    }

  //-------------------------------------------------------------------------------------------

    public static String getResponseStateLabelUnknown(int responseState)
    {
    	String s;
    	
        switch (responseState)
        {
            case 1:
            	s = "OPEN";
            	break;
            case 2:
            	s = "COMPLETED";
            	break;
        	case 3:
        		s = "DISQUALIFIED";
        		break;
            case 4:
                s = "TERMINATED";
                break;
            
        	default:
        		s = "Unknown";
        		break;
        }
        


        return s;
    }

  //-------------------------------------------------------------------------------------------

    public static String getResponseModeLabel(int responseMode)
    {
    	// getResponseMode reverses this mapping for 1 and 2.
    	String s;
    	
        switch (responseMode)
        {
            case 1:
            	s = "LIVE";
            	break;
            
        	case 2:
        		s = "TEST";
        		break;
            
        	default:
        		s = "Unknown";
        		break;
        }
        
        return s;
    }

  //-------------------------------------------------------------------------------------------
    
    public static int getResponseMode(String responseModeLabel)
    {
    	// Labels come from getResponseModeLabel so both methods stay in step; case is ignored, so
    	// "test" gives 2, while "Unknown" or any other text throws.
    	int mode;    	
    	    	        
    	if(responseModeLabel.equalsIgnoreCase(GeneralUtils.getResponseModeLabel(1))) {
    		
    		mode = 1;
    		
    	}
    	else if (responseModeLabel.equalsIgnoreCase(GeneralUtils.getResponseModeLabel(2))){
    		
    		mode = 2;
    	}
    	else{
    		throw new IllegalArgumentException(responseModeLabel + " is not a valid response mode");
    	}
        
        
        return mode;
    }
    
  //-------------------------------------------------------------------------------------------

	public static String[] split(String string, String delimiter) 
	{
		// Splits on the literal delimiter, keeping empty tokens between adjacent delimiters; the
		// loop ends once index reaches the end, so a trailing delimiter adds nothing and an empty
		// string gives no tokens: "a,,b," split on "," gives a, an empty token, b.
		Vector strings = new Vector();
		
		int index = 0;
		while (index < string.length()) 
		{
			int next = string.indexOf(delimiter, index);
			
			if (next < 0) 
			{
				strings.addElement(string.substring(index));				
				break;
			}
			else 
			{
				String token = string.substring(index, next);
				strings.addElement(token);
				index = next + delimiter.length(); 
			}
		}
		
		String[] result = new String[strings.size()];
		
		for (int i = 0; i < strings.size(); i++)
		{
			result[i] = (String)strings.elementAt(i);
		}
				
		return result;
	}
	
	/**
	 * Returns the total bytes copied; neither stream is flushed or closed here.
	 */
	public static int copyStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[8192];

		int read = 0;
		
		while (true) {
			int len = in.read(buf);
			
			if (len < 0) {
				break;
			}
			read += len;
			
			out.write(buf, 0, len);
		}
		
		return read;
	}
	
	/**
	 * Returns the number of bytes copied, fewer than bytesToRead if the stream ends first.
	 */
	public static int copyBytesFromStream(InputStream in, OutputStream out, int bytesToRead) throws IOException
	{
		int buffSize = 8192;
		// The buffer never exceeds the request and readLen shrinks to the remainder, so no read
		// goes past it: for 10,000 bytes, a full first read of 8,192 leaves a request of 1,808.
		if (bytesToRead < buffSize) {
			buffSize = bytesToRead;
		}
		
		byte[] buf = new byte[buffSize];
		int readLen = buffSize;

		int startOffset = 0;
		
		while (true) {
			int len = in.read(buf, 0, readLen);
			
			if (len < 0) {
				break;
			}
			startOffset += len;
			
			out.write(buf, 0, len);
			
			// For a request of 0 the zero-length read returns 0 and this check ends the loop at
			// once.
			if (startOffset == bytesToRead) {
				break;
			}
			
			if ((bytesToRead - startOffset) < readLen) {
				readLen = bytesToRead - startOffset;
			}
		}
		
		return startOffset;
	}

	public static byte[] copyBytesFromStream(InputStream in, int bytesToRead) throws IOException
	{
		// Sized for the full request but holding only what was copied, so the array is shorter if
		// the stream ends early.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(bytesToRead);
		
		copyBytesFromStream(in, baos, bytesToRead);
		
		return baos.toByteArray();
	}
	
	
	/**
	 * Loops because InputStream.skip may skip fewer bytes than asked; a call that skips none ends
	 * the loop, and any bytes still left raise IOException.
	 */
	public void skip(InputStream in, int bytesToSkip) throws IOException
	{
		int bytesLeft = bytesToSkip;
		
		while (bytesLeft > 0) {
			
			int skipped = (int)in.skip(bytesLeft);
			
			if (skipped == 0) {
				break;
			}
			
			bytesLeft -= skipped;
			
		}
		
		if (bytesLeft > 0) {
			throw new IOException("Cannot skip " + bytesToSkip);
		}
		
	}

	
	/**
	 * Whitespace-only strings such as " " do not count as empty.
	 */
	public static boolean isStringEmpty(String str)
	{
		return ((str == null) || (str.length() == 0));
	}
	
	
	// get a random string of characters a-z, A-Z, 0-9
	public static String GenerateRandomString(int numChars)
	{
		char[] pw = new char[numChars];
		
		int c='A';
		Random r = new SecureRandom();
		for (int i=0; i<numChars; i++) 
		{
			// Picks digit, lowercase or uppercase with equal chance, then a uniform member of that
			// class, so each digit has a 1 in 30 chance and each letter 1 in 78.
			switch((int)(r.nextFloat()*3))
			{
			case 0:
				c = '0' + (int)(r.nextFloat() * 10);
				break;
			case 1:
				c = 'a' + (int)(r.nextFloat() * 26);
				break;
			case 2:
				c = 'A' + (int)(r.nextFloat() * 26);					
				break;
			}
			pw[i]=(char)c;            
		}
		return new String(pw);
	}

    //-------------------------------------------------------------------------------------------
	
	public static String camelCase(String value)
	{
		// Lowercases everything and uppercases each ASCII letter at the start or after a
		// non-letter, so "hello WORLD-foo" becomes "Hello World-Foo" and "a1b" becomes "A1B";
		// letters outside a to z act as separators.
		StringBuffer result = new StringBuffer(value.length());
		
		boolean wordStart = true;
		for (int i = 0; i < value.length(); i++)
		{
			char c = Character.toLowerCase(value.charAt(i));
			
			if ((c >= 'a') && (c <= 'z'))
			{
				if (wordStart) {
					result.append(Character.toUpperCase(c));
				}
				else {
					result.append(c);
				}
				
				wordStart = false;
			}
			else {
				result.append(c);
				
				wordStart = true;
			}
			
		}
		
		return result.toString();
				
	}
    //-------------------------------------------------------------------------------------------
    
	// month is 1-based (1 = January)
	public static String getMonth(int month) {
		// Any value outside 1 to 12 falls through to an empty result.
		switch(month) {
		case 1: return "Janauray";
		case 2: return "Feburary";
		case 3: return "March";
		case 4: return "April";
		case 5: return "May";
		case 6: return "June";
		case 7: return "July";
		case 8: return "August";
		case 9: return "September";
		case 10: return "October";
		case 11: return "November";
		case 12: return "December";
		}
		
		return "";
	} 	    
	//-------------------------------------------------------------------------------------------
	
	/*
	 * Adds value units of the given Calendar field to cal.
	 */
	public static void rollCalendar(Calendar cal, int field, int value) {
		// Time fields add fixed millisecond amounts to the instant, cast to long first so large
		// values do not overflow int: 2 with Calendar.DATE adds 172,800,000 ms.
		long t = cal.getTime().getTime();
		int year;
		switch(field) {
		case Calendar.MILLISECOND :
			 t = t + (long)value;
			 cal.setTime(new Date(t));
			break;
		case Calendar.SECOND :
			 t = t + (long)value * 1000;
			 cal.setTime(new Date(t));
			break;
		case Calendar.MINUTE :
			t = t + (long)value * 1000 * 60;
			 cal.setTime(new Date(t));
			break;
		case Calendar.HOUR_OF_DAY :
			t = t + (long)value * 1000 * 60 * 60;
			 cal.setTime(new Date(t));
			break;
		case Calendar.DATE :
			t = t + (long)value * 1000 * 60 * 60 * 24;
			 cal.setTime(new Date(t));
			break;
		case Calendar.MONTH :
			// Months step one at a time, so -3 calls previousMonth three times and 0 does nothing.
			if(value > 0) {
				for(int i=0; i < value; i++)
					nextMonth(cal);
			}
			else {
				for(int i=0; i > value; i--)
					previousMonth(cal);
			}
			break;
		case Calendar.YEAR :
			// Fields without a case here, such as Calendar.HOUR, leave cal unchanged.
			year = cal.get( Calendar.YEAR );
			cal.set(Calendar.YEAR, (year + value));
			break;
		
		}
	} 	    
	
	
	
	/**
	 * Moves MONTH forward one, carrying December into January of the next year; on a lenient
	 * calendar, the default, a day past the new month's end rolls on, so January 31 in a non-leap
	 * year becomes March 3.
	 */
	public static void nextMonth(Calendar cal) {
		
		int month = cal.get(Calendar.MONTH);
		if(month < Calendar.DECEMBER){
			month = month + 1;
			cal.set(Calendar.MONTH, month);
		}
		else {
			int year = cal.get( Calendar.YEAR );
			cal.set(Calendar.YEAR, (year + 1));
			cal.set(Calendar.MONTH,Calendar.JANUARY);
		}
	}
	
	/**
	 * Mirrors nextMonth, stepping January back to December of the previous year.
	 */
	public static void previousMonth(Calendar cal) {
		
		int month = cal.get(Calendar.MONTH);
		if(month > Calendar.JANUARY){
			month = month - 1;
			cal.set(Calendar.MONTH, month);
		}
		else {
			int year = cal.get( Calendar.YEAR );
			cal.set(Calendar.YEAR, (year - 1));
			cal.set(Calendar.MONTH,Calendar.DECEMBER);		
		}
	}
	/**
	 * Get the label of backcheck status
	 */
	public static String getBackcheckStatusLabel(int status){
		// Codes without a case, 8 and anything outside 1 to 12, get the same label as code 1.
		String label;
		switch(status){
		case 1:
			label = "Not Required";
			break;
		case 2:
			label = "Eligible";
			break;
		case 3:
			label = "Skipped: Over-Quota";
			break;
		case 4:
			label = "Skipped: Criteria not met";
			break;
		case 5:
			label = "Required: Unassigned";
			break;	
		case 6:
			label = "Required: Assigned";
			break;		
		case 7:
			label = "Waiting Review";
			break;	
		case 9:
			label = "Passed: Reviewed";
			break;
		case 10:
			label = "Passed: Auto-accepted";
			break;
		case 11:
			label = "Rejected: Invalid";
			break;
		case 12:
			label = "Rejected: Re-assigned";
			break;			
		default:
			label = "Not Required";			
		}
		return label;
	}
	
	/**
	 * Get the time elapsed since the last connection as a short label
	 */
	public static String getLastConnectionTimeAsString(Date lastConnectionDate){
		String s;
		
		if(lastConnectionDate != null){
		
			long nowMS = Calendar.getInstance().getTime().getTime();
			long lastCxtMS = lastConnectionDate.getTime();
			// Only the largest whole unit is shown, truncated: 3 hours 50 minutes gives "3 hrs",
			// and 36 hours gives "1 day".
			long diffMS = (nowMS - lastCxtMS);
			
			long days;
			long hours;
			long minutes;
			
			days = (diffMS/(24*60*60*1000));
			
			// A future date makes diffMS negative, so no count is positive and the result is "< 1
			// min".
			if(days == 1){
				s = "1 day";
			} else if(days > 0){
				s = days + " days";
			}
			else {
				hours = (diffMS/(60*60*1000));
							
				if(hours == 1){
					s = "1 hr";
				}
				else if (hours > 0){
					
					s = hours + " hrs";
					
				}
				else {
					
					minutes = (diffMS/(60*1000));
					
					if(minutes > 0){
						s = minutes + " mins";
					}
					else {
						s = "< 1 min";
					}
				}
				
				
				
			}
			
		}
		else {
			s = "never";
		}		

		
    	return s;
	}
	/**
	 * Replaces <br> with a newline and removes bold, italic and underline tags
	 */
	public static String stripHTML(String label)
	{
		// Replacements are literal and case-exact, so mixed-case spellings, self-closing breaks
		// and tags with attributes stay in the text.
		label = label.replace("<br>", "\n");
		label = label.replace("<BR>", "\n");
		label = label.replace("<b>", "");
		label = label.replace("</b>", "");
		label = label.replace("<B>", "");
		label = label.replace("</B>", "");
		label = label.replace("<i>", "");
		label = label.replace("</i>", "");
		label = label.replace("<I>", "");
		label = label.replace("</I>", "");
		label = label.replace("<U>", "");
		label = label.replace("</U>", "");
		label = label.replace("<u>", "");
		label = label.replace("</u>", "");
		return label;
	}
	
	
	/**
	 * Compared ignoring case; any code not listed gives false, as "eng" does.
	 */
	public static boolean isLanguageRightToLeft(String lang)
	{
		boolean result=false;
		
		if(lang.equalsIgnoreCase("eng")) {
				result = false;
		}
		else if(lang.equalsIgnoreCase("fao") ||
				lang.equalsIgnoreCase("ara") ||
				lang.equalsIgnoreCase("heb") ||
				lang.equalsIgnoreCase("arc") ||
				lang.equalsIgnoreCase("kur") ||
				lang.equalsIgnoreCase("urd") ||
				lang.equalsIgnoreCase("yid")) {
				result = true;
		}			
		return result;
	}
}
