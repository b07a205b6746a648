// Stand-in for the location listener of the Melsadex ad SDK engine, which no registry here serves:
// what LocationCollector reports to, a "latitude,longitude" fix or the reason there is none.
package tv.melsadex.sdk.android.engine.web.playservices;

interface LocationListener {

    void a(boolean success, String locationOrReason);
}
