/*
 * Robolectric tests of the RecetasDB queries against the recipe database that
 * RecetasDBOpenHelper.createDataBase(true) sets up before each test.
 */
package es.elnefen.db;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import es.elnefen.model.recetas.Receta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecetasDBTest {

    private Context context;

    @Before
    public void createDataBase() throws Exception {
        context = RuntimeEnvironment.getApplication();
        new RecetasDBOpenHelper(context).createDataBase(true);
    }

    @Test
    public void getRecetaGivesTheRecipeWithItsIngredientsInOrder() {
        Receta receta = new RecetasDB().getReceta(context, 1);
        assertEquals("TORTILLA DE PATATAS", receta.getNombre1());
        assertEquals("20 - 40 MIN", receta.getTiempo_c());
        assertEquals("Media", receta.getDificultad());
        // Ingredients come back as ready-made strings (dash, quantity, unit, name) in the order
        // asserted.
        assertEquals(Arrays.asList("- 500 g PATATAS", "- 6 unidades HUEVOS", "- 1 unidades CEBOLLA",
                "- 200 ml ACEITE DE OLIVA", "- pizca SAL"), receta.getIngredientes());
    }

    @Test
    public void unknownRecipeFallsBackToTheFirst() {
        // An id that has no recipe doesn't give null; getReceta returns recipe 1 instead.
        assertEquals(1, new RecetasDB().getReceta(context, 999).getId());
    }

    @Test
    public void buscadorStringsKeepAnEmptyFirstSlotExceptForAutocompletion() {
        // Search list 6 leaves index 0 null and holds the difficulty values from index 1 on.
        String[] dificultad = new RecetasDB().getBuscadorStrings(context, 6);
        assertNull(dificultad[0]);
        assertArrayEquals(new String[]{"Fácil", "Media", "Difícil"}, Arrays.copyOfRange(dificultad, 1, 4));
        // List 8, used for autocompletion, fills index 0 as well and has ten entries in total.
        String[] nombres = new RecetasDB().getBuscadorStrings(context, 8);
        assertEquals("arroz con leche", nombres[0]);
        assertEquals(10, nombres.length);
    }

    @Test
    public void ejecutarSentenciaWritesToTheHelpersFile() {
        // ejecutarSentencia takes no context, yet the table it creates is then queried through
        // getRecetasSentencia, so both must reach the same database.
        RecetasDB db = new RecetasDB();
        db.ejecutarSentencia("CREATE TABLE vista0(_id INT, INGREDIENTE CHAR(200));");
        db.ejecutarSentencia("INSERT INTO vista0(_id) VALUES (3);");
        // Joining vista0's id 3 with T_RECETAS must give a recipe whose name starts with PAELLA.
        assertTrue(db.getRecetasSentencia(context, "SELECT vista0._id, r.NOMBRE1, r.IMG FROM vista0 INNER JOIN T_RECETAS r on (vista0._id=r._id)").get(0).getNombre1().startsWith("PAELLA"));
    }
}
