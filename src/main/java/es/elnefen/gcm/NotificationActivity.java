package es.elnefen.gcm;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import es.elnefen.model.rss.Noticia;
import es.briravel.ellegourmet.R;

/**
 * Shows the content (article or gallery) that a notification carries in the "noticia" extra:
 * picture, title, entradilla and text.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificacion_noticia);

        // Requires the noticia extra holding a Noticia, because every line below reads from it.
        Noticia noticia = (Noticia) getIntent().getSerializableExtra("noticia");
        // Only the landscape photo is shown. The ImageLoader singleton must be initialised before
        // this call.
        ImageLoader.getInstance().displayImage(noticia.getFotoApaisada(), (ImageView) findViewById(R.id.notificacion_imagen));
        ((TextView) findViewById(R.id.notificacion_titulo)).setText(noticia.getTitulo());
        ((TextView) findViewById(R.id.notificacion_entradilla)).setText(html(noticia.getEntradilla()));
        ((TextView) findViewById(R.id.notificacion_texto)).setText(html(noticia.getTexto()));
    }

    /** Entradilla and text come as HTML; a gallery has no text. */
    private static CharSequence html(String texto) {
        // A null value becomes empty text instead of being passed to Html.fromHtml.
        return texto == null ? "" : Html.fromHtml(texto);
    }
}
