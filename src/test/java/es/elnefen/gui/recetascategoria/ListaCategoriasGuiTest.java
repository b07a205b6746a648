/*
 * Checks the categories page opened from the main screen: its rows, the recipes screen that a
 * category opens, and that leaving the page and coming back still shows all categories. The second
 * test points the HTTP proxy at port 1, so the request fails, and expects the empty panel. The
 * proxy property is global to the process, so it is restored in a finally block even when an
 * assertion fails.
 */
package es.elnefen.gui.recetascategoria;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

import es.briravel.ellegourmet.R;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.EnLaApp;
import es.elnefen.stub.AppHost;

import static org.junit.Assert.assertEquals;

public class ListaCategoriasGuiTest extends EnLaApp {

    @Test
    public void aCategoryRowOpensItsRecipesAndThePageStillShowsCategoriesAfterwards() throws Exception {
        ElnefenGui main = (ElnefenGui) AppHost.launch();
        ListView categorias = pagina(main, "categorias").findViewById(android.R.id.list);
        // Only the first three rows are compared here; the fourth is checked after coming back to
        // the page.
        assertEquals(Arrays.asList("Aperitivos", "Primeros platos", "Segundos platos"), filas(categorias).subList(0, 3));

        Activity recetas = tocar(categorias, 0);
        // The recipes screen titles itself with the section name and the category name.
        assertEquals("CATEGORÍAS - Aperitivos", texto(recetas, R.id.titleSeccion));
        assertEquals(Arrays.asList("CHAMPIÑONES RELLENOS", "GAMBAS AL AJILLO"), filas(lista(recetas)));

        // Back on the main screen, the user leaves the page and comes back to it.
        pagina(main, "primeros");
        categorias = pagina(main, "categorias").findViewById(android.R.id.list);
        assertEquals("Postres", filas(categorias).get(3));
    }

    @Test
    public void withTheServerUnreachableThePageSaysItHasNoContent() throws Exception {
        ElnefenGui main = (ElnefenGui) AppHost.launch();
        // The current port is saved so it can be put back; it must not be null, since
        // System.setProperty rejects a null value.
        String puerto = System.getProperty("http.proxyPort");
        // Nothing answers on port 1, and no copy of the categories was saved before.
        System.setProperty("http.proxyPort", "1");
        try {
            View page = pagina(main, "categorias");
            assertEquals(View.VISIBLE, page.findViewById(R.id.sin_contenido).getVisibility());
            // The page is measured as the device draws it.
            page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        } finally {
            System.setProperty("http.proxyPort", puerto);
        }
    }
}
