/*
 * Builds one list: row 0 opens FileSelect for an image file, and the other rows are drawable
 * names. Both paths end in finish(Migrations), which returns the icon packed as a Bundle;
 * fromResult unpacks it for the caller.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The icon picker: its first entry picks an image file through FileSelect, the others are the
 * built-in icons (the app's drawables, then the platform's) by name. A pick returns RESULT_OK with
 * "icon", the packed icon arg. The extra "flags" (the sources the caller allows) is taken but
 * this picker offers an image file and the built-in icons whatever it says.
 */
public class ImageSelect extends Activity implements AdapterView.OnItemClickListener
{
    private List<String> names;

    static Intent createIntent(Context ctx, int flags)
    {
        return new Intent(ctx, ImageSelect.class).putExtra("flags", flags);
    }

    /** The icon a result carries, or null for none. */
    static Migrations fromResult(Intent result)
    {
        // A null result or a missing "icon" bundle gives null.
        Bundle b = result == null ? null : result.getBundleExtra("icon");
        return b == null ? null : Migrations.unpack(b);
    }

    /** The app's drawable names, with the platform icons (IconList) when withPlatform. */
    static ArrayList<String> getIconNames(boolean withPlatform, boolean sorted)
    {
        ArrayList<String> names = new ArrayList<>();
        // Every public field of the app's R.drawable, by reflection. Unless sorted, platform names
        // follow the app's.
        for (Field f : R.drawable.class.getFields())
            names.add(f.getName());
        if (withPlatform)
            names.addAll(IconList.getNames());
        if (sorted)
            Collections.sort(names);
        return names;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        names = getIconNames(true, false);
        ListView list = new ListView(this);
        List<String> entries = new ArrayList<>(names);
        // The file entry is inserted only into the displayed copy, so row n maps to names[n - 1].
        entries.add(0, getString(R.string.image_file));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (position == 0)
        {
            File sd = Environment.getExternalStorageDirectory();
            // A file picker starting at external storage with no extension filter, ".." offered
            // and hidden names left out; request code 1.
            startActivityForResult(FileSelect.getIntent(this, sd == null ? null : sd.toString(), PickerType.File,
                null, true, false), 1);
            return;
        }
        String name = names.get(position - 1);
        int res = getResources().getIdentifier(name, "drawable", getPackageName());
        Migrations icon = new Migrations();
        // The app's package is tried first, then "android", so a name present in both resolves to
        // the app's drawable.
        icon.setResource(getResources(), res != 0 ? res : getResources().getIdentifier(name, "drawable", "android"));
        finish(icon);
    }

    /** FileSelect's "path" becomes the icon. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelling or getting no path leaves this picker open for another choice.
        if (resultCode == RESULT_OK && data != null && data.getStringExtra("path") != null)
        {
            Migrations icon = new Migrations();
            icon.setPath(data.getStringExtra("path"));
            finish(icon);
        }
    }

    private void finish(Migrations icon)
    {
        setResult(RESULT_OK, new Intent().putExtra("icon", icon.pack()));
        finish();
    }
}
