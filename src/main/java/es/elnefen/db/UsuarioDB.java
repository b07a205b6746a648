/*
 * Reads and writes the user's favourites and Mi Lista, keyed by recipe id. Each call opens its own
 * UsuarioDBOpenHelper connection and closes it before returning. Inserts ignore duplicates, so
 * adding twice is a no-op. addMiLista also reads the recipe database to store category names.
 */
package es.elnefen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Favoritos y Mi Lista del usuario.
 */
public class UsuarioDB {

    public UsuarioDB(Context context) {
        // Opening the database here runs onCreate on first use, so the tables exist before any
        // other call.
        new UsuarioDBOpenHelper(context).createDataBase();
    }

    public void addFavorito(Context context, int idReceta) {
        insertar(context, "T_FAVORITO", "ID_RECETA", idReceta);
    }

    public boolean existFavorito(Context context, int idReceta) {
        SQLiteDatabase db = new UsuarioDBOpenHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT ID_RECETA FROM T_FAVORITO WHERE ID_RECETA = ?", new String[]{String.valueOf(idReceta)});
        boolean existe = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return existe;
    }

    public boolean deleteFavorito(Context context, int idReceta) {
        return borrar(context, "T_FAVORITO", idReceta);
    }

    /**
     * Añade la receta a Mi Lista, y a las categorías de ELLE el nombre de Mi Lista de cada una de
     * sus categorías que lo tenga.
     */
    public void addMiLista(Context context, int idReceta) {
        insertar(context, "T_MILISTA", "ID_RECETA", idReceta);
        SQLiteDatabase recetas = new RecetasDBOpenHelper(context).getReadableDatabase();
        Cursor cursor = recetas.rawQuery("SELECT _id FROM T_RECETAS_CATEGORIAS WHERE ID_RECETA = ?", new String[]{String.valueOf(idReceta)});
        while (cursor.moveToNext()) {
            String categoria = RecetasDB.getNombreCategoria(context, cursor.getInt(0));
            // Null or empty names are skipped; the primary key keeps each name once, and
            // deleteMiLista removes only the recipe row, not its category names.
            if (categoria != null && !categoria.equals("")) {
                insertar(context, "T_MILISTA_ELLE_CAT", "CATEGORIA", categoria);
            }
        }
        cursor.close();
        recetas.close();
    }

    public boolean deleteMiLista(Context context, int idReceta) {
        return borrar(context, "T_MILISTA", idReceta);
    }

    /**
     * Ejecuta la consulta de ids y los devuelve como lista SQL, "(1,2,3)"; sin filas, "(-1)".
     */
    public String getUsuarioString(Context context, String sentence) {
        // The -1 is always present: rows 4 and 9 give "(-1,4,9)", and no rows give "(-1)".
        StringBuilder lista = new StringBuilder("(-1");
        SQLiteDatabase db = new UsuarioDBOpenHelper(context).getReadableDatabase();
        // The sentence runs as given with no arguments, and its first column is read as an int.
        Cursor cursor = db.rawQuery(sentence, null);
        while (cursor.moveToNext()) {
            lista.append(",").append(cursor.getInt(0));
        }
        cursor.close();
        db.close();
        return lista.append(")").toString();
    }

    private void insertar(Context context, String tabla, String columna, Object valor) {
        SQLiteDatabase db = new UsuarioDBOpenHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        // The value is stored as text; INTEGER affinity turns numeric text into an integer for
        // ID_RECETA.
        values.put(columna, String.valueOf(valor));
        // An existing key makes this a no-op instead of an error.
        db.insertWithOnConflict(tabla, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        db.close();
    }

    private boolean borrar(Context context, String tabla, int idReceta) {
        SQLiteDatabase db = new UsuarioDBOpenHelper(context).getWritableDatabase();
        // True only when at least one row matched and was deleted.
        int borradas = db.delete(tabla, "ID_RECETA = ?", new String[]{String.valueOf(idReceta)});
        db.close();
        return borradas > 0;
    }
}
