/*
 * Two steps that must pair up: pick starts the system picker under a fixed request code, and the
 * activity's result is then passed to handleResult, which ignores every other request and writes
 * the queried row into the field.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.EditText;

/** Starts the system contact picker and writes the picked contact into a text field. */
public final class ContactPicker
{
    /**
     * Ties the picker's result to this helper, so it must differ from the activity's other request
     * codes.
     */
    private static final int REQUEST = 40;

    private ContactPicker()
    {
    }

    /**
     * Starts the picker for target: over all contacts when byName, else over phone numbers. False
     * when there is no field or no picker.
     */
    static boolean pick(Activity a, EditText target, boolean byName)
    {
        // A disabled field gets no picker, so its text can't be changed this way.
        if (target == null || !target.isEnabled())
            return false;
        try
        {
            a.startActivityForResult(new Intent(Intent.ACTION_PICK, byName ? ContactsContract.Contacts.CONTENT_URI
                    : ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQUEST);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    }

    static boolean isPickRequest(int requestCode)
    {
        return requestCode == REQUEST;
    }

    /**
     * Writes the picked contact into target: mode 0 its number, 1 the number without formatting,
     * 2 its display name. replace puts it in place of the text, else it is added after a "/".
     * False only when a picked contact cannot be read (a cancel is no failure).
     */
    static boolean handleResult(int requestCode, int resultCode, Intent data, ContentResolver cr, EditText target,
            int mode, boolean replace)
    {
        if (!isPickRequest(requestCode) || resultCode != Activity.RESULT_OK)
            return true;
        String value = null;
        // try-with-resources accepts a null resource and does not close it, so a missing Uri falls
        // through to the empty-value failure.
        try (Cursor c = data == null || data.getData() == null ? null : cr.query(data.getData(), null, null, null, null))
        {
            // Modes 0 and 1 both read the phone number column; a row picked from all contacts may
            // lack it, which gives -1 and so a failed read.
            int col = c == null ? -1 : c.getColumnIndex(mode == 2 ? ContactsContract.Contacts.DISPLAY_NAME
                    : ContactsContract.CommonDataKinds.Phone.NUMBER);
            if (col >= 0 && c.moveToFirst())
                value = c.getString(col);
        }
        catch (RuntimeException e)
        {
            value = null;
        }
        if (value == null || value.length() == 0)
            return false;
        // Keeps only digits, +, * and #: "+1 (555) 010-0199" becomes "+15550100199".
        if (mode == 1)
            value = value.replaceAll("[^0-9+*#]", "");
        String old = target.getText().toString();
        // With text "a", value "b" and no replace, the field ends as "a/b"; an empty field just
        // gets the value.
        target.setText(replace || old.length() == 0 ? value : old + "/" + value);
        return true;
    }
}
