package es.elnefen.model.videos;

import java.util.ArrayList;

/**
 * Raíz del JSON de la sección de vídeos: {"listaVideos": [ ... ]}.
 */
public class VideoResponse {

    /**
     * The field name must match the JSON key. It stays null when the key is absent.
     */
    private ArrayList<Video> listaVideos;

    public ArrayList<Video> getListaVideos() {
        return listaVideos;
    }
}
