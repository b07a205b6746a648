/*
 * Checks the videos section in three cases. Online, it lists the videos from a JSON feed and
 * starts the player for the chosen one. When the network answers with HTML instead of JSON, it
 * keeps its saved copy. Offline, it shows a copy saved in the preferences, or the empty panel when
 * there is none. Each reload clears Datos.getListaLectura() and visits the search page before
 * opening the videos page again.
 */
package es.elnefen.gui.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;

import es.briravel.ellegourmet.R;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.EnLaApp;
import es.elnefen.statics.Datos;
import es.elnefen.stub.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoGuiTest extends EnLaApp {

    @Test
    public void listsTheVideosOfItsJsonAndPlaysTheChosenOne() throws Exception {
        ElnefenGui main = (ElnefenGui) AppHost.launch();
        ListView list = pagina(main, "videos").findViewById(android.R.id.list);

        assertEquals(3, list.getCount());
        TextView titulo = list.getChildAt(1).findViewById(R.id.video_title);
        assertEquals("Gambas al ajillo: el truco para que no se quemen los ajos", titulo.getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(AppHost.next() instanceof VideoDetailActivity);
        AppHost.idle(0);
        // The player is checked through the log line it writes under the YouTubePlayer tag, which
        // must name the id of the video in row 1.
        assertTrue(ShadowLog.getLogsForTag("YouTubePlayer").stream().anyMatch(l -> l.msg.equals("loadVideo Lw3dN8vRt0E")));
    }

    @Test
    public void anAnswerThatIsNotJsonKeepsTheSavedCopy() throws Exception {
        ElnefenGui main = (ElnefenGui) AppHost.launch();
        assertEquals(3, ((ListView) pagina(main, "videos").findViewById(android.R.id.list)).getCount());

        // The network answers every request with an error page.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same small HTML body with status 200, so only the content, not the
        // status, shows the answer is not JSON.
        portal.createContext("/", exchange -> {
            byte[] page = "<html><body>Error</body></html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        String port = System.getProperty("http.proxyPort");
        // Requests now go through this local server as proxy, so every answer is the error page.
        System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
        try {
            Datos.getListaLectura().clear();
            pagina(main, "buscador");
            // Still three rows: the failed answer did not replace the list loaded earlier.
            assertEquals(3, ((ListView) pagina(main, "videos").findViewById(android.R.id.list)).getCount());
        } finally {
            System.setProperty("http.proxyPort", port);
            portal.stop(0);
        }
    }

    @Test
    public void offlineShowsTheSavedCopyAndWithoutOneTheEmptyPanel() throws Exception {
        ElnefenGui main = (ElnefenGui) AppHost.launch();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Seeds a saved copy holding a single video under the key the page reads, so the list must
        // show exactly one row.
        ElnefenGui.prefs.edit().putString("videos.videos.json",
                "{\"listaVideos\":[{\"id\":\"aB3\",\"titulo\":\"Guardado\",\"imagen\":\"\"}]}").commit();

        ListView list = pagina(main, "videos").findViewById(android.R.id.list);
        assertEquals(1, list.getCount());

        // Removing the saved copy as well leaves nothing to show, which must end in an empty list
        // and a visible empty panel.
        ElnefenGui.prefs.edit().remove("videos.videos.json").commit();
        Datos.getListaLectura().clear();
        pagina(main, "buscador");
        View page = pagina(main, "videos");
        assertEquals(0, ((ListView) page.findViewById(android.R.id.list)).getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.sin_contenido).getVisibility());
    }
}
