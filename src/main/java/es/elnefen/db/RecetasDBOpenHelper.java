package es.elnefen.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Base de datos de recetas: se construye con el esquema y los datos que la aplicación lleva en
 * assets/db/ellegourmet_bd.sql.
 */
public class RecetasDBOpenHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "ellegourmet_bd.jpeg";
    private static final String DB_ASSET = "db/ellegourmet_bd.sql";
    /**
     * Raising this calls onUpgrade, which does nothing, so an existing file is rebuilt only
     * through createDataBase(true).
     */
    public static final int VERSION_DB = 4;

    private final Context mContext;

    public RecetasDBOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION_DB);
        mContext = context;
    }

    /**
     * Crea la base de datos si no existe; con force la borra y la vuelve a crear, y guarda la
     * versión de la aplicación y de la base de datos que BienvenidaGui compara.
     */
    public void createDataBase(boolean force) throws IOException, PackageManager.NameNotFoundException {
        if (force) {
            // Deleting first means the open below finds no file, so onCreate runs again from the
            // asset.
            mContext.deleteDatabase(DB_NAME);
        }
        getReadableDatabase().close();
        if (force) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit();
            editor.putString("versionaplicacion", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
            editor.putInt("version_db", VERSION_DB);
            editor.apply();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream is = mContext.getAssets().open(DB_ASSET)) {
            // Statements must end in ";" followed by "\n". A file with "\r\n" line ends is not
            // split, and ";\n" inside a string literal splits there.
            for (String sentence : IOUtils.toString(is, StandardCharsets.UTF_8).split(";\n")) {
                if (!sentence.trim().isEmpty()) {
                    db.execSQL(sentence);
                }
            }
        } catch (IOException e) {
            // onCreate cannot throw IOException. SQLiteOpenHelper runs onCreate in a transaction,
            // so this unchecked exception ends the open without committing.
            throw new IllegalStateException("No se puede leer " + DB_ASSET, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
