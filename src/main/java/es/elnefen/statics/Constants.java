/*
 * Shares settings as public static fields that any class may read or overwrite for the life of the
 * process. Until something writes them, they hold the Java defaults of null, false and 0, apart
 * from the few fields given starting values, so reads made before the parameters load see those
 * defaults.
 */
package es.elnefen.statics;

/**
 * Valores globales de la aplicación. ParamsManager.setParametros copia aquí los parámetros; el
 * resto lo escriben las pantallas y AdManager.
 */
public class Constants {

    // CONTACTO
    public static String WEB_CONTACTO;
    public static String INFO_CONTACTO;
    public static String COOKIE_CONTACTO;

    // PUBLICIDAD
    public static boolean PUBLI_ENABLED;
    public static String PUBLI_KEY;
    public static String PUBLI_KEY_MELSADEX;
    public static String PUBLI_ZONA;
    /**
     * Null until assigned, so code that indexes it needs it set first.
     */
    public static String[] PUBLI_SIZES;
    public static int PUBLI_TIMER;
    public static int PUBLI_FREQ_DETAIL_WEB;
    public static String[] PUBLI_BANNER_RECETAS;
    public static int PUBLI_TIMER_GLOBAL;
    public static int PUBLI_INTER_KILL;
    public static String[] PUBLI_BANNER_LIST;
    public static String PUBLI_BG_COLOR;
    public static String PUBLI_LINE_COLOR;
    public static String PUBLI_TEXT_COLOR;
    public static String PUBLI_GDPR_URL;
    public static int PUBLI_GDPR_CONT;
    public static boolean PUBLI_PERSONALIZADA;
    public static boolean PUBLI_LOCK;
    // Until the first AdManager timer runs, banners and interstitials are allowed
    public static boolean PUBLI_CALL = true;
    /**
     * Starts true like PUBLI_CALL, unlike the other advertising flags.
     */
    public static boolean PUBLI_ARRAY = true;
    public static boolean PUBLI_SEG_CUMPLIDOS;
    public static int PUBLI_IMAGES_CONT;

    // IMÁGENES
    public static String IMAGE_BASE_BIG;
    public static String IMAGE_BASE_BIG_EXT;
    public static String IMAGE_BASE_SMALL;
    public static String IMAGE_BASE_SMALL_EXT;

    // ESTADÍSTICAS
    public static boolean ANALYTICS_ENABLED;
    public static String ANALYTICS_TOKEN;
    public static boolean COMSCORE_ENABLED;
    public static String COMSCORE_SITE;
    public static String COMSCORE_C2;
    public static String COMSCORE_SECRET_CODE;

    // LEGAL Y PLUS
    public static boolean LEGAL_ENABLED;
    /**
     * Starts false in each new process, so whether the legal page was shown is not kept across
     * restarts.
     */
    public static boolean LEGAL_MOSTRADO;
    public static String LEGAL_URL;
    public static boolean PLUS_ENABLED;
    public static boolean PLUS_MOSTRADO;
    public static String PLUS_URL;

    // NOTIFICACIONES
    public static boolean NOTIFICACION_ENABLED;
    public static String NOTIFICACION_PROJECT_NUMBER;
    public static String NOTIFICACION_ID_APP;
    public static String NOTIFICACION_URL;
    /**
     * The only notification string that starts non-null, so appending to it before the parameters
     * load does not produce the text null.
     */
    public static String NOTIFICACION_URL_BASE = "";
    public static String NOTIFICACION_URL_NATIVE;

    public static boolean RSS_FULL;

    // Clave de desarrollador del reproductor de vídeo
    public static final String API_KEY = "ellegourmet-android-player";

    // PANTALLA
    public static float densityDisplay;
    /**
     * Width and height stay 0 until a screen stores the display size.
     */
    public static int widthDisplay;
    public static int heightDisplay;
}
