// Stand-in for the AdMob mediation adapter of Google Mobile Ads, which no registry here serves: the
// code only names its class, as the key of the network extras of a request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
