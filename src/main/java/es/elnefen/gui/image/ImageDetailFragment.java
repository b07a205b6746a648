/*
 * Shows one image full screen, with an optional HTML caption panel that can be expanded or
 * collapsed. onCreateView reads the Image and two tracking labels from the fragment arguments. It
 * builds the caption page only when the image has text, then starts an asynchronous load of the
 * full image through ImageLoader. Caption visibility is driven by two public methods that read the
 * host ImageDetailActivity's shared mFlag. showOrHidden, run on a local broadcast, only reads that
 * flag; hideOrShowText acts on it, inverts it and sends a zoom tracking event.
 */
package es.elnefen.gui.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import es.elnefen.model.image.Image;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customImageView.touch.LazyImageViewTouchable;
import es.briravel.ellegourmet.R;

public class ImageDetailFragment extends Fragment {
    private Image mImagen;
    private String mIdSeccion;
    private String mTituloNoticia;
    /**
     * Set to false when the image has no text, so neither visibility method ever reveals an empty
     * caption panel.
     */
    private boolean mShowText = true;
    private RelativeLayout mScrollTexto;
    private ImageView mImgFlecha;
    private RelativeLayout mSinContenido;
    /**
     * Fragment-local toggle: image clicks flip it, and hideOrShowText sets it to the opposite of
     * the value it gives the activity's flag.
     */
    private boolean mFlag = false;
    /**
     * True while the caption panel is stretched to Constants.heightDisplay; false at its collapsed
     * height, the frontpage_image dimension.
     */
    private boolean mDesplegado = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // Arguments must carry an Image under "imagen", because the caption check below
            // dereferences mImagen without a null test.
            mImagen = (Image) args.getSerializable("imagen");
            mIdSeccion = args.getString("id_seccion");
            mTituloNoticia = args.getString("titulo_noticia");
        }

        mSinContenido = (RelativeLayout) v.findViewById(R.id.sin_contenido);
        final ProgressBar bar = (ProgressBar) v.findViewById(R.id.progress_bar);
        final LazyImageViewTouchable imgView = (LazyImageViewTouchable) v.findViewById(R.id.imgView);
        imgView.setImageFragment(this);
        imgView.setBar(bar);
        imgView.setFitToScreen(true);

        // The bitmap is cached both in memory and on disk, and scaled down exactly to the target
        // view size.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
        SharedPreferences prefs = this.getContext()
                .getSharedPreferences("LETRA_PREFERENCES", Context.MODE_PRIVATE);
        mScrollTexto = (RelativeLayout) v.findViewById(R.id.scroll);
        mImgFlecha = (ImageView) v.findViewById(R.id.flecha);
        WebView web = (WebView) v.findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        // Text zoom comes from the "LETRA_SIZE" preference, defaulting to 100 percent when it has
        // never been stored.
        web.getSettings().setTextZoom(prefs.getInt("LETRA_SIZE", 100));

        if (!mImagen.getTexto().equalsIgnoreCase("")) {
            web.setBackgroundColor(Color.TRANSPARENT);
            String texto = "";
            // The title is prepended as an h3 heading only when it is non-empty, so an untitled
            // image gets just its body text.
            if (!mImagen.getTitulo().equalsIgnoreCase("")) {
                texto = "<h3>" + mImagen.getTitulo() + "</h3>";
            }
            texto += mImagen.getTexto();
            // Title and text go into the page unescaped, so any markup they hold is rendered. The
            // styles give white text on the transparent background and load fonts from the app's
            // assets folder.
            String myHtmlString = "<!DOCTYPE html><head><meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><style type=\"text/css\"> "
                    + "body {margin-left: 10px; margin-right: 10px; margin-bottom: 10px; margin-top: -15px;} "
                    + "a {color: #FFFFFF; font-weight: bold} "
                    + "h1,h2,h3,h4,h5,h6 {font-family: \"Futura-Medium\"; font-size: 25px;color: #FFFFFF; line-height: 1.25;} "
                    + "@font-face {font-family: 'Helvetica-Neue-Roman'; src: url('file:///android_asset/fonts/HelveticaNeueLTStd-Roman.otf');} "
                    + "@font-face {font-family: 'Helvetica-Neue-Bold'; src: url('file:///android_asset/fonts/HelveticaNeueLTStd-Bd.otf')} "
                    + "@font-face {font-family: 'Futura-Medium'; src: url('file:///android_asset/fonts/FuturaStd-Medium.otf')} "
                    + "#texto {margin-left: 20px; margin-right: 20px; font-family: \"Helvetica-Neue-Roman\"; font-size: 18px; color: #FFFFFF; line-height: 1.15;} "
                    + "</style></head><body><div id=\"texto\">" + texto + "</div></body></html>";
            web.loadDataWithBaseURL(null, myHtmlString, "text/html", "UTF-8", "null");
            // Acts on ACTION_DOWN only and returns true for every event, so the arrow consumes the
            // whole gesture.
            mImgFlecha.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mDesplegado) {
                            // Collapse: the height returns to the frontpage_image dimension, and
                            // the panel stays anchored to the parent's bottom so it shrinks
                            // downward. The arrow then points up.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    (int) getResources().getDimension(R.dimen.frontpage_image));
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            mScrollTexto.setLayoutParams(params);
                            mDesplegado = false;
                            mImgFlecha.setImageResource(R.drawable.arrow_up);
                        } else {
                            // Expand: the panel's height becomes the full display height held in
                            // Constants, still bottom-anchored, and the arrow points down.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    Constants.heightDisplay);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            mScrollTexto.setLayoutParams(params);
                            mDesplegado = true;
                            mImgFlecha.setImageResource(R.drawable.arrow_down);
                        }
                    }
                    return true;
                }
            });
        } else {
            // INVISIBLE keeps the panel's layout space, while showOrHidden later uses GONE.
            // mShowText stops both methods from making it visible again.
            mShowText = false;
            mScrollTexto.setVisibility(View.INVISIBLE);
        }
        try {
            // The load is asynchronous. Every outcome hides the progress bar, and only failure or
            // cancellation also shows the sin_contenido placeholder.
            ImageLoader.getInstance().displayImage(mImagen.getFotoFull(), imgView, options,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {

                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason r) {
                            bar.setVisibility(View.GONE);
                            mSinContenido.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                            bar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                            bar.setVisibility(View.GONE);
                            mSinContenido.setVisibility(View.VISIBLE);
                        }
                    });
        } catch (Exception e) {
            // This catch only sees exceptions thrown while the load is being started; errors
            // during loading arrive through onLoadingFailed instead.
            e.printStackTrace();
        }

        // Each click flips mFlag. Both branches request portrait, so the requested orientation is
        // the same either way.
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFlag) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mFlag = false;
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mFlag = true;
                }
            }
        });
        // The receiver is registered only when arguments exist, on the action named by the
        // "broadcast" argument. Each fragment instance registers its own, until its view is
        // destroyed.
        if (args != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                    new IntentFilter(args.getString("broadcast")));
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so the receiver lives only as long as this
        // fragment's view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    /**
     * Any matching broadcast only triggers showOrHidden; the intent's action and extras are not
     * read.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showOrHidden();
        }
    };

    /**
     * Mirrors the activity's mFlag without changing it: true shows the panel (only when mShowText
     * is set), and false hides it with GONE. It does nothing while the fragment is detached, and
     * the cast requires the host to be an ImageDetailActivity.
     */
    public void showOrHidden() {
        if (getActivity() != null) {
            if (((ImageDetailActivity) getActivity()).mFlag) {
                if (mShowText) {
                    mScrollTexto.setVisibility(View.VISIBLE);
                }
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                mScrollTexto.setVisibility(View.GONE);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Acts on the current value of the activity flag and then inverts it. If the flag is false,
     * this shows the caption and the activity's mContador counter, sets the activity flag true and
     * this fragment's mFlag false, and tags "zoom"/"out".
     */
    public void hideOrShowText() {
        if (getActivity() != null) {
            if (!((ImageDetailActivity) getActivity()).mFlag) {
                if (mShowText) {
                    mScrollTexto.setVisibility(View.VISIBLE);
                }
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ((ImageDetailActivity) getActivity()).mFlag = true;
                ((ImageDetailActivity) getActivity()).mContador.setVisibility(View.VISIBLE);
                mFlag = false;
                String img = mImagen.getFotoFull();
                // Keeps only the file name after the last slash: "a/b/foto.jpg" gives "foto.jpg".
                // With no slash, lastIndexOf returns -1, so the substring starts at 0 and the
                // whole string is kept.
                img = img.substring(img.lastIndexOf("/") + 1);
                TrackingManager.tagEvent("zoom", "out",
                        mIdSeccion + "." + mTituloNoticia + "." + img);
            } else {
                // Flag true: hides the caption, clears the activity flag, sets this fragment's
                // mFlag and tags "zoom"/"in". The counter's visibility is not touched in this
                // branch.
                mScrollTexto.setVisibility(View.GONE);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ((ImageDetailActivity) getActivity()).mFlag = false;
                mFlag = true;
                String img = mImagen.getFotoFull();
                img = img.substring(img.lastIndexOf("/") + 1);
                TrackingManager.tagEvent("zoom", "in",
                        mIdSeccion + "." + mTituloNoticia + "." + img);
            }
        }
    }

    public Image getImagen() {
        return mImagen;
    }
}
