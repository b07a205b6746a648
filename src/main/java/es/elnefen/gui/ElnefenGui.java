/*
 * Runs the main screen: a swipeable pager with one fragment for each visible section of a known
 * type, plus a sliding menu that jumps between those pages or opens settings. onCreate resets two
 * counters in the "preferencias" file and builds the menu through loadBar. It then starts
 * TaskContenido, whose onPostExecute calls initViewPager on the main thread. initViewPager fills
 * mPaginas alongside the fragment list, and every move between a section index and a page index
 * goes through that list: the start position and menu clicks go from section to page, and
 * onPageSelected goes from page to section. The section on screen is published through the static
 * SECTION_ACTUAL and the title bar.
 */
package es.elnefen.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import es.elnefen.adapters.pager.PagerAdapter;
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.gui.anuncio.AnuncioGui;
import es.elnefen.gui.blog.BlogGui;
import es.elnefen.gui.buscador.BuscadorGui;
import es.elnefen.gui.contacto.ContactoGui;
import es.elnefen.gui.favoritos.FavoritosGui;
import es.elnefen.gui.milista.MiListaGui;
import es.elnefen.gui.post.PostGui;
import es.elnefen.gui.publi.ListaPubliGui;
import es.elnefen.gui.recetadia.RecetaDiaGui;
import es.elnefen.gui.recetas.ListaRecetasGui;
import es.elnefen.gui.recetascategoria.ListaCategoriasGui;
import es.elnefen.gui.rss.RssGui;
import es.elnefen.gui.video.VideoGui;
import es.elnefen.params.ParamsManager;
import es.elnefen.params.model.sections.Section;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customSlidingMenu.MenuSliding;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ElnefenGui extends FragmentActivity implements ViewPager.OnPageChangeListener {

    /**
     * Created in initViewPager; onPageSelected calls notifyDataSetChanged on it for every page
     * change.
     */
    private PagerAdapter mPagerAdapter;
    private MenuSliding mSliding;
    private ViewPager mViewPager;
    /**
     * Found in loadBar, then written by onPageSelected and onStart with the current section's
     * name.
     */
    private TextView mTitleSection;
    public static SharedPreferences prefs;

    private Context mContext;
    /**
     * An index into ParamsManager.getSections(), not a page index. It stays 0 when there are no
     * extras, is overwritten by onPageSelected, and is read again by onStart.
     */
    private int mPosicion;
    /**
     * Id of the section on screen, written by onStart and onPageSelected. It stays empty until one
     * of them gets past its lookups.
     */
    public static String SECTION_ACTUAL = "";
    /**
     * Filled by TaskContenido in the background, or by initViewPager if it is still null. This is
     * the list that initViewPager walks to build pages.
     */
    private ArrayList<Section> mSections;
    // The sections that got a page, in page order: page i shows mPaginas.get(i).
    private List<Section> mPaginas = new ArrayList<>();
    /**
     * The "preferencias" file: its two counters are reset here, and initViewPager reads the daily
     * recipe id from it.
     */
    private SharedPreferences mPreferencias;


    /**
     * Hosts one ViewPager page per visible section. Starts at the page of the section whose index
     * is the "posicion" extra, or 0 when the intent has no extras. The pager is only built once
     * TaskContenido finishes, so mViewPager is null until then.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elnefen_gui);
        mContext = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt gives 0 when the key is absent, so an intent without "posicion" also starts
            // at section 0.
            mPosicion = extras.getInt("posicion");
        }

        // Static, so every user of ElnefenGui.prefs sees the file opened by the most recently
        // created instance.
        prefs = getSharedPreferences("PreferencesJson", Context.MODE_PRIVATE);
        mPreferencias = getSharedPreferences("preferencias", Context.MODE_PRIVATE);

        // Both counters go back to 0 each time this activity is created. apply writes them in the
        // background, so later reads through the same SharedPreferences object already see 0.
        SharedPreferences.Editor editor = mPreferencias.edit();
        editor.putInt("Favoritos", 0);
        editor.putInt("MiLista", 0);
        editor.apply();

        this.loadBar();

        // Runs after loadBar so the menu exists before the pager. Menu clicks that arrive before
        // onPostExecute find no pager and move nothing.
        new TaskContenido().execute();
    }

    @SuppressWarnings("ConstantConditions")
    private void loadBar() {
        try {
            mSliding = new MenuSliding(this);

            // Menu rows are section indexes. initViewPager skips hidden and unknown sections, so a
            // row moves the pager to its section's page in mPaginas.
            mSliding.getLvSections().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The last menu entry opens the settings screen
                    if (ParamsManager.getSections().size() - 1 == position) {
                        Intent settings = new Intent(mContext, AjustesActivity.class);
                        settings.putExtra("id_seccion", "ajustes");
                        settings.putExtra("nombre_seccion", "Ajustes");
                        settings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(settings);
                    } else {
                        mSliding.openSlidingMenu(view);
                        if (mViewPager != null) {
                            // Maps a menu row to a page. Example: with sections [A hidden, B, C],
                            // row 2 is C, and C sits at index 1 of mPaginas, so page 1 is shown. A
                            // section without a page gives -1, which ViewPager clamps to the first
                            // page.
                            mViewPager.setCurrentItem(mPaginas.indexOf(ParamsManager.getSection(position)));
                        }
                    }

                    mSliding.openSlidingMenu(view);
                }
            });

            ((ImageView) findViewById(R.id.menubutton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSliding.openSlidingMenu(view);
                }
            });

            // Looked up inside the try, so if menu setup throws, the title stays null and later
            // setText calls fail inside their own try blocks.
            this.mTitleSection = findViewById(R.id.titleSeccion);

            ((ImageView) findViewById(R.id.menuicon)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mViewPager != null) {
                        // The menu icon always returns to the first page, whichever section that
                        // is.
                        mViewPager.setCurrentItem(0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run on the main thread, because it attaches the adapter to the layout's ViewPager. It
     * walks mSections in order. Each shown section with a known type yields one fragment, built
     * with Fragment.instantiate from the class name and an args Bundle, and that section is
     * appended to mPaginas. The method then wraps the fragments in a PagerAdapter on the support
     * fragment manager and selects the starting page.
     */
    private void initViewPager() {
        List<Fragment> fragments = new Vector<>();
        if (mSections == null) {
            mSections = ParamsManager.getSections();
        }

        Bundle args;
        for (Section section : mSections) {
            if (section.isShow()) {
                // Fragment kind for the section type; unknown types are skipped
                int caso;
                // A fresh Bundle per section carries the id and name to every fragment kind. Each
                // case below adds only the extra that its fragment needs, either a query or a URL.
                args = new Bundle();
                args.putString("id_seccion", section.getId());
                args.putString("nombre_seccion", section.getName());
                // First maps the section's type string to a case number, then the second switch
                // turns that number into a fragment class and its arguments.
                switch (section.getType()) {
                    case "buscador":
                        caso = 1;
                        break;
                    case "listRecetas":
                        caso = 2;
                        break;
                    case "listCatRec":
                        caso = 3;
                        break;
                    case "publiWeb":
                        caso = 4;
                        break;
                    case "listFavor":
                        caso = 5;
                        break;
                    case "listListRec":
                        caso = 6;
                        break;
                    case "videos":
                        caso = 8;
                        break;
                    case "rss":
                        caso = 7;
                        break;
                    case "listPubli":
                        caso = 12;
                        break;
                    case "receta":
                        caso = 0;
                        break;

                    case "contacto":
                        caso = 9;
                        break;

                    case "post":
                        caso = 11;
                        break;
                    case "blogs":
                        caso = 10;
                        break;
                    default:
                        caso = -1;
                        break;

                }

                switch (caso) {
                    case 0:
                        // The daily recipe id is kept as a string under "recetadia_id" and parsed
                        // to an int for the fragment. A parse failure escapes this method and is
                        // logged by onPostExecute.
                        args.putInt("id_receta", Integer.parseInt(this.mPreferencias.getString("recetadia_id", "")));
                        fragments.add(Fragment.instantiate(this, RecetaDiaGui.class.getName(), args));
                        break;
                    case 1:
                        fragments.add(Fragment.instantiate(this, BuscadorGui.class.getName(), args));
                        break;
                    case 2:
                        args.putString("query_seccion", section.getQuery());
                        fragments.add(Fragment.instantiate(this, ListaRecetasGui.class.getName(), args));
                        break;
                    case 3:
                        args.putString("url_seccion", section.getUrl());
                        fragments.add(Fragment.instantiate(this, ListaCategoriasGui.class.getName(), args));
                        break;
                    case 4:
                        args.putString("url_seccion", section.getUrl());
                        fragments.add(Fragment.instantiate(this, AnuncioGui.class.getName(), args));
                        break;
                    case 5:
                        fragments.add(Fragment.instantiate(this, FavoritosGui.class.getName(), args));
                        break;
                    case 6:
                        fragments.add(Fragment.instantiate(this, MiListaGui.class.getName(), args));
                        break;
                    case 7:
                        args.putString("url_seccion", section.getUrl());
                        fragments.add(Fragment.instantiate(this, RssGui.class.getName(), args));
                        break;
                    case 8:
                        args.putString("url_seccion", section.getUrl());
                        fragments.add(Fragment.instantiate(this, VideoGui.class.getName(), args));
                        break;

                    case 9:
                        args.putString("url_seccion", section.getUrl());
                        fragments.add(Fragment.instantiate(this, ContactoGui.class.getName(), args));
                        break;

                    case 10:
                        args.putString("url_seccion", section.getUrl());
                        fragments.add(Fragment.instantiate(this, BlogGui.class.getName(), args));
                        break;
                    case 11:
                        args.putString("url_seccion", section.getUrl());
                        fragments.add(Fragment.instantiate(this, PostGui.class.getName(), args));
                        break;
                    case 12:
                        args.putString("query_seccion", section.getQuery());
                        fragments.add(Fragment.instantiate(this, ListaPubliGui.class.getName(), args));
                        break;

                }
                // An unknown type adds neither a fragment nor an mPaginas entry, so the two lists
                // stay the same length and in the same order.
                if (caso != -1) {
                    mPaginas.add(section);
                }

            }
        }

        mPagerAdapter = new PagerAdapter(super
                .getSupportFragmentManager(), fragments);

        mViewPager = super.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current page alive, so neighbours are ready when the
        // user swipes.
        mViewPager.setOffscreenPageLimit(1);

        mViewPager.setAdapter(mPagerAdapter);
        // mPosicion is a section index. A section without a page gives -1, which ViewPager clamps
        // to the first page.
        mViewPager.setCurrentItem(mPaginas.indexOf(ParamsManager.getSection(mPosicion)));
        // The listener is attached after the first setCurrentItem, so that first selection never
        // reaches onPageSelected. Its title and SECTION_ACTUAL come from onStart, which uses the
        // same mPosicion.
        mViewPager.setOnPageChangeListener(this);
    }

    public void onPageScrollStateChanged(int state) {

    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the index of the section on the selected page in mPosicion, and looks the section up by
     * it. Any exception, such as a failed lookup, is only logged.
     */
    public void onPageSelected(int position) {
        try {
            String id;
            // Page to section. Example: with sections [A, B, C] and mPaginas [B, C], page 1 is C,
            // so mPosicion becomes 2.
            mPosicion = ParamsManager.getSections().indexOf(mPaginas.get(position));
            id = ParamsManager.getSection(mPosicion).getId();
            TrackingManager.tagView(this, id + ".homepage");

            // The title comes from a second lookup by id and is shown in upper case, while onStart
            // shows the name as stored.
            mTitleSection.setText(ParamsManager.getSection(id).getName().toUpperCase());

            SECTION_ACTUAL = ParamsManager.getSection(mPosicion).getId();
            mPagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a long toast: there is no Internet connection, and updated content will not be
     * available until a network returns.
     */
    public void error() {
        Toast.makeText(this, "Atención. En este momento no dispones de conexión a Internet. No podrás tener acceso a los contenidos actualizados hasta que vuelvas a tener acceso a una red", Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces the default back action with a confirmation dialog. "Sí" calls finishAffinity,
     * which closes this activity and the ones below it in the task that share its affinity. "No"
     * only closes the dialog.
     */
    public void onBackPressed() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ElnefenGui.this.finishAffinity();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setMessage("Vas a salir de " + getString(R.string.app_name) + ". ¿Estás seguro?");
        AlertDialog alert = builder.create();
        // The dialog's message and button views exist only after show(), so the custom font is
        // applied after it.
        alert.show();

        TextView mensaje = alert.findViewById(android.R.id.message);
        Button boton1 = alert.findViewById(android.R.id.button1);
        Button boton2 = alert.findViewById(android.R.id.button2);
        // The typeface is read from the assets each time the dialog opens.
        Typeface myFontDialog = Typeface.createFromAsset(mContext.getAssets(), "fonts/FuturaStd-Medium.otf");

        mensaje.setTypeface(myFontDialog);
        boton1.setTypeface(myFontDialog);
        boton2.setTypeface(myFontDialog);
    }

    /**
     * Runs on every start, including a return from settings. It tags the view and sets
     * SECTION_ACTUAL and the title from mPosicion, so they match the last selected section. Any
     * failed lookup is only logged.
     */
    protected void onStart() {
        super.onStart();
        try {
            TrackingManager.tagView(this, ParamsManager.getSection(mPosicion).getId() + ".homepage");
            SECTION_ACTUAL = ParamsManager.getSection(mPosicion).getId();
            ArrayList<Section> secciones = ParamsManager.getSections();

            if (mPosicion == secciones.size()) {
                mTitleSection.setText(secciones.get(mPosicion).getName());
            } else {
                mTitleSection.setText(secciones.get(mPosicion).getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the section list off the main thread, then builds the pager back on the main thread
     * in onPostExecute. An exception in initViewPager is only printed, and the screen then has a
     * menu but may have no pages.
     */
    private class TaskContenido extends AsyncTask<Void, Void, Void> {


        protected Void doInBackground(Void... params) {
            // Skips the fetch when mSections is already set, so the list is read at most once per
            // activity instance.
            if (mSections == null) {
                ElnefenGui.this.mSections = ParamsManager.getSections();
            }


            return null;
        }

        @SuppressWarnings("deprecation")
        protected void onPostExecute(Void param) {
            try {
                ElnefenGui.this.initViewPager();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
