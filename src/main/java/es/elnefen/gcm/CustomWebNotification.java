package es.elnefen.gcm;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import es.briravel.ellegourmet.R;

/**
 * Shows the page of a notification ("url_notificacion" extra) inside the app.
 */
public class CustomWebNotification extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificacion_web);

        // The layout must contain the notificacion_web view.
        WebView web = (WebView) findViewById(R.id.notificacion_web);
        // Links open in the same view, not in the browser.
        web.setWebViewClient(new WebViewClient());
        // The URL is taken from the intent extra exactly as it comes; nothing checks it here.
        web.loadUrl(getIntent().getStringExtra("url_notificacion"));
    }
}
