/*
 * Loads the app's remote parameters and exposes them to the rest of the app. readParams fetches
 * JSON from a fixed URL when the device is online and caches the text in shared preferences. It
 * then parses whatever is cached, falling back to a JSON file in the assets if that yields
 * nothing. setParametros copies values from the parsed sections into static fields of Constants.
 * The getters read through getParams, which prefers the instance held by ElleGourmet and reads
 * afresh only while that is null; nothing here stores the result back into ElleGourmet.
 */
package es.elnefen.params;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import es.elnefen.json.JsonManager;
import es.elnefen.params.model.Params;
import es.elnefen.params.model.config.Analytics;
import es.elnefen.params.model.config.ComScore;
import es.elnefen.params.model.config.Config;
import es.elnefen.params.model.config.Contact;
import es.elnefen.params.model.config.Dfp;
import es.elnefen.params.model.config.Image;
import es.elnefen.params.model.config.Legal;
import es.elnefen.params.model.config.Notification;
import es.elnefen.params.model.config.Plus;
import es.elnefen.params.model.sections.Section;
import es.elnefen.statics.Constants;
import es.elnefen.utils.ConnectionManager;
import es.briravel.ellegourmet.ElleGourmet;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ParamsManager
{
	/**
	 * Remote source of the parameters JSON; it is read only when ConnectionManager reports the
	 * device online.
	 */
	private static final String URL_PARAMS = "http://config.example/app/android/recipes/recipes_params_V197C19.json";
	/**
	 * Asset path used when no cached copy parses.
	 */
	private static final String FILE_NAME = "params/ellegourmet_params_embed.json";

	//BEGIN OBTENER PARAMS

	public static Params readParams()
	{
		Params params = null;
		Params paramsRemotos = null;
		Gson gson = new Gson();
		try
		{
			final int CONNECTION_TIMEOUT = 5000;
			final int READ_TIMEOUT = 10000;
			URL baseParams = new URL(URL_PARAMS);
			URLConnection conn = baseParams.openConnection();
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			SharedPreferences.Editor editor = getParamsPreferences().edit();
			// Only an online device overwrites the cache; when offline, the last stored text stays
			// and is parsed below.
			if(ConnectionManager.isOnline()) {
				// If the download throws, apply is skipped and the earlier cached value survives.
				// apply writes to disk in the background but updates the in-memory preferences at
				// once, so the read in finally already sees the new text.
				editor.putString("Params", JsonManager.readJsonFromUrlAsString(URL_PARAMS));
				editor.apply();

			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs even after a failed download. A missing key gives an empty string, which Gson
			// parses to null, and bad JSON throws; in both cases paramsRemotos stays null and the
			// assets copy is used.
			try
			{
				paramsRemotos = gson.fromJson(getParamsPreferences().getString("Params", ""), Params.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if(paramsRemotos != null)
			{
				params = paramsRemotos;
				Log.e("PARAMS", "READ OK");
			}
			else
			{
				params = gson.fromJson(JsonManager.readJsonFromAssets(FILE_NAME), Params.class);
			}
		}
		return params;
	}
	
	/**
	 * Each group sits in its own try, so a missing section (a null from its getter) or a bad value
	 * only stops that group. Fields already assigned in that group keep their new values, and the
	 * later groups still run.
	 */
	public static void setParametros()
	{
		try {
			Constants.WEB_CONTACTO = getContact().getWeb();
			Constants.INFO_CONTACTO = getContact().getInfo();
			Constants.COOKIE_CONTACTO = getContact().getCookies();
		} catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			Constants.PUBLI_ENABLED = getDfp().isEnabled();
			Constants.PUBLI_KEY = getDfp().getKey();
			Constants.PUBLI_KEY_MELSADEX = getDfp().getKeyMelsadex();
			Constants.PUBLI_ZONA = getDfp().getZona();
			// Comma-separated values become arrays, e.g. "a,b" gives {"a","b"}.
			Constants.PUBLI_SIZES = getDfp().getSizes().split(",");
			// Timer values are multiplied by 1000, so 5 becomes 5000.
			Constants.PUBLI_TIMER = getDfp().getTimer() * 1000;
			Constants.PUBLI_FREQ_DETAIL_WEB = getDfp().getFreqDetailWeb();
			Constants.PUBLI_BANNER_RECETAS = getDfp().getBannerRecetas().split(",");

			Constants.PUBLI_TIMER_GLOBAL 	= getDfp().getTimerGlobal() * 1000;
			Constants.PUBLI_INTER_KILL 	= getDfp().getTimerInterKill() * 1000;
			Constants.PUBLI_BANNER_LIST		= getDfp().getBannerListPos().split(",");
			Constants.PUBLI_BG_COLOR		= (getDfp().getBgColor());
			Constants.PUBLI_LINE_COLOR		= (getDfp().getLineColor());
			Constants.PUBLI_TEXT_COLOR		= (getDfp().getTextColor());

            Constants.PUBLI_GDPR_URL 	= getDfp().getGdprUrl();
            Constants.PUBLI_GDPR_CONT 	= getDfp().getGdprCont();

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			Constants.IMAGE_BASE_BIG = getImage().getBaseBig();
			Constants.IMAGE_BASE_BIG_EXT = getImage().getBaseBigExt();
			Constants.IMAGE_BASE_SMALL = getImage().getBaseSmall();
			Constants.IMAGE_BASE_SMALL_EXT = getImage().getBaseSmallExt();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			Constants.ANALYTICS_ENABLED = getAnalytics().isEnabled();
			Constants.ANALYTICS_TOKEN = getAnalytics().getToken();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			Constants.COMSCORE_ENABLED = getComScore().isEnabled();
			Constants.COMSCORE_SITE = getComScore().getSite();
			Constants.COMSCORE_C2 = getComScore().getC2();
			Constants.COMSCORE_SECRET_CODE = getComScore().getSecretCode();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			Constants.LEGAL_ENABLED = getLegal().isEnabled();
			Constants.LEGAL_URL = getLegal().getUrl();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			Constants.PLUS_ENABLED = getPlus().isEnabled();
			Constants.PLUS_URL = getPlus().getUrl();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			Constants.NOTIFICACION_ENABLED = getNotification().isEnabled();
			Constants.NOTIFICACION_PROJECT_NUMBER = getNotification().getProjectNumber();
			Constants.NOTIFICACION_ID_APP = getNotification().getId();
			Constants.NOTIFICACION_URL = getNotification().getUrl();
			Constants.NOTIFICACION_URL_BASE = getNotification().getUrlBaseContent();
			Constants.NOTIFICACION_URL_NATIVE = getNotification().getUrlNative();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			Constants.RSS_FULL = getConfig().isRssFull();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	//END OBTENER PARAMS
	
	//BEGIN OBTENER VALORES
	public static Params getParams()
	{
		// While ElleGourmet holds no params, every call runs readParams again, including the
		// network fetch.
		if(ElleGourmet.getParams_2() == null)
		{
			return readParams();
		}
		return ElleGourmet.getParams_2();
	}
	
	public static SharedPreferences getParamsPreferences()
	{
		return ElleGourmet.getParamsPreferences();
	}
	
	public static ArrayList<Section> getSections()
	{
		// If the held instance has null sections, a fresh readParams supplies them instead.
		if(getParams().getSections() == null)
		{
			return readParams().getSections();
		}
		return getParams().getSections();
	}
	
	/**
	 * Matches ids ignoring case and returns the first hit; with no match it returns a new empty
	 * Section rather than null.
	 */
	public static Section getSection(String sectionId)
	{
		for(Section section : getSections())
		{
			if(section.getId().equalsIgnoreCase(sectionId))
			{
				return section;
			}
		}
		return new Section();
	}
	
	/**
	 * An index outside the list, or any other failure, yields an empty Section after the stack
	 * trace is printed.
	 */
	public static Section getSection(int indice)
	{
		try
		{
			return getSections().get(indice);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new Section();
		}
	}
	
	/**
	 * This getter and the ones below all go through getParams, so each may trigger readParams
	 * while ElleGourmet holds none.
	 */
	public static Image getImage()
	{
		return getParams().getImage();
	}
	
	public static Dfp getDfp()
	{
		return getParams().getDfp();
	}
	
	public static Analytics getAnalytics()
	{
		return getParams().getAnalytics();
	}
	
	public static ComScore getComScore()
	{
		return getParams().getComScore();
	}
	
	public static Legal getLegal()
	{
		return getParams().getLegal();
	}

	public static Plus getPlus()
	{
		return getParams().getPlus();
	}

	public static Notification getNotification()
	{
		return getParams().getNotification();
	}

	public static Config getConfig()
	{
		return getParams().getConfig();
	}

	public static Contact getContact()
	{
		return getParams().getContact();
	}
	
	//END OBTENER VALORES
}
