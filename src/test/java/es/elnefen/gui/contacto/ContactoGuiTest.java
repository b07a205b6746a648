package es.elnefen.gui.contacto;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.briravel.ellegourmet.R;
import es.elnefen.gui.Secciones;
import es.elnefen.stub.AppHost;
import es.elnefen.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactoGuiTest {

    private static final int FILA_CONTACTO = 12;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private static String texto(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsItsTextsAndTheOtherAppsAndOpensTheStoreLinkOfARow() throws Exception {
        FragmentActivity main = (FragmentActivity) AppHost.launch();
        View page = Secciones.abrir(main, FILA_CONTACTO, ContactoGui.class);

        assertEquals("www.recetas.example/gourmet", texto(page, R.id.web));
        assertEquals("ELLE Gourmet: recetas, ideas y novedades de la cocina de la revista.", texto(page, R.id.pie));
        assertEquals("Política de privacidad y cookies", texto(page, R.id.cookieText));

        // The feed lists three apps; the app itself ("ELLE Gourmet", appName) is left out.
        ListView list = page.findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        assertEquals("Cocina Ligera", texto(list.getChildAt(0), R.id.toptext));

        list.performItemClick(list.getChildAt(0), 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=es.briravel.maridajes", intent.getDataString());
    }
}
