/*
 * Every path ends in finish(). Only an ACTION_ASSIST intent has its requesting package extra and
 * assist-context bundle logged; any other non-null action is ignored.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives assist requests, logs them and finishes; shows no UI.
 */
public class AssistHandler extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Intent i = getIntent();
        // A missing intent finishes at once, without logging anything.
        if (i == null) {
            finish();
            return;
        }

        final String s = i.getAction();
        if (s == null)
            Log.warn("AH", "called with null action");
        else if (s.equals(Intent.ACTION_ASSIST)) {
            Log.debug("AH", "assist: " + i.getStringExtra(Intent.EXTRA_ASSIST_PACKAGE));
            Log.debugBundle("AH", i.getBundleExtra(Intent.EXTRA_ASSIST_CONTEXT));
        }
        finish();
    }
}
