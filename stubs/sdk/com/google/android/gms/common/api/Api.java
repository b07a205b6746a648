// Stand-in for Api of Google Play services (play-services-base), which no registry here serves: an
// API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
