package es.elnefen.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the deletion of the notification posted by UtilsGCM: the user dismissed it, so no
 * notification is pending any more.
 */
public class GCMCancelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only this in-memory static flag changes. It is not persisted.
        UtilsGCM.mEsNotificacion = false;
    }
}
