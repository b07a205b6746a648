package es.elnefen.gcm.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import es.elnefen.gui.contacto.ContactoGui;
import es.briravel.ellegourmet.R;

import java.util.Timer;
import java.util.TimerTask;

public class PullNotifications extends Service {

    private NotificationManager mNotificationManager;
    private Timer timer;
    private Service service;

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        timer = new Timer();
        // Keeps a reference to the service so the anonymous TimerTask can use it as a Context.
        service = this;

        myStartService();
    }

    @Override
    public void onDestroy() {
        // Stops the timer's thread, so no notification is posted once the service has ended.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public void myStartService() {
        // The first run starts at once (delay 0), then every 900000 ms, which is 15 minutes, until
        // onDestroy cancels the timer. Timer runs the task on its own background thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @SuppressLint("NewApi")
            @Override
            public void run() {

                // Currently does nothing, yet the fixed notification below is posted on every run
                // anyway.
                compruebaNotificaciones();

                long when = System.currentTimeMillis();
                Intent notifyIntent = new Intent(service, ContactoGui.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, notifyIntent, 0);

                Notification.Builder builder = new Notification.Builder(getApplicationContext());
                Notification notification;

                // Notification.Builder.build() exists only from JELLY_BEAN on, so older versions
                // use getNotification().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification = builder.setContentIntent(pendingIntent)
                            .setSmallIcon(R.drawable.ic_bar).setTicker("Texto de aviso")
                            .setWhen(when).setAutoCancel(true).setContentTitle("Título de la notificación")
                            .setContentText("Texto de la notificación").build();
                } else {
                    notification = builder.setContentIntent(pendingIntent)
                            .setSmallIcon(R.drawable.ic_bar).setTicker("Texto de aviso")
                            .setWhen(when).setAutoCancel(true).setContentTitle("Título de la notificación")
                            .setContentText("Texto de la notificación").getNotification();
                }

                // ID 0 is always used, so each run replaces the previous notification instead of
                // adding a new one.
                mNotificationManager.notify(0, notification);
            }

        }, 0, 900000);//15 min
    }

    public void compruebaNotificaciones() {
        //TODO llamar desde un servicio web a una URL y comprobar la respuesta

        //TODO lanzar una notificacion con los datos obtenidos
    }

}
