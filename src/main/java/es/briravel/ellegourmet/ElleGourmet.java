/*
 * Sets up process-wide state when the app starts. onCreate stores the instance for static access,
 * gives the shared ImageLoader a pool of three threads, and starts a background task that loads
 * the configuration parameters. The parameters and the "ParamsPreferences" store sit in static
 * fields that the task fills, so getParams_2 and getParamsPreferences return null until
 * doInBackground has assigned them. Tracking starts in onPostExecute, only after the parameters
 * are read.
 */
package es.briravel.ellegourmet;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import es.elnefen.params.ParamsManager;
import es.elnefen.plus.PlusManager;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;

/**
 * Clase de la Aplicacion
 */
public class ElleGourmet extends Application {

    /**
     * Public and static, but nothing in this class assigns it.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    // Application Context
    private static ElleGourmet mContext;

    /**
     * Written on the background thread by ParametrosTask, and stays null until that runs.
     */
    private static es.elnefen.params.model.Params params;
    private static SharedPreferences paramsPreferences;

    /**
     * Returns the instance saved by onCreate, or builds a new one when onCreate has not run yet.
     */
    public static ElleGourmet getApplication() {
        if (mContext == null)
            mContext = new ElleGourmet();
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the task starts, so onPostExecute can pass it to TrackingManager.
        mContext = this;

        // Configuracion del cargador de imagenes
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .build();

        // ImageLoader must be initialised before any screen asks it to load images, so this runs
        // at startup.
        ImageLoader.getInstance().init(config);

        new ParametrosTask().execute();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so the extra dex files are loadable before onCreate or any
        // other app code.
        MultiDex.install(this);
    }

    /**
     * Lectura de los parametros de configuracion
     */
    private class ParametrosTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... param) {
            // Runs off the main thread: reads the parameters, applies them, then configures Plus
            // only if the constant enables it.
            paramsPreferences = getSharedPreferences("ParamsPreferences", Context.MODE_PRIVATE);
            params = ParamsManager.readParams();
            ParamsManager.setParametros();
            if (Constants.PLUS_ENABLED)
                PlusManager.configPlus(Constants.PLUS_URL);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            Log.v("PARÁMETROS", "Lectura realizada");
            TrackingManager.initComscore(mContext);
            TrackingManager.initAnalytics(mContext);
        }
    }

    /**
     * Devuelve los parametros de configuracion
     *
     * @return Parametros
     */
    public static es.elnefen.params.model.Params getParams_2() {
        return params;
    }

    /**
     * Devuelve los parámetros de las preferencias
     */
    public static SharedPreferences getParamsPreferences() {
        return paramsPreferences;
    }
}
