/*
 * Shows one recipe's detail and places one ad slot inside it. onCreateView reads the recipe id,
 * section and position from the arguments and loads the recipe from RecetasDB at once. It starts
 * RecetaTask only when its position matches the host activity's current position, and that task
 * calls loadReceta on the UI thread. loadReceta fills the views and then calls addAd, which hands
 * an AdObject to AdTask to request either a Melsadex ad or a DFP banner. A DFP banner is built by
 * adRequest and, once it loads, is framed by printLineAds. mLockMelsadex is shared by addAd and
 * the Melsadex failure callback.
 */
package es.elnefen.gui.recetas;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import es.elnefen.ads.AdManager;
import es.elnefen.db.RecetasDB;
import es.elnefen.model.recetas.Receta;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.briravel.ellegourmet.R;

import tv.melsadex.sdk.android.AdFailedReason;
import tv.melsadex.sdk.android.InReadAdView;
import tv.melsadex.sdk.android.MelsadexListener;

public class RecetaDetailFragment extends Fragment {

	/**
	 * Root view inflated in onCreateView. loadReceta finds every widget through it, so loadReceta
	 * only works after onCreateView has run.
	 */
	private View mView;

	/**
	 * Stays null when the database read throws. loadReceta then fails inside its own try and
	 * leaves the views unfilled.
	 */
	private Receta mReceta;
	private int mIdReceta;
	/**
	 * Compared with the host activity's mPosicion to decide whether this instance loads its
	 * content on creation.
	 */
	private int mPosicion;
	/**
	 * Read as a string argument and used both in the DFP ad unit id and as the tracking label.
	 */
	private String mIdSeccion;
	private DisplayImageOptions mOptionsBig;

	private LinearLayout mPubliContainer;
	private boolean mLockMelsadex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = inflater.inflate(R.layout.receta_detail_fragment, container, false);
		Context context = getContext();

		Bundle argumentos = getArguments();
		if (argumentos != null){
			// Bundle.getInt gives 0 for a missing key and getString gives null, so missing
			// arguments become recipe 0 and a null section.
			mIdReceta = argumentos.getInt("id_receta");
			mIdSeccion = argumentos.getString("id_seccion");
            mPosicion = argumentos.getInt("posicion");
		}

		// The same placeholder drawable is used while loading, for an empty URI and on failure.
		// Images are cached in memory and on disk and scaled to exactly fit the view.
		mOptionsBig = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.resource_big)
				.showImageForEmptyUri(R.drawable.resource_big)
				.showImageOnFail(R.drawable.resource_big)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();

		// Runs during onCreateView rather than in RecetaTask. Any exception is only printed, which
		// leaves mReceta null.
		try {
			RecetasDB recetasDB = new RecetasDB();
			mReceta = recetasDB.getReceta(context, mIdReceta);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mPubliContainer = (LinearLayout) mView.findViewById(R.id.publiContainer);

        // The cast assumes the host is RecetaDetailActivity. Instances at any other position get
        // no content here; loadReceta is public and can be called later.
        if (((RecetaDetailActivity) getActivity()).mPosicion == mPosicion){
            new RecetaTask().execute();
        }

		return mView;
	}

	/**
	 * Carries the ad type (0 DFP, 1 Melsadex), the layout to fill and the requested size into AdTask.
	 */
	private class AdObject{

		int tipo;
		ViewGroup layout;
		AdSize adSize;

		AdObject (int tipo, ViewGroup layout, AdSize adSize){
			this.tipo = tipo;
			this.layout = layout;
			this.adSize = adSize;
		}

	}

	/***
	 * AdTask carga la publi según su tipo: 0 banner DFP, 1 Melsadex
	 *
	 */
	private class AdTask extends AsyncTask<AdObject, Object, AdObject> {

		@Override
		protected AdObject doInBackground(AdObject... params) {
			// The object is passed through unchanged. The task only defers the ad request to
			// onPostExecute on the UI thread.
			return params[0];
		}

		@Override
		protected void onPostExecute(final AdObject result) {

			// tipo 0 requests a DFP banner and tipo 1 requests Melsadex. Any other value does
			// nothing.
			if (result.tipo == 0){
				try{
					adRequest(result.layout, result.adSize);
				} catch(Exception ex){
					ex.printStackTrace();
				}
			}
			if (result.tipo == 1){
				try {
					InReadAdView adView = (InReadAdView) result.layout.findViewById(R.id.adview);
					// A key that is not numeric makes parseInt throw. The catch below then
					// swallows it, so this slot gets no Melsadex ad and no DFP fallback.
					adView.setPid(Integer.parseInt(Constants.PUBLI_KEY_MELSADEX));
					adView.load();

					// Si Melsadex falla se pide un banner DFP en su lugar
					adView.setListener(new MelsadexListener() {
						@Override
						public void onAdLoaded(float duration) {}

						@Override
						public void onAdFailedToLoad(AdFailedReason reason){
							// On Melsadex failure the same layout is filled with a DFP banner of the
							// same size. Setting the lock also keeps later calls off Melsadex.
							mLockMelsadex = true;
							adRequest(result.layout, result.adSize);
						}

						@Override
						public void onAdDisplayed() {}

						@Override
						public void closeAd() {}

						@Override
						public void onError(String message) {}
						});

					// The event is logged when the request is made, not when the ad loads.
					TrackingManager.tagEvent("melsadex", "detalle", mIdSeccion);
					// Once Melsadex has been requested, the lock makes later addAd calls request a
					// DFP banner instead. Nothing in this class clears the lock, so Melsadex is tried
					// at most once per fragment instance.
					mLockMelsadex = true;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void addAd(){

	    try{
	    	if (Constants.PUBLI_ARRAY){
                // Melsadex is used only when the first configured size contains "t" and Melsadex has not
                // been locked. Otherwise a DFP banner is requested.
                if (Constants.PUBLI_SIZES[0].contains("t") && !mLockMelsadex){
                    // The frame is inflated with no parent and attached right after the task is
                    // queued. By the time onPostExecute looks up R.id.adview in it, the frame
                    // already sits in the container.
                    FrameLayout layout = (FrameLayout) View.inflate(getContext(), R.layout.banner_item_web, null);
                    new AdTask().execute(new AdObject(1, layout, AdManager.getAdSizeToCall()));
                    mPubliContainer.addView(layout);
                } else {
                    // The DFP path adds the plain banner_item layout now. adRequest replaces its
                    // contents only if a banner loads.
                    LinearLayout layout = (LinearLayout) View.inflate(getContext(), R.layout.banner_item, null);
                    new AdTask().execute(new AdObject(0, layout, AdManager.getAdSizeToCall()));
                    mPubliContainer.addView(layout);
                }
            }

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void loadReceta() {

		try {

			TextView titulo = (TextView) mView.findViewById(R.id.recetaTitle);
			ImageView imagen = (ImageView) mView.findViewById(R.id.recetaImage);

			TextView nPersonas = (TextView) mView.findViewById(R.id.n_personas);
			TextView dificultad = (TextView) mView.findViewById(R.id.dificultad);
			TextView calorias = (TextView) mView.findViewById(R.id.calorias);
			TextView tiempo = (TextView) mView.findViewById(R.id.tiempo);
			TextView ingredientes = (TextView) mView.findViewById(R.id.ingredientesText);
			TextView preparacion = (TextView) mView.findViewById(R.id.preparacionText);

			// The title is uppercased in full, so capitalize leaves it as it is.
			titulo.setText(capitalize(mReceta.getNombre1().toUpperCase()));
			ImageLoader.getInstance().displayImage(mReceta.getFotoBig(), imagen, mOptionsBig);

			// With zero calories the view is hidden but still keeps its space, because INVISIBLE
			// is used rather than GONE. Its text is still set below.
			if (mReceta.getCalorias() == 0) {
				calorias.setVisibility(View.INVISIBLE);
			}

			// Each field defaults to "". The literal text "null" is stripped, and a getter that
			// returns null throws inside its own try, so the field stays empty.
			String n_personas = "";
			try {
			n_personas = mReceta.getN_personas().replace("null", "");
			} catch (Exception e) { e.printStackTrace(); }
			String dificultad_ = "";
			try {
			dificultad_ = mReceta.getDificultad().replace("null", "");
			} catch (Exception e) { e.printStackTrace(); }
			String calorias_ = "";
			try {
			calorias_ = String.valueOf(mReceta.getCalorias()).replace("null", "");
			} catch (Exception e) { e.printStackTrace(); }
			String tiempo_ = "";
			try {
			tiempo_ = mReceta.getTiempo_c().replace("null", "");
			} catch(Exception e) { e.printStackTrace(); }

			nPersonas.setText(n_personas + "");
			dificultad.setText(dificultad_ + "");
			calorias.setText(calorias_ + "");
			tiempo.setText(tiempo_ + "");

			StringBuffer listaIngredientes = new StringBuffer();

			// "null" is removed before lowercasing, so only the lowercase word is stripped.
			// Example: "SAL null" becomes "SAL ", then "sal ", then "Sal ". "SAL NULL" would end
			// as "Sal null".
			for (int i = 0; i < mReceta.getIngredientes().size(); i++) {
				listaIngredientes.append(capitalize(mReceta.getIngrediente(i).replace("null", "").toLowerCase()));
				listaIngredientes.append("\n");
			}

			ingredientes.setText(listaIngredientes);

			// The ad is added only if every step above succeeded. An exception earlier skips both
			// the ad and the description.
			addAd();

			// Two line breaks are inserted before the step markers "2." through "5." (not inside a
			// number such as 12. or 2.5) so that those steps show as separate paragraphs once
			// rendered as HTML. Step 1 and steps from 6 on get no break.
			String texto = mReceta.getDescripcion().replaceAll("(?<![0-9])([2-5])\\.(?![0-9])", "<br><br>$1.");
			preparacion.setText(Html.fromHtml(texto));

		} catch (Exception e) { e.printStackTrace(); }

	}

	public void adRequest(final ViewGroup layout, AdSize size) {
		try {
			// A new banner view is created on each call, and it holds no reference to any earlier
			// one.
			final PublisherAdView mPublisherAdView = new PublisherAdView(getActivity());
			mPublisherAdView.setAdSizes(size);

			PublisherAdRequest request;

			// When personalization is off, the "npa"="1" extra for the AdMob adapter asks for
			// non-personalized ads. Both branches send the same two targeting keys.
			if (Constants.PUBLI_PERSONALIZADA){
                request = new PublisherAdRequest.Builder()
                        .addCustomTargeting(AdManager.KEY_TAG_TYPE,"int")
						.addCustomTargeting(AdManager.KEY_TAG_POS,"detalle")
                        .build();
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                request = new PublisherAdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .addCustomTargeting(AdManager.KEY_TAG_TYPE,"int")
						.addCustomTargeting(AdManager.KEY_TAG_POS,"detalle")
						.build();
            }

			// The ad unit path is "/" followed by the key, the zone and the section id, joined
			// with no separators.
			mPublisherAdView.setAdUnitId("/"+ Constants.PUBLI_KEY + Constants.PUBLI_ZONA + mIdSeccion);

			mPublisherAdView.loadAd(request);

			// The listener is set after loadAd. Only a successful load changes the layout; on
			// failure the inflated placeholder layout stays as it was.
			mPublisherAdView.setAdListener(new AdListener() {
			    @Override
			    public void onAdLoaded() {
			        try {
						printLineAds(layout, mPublisherAdView);
				    } catch (Exception e) {
						e.printStackTrace();
					}
			    }

			    @Override
			    public void onAdFailedToLoad(int errorCode) {}

			    @Override
			    public void onAdOpened() {}

			    @Override
			    public void onAdLeftApplication() {}

			    @Override
			    public void onAdClosed() {}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the given layout as a top line, a "PUBLICIDAD" label, the ad view and a bottom
	 * line. It then sets the background and margins. Bad colour strings make parseColor throw,
	 * which is caught and leaves the layout partly built.
	 */
	public void printLineAds(ViewGroup layout, View view){
		try {

			LinearLayout.LayoutParams lineaSeparador = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
			lineaSeparador.setMargins(0, 0, 0, 0);

			LinearLayout.LayoutParams lineaSeparador2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
			lineaSeparador2.setMargins(0, 20, 0, 0);

			LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params4.setMargins(0, 15, 0, 10);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(0,
			(int) getContext().getResources().getDimension(R.dimen.item_padding_medium), 0,
			(int) getContext().getResources().getDimension(R.dimen.item_padding_medium));

			// Clears the placeholder children inflated from banner_item before the framed ad is
			// added.
			layout.removeAllViewsInLayout();

			TextView textView = new TextView(getContext());
			textView.setLayoutParams(params4);
			textView.setText("PUBLICIDAD");
			textView.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
			textView.setTextSize(10);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);

			View view1 = new View(getContext());
			view1.setLayoutParams(lineaSeparador);
			view1.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));

			View view2 = new View(getContext());
			view2.setLayoutParams(lineaSeparador2);
			view2.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));

			layout.addView(view1);
			layout.addView(textView);

			// A view can have only one parent, and addView throws if it already has one. So the ad
			// is detached from any earlier parent first.
			if (view.getParent() != null) {
				((ViewGroup)view.getParent()).removeView(view);
			}
			layout.addView(view);

			layout.addView(view2);

			layout.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
			layout.setLayoutParams(layoutParams);
    	} catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Does no background work. It only posts loadReceta to run after onCreateView has returned.
	 */
	private class RecetaTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			loadReceta();
		}
	}

	/**
	 * Uppercases only the first character, e.g. "aceite" becomes "Aceite". An empty string comes
	 * back unchanged, and null throws.
	 */
	private String capitalize(final String line) {
		if (line.isEmpty()) {
			return line;
		}
		return Character.toUpperCase(line.charAt(0)) + line.substring(1);
	}
}
