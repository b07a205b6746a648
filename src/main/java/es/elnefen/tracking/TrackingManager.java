/*
 * Sends screen views and events to Firebase Analytics through the instance that initAnalytics
 * stores in the static field ElleGourmet.mFirebaseAnalytics, which every tag method reads. Until
 * initAnalytics has run with ANALYTICS_ENABLED set, that field stays null and each tag call does
 * nothing, so initAnalytics must come first.
 */
package es.elnefen.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.briravel.ellegourmet.ElleGourmet;
import es.elnefen.statics.Constants;

/**
 * Envía las vistas y los eventos a la analítica con los parámetros de Constants.
 */
public class TrackingManager {

    public static void initComscore(Context context) {
        if (Constants.COMSCORE_ENABLED) {
            // With comScore enabled, this only logs the site and c2 values; the context is not
            // used.
            Log.v("COMSCORE", "site: " + Constants.COMSCORE_SITE + ", c2: " + Constants.COMSCORE_C2);
        }
    }

    public static void initAnalytics(Context context) {
        if (Constants.ANALYTICS_ENABLED) {
            ElleGourmet.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    public static void tagView(Activity activity, String view) {
        if (ElleGourmet.mFirebaseAnalytics != null) {
            ElleGourmet.mFirebaseAnalytics.setCurrentScreen(activity, view, null);
        }
    }

    /**
     * The category becomes the Firebase event name, and action and label are sent as string
     * parameters under those keys.
     */
    public static void tagEvent(String category, String action, String label) {
        if (ElleGourmet.mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            bundle.putString("label", label);
            ElleGourmet.mFirebaseAnalytics.logEvent(category, bundle);
        }
    }

    public static void tagAnalyticsEvent(String category, String action, String label) {
        tagEvent(category, action, label);
    }
}
