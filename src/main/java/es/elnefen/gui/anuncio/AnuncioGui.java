/*
 * Inflates the layout and, only when this fragment's section id equals ElnefenGui.SECTION_ACTUAL
 * ignoring case, sets up the WebView with JavaScript and built-in zoom and loads the section URL
 * from the arguments. The WebView stays hidden until a page finishes loading, and links followed
 * inside it load in the same view.
 */
package es.elnefen.gui.anuncio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import es.elnefen.gui.ElnefenGui;
import es.briravel.ellegourmet.R;

/**
 * Fragment that shows a web page for its section, and only loads it when its section id matches
 * ElnefenGui.SECTION_ACTUAL.
 */
public class AnuncioGui extends Fragment {

	private View mView;
	private WebView mWebAnuncio;
	private String mIdSeccion;
	private String mUrlSeccion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.anuncio_gui, container, false);

		Bundle bundle = getArguments();
        if (bundle != null) {

            mIdSeccion = bundle.getString("id_seccion");
            mUrlSeccion = bundle.getString("url_seccion");
        }
		
		// Without arguments mIdSeccion is null, equalsIgnoreCase returns false, and the view is
		// returned with nothing loaded.
		if (ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mIdSeccion)) {
			
			mostrarAnuncio();
		} 
		
		return mView;
	}
	
	private void mostrarAnuncio() {
				
		mWebAnuncio = (WebView) mView.findViewById(R.id.webview);
		
		// Hidden so a half-loaded page is not shown; HelloWebViewClient.onPageFinished makes it
		// visible again.
		mWebAnuncio.setVisibility(View.GONE);
		
		WebSettings webSettings = mWebAnuncio.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		mWebAnuncio.setWebViewClient(new HelloWebViewClient());
		mWebAnuncio.loadUrl(mUrlSeccion);
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Loading the URL here and returning true keeps every followed link inside this
			// WebView.
			view.loadUrl(url);

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			mWebAnuncio.setVisibility(View.VISIBLE);
		}
	}
}
