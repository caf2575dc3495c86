/*
 * Runs the settings screen: four tabbed pages in a ViewPager show the app's shared preferences,
 * let the user edit them, then check them and write them back. onCreate builds the pager and tabs,
 * resets the static change mask and snapshots every preference into a Bundle. The bind, load and
 * restore methods find each page's views and fill them from the preferences. The back key and the
 * home button run saveSettings, which checks the fields and commits only if all pass. The cancel
 * item writes the snapshot back. While the screen is open, changeFlags gathers one bit per kind of
 * change, and getChangeFlags exposes it. The same activity also runs an accelerometer calibration
 * and a language guide download. Many behaviours depend on parallel id, key and label arrays whose
 * indexes must stay aligned.
 */
package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Handles sensor events, view clicks, spinner selections and seek bar moves itself, so most
 * listeners in the pages point back at this one instance, and each callback tells the source apart
 * by comparing views or ids.
 */
public class Settings extends MyActivity implements SensorEventListener, View.OnClickListener,
        AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * These spinners are package-visible so the static bindUiControls helper can assign them on
     * the settings instance it is given.
     */
    Spinner hideStatusBarSpinner, changeTrackSpinner, dragModeSpinner, customPulldownSpinner, orientationSpinner, langSpinner, themeSpinner;
    private Spinner updateCheckSpinner;
    private Spinner accelWhenOffSpinner, proxWhenOffSpinner, lightWhenOffSpinner, magnetWhenOffSpinner, pressureWhenOffSpinner, tempWhenOffSpinner, stepWhenOffSpinner, humidityWhenOffSpinner;
    private Spinner algorithmSpinner;
    private Spinner oriSensitivitySpinner;
    EditText lockCodeEdit;
    ImageView notIcon;
    Button calibrateButton, langDownloadButton;
    private SettingsTabAdapter tabAdapter;
    private SeekBar widgetPrioritySeeker, maxTasksSeeker;
    SeekBar autoCollapseSeeker, profileTextsizeSeeker;
    TextView profileTextsizeValue, autoCollapseValue;
    private TextView maxTasksValue, widgetPriorityValue;
    private ViewPager pager;
    private EditText iterationsEdit, focusTimeEdit, launchCheckTimeEdit, locCheckTimeEdit, wifiCheckTimeEdit;
    private EditText wifiCheckTimeoutEdit, btCheckTimeEdit, btCheckTimeoutEdit;
    private EditText offCheckTimeEdit, offCheckTimeoutEdit, gpsCheckTimeEdit, gpsCheckTimeoutEdit;
    private EditText gestureRadiusEdit, gestureSampleRateEdit, gestureResetTimeEdit;
    /**
     * gestureStartTime and peakAccel hold the calibration state: the start time is set when the
     * calibrate button registers the listener, and peakAccel keeps the largest absolute value seen
     * on any axis since then.
     */
    private long gestureStartTime;
    private float peakAccel = 0F;
    /**
     * Set when the calibrate button is pressed. stopSensor unregisters this activity from it and
     * clears it, so a second stopSensor does nothing.
     */
    private SensorManager sensorManager = null;
    /**
     * Every preference as it stood when onCreate ran. The cancel menu item clears the preferences
     * and replays this Bundle.
     */
    private Bundle savedDefaults = null;
    /**
     * The download receiver and progress dialog exist only while a language download runs.
     * stopDownload unregisters the receiver, dismisses the dialog and nulls both.
     */
    private BroadcastReceiver downloadReceiver = null;
    private ProgressDialog downloadDialog = null;
    /**
     * String ids for the four hide-status-bar spinner labels. The selected position is stored as
     * "hideStatusBar", and applyHideStatusBar reads position 0 as never full screen, 1 as scene
     * editors only, 2 as landscape only and 3 as always.
     */
    static final int[] hideStatusBarCodes = { 1208, 1874, 628, 381 };
    static final int[] dragModeCodes = { 1912, 1094, 189, 1589 };
    /**
     * The three custom-task rows. Index 0, 1 or 2 here matches the same index in the two id arrays
     * below and in getCustNotTaskKey.
     */
    EditText[] customNotTaskEdits = new EditText[3];
    private int[] customNotTaskEditIds = { R.id.custom_not_task_one_edit, R.id.custom_not_task_two_edit, R.id.custom_not_task_three_edit };
    private int[] customNotTaskChooseIds = { R.id.custom_not_task_one_choose, R.id.custom_not_task_two_choose, R.id.custom_not_task_three_choose };

    /**
     * onItemSelected compares the current spinner positions with these starting positions; only a
     * move away from the starting position sets a change bit.
     */
    int initialOrientation, initialPulldown, initialChangeTrack, initialLang, initialDragMode, initialTheme;
    SharedPreferences prefs;

    /**
     * True once the user has been asked to confirm a lock code, or when a code was already stored
     * at start. saveSettings finishes straight away only while this is true or no code is stored.
     */
    boolean lockCodeWarned;

    /**
     * Returns the stored task name for row 0 to 2, or null when the row was never saved. Any other
     * index reads the third row's key.
     */
    public static String getCustomNotTask (Context ctx, int index) {
        return AppUtil.getPrefs(ctx).getString(getCustNotTaskKey(index), null);
    }

    /**
     * tabLayoutIds, tabLayouts and tabTitleIds describe the same four tabs by index. onCreate adds
     * one action bar tab per tabLayoutIds entry, with its title taken from tabTitleIds at the same
     * index.
     */
    private static final int[] tabLayoutIds = {
        R.id.tab_one_layout, R.id.tab_two_layout, R.id.tab_three_layout, R.id.tab_four_layout,
    };
    static final int[] tabLayouts = {
        R.layout.settings_ui, R.layout.settings_monitor,
        R.layout.settings_action, R.layout.settings_misc,
    };
    private static final int[] tabTitleIds = {
        1296,   // ui
        1129,   // monitor
        546,    // action
        237,    // misc
    };

    /**
     * A bit mask of what changed this session: 1 profile text size, 2 monitor, 4 logging, 8
     * show-enable, 16 language, 32 orientation, 64 change tracking, 128 theme, 256 beginner mode,
     * 512 drag mode. It is static, so other code reads it through getChangeFlags after this
     * activity finishes. onCreate resets it to 0.
     */
    static int changeFlags = 0;

    /**
     * MENU_OPTION_CANCEL is handed to ActionBarHelper rather than added with menu.add. The other
     * three become plain menu items, and onOptionsItemSelected switches on all four ids.
     */
    private final static int MENU_OPTION_CANCEL = 3; // actually on action bar
    private final static int MENU_OPTION_RESET = 2;
    private final static int MENU_OPTION_GESTURES_HELP = 0;
    private final static int MENU_OPTION_MANUAL = 1;

    /**
     * Maps the stored "uiori" spinner position to a requested orientation: 1 is portrait, 2 is
     * landscape, and 0 or any other value lets the user's setting decide. The calibration end
     * calls this to undo its orientation lock.
     */
    public static void applyOrientation (Activity a) {
        SharedPreferences prefs = AppUtil.getPrefs(a);
        int uiori = prefs.getInt("uiori", 0);
        int orientation = 0;
        switch(uiori) {
        case 1:
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        case 2:
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            break;
        case 0:
        default:
            orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
            break;
        }
        a.setRequestedOrientation(orientation);
    }

    /**
     * Replaces the task name in every row whose stored name equals check, committing once per
     * match. check must not be null, and rows with no stored name never match. For example, if
     * rows one and three both hold "A", renaming "A" to "B" rewrites both.
     */
    public static void saveCustomNotTask (Context ctx, String check, String customTask) {
        for (int c=0; c<3; c++) {
            String cnt = getCustomNotTask(ctx, c);
            if (check.equals(cnt)) {
                String prefName = getCustNotTaskKey(c);
                AppUtil.getPrefs(ctx).edit().putString(prefName, customTask).commit();
            }
        }
    }

    /**
     * A missing key reads as true here, so the first toggle of an unset key stores false.
     */
    public static void toggleBooleanPref(Context ctx, String key, boolean defaultVal) {
        SharedPreferences prefs = AppUtil.getPrefs(ctx);
        boolean value = prefs.getBoolean(key, true);
        prefs.edit().putBoolean(key, !value).commit();
    }

    /**
     * Runs the legacy "ipn" conversion at most once, using the "ipnu" flag in newPrefs as the
     * marker. The converted value is written back into oldPrefs under the same key.
     */
    public static void migrateLegacyPrefs(SharedPreferences oldPrefs, SharedPreferences newPrefs) {
        if (!newPrefs.contains("ipnu")) {
            if (oldPrefs.contains("ipn")) {
                int oldInst = oldPrefs.getInt("ipn", 0);
                int newInst = Migrations.migrate(oldInst);
                oldPrefs.edit().putInt("ipn", newInst).commit();
            }
            // set flag regardless; if pref doesn't exist, don't want to see this again
            newPrefs.edit().putBoolean("ipnu", true).commit();
        }
    }

    public static boolean isAllowExt(Context ctx) {
        return AppUtil.getPrefs(ctx).getBoolean("aExt", false);
    }

    public static boolean isBeginnerMode(SharedPreferences prefs) {
        return prefs.getBoolean("beginnerMode", false);
    }

    /**
     * && binds tighter than ||, so each mode is tested with its own condition. With mode 0, or any
     * other value, FLAG_FULLSCREEN is not set. The default of 1 applies full screen only in the
     * two scene editing activities.
     */
    public static void applyHideStatusBar(Activity activity) {
        int mode = AppUtil.getPrefs(activity).getInt("hideStatusBar", 1);
        if (mode == 3
                || mode == 1 && (activity.getClass() == SceneEdit.class || activity.getClass() == SceneEditElement.class)
                || mode == 2 && AppUtil.isLandscape(activity)) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * ORs in the monitor bit (2) and returns the updated mask.
     */
    static int flagMonitorChange(int unused) {
        return changeFlags |= 2;
    }

    /**
     * Marks the lock code prompt as answered, so the next saveSettings finishes without asking
     * again. It returns true on every call.
     */
    static boolean setLockCodeWarned(Settings settings, boolean value) {
        settings.lockCodeWarned = true;
        return true;
    }

    /**
     * Builds a popup of the current task list, sorted alphabetically, with each item keyed by task
     * id. An empty list shows an info message instead of the popup. The last picked id ("lTsk", -1
     * when never set) is preselected only when there is more than one entry. TaskPickListener
     * receives the choice for the given edit field.
     */
    static void showTaskPicker(Settings settings, View anchor, EditText edit) {
        Log.debug("Settings", "have anch " + (anchor != null));
        IconPopupMenu menu = new IconPopupMenu(settings, anchor);
        ArrayList tasks = TaskList.getCurrent(settings).getTasks(-2, SortOrder.Alpha);
        if (tasks.size() == 0) {
            AppUtil.showInfo(settings, 848);
        } else {
            for (TaskItem task : (ArrayList<TaskItem>) tasks) {
                menu.addItem(task.getName(), task.getIcon(), task.getId(), IconPlacement.Bottom);
            }
            // preselect the last chosen task
            if (menu.getItemCount() > 1) {
                menu.setSelected(settings.prefs.getInt("lTsk", -1), true, true);
            }
            menu.setListener(new TaskPickListener(settings, edit)).setEllipsize(TextUtils.TruncateAt.MIDDLE).show();
        }
    }

    /**
     * Finds the UI tab's controls on the settings instance and makes this activity their listener.
     * The text size bar runs 0 to 32 and is shown and stored as progress plus 8, so the sizes run
     * from 8 to 40.
     */
    static void bindUiControls(Settings settings, ScrollView tabLayout) {
        settings.langDownloadButton = settings.findViewById(R.id.button_lang_download);
        settings.langDownloadButton.setOnClickListener(settings);

        settings.autoCollapseSeeker = settings.findViewById(R.id.auto_collapse_seeker);
        settings.autoCollapseSeeker.setMax(6);
        settings.autoCollapseSeeker.setOnSeekBarChangeListener(settings);
        settings.autoCollapseValue = settings.findViewById(R.id.auto_collapse_value);

        settings.profileTextsizeSeeker = settings.findViewById(R.id.profile_textsize_seeker);
        settings.profileTextsizeSeeker.setMax(32);
        settings.profileTextsizeSeeker.setOnSeekBarChangeListener(settings);
        settings.profileTextsizeValue = settings.findViewById(R.id.profile_textsize_value);

        settings.langSpinner = settings.findViewById(R.id.lang_spinner);
        settings.langSpinner.setAdapter(AppUtil.getArrayAdapter(settings, 85));

        settings.orientationSpinner = settings.findViewById(R.id.orientation_spinner);
        settings.orientationSpinner.setAdapter(AppUtil.getArrayAdapter(settings, 29));

        settings.hideStatusBarSpinner = settings.findViewById(R.id.hide_status_bar_spinner);
        settings.hideStatusBarSpinner.setAdapter(AppUtil.getAdapter(settings, StringLoader.getStrings(settings.getResources(), hideStatusBarCodes)));

        settings.dragModeSpinner = settings.findViewById(R.id.drag_mode_spinner);
        settings.dragModeSpinner.setAdapter(AppUtil.getAdapter(settings, StringLoader.getStrings(settings.getResources(), dragModeCodes)));

        settings.themeSpinner = settings.findViewById(R.id.theme_spinner);
        settings.themeSpinner.setAdapter(AppUtil.getAdapter(settings, IconResolver.getThemeLabels(settings)));

        settings.lockCodeEdit = settings.findViewById(R.id.lock_code_edit);
    }

    /**
     * Puts each found row into layoutViews at the same index as its id in layoutIds, and leaves
     * rows missing from this tab untouched. It must run for every page that holds these rows,
     * because the beginner mode toggle calls setVisibility on every slot.
     */
    static void collectLayoutViews(Settings settings, ScrollView tabLayout) {
        int c = 0;
        for (int lid : layoutIds) {
            View v = tabLayout.findViewById(lid);
            if (v != null) {
                settings.layoutViews[c] = v;
            }
            c++;
        }
    }


    /**
     * Sets RESULT_CANCELED first, so that any exit other than a successful saveSettings reports
     * cancel to the caller.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setResult(RESULT_CANCELED);
        super.onCreate(savedInstanceState);

        // onClick picks a help note by the button's index, so both arrays must be the same length.
        // If they are not, the activity closes before building any views.
        if (helpButtonIds.length != helpTargetIds.length) {
            Log.error("Settings", "bad internal data");
            finish();
        } else {

            pager = new ViewPager(this);
            final Resources r = getResources();
            int leftPadding = r.getDimensionPixelSize(R.dimen.args_edit_padding_left);
            int rightPadding = r.getDimensionPixelSize(R.dimen.args_edit_padding_right);

            pager.setPadding(leftPadding, 0, rightPadding, 0);
            // A limit of three keeps every other page alive, so the views bound from every tab
            // remain attached while saveSettings reads them.
            pager.setOffscreenPageLimit(tabLayouts.length - 1);
            // The pager gets a fixed id so the framework can save and restore its view state with
            // the activity.
            pager.setId(R.id.root_layout);

            setContentView(pager);

            tabAdapter = new SettingsTabAdapter(this, this, pager);

            ActionBarHelper.setup(this, false).setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // The caller can choose the first tab with the "tno" extra. Without it, the screen
            // reopens on the tab that onPause last stored under "slTab".
            int initialTabId = getIntent().getIntExtra("tno", -1);
            if (initialTabId == -1) {
                SharedPreferences taskerPrefs = getSharedPreferences(Constants.uiPrefsName, MODE_PRIVATE);
                initialTabId = taskerPrefs.getInt("slTab", 0);
            }

            final ActionBar actionBar = getActionBar();
            for (int ti=0; ti<tabLayoutIds.length; ti++) {
                tabAdapter.addTab(actionBar.newTab().setText(StringLoader.getString(this, tabTitleIds[ti])));
            }
            tabAdapter.notifyDataSetChanged();
            actionBar.setSelectedNavigationItem(initialTabId);

            setTitle(StringLoader.getString(this, 169));

            // Each session starts with no change bits, because the field is static and would
            // otherwise keep the bits from an earlier visit.
            changeFlags = 0;

            prefs = AppUtil.getPrefs(this);

            savedDefaults = new Bundle();
            // Taken before any edit, so cancel can restore these exact values, including anything
            // saved or reset later in the session.
            copyPrefsToBundle(prefs, savedDefaults);

            // A lock code stored before this session counts as already confirmed, so saving does
            // not ask about it again.
            lockCodeWarned = prefs.getString("lcD", "").length() > 0;
        } // else
    } // onCreate

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets a change bit only when a spinner moves away from its starting position, so reselecting
     * the starting value adds nothing. Moving change tracking below its start to a position other
     * than 1 shows one tip; every other move shows another.
     */
    @Override
    public void onItemSelected ( AdapterView mv, View v, int position, long rowid) {
        int vid = mv.getId();

        if (vid == R.id.custom_pulldown_spinner) {
            if (position != initialPulldown) {
                changeFlags |= 2;
                checkIconTransparent();
            }
        } else if (vid == R.id.change_track_spinner) {
            if (position != initialChangeTrack) {
                changeFlags |= 64;
                if ((position < initialChangeTrack) && (position != 1))  {
                    DialogHelper.showTipOnce(this, 1, 176, 1);
                } else if (position != initialChangeTrack) {
                    DialogHelper.showTipOnce(this, 1, 285, 1);
                }
            }
        } else if (vid == R.id.drag_mode_spinner) {
            if (position != initialDragMode) {
                changeFlags |= 512;
            }
        } else if (vid == R.id.theme_spinner) {
            if (position != initialTheme) {
                changeFlags |= 128;
                DialogHelper.showTip(this, 957);
            }
        } else if (vid == R.id.orientation_spinner) {
            if (position != initialOrientation)
                changeFlags |= 32;
        } else if (vid == R.id.lang_spinner) {
            // Any language other than the starting one sets bit 16 and checks whether a user guide
            // exists for the chosen code, showing a tip if it does and a warning if not.
            if (langSpinner.getSelectedItemPosition() != initialLang) {
                changeFlags |= 16;
                if (LangCheck.hasUserGuide(HTMLView.getLangCode(getResources(), langSpinner.getSelectedItemPosition())))
                    DialogHelper.showTip(this, 200);
                else
                    AppUtil.showWarning(this, "Warning: no userguide for this language yet");
            }
            // This runs on every language selection, including the first one, so the download
            // button always matches the current choice.
            updateLangDownloadButton();
        }
    }

    // just needed for Spinner callback
    @Override
    public void onNothingSelected (AdapterView av) { }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        ActionBarHelper.addMenuItems(this, MENU_OPTION_CANCEL, menu);

        menu.add(0, MENU_OPTION_RESET, 0, StringLoader.getString(this, 1815));
        menu.add(0, MENU_OPTION_GESTURES_HELP, 0, StringLoader.getString(this, 1141));
        menu.add(0, MENU_OPTION_MANUAL, 0, StringLoader.getString(this, 298));

        return true;
    }

    /**
     * Turns the spinner position into a code from languages_short, so the spinner's entries must
     * be in the same order as that array. The button is shown only when a download folder exists
     * for the code and the guide file is not in it; a null folder hides it.
     */
    final void updateLangDownloadButton() {
        final String[] lcodes = StringLoader.getStringArray(this, R.array.languages_short);
        final String langCode = lcodes[langSpinner.getSelectedItemPosition()];
        final File ddir = HTMLView.getDownloadDir(langCode);
        int visCode = View.GONE;
        if (ddir != null) {
            final File langFile = new File(ddir, HTMLView.getLangFileName(getResources(), langCode));
            if (!langFile.exists()){
                visCode = View.VISIBLE;
            }
        }
        langDownloadButton.setVisibility(visCode);
    }

    /**
     * Shows a tip only when the transparent notification icon is chosen, the pulldown spinner is
     * at position 0 and the SDK is below Jelly Bean. custNotification is null until loadEdits
     * runs, so loadEdits must come first.
     */
    final void checkIconTransparent() {
        if (custNotification.equals("icon_transparent") &&
                (customPulldownSpinner.getSelectedItemPosition() == 0)
                && AppUtil.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
            DialogHelper.showTip(this, 526);
        }
    }

    /**
     * helpButtonIds, helpTitleIds and helpTargetIds are parallel: onClick finds the button's index
     * here and passes the title and target at that same index to showNote.
     */
    private static final int [] helpButtonIds = {
        R.id.button_accel_when_off_help,
        R.id.button_prox_when_off_help,
        R.id.button_light_when_off_help,
        R.id.button_magnet_when_off_help,
        R.id.button_pressure_when_off_help,
        R.id.button_step_when_off_help,
        R.id.button_temp_when_off_help,
        R.id.button_humidity_when_off_help,

        R.id.button_gesture_match_radius_help,
        R.id.button_gesture_match_sample_rate_initial_help,
        R.id.button_gesture_match_reset_time_help,
        R.id.button_launch_check_time_help,
        R.id.button_custom_not_task_help,
        R.id.button_lock_code_help,
        R.id.button_iterations_help,
        R.id.button_loc_check_time_help,
        R.id.button_gps_check_time_help,
        R.id.button_gps_check_timeout_help,
        R.id.button_wifi_check_time_help,
        R.id.button_wifi_check_timeout_help,
        R.id.button_bt_check_time_help,
        R.id.button_bt_check_timeout_help,
        R.id.button_off_check_time_help,
        R.id.button_off_check_timeout_help,

        R.id.button_logging_enable_help,
        R.id.button_extra_logging_help,
        R.id.button_debugsd_help,

        R.id.button_monitor_fore_help,
        R.id.button_custom_pulldown_help,
        R.id.button_monitor_trans_help,

        R.id.button_workaround_help,
        R.id.button_wakeup_help,
        R.id.button_toast_enable_help,
        R.id.button_allow_ext_help,


        R.id.button_auto_collapse_help,
        R.id.button_algorithm_help,
        R.id.button_update_check_help,
        R.id.button_widget_priority_help,
        R.id.button_max_tasks_help,
        R.id.button_focus_time_help,
        R.id.button_lock_all_help,

        R.id.button_change_track_help,

        R.id.button_ori_sensitivity_help,

        R.id.button_factory_external_cache_help,

        R.id.button_save_memory_help,

        R.id.button_new_cell_api_help,
    };

    /**
     * The second argument to showNote for the help button at the same index.
     */
    private static final int [] helpTargetIds = {
        991,
        1302,
        698,
        427,
        171,
        533,
        1924,
        1942,

        1931,
        1048,
        1385,
        715,
        1488,
        1946,
        625,
        729,
        1901,
        1375,
        1919,
        758,
        1724,
        1798,
        1582,
        1603,

        1412,
        847,
        1619,

        1183,
        765,
        461,

        1082,
        678,
        1752,
        1872,


        1496,
        1735,
        1326,
        1790,
        861,
        1022,
        31,

        463,
        1276,
        198,
        743,
        65,
    };


    /**
     * Copies each preference by its runtime type. A value of any other type, such as a string set,
     * is logged and left out, so cancel cannot restore it. onCreate ignores the return value.
     */
    private static boolean copyPrefsToBundle (SharedPreferences prefs, Bundle bundle) {
        boolean result = false;
        Map<String, ?> prefEntries = prefs.getAll();
        for (Map.Entry<String, ?> entry : prefEntries.entrySet()) {
            Object pref = entry.getValue();
            String prefName = entry.getKey();
            if (pref instanceof Boolean)
                bundle.putBoolean(prefName, ((Boolean) pref).booleanValue());
            else if (pref instanceof Float)
                bundle.putFloat(prefName, ((Float) pref).floatValue());
            else if (pref instanceof Integer)
                bundle.putInt(prefName, ((Integer) pref).intValue());
            else if (pref instanceof Long)
                bundle.putLong(prefName, ((Long) pref).longValue());
            else if (pref instanceof String)
                bundle.putString(prefName, (String) pref);
            else {
                Log.error("Settings", "unhandled type set:string");
            }

        }

        return result;
    }

    /**
     * The labels come back in the order of the four ids, and the "when off" spinners store that
     * position. For example, the loadEdits default of 1 selects the second label.
     */
    public static String[] getYesNoLabels(Resources r) {
        return StringLoader.getStrings(r, new int[] { R.string.button_label_no, 11, R.string.button_label_yes, 1344 });
    }

    /**
     * Lets other code read the change bits gathered by this screen, even after it has closed.
     */
    public final static int getChangeFlags() { return changeFlags; }

    /**
     * Returns true only when everything was committed and the activity finished. On false, the
     * screen stays open with an error or a confirm dialog showing, and onKeyDown then swallows the
     * back key.
     */
    final boolean saveSettings() {
        boolean status = true;
        SharedPreferences.Editor editor = prefs.edit();

        // editIds and editLabelIds are parallel, and the label at the same index names the field
        // in the error. The loop stops at the first bad field, so only one error is shown. Focus
        // time is the only field allowed to be zero or below, the radius the only one with a fraction.
        for (int c=0; c<editIds.length; c++) {
            // Reads each field by id through findViewById, so every page holding these fields must
            // already be inflated.
            String valueStr = AppUtil.getText(findViewById(editIds[c]));
            if (valueStr.length() == 0) {
                AppUtil.showError(this, 914, StringLoader.getString(this, editLabelIds[c]));
                status = false;
                break;
            } else {
                Double value = AppUtil.parseDouble(valueStr);
                // The pattern allows an optional minus sign and at most nine digits, so every
                // whole-number field fits in an int: 999999999 is below 2147483647. This lets the
                // Integer and Long parses further down succeed. For example, "1.5" in the Wi-Fi
                // timeout fails, while "0" in focus time passes.
                if ((value == null) || (value <= 0D && editIds[c] != R.id.focus_time_edit) || (editIds[c] != R.id.gesture_match_radius_edit && !valueStr.matches("-?\\d{1,9}"))) {
                    AppUtil.showError(this, 35, StringLoader.getString(this, editLabelIds[c]));
                    status = false;
                    break;
                }
            }
        }

        // From here on, each check sets status to false without stopping, so several errors can
        // appear at once. Values that passed still go into the editor, but the editor is committed
        // only if status is still true at the end.
        if (status) {
            // The custom task names are stored without checks; an empty field stores an empty
            // string.
            for (int c=0; c<3; c++) {
                final EditText edit = customNotTaskEdits[c];
                final String custName = AppUtil.getText(edit);
                editor.putString(getCustNotTaskKey(c), custName);
            }

            // check these and set validated values
            long launchCheckTime = new Long(AppUtil.getText(launchCheckTimeEdit));
            // The launch check period must be at least 100.
            if (launchCheckTime >= 100) {
                editor.putLong("lperiod", launchCheckTime);
            } else {
                AppUtil.showError(this, 1446);
                status = false;
            }

            long wifiCheckTime = new Long(AppUtil.getText(wifiCheckTimeEdit));
            long wifiCheckTimeout = new Long(AppUtil.getText(wifiCheckTimeoutEdit));
            long btCheckTime = new Long(AppUtil.getText(btCheckTimeEdit));
            long btCheckTimeout = new Long(AppUtil.getText(btCheckTimeoutEdit));
            long offCheckTimeout = new Long(AppUtil.getText(offCheckTimeoutEdit));
            long offCheckTime = new Long(AppUtil.getText(offCheckTimeEdit));

            // Only the first broken rule in this chain is reported, and the six values are put
            // only when every rule passes. With the defaults: Wi-Fi 120/10 gives 10 <= 105 and 10
            // <= 60-15 = 45; Bluetooth 120/15 gives 15 <= 105 and 15 <= 45; screen off 600/60
            // gives 60 <= 595 and 600 >= 25, so all pass.
            if (wifiCheckTime < 25) {
                AppUtil.showErrorText(this, StringLoader.getString(this, 1273) + " 25");
                status = false;
            } else if (wifiCheckTimeout > (wifiCheckTime-15)) {
                AppUtil.showError(this, 1119);
                status = false;
            } else if (wifiCheckTimeout > (offCheckTimeout-15)) {
                AppUtil.showError(this, 266);
                status = false;
            } else if (btCheckTime < 25) {
                AppUtil.showError(this, 1574, 25L);
                status = false;
            } else if (btCheckTimeout > (btCheckTime-15)) {
                AppUtil.showError(this, 859);
                status = false;
            } else if (btCheckTimeout > (offCheckTimeout-15)) {
                AppUtil.showError(this, 149);
                status = false;
            } else if (offCheckTimeout > (offCheckTime-5)) {
                AppUtil.showError(this, 1349);
                status = false;
            } else if (offCheckTime < 25) {
                AppUtil.showErrorText(this, StringLoader.getString(this, 1342) + " 25");
                status = false;
            } else if (offCheckTime < 25) {
                AppUtil.showErrorText(this, StringLoader.getString(this, 1342) + " 25");
                status = false;
            } else {
                editor.putLong("sows", offCheckTimeout);
                editor.putLong("wfpiod", wifiCheckTime);
                editor.putLong("wip", wifiCheckTimeout);
                editor.putLong("btpiod", btCheckTime);
                editor.putLong("bttp", btCheckTimeout);
                editor.putLong("lfdd", offCheckTime);
            }

            long gpsCheckTime = new Long(AppUtil.getText(gpsCheckTimeEdit));
            long gpsCheckTimeout = new Long(AppUtil.getText(gpsCheckTimeoutEdit));
            // The GPS timeout must be strictly below its period. The defaults of 120 and 90 pass,
            // while equal values fail.
            if (gpsCheckTimeout >= gpsCheckTime) {
                AppUtil.showError(this, 259);
                status = false;
            } else {
                editor.putLong("guped", gpsCheckTime);
                editor.putLong("gupt", gpsCheckTimeout);
            }

            new Long(AppUtil.getText(launchCheckTimeEdit)).longValue();

            String lockCode = AppUtil.getText(lockCodeEdit);
            // Slot 9 is the lock-all checkbox. Locking all with an empty code is refused. The
            // checkbox loop below also writes "lae" from the same box, so both writes agree.
            boolean lockApply = checkBoxes[9].isChecked();
            if ((0 == lockCode.length()) && (lockApply)) {
                AppUtil.showError(this, 1219);
                status = false;
            } else {
                editor.putBoolean("lae", lockApply);
                editor.putString("lcD", lockCode);
            }

            // The radius is parsed as a Float because it is the only field that may hold a
            // fraction.
            editor.putFloat("accMR", (new Float(AppUtil.getText(gestureRadiusEdit))).floatValue());
            editor.putLong("acMSr", (new Long(AppUtil.getText(gestureSampleRateEdit))).longValue());
            editor.putLong("acrmd", (new Long(AppUtil.getText(gestureResetTimeEdit))).longValue());
            editor.putLong("luped", (new Long(AppUtil.getText(locCheckTimeEdit))).longValue());

            editor.putInt("kit", (new Integer(AppUtil.getText(iterationsEdit))).intValue());
            editor.putInt("csnipD", (new Integer(AppUtil.getText(focusTimeEdit))).intValue());

            // Writes every slot, so every checkbox must be bound by then; a slot left null by
            // bindCheckBoxes would throw here.
            for (int c=0; c<checkBoxes.length; c++) {
                editor.putBoolean(checkBoxPrefKeys[c], checkBoxes[c].isChecked());
            }

            // The algorithm is stored as the string from array 91, not as a spinner position.
            // loadAlgorithmAndCounts maps it back with indexOf.
            final String[] algoValues = StringLoader.getStringArray(this, 91);
            editor.putString ("kcph", algoValues[algorithmSpinner.getSelectedItemPosition()]);

            // Stores the language as a code looked up by spinner position, not the position
            // itself.
            final String[] langCodes = StringLoader.getStringArray(this, R.array.languages_short);
            editor.putString("lang", langCodes[langSpinner.getSelectedItemPosition()]);

            // These spinners are stored as raw positions, so changing the order of a spinner's
            // entries changes the meaning of values already saved.
            editor.putInt ("uiori", orientationSpinner.getSelectedItemPosition());
            editor.putInt("oss", oriSensitivitySpinner.getSelectedItemPosition());
            editor.putInt("hideStatusBar", hideStatusBarSpinner.getSelectedItemPosition());
            editor.putInt("dragMode", dragModeSpinner.getSelectedItemPosition());
            editor.putInt("theme", themeSpinner.getSelectedItemPosition());
            editor.putInt ("sbl", customPulldownSpinner.getSelectedItemPosition());
            editor.putInt ("lph", changeTrackSpinner.getSelectedItemPosition());
            editor.putString("cust_notification", custNotification);
            editor.putInt ("ups", updateCheckSpinner.getSelectedItemPosition());

            editor.putInt ("accelWhenOff", accelWhenOffSpinner.getSelectedItemPosition());
            editor.putInt ("proxWhenOff", proxWhenOffSpinner.getSelectedItemPosition());
            editor.putInt ("lightWhenOff", lightWhenOffSpinner.getSelectedItemPosition());
            editor.putInt ("magnetWhenOff", magnetWhenOffSpinner.getSelectedItemPosition());
            editor.putInt ("pressureWhenOff", pressureWhenOffSpinner.getSelectedItemPosition());
            editor.putInt ("tempWhenOff", tempWhenOffSpinner.getSelectedItemPosition());
            editor.putInt ("stepsWhenOff", stepWhenOffSpinner.getSelectedItemPosition());
            editor.putInt ("humidityWhenOff", humidityWhenOffSpinner.getSelectedItemPosition());


            // The old priority is read before the commit, so the widgets are updated only when the
            // saved value really changed.
            int oldPriority = prefs.getInt("wtp", 7);
            editor.putInt("wtp", widgetPrioritySeeker.getProgress());
            editor.putInt("mqt", maxTasksSeeker.getProgress());
            editor.putInt("apl", autoCollapseSeeker.getProgress());
            // Stores the text size as progress plus 8; restoreSelections subtracts 8 again.
            editor.putInt("pTs", profileTextsizeSeeker.getProgress()+8);

            if (status) {
                // Committing only here means that one failed rule discards every put in the
                // editor, and the stored preferences stay as they were.
                editor.commit();

                if (widgetPrioritySeeker.getProgress() != oldPriority)
                    TaskerAppWidgetConfigure.updateWidgets(this);

            }
        } // valueCheck

        if (status) {
            // This reads the lock code just committed. With no code, or one already confirmed, the
            // activity returns RESULT_OK and finishes.
            if (lockCodeWarned || (prefs.getString("lcD", "").length() <= 0)) {
                setResult(RESULT_OK, null);
                finish();
            } else {
                // a lock code is set: ask for confirmation before leaving
                DialogBuilder.create(this,
                                new PrefDialogCallback(this),
                                1336, StringLoader.getString(this, 990),
                                R.string.button_label_ok, R.string.button_label_cancel,
                                -1, 196).show(this);
                // Returns false while the confirm dialog is open, so the back key does not also
                // close the screen; PrefDialogCallback handles the answer.
                status = false;
            }
        }
        return (status);
    }

    /**
     * The rows hidden in beginner mode. onClick sets each one to GONE when the beginner box is
     * checked and back to VISIBLE when it is cleared.
     */
    static final int[] layoutIds = {
        R.id.ask_profile_layout,
        R.id.confirm_context_and_task_deletes_layout,
        R.id.confirm_profile_deletes_layout,
        R.id.orientation_layout,
        R.id.hide_status_bar_layout,
        R.id.show_enable_layout,
        R.id.auto_collapse_layout,

        R.id.settings_divider_lock,
        R.id.lock_code_layout,
        R.id.lock_all_layout,

        R.id.settings_divider_screen_on,
        R.id.settings_divider_screen_off_or_on,
        R.id.launch_check_time_layout,
        R.id.custom_not_task_layout,
        R.id.wifi_check_time_layout,
        R.id.bt_check_time_layout,

        R.id.gps_check_time_layout,
        R.id.loc_check_time_layout,
        R.id.gps_check_timeout_layout,
        R.id.off_check_time_layout,
        R.id.off_check_timeout_layout,
        R.id.wifi_check_timeout_layout,
        R.id.bt_check_timeout_layout,

        R.id.gesture_match_sample_rate_initial_layout,
        R.id.gesture_match_radius_layout,
        R.id.gesture_match_reset_time_layout,

        R.id.orientation_state_sensitivity_layout,

        R.id.widget_priority_layout,

        R.id.max_tasks_layout,

        R.id.change_track_layout,

        R.id.debugsd_layout,
        R.id.logging_enable_layout,
        R.id.extra_loggin_layout
    };

    /**
     * setLabels gives the label view at each index of labelIds the string at the same index here,
     * so an entry added to one array needs one at the same place in the other.
     */
    private static final int[] labelStringIds ={
        1605, 795, 112, 653, 653,
        1123, 1462, 1659, 550, 998,
        R.string.app_factory_name,
        550, 1479, 1413, 603, 727,
        1708, 1061, 1657, 334, 308,
        476, 104, 1125, 75, 870,
        351, 486, 980, 1593, 195,
        1572, 1902, 1660, 943, 1896,
        439, 593, 1436, 1797, 1157,
        115, 1153, 1656, 1527, 773,
        1836, 521, 333, 130, 685,
        278, 746, 1139, 587, 1320,
        1428, 1198, 1350, 335, 880,
        1115, 1777, 542, 161, 1318,
        987, 502, 512, 15, 1645,
        530,
    };

    private static final int [] labelIds ={
        R.id.settings_divider_lock,
            R.id.settings_divider_localization,

            R.id.settings_divider_ui_profile_list_view,
            R.id.settings_divider_ui_general,
            R.id.settings_divider_monitor_general,
            R.id.settings_divider_screen_off_or_on,
            R.id.settings_divider_screen_off,
            R.id.settings_divider_screen_on,
            R.id.settings_divider_gestures,
            R.id.settings_divider_debug,
            R.id.settings_divider_factory,

            R.id.settings_accel_when_off_label,
            R.id.settings_prox_when_off_label,
            R.id.settings_light_when_off_label,
            R.id.settings_magnet_when_off_label,
            R.id.settings_pressure_when_off_label,
            R.id.settings_step_when_off_label,
            R.id.settings_temp_when_off_label,
            R.id.settings_humidity_when_off_label,

            R.id.settings_profile_textsize_label,
        R.id.settings_show_enable_label,
        R.id.settings_ask_profile_label,
        R.id.settings_confirm_context_and_task_deletes_label,
        R.id.settings_confirm_profile_deletes_label,
        R.id.settings_auto_collapse_label,
        R.id.settings_animations_label,
        R.id.settings_haptic_label,
        R.id.settings_tips_label,
        R.id.settings_orientation_label,
        R.id.settings_orientation_state_sensitivity_label,
        R.id.settings_lock_code_label,
        R.id.settings_lock_all_label,

        R.id.settings_lang_label,


        R.id.settings_monitor_fore_label,
        R.id.settings_monitor_trans_label,

        R.id.settings_custom_pulldown_label,
        R.id.settings_launch_check_time_label,
        R.id.settings_custom_not_task_label,
        R.id.settings_wifi_check_time_label,

        R.id.settings_bt_check_time_label,

        R.id.settings_gps_check_time_label,
        R.id.settings_loc_check_time_label,
        R.id.settings_gps_check_timeout_label,
        R.id.settings_off_check_time_label,
        R.id.settings_off_check_timeout_label,
        R.id.settings_wifi_check_timeout_label,
        R.id.settings_bt_check_timeout_label,

        // gestures
        R.id.settings_gesture_match_sample_rate_initial_label,
        R.id.settings_gesture_match_radius_label,
        R.id.settings_gesture_match_reset_time_label,

        R.id.settings_iterations_label,
        R.id.settings_algorithm_label,
        R.id.settings_focus_time_label,
        R.id.settings_widget_priority_label,

        R.id.settings_workaround_label,
        R.id.settings_wakeup_label,
        R.id.settings_toast_enable_label,
        R.id.settings_max_tasks_label,

        R.id.settings_update_check_label,

        R.id.settings_allow_ext_label,

        R.id.settings_docs_online_label,
        R.id.settings_extra_logging_label,
        R.id.settings_debugsd_label,
        R.id.settings_change_track_label,

        R.id.settings_logging_enable_label,

        R.id.settings_hide_status_bar_label,
        R.id.settings_drag_mode_label,

        R.id.theme_label,
            R.id.settings_beginner_mode_label,
            R.id.settings_factory_external_cache_label,

            R.id.settings_save_memory_label,

            R.id.settings_new_cell_api_label,

    };

    /**
     * The note title for the help button at the same index in helpButtonIds.
     */
    private static final int[] helpTitleIds = {
        550, 1479, 1413, 603, 727,
        1708, 1061, 1657, 333, 521,
        130, 439, 593, 195, 685,
        115, 1157, 1153, 1436, 773,
        1797, 1836, 1656, 1527, 161,
        1115, 1777, 1660, 1896, 943,
        587, 1320, 1428, 335, 75,
        278, 1350, 1139, 1198, 746,
        1572, 542, 1593, 15, 1645,
        530,
    };

    /**
     * Ids not found in the given page are skipped, so this runs once per page and together the
     * calls cover all buttons.
     */
    public final void bindHelpButtons(ScrollView sw) {
        for (int bc=0; bc<helpButtonIds.length; bc++) {
            ImageButton b = sw.findViewById(helpButtonIds[bc]);
            if (null != b)
                b.setOnClickListener(this);
        }
    }

    /**
     * Fills only the slots whose box is in the given page; slots for other pages keep their
     * earlier value or stay null.
     */
    public final void bindCheckBoxes(ScrollView sw) {
        for (int c=0; c<checkBoxIds.length; c++) {
            CheckBox box = sw.findViewById(checkBoxIds[c]);
            if (null != box) {
                checkBoxes[c] = box;
                checkBoxes[c].setOnClickListener(this);
            }
        }
    }


    /**
     * Loads the UI tab's controls from preferences, using the same defaults the rest of the app
     * reads. For example, a stored text size of 17 puts the bar at 9, which shows as 17.
     */
    public final void restoreSelections () {
        autoCollapseSeeker.setProgress(prefs.getInt("apl", 4));
        profileTextsizeSeeker.setProgress(prefs.getInt("pTs", 17) - 8);

        langSpinner.setSelection(HTMLView.getLangIndex(getResources(), LangCheck.getLanguage(prefs)));

        orientationSpinner.setSelection(prefs.getInt("uiori", 0));
        hideStatusBarSpinner.setSelection(prefs.getInt("hideStatusBar", 1));
        dragModeSpinner.setSelection(prefs.getInt("dragMode", 1));

        themeSpinner.setSelection(prefs.getInt("theme", ThemeIds.defaultTheme));

        lockCodeEdit.setText(prefs.getString("lcD", ""));

    }

    /**
     * checkBoxIds, checkBoxDefaults and checkBoxPrefKeys are parallel. onClick and saveSettings
     * also name fixed slots by number: 0, 2, 3, 4, 8, 9, 14, 17 and 21. A new box belongs at the
     * end, or every such number must move with it.
     */
    private final static int [] checkBoxIds = {
            R.id.extra_logging_checkbox,
            R.id.docs_online_checkbox,
            R.id.debugsd_checkbox,
            R.id.logging_enable_checkbox,

            R.id.monitor_fore_checkbox,


            R.id.workaround_checkbox,
            R.id.wakeup_checkbox,
            R.id.toast_enable_checkbox,

        R.id.tips_checkbox,
        R.id.lock_all_checkbox,
        R.id.haptic_checkbox,
        R.id.allow_ext_checkbox,

        R.id.ask_profile_checkbox,
        R.id.animations_checkbox,
        R.id.show_enable_checkbox,

        R.id.confirm_context_and_task_deletes_checkbox,
        R.id.confirm_profile_deletes_checkbox,

            R.id.beginner_mode_checkbox,

            R.id.factory_external_cache_checkbox,
            R.id.save_memory_checkbox,
            R.id.new_cell_api_checkbox,
            R.id.monitor_not_actions_checkbox,

    };

    /**
     * The value each checkbox shows when its key is not stored, for example after a reset clears
     * the preferences.
     */
    private final static boolean [] checkBoxDefaults = {
            false,
            false,
            false,
            false,

            true,
            false,
            false,
            true,

        true,
        false,
        true,
        false,

        false,
        true,
        true,

        true,
        true,


        false,
        false,
        true,
        false,
        true,

    };

    /**
     * The key under which saveSettings stores each checkbox and loadCheckBoxes reads it.
     */
    private final static String[] checkBoxPrefKeys = {
            "leEnle",
            "avo",
            "dsd",
            "lEnable",

            "mFn",

            "workForLoc",
            "wakeForLoc",
            "tEnable",

        "tpEn",
        "lae",
        "sHapt",
        "aExt",

        "apn",
        "anm",
        "pen",

        "lPEna",
        "lPdta",

            "beginnerMode",

            "fExtCache",
            "saveMemory",

            "newCellApi",
            "notactions",

    };


    /**
     * Every field listed here must be non-empty and must pass the number checks in saveSettings.
     * editLabelIds at the same index names the field in the error message.
     */
    private final static int [] editIds = {
        R.id.iterations_edit,
        R.id.focus_time_edit,
        R.id.launch_check_time_edit,
        R.id.loc_check_time_edit,
        R.id.gps_check_time_edit,
        R.id.gps_check_timeout_edit,
        R.id.wifi_check_time_edit,
        R.id.wifi_check_timeout_edit,
        R.id.bt_check_time_edit,
        R.id.bt_check_timeout_edit,
        R.id.off_check_time_edit ,
        R.id.off_check_timeout_edit  ,
        R.id.gesture_match_radius_edit,
        R.id.gesture_match_sample_rate_initial_edit,
        R.id.gesture_match_reset_time_edit
    };

    private final static int [] editLabelIds = {
        685, // iterations
        746, // focus time
        439, // launch check time
        115,  // loc check time
        1157, // gps check time
        1153, // gps check timeout
        1436, // wifi check time
        773, // wifi check timeout
        1797, // BT check time
        1836, // BT check timeout
        1656, // off check time
        1527, // off check timeout
        333, // accel matching
        521, // check period
        130, // reset period

    };

    /*
     * can be changed in text control
     *
     */

    private int [] textWatchedIds = {
        R.id.launch_check_time_edit,
        R.id.bt_check_time_edit,
        R.id.wifi_check_time_edit,
        R.id.gps_check_time_edit,
        R.id.loc_check_time_edit,
        R.id.gps_check_timeout_edit,
        R.id.off_check_time_edit,
        R.id.off_check_timeout_edit,
        R.id.wifi_check_timeout_edit,
        R.id.bt_check_timeout_edit,
        R.id.gesture_match_radius_edit,
        R.id.gesture_match_reset_time_edit,
        R.id.gesture_match_sample_rate_initial_edit

    };

    /**
     * Finds the monitor controls and wires them up. Each custom task "choose" button gets a
     * RowClickListener carrying its row index. The eight "when off" spinners share the yes/no
     * labels.
     */
    public final void bindMainControls() {

        calibrateButton = findViewById (R.id.button_gesture_calibrate);
        calibrateButton.setOnClickListener(this);
        calibrateButton.setText(StringLoader.getString(this, 1021));

        notIcon = findViewById(R.id.not_icon);
        notIcon.setOnClickListener(this);

        for (int c=0; c<3; c++)
            findViewById(customNotTaskChooseIds[c]).setOnClickListener(new RowClickListener(this, c));

        oriSensitivitySpinner = findViewById(R.id.ori_sensitivity_spinner);
        oriSensitivitySpinner.setAdapter(AppUtil.getArrayAdapter(this, 81));

        pressureWhenOffSpinner = findViewById(R.id.pressure_when_off_spinner);
        pressureWhenOffSpinner.setAdapter(AppUtil.getAdapter(this, getYesNoLabels(getResources())));

        tempWhenOffSpinner = findViewById(R.id.temp_when_off_spinner);
        tempWhenOffSpinner.setAdapter(AppUtil.getAdapter(this, getYesNoLabels(getResources())));

        stepWhenOffSpinner = findViewById(R.id.step_when_off_spinner);
        stepWhenOffSpinner.setAdapter(AppUtil.getAdapter(this, getYesNoLabels(getResources())));

        humidityWhenOffSpinner = findViewById(R.id.humidity_when_off_spinner);
        humidityWhenOffSpinner.setAdapter(AppUtil.getAdapter(this, getYesNoLabels(getResources())));

        accelWhenOffSpinner = findViewById(R.id.accel_when_off_spinner);
        accelWhenOffSpinner.setAdapter(AppUtil.getAdapter(this, getYesNoLabels(getResources())));

        lightWhenOffSpinner = findViewById(R.id.light_when_off_spinner);
        lightWhenOffSpinner.setAdapter(AppUtil.getAdapter(this, getYesNoLabels(getResources())));

        magnetWhenOffSpinner = findViewById(R.id.magnet_when_off_spinner);
        magnetWhenOffSpinner.setAdapter(AppUtil.getAdapter(this, getYesNoLabels(getResources())));

        proxWhenOffSpinner = findViewById(R.id.prox_when_off_spinner);
        proxWhenOffSpinner.setAdapter(AppUtil.getAdapter(this, getYesNoLabels(getResources())));

        customPulldownSpinner = findViewById(R.id.custom_pulldown_spinner);
        customPulldownSpinner.setAdapter(AppUtil.getArrayAdapter(this, 44));

        launchCheckTimeEdit = findViewById(R.id.launch_check_time_edit);

        for (int c=0; c<3; c++)
            customNotTaskEdits[c] = findViewById(customNotTaskEditIds[c]);
        // When the feature gate is off, the first custom task row gets a different hint.
        if (!FeatureGate.isEnabled(this))
            customNotTaskEdits[0].setHint(StringLoader.getString(this, 647));

        locCheckTimeEdit = findViewById(R.id.loc_check_time_edit);
        gpsCheckTimeEdit = findViewById(R.id.gps_check_time_edit);
        gpsCheckTimeoutEdit = findViewById(R.id.gps_check_timeout_edit);

        wifiCheckTimeEdit = findViewById(R.id.wifi_check_time_edit);
        wifiCheckTimeoutEdit = findViewById(R.id.wifi_check_timeout_edit);
        btCheckTimeEdit = findViewById(R.id.bt_check_time_edit);
        btCheckTimeoutEdit = findViewById(R.id.bt_check_timeout_edit);

        offCheckTimeEdit = findViewById(R.id.off_check_time_edit);
        offCheckTimeoutEdit = findViewById(R.id.off_check_timeout_edit);

        gestureRadiusEdit = findViewById(R.id.gesture_match_radius_edit);
        gestureSampleRateEdit = findViewById(R.id.gesture_match_sample_rate_initial_edit);
        gestureResetTimeEdit = findViewById(R.id.gesture_match_reset_time_edit);
    }

    /**
     * The widget priority bar runs from 0 to 10. The max tasks bar keeps the maximum set for it in
     * its layout.
     */
    public final void bindWidgetControls()
    {
        widgetPrioritySeeker = findViewById(R.id.widget_priority_seeker);
        widgetPrioritySeeker.setMax(10);
        widgetPrioritySeeker.setOnSeekBarChangeListener(this);
        widgetPriorityValue = findViewById(R.id.widget_priority_value);

        maxTasksSeeker = findViewById(R.id.max_tasks_seeker);
        maxTasksSeeker.setOnSeekBarChangeListener(this);
        maxTasksValue = findViewById(R.id.max_tasks_value);

        algorithmSpinner = findViewById(R.id.algorithm_spinner);
        algorithmSpinner.setAdapter(AppUtil.getArrayAdapter(this, 70));

        iterationsEdit = findViewById(R.id.iterations_edit);
        focusTimeEdit = findViewById(R.id.focus_time_edit);

        AppUtil.refresh();

    }

    /**
     * The factory rows are shown only when ScreenUtil.hasFactory is true. Each id in
     * factoryDividerIds must exist in the inflated views, or setVisibility is called on null.
     */
    public final void bindActionControls()
    {
        updateCheckSpinner = findViewById(R.id.update_check_spinner);
        updateCheckSpinner.setAdapter(AppUtil.getArrayAdapter(this, 89));

        changeTrackSpinner = findViewById(R.id.change_track_spinner);
        changeTrackSpinner.setAdapter(AppUtil.getArrayAdapter(this, 7));

        findViewById(R.id.update_check_layout).setVisibility(View.VISIBLE);

        int buttonVis = ScreenUtil.hasFactory(this)?View.VISIBLE:View.GONE;
        final int[] ddids = factoryDividerIds;
        for (int id : ddids) {
            findViewById(id).setVisibility(buttonVis);
        }
    }

    private static final int[] factoryDividerIds = {
            R.id.settings_divider_factory,
            R.id.factory_external_cache_layout,

    };

    /**
     * A stored algorithm string that is not in array 91 gives an index below zero, which Math.max
     * turns into 0, the first entry.
     */
    public final void loadAlgorithmAndCounts()
    {
        iterationsEdit.setText(Integer.toString(prefs.getInt("kit", 1001)));
        focusTimeEdit.setText(Integer.toString(prefs.getInt("csnipD", 2)));
        widgetPrioritySeeker.setProgress(prefs.getInt("wtp", 7));
        maxTasksSeeker.setProgress(prefs.getInt("mqt", 10));
        algorithmSpinner.setSelection(Math.max(0, AppUtil.indexOf(prefs.getString("kcph", "PBEWithMD5And128BitAES-CBC-OpenSSL"), StringLoader.getStringArray(this, 91))));
    }

    /**
     * The name of a drawable resource used as the notification icon. loadEdits sets it, and
     * saveSettings stores it unchanged as "cust_notification".
     */
    String custNotification;

    public final void loadTrackAndUpdate()
    {
        updateCheckSpinner.setSelection(prefs.getInt("ups", 4));
        changeTrackSpinner.setSelection(prefs.getInt("lph", 0));
    }

    /**
     * Skips unbound slots, unlike the checkbox loop in saveSettings.
     */
    public final void loadCheckBoxes()
    {
        for (int c=0; c<checkBoxes.length; c++)
            if (null != checkBoxes[c])
                checkBoxes[c].setChecked(prefs.getBoolean(checkBoxPrefKeys[c], checkBoxDefaults[c]));
    }


    /**
     * Maps row 0, 1 or 2 to its preference key. Any other index is logged and mapped to the third
     * key, so index 5, for example, reads and writes the third row.
     */
    private static String getCustNotTaskKey (int id) {
        String key;
        switch (id) {
        case 0:
            key = "custntaskone";
            break;
        case 1:
            key = "custntasktwo";
            break;
        case 2:
            key = "custntaskthree";
            break;
        default:
            Log.error("Settings", "gmnctk: bad index: " + id);
            key = "custntaskthree";
            break;
        }
        return key;
    }

    private final static int[] dividerIds = {
        R.id.settings_divider_lock,

        R.id.settings_divider_localization,

        R.id.settings_divider_ui_profile_list_view,
        R.id.settings_divider_ui_general,
        R.id.settings_divider_monitor_general,
        R.id.settings_divider_screen_off,
        R.id.settings_divider_screen_off_or_on,
        R.id.settings_divider_screen_on,
        R.id.settings_divider_gestures,
        R.id.settings_divider_debug,
        R.id.settings_divider_factory
    };

    /**
     * Paints every divider found in the current views with the theme's divider colour and skips
     * those not present.
     */
    public final void colorDividers()
    {
        final Resources r = getResources();
        final int dc = r.getColor(IconResolver.getDividerColor(this));
        int[] liids = dividerIds;
        for (int liid : liids) {
            View l = findViewById(liid);
            if (null != l) {
                l.setBackgroundColor(dc);
            }
        }
    }

    /**
     * Each call adds a new EditWatcher to every listed field it finds, so calling it twice gives
     * each field two watchers.
     */
    public final void attachTextWatchers()
    {
        for (int vid : textWatchedIds) {
            EditText e = findViewById(vid);
            if (null != e) {
                e.addTextChangedListener(new EditWatcher(this));
            }
        }
    }

    public final void setLabels(ScrollView sw) {
        for (int c=0; c<labelIds.length; c++) {
            TextView tv = sw.findViewById(labelIds[c]);
            if (null != tv) {
                tv.setText(StringLoader.getString(this, labelStringIds[c]));
            }
        }
    }

    /**
     * Both arrays are sized from the static id arrays at construction, one slot per id, and filled
     * as each page is bound.
     */
    private CheckBox[] checkBoxes = new CheckBox [ checkBoxIds.length ];
    View[] layoutViews = new View [ layoutIds.length ];

    @Override
    public boolean onOptionsItemSelected(MenuItem mitem) {
        boolean consumed = true;

        final int mid = mitem.getItemId();

        switch (mid) {
        case MENU_OPTION_GESTURES_HELP:
            HTMLView.show(this, "gestures.html", -1, DocAnchorStyle.Inform);
            break;
        case MENU_OPTION_MANUAL:
            HTMLView.showAsset(this, "index.html");
            break;
        // Reset clears every key in these preferences, not only those on this screen, and commits
        // at once. It then reloads the views from their defaults without saving them. 1023 sets
        // all ten change bits.
        case MENU_OPTION_RESET: {
                prefs.edit().clear().commit();
                restoreSelections();

                loadEdits();
                loadAlgorithmAndCounts();
                loadTrackAndUpdate();
                loadCheckBoxes();

                changeFlags = 1023;

                break;
            }
        // Cancel clears the preferences and writes back the snapshot from onCreate. Changes
        // committed during the session, such as a reset or a calibration's "accMax", are undone;
        // keys of types the snapshot skipped are lost.
        case MENU_OPTION_CANCEL:
            // put back the settings as they were when the activity started
            if (savedDefaults != null) {
                Bundle defaults = savedDefaults;
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                for (String key : defaults.keySet()) {
                    Object value = defaults.get(key);
                    if (value instanceof Boolean)
                        editor.putBoolean(key, (Boolean) value);
                    else if (value instanceof Float)
                        editor.putFloat(key, (Float) value);
                    else if (value instanceof Integer)
                        editor.putInt(key, (Integer) value);
                    else if (value instanceof Long)
                        editor.putLong(key, (Long) value);
                    else if (value instanceof String)
                        editor.putString(key, (String) value);
                    else
                        Log.error("Settings", "unhandled type set:string");
                }
                editor.commit();
            }
            finish();
            break;
        case android.R.id.home:
            // saveSettings finishes the activity itself on success; on failure the screen stays
            // with its error or dialog showing.
            saveSettings();
            break;
        default:
            consumed = false;
            break;
        }
        return (consumed);
    }

    public final void loadEdits() {

        // The default icon name comes from MonitorService. getIdentifier looks up the drawable by
        // name in this package and gives 0 when there is none.
        custNotification = prefs.getString("cust_notification",  MonitorService.getDefaultIconName(this));
        notIcon.setImageResource(
                getResources().getIdentifier
                        (custNotification, "drawable", getPackageName()));
        gestureRadiusEdit.setText(Float.toString(prefs.getFloat("accMR", 3.5f)));
        gestureSampleRateEdit.setText(Long.toString(prefs.getLong("acMSr", 300)));
        gestureResetTimeEdit.setText(Long.toString(prefs.getLong("acrmd", 1200)));

        launchCheckTimeEdit.setText(Long.toString(prefs.getLong("lperiod", 1500)));

        for (int c=0; c<3; c++)
            customNotTaskEdits[c].setText(prefs.getString(getCustNotTaskKey(c), ""));

        locCheckTimeEdit.setText(Long.toString(prefs.getLong("luped", 30)));
        gpsCheckTimeEdit.setText(Long.toString(prefs.getLong("guped", 120)));
        gpsCheckTimeoutEdit.setText(Long.toString(prefs.getLong("gupt", 90)));

        wifiCheckTimeEdit.setText(Long.toString(prefs.getLong("wfpiod", 120)));
        wifiCheckTimeoutEdit.setText(Long.toString(prefs.getLong("wip", 10)));
        btCheckTimeEdit.setText(Long.toString(prefs.getLong("btpiod", 120)));
        btCheckTimeoutEdit.setText(Long.toString(prefs.getLong("bttp", 15)));

        offCheckTimeEdit.setText(Long.toString(prefs.getLong("lfdd", 600)));
        offCheckTimeoutEdit.setText(Long.toString(prefs.getLong("sows", 60)));

        // Spinner defaults here must match the ones the monitor reads. For example, proximity uses
        // 1 and magnet uses 2, which selects a different label of the yes/no set.
        oriSensitivitySpinner.setSelection(prefs.getInt("oss", 0));
        customPulldownSpinner.setSelection(prefs.getInt("sbl", 0));

        proxWhenOffSpinner.setSelection(prefs.getInt("proxWhenOff", 1));
        accelWhenOffSpinner.setSelection(prefs.getInt("accelWhenOff", 1));
        lightWhenOffSpinner.setSelection(prefs.getInt("lightWhenOff", 1));
        magnetWhenOffSpinner.setSelection(prefs.getInt("magnetWhenOff", 2));

        pressureWhenOffSpinner.setSelection(prefs.getInt("pressureWhenOff", 1));
        tempWhenOffSpinner.setSelection(prefs.getInt("tempWhenOff", 2));
        stepWhenOffSpinner.setSelection(prefs.getInt("stepsWhenOff", 2));
        humidityWhenOffSpinner.setSelection(prefs.getInt("humidityWhenOff", 2));

        // Without the feature, the whole custom task row is hidden. Otherwise the notification
        // actions block follows the stored "notactions" flag.
        if (!Features.isAvailable()) {
            View customNotTaskLayout = findViewById(R.id.custom_not_task_layout);
            customNotTaskLayout.setVisibility(View.GONE);
         } else {
            setMonitorNotActionsVisible(isNotActionsEnabled(this));
        }

    }

    /**
     * These static getters let other code read a setting without opening this screen. Each passes
     * the same default that loadCheckBoxes takes from checkBoxDefaults.
     */
    public static boolean isSaveMemory(Context ctx) {
        return AppUtil.getPrefs(ctx).getBoolean("saveMemory", true);
    }

    public static boolean isAnimations(Context ctx) {
        return AppUtil.getPrefs(ctx).getBoolean("anm", true);
    }

    public static boolean isNewCellApi(Context ctx) {
        return AppUtil.getPrefs(ctx).getBoolean("newCellApi", false);
    }

    public static boolean isNotActionsEnabled(Context ctx) {
        return AppUtil.getPrefs(ctx).getBoolean("notactions", true);
    }

    /**
     * Each branch compares v with a fixed checkbox slot before anything else, so all those slots
     * must be bound before the first click. Views that match no branch fall through to the help
     * button lookup at the end.
     */
    @Override
    public void onClick (View v) {
        int vid = v.getId();

        if (checkBoxes[21].equals(v)) {
            setMonitorNotActionsVisible(((CheckBox) v).isChecked());
        } else if (checkBoxes[0].equals(v)) {
            // extra logging
            changeFlags |= 4;
            DialogHelper.showTipOnce(this, 1, 793, 1);
        } else if (checkBoxes[17].equals(v)) {
            // Beginner mode cannot be turned on while more than one project exists; the box is
            // cleared again and no change bit is set.
            if (checkBoxes[17].isChecked() && (TaskList.getCurrent(this).getProjectCount() > 1)) {
                AppUtil.toast(this, 196);
                checkBoxes[17].setChecked(false);
            } else {
                changeFlags |= 256;
                // A checked box hides the advanced rows, and a cleared box shows them.
                final boolean ppVis = !checkBoxes[17].isChecked();
                for (View lv : layoutViews)
                    lv.setVisibility(ppVis?View.VISIBLE:View.GONE);
            }
        } else if (checkBoxes[3].equals(v)) {
            changeFlags |= 4;
        } else if (checkBoxes[2].equals(v)) {
            // debug sd
            changeFlags |= 4;
            DialogHelper.showTipOnce(this, 1, 98, 1);
        } else if (checkBoxes[4].equals(v)) {
            // monitor fore
            changeFlags |= 2;
        } else if (checkBoxes[14].equals(v)) {
                changeFlags |= 8;
        } else if (notIcon.equals(v)) {
            ConfirmDialog.newInstance(new GestureCallback(this)).show(this);
        } else if (calibrateButton.equals(v)) {

            // A missing sensor service, a device without an accelerometer or a failed registration
            // each show an error and start nothing.
            sensorManager = (SensorManager) ServiceLocator.getService(this, Context.SENSOR_SERVICE, "Settings", "cal");
            if (sensorManager == null)
                AppUtil.showError(this, 1458);
            else {
                Sensor accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

                if (accel == null) {
                    sensorManager = null;
                    AppUtil.showError(this, 745, StringLoader.getString(this, 792));

                } else if (!sensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_FASTEST))
                        AppUtil.showError(this, 745, StringLoader.getString(this, 792));
                else {
                    // Locks the screen orientation so shaking the device during calibration does
                    // not rotate it. applyOrientation restores the user's choice when calibration
                    // ends.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                    gestureStartTime = System.currentTimeMillis();
                    peakAccel = 0F;

                    AppUtil.toast(this, 819);
                }

            }

            // The monitor bit is set even when calibration could not start.
            changeFlags |= 2;
        } else if (checkBoxes[8].equals(v))
            // tips
            DialogHelper.showTip(this, 1731);
        else if (langDownloadButton.equals(v)) {
            langDownloadButton.setVisibility(View.GONE);

            final int lind = langSpinner.getSelectedItemPosition();
            final String[] lcodes = StringLoader.getStringArray(this, R.array.languages_short);
            final String langCode = lcodes[lind];

            // Any earlier download's receiver and dialog are released before a new receiver is
            // registered, so only one is ever registered at a time.
            stopDownload();
            downloadReceiver = new DownloadReceiver(this);
            final String downloadAction = StringLoader.getString(this, 300);
            final IntentFilter filter = IntentFilters.forAction(downloadAction);
            registerReceiver(downloadReceiver, filter);

            // If the download does not start, the button comes back so the user can try again. The
            // progress dialog is created only once per download.
            final boolean done = HTMLView.startDownload(this, langCode);
            if (done) {
                if (downloadDialog == null)
                    downloadDialog = HTMLView.showDownloadDialog(this);
            } else
                langDownloadButton.setVisibility(View.VISIBLE);

        } else  {
            // Any other clicked view is looked up among the help buttons; a view that is not one
            // of them does nothing.
            int helpIdx = AppUtil.indexOf(vid, helpButtonIds);
            if (helpIdx != -1)
                ServiceLocator.showNote(this, helpTitleIds[helpIdx], helpTargetIds[helpIdx]);
        }

    }

    /**
     * Safe to call at any time; both parts are checked for null, so repeated calls do nothing.
     */
    final void stopDownload () {
        if (null != downloadReceiver) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (null != downloadDialog) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    private void setMonitorNotActionsVisible(boolean value) {
        findViewById(R.id.monitor_not_actions_content).
                setVisibility(value ? View.VISIBLE : View.GONE);
    }

    private void stopSensor()
    {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    /**
     * Keeps the largest absolute reading on any axis. The four-second limit is checked only when
     * an event arrives, so calibration ends on the first reading after that.
     */
    @Override
    public void onSensorChanged(SensorEvent e)
    {
        final float x = e.values[0], y = e.values[1], z = e.values[2];

        if (Math.abs(x) > peakAccel)
            peakAccel = Math.abs(x);
        if (Math.abs(y) > peakAccel)
            peakAccel = Math.abs(y);
        if (Math.abs(z) > peakAccel)
            peakAccel = Math.abs(z);

        // calibration runs for four seconds
        if ((System.currentTimeMillis()-gestureStartTime) > 4000F) {
            stopSensor();
            applyOrientation(this);

            if (gestureRadiusEdit == null)
                Log.warn("Settings", "gestureEnd: no radius edit field");
            else
                gestureRadiusEdit.setText(Float.toString(peakAccel / 4F));

            AppUtil.showInfo(this, 338);

            if (prefs == null)
                Log.warn("Settings", "gestureEnd: no settings");
            else
                prefs.edit().putFloat("accMax", peakAccel).commit();

            changeFlags |= 2;
        }


    }

    @Override
    public void onAccuracyChanged(Sensor s, int a) {
        ;
    }

    /**
     * The last branch handles the text size bar, which is shown as progress plus 8 and is the only
     * bar here that sets a change bit (1).
     */
    @Override
    public void onProgressChanged (SeekBar seekBar, int progress, boolean fromTouch)
    {
        if (seekBar.equals(widgetPrioritySeeker))
            widgetPriorityValue.setText(Integer.toString(widgetPrioritySeeker.getProgress()));
        else if (seekBar.equals(maxTasksSeeker))
                maxTasksValue.setText(Integer.toString(maxTasksSeeker.getProgress()));
        else if (seekBar.equals(autoCollapseSeeker))
                autoCollapseValue.setText(Integer.toString(autoCollapseSeeker.getProgress()));
        else {
            profileTextsizeValue.setText(Integer.toString(profileTextsizeSeeker.getProgress()+8));
            changeFlags |= 1;
        }
    }

    @Override
    public void onStartTrackingTouch (SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch (SeekBar seekBar)
    {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        // Back always tries to save first. When saveSettings returns false, the key is consumed
        // and the screen stays open; otherwise the default handling runs after the activity has
        // already asked to finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !saveSettings())
            consumed = true;

        if (!consumed)
            consumed = super.onKeyDown(keyCode, event);
        return consumed;
    }


    @Override
    protected void onPause() {
        // Stores the open tab in the UI preferences so the next visit without a "tno" extra starts
        // there.
        SharedPreferences oprefs = getSharedPreferences(Constants.uiPrefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = oprefs.edit();
        editor.putInt("slTab", getActionBar().getSelectedNavigationIndex());
        editor.commit();

        // Releases the sensor listener and the download receiver whenever the screen leaves the
        // foreground, so neither stays registered after this activity.
        stopSensor();
        stopDownload();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        pager = null;
        // Lets the tab adapter release what it holds before its reference is dropped.
        tabAdapter.release();
        tabAdapter = null;

        savedDefaults = null;

        downloadReceiver = null;
        downloadDialog = null;

        calibrateButton = null;

        prefs = null;
    }

}
