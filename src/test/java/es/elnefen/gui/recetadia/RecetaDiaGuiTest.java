/*
 * Opens the recipe-of-the-day page and compares it with the recipe that the database returns for
 * today's index. The checks cover the title, the calories, the first ingredient and the day number
 * shown.
 */
package es.elnefen.gui.recetadia;

import android.view.View;

import org.junit.Test;

import java.util.Calendar;

import es.briravel.ellegourmet.R;
import es.elnefen.db.RecetasDB;
import es.elnefen.gui.EnLaApp;
import es.elnefen.model.recetas.Receta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecetaDiaGuiTest extends EnLaApp {

    @Test
    public void theRecipeOfTheDayShowsWithTodaysDate() throws Exception {
        View page = abrir("recetadia");
        Calendar hoy = Calendar.getInstance();
        // The shipped DB holds recipes 1 to 10; the start picks one by the day of the year.
        Receta receta = new RecetasDB().getReceta(page.getContext(), hoy.get(Calendar.DAY_OF_YEAR) % 10 + 1);
        assertEquals(receta.getNombre1(), texto(page, R.id.recetaTitle));
        assertEquals(String.valueOf(receta.getCalorias()), texto(page, R.id.calorias));
        // The page shows ingredients in lower case, so the first stored ingredient is lowered
        // before the prefix check.
        assertTrue(texto(page, R.id.ingredientesText).startsWith(receta.getIngrediente(0).toLowerCase()));
        // Only the day of the month is checked, as a plain number with no padding.
        assertEquals(String.valueOf(hoy.get(Calendar.DAY_OF_MONTH)), texto(page, R.id.dia));
    }
}
