package es.elnefen.gcm;

import android.os.Bundle;

/**
 * The content of a notification that arrived with the app open: shown as NotificationActivity
 * shows it, and reported to the notification server as seen ("id_notificacion" extra).
 */
public class CustomBigNotification extends NotificationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which is passed on as is.
        UtilsGCM.setEstadoNotificacion(getIntent().getStringExtra("id_notificacion"));
    }
}
