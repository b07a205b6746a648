/*
 * Robolectric tests of the UsuarioDB favourites and my-list tables; before each test they build
 * the recipe database and open a new UsuarioDB.
 */
package es.elnefen.db;

import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UsuarioDBTest {

    private Context context;
    private UsuarioDB db;

    @Before
    public void createDataBases() throws Exception {
        context = RuntimeEnvironment.getApplication();
        new RecetasDBOpenHelper(context).createDataBase(true);
        db = new UsuarioDB(context);
    }

    @Test
    public void favouriteIsAddedListedAndRemoved() {
        // getUsuarioString puts a leading -1 inside the parentheses, so even an empty table gives
        // (-1); the ids follow, separated by commas.
        assertEquals("(-1)", db.getUsuarioString(context, "SELECT ID_RECETA FROM T_FAVORITO"));
        db.addFavorito(context, 3);
        // Adding the same id a second time must not duplicate it: the list below shows a single 3.
        db.addFavorito(context, 3);
        assertTrue(db.existFavorito(context, 3));
        assertEquals("(-1,3)", db.getUsuarioString(context, "SELECT ID_RECETA FROM T_FAVORITO"));
        assertTrue(db.deleteFavorito(context, 3));
        assertFalse(db.existFavorito(context, 3));
        // Deleting a favourite that is no longer there returns false.
        assertFalse(db.deleteFavorito(context, 3));
    }

    @Test
    public void myListRecipeBringsItsDishCategory() {
        db.addMiLista(context, 6);
        db.addMiLista(context, 7);
        assertEquals("(-1,6,7)", db.getUsuarioString(context, "SELECT ID_RECETA FROM T_MILISTA"));
        // After recipes 6 and 7 are added, T_MILISTA_ELLE_CAT must hold exactly one category row,
        // Aperitivos.
        Cursor cursor = new UsuarioDBOpenHelper(context).getReadableDatabase()
                .rawQuery("SELECT c.CATEGORIA FROM T_MILISTA_ELLE_CAT c order by c.CATEGORIA", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Aperitivos", cursor.getString(0));
        cursor.close();
        // Deleting one recipe from the list leaves the other one in place.
        assertTrue(db.deleteMiLista(context, 6));
        assertEquals("(-1,7)", db.getUsuarioString(context, "SELECT ID_RECETA FROM T_MILISTA"));
    }
}
