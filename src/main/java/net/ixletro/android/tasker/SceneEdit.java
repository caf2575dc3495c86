/*
 * Screen that shows, as plain text, the scene name followed by its element names one per line,
 * looked up through TaskSource.
 */
package net.ixletro.android.tasker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Shows the scene named in "sc" with its element names from the store. Leaving returns
 * RESULT_OK with "sc", the scene name.
 */
public class SceneEdit extends MyActivity
{
    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);
        String name = getIntent().getStringExtra("sc");
        TextView text = new TextView(this);
        text.setId(android.R.id.text1);
        text.setText(name + "\n" + TextUtils.join("\n", new TaskSource(this).getElementNames(name, -1)));
        setContentView(text);
        setTitle(name);
        // The result is set at creation, so leaving the screen in any way returns RESULT_OK with
        // the name unchanged.
        setResult(RESULT_OK, new Intent().putExtra("sc", name));
    }
}
