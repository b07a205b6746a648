/*
 * Settings screen: the same sliding menu as the main screen, a switch for personalised ad consent,
 * and a slider for article text size. The switch starts from the GDPR_PERSONALIZED flag. Each user
 * toggle opens a confirmation dialog, and confirming updates the consent SDK status,
 * Constants.PUBLI_PERSONALIZADA, the stored flag and a tracking event. Refusing or cancelling
 * flips the switch back, and the lock field lets that reset pass through the listener without
 * opening a new dialog. The slider saves a step from 0 to 5 and its zoom percentage to
 * LETRA_PREFERENCES, and previews the zoom in a WebView.
 */
package es.elnefen.gui.ajustes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customSlidingMenu.MenuSliding;
import es.briravel.ellegourmet.R;

public class AjustesActivity extends Activity {

    private Context mContext;
    /**
     * Section id from the intent, used only for the view tag in onStart. The main screen passes
     * "ajustes".
     */
    private String mIdSeccion;
    /**
     * Section name from the intent, shown in the title bar by loadBar.
     */
    private String mNombreSeccion;
    private MenuSliding mSliding;

    /**
     * Editor for GDPR_PREFERENCES, shared by both dialog branches. Each of its writes ends with
     * apply.
     */
    private SharedPreferences.Editor editor;
    /**
     * Editor for LETRA_PREFERENCES, written once each time the user releases the slider.
     */
    private SharedPreferences.Editor editorLetra;
    SharedPreferences preferencesLetra;
    private TextView mTextTamano;
    private WebView mWebMuestra;
    /**
     * Set to true just before a dialog callback changes the switch in code. The listener that
     * change triggers sees it, skips the dialog and sets it back to false, so each reset uses up
     * one lock.
     */
    boolean lock = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ajustes_activity);
        mContext = this;


        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                this.mIdSeccion = extras.getString("id_seccion");
                this.mNombreSeccion = extras.getString("nombre_seccion");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called after the extras are read, because loadBar puts mNombreSeccion into the title.
        this.loadBar();

        SharedPreferences preferences = mContext.getSharedPreferences("GDPR_PREFERENCES", Context.MODE_PRIVATE);
        editor = preferences.edit();


        try{


            TextView info = findViewById(R.id.gdprInfo);

            info.setText(Html.fromHtml("Sus datos permiten mostrar publicidad que es más relevante para sus intereses, tanto a nosotros como a nuestros socios comerciales. Para saber cómo utiliza Editorial Ejemplo sus datos, pinche en este <a href='http://www.editorial.example/aviso-de-privacidad'>enlace.</a>"));

        // LinkMovementMethod makes the anchor in the HTML text tappable. Without it the link would
        // render but not respond.
        info.setMovementMethod(LinkMovementMethod.getInstance());}

        catch (Exception e) {
            e.printStackTrace();
        }

        Switch publiswitch = findViewById(R.id.publiSwitch);

        // With no stored value the switch starts off, which means non-personalised ads.
        if(preferences.getBoolean("GDPR_PERSONALIZED",false) ){

            publiswitch.setChecked(true);
        }else{

            publiswitch.setChecked(false);
        }



        publiswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // lock skips the dialog when the switch is reset programmatically
                if(!lock) {
                    // A dialog dismissed with back or an outside tap stores nothing, so the switch
                    // goes back as the "No" button does.
                    final DialogInterface.OnCancelListener cancelar = new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            lock = true;
                            buttonView.setChecked(!isChecked);
                        }
                    };
                    // isChecked is the new state: on asks to opt in, off asks to opt out.
                    if (isChecked) {

                        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                        // The opt-in dialog has no negative button.
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only "Aceptar" writes anything. The SDK status, the static flag
                                // and the stored boolean change together, so a later start of this
                                // screen shows the switch on.
                                ConsentInformation consentInformation = ConsentInformation.getInstance(mContext);
                                consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
                                Constants.PUBLI_PERSONALIZADA = true;
                                editor.putBoolean("GDPR_PERSONALIZED",true);
                                editor.apply();

                                TrackingManager.tagEvent("gdpr", "personalizada", "ajustes");

                            }
                        });


                        builder.setOnCancelListener(cancelar);
                        builder.setMessage("Vas a activar la publicidad personalizada");
                        AlertDialog alert = builder.create();
                        alert.show();

                        // The font is applied after show(), once the dialog's views exist.
                        TextView mensaje = alert.findViewById(android.R.id.message);
                        Button boton1 = alert.findViewById(android.R.id.button1);
                        Button boton2 = alert.findViewById(android.R.id.button2);
                        Typeface myFontDialog = Typeface.createFromAsset(mContext.getAssets(), "fonts/FuturaStd-Medium.otf");

                        mensaje.setTypeface(myFontDialog);
                        boton1.setTypeface(myFontDialog);
                        boton2.setTypeface(myFontDialog);

                    } else {

                        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                        builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ConsentInformation consentInformation = ConsentInformation.getInstance(mContext);
                                consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                Constants.PUBLI_PERSONALIZADA = false;
                                editor.putBoolean("GDPR_PERSONALIZED",false);
                                // Opting out also resets GDPR_COUNTER to 0, along with storing the
                                // flag as false.
                                editor.putInt("GDPR_COUNTER",0);
                                editor.apply();
                                TrackingManager.tagEvent("gdpr", "no_personalizada", "ajustes");

                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                lock = true;
                                // "No" keeps personalised ads: the switch goes back on under lock,
                                // and nothing is stored.
                                buttonView.setChecked(true);
                            }
                        });


                        builder.setOnCancelListener(cancelar);
                        builder.setMessage("Sus datos permiten que tanto nosotros como nuestros socios comerciales puedan mostrarle información más relevante a sus intereses. ¿Estás seguro? ");
                        AlertDialog alert = builder.create();
                        alert.show();

                        TextView mensaje = alert.findViewById(android.R.id.message);
                        Button boton1 = alert.findViewById(android.R.id.button1);
                        Button boton2 = alert.findViewById(android.R.id.button2);
                        Typeface myFontDialog = Typeface.createFromAsset(mContext.getAssets(), "fonts/FuturaStd-Medium.otf");

                        mensaje.setTypeface(myFontDialog);
                        boton1.setTypeface(myFontDialog);
                        boton2.setTypeface(myFontDialog);

                    }
                }else{ lock= false;}
            }
        });

        // Step and size are stored apart: LETRA_VAL places the slider, and LETRA_SIZE is the zoom
        // percentage.
        preferencesLetra = mContext.getSharedPreferences("LETRA_PREFERENCES", Context.MODE_PRIVATE);
        editorLetra = preferencesLetra.edit();

        SeekBar sb = findViewById(R.id.seekBar);

        mTextTamano = findViewById(R.id.tamano);
        // Shows the stored step over the bar's maximum, for example "2/5" when the maximum is 5
        // and step 2 is stored.
        mTextTamano.setText(preferencesLetra.getInt("LETRA_VAL", 0) + "/" + sb.getMax());

        sb.setProgress(preferencesLetra.getInt("LETRA_VAL", 0));


        mWebMuestra = findViewById(R.id.webMuestra);

        // The first preview uses the stored zoom, or 100 percent when none has been saved.
        loadWebMuestra(preferencesLetra.getInt("LETRA_SIZE", 100));


        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at the restored step, so a touch released without moving saves it again.
            int progressValue = sb.getProgress();

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressValue = progress;
                mTextTamano.setText(progressValue + "/" + seekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTextTamano.setText(progressValue + "/" + seekBar.getMax());

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Steps outside 0 to 5 keep this default of 100.
                int size = 100;

                mTextTamano.setText(progressValue + "/" + seekBar.getMax());

                // Slider step to text zoom percentage
                switch (progressValue) {
                    case 0:
                        size = 100;
                        break;
                    case 1:
                        size = 110;
                        break;
                    case 2:
                        size = 120;
                        break;
                    case 3:
                        size = 130;
                        break;
                    case 4:
                        size = 140;
                        break;
                    case 5:
                        size = 150;
                        break;
                }

                // Each step adds 10 percent, so step 3 previews and stores 130. Nothing is saved
                // until the touch is released.
                loadWebMuestra(size);

                editorLetra.putInt("LETRA_VAL", progressValue);
                editorLetra.putInt("LETRA_SIZE", size);
                editorLetra.apply();
            }

        });

    }

    /**
     * Sets the text zoom percentage on the preview WebView, enables JavaScript on it and reloads a
     * fixed sample page. The page uses asset fonts, so the preview looks like an article at the
     * chosen size. It runs once on create and again after every slider release.
     */
    private void loadWebMuestra(int size) {
        mWebMuestra.getSettings().setJavaScriptEnabled(true);
        mWebMuestra.getSettings().setTextZoom(size);
        mWebMuestra.loadDataWithBaseURL(null, "<!DOCTYPE html><head><meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><style type=\"text/css\"> body {margin: 0px;} iframe {width: 100% !important; margin-top: 5px !important; margin-bottom: 5px !important;} figure {width: 100%; margin: auto;} a {color: #000000; font-weight: bold} img {width: 100%;} h1,h2,h3,h4,h5,h6 {margin-top: 5px; margin-left: 20px; margin-right: 20px; font-family: \"Futura-Medium\"; font-size: 25px;color: #000000; line-height: 1.25;} @font-face {font-family: 'Helvetica-Neue-Roman'; src: url('file:///android_asset/fonts/HelveticaNeueLTStd-Roman.otf');} @font-face {font-family: 'Helvetica-Neue-Bold'; src: url('file:///android_asset/fonts/HelveticaNeueLTStd-Bd.otf')} @font-face {font-family: 'Futura-Medium'; src: url('file:///android_asset/fonts/FuturaStd-Medium.otf')} #title_post {margin-left: 20px; margin-right: 20px; margin-top: 10px; margin-bottom: -10px; font-family: \"Futura-Medium\"; font-size: 25px; color: #000000; line-height: 1.25;} #title {margin-top: 5px; margin-left: 20px; margin-right: 20px; font-family: \"Futura-Medium\"; font-size: 25px;color: #000000; line-height: 1.25;} #entradilla {margin-left: 20px; margin-right: 20px; font-family: \"Helvetica-Neue-Bold\"; font-size: 18px; color: #000000; padding-top: 0px; line-height: 1.15;} #texto {margin-left: 20px; margin-right: 20px; font-family: \"Helvetica-Neue-Roman\"; font-size: 18px; color: #000000; line-height: 1.15;} </style></head><body><div id=\"texto\">Desplaza la barra para modificar el tamaño de letra de los articulos y adaptarla a tu gusto.</div></body></html>", "text/html", "UTF-8", "null");
    }

    /**
     * Builds the same sliding menu as the main screen. Here, though, a row opens its section
     * through MenuSliding.lanzarIntent, because this activity has no pager. Exceptions are only
     * printed.
     */
    private void loadBar() {
        try {
            this.mSliding = new MenuSliding(this);

            this.mSliding.getLvSections().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // A position equal to the section count only calls openSlidingMenu here. Every
                    // click then calls openSlidingMenu once more.
                    if (ParamsManager.getSections().size() == position) {
                        mSliding.openSlidingMenu(view);
                    } else {
                        mSliding.lanzarIntent(position);
                    }

                    mSliding.openSlidingMenu(view);
                }
            });

            findViewById(R.id.menubutton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSliding.openSlidingMenu(view);
                }
            });
            findViewById(R.id.menuicon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu icon launches the first section through the menu's own intent
                    // logic.
                    mSliding.lanzarIntent(0);
                }
            });

            ((TextView) findViewById(R.id.titleSeccion)).setText(mNombreSeccion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onStart() {
        super.onStart();
        try {
            // Example: when opened from the main menu's last row, this tags "ajustes.homepage".
            // Without extras the id is null and the tag is "null.homepage".
            TrackingManager.tagView(this, mIdSeccion + ".homepage");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
