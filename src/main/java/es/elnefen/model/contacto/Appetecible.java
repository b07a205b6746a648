package es.elnefen.model.contacto;

/**
 * Una app recomendada de la sección de contacto: título, texto, imagen, enlace a la tienda y el
 * nombre de la app (con él se quita de la lista la propia app).
 */
public class Appetecible {

    /**
     * This is a plain holder filled by setters, and every field is null until set. It is not
     * Serializable, so it cannot travel in an Intent extra as it stands.
     */
    private String titulo;
    private String texto;
    private String imagen;
    private String tienda;
    private String appName;

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getTienda() {
        return tienda;
    }

    public void setTienda(String tienda) {
        this.tienda = tienda;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
