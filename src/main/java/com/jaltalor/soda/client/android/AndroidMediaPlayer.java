/*
 * Plays a media file by passing it to another Android activity, not by decoding it here. setMedia
 * turns the file connection's URL into a local path and then into the path AndroidDataSource gives
 * for external use. It shows a long toast and builds a view intent whose MIME type comes from the
 * file extension. play then launches that intent, so setMedia must run first. restart, pause,
 * close and onActivityResult do nothing.
 */
package com.jaltalor.soda.client.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore.Images.Thumbnails;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.micro.FConnClientFileConnection;
import com.jaltalor.soda.client.micro.ui.MediaPlayer;

import de.belrovo.polish.android.midlet.MidletBridge;
import de.belrovo.polish.util.Locale;

import java.io.File;
import java.io.IOException;

public class AndroidMediaPlayer implements MediaPlayer, AndroidActivityListener
{

    /**
     * Stays null until setMedia creates it, and play sends whatever it holds.
     */
    Intent intent = null;

    public boolean supportsMedia(String contentType)
    {
        // Every content type is accepted, since the activity the intent resolves to decides what
        // it can show.
        return true;
    }

    public void setMedia(ClientFileConnection resource, String contentType)
            throws IOException
    {
        // This cast is outside the try, so a resource of another type throws ClassCastException to
        // the caller instead of being logged.
        FConnClientFileConnection microFConn = (FConnClientFileConnection) resource;
        String path = AndroidDataSource.getAndroidFilePath(microFConn
                .getFileURL());
        path = AndroidDataSource.getExternalCopiedResponseFilePath(
                AndroidMidlet.getMidlet(), path);

        // The toast appears before the intent is built, so it shows even when the build below
        // fails.
        String toastMsg = Locale.get(119);
        CharSequence text = toastMsg;
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(MidletBridge.getInstance(), text, duration);
        toast.show();
        
        try
        {
            File file = new File(path);

            intent = new Intent(Intent.ACTION_VIEW);

            String mime = null;

            // The extension is the text after the last dot, e.g. "/sdcard/a/song.MP3" gives "MP3",
            // which the case-insensitive test maps to audio/mp3. With no dot, lastIndexOf returns
            // -1, so the whole path is used.
            String extension = path.substring(path.lastIndexOf(".") + 1);
            if (extension.equalsIgnoreCase("mp3"))
            {
                mime = "audio/mp3";
            }
            else if (extension.equalsIgnoreCase("mp4"))
            {
                mime = "video/mp4";
            }
            else if (extension.equalsIgnoreCase("3gpp"))
            {
                // a 3gpp file that yields a video thumbnail is treated as video
                if (IsVideoType(path))
                    mime = "video/3gpp";
                else
                    mime = "audio/3gpp";
            }
            else
            {
                // The platform's extension table covers any other extension and returns null when
                // it knows none.
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }

            intent.setDataAndType(Uri.fromFile(file), mime);            
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        }
        catch (Exception ex)
        {
            SODALogger.logError("Error playing media", ex);
        }

    }

    /**
     * Reports video when the platform can decode a mini thumbnail from the file, meaning it found
     * a video frame.
     */
    private boolean IsVideoType(String path)
    {
        final int targetKind = Thumbnails.MINI_KIND;
        Bitmap temp = ThumbnailUtils.createVideoThumbnail(path, targetKind);
        if(temp != null) return true;
        return false;
    }

    public void play() throws IOException
    {
        // The result comes back with REQUEST_CODE, and onActivityResult below ignores it.
        MidletBridge.getInstance().startActivityForResult(intent, REQUEST_CODE);
    }

    public void restart() throws IOException
    {

    }

    public void pause() throws IOException
    {

    }

    public void close() throws IOException
    {

    }

    private static final int REQUEST_CODE = 1;

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

}
