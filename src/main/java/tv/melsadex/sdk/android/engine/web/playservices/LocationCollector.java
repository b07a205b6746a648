/*
 * Obtains the device's last known location and reports it to a LocationListener as a
 * "latitude,longitude" string. fetchLocation answers from a static cache when that holds a value.
 * Otherwise it checks the location permissions and connects a Google Play services client, whose
 * callbacks read the fused last location, report the outcome and disconnect. Each failure path
 * leaves an empty cache, so a later call tries again.
 */
package tv.melsadex.sdk.android.engine.web.playservices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class LocationCollector implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private LocationListener listener;
    private GoogleApiClient apiClient;
    /**
     * Static, so all instances share it; null or empty means no location is known yet.
     */
    private static String cachedLocation;

    public LocationCollector(LocationListener listener) {
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    void fetchLocation(Context context) {
        // A cached value skips both the permission check and the connection.
        if (!TextUtils.isEmpty(cachedLocation)) {
            listener.a(true, cachedLocation);
            return;
        }
        // Holding either the fine or the coarse permission is enough to continue.
        if (context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName()) != PackageManager.PERMISSION_GRANTED
                && context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            cachedLocation = "";
            listener.a(false, "No permission");
            return;
        }
        // The collector registers itself for both callbacks, and each of them reports to the
        // listener and then disconnects.
        this.apiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        this.apiClient.connect();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
        try {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
            if (lastLocation != null) {
                // Example: latitude 40.4 and longitude -3.7 give "40.4,-3.7", using Java's default
                // double-to-text form with no fixed number of decimals.
                cachedLocation = lastLocation.getLatitude() + "," + lastLocation.getLongitude();
                this.listener.a(true, cachedLocation);
            } else {
                cachedLocation = "";
                this.listener.a(false, "Null location");
            }
        } catch (Throwable throwable) {
            cachedLocation = "";
            this.listener.a(false, "Exception " + throwable.toString());
        }
        // Reached on every path through the try, so the client is released after a single reading.
        disconnectApiClient();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        cachedLocation = "";
        this.listener.a(false, "Connection failed");
        disconnectApiClient();
    }

    @Override
    public void onConnectionSuspended(int i) {
        cachedLocation = "";
        this.listener.a(false, "Connection suspended");
        disconnectApiClient();
    }

    /**
     * apiClient is null only if fetchLocation returned before building it. Unregistering before
     * disconnect stops further callbacks into this collector.
     */
    private void disconnectApiClient() {
        if (this.apiClient != null) {
            this.apiClient.unregisterConnectionCallbacks(this);
            this.apiClient.unregisterConnectionFailedListener(this);
            this.apiClient.disconnect();
        }
    }
}
