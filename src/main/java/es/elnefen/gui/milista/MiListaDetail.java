/*
 * Reads a section name and an SQL query from the Intent extras, builds the sliding menu and title
 * bar, and then runs the query against the user database each time the screen resumes, listing
 * column 0 of every row. onCreate must set mQuery and mListView before onResume reads them, an
 * order Android keeps for activities. Any exception while the bar is built is printed and
 * swallowed, so the list still loads.
 */
package es.elnefen.gui.milista;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import es.elnefen.adapters.list.MiListaAdapter;
import es.elnefen.db.UsuarioDBOpenHelper;
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.params.ParamsManager;
import es.elnefen.view.customSlidingMenu.MenuSliding;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

/**
 * Lista de categorías de Mi Lista (las de ELLE o las personales): muestra lo que devuelve la
 * consulta "query" que manda MiListaGui sobre la base de datos del usuario.
 */
public class MiListaDetail extends FragmentActivity {

    private Context mContext;
    private String mNombreSeccion;
    private String mQuery;
    private ListView mListView;
    private MenuSliding mSliding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mi_lista_detail);

        mContext = this;

        Bundle extras = getIntent().getExtras();
        // Without extras both fields stay null, and the title step in loadBar then throws.
        if (extras != null) {
            mNombreSeccion = extras.getString("nombre_seccion");
            mQuery = extras.getString("query");
        }

        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setSelector(R.drawable.selector_listview);
        // When the adapter set in onResume has no rows, this empty view is shown instead.
        mListView.setEmptyView(findViewById(android.R.id.empty));

        loadBar();
    }

    private void loadBar() {
        try {
            mSliding = new MenuSliding(this);
            // Eventos de la barra de Menú: la última sección abre Ajustes
            mSliding.getLvSections().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // The last entry of the sections list opens settings. With 6 sections,
                    // position 5 starts AjustesActivity, while positions 0 to 4 go through
                    // lanzarIntent.
                    if (ParamsManager.getSections().size() - 1 == position) {
                        Intent ajustes = new Intent(mContext, AjustesActivity.class);

                        ajustes.putExtra("id_seccion", "ajustes");
                        ajustes.putExtra("nombre_seccion", "Ajustes");
                        // CLEAR_TOP reuses an AjustesActivity already in the task and finishes the
                        // activities above it, instead of stacking a new copy.
                        ajustes.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(ajustes);
                        mSliding.openSlidingMenu(arg1);
                    } else {
                        mSliding.lanzarIntent(position);
                    }
                    mSliding.openSlidingMenu(arg1);
                }
            });

            ImageView button = (ImageView) findViewById(R.id.menubutton);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSliding.openSlidingMenu(v);
                }
            });

            TextView titleSeccion = (TextView) findViewById(R.id.titleSeccion);
            // A null section name throws here, and the catch then skips the menu icon listener set
            // below.
            titleSeccion.setText(mNombreSeccion.toUpperCase());

            findViewById(R.id.menuicon).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The menu icon always goes to the first section, at position 0.
                    mSliding.lanzarIntent(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * La lista se lee en cada vuelta a la pantalla, así aparecen las categorías añadidas desde el
     * detalle de una receta.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<String> categorias = new ArrayList<String>();
        SQLiteDatabase db = new UsuarioDBOpenHelper(this).getReadableDatabase();
        Cursor cursor = db.rawQuery(mQuery, null);
        while (cursor.moveToNext()) {
            // Only the first column of each row is read, so the query must put the category name
            // first.
            categorias.add(cursor.getString(0));
        }
        // The cursor is closed before its database, and a database opened on every resume is
        // closed every time.
        cursor.close();
        db.close();
        mListView.setAdapter(new MiListaAdapter(this, R.layout.mi_lista_item, categorias));
    }
}
