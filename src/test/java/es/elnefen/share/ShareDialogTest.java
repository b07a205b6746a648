/*
 * Checks sharing a recipe from its detail screen, which is reached through EnLaApp's abrir on
 * primeros and tocar at position 3. The first test registers WhatsApp as installed and Gmail as a
 * handler of text sends, then grants the storage permission. It checks the dialog's rows, the
 * intent sent to WhatsApp, and the mail intent's subject, text and content-URI photo. The second
 * test denies the permission and checks that the dialog still shows and imagen.jpeg is not
 * written. That check is a public static helper, so other tests can run it on any detail activity.
 */
package es.elnefen.share;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.briravel.ellegourmet.R;
import es.elnefen.gui.EnLaApp;
import es.elnefen.stub.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareDialogTest extends EnLaApp {

    @Test
    public void aRecipeIsSharedToTheAppsListedAndByMail() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing the package in Robolectric's package manager makes WhatsApp look present to
        // code that queries for it.
        shadowOf(pm).installPackage(whatsapp);
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/*"), gmail);

        Activity detalle = tocar(abrir("primeros").findViewById(android.R.id.list), 3);
        detalle.findViewById(R.id.sharebutton).performClick();
        // The user grants the storage permission that the share asks for.
        String[] permiso = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permiso);
        // Robolectric shows no permission prompt, so the result is delivered by hand with request
        // code 1. grantPermissions first makes the permission checks agree with that result.
        detalle.onRequestPermissionsResult(1, permiso, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.idle(0);

        ListView lista = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        List<Object> apps = new ArrayList<>();
        // Each row is built with a null convertView and its tag collected, giving one entry per
        // adapter position.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            apps.add(lista.getAdapter().getView(i, null, lista).getTag());
        }
        // The order is an empty-string tag first, then Email, then Whatsapp; the clicks at
        // positions 1 and 2 below rely on it.
        assertEquals(Arrays.asList("", "Email", "Whatsapp"), apps);

        // Position 2 is the Whatsapp row; its send intent targets com.whatsapp and carries the
        // recipe URL as its text.
        lista.performItemClick(lista.getAdapter().getView(2, null, lista), 2, 0);
        Intent enviado = shadowOf(detalle).getNextStartedActivity();
        assertEquals("com.whatsapp", enviado.getPackage());
        assertEquals("http://www.recetas.example/gourmet/tortilla-de-patatas", enviado.getStringExtra(Intent.EXTRA_TEXT));

        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 0);
        // The mail row starts a chooser for a result, so the actual send intent is the one wrapped
        // in the chooser's EXTRA_INTENT.
        Intent correo = shadowOf(detalle).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("No te pierdas: TORTILLA DE PATATAS", correo.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(correo.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("PREPARACIÓN:\n1. Pela las patatas"));
        // The photo goes as a content URI that the mail app can read (Android 7+ refuses file URIs).
        Uri foto = correo.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", foto.getScheme());
        // Reading one byte through the content resolver shows the URI resolves to stored image
        // data, not just a well-formed name.
        assertTrue(detalle.getContentResolver().openInputStream(foto).read() != -1);
    }

    @Test
    public void aRecipeSharedWithTheStoragePermissionDeniedGoesWithoutItsImage() throws Exception {
        compartidoSinPermiso(tocar(abrir("primeros").findViewById(android.R.id.list), 3));
    }

    /** Shares from the detail screen with the storage permission denied: the dialog opens, and no image is downloaded or written. */
    public static void compartidoSinPermiso(Activity detalle) {
        detalle.findViewById(R.id.sharebutton).performClick();
        detalle.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.idle(0);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The image would be written as imagen.jpeg in external storage, so its absence shows that
        // nothing was saved.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "imagen.jpeg").exists());
    }
}
