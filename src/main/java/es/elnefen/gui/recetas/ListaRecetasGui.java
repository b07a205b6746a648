package es.elnefen.gui.recetas;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import es.elnefen.adapters.list.RecetasAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.db.RecetasDB;
import es.elnefen.db.UsuarioDB;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.rss.RssDetailActivity;
import es.elnefen.model.recetas.Receta;
import es.elnefen.model.rss.Noticia;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

/**
 * Fragment que mostrará las recetas de una sección en especial
 */
public class ListaRecetasGui extends Fragment implements AdapterView.OnItemClickListener {

    private Context mContext;
    private String mIdSeccion;
    private String mNombreSeccion;
    private String mQuery;
    private ListView mListRecetas = null;
    private RecetasAdapter mRecetasAdapter;
    private ArrayList<Receta> mRecetas = new ArrayList<>();
    private ArrayList<Noticia> mNoticiasNative;
    private boolean mLockMelsadex;
    private RelativeLayout mProgress;
    private RelativeLayout mSinContenido;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.lista_recetas_gui, container, false);
        mContext = getActivity();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mIdSeccion = bundle.getString("id_seccion");
            mNombreSeccion = bundle.getString("nombre_seccion");
            mQuery = bundle.getString("query_seccion");
        }

        mProgress = (RelativeLayout) view.findViewById(R.id.progress);
        // The spinner stays visible until RecetasTask finishes, whether it succeeds or fails.
        mProgress.setVisibility(View.VISIBLE);

        mSinContenido = (RelativeLayout) view.findViewById(R.id.sin_contenido);

        mListRecetas = (ListView) view.findViewById(android.R.id.list);
        mListRecetas.setOnItemClickListener(this);
        mListRecetas.setSelector(R.drawable.selector_listview);

        mListRecetas.setFriction(0.8F);

        if (Constants.PUBLI_PERSONALIZADA) {
            mLockMelsadex = false;
        } else {
            mLockMelsadex = true;
        }

        //Cargar los datos solo si esta es la sección actual
        if (ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mIdSeccion)) {
            recargarDatos();
        }

        return view;
    }

    public void recargarDatos() {
        new RecetasTask().execute();
    }

    /*********************************************************************************************/
    /**
     * CLASE INTERNA: AsyncTask que descarga el contenido de las recetas de la base de datos y se monta el adaptador para
     * la vista.
     *
     */
    private class RecetasTask extends AsyncTask<String, Void, ArrayList<Receta>> {

        @Override
        protected ArrayList<Receta> doInBackground(String... strings) {
            // With no query, the result stays null and onPostExecute shows the empty-content view.
            ArrayList<Receta> result = null;
            RecetasDB mRecetasDB = new RecetasDB();
            new UsuarioDB(mContext);
            if (mQuery != null) {
                result = mRecetasDB.getRecetasSentencia(mContext, mQuery);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Receta> arrayList) {

            // Any failure while building the list hides the spinner and shows the empty-content
            // view, so the screen never stays on the spinner.
            try {

                if (arrayList != null) {
                    // A copy goes into the shared reading list under this section id, so the
                    // detail screen gets its own list object and later changes to mRecetas do not
                    // alter it. The copy is shallow, so the Receta objects themselves are shared.
                    ArrayList<Receta> lista = (ArrayList<Receta>) arrayList.clone();
                    Datos.getListaLectura().put(mIdSeccion, lista);
                    mRecetas = arrayList;

                    //calcular la posicion de donde se muestra melsadex
                    int melsadexPosition = -1;

                    // Finds the Melsadex slot. It scans the size list in order, stops at the first
                    // null entry, and uses the banner position at the first size containing "t". A
                    // non-numeric position throws, and the catch below then shows the
                    // empty-content view.
                    if (!mLockMelsadex) {
                        for (int i = 0; i < Constants.PUBLI_BANNER_RECETAS.length; i++) {
                            if (Constants.PUBLI_ARRAY) {
                                //Obtener el valor de tamaños según el orden
                                if (Constants.PUBLI_SIZES[i] == null) {
                                    break;
                                }

                                //Seleccionar el tamaño t (melsadex) y obtener la posición de sus características en el array
                                if (Constants.PUBLI_SIZES[i].contains("t")) {
                                    melsadexPosition = Integer.parseInt(Constants.PUBLI_BANNER_RECETAS[i]);
                                    break;
                                }
                            }
                        }
                    }

                    mRecetasAdapter = new RecetasAdapter(mContext,
                            (ArrayList<Receta>) mRecetas.clone(),
                            mIdSeccion,
                            mNombreSeccion,
                            melsadexPosition);

                    mListRecetas.setAdapter(mRecetasAdapter);

                    // After a Melsadex position is placed once, the lock makes later reloads of this
                    // fragment pass -1, so the slot is not added again.
                    if (melsadexPosition > 0 && !mLockMelsadex) {
                        mLockMelsadex = true;
                    }

                    mProgress.setVisibility(View.GONE);
                } else {
                    mProgress.setVisibility(View.GONE);
                    mSinContenido.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                mProgress.setVisibility(View.GONE);
                mSinContenido.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }

        }
    }


    /*********************************************************************************************/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent detailIntent = null;
        Object objetoReceta = mRecetasAdapter.getItem(position);
        if (objetoReceta != null) {
            // Rows marked "native" open the RSS detail at position 0 with the native news list.
            // All other rows open the recipe pager.
            if (((Receta) objetoReceta).getComentarios() != null
                    && ((Receta) objetoReceta).getComentarios().equalsIgnoreCase("native")) {
                detailIntent = new Intent().setClass(getActivity(), RssDetailActivity.class);
                detailIntent.putExtra("posicion", 0);
                detailIntent.putExtra("nombre_seccion", mNombreSeccion);
                detailIntent.putExtra("id_seccion", mIdSeccion);
                detailIntent.putExtra("lista_rss", mNoticiasNative);
            } else {
                detailIntent = new Intent().setClass(getActivity(), RecetaDetailActivity.class);
                detailIntent.putExtra("id_seccion", mIdSeccion);
                detailIntent.putExtra("nombre_seccion", mNombreSeccion);

                // The adapter position counts banner rows as well as recipes, so the banners
                // before this row are subtracted to get the recipe's index in the list stored for
                // the detail screen.
                int restaBanner = getResta(position);
                int restaFinal = position - restaBanner;
                detailIntent.putExtra("posicion", restaFinal);
            }

            startActivity(detailIntent);
        }
    }


    /**
     * Función para obtener en número de resultados que restar a la posición de manera que se cuadra correctamente
     * entre la posición y el banner de publiciadd
     */
    public int getResta(int posicion) {
        int resta = 0;
        if (Constants.PUBLI_ENABLED) {
            int[] posicionBanner;
            posicionBanner = AdManager.getListBannerRecetas(mRecetas.size());
            for (int i = 0; i < posicionBanner.length; i++) {
                // The first banner at or after the position tells how many banners come before it.
                // A tap on the banner row itself counts only the banners before that row.
                if (posicion == posicionBanner[i] || posicion < posicionBanner[i]) {
                    resta = i;
                    break;
                } else if (posicion > posicionBanner[posicionBanner.length - 1]) {
                    resta = posicionBanner.length;
                    break;
                }
            }
        }

        return resta;
    }


}
