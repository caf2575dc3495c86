// Stand-in for the language manual download server: it "serves" a manual by writing a small
// placeholder page for the language into the target file, then sends the broadcast that tells
// the settings screen the download has ended.
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class ManualServer
{
    private ManualServer()
    {
    }

    /** Answers on the main thread; the broadcast (action doneAction) comes on success or failure. */
    static boolean request(Context ctx, String code, File target, String doneAction)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            try (FileOutputStream out = new FileOutputStream(target))
            {
                out.write(("<html><body><p>Manual " + code + " (download stand-in)</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            }
            catch (IOException e)
            {
                Log.warnException("ManualServer", "write " + target, e);
            }
            ctx.sendBroadcast(new Intent(doneAction).setPackage(ctx.getPackageName()));
        });
        return true;
    }
}
