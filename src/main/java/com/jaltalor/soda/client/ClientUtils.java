/*
 * Static helpers for the client: calendar arithmetic, date and string formatting, string
 * splitting, ordering a pair of messages, reading a media file's length, recursive file copy,
 * delete and size, and an Android alert dialog that can end the app. The methods share no mutable
 * state, only constant tables. Each date helper builds its own Calendar from Calendar.getInstance,
 * so results follow the current clock and the default time zone. The file methods call one
 * another: copyAny hands directories to copyDirectory and files to copyFile, and copyDirectory
 * calls copyAny again for each entry.
 */
package com.jaltalor.soda.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;

import com.jaltalor.soda.client.android.AndroidDataSource;
import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;

import de.belrovo.polish.util.Locale;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class ClientUtils {
    // Days in each month, February without the leap day
    private static final int[] DAYS_PER_MONTH = new int[] {31,28,31,30,31,30,31,31,30,31,30,31};
    
    // Time units in Long format
    private static final long MINUTE = 60000L;
    private static final long HOUR = 60000L * 60;
    private static final long DAY = 60000L * 60 * 24;
    /**
     * A month is taken as 31 days, so a gap of 30 days is still not one whole month in
     * getLastConnectionTimeAsString.
     */
    private static final long MONTH = 60000L * 60 * 24 * 31;
    
    /**
     * Reads the month length from the table; only February needs more work. Its leap status is
     * found by moving forward from the calendar's own day to where day 29 would fall and checking
     * whether that day exists.
     */
    public static int getDaysInMonth(Calendar cal) {
        int daysInMonth = DAYS_PER_MONTH[cal.get(Calendar.MONTH)];
        if (daysInMonth == 28) {
            // check if leap year
            int dayInMonth = cal.get(Calendar.DATE);
            if (dayInMonth == 29) {
                daysInMonth = 29;  // leap year
            } else {
                // get numDays to Feb 29
                int numDaysToFeb29 = 29 - dayInMonth;
                long timeToFeb29 = (long) numDaysToFeb29 * 24 * 60 * 60 * 1000;
                long feb29Time = cal.getTime().getTime() + timeToFeb29;
                
                // create new date for feb29
                Date testDate = new Date(feb29Time);
    
                // create calendar for new date
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(testDate);
    
                // if this date is still February then this must be a leap year since feb 29 exists
                int month = cal2.get(Calendar.DATE);
                if (month == 29) {
                    daysInMonth = 29;  // leap year
                }
            }
        }
         return daysInMonth;
    }
    
    /**
     * Compares day of month, month and year of the date with the current clock; a null date gives
     * false.
     */
    public static boolean isToday(Date date) {
        boolean isToday = false;
        if (date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            Calendar now = Calendar.getInstance();
            isToday = (now.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH))
            && (now.get(Calendar.MONTH) == c.get(Calendar.MONTH))
            && (now.get(Calendar.YEAR) == c.get(Calendar.YEAR));
        }
        return isToday;
    }
    
    /**
     * Same comparison as isToday, but against the supplied reference date instead of the clock, so
     * the result does not depend on when it runs.
     */
    public static boolean fakeIsToday(Date today, Date date) {
        boolean isToday = false;
        if (date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            Calendar now = Calendar.getInstance();
            now.setTime(today);
            isToday = (now.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH))
                  && (now.get(Calendar.MONTH) == c.get(Calendar.MONTH))
                  && (now.get(Calendar.YEAR) == c.get(Calendar.YEAR));
        }
        return isToday;
    }

    public static int minuteOfDay() {
        Calendar c = Calendar.getInstance();
        return minuteOfDay(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }
    
    /**
     * Minutes since midnight, for example hour 14 and minute 30 give 870; no range check is made.
     */
    public static int minuteOfDay(int hour, int min) {
        return (hour * 60) + (min);
    }
    
    /**
     * Only the hour and minute of the date count, read in the default time zone; its day is
     * ignored.
     */
    public static int minuteOfDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return minuteOfDay(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * Builds a Date on the current day at the given hour and minute with seconds set to zero; the
     * millisecond field keeps its value from the moment of the call.
     */
    public static Date minuteOfDayToday(int hour, int min) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }
    
    /**
     * Inverse of minuteOfDay: 870 gives minute 30 and hour 14. Calendar is lenient by default, so
     * 1500 becomes hour 25 and rolls over to 01:00 on the next day.
     */
    public static Date minuteOfDayToday(int minOfDay) {
        int min = minOfDay % 60;
        int hour = (minOfDay - min) / 60;
        return ClientUtils.minuteOfDayToday(hour, min);
    }
    
    public static String getFileNameFromPath(String filePath) {
        // Only the first character of the separator is used, and "/" is used when the property is
        // not set.
        String pathSep = System.getProperty("file.separator");
        if (pathSep == null) {
            pathSep = "/";
       }
       // lastIndexOf gives -1 when no separator occurs, so the whole path comes back; a path that
       // ends in a separator gives an empty string.
       int index = filePath.lastIndexOf(pathSep.charAt(0));
       return filePath.substring(index + 1, filePath.length());
    }
    
    /**
     * Day and month are written without padding, while hour and minute are padded to two digits,
     * so day 5, month 3 at 9:07 gives "5/3/<year> 09:07".
     */
    public static String formatDate(Date date) {
        // format day/month/year hh:mm
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        StringBuffer buf = new StringBuffer();
        buf.append(c.get(Calendar.DATE));
        buf.append("/");
        // month() turns Calendar's zero-based month into 1 to 12.
        buf.append(ClientUtils.month(c));
        buf.append("/");
        buf.append(c.get(Calendar.YEAR));
        buf.append(" ");
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            buf.append("0" + c.get(Calendar.HOUR_OF_DAY));
        } else {
            buf.append(c.get(Calendar.HOUR_OF_DAY));
        }
        buf.append(":");
        int min = c.get(Calendar.MINUTE);
        if (min < 10) {
            buf.append("0" + c.get(Calendar.MINUTE));
        } else {
            buf.append(c.get(Calendar.MINUTE));
        }
        return buf.toString();
    }
         
    /**
     * Maps Calendar.JANUARY to DECEMBER (0 to 11) onto 1 to 12; any other field value matches no
     * case and returns 0.
     */
    public static int month(Calendar c) {
        int month = 0;
        switch (c.get(Calendar.MONTH)) {
            case Calendar.JANUARY   : month = 1;
            	break;
            case Calendar.FEBRUARY  : month = 2;
        		break;
            case Calendar.MARCH     : month = 3;
            	break;
            case Calendar.APRIL     : month = 4;
            	break;
            case Calendar.MAY       : month = 5;
            	break;
            case Calendar.JUNE      : month = 6;
            	break;
            case Calendar.JULY      : month = 7;
            	break;
            case Calendar.AUGUST    : month = 8;
            	break;
            case Calendar.SEPTEMBER : month = 9;
            	break;
            case Calendar.OCTOBER   : month = 10;
            	break;
            case Calendar.NOVEMBER  : month = 11;
            	break;
            case Calendar.DECEMBER  : month = 12;
            	break;
        }
        return month;
    }
    
    /**
     * The rank is added in brackets after two spaces only when it is positive: rank 3 with label
     * "Item" gives "Item  [3]", and rank 0 or below leaves the label alone.
     */
    public static String createRankLabel(int rank, String label) {
        StringBuffer buf = new StringBuffer();
        buf.append(label);
        if (rank > 0) {
            buf.append("  [");
            buf.append(rank);
            buf.append("]");
        }
        return buf.toString();
    }
    
    /**
     * Takes the text after the first dot of the variable's string value, so "clip.tar.gz" gives
     * "tar.gz"; a value without a dot is returned whole.
     */
    public static String getVariableFileExtension(Variable var) {
        String ext;
        int index = var.asString().indexOf(".");
        if (index >= 0) {
            ext = var.asString().substring(index+1);
        } else {
            ext = var.asString();
        }
        return ext;
    }

    /**
     * Splits a string into substrings containing tokens separated by
     * a string delimiter. (String version of StringTokenizer that allows a token separator.)
     */
     public static String[] split(String str, char delimiter) {
        return split(str, String.valueOf(delimiter));
    }

    /**
     * Searches for each delimiter from pos and cuts out the text before it; adjacent delimiters
     * give empty strings, so "a,,b" gives "a", "" and "b".
     */
    public static String[] split(String str, String delimiter) {
        Vector strings = new Vector();
        int pos = 0, len = str.length(), delLen = delimiter.length();
        // The do-while runs at least once, so an empty input gives one empty string. The loop
        // stops once pos reaches the length, so a trailing delimiter adds no final empty piece:
        // "a," gives just "a".
        do {
            int end = str.indexOf(delimiter, pos);
            if (end < 0) {
                end = len;
            }
            strings.addElement(str.substring(pos, end));
            pos = end + delLen;
        } while (pos < len);
            String[] result = new String[strings.size()];
        strings.copyInto(result);
        return result;
    }

    /**
     * Describes how long ago the last connection was as "< n unit". It tries months first and
     * works down to minutes, and it adds one to the count of whole units. A null date means there
     * has been no connection.
     */
    public static String getLastConnectionTimeAsString(Date lastConnectionDate) {
        String str = "";
        if (lastConnectionDate != null) {
            long nowMS = Calendar.getInstance().getTime().getTime();
            long lastCxtMS = lastConnectionDate.getTime();
            
            long diffMS = nowMS - lastCxtMS;
            // With MONTH at 31 days, 45 days gives months = 1 and the text "< 2" months, while
            // exactly 30 days gives months = 0 and falls through to the day checks.
            long months = diffMS/MONTH;
            if (months > 0) {
                str = "< " + (months+1) + " " + Locale.get(49); //months
            } else {
                long days = diffMS/DAY;
                // 30 days reaches this branch and reads as under one month rather than "< 31"
                // days.
                if (days >= 30){
                    str = "< 1 " + Locale.get(48); //month
                } else {
                    if (days > 0) {
                        str = "< " + (days+1) + " " + Locale.get(43); //days
                    } else {
                        long hours = diffMS/HOUR;
                        // Exactly 23 whole hours reads as under a day; otherwise, for example, 5
                        // hours 10 minutes gives hours = 5 and "< 6" hours.
                        if (hours >= 23){
                            str = "< 1 " + Locale.get(42); //day
                        } else {
                            if (hours > 0){
                                str = "< " + (hours+1) + " " + Locale.get(45); //hours
                            } else {
                                long minutes = diffMS/MINUTE;
                                // 59 minutes reads as under an hour. A difference of 0 minutes
                                // gives "< 1" minute, and so does a negative difference from a
                                // connection time later than now, because every earlier test
                                // fails.
                                if (minutes >= 59){
                                    str = "< 1 " + Locale.get(44); //hour
                                } else {
                                    if (minutes > 0) {
                                        str = "< " + (minutes+1) + " " + Locale.get(47); //minutes
                       }
                                    else {
                                        str = "< 1 " + Locale.get(46);  //minute
                                    }
                                }
                           }
                        }
                    }
                }
            }
        } else {
            str = Locale.get(265);  //Never
        }
        
        return str;
    }
    
    /**
     * Returns the two messages newest first by creation time, and on a tie the first one
     * enumerated comes first; any count other than two returns null.
     */
    public static Message[] getSortedMessages(MessageList messages) {
        if (messages.getNumMessages() == 2) {
            Message m1 = null;
            Message m2 = null;
            Enumeration iter = messages.getMessages();
            while (iter.hasMoreElements()) {
                if (m1 == null) {
                    m1 = ((Message)iter.nextElement());
                } else {
                	if (m2 == null) {
                		m2 = ((Message)iter.nextElement());
                	}
                }
            }
            if (m1 != null && m2 != null) {
                Message[] messageList = new Message[2];
                
                if (m1.getCreated().getTime() >= m2.getCreated().getTime()) {
                    messageList[0] = m1;
                    messageList[1] = m2;
                } else {
                    messageList[0] = m2;
                    messageList[1] = m1;
                }
                
                return messageList;
            }
        }
        return null;
    }
    
    /**
     * Finds the stored file for the variable through AndroidDataSource, prepares a MediaPlayer on
     * it and reads its length. Milliseconds become whole seconds by truncation, so 90500 ms gives
     * 90. Any exception is logged and -1 is returned.
     */
    public static int getMediaDuration(ClientContext context, Response response, Variable var) {
        // The context's data source must be an AndroidDataSource; this cast runs before the try
        // block, so a failure here is not caught.
        String path = ((AndroidDataSource)context.getClientDataSource()).fileURL(response, var);
        String androidPath = AndroidDataSource.getAndroidFilePath(path);
        int dur = -1;
        
        MediaPlayer mp = null;
        FileInputStream fis = null;
        try {
            mp = new MediaPlayer();
            fis = new FileInputStream(androidPath);
            mp.setDataSource(fis.getFD());
            mp.prepare();
            if (mp != null) {
                dur = (int) (mp.getDuration() / 1000.0f);
            }
        } catch (Exception ex) {
            SODALogger.logError("Failed to get media duration", ex);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException iEx) {
                    //nothing we can do here
                }
            }
            if (mp != null) {
                mp.release();
                System.gc();
            }
        }
        
        return dur;
    }

    /**
     * Method to copy any source file or folder on FileSystem to the target.
     *
     * @param sourcePath
     *            a String object representing the source file or folder on FileSystem.
     * @param targetPath
     *            a String object representing the target file or folder on FileSystem.
     * @throws IOException
     *             thrown if any copy fails.
     */
    public static void copyAny(String sourcePath, String targetPath) throws IOException {
        copyAny(new File(sourcePath), new File(targetPath));
    }
    
    /**
     * Method to copy any source file or folder on FileSystem to the target.
     * 
     * @param source
     *            the source file or folder on FileSystem.
     * @param target
     *            the target file or folder on FileSystem.
     * @throws IOException
     *             thrown if any copy fails.
     */
    public static void copyAny(File source, File target) throws IOException {
        if (source.isDirectory()) {
            copyDirectory(source, target);
        } else {
            copyFile(source, target);
        }
    }
    
    /**
     * Method to copy all contents of the source folder content to a target folder on FileSystem.
     * 
     * @param sourceDir
     *            the source folder on FileSystem.
     * @param targetDir
     *            the target folder on FileSystem.
     * @throws IOException
     *             thrown if any copy fails.
     */
    public static void copyDirectory(File sourceDir, File targetDir) throws IOException {
        // mkdirs also creates any missing parent directories of the target.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
            int start = 0;
            start++;
        }
        // list() returns null when the source cannot be listed; then nothing is copied, but the
        // target directory has already been created.
        String[] subFoldersAndFiles = sourceDir.list();
        
        if (subFoldersAndFiles != null) {
            for (int i = 0; i < subFoldersAndFiles.length; i++) {
            	String name = subFoldersAndFiles[i];
                // Each entry goes back through copyAny under the same name, so subdirectories are
                // copied recursively.
                copyAny(new File(sourceDir, name), new File(targetDir, name));
            }
        }
    }
    
    /**
     * Method to copy the contents of the source file to a target file on FileSystem.
     * 
     * @param source
     *            the source file on FileSystem.
     * @param target
     *            the target file on FileSystem.
     * @throws IOException
     *             thrown if copy fails.
     */
    public static void copyFile(File source, File target) throws IOException {
        // The target is removed and created again empty, so an existing file is replaced rather
        // than appended to.
        if (target.exists()) {
          target.delete();
        }
        if (!target.exists()) {
           target.createNewFile();
        }
        
        // Both streams are closed in finally, and errors from close are ignored so they cannot
        // hide an exception from copyStream.
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(target, false);
        
        try {
            GeneralUtils.copyStream(in, out);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Method to delete any source file or folder on FileSystem.
     * 
     * @param target
     *            the file or folder to be deleted on FileSystem.
     * @return true if the deletion succeeded.
     */
    public static boolean deleteAny(File target) {
    	// Deletes children first, because File.delete fails on a directory that is not empty. The
    	// first child that fails stops the walk and returns false, leaving the later entries in
    	// place.
    	if (target.isDirectory()) {
    		String[] children = target.list();
    		//the directory could not be listed, so there are no children to loop
    		if (children == null) {
    			return true; 
    		}
    		for (int i = 0; i < children.length; i++) {
    			boolean success = deleteAny(new File(target, children[i]));
    			if (!success) {
    			return false; 
    			}
    		}
    		}
    		return target.delete();
    }
    
    /**
     * Adds up file lengths recursively. Any entry that is not a plain file is treated as a
     * directory, and a listing that returns null counts as 0.
     */
    public static long getFolderSize(File directory) {
        long length = 0;
        File[] children = directory.listFiles();
        if (children == null) {
            return 0;
        }
        for (int i = 0; i < children.length; i++) {
            File file = children[i]; //for each child in the directory  
            if (file.isFile()) {
                // it is a file, add the file size to the total  
                length += file.length();  
            } else {  
               // it is a subdirectory  
               length += getFolderSize(file);  
            }  
        }
        return length;
    }
    
    /**
     * The context must be an AndroidMidlet whose bridge is an Activity. The dialog is built inside
     * runOnUiThread because Android views may only be touched on the UI thread, so this method
     * returns before the dialog appears.
     */
    public static void ShowNativeModal(final ClientContext context, final String title, final String message, final boolean quitApp) {
        final Activity finalActivity = (Activity) ((AndroidMidlet) context).getMidletBridge();
        
        finalActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(finalActivity);
                if (title == null) {
                	builder.setTitle("SODA");
                    } else {
                    builder.setTitle(title);
                    }
                    builder.setMessage(message);
                    if (quitApp) {
                    // With quitApp, OK clears the device's stored root, finishes the activity and
                    // ends the process with System.exit.
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {            
                            public void onClick(DialogInterface dialog, int which) {
                                ((MicroClientDevice) context.getClientDevice()).removeStoredRoot();
                                finalActivity.finish();
                                System.exit(0);
                            } 
                     } 
                    );
                    } else {
                    // A null listener means OK just closes the dialog.
                    builder.setPositiveButton("OK", null);
                        }
                        builder.show();
                    }
        });
    }
}
