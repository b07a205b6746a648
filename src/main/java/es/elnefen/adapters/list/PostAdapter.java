/*
 * Feeds a list of blog posts in which some rows are ad slots. The constructor inserts an empty
 * Post at each banner index that AdManager supplies, and getItemViewType decides for each position
 * whether it is the Melsadex slot, a banner index or a post. Banner rows ask for a DFP ad through
 * adRequest, whose listener draws the ad with printLineAds and keeps it in bannerMap through
 * bannerLock until a timer clears it. The Melsadex row is inflated and loaded again on each call
 * until its listener reports success; from then on the same row view is returned.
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
import es.elnefen.model.blog.Post;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;
import java.util.HashMap;

import tv.melsadex.sdk.android.AdFailedReason;
import tv.melsadex.sdk.android.InReadAdView;
import tv.melsadex.sdk.android.MelsadexListener;

/**
 * Adapter for the post listing, with banner and Melsadex items placed between the posts.
 */
public class PostAdapter extends BaseAdapter {
	
	private Context mContext;
    private ArrayList<Post> mItems;

    /**
     * Image options shared by every post row: the same drawable shows while loading, for an empty
     * URI and on failure, and images are cached in memory and on disk.
     */
    private DisplayImageOptions mOptions;
    
    /**
     * Row type codes returned by getItemViewType and switched on in getView.
     */
    private static final int BANNER_ITEM = 0;
    private static final int LIST_ITEM = 1;
    private static final int MELSADEX_ITEM = 2;
    
    private String mSectionId;
    private String mSectionName;
    
    /**
     * Counts banners that reported onAdLoaded across the adapter's life; it is only read by the
     * log lines.
     */
    private int contPubli;
    /**
     * Loaded banner views keyed by list position; an entry is null or absent while that slot has
     * no live ad, which makes getView request a new one.
     */
    private HashMap<Integer, PublisherAdView> bannerMap; 
    /**
     * List position of the single Melsadex slot; -1 matches no row.
     */
    private int mMelsadexPosition = -1;
    /**
     * Set once the Melsadex ad reports it has loaded. After that the Melsadex row is not inflated again
     * and getView returns mMelsadexView, the row that holds it.
     */
    private boolean mMelsadexMostrado = false;
    private View mMelsadexView;

    /**
     * Banner positions from AdManager, read both as insertion indexes in the constructor and as
     * row positions in getItemViewType.
     */
    private int[] listBanner = null;
    
    /**
     * Public constructor. Inserts an empty post at every banner position when ads are enabled.
     * 
     * @param context Activity context
     * @param items Post list
     */
	public PostAdapter(Context context, ArrayList<Post> items, String idSection, String sectionName, int melsadexPosition) {
		
		this.mContext = context;
        this.mItems = items;
        
        mOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.resource_list)
        .showImageForEmptyUri(R.drawable.resource_list)
        .showImageOnFail(R.drawable.resource_list)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();

		this.mSectionId = idSection;
		this.mSectionName = sectionName;
		contPubli = 0;
		bannerMap = new HashMap<Integer, PublisherAdView>();
		
		mMelsadexPosition = melsadexPosition;
		
		try {
			listBanner = AdManager.getListBanner();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	if(Constants.PUBLI_ENABLED) {
    		// Placeholders are inserted in array order, so with ascending indexes each one lands
    		// on its final row. Example: 10 posts and {3, 8}: the insert at 3 pushes posts 3..9 to
    		// 4..10, then the insert at 8 puts a placeholder at row 8. An index larger than the
    		// current size is skipped. The caller's own list receives these placeholders.
    		for (int i : listBanner) {
				Post p = new Post();
				if (mItems.size() >= i)	mItems.add(i, p);
			}
    	}
		
	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View itemView = convertView;
		int viewType = getItemViewType(position);
		
		// A new holder is built on every call and convertView is replaced by a fresh inflate, so
		// rows are never recycled. This keeps a banner or Melsadex layout from being reused as a post
		// row.
		ViewHolder holder = new ViewHolder();

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
        	switch(viewType) {
        	
        	// Banner DFP
        	case BANNER_ITEM:
        		try {
        		itemView = inflater.inflate(R.layout.banner_item, null);
        		holder.publi = (LinearLayout) itemView.findViewById(R.id.publiListLayout);
    			// Banners only load while the section shown in ElnefenGui is this adapter's
    			// section.
    			if(Constants.PUBLI_ARRAY && ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mSectionId)) {
					// A missing key and a key reset to null by bannerLock's timer both lead to a
					// fresh request.
					if (bannerMap.get(position) == null) {
						adRequest(itemView, holder, position);	
					} else {
						holder.publi.removeAllViewsInLayout();
						// Reuses the cached ad view; printLineAds first detaches it from the row
						// it was shown in before.
						printLineAds(holder.publi, bannerMap.get(position));
					}
				}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		break;
        		
        	// Post
        	case LIST_ITEM:
        		try {
        		itemView = inflater.inflate(R.layout.post_item, null);
        		
        		holder.titulo = (TextView) itemView.findViewById(R.id.post_title);
        		holder.icon = (ImageView) itemView.findViewById(R.id.post_icon);

        		// Placeholder posts only sit at banner positions, so posts reaching this branch
        		// are real posts from the caller's list.
        		Post item = mItems.get(position);
        		
    				// Html.fromHtml then toString strips markup so the title shows as plain text.
    				holder.titulo.setText(Html.fromHtml(item.getTitle()).toString());
    				// Has its own catch so an image loading failure still leaves the title set.
    				try {
    				ImageLoader.getInstance().displayImage(item.getImgLow(), holder.icon, mOptions);
					}catch (Exception exmp) {exmp.printStackTrace();}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		break;
             
			// Melsadex
			case MELSADEX_ITEM:
				// Lo mostramos solo si no se ha mostrado ya
				if (!mMelsadexMostrado) {
					Log.v("***AdManager***", "Melsadex Position -- " + mSectionName
							+ " -- " + mMelsadexPosition);
					TrackingManager.tagEvent("melsadex", "listado", mSectionName);
					// Until the ad has loaded, each call inflates a new row and starts a new load,
					// and mMelsadexView is overwritten with the newest row.
					itemView = inflater.inflate(R.layout.banner_item_list, null);
					mMelsadexView = itemView;
					holder.melsadex = (InReadAdView) itemView.findViewById(R.id.adview);
					// Throws NumberFormatException if the Melsadex key is not numeric; nothing in
					// this branch catches it.
					holder.melsadex.setPid(Integer.parseInt(Constants.PUBLI_KEY_MELSADEX));
					holder.melsadex.setListener(new MelsadexListener() {
						
						@Override
						public void closeAd() {
							
						}
						
						@Override
						public void onAdDisplayed() {

						}
						
						@Override
						public void onAdFailedToLoad(AdFailedReason arg0) {
							
						}
						
						@Override
						public void onAdLoaded(float arg0) {
							// From now on getView returns the row stored in mMelsadexView instead
							// of inflating again.
							mMelsadexMostrado = true;
						}
						
						@Override
						public void onError(String arg0) {

						}
					});
					holder.melsadex.load();
				} else {
					itemView = mMelsadexView;
				}
				break;
        	}
        
		return itemView;
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		// With ads off the constructor inserts no placeholders, so every row is a post.
		if(!Constants.PUBLI_ENABLED) {
			return LIST_ITEM;
		}
		
		// The Melsadex check runs before the banner check, so a position listed in both becomes
		// Melsadex.
		if (position == mMelsadexPosition) return MELSADEX_ITEM;
		
		try {
			if(Constants.PUBLI_BANNER_LIST != null) {
				for (int i : listBanner) {
					if(i == position) {
						return BANNER_ITEM;
					}
				}
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		
		return LIST_ITEM;
	}
	
	/**
	 * Holds the views of one row; only the fields for that row's type are filled.
	 */
	private static class ViewHolder {
        TextView titulo;
        ImageView icon;
        LinearLayout publi;
        InReadAdView melsadex;
    }
	
	/**
	 * Replaces the contents of a banner row with a newly requested DFP ad. No request is sent when
	 * the ad view's size is 1x1; the slot is cleared instead.
	 */
	public void adRequest(View view, final ViewHolder holder, final int position) {

		final LinearLayout layout = (LinearLayout) view.findViewById(R.id.publiListLayout);
		clearView(layout);
		
		try {

			final PublisherAdView mPublisherAdView = new PublisherAdView(mContext);
			mPublisherAdView.setAdSizes(AdManager.getAdSizeToCall());
			PublisherAdRequest mPublisherAdRequest;

			if (!mPublisherAdView.getAdSize().equals(new AdSize(1, 1))) {
				// Both branches send the same targeting; the non-personalised one also passes the
				// AdMob network extra "npa" set to "1".
				if (Constants.PUBLI_PERSONALIZADA) {
					mPublisherAdRequest = new PublisherAdRequest.Builder()
					.addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
					.addCustomTargeting(AdManager.KEY_TAG_POS, "listado")
					.addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(getPosInArray(position)))
					.build();
				} else {
					Bundle extras = new Bundle();
					extras.putString("npa", "1");
					mPublisherAdRequest = new PublisherAdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
					.addCustomTargeting(AdManager.KEY_TAG_POS, "listado")
					.addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(getPosInArray(position)))
					.build();
				}

				// The ad unit path is the publisher key, the zone and this adapter's section id
				// joined behind a leading slash.
				mPublisherAdView.setAdUnitId("/" + Constants.PUBLI_KEY + Constants.PUBLI_ZONA + mSectionId);
				mPublisherAdView.loadAd(mPublisherAdRequest);

				mPublisherAdView.setAdListener(new AdListener() {
					@Override
					public void onAdOpened() {
						Log.v("***AdManager***", "loadDfpBanner() -- onAdOpened() -- " + mSectionName + " -- " + contPubli + " -- " + position);
					}

					@Override
					public void onAdLoaded() {
						// The view is drawn and only then cached, so a row built before the timer
						// clears the cache shows this same ad.
						contPubli++;
						printLineAds(layout, mPublisherAdView);
						Log.v("***AdManager***","loadDfpBanner() -- onAdLoaded() -- " + mSectionName + " -- " + contPubli + " -- " + position);
						try {
							bannerLock(position, mPublisherAdView);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onAdClosed() {
						Log.v("***AdManager***", "loadDfpBanner() -- onAdClosed() -- " + mSectionName + " -- " + contPubli + " -- " + position);
					}

					@Override
					public void onAdLeftApplication() {
						Log.v("***AdManager***", "loadDfpBanner() -- onAdLeftApplication() -- " + mSectionName + " -- " + contPubli + " -- " + position);
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						if (holder.publi != null) {
							clearView(layout);

						}
						Log.v("***AdManager***","loadDfpBanner() -- onAdFailedToLoad(errorCode - " + errorCode + ") -- " + mSectionName + " -- " + contPubli + " -- " + position);
					}
				});

	        } else {
	        	clearView(layout);
	        }
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds a banner container in this order: a 2px top line, a centred "PUBLICIDAD" label, the
	 * ad view and a 2px bottom line with a 20px top margin. Colours come from Constants, and the
	 * container gets vertical margins of item_padding_medium.
	 */
	private void printLineAds(LinearLayout layout, View publiView) {
		LinearLayout.LayoutParams lineViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
		lineViewParams.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams lineViewParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
		lineViewParams2.setMargins(0, 20, 0, 0);
		final LinearLayout.LayoutParams tagTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		tagTextParams.setMargins(0, 15, 0, 10);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.item_padding_medium), 0, (int) mContext.getResources().getDimension(R.dimen.item_padding_medium));
		clearView(layout);
		// LABEL 
		TextView tagText = new TextView(mContext);
		tagText.setLayoutParams(tagTextParams);
		tagText.setText("PUBLICIDAD");
		tagText.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
		tagText.setTextSize(10);
		tagText.setGravity(Gravity.CENTER_HORIZONTAL);
		// Creamos las líneas
		View lineView = new View(mContext);
		lineView.setLayoutParams(lineViewParams);
		lineView.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));
		View lineViewBottom = new View(mContext);
		lineViewBottom.setLayoutParams(lineViewParams2);
		lineViewBottom.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));
		// Metemos los elementos al layout
		layout.addView(lineView); // LINE
		layout.addView(tagText); // TAG AD TEXT
		// An Android view may have only one parent, so a cached ad still attached to an older row
		// is removed from it before it is added here.
		if(publiView.getParent()!=null)((ViewGroup)publiView.getParent()).removeView(publiView);
		layout.addView(publiView); // PUBLI
		layout.addView(lineViewBottom); // LINE
		layout.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
		layout.setLayoutParams(layoutParams);
	}
	
	/**
	 * Returns the 1-based index of a banner position in listBanner, or 0 if it is not listed.
	 * Example: with {3, 8}, position 8 gives 2. The value is sent as list targeting.
	 */
	private int getPosInArray(int pos) {

		for (int i = 0; i < listBanner.length; i++) {	
			if (pos == listBanner[i])
				return (i+1);
		}
		return 0;
	}	
	
	/**
	 * Caches a loaded banner for its position and posts a Runnable on the calling thread's Looper.
	 * After Constants.PUBLI_TIMER_GLOBAL milliseconds the entry is reset to null, so the next
	 * getView for that row requests a new ad.
	 */
	private void bannerLock(final int posLock, final PublisherAdView pav) {
		Log.v("***AdManager***", "Bloqueo pos -- " + posLock + " -- " + mSectionName);
		bannerMap.put(posLock, pav);
		new Handler().postDelayed(new Runnable() {
		    public void run() {
		    	bannerMap.put(posLock, null);
		    	Log.v("***AdManager***", "Desbloqueo pos -- " + posLock + " -- " + mSectionName);
		    }
		}, Constants.PUBLI_TIMER_GLOBAL);
	}
	
	/**
	 * Accepts null. It resets the container margins to zero, so an empty slot takes no extra
	 * space, and removes its children.
	 */
	private void clearView(LinearLayout layout) {
		if(layout != null) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	        layoutParams.setMargins(0, 0, 0, 0);
	        layout.setLayoutParams(layoutParams);
	        layout.removeAllViews();
		}
	}
}
