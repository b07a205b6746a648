package es.elnefen.view.customSlidingMenu;

import android.app.Activity;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.widget.ListView;

import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.params.ParamsManager;
import es.elnefen.params.model.sections.Section;
import es.elnefen.view.customSlidingMenu.adapter.SlidingMenuAdapter;
import es.elnefen.view.customSlidingMenu.library.SlidingMenu;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

/**
 * Clase para mostrar el menú lateral de la app.
 * 
 */
public class MenuSliding extends SlidingMenu {

	private ListView lvSections;
	private Activity mActivity;
	private SlidingMenu mMenu;

	/**
	 * Constructor del menú lateral de la aplicación. Será mostrado en todas las
	 * secciones que yo se le indique de la app.
	 * 
	 * @param activity
	 *            : Activity donde se pinta el menú lateral.
	 */
	public MenuSliding(Activity activity) {
		// The superclass instance is never attached or configured; the visible menu is the
		// separate mMenu built in setupSlidingMenu.
		super(activity);

		mActivity = activity;

		ArrayList<Section> sections = ParamsManager.getSections();

		// Must run before printSlidingMenu, which looks up the list inside mMenu; if setup fails,
		// mMenu stays null and the lookup throws, which is caught and only printed.
		setupSlidingMenu();
		printSlidingMenu(sections);

	}

	/**
	 * Configura y crea el slidingmenu.
	 */
	public void setupSlidingMenu() {

		try {
			//instanciamos el display.
			Display display = mActivity.getWindowManager().getDefaultDisplay();
			mMenu = new SlidingMenu(mActivity);

			mMenu.setMode(SlidingMenu.RIGHT);
			// Amount of the content to show
			mMenu.setBehindOffset(display.getWidth() / 2);
			// Transparencia del fondo del menú
			mMenu.setFadeDegree(0.35f);
			// Indico la actividad que usará el menú
			mMenu.attachToActivity(mActivity, 1);
			// Modo de desplazamiento del menú
			mMenu.setTouchModeAbove(2);
			// Le asocio el layout que usaré
			mMenu.setMenu(R.layout.sliding_menu);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Genero el menu lateral imprimiendo las secciones.
	 * 
	 * @param sections
	 *            : Listado de las secciones de la aplicación.
	 */
	public void printSlidingMenu(ArrayList<Section> sections) {
		//Adaptador para mostrar las secciones
		SlidingMenuAdapter adapter = null;

		try {
			//pinto las secciones en el menu
			adapter = new SlidingMenuAdapter(mActivity, 0, sections);
			lvSections = (ListView) mMenu.findViewById(R.id.sections);
			lvSections.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lanza el intent a la clase ElnefenGui / AjustesActivity dependiendo de la posición seleccionada en el menú.
	 * 
	 * @param position
	 *            : int con la posición seleccionada del menú.
	 */
	public void lanzarIntent(int position) {

		try {
			// Si selecciona el último item quiere decir que es ajustes
			if(ParamsManager.getSections().size() - 1 == position) {

				Intent intent = new Intent(mActivity, AjustesActivity.class);
				intent.putExtra("id_seccion", "ajustes");
				intent.putExtra("nombre_seccion", "Ajustes");
				// CLEAR_TOP reuses an existing instance of the target activity already in the task
				// and finishes the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mActivity.startActivity(intent);
			}else{
				Intent intent = new Intent(mActivity, ElnefenGui.class);
				intent.putExtra("posicion", position);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mActivity.startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Método onClick para abrir el SlidingMenu.
	 * 
	 * @param v
	 */
	public void openSlidingMenu(View v) {
		// Throws if setupSlidingMenu failed, since mMenu is then null.
		mMenu.toggle();
	}

	/**
	 * Getter de la lista de las secciones.
	 * 
	 * @return : ListView con las secciones.
	 */
	public ListView getLvSections() {
		return lvSections;
	}

}
