/*
 * Turns each magnetic field reading into a whole-number strength and shows it in the first text
 * view of a StateEdit.
 */
package net.ixletro.android.tasker;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/** Shows the magnetic field strength (µT, rounded) in StateEdit's textViews[0], formatted like code 106's range args. */
public class MagneticListener implements SensorEventListener
{
    private final StateEdit edit;

    MagneticListener(StateEdit edit)
    {
        this.edit = edit;
    }

    @Override
    public void onSensorChanged(SensorEvent e)
    {
        float [] v = e.values;
        // The length of the x, y, z vector, rounded: the values 30, 40 and 0 give 50.
        int strength = Math.round((float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]));
        // Nothing is shown while the StateEdit has no text views.
        if (edit.textViews != null)
            edit.textViews[0].setText(ActionSpec.formatValue(edit.resources, 106, 1, strength));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
