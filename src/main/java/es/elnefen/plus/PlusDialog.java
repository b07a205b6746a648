/*
 * Shows the Plus offer as a title-less dialog whose body is a WebView loading PlusManager's
 * configured URL, with an accept button that hands control back to the hosting activity.
 */
package es.elnefen.plus;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import es.elnefen.gui.BienvenidaGui;
import es.briravel.ellegourmet.R;

public class PlusDialog extends DialogFragment {

    public static PlusDialog newInstance() {
        return new PlusDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Abrir el layout
        View view = inflater.inflate(R.layout.plus_dialog_fragment, container, false);

        //Crear el listener para aceptar el plus
        view.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            // The cast requires the host to be a BienvenidaGui; any other activity throws
            // ClassCastException on the first tap.
            @Override
            public void onClick(View view) {
                ((BienvenidaGui) getActivity()).acceptPlus();
            }
        });

        //Cargar la URL en el WebView
        WebView webView = (WebView) view.findViewById(R.id.web);

        // Initial scale 1, together with overview mode and a wide viewport, zooms the page out to
        // fit the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // PlusManager.config must be non-null here; showPlus returns true only after checking
        // that, so show this dialog only after it does.
        webView.loadUrl(PlusManager.config.getUrl());

        return view;
    }
}
