/*
 * Shows one blog post, hosted by PostDetailActivity, as a vertical stack of WebView blocks with ad
 * slots between them. When the activity's mPosicion equals this fragment's, HeaderTask and
 * PostTask defer addHeader (a title block) and printPost (the body) to the main thread. printPost
 * splits the post HTML at each "<p>", groups the pieces into addWebView blocks and calls addAd
 * between groups. addAd adds an empty placeholder at once, and an AdTask later fills it with a
 * Melsadex in-read view or a Google Ad Manager banner through adRequest and printLineAds.
 * BlogWebClient drives the progress view and comment buttons, opens tapped links outside the app,
 * and turns YouTube video-info loads into VideoDetailActivity launches that empty the article for
 * onResume to rebuild.
 */
package es.elnefen.gui.blog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import es.elnefen.ads.AdManager;
import es.elnefen.gui.video.VideoDetailActivity;
import es.elnefen.model.blog.Post;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

import tv.melsadex.sdk.android.AdFailedReason;
import tv.melsadex.sdk.android.InReadAdView;
import tv.melsadex.sdk.android.MelsadexListener;

/**
 * Reads its post and section data from the fragment arguments. The host must be
 * PostDetailActivity, because onCreateView and onResume cast getActivity() to it to read
 * mPosicion.
 */
public class PostDetailFragment extends Fragment {

    private LinearLayout mLinearArticle;
    private SharedPreferences mPreferences;
    /**
     * Only the body blocks built by addWebView, in article order. onPause, onResume and
     * onDestroyView walk this list, and the refresh path in onResume empties it.
     */
    private ArrayList<WebView> mListWeb;
    private Context mContext;

    private String mIdSeccion, mNombreSeccion;
    private Post mPost;
    private String mUrlBlog, mNombreBlog;
    /**
     * Compared with the host activity's mPosicion. The article is built only while the two are
     * equal.
     */
    private int mPosicion;
    /**
     * mProgress is shown and hidden by BlogWebClient page events. mSinContenido starts hidden and
     * is shown when building a block throws or a block's main frame fails to load.
     */
    private RelativeLayout mProgress, mSinContenido;
    private Button mComentarButton;
    private Button mVerComentariosButton;

    private boolean needRefresh = false;
    /**
     * Sequential list index sent with each Ad Manager request from this fragment, starting at 0.
     * Melsadex fallbacks also use it.
     */
    private int contPubli = 0;
    private boolean mUltimoParrafo = false;
    /**
     * Starts false on each onCreateView. Once true, addAd sends every later slot to Google Ad
     * Manager.
     */
    private boolean mLockMelsadex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.post_detail_fragment, container, false);
        mContext = getContext();

        // Without arguments every field here stays null or 0. A null mPost then makes addHeader
        // throw, which is caught and shows mSinContenido.
        Bundle args = getArguments();
        if (args != null) {
            mIdSeccion = args.getString("id_seccion");
            mNombreSeccion = args.getString("nombre_seccion");
            mPost = (Post) args.getSerializable("post");
            mUrlBlog = args.getString("url_blog");
            mNombreBlog = args.getString("nombre_blog");
            mPosicion = args.getInt("posicion");
        }

        mProgress = v.findViewById(R.id.progress);
        mSinContenido = v.findViewById(R.id.sin_contenido);
        mSinContenido.setVisibility(View.INVISIBLE);
        // Holds "LETRA_SIZE", the text zoom percentage applied to every WebView. The default of
        // 100 means no scaling.
        mPreferences = mContext.getSharedPreferences("LETRA_PREFERENCES", Context.MODE_PRIVATE);

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTStd-Bd.otf");
        mComentarButton = v.findViewById(R.id.comentar);
        mComentarButton.setTypeface(typeface);
        mComentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons forward the same post and section extras. Only the target activity
                // differs.
                Intent i = new Intent(getActivity(), PostSendCommentActivity.class);
                i.putExtra("post", mPost);
                i.putExtra("url_blog", mUrlBlog);
                i.putExtra("nombre_blog", mNombreBlog);
                i.putExtra("nombre_seccion", mNombreSeccion);
                i.putExtra("id_seccion", mIdSeccion);
                startActivity(i);
            }
        });

        mVerComentariosButton = v.findViewById(R.id.ver_comentarios);
        mVerComentariosButton.setTypeface(typeface);
        mVerComentariosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), PostCommentsListActivity.class);
                i.putExtra("post", mPost);
                i.putExtra("url_blog", mUrlBlog);
                i.putExtra("nombre_blog", mNombreBlog);
                i.putExtra("nombre_seccion", mNombreSeccion);
                i.putExtra("id_seccion", mIdSeccion);
                startActivity(i);
            }
        });

        mLinearArticle = v.findViewById(R.id.linearArticle);
        mListWeb = new ArrayList<>();

        mLockMelsadex = false;

        // Only the fragment at the activity's current position builds its content here. Other
        // instances keep an empty article unless the refresh path in onResume runs.
        if (((PostDetailActivity) getActivity()).mPosicion == mPosicion) {
            new HeaderTask().execute();
            new PostTask().execute();
        }

        return v;
    }

    /**
     * Does no background work. The empty doInBackground only moves printPost to the main thread
     * after the task completes. With the default serial executor it runs after HeaderTask, so the
     * body lands below the title.
     */
    private class PostTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPostExecute(Object o) {
            printPost();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            return null;
        }
    }

    /**
     * Same no-op pattern as PostTask: onPostExecute runs addHeader on the main thread once the
     * empty background step returns.
     */
    private class HeaderTask extends AsyncTask<String, Object, String> {

        @Override
        protected void onPostExecute(String s) {
            addHeader();
        }

        @Override
        protected String doInBackground(String... strings) {
            return "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // needRefresh is set only after a YouTube video is opened, because that empties the
        // article. Its old body WebViews are destroyed, and the article is rebuilt here when the
        // user comes back.
        if (needRefresh) {
            for (WebView web : mListWeb) {
                web.destroy();
            }
            mListWeb.clear();
        }
        // Even after a refresh, the article is rebuilt only if this fragment is still at the
        // activity's current position.
        if (needRefresh && (((PostDetailActivity) getActivity()).mPosicion == mPosicion)) {
            new HeaderTask().execute();
            new PostTask().execute();
        }

        needRefresh = false;

        // Resumes every body WebView that was paused in onPause. The call goes through reflection,
        // and any failure is only logged.
        try {
            for (WebView web : mListWeb) {
                Class.forName("android.webkit.WebView").getMethod("onResume").invoke(web, (Object[]) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the title block: one WebView with the same inline stylesheet as the body blocks,
     * showing the post title upper-cased in a title_post div. It is added straight to
     * mLinearArticle and is not put in mListWeb.
     */
    public void addHeader() {
        try {
            LinearLayout.LayoutParams layParMBLeft = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            WebView webView = new WebView(mContext);
            webView.setLayoutParams(layParMBLeft);
            webView.setWebViewClient(new BlogWebClient());
            webView.setWebChromeClient(new BlogChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            // redimensionar fuente
            webView.getSettings().setTextZoom(mPreferences.getInt("LETRA_SIZE", 100));
            // The title string is concatenated into the HTML as it is, without escaping. A base
            // URL of null gives the page no origin of its own; the fonts are loaded from the app
            // assets.
            webView.loadDataWithBaseURL(null, "<!DOCTYPE html>" +
                            "<head><meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0, " +
                            "user-scalable=no\"><style type=\"text/css\"> body {margin: 0px;} " +
                            "iframe {width: 100% !important; margin-top: 5px !important; margin-bottom: 5px !important;} " +
                            "figure {width: 100%; margin: auto;} a {color: #000000; font-weight: bold} " +
                            "img {width: 100%;} " +
                            "h1,h2,h3,h4,h5,h6 {margin-top: 5px; margin-left: 20px; margin-right: 20px; font-family: \"Futura-Medium\"; font-size: 25px;" +
                            "color: #000000; line-height: 1.25;} " +
                            "@font-face {font-family: 'Helvetica-Neue-Roman'; src: url('file:///android_asset/fonts/HelveticaNeueLTStd-Roman.otf');} " +
                            "@font-face {font-family: 'Helvetica-Neue-Bold'; src: url('file:///android_asset/fonts/HelveticaNeueLTStd-Bd.otf')} " +
                            "@font-face {font-family: 'Futura-Medium'; src: url('file:///android_asset/fonts/FuturaStd-Medium.otf')} " +
                            "#title_post {margin-left: 20px; margin-right: 20px; margin-top: 10px; margin-bottom: -10px; font-family: \"Futura-Medium\"; font-size: 25px; " +
                            "color: #000000; line-height: 1.25;} " +
                            "#title {margin-top: 5px; margin-left: 20px; margin-right: 20px; font-family: \"Futura-Medium\"; font-size: 25px;" +
                            "color: #000000; line-height: 1.25;} " +
                            "#entradilla {margin-left: 20px; margin-right: 20px; font-family: \"Helvetica-Neue-Bold\"; font-size: 18px; color: #000000; padding-top: 0px; " +
                            "line-height: 1.15;} " +
                            "#texto {margin-left: 20px; margin-right: 20px; font-family: \"Helvetica-Neue-Roman\"; font-size: 18px; color: #000000; line-height: 1.15;} " +
                            "</style></head>" +
                            "<body>" +
                            "<div id=\"title_post\">" + mPost.getTitle().toUpperCase() + "</div>" +
                            "<br>" +
                            "</body></html>",
                    "text/html", "UTF-8", "null");
            // Any exception, such as a null mPost, skips adding the block and shows the no-content
            // view instead.
            mLinearArticle.addView(webView);
        } catch (Exception error) {
            error.printStackTrace();
            mSinContenido.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the post HTML into blocks and places ad slots between them. With ads disabled, the
     * whole body goes into one block. Exceptions are only logged, so a failure partway through
     * leaves the blocks already added.
     */
    public void printPost() {
        try {
            // A null body becomes "", which splits into one empty piece and yields one block
            // holding just "<p>".
            if (mPost.getEncoded() == null) {
                mPost.setEncoded("");
            }

            if (!Constants.PUBLI_ENABLED) {
                addWebView(mPost.getEncoded());
            } else {
                // Splitting removes the "<p>" markers, and each piece gets one back when appended.
                // For example, "<p>a<p>b" gives ["", "a", "b"]. Trailing empty pieces are dropped
                // by String.split.
                String[] cuerpoArticulo = mPost.getEncoded().split("<p>");
                mUltimoParrafo = false;
                // contAd is the index of the next piece that is followed by an ad. It starts at 1,
                // so the first ad goes after pieces 0 and 1. Articles with more than 30 pieces set
                // variosAnuncios, which doubles the spacing between ads.
                int contAd = 1, variosAnuncios = 0;

                if (cuerpoArticulo.length > 30) {
                    variosAnuncios = 1;
                }

                StringBuilder textoHastaAhora;
                textoHastaAhora = new StringBuilder();

                // Worked example, assuming PUBLI_FREQ_DETAIL_WEB were 4, with 8 pieces: pieces 0
                // and 1 form a block, then an ad follows and contAd becomes 5. Pieces 2 to 5 form
                // a block, then an ad follows and contAd becomes 9. Because 7 - 5 is less than 3,
                // no final ad is added, and pieces 6 and 7 are added as the last block at i == 7.
                for (int i=0; i<cuerpoArticulo.length; i++) {
                    // En la posición 1 va banner
                    if (i == contAd) {
                        // A slot piece that is empty, with nothing collected before it, adds no
                        // block, but the ad below is still placed.
                        if (!cuerpoArticulo[i].equalsIgnoreCase("") || textoHastaAhora.length() > 0) {
                            textoHastaAhora.append("<p>").append(cuerpoArticulo[i]);
                            addWebView(textoHastaAhora.toString());
                        }
                        addAd(mUltimoParrafo);
                        textoHastaAhora = new StringBuilder();

                        // Later ads are scheduled only when the article has at least
                        // PUBLI_FREQ_DETAIL_WEB / 2 + 2 pieces. Otherwise contAd stays at this i,
                        // no later piece matches it, and the remaining pieces end as one block.
                        if ((cuerpoArticulo.length - 1) >= (Constants.PUBLI_FREQ_DETAIL_WEB / 2) + 1) {
                            contAd += variosAnuncios == 0 ? Constants.PUBLI_FREQ_DETAIL_WEB : (Constants.PUBLI_FREQ_DETAIL_WEB * 2);

                            // When the next slot would pass the last piece, it is moved onto the
                            // last piece only if at least PUBLI_FREQ_DETAIL_WEB / 2 + 1 pieces
                            // remain. With freq 4 and 10 pieces: at i == 5, contAd becomes 9, and
                            // 9 - 5 = 4 >= 3, so the final ad goes after piece 9. Otherwise contAd
                            // stays past the end and no final ad is added.
                            if (contAd >= cuerpoArticulo.length - 1) {
                                if ((cuerpoArticulo.length - 1) - i >= (Constants.PUBLI_FREQ_DETAIL_WEB / 2) + 1) {
                                    contAd = cuerpoArticulo.length - 1;
                                    // Only the ad after the last piece is requested with the
                                    // last-paragraph sizes; the flag is cleared on each build.
                                    mUltimoParrafo = true;
                                }
                            }
                        }
                    } else {
                        // Pieces that are not slot positions build up until the next slot. The
                        // last piece flushes whatever has been collected.
                        textoHastaAhora.append("<p>").append(cuerpoArticulo[i]);

                        // Si es el ultimo párrafo, lo imprimimos
                        if (i == cuerpoArticulo.length -1) {
                            addWebView(textoHastaAhora.toString());
                        }
                    }
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Wraps one HTML fragment in a full page with the shared stylesheet and the texto div. It then
     * loads that page into a new WebView, which is recorded in mListWeb and appended to
     * mLinearArticle, in that order.
     */
    public void addWebView(String contenido) {
        try {

            LinearLayout.LayoutParams layParMBLeft = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Each block is its own page. An embed therefore renders only if its platform script
            // is appended to that same block, which happens when the block contains the matching
            // class name.
            contenido = contenido.contains("embed--instagram") || contenido.contains("instagram-media") ? contenido + "<script src='https://platform.instagram.com/en_US/embeds.js' charset='utf-8'></script>" : contenido;
            contenido = contenido.contains("embed--twitter") ? contenido + "<script src='https://platform.twitter.com/widgets.js' charset='utf-8'></script>" : contenido;
            contenido = contenido.contains("embed--playbuzz") ? contenido + "<script src='https://cdn.playbuzz.com/widget/feed.js'></script>" : contenido;

            WebView webView = new WebView(mContext);
            webView.setLayoutParams(layParMBLeft);
            webView.setWebViewClient(new BlogWebClient());
            webView.setWebChromeClient(new BlogChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            // redimensionar fuente
            webView.getSettings().setTextZoom(mPreferences.getInt("LETRA_SIZE", 100));

            // DOM storage and the database settings are set through reflection. If one of these
            // throws, the outer catch drops the whole block and shows the no-content view.
            Class.forName("android.webkit.WebSettings")
                    .getMethod("setDomStorageEnabled", boolean.class).invoke(webView.getSettings(), true);
            Class.forName("android.webkit.WebSettings")
                    .getMethod("setDatabaseEnabled", boolean.class).invoke(webView.getSettings(), true);
            Class.forName("android.webkit.WebSettings")
                    .getMethod("setDatabasePath", String.class).invoke(webView.getSettings(), "/data/data/" + getActivity().getPackageName() + "/databases/");
            // The app cache setters are gone from newer platforms; the block is shown without them.
            try {
                Class.forName("android.webkit.WebSettings")
                        .getMethod("setAppCacheMaxSize", long.class).invoke(webView.getSettings(), 1024 * 1024 * 8);
                Class.forName("android.webkit.WebSettings")
                        .getMethod("setAppCachePath", String.class).invoke(webView.getSettings(), "/data/data/" + getActivity().getPackageName() + "/cache/");
                Class.forName("android.webkit.WebSettings")
                        .getMethod("setAppCacheEnabled", boolean.class).invoke(webView.getSettings(), true);
            } catch (Exception error) {
                // A failure of the app cache setters is only logged, so the block is still loaded
                // and added.
                error.printStackTrace();
            }

            // Text zoom, set above from preferences, scales the fixed pixel font sizes in this
            // stylesheet.
            webView.loadDataWithBaseURL(null, "<!DOCTYPE html>" +
                            "<head><meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0, " +
                            "user-scalable=no\"><style type=\"text/css\"> body {margin: 0px;} " +
                            "iframe {width: 100% !important; margin-top: 5px !important; margin-bottom: 5px !important;} " +
                            "figure {width: 100%; margin: auto;} a {color: #000000; font-weight: bold} " +
                            "img {width: 100%;} " +
                            "h1,h2,h3,h4,h5,h6 {margin-top: 5px; margin-left: 20px; margin-right: 20px; font-family: \"Futura-Medium\"; font-size: 25px;" +
                            "color: #000000; line-height: 1.25;} " +
                            "@font-face {font-family: 'Helvetica-Neue-Roman'; src: url('file:///android_asset/fonts/HelveticaNeueLTStd-Roman.otf');} " +
                            "@font-face {font-family: 'Helvetica-Neue-Bold'; src: url('file:///android_asset/fonts/HelveticaNeueLTStd-Bd.otf')} " +
                            "@font-face {font-family: 'Futura-Medium'; src: url('file:///android_asset/fonts/FuturaStd-Medium.otf')} " +
                            "#title_post {margin-left: 20px; margin-right: 20px; margin-top: 10px; margin-bottom: -10px; font-family: \"Futura-Medium\"; font-size: 25px; " +
                            "color: #000000; line-height: 1.25;} " +
                            "#title {margin-top: 5px; margin-left: 20px; margin-right: 20px; font-family: \"Futura-Medium\"; font-size: 25px;" +
                            "color: #000000; line-height: 1.25;} " +
                            "#entradilla {margin-left: 20px; margin-right: 20px; font-family: \"Helvetica-Neue-Bold\"; font-size: 18px; color: #000000; padding-top: 0px; " +
                            "line-height: 1.15;} " +
                            "#texto {margin-left: 20px; margin-right: 20px; font-family: \"Helvetica-Neue-Roman\"; font-size: 18px; color: #000000; line-height: 1.15;} " +
                            "</style></head>" +
                            "<body>"  +
                            "<div id=\"texto\">" + contenido + "</div>" +
                            "</body></html>",
                    "text/html", "UTF-8", "null");
            // The block is recorded before it is attached, so the pause, resume and destroy loops
            // reach it even if it is never shown.
            mListWeb.add(webView);
            mLinearArticle.addView(webView);
        } catch (Exception error) {
            error.printStackTrace();
            mSinContenido.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds an ad placeholder at the current end of mLinearArticle right away, which keeps ad order
     * aligned with the text blocks. The AdTask fills it later. With PUBLI_ARRAY false, nothing is
     * added.
     */
    public void addAd(boolean ultimoParrafo) {
        try {
            if (Constants.PUBLI_ARRAY) {
                // Only one Melsadex slot is requested per fragment. After the first Melsadex slot,
                // mLockMelsadex sends every later slot to Google Ad Manager. The Melsadex choice depends
                // only on whether the first configured size contains "t".
                if (Constants.PUBLI_SIZES[0].contains("t") && !mLockMelsadex) {
                    // Melsadex slots use the banner_item_web layout, which must contain an
                    // InReadAdView with id adview. Google slots use banner_item.
                    FrameLayout mContentLayoutWebView = (FrameLayout) View.inflate(getContext(), R.layout.banner_item_web, null);
                    new AdTask().execute(new AdObject(1, mContentLayoutWebView, ultimoParrafo, AdManager.getAdSizeToCall()));
                    mLockMelsadex = true;
                    // The lock is set before the ad loads. Every later call in this fragment
                    // therefore takes the Google branch, even if this load fails.
                    mLinearArticle.addView(mContentLayoutWebView);
                } else {
                    LinearLayout mContentLayout = (LinearLayout)  View.inflate(getContext(), R.layout.banner_item, null);
                    new AdTask().execute(new AdObject(0, mContentLayout, ultimoParrafo, AdManager.getAdSizeToCall()));
                    mLinearArticle.addView(mContentLayout);
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Exists only to move the ad setup out of the current call onto a later main-thread message.
     * The ad views are touched in onPostExecute.
     */
    private class AdTask extends AsyncTask<AdObject, Object, AdObject> {

        @Override
        protected AdObject doInBackground(AdObject... adObjects) {
            return adObjects[0];
        }

        @Override
        protected void onPostExecute(AdObject result) {
            // tipo 0 means Google Ad Manager and tipo 1 means Melsadex, matching the values set in
            // addAd. Any other value does nothing.
            switch (result.tipo) {
                case 0:
                    // Google Ads
                    try {
                        adRequest(result.layout, result.ultimoParrafo, result.adSize);
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                    break;
                case 1:
                    // Melsadex
                    try {
                        InReadAdView adView;
                        // If the placeholder has no InReadAdView with this id, adView is null. The
                        // exception is caught, and the slot stays as inflated.
                        adView = result.layout.findViewById(R.id.adview);
                        // PUBLI_KEY_MELSADEX must parse as an integer, or the Melsadex slot is skipped.
                        // The exception is caught below.
                        adView.setPid(Integer.parseInt(Constants.PUBLI_KEY_MELSADEX));
                        // A failed Melsadex load falls back to adRequest on the same placeholder
                        // and the same last-paragraph flag.
                        adView.load();
                        adView.setListener(new MelsadexListener() {
                            @Override public void onAdDisplayed() { }
                            @Override public void onAdLoaded(float ratio) { }
                            @Override public void closeAd() { }
                            // If Melsadex fails, a Google ad is requested into the same placeholder,
                            // so the slot is not left empty.
                            @Override public void onAdFailedToLoad(AdFailedReason reason) {
                                mLockMelsadex = true;
                                // El anuncio no ha cargado: se pide uno a Google
                                adRequest(result.layout, result.ultimoParrafo, result.adSize);
                            }
                            @Override public void onError(String reason) { }
                        });
                        // Analytics
                        TrackingManager.tagEvent("melsadex", "detalle", mIdSeccion);
                        // The lock is set as soon as the Melsadex load starts, not when it succeeds.
                        mLockMelsadex = true;
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                    break;
            }
        }
    }

    // Llamada a Ad Manager
    public void adRequest(final ViewGroup layout, final boolean ultimoParrafo, AdSize adSizeDouble) {
        // Creates a new PublisherAdView per slot. The view is not placed in the layout until
        // onAdLoaded, so a failed request leaves the placeholder unchanged.
        try {
            final PublisherAdView mPublisherAdView;
            PublisherAdRequest adRequest;

            mPublisherAdView = new PublisherAdView(getActivity());
            // The ad after the final paragraph accepts either the standard banner or the medium
            // rectangle. Other slots use the single size chosen by AdManager.
            if(ultimoParrafo) {
                mPublisherAdView.setAdSizes(AdSize.BANNER, AdSize.MEDIUM_RECTANGLE);
            } else {
                mPublisherAdView.setAdSizes(adSizeDouble);
            }

            // When personalised ads are off, the AdMob network extras carry "npa" = "1", which
            // asks for non-personalised ads. The custom targeting is the same in both branches.
            if (Constants.PUBLI_PERSONALIZADA) {
                adRequest = new PublisherAdRequest.Builder()
                        .addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
                        .addCustomTargeting(AdManager.KEY_TAG_POS, "detalle")
                        .addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(contPubli++))
                        .build();
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                adRequest = new PublisherAdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
                        .addCustomTargeting(AdManager.KEY_TAG_POS, "detalle")
                        .addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(contPubli++))
                        .build();
            }

            // The ad unit path is "/" followed by PUBLI_KEY, PUBLI_ZONA and the section id, joined
            // with no separator.
            mPublisherAdView.setAdUnitId("/" + Constants.PUBLI_KEY + Constants.PUBLI_ZONA + mIdSeccion);
            mPublisherAdView.loadAd(adRequest);

            mPublisherAdView.setAdListener(new AdListener() {

                @Override
                public void onAdOpened() {
                    Log.v("***AdManager***", "loadDfpBanner() -- onAdOpened() -- Web");
                }

                @Override
                public void onAdLoaded() {
                    Log.v("***AdManager***", "loadDfpBanner() -- onAdLoaded() -- Web");
                    try {
                        // Only a successful load replaces the placeholder's content with the
                        // framed ad.
                        printLineAds(layout, mPublisherAdView);
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }

                @Override
                public void onAdClosed() {
                    Log.v("***AdManager***", "loadDfpBanner() -- onAdClosed() -- Web");
                }

                @Override
                public void onAdLeftApplication() {
                    Log.v("***AdManager***", "loadDfpBanner() -- onAdLeftApplication() -- Web");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.v("***AdManager***", "loadDfpBanner() -- onAdFailedToLoad(errorCode - " + errorCode + ") -- Web");
                }
            });
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Rebuilds the placeholder as: a 2-pixel top line, a "PUBLICIDAD" label at 10sp, the ad, and a
     * 2-pixel bottom line with a 20-pixel top margin. Sizes are raw pixels, except the outer
     * margins, which come from the item_padding_medium dimension.
     */
    public void printLineAds(ViewGroup layout, View adView) {
        try {
            LinearLayout.LayoutParams layParMBTop = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 2);
            layParMBTop.setMargins(0,0,0,0);

            LinearLayout.LayoutParams layParMBTopText = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 2);
            layParMBTopText.setMargins(0,20,0,0);

            LinearLayout.LayoutParams layParTVText = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layParTVText.setMargins(0,15,0,10);

            LinearLayout.LayoutParams mLayParLayout = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mLayParLayout.setMargins(0, (int) getContext().getResources().getDimension(R.dimen.item_padding_medium),
                    0, (int) getContext().getResources().getDimension(R.dimen.item_padding_medium));

            // Removes the placeholder's inflated children, including a Melsadex view that failed,
            // before the framed ad is added.
            layout.removeAllViewsInLayout();

            TextView tv;
            tv = new TextView(getContext());
            tv.setLayoutParams(layParTVText);
            tv.setText("PUBLICIDAD");
            // Color.parseColor throws on a malformed colour string. The catch below then leaves
            // the placeholder half-built.
            tv.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
            tv.setTextSize(10);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);

            View lineTop;
            lineTop = new View(getContext());
            lineTop.setLayoutParams(layParMBTop);
            lineTop.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));

            View lineBottom;
            lineBottom = new View(getContext());
            lineBottom.setLayoutParams(layParMBTopText);
            lineBottom.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));

            layout.addView(lineTop);
            layout.addView(tv);

            // A View can have only one parent, and addView throws if the ad view is still attached
            // elsewhere. It is detached first.
            if (adView.getParent() != null) {
                ((ViewGroup)adView.getParent()).removeView(adView);
            }

            layout.addView(adView);
            layout.addView(lineBottom);
            layout.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
            // The margins are LinearLayout params because every placeholder is a direct child of
            // mLinearArticle.
            layout.setLayoutParams(mLayParLayout);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Returns the post read from the arguments in onCreateView. It is null before that, or if
     * there were no arguments.
     */
    public Post getPost() {
        return mPost;
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            for (WebView web : mListWeb) {
                // Pauses each body WebView through reflection. One failure stops the loop for the
                // rest and is only logged.
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(web, (Object[]) null);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Each body WebView is detached before destroy. mListWeb is not cleared here, so it still
        // holds destroyed views.
        for (WebView web : mListWeb) {
            mLinearArticle.removeView(web);
            web.destroy();
        }
        System.gc();
        super.onDestroyView();
    }

    /**
     * CLASES OBJETOS
     */

    private class AdObject {
        /**
         * 0 for a Google Ad Manager slot, 1 for Melsadex. layout is the placeholder already added
         * to mLinearArticle.
         */
        int tipo;
        ViewGroup layout;
        boolean ultimoParrafo;
        AdSize adSize;

        AdObject(int tipo, ViewGroup layout, boolean ultimoParrafo, AdSize adSize) {
            this.tipo = tipo;
            this.layout = layout;
            this.ultimoParrafo = ultimoParrafo;
            this.adSize = adSize;
        }
    }

    // WEBCLIENT
    private class BlogWebClient extends WebViewClient {

        /**
         * Every block shares mProgress, so it shows on any block's page start and hides on the
         * next finish or error from any block.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgress.setVisibility(View.INVISIBLE);

            // The comment buttons appear once any block, title included, finishes loading.
            mComentarButton.setVisibility(View.VISIBLE);
            mVerComentariosButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            mProgress.setVisibility(View.INVISIBLE);
            // Only an error loading a block itself shows the no-content view, not one of its
            // images or scripts.
            if (request.isForMainFrame()) {
                mSinContenido.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Capturamos evento y redigirle al VideoDetailActivity
            if (url.startsWith("https://www.youtube.com/get_video_info?")) {
                try {
                    String[] campos = url.replace("https://www.youtube.com/get_video_info?", "").split("&");
                    String idVideo = null;

                    for (String campo : campos) {
                        if (campo.startsWith("video_id")) {
                            idVideo = campo.split("=")[1];
                            break;
                        }
                    }

                    if (idVideo != null) {
                        // Abrimos video en VideoDetailActivity
                        Intent i = new Intent(getActivity(), VideoDetailActivity.class);
                        i.putExtra("id_video", idVideo);
                        i.putExtra("id_seccion", mIdSeccion);
                        startActivity(i);

                        // Se vacía el artículo para recargarlo al volver
                        mLinearArticle.removeAllViewsInLayout();
                        // Read in onResume on return, which destroys the old body WebViews and
                        // rebuilds the article.
                        needRefresh = true;
                        // This is a shared static flag, so setting it affects code outside this
                        // fragment too.
                        Constants.PUBLI_LOCK = true;
                        view.reload();
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }

            } else {
                super.onLoadResource(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            try {
                // Every navigation from a block is handed to another app through an ACTION_VIEW
                // intent. Returning true keeps the block on its own content. If no app can open
                // the URL, the exception is caught and nothing happens.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            } catch (Exception error) {
                error.printStackTrace();
            }

            return true;
        }
    }

    // WEBCHROMECLIENT
    private class BlogChromeClient extends WebChromeClient {
    }
}
