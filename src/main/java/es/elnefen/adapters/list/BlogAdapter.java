/*
 * When ads are enabled, the constructor inserts empty Blog placeholders into the caller's list at
 * each banner position. getItemViewType then classes each position as the Melsadex slot, a banner
 * slot or a content row. getView inflates a fresh row for that type, and banner rows request a
 * Google Publisher ad through adRequest. bannerLock caches a loaded banner per position for a
 * fixed time, so a row rebuilt within that time shows it without a new request.
 */
package es.elnefen.adapters.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import es.elnefen.ads.AdManager;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.model.blog.Blog;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;
import java.util.HashMap;

import tv.melsadex.sdk.android.AdFailedReason;
import tv.melsadex.sdk.android.InReadAdView;
import tv.melsadex.sdk.android.MelsadexListener;

/**
 * Blog list that mixes content rows with ad rows: banners at the positions from
 * AdManager.getListBanner and one Melsadex in-read ad at a fixed position.
 */
public class BlogAdapter extends BaseAdapter {
    /**
     * View types returned by getItemViewType and switched on in getView.
     */
    private final static int MELSADEX_ITEM = 2;
    private final static int BANNER_ITEM = 0;
    private final static int LIST_ITEM = 1;
    private Context mContext;
    private ArrayList<Blog> mItems;
    private DisplayImageOptions mOptions;
    /**
     * Counts banners loaded by this adapter; it is used only in log messages.
     */
    private int contPubli;
    /**
     * Maps a banner position to its loaded ad view, or to null once the lock time set in
     * bannerLock has passed.
     */
    private HashMap<Integer, PublisherAdView> bannerMap;
    private String mSectionName;
    private String mSectionId;
    /**
     * Adapter positions of banner rows; getItemViewType matches positions against these values,
     * and getPosInArray turns one into its 1-based index.
     */
    private int[] listBanner;
    private boolean mMelsadexMostrado;
    /**
     * Adapter position of the Melsadex row.
     */
    private int mMelsadexPosition;
    // The Melsadex row, returned again once its ad has loaded.
    private View mMelsadexView;

    public BlogAdapter(Context context, ArrayList<Blog> items, String sectionId, String sectionName, int melsadexPosition) {
        mMelsadexMostrado = false;
        mContext = context;
        mItems = items;

        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.resource_list)
                .showImageOnFail(R.drawable.resource_list)
                .showImageForEmptyUri(R.drawable.resource_list)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).build();

        // ADS
        mSectionId = sectionId;
        mSectionName = sectionName;
        contPubli = 0;
        bannerMap = new HashMap<Integer, PublisherAdView>();

        // Melsadex
        mMelsadexPosition = melsadexPosition;

        try {
            // If getListBanner throws, the exception is printed and listBanner stays null.
            listBanner = AdManager.getListBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Constants.PUBLI_ENABLED) {
            // Each placeholder goes into the caller's own list and shifts later items down; e.g.
            // ten items with banners at 3 and 8 become twelve, with blanks at 3 and 8, old items 3
            // to 6 at 4 to 7 and old items 7 to 9 at 9 to 11. A position past the current size is
            // skipped, and a position equal to the size appends.
            for (int position : listBanner) {
                Blog blog = new Blog();
                if (mItems.size() >= position) {
                    mItems.add(position, blog);
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        // A new holder and a new row are made on every call, whatever convertView holds, so rows
        // of different types never reuse each other's layouts.
        ViewHolder holder = new ViewHolder();
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (type) {
            case LIST_ITEM:
                try {
                    convertView = mInflater.inflate(R.layout.blog_item, null);

                    holder.name = (TextView) convertView
                            .findViewById(R.id.blog_name);
                    holder.icon = (ImageView) convertView
                            .findViewById(R.id.blog_icon);

                    Blog blog = mItems.get(position);

                    // Html.fromHtml turns tags and entities in the name into plain text before
                    // display.
                    holder.name.setText(Html.fromHtml(blog.getName()).toString());

                    try {
                        ImageLoader.getInstance().displayImage(blog.getImg(),
                                holder.icon, mOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    // Any failure while building the row is printed, and the freshly inflated row
                    // is still returned, possibly without text or image.
                    e.printStackTrace();
                }
                break;
            case BANNER_ITEM:
                try {
                    convertView = mInflater.inflate(R.layout.banner_item, null);
                    holder.publi = (LinearLayout) convertView
                            .findViewById(R.id.publiListLayout);

                    // Ads are requested only when array ads are on and the section now shown
                    // matches this adapter's section, compared without case; otherwise the banner
                    // row stays as inflated.
                    if (Constants.PUBLI_ARRAY && ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mSectionId)) {

                        // No cached banner for this position means none has loaded within the lock
                        // time, so a new request is made.
                        if (bannerMap.get(position) == null) {
                            adRequest(convertView, holder, position);
                        } else {
                            // A cached banner is moved into the new row; printLineAds detaches it
                            // from its old row first.
                            holder.publi.removeAllViewsInLayout();
                            printLineAds(holder.publi,
                                    bannerMap.get(position));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MELSADEX_ITEM:
                // Once Melsadex has loaded, later calls for this position return the row that
                // holds it.
                if (!mMelsadexMostrado) {
                    // Until the ad loads, each call for this row logs, tags a tracking event,
                    // inflates a new row and starts a new load.
                    Log.v("***AdManager***", "Melsadex Position" + " -- " + mSectionName + " -- " + mMelsadexPosition);
                    TrackingManager.tagEvent("melsadex", "listado", mSectionName);
                    convertView = mInflater.inflate(R.layout.banner_item_list, null);
                    // Only the latest inflated row is kept, so that is the row returned after
                    // onAdLoaded fires.
                    mMelsadexView = convertView;
                    holder.melsadex = (InReadAdView) convertView.findViewById(R.id.adview);
                    // The Melsadex key must parse as an integer or parseInt throws here.
                    holder.melsadex.setPid(Integer.parseInt(Constants.PUBLI_KEY_MELSADEX));
                    holder.melsadex.setListener(new MelsadexListener() {
                        @Override
                        public void onAdLoaded(float height) {
                            // Only success changes state; the other callbacks do nothing, so after
                            // a failure the next call for this row tries again.
                            mMelsadexMostrado = true;
                        }

                        @Override
                        public void onAdFailedToLoad(AdFailedReason error) {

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
                    holder.melsadex.load();
                } else {
                    convertView = mMelsadexView;
                }
                break;
        }

        return convertView;
    }

    /**
     * Holds the views found in one row; getView fills only the fields for the row type it builds.
     */
    private static class ViewHolder {
        TextView name;
        ImageView icon;
        LinearLayout publi;
        InReadAdView melsadex;
    }

    @Override
    public int getCount() {
        // The count includes the inserted banner placeholders.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // With ads off, every row is a content row, and the constructor inserted no placeholders.
        if (!Constants.PUBLI_ENABLED) {
            return LIST_ITEM;
        } else if (position == mMelsadexPosition) {
            // This check comes before the banner check, so a position in both is a Melsadex row,
            // and the Blog stored at this index is shown as the Melsadex row rather than as a
            // content row.
            return MELSADEX_ITEM;
        } else {
            try {
                // Banner positions are matched only when PUBLI_BANNER_LIST is set; the match
                // itself uses listBanner.
                if (Constants.PUBLI_BANNER_LIST != null) {

                    for (int i : listBanner) {
                        if (i == position) {
                            return BANNER_ITEM;
                        }
                    }

                    return LIST_ITEM;
                } else {
                    return LIST_ITEM;
                }
            } catch (Exception e) {
                // A null listBanner makes the loop above throw, and every failure here falls back
                // to a content row.
                try {
                    e.printStackTrace();
                    return LIST_ITEM;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return LIST_ITEM;
            }
        }
    }

    /*
     * Gestion de la Publiciad
     */
    public void adRequest(View view, final ViewHolder holder, final int position) {
        // The callbacks below fill this layout, as captured when the request is made.
        final LinearLayout layout = (LinearLayout) view
                .findViewById(R.id.publiListLayout);

        // Clearing first removes any children and margins before the request.
        this.clearView(layout);

        try {
            final PublisherAdView mPublisherAdView = new PublisherAdView(
                    mContext);
            // AdManager supplies the sizes; when getAdSize reports 1 by 1, no request is made and
            // the layout is cleared.
            mPublisherAdView.setAdSizes(AdManager.getAdSizeToCall());

            if (!mPublisherAdView.getAdSize().equals(new AdSize(1, 1))) {
                PublisherAdRequest adRequest;
                // With personalised ads allowed, the request carries only the targeting keys;
                // otherwise it also adds the AdMob npa extra set to 1, which asks for
                // non-personalised ads. The list key gets the banner's 1-based index from
                // getPosInArray.
                if (Constants.PUBLI_PERSONALIZADA) {
                    adRequest = new PublisherAdRequest.Builder()
                            .addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
                            .addCustomTargeting(AdManager.KEY_TAG_POS, "listado")
                            .addCustomTargeting(AdManager.KEY_TAG_LIST,
                                    String.valueOf(getPosInArray(position)))
                            .build();
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adRequest = new PublisherAdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
                            .addCustomTargeting(AdManager.KEY_TAG_POS, "listado")
                            .addCustomTargeting(AdManager.KEY_TAG_LIST,
                                    String.valueOf(getPosInArray(position)))
                            .build();
                }

                // The ad unit path is a slash followed by the publisher key, the zone and this
                // adapter's section id.
                mPublisherAdView.setAdUnitId("/" + Constants.PUBLI_KEY + Constants.PUBLI_ZONA
                        + mSectionId);
                mPublisherAdView.loadAd(adRequest);

                mPublisherAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        Log.v("***AdManager***",
                                "loadDfpBanner() -- onAdOpened() -- " + mSectionName + " -- "
                                        + contPubli + " -- " + position);
                    }

                    @Override
                    public void onAdLoaded() {
                        contPubli++;

                        // The loaded ad is framed in the layout of the row that asked for it and
                        // then cached for this position.
                        printLineAds(layout, mPublisherAdView);

                        Log.v("***AdManager***",
                                "loadDfpBanner() -- onAdLoaded() -- " + mSectionName + " -- "
                                        + contPubli + " -- " + position);

                        try {
                            bannerLock(position, mPublisherAdView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        Log.v("***AdManager***",
                                "loadDfpBanner() -- onAdClosed() -- " + mSectionName + " -- "
                                        + contPubli + " -- " + position);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Log.v("***AdManager***",
                                "loadDfpBanner() -- onAdLeftApplication() -- " + mSectionName + " -- "
                                        + contPubli + " -- " + position);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // holder.publi is set in getView before adRequest runs, so a failed load
                        // clears the layout and the row shows no ad.
                        if (holder.publi != null) {
                            clearView(layout);
                        }
                        Log.v("***AdManager***",
                                "loadDfpBanner() -- onAdFailedToLoad(errorCode - "
                                        + errorCode + ") -- " + mSectionName + " -- "
                                        + contPubli + " -- " + position);
                    }
                });

            } else {
                clearView(layout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printLineAds(LinearLayout layout, View view) {
        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, 2);

        lp1.setMargins(0, 0, 0, 0);

        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, 2);

        lp2.setMargins(0, 20, 0, 0);

        LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        lp3.setMargins(0, 15, 0, 10);

        LayoutParams lp4 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        int margin_top_bottom = (int) mContext.getResources().getDimension(
                R.dimen.item_padding_medium);

        lp4.setMargins(0, margin_top_bottom, 0, margin_top_bottom);

        clearView(layout);

        TextView publicidad = new TextView(mContext);
        publicidad.setLayoutParams(lp3);
        publicidad.setText("PUBLICIDAD");
        publicidad.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
        publicidad.setTextSize(10);
        publicidad.setGravity(Gravity.CENTER_HORIZONTAL);

        View line1 = new View(mContext);
        line1.setLayoutParams(lp1);
        line1.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));

        View line2 = new View(mContext);
        line2.setLayoutParams(lp2);
        line2.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));

        layout.addView(line1);
        layout.addView(publicidad);
        // A View can have only one parent, so a cached banner still in an older row is detached
        // first; addView would otherwise throw.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        layout.addView(view);
        layout.addView(line2);
        layout.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
        layout.setLayoutParams(lp4);
    }

    /**
     * Returns the 1-based index of pos in listBanner, or 0 when pos is not a banner position; e.g.
     * with banners at 3 and 8, position 8 gives 2.
     */
    private int getPosInArray(int pos) {
        for (int i = 0; i < listBanner.length; i++) {
            if (pos == listBanner[i]) {
                return i + 1;
            }
        }

        return 0;
    }

    /*
     * Bloqueo para no llamar a la publicidad (loadDfpBanner)
     */
    private void bannerLock(final int posLock, PublisherAdView banner) {
        // The banner stays cached for PUBLI_TIMER_GLOBAL milliseconds, after which the next
        // getView for this position requests a fresh ad; the Handler runs on the looper of the
        // thread calling this method.
        Log.v("***AdManager***", "Bloqueo pos -- " + posLock + " -- " + mSectionName);
        bannerMap.put(posLock, banner);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The key stays in the map with a null value, which getView treats the same as a
                // missing entry.
                bannerMap.put(posLock, null);
                Log.v("***AdManager***", "Desbloqueo pos -- " + posLock + " -- " + mSectionName);
            }
        }, Constants.PUBLI_TIMER_GLOBAL);
    }

    /**
     * Removes all children and resets the margins to zero; a null layout is ignored.
     */
    private void clearView(LinearLayout layout) {
        if (layout != null) {
            LayoutParams lp4 = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

            lp4.setMargins(0, 0, 0, 0);

            layout.setLayoutParams(lp4);
            layout.removeAllViews();
        }
    }
}
