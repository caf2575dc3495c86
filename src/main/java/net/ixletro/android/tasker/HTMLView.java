/*
 * Shows help pages and manages the downloaded language manuals. show normalises a path and starts
 * this activity. onCreate checks that the page exists, then loads it in a WebView or shows a
 * not-found text. The static helpers map a language code to a languages_short position and a file
 * name such as index_<code>.html. They also find the external-storage download folder and hand the
 * download to ManualServer, with a progress dialog the caller must dismiss.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * The help viewer: shows a page from assets (help/...) or a downloaded manual file, or says which
 * page is missing. Also fetches the language manuals, from ManualServer.
 */
public class HTMLView extends MyActivity
{
    /** Opens a help page; a bare name is looked up in help/. titleId -1 titles it by its name. */
    public static void show(Activity a, String path, int titleId, DocAnchorStyle style)
    {
        // Absolute paths and help/ paths pass unchanged: "gestures.html" becomes
        // "help/gestures.html", and "/sdcard/m.html" stays as it is.
        String p = path.startsWith("help/") || path.startsWith("/") ? path : "help/" + path;
        a.startActivity(new Intent(a, HTMLView.class).putExtra("path", p).putExtra("title", titleId)
                .putExtra("style", style.name()));
    }

    /** Opens a manual page; the index comes from the downloaded manual of the UI language, if any. */
    public static void showAsset(Activity a, String page)
    {
        String lang = LangCheck.getLanguage(AppUtil.getPrefs(a));
        File dir = getDownloadDir(lang);
        File f = dir == null ? null : new File(dir, getLangFileName(a.getResources(), lang));
        // Only index.html is redirected, and only when the manual file is really there; every
        // other page, or a missing manual, comes from assets.
        show(a, page.equals("index.html") && f != null && f.isFile() ? f.getPath() : page, -1, DocAnchorStyle.Inform);
    }

    /** Where manuals are downloaded to; null without external storage or a language. */
    public static File getDownloadDir(String code)
    {
        // A null or empty code, or external storage that is not mounted, gives null.
        if (code == null || code.length() == 0
                || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return null;
        // The folder is only named here; startDownload creates it.
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + AppUtil.getPackageName() + "/files/manual");
    }

    /** The code at a languages_short position (the first for a bad one). */
    public static String getLangCode(Resources res, int pos)
    {
        String[] codes = res.getStringArray(R.array.languages_short);
        return pos >= 0 && pos < codes.length ? codes[pos] : codes[0];
    }

    /** The languages_short position of code, 0 when it is not there. */
    public static int getLangIndex(Resources res, String code)
    {
        // A negative result from indexOf, for a code that is not in the list, becomes position 0.
        return Math.max(0, AppUtil.indexOf(code, res.getStringArray(R.array.languages_short)));
    }

    public static String getLangFileName(Resources res, String code)
    {
        // The code goes through index and back, so an unknown code names the first language's
        // file: "xx" gives "index_" + languages_short[0] + ".html".
        return "index_" + getLangCode(res, getLangIndex(res, code)) + ".html";
    }

    /**
     * Asks the server for the manual of code. When it has finished (well or not), it broadcasts
     * string 300 as the action. False when there is nowhere to save it.
     */
    public static boolean startDownload(Activity a, String code)
    {
        File dir = getDownloadDir(code);
        // mkdirs also creates missing parents; if it fails, nothing is requested.
        if (dir == null || !(dir.isDirectory() || dir.mkdirs()))
            return false;
        return ManualServer.request(a.getApplicationContext(), code,
                new File(dir, getLangFileName(a.getResources(), code)), StringLoader.getString(a, 300));
    }

    public static ProgressDialog showDownloadDialog(Activity a)
    {
        ProgressDialog d = new ProgressDialog(a);
        // Indeterminate because no progress figure is given. The dialog is returned so the caller
        // can dismiss it when the broadcast arrives.
        d.setIndeterminate(true);
        d.setMessage(StringLoader.getString(a, 300));
        d.show();
        return d;
    }

    @Override
    protected void onCreate(Bundle state)
    {
        super.onCreate(state);
        ActionBarHelper.setup(this, true);
        String path = getIntent().getStringExtra("path");
        int titleId = getIntent().getIntExtra("title", -1);
        // A title id of -1 falls back to the file name, e.g. "gestures.html".
        setTitle(titleId == -1 ? new File(path).getName() : StringLoader.getString(this, titleId));
        // A page that does not exist gets a text view naming the path, instead of an empty
        // WebView.
        if (!exists(path))
        {
            TextView t = new TextView(this);
            t.setText("Help page not found: " + path);
            setContentView(t);
            return;
        }
        WebView w = new WebView(this);
        w.getSettings().setAllowFileAccess(true);
        // Inform keeps followed links inside the viewer.
        if (DocAnchorStyle.Inform.name().equals(getIntent().getStringExtra("style")))
            w.setWebViewClient(new WebViewClient());
        w.loadUrl(path.startsWith("/") ? "file://" + path : "file:///android_asset/" + path);
        setContentView(w);
    }

    private boolean exists(String path)
    {
        if (path.startsWith("/"))
            return new File(path).isFile();
        try
        {
            // Opening and closing the asset is the existence test; open throws IOException when
            // the asset is absent.
            getAssets().open(path).close();
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the action bar's home button finishes; other items go to the default handling.
        if (item.getItemId() != android.R.id.home)
            return super.onOptionsItemSelected(item);
        finish();
        return true;
    }
}
