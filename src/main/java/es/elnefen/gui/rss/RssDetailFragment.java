/*
 * Shows one news item in a fragment as a vertical stack of WebViews: first a header chunk with the
 * photo, title and lead, then the body cut into HTML chunks with ad slots between them.
 * onCreateView reads the item and section from the arguments and fills the image grid. Only when
 * the activity's current position matches this fragment's does it queue two no-op AsyncTasks,
 * whose main-thread callbacks add the header and then the body. printArticle decides where the ads
 * go, and each slot is a placeholder added in place at once and filled later through AdTask,
 * either by an in-read Melsadex view or by a DFP banner. Body WebViews are kept in mListWeb so the
 * lifecycle callbacks can pause, resume and destroy them. A video request seen while a chunk loads
 * opens the video screen and makes onResume rebuild the article.
 */
package es.elnefen.gui.rss;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import es.elnefen.adapters.grid.GridImageAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.gui.image.ImageDetailActivity;
import es.elnefen.gui.video.VideoDetailActivity;
import es.elnefen.model.image.Image;
import es.elnefen.model.rss.Noticia;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customGridView.ScrollableGridView;
import es.briravel.ellegourmet.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

import tv.melsadex.sdk.android.AdFailedReason;
import tv.melsadex.sdk.android.InReadAdView;
import tv.melsadex.sdk.android.MelsadexListener;

public class RssDetailFragment extends Fragment {

    // REFERENCIAS

    private Context mContext;

    /**
     * Read from the "noticia" argument; the header, body chunks, gallery and ad targeting are all
     * built from it.
     */
    private Noticia mNoticia;
    /**
     * Set when a video request is intercepted. The next onResume destroys the body WebViews,
     * rebuilds the article if this is the current position, and then clears the flag.
     */
    private boolean needRefresh = false;
    /**
     * True when the item's id is "native" in any case. It switches the ad position targeting to
     * "native" and is passed on to the image screen.
     */
    private boolean isNative = false;
    /**
     * List-position targeting value. Each DFP request sends the current value and then increments
     * it, so this fragment's requests are numbered 0, 1, 2 and so on. It is not reset when the
     * view is recreated.
     */
    private int contPubli = 0;
    /**
     * Gallery images of the item; showImage indexes into it with the tapped grid position.
     */
    private ArrayList<Image> mImagenes;

    private RelativeLayout mProgress;
    private RelativeLayout mSinContenido;
    private ImageView mFotoFull;
    private ScrollableGridView mGridView;
    private LinearLayout mLinearArticle;
    /**
     * Body chunks only. The header WebView is never added, so the pause, resume and destroy loops
     * do not reach it.
     */
    private ArrayList<WebView> mListWeb;

    private String mIdSeccion;
    private String mNombreSeccion;
    /**
     * Compared with the activity's static current position to decide whether this fragment builds
     * its content.
     */
    private int mPosicion;
    private View mView;

    private SharedPreferences mPreferences;
    private boolean mUltimoParrafo = false;

    // LIFE CYCLE

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mView = inflater.inflate(R.layout.rss_detail_fragment, container, false);
        mContext = this.getContext();

        Bundle extras = getArguments();

        // Without arguments every field read here stays null, and loadView then skips the gallery.
        if (extras != null) {
            mIdSeccion = extras.getString("id_seccion");
            mNombreSeccion = extras.getString("nombre_seccion");
            mNoticia = (Noticia) extras.getSerializable("noticia");
            mPosicion = extras.getInt("posicion");
        }

        mProgress = (RelativeLayout) mView.findViewById(R.id.progress);
        mSinContenido = (RelativeLayout) mView.findViewById(R.id.sin_contenido);
        // Stays hidden until a chunk's own page fails to load or the header cannot be built.
        mSinContenido.setVisibility(View.INVISIBLE);

        // LETRA_SIZE in this file is the text zoom percentage applied to every chunk; it defaults
        // to 100.
        mPreferences = mContext.getSharedPreferences("LETRA_PREFERENCES", Context.MODE_PRIVATE);

        // Needs mView and mNoticia to be set above, since it looks up the grid inside mView.
        loadView();

        // Melsadex

        mLinearArticle = (LinearLayout) mView.findViewById(R.id.linearArticle);
        // A fresh list for each view, because onDestroyView destroyed the WebViews of the previous
        // one.
        mListWeb = new ArrayList<>();
        // This is reset on every view creation, so a recreated view may request a Melsadex ad again.
        mLockMelsadex = false;

        // Only the fragment at the activity's current position builds its article here. Others
        // wait for onResume, which checks the position again.
        if (RssDetailActivity.mPosicion == mPosicion) {

            // Neither task does any background work. Each only calls back on the main thread after
            // this method has returned, when mLinearArticle is in place. Tasks started with
            // execute run one after another, so the header lands above the body chunks.
            new HeaderTask().execute();

            new RssDetailTask().execute();
        }

        // This runs before either task calls back, so adRequest already sees isNative. A null item
        // or id throws here and is caught, leaving isNative false.
        try {
            if (mNoticia.getId().equalsIgnoreCase("native")) {
                isNative = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    // METODOS SUBCLASES

    private class AdObject {

        // 0 - DFP
        // 1 - Melsadex

        int tipo;
        /**
         * Placeholder already added to the article; the ad is put inside it once it loads.
         */
        ViewGroup layout;
        /**
         * True only for the slot after the final chunk. It limits DFP to the banner and medium
         * rectangle sizes.
         */
        boolean ultimoParrafo;
        /**
         * Taken from AdManager when the slot is created. It is used for the DFP sizes of non-final
         * slots, including the DFP fallback after an in-read failure.
         */
        AdSize adSize;

        AdObject(int tipo, ViewGroup layout, boolean ultimoParrafo, AdSize adSize) {
            this.tipo = tipo;
            this.layout = layout;
            this.ultimoParrafo = ultimoParrafo;
            this.adSize = adSize;
        }
    }

    /**
     * Shared by the header and every body chunk. All of them drive the single mProgress spinner,
     * so any chunk that finishes hides it even while others are still loading.
     */
    private class RssWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgress.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            mProgress.setVisibility(View.INVISIBLE);
            // Only an error loading a chunk itself shows the panel, not one of its images or
            // scripts.
            if (request.isForMainFrame()) {
                mSinContenido.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {

            // Each resource a chunk requests is checked for this video info prefix; a match means
            // an embedded video is being started.
            if (url.startsWith("https://www.youtube.com/get_video_info?")) {
                try {
                    // Example: a URL ending in
                    // "get_video_info?el=embedded&video_id=abc123&ps=default" leaves
                    // "el=embedded&video_id=abc123&ps=default", and the loop picks "abc123". A
                    // video_id part with no "=" throws on index 1 and is caught.
                    String urlLimpia = url.replace("https://www.youtube.com/get_video_info?","");
                    String[] params =  urlLimpia.split("&");
                    String idVideo = null;

                    for (String param :params) {
                        if(param.startsWith("video_id")){
                            idVideo = param.split("=")[1];
                            break;
                        }
                    }

                    // With no video_id nothing happens. Otherwise the video opens in its own
                    // screen and every view in the article is removed, and needRefresh makes
                    // onResume rebuild them when this fragment returns.
                    if(idVideo != null){
                        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                        intent.putExtra("id_video", idVideo);
                        intent.putExtra("id_seccion", mIdSeccion);
                        startActivity(intent);
                        mLinearArticle.removeAllViewsInLayout();
                        needRefresh = true;
                        Constants.PUBLI_LOCK = true;
                        view.reload();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                super.onLoadResource(view,url);
            }
        }

        /**
         * Every navigation from a chunk is handed to whichever app handles ACTION_VIEW for that
         * URL. Returning true keeps the WebView on its own content. If no app can take the URL,
         * startActivity throws and the tap does nothing.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    }

    /**
     * Installs the default WebChromeClient on each chunk, with nothing overridden.
     */
    private class RssChromeClient extends WebChromeClient {

        public RssChromeClient() {
            super();
        }
    }

    /**
     * doInBackground returns at once, so execute only moves addHeader to a later pass of the main
     * thread.
     */
    private class HeaderTask extends AsyncTask<String, Object, String> {

        @Override
        protected void onPostExecute(String result) {
            addHeader();
        }

        @Override
        protected String doInBackground(String... params) {
            return "";
        }
    }

    /**
     * Same deferral as HeaderTask, for printArticle. Because it is queued after HeaderTask, it
     * runs after the header has been added.
     */
    private class RssDetailTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPostExecute(Object result) {
            printArticle();
        }

        @Override
        protected Object doInBackground(Object... params) {
            return null;
        }
    }

    // METODOS GENERALES

    public void printArticle() {

        try {

            // Chunks are split on <figure> if the text has any, otherwise on <p>. Split removes
            // the tag, and it is put back in front of every chunk. Example: "a<p>b<p>c" gives "a",
            // "b" and "c", shown as "<p>a", "<p>b" and "<p>c".
            String tag = "<figure>";

            // A null text is stored back as empty. The split then yields one empty chunk, so no
            // WebView is added but one ad slot still is.
            if (mNoticia.getTexto() == null) {
                mNoticia.setTexto("");
            }

            // With ads off, the whole text goes unsplit into a single WebView.
            if (!Constants.PUBLI_ENABLED) {
                addWebView(mNoticia.getTexto());
            }
            else {

                String[] listaTextos;

                if (mNoticia.getTexto().contains(tag)) {
                    listaTextos = mNoticia.getTexto().split((tag));
                }
                else {
                    listaTextos = mNoticia.getTexto().split("<p>");
                    tag = "<p>"; // Parrafos
                }

                boolean isMinFreq = false;

                // More than 30 chunks doubles the gap between ad slots below.
                if (listaTextos.length > 30) {
                    isMinFreq = true;
                }

                // Minimum chunk count for ads after the first one. With a frequency of 4 this is
                // 4/2+1 = 3. The text then needs a last index of at least 3 for the step below to
                // run, and a closing ad needs at least 3 chunks after the current slot.
                int topePublis = Constants.PUBLI_FREQ_DETAIL_WEB/2 + 1;
                StringBuilder sb = new StringBuilder();
                // Index of the chunk that gets the next ad after it. Chunks between slots are
                // gathered in sb and shown together as one WebView.
                int iIndice = 0;
                mUltimoParrafo = false;

                for (int i = 0; i < listaTextos.length; i++) {

                    // At a slot, the gathered chunks plus this one become one WebView, and an ad
                    // placeholder follows it. Empty text with nothing gathered, such as the piece
                    // before a leading tag, adds no WebView but still gets the ad.
                    if (i == iIndice) {

                        if (!listaTextos[i].equalsIgnoreCase("") || sb.length() > 0) {
                            addWebView(sb.append(tag).append(listaTextos[i]).toString());
                        }

                        addAd(mUltimoParrafo);

                        sb = new StringBuilder();

                        // Trace with frequency 4 and 12 chunks (last index 11): slots fall at 0, 4
                        // and 8. At 8 the next index, 12, passes 11, but 11-8=3 chunks remain, so
                        // the slot moves to 11 and becomes the last one. With 10 chunks, slots
                        // fall at 0, 4 and 8, only one chunk follows, and chunk 9 is shown with no
                        // ad after it. Below the minimum count iIndice stays 0, so only the first
                        // chunk gets an ad.
                        if (listaTextos.length - 1 >= topePublis) {

                            if (isMinFreq)
                                iIndice+=Constants.PUBLI_FREQ_DETAIL_WEB*2;
                            else
                                iIndice+=Constants.PUBLI_FREQ_DETAIL_WEB;

                            if (iIndice >= (listaTextos.length-1)) {

                                // i > 0 stops the very first slot from jumping straight to the end
                                // of the text.
                                if ((listaTextos.length-1-i) >= topePublis && i > 0) {
                                    iIndice = listaTextos.length-1;
                                    // This is a field, cleared at the start of each printArticle
                                    // run, so only the closing ad gets the closing sizes.
                                    mUltimoParrafo = true;
                                }
                            }
                        }
                    }
                    else {

                        // Chunks between slots are gathered with their tag restored. The last
                        // chunk flushes everything gathered, with no ad after it.
                        sb.append(tag);
                        sb.append(listaTextos[i]);

                        if (i == listaTextos.length-1) {
                            addWebView(sb.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addHeader() {

        try {
            // Creo el layout width/height content
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The lead is included only when present. The photo URL and title go into the HTML
            // unchanged, and a null title throws, which is caught below and shows the no-content
            // panel.
            String textoEntradilla = "";

            if (mNoticia.getEntradilla() != null) {
                textoEntradilla = "<div id=\"entradilla\">" + mNoticia.getEntradilla() + "</div>";
            }

            String htmlText = "<div id=\"imagen\"><img src='" + mNoticia.getFotoApaisada() + "'/></div>" +
                    "</br><div id=\"title\">" + mNoticia.getTitulo().toUpperCase() + "</div>" + textoEntradilla;

            // Same page style as the body chunks, with fonts loaded from the app assets. The
            // header markup goes straight into the body without the #texto wrapper.
            String tabla = "<!DOCTYPE html><head><meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                    "<style type=\"text/css\"> "+
                    "body {margin: 0px;} " +
                    "iframe {width: 100% !important; margin-top: 5px !important; margin-bottom: 5px !important;} " +
                    "figure {width: 100%; margin: auto;} " +
                    "a {color: #000000; font-weight: bold} " +
                    "img {width: 100%;} " +
                    "h1,h2,h3,h4,h5,h6 {margin-top: 5px; margin-left: 20px; margin-right: 20px; font-family: \"Futura-Medium\"; font-size: 25px;color: #000000; line-height: 1.25;} " +
                    "@font-face {font-family: 'Helvetica-Neue-Roman'; src: url('file:///android_asset/fonts/HelveticaNeueLTStd-Roman.otf');} " +
                    "@font-face {font-family: 'Helvetica-Neue-Bold'; src: url('file:///android_asset/fonts/HelveticaNeueLTStd-Bd.otf')} " +
                    "@font-face {font-family: 'Futura-Medium'; src: url('file:///android_asset/fonts/FuturaStd-Medium.otf')} " +
                    "#title_post {margin-left: 20px; margin-right: 20px; margin-top: 10px; margin-bottom: -10px; font-family: \"Futura-Medium\"; font-size: 25px; color: #000000; line-height: 1.25;} " +
                    "#title {margin-top: 5px; margin-left: 20px; margin-right: 20px; font-family: \"Futura-Medium\"; font-size: 25px;color: #000000; line-height: 1.25;} " +
                    "#entradilla {margin-left: 20px; margin-right: 20px; font-family: \"Helvetica-Neue-Bold\"; font-size: 18px; color: #000000; padding-top: 0px; line-height: 1.15;} " +
                    "#texto {margin-left: 20px; margin-right: 20px; font-family: \"Helvetica-Neue-Roman\"; font-size: 18px; color: #000000; line-height: 1.15;} " +
                    "</style></head><body>" + htmlText + "</body></html>";

            String mimeType = "text/html";
            String encoding = "UTF-8";

            WebView mWebview = new WebView(mContext);
            mWebview.setLayoutParams(params);
            mWebview.setWebViewClient(new RssWebClient());
            mWebview.setWebChromeClient(new RssChromeClient());
            mWebview.getSettings().setJavaScriptEnabled(true);
            mWebview.getSettings().setTextZoom(mPreferences.getInt("LETRA_SIZE", 100));
            // The page HTML is passed in directly, so nothing is fetched for the page itself.
            mWebview.loadDataWithBaseURL(null, tabla, mimeType, encoding, "null");
            mLinearArticle.addView(mWebview);
        }
        catch (Exception e) {
            e.printStackTrace();
            mSinContenido.setVisibility(View.VISIBLE);
        }
    }

    public void addWebView(String htmlText) {

        try {
            // Creo el layout width/height content
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // Each embed marker appends its platform's embed script to the end of the chunk. A
            // chunk with several kinds of marker gets each script.
            if (htmlText.contains("embed--instagram") || htmlText.contains("instagram-media")) {
                htmlText += "<script src='https://platform.instagram.com/en_US/embeds.js' charset='utf-8'></script>";
            }

            if (htmlText.contains("embed--twitter")) {
                htmlText += "<script src='https://platform.twitter.com/widgets.js' charset='utf-8'></script>";
            }

            if (htmlText.contains("embed--playbuzz")) {
                htmlText += "<script src='https://cdn.playbuzz.com/widget/feed.js'></script>";
            }

            // The chunk text sits in the #texto div, which gives the body text its margins and
            // font.
            String tabla = "<!DOCTYPE html><head><meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                    "<style type=\"text/css\"> "+
                    "body {margin: 0px;} " +
                    "iframe {width: 100% !important; margin-top: 5px !important; margin-bottom: 5px !important;} " +
                    "figure {width: 100%; margin: auto;} " +
                    "a {color: #000000; font-weight: bold} " +
                    "img {width: 100%;} " +
                    "h1,h2,h3,h4,h5,h6 {margin-top: 5px; margin-left: 20px; margin-right: 20px; font-family: \"Futura-Medium\"; font-size: 25px;color: #000000; line-height: 1.25;} " +
                    "@font-face {font-family: 'Helvetica-Neue-Roman'; src: url('file:///android_asset/fonts/HelveticaNeueLTStd-Roman.otf');} " +
                    "@font-face {font-family: 'Helvetica-Neue-Bold'; src: url('file:///android_asset/fonts/HelveticaNeueLTStd-Bd.otf')} " +
                    "@font-face {font-family: 'Futura-Medium'; src: url('file:///android_asset/fonts/FuturaStd-Medium.otf')} " +
                    "#title_post {margin-left: 20px; margin-right: 20px; margin-top: 10px; margin-bottom: -10px; font-family: \"Futura-Medium\"; font-size: 25px; color: #000000; line-height: 1.25;} " +
                    "#title {margin-top: 5px; margin-left: 20px; margin-right: 20px; font-family: \"Futura-Medium\"; font-size: 25px;color: #000000; line-height: 1.25;} " +
                    "#entradilla {margin-left: 20px; margin-right: 20px; font-family: \"Helvetica-Neue-Bold\"; font-size: 18px; color: #000000; padding-top: 0px; line-height: 1.15;} " +
                    "#texto {margin-left: 20px; margin-right: 20px; font-family: \"Helvetica-Neue-Roman\"; font-size: 18px; color: #000000; line-height: 1.15;} " +
                    "</style></head><body><div id=\"texto\">" + htmlText + "</div></body></html>";

            String mimeType = "text/html";
            String encoding = "UTF-8";

            WebView mWebview = new WebView(mContext);
            mWebview.setLayoutParams(params);
            mWebview.setWebViewClient(new RssWebClient());
            mWebview.setWebChromeClient(new RssChromeClient());
            mWebview.getSettings().setJavaScriptEnabled(true);
            mWebview.getSettings().setTextZoom(mPreferences.getInt("LETRA_SIZE", 100));

            // These settings are applied through reflection. A method missing from WebSettings on
            // a given platform throws; the app cache setters, gone from newer platforms, are
            // skipped then, and the chunk is still added.
            Method method = WebSettings.class.getMethod("setDomStorageEnabled", boolean.class);
            method.invoke(mWebview.getSettings(), true);

            // These calls sit outside the inner try. If one of them throws, the outer catch runs
            // and this chunk is never added to the article.
            Method methodDatabase = WebSettings.class.getMethod("setDatabaseEnabled", boolean.class);
            methodDatabase.invoke(mWebview.getSettings(), true);

            Method methodDB = WebSettings.class.getMethod("setDatabasePath", String.class);
            // The database path is built from the package name under /data/data.
            methodDB.invoke(mWebview.getSettings(), "/data/data/" + getActivity().getPackageName() + "/databases/");


            try {
                Method methodCacheSize = WebSettings.class.getMethod("setAppCacheMaxSize", long.class);
                // 1024 * 1024 * 8 = 8388608 bytes. Method.invoke boxes the int and widens it to
                // the long parameter.
                methodCacheSize.invoke(mWebview.getSettings(), 1024 * 1024 * 8);

                Method methodCache = WebSettings.class.getMethod("setAppCachePath", String.class);
                methodCache.invoke(mWebview.getSettings(), "/data/data/" + getActivity().getPackageName() + "/cache/");

                Method methodCacheEnabled = WebSettings.class.getMethod("setAppCacheEnabled", boolean.class);
                methodCacheEnabled.invoke(mWebview.getSettings(), true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            mWebview.loadDataWithBaseURL(null, tabla, mimeType, encoding, "null");

            // Tracked before being shown, so onPause, onResume and onDestroyView reach every body
            // chunk.
            mListWeb.add(mWebview);
            mLinearArticle.addView(mWebview);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addAd(boolean ultimoParrafo) {

        try {
            // No slot is created at all unless ad arrays are enabled.
            if (Constants.PUBLI_ARRAY) {

                // Si llamo a un Melsadex tiene prioridad sobre DFP.
                if (Constants.PUBLI_SIZES[0].contains("t") && !mLockMelsadex) {

                    // Only the first slot after the view is created can take the in-read view. The
                    // lock is set at once, before the task runs, so later slots in the same
                    // printArticle pass go to DFP. PUBLI_SIZES needs at least one entry; otherwise
                    // indexing throws, is caught, and no slot is added.
                    ViewGroup layoutT = (FrameLayout) View.inflate(getContext(), R.layout.banner_item_web, null);

                    AdTask adTask = new AdTask();
                    adTask.execute(new AdObject(1, layoutT, ultimoParrafo, AdManager.getAdSizeToCall()));
                    mLockMelsadex = true;

                    // The placeholder is added at once, so the slot keeps its place between chunks
                    // no matter how late the ad arrives.
                    mLinearArticle.addView(layoutT);
                }
                else {

                    ViewGroup layout = (LinearLayout) View.inflate(getContext(), R.layout.banner_item, null);

                    AdTask adTask = new AdTask();
                    // The size is chosen now, when the slot is made, not when the task runs.
                    adTask.execute(new AdObject(0, layout, ultimoParrafo, AdManager.getAdSizeToCall()));

                    mLinearArticle.addView(layout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void adRequest(final ViewGroup layout, final boolean ultimoParrafo, AdSize adSize) {

        try {
            final PublisherAdView mPublisherAdView = new PublisherAdView(getActivity());

            if (ultimoParrafo) {
                //Si es el último anuncio solo se tratan banner y medium rectangle.
                mPublisherAdView.setAdSizes(AdSize.BANNER, AdSize.MEDIUM_RECTANGLE);
            }
            else {
                mPublisherAdView.setAdSizes(adSize);
            }

            String tipo;

            // Position targeting is "native" for native items, then "notificacion" for the
            // notification section in any case, else "detalle". A null section id throws here and
            // is caught, and the slot stays empty.
            if (isNative) {
                tipo = "native";
            }
            else if (mIdSeccion.equalsIgnoreCase("notificacion")) {
                tipo = "notificacion";
            }
            else {
                tipo = "detalle";
            }

            PublisherAdRequest adRequest;

            // Both branches send the same targeting and each takes the next contPubli value. The
            // non-personalised branch also passes npa=1 to the AdMob adapter.
            if (Constants.PUBLI_PERSONALIZADA) {

                adRequest = new PublisherAdRequest.Builder()
                        .addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
                        .addCustomTargeting(AdManager.KEY_TAG_POS, tipo)
                        .addCustomTargeting(AdManager.KEY_TAG_LIST,String.valueOf(contPubli++))
                        .build();
            }
            else {

                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                adRequest = new PublisherAdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
                        .addCustomTargeting(AdManager.KEY_TAG_POS, tipo)
                        .addCustomTargeting(AdManager.KEY_TAG_LIST,String.valueOf(contPubli++))
                        .build();
            }

            // The ad unit path is "/" followed by the key, the zone and the section id, joined
            // with no separator.
            String adUnitId = "/" + Constants.PUBLI_KEY + Constants.PUBLI_ZONA + mIdSeccion;
            mPublisherAdView.setAdUnitId(adUnitId);

            mPublisherAdView.loadAd(adRequest);
            mPublisherAdView.setAdListener(new AdListener() {

                // Only a loaded ad is placed. Failures and the other events leave the placeholder
                // as it is.
                @Override
                public void onAdLoaded() {

                    try {
                        printLineAds(layout, mPublisherAdView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLeftApplication() {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void printLineAds(ViewGroup layoutAd, View ad) {

        try {

            // A filled slot reads, top to bottom: a 2 px line, the "PUBLICIDAD" label with 15 px
            // above and 10 px below, the ad, then a 2 px line with 20 px above it. The whole slot
            // gets item_padding_medium above and below.
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    2
            );
            params1.setMargins(0,0,0,0);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    2
            );
            params2.setMargins(0,20,0,0);

            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            params3.setMargins(0,15,0,10);

            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            // getDimension returns pixels for the current density, and the cast drops any
            // fraction.
            int pxPadding = (int) getContext().getResources().getDimension(R.dimen.item_padding_medium);
            params4.setMargins(0,pxPadding,0,pxPadding);

            // Emptied first, so an in-read view or any earlier content in the slot is replaced by
            // the new ad.
            layoutAd.removeAllViewsInLayout();

            TextView tv = new TextView(getContext());
            tv.setLayoutParams(params3);
            tv.setText("PUBLICIDAD");
            // The colour strings come from Constants. A value Color.parseColor cannot read throws,
            // and the slot is left empty because it was already cleared above.
            tv.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
            tv.setTextSize(10);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);

            View viewLine1 = new View(getContext());
            viewLine1.setLayoutParams(params1);
            viewLine1.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));

            View viewLine2 = new View(getContext());
            viewLine2.setLayoutParams(params2);
            viewLine2.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));

            layoutAd.addView(viewLine1);
            layoutAd.addView(tv);

            // A view can have only one parent, so the ad is detached from any earlier parent
            // before it is added.
            if (ad.getParent() != null)
                ((ViewGroup) ad.getParent()).removeView(ad);

            layoutAd.addView(ad);
            layoutAd.addView(viewLine2);
            layoutAd.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
            layoutAd.setLayoutParams(params4);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadGallery() {

        // Without images the grid gets no adapter and stays empty.
        if (mNoticia.getImagenes() == null) {
            return;
        }

        mGridView.setAdapter(new GridImageAdapter(getActivity(), mNoticia.getImagenes()));
    }

    protected void showImage(int position) {

        Intent ii = new Intent(getActivity().getApplicationContext(), ImageDetailActivity.class);

        // The grid shows the same list, so its position indexes mImagenes directly. The full list,
        // its size and the position all go to the image screen.
        ii.putExtra("imagen", mImagenes.get(position));
        ii.putExtra("titulo_noticia", mNoticia.getTitulo());
        ii.putExtra("nombre_seccion", mNombreSeccion);
        ii.putExtra("id_seccion", mIdSeccion);
        ii.putExtra("posicion", position);
        ii.putExtra("url_noticia", mNoticia.getUrl());
        ii.putExtra("tamano", mImagenes.size());
        ii.putExtra("lista_imagenes", mImagenes);
        ii.putExtra("is_native", isNative);
        startActivity(ii);
    }

    @Override
    public void onDestroy() {
        
        // Empties the list itself, not just the reference, before dropping it.
        if (mImagenes != null) {
            mImagenes.clear();
            mImagenes = null;
        }

        if (mFotoFull != null) {
            mFotoFull.setImageBitmap(null);
            mFotoFull = null;
        }

        if (mGridView != null) {
            mGridView.setAdapter(null);
            mGridView = null;
        }

        // System.gc only asks the runtime to collect; it guarantees nothing.
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // Each body WebView is detached and destroyed. The list is replaced when the next view is
        // created.
        for (WebView web : mListWeb) {
            mLinearArticle.removeView(web);
            web.destroy();
        }

        if (mImagenes != null) {
            mImagenes = null;
        }

        if (mFotoFull != null) {
            mFotoFull = null;
        }

        if (mGridView != null) {
            mGridView = null;
        }

        System.gc();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The body WebViews emptied out for a video are destroyed before the rebuild.
        if (needRefresh) {
            // These WebViews were already removed from the layout when the video opened, so they
            // are only destroyed here.
            for (WebView web : mListWeb) {
                web.destroy();
            }
            mListWeb.clear();
        }

        // The article is rebuilt only for the current position. needRefresh is cleared either way,
        // so a fragment away from the current position is not rebuilt later.
        if (needRefresh && RssDetailActivity.mPosicion == mPosicion) {

            new HeaderTask().execute();

            new RssDetailTask().execute();
        }

        needRefresh = false;

        try {
            for (WebView web:mListWeb) {
                // Resumes each body WebView by reflection. The loop sits inside one try, so a
                // failure stops the remaining WebViews from being resumed.
                Class.forName("android.webkit.WebView").getMethod("onResume").invoke(web, (Object[]) null);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void loadView() {

        if (mNoticia != null) {

            mImagenes = mNoticia.getImagenes();

            mGridView = (ScrollableGridView) mView.findViewById(R.id.gridview);
            // A tap on the grid opens the tapped image through showImage.
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    showImage(position);
                }
            });

            loadGallery();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            for (WebView web:mListWeb) {
                // Pauses each body WebView by reflection, as onResume resumes them; one failure
                // ends the loop.
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(web, (Object[]) null);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null if no item came in the arguments.
     */
    public Noticia getNoticia() {
        return mNoticia;
    }

    // Melsadex

    private boolean mLockMelsadex;

    /**
     * Does no background work: doInBackground hands back its single AdObject, and onPostExecute
     * starts the request on the main thread after the current printArticle pass. Type 0 goes to
     * DFP. Type 1 sets up the in-read view, so the placeholder layout must contain R.id.adview.
     */
    private class AdTask extends AsyncTask<AdObject, Object, AdObject> {

        @Override
        protected AdObject doInBackground(AdObject... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(final AdObject result){

            // Any other type matches no case, and the slot stays an empty placeholder.
            switch (result.tipo) {
                case 0:

                    try {
                        adRequest(result.layout, result.ultimoParrafo, result.adSize);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 1:

                    try {
                        InReadAdView inReadAdView = (InReadAdView) result.layout.findViewById(R.id.adview);
                        // PUBLI_KEY_MELSADEX must be a numeric string. Otherwise parseInt throws and
                        // this slot is left without an ad.
                        inReadAdView.setPid(Integer.parseInt(Constants.PUBLI_KEY_MELSADEX));
                        inReadAdView.load();

                        // Of these callbacks, only onAdFailedToLoad does anything.
                        inReadAdView.setListener(new MelsadexListener() {

                            @Override
                            public void onAdLoaded(float width) {

                            }

                            @Override
                            public void onError(String s) {

                            }

                            @Override
                            public void onAdFailedToLoad(AdFailedReason adFailedReason) {
                                // If the Melsadex ad fails, the same slot is filled by a DFP request
                                // with the slot's own size and last-paragraph flag.
                                mLockMelsadex = true;
                                adRequest(result.layout, result.ultimoParrafo, result.adSize);
                            }

                            @Override
                            public void onAdDisplayed() {

                            }

                            @Override
                            public void closeAd() {

                            }
                        });

                        // A tracking event is sent for each slot where the in-read view was set
                        // up, whether or not an ad loads later.
                        TrackingManager.tagEvent("melsadex", "detalle", mIdSeccion);
                        mLockMelsadex = true;

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
