/*
 * Creates the user database at version 1 with four single-column tables. Each table's only column
 * is its primary key, so no table can hold duplicate rows.
 */
package es.elnefen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de datos del usuario: favoritos, recetas de Mi Lista y sus categorías.
 */
public class UsuarioDBOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ellegourmet_usuario.db";

    public UsuarioDBOpenHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * Opening a writable connection runs onCreate on first use; the connection is closed at once.
     */
    public void createDataBase() {
        getWritableDatabase().close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE T_FAVORITO (ID_RECETA INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE T_MILISTA (ID_RECETA INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE T_MILISTA_ELLE_CAT (CATEGORIA TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE T_MILISTA_PERS_CAT (CATEGORIA TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
