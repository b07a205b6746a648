/*
 * Lists the recipes of one section, read by a local database query, together with promotional
 * extras parsed from the section feed, and opens a detail screen for a tapped recipe. onCreateView
 * reads the section id, name and query from the arguments and calls recargarDatos only for the
 * section named by ElnefenGui.SECTION_ACTUAL. ExtraTask fills mItemsExtra from the cache in
 * Datos.getListaLectura() or from the feed. RecetasTask runs the query and builds PubliAdapter
 * from the recipes and mItemsExtra. onItemClick passes the recipe id and the extras to
 * PubliDetailActivity.
 */
package es.elnefen.gui.publi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import es.elnefen.adapters.list.PubliAdapter;
import es.elnefen.db.RecetasDB;
import es.elnefen.db.UsuarioDB;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.model.publi.Extra;
import es.elnefen.model.recetas.Receta;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Datos;
import es.elnefen.xml.parsers.ExtraParser;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

public class ListaPubliGui extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mListRecetas = null;
    private PubliAdapter mPubliAdapter;
    private ArrayList<Extra> mItemsExtra;
    private RelativeLayout mProgress;

    private String mIdSeccion;
    private String mNombreSeccion;
    private String mQuery;

    private Context mContext;

    /**
     * True when a non-empty cached list exists for the section, which makes ExtraTask skip the
     * feed.
     */
    private boolean mLectura = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lista_recetas_gui, container, false);
        mContext = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mIdSeccion = bundle.getString("id_seccion");
            mNombreSeccion = bundle.getString("nombre_seccion");
            mQuery = bundle.getString("query_seccion");
        }

        view.setBackgroundColor(Color.parseColor(ParamsManager.getDfp().getBgColor()));
        mProgress = view.findViewById(R.id.progress);
        mProgress.setVisibility(View.VISIBLE);
        mListRecetas = view.findViewById(android.R.id.list);
        mListRecetas.setOnItemClickListener(this);
        mListRecetas.setSelector(R.drawable.selector_listview);
        mListRecetas.setFriction(0.8f);

        // Any exception from the lookup, such as a missing entry, is swallowed and leaves mLectura
        // false.
        try {
            if (Datos.getListaLectura().get(mIdSeccion).size() > 0) {
                mLectura = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mIdSeccion)) {
            recargarDatos();
        }

        return view;
    }

    /**
     * Both tasks use execute(), which on the default serial executor runs their background work
     * one after the other in this order, so the extras are normally stored before the recipes
     * adapter is built.
     */
    public void recargarDatos() {
        new ExtraTask().execute();
        new RecetasTask().execute();
    }

    private class ExtraTask extends AsyncTask<String, Void, ArrayList<Extra>> {

        ArrayList<Extra> listaExtras = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
            try {
                if (Datos.getListaLectura().get(mIdSeccion).size() > 0) {
                    mLectura = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected ArrayList<Extra> doInBackground(String... strings) {
            try {
                if (!mLectura) {
                    ExtraParser parser = new ExtraParser(getContext(), ParamsManager.getSection(mIdSeccion).getUrl(), mIdSeccion);
                    parser.parse();
                    listaExtras = parser.getListaExtras();
                } else {
                    listaExtras = (ArrayList<Extra>) Datos.getListaLectura().get(mIdSeccion);
                }
            } catch (Exception e) {
                // Any failure yields null, and onPostExecute stores that null, so PubliAdapter may
                // receive null extras.
                return null;
            }
            return listaExtras;
        }

        @Override
        protected void onPostExecute(ArrayList<Extra> extrasResult) {
            try {
                mItemsExtra = extrasResult;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private class RecetasTask extends AsyncTask<String, Void, ArrayList<Receta>> {

        @Override
        protected ArrayList<Receta> doInBackground(String... params) {
            RecetasDB mRecetasDB = new RecetasDB();
            new UsuarioDB(mContext);

            ArrayList<Receta> resultados = null;
            // Without a query the result stays null, so onPostExecute does nothing and the
            // progress view stays visible.
            if (mQuery != null) {
                resultados = mRecetasDB.getRecetasSentencia(mContext, mQuery);
            }

            return resultados;
        }

        @Override
        protected void onPostExecute(ArrayList<Receta> recetas) {
            if (recetas != null) {
                try {
                    // mItemsExtra is read at this moment, so if it is reassigned later this
                    // adapter still holds the earlier list.
                    mPubliAdapter = new PubliAdapter(mContext, R.layout.lista_item_publi, recetas, mIdSeccion, mNombreSeccion, mItemsExtra);
                    mListRecetas.setAdapter(mPubliAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The progress view hides even when building the adapter failed, because the catch
                // above only logs.
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Receta receta = mPubliAdapter.getItem(i);
        Intent intent = new Intent().setClass(getActivity(), PubliDetailActivity.class);
        intent.putExtra("id_seccion", mIdSeccion);
        intent.putExtra("nombre_seccion", mNombreSeccion);
        // A null item leaves id_receta unset, so the detail screen gets only the section data and
        // the extras.
        if (receta != null) {
            intent.putExtra("id_receta", receta.getId());
        }
        // The extras may be null if ExtraTask failed or has not finished.
        intent.putExtra("lista_extras", mItemsExtra);
        startActivity(intent);
    }
}
