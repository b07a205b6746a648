package es.elnefen.gcm;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import es.briravel.ellegourmet.R;

/**
 * The page of a notification that arrived with the app open: shown as CustomWebNotification shows
 * it, under the message ("msg_notificacion"), and reported to the notification server as seen
 * ("id_notificacion").
 */
public class CustomInternalNotification extends CustomWebNotification {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which sets the layout that holds this view.
        TextView mensaje = (TextView) findViewById(R.id.notificacion_mensaje);
        mensaje.setText(getIntent().getStringExtra("msg_notificacion"));
        // Shown even when the message extra is missing; setText then leaves it empty.
        mensaje.setVisibility(View.VISIBLE);
        UtilsGCM.setEstadoNotificacion(getIntent().getStringExtra("id_notificacion"));
    }
}
