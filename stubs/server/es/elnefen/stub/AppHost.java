// Part of the stand-in host: runs the app under Robolectric as a device would, against the stub
// server. Background tasks run inline, the main looper is idled, and each activity that the app
// starts is launched in turn.
package es.elnefen.stub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import es.briravel.ellegourmet.R;
import es.elnefen.gui.BienvenidaGui;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

    private AppHost() {
    }

    /**
     * Starts the stub server, waits for the tasks that the Application started, then makes
     * AsyncTasks run inline. Call StubServer.start() in @BeforeClass too, so that the Application
     * already reaches the stub server.
     */
    public static StubServer start() throws IOException, InterruptedException {
        StubServer server = StubServer.start();
        // AsyncTask.execute runs tasks one after another: this one runs when theirs are done.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(60, TimeUnit.SECONDS);
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        idle(0);
        return server;
    }

    /**
     * Starts the app at its launcher as a user does, answering what the start asks (the consent
     * form with "no personalizados", the legal and plus dialogs with accept), following each
     * activity it opens, and returns the screen it reaches (the main screen).
     */
    public static Activity launch() throws Exception {
        start();
        Activity screen = Robolectric.buildActivity(BienvenidaGui.class).setup().get();
        for (int step = 0; step < 20; step++) {
            // Moves the paused main looper's clock one second per step, so delayed posts fire at
            // once, not in real time as on a device.
            idle(1000);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            View accept = screen.findViewById(R.id.accept);
            Activity next;
            if (dialog != null && dialog.isShowing()) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            } else if (accept != null && accept.isShown()) {
                accept.performClick();
            } else if ((next = next()) != null) {
                screen = next;
            } else if (step > 3) {
                break;
            }
        }
        return screen;
    }

    /** Runs what the main looper has due, and what becomes due within millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        if (millis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
    }

    /** Launches the next activity that the app started, or returns null when there is none. */
    @SuppressWarnings("unchecked")
    public static Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return activity;
    }
}
