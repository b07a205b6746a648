package es.elnefen.model.publi;

import java.io.Serializable;

/**
 * Texto patrocinado de una receta: id de la receta, título y texto. Viaja en el Intent del detalle
 * dentro de la lista de extras, por eso es Serializable.
 */
public class Extra implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id is a string, so match it to a recipe id with equals, not with ==.
     */
    private String id;
    private String titulo;
    private String texto;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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
}
