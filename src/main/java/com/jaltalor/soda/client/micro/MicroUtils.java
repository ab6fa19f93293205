/*
 * Gathers static helpers for the micro client: string substitution and formatting, date and number
 * formatting, and parsing of protocol, host and port from URLs. It also wraps the RecordStore API
 * so that RecordStoreException surfaces as IOException. The record helpers build on each other:
 * findRecord locates the first record a filter accepts, and getRecord, setRecord and the count and
 * remove methods build on it or share its enumeration pattern. serialize and deserialize turn
 * BinarySerializable objects into the byte arrays that records hold. The remaining methods call
 * Android services to check intents, network state, options-menu visibility and which microphone
 * sampling rate the device accepts.
 */
package com.jaltalor.soda.client.micro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.android.AndroidAudioRecorder;
import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;

import de.belrovo.polish.android.midlet.MidletBridge;
import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;
import de.belrovo.polish.android.rms.RecordStoreNotFoundException;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.util.Locale;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MicroUtils
{
    /**
     * Candidate rates in Hz, tried in this order by getSupportedAudioSamplingRate, so the lowest
     * rate the device accepts wins.
     */
    private static int[] SAMPLING_RATE_ARRAY = new int[]{ 11025, 16000, 22050, 44100 };

    public static boolean EmptyString(String str)
    {
        // A null reference counts as empty, so callers need no separate null check.
        return str == null || str.length() == 0;
    }

    /**
     * Replaces every non-overlapping occurrence, scanning left to right; for example
     * replace("aaa", "aa", "b") gives "ba" because the search resumes after the end of each match.
     */
    public static String replace(String text, String searchStr, String replacementStr) {

        //Create a string buffer
        StringBuffer sb = new StringBuffer();

        //Search for search
        int searchStringPos = text.indexOf(searchStr);
        int startPos = 0;
        int searchStringLength = searchStr.length();

        //Iterate to add string
        while (searchStringPos != -1) {
            sb.append(text.substring(startPos, searchStringPos)).append(replacementStr);
            startPos = searchStringPos + searchStringLength;
            searchStringPos = text.indexOf(searchStr, startPos);
        }

        //Create string
        sb.append(text.substring(startPos, text.length()));

        return sb.toString();
    }


    /**
     * Substitutes args into each "%s" in order; StringBuffer.append prints a null arg as "null".
     * Placeholders beyond args.length are simply removed, e.g. format("a %s b %s", {"x"}) gives "a
     * x b ", and surplus args are ignored.
     */
    public static String format(String text, Object[] args)
    {

        StringBuffer result = new StringBuffer();
        int count = 0;
        for (int next = 0, len = text.length(); next < len; )
        {
            int start = text.indexOf("%s", next);
            if (start >= 0)
            {
                result.append(text.substring(next, start));
                if (count < args.length)
                {
                    result.append(args[count++]);
                }
                // Skips the two characters of "%s".
                next = start + 2;
            }
            else if (count == 0)
            {
                // With no placeholder at all the original string is returned as is.
                return text;
            }
            else
            {
                // Copies the text after the last placeholder and ends the scan.
                result.append(text.substring(next));
                break;
            }
        }
        return result.toString();
    }
    /**
     * Both sides of the point must parse as int, otherwise NumberFormatException propagates, so
     * "5." throws. "5.25" is returned unchanged, while "05.0" becomes "5" because the integer part
     * is re-rendered. An empty string is returned as is.
     */
    public static String stringAsNumeric(String value) throws NumberFormatException
    {
        String newValue = value;
        if (value.length() != 0)
        {
            // Drop a zero decimal part, e.g. "5.0" becomes "5"
            int decimalIndex = value.indexOf(".");
            int decValue = 0;
            int intValue = Integer.parseInt(decimalIndex >= 0 ? value.substring(0, decimalIndex) : value);
            if (decimalIndex >= 0)
                decValue = Integer.parseInt(value.substring(decimalIndex + 1));

            if (decValue == 0)
                newValue = Integer.toString(intValue);
        }

        return newValue;
    }

    /**
     * Return a formated date like yyyy-mm-dd hh:mm:ss
     *
     * @param date The date to format
     * @return The formatted date
     */
    public static String formatDateTime(Date date)
    {
        // Uses the device's default calendar and time zone, so the same Date can format
        // differently on devices in other zones.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        StringBuffer buf = new StringBuffer();
        buf.append(c.get(Calendar.YEAR));
        buf.append('-');
        // Calendar.MONTH is zero-based, hence the +1 that prints January as 01.
        buf.append(padDateField(c.get(Calendar.MONTH) + 1));
        buf.append('-');
        buf.append(padDateField(c.get(Calendar.DAY_OF_MONTH)));
        buf.append(' ');
        buf.append(padDateField(c.get(Calendar.HOUR_OF_DAY)));
        buf.append(':');
        buf.append(padDateField(c.get(Calendar.MINUTE)));
        buf.append(':');
        buf.append(padDateField(c.get(Calendar.SECOND)));
        return buf.toString();
    }


    /**
     * Builds a newline-terminated block of the project, response and client IDs; the other
     * overloads append their own lines after this block.
     */
    public static String getDetailInfo(Response response)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("- Project ID: ");
        sb.append(response.getProjectID());
        sb.append("\n");
        sb.append("- Response ID: ");
        sb.append(response.getResponseID());
        sb.append("\n");
        sb.append("- Client ID: ");
        sb.append(response.getClientID());
        sb.append("\n");
        return sb.toString();
    }

    public static String getDetailInfo(Response response, int uploadStatus)
    {

        StringBuffer sb = new StringBuffer();
        sb.append(getDetailInfo(response));
        sb.append("- Auto-Upload: ");
        // Only the value 1 counts as on; any other status prints Off.
        sb.append(uploadStatus == 1 ? "On" : "Off");
        sb.append("\n");
        return sb.toString();
    }

    public static String getDetailInfo(Response response, Variable var)
    {

        StringBuffer sb = new StringBuffer();
        sb.append(getDetailInfo(response));
        sb.append("- Variable ID: ");
        sb.append(var.getVariableID());
        sb.append("\n");
        sb.append("- Index: ");
        sb.append(var.getIndex());
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Adds the file location as resolved by the client data source. The cast requires ctx to hold
     * a MicroClientFileDataSource, otherwise it throws ClassCastException. Unlike the other
     * overloads, the last line has no trailing newline.
     */
    public static String getDetailInfo(Response response, Variable var, ClientContext ctx)
    {

        StringBuffer sb = new StringBuffer();
        sb.append(getDetailInfo(response, var));
        sb.append("- File: ");
        sb.append(((MicroClientFileDataSource) ctx.getClientDataSource()).fileURL(response, var));
        return sb.toString();
    }

    /**
     * Left-pads with one zero below 10, so 7 becomes "07" and 12 stays "12".
     */
    public static String padDateField(int num)
    {
        String ret;
        if (num < 10)
            ret = "0" + num;
        else
            ret = Integer.toString(num);
        return ret;
    }

    public static String getProtocol(String url, String def) {
        String proto = def;

        if (url != null) {
            int index = url.indexOf("://");
            if (index >= 0) {
                proto = url.substring(0, index);
            }
        }

        return proto;
    }

    public static String getHost(String url) {
        String host = null;

        if (url == null) {
            host = url;
        }
        else {
            int protoInd = url.indexOf("://");
            if (protoInd >= 0) {
                int portInd = url.indexOf(":", protoInd + 3);
                if (portInd >= 0) {
                    host = url.substring(protoInd + 3, portInd);
                }
                else {
                    host = url.substring(protoInd + 3);
                }
            }
            else {
                int portInd = url.indexOf(":");
                if (portInd >= 0) {
                    host = url.substring(0, portInd);
                }
                else {
                    host = url;
                }
            }
        }

        return host;
    }

    public static int getPort(String url, int def) {
        int port = def;

        if (url == null) {
            throw new IllegalArgumentException("Url cannot be null");
        }

        int ix = url.indexOf("://");
        if (ix >= 0) {
            // ix + 2 is the last slash of "://", past the scheme's own colon, so only a port colon
            // can be found.
            int pix = url.indexOf(":", ix + 2);
            if (pix >= 0) {
                port = Integer.parseInt(url.substring(pix + 1));
            }
        }
        else {
            int pix = url.indexOf(":");
            if (pix >= 0) {
                port = Integer.parseInt(url.substring(pix + 1));
            }
        }

        return port;
    }

    /**
     * Returns the ID of the first record the filter accepts, or -1 when none matches.
     */
    public static int findRecord(RecordStore rs, RecordFilter filter) throws IOException {
        try {
            // No comparator and no live updating are requested, since only one ID is needed.
            RecordEnumeration enumeration = rs.enumerateRecords(filter, null, false);
            int id = -1;

            if (enumeration.hasNextElement()) {
                id = enumeration.nextRecordId();
            }

            // Releases the enumeration's resources before returning.
            enumeration.destroy();

            return id;
        }
        catch (RecordStoreException rse) {
            throw new IOException("Error getting record by filter. Reason: " + rse.toString());
        }
    }

    /**
     * Combines findRecord and getRecord, so when nothing matches, the lookup is made with ID -1
     * and the store's response to that ID decides the outcome.
     */
    public static byte[] getRecord(RecordStore rs, RecordFilter filter) throws IOException {
        return getRecord(rs, findRecord(rs, filter));
    }

    public static byte[] getRecord(RecordStore rs, int recordID) throws IOException {
        try {
            return rs.getRecord(recordID);
        }
        catch (RecordStoreException rse) {
            throw new IOException("Error getting record by ID. Reason: " + rse.toString());
        }
    }

    /**
     * Deletes every record the filter accepts, taking one ID at a time from the enumeration.
     */
    public static void removeRecords(RecordStore rs, RecordFilter filter) throws IOException {
        try {
            RecordEnumeration enumeration = rs.enumerateRecords(filter, null, false);
            while (enumeration.hasNextElement()) {
                rs.deleteRecord(enumeration.nextRecordId());
            }

            enumeration.destroy();
        }
        catch (RecordStoreException rse) {
            throw new IOException("Error removing records. Reason: " + rse.toString());
        }
    }

    public static void removeRecord(RecordStore rs, int recordID) throws IOException {
        try {
            rs.deleteRecord(recordID);
        }
        catch (RecordStoreException rse) {
            throw new IOException("Error removing record. Reason: " + rse.toString());
        }
    }

    public static int addRecord(RecordStore rs, byte[] data) throws IOException {
        try {
            return rs.addRecord(data, 0, data.length);
        }
        catch (RecordStoreException rse) {
            throw new IOException("Error adding record. Reason: " + rse.toString());
        }
    }

    /**
     * Serializes with format version 4, the same version setRecord uses, so records written by
     * either path share one layout.
     */
    public static int addRecord(RecordStore rs, BinarySerializable bs) throws IOException {
        try {
            byte[] data = serialize(bs, 4);
            return rs.addRecord(data, 0, data.length);
        }
        catch (RecordStoreException rse) {
            throw new IOException("Error adding record. Reason: " + rse.toString());
        }
    }

    /**
     * Acts as an upsert: it overwrites the first matching record, or appends a new one when the
     * filter matches nothing. Only the first match is updated; any further matches keep their old
     * data.
     */
    public static void setRecord(RecordStore rs, RecordFilter filter, byte[] data) throws IOException {
        int id = findRecord(rs, filter);
        if (id >= 0) {
            updateRecord(rs, id, data);
        }
        else {
            addRecord(rs, data);
        }
    }

    public static void setRecord(RecordStore rs, RecordFilter filter, BinarySerializable bs) throws IOException {
        setRecord(rs, filter, serialize(bs, 4));
    }

    public static void updateRecord(RecordStore rs, int recordID, byte[] data) throws IOException {
        try {
            rs.setRecord(recordID, data, 0, data.length);
        }
        catch (RecordStoreException rse) {
            throw new IOException("Error updating record. Reason: " + rse.toString());
        }
    }

    public static int getRecordCount(RecordStore rs, RecordFilter filter) throws IOException {
        try {
            int count;
            // A null filter counts all records straight from the store, without building an
            // enumeration.
            if (filter == null) {
                count = rs.getNumRecords();
            }
            else {
                RecordEnumeration enumeration = rs.enumerateRecords(filter, null, false);
                count = enumeration.numRecords();
                enumeration.destroy();
            }

            return count;
        }
        catch (RecordStoreException rse) {
            throw new IOException("Error getting record count. Reason: " + rse.toString());
        }
    }

    /**
     * A missing store is not an error. The existence check skips the delete, and a not-found
     * exception raised for a store that vanished in between is ignored.
     */
    public static void deleteRecordStore(String name) throws IOException {
        try {
            if (hasRecordStore(name)) {
                RecordStore.deleteRecordStore(name);
            }
        }
        catch (RecordStoreNotFoundException e) {}
        catch (RecordStoreException rse) {
            throw new IOException("Error deleting record store " + name + " Reason: " + rse.toString());
        }
    }

    /**
     * Looks the name up by exact, case-sensitive match against every store name.
     */
    public static boolean hasRecordStore(String name) {
        String[] rms = RecordStore.listRecordStores();
        // No record stores at all
        if (rms == null) {
            return false;
        }
        for (int i = 0; i < rms.length; i++) {
            if (rms[i].equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Writes bs into memory through a DataOutputStream, passing version on so bs can choose its
     * layout. DataOutputStream writes straight through to the byte stream, so toByteArray sees
     * every byte.
     */
    public static byte[] serialize(BinarySerializable bs, int version) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        bs.serialize(dos, version);
        return baos.toByteArray();
    }

    /**
     * Reads bs back from the bytes; unlike serialize, no version argument is given here.
     */
    public static void deserialize(BinarySerializable bs, byte[] data) throws IOException {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        bs.deserialize(dis);
    }

    /**
     * Accepts only ASCII letters and digits, so accented letters, spaces and punctuation fail. An
     * empty string returns true.
     */
    public static boolean isAlphaNumericString(String str)
    {
        boolean result = true;
        for( int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            if( (c < 'a' || c > 'z') &&
                    (c < 'A' || c > 'Z') &&
                    (c < '0' || c > '9') )
            {
                result = false;
                break;
            }
        }
        return result;
    }


    // format: 1 = date, 2 = time, 3 = date and time
    public static String formatDate(Date date, int format){
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        StringBuffer buff = new StringBuffer();

        if( format == 1 || format == 3 )
        {
            buff.append(c.get(Calendar.YEAR));
            buff.append("-");

            int month = c.get(Calendar.MONTH) + 1 ;
            // Unlike formatDateTime, the month appears as the localized name from getMonth rather
            // than as a number.
            buff.append( (getMonth(month)) );

            buff.append("-");

            int day = c.get(Calendar.DAY_OF_MONTH);
            if( day < 10 )
                buff.append("0");
            buff.append(day);

            if( format == 3 )
                buff.append(" ");
        }

        if( format == 2 || format == 3 )
        {
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if( hour < 10 )
                buff.append("0");
            buff.append(hour);

            buff.append(":");

            int min = c.get(Calendar.MINUTE);
            if( min < 10)
                buff.append("0");
            buff.append(c.get(Calendar.MINUTE));
        }

        return buff.toString();
    }

    // month is 1-based (1 = January)
    public static String getMonth(int month)
    {
        String sMonth = "";
        switch(month)
        {
            case 1:
                sMonth = Locale.get(301);
                break;
            case 2:
                sMonth = Locale.get(300);
                break;
            case 3:
                sMonth = Locale.get(304);
                break;
            case 4:
                sMonth = Locale.get(297);
                break;
            case 5:
                sMonth = Locale.get(305);
                break;
            case 6:
                sMonth = Locale.get(303);
                break;
            case 7:
                sMonth = Locale.get(302);
                break;
            case 8:
                sMonth = Locale.get(298);
                break;
            case 9:
                sMonth = Locale.get(308);
                break;
            case 10:
                sMonth = Locale.get(307);
                break;
            case 11:
                sMonth = Locale.get(306);
                break;
            case 12:
                sMonth = Locale.get(299);
                break;
        }

        return sMonth;
    }

    /**
     * Orders two dates by their millisecond values, returning -1, 0 or 1. Comparing rather than
     * subtracting keeps a large gap from overflowing an int result.
     */
    public static int compareTo(Date firstDate, Date secondDate)
    {
        long thisTime = firstDate.getTime();
        long anotherTime = secondDate.getTime();
        return (thisTime<anotherTime ? -1 : (thisTime==anotherTime ? 0 : 1));
    }

    /**
     * Takes a zero-based Calendar month constant, unlike getMonth, which is 1-based, plus a full
     * year. An unknown month returns 0.
     */
    public static int getNumberOfDaysInMonth(int month, int year)
    {
        boolean isLeapYear = false;

        // Gregorian rule: 1996 and 2000 are leap years, 1900 is not.
        if( (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))
            isLeapYear = true;

        int days = 0;

        switch( month )
        {
            case Calendar.JANUARY:
                days = 31;
                break;
            case Calendar.FEBRUARY:
                if( isLeapYear )
                    days = 29;
                else
                    days = 28;
                break;
            case Calendar.MARCH:
                days = 31;
                break;
            case Calendar.APRIL:
                days = 30;
                break;
            case Calendar.MAY:
                days = 31;
                break;
            case Calendar.JUNE:
                days = 30;
                break;
            case Calendar.JULY:
                days = 31;
                break;
            case Calendar.AUGUST:
                days = 31;
                break;
            case Calendar.SEPTEMBER:
                days = 30;
                break;
            case Calendar.OCTOBER:
                days = 31;
                break;
            case Calendar.NOVEMBER:
                days = 30;
                break;
            case Calendar.DECEMBER:
                days = 31;
                break;
        }

        return days;
    }

    /**
     * Builds a download URL for one variable's file within a response. serviceURL is used
     * verbatim, so a trailing slash yields a doubled one. Only username and password are
     * URI-encoded; the IDs and the index are appended as they print.
     */
    public static String getResponseFileURL( String serviceURL, Response response, SODAVar var, String username,
                                       String password )
    {
        StringBuffer b = new StringBuffer();
        b.append( serviceURL );
        b.append( "/SODA/f.go?" );
        b.append( "r=" );
        b.append( response.getResponseID() );
        b.append( "&v=" );
        b.append( var.getVariable().getVariableID() );
        b.append( "&i=" );
        b.append( var.getVariable().getIndex() );
        b.append( "&d=true" );
        b.append( "&backcheck=true");
        b.append( "&u=" );
        // Uri.encode escapes reserved characters, so a password containing & or = cannot split the
        // query string.
        b.append( Uri.encode( username ) );
        b.append( "&p=" );
        b.append( Uri.encode( password ) );

        return b.toString();
    }

    /**
     * Rounds half up to the given number of decimals, with p equal to 10 to the power of decimal.
     * For example, roundNumber(1.26, 1) computes (int)(12.6 + 0.5) = 13, then 13 / 10 = 1.3.
     */
    public static  double roundNumber( double num, int decimal )
    {
        long p = 1;
        for( int i =0; i < decimal; i++ )
        {
            p = p * 10;
        }

        return (   (double) (int) ( ( num * p) + 0.5) )/p;
    }

    /**
     * True when at least one activity handles the action with the default category, which
     * MATCH_DEFAULT_ONLY requires.
     */
    public static boolean isIntentAvailable(Context context, String action)
    {
        final  PackageManager  packageManager = context.getPackageManager();
        final  Intent  intent = new  Intent  ( action );
        List<ResolveInfo> list = packageManager.queryIntentActivities( intent,
                PackageManager.MATCH_DEFAULT_ONLY );

        return  list.size() > 0;
    }

    public static boolean isIntentAvailable(Context context, String action, String mimeType )
    {
        final  PackageManager  packageManager = context.getPackageManager();
        final  Intent  intent = new  Intent  ( action );
        // Setting the MIME type narrows the match to activities that declare a matching data type.
        intent.setType( mimeType );
        List<ResolveInfo> list = packageManager.queryIntentActivities( intent,
                PackageManager.MATCH_DEFAULT_ONLY );

        return  list.size() > 0;
    }

    /**
     * Shows the options menu only when the form has at least one command; a null form leaves the
     * current setting untouched.
     */
    public static void menuVisibilityController(AndroidMidlet midlet, Form form)
    {
        MidletBridge sBridge = (MidletBridge)midlet.getMidletBridge();

        if( form != null )
        {
            if( form.getCommands() != null && form.getCommands().length > 0 )
                sBridge.setShowOptionsMenu( true );
            else
                sBridge.setShowOptionsMenu( false );
        }
    }

    public static void menuVisibility( boolean isVisible )
    {
        // Uses the midlet from the static accessor, so callers need no reference of their own.
        AndroidMidlet midlet = AndroidMidlet.getMidlet();
        MidletBridge mBridge = (MidletBridge)midlet.getMidletBridge();
        mBridge.setShowOptionsMenu( isVisible );
    }

    public static boolean isNetworkAvailable( Context ctx)
    {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Any active network counts, whatever its connection state.
        return activeNetwork != null;
    }

    /**
     * Probes each candidate rate by starting and stopping a real microphone recording, and returns
     * the first rate that succeeds. Each probe briefly opens the microphone.
     */
    public static int getSupportedAudioSamplingRate()
    {
        int sampleRate = 0;
        for (int i=0; i < SAMPLING_RATE_ARRAY.length; i++)
        {
            try{
                int wBufferSize = AudioRecord.getMinBufferSize( SAMPLING_RATE_ARRAY[i], AndroidAudioRecorder.CHANNEL_CONFIG,  AudioFormat.ENCODING_PCM_16BIT);
                // The constructor or startRecording throws for a rate the hardware refuses; only a
                // full start, stop and release counts as support.
                AudioRecord aRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLING_RATE_ARRAY[i],
                        AndroidAudioRecorder.CHANNEL_CONFIG, AudioFormat.ENCODING_PCM_16BIT, wBufferSize);
                aRecord.startRecording();
                aRecord.stop();
                // Releasing frees the microphone before any caller opens its own recorder.
                aRecord.release();
                sampleRate = SAMPLING_RATE_ARRAY[i];
                break;
            }
            catch( Exception e )
            {
                // Rate not supported, try the next one
            }
        }
        // 0 is returned when every candidate failed.
        return sampleRate;
    }
}
