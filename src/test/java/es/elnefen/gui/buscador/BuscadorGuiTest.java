/*
 * Drives the recipe search page through its three search forms: the category spinners, the
 * ingredient box and the recipe-name box, each with its own button. elegir sets a spinner by its
 * label, and buscar fills a field, presses a button and returns the screen that the press opened,
 * or null when the page refused the search. The tests then read the row titles of the result list
 * and check the validation toasts and the empty panel. The page field is shared by both helpers,
 * so each test must assign it from abrir before calling either one.
 */
package es.elnefen.gui.buscador;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import es.briravel.ellegourmet.R;
import es.elnefen.gui.EnLaApp;
import es.elnefen.stub.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BuscadorGuiTest extends EnLaApp {

    private View page;

    /**
     * Selects a spinner entry by its visible label rather than by index, so the tests name the
     * entries as the user sees them. The unchecked cast requires the spinner's adapter to be an
     * ArrayAdapter of strings; a label that is not in it gives getPosition -1.
     */
    @SuppressWarnings("unchecked")
    private void elegir(int spinner, String texto) {
        Spinner s = page.findViewById(spinner);
        s.setSelection(((ArrayAdapter<String>) s.getAdapter()).getPosition(texto));
        // Lets pending work run after the selection, so its effects are in place before a search
        // button is pressed.
        AppHost.idle(0);
    }

    private Activity buscar(int campo, String texto, int boton) throws Exception {
        // A campo of 0 means that no text field is involved, as in the category search driven only
        // by spinners; texto is then ignored.
        if (campo != 0) {
            ((TextView) page.findViewById(campo)).setText(texto);
        }
        page.findViewById(boton).performClick();
        // Null here means that the press opened nothing, which is how the empty-field cases below
        // detect a refused search.
        return AppHost.next();
    }

    @Test
    public void eachSearchListsTheRecipesOfTheShippedDb() throws Exception {
        page = abrir("buscador");
        elegir(R.id.Ingredientes_Spinner, "Verduras y hortalizas");
        elegir(R.id.Calorias_Spinner, "De 1 a 250");
        elegir(R.id.Dificultad_Spinner, "Fácil");
        assertEquals(Arrays.asList("CHAMPIÑONES RELLENOS", "GAZPACHO ANDALUZ"), filas(lista(buscar(0, null, R.id.buscador_boton))));
        // An accented ingredient as the autocompletion leaves it, and a name with a left-out word.
        assertEquals(Arrays.asList("PISTO MANCHEGO"), filas(lista(buscar(R.id.ingrediente1_multi, "calabacín, ", R.id.buscador_boton2))));
        assertEquals(Arrays.asList("CHAMPIÑONES RELLENOS"),
                filas(lista(buscar(R.id.buscador_nombrereceta, "champiñones con relleno", R.id.buscador_boton_nombrereceta))));
    }

    @Test
    public void aRowAfterTheAdRowsOpensItsOwnRecipe() throws Exception {
        page = abrir("buscador");
        // "a" is a word the name search leaves out, so every recipe is listed, with ad rows.
        ListView lista = lista(buscar(R.id.buscador_nombrereceta, "a", R.id.buscador_boton_nombrereceta));
        // Positions 2 and 7 hold ad rows, so the recipe at position 8 sits after both of them;
        // tapping row 8 must open that same recipe and not one shifted by the ads before it.
        assertEquals(Arrays.asList("(publi)", "(publi)", "MERLUZA A LA ROMANA"),
                Arrays.asList(filas(lista).get(2), filas(lista).get(7), filas(lista).get(8)));
        assertEquals("MERLUZA A LA ROMANA", texto(receta(tocar(lista, 8)), R.id.recetaTitle));
    }

    @Test
    public void emptyFieldsGiveTheirMessageAndNoResultShowsTheEmptyPanel() throws Exception {
        page = abrir("buscador");
        // With no category chosen, the search is refused: no screen opens and a toast names the
        // missing input.
        assertNull(buscar(0, null, R.id.buscador_boton));
        assertEquals("Seleccione por lo menos una categoría", ShadowToast.getTextOfLatestToast());
        assertNull(buscar(R.id.ingrediente1_multi, "", R.id.buscador_boton2));
        assertEquals("Seleccione por lo menos un ingrediente", ShadowToast.getTextOfLatestToast());
        // Text made only of spaces and punctuation counts as an empty name.
        assertNull(buscar(R.id.buscador_nombrereceta, " .; ", R.id.buscador_boton_nombrereceta));
        assertEquals("Indique el nombre de la receta", ShadowToast.getTextOfLatestToast());

        // A valid name that matches nothing still opens the results screen, which shows its empty
        // panel and hides the list.
        Activity vacia = buscar(R.id.buscador_nombrereceta, "lentejas", R.id.buscador_boton_nombrereceta);
        assertEquals(View.VISIBLE, vacia.findViewById(R.id.sin_contenido).getVisibility());
        assertEquals(View.INVISIBLE, lista(vacia).getVisibility());
    }
}
