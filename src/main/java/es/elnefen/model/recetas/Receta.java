/*
 * Holds one recipe as a mutable bean: plain getters and setters for names, times, price, calories
 * and status, a list of ingredient strings, and two photo URLs that are stored as URL objects but
 * passed in and out as strings. copy() and clone() give the copy its own ingredient list, so the
 * copy can gain or lose ingredients without touching the source, while the other fields keep the
 * same values.
 */
package es.elnefen.model.recetas;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class Receta implements Comparable<Receta>, Serializable, Cloneable
{
	private static final long serialVersionUID = 2L;

	private  int id;
	private  String nombre1;
    private String ruta;
	private  String nombre2;
	private  int calorias;
	private  String n_personas;
	private  String ubicacion;
	private  int precio;
	private  String descripcion;
	private  String comentarios;
	private  String tiempo_c;
	private  int tiempo_p;
	private  int tiempo_t;
	private  String dificultad;
	private  String estado;
	/**
	 * Starts empty so addIngrediente works on a new instance; setIngredientes replaces it by
	 * reference.
	 */
	private ArrayList<String> ingredientes = new ArrayList<>();
    private URL fotoSmall;
    private URL fotoBig;


	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public void addIngrediente(String cadena){
		
		ingredientes.add(cadena);
	}
	
	/**
	 * Stores the caller's list itself, not a copy, so later changes made through the caller's
	 * reference show up here.
	 */
	public void setIngredientes(ArrayList<String> ingredientes){
		
		this.ingredientes = ingredientes;
	}
	
	/**
	 * Index is zero-based; an index outside 0..size-1 throws from ArrayList.get.
	 */
	public String getIngrediente(int id_ingrediente){
		
		return ingredientes.get(id_ingrediente);
	}
	
	/**
	 * Returns the live list, so changes made to it change this recipe.
	 */
	public ArrayList<String> getIngredientes(){
		
		return this.ingredientes;
	}
	
	/**
	 * fotoSmall must have been set first; while the field is null, toString throws.
	 */
	public String getFotoSmall() {
		return fotoSmall.toString();
	}
	
	/**
	 * A string that URL cannot parse is rethrown unchecked, and the previous value stays in place.
	 */
	public void setFotoSmall(String fotoSmall) {
		try {
			this.fotoSmall = new URL(fotoSmall);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
	
	public String getFotoBig() {
		return fotoBig.toString();
	}
	
	public void setFotoBig(String fotoBig) {
		try {
			this.fotoBig = new URL(fotoBig);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns null if clone fails, after printing the stack trace; otherwise the copy has its own
	 * ingredient list.
	 */
	public Receta copy() {
		Receta copia = null;
		try {
			copia = (Receta)clone();
		}
		catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copia;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		// super.clone copies every field as is; only the ingredient list is then replaced by a
		// clone, so the two recipes do not share it.
		Receta copia = (Receta)super.clone();
		copia.setIngredientes((ArrayList<String>)getIngredientes().clone());
		return copia;
	}

	@Override
	public int compareTo(Receta other)
	{
		return 0;
	}
	
	public String getNombre1()
	{
		return this.nombre1;
	}

    /**
     * Null is turned into an empty string, so callers never get null here.
     */
    public String getRuta()
    {   if(this.ruta == null){return "";}else {return this.ruta;}
    }


	/**
	 * Keeps the first character and lowercases the rest, e.g. "PAELLA" becomes "Paella"; null or a
	 * name of length 0 or 1 is returned unchanged.
	 */
	public String getNombreParaCompartir()
	{
		if(this.nombre1 != null) {
            if(this.nombre1.length()>1){
                return this.nombre1.substring(0, 1) + this.nombre1.substring(1).toLowerCase();
            }
        }
		return this.nombre1;
	}
	public int describeContents() {
		return 0;
	}

	public void setNombre1(String nombre) {
		this.nombre1 = nombre;
	}

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }
	public String getNombre2() {
		return nombre2;
	}
	public void setNombre2(String nombre2) {
		this.nombre2 = nombre2;
	}
	public int getCalorias() {
		return calorias;
	}
	public void setCalorias(int calorias) {
		this.calorias = calorias;
	}
	public String getN_personas() {
		return n_personas;
	}
	public void setN_personas(String n_personas) {
		this.n_personas = n_personas;
	}
	public String getUbicacion() {
		return ubicacion;
	}
	public void setUbicacion(String ubicacion) {
		this.ubicacion = ubicacion;
	}
	public int getPrecio() {
		return precio;
	}
	public void setPrecio(int precio) {
		this.precio = precio;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getComentarios()
	{
		return comentarios;
	}
	public void setComentarios(String comentarios) {
		this.comentarios = comentarios;
	}
	public String getTiempo_c() {
		return tiempo_c;
	}
	public void setTiempo_c(String tiempo_c) {
		this.tiempo_c = tiempo_c;
	}
	public int getTiempo_p() {
		return tiempo_p;
	}
	public void setTiempo_p(int tiempo_p) {
		this.tiempo_p = tiempo_p;
	}
	public int getTiempo_t() {
		return tiempo_t;
	}
	public void setTiempo_t(int tiempo_t) {
		this.tiempo_t = tiempo_t;
	}
	public String getDificultad() {
		return dificultad;
	}
	public void setDificultad(String dificultad) {
		this.dificultad = dificultad;
	}
	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}
}
