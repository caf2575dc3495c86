/*
 * Bluetooth queries for the state editor: LE support, the adapter for the running API level, the
 * paired devices formatted as picker entries, and the fixed list of major device class names.
 * Every method is static and keeps no state of its own. Lookups that can fail return null or an
 * empty result.
 */
package net.ixletro.android.tasker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Bluetooth lookups for the state editor. */
public final class BluetoothWifiHelper
{
    /** The major device classes, named as the BluetoothClass.Device.Major constants. */
    private static final String CLASSES = "MISC COMPUTER PHONE NETWORKING AUDIO_VIDEO PERIPHERAL IMAGING WEARABLE TOY HEALTH UNCATEGORIZED";

    private BluetoothWifiHelper()
    {
    }

    /** Whether the device has Bluetooth LE. */
    static boolean isSupported(PackageManager pm)
    {
        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** The Bluetooth adapter, null when the device has none. */
    static BluetoothAdapter getAdapter(Context ctx)
    {
        // Before API 18 there is no BluetoothManager, so the static default adapter is used
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return BluetoothAdapter.getDefaultAdapter();
        BluetoothManager bm = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        return bm == null ? null : bm.getAdapter();
    }

    /**
     * One entry per paired device: its name and/or its address, on two lines when both (a device
     * without a name gives its address). Empty without Bluetooth, permission or paired devices.
     */
    static String [] getPairedDeviceNames(boolean withName, boolean withAddress)
    {
        List<String> out = new ArrayList<String>();
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        try
        {
            Set<BluetoothDevice> devices = ba == null ? null : ba.getBondedDevices();
            if (devices != null)
                for (BluetoothDevice d : devices)
                {
                    // A device without a name falls back to its address, so with both flags set
                    // its entry is the address twice, on two lines.
                    String name = d.getName() == null ? d.getAddress() : d.getName();
                    out.add(withName && withAddress ? name + "\n" + d.getAddress() : withName ? name : d.getAddress());
                }
        }
        catch (SecurityException e)
        {
            // A missing permission drops any entries already collected, so callers get either all
            // paired devices or none.
            out.clear();
        }
        return out.toArray(new String[0]);
    }

    static String [] getDeviceClassNames(Resources res)
    {
        // Gives the eleven names in the order CLASSES lists them.
        return CLASSES.split(" ");
    }
}
