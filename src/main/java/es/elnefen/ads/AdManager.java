/*
 * Shows interstitial ads from Google Ad Manager and hands out banner sizes, keeping all state in
 * static fields shared with the Constants flags. loadDfp requests an interstitial only while
 * PUBLI_ENABLED, PUBLI_CALL and PUBLI_ARRAY are all true, and each request consumes one entry from
 * the PUBLI_SIZES queue. A closed ad starts initTimerGlobal, which keeps PUBLI_CALL off until a
 * delay has passed and the image counter from sumaContImages allows another ad. resetSizes must be
 * started once; it then refills PUBLI_SIZES and re-enables requests every PUBLI_TIMER
 * milliseconds. The remaining methods turn configured strings into banner positions and an AdSize.
 */
package es.elnefen.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import es.elnefen.params.ParamsManager;
import es.elnefen.tracking.TrackingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static es.elnefen.statics.Constants.*;

public class AdManager {

    /**
     * Single interstitial shared with its listener; each loadDfpInterstitial call replaces it with
     * a new instance.
     */
    private static PublisherInterstitialAd mPublisherInterstitialAd;
    public static String KEY_TAG_LIST = "list";
    public static String KEY_TAG_POS = "pos";
    public static String KEY_TAG_TYPE = "adverttype";
    /**
     * Entries left in PUBLI_SIZES since the last reset. It starts as the array length at class
     * load, or 0 if reading the array throws. removeSize decrements it and resetSizes compares it
     * with the array length.
     */
    private static int mRestantes = getPubliSizesLength();
    /**
     * Counts the refill cycles run by resetSizes; the count is sent with the analytics event.
     */
    private static int tramoMinuto = 0;

    public interface KEY_VALUE_TYPE {
        public String EXTERNO = "ext";
        public String INTERNO = "int";
    }

    public interface KEY_VALUE_POS {
        public String LISTADO = "listado";
        public String DETALLE = "detalle";
        public String GALERIA = "galeria";
        public String INICIO = "inicio";
        public String NATIVE = "native";
        public String NOTIFICACION = "notificacion";
    }

    /**
     * Requests an interstitial for a section and an ad position. The size queue is consumed before
     * the section lookup, so a lookup that throws still uses up one entry. Any exception,
     * including one for an unknown section, is logged and swallowed.
     */
    public static void loadDfp(Activity activity, String idSeccion, String posAnuncio) {
        try {
            if (PUBLI_ENABLED && PUBLI_CALL && PUBLI_ARRAY) {
                Log.v("***AdManager***", "loadDfp(" + activity + ", " + idSeccion + ", " + posAnuncio + ")");
                removeSize(PUBLI_SIZES);
                String adkey = "home";

                // Only the exact "home" id, in any case, skips the section lookup; every other
                // id must resolve to a section.
                if (!idSeccion.equalsIgnoreCase("home")) {
                    adkey = ParamsManager.getSection(idSeccion).getAdKey();
                }

                loadDfpInterstitial(activity, adkey, posAnuncio);
            }
        } catch (Exception e) {
            Log.v("***AdManager***", "EXCEPTION - loadDfp(" + activity + ", " + idSeccion + ", " + posAnuncio + ")");
            e.printStackTrace();
        }
    }

    private static void loadDfpInterstitial(Activity activity, String adkey, String posAnuncio) {
        try {
            Log.v("***AdManager***", "loadDfpInterstitial(" + activity + ", " + adkey + ", " + posAnuncio + ")");
            // The lock is set before the request. It is cleared on load, on failure, on close or
            // in the catch block, and set again while the ad is open or the user has left the app.
            PUBLI_LOCK = true;
            mPublisherInterstitialAd = new PublisherInterstitialAd(activity);

            PublisherAdRequest request = null;

            if (PUBLI_PERSONALIZADA){

                request = new PublisherAdRequest.Builder()
                        .addCustomTargeting(KEY_TAG_TYPE, KEY_VALUE_TYPE.EXTERNO)
                        .addCustomTargeting(KEY_TAG_POS, posAnuncio)
                        .build();

            }else{

                // Non-personalized ads
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                request = new PublisherAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .addCustomTargeting(KEY_TAG_TYPE, KEY_VALUE_TYPE.EXTERNO)
                        .addCustomTargeting(KEY_TAG_POS, posAnuncio)
                        .build();

            }

            // The three parts are joined with no separator added, so any slashes between them have
            // to come from the constants themselves.
            mPublisherInterstitialAd.setAdUnitId("/" + PUBLI_KEY + PUBLI_ZONA + adkey);
            mPublisherInterstitialAd.loadAd(request);

            if (mPublisherInterstitialAd.isLoaded())
                mPublisherInterstitialAd.show();

            mPublisherInterstitialAd.setAdListener(
                    new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            Log.v("***AdManager***", "loadDfpInterstitial() -- onAdLoaded() ");
                            // The ad is shown as soon as loading ends, and then the lock is
                            // released.
                            mPublisherInterstitialAd.show();
                            PUBLI_LOCK = false;
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Log.v("***AdManager***", "loadDfpInterstitial() -- onAdFailedToLoad(errorCode - " + errorCode + ") ");
                            PUBLI_LOCK = false;
                        }

                        @Override
                        public void onAdOpened() {
                            Log.v("***AdManager***", "loadDfpInterstitial() -- onAdOpened() ");
                            PUBLI_LOCK = true;
                        }

                        @Override
                        public void onAdLeftApplication() {
                            Log.v("***AdManager***", "loadDfpInterstitial() -- onAdLeftApplication() ");
                            PUBLI_LOCK = true;
                        }

                        @Override
                        public void onAdClosed() {
                            Log.v("***AdManager***", "loadDfpInterstitial() -- onAdClosed() ");

                            // Closing an ad turns PUBLI_CALL off until the global timer and the
                            // image count allow the next request.
                            initTimerGlobal();
                            PUBLI_LOCK = false;
                        }
                    }
            );
        } catch (Exception ex) {
            Log.v("***AdManager***", "EXCEPTION - loadDfpInterstitial(" + activity + ", " + adkey + ", " + posAnuncio + ")");
            PUBLI_LOCK = false;
            ex.printStackTrace();
        }
    }

    /**
     * Schedules one refill of the size queue after PUBLI_TIMER ms on the calling thread's Looper.
     * The runnable calls resetSizes again, so one call starts an endless cycle and each extra call
     * adds another parallel cycle. new Handler() needs a thread with a Looper; without one the
     * exception is logged and no cycle starts.
     */
    public static void resetSizes() {
        Log.v("***AdManager***", "resetSizes()");
        try {
            Handler handler = new Handler();
            Runnable runnableArray = new Runnable() {
                @Override
                public void run() {
                    Log.v("***AdManager***", "runnableArray");
                    tramoMinuto++;

                    // removeSize never changes the array length, so a smaller count means at least
                    // one size was used since the last reset. The event carries the remaining
                    // count and the cycle number, for example "2,5".
                    if (mRestantes < PUBLI_SIZES.length) {
                        TrackingManager.tagAnalyticsEvent("publi", "reset", mRestantes + "," + tramoMinuto);
                    }
                    // The count is taken from the current array, before the split below replaces
                    // it.
                    mRestantes = PUBLI_SIZES.length;

                    String mySizes = ParamsManager.getDfp().getSizes();
                    PUBLI_SIZES = mySizes.split(",");
                    handler.removeCallbacks(this);
                    // Both flags come back here, so the next loadDfp can request an ad even if the
                    // wait started by initTimerGlobal has not ended.
                    PUBLI_ARRAY = true;
                    PUBLI_CALL = true;
                    resetSizes();
                }
            };
            handler.postDelayed(runnableArray, PUBLI_TIMER);
        } catch (Exception e) {
            Log.v("***AdManager***", "EXCEPTION - resetSizes()");
            e.printStackTrace();
        }
    }

    /**
     * Clears PUBLI_CALL and PUBLI_SEG_CUMPLIDOS, then marks the wait as done after
     * PUBLI_TIMER_GLOBAL ms. At that moment PUBLI_CALL comes back only if no images were counted
     * or at least 3 were. With 1 or 2 counted, sumaContImages re-enables it when the count reaches
     * 3.
     */
    public static void initTimerGlobal() {
        Log.v("***AdManager***", "initTimerGlobal()");
        try {
            PUBLI_CALL = false;
            PUBLI_SEG_CUMPLIDOS = false;
            Handler handler = new Handler();
            Runnable runnableGlobal = new Runnable() {
                @Override
                public void run() {
                    Log.v("***AdManager***", "runnableGlobal");
                    if (PUBLI_IMAGES_CONT >= 3 || PUBLI_IMAGES_CONT == 0) {
                        PUBLI_CALL = true;
                        PUBLI_IMAGES_CONT = 0;
                    }
                    PUBLI_SEG_CUMPLIDOS = true;
                    handler.removeCallbacks(this);
                }
            };
            handler.postDelayed(runnableGlobal, PUBLI_TIMER_GLOBAL);
        } catch (Exception e) {
            Log.v("***AdManager***", "EXCEPTION - initTimerGlobal()");
            e.printStackTrace();
        }
    }

    /**
     * Counts one image view. For example, after the wait has ended with the count at 2, the next
     * call raises it to 3, sets PUBLI_CALL and resets the count to 0. Before the wait ends, the
     * count just keeps rising and is checked when the timer fires.
     */
    public static void sumaContImages() {
        PUBLI_IMAGES_CONT++;
        if (PUBLI_IMAGES_CONT >= 3) {
            if (PUBLI_SEG_CUMPLIDOS) {
                PUBLI_CALL = true;
                PUBLI_IMAGES_CONT = 0;
            }
        }
    }

    /**
     * Parses PUBLI_BANNER_LIST into ints in the same order. A single entry that is not a number,
     * or a null list, discards them all and gives an empty array.
     */
    public static int[] getListBanner() {

        try {
            String[] arrayStrings = PUBLI_BANNER_LIST;
            int[] out = new int[arrayStrings.length];
            for (int x = 0; x < arrayStrings.length; x++) {
                out[x] = Integer.valueOf(arrayStrings[x]);
            }
            return out;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[0];
    }

    /**
     * Builds totalRecetas / step2 positions, starting at the first configured value and spaced by
     * the second. Config ["3","5"] with 20 recipes gives length 4 and [3, 8, 13, 18]. With
     * ["10","5"] and 12 recipes only 10 is reached, so the result is [10, 0]. A step of zero
     * throws and yields an empty array.
     */
    public static int[] getListBannerRecetas(int totalRecetas) {
        try {
            int step1 = Integer.valueOf(PUBLI_BANNER_RECETAS[0]);
            int step2 = Integer.valueOf(PUBLI_BANNER_RECETAS[1]);
            int[] out = new int[totalRecetas / step2];
            for (int x = 0, i = 0; x < totalRecetas; x++) {
                if (x == step1) {
                    try {
                        // When out has length 0 this write throws and is caught, and the loop goes
                        // on without advancing step1, so an empty array is returned.
                        out[i] = step1;
                        i++;
                        if (i == out.length) {
                            break;
                        } else {
                            step1 += step2;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return out;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[0];
    }

    private static int getPubliSizesLength() {
        try {
            return PUBLI_SIZES.length;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Takes the first "WxH" entry, strips a leading "t" from either side and consumes the entry
     * from the queue; "t300x250" gives 300x250. A null head or any error returns 320x50. An entry
     * without "x" throws before removeSize and so stays at the head. A non-numeric entry is
     * removed first and then falls back to 320x50.
     */
    public static AdSize getAdSizeToCall() {
        try {
            if (PUBLI_SIZES[0] != null) {
                String width = PUBLI_SIZES[0].split("x")[0];
                String height = PUBLI_SIZES[0].split("x")[1];
                if (width.startsWith("t")) {
                    width = width.substring(1);
                }
                if (height.startsWith("t")) {
                    height = height.substring(1);
                }
                Log.v("***AdManagerSize***", width + "x" + height);

                removeSize(PUBLI_SIZES);
                return new AdSize(Integer.valueOf(width), Integer.valueOf(height));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new AdSize(320, 50);
    }

    /**
     * Drops the head of the queue. Because the list is one shorter than the array, toArray reuses
     * the same array: elements shift left and the slot after the last one is set to null.
     * ["a","b","c"] becomes ["b","c",null], then ["c",null,null], then all null, and at that point
     * PUBLI_ARRAY turns false. The array length never shrinks.
     */
    private static void removeSize(String[] sizes) {
        try {
            List<String> tempList = new ArrayList<String>(Arrays.asList(sizes));
            tempList.remove(0);
            mRestantes--;
            PUBLI_SIZES = tempList.toArray(sizes);

            if (PUBLI_SIZES[0] == null) {
                PUBLI_ARRAY = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
