package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The icon picker: lists the built-in icons (the app's drawables, then the platform's) by name.
 * A tap returns RESULT_OK with "icon", the packed icon arg. The extra "flags" (the sources the
 * caller allows) is taken but this picker offers built-in icons only.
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
        Bundle b = result == null ? null : result.getBundleExtra("icon");
        return b == null ? null : Migrations.unpack(b);
    }

    /** The app's drawable names, with the platform icons (IconList) when withPlatform. */
    static ArrayList<String> getIconNames(boolean withPlatform, boolean sorted)
    {
        ArrayList<String> names = new ArrayList<>();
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
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String name = names.get(position);
        int res = getResources().getIdentifier(name, "drawable", getPackageName());
        Migrations icon = new Migrations();
        icon.setResource(getResources(), res != 0 ? res : getResources().getIdentifier(name, "drawable", "android"));
        setResult(RESULT_OK, new Intent().putExtra("icon", icon.pack()));
        finish();
    }
}
