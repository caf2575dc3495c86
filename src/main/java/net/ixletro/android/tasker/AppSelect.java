/*
 * Shows launchable activities in a grid and lets the user build a selection of them, which is
 * handed back to the caller as result extras. The settings arrive as intent extras built by
 * createIntent. restoreState reads them, and saveState writes them back both for instance state
 * and for the result, using the same keys. loadList first asks getCachedList for a process-wide
 * static list. On a miss, LoadTask runs loadActivities off the main thread and installs the grid
 * adapter when it finishes. restoreState needs the views found in onCreate, so it has to run after
 * they are bound.
 */
package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AppSelect extends MyActivity implements AdapterView.OnItemClickListener {

    /**
     * One key set serves the intent extras from createIntent, the saved instance state and the
     * result bundle, so restoreState can read any of them.
     */
    private static final String
            BKEY_NONSYSTEM			= "ns",
            BKEY_ASSIST             = "a",
            BKEY_PICK_MODE          = "o",
            BKEY_SHOW_SERVICES      = "sv",
            BKEY_SELECTION_SPEC     = "ssc",
            BKEY_SHOW_INVERT        = "s",
            BKEY_PACKAGE_NAMES      = "pkgs",
            BKEY_ALL_APPS           = "at";

    /**
     * One grid cell: the component to select and the label used for sorting and in the selection.
     */
    private	static class ActivityEntry {
        final String packageName;
        final String activityName;
        final String label;

        public ActivityEntry(String packageName, String activityName, String label) {
            this.packageName = packageName;
            this.activityName = activityName;
            this.label = label;
        }
    }

    /**
     * Reads the activity's items list directly, so it has to be rebuilt or notified whenever items
     * is replaced or the selection changes.
     */
    private class ActivityAdapter extends BaseAdapter
    {
        public int getCount()
        {
            return items.size();
        }

        public Object getItem(int position)
        {
            return items.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses recycled cells through a ViewHolder stored as the view tag, so findViewById runs
         * only when a cell is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.packageselect_item, parent, false);
                holder = new ViewHolder();
                holder.containerView = convertView.findViewById(R.id.item_container);
                holder.iconView = convertView.findViewById(R.id.item_icon);
                convertView.setTag(holder);
            }
             else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            final ActivityEntry ae = (ActivityEntry)getItem(position);
            if (ae != null) {
                // A selected entry gets a pale blue background and the selected target icon
                // instead of its own icon.
                Boolean selected = selection.isSelected(ae.packageName, ae.activityName);
                holder.containerView.setBackgroundResource(selected ? R.color.blue_pale : R.color.transparent);
                if (selected != null && selected)
                    holder.iconView.setImageResource(R.drawable.target_sel);
                else {
                    try {
                        // The icon lookup can throw for a component that is no longer installed;
                        // any exception, or a null drawable, falls back to the plain target icon.
                        Drawable d = packageManager.getActivityIcon(new ComponentName(ae.packageName, ae.activityName));
                        if (d != null) {
                            // scale
                            int size = AppUtil.dpToPx(48);
                            // Draws the icon into a fresh 48dp square bitmap so every cell shows
                            // icons of the same size, whatever the source drawable's size.
                            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            d.setBounds(0, 0, size, size);
                            d.draw(canvas);
                            holder.iconView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                        } else
                            holder.iconView.setImageResource(R.drawable.target);
                    } catch (Exception e) {
                        holder.iconView.setImageResource(R.drawable.target);
                    }
                }
            } else
                Log.warn("AS", "ae null");

            return convertView;
        }
    }

    /**
     * Holds the child views of one recycled cell.
     */
    private static class ViewHolder {
        View containerView;
        ImageView iconView;
    }
    /**
     * Loads the activity list in the background for one screen, keeping a reference to that screen
     * until it finishes.
     */
    private static class LoadTask extends AsyncTask<Boolean, Integer, Integer> {
        private final AppSelect parent;
        private List loaded;
        LoadTask(AppSelect parent) {
            this.parent = parent;
        }

        protected Integer doInBackground(Boolean... params)
        {
            // Runs on the worker thread. The list is only handed to the screen and an adapter
            // later, in onPostExecute.
            loaded = loadActivities(parent, parent.packageManager, params[0]);
            return 1;
        }

        /**
         * Runs on the main thread, so it can touch views. It re-enables the all toggle that
         * loadList disabled and clears loadTask, so no finished task is cancelled later.
         */
        protected void onPostExecute(final Integer k)
        {
            parent.items = loaded;
            parent.gridView.setAdapter(parent.new ActivityAdapter());
            parent.allButton.setClickable(true);
            parent.setLoading(false);
            parent.loadTask = null;
        }

    }

    /**
     * Points at one of the static cache lists itself rather than a copy.
     */
    List items;

    GridView gridView;
    PackageManager packageManager;
    LayoutInflater inflater;

    SelectionState selection = null;
    /**
     * Passed from the extras into the saved state and the result unchanged.
     */
    ArrayList packageNames = null;

    /**
     * Installed only in assist mode; a long press opens a dialog of every activity in the tapped
     * entry's package.
     */
    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener
    {
        private AppSelect parent;
        public ItemLongClickListener(AppSelect p) { parent = p; }

        public boolean onItemLongClick(AdapterView<?> a, View v, int position, long l)
        {
            if (v == null)
                Log.warn("AS", "ilc v null");
            else {
                ActivityEntry ae = (ActivityEntry) a.getAdapter().getItem(position);
                if (ae == null)
                    Log.warn("AS", "iclc ae null");
                else
                    parent.showActivities(ae.packageName, ae.label);
            }

            // Returning true consumes the long press, so no ordinary item click follows it.
            return true;
        }
    }

    private class ButtonClickListener implements View.OnClickListener
    {
        private AppSelect parent;
        public ButtonClickListener(AppSelect parent) { this.parent = parent; }
        public void onClick(View v)
        {
            // The flag is static, so the choice outlives this screen; onCreate uses it to set the
            // toggle and pick which list to load.
            allChecked = !allChecked;
            parent.loadList(allChecked);
        }
    }

    /**
     * Process-wide caches shared by every instance; the true-flag list is kept in
     * defaultActivities and the false-flag list in allActivities. Both are filled in place by
     * loadActivities.
     */
    private static List allActivities = new ArrayList();
    private static List defaultActivities = new ArrayList();
    /**
     * Static, although restoreState sets it from the extras of each instance.
     */
    static boolean atEnabled = false;
    static boolean allChecked = false;
    /**
     * Set by invalidateCache; the next getCachedList call empties both lists and returns null, so
     * a full reload follows.
     */
    private static boolean cacheStale = false;

    private ToggleButton invertButton;
    ToggleButton allButton;
    private ToggleButton servicesButton, appsButton;
    private ImageView iconView;

    private boolean showInvert = false;
    boolean pickMode = false;
    boolean assistMode = false;

    private boolean showServices = false;
    private boolean nonSystem = false;

    /**
     * Builds the intent that opens this screen; each flag goes under its key, and the selection is
     * packed into a nested bundle only when given.
     */
    public static Intent createIntent(boolean pickMode, boolean assist, boolean showServices, boolean showInvert, boolean allApps, boolean nonSystem, ArrayList packageNames, SelectionState ss)
    {
        Intent i = new Intent();
        i.setComponent(new ComponentName(AppUtil.getPackageName(), AppSelect.class.getName()));

        if (ss != null)
            i.putExtra(BKEY_SELECTION_SPEC, ss.pack(0).getBundle());

        i.putExtra(BKEY_ASSIST, assist);
        i.putExtra(BKEY_SHOW_SERVICES, showServices);
        i.putExtra(BKEY_NONSYSTEM, nonSystem);
        i.putExtra(BKEY_SHOW_INVERT, showInvert);
        i.putExtra(BKEY_PICK_MODE, pickMode);
        i.putExtra(BKEY_ALL_APPS, allApps);

        if (packageNames != null)
            i.putStringArrayListExtra(BKEY_PACKAGE_NAMES, packageNames);

        return i;
    }

    /**
     * Builds the identity used to drop duplicates, for example package "a.b" and activity
     * "a.b.Main" give "a.b.a.b.Main".
     */
    private static String componentKey(String packageName, String activityName)
    {
        return (packageName + "." + activityName);
    }

    /**
     * Static and synchronized on the class, like getCachedList, so a background load and a cache
     * check never run at once. On a miss it fills the matching static list in place and returns
     * that same list.
     */
    public static synchronized List loadActivities(Context context, PackageManager pm, boolean allActivities)
    {
        List items = getCachedList(allActivities);
        if (items == null) {
            Set intentCategories = new HashSet();
            intentCategories.add(Intent.CATEGORY_DESK_DOCK);
            intentCategories.add(Intent.CATEGORY_LE_DESK_DOCK);
            intentCategories.add(Intent.CATEGORY_HE_DESK_DOCK);
            intentCategories.add(Intent.CATEGORY_CAR_DOCK);
            intentCategories.add(Intent.CATEGORY_LAUNCHER);
            // The all-activities flag also takes in activities in the default category, beyond the
            // launcher and dock categories.
            if (allActivities)
                intentCategories.add(Intent.CATEGORY_DEFAULT);

            List trimmedLabels = new ArrayList();
            Set activitiesSeen = new HashSet();

            // don't show own dock activities
            activitiesSeen.add(componentKey(context.getPackageName(), DockActivityCar.class.getName()));
            activitiesSeen.add(componentKey(context.getPackageName(), DockActivityDesk.class.getName()));

            Iterator i = intentCategories.iterator();
            // getCachedList returned null, so the target list is empty here: either it was never
            // filled or it was just cleared as stale.
            items = allActivities ? defaultActivities : AppSelect.allActivities;
            List<ResolveInfo> currentList;

            // Extra activities are appended to each category's results, but the seen-set check
            // lets each one in only once.
            List<ResolveInfo> extraActivities = AppUtil.getExtraActivities(pm);

            while (i.hasNext()) {
                String category = (String) i.next();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(category);

                currentList = pm.queryIntentActivities(intent, 0);
                if (currentList == null)
                    continue;

                if (!AppUtil.isEmptyCollection(extraActivities))
                    currentList.addAll(extraActivities);

                for (ResolveInfo ri : currentList) {
                    ActivityInfo activityInfo = ri.activityInfo;
                    if (activityInfo == null)
                        continue;
                    final String name = activityInfo.name;

                    String key = componentKey(activityInfo.packageName, name);

                    // squash category duplicates
                    if (activitiesSeen.contains(key)) {
                        continue;
                    }

                    // The first category to yield a component wins; later hits on the same key are
                    // skipped.
                    activitiesSeen.add(key);

                    CharSequence os = activityInfo.loadLabel(pm);
                    String label = os == null
                            ? "???" : os.toString();

                    if (label == null)
                        continue;

                    // Linear insertion sort on labels, ignoring case: the entry goes before the
                    // first label that compares greater, and after any equal ones. For example,
                    // "camera" inserted into ["Clock", "Maps"] lands at index 0.
                    int insertionPoint = trimmedLabels.size();
                    for (int j = 0; j < insertionPoint; j++) {
                        if (label.compareToIgnoreCase((String) trimmedLabels.get(j)) < 0) {
                            insertionPoint = j;
                            break;
                        }
                    }

                    items.add(insertionPoint, new ActivityEntry(activityInfo.packageName, name, label));
                    // trimmedLabels is kept parallel to items, so an index found here is also
                    // valid in items.
                    trimmedLabels.add(insertionPoint, label);
                }
            }
        }

        return items;
    }

    /**
     * Only marks the caches; the clearing happens lazily in getCachedList.
     */
    public static void invalidateCache()
    {
        cacheStale = true;
    }

    /**
     * Before packing, copies the state of the visible invert, services and apps toggles into the
     * selection, so the saved bundle reflects what is on screen.
     */
    private void saveState(Bundle b)
    {
        b.putBoolean(BKEY_ASSIST, assistMode);
        b.putBoolean(BKEY_SHOW_SERVICES, showServices);
        b.putBoolean(BKEY_NONSYSTEM, nonSystem);
        b.putBoolean(BKEY_SHOW_INVERT, showInvert);
        b.putBoolean(BKEY_PICK_MODE, pickMode);
        b.putBoolean(BKEY_ALL_APPS, atEnabled);

        if (packageNames != null)
            b.putStringArrayList(BKEY_PACKAGE_NAMES, packageNames);

        if (selection != null) {
            if (showInvert)
                selection.setInvert(invertButton.isChecked());
            if (showServices) {
                selection.setServices(servicesButton.isChecked());
                selection.setApps(appsButton.isChecked());
            }
            b.putBundle(BKEY_SELECTION_SPEC, selection.pack(0).getBundle());
        }
    }

    // lets the user choose one of the activities of a package
    private void showActivities(String packageName, String label)
    {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities;

        // Queries by package alone, so every activity the package manager resolves for that
        // package is offered, not only the launchable ones.
        if (packageName == null) {
            Log.error("MyPM", "gpal: null package");
            activities = null;
        } else {
            Intent intent = new Intent();
            intent.setPackage(packageName);
            activities = pm.queryIntentActivities(intent, 0);
        }

        // With no activities, or a null package, the user gets an info message instead of the
        // dialog.
        if (AppUtil.isEmptyCollection(activities))
            AppUtil.showInfo(this, 848);
        else {
            String[] labels = new String[activities.size()];
            String[] names = new String[activities.size()];
            ListIcon[] icons = new ListIcon[activities.size()];

            int i = 0;
            for (ResolveInfo info : activities) {
                names[i] = AppUtil.joinName(packageName, info.activityInfo.name);
                ListIcon icon = new ListIcon();
                icon.setComponent(packageName, info.activityInfo.name);
                icons[i] = icon;
                CharSequence activityLabel = info.loadLabel(pm);
                // A subtitle appears only when the activity's own label is non-empty and differs
                // from the entry label. For example, "Maps" under a "Maps" entry gives an empty
                // subtitle.
                labels[i] = !TextUtils.isEmpty(activityLabel) && !label.equals(activityLabel) ? activityLabel.toString() : "";
                i++;
            }

            // The dialog shows the joined component names as items and the labels as subtitles;
            // ActivityChoiceListener receives the full match list to act on the choice.
            ListDialog.create(new ActivityChoiceListener(this, activities, label, labels, names, packageName), label)
                    .setItems(names, icons)
                    .setSubtitles(labels)
                    .build()
                    .show(this);
        }
    }

    // null if not in cache
    private static synchronized List getCachedList(boolean allActivities)
    {
        // A non-empty list counts as cached; an empty list returns null, which forces a load.
        List l = null;

        // When stale, both lists are emptied and null is returned even if they held items.
        if (cacheStale) {
            AppSelect.allActivities.clear();
            defaultActivities.clear();
            cacheStale = false;
        } else if (allActivities) {
            if (defaultActivities.size() > 0)
                l = defaultActivities;
        } else {
            if (AppSelect.allActivities.size() > 0)
                l = AppSelect.allActivities;
        }

        return l;
    }

    /**
     * Non-null only while a background load is running; onDestroy, tryFinish and the close menu
     * item cancel it.
     */
    private LoadTask loadTask = null;

    /**
     * The bundle is either the launch extras or saved state, since both use the same keys. Every
     * flag missing from it reads as false.
     */
    private void restoreState(Bundle b)
    {
        boolean pickMode = b.getBoolean(BKEY_PICK_MODE);
        boolean assistMode = b.getBoolean(BKEY_ASSIST);
        boolean showServices = b.getBoolean(BKEY_SHOW_SERVICES);
        boolean allApps = b.getBoolean(BKEY_ALL_APPS);
        boolean showInvert = b.getBoolean(BKEY_SHOW_INVERT);
        boolean nonSystem = b.getBoolean(BKEY_NONSYSTEM);
        ArrayList pns = b.getStringArrayList(BKEY_PACKAGE_NAMES);

        // A packed selection is rebuilt and copied, then given the package manager; without one,
        // the selection starts empty.
        SelectionState ss = b.containsKey(BKEY_SELECTION_SPEC)
                ? new SelectionState(new BundleWrapper(b.getBundle(BKEY_SELECTION_SPEC))) : null;

        if (ss == null)
            selection = new SelectionState();
        else {
            selection = ss.copy();
            selection.setPackageManager(packageManager);
        }

        this.assistMode = assistMode;
        this.packageNames = pns;
        this.pickMode = pickMode;
        this.showInvert = showInvert;
        this.atEnabled = allApps;
        this.showServices = showServices;
        this.nonSystem = nonSystem;

        // Toggles that the flags do not enable are set to GONE, so they take no space in the
        // layout.
        if (this.showInvert) {
            invertButton.setChecked(selection.getInvert());
            invertButton.setVisibility(View.VISIBLE);
        } else
            invertButton.setVisibility(View.GONE);
        if (assistMode)
            gridView.setOnItemLongClickListener(new ItemLongClickListener(this));

        if (canInvert())
            selection.initIcon(this, iconView);

        // Shows a one-time tip when not in pick mode and the feature gate is on.
        if (!pickMode && FeatureGate.isEnabled(this))
            DialogHelper.showTipOnce(this, 0, 1374, 2);

        if (showServices) {
            servicesButton.setChecked(selection.getServices());
            appsButton.setChecked(selection.getApps());
            servicesButton.setVisibility(View.VISIBLE);
            appsButton.setVisibility(View.VISIBLE);
        } else {
            servicesButton.setVisibility(View.GONE);
            appsButton.setVisibility(View.GONE);
        }

        ActionBar ab = getActionBar();
        if (selection.hasName())
            ab.setSubtitle(selection.getName());

        // In pick mode the action bar offers no up navigation, so leaving goes through a tap, the
        // back key or the close item.
        ab.setHomeButtonEnabled(!pickMode);
        ab.setDisplayOptions(
                (pickMode ? 0 : ActionBar.DISPLAY_HOME_AS_UP)
                        | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
    }

    /**
     * A cache hit sets the adapter at once on the main thread; a miss starts LoadTask and shows
     * the wait text until onPostExecute.
     */
    private void loadList(boolean allActivities)
    {
        List items = getCachedList(allActivities);

        if (items != null) {
            setLoading(false);
            this.items = items;
            gridView.setAdapter(new ActivityAdapter());
        } else {
            // The all toggle stays unclickable during a load, so a second load cannot be started
            // for the other list at the same time.
            allButton.setClickable(false);
            setLoading(true);
            loadTask = new LoadTask(this);
            loadTask.execute(allActivities);
        }
    }

    private TextView waitText = null;

    private void updateColumns()
    {
        if (gridView != null) {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            // Each column gets at least 100dp. For example, if 100dp is 300px, a 1080px-wide
            // display gives 3 columns; a display narrower than one column falls back to 3.
            int columns = size.x / AppUtil.dpToPx(100);
            if (columns == 0)
                columns = 3;
            gridView.setNumColumns(columns);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through the same checks as the home button; if a check shows an error, the
        // screen stays open.
        tryFinish();
    }

    /**
     * Recomputes the columns on rotation, since the display width changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        updateColumns();
    }

    /**
     * Swaps the wait text and the grid; the grid is made INVISIBLE rather than GONE while loading,
     * so the layout keeps its space.
     */
    final void setLoading(boolean loading)
    {
        if (loading) {
            if (waitText != null)
                waitText.setVisibility(View.VISIBLE);
            if (gridView != null)
                gridView.setVisibility(View.INVISIBLE);
        } else {
            if (waitText != null)
                waitText.setVisibility(View.GONE);
            if (gridView != null)
                gridView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Any exit that skips returnResult, such as the close menu item, leaves the caller with a
        // cancelled result.
        setResult(RESULT_CANCELED);

        packageManager = getPackageManager();
        inflater = LayoutInflater.from(this);
        setContentView(R.layout.appselect);

        waitText = findViewById(R.id.please_wait_text);
        waitText.setText(StringLoader.getString(this, 784));
        waitText.setTextColor(AppUtil.getTextColor(this));

        invertButton = findViewById(R.id.button_invert);
        servicesButton = findViewById(R.id.button_services);
        appsButton = findViewById(R.id.button_app);
        String bs = StringLoader.getString(this, R.string.bl_services);
        servicesButton.setTextOn(bs);
        servicesButton.setTextOff(bs);
        bs = StringLoader.getString(this, 804);
        appsButton.setTextOn(bs);
        appsButton.setTextOff(bs);

        bs = StringLoader.getString(this, 1780);
        invertButton.setTextOn(bs);
        invertButton.setTextOff(bs);

        iconView = new ImageView(this);

        allButton = findViewById(R.id.button_all);
        final String s = StringLoader.getString(this, R.string.bl_all);
        allButton.setTextOn(s);
        allButton.setTextOff(s);

        // The all toggle starts from the static flag, and loadList below uses the same flag, so
        // the toggle and the shown list agree.
        allButton.setChecked(allChecked);
        allButton.setOnClickListener(new ButtonClickListener(this));
        gridView = findViewById(R.id.target_grid);
        gridView.setOnItemClickListener(this);

        ActionBarHelper.setup(this, true).setTitle(StringLoader.getString(this, 504));

        // Saved state wins over the launch extras when the screen is recreated.
        restoreState(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        updateColumns();
        loadList(allChecked);

        // Short-circuit evaluation means the one-time tip is tried only when every earlier
        // condition holds; its return value tells whether it was shown.
        boolean shownTieChoice = !pickMode && showInvert && showServices && AppUtil.getSdkVersion() >= Build.VERSION_CODES.KITKAT_WATCH
                && DialogHelper.showTipOnce(this, 1, 1597, 1);

        // In assist mode, allowing external access turns the flag off; otherwise an assist tip
        // appears unless the tie-choice tip was just shown.
        if (assistMode) {
            if (Settings.isAllowExt(this))
                assistMode = false;
            else {
                if (!shownTieChoice)
                    DialogHelper.showTip(this, 1829);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Drops references so the activity and its views can be collected. A pending load is
        // cancelled, so it never reaches the views nulled here.
        if (loadTask != null)
            loadTask.cancel(true);
        items = null;
        gridView = null;
        packageManager = null;
        selection = null;
        inflater = null;
        invertButton = null;
        servicesButton = appsButton = null;
        allButton = null;
        iconView = null;
        loadTask = null;
        waitText = null;
    }

    /**
     * Each tap toggles one entry in the selection.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView av, View v, int position, long id)
    {
        ActivityAdapter aa = (ActivityAdapter)av.getAdapter();
        ActivityEntry ae = (ActivityEntry)aa.getItem(position);

        Log.debug("AS", "NAME:" + ae.activityName);
        Log.debug("AS", "PKG:" + ae.packageName);

        // toggle selection
        if (selection.isSelected(ae.packageName, ae.activityName))
            selection.deselect(ae.packageName, ae.activityName);
        else
            selection.select(ae.packageName, ae.activityName, ae.label);

        // In pick mode one tap ends the screen with the updated selection, skipping the checks in
        // tryFinish.
        if (pickMode) {
            returnResult();
            finish();
        } else {
            // Redraws the cells so the highlight changes, and keeps the grid at the tapped
            // position.
            aa.notifyDataSetChanged();
            gridView.setSelection(position);
        }
    }

    /**
     * The result extras use the same keys and format as saved state, so the caller can read them
     * the way restoreState does.
     */
    final void returnResult()
    {
        Intent response = new Intent();

        Bundle b = new Bundle();
        saveState(b);
        response.putExtras(b);
        setResult(RESULT_OK, response);
    }

    private boolean tryFinish()
    {
        int nsel = selection.getSelectedCount();
        // An empty selection is refused only when nonSystem is set. A non-empty selection needs at
        // least one of the apps or services toggles checked, and the error names both toggles.
        if (nsel == 0) {
            if (nonSystem)
                return AppUtil.showError(this, 1206);
        } else if (!servicesButton.isChecked() && !appsButton.isChecked()) {
            return AppUtil.showError(this, 464,
                    appsButton.getText(), servicesButton.getText());
        }

        // Cancels any running load before finishing so its completion does not touch the closing
        // screen.
        if (loadTask != null)
            loadTask.cancel(true);
        returnResult();
        finish();

        return true;
    }

    private boolean canInvert()
    {
        if (showInvert) {
            PackageManager pm = packageManager;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int i = item.getItemId();
        switch (i) {
            case android.R.id.home:
                tryFinish();
                break;

            // This item closes without returnResult, so the result stays the cancelled one set in
            // onCreate.
            case 5:
                if (loadTask != null)
                    loadTask.cancel(true);
                finish();
                break;
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // The menu is cleared and rebuilt on every prepare, so items are not added twice.
        menu.clear();

        if (canInvert())
            ActionBarHelper.addIconItem(this, 8, iconView, menu);

        ActionBarHelper.addMenuItems(this, 5, menu);

        return true;

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    /**
     * Saves the flags and the current selection, including the toggle states, under the shared
     * keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }
}
