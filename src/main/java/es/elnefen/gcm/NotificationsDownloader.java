/*
 * Fetches the content shown in push notifications. getNotificationContent appends a notification
 * id to a base URL, then runs DownloadContenido as an AsyncTask and blocks on get() until it has
 * the result. downloadBitmap does the same for an image with DownloadImageAsyncTask.
 * DownloadContenido parses the first object of a JSON array into three strings. FlushedInputStream
 * wraps an input stream so that skip keeps going until it has skipped n bytes or reached end of
 * stream.
 */
package es.elnefen.gcm;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import es.elnefen.statics.Constants;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NotificationsDownloader {

    static Bitmap downloadBitmap(String url) {

        DownloadImageAsyncTask down = new DownloadImageAsyncTask();

        try {
            // get() waits for the background task to finish. On interruption or a failure inside
            // the task, the stack trace is printed and null is returned.
            return down.execute(url).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    static class FlushedInputStream extends FilterInputStream {
        FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;

            // The underlying skip may return 0 before end of stream. In that case read() consumes
            // one byte to tell a stall from EOF. Example: for n=10, if in.skip returns 4 and then
            // 0 and read() yields a byte, the total is 5 and the loop goes on.
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);

                if (bytesSkipped == 0L) {
                    if (read() < 0) {
                        // we reached end of file
                        break;
                    } else {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    private static class DownloadContenido extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... row) {
            JSONParser jsonParser = new JSONParser();
            String url = row[0];
            JSONObject json = null;

            JSONArray jsonArray = jsonParser.getJSONArrayFromUrl(url);
            if (jsonArray != null) {
                try {
                    json = jsonArray.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Only element 0 of the array is used. It yields null when the array is null, "tipo"
            // is missing or not "gallery"/"article", or any key read throws. Otherwise it yields
            // title, second text and "imagen_pricipal", in that order.
            if (json != null && json.has("tipo")) {
                String[] datos = new String[3];
                try {
                    String tipo = json.getString("tipo");

                    if (tipo.equals("gallery")) {
                        datos[0] = json.getString("titulo_galeria");
                        datos[1] = json.getString("subtitulo_galeria");
                        datos[2] = json.getString("imagen_pricipal");
                        return datos;
                    } else if (tipo.equals("article")) {
                        datos[0] = json.getString("titulo");
                        datos[1] = json.getString("entradilla");
                        datos[2] = json.getString("imagen_pricipal");
                        return datos;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    public static String[] getNotificationContent(String id) throws InterruptedException, ExecutionException {
        // With an empty base URL no task is started and null is returned.
        if (!Constants.NOTIFICACION_URL_BASE.equals("")) {
            return new DownloadContenido().execute(Constants.NOTIFICACION_URL_BASE + id).get();
        }
        return null;
    }
}
