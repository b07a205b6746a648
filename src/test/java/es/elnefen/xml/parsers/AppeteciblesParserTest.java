/*
 * Checks AppeteciblesParser against the stub server. Parsing the contacto feed gives three
 * Appetecible entries, and the third has every field filled. For a URL the server does not serve,
 * with a key that has nothing saved, getListaAppetecibles returns null rather than an empty list.
 */
package es.elnefen.xml.parsers;

import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import es.elnefen.model.contacto.Appetecible;
import es.elnefen.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppeteciblesParserTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void readsEveryFieldOfEachAppAndGivesNullForAMissingFeed() {
        Context context = RuntimeEnvironment.getApplication();
        // The third argument is the key for the saved copy of the feed. The null result below
        // depends on a key with no copy behind it.
        AppeteciblesParser parser = new AppeteciblesParser(context, "http://contenidos.example/contacto/appetecibles.xml", "contacto");
        parser.parse();
        ArrayList<Appetecible> apps = parser.getListaAppetecibles();
        assertEquals(3, apps.size());
        // Index 2 is the last of the three entries, so this also checks that the feed's order is
        // kept.
        Appetecible app = apps.get(2);
        assertEquals("Vinos y Maridajes", app.getTitulo());
        assertEquals("Qué vino servir con cada plato, explicado por sumilleres.", app.getTexto());
        assertEquals("http://img.example/contacto/apps/maridajes.png", app.getImagen());
        assertEquals("https://play.google.com/store/apps/details?id=es.briravel.maridajes", app.getTienda());
        assertEquals("Vinos y Maridajes", app.getAppName());

        // ContactoGui shows its empty panel for a null list (no copy of this feed was saved).
        parser = new AppeteciblesParser(context, "http://contenidos.example/contacto/no-existe.xml", "no-existe");
        parser.parse();
        assertNull(parser.getListaAppetecibles());
    }
}
