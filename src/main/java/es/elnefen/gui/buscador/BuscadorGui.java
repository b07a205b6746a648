/*
 * Builds a recipe search screen that offers three separate searches: six spinners whose choices
 * are combined into one encoded query string, a comma-separated multi-ingredient text field, and a
 * recipe-name autocomplete field. onCreateView loads the spinner and autocomplete lists from
 * RecetasDB and gives every spinner a selection listener. That listener records an id and a 0/1
 * flag per spinner in fields shared with the button handlers. Each button checks its own input,
 * clears both text fields, and starts ListaRecetasDetail with the section extras, a search
 * category code and the query. Spinner choices and flags are not reset after a search, so they
 * carry over to the next one.
 */
package es.elnefen.gui.buscador;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import es.elnefen.db.RecetasDB;
import es.briravel.ellegourmet.R;

/**
 * Fragment holding the search form; every piece of search state lives in its fields, and the
 * listeners read and write them.
 */
public class BuscadorGui extends Fragment {

    /**
     * Inflated layout; every findViewById in the crearBoton methods goes through it, so those
     * methods need onCreateView to have inflated it first.
     */
    private View mView;
    Typeface tf;
    String[] ingredientes;
    String[] nombresRecetas;

    /**
     * Placed at index 0 of five spinner lists and matched with equals by the listener, so choosing
     * the first entry means "no filter" for that spinner (calories is checked by position
     * instead).
     */
    private static String ITEM_NO_SELECCIONAR = " ";

    RecetasDB db;
    String[] ingredientesGlobal;

    /**
     * These hold the value the listener last looked up for each spinner; the search button reads
     * them only while the matching flag is 1, so an old id left here after a reset is ignored.
     */
    String ingredientes_id;		// id seleccionado en los criterios de búsqueda
    String preparacion_id;
    String tipoplato_id;
    String calorias_id;
    String tiempo_id;
    String dificultad_id;

    /**
     * 1 while the spinner shows a real choice and 0 while it shows the first entry; the search
     * button uses the flags to choose between the stored id and the placeholder "0".
     */
    int ingredientes_flag= 0; 	// indica si en el spinner hay un valor seleccionado
    int preparacion_flag = 0;
    int tipoplato_flag= 0;
    int calorias_flag= 0;
    int tiempo_flag= 0;
    int dificultad_flag= 0;
    /**
     * Recomputed on every search click: it stays true only when none of the six flags is set, and
     * that blocks the search.
     */
    boolean nada= true;

    private MultiAutoCompleteTextView txtSos;

    private AutoCompleteTextView txtNombreReceta;

    /**
     * Activity captured in onCreateView and used for toasts, intents and the RecetasDB lookups
     * made in the listener.
     */
    private Context mContext;
    /**
     * One shared field that each of the three buttons overwrites before calling startActivity.
     */
    Intent intent;
    private String mIdSeccion;
    private String mNombreSeccion;

    /**
     * Codes sent as the "categoria_busqueda" extra so that ListaRecetasDetail can tell which kind
     * of query string it has received.
     */
    private final class CATEGORIAS_BUSQUEDA{
        public static final int INGREDIENTES= 2;
        static final int SOS= 3;
        static final int NOMBRE_RECETA= 4;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.buscador_gui, container, false);
        mContext= getActivity();

        // Arguments are optional; without them the section id and name stay null and are still
        // passed as extras on every search.
        Bundle bundle= this.getArguments();
        if (bundle != null) {
            mIdSeccion= bundle.getString("id_seccion");
            mNombreSeccion= bundle.getString("nombre_seccion");
        }

        // Obtener los criterios de búsqueda desde la bbdd o fijos
        db= new RecetasDB();
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Roman.otf");

        // Overwrites index 0 of the array that the database returned, so the first spinner row
        // always shows the placeholder whatever was loaded there.
        ingredientes= db.getBuscadorStrings(getActivity(), 1);
        ingredientes[0]= ITEM_NO_SELECCIONAR;
        String[] prepara= db.getBuscadorStrings(getActivity(), 2);
        prepara[0]= ITEM_NO_SELECCIONAR;
        // Fixed lists; the calorie listener works by position, so the order of calorias must match
        // its cases 1 to 3, while the other labels here are looked up by their text.
        String[] plato= {ITEM_NO_SELECCIONAR, "Aperitivo", "Primero", "Segundo", "Postre"};
        String[] calorias= {ITEM_NO_SELECCIONAR, "De 1 a 250", "De 250 a 450", "Más de 450"};
        String[] tiempo= {ITEM_NO_SELECCIONAR, "10 - 20 MIN", "20 - 40 MIN", "40 - 60 MIN" ,"+  60 MIN"};
        String[] dificultad= db.getBuscadorStrings(getActivity(), 6);
        dificultad[0]= ITEM_NO_SELECCIONAR;
        // ingredientesGlobal feeds the ingredient autocomplete and nombresRecetas the name
        // autocomplete; both must be loaded before the crearBoton calls below.
        ingredientesGlobal= db.getBuscadorStrings(getActivity(), 7);


        // compone el listado de nombres de recetas
        nombresRecetas= db.getBuscadorStrings(getActivity(), 8);

        // Spinner de ingredientes
        Spinner spinnerIng = (Spinner)mView.findViewById(R.id.Ingredientes_Spinner);
        ArrayAdapter<String> adapterIng = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, ingredientes);
        adapterIng.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerIng.setAdapter(adapterIng);
        // Each spinner gets its own listener instance, but all of them write the same fields and
        // choose the target fields by the spinner's view id.
        spinnerIng.setOnItemSelectedListener(new MyOnItemSelectedListener());

        // Spinner de preparación
        Spinner spinnerPrep = (Spinner)mView.findViewById(R.id.Preparacion_Spinner);
        ArrayAdapter<String> adapterPrep = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, prepara);
        adapterPrep.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPrep.setAdapter(adapterPrep);
        spinnerPrep.setOnItemSelectedListener(new MyOnItemSelectedListener());

        // Spinner de tipo de plato
        Spinner spinnerPlato = (Spinner)mView.findViewById(R.id.TipoPlato_Spinner);
        ArrayAdapter<String> adapterPlato = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, plato);
        adapterPlato.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPlato.setAdapter(adapterPlato);
        spinnerPlato.setOnItemSelectedListener(new MyOnItemSelectedListener());

        // Spinner de tipo de calorías
        Spinner spinnerCalorias = (Spinner)mView.findViewById(R.id.Calorias_Spinner);
        ArrayAdapter<String> adapterCalorias = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, calorias);
        adapterCalorias.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCalorias.setAdapter(adapterCalorias);
        spinnerCalorias.setOnItemSelectedListener(new MyOnItemSelectedListener());

        // Spinner de Tiempo
        Spinner spinnerTiempo = (Spinner)mView.findViewById(R.id.Tiempo_Spinner);
        ArrayAdapter<String> adapterTiempo = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, tiempo);
        adapterTiempo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTiempo.setAdapter(adapterTiempo);
        spinnerTiempo.setOnItemSelectedListener(new MyOnItemSelectedListener());

        // Spinner de Dificultad
        Spinner spinnerDificultad = (Spinner)mView.findViewById(R.id.Dificultad_Spinner);
        ArrayAdapter<String> adapterDificultad = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, dificultad);
        adapterDificultad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDificultad.setAdapter(adapterDificultad);
        spinnerDificultad.setOnItemSelectedListener(new MyOnItemSelectedListener());


        // These calls need tf and both autocomplete arrays to be set already; clearCriterios
        // touches both text fields, so all three must run before any button can be clicked.
        crearBotonBuscarNombreReceta();
        crearBotonBuscarIngredientes();
        crearBotonBuscarSos();

        return mView;
    }

    /** inicia el boton que lanza la búsqueda por ingredientes, preparación, plato, calorías, tiempo y dificultad */
    public void crearBotonBuscarIngredientes() {

        Button btnBuscarIngredientes = (Button) mView.findViewById( R.id.buscador_boton );
        btnBuscarIngredientes.setTypeface( tf );
        btnBuscarIngredientes.setOnClickListener( new View.OnClickListener() {
            // Builds a query made of five comma-separated parts: three ids (ingredient,
            // preparation, dish type, each "0" when unset), the extra join text or "0", and the
            // condition with its ordering or "0".
            public void onClick(View v) {

                nada= true;

                String query= "";
                String criterios_where= "";		// ids de ingrediente, preparación y tipo de plato
                String criterios_from= "";		// joins adicionales
                String criterios_condicion= "";	// condiciones de calorías, tiempo y dificultad

                // Worked example: ingredient id 12 and time id 3 chosen, nothing else:
                // criterios_where becomes "12,0,0,", criterios_from gets the T_TIEMPO join, and
                // criterios_condicion becomes "t._id =3".
                if( ingredientes_flag == 0 ) {
                    criterios_where= criterios_where + "0" + ",";
                }
                else {
                    criterios_where= criterios_where + ingredientes_id + ",";
                    nada= false;
                }

                if(preparacion_flag==0) {
                    criterios_where= criterios_where + "0" + ",";
                }
                else {
                    criterios_where= criterios_where + preparacion_id + ",";
                    nada= false;
                }

                if(tipoplato_flag== 0){
                    criterios_where= criterios_where + "0" + ",";
                }
                else{
                    criterios_where= criterios_where + tipoplato_id + ",";
                    nada= false;
                }

                // Set once a condition has been written, so the next condition is joined with "
                // and "; difficulty comes last and does not need to set it.
                int plus= 0;
                if(calorias_flag != 0){
                    criterios_condicion = criterios_condicion + calorias_id;
                    nada= false;
                    plus= 1;
                }

                if(tiempo_flag != 0){
                    criterios_from = criterios_from + " inner join T_TIEMPO t on (r.TIEMPO_C = t._id)";
                    if(plus== 1){
                        criterios_condicion = criterios_condicion + " and ";
                    }
                    criterios_condicion = criterios_condicion + "t._id =" + tiempo_id;
                    nada= false;
                    plus= 1;
                }

                if(dificultad_flag != 0){
                    criterios_from = criterios_from + " inner join T_DIFICULTAD d on (r.DIFICULTAD = d._id)";
                    if(plus== 1){
                        criterios_condicion = criterios_condicion + " and ";
                    }
                    criterios_condicion = criterios_condicion + "d._id =" + dificultad_id;
                    nada= false;
                }

                // The ordering clause is added only when there is at least one condition; with no
                // conditions the slot is "0". In the example the result is "t._id =3 order by
                // r.NOMBRE1".
                String criterios_orden= criterios_condicion.length() > 0 ? criterios_condicion + " order by r.NOMBRE1" : "0";
                // With no join the slot becomes "0". A query with no joins and no conditions, and
                // only ingredient 12, is "12,0,0,0,0".
                if (criterios_from.length() < 1)
                    criterios_from= "0";
                // Three entries are always appended above, so this test always passes and the
                // query is always built.
                if (criterios_where.length() > 0)
                    query= criterios_where + criterios_from + "," + criterios_orden;

                if (nada)
                {
                    Toast.makeText(mContext, "Seleccione por lo menos una categoría", Toast.LENGTH_LONG).show();
                    nada= true;			// si no hay ningún criterio
                }
                else
                {
                    // Clears only the two text fields; spinner choices and their flags stay as
                    // they were for the next search.
                    clearCriterios();
                    // Llamar a la lista de recetas
                    intent = new Intent(BuscadorGui.this.mContext, ListaRecetasDetail.class);
                    intent.putExtra("id_seccion", mIdSeccion);
                    intent.putExtra("nombre_seccion", mNombreSeccion);
                    intent.putExtra("categoria_busqueda", CATEGORIAS_BUSQUEDA.INGREDIENTES);
                    intent.putExtra("query", query);
                    startActivity(intent);

                }
            }
        });
    }


    /** Inicia el boton que lanza la búsqueda combinada de ingredientes separados por coma */
    public void crearBotonBuscarSos() {

        // definir del control
        txtSos= (MultiAutoCompleteTextView)mView.findViewById(R.id.ingrediente1_multi);
        txtSos.setTypeface(tf);

        // autocompleta con la lista global de ingredientes
        ArrayAdapter<String> adaptador= new ArrayAdapter<String>(getActivity(), R.layout.buscador_item_predictivo, ingredientesGlobal);
        txtSos.setAdapter(adaptador);
        // CommaTokenizer lets several suggestions be accepted into one field, separated by commas,
        // and the raw text is sent as the query.
        txtSos.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        txtSos.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        Button btnBuscarSos = (Button) mView.findViewById( R.id.buscador_boton2 );
        btnBuscarSos.setTypeface(tf);
        btnBuscarSos.setOnClickListener( new View.OnClickListener() {

            public void onClick(View v) {

                String query = txtSos.getText().toString();
                // Only a field with no characters at all is rejected; text made only of spaces has
                // a length above zero and goes through to the search.
                if (query.length() < 1)
                {
                    Toast.makeText(mContext, "Seleccione por lo menos un ingrediente", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Clearing happens before the intent is built, but query was read from the
                    // field above, so the text is not lost.
                    clearCriterios();
                    intent = new Intent(BuscadorGui.this.mContext, ListaRecetasDetail.class);
                    intent.putExtra("id_seccion", mIdSeccion);
                    intent.putExtra("nombre_seccion", mNombreSeccion);
                    intent.putExtra("categoria_busqueda", CATEGORIAS_BUSQUEDA.SOS);
                    intent.putExtra("query", query);
                    startActivity(intent);
                }
            }
        });
    }



    /** Inicia el boton que lanza la búsqueda por nombre de receta */
    public void crearBotonBuscarNombreReceta() {

        //Atributos de control de la vista
        txtNombreReceta= (AutoCompleteTextView) mView.findViewById(R.id.buscador_nombrereceta);
        txtNombreReceta.setTypeface(tf);
        ArrayAdapter<String> adapter= new ArrayAdapter<String>(getActivity(), R.layout.buscador_item_predictivo, nombresRecetas);
        txtNombreReceta.setAdapter(adapter);

        txtNombreReceta.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        Button btnBuscarNombreReceta= (Button) mView.findViewById( R.id.buscador_boton_nombrereceta);
        btnBuscarNombreReceta.setTypeface(tf);

        btnBuscarNombreReceta.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                String query = txtNombreReceta.getText().toString();
                // Removes periods, commas, semicolons and colons before the check, so "Paella,
                // mixta." becomes "Paella mixta".
                query= query.replace(".", "").replace(",", "").replace(";", "").replace(":", "");
                // Trimmed only for this check, so text that is all spaces or punctuation is
                // rejected, but the query is sent with its surrounding spaces kept.
                if (query.trim().length() < 1)
                {
                    Toast.makeText(mContext, "Indique el nombre de la receta", Toast.LENGTH_LONG).show();
                }
                else
                {
                    clearCriterios();
                    // Llamar a la lista de recetas
                    intent = new Intent(BuscadorGui.this.mContext, ListaRecetasDetail.class);
                    intent.putExtra("id_seccion", mIdSeccion);
                    intent.putExtra("nombre_seccion", mNombreSeccion);
                    intent.putExtra("categoria_busqueda", CATEGORIAS_BUSQUEDA.NOMBRE_RECETA);
                    //Pasar nombre
                    intent.putExtra("query", query);
                    startActivity(intent);
                }
            }
        });

    }


    /** Borra los criterios previos en los controles */
    private void clearCriterios() {
        // Any exception is printed and ignored, for example getResources throwing when the
        // fragment is not attached, so the caller still starts the search.
        try
        {
            txtNombreReceta.setText("");
            txtNombreReceta.setHint(getResources().getString(R.string.buscador_hint_nombrereceta));
            txtSos.setText("");
            txtSos.setHint(getResources().getString(R.string.buscador_hint_ingredientes));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /** Escucha los cambios de selección en los spinners de criterios */
    private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {

            // Chooses the target fields by the id of the spinner that changed; an unknown id falls
            // through and nothing changes.
            switch(parent.getId()){

                case R.id.Ingredientes_Spinner:
                    // Compares the row text with the placeholder; any other row is sent to
                    // db.getId by its label, and the result is kept as a string id.
                    if (parent.getItemAtPosition(pos).toString().equals(ITEM_NO_SELECCIONAR))
                    {
                        ingredientes_flag= 0;
                    }
                    else
                    {
                        ingredientes_id= db.getId(mContext, parent.getItemAtPosition(pos).toString());
                        ingredientes_flag= 1;
                    }
                    break;

                case R.id.Preparacion_Spinner:
                    if (parent.getItemAtPosition(pos).toString().equals(ITEM_NO_SELECCIONAR))
                    {
                        preparacion_flag= 0;
                    }
                    else
                    {
                        preparacion_id= db.getId(mContext, parent.getItemAtPosition(pos).toString());
                        preparacion_flag= 1;
                    }
                    break;

                case R.id.TipoPlato_Spinner:
                    if (parent.getItemAtPosition(pos).toString().equals(ITEM_NO_SELECCIONAR))
                    {
                        tipoplato_flag= 0;
                    }
                    else
                    {
                        // The dish-type labels are the fixed strings from onCreateView, and they
                        // are also turned into ids by their text through db.getId.
                        tipoplato_id= db.getId(mContext, parent.getItemAtPosition(pos).toString());
                        tipoplato_flag= 1;
                    }
                    break;



                case R.id.Calorias_Spinner:
                    // Calories are chosen by position, and calorias_id holds a ready SQL condition
                    // rather than an id. Position 2, for example, gives "r.CALORIAS > 250 and
                    // r.CALORIAS <= 450", which the search button adds unchanged.
                    switch(pos){
                        case 0:
                            calorias_flag= 0;
                            break;
                        case 1:
                            calorias_id= "r.CALORIAS > 0 and r.CALORIAS <= 250";
                            calorias_flag= 1;
                            break;
                        case 2:
                            calorias_id= "r.CALORIAS > 250 and r.CALORIAS <= 450";
                            calorias_flag= 1;
                            break;
                        case 3:
                            calorias_id= "r.CALORIAS > 450";
                            calorias_flag= 1;
                            break;
                    }
                    break;

                case R.id.Tiempo_Spinner:
                    if (parent.getItemAtPosition(pos).toString().equals(ITEM_NO_SELECCIONAR))
                    {
                        tiempo_flag= 0;
                    }
                    else
                    {
                        // Uses its own lookup for time, and the result goes into "t._id ="
                        // together with the T_TIEMPO join added by the search button.
                        tiempo_id= db.getId_Tiempo(mContext, parent.getItemAtPosition(pos).toString());
                        tiempo_flag= 1;
                    }
                    break;

                case R.id.Dificultad_Spinner:
                    if (parent.getItemAtPosition(pos).toString().equals(ITEM_NO_SELECCIONAR))
                    {
                        dificultad_flag= 0;
                    }
                    else
                    {
                        // Uses its own lookup for difficulty, and the result goes into "d._id ="
                        // together with the T_DIFICULTAD join.
                        dificultad_id= db.getId_Dificultad(mContext, parent.getItemAtPosition(pos).toString());
                        dificultad_flag= 1;
                    }
                    break;
            }
        }

        /**
         * Leaves every flag and id unchanged, so the last recorded choice still applies.
         */
        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }

}
