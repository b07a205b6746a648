package es.elnefen.share.model;

/**
 * Fila del diálogo de compartir: icono (recurso drawable) y nombre de la aplicación.
 */
public class Share {
    /**
     * icon is a drawable resource id. Both fields are final, so a row never changes after
     * construction.
     */
    private final int icon;
    private final String text;

    public Share(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
