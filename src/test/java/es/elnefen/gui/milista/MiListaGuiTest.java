/*
 * Exercises the My List page. Recipes are added to the user database, then both of the page's
 * buttons are followed: one to the list of saved recipes and one to a list of categories. On the
 * recipes screen, a recipe is opened and both rows are deleted in turn, which must end on the
 * empty message.
 */
package es.elnefen.gui.milista;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import es.briravel.ellegourmet.R;
import es.elnefen.db.UsuarioDB;
import es.elnefen.gui.EnLaApp;
import es.elnefen.stub.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MiListaGuiTest extends EnLaApp {

    @Test
    public void myListListsOpensAndDeletesItsRecipesAndListsTheirElleCategories() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Recipes are stored before the page is opened, so the page finds them when it is built.
        new UsuarioDB(app).addMiLista(app, 7);
        new UsuarioDB(app).addMiLista(app, 5);
        View page = abrir("milista");

        page.findViewById(R.id.ListaRece).performClick();
        Activity recetas = AppHost.next();
        ListView lista = lista(recetas);
        assertEquals(Arrays.asList("CHAMPIÑONES RELLENOS", "MERLUZA A LA ROMANA"), filas(lista));
        Activity receta = tocar(lista, 1);
        assertEquals("MERLUZA A LA ROMANA", texto(receta, R.id.recetaTitle));
        // The ingredients text starts with one line per ingredient, each prefixed by a dash and
        // ending in a newline.
        assertTrue(texto(receta, R.id.ingredientesText).startsWith("- 600 g merluza\n"));

        eliminar(lista, 0);
        assertEquals(Arrays.asList("MERLUZA A LA ROMANA"), filas(lista));
        eliminar(lista, 0);
        // Deleting the last row swaps the list for the empty message on the same screen.
        assertEquals(View.VISIBLE, recetas.findViewById(R.id.sincon).getVisibility());
        assertEquals("No hay recetas en Mi Lista", texto(recetas, R.id.sincon));

        // page still refers to the My List page behind the recipes screen, so its second button
        // can be pressed without navigating back.
        page.findViewById(R.id.ListaElle).performClick();
        assertEquals(Arrays.asList("Aperitivos", "Segundos platos"), filas(lista(AppHost.next())));
    }
}
