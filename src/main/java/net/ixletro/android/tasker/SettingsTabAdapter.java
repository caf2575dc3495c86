/*
 * Pager adapter and tab listener for the Settings screen: one page per action bar tab, with the
 * pager and the tabs kept on the same position. instantiateItem inflates the layout for a
 * position, adds it to the container, runs the binds shared by all pages and then the binds and
 * loads for that position. Counting built pages, it runs loadShared once the last one is built.
 * loadShared reads spinners from every page, takes the change baselines, wires the listeners and
 * then clears Settings.changeFlags. release drops the references to host, binder and pager.
 */
package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * The Settings pages (Settings.tabLayouts) in the pager, kept in step with the action bar tabs. Each
 * page is bound and loaded as it is built; once all are built the cross-page state is loaded, the
 * change-flag baselines are taken and the spinners get their selection listener.
 */
public class SettingsTabAdapter extends PagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener
{
    private Activity host;
    private Settings binder;
    private ViewPager pager;
    private final ArrayList<ActionBar.Tab> tabs = new ArrayList<ActionBar.Tab>();
    /**
     * Counts instantiateItem calls. Because the test is ++built == length, loadShared runs at most
     * once per adapter, even if pages are later destroyed and built again.
     */
    private int built;

    SettingsTabAdapter(Activity host, Settings binder, ViewPager pager)
    {
        this.host = host;
        this.binder = binder;
        this.pager = pager;
        // getCount is 0 until addTab is called, so the pager has no pages when it is first given
        // this adapter.
        pager.setAdapter(this);
        pager.setOnPageChangeListener(this);
    }

    void addTab(ActionBar.Tab tab)
    {
        tab.setTabListener(this);
        tabs.add(tab);
        host.getActionBar().addTab(tab);
    }

    void release()
    {
        tabs.clear();
        host = null;
        binder = null;
        pager = null;
    }

    @Override
    public int getCount()
    {
        return tabs.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object o)
    {
        // The key object instantiateItem returns is the page view itself, so they are compared by
        // identity.
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pos)
    {
        Settings s = binder;
        // The root of every layout in Settings.tabLayouts must be a ScrollView, or this cast
        // throws.
        ScrollView page = (ScrollView) host.getLayoutInflater().inflate(Settings.tabLayouts[pos], container, false);
        // added first: the bind methods look views up through the activity
        container.addView(page);
        s.setLabels(page);
        s.bindHelpButtons(page);
        s.bindCheckBoxes(page);
        Settings.collectLayoutViews(s, page);
        // Positions 0 to 2 each have their own binds; every position from 3 on gets the action
        // controls.
        switch (pos)
        {
        case 0:
            Settings.bindUiControls(s, page);
            s.restoreSelections();
            break;
        case 1:
            s.bindMainControls();
            s.loadEdits();
            s.attachTextWatchers();
            break;
        case 2:
            s.bindWidgetControls();
            s.loadAlgorithmAndCounts();
            break;
        default:
            s.bindActionControls();
            s.loadTrackAndUpdate();
            break;
        }
        // With four layouts, built goes 1, 2, 3, 4, and the fourth page built, whichever it is,
        // runs loadShared.
        if (++built == Settings.tabLayouts.length)
            loadShared(s);
        return page;
    }

    /** What needs every page: boxes, dividers, download button, change baselines, listeners, beginner mode. */
    private static void loadShared(Settings s)
    {
        s.loadCheckBoxes();
        s.colorDividers();
        s.updateLangDownloadButton();
        // Baselines are taken only after every page has loaded, so each spinner records the
        // position loaded from settings and not a layout default.
        s.initialOrientation = s.orientationSpinner.getSelectedItemPosition();
        s.initialPulldown = s.customPulldownSpinner.getSelectedItemPosition();
        s.initialChangeTrack = s.changeTrackSpinner.getSelectedItemPosition();
        s.initialLang = s.langSpinner.getSelectedItemPosition();
        s.initialDragMode = s.dragModeSpinner.getSelectedItemPosition();
        s.initialTheme = s.themeSpinner.getSelectedItemPosition();
        // The listener is attached after the baselines are taken.
        for (Spinner sp : new Spinner[] { s.orientationSpinner, s.customPulldownSpinner, s.changeTrackSpinner,
                s.langSpinner, s.dragModeSpinner, s.themeSpinner })
            sp.setOnItemSelectedListener(s);
        // the beginner box shows its mode whenever it changes, also when Reset reloads it
        CheckBox beginner = s.findViewById(R.id.beginner_mode_checkbox);
        // When beginner mode is on, every collected layout view is hidden; entries that are null
        // are skipped.
        CompoundButton.OnCheckedChangeListener hide = (b, on) ->
        {
            for (View v : s.layoutViews)
                if (v != null)
                    v.setVisibility(on ? View.GONE : View.VISIBLE);
        };
        beginner.setOnCheckedChangeListener(hide);
        // Setting the listener does not call it, so it runs once by hand to apply the box's loaded
        // state.
        hide.onCheckedChanged(beginner, beginner.isChecked());
        // loading the pages (e.g. the text size bar) is no change by the user
        Settings.changeFlags = 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int pos, Object o)
    {
        // o is the page view returned by instantiateItem.
        container.removeView((View) o);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        // pager is null after release, so a late tab event does nothing.
        if (pager != null)
            pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    @Override
    public void onPageSelected(int pos)
    {
        // Swiping moves the selected tab; onTabSelected then asks the pager for the page it is
        // already on.
        host.getActionBar().setSelectedNavigationItem(pos);
    }

    @Override
    public void onPageScrolled(int pos, float offset, int offsetPixels)
    {
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
}
