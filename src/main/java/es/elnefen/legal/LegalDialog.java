/*
 * Dialog fragment that shows the legal page from Constants.LEGAL_URL in a WebView with no title
 * bar. Its accept button calls acceptLegal on the hosting activity, which must be a BienvenidaGui
 * or the cast fails on click.
 */
package es.elnefen.legal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import es.elnefen.gui.BienvenidaGui;
import es.elnefen.statics.Constants;
import es.briravel.ellegourmet.R;

public class LegalDialog extends DialogFragment {

    public static LegalDialog newInstance(){
        return new LegalDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        final Dialog d = super.onCreateDialog(savedInstanceState);
        // onCreateDialog runs before any content is attached, which is when the title feature can
        // still be removed.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.legal_dialog_fragment, container, false);

        View acceptBt = v.findViewById(R.id.accept);
        acceptBt.setOnClickListener(new View.OnClickListener() {
            // This listener does not dismiss the dialog itself.
            @Override
            public void onClick(View v) {
                ((BienvenidaGui) getActivity()).acceptLegal();
            }
        });

        WebView web = (WebView) v.findViewById(R.id.web);
        // Scale 1 together with overview mode and a wide viewport shows the page zoomed out to fit
        // the view's width.
        web.setInitialScale(1);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.loadUrl(Constants.LEGAL_URL);
        return v;
    }
}
