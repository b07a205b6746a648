package es.elnefen.model.videos;

import java.io.Serializable;

/**
 * Un vídeo de la sección de vídeos, leído con Gson del JSON de la sección: id de YouTube, título e
 * imagen de la miniatura.
 */
public class Video implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Gson fills these fields by name, so they must match the JSON keys. There are no setters.
     */
    private String id;
    private String titulo;
    private String imagen;

    public String getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getImagen() {
        return imagen;
    }
}
