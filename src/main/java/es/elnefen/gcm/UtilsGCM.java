/*
 * Registers the device for push messages with GoogleCloudMessaging, keeps the token, device id,
 * app version and app id in one private SharedPreferences file, and reports state to a
 * notification server through GET URLs built from path segments. comprobarRegistroDispositivo is
 * the entry point: it clears the stored registration when the app id changed, starts either a full
 * registration or a status update on background AsyncTasks, and then shows any pending
 * notification that checkNotification copied into the static fields. mostrarNotification branches
 * on whether the app is in the foreground: if so it opens an activity for content, a web URL or a
 * plain message, otherwise it posts a system notification whose tap intent carries the same extras
 * that checkNotification reads. Content ids starting with "n" are fetched as native JSON files,
 * others from the base URL as JSON objects with a "tipo" field.
 */
package es.elnefen.gcm;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import es.elnefen.gui.BienvenidaGui;
import es.elnefen.json.JsonManager;
import es.elnefen.model.image.Image;
import es.elnefen.model.rss.Noticia;
import es.elnefen.nativehearst.NativeImage;
import es.elnefen.nativehearst.NativeRss;
import es.elnefen.statics.Constants;
import es.briravel.ellegourmet.ElleGourmet;
import es.briravel.ellegourmet.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilsGCM {

    /**
     * Every persisted value lives in this one preferences file under the keys below;
     * RegistroAppAsyncTask also reads and writes the device id through the literal
     * "id_dispositivo", which must stay equal to PROPERTY_IDDISPOSITIVO.
     */
    private static final String PREFERENCIAS = "preferencias";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_TOKEN = "token";
    private static final String PROPERTY_IDDISPOSITIVO = "id_dispositivo";
    private static final String PROPERTY_ID_APP = "idApp";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    /**
     * Pending notification state shared between calls: checkNotification writes all five fields
     * and comprobarRegistroDispositivo reads them, so checkNotification has to run first for a
     * notification to be shown.
     */
    static boolean mEsNotificacion = false;
    static String mIdNotificacion;
    static String mUrlNotificacion;
    static String mMsgNotificacion;
    static String mIdContenido;

    /**
     * Created lazily on the first registration and then reused by later RegistroAppAsyncTask runs.
     */
    private static GoogleCloudMessaging gcm;

    /**
     * Only ConnectionResult.SUCCESS counts; any other code (service missing, disabled or needing
     * an update) gives false, and comprobarRegistroDispositivo then skips registration entirely.
     */
    private static boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * True when no app id is stored or the stored one differs, ignoring case, from
     * Constants.NOTIFICACION_ID_APP; for example a stored "" gives true and a stored copy of the
     * constant gives false.
     */
    private static boolean changeIdApp(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        String idApp = prefs.getString(PROPERTY_ID_APP, "");
        return idApp.equalsIgnoreCase("") || !idApp.equalsIgnoreCase(Constants.NOTIFICACION_ID_APP);
    }

    /**
     * Returns the stored token only if both the token and the device id are non-empty and the
     * token was saved under the current versionCode; otherwise returns "".
     */
    private static String checkToken(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_TOKEN, "");
        String id_dispositivo = prefs.getString(PROPERTY_IDDISPOSITIVO, "");
        if (registrationId.equals("") || id_dispositivo.equals(""))
            return "";

        // Integer.MIN_VALUE as default keeps a missing entry from matching a positive versionCode;
        // a token saved at version 12 is rejected once the app reports 13.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Reads through the application context instead of a passed one, but the file name is the
     * same, so it sees what the store methods write.
     */
    private static String getToken() {
        final SharedPreferences prefs = ElleGourmet.getApplication().getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return prefs.getString(PROPERTY_TOKEN, "");
    }

    private static String getIDDispositivo() {
        final SharedPreferences prefs = ElleGourmet.getApplication().getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return prefs.getString(PROPERTY_IDDISPOSITIVO, "");
    }

    /**
     * Uses the integer versionCode of this app's own package; the checked NameNotFoundException is
     * rethrown unchecked, so callers need no handler.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Saves the current versionCode alongside the token so that checkToken accepts this token only
     * until the app version changes; apply() makes the value visible in memory at once, even
     * before the disk write finishes.
     */
    private static void storeRegistrationToken(Context context, String registrationId) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_TOKEN, registrationId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    private static void storeIdApp(Context context, String id) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_ID_APP, id);
        editor.apply();
    }

    private static void storeIDDispositivo(Context context, String id) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_IDDISPOSITIVO, id);
        editor.apply();
    }

    /**
     * Returns false only when a pending notification carries a non-empty id_contenido, and true in
     * every other case.
     */
    public static boolean comprobarRegistroDispositivo(Context context) {
        // After an app id change, the token is cleared and the device id set to "0", so the
        // empty-token branch below starts a fresh registration that sends "0" as the current
        // device id.
        if (changeIdApp(context)) {
            storeRegistrationToken(context, "");
            storeIDDispositivo(context, "0");
        }

        // An empty token leads to registration only when Play Services is available; a non-empty
        // token only triggers the status update, without a version check here.
        if (getToken().equals("")) {
            if (checkPlayServices(context)) {
                String token = checkToken(context);
                if (token.equals("")) {
                    comenzarRegistro(context);
                } else {
                    actualizarRegistro(context);
                }
            }
        } else {
            actualizarRegistro(context);
        }

        // Shown with actualizar_estado false, so the foreground paths report the notification as
        // seen; for example id_contenido "123" returns false, while null or "" returns true.
        if (mEsNotificacion) {
            mostrarNotification(context, mIdNotificacion, mIdContenido, mMsgNotificacion, mUrlNotificacion, false);
            return mIdContenido == null || mIdContenido.equals("");
        }
        return true;
    }

    /**
     * Takes the pending notification from the extras that the posted notification puts in the
     * intent of the splash, and returns whether there is one.
     */
    public static boolean checkNotification(Intent intent) {
        // The flag depends only on whether the key is present, not on its value; the other four
        // fields become null when their extras are absent.
        mEsNotificacion = intent.hasExtra("id_notificacion");
        mIdNotificacion = intent.getStringExtra("id_notificacion");
        mUrlNotificacion = intent.getStringExtra("url_notificacion");
        mIdContenido = intent.getStringExtra("id_contenido");
        mMsgNotificacion = intent.getStringExtra("msg_notificacion");
        return mEsNotificacion;
    }

    /**
     * execute() runs the task on AsyncTask's serial executor, so it queues behind, and runs in
     * order with, the other execute()-started tasks in this class.
     */
    private static void actualizarRegistro(Context context) {
        new ActualizarRegistroAsyncTask().execute(context);
    }

    private static void comenzarRegistro(Context context) {
        new RegistroAppAsyncTask().execute(context);
    }

    /**
     * Returns whether the system allows this app to post notifications, by calling
     * AppOpsManager.checkOpNoThrow and reading the OP_POST_NOTIFICATION constant through
     * reflection; below KitKat it returns true, and any reflection failure returns false.
     */
    private static boolean comprobarBloqueo(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfos = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfos.uid;
            Class appOpsClass;

            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                // The field is static, so the object passed to Field.get is ignored and only the
                // field's own value is read.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // Any mode other than MODE_ALLOWED, such as ignored, errored or default, yields
                // false.
                return ((int) checkOpNoThrowMethod.invoke(manager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    static void mostrarNotification(Context context, String id_notificacion, String id_contenido, String msg, String url_notificacion, boolean actualizar_estado) {
        boolean isForeGround = false;
        try {
            // get() blocks the calling thread until the foreground check finishes. Running on
            // THREAD_POOL_EXECUTOR keeps it from waiting behind the serial executor's network
            // tasks. If it is interrupted or fails, the app is treated as being in the background.
            isForeGround = new ForegroundCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context.getApplicationContext()).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        // In the foreground an activity is started in place of a system notification; a content id
        // takes precedence over a URL, and a URL over the plain message.
        if (isForeGround) {
            if (id_contenido != null && !id_contenido.equals("")) {
                try {
                    // The content fetch also blocks this thread until it finishes; a null Noticia,
                    // meaning the fetch or parse failed, results in nothing being shown.
                    Noticia noticia = new GetContenidoAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id_contenido).get();
                    if (noticia != null) {
                        // With actualizar_estado true the notification is only presented to
                        // CustomBigNotification with its id, without reporting it as seen here;
                        // with false it is reported as seen first and the content opens directly
                        // in NotificationActivity.
                        if (actualizar_estado){
                            Intent intentNotificacion = new Intent(context, CustomBigNotification.class);
                            intentNotificacion.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentNotificacion.putExtra("id_notificacion", id_notificacion);
                            intentNotificacion.putExtra("noticia", noticia);
                            context.startActivity(intentNotificacion);

                        }else {
                            setEstadoNotificacion(id_notificacion);
                            Intent intentNotificacion = new Intent(context, NotificationActivity.class);
                            intentNotificacion.putExtra("noticia", noticia);
                            intentNotificacion.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intentNotificacion);

                        }
                    }
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            } else if (url_notificacion != null && !url_notificacion.equals("")) {
                // Same split as for content: true hands id, URL and message to
                // CustomInternalNotification, false reports the notification as seen and opens the
                // URL in CustomWebNotification.
                if (actualizar_estado){
                    Intent intentNotificacion = new Intent(context, CustomInternalNotification.class);
                    intentNotificacion.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentNotificacion.putExtra("id_notificacion", id_notificacion);
                    intentNotificacion.putExtra("url_notificacion", url_notificacion);
                    intentNotificacion.putExtra("msg_notificacion", msg);
                    context.startActivity(intentNotificacion);
                }else {
                    Intent i = new Intent(context, CustomWebNotification.class);
                    i.putExtra("url_notificacion", url_notificacion);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    setEstadoNotificacion(id_notificacion);
                    context.startActivity(i);

                }

            } else {
                // The plain-message case opens CustomNotification and reports the notification as
                // seen whatever actualizar_estado is.
                Intent i = new Intent(context, CustomNotification.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("id_notificacion", id_notificacion);
                i.putExtra("msg_notificacion", msg);
                context.startActivity(i);
                setEstadoNotificacion(id_notificacion);

            }
        } else {
            // The rich notification needs a content id and API 16 or higher;
            // showCustomNotification then performs its network fetches on the calling thread.
            if (id_contenido != null && !id_contenido.equals("") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                showCustomNotification(context, id_contenido, id_notificacion);
            } else {
                // Fallback: a simple notification with the app name as title, msg as text and the
                // default notification sound.
                Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "myChannel")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(msg)
                        .setSound(sound);

                // The tap intent uses the same four extra keys that checkNotification reads, so
                // the pending notification can be picked up from it again.
                Intent intentNotificacion = new Intent(context, BienvenidaGui.class);
                intentNotificacion.putExtra("id_notificacion", id_notificacion);
                intentNotificacion.putExtra("url_notificacion", url_notificacion);
                intentNotificacion.putExtra("id_contenido", id_contenido);
                intentNotificacion.putExtra("msg_notificacion", msg);
                // Request code 0 with FLAG_UPDATE_CURRENT means every new notification overwrites
                // the extras of the same PendingIntent, so a tap always delivers the latest
                // values.
                PendingIntent contIntent = PendingIntent.getActivity(context, 0, intentNotificacion, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setAutoCancel(true);
                builder.setContentIntent(contIntent);

                Intent intentCancel = new Intent(context, GCMCancelReceiver.class);
                // When the user dismisses the notification, a broadcast goes to GCMCancelReceiver.
                builder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, intentCancel, 0));

                // From Android O a notification needs a channel; creating one whose id already
                // exists does not create a second channel, so doing it on every call is harmless.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("myChannel", "Noticias Elle Gourmet", NotificationManager.IMPORTANCE_HIGH);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }

                if (notificationManager != null) {
                    // The fixed id 1 makes each new notification replace the previous one instead
                    // of stacking.
                    notificationManager.notify(1, builder.build());
                }

            }
        }
    }

    /**
     * Removes every notification this app has posted, including those from both notify paths
     * above.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * A null id skips the report; otherwise it is queued on the serial executor.
     */
    static void setEstadoNotificacion(String id_notificacion){
        if (id_notificacion != null) {
            new ActualizarEstadoNotificacionAsyncTask().execute(id_notificacion);
        }
    }

    /**
     * Loads a Noticia by content id: ids starting with "n" go to parseNative, others are fetched
     * from the base URL and parsed by their "tipo" field; an unknown "tipo" or a null response
     * leaves the result null.
     */
    private static class GetContenidoAsyncTask extends AsyncTask<String, Void, Noticia> {

        @Override
        protected Noticia doInBackground(String... params) {
            String id_contenido = params[0];
            Noticia n = null;
            JSONParser jParser = new JSONParser();
            JSONObject jsonObject = null;
            // The check is case-sensitive: "n42" is read as native content, while "42" or "N42" is
            // fetched from the base URL.
            if (id_contenido.startsWith("n")){
                n = parseNative(id_contenido);
            }else{
                jsonObject = jParser.getJSONObjectFromUrl(Constants.NOTIFICACION_URL_BASE + id_contenido);
            }
            // On the native path jsonObject stays null, so the result of parseNative is returned
            // unchanged.
            if (jsonObject != null) {
                try {
                    String tipo = jsonObject.getString("tipo");
                    if (tipo.equals("gallery")) {
                        n = parseGaleria(jsonObject);
                    }else if(tipo.equals("article")){
                        n = parseArticulo(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return n;
        }
    }

    /**
     * Fields are set in this order and the first missing key throws into the catch, so a partly
     * filled Noticia comes back rather than null; for example without "texto" only tipo, id,
     * titulo and entradilla are set.
     */
    private static Noticia parseArticulo(JSONObject jsonObject){
        Noticia n =new Noticia();
        try {
            n.setTipo(jsonObject.getString("tipo"));
            n.setId(jsonObject.getString("id"));
            n.setTitulo(jsonObject.getString("titulo"));
            n.setEntradilla(jsonObject.getString("entradilla"));
            n.setTexto(jsonObject.getString("texto"));
            n.setUrl(jsonObject.getString("compartir"));
            n.setImagenPrincipal(jsonObject.getString("imagen_principal"));
            n.setFotoCua(jsonObject.getString("image_cua_a"));
            n.setFotoApaisada(jsonObject.getString("image_min_a"));
            n.setFotoFull(jsonObject.getString("image_full_a"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return n;
    }

    /**
     * Gallery JSON uses its own key names and nests the three photo variants under
     * "imagen_galeria"; as in parseArticulo, a missing key returns a partly filled Noticia, and if
     * it occurs in any image the image list is not set at all.
     */
    private static Noticia parseGaleria(JSONObject jsonObject){
        Noticia n =new Noticia();
        try {
            n.setTipo(jsonObject.getString("tipo"));
            n.setTitulo(jsonObject.getString("titulo_galeria"));
            n.setId(jsonObject.getString("id"));
            n.setEntradilla(jsonObject.getString("entradilla_galeria"));
            n.setImagenPrincipal(jsonObject.getString("imagen_principal"));
            JSONObject jsonObjectPrincipal=jsonObject.getJSONObject("imagen_galeria");
            n.setFotoCua(jsonObjectPrincipal.getString("image_cua_a"));
            n.setFotoApaisada(jsonObjectPrincipal.getString("image_min_a"));
            n.setFotoFull(jsonObjectPrincipal.getString("image_full_a"));
            n.setUrl(jsonObject.getString("compartir_galeria"));
            JSONArray jsonArray=jsonObject.getJSONArray("imagenes");
            ArrayList<Image> arrayImages = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectImage = jsonArray.getJSONObject(i);
                Image image = new Image();
                image.setTitulo(jsonObjectImage.getString("titulo"));
                image.setTexto(jsonObjectImage.getString("texto"));
                image.setFotoFull(jsonObjectImage.getString("image_full_a"));
                image.setFotoMini(jsonObjectImage.getString("image_cua_a"));
                arrayImages.add(image);
            }
            n.setImagenes(arrayImages);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return n;
    }
    /**
     * Unlike the other two parsers, any exception here, including a failed download or a null tipo
     * or image list, makes the result null.
     */
    private static Noticia parseNative(String idContenido){
        Noticia n =new Noticia();
        try {
            String json = JsonManager.readJsonFromUrlAsString(Constants.NOTIFICACION_URL_NATIVE+idContenido+".json");
            Gson gson = new Gson();
            NativeRss nativeRss=gson.fromJson(json,NativeRss.class);
            // Native items get the id "native", and both the square and the landscape photo take
            // image_cua_a.
            n.setId("native");
            n.setFotoCua(nativeRss.getImage_cua_a());
            n.setFotoApaisada(nativeRss.getImage_cua_a());
            n.setTitulo(nativeRss.getTitulo());
            n.setEntradilla(nativeRss.getEntradilla());
            n.setTexto(nativeRss.getTexto());
            // Any tipo other than "gallery", compared ignoring case, is stored as "article".
            if(nativeRss.getTipo().equalsIgnoreCase("gallery")){
                n.setTipo("gallery");
            }else{
                n.setTipo("article");
            }
            n.setExtra(nativeRss.getExtra());
            ArrayList<Image> arrayImages = new ArrayList<>();
            for (int i = 0; i < nativeRss.getImagenes().size(); i++) {
                NativeImage nativeImage=nativeRss.getImagenes().get(i);
                Image image = new Image();
                image.setTitulo(nativeImage.getTitulo());
                image.setTexto(nativeImage.getTexto());
                image.setFotoMini(nativeImage.getImage_min_a());
                image.setFotoFull(nativeImage.getImage_full_a());

                arrayImages.add(image);
            }
            n.setImagenes(arrayImages);
        } catch (Exception e) {
            e.printStackTrace();
            n = null;
        }
        return n;
    }

    /**
     * Sends device id, token, versionCode, SDK level and the notification flag to the server; the
     * response is not read and an IOException is only logged.
     */
    private static class ActualizarRegistroAsyncTask extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... params) {
            Context context = params[0];
            int bloqueoNotificaciones = 0;
            // The flag is 1 when comprobarBloqueo reports that posting is allowed and 0 otherwise,
            // e.g. a URL ending in "/57/<token>/13/30/1".
            if (comprobarBloqueo(context))
                bloqueoNotificaciones = 1;
            int version_sdk = Build.VERSION.SDK_INT;
            int version_app = getAppVersion(context);
            // Values go into the path as they are, with no URL encoding, and the token and device
            // id are read at run time from preferences.
            String registerURL = Constants.NOTIFICACION_URL + "/ActualizarEstadoNotificacionesDispositivoYVersion/" + getIDDispositivo() + "/" + getToken() + "/" + version_app + "/" + version_sdk + "/" + bloqueoNotificaciones;

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(registerURL);
            try {
                httpClient.execute(httpGet);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Obtains a GCM token, saves it with the app id, then subscribes the device on the server and
     * saves the device id the server returns.
     */
    private static class RegistroAppAsyncTask extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... params) {
            String id = "";
            Context context = params[0];

            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(ElleGourmet.getApplication());
            }
            String regid = "";
            try {
                regid = gcm.register(Constants.NOTIFICACION_PROJECT_NUMBER);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The token is saved even when registration failed and left it "", so the next
            // comprobarRegistroDispositivo again sees an empty token and retries; saving the app
            // id stops the app-id reset from repeating.
            storeRegistrationToken(context, regid);
            storeIdApp(context, Constants.NOTIFICACION_ID_APP);
            String url = "";
            JSONParser jParser = new JSONParser();
            JSONObject jsonObject = new JSONObject();
            SharedPreferences sharedpreferences = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
            // After an app-id reset this reads the stored "0"; on a first install it falls back to
            // the same "0".
            id = sharedpreferences.getString("id_dispositivo", "0");
            // Spaces are removed because the model becomes a path segment; for example "Pixel 4a"
            // is sent as "Pixel4a".
            String modelo = Build.MODEL.replace(" ", "");
            int version_sdk = Build.VERSION.SDK_INT;
            int version_app = getAppVersion(context);
            String id_phone = "";
            id_phone = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            url = Constants.NOTIFICACION_URL + "/SuscribirDispositivoAndroidConIDAndroid/" + id + "/" + Constants.NOTIFICACION_ID_APP + "/" + modelo + "/" + version_sdk + "/" + version_app + "/" + id_phone + "/" + regid;
            jsonObject = jParser.getJSONObjectFromUrl(url);
            // The stored device id changes only when the response has an "IDDispositivo" field;
            // otherwise the previous value stays.
            if (jsonObject != null) {
                try {
                    id = jsonObject.getString("IDDispositivo");
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("id_dispositivo", id);
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return id;
        }

    }

    /**
     * Builds a large-picture notification from the content's title, description and image; when
     * the content data cannot be fetched, no notification is posted.
     */
    private static void showCustomNotification(final Context context, String id_contenido, String id_notificacion) {

        Intent notificationIntent = new Intent(context, BienvenidaGui.class);
        notificationIntent.putExtra("id_notificacion", id_notificacion);
        notificationIntent.putExtra("id_contenido", id_contenido);

        String[] datosContenido;
        if (id_contenido.startsWith("n")){
            datosContenido = getContentNative(id_contenido);
        }else{
            datosContenido=getContent(id_contenido);
        }
        if (datosContenido != null) {
            String title = datosContenido[0];
            String description = datosContenido[1];
            // Only opening "<p>" tags are stripped; other markup, closing tags included, is left
            // for Html.fromHtml below.
            if (description.contains("<p>")) {
                description = description.replace("<p>", "");
            }
            String imageUrl = datosContenido[2];

            Bitmap imageBitmap = null;
            // A missing or empty image URL, or a failed download, leaves the bitmap null for both
            // the large icon and the big picture.
            if (imageUrl != null && !imageUrl.equals("")) {
                imageBitmap = getBitmapFromURL(imageUrl);
            }

            Intent intent = new Intent(context, BienvenidaGui.class);
            intent.putExtra("id_notificacion", id_notificacion);
            intent.putExtra("id_contenido", id_contenido);
            intent.putExtra("msg_notificacion", title);
            // The tap intent carries the title as msg_notificacion and no URL, so the content id
            // decides what opens.
            PendingIntent contIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notif = new NotificationCompat.Builder(context, "myChannel")
                    .setContentTitle(Html.fromHtml(title))
                    .setContentText(Html.fromHtml(description))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(contIntent)
                    .setLargeIcon(imageBitmap)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(imageBitmap))
                    .setAutoCancel(true)
                    .build();

            Intent intentCancel = new Intent(context, GCMCancelReceiver.class);
            // The delete intent is set on the built Notification directly, with the same receiver
            // as the simple path.
            notif.deleteIntent = PendingIntent.getBroadcast(context, 0, intentCancel, 0);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("myChannel", "Noticias Elle Gourmet", NotificationManager.IMPORTANCE_HIGH);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            if (notificationManager != null) {
                // Id 1 is shared with the simple notification, so rich and simple notifications
                // replace each other.
                notificationManager.notify(1, notif);
            }
        }
    }

    /**
     * Returns null when the connection fails with an IOException or the stream cannot be decoded
     * as an image.
     */
    private static Bitmap getBitmapFromURL(String strURL) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myBitmap;
    }

    /**
     * Returns {title, description, image url} or null. Only HTTP 200 and 201 are parsed. Any other
     * status, a body without "tipo" or with a "tipo" other than "gallery" or "article", or an I/O
     * or JSON error yields null. A missing subtitle or entradilla becomes "".
     */
    private static String[] getContent(String id_contenido) {
        String strURL = Constants.NOTIFICACION_URL_BASE + id_contenido;
        String[] salida = null;
        URL url;
        HttpURLConnection connection = null;
        JSONObject jsonObject = null;
        try {
            url = new URL(strURL);
            connection = (HttpURLConnection)
                    url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.connect();
            int status = connection.getResponseCode();

            // Only 200 and 201 bodies are read; the lines are rejoined with "\n" before being
            // parsed as one JSON object.
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();
                    jsonObject = new JSONObject(sb.toString());
                    break;
            }
            if (jsonObject != null && jsonObject.has("tipo")) {
                salida = new String[3];
                String tipo=jsonObject.getString("tipo");
                if(tipo.equals("gallery")){
                    salida[0] = jsonObject.getString("titulo_galeria");
                    if (jsonObject.has("subtitulo_galeria")) {
                        salida[1] = jsonObject.getString("subtitulo_galeria");
                    } else {
                        salida[1] = "";
                    }
                    // Both content types take the image from "imagen_principal".
                    salida[2] = jsonObject.getString("imagen_principal");
                }else if(tipo.equals("article")){
                    salida[0] = jsonObject.getString("titulo");
                    if (jsonObject.has("entradilla")) {
                        salida[1] = jsonObject.getString("entradilla");
                    } else {
                        salida[1] = "";
                    }
                    salida[2] = jsonObject.getString("imagen_principal");

                }else{
                    salida = null;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return salida;
    }
 
    /**
     * Returns {titulo, entradilla, image_cua_a} from the native JSON file; unlike getContent it
     * requires only that "tipo" is present, whatever its value.
     */
    private static String[] getContentNative(String id_contenido){
        String strURL = Constants.NOTIFICACION_URL_NATIVE + id_contenido+".json";
        String[] salida = null;
        URL url;
        HttpURLConnection connection = null;
        JSONObject jsonObject = null;
        try {
            url = new URL(strURL);
            connection = (HttpURLConnection)
                    url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.connect();
            int status = connection.getResponseCode();

            switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();
                    jsonObject = new JSONObject(sb.toString());
                    break;
            }
            // The array is created before the getString calls, so a missing key can throw after it
            // exists.
            if (jsonObject != null && jsonObject.has("tipo")) {
                salida = new String[3];
                salida[0] = jsonObject.getString("titulo");
                salida[1] = jsonObject.getString("entradilla");
                salida[2] = jsonObject.getString("image_cua_a");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            // Clearing here keeps a partly filled array from being returned when one of the three
            // keys is missing.
            salida = null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return salida;
    }

    /**
     * Answers whether this app's process is currently in the foreground; mostrarNotification waits
     * on it with get().
     */
    private static class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // A null process list is treated as background.
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The main process must have IMPORTANCE_FOREGROUND and a name equal to the package
                // name; a separately named process such as "pkg:remote" does not match.
                if ((appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Tells the server that a notification was seen; like the other tasks it reads the device id
     * and token when it runs, not when it was queued.
     */
    private static class ActualizarEstadoNotificacionAsyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String id_notificacion=params[0];
            String registerURL = Constants.NOTIFICACION_URL+"/ActualizarEstadoNotificacionVista/" + getIDDispositivo() + "/" + getToken() + "/" + id_notificacion;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(registerURL);
            try {
                httpClient.execute(httpGet);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

    }


}
