/*
 * Robolectric tests of push notifications against a stub notification server. They cover device
 * registration and state reports, the splash screen BienvenidaGui opening the screen that a
 * notification's extras ask for, notifications posted while the app is in the background, and
 * pushes received in the foreground. The helpers build notification intents carrying four extras,
 * replay the splash and collect the screens it starts, deliver a push broadcast and mark the
 * process as background. ultimoEstado reads the last path that NotificationServer recorded.
 */
package es.elnefen.gcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedList;

import es.briravel.ellegourmet.R;
import es.elnefen.gui.BienvenidaGui;
import es.elnefen.stub.AppHost;
import es.elnefen.stub.NotificationServer;
import es.elnefen.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsGCMTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class; each test then calls AppHost.launch.
        StubServer.start();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences preferencias() {
        // The test reads the token and the device id from this preferences file.
        return app().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
    }

    /**
     * Any extra may be null, and which ones are set chooses the kind of notification: a URL, a
     * content id, or only a message.
     */
    private static Intent notificacion(String id, String url, String idContenido, String msg) {
        return new Intent(app(), BienvenidaGui.class).putExtra("id_notificacion", id)
                .putExtra("url_notificacion", url).putExtra("id_contenido", idContenido).putExtra("msg_notificacion", msg);
    }

    /**
     * Starts the splash again with the intent, and launches the screens that it opens, listed in
     * the order it opens them: the last one is the screen that the user sees.
     */
    private static LinkedList<Activity> splash(Intent intent) throws Exception {
        // Forgets screens from earlier starts, so only those started by this splash are collected.
        shadowOf(app()).clearNextStartedActivities();
        Robolectric.buildActivity(BienvenidaGui.class, intent).setup();
        // Runs the pending work on the host, so the splash finishes its chain of starts before the
        // screens are read.
        AppHost.idle(0);
        LinkedList<Activity> screens = new LinkedList<>();
        // Robolectric hands started activities back latest first
        for (Activity screen; (screen = AppHost.next()) != null; ) {
            screens.addFirst(screen);
        }
        return screens;
    }

    /** The push service delivers a message with the notification's extras to the app. */
    private static void push(Intent notificacion) {
        // The push message uses the GCM RECEIVE action with the app's package as its category, and
        // the notification's extras are copied onto it.
        Intent mensaje = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName());
        app().sendBroadcast(mensaje.putExtras(notificacion));
        AppHost.idle(0);
    }

    /** The user leaves the app: its process goes to the background. */
    private static ActivityManager.RunningAppProcessInfo enSegundoPlano() {
        ActivityManager.RunningAppProcessInfo proceso = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        proceso.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // The returned process lets a test bring the app back to the foreground by changing its
        // importance.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proceso));
        return proceso;
    }

    private static String texto(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String ultimoEstado() {
        // Taking the last entry means each check sees the state sent by the most recent step.
        return NotificationServer.estados.get(NotificationServer.estados.size() - 1);
    }

    @Test
    public void theStartRegistersTheDeviceAndTheNextStartsUpdateItsState() throws Exception {
        AppHost.launch();
        String token = preferencias().getString("token", "");
        String id = preferencias().getString("id_dispositivo", "");
        assertFalse(token.isEmpty());
        // The server must hold the saved token under the saved device id.
        assertEquals(token, NotificationServer.tokens.get(id));

        // Path: device id, token, app version, SDK version, 1 when the user lets the app notify
        String estado = "ActualizarEstadoNotificacionesDispositivoYVersion/" + id + "/" + token + "/1/" + Build.VERSION.SDK_INT;
        // A later start reports the state again, and the final segment is 1 or 0 depending on
        // whether the app may post notifications.
        splash(new Intent());
        assertEquals(estado + "/1", ultimoEstado());
        // Ignoring POST_NOTIFICATION through AppOps turns that final segment into 0.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_POST_NOTIFICATION, app().getApplicationInfo().uid, app().getPackageName(), AppOpsManager.MODE_IGNORED);
        splash(new Intent());
        assertEquals(estado + "/0", ultimoEstado());
    }

    @Test
    public void aPendingNotificationOpensTheScreenOfItsKindAndIsReportedSeen() throws Exception {
        AppHost.launch();
        // Device id and token, joined by a slash, form the prefix of every report that a
        // notification was seen.
        String dispositivo = preferencias().getString("id_dispositivo", "") + "/" + preferencias().getString("token", "");

        // A URL with a message opens CustomWebNotification as the first screen started, loading
        // that URL.
        Activity web = splash(notificacion("501", "http://contenidos.example/plus/navidad.html", null, "Menú de Navidad")).getFirst();
        assertTrue(web instanceof CustomWebNotification);
        assertEquals("http://contenidos.example/plus/navidad.html", shadowOf((WebView) web.findViewById(R.id.notificacion_web)).getLastLoadedUrl());
        // Each notification that is shown is reported as seen with its id.
        assertEquals("ActualizarEstadoNotificacionVista/" + dispositivo + "/501", ultimoEstado());

        // A content takes the place of the main screen
        Activity contenido = splash(notificacion("502", null, "2101", null)).getLast();
        assertTrue(contenido instanceof NotificationActivity);
        assertEquals("Cinco cremas frías para combatir el calor", texto(contenido, R.id.notificacion_titulo));
        assertEquals("ActualizarEstadoNotificacionVista/" + dispositivo + "/502", ultimoEstado());

        // A message alone opens CustomNotification, which shows that message.
        Activity mensaje = splash(notificacion("503", null, null, "Nuevas recetas de otoño")).getFirst();
        assertTrue(mensaje instanceof CustomNotification);
        assertEquals("Nuevas recetas de otoño", texto(mensaje, R.id.notificacion_mensaje));
        assertEquals("ActualizarEstadoNotificacionVista/" + dispositivo + "/503", ultimoEstado());
    }

    @Test
    public void contentIdsOfArticlesGalleriesAndNativeContentShowTheirContent() throws Exception {
        AppHost.launch();
        assertEquals("Tartas de otoño", texto(splash(notificacion("504", null, "2102", null)).getLast(), R.id.notificacion_titulo));
        // For a content id with the n prefix, the screen shows both the title and the text of that
        // content.
        Activity nativo = splash(notificacion("505", null, "n2103", null)).getLast();
        assertEquals("Quesos curados españoles para una tabla perfecta", texto(nativo, R.id.notificacion_titulo));
        assertTrue(texto(nativo, R.id.notificacion_texto).startsWith("El manchego curado"));
        // A content that the server lacks shows nothing, and the splash does not go on either
        assertTrue(splash(notificacion("506", null, "9999", null)).isEmpty());
    }

    @Test
    public void aNotificationLeftInTheBackgroundIsPostedAndTappingItShowsIt() throws Exception {
        AppHost.launch();
        ActivityManager.RunningAppProcessInfo proceso = enSegundoPlano();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The user leaves the splash before it reads the parameters: a content comes with its picture
        Robolectric.buildActivity(BienvenidaGui.class, notificacion("507", null, "2101", null)).setup();
        // The splash handles the intent while the process is marked as background, so it posts a
        // notification instead of opening a screen.
        AppHost.idle(0);
        Notification contenido = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Cinco cremas frías para combatir el calor", shadowOf(contenido).getContentTitle().toString());
        // A content notification carries a picture in its extras.
        assertNotNull(contenido.extras.get(Notification.EXTRA_PICTURE));

        Robolectric.buildActivity(BienvenidaGui.class, notificacion("508", null, null, "Nuevas recetas de otoño")).setup();
        AppHost.idle(0);
        // Index 0 must now be the message notification.
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Nuevas recetas de otoño", shadowOf(posted).getContentText());
        // Firing the deleteIntent, as dismissing the notification would, must clear
        // UtilsGCM.mEsNotificacion.
        posted.deleteIntent.send();
        AppHost.idle(0);
        assertFalse(UtilsGCM.mEsNotificacion);

        // Back in the foreground, the intent saved in contentIntent replays the splash as a tap
        // would.
        proceso.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        Activity mensaje = splash(shadowOf(posted.contentIntent).getSavedIntent()).getFirst();
        assertEquals("Nuevas recetas de otoño", texto(mensaje, R.id.notificacion_mensaje));
        // Opening the message leaves no posted notifications.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void aPushWithContentInTheForegroundShowsItsContent() throws Exception {
        AppHost.launch();
        push(notificacion("511", null, "2101", null));
        // In the foreground, a content push starts CustomBigNotification straight away.
        Activity contenido = AppHost.next();
        assertTrue(contenido instanceof CustomBigNotification);
        assertEquals("Cinco cremas frías para combatir el calor", texto(contenido, R.id.notificacion_titulo));
        // The push is reported as seen under its id.
        assertTrue(ultimoEstado().endsWith("/511"));
    }

    @Test
    public void aPushWithAUrlInTheForegroundShowsThePageUnderItsMessage() throws Exception {
        AppHost.launch();
        push(notificacion("512", "http://contenidos.example/plus/navidad.html", null, "Menú de Navidad"));
        // A URL with a message opens CustomInternalNotification, which shows the message and loads
        // the page.
        Activity pagina = AppHost.next();
        assertTrue(pagina instanceof CustomInternalNotification);
        assertEquals("Menú de Navidad", texto(pagina, R.id.notificacion_mensaje));
        assertEquals("http://contenidos.example/plus/navidad.html", shadowOf((WebView) pagina.findViewById(R.id.notificacion_web)).getLastLoadedUrl());
    }

    @Test
    public void aPushWithNativeContentInTheBackgroundPostsItsNotification() throws Exception {
        AppHost.launch();
        enSegundoPlano();
        push(notificacion("513", null, "n2103", null));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Quesos curados españoles para una tabla perfecta", shadowOf(posted).getContentTitle().toString());
        // The tap intent keeps the content id for the splash to open.
        assertEquals("n2103", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("id_contenido"));

        // A content of another kind (a video) posts nothing
        push(notificacion("514", null, "2104", null));
        // Index 0 is still the earlier notification, which is how the test sees that nothing new
        // was posted.
        assertEquals(posted, shadowOf(manager).getAllNotifications().get(0));
    }
}
