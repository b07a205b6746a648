package es.elnefen.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a push message from the push service and shows it as an incoming notification: an
 * activity with the app in the foreground, a system notification with it in the background.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras arrive as null, since getStringExtra returns null for absent keys. The
        // four values and the true flag are passed on unchanged.
        UtilsGCM.mostrarNotification(context, intent.getStringExtra("id_notificacion"), intent.getStringExtra("id_contenido"),
                intent.getStringExtra("msg_notificacion"), intent.getStringExtra("url_notificacion"), true);
    }
}
