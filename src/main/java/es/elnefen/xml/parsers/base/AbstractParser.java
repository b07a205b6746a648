package es.elnefen.xml.parsers.base;

import android.content.Context;
import android.content.SharedPreferences;

import es.elnefen.utils.ConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public abstract class AbstractParser {

    private final String PREFERENCES_XML = "preferences_xml";
    private final String XML = "xml";

    public abstract void parse();

    /**
     * Lee el XML desde internet o desde las preferencias en su defecto
     *
     * @param context Contexto
     * @param url     URL del XML
     * @param constXML Clave con la que se guarda el XML
     * @return XML en String
     */
    protected String getStringToParser(Context context, String url, String constXML) {
        // Uses the network path whenever verifyUrl returns true. Otherwise it returns the copy
        // last saved under constXML, or "" if none was ever saved.
        if (verifyUrl(url))
            return getStringFromUrl(context, url, constXML);
        else
            return getStringFromPreferences(context, constXML);
    }

    /**
     * Lee el XML desde internet
     *
     * @param context Contexto
     * @param url     URL del XML
     * @param constXML Clave con la que se guarda el XML
     * @return XML en String
     */
    private String getStringFromUrl(Context context, String url, String constXML) {
        // Any failure, a timeout or another one such as a bad URL or an I/O error, falls back to
        // the saved copy, or "" if none was saved.
        String textFromUrl = "";
        URLConnection connection;
        try {
            connection = new URL(url).openConnection();
            // Connecting may wait up to 5 s and each read up to 10 s before a
            // SocketTimeoutException is thrown.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            try (InputStream input = connection.getInputStream()) {
                textFromUrl = IOUtils.toString(input);
            }
            // The saved copy is overwritten only after a full successful read, so a failed
            // download never clears it.
            saveData(context, constXML, textFromUrl);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            textFromUrl = getStringFromPreferences(context, constXML);
        } catch (Exception e) {
            e.printStackTrace();
            textFromUrl = getStringFromPreferences(context, constXML);
        }
        return textFromUrl;
    }

    private String getStringFromPreferences(Context context, String constXML) {
        String xmlString = "";
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_XML, Context.MODE_PRIVATE);
            // The key is the caller's constant with "xml" appended, so "recipes" becomes
            // "recipesxml". saveData builds the key the same way.
            xmlString = sharedPreferences.getString(constXML + XML, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlString;
    }

    /**
     * Comprueba si se puede abrir una conexion con la URL
     *
     * @param url URL
     * @return TRUE si se puede, FALSE si no
     */
    private boolean verifyUrl(String url) {
        try {
            if (ConnectionManager.isOnline()) {
                URL urlRequest = new URL(url);
                URLConnection connection = urlRequest.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                return true;
            }
            return false;
        } catch (SocketTimeoutException exception) {
            exception.printStackTrace();
            return false;
        } catch (MalformedURLException exception) {
            exception.printStackTrace();
            return false;
        } catch (IOException ioException) {
            ioException.printStackTrace();
            return false;
        }
    }

    private void saveData(Context context, String constXML, String data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(constXML + XML, data);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following read already sees the new value.
        editor.apply();
    }
}
