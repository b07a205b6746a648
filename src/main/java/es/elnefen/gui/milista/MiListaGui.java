/*
 * Shows three panels, each opening a detail screen for one kind of saved list and forwarding the
 * section id and name from the fragment arguments. The first two open MiListaDetail with a
 * category query plus numeric list settings; the third opens MiListaDetailRecetas, which builds
 * its own query.
 */
package es.elnefen.gui.milista;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import es.briravel.ellegourmet.R;

public class MiListaGui extends Fragment {

    private Context mContext;
    private String mIdSeccion;
    private String mNombreSeccion;
    /**
     * Shared by the first two click handlers and overwritten on each click; the third handler uses
     * its own local intent.
     */
    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mi_lista_gui, container, false);
        // The host activity, captured when the view is created and used as the context for every
        // intent below.
        mContext = this.getActivity();

        Bundle args = getArguments();
        if (args != null) {
            mIdSeccion = args.getString("id_seccion");
            mNombreSeccion = args.getString("nombre_seccion");
        }
        RelativeLayout panelElle = (RelativeLayout) v.findViewById(R.id.ListaElle);
        RelativeLayout panelPers = (RelativeLayout) v.findViewById(R.id.ListaPers);
        RelativeLayout panelRece = (RelativeLayout) v.findViewById(R.id.ListaRece);

        panelElle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // MiListaDetail receives the category query to run plus categoria_mi_lista and
                // tipo_mi_lista. This panel and the next differ only in the table queried and in
                // tipo_mi_lista, which is 1 here and 2 there.
                intent = new Intent(mContext, MiListaDetail.class);
                intent.putExtra("id_seccion", mIdSeccion);
                intent.putExtra("nombre_seccion", mNombreSeccion);
                intent.putExtra("query",
                        "SELECT c.CATEGORIA FROM T_MILISTA_ELLE_CAT c order by c.CATEGORIA");
                intent.putExtra("categoria_mi_lista", 2);
                intent.putExtra("tipo_mi_lista", 1);
                startActivity(intent);
            }
        });

        panelPers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                intent = new Intent(mContext, MiListaDetail.class);
                intent.putExtra("id_seccion", mIdSeccion);
                intent.putExtra("nombre_seccion", mNombreSeccion);
                intent.putExtra("query",
                        "SELECT c.CATEGORIA FROM T_MILISTA_PERS_CAT c order by c.CATEGORIA");
                intent.putExtra("categoria_mi_lista", 2);
                intent.putExtra("tipo_mi_lista", 2);
                startActivity(intent);
            }
        });

        panelRece.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the section id and name are passed, since the recipe screen reads its list
                // from the database itself.
                Intent intent = new Intent(mContext, MiListaDetailRecetas.class);
                intent.putExtra("id_seccion", mIdSeccion);
                intent.putExtra("nombre_seccion", mNombreSeccion);
                startActivity(intent);
            }
        });

        return v;
    }
}
