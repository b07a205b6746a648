/*
 * Backs a recipe list where ordinary recipe rows are mixed with ad rows. The constructor asks
 * AdManager for banner positions and inserts an empty Receta at each one, so indices in mItems
 * line up with adapter rows. getItemViewType sorts each position into the single Melsadex slot, a
 * banner slot or a recipe, and getView builds the matching row. Banner rows request a
 * PublisherAdView through adRequest. Once loaded, printLineAds frames the view and bannerLock
 * caches it in bannerMap for a timed period, so rows redrawn during that period reattach it
 * instead of requesting again.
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
import es.elnefen.model.recetas.Receta;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;
import java.util.HashMap;

import tv.melsadex.sdk.android.AdFailedReason;
import tv.melsadex.sdk.android.InReadAdView;
import tv.melsadex.sdk.android.MelsadexListener;

public class RecetasAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<Receta> mItems;
	private DisplayImageOptions mOptions;
	
	/**
	 * Adapter positions that hold banner rows, computed from the recipe count before placeholders
	 * are inserted; their order also gives each banner's 1-based number used for targeting.
	 */
	private int[] listBanner;
	
	private String mSectionId;
	private String mSectionName;
	
	/**
	 * Loaded banner per adapter position; a non-null entry means the position is locked and
	 * getView reuses that view, and bannerLock's timer writes null back to end the lock.
	 */
	private HashMap<Integer, PublisherAdView> bannerMap;
	/**
	 * Running count of loaded banners, read only by log lines.
	 */
	private int contPubli;

	private static final int BANNER_ITEM = 0;
	private static final int LIST_ITEM = 1;
	
	private static final int MELSADEX_ITEM = 2;
	
	/**
	 * Set by the Melsadex listener once its ad loads; from then on getView returns mMelsadexView
	 * instead of inflating and loading again.
	 */
	private boolean mMelsadexMostrado = false;
	// The Melsadex row, returned again once its ad has loaded.
	private View mMelsadexView;
	
	/**
	 * Row index rendered as the Melsadex ad; whatever item mItems holds at that index is not drawn
	 * as a recipe.
	 */
	private int mMelsadexPosition;

	public RecetasAdapter(Context context, ArrayList<Receta> items, String sectionId, String sectionName, int melsadexPosition) {
		mContext = context;
		mItems = items;
		mOptions = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.resource_list) 
	        .showImageForEmptyUri(R.drawable.resource_list) 
	        .showImageOnFail(R.drawable.resource_list) 
	        .cacheInMemory(true) 
	        .cacheOnDisk(true) 
	        .imageScaleType(ImageScaleType.EXACTLY)
	        .build();
		
		mSectionId = sectionId;
		mSectionName = sectionName;

		contPubli = 0;
		bannerMap = new HashMap<Integer, PublisherAdView>();
		
		mMelsadexPosition = melsadexPosition;
		
		// If this throws, listBanner keeps its default null.
		try {
			listBanner = AdManager.getListBannerRecetas(mItems.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Inserts placeholder items so each banner occupies a real index; mItems is the same
		// reference the caller passed, so the caller's list grows too.
		if(Constants.PUBLI_ENABLED){
			for(int pos : listBanner){
				Receta recetaDummy = new Receta();
				// Each insert shifts later items by one, so positions are indices in the grown
				// list: with 10 recipes and listBanner {3, 8}, a placeholder goes to index 3 (size
				// 11), then to index 8 (size 12). A position greater than the current size is
				// skipped; one equal to it appends.
				if(mItems.size() >= pos){
					mItems.add(pos, recetaDummy);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * Inflates a fresh row on every call, without reusing convertView, and fills it according to
	 * getItemViewType; exceptions in the banner and recipe branches are printed and the view held
	 * at that point is returned.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		int type = getItemViewType(position);    
		
		// A new holder per call only groups the views found for this row; it is not stored on the
		// view as a tag.
		final ViewHolder holder = new ViewHolder();
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        switch (type) {
            case BANNER_ITEM:
            	try {
            		convertView = inflater.inflate(R.layout.banner_item, null);
            		holder.publi = (LinearLayout) convertView.findViewById(R.id.publiListLayout);
        			
        			// Ads load only when the global array flag is on and the section currently
        			// shown equals this adapter's section, compared ignoring case; otherwise the
        			// banner row stays an empty layout.
        			if(Constants.PUBLI_ARRAY && ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mSectionId)){
        				if (bannerMap.get(position) == null) {
        					adRequest(convertView, holder, position);
        				} else {
        					// While the position is locked, the cached ad view is moved into this
        					// new row instead of issuing another request.
        					holder.publi.removeAllViewsInLayout();
        					printLineAds(holder.publi, bannerMap.get(position));
        				}
        			}
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
                break;
            case LIST_ITEM:
            	try {
            		convertView = inflater.inflate(R.layout.lista_item, null);
            		
            		holder.titulo = (TextView) convertView.findViewById(R.id.text);
            		holder.seccion = (TextView) convertView.findViewById(R.id.item_section);
            		holder.icon = (ImageView) convertView.findViewById(R.id.image);
            		Receta item = mItems.get(position);
            		
            		// Names are HTML-decoded to plain text and upper-cased; the subtitle is left
            		// unset when the second name is null.
            		holder.titulo.setText(Html.fromHtml(item.getNombre1()).toString().toUpperCase());
            		if(item.getNombre2()!=null)holder.seccion.setText(Html.fromHtml(item.getNombre2()).toString().toUpperCase());
            		
            		try {
            			// Image errors are caught on their own so the title still shows;
            			// resource_list is displayed while loading, for an empty URI and on
            			// failure.
            			ImageLoader.getInstance().displayImage(item.getFotoBig(), holder.icon, mOptions);
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
            		
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
                break;
                
            case MELSADEX_ITEM:
            	// After the first Melsadex ad loads, this branch is skipped and the row that holds
            	// it is returned.
            	if (!mMelsadexMostrado)
               {
                    Log.v("***AdManager***", "Melsadex Position -- " + mSectionName + " -- " + mMelsadexPosition);
                    TrackingManager.tagEvent("melsadex", "listado", mSectionName);

                    convertView = inflater.inflate(R.layout.banner_item_list, null);
                    // Kept so calls after a successful load can hand back this same row with its
                    // ad.
                    mMelsadexView = convertView;
                    holder.melsadex = (InReadAdView) convertView.findViewById(R.id.adview);
                    // PUBLI_KEY_MELSADEX must be a numeric string or parseInt throws here.
                    holder.melsadex.setPid(Integer.parseInt(Constants.PUBLI_KEY_MELSADEX));
                    // Only a successful load changes state; on failure the flag stays false, so
                    // the next getView for this position inflates and loads a new ad.
                    holder.melsadex.setListener(new MelsadexListener()
                    {
                        @Override
                        public void onAdFailedToLoad (AdFailedReason adFailedReason) {

                        }

                        @Override
                        public void onAdLoaded (float height) {
                            mMelsadexMostrado = true;
                        }

                        @Override
                        public void onAdDisplayed () {

                        }

                        @Override
                        public void closeAd () {

                        }

                        @Override
                        public void onError (String errorCode) {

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
	 * Returns MELSADEX_ITEM, BANNER_ITEM or LIST_ITEM by a linear scan of listBanner: with
	 * listBanner {3, 8} and mMelsadexPosition 5, position 8 gives BANNER_ITEM, 5 gives
	 * MELSADEX_ITEM and 4 gives LIST_ITEM.
	 */
	@Override
    public int getItemViewType(int position) {
		
		// The Melsadex check comes first, so a banner index equal to mMelsadexPosition renders Melsadex
		// instead.
		if(position == mMelsadexPosition){
			return MELSADEX_ITEM;
		}

		// A null listBanner ends up here and every non-Melsadex row is a list item.
		try {
			for(int pos : listBanner){
				if(pos == position){
					return BANNER_ITEM;
				}
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return LIST_ITEM;
    }
	
	/**
	 * Per-row view references; only the fields matching the row's type are filled.
	 */
	private static class ViewHolder {
		TextView titulo;
		TextView seccion;
		ImageView icon;
		LinearLayout publi;
		InReadAdView melsadex;
	}

	@Override
	public long getItemId(int position) {
		 return 0;
	}
	
	/**
	 * Clears the row's ad container, builds a new PublisherAdView with AdManager's sizes and loads
	 * it with targeting that includes the banner's ordinal; the listener fills the container,
	 * caches the view and logs each event.
	 */
	public void adRequest( View view, final ViewHolder holder, final int position ) {
		
		final LinearLayout layout = (LinearLayout) view.findViewById(R.id.publiListLayout);
		
		clearView(layout);
		
        try{
	        final PublisherAdView mPublisherAdView = new PublisherAdView( mContext );
	        mPublisherAdView.setAdSizes(AdManager.getAdSizeToCall());
	        
	        // A 1x1 size is the case the else branch treats as a blocked ad: nothing is requested
	        // and the container is cleared.
	        if (!mPublisherAdView.getAdSize().equals(new AdSize(1, 1))) {
				PublisherAdRequest adRequest;
				
				// Both branches set the same three targeting keys; the other branch also passes
				// npa=1 to the AdMob adapter, which requests non-personalized ads.
				if(Constants.PUBLI_PERSONALIZADA){
					adRequest = new PublisherAdRequest.Builder()
					.addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
					.addCustomTargeting(AdManager.KEY_TAG_POS, "listado") 
					.addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(getPosInArray(position)))
					.build();
				} else {
					Bundle extras = new Bundle();
		            extras.putString( "npa", "1" );
	
					adRequest = new PublisherAdRequest.Builder()
					.addNetworkExtrasBundle( AdMobAdapter.class, extras)
					.addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
					.addCustomTargeting(AdManager.KEY_TAG_POS, "listado") 
					.addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(getPosInArray(position)))
					.build();
				}
				
				// Ad unit path is a slash followed by the key, the zone and this adapter's section
				// id, joined without separators.
				mPublisherAdView.setAdUnitId("/" + Constants.PUBLI_KEY+Constants.PUBLI_ZONA+ mSectionId );

				// Start loading the ad in the background.
				mPublisherAdView.loadAd(adRequest);
				
				mPublisherAdView.setAdListener(new AdListener() {

					@Override
			        public void onAdOpened() {
			            Log.v("***AdManager***", "loadDfpBanner() -- onAdOpened() -- " + mSectionName + " -- " + contPubli + " -- " + position);
			        }

			        @Override
			        public void onAdLoaded() {
			        	contPubli ++;
			        	
			        	printLineAds(layout, mPublisherAdView);
			        	
			            Log.v("***AdManager***", "loadDfpBanner() -- onAdLoaded() -- " + mSectionName + " -- " + contPubli + " -- " + position);
			            
			            // -- bloqueo --
			            try{
			            	// Locks this position with the loaded view so getView reuses it until
			            	// bannerLock's timer fires; if this throws, the ad stays shown but is
			            	// not cached.
			            	bannerLock(position, mPublisherAdView);
			            } catch(Exception e){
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
			        	
			        	// holder.publi and layout are found by the same id in the same row, so
			        	// this empties the row when no ad arrives.
			        	if(holder.publi!=null)clearView(layout);
			        	
						Log.v("***AdManager***", "loadDfpBanner() -- onAdFailedToLoad(errorCode - " + errorCode + ") -- "  + mSectionName + " -- " + contPubli + " -- " + position);
					}
				});
			// -- blocked ad --
			} else {
				clearView(layout);
			}
			
        } catch(Exception e){
        	e.printStackTrace();
		}
	}
	
	private void printLineAds(LinearLayout layout, View view) {
		LinearLayout.LayoutParams lineTopParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
    	lineTopParams.setMargins(0, 0, 0, 0);
    	
    	LinearLayout.LayoutParams lineBottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
    	lineBottomParams.setMargins(0, 20, 0, 0);
    	
    	LinearLayout.LayoutParams tv_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    	tv_Params.setMargins(0, 15, 0, 10);
    	
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    	layoutParams.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.item_padding_medium), 0, (int) mContext.getResources().getDimension(R.dimen.item_padding_medium));
    	 
    	// The container is emptied first, so calling this again on the same row does not stack
    	// frames.
    	clearView(layout);
        
		TextView tv_Publi = new TextView(mContext);
    	tv_Publi.setLayoutParams(tv_Params);
    	tv_Publi.setText("PUBLICIDAD");
    	tv_Publi.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
    	tv_Publi.setTextSize(10);
    	tv_Publi.setGravity(Gravity.CENTER_HORIZONTAL);
    	
    	View lineTop = new View(mContext);
    	lineTop.setLayoutParams(lineTopParams);
    	lineTop.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));
    	
    	View lineBottom = new View(mContext);
    	lineBottom.setLayoutParams(lineBottomParams);
    	lineBottom.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));

    	layout.addView(lineTop);
    	layout.addView(tv_Publi);
    	// A view can have only one parent and addView throws otherwise; a cached ad still sitting
    	// in an older row is detached here before being added.
    	if(view.getParent()!=null)((ViewGroup)view.getParent()).removeView(view);
    	layout.addView(view);
    	layout.addView(lineBottom);
    	layout.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
    	layout.setLayoutParams(layoutParams);
	}
	
	/**
	 * Gives the 1-based index of position in listBanner, or 0 when it is not a banner row: with
	 * {3, 8}, position 8 yields 2.
	 */
	private int getPosInArray(int position) {
		for (int i = 0; i < listBanner.length; i++) {
			if(position == listBanner[i])return i+1;
		}
		
		return 0;
	}
	
	/**
	 * Stores the loaded ad for posLock and schedules its removal after
	 * Constants.PUBLI_TIMER_GLOBAL milliseconds; a second load for the same position overwrites
	 * the entry and posts another timer, and the earlier timer still clears it when it fires.
	 */
	private void bannerLock(int posLock, PublisherAdView mPublisherAdView) {
		
		Log.v("***AdManager***", "Bloqueo pos -- " + posLock + " -- " +mSectionName);
		bannerMap.put(posLock, mPublisherAdView);
		
		// A Handler built this way posts to the looper of the calling thread, the one running
		// onAdLoaded.
		Handler handler = new Handler();
		
		Runnable r = new Runnable() {
			
		     @Override
		     public void run() {
		    	 // Writing null rather than removing the key still makes bannerMap.get return
		    	 // null, so getView requests a new ad next time.
		    	 bannerMap.put(posLock, null);
		    	 Log.v("***AdManager***", "Desbloqueo pos -- " + posLock + " -- " + mSectionName);
		     }
		};
		
		handler.postDelayed(r, Constants.PUBLI_TIMER_GLOBAL);
    }
	
	/**
	 * Empties an ad container and resets the margins printLineAds sets to zero; a null layout is
	 * ignored.
	 */
	private void clearView(final LinearLayout layout) {
		
		if(layout!=null){
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(0, 0, 0, 0);
			layout.setLayoutParams(layoutParams);
			
			layout.removeAllViews();
		}
	}
}
