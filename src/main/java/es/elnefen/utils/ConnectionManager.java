/*
 * Checks network connectivity through the application's ConnectivityManager, and shows a long
 * toast warning that updated content can't be reached without a connection.
 */
package es.elnefen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import es.briravel.ellegourmet.ElleGourmet;

public class ConnectionManager {

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) ElleGourmet.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null active network means there is no network at all, and it counts as offline just
        // like a network that exists but isn't connected.
        return netInfo != null && netInfo.isConnected();
    }

    public static void error() {
        Toast.makeText(ElleGourmet.getApplication(), "Atención. En este momento no dispones de conexión a Internet. No podrás tener acceso a los contenidos actualizados hasta que vuelvas a tener acceso a una red", Toast.LENGTH_LONG).show();
    }
}
