/*
 * Lets the user browse the file system one folder at a time and returns the chosen path to the
 * calling activity. getIntent packs the options as extras and onCreate reads them back. show
 * rebuilds the row list for a folder; onItemClick either opens a folder or ends with the result.
 * The current folder is saved with the instance state, so the list reopens where the user was.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists a folder: folders end in "/" and open on a tap. A File picker returns the tapped file, a
 * Dir picker the folder its first entry "." stands for. Result: RESULT_OK with "path".
 */
public class FileSelect extends MyActivity implements AdapterView.OnItemClickListener
{
    private File dir;
    /**
     * These flags come only from the launching intent and do not change after onCreate.
     */
    private boolean pickDir, up, hidden;
    private String ext;
    /**
     * files and the adapter's labels are kept in step, so row i of the list is files.get(i); add
     * is the only place that appends to either.
     */
    private final ArrayList<File> files = new ArrayList<File>();
    private ArrayAdapter<String> adapter;

    /**
     * dir null starts at the root; ext (e.g. ".zip", or null) limits the files shown; up offers
     * ".." to the parent folder; hidden shows names starting with ".".
     */
    public static Intent getIntent(Context ctx, String dir, PickerType type, String ext, boolean up, boolean hidden)
    {
        return new Intent()
            .setClassName(ctx == null ? AppUtil.getPackageName() : ctx.getPackageName(), FileSelect.class.getName())
            .putExtra("dir", dir).putExtra("type", type.name()).putExtra("ext", ext)
            .putExtra("up", up).putExtra("hid", hidden);
    }

    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);
        Intent i = getIntent();
        // A saved folder wins over the "dir" extra, so recreating the activity keeps the folder
        // the user had opened.
        String start = saved != null ? saved.getString("dir") : i.getStringExtra("dir");
        // Any type other than Dir, including a missing one, gives a file picker.
        pickDir = PickerType.Dir.name().equals(i.getStringExtra("type"));
        ext = i.getStringExtra("ext");
        up = i.getBooleanExtra("up", false);
        hidden = i.getBooleanExtra("hid", false);

        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(list);
        show(new File(start == null ? "/" : start));
    }

    private void add(File f, String label)
    {
        files.add(f);
        adapter.add(label);
    }

    private void show(File folder)
    {
        // dir is remembered for onSaveInstanceState.
        dir = folder;
        files.clear();
        adapter.clear();
        setTitle(folder.getPath());
        // In a Dir picker "." is always row 0, and onItemClick relies on that position.
        if (pickDir)
            add(folder, ".");
        if (up && folder.getParentFile() != null)
            add(folder.getParentFile(), "..");
        // listFiles gives null for a folder that cannot be read; the list then holds only "." and
        // "..", if offered.
        File[] content = folder.listFiles();
        if (content != null)
        {
            // File sorts by its path string, so entries come in plain string order, not
            // case-insensitive order.
            Arrays.sort(content);
            for (File f : content)
                if (hidden || !f.getName().startsWith("."))
                {
                    // Folders are listed whatever ext is. In a Dir picker, files are never listed.
                    if (f.isDirectory())
                        add(f, f.getName() + "/");
                    else if (!pickDir && (ext == null || f.getName().endsWith(ext)))
                        add(f, f.getName());
                }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        File f = files.get(position);
        // Row 0 of a Dir picker is a folder but returns it: at /sdcard, tapping "." gives path
        // "/sdcard", while ".." or a subfolder is opened instead.
        if (f.isDirectory() && !(pickDir && position == 0))
            show(f);
        else
        {
            setResult(RESULT_OK, new Intent().putExtra("path", f.getPath()));
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle out)
    {
        super.onSaveInstanceState(out);
        out.putString("dir", dir.getPath());
    }
}
