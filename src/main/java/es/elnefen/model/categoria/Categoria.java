package es.elnefen.model.categoria;

/**
 * Categoría de recetas leída del XML de categorías: nombre, imagen y la consulta SQL de sus
 * recetas.
 */
public class Categoria {

    private String id;
    private String name;
    /**
     * The SQL text is stored exactly as read from the XML. Nothing here checks it.
     */
    private String query;
    private String img;

    /**
     * All fields stay null until their setter is called.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
