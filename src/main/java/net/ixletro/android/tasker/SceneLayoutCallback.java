/*
 * Layout callback that draws the preview's view into a bitmap of its laid-out size. It puts the
 * bitmap into the editor's icon for one arg row and makes that icon visible.
 */
package net.ixletro.android.tasker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** When the scene preview has been laid out, its picture is shown as the icon of arg row index. */
final class SceneLayoutCallback implements Runnable
{
    private final HasArgsEdit edit;
    private final ScenePreview preview;
    private final int index;

    SceneLayoutCallback(HasArgsEdit edit, ScenePreview preview, int index)
    {
        this.edit = edit;
        this.preview = preview;
        this.index = index;
    }

    @Override
    public void run()
    {
        View v = preview.getView();
        // Before a real layout the view may be 0 wide or high, and createBitmap rejects a zero
        // size, so the snapshot waits for a later layout. A missing icon array or slot also skips
        // it.
        if (edit.icons == null || edit.icons[index] == null || v.getWidth() <= 0 || v.getHeight() <= 0)
            return;
        Bitmap picture = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(picture));
        edit.icons[index].setImageBitmap(picture);
        edit.icons[index].setVisibility(View.VISIBLE);
    }
}
