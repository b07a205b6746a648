/*
 * Lists the recipes saved in the user's list and lets the user open one or remove it. On every
 * resume, PintarRecetasTask reads the saved recipe ids from the user database, loads the matching
 * recipes sorted by NOMBRE1 and installs a RecetasListaDeleteAdapter. That querying runs in
 * onPostExecute on the UI thread, since doInBackground does nothing. The latest activity instance,
 * its adapter and its list are kept in static fields so the static eliminarReceta can delete a row
 * and refresh the view. A sliding side menu and header buttons are set up in loadBar.
 */
package es.elnefen.gui.milista;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import es.elnefen.adapters.list.RecetasListaDeleteAdapter;
import es.elnefen.db.RecetasDB;
import es.elnefen.db.UsuarioDB;
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.gui.publi.PubliDetailActivity;
import es.elnefen.model.recetas.Receta;
import es.elnefen.params.ParamsManager;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customSlidingMenu.MenuSliding;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

public class MiListaDetailRecetas extends FragmentActivity implements AdapterView.OnItemClickListener {

    private String mIdSeccion;
    private String mNombreSeccion;
    /**
     * Static handle to the most recently created instance; onCreate sets it, and eliminarReceta
     * and the menu listener use it.
     */
    private static MiListaDetailRecetas mContext;
    private static ArrayAdapter<Receta> mAdapter;
    private static ArrayList<Receta> mListaRecetas;
    private ListView mListView;
    private MenuSliding mSliding;
    private TextView mSinCon;
    private ProgressBar mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mi_lista_detail_recetas);

        mContext = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mIdSeccion = extras.getString("id_seccion");
            mNombreSeccion = extras.getString("nombre_seccion");
        }

        mSinCon = (TextView) findViewById(R.id.sincon);

        // Empty placeholder until PintarRecetasTask replaces it with the queried list.
        mListaRecetas = new ArrayList<>();

        mProgress = (ProgressBar) findViewById(R.id.progress_bar);

        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setSelector(R.drawable.selector_listview);

        // Must run after the extras are read, because loadBar puts mNombreSeccion, upper-cased,
        // into the title.
        this.loadBar();
    }

    private void loadBar() {
        try {
            mSliding = new MenuSliding(this);
            // Eventos de la barra de Menú
            mSliding.getLvSections().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Only the last entry of the sections list opens settings, with CLEAR_TOP;
                    // every other position goes to lanzarIntent. With six sections, position 5
                    // opens settings.
                    if (ParamsManager.getSections().size() - 1 == position) {
                        Intent ajustes = new Intent(mContext, AjustesActivity.class);

                        ajustes.putExtra("id_seccion", "ajustes");
                        ajustes.putExtra("nombre_seccion", "Ajustes");
                        ajustes.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(ajustes);
                        mSliding.openSlidingMenu(arg1);
                    } else {
                        mSliding.lanzarIntent(position);
                    }
                    mSliding.openSlidingMenu(arg1);
                }
            });

            ImageView button = (ImageView) this.findViewById(R.id.menubutton);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSliding.openSlidingMenu(v);
                }
            });

            TextView titleSeccion = (TextView) this.findViewById(R.id.titleSeccion);
            titleSeccion.setText(mNombreSeccion.toUpperCase());

            findViewById(R.id.menuicon).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The menu icon always launches the section at position 0.
                    mSliding.lanzarIntent(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are looked up by position in the current adapter; the recipe id is added only when
        // that lookup yields a recipe.
        Receta receta = mAdapter.getItem(position);
        Intent intent = new Intent().setClass(this, PubliDetailActivity.class);
        intent.putExtra("id_seccion", mIdSeccion);
        intent.putExtra("nombre_seccion", mNombreSeccion);
        if (receta != null) {
            intent.putExtra("id_receta", receta.getId());
        }

        // Whatever the detail screen returns, onResume reloads the list on return.
        startActivityForResult(intent, 0);
    }

    /**
     * Static, so it works through mContext's statics. The position must index mListaRecetas, the
     * list that was passed to the adapter. When the database delete fails, the list is left
     * unchanged and only an error toast is shown.
     */
    public static void eliminarReceta(int id, int position) {
        UsuarioDB usuBBDD = new UsuarioDB(mContext);

        if (usuBBDD.deleteMiLista(mContext, id)) {
            Toast.makeText(mContext, "Se ha quitado la Receta de Mi Lista", Toast.LENGTH_LONG).show();
            mListaRecetas.remove(position);
            mAdapter.notifyDataSetChanged();
            // Removing the last remaining recipe shows the empty-list message without a reload.
            if (mListaRecetas.size() == 0) {
                mContext.mSinCon.setText(R.string.milista_rec_msg_no_items);
                mContext.mSinCon.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(mContext, "Ha ocurrido un error al ejecutar la operación",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The view is tagged as the section id plus ".lista_recetas"; an id of "s1" gives
        // "s1.lista_recetas".
        TrackingManager.tagView(this, mIdSeccion + ".lista_recetas");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made on screens opened from here.
        mProgress.setVisibility(View.VISIBLE);
        new PintarRecetasTask().execute("");
    }

    private class PintarRecetasTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg0) {

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                UsuarioDB usuBBDD = new UsuarioDB(mContext);
                RecetasDB recBBDD = new RecetasDB();
                // The returned string is spliced directly after "in", so it must be a
                // parenthesised value list for the recipe query to parse.
                String subquery = usuBBDD.getUsuarioString(mContext,
                        "SELECT ID_RECETA FROM T_MILISTA");
                String queryRecetas = "select r._ID, r.NOMBRE1, r.IMG from T_RECETAS r"
                        + " where r._id in " + subquery + " order by r.NOMBRE1";
                mListaRecetas = recBBDD.getRecetasSentencia(mContext, queryRecetas);
                mAdapter = new RecetasListaDeleteAdapter(mContext, R.layout.lista_item_delete,
                        mListaRecetas);
                mListView.setAdapter(mAdapter);
                mListView.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                // The empty message shows only while the list is empty.
                if (mListaRecetas.size() == 0) {
                    mSinCon.setText(R.string.milista_rec_msg_no_items);
                    mSinCon.setVisibility(View.VISIBLE);
                } else {
                    mSinCon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // On any failure the progress bar is hidden and a toast is shown; the list view
                // and empty message keep their previous state.
                e.printStackTrace();
                mProgress.setVisibility(View.GONE);
                Toast.makeText(mContext, "Ha ocurrido un error al ejecutar la operación",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns a fixed label whatever section this screen was opened with.
     */
    public static String getNombreSeccion() {
        return "Mi Lista";
    }
}
