package es.elnefen.statics;

import es.elnefen.db.RecetasDBOpenHelper;
import es.elnefen.db.UsuarioDBOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Datos en memoria: las listas leídas de cada sección, por id de sección, y las bases de datos.
 */
public class Datos {

    /**
     * Both helpers are null until some code assigns them.
     */
    public static RecetasDBOpenHelper myDbHelper;
    public static UsuarioDBOpenHelper myDbUsuarioHelper;

    /**
     * This map is null until initListaLectura runs, and getListaLectura returns null before that.
     */
    private static HashMap<String, ArrayList> listaLectura;
    /**
     * The locale is fixed to es_ES, whatever the device locale is.
     */
    private static final Locale LOCALE_DATABASE = new Locale("es", "ES");

    public static void initListaLectura() {
        // Calling this again discards every list already read.
        listaLectura = new HashMap<String, ArrayList>();
    }

    public static HashMap<String, ArrayList> getListaLectura() {
        return listaLectura;
    }

    public static Locale getLocaleDatabase() {
        return LOCALE_DATABASE;
    }
}
