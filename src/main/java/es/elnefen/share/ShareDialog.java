/*
 * Shows a list of sharing targets and, when a row is tapped, launches an ACTION_SEND intent aimed
 * at the chosen app, carrying the content passed to the constructor. onCreate first fills
 * mShareItems through generateList, which asks the package manager via verifyApp so that only
 * installed targets appear. It then wraps a ShareAdapter in an animation adapter and binds it to
 * the list. onItemClick dispatches on the tapped row's tag, which has to equal one of the labels
 * used in generateList. Each branch logs a tracking event only after its start call returns, and
 * shows a toast if any step throws.
 */
package es.elnefen.share;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;

import es.elnefen.share.model.Share;
import es.elnefen.tracking.TrackingManager;
import es.briravel.ellegourmet.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own item click listener, so the handler reads the constructor fields directly.
 */
public class ShareDialog extends Dialog implements android.widget.AdapterView.OnItemClickListener {

    private ShareAdapter mShareAdapter;
    private AnimationAdapter mAnimAdapter;
    /**
     * Row order is set by generateList, where index 0 is the close row with an empty label.
     */
    private ArrayList<Share> mShareItems = new ArrayList<Share>();

    private ListView mShareList;
    private Context mContext;
    private Activity mActivity;
    /**
     * Every tracking event uses mIdSeccion and mTitulo joined by a dot as its label, so section
     * "recetas" and title "Tarta" give "recetas.Tarta".
     */
    private String mIdSeccion, mUrl, mTitulo, mTexto, mImagenUrl;
    /**
     * May be null; the email branch attaches it only when it is non-null and write-storage
     * permission has been granted.
     */
    private File mImagenFile;
    /**
     * mIsHoroscopo hides three targets and makes email send mTexto as is; mIsGaleria makes the
     * Pinterest text the image URL instead of the article URL.
     */
    private boolean mIsGaleria, mIsHoroscopo;

    /**
     * Only stores the arguments; no view exists until onCreate runs.
     */
    public ShareDialog(Context context, Activity activity, String idSeccion, String url, String titulo, String texto,
                       File archivoFotoSaveToDisk, String imagenUrl, boolean isGaleria, boolean isHoroscopo) {
        super(context, R.style.CustomBlackTransparentDialog);
        mContext = context;
        mActivity = activity;
        mIdSeccion = idSeccion;
        mUrl = url;
        mTitulo = titulo;
        mTexto = texto;
        mImagenFile = archivoFotoSaveToDisk;
        mImagenUrl = imagenUrl;
        mIsGaleria = isGaleria;
        mIsHoroscopo = isHoroscopo;
    }

    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.share_dialog);

        // Must run before the adapter is built, since ShareAdapter receives mShareItems and the
        // list is not refilled later.
        generateList();
        mShareList = (ListView) findViewById(android.R.id.list);
        mShareList.setDividerHeight(0);
        mShareList.setSelector(R.drawable.selector_listview);

        mShareList.setOnItemClickListener(this);
        mShareAdapter = new ShareAdapter(getContext(), mShareItems);
        // mAnimAdapter is still null here, so the instanceof check fails and a scale-in wrapper is
        // always created on first display.
        setScaleAdapter();

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Shrinks the dialog window to the size of its content instead of the width the theme
        // would give it.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
    }

    /**
     * Each set*Adapter method that checks the current type swaps the wrapper only when the
     * animation differs, so repeated calls keep the bound adapter and its animation state.
     */
    private void setAlphaAdapter(){
        if (!(mAnimAdapter instanceof AlphaInAnimationAdapter)) {
            mAnimAdapter = new AlphaInAnimationAdapter(mShareAdapter);
            mAnimAdapter.setAbsListView(mShareList);
            mShareList.setAdapter(mAnimAdapter);
        }
    }
    private void setLeftAdapter() {
        if (!(mAnimAdapter instanceof SwingLeftInAnimationAdapter)) {
            mAnimAdapter = new SwingLeftInAnimationAdapter(mShareAdapter);
            mAnimAdapter.setAbsListView(mShareList);
            mShareList.setAdapter(mAnimAdapter);
        }
    }
    private void setRightAdapter(){
        if (!(mAnimAdapter instanceof SwingRightInAnimationAdapter)) {
            mAnimAdapter = new SwingRightInAnimationAdapter(mShareAdapter);
            mAnimAdapter.setAbsListView(mShareList);
            mShareList.setAdapter(mAnimAdapter);
        }
    }
    private void setBottomAdapter(){
        if (!(mAnimAdapter instanceof SwingBottomInAnimationAdapter)) {
            mAnimAdapter = new SwingBottomInAnimationAdapter(mShareAdapter);
            mAnimAdapter.setAbsListView(mShareList);
            mShareList.setAdapter(mAnimAdapter);
        }
    }
    private void setBottomRightAdapter(){
        // The bottom swing wraps the right swing, which wraps ShareAdapter, so rows get both
        // effects; with no type check, every call rebuilds and rebinds.
        mAnimAdapter = new SwingBottomInAnimationAdapter(new SwingRightInAnimationAdapter(mShareAdapter));
        mAnimAdapter.setAbsListView(mShareList);
        mShareList.setAdapter(mAnimAdapter);
    }
    private void setScaleAdapter(){
        if (!(mAnimAdapter instanceof ScaleInAnimationAdapter)) {
            mAnimAdapter = new ScaleInAnimationAdapter(mShareAdapter);
            mAnimAdapter.setAbsListView(mShareList);
            mShareList.setAdapter(mAnimAdapter);
        }
    }

    /**
     * contador always equals the index of the last inserted row, so each add(contador) appends.
     * With only the mail and messaging apps installed, the rows are close(0), Email(1),
     * Whatsapp(2). Email is always present. Calling this twice would add every row again, because
     * the list is never cleared.
     */
    private void generateList() {
        int contador = 0;
        mShareItems.add(0, new Share(R.drawable.share_close, ""));
        if (verifyApp("com.facebook.katana") && !mIsHoroscopo) {
            contador++;
            mShareItems.add(contador, new Share(R.drawable.share_facebook, "Facebook"));
        }
        if (verifyApp("com.twitter.android") && !mIsHoroscopo) {
            contador++;
            mShareItems.add(contador, new Share(R.drawable.share_twitter, "Twitter"));
        }
        contador++;
        mShareItems.add(contador, new Share(R.drawable.share_email, "Email"));
        if (verifyApp("com.pinterest") && !mIsHoroscopo) {
            contador++;
            mShareItems.add(contador, new Share(R.drawable.share_pinterest, "Pinterest"));
        }
        if (verifyApp("com.whatsapp")) {
            contador++;
            mShareItems.add(contador, new Share(R.drawable.share_whatsapp, "Whatsapp"));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View vista, int position, long rowid) {
        // The row's tag is compared as a string against the labels from generateList; a tag that
        // matches no case does nothing.
        switch (vista.getTag().toString()) {
            // The empty label belongs to the close row added first in generateList.
            case "":
                try {
                    dismiss();
                }catch (Exception e) {
                    Toast.makeText(mContext, "Ha ocurrido un problema al compartir, inténtalo de nuevo más tarde", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
            case "Facebook":
                try {
                    Intent sharingIntentFacebook = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntentFacebook.setType("text/plain");
                    // Only the URL is sent as the post text; the title is used just for tracking.
                    sharingIntentFacebook.putExtra(Intent.EXTRA_TEXT, mUrl);
                    sharingIntentFacebook.setPackage("com.facebook.katana");
                    mContext.startActivity(sharingIntentFacebook);
                    TrackingManager.tagEvent("share", "facebook", mIdSeccion + "." + mTitulo);
                }catch (Exception e) {
                    Toast.makeText(mContext, "Ha ocurrido un problema al compartir por Facebook, inténtalo de nuevo más tarde", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
            case "Twitter":
                try {
                    Intent sharingIntentTwitter = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntentTwitter.setType("text/plain");
                    // Builds the tweet as title, a space, the URL, then a fixed handle suffix.
                    sharingIntentTwitter.putExtra(Intent.EXTRA_TEXT, mTitulo + " " + mUrl + " vía @revista_news");
                    sharingIntentTwitter.setPackage("com.twitter.android");
                    mContext.startActivity(sharingIntentTwitter);
                    TrackingManager.tagEvent("share", "twitter", mIdSeccion + "." + mTitulo);
                }catch (Exception e) {
                    Toast.makeText(mContext, "Ha ocurrido un problema al compartir por Twitter, inténtalo de nuevo más tarde", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
            case "Email":
                try {
                    final List<Intent> intents = new ArrayList<>();
                    // This intent is only used to ask which activities accept text sends; it is
                    // never started.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/*");
                    List<ResolveInfo> infos = mContext.getPackageManager().queryIntentActivities(emailIntent, 0);
                    // If no activity accepts the send, nothing is launched and no event is logged.
                    if (!infos.isEmpty()) {
                        for (final ResolveInfo info : infos) {
                            String packageName = info.activityInfo.packageName;
                            Intent i = new Intent(android.content.Intent.ACTION_SEND);
                            i.setType("text/*");
                            i.putExtra(Intent.EXTRA_SUBJECT, "No te pierdas: " + mTitulo);

                            // Keeps the known mail packages and any package whose name contains
                            // "mail"; other matches get an intent that is built but never added.
                            if ("com.google.android.gm".equals(packageName) || "com.microsoft.office.outlook".equals(packageName) ||
                                    "com.yahoo.mobile.client.android.mail".equals(packageName) || "com.google.android.apps.inbox".equals(packageName) ||
                                    packageName.contains("mail")) {
                                        // In horoscope mode the plain text goes out unchanged,
                                        // without links, footer or attachment.
                                        String texto = mTexto;
                                        if (!mIsHoroscopo) {
                                            String m = "<!DOCTYPE html><html>";
                                            // The HTML body is a title link, the text, a details
                                            // link and a download footer; Html.fromHtml below
                                            // turns it into styled text with clickable links.
                                            m += "<body><a href='" + mUrl + "'>" + mTitulo + "</a><br><br>";
                                            m += texto + "Más detalles en <a href='" + mUrl + "'>www.revista.example</a><br><br>";
                                            m += "Enviado desde la aplicación Revista Cocina para Android. <a href='http://alerts.revista.example/UAapp/Init?App=eg'>¡Descárgatela ya!</a></body></html>";
                                            if (mImagenFile != null && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                                // The FileProvider authority is the app package plus
                                                // ".fileprovider", so it has to match a provider
                                                // declared under that name.
                                                i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mImagenFile));
                                            }
                                            texto = m;
                                        }
                                        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(texto));
                                        intents.add(i);
                            }
                            // Runs after the intent was added, but the list holds the same object,
                            // so the package restriction still applies to it.
                            i.setPackage(packageName);
                        }
                        // The first mail intent becomes the chooser's main target and the rest are
                        // offered beside it. If no package passed the filter, remove(0) throws
                        // IndexOutOfBoundsException and the catch below shows the email toast.
                        Intent chooserIntent = Intent.createChooser(intents.remove(0), mContext.getResources().getString(R.string.share));
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[] {}));
                        // Started from mActivity rather than the dialog context, so the result
                        // reaches that activity's onActivityResult under this request code.
                        mActivity.startActivityForResult(chooserIntent, 1033);
                        TrackingManager.tagEvent("share", "email", mIdSeccion + "." + mTitulo);
                    }
                }catch (Exception e) {
                    Toast.makeText(mContext, "Ha ocurrido un problema al compartir por Email, inténtalo de nuevo más tarde", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
            case "Pinterest":
                try {
                    Intent sharingIntentPinterest = new Intent( android.content.Intent.ACTION_SEND);
                    sharingIntentPinterest.setType("text/*");
                    // Gallery screens share the image URL so the pin points at the picture rather
                    // than the article.
                    if(!mIsGaleria) sharingIntentPinterest.putExtra(Intent.EXTRA_TEXT, mUrl);
                    else sharingIntentPinterest.putExtra(Intent.EXTRA_TEXT, mImagenUrl);
                    sharingIntentPinterest.setPackage("com.pinterest");
                    mContext.startActivity(sharingIntentPinterest);
                    TrackingManager.tagEvent("share", "pinterest", mIdSeccion + "." + mTitulo);
                }catch (Exception e) {
                    Toast.makeText(mContext, "Ha ocurrido un problema al compartir por Pinterest, inténtalo de nuevo más tarde", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
            case "Instagram":
                try {
                    Intent sharingIntentInstagram = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntentInstagram.setType("image/*");
                    // Sends the saved image as a stream with a caption made of title, URL and a
                    // fixed suffix; this needs mImagenFile to be non-null.
                    sharingIntentInstagram.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mImagenFile));
                    sharingIntentInstagram.putExtra(android.content.Intent.EXTRA_TEXT, mTitulo + " " + mUrl + " vía revista_news_es");
                    sharingIntentInstagram.setPackage("com.instagram.android");
                    mContext.startActivity(sharingIntentInstagram);
                    TrackingManager.tagEvent("share", "instagram", mIdSeccion + "." + mTitulo);
                }catch (Exception e) {
                    Toast.makeText(mContext, "Ha ocurrido un problema al compartir por Instagram, inténtalo de nuevo más tarde", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
            case "Whatsapp":
                try {
                    Intent sharingIntentWhatsapp = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntentWhatsapp.setType("text/*");
                    sharingIntentWhatsapp.putExtra(Intent.EXTRA_TEXT, mUrl);
                    sharingIntentWhatsapp.setPackage("com.whatsapp");
                    mContext.startActivity(sharingIntentWhatsapp);
                    TrackingManager.tagEvent("share", "whatsapp", mIdSeccion + "." + mTitulo);
                }catch (Exception e) {
                    Toast.makeText(mContext, "Ha ocurrido un problema al compartir por Whatsapp, inténtalo de nuevo más tarde", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * is turned into false here.
     */
    private boolean verifyApp(String packageName) {
        boolean installed;
        try {
            mContext.getPackageManager().getApplicationInfo(packageName, 0);
            installed = true;
        }catch (PackageManager.NameNotFoundException e) {
            // Si la aplicación no está instalada en el dispositivo salta la excepción
            installed = false;
        }
        return installed;
    }

}
