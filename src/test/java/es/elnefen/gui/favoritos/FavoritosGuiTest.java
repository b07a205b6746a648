/*
 * Covers the favourites page in two states. With nothing stored, it shows its no-favourites
 * message. With recipes added straight to the user database, it lists them, opens one and removes
 * one through the delete action. The last check reads the favourites table directly, so the
 * deletion is confirmed in storage and not only on screen.
 */
package es.elnefen.gui.favoritos;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import es.briravel.ellegourmet.R;
import es.elnefen.db.UsuarioDB;
import es.elnefen.gui.EnLaApp;

import static org.junit.Assert.assertEquals;

public class FavoritosGuiTest extends EnLaApp {

    @Test
    public void withoutFavouritesThePageSaysSo() throws Exception {
        View page = abrir("favoritos");
        assertEquals(View.VISIBLE, page.findViewById(R.id.sinfav).getVisibility());
        assertEquals("No tienes recetas en Favoritos", texto(page, R.id.sinfav));
    }

    @Test
    public void favouritesAreListedOpenedAndDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UsuarioDB usuario = new UsuarioDB(app);
        // Favourites are written to the database before the page opens, so the page must read them
        // when it is created.
        usuario.addFavorito(app, 6);
        usuario.addFavorito(app, 2);
        ListView lista = abrir("favoritos").findViewById(android.R.id.list);
        assertEquals(Arrays.asList("GAMBAS AL AJILLO", "GAZPACHO ANDALUZ"), filas(lista));
        assertEquals("GAZPACHO ANDALUZ", texto(receta(tocar(lista, 1)), R.id.recetaTitle));

        // Deletes the first row, GAMBAS AL AJILLO, which must also raise the removal toast.
        eliminar(lista, 0);
        assertEquals("Se ha quitado la receta de Favoritos", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("GAZPACHO ANDALUZ"), filas(lista));
        // The expected string holds id 2 and no longer 6, so the removed recipe was deleted from
        // the table as well as from the list.
        assertEquals("(-1,2)", usuario.getUsuarioString(app, "SELECT ID_RECETA FROM T_FAVORITO"));
    }
}
