/*
 * Android service that returns null from onBind, so it cannot be bound. Each start request reaches
 * onStart, which calls myStartService.
 */
package es.elnefen.gcm.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import es.elnefen.model.rss.Noticia;

import java.util.ArrayList;

public class Almacenador extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();

	}

	/**
	 * Called once for every start request, so myStartService runs again on each start.
	 */
	@Override
	public void onStart(Intent intent, int startid) {
	    super.onStart(intent, startid);
	    myStartService();
	}
	
	public void myStartService(){
		ArrayList<Noticia> listaNoticias = new ArrayList<Noticia>();
		for(int i=0, max=listaNoticias.size(); i<max; i++){
			Noticia noticia = listaNoticias.get(i);
			//TODO almacenar la noticia en el sistema de almacenamiento de fotos.¿guardar información?
		}
	}
}
