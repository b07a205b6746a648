/*
 * Static helpers open a URL, stream or asset and return its text, either raw or parsed as a
 * JSONObject or JSONArray. The URL and stream variants decode UTF-8, collect the text with readAll
 * and close the stream in finally, whether parsing succeeds or throws. The Reader and InputStream
 * variants return an open stream that the caller must close. readJsonFromAssets reads a named
 * asset of the application and returns null on IOException.
 */
package es.elnefen.json;

import es.briravel.ellegourmet.ElleGourmet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonManager {

	/** Lectura de JSON como JSONObject */
	public static JSONObject readJsonFromUrlAsObject(String url) throws IOException, JSONException {
		// The stream is opened before the try, so a failed open propagates its IOException with
		// nothing to close.
		InputStream is = new URL(url).openStream();
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			String jsonText = readAll(rd);
			// Text that is not a JSON object throws JSONException, and finally still closes the
			// stream.
			JSONObject json = new JSONObject(jsonText);
			return json;
		} finally {
			is.close();
		}
	}

	/** Lectura de JSON como JSONArray */
	public static JSONArray readJsonFromUrlAsArray(String url) throws IOException, JSONException {
		InputStream is = new URL(url).openStream();
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			String jsonText = readAll(rd);
			// The top-level value must be an array, or JSONException is thrown.
			JSONArray json = new JSONArray(jsonText);
			return json;
		} finally {
			is.close();
		}
	}

	/** Lectura del JSON como String */
	public static String readJsonFromUrlAsString(String url) throws IOException {
		InputStream is = new URL(url).openStream();
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			String jsonText = readAll(rd);
			return jsonText;
		} finally {
			is.close();
		}
	}

	/** Lectura de JSON como Reader */
	public static Reader readJsonFromUrlAsReader(String url) throws IOException {
		// The caller owns the returned reader, and closing it also closes the URL stream.
		InputStream is = new URL(url).openStream();
		return new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
	}

	/** Lectura de JSON como InputStream */
	public static InputStream readJsonFromUrlAsStream(String url) throws IOException {
		return new URL(url).openStream();
	}

	/** Lectura de JSON como JSONObject desde Stream */
	public static JSONObject readJsonFromStream(InputStream is) throws IOException, JSONException {
		// The stream passed in is closed here, so the caller cannot reuse it afterwards.
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			String jsonText = readAll(rd);
			JSONObject json = new JSONObject(jsonText);
			return json;
		} finally {
			is.close();
		}
	}

	/** Lectura de JSON desde assets*/
	public static String readJsonFromAssets(String name){
		String json = null;
		try {
			InputStream is = ElleGourmet.getApplication().getAssets().open(name);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, StandardCharsets.UTF_8);
		} catch (IOException ex) {
			ex.printStackTrace();
			// Callers must check for null, which signals that the asset could not be read.
			return null;
		}
		return json;
	}

	/** Lectura de JSON como String */
	private static String readAll(Reader rd) throws IOException {
		StringBuilder sb = new StringBuilder();
		int cp;
		// Reads one character at a time until read returns -1. The BufferedReader supplied by the
		// callers provides the buffering.
		while ((cp = rd.read()) != -1) {
			sb.append((char) cp);
		}
		return sb.toString();
	}
}
