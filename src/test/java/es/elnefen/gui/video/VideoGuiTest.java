package es.elnefen.gui.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import es.briravel.ellegourmet.R;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.Secciones;
import es.elnefen.statics.Datos;
import es.elnefen.stub.AppHost;
import es.elnefen.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoGuiTest {

    private static final int FILA_VIDEOS = 5;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void listsTheVideosOfItsJsonAndPlaysTheChosenOne() throws Exception {
        FragmentActivity main = (FragmentActivity) AppHost.launch();
        ListView list = Secciones.abrir(main, FILA_VIDEOS, VideoGui.class).findViewById(android.R.id.list);

        assertEquals(3, list.getCount());
        TextView titulo = list.getChildAt(1).findViewById(R.id.video_title);
        assertEquals("Gambas al ajillo: el truco para que no se quemen los ajos", titulo.getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(AppHost.next() instanceof VideoDetailActivity);
        AppHost.idle(0);
        assertTrue(ShadowLog.getLogsForTag("YouTubePlayer").stream().anyMatch(l -> l.msg.equals("loadVideo Lw3dN8vRt0E")));
    }

    @Test
    public void offlineShowsTheSavedCopyAndWithoutOneTheEmptyPanel() throws Exception {
        FragmentActivity main = (FragmentActivity) AppHost.launch();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ElnefenGui.prefs.edit().putString("videos.videos.json",
                "{\"listaVideos\":[{\"id\":\"aB3\",\"titulo\":\"Guardado\",\"imagen\":\"\"}]}").commit();

        ListView list = Secciones.abrir(main, FILA_VIDEOS, VideoGui.class).findViewById(android.R.id.list);
        assertEquals(1, list.getCount());

        ElnefenGui.prefs.edit().remove("videos.videos.json").commit();
        Datos.getListaLectura().clear();
        Secciones.abrir(main, 0, es.elnefen.gui.buscador.BuscadorGui.class);
        View page = Secciones.abrir(main, FILA_VIDEOS, VideoGui.class);
        assertEquals(0, ((ListView) page.findViewById(android.R.id.list)).getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.sin_contenido).getVisibility());
    }
}
