package es.elnefen.legal;

import android.content.Context;
import android.content.SharedPreferences;

import es.elnefen.statics.Constants;

/**
 * Decides whether the legal text has to be accepted again, based on the stored URL and app version
 * code.
 */
public class LegalManager {

	private final static String LEGAL_TAG = "LegalPreferences";
	private static final String VERSION_TAG = "LegalVersion";
	private static final String URL_TAG = "LegalUrl";
	private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
	/**
	 * Once set to true, this is never set back to false, so later calls in the same process keep
	 * returning true.
	 */
	private static boolean MOSTRAR;
	
	/** Devuelve si se debe mostrar o no el legal */
	public static boolean showLegal(Context context){
		preferences = context.getSharedPreferences(LEGAL_TAG, Context.MODE_PRIVATE);
		editor = preferences.edit();
		
		// Revisa URL Legal, si es distinta o es el primer inicio se debe aceptar
		updateUrl();
		
		// Revisa version, en caso de ser el primer acceso o se ha actualizado, se aceptan de nuevo
		updateVersion(context);
		
		// Guardo nuevas preferencias
		editor.apply();
		
		// Both checks always run and are saved in one apply, so the URL and version are stored as
		// seen even before the user accepts.
		return MOSTRAR;
	}
	
	private static void updateUrl(){		
		try {
			String oldUrl = preferences.getString(URL_TAG, "");
            String newUrl = Constants.LEGAL_URL;
			// On first run the stored URL is "", so any configured URL differs and acceptance is
			// required.
			if(!oldUrl.equalsIgnoreCase(newUrl)){
				// Actualiza URL
				editor.putString(URL_TAG, newUrl);

				MOSTRAR = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void updateVersion(Context context){
		try {
			// With no stored value 0 is used, so the first run always counts as a version change.
			int oldVersion = preferences.getInt(VERSION_TAG, 0);
            int newVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

			if(oldVersion != newVersion){
				// Actualiza versión
				editor.putInt(VERSION_TAG, newVersion);

				MOSTRAR = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
