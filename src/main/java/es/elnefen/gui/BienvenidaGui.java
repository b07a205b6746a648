/*
 * Startup activity that runs before the main screen. onCreate counts launches in GDPR preferences
 * and requests consent information, and may show a consent form. Closing that form, a form error,
 * skipping the form or a failed consent update each start ParametrosTask. That task reads
 * parameters in the background, then on the UI thread handles notifications, opens the databases
 * and stores screen metrics. It ends in prepareApp when online or initApp when offline. prepareApp
 * walks through the legal dialog, then the plus dialog, then the start interstitial, and the
 * accept methods re-enter it. Static Constants flags carry state between these steps.
 */
package es.elnefen.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import es.elnefen.ads.AdManager;
import es.elnefen.db.RecetasDBOpenHelper;
import es.elnefen.db.UsuarioDBOpenHelper;
import es.elnefen.gcm.UtilsGCM;
import es.elnefen.legal.LegalDialog;
import es.elnefen.legal.LegalManager;
import es.elnefen.params.ParamsManager;
import es.elnefen.plus.PlusDialog;
import es.elnefen.plus.PlusManager;
import es.elnefen.gui.recetadia.RecetaDiaGui;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.utils.ConnectionManager;
import es.elnefen.utils.MathManager;
import es.briravel.ellegourmet.R;

import java.net.MalformedURLException;
import java.net.URL;

public class BienvenidaGui extends FragmentActivity {

	private Context mContext;
	private SharedPreferences mPreferences;
	/**
	 * Kept as a field because the consent form listener writes GDPR_PERSONALIZED through it long
	 * after onCreate returns.
	 */
	private SharedPreferences.Editor editor;
	private PublisherInterstitialAd mPublisherInterstitialAd;
	/**
	 * Set by loadDfpInterstitial so that a later prepareApp call in this activity does not request
	 * the interstitial again.
	 */
	private boolean mInit = false;
	private ConsentForm form;
	public LegalDialog legalDialog;
	public PlusDialog plusDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bienvenida_gui);
		
		mContext = this;
		mPreferences = getSharedPreferences("preferencias", Context.MODE_PRIVATE);

		// RGPD /////////////////
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("GDPR_PREFERENCES", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		// The counter is read before it is incremented, so the form test uses the pre-launch
		// value. On the very first launch gdprCont is 0.
		final int gdprCont = sharedPreferences.getInt("GDPR_COUNTER", 0);
		boolean gdprPersonalized = sharedPreferences.getBoolean("GDPR_PERSONALIZED", false);
		Log.v("***Consent***", "GDPR_COUNTER: " + gdprCont);
		Log.v("***Consent***", "GDPR_PERSONALIZED: " + gdprPersonalized);
		editor.putInt("GDPR_COUNTER", gdprCont + 1);
		editor.apply();
		
		// The stored choice takes effect at once, so if no form is shown, ad requests follow the
		// earlier answer.
		Constants.PUBLI_PERSONALIZADA = gdprPersonalized;

		ConsentInformation consentInformation = ConsentInformation.getInstance(mContext);
		String[] publisherIds = {ParamsManager.getDfp().getKey()};
		// A final copy is needed because the anonymous listener below reads it.
		final boolean finalGdprPersonalized = gdprPersonalized;
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				Log.v("***Consent***", "consentStatus: " + consentStatus);

				// The form appears only when personalized ads were not accepted earlier and
				// MathManager.esMultiplo accepts gdprCont with PUBLI_GDPR_CONT. Otherwise startup
				// continues straight away.
				if (!finalGdprPersonalized && MathManager.esMultiplo(gdprCont, Constants.PUBLI_GDPR_CONT)) {
					URL privacyUrl = null;
					try {
						privacyUrl = new URL(Constants.PUBLI_GDPR_URL);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					// form is a field because its own listener calls form.show(). It must be
					// assigned before load() below so the loaded callback finds it.
					form = new ConsentForm.Builder(mContext, privacyUrl)
							.withListener(new ConsentFormListener() {
								@Override
								public void onConsentFormLoaded() {
									Log.v("***Consent***", "onConsentFormLoaded()");
									form.show();
								}

								@Override
								public void onConsentFormOpened() {
									Log.v("***Consent***", "onConsentFormOpened()");
								}

								@Override
								public void onConsentFormClosed(
										ConsentStatus consentStatus, Boolean userPrefersAdFree) {
									Log.v("***Consent***", "onConsentFormClosed() - consentStatus:" + consentStatus + ", userPrefersAdFree:" + userPrefersAdFree);
									
									// Any status other than PERSONALIZED, including
									// non-personalized and unknown, is stored as false.
									if (consentStatus == ConsentStatus.PERSONALIZED) {
										Constants.PUBLI_PERSONALIZADA = true;
										editor.putBoolean("GDPR_PERSONALIZED", true);
										editor.apply();
										TrackingManager.tagEvent("gdpr", "personalizada", String.valueOf(gdprCont));
									} else {
										Constants.PUBLI_PERSONALIZADA = false;
										editor.putBoolean("GDPR_PERSONALIZED", false);
										editor.apply();
										TrackingManager.tagEvent("gdpr", "no_personalizada", String.valueOf(gdprCont));
									}

									// Parameters and ads start only after the choice has been
									// saved, so the interstitial request uses the new answer.
									new ParametrosTask().execute();
								}

								@Override
								public void onConsentFormError(String errorDescription) {
									Log.v("***Consent***", "onConsentFormError() - errorDescription: " + errorDescription);

									new ParametrosTask().execute();
								}
							})
							.withPersonalizedAdsOption()
							.withNonPersonalizedAdsOption()
							.build();
					form.load();
				} else {
					new ParametrosTask().execute();
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				Log.v("***Consent***", "onFailedToUpdateConsentInfo() - errorDescription: " + errorDescription);

				new ParametrosTask().execute();
			}
		});
		//////
	}

	/** False when a pending notification shows its content instead of the app. */
	public boolean doNotificacion() {
		UtilsGCM.checkNotification(getIntent());
		UtilsGCM.clearNotifications(this);
		// True when notifications are disabled. Otherwise the result of
		// comprobarRegistroDispositivo decides whether startup continues.
		return !Constants.NOTIFICACION_ENABLED || UtilsGCM.comprobarRegistroDispositivo(this);
	}

	/**
	 * Each call shows at most one step. The legal dialog comes first while LEGAL_MOSTRADO is
	 * false, then the plus dialog, then the interstitial. Example: with both dialogs due, the
	 * first call shows legal, acceptLegal sets the flag and calls back here to show plus, and
	 * acceptPlus then reaches the interstitial.
	 */
	private void prepareApp() {
		// LEGAL
		if (Constants.LEGAL_ENABLED && !Constants.LEGAL_MOSTRADO && LegalManager.showLegal(mContext)) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			legalDialog = LegalDialog.newInstance();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// The dialog is added as a fragment over the activity content and put on the back
			// stack. onBackPressed checks it through the legalDialog field.
			fragmentTransaction.add(android.R.id.content, legalDialog).addToBackStack(null).commit();
		}
		// PLUS
		else if (Constants.PLUS_ENABLED && !Constants.PLUS_MOSTRADO && PlusManager.showPlus(mContext)) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			plusDialog = PlusDialog.newInstance();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.add(android.R.id.content, plusDialog).addToBackStack(null).commit();
		}
		// INICIO (Intersticial)
		else {
			if (!mInit) {
				loadDfpInterstitial(this, "appstar");
			}
		}
	}

	/**
	 * Reached from the offline path, ads disabled, ad closed, ad load failure and the interstitial
	 * timeout. CLEAR_TOP plus finish() means back does not return to this screen.
	 */
	private void initApp() {
		AdManager.resetSizes();
		Intent intent = new Intent(mContext, ElnefenGui.class);
		intent.putExtra("posicion", 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	public void acceptLegal() {
		// Requires that prepareApp already created legalDialog, otherwise this call throws.
		legalDialog.dismiss();
		//LÓGICA DEL MANAGER
		Constants.LEGAL_MOSTRADO = true;
		prepareApp();
	}
	
	public void acceptPlus() {
		// Requires that prepareApp already created plusDialog.
		plusDialog.dismiss();
		//LÓGICA DEL MANAGER
		Constants.PLUS_MOSTRADO = true;
		prepareApp();
	}

	/**
	 * doInBackground reads parameters only when none are loaded yet, so a second run reuses them.
	 * PLUS_ENABLED is checked after setParametros has run.
	 */
	private class ParametrosTask extends AsyncTask<Void, Integer, Void> {

        @Override
		protected Void doInBackground(Void... params) {
			//PARAMETROS
			if(ParamsManager.getParams()==null){
				ParamsManager.readParams();
				ParamsManager.setParametros();
				if(Constants.PLUS_ENABLED){
					PlusManager.configPlus(Constants.PLUS_URL);
				}
			}
			return null;
		}

        @Override
		protected void onPostExecute(Void result) {
			// Once the parameters are read: notifications need Constants.NOTIFICACION_*
			boolean seguir = doNotificacion();
			Datos.initListaLectura();
			// DATA BASE
			Datos.myDbHelper = new RecetasDBOpenHelper(mContext);
			Datos.myDbUsuarioHelper = new UsuarioDBOpenHelper(mContext);
			try {
				String version = null;
				try {
					PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					if (null != packageInfo) {
						version = packageInfo.versionName;
					}
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				// Si cambiamos la versión de la base de datos forzamos la recreación
				String versionNow = mPreferences.getString("versionaplicacion", "");
				int versionBBDD = mPreferences.getInt("version_db", 0);
				// The recipe database is recreated when the stored app version differs or the
				// stored DB schema marker is not VERSION_DB. A null version (package not found) never
				// equals the stored string, so it always forces recreation.
				if (!versionNow.equals(version) || versionBBDD != RecetasDBOpenHelper.VERSION_DB) {
					// true forces the recipe database to be recreated.
					Datos.myDbHelper.createDataBase(true);
				} else {
					Datos.myDbHelper.createDataBase(false);
				}
				Datos.myDbUsuarioHelper.createDataBase();
				// Receta del día y fecha de hoy en "preferencias", que leen ElnefenGui y RecetaDiaGui
				RecetaDiaGui.guardarRecetaDia(mContext);
	        }catch (Exception e){
	        	// Any database exception is only printed here and startup continues.
	        	e.printStackTrace();
	        }
	        //TAMMAÑO DE PANTALLA
	        DisplayMetrics metrics = new DisplayMetrics();
			// Screen size is taken from the default display of this activity's window.
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			//*********METRICAS DE PANTALLA**************
			float ratioMetrica = metrics.density;
			int widthPixels = metrics.widthPixels;
			int heightPixels = metrics.heightPixels;
			//SE GUARDAN DATOS DE PANTALLA
			Constants.densityDisplay=ratioMetrica;
			Constants.widthDisplay=widthPixels;
			Constants.heightDisplay=heightPixels;
			//INTENT
			if (!seguir) {
				return;
			}
			// Offline, the legal and plus dialogs and the interstitial are all skipped and the
			// main screen opens after the error call.
			if(ConnectionManager.isOnline()){
				prepareApp();
			}
			else{
				ConnectionManager.error();
				initApp();
			}
		}
	}
	
	/**
	 * mInit is set first, so even a failed or disabled attempt blocks a repeat from prepareApp.
	 * With PUBLI_ENABLED false it goes directly to initApp. Any exception is only logged, and the
	 * app is then not launched from here.
	 */
	public void loadDfpInterstitial(Activity activity, String tam) {
		try {
	        mInit=true;
			if(Constants.PUBLI_ENABLED){
				Log.v("***AdManager***", "loadDfpInterstitial("+activity+", "+tam+")");
				mPublisherInterstitialAd = new PublisherInterstitialAd(activity);
				PublisherAdRequest request;
				if(Constants.PUBLI_PERSONALIZADA) {
					request = new PublisherAdRequest.Builder()
							.addCustomTargeting(AdManager.KEY_TAG_TYPE, "ext")
							.addCustomTargeting(AdManager.KEY_TAG_POS, "inicio").build();
				}
				else{
					Bundle extras = new Bundle();
					// npa="1" in the AdMob network extras is the Google Mobile Ads way to request
					// non-personalized ads. It is sent only when personalized ads were not
					// accepted.
					extras.putString("npa", "1");
					request = new PublisherAdRequest.Builder()
							.addNetworkExtrasBundle(AdMobAdapter.class, extras)
							.addCustomTargeting(AdManager.KEY_TAG_TYPE, "ext")
							.addCustomTargeting(AdManager.KEY_TAG_POS, "inicio").build();
				}
				// The ad unit path is "/", then PUBLI_KEY, then PUBLI_ZONA, then the size tag.
				// With tam "appstar" the path ends in "appstar".
				String idAdUnit = "/" + Constants.PUBLI_KEY + Constants.PUBLI_ZONA + tam;
				mPublisherInterstitialAd.setAdUnitId(idAdUnit);
				mPublisherInterstitialAd.loadAd(request);
				// Right after loadAd the ad is normally not ready yet. The usual show happens in
				// onAdLoaded.
				if(mPublisherInterstitialAd.isLoaded()){
					mPublisherInterstitialAd.show();
				}	
				final Handler handler = new Handler();
				final Runnable runnable = new Runnable(){
			        public void run(){
			        	// Timeout check after PUBLI_INTER_KILL ms. A finished, loaded ad keeps the
			        	// screen waiting on the ad callbacks. Otherwise the ad is dropped and the
			        	// app starts without it.
			        	if(mPublisherInterstitialAd.isLoaded() && !mPublisherInterstitialAd.isLoading()) {
		        			return;
		        		}
		        		else {
		            		mPublisherInterstitialAd = null;
		            		initApp();
		        		}
			        }
			    };
			    handler.postDelayed(runnable, Constants.PUBLI_INTER_KILL);
        		// The listener is set after loadAd, and every outcome cancels the timeout so
        		// initApp is not called twice by the timer and a callback. Once the timeout has run,
        		// mPublisherInterstitialAd is null and a late callback does not run initApp again.
        		mPublisherInterstitialAd.setAdListener(new AdListener() {
	 				public void onAdLoaded() {
	 					Log.v("***AdManager***", "loadDfpInterstitial() -- onAdLoaded() ");
	 					if (mPublisherInterstitialAd != null) {
	 						mPublisherInterstitialAd.show();
	 					}
		   				handler.removeCallbacks(runnable);
	 				}
	 				public void onAdClosed() {
	 					Log.v("***AdManager***", "loadDfpInterstitial() -- onAdClosed() ");
	 					AdManager.initTimerGlobal();
	 					if (mPublisherInterstitialAd != null) {
	 						initApp();
	 					}
		   				handler.removeCallbacks(runnable);
	 				}
	           		public void onAdFailedToLoad(int i) {
						Log.v("***AdManager***", "loadDfpInterstitial() -- onAdFailedToLoad(errorCode - "+i+") ");
	           			if (mPublisherInterstitialAd != null) {
	           				initApp();
	           			}
		   				handler.removeCallbacks(runnable);
	           		}
	           		// Opening the ad or leaving the app through it cancels the timeout, so the
	           		// main screen is not launched underneath the ad.
	           		public void onAdLeftApplication() {
	           			Log.v("***AdManager***", "loadDfpInterstitial() -- onAdLeftApplication() ");
	           			handler.removeCallbacks(runnable);
	           		}
	           		public void onAdOpened() {
	           			Log.v("***AdManager***", "loadDfpInterstitial() -- onAdOpened() ");
	           			handler.removeCallbacks(runnable);
	           		}
	        	});
			}
			else{
				initApp();
			}
		} catch (Exception e) {
			Log.v("***AdManager***", "EXCEPTION - loadDfpInterstitial("+activity+", "+tam+")");
			e.printStackTrace();
		}
	}

	@Override
    public void onBackPressed(){
		// Back never runs the default handling here. It only accepts a visible dialog, which moves
		// prepareApp to its next step.
		if(legalDialog!=null) {
			if (legalDialog.isVisible()) {
				acceptLegal();
			}
		}
		if(plusDialog!=null) {
			if (plusDialog.isVisible()) {
				acceptPlus();
			}
		}
		return;
	}
}
