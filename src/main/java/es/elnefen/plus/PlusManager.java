/*
 * Decides on each app run whether the Plus offer is shown, using a remote JSON config and counters
 * kept in SharedPreferences. configPlus fills the static config, and showPlus then runs updateUrl,
 * compatibleVersion and updateEjecuciones in that order. These helpers share the static
 * preferences, editor and MOSTRAR, and showPlus applies the editor at the end.
 */
package es.elnefen.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import es.elnefen.json.JsonManager;
import es.elnefen.plus.model.Config;
import es.elnefen.plus.model.ConfigResponse;

public class PlusManager {
    private static final String PLUS_TAG = "PlusPreferences";
    private static final String URL_TAG = "PlusUrl";
    private static final String EJECUCIONES_TAG = "PlusEjecuciones";
    private static final String PROXIMA_TAG = "PlusProxima";
    private static final String MOSTRADA_TAG = "PlusMostradas";

    /**
     * MOSTRAR is reset at the start of showPlus, so each call decides for its own run.
     */
    private static boolean MOSTRAR = false;
    /**
     * Set only in compatibleVersion, only to true, and never cleared in this class, so it stays
     * true for later calls in the same process.
     */
    private static boolean COMPAT = false;

    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    public static Config config = null;

    /**
     * Exceptions are only printed, so on failure config keeps its previous value, which is null on
     * first use; showPlus then shows nothing.
     */
    public static void configPlus(String baseUrl) {
        try {
            String json = JsonManager.readJsonFromUrlAsString(baseUrl);

            ConfigResponse response = new Gson().fromJson(json, ConfigResponse.class);

            config = response.getConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean showPlus(Context context) {
        // Without a config there is nothing to show, and the run is not counted.
        if (config == null) return false;
        MOSTRAR = false;
        preferences = context.getSharedPreferences(PLUS_TAG, Context.MODE_PRIVATE);
        editor = preferences.edit();

        // updateUrl must run before updateEjecuciones: a new URL resets the counters, and counting
        // then starts from the reset values.
        updateUrl();
        compatibleVersion(context);
        updateEjecuciones();

        editor.apply();

        if (!COMPAT) MOSTRAR = false;

        return MOSTRAR;
    }

    private static void updateUrl() {
        try {
            String oldUrl = preferences.getString(URL_TAG, "");
            String newUrl = config.getUrl();

            // Because the stored default is empty, the first non-empty URL seen counts as new,
            // which shows the offer and resets the counters.
            if (!oldUrl.equalsIgnoreCase(newUrl)) {
                editor.putString(URL_TAG, newUrl);
                MOSTRAR = true;
                clearPreferences();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void compatibleVersion(Context context) {
        try {
            int configVersion = Integer.valueOf(PlusManager.config.getVersion());
            int appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            if (appVersion < configVersion) COMPAT = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void updateEjecuciones() {
        int ejecuciones = preferences.getInt(EJECUCIONES_TAG, 0);

        ejecuciones += 1;

        editor.putInt(EJECUCIONES_TAG, ejecuciones);
        Log.v("***PlusManager***", "Ejecuciones - " + ejecuciones);

        int proxima = preferences.getInt(PROXIMA_TAG, 1);

        Log.v("***PlusManager***", "Proxima - " + proxima);

        // With limite 3 and frecuencia 2, after a reset run 1 matches proxima 1, shows, and sets
        // proxima to 1+2+1=4. Runs 4 and 7 also show; at run 10 mostrada is already 3, so the else
        // branch applies.
        if (ejecuciones == proxima) {
            MOSTRAR = true;
        }

        if (MOSTRAR) {
            int mostrada = preferences.getInt(MOSTRADA_TAG, 0);
            // There is no catch here, so a non-numeric limite or frecuencia throws out of showPlus
            // before editor.apply.
            int limite = Integer.valueOf(config.getLimite());

            if (mostrada < limite) {
                int newMostrada = mostrada + 1;

                editor.putInt(MOSTRADA_TAG, newMostrada);
                Log.v("***PlusManager***", "Mostradas - " + newMostrada);

                int frecuencia = Integer.valueOf(config.getFrecuencia());

                int newProxima = preferences.getInt(PROXIMA_TAG, 1) + frecuencia + 1;

                editor.putInt(PROXIMA_TAG, newProxima);
                Log.v("***PlusManager***", "Proxima - " + newProxima);
            } else {
                // ejecuciones is at least 1 after the increment, so a proxima of 0 is not matched
                // again until clearPreferences sets it back to 1.
                editor.putInt(PROXIMA_TAG, 0);
                MOSTRAR = false;
            }
        }
    }

    private static void clearPreferences() {
        editor.putInt(EJECUCIONES_TAG, 0);
        editor.putInt(MOSTRADA_TAG, 0);
        editor.putInt(PROXIMA_TAG, 1);
        // commit writes synchronously so that updateEjecuciones, which reads from preferences
        // rather than the editor, sees the reset counters in the same run.
        editor.commit();
    }
}
