/* Stand-in for the missing de.belrovo.polish framework: MIDP Image on an android.graphics.Bitmap. */
package de.belrovo.polish.android.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.belrovo.polish.android.helper.ResourcesHelper;

import java.io.IOException;
import java.io.InputStream;

public class Image {
	private final Bitmap bitmap;

	public Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Decodes an image resource from the class path, e.g. "/icon_delete.png". */
	public static Image createImage(String name) throws IOException {
		InputStream in = ResourcesHelper.getResourceAsStream(Image.class, name);
		try {
			return createImage(in);
		} finally {
			in.close();
		}
	}

	public static Image createImage(InputStream in) throws IOException {
		Bitmap b = BitmapFactory.decodeStream(in);
		if (b == null) {
			throw new IOException("Cannot decode image");
		}
		return new Image(b);
	}

	/** IllegalArgumentException when the bytes are no image. */
	public static Image createImage(byte[] data, int offset, int length) {
		Bitmap b = BitmapFactory.decodeByteArray(data, offset, length);
		if (b == null) {
			throw new IllegalArgumentException("Cannot decode image");
		}
		return new Image(b);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
