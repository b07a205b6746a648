package es.elnefen.gcm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the picture of a notification. The result is null when the download fails or the
 * bytes are not an image.
 */
class DownloadImageAsyncTask extends AsyncTask<String, Void, Bitmap> {

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first parameter is read. Try-with-resources closes the stream whether decoding
        // returns or throws.
        try (InputStream is = new URL(params[0]).openStream()) {
            return BitmapFactory.decodeStream(new NotificationsDownloader.FlushedInputStream(is));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
