package es.elnefen.gui;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import es.briravel.ellegourmet.R;
import es.elnefen.stub.AppHost;

/** Test helper: opens a section from the main screen's sliding menu, as a user does. */
public final class Secciones {

    private Secciones() {
    }

    /** Taps the menu row and returns the view of the page of that type that the pager shows. */
    public static View abrir(FragmentActivity main, int fila, Class<? extends Fragment> tipo) {
        ((ListView) main.findViewById(R.id.sections)).performItemClick(null, fila, fila);
        AppHost.idle(1000);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (tipo.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }
}
