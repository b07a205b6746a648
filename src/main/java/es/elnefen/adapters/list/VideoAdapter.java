package es.elnefen.adapters.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import es.elnefen.model.videos.Video;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

import tv.melsadex.sdk.android.AdFailedReason;
import tv.melsadex.sdk.android.InReadAdView;
import tv.melsadex.sdk.android.MelsadexListener;

/**
 * Lista de vídeos: una fila por vídeo, en el mismo orden que la lista recibida (VideoGui abre el
 * vídeo de su lista con la posición de la fila). El anuncio Melsadex no ocupa fila propia: va
 * debajo del vídeo de su posición.
 */
public class VideoAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Video> mItems;
    private DisplayImageOptions mOptions;
    private String mSectionName;
    /**
     * Posición del vídeo que lleva el anuncio Melsadex; -1 no coincide con ninguna fila.
     */
    private int mMelsadexPosition;
    /**
     * Vista del anuncio, creada una vez y movida a la fila de su posición en cada pintado.
     */
    private View mMelsadexView;

    public VideoAdapter(Context context, ArrayList<Video> items, String sectionId, String sectionName, int melsadexPosition) {
        mContext = context;
        mItems = items;
        mSectionName = sectionName;
        mMelsadexPosition = melsadexPosition;

        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.resource_list)
                .showImageOnFail(R.drawable.resource_list)
                .showImageForEmptyUri(R.drawable.resource_list)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // There is only one row layout, so any recycled row can be reused as is.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.video_item, null);
        }

        TextView titulo = (TextView) convertView.findViewById(R.id.video_title);
        ImageView icon = (ImageView) convertView.findViewById(R.id.video_icon);
        LinearLayout publi = (LinearLayout) convertView.findViewById(R.id.video_publi);

        Video video = mItems.get(position);
        titulo.setText(video.getTitulo());
        try {
            ImageLoader.getInstance().displayImage(video.getImagen(), icon, mOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Una fila reciclada puede traer el anuncio de otra posición
        publi.removeAllViews();
        // With ads off, or a position that matches no row (-1 included), no ad is attached.
        if (Constants.PUBLI_ENABLED && position == mMelsadexPosition) {
            try {
                // Created on the first draw of its row, and again after a failed load has cleared
                // it.
                if (mMelsadexView == null) {
                    loadMelsadex(mInflater);
                }
                // A View can have only one parent, and the ad may still sit in a recycled row that
                // now shows another position.
                if (mMelsadexView.getParent() != null) {
                    ((ViewGroup) mMelsadexView.getParent()).removeView(mMelsadexView);
                }
                publi.addView(mMelsadexView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    /**
     * Crea la vista del anuncio Melsadex y lanza su carga; si falla se quita, y se vuelve a pedir
     * la próxima vez que se pinte su fila.
     */
    private void loadMelsadex(LayoutInflater inflater) {
        // Tagged each time a new ad view is created: on the first draw and after every failed
        // load.
        TrackingManager.tagEvent("melsadex", "listado", mSectionName);
        final View view = inflater.inflate(R.layout.banner_item_list, null);
        InReadAdView melsadex = (InReadAdView) view.findViewById(R.id.adview);
        // A non-numeric key throws here before mMelsadexView is set, so getView's catch skips the
        // ad and the next draw tries again.
        melsadex.setPid(Integer.parseInt(Constants.PUBLI_KEY_MELSADEX));
        melsadex.setListener(new MelsadexListener() {
            @Override
            public void onAdLoaded(float height) {
            }

            @Override
            public void onAdFailedToLoad(AdFailedReason error) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // Only the view that is still current is dropped, so a late failure from an older
                // view leaves a newer one in place.
                if (mMelsadexView == view) {
                    mMelsadexView = null;
                }
            }

            @Override
            public void closeAd() {
            }

            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onAdDisplayed() {
            }
        });
        // Set before load() so the failure callback can match it as the current view.
        mMelsadexView = view;
        melsadex.load();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
