/*
 * Reads recipes, ingredients, categories, times and difficulty levels from the app's SQLite recipe
 * database through RecetasDBOpenHelper. Each query method opens a readable database, walks a
 * cursor into Receta objects, strings or ids, and closes both the cursor and the database before
 * returning on the normal path, so no connection is kept between calls. Image URLs are built by
 * wrapping the stored image name in the small and big base and extension constants. Several
 * methods run SQL text supplied by the caller or built by joining ids into the text. The three
 * lookups by name bind their value as a parameter instead.
 */
package es.elnefen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import es.briravel.ellegourmet.ElleGourmet;
import es.elnefen.model.recetas.Receta;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;

import java.util.ArrayList;

public class RecetasDB {

    /**
     * Runs caller SQL whose columns 0, 1 and 2 hold the id, name and image name. Each row becomes
     * one Receta with both image URLs, and a query with no rows gives an empty list.
     */
    public ArrayList<Receta> getRecetasSentencia(Context contexto, String sentence) {
        ArrayList<Receta> listado = new ArrayList<Receta>();
        Receta fichaReceta;
		SQLiteDatabase db = new RecetasDBOpenHelper(contexto).getReadableDatabase();
		Cursor cCuant = db.rawQuery(sentence, null);
		if(cCuant.moveToFirst()){
			do {
				fichaReceta = new Receta();
				fichaReceta.setId(cCuant.getInt(0));
				fichaReceta.setNombre1((cCuant.getString(1)));
				fichaReceta.setFotoSmall(Constants.IMAGE_BASE_SMALL+cCuant.getString(2)+Constants.IMAGE_BASE_SMALL_EXT);
				fichaReceta.setFotoBig(Constants.IMAGE_BASE_BIG+cCuant.getString(2)+Constants.IMAGE_BASE_BIG_EXT);

				listado.add(fichaReceta);
			} while (cCuant.moveToNext());

		}
		cCuant.close();
		db.close();
        return listado;
    }

    /**
     * Maps rows in exactly the same way as getRecetasSentencia.
     */
    public ArrayList<Receta> getRecetasSentencia2(Context contexto, String sentence) {
        ArrayList<Receta> listado = new ArrayList<Receta>();
        Receta fichaReceta;

		SQLiteDatabase db = new RecetasDBOpenHelper(contexto).getReadableDatabase();

		Cursor cCuant = db.rawQuery(sentence, null);
		if(cCuant.moveToFirst()){
			do {
				fichaReceta = new Receta();
				fichaReceta.setId(cCuant.getInt(0));
				fichaReceta.setNombre1((cCuant.getString(1)));
				fichaReceta.setFotoSmall(Constants.IMAGE_BASE_SMALL+cCuant.getString(2)+Constants.IMAGE_BASE_SMALL_EXT);
				fichaReceta.setFotoBig(Constants.IMAGE_BASE_BIG+cCuant.getString(2)+Constants.IMAGE_BASE_BIG_EXT);

				listado.add(fichaReceta);
			} while (cCuant.moveToNext());

		}
		cCuant.close();
		db.close();
        return listado;
    }

    /**
     * Runs a statement that returns no rows against the database file found through the
     * application's database path. Errors thrown by execSQL itself are not caught here and reach
     * the caller.
     */
    public void ejecutarSentencia(String sentence) {
        SQLiteDatabase db=null;
        try {
            // Opens the file directly in read-write mode; if it cannot be opened the error is
            // printed and the statement is dropped.
            db = SQLiteDatabase.openDatabase(ElleGourmet.getApplication().getDatabasePath(RecetasDBOpenHelper.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {e.printStackTrace();}

        if(db!=null){
		    db.execSQL(sentence);
            db.close();
        }
    }

    /**
     * Loads one recipe together with its ingredient labels. The detail query reads time and
     * difficulty text through left joins, so a recipe with no matching time or difficulty row is
     * still returned. If even the fallback id has no row, the Receta keeps its default fields.
     */
    public Receta getReceta(Context contexto, int id) {
        Receta receta = new Receta();

		SQLiteDatabase db = new RecetasDBOpenHelper(contexto).getReadableDatabase();

		String sql_cuant = "select COUNT(*) from T_RECETAS r left join T_DIFICULTAD d on (d._ID = r.DIFICULTAD) left join T_TIEMPO t on (t._ID = r.TIEMPO_C ) left join T_TIEMPO t2 on (t2._ID = r.TIEMPO_C) left join T_TIEMPO t3 on (t3._ID = r.TIEMPO_C) where r._ID = " + id;
		Cursor cCuant = db.rawQuery(sql_cuant, null);
		int valor = 0;
		cCuant.moveToFirst();
		// COUNT(*) always returns exactly one row, so column 0 can be read without checking
		// moveToFirst.
		valor = cCuant.getInt(0);
		// Unknown recipe: fall back to the first one
		if (valor == 0) {
			id = 1;

		}			
		cCuant.close();
		String sql = "select r._id, r.NOMBRE1, r.CALORIAS, r.NPERSONAS, r.DESCRIPCION, t.TIEMPO, d.DIFICULTAD, r.IMG, r.ruta from T_RECETAS r left join T_DIFICULTAD d on (d._ID = r.DIFICULTAD) left join T_TIEMPO t on (t._ID = r.TIEMPO_C ) left join T_TIEMPO t2 on (t2._ID = r.TIEMPO_C) left join T_TIEMPO t3 on (t3._ID = r.TIEMPO_C) where r._ID = "+ id;
		
		Log.v("ID_RECETA: ", ""+id);
		Cursor cReceta = db.rawQuery(sql, null);
		if (cReceta.moveToFirst()) {
			receta.setId(cReceta.getInt(0));
			receta.setNombre1((cReceta.getString(1)));
			receta.setCalorias(cReceta.getInt(2));
			receta.setN_personas((cReceta.getString(3)));
			receta.setDescripcion((cReceta.getString(4)));
			receta.setRuta(cReceta.getString(8));
			String tiempo = cReceta.getString(5);
			// A recipe with no matching T_TIEMPO row gets this display text instead of null.
			if (tiempo == null){
				tiempo = "No disponible";
			}
			receta.setTiempo_c(tiempo);
			receta.setDificultad((cReceta.getString(6)));

			receta.setFotoSmall(Constants.IMAGE_BASE_SMALL+cReceta.getString(7)+Constants.IMAGE_BASE_SMALL_EXT);
			receta.setFotoBig(Constants.IMAGE_BASE_BIG+cReceta.getString(7)+Constants.IMAGE_BASE_BIG_EXT);
		}
		cReceta.close();
		// The inner joins leave out ingredient rows whose unit or ingredient has no match, and
		// ordering by ri.orden keeps the order the recipe lists them in.
		String sql_ingredientes = "select ri.cantidad,i.ingrediente,u.unidad from T_RECETAS_INGREDIENTES ri inner join T_INGREDIENTE i on (i._ID = ri._ID) inner join T_UNIDADES u on (ri.ID_UNIDAD = u._ID) where ri.ID_RECETA = " + id + " order by ri.orden";

		String sql_cuant3 = "select COUNT(*) from T_RECETAS_INGREDIENTES ri inner join T_INGREDIENTE i on (i._ID = ri._ID) inner join T_UNIDADES u on (ri.ID_UNIDAD = u._ID) where ri.ID_RECETA = " + id;
		Cursor cCuant3 = db.rawQuery(sql_cuant3, null);
		cCuant3.moveToFirst();
		cCuant3.close();
		
		Cursor cIngredientes = db.rawQuery(sql_ingredientes, null);
		if (cIngredientes.moveToFirst()) {
			do {

                // Label: "-" + amount + unit + ingredient, skipping "-" placeholders
                String label = ("-");
                // Prefixing "" turns a null column into the text "null" instead of throwing.
                String cantidad = "" + (cIngredientes.getString(0));
                if (cantidad.equals("-")) {
                    cantidad = "";
                } else {
                    cantidad = " " + cantidad;
                }
                label += cantidad;

                String ingrediente = "" + (cIngredientes.getString(1));
                if (ingrediente.equals("-")) {
                    ingrediente = "";
                } else {
                    ingrediente = " " + ingrediente;
                }

                String unidad = "" + (cIngredientes.getString(2));
                if (unidad.equals("-")) {
                    unidad = "";
                } else {
                    unidad = " " + unidad;
                }
                // The unit goes before the ingredient: amount "200", unit "g" and ingredient
                // "harina" give "- 200 g harina". With unit "-" the label is "- 200 harina".
                label += unidad;
                label += ingrediente;

				receta.addIngrediente(label);
			} while (cIngredientes.moveToNext());
		}
		cIngredientes.close();
		db.close();

        return receta;
    }

    /**
     * Returns the values for one search list chosen by opcion; options 3 and 4 share the same
     * category list.
     */
    public String[] getBuscadorStrings(Context contexto, int opcion) {

        String [] resultados;
        String query;
        switch (opcion) {
            case 0:
                query = "select i.INGREDIENTE from T_INGREDIENTE i where i.INGREDIENTE!=\"\" order by i.INGREDIENTE";
                break;
            case 1:
                query = "select c.CATEGORIA from T_CATEGORIAS c where c.ID_PADRE = 3 order by c.CATEGORIA";
                break;
            case 2:
                query = "select c.CATEGORIA from T_CATEGORIAS c where c.ID_PADRE = 4 order by c.CATEGORIA";
                break;
            case 3:
            case 4:
                query = "select c.CATEGORIA from T_CATEGORIAS c where c.ID_PADRE = 7 order by c.CATEGORIA";
                break;
            case 5:
                query = "select r.TIEMPO from T_TIEMPO r order by r._ID";
                break;
            case 6:
                query = "select t.DIFICULTAD from T_DIFICULTAD t order by t._ID";
                break;
            case 7:
                query = "select i.INGREDIENTE from T_INGREDIENTE i where i.TIPO = 1 AND i.INGREDIENTE!=\"\" order by i.INGREDIENTE";
                break;
            case 8:
                query = "SELECT r.NOMBRE1 FROM T_RECETAS r WHERE r.NOMBRE1!=\"\" order by r.NOMBRE1";
                break;
            default:
                query = "";
                break;

        }

        SQLiteDatabase db = new RecetasDBOpenHelper(contexto).getReadableDatabase();
        Cursor cCuant = db.rawQuery(query, null);
        int cuantos = cCuant.getCount();
        // In the lists with the leading slot, that slot stays null. For example, three categories
        // give [null, A, B, C].
        if (cuantos > 0) {
            // Lists other than 7 and 8 keep an empty first slot
            if (opcion == 7 || opcion == 8) {
                resultados = new String[cuantos];
            } else {
                resultados = new String[cuantos + 1];
            }
            int i = 0;
            // The cursor starts before the first row, so moveToNext visits every row. Options 7
            // and 8 fill from index 0, lowercased with the database locale. The other options
            // increment the index first, so their values land at positions 1 to n.
            while (cCuant.moveToNext()) {
                if (opcion == 7 || opcion == 8) {
                    resultados[i] = cCuant.getString(0).toLowerCase(Datos.getLocaleDatabase());
                    i++;
                } else {
                    i++;
                    resultados[i] = cCuant.getString(0);
                }
            }
        } else {
            // A query with no rows gives a zero-length array, without the leading slot.
            resultados = new String[0];
        }
        cCuant.close();
        db.close();
        return resultados;
    }

    /**
     * Looks up a category id by exact name, bound as a parameter. No match gives "", and several
     * matches give the id from the last row.
     */
    public String getId(Context context, String s) {
        String id = "";
        String cadena = "select c._id from T_CATEGORIAS c where c.CATEGORIA = ?";
        SQLiteDatabase db = new RecetasDBOpenHelper(context).getReadableDatabase();
        Cursor cCuant = db.rawQuery(cadena, new String[]{String.valueOf(s)});
        int cuantos = cCuant.getCount();
        if (cuantos > 0) {
            while (cCuant.moveToNext()) {
                id = cCuant.getString(0);
            }
        }

        cCuant.close();
        db.close();
        return id;

    }

    /**
     * Runs caller SQL and returns the last column-0 value from 82 to 86, or 0 if there is none.
     * For example, rows 5, 83 and 90 return 83.
     */
    public int getCategoria(Context contexto, String sentence) {
        int categoria = 0;
        SQLiteDatabase db = new RecetasDBOpenHelper(contexto).getReadableDatabase();
        Cursor cursor = db.rawQuery(sentence, null);
        int cuantos = cursor.getCount();
        if (cuantos > 0) {
            while (cursor.moveToNext()) {
                if ((cursor.getInt(0) > 81) && (cursor.getInt(0) < 87 ))
                    categoria = cursor.getInt(0);
            }
        }
        cursor.close();
        db.close();
        return categoria;

    }

    /**
     * Uses the same lookup pattern as getId, over T_TIEMPO.
     */
    public String getId_Tiempo(Context context, String s) {
        String id = "";
        String cadena = "select t._id from T_TIEMPO t where t.TIEMPO = ?";
        SQLiteDatabase db = new RecetasDBOpenHelper(context).getReadableDatabase();
        Cursor cCuant = db.rawQuery(cadena, new String[]{String.valueOf(s)});
        int cuantos = cCuant.getCount();
        if (cuantos > 0) {
            while (cCuant.moveToNext()) {
                id = cCuant.getString(0);
            }
        }

        cCuant.close();
        db.close();
        return id;

    }

    /**
     * Uses the same lookup pattern as getId, over T_DIFICULTAD.
     */
    public String getId_Dificultad(Context context, String s) {
        String id = "";
        String cadena = "select t._id from T_DIFICULTAD t where t.DIFICULTAD = ?";
        SQLiteDatabase db = new RecetasDBOpenHelper(context).getReadableDatabase();
        Cursor cCuant = db.rawQuery(cadena, new String[]{String.valueOf(s)});
        int cuantos = cCuant.getCount();
        if (cuantos > 0) {
            while (cCuant.moveToNext()) {
                id = cCuant.getString(0);
            }
        }

        cCuant.close();
        db.close();
        return id;

    }
    
    /**
     * Returns the CATEGORIA_MI_LISTA text for a category id. It returns "" when no row matches,
     * and also "" after logging when any exception is thrown.
     */
    public static String getNombreCategoria(Context contexto, int id_cat) {
		try {
			String nombre = "";
			SQLiteDatabase db = new RecetasDBOpenHelper(contexto).getReadableDatabase();
			String sql = "SELECT CATEGORIA_MI_LISTA FROM T_CATEGORIAS WHERE _id = "
					+ id_cat;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				nombre = cursor.getString(0);
			}
			cursor.close();
			db.close();

			return nombre;
		} catch (Exception e) {
			Log.e("************", "Error al recuperar el nombre de la categoria "+ id_cat);
			return "";
		}
	}
}
