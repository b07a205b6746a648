/*
 * Shows a list of recipes that comes from a search or from a section. onCreate reads the intent
 * extras, binds the views, builds the sliding menu and starts ListaRecetasTask. The task picks a
 * query builder from mCategoriaBusqueda and runs the SQL through RecetasDB off the UI thread.
 * onPostExecute then caches a copy of the result in Datos under mIdSeccion, sets the
 * RecetasAdapter and switches between the progress, list and empty views. Tapping an item opens
 * RecetaDetailActivity; the tapped position is first corrected by getResta for banner rows.
 * mQueryBusqueda is shared state: the builders read it, and the ingredients builder overwrites it
 * with each SQL statement it runs.
 */
package es.elnefen.gui.buscador;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import es.elnefen.adapters.list.RecetasAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.db.RecetasDB;
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.gui.recetas.RecetaDetailActivity;
import es.elnefen.model.recetas.Receta;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customSlidingMenu.MenuSliding;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity that is also the item-click listener of its own ListView, so list taps arrive in
 * onItemClick below.
 */
public class ListaRecetasDetail extends FragmentActivity implements OnItemClickListener {

    /*
     * VARIABLES
     */
    private String mIdSeccion;
    private String mNombreSeccion;
    private String mNombreCategoria;
    /**
     * Holds one of the CATEGORIAS_BUSQUEDA codes, which selects the query builder. Any other
     * value, including the 0 that getInt gives when the extra is missing, runs mQueryBusqueda as a
     * complete SQL statement.
     */
    private int mCategoriaBusqueda;
    /**
     * What this holds depends on mCategoriaBusqueda: comma-separated ingredient names,
     * comma-separated ingredient slots, free words, or raw SQL.
     */
    private String mQueryBusqueda;
    /**
     * Starts empty, so getResta works from a size of 0 until a load succeeds.
     */
    private ArrayList<Receta> mItems = new ArrayList<Receta>();
    private RelativeLayout mProgress;
    private ListView mListBusqueda = null;
    private RelativeLayout mSinCon;
    private Context mContext;
    private MenuSliding mSliding;
    private TextView mTitleSection;
    /**
     * Once true, onPostExecute skips the banner-position lookup and passes -1 to the adapter.
     */
    private boolean mLockMelsadex;

    /**
     * Codes compared against the "categoria_busqueda" extra in doInBackground.
     */
    interface CATEGORIAS_BUSQUEDA {
        int INGREDIENTES = 2;
        int SOS = 3;
        int NOMBRE_RECETA = 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_recetas_detail);

        this.mContext = this;

        // With no extras every field keeps its default (null or 0), so the default branch runs
        // with a null query.
        final Bundle extras = this.getIntent().getExtras();

        if (extras != null) {

            this.mIdSeccion = extras.getString("id_seccion");
            this.mNombreSeccion = extras.getString("nombre_seccion");
            this.mCategoriaBusqueda = extras.getInt("categoria_busqueda");
            this.mNombreCategoria = extras.getString("nombre_categoria");
            this.mQueryBusqueda = extras.getString("query");
        }

        this.mProgress = (RelativeLayout) this.findViewById(R.id.progress);
        // Stays visible until onPostExecute hides it, on success, on an empty result and on an
        // exception alike.
        this.mProgress.setVisibility(View.VISIBLE);

        this.mSinCon = (RelativeLayout) this.findViewById(R.id.sin_contenido);

        this.mListBusqueda = (ListView) this.findViewById(android.R.id.list);
        this.mListBusqueda.setOnItemClickListener(this);
        this.mListBusqueda.setSelector(R.drawable.selector_listview);
        this.mListBusqueda.setFriction(0.8F);

        // Starts locked when Constants.PUBLI_PERSONALIZADA is false.
        this.mLockMelsadex = !Constants.PUBLI_PERSONALIZADA;

        // loadBar must run before onStart because onStart writes to mTitleSection, which loadBar
        // binds.
        this.loadBar();

        this.recargarDatos();
    }

    /**
     * Everything is wrapped in one try, so a failure part way leaves the later listeners unset and
     * mTitleSection possibly null. onStart then fails on setText and catches the exception.
     */
    private void loadBar() {

        try {

            this.mSliding = new MenuSliding(this);

            this.mSliding.getLvSections().setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    // The last section entry opens the settings screen; every other entry is
                    // handed to MenuSliding.lanzarIntent with its position.
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an AjustesActivity that is already in the
                    // task instead of stacking a new one.
                    if (ParamsManager.getSections().size() - 1 == position) {
                        final Intent intent = new Intent(mContext, AjustesActivity.class);
                        intent.putExtra("id_seccion", "ajustes");
                        intent.putExtra("nombre_seccion", "Ajustes");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(intent);
                        mSliding.openSlidingMenu(view);
                    } else {
                        mSliding.lanzarIntent(position);
                    }
                    mSliding.openSlidingMenu(view);
                }
            });

            final ImageView btnmenu = (ImageView) this.findViewById(R.id.menubutton);
            btnmenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    mSliding.openSlidingMenu(view);
                }
            });

            this.mTitleSection = (TextView) this.findViewById(R.id.titleSeccion);

            final ImageView btnmenuIcon = (ImageView) this.findViewById(R.id.menuicon);
            btnmenuIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The menu icon always launches section 0.
                    mSliding.lanzarIntent(0);
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lanza la carga de las recetas en segundo plano.
     */
    public void recargarDatos() {
    	
    	// A new task is created on each call because an AsyncTask instance can be executed only
    	// once.
    	new ListaRecetasTask().execute();
    }

    /**
     * Opens the detail screen at position 0 and finishes this activity, so Back does not return to
     * this list.
     */
    public void lanzarIntent() {
    	
        final Intent intent = new Intent().setClass(this, RecetaDetailActivity.class);
        // Pass name of the source, and the selected article index
        intent.putExtra("id_seccion", this.mIdSeccion);
        intent.putExtra("nombre_seccion", this.mNombreSeccion);
       intent.putExtra("posicion", 0);

        // Start the next activity
        this.startActivity(intent);

        // Finish this activity
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {

        final Intent intent = new Intent().setClass(this, RecetaDetailActivity.class);
        // Pass name of the source, and the selected article index
        intent.putExtra("id_seccion", this.mIdSeccion);
        intent.putExtra("nombre_seccion", this.mNombreSeccion);
        // The list rows include banner rows, so getResta removes the banners before the tap
        // position. With banners at {3, 8}, a tap on row 5 passes 4 and a tap on row 10 passes 8.
        intent.putExtra("posicion", position - this.getResta(position));

        // Start the next activity
        this.startActivity(intent);

    }

    /**
     * Nests five REPLACE calls so that uppercase accented vowels in the column compare as plain
     * vowels. For example, "r.NOMBRE1" becomes REPLACE(...REPLACE(r.NOMBRE1, 'Á', 'A')..., 'Ú',
     * 'U').
     */
    private String sqlLiteAI(String campo) {

        final String campo1 = "REPLACE(" + campo + ", 'Á', 'A')";
        final String campo2 = "REPLACE(" + campo1 + ", 'É', 'E')";
        final String campo3 = "REPLACE(" + campo2 + ", 'Í', 'I')";
        final String campo4 = "REPLACE(" + campo3 + ", 'Ó', 'O')";
        final String campo5 = "REPLACE(" + campo4 + ", 'Ú', 'U')";
        return campo5;
    }

    /**
     * Replaces lowercase and uppercase acute vowels, then uppercases with the database locale. For
     * example, "Piña Ácida" becomes "PIÑA ACIDA"; ñ is not replaced.
     */
    private String limpiarTildesToUpper(String palabra) {

        String palabraLimpia = palabra;
        palabraLimpia = palabraLimpia.replace("á", "a");
        palabraLimpia = palabraLimpia.replace("é", "e");
        palabraLimpia = palabraLimpia.replace("í", "i");
        palabraLimpia = palabraLimpia.replace("ó", "o");
        palabraLimpia = palabraLimpia.replace("ú", "u");
        palabraLimpia = palabraLimpia.replace("Á", "A");
        palabraLimpia = palabraLimpia.replace("É", "E");
        palabraLimpia = palabraLimpia.replace("Í", "I");
        palabraLimpia = palabraLimpia.replace("Ó", "O");
        palabraLimpia = palabraLimpia.replace("Ú", "U");
        return palabraLimpia.toUpperCase(Datos.getLocaleDatabase());

    }

    /**
     * Trims the word, removes . , ; and : and normalizes it. It returns "" for the listed articles
     * and prepositions, so the caller drops them; for example, "del," becomes "DEL", which then
     * becomes "".
     */
    private String limpiarPalabraBusqueda(String palabra) {

        final String palabraLimpia = this.limpiarTildesToUpper(palabra.trim().replace(".", "").replace(",", "").replace(";", "").replace(":", ""));

        // Artículos y preposiciones que no se usan como filtro
        final List<String> palabras = Arrays.asList("EL", "LA", "LOS", "LAS", "UN", "UNA", "UNOS", "UNAS", "LO", "AL", "DEL", "A", "CON", "DESDE", "EN", "ENTRE",
                "DE", "HASTA", "PARA", "POR", "SIN", "SOBRE");
        if (palabras.contains(palabraLimpia)) {

            return "";
        } else {

            return palabraLimpia;
        }
    }

    /**
     * Tags the view and sets the header title; both depend on whether a category name arrived.
     * Without one, the tag is "<id>.listado" and the title is the upper-cased section name. With
     * one, the tag is "<id>.<categoria>" and the title is "<SECCION> - <categoria>".
     */
    @Override
    protected void onStart() {

        super.onStart();
        try {

            if (this.mNombreCategoria == null) {

                TrackingManager.tagView(this, this.mIdSeccion + ".listado");
                this.mTitleSection.setText(this.mNombreSeccion.toUpperCase());
            } else {

                TrackingManager.tagView(this, this.mIdSeccion + "." + this.mNombreCategoria);
                this.mTitleSection.setText(this.mNombreSeccion.toUpperCase() + " - " + this.mNombreCategoria);
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns how many banner rows come before a list position. It uses the banner positions that
     * AdManager gives for the current item count, and returns the index of the first banner
     * position at or after posicion, or the array length once posicion is past the last banner.
     * With banners {3, 8}: position 2 gives 0, position 5 gives 1 and position 10 gives 2. When
     * ads are disabled it returns 0.
     */
    public int getResta(int posicion) {

        if (Constants.PUBLI_ENABLED) {
            final int posicionBanner[] = AdManager.getListBannerRecetas(this.mItems.size());
            for (int j = 0; j < posicionBanner.length; j++) {
                if (posicion == posicionBanner[j] || posicion < posicionBanner[j]) {

                    return j;
                }

                if (posicion > posicionBanner[posicionBanner.length - 1]) {

                    return posicionBanner.length;
                }
            }
        }
        return 0;
    }

    /**
     * Loads the recipes on a background thread and fills the list on the UI thread in
     * onPostExecute.
     */
    private class ListaRecetasTask extends AsyncTask<String, Void, ArrayList<Receta>> {

        public ListaRecetasTask() {
            super();
        }

        @Override
        protected ArrayList<Receta> doInBackground(String... params) {

            final RecetasDB recetasDB = new RecetasDB();
            // Dispatches on the search category; the three builders create work tables through
            // ejecutarSentencia before they query.
            if (ListaRecetasDetail.this.mCategoriaBusqueda == CATEGORIAS_BUSQUEDA.INGREDIENTES) {

                return this.cargarRecetasBuscadorIngredientes(recetasDB);
            } else if (ListaRecetasDetail.this.mCategoriaBusqueda == CATEGORIAS_BUSQUEDA.SOS) {

                return this.cargarRecetasBuscadorSos(recetasDB);
            } else if (ListaRecetasDetail.this.mCategoriaBusqueda == CATEGORIAS_BUSQUEDA.NOMBRE_RECETA) {

                return this.cargarRecetasBuscadorNombreReceta(recetasDB);
            } else {

                return recetasDB.getRecetasSentencia(ListaRecetasDetail.this.mContext, ListaRecetasDetail.this.mQueryBusqueda);
            }
        }

        /**
         * Buscador SOS:
         * cada ingrediente de la consulta (hasta tres) se busca por nombre, sin acentos,
         * y sus recetas se guardan en una tabla vistaN. Se devuelven las recetas de vista0.
         */
        private ArrayList<Receta> cargarRecetasBuscadorSos(RecetasDB recetasDB) {

            // Splits on a comma followed by optional whitespace, so "tomate, cebolla" yields
            // ["tomate", "cebolla"].
            final String[] listaDeQueryIngredientes = ListaRecetasDetail.this.mQueryBusqueda.split(",\\s*");

            // All three tables are dropped up front, so results from an earlier search with more
            // ingredients do not persist.
            for (int i = 0; i < 3; i++) {

                String vista = "vista" + i;
                recetasDB.ejecutarSentencia("DROP TABLE IF EXISTS " + "\"" + vista + "\"; ");
            }

            // Only the first three ingredients are processed; any further entries are ignored.
            for (int i = 0; i < listaDeQueryIngredientes.length; i++) {

                if (i < 3) {
                    String vista = "vista" + i;

                    recetasDB.ejecutarSentencia("CREATE TABLE " + vista + "(_id  INT, " + "INGREDIENTE CHAR(200));");

                    final String ingrediente = listaDeQueryIngredientes[i];
                    // Single quotes are doubled so the value stays inside the SQL string literal;
                    // for example, O'X becomes O''X.
                    final String ingredienteLimpio = ListaRecetasDetail.this.limpiarTildesToUpper(ingrediente).replace("'", "''");

                    // Se compara el ingrediente sin acentos
                    String query = "INSERT INTO " + vista + "(_id) " + "SELECT j.ID_RECETA FROM T_INGREDIENTE i INNER JOIN T_RECETAS_INGREDIENTES j on (j._ID = i._ID) "
                            + "WHERE i.TIPO = 1 AND " + ListaRecetasDetail.this.sqlLiteAI("i.INGREDIENTE") + " LIKE " + "'%" + ingredienteLimpio + "%' ;";
                    recetasDB.ejecutarSentencia(query);
                }
            }

            final String consulta = "SELECT vista0._id, r.NOMBRE1, r.IMG FROM vista0 INNER JOIN T_RECETAS r on (vista0._id=r._id)" + " order by r.NOMBRE1";
            return recetasDB.getRecetasSentencia(ListaRecetasDetail.this.mContext, consulta);
        }

        /**
         * Buscador por ingredientes:
         * las tres primeras posiciones de la consulta son ids de categoría ("0" si no hay),
         * cada una se vuelca en una tabla buscadorN que se cruza con T_RECETAS.
         * La posición 3 se añade tal cual a la consulta y la 4 como condición "where".
         */
        private ArrayList<Receta> cargarRecetasBuscadorIngredientes(RecetasDB recetasDB) {
            // Expects at least five comma-separated entries, because positions 3 and 4 are read
            // unconditionally further down; for example, "12,0,7,0,0". Entries are not trimmed.
            final String[] listaDeQueryIngredientes = ListaRecetasDetail.this.mQueryBusqueda.split(",");

            for (int i = 0; i < 3; i++) {

                // From here on, mQueryBusqueda serves as the buffer for each statement. After this
                // method it holds the final SELECT instead of the original slot list.
                ListaRecetasDetail.this.mQueryBusqueda = "DROP TABLE IF EXISTS " + "buscador" + i + "; ";
                recetasDB.ejecutarSentencia(ListaRecetasDetail.this.mQueryBusqueda);
            }

            for (int i = 0; i < listaDeQueryIngredientes.length; i++) {

                // "0" marks an empty slot, and no table is created for it.
                if (i < 3 && !listaDeQueryIngredientes[i].equals("0")) {

                    ListaRecetasDetail.this.mQueryBusqueda = "CREATE TABLE buscador" + i + "(_id  INT);";
                    recetasDB.ejecutarSentencia(ListaRecetasDetail.this.mQueryBusqueda);

                    final String ingredienteId = listaDeQueryIngredientes[i];
                    // Each table receives the recipe ids linked to that category id in
                    // T_RECETAS_CATEGORIAS.
                    ListaRecetasDetail.this.mQueryBusqueda = "INSERT INTO " + "buscador" + i + "(_id) " + "SELECT rc.ID_RECETA from T_RECETAS_CATEGORIAS rc where rc._id=" + ingredienteId + ";";
                    recetasDB.ejecutarSentencia(ListaRecetasDetail.this.mQueryBusqueda);
                }
            }

            ListaRecetasDetail.this.mQueryBusqueda = "SELECT r._id, r.NOMBRE1, r.IMG FROM T_RECETAS r";
            boolean addInnerJoinBuscador0 = false;
            boolean addInnerJoinBuscador1 = false;

            // Chains an INNER JOIN for each filled slot, so only recipes that appear in every
            // chosen category remain. For "12,0,7,0,0" this gives: INNER JOIN buscador0 on (r._id
            // = buscador0._id) INNER JOIN buscador2 on (buscador0._id = buscador2._id).
            for (int i = 0; i < 3; i++) {

                if (!listaDeQueryIngredientes[i].equals("0")) {

                    final String t1_nombre = "buscador" + i;
                    String t2_nombre = "r";
                    String t3_nombre;
                    if (i == 0) {
                        addInnerJoinBuscador0 = true;
                    }

                    if ((i == 1) & addInnerJoinBuscador0) {
                        t2_nombre = "buscador0";
                        addInnerJoinBuscador1 = true;
                    }

                    if ((i == 2) & addInnerJoinBuscador1) {
                        t2_nombre = "buscador1";
                    }

                    if ((i == 2) & addInnerJoinBuscador0) {
                        t3_nombre = "buscador0";
                    } else {
                        t3_nombre = t2_nombre;
                    }

                    ListaRecetasDetail.this.mQueryBusqueda = ListaRecetasDetail.this.mQueryBusqueda + " INNER JOIN " + t1_nombre + " on (" + t3_nombre + "._id = " + t1_nombre
                            + "._id)";
                }
            }

            // Position 3 is appended verbatim with no separator, so it must carry its own leading
            // space.
            if (!listaDeQueryIngredientes[3].equals("0")) {

                ListaRecetasDetail.this.mQueryBusqueda = ListaRecetasDetail.this.mQueryBusqueda + listaDeQueryIngredientes[3];
            }

            // Position 4 becomes the whole WHERE condition.
            if (!listaDeQueryIngredientes[4].equals("0")) {

                ListaRecetasDetail.this.mQueryBusqueda = ListaRecetasDetail.this.mQueryBusqueda + " where " + listaDeQueryIngredientes[4];
            }

            return recetasDB.getRecetasSentencia(ListaRecetasDetail.this.mContext, ListaRecetasDetail.this.mQueryBusqueda);
        }

        /**
         * Splits the query on single spaces and cleans each word, then ANDs the non-empty words.
         * Every remaining word must therefore appear in the accent-stripped NOMBRE1. For example,
         * "Pollo al curry" keeps POLLO and CURRY. Empty pieces from repeated spaces clean to ""
         * and are skipped, and if every word is dropped there is no WHERE and all recipes are
         * returned.
         */
        private ArrayList<Receta> cargarRecetasBuscadorNombreReceta(RecetasDB recetasDB) {

            final StringBuilder whereFilter = new StringBuilder();

            final String[] palabras = ListaRecetasDetail.this.mQueryBusqueda.split(" ");

            for (final String palabra : palabras) {

                final String palabraLimpia = ListaRecetasDetail.this.limpiarPalabraBusqueda(palabra);

                if (!palabraLimpia.equals("")) {

                    // The first condition opens the clause with WHERE and each later one is joined
                    // with AND.
                    whereFilter.append((whereFilter.toString().equals("")) ? " WHERE " : " AND ");

                    final String campoNombre1SinAcentos = ListaRecetasDetail.this.sqlLiteAI("r.NOMBRE1");

                    whereFilter.append(campoNombre1SinAcentos);
                    whereFilter.append(" like '%");
                    whereFilter.append(palabraLimpia.replace("'", "''"));
                    whereFilter.append("%'");
                }

            }

            final String consulta = "SELECT r._id, r.NOMBRE1, r.IMG FROM T_RECETAS r " + whereFilter + " ORDER BY r.NOMBRE1";

            return recetasDB.getRecetasSentencia(ListaRecetasDetail.this.mContext, consulta);
        }

        @Override
        protected void onPostExecute(ArrayList<Receta> result) {

            try {
                // A null or empty result shows the empty-content view instead of the list.
                if (result != null && result.size() > 0) {
                    // Save the list in our static class
                    Datos.getListaLectura().put(ListaRecetasDetail.this.mIdSeccion, (ArrayList<Receta>) result.clone());

                    ListaRecetasDetail.this.mItems = result;

                    // -1 means no position. The loop takes the banner value paired with the first
                    // size entry containing "t", and stops early at a null size or when
                    // PUBLI_ARRAY is false.
                    int melsadexPosition = -1;
                    if (!ListaRecetasDetail.this.mLockMelsadex) {
                        for (int i = 0; i < Constants.PUBLI_BANNER_RECETAS.length && Constants.PUBLI_ARRAY && (Constants.PUBLI_SIZES[i] != null); i++) {
                            if (Constants.PUBLI_SIZES[i].contains("t")) {

                                // A value that does not parse throws NumberFormatException, and
                                // the catch below then shows the empty view.
                                melsadexPosition = Integer.parseInt(Constants.PUBLI_BANNER_RECETAS[i]);
                                break;
                            }
                        }
                    }

                    // The adapter gets its own copy of the list, separate from mItems and the
                    // cached copy.
                    final RecetasAdapter mArrayAdapterRecetas = new RecetasAdapter(ListaRecetasDetail.this.mContext, (ArrayList<Receta>) ListaRecetasDetail.this.mItems.clone(),
                            ListaRecetasDetail.this.mIdSeccion, ListaRecetasDetail.this.mNombreSeccion, melsadexPosition);

                    ListaRecetasDetail.this.mListBusqueda.setAdapter(mArrayAdapterRecetas);

                    // The lock is set only when a position greater than 0 was found, so later
                    // reloads pass -1.
                    if ((melsadexPosition > 0) && !ListaRecetasDetail.this.mLockMelsadex) {

                        ListaRecetasDetail.this.mLockMelsadex = true;
                    }

                    ListaRecetasDetail.this.mProgress.setVisibility(View.GONE);
                } else {

                    ListaRecetasDetail.this.mSinCon.setVisibility(View.VISIBLE);
                    ListaRecetasDetail.this.mListBusqueda.setVisibility(View.INVISIBLE);
                    ListaRecetasDetail.this.mProgress.setVisibility(View.GONE);
                }
            } catch (final Exception e) {
                ListaRecetasDetail.this.mSinCon.setVisibility(View.VISIBLE);
                ListaRecetasDetail.this.mListBusqueda.setVisibility(View.INVISIBLE);
                ListaRecetasDetail.this.mProgress.setVisibility(View.GONE);

                e.printStackTrace();
            }
        }
    }
}
