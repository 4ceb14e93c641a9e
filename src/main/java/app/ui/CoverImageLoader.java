/*
 * Downloads an image from a URL on a loader's background thread and decodes it into a Bitmap.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import androidx.loader.content.AsyncTaskLoader;

public class CoverImageLoader extends AsyncTaskLoader {

    private String url;
	private Bitmap bitmap;

    public CoverImageLoader(Context context, String coverImageUrl) {
        super(context);
        url = coverImageUrl;
    }

	@Override
	public Bitmap loadInBackground() {
	    try {
		    // A malformed URL or failed read is caught as IOException and logged, and the bitmap
		    // field is returned, which is null unless an earlier load set it; decodeStream also
		    // yields null when the data cannot be decoded.
		    URLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		    connection.setDoInput(true);
		    connection.connect();
		    bitmap = BitmapFactory.decodeStream(connection.getInputStream());
	    } catch (IOException e) {
		    e.printStackTrace();
	    }
		return bitmap;
	}
}
