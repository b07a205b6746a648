package es.elnefen.plus.model;

/**
 * Configuración del plus: página que muestra, versión mínima de la aplicación, número de veces que
 * se muestra y cada cuántas ejecuciones.
 */
public class Config {
    private String url;
    private String version;
    /**
     * Both limite and frecuencia are strings, as in the JSON. Callers must parse them, and nothing
     * here checks that they are numeric.
     */
    private String limite;
    private String frecuencia;

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getLimite() {
        return limite;
    }

    public String getFrecuencia() {
        return frecuencia;
    }
}
