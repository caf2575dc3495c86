package net.ixletro.android.tasker;

import android.os.Bundle;
import android.content.Intent;
import android.widget.TextView;

/**
 * Shows the scene named in "sc" with its element names from the store. Back returns RESULT_OK
 * with "sc", the scene name.
 */
public class SceneEdit extends MyActivity
{
    private String name;

    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);
        name = getIntent().getStringExtra("sc");
        TextView text = new TextView(this);
        text.setId(android.R.id.text1);
        text.setText(name + "\n" + android.text.TextUtils.join("\n", new TaskSource(this).getElementNames(name, -1)));
        setContentView(text);
        setTitle(name);
    }

    @Override
    public void onBackPressed()
    {
        setResult(RESULT_OK, new Intent().putExtra("sc", name));
        finish();
    }
}
