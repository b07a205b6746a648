/*
 * Follows a recipe section from its list into the detail screen: the rows, the fields of one
 * recipe, the favourite and My List actions, and swiping the pager to a neighbouring recipe. The
 * two actions are checked through UsuarioDB, so the test confirms that they reached storage, not
 * only the screen.
 */
package es.elnefen.gui.recetas;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import java.util.Arrays;

import es.briravel.ellegourmet.R;
import es.elnefen.db.UsuarioDB;
import es.elnefen.gui.EnLaApp;
import es.elnefen.stub.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListaRecetasGuiTest extends EnLaApp {

    @Test
    public void theSectionListsItsRecipesAndTheDetailShowsSwipesAndSavesThem() throws Exception {
        ListView lista = abrir("primeros").findViewById(android.R.id.list);
        assertEquals(Arrays.asList("GARBANZOS CON ESPINACAS", "GAZPACHO ANDALUZ", "PISTO MANCHEGO", "TORTILLA DE PATATAS"), filas(lista));

        // Row 3 is the fourth title, TORTILLA DE PATATAS, which the assertions below expect.
        Activity detalle = tocar(lista, 3);
        View receta = receta(detalle);
        assertEquals("TORTILLA DE PATATAS", texto(receta, R.id.recetaTitle));
        assertEquals(Arrays.asList("4", "Media", "520", "20 - 40 MIN"), Arrays.asList(texto(receta, R.id.n_personas),
                texto(receta, R.id.dificultad), texto(receta, R.id.calorias), texto(receta, R.id.tiempo)));
        assertTrue(texto(receta, R.id.ingredientesText).startsWith("- 500 g patatas\n- 6 unidades huevos\n"));
        assertTrue(texto(receta, R.id.preparacionText).contains("\n\n2. Fríe las patatas"));

        detalle.findViewById(R.id.favbutton).performClick();
        // My List is reached through the options menu, while favourites has its own button; both
        // act on the recipe that is open at that moment.
        shadowOf(detalle).clickMenuItem(R.id.milista);
        UsuarioDB usuario = new UsuarioDB(detalle);
        // The recipe opened from row 3 is stored under id 1, so stored ids come from the database
        // and not from row positions.
        assertTrue(usuario.existFavorito(detalle, 1));
        assertEquals("(-1,1)", usuario.getUsuarioString(detalle, "SELECT ID_RECETA FROM T_MILISTA"));

        ((ViewPager) detalle.findViewById(R.id.viewpageracticulo)).setCurrentItem(2);
        AppHost.idle(0);
        assertEquals("PISTO MANCHEGO", texto(receta(detalle), R.id.recetaTitle));
    }
}
