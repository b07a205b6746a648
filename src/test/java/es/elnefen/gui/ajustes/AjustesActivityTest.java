/*
 * Tests the settings screen, which is reached from the last row of the main screen's sliding menu.
 * The consent switch asks for confirmation each time it is toggled. Accepting stores the choice in
 * the GDPR preferences, in Constants.PUBLI_PERSONALIZADA and in the consent SDK's status, while
 * declining flips the switch back. The text size slider saves a size when it is released.
 */
package es.elnefen.gui.ajustes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import es.briravel.ellegourmet.R;
import es.elnefen.statics.Constants;
import es.elnefen.stub.AppHost;
import es.elnefen.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AjustesActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Clicks the given button of the dialog shown last, then runs the queued main-looper tasks so
     * its handler's effects are visible.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppHost.idle(0);
    }

    @Test
    public void switchStoresTheConsentChoiceAndSliderTheTextSize() throws Exception {
        ListView menu = AppHost.launch().findViewById(R.id.sections);
        // Row 13 is the settings section, which opens AjustesActivity instead of a page.
        menu.performItemClick(null, 13, 13);
        AjustesActivity ajustes = (AjustesActivity) AppHost.next();
        SharedPreferences gdpr = ajustes.getSharedPreferences("GDPR_PREFERENCES", Context.MODE_PRIVATE);
        Switch publi = ajustes.findViewById(R.id.publiSwitch);
        // With nothing stored yet, the switch starts off.
        assertFalse(publi.isChecked());

        publi.setChecked(true);
        // Accepting the dialog for "on" stores true in the preferences, the static flag and the
        // consent SDK.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(gdpr.getBoolean("GDPR_PERSONALIZED", false));
        assertTrue(Constants.PUBLI_PERSONALIZADA);
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(ajustes).getConsentStatus());

        publi.setChecked(false);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Declining puts the switch back to checked and leaves the stored choice as it was.
        assertTrue(publi.isChecked());
        assertTrue(gdpr.getBoolean("GDPR_PERSONALIZED", false));

        publi.setChecked(false);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(gdpr.getBoolean("GDPR_PERSONALIZED", true));
        // Accepting "off" stores false and also resets the stored GDPR counter to 0.
        assertEquals(0, gdpr.getInt("GDPR_COUNTER", -1));
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(ajustes).getConsentStatus());

        SeekBar slider = ajustes.findViewById(R.id.seekBar);
        slider.setProgress(3);
        // Setting the progress alone saves nothing: the size is read and stored only when the
        // touch is released.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals("3/5", ((TextView) ajustes.findViewById(R.id.tamano)).getText().toString());
        // Progress 3 shows as "3/5" and stores a size of 130.
        assertEquals(130, ajustes.getSharedPreferences("LETRA_PREFERENCES", Context.MODE_PRIVATE).getInt("LETRA_SIZE", 0));

        // opened again, the slider touched and released without a drag keeps the saved size
        ((ListView) ajustes.findViewById(R.id.sections)).performItemClick(null, 13, 13);
        // A new settings screen opens from its own menu, and its slider starts from the saved
        // size.
        SeekBar again = ((AjustesActivity) AppHost.next()).findViewById(R.id.seekBar);
        shadowOf(again).getOnSeekBarChangeListener().onStartTrackingTouch(again);
        shadowOf(again).getOnSeekBarChangeListener().onStopTrackingTouch(again);
        // Read through the first screen's context, since both screens share the same private
        // preferences file.
        assertEquals(130, ajustes.getSharedPreferences("LETRA_PREFERENCES", Context.MODE_PRIVATE).getInt("LETRA_SIZE", 0));
    }
}
