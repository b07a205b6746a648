/*
 * Fills one text view with the msg_notificacion extra and closes when the close view is tapped. If
 * the extra is missing, getStringExtra returns null, which the TextView shows as empty text.
 */
package es.elnefen.gcm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import es.briravel.ellegourmet.R;

/**
 * Shows the message of a notification ("msg_notificacion" extra). UtilsGCM reports it as seen.
 */
public class CustomNotification extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificacion_mensaje);

        ((TextView) findViewById(R.id.notificacion_mensaje)).setText(getIntent().getStringExtra("msg_notificacion"));
        // Finishing sets no result, so the screen that started this one simply resumes.
        findViewById(R.id.notificacion_cerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
