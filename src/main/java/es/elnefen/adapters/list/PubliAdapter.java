/*
 * Shows a list of recipes in which chosen positions become ad banner rows, loaded through Google
 * Ad Manager publisher ad views. The constructor works out which positions are banners, and
 * getItemViewType reads that to split rows into two view types. getView inflates or recycles each
 * type; banner rows either request a new ad or reuse a loaded one kept in bannerMap. A loaded ad
 * stays in bannerMap until a timer clears its entry, which makes the next bind of that row request
 * a fresh ad. A row is only loaded or refilled while the adapter's section is the one ElnefenGui
 * marks as current.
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
import android.widget.ArrayAdapter;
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

import es.elnefen.gui.ElnefenGui;
import es.elnefen.model.publi.Extra;
import es.elnefen.model.recetas.Receta;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Constants;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PubliAdapter extends ArrayAdapter<Receta> {
	
	private Context mContext;
	private ArrayList<Receta> mItems;
	private DisplayImageOptions mOptions;
	private static final int TYPE_MAX_COUNT = 2;
	private static final int BANNER_ITEM = 0;
	private static final int LIST_ITEM = 1;
	/**
	 * Maps a row position to the ad view last loaded for it; a null value or a missing key both
	 * mean a new request is needed.
	 */
	private HashMap<Integer, PublisherAdView> bannerMap;
	/**
	 * Counts ads loaded by this adapter; it appears only in log lines.
	 */
	private int contPubli;
	private String mSectionId;
	private String mSectionName;
	/**
	 * Positions that get a banner row. Slots not filled by the constructor loop hold -1, which is
	 * no position.
	 */
	private int[] listBanner;
	
	public PubliAdapter(Context context, int textViewResourceId,ArrayList<Receta> recetas, String sectionID,String sectionName,ArrayList<Extra> listaExtras) {
		super(context, textViewResourceId, recetas);
		this.mItems = recetas;
		this.mContext = context;
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.resource_list).cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY).build();
		mSectionId = sectionID;
		mSectionName = sectionName;
		contPubli=0;
		
		bannerMap = new HashMap<Integer, PublisherAdView>();
		// Integer.valueOf throws on non-numeric text, and a step of zero makes the division below
		// throw ArithmeticException.
		int pasoBanner = Integer.valueOf(Constants.PUBLI_BANNER_RECETAS[1]);
		// Sized as one slot per step plus one, e.g. 10 recipes with a step of 4 give 10/4+1 = 3
		// slots.
		listBanner = new int[mItems.size()/pasoBanner +1];
		Arrays.fill(listBanner, -1);
		int cont = 0;
		//Cargar en un array las posiciones de los banners
		for(int i  = 0; i < mItems.size(); i++){
			if(i == Integer.valueOf(Constants.PUBLI_BANNER_RECETAS[0]) ){
				listBanner[cont] = i;
				cont++;
			}
		}
		
	}
	
	/**
	 * Caches the child views of an inflated row in its tag so recycled rows skip findViewById;
	 * publi is set only for banner rows.
	 */
	private static class ViewHolder {
		TextView titulo;
		ImageView icon;
		LinearLayout publi;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// The recipe is fetched for banner rows too, but it is only drawn for list rows.
		Receta item = mItems.get(position);
		int type = getItemViewType(position);
		// A recycled convertView always has the same view type as this position, because
		// getViewTypeCount and getItemViewType tell the list to reuse rows only within a type.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (type) {
			case BANNER_ITEM:
					try {
						convertView = inflater.inflate(R.layout.publi_banner_item, null);
						holder.titulo = (TextView) convertView.findViewById(R.id.text);
						holder.icon = (ImageView) convertView.findViewById(R.id.image);
						holder.publi = (LinearLayout) convertView.findViewById(R.id.linearItem);
						//Lanzar el adRequest cuando no hay un banner registrado en esa posicion
						if(Constants.PUBLI_ARRAY && ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mSectionId) && bannerMap.get(position) == null){
							adRequest(convertView,holder,position);
						}
					}
				 catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case LIST_ITEM:
					try {
						convertView = inflater.inflate(R.layout.lista_item_publi, null);
						holder.titulo = (TextView) convertView.findViewById(R.id.text);
						holder.icon = (ImageView) convertView.findViewById(R.id.image);
							}
					 catch (Exception e) {
						e.printStackTrace();
					}
				break;
			}
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
			
			//Logica para modificar el contenido de un banner antiguo al realizar scrolling
			if(type == BANNER_ITEM){
				try{
					if (holder.publi != null){
						if(Constants.PUBLI_ARRAY && ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mSectionId)){
							if(bannerMap.get(position) == null){
								adRequest(convertView,holder,position);
							}else{
								// printLineAds detaches the cached ad view from its old row before
								// adding it here.
								holder.publi.removeAllViewsInLayout();
								printLineAds(holder.publi,bannerMap.get(position));
	                			}
						}else{
							// Ads are off here or the section is not current, and nothing is
							// cached, so the container is cleared and set to fill the row.
							if(bannerMap.get(position) == null){
								LinearLayout.LayoutParams mParamsAds = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
								mParamsAds.setMargins(0,0,0,0);
								holder.publi.setLayoutParams(mParamsAds);
								holder.publi.removeAllViews();
							}else{
								holder.publi.removeAllViewsInLayout();
								printLineAds(holder.publi,bannerMap.get(position));
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			
		} 
		
		// Only list rows get a background, title and image; banner rows show just their ad
		// container.
		if (type != BANNER_ITEM) {
			convertView.setBackgroundColor(Color.parseColor(ParamsManager.getDfp().getBgColor()));
			// The image URL is rebuilt on every bind as the section's extra-image base plus the
			// recipe id plus ".jpg", overwriting whatever fotoBig held.
			item.setFotoBig(ParamsManager.getSection(mSectionId).getPubliSection().getUrlImageExtra() + item.getId()	+ ".jpg");

			holder.titulo.setText(Html.fromHtml(item.getNombre1()).toString().toUpperCase());

			try{
				ImageLoader.getInstance().displayImage(item.getFotoBig(),holder.icon, mOptions);
			}catch(Exception e){
				e.printStackTrace();	}
		}

		return convertView;
	}
	/**
	 * Lanza la peticion de publicidad para la posicion indicada y la pinta
	 * en el layout de publicidad del item cuando se carga.
	 * @param root
	 * @param holder
	 * @param position
	 */
	
	public void adRequest(View root,ViewHolder holder, final int position){
		// The ad goes into publiListLayout, found from the row root, so that is where the ad is
		// drawn and cleared, not holder.publi.
		final LinearLayout linea = (LinearLayout) root.findViewById(R.id.publiListLayout);
		linea.removeAllViewsInLayout();
		try{
			
			final PublisherAdView mPublisherAdView = new PublisherAdView(this.mContext);
			mPublisherAdView.setAdSizes(es.elnefen.ads.AdManager.getAdSizeToCall());
		
			// If the size chosen by AdManager is 1x1, no request is made and the else branch
			// collapses the container.
			if(!mPublisherAdView.getAdSize().equals(new AdSize(1,1))){
				
				PublisherAdRequest request = null;
				
				if(Constants.PUBLI_PERSONALIZADA){
					request = new PublisherAdRequest.Builder()
							.addCustomTargeting(es.elnefen.ads.AdManager.KEY_TAG_TYPE,
									"int")
							.addCustomTargeting(
									es.elnefen.ads.AdManager.KEY_TAG_POS, "listado")
							.addCustomTargeting(es.elnefen.ads.AdManager.KEY_TAG_LIST,
									String.valueOf(getPosInArray(position))).build();
					
				}else{
					// With personalised ads turned off, the AdMob network extra "npa"="1" asks for
					// non-personalised ads; the targeting keys match the other branch.
					Bundle extras = new Bundle();
					extras.putString("npa", "1");
					
					request = new PublisherAdRequest.Builder()
							.addNetworkExtrasBundle(AdMobAdapter.class,extras)
							.addCustomTargeting(es.elnefen.ads.AdManager.KEY_TAG_TYPE,
									"int")
							.addCustomTargeting(
									es.elnefen.ads.AdManager.KEY_TAG_POS, "listado")
							.addCustomTargeting(es.elnefen.ads.AdManager.KEY_TAG_LIST,
									String.valueOf(getPosInArray(position))).build();
					
					
				}
				
				// The ad unit path is "/" followed by the key, the zone and this adapter's section
				// id joined with no separator.
				mPublisherAdView.setAdUnitId("/" + Constants.PUBLI_KEY + Constants.PUBLI_ZONA + this.mSectionId);
				mPublisherAdView.loadAd(request);
				mPublisherAdView.setAdListener(new AdListener() {

						@Override
						public void onAdOpened() {
							Log.v("***AdManager***","loadDfpBanner() -- onAdOpened() -- " + mSectionName + " -- "	+ contPubli + " -- " + position);
	
						}

						@Override
						public void onAdLoaded() {
							contPubli++;
							printLineAds(linea,mPublisherAdView);
							Log.v("***AdManager***","loadDfpBanner() -- onAdLoaded() -- " + mSectionName	+ " -- " + contPubli + " -- " + position);
							try{
								bannerLock(position,mPublisherAdView);
							}catch(Exception e){
								e.printStackTrace();
							}
						}

						@Override
						public void onAdClosed() {
							Log.v("***AdManager***","loadDfpBanner() -- onAdClosed() -- " + mSectionName	+ " -- " + contPubli + " -- " + position);
						}

						@Override
						public void onAdLeftApplication() {
							Log.v("***AdManager***","loadDfpBanner() -- onAdLeftApplication() -- " + mSectionName	+ " -- " + contPubli + " -- " + position);

						}

						@Override
						public void onAdFailedToLoad(int errorCode) {

							if (holder.publi != null) {
								linea.removeAllViews();
							}
							Log.v("***AdManager***", "loadDfpBanner() -- onAdFailedToLoad(errorCode - "
											+ errorCode + ") -- "
											+ mSectionName + " -- " + contPubli + " -- "
											+ position);
						}
					});
				
			}else{
				LinearLayout.LayoutParams mParamsAds = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				mParamsAds.setMargins(0,0,0,0);
				linea.setLayoutParams(mParamsAds);
				linea.removeAllViews();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Metodo auxiliar que inserta las publis con formato en el listView row
	 * @param linea
	 * @param adView
	 */
	private void printLineAds(LinearLayout linea,View adView){
		LinearLayout.LayoutParams mParamsView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,2);
		mParamsView.setMargins(0,0,0,0);
		LinearLayout.LayoutParams mParamsView2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,2);
		mParamsView2.setMargins(0,20,0,0);
		LinearLayout.LayoutParams mParamsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		mParamsText.setMargins(0,15,0,10);
		linea.removeAllViewsInLayout();
		TextView texto = new TextView(mContext);
		texto.setLayoutParams(mParamsText);
		texto.setText("PUBLICIDAD");
		texto.setTextColor(Color.GRAY);
		texto.setTextSize(10);
		texto.setGravity(Gravity.CENTER_HORIZONTAL);
		View linea2 = new View(mContext);
		linea2.setLayoutParams(mParamsView);
		linea2.setBackgroundColor(Color.LTGRAY);
		View linea3 = new View(mContext);
		linea3.setLayoutParams(mParamsView2);
		linea3.setBackgroundColor(Color.LTGRAY);
		linea.addView(linea2);
		linea.addView(texto);
		// A view can have only one parent, so a cached ad is detached from its previous row
		// before it is added here; otherwise addView throws.
		if(adView.getParent()!=null)((ViewGroup)adView.getParent()).removeView(adView);
		linea.addView(adView);
		linea.addView(linea3);
		linea.setBackgroundResource(R.color.gris_publi);

	}
	/**
	 * Devuelve la posicion (empezando en 1) del item en el array de banners,
	 * o 0 si no esta en el array
	 */
	private int getPosInArray(int pos) {
		for (int i = 0; i < listBanner.length; i++) {
			if (pos == listBanner[i]) {
				return i + 1;
			}
		}
		return 0;
	}
	/**
	 * Realizamos el bloqueo de la peticion de publicidad
	 * hacer un remove pasado x segundos
	 */
	private void bannerLock(final int posLock,final PublisherAdView mAdview) {
		Log.v("***AdManager***", "Bloqueo pos -- " + posLock
				+ " -- " + mSectionName);

		bannerMap.put(posLock, mAdview);
		// new Handler() binds to the calling thread's Looper, so the delayed reset runs on that
		// thread and needs one there.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				bannerMap.put(posLock, null);
				Log.v("***AdManager***", "Desbloqueo pos -- "
						+ posLock + " -- " + mSectionName);
			}
		}, Constants.PUBLI_TIMER_GLOBAL);

	}
	@Override
	public int getItemViewType(int position) {
		int result = LIST_ITEM;
		if(!Constants.PUBLI_ENABLED){
			return result;
		}
		try{
			//Seleccion por array de banners
			
			if(Constants.PUBLI_BANNER_LIST != null){
				// Any position found in listBanner becomes a banner row.
				for(int i : listBanner ){
					if(i == position)
						result =  BANNER_ITEM;
				}
			}
		}catch(Exception e){
			// Any failure leaves result as LIST_ITEM, so the row is drawn as a recipe.
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
}
