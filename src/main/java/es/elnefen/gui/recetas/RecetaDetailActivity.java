/*
 * Shows the recipes of one section as swipeable pages and lets the user favourite, add to a
 * personal list or share the recipe on screen. onCreate reads the start position, section name and
 * id from the intent, takes the recipe list stored in Datos under that section id, and builds the
 * side menu and buttons in loadBar. RecetaDetailTask then creates one RecetaDetailFragment per
 * recipe and attaches the pager at mPosicion. onStart and onPageSelected both reload mReceta from
 * RecetasDB for mPosicion and refresh the favourite icon, so the favourite, list and share actions
 * act on whatever mReceta holds at that moment. Sharing runs through pedirPermiso,
 * onRequestPermissionsResult and DownloadImageShare, which writes the image to mFile before
 * ShareDialog opens.
 */
package es.elnefen.gui.recetas;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import es.elnefen.adapters.pager.PagerAdapter;
import es.elnefen.db.RecetasDB;
import es.elnefen.db.UsuarioDB;
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.model.recetas.Receta;
import es.elnefen.params.ParamsManager;
import es.elnefen.share.ShareDialog;
import es.elnefen.statics.Datos;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customSlidingMenu.MenuSliding;
import es.briravel.ellegourmet.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RecetaDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * The page this screen shows; each detail screen keeps its own, which its fragments read.
     */
    public int mPosicion;
    /**
     * Holds this activity itself; DownloadImageShare uses it both as a Context and, cast, as the
     * Activity for ShareDialog.
     */
    private Context mContext;
    private PagerAdapter mPagerAdapter;
    private RelativeLayout mProgress;
    private ImageView mFavButton;
    private MenuSliding mSliding;
    /**
     * Starts empty, so with no extras initViewPager builds no pages; onCreate replaces it with the
     * list stored under the section id, which is null if nothing was stored there.
     */
    private ArrayList<Receta> mListaRecetas = new ArrayList<>();
    /**
     * The recipe on screen, loaded by id from RecetasDB in onStart and onPageSelected;
     * addFavorite, addMiLista and the share flow all read it.
     */
    private Receta mReceta;
    /**
     * Image written by DownloadImageShare and handed to ShareDialog; null means the recipe is
     * shared without a local image.
     */
    private File mFile = null;
    private String mNombreSeccion;
    private String mIdSeccion;
    private SharedPreferences mPreferencias;
    private View mSeparate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receta_detail_activity);

        mContext = this;

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // getInt gives 0 when "posicion" is absent, so the pager then opens on the first
                // recipe.
                mPosicion = bundle.getInt("posicion");
                mNombreSeccion = bundle.getString("nombre_seccion");
                mIdSeccion = bundle.getString("id_seccion");
                // ListaRecetasGui puts a clone of its loaded list here under the same section id,
                // and it subtracts ad slots from the tapped row (getResta) so "posicion" indexes
                // this list.
                mListaRecetas = (ArrayList<Receta>) Datos.getListaLectura().get(mIdSeccion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mProgress = (RelativeLayout) findViewById(R.id.progress);
        // Stays visible until RecetaDetailTask has attached the pager.
        mProgress.setVisibility(View.VISIBLE);

        // This private preferences file holds the "favoritosprimer", "Favoritos" and "MiLista"
        // values used by the favourite and list actions.
        mPreferencias = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        // Must run before onStart, which uses mFavButton and mSeparate that loadBar looks up.
        loadBar();

        //Iniciar asynctask
        new RecetaDetailTask().execute();
    }

    /**
     * Método que lanza el objecto barra antigua para cargar los menus laterales, en el viewpager incluirá la barra interna
     * de menus incluida en el fragment
     */
    private void loadBar() {
        try {

            // All setup shares one try block, so an exception at any step leaves the later buttons
            // without listeners.
            mSliding = new MenuSliding(this);

            // The last index of the section list opens settings with FLAG_ACTIVITY_CLEAR_TOP; any
            // other index goes to lanzarIntent. For example, with six sections index 5 opens
            // settings and index 2 goes to lanzarIntent.
            mSliding.getLvSections().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Ajustes
                    if (ParamsManager.getSections().size() - 1 == i) {
                        Intent intent = new Intent(mContext, AjustesActivity.class);
                        intent.putExtra("id_seccion", "ajustes");
                        intent.putExtra("nombre_seccion", "Ajustes");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(intent);
                        mSliding.openSlidingMenu(view);
                    } else {
                        // App Elnefen
                        mSliding.lanzarIntent(i);
                    }

                    mSliding.openSlidingMenu(view);

                }
            });

            // boton lateral
            ImageView menubutton = (ImageView) this.findViewById(R.id.menubutton);
            menubutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSliding.openSlidingMenu(v);
                }
            });


            // boton compartir
            ImageView sharebutton = (ImageView) this.findViewById(R.id.sharebutton);
            sharebutton.setOnClickListener(this);

            // boton favorito
            mFavButton = (ImageView) findViewById(R.id.favbutton);
            mFavButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tracking tag is the section id and the recipe name joined by a dot; it
                    // needs mReceta loaded, or getNombre1 throws here.
                    String tagFav = mIdSeccion + "." + mReceta.getNombre1();

                    TrackingManager.tagEvent("favorito", "anadir", tagFav);
                    // Only when the stored string is exactly "1" is the int "Favoritos" set to 1;
                    // the empty default leaves it untouched. The options menu applies the same
                    // rule.
                    String fp = mPreferencias.getString("favoritosprimer", "");
                    if (fp != null && fp.equals("1")) {
                        SharedPreferences.Editor prefs = mPreferencias.edit();
                        prefs.putInt("Favoritos", 1);
                        prefs.apply();
                    }
                    addFavorite();
                }
            });

            mSeparate = (View) findViewById(R.id.separate);

            TextView textTitle = (TextView) findViewById(R.id.titleSeccion);
            // toUpperCase needs the section name extra; without it this throws, and the back
            // button below gets no listener.
            textTitle.setText(mNombreSeccion.toUpperCase());

            ImageView backButton = (ImageView) findViewById(R.id.menuicon);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back icon opens side-menu index 0 instead of finishing this activity.
                    mSliding.lanzarIntent(0);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Método que inicializa el ViewPager con la lista de recetas
     *
     * @return List<RecetaDetailFragment>
     */
    private List<RecetaDetailFragment> initViewPager() {

        // Pages are created in list order and each gets its list index as "posicion", so page i of
        // the pager shows mListaRecetas.get(i).
        List<RecetaDetailFragment> fragments = new Vector<RecetaDetailFragment>();

        try {
            int posicion = 0;
            for (Receta receta : mListaRecetas) {
                Bundle bundle = new Bundle();

                bundle.putSerializable("id_receta", receta.getId());
                bundle.putString("id_seccion", mIdSeccion);
                bundle.putString("nombre_seccion", mNombreSeccion);
                bundle.putInt("posicion", posicion++);
                fragments.add((RecetaDetailFragment) Fragment.instantiate(this, RecetaDetailFragment.class.getName(), bundle));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragments;
    }

    /**
     * Método que calcula la receta actual, lanza el evento de tracking y comprueba si está en favoritos para cambniar el icono
     */
    @Override
    public void onPageSelected(int position) {
        // Set first so the lookup, the favourite icon and the tracking tag below all use the newly
        // selected page.
        mPosicion = position;

        try {
            RecetasDB mRecetasDB = new RecetasDB();
            // If this lookup throws, mReceta keeps the previous page's recipe, and the icon check
            // below then reflects that one.
            mReceta = mRecetasDB.getReceta(mContext, mListaRecetas.get(mPosicion).getId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            UsuarioDB mUsuarioDB = new UsuarioDB(mContext);
            // A green icon marks a recipe already in favourites; the plain icon marks the others.
            if (mUsuarioDB.existFavorito(this, mReceta.getId())) {
                mFavButton.setBackgroundResource(R.drawable.ic_fav_green);
            } else {
                mFavButton.setBackgroundResource(R.drawable.ic_fav);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //Tracking
            TrackingManager.tagView(this, mIdSeccion + "." + mListaRecetas.get(mPosicion).getNombre1());
            mPagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_recetafinal, menu);
        return true;
    }

    /**
     * Handled items return false, and unhandled ones fall through to onOptionsItemSelected; the
     * share item does nothing here because sharing is wired to the share button.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.favorite:
                String fp = mPreferencias.getString("favoritosprimer", "");
                if (fp != null && fp.equals("1")) {
                    SharedPreferences.Editor prefs = mPreferencias.edit();
                    prefs.putInt("Favoritos", 1);
                    prefs.apply();
                }
                addFavorite();
                break;
            case R.id.share:
                break;

            // Unlike the favourite item, this sets "MiLista" to 1 without checking any first-use
            // flag.
            case R.id.milista:
                SharedPreferences.Editor prefs = mPreferencias.edit();
                prefs.putInt("MiLista", 1);
                prefs.apply();

                addMiLista();

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return false;
    }


    /**
     * Añade a favoritos la receta que se está visualizando
     */
    public void addFavorite() {
        UsuarioDB mUsuarioDB = new UsuarioDB(mContext);
        // Depends on mReceta being loaded by onStart or onPageSelected; the icon turns green
        // without re-querying the database.
        mUsuarioDB.addFavorito(this, mReceta.getId());
        Toast.makeText(mContext, "Se ha añadido la receta a Favoritos", Toast.LENGTH_LONG).show();
        mFavButton.setBackgroundResource(R.drawable.ic_fav_green);
    }

    /**
     * Añade a mi lista la receta que se está visualizando
     */
    public void addMiLista() {
        UsuarioDB mUsuarioDB = new UsuarioDB(mContext);
        mUsuarioDB.addMiLista(this, mReceta.getId());
        Toast.makeText(mContext, "Se ha añadido la receta a Mi Lista", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Al arrancar la actividad se carga la receta actual, se lanza el tracking y se actualiza el icono de favorito
     */
    @Override
    protected void onStart() {
        // Runs on each return to the foreground, so mReceta and the favourite icon are rebuilt for
        // the current mPosicion, which onPageSelected keeps in step with the pager.
        super.onStart();

        try {
            RecetasDB mRecetasDB = new RecetasDB();
            mReceta = mRecetasDB.getReceta(mContext, mListaRecetas.get(mPosicion).getId());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //Tracking
            TrackingManager.tagView(this, mIdSeccion + "." + mListaRecetas.get(mPosicion).getNombre1());

            // In the "favoritos" section, the favourite button and its separator are hidden, but
            // the icon state below is still computed.
            if(mIdSeccion.equalsIgnoreCase("favoritos")){
                mSeparate.setVisibility(View.INVISIBLE);
                mFavButton.setVisibility(View.INVISIBLE);
            }

            UsuarioDB mUsuarioDB = new UsuarioDB(mContext);
            if (mUsuarioDB.existFavorito(this, mReceta.getId())) {
                mFavButton.setBackgroundResource(R.drawable.ic_fav_green);
            } else {
                mFavButton.setBackgroundResource(R.drawable.ic_fav);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CLASE INTERNA: AsyncTask que inicializa el ViewPager con los fragments de las recetas
     */
    private class RecetaDetailTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... objects) {

            // Runs off the main thread; it only builds Bundles and fragment objects, and the pager
            // is attached in onPostExecute on the main thread.
            return initViewPager();
        }

        @Override
        protected void onPostExecute(Object o) {

            try {
                mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), (List<RecetaDetailFragment>) o);

                ViewPager myPager = (ViewPager) findViewById(R.id.viewpageracticulo);
                // Keeps one page on each side of the current one alive.
                myPager.setOffscreenPageLimit(1);
                myPager.setAdapter(mPagerAdapter);
                // The listener is set after this jump, so opening at mPosicion does not call
                // onPageSelected; onStart has already loaded that recipe.
                myPager.setCurrentItem(mPosicion);
                myPager.setOnPageChangeListener(RecetaDetailActivity.this);

                mProgress.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPostExecute(o);

        }
    }//Fin de la clase interna

    /**
     * Método que captura los permisos del usuario
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Denied, nothing is downloaded or written and the recipe is shared without its image.
        boolean concedido = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // The request code is not checked, so any permission result starts the share.
        new DownloadImageShare().execute(concedido ? mReceta.getFotoBig() : null);
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.sharebutton) {

                // pedirPermiso returns true when it has just asked for permission, so the download
                // waits for onRequestPermissionsResult; false means the permission is already
                // granted and the download starts now.
                if (!pedirPermiso(this)) {
                    new DownloadImageShare().execute(mReceta.getFotoBig());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Método para descargar la imagen de compartir artículo y guardacrla en la memoria del dispositivo
     */
    private class DownloadImageShare extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                if (params[0] == null) {
                    mFile = null;
                    return null;
                }
                // Each share overwrites the same "imagen.jpeg" at the root of external storage.
                String root = Environment.getExternalStorageDirectory().toString();

                mFile = new File(root, "imagen.jpeg");
                OutputStream file = new FileOutputStream(mFile);

                Bitmap mBitmap = null;

                // The whole image is read into memory in 4096-byte chunks and then decoded; a
                // network or decode error is caught here and leaves mBitmap null.
                try (InputStream in = new BufferedInputStream(new URL(params[0]).openStream(), 4096)) {

                    ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                    OutputStream out = new BufferedOutputStream(dataStream, 4096);

                    copy(in, out);
                    out.flush();

                    byte[] data = dataStream.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);


                } catch (Exception e) {
                    e.printStackTrace();
                }

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                // When decoding fails, the file is still closed but left empty, and it is not
                // shared.
                if (mBitmap != null) {
                    // Re-encodes the decoded bitmap as JPEG at quality 100 into the file opened
                    // above.
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, file);
                } else {
                    mFile = null;
                }

                file.flush();
                file.close();

            } catch (Exception e) {
                mFile = null;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The text uses HTML line breaks; ingredients ["2 huevos", "sal"] give
            // "INGREDIENTES:<br>2 huevos<br>sal<br><br>PREPARACIÓN:<br>" followed by the
            // description.
            String texto = "INGREDIENTES:<br>" + TextUtils.join("<br>", mReceta.getIngredientes()) + "<br><br>PREPARACIÓN:<br>" + mReceta.getDescripcion() + "<br><br>";
            // mFile may be null here, in which case only the image URL from getFotoBig reaches the
            // dialog.
            new ShareDialog(mContext, (Activity) mContext, mIdSeccion, mReceta.getRuta(), mReceta.getNombre1(), texto, mFile, mReceta.getFotoBig(), false, false).show();


        }
    }

    /******************************************************************************************************************/
    /* Methods */

    /* copy stream */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads until read returns -1 and writes only the r bytes just read, so a short final
        // chunk, e.g. 1000 of 4096, is not padded.
        byte[] b = new byte[4096];
        for (int r; (r = in.read(b)) != -1; ) {
            out.write(b, 0, r);
        }
    }

    /**
     * Pedir permisos para la aplicación
     */
    public static boolean pedirPermiso(Activity activity) {

        //Comprobar si el permiso no ha sido concedido
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Log.i("Permission", permission[0]);
        // Returns true only when the permission is missing and a request with code 1 has been
        // sent; once it is granted, this returns false and requests nothing.
        if (ContextCompat.checkSelfPermission(activity, permission[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, permission, 1);
            return true;
        }
        return false;
    }

}
