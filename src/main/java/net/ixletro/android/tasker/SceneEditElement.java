/*
 * Screen that edits one scene element's name. The element is rebuilt from the saved state when
 * there is one, otherwise from the intent. It is packed back into a bundle both on Back and when
 * state is saved, so a recreation keeps the typed name.
 */
package net.ixletro.android.tasker;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Edits the name of the element packed in "el" (of the scene packed in "sc"). Back returns
 * RESULT_OK with "el", the element packed again; an unreadable "el" cancels at once.
 */
public class SceneEditElement extends MyActivity
{
    private SceneElement element;
    private EditText nameEdit;

    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);
        // Saved state wins over the intent, so a name typed before a recreation is not replaced by
        // the one first passed in.
        Bundle b = saved != null && saved.containsKey("el") ? saved.getBundle("el") : getIntent().getBundleExtra("el");
        element = b == null ? null : SceneElement.fromBundle(new BundleWrapper(b));
        if (element == null)
        {
            // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
            finish();
            return;
        }
        nameEdit = new EditText(this);
        nameEdit.setId(android.R.id.edit);
        nameEdit.setText(element.name);
        setContentView(nameEdit);
        setTitle(SceneElement.getTypeName(getResources(), element.getType()));
    }

    private Bundle edited()
    {
        // Copies the field into the element before packing; the type is fixed, so only the name
        // can differ from what came in.
        element.name = AppUtil.getText(nameEdit);
        return element.pack(0).getBundle();
    }

    @Override
    public void onBackPressed()
    {
        setResult(RESULT_OK, new Intent().putExtra("el", edited()));
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle out)
    {
        super.onSaveInstanceState(out);
        if (element != null)
            out.putBundle("el", edited());
    }
}
