/*
 * Base activity for screens that edit an item's arguments and, optionally, a list of conditions.
 * setupArgLayouts inflates one row per argument and fills parallel arrays indexed by argument
 * position (editTexts, spinners, icons and so on), keeping only the widgets whose flag bits are
 * set; the helpers below then move values between those widgets and ActionArgs. Conditions are
 * children of conditionAnchor, with condition rows at even positions and boolean-operator rows at
 * odd positions, and adding, removing, placing and building all rely on that alternation.
 * setupActivity must run first, and bindConditionViews before any condition method. index carries
 * the target row across child-activity requests and survives through onSaveInstanceState.
 */
package net.ixletro.android.tasker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class HasArgsEdit extends MyActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * Tag passed to every Log call in this class.
     */
    private static final String CLASS_TAG = "HasArgsEdit";

    /**
     * Bundle keys written by onSaveInstanceState and read back by setupActivity.
     */
    private static final String EXTRA_NESTED_ARGUMENT_INDEX = "ean";
    private static final String EXTRA_ENTRY_FLAG = "efl";
    private static final String EXTRA_DEFER_CONFIRM = "dcf";

    /**
     * Builds a relative asset path: only spaces are replaced, then the name is lower-cased. For
     * example, category "action" and name "Set Wallpaper" give "help/action_set_wallpaper.html",
     * since File.separator is "/" on Android.
     */
    public static String helpFileName(String category, String htmlName)
    {
        return "help" + File.separator +
               category + "_" +
               htmlName.replace(' ', '_').toLowerCase() +
               ".html";
    }

    /**
     * Returns "" for an untagged view. It casts the tag to String, so it expects tags set as
     * Strings, as addConditionLayout does with "lhs" and "rhs".
     */
    private static String getViewTag(View l) 
    {
        Object o = l.getTag();
        return o == null ? "" : (String)o;
    }

    /**
     * Recovers the CompareOp from the button label by its position in string array 83. setButtonOp
     * writes the label from the same array by ordinal, so the round trip holds only while that
     * array's order matches CompareOp.values().
     */
    protected final CompareOp getOpFromButton(Button b)
    {
        String sOp = b.getText().toString();
        String [] ops = StringLoader.getStringArray(this, 83);
        int pos = AppUtil.indexOf(sOp, ops);
        return CompareOp.values()[pos];
    }

    /**
     * Same round trip for boolean operators: setButtonTextFromIndex writes labels from
     * getBoolOpNames by ordinal, and this reads the ordinal back from the label's position.
     */
    private BoolOp getOpFromBoolButton(Button b)
    {
        String sOp = b.getText().toString();
        String [] ops = ConditionList.getBoolOpNames(getResources());
        int pos = AppUtil.indexOf(sOp, ops);
        return BoolOp.values()[pos];
    }

    /**
     * Appends to conditionAnchor: first a boolean row if any child already exists, then the
     * condition row. This keeps conditions at even child positions and operators at odd ones. A
     * null condition gives an empty row, and a null operator falls back to the default one.
     */
    private void addConditionLayout(Condition c, BoolOp lastBoolOp, boolean animate)
    {
        LayoutInflater inflater = LayoutInflater.from(this);

        // add boolean preceding this condition if not first
        if (conditionAnchor.getChildCount() > 0)
        {
            ViewGroup boolView = (ViewGroup)inflater.inflate(R.layout.condition_bool, null);
            conditionAnchor.addView(boolView);
            Button b = boolView.findViewById(R.id.bool);

            if (lastBoolOp == null)
                lastBoolOp = ConditionList.getDefaultBoolOp();

            // The label is chosen by ordinal, so getOpFromBoolButton can later map it back to the
            // same BoolOp.
            setButtonTextFromIndex(b, lastBoolOp.ordinal());

            b.setOnClickListener(new BoolButtonClickListener(this, b));

            boolView.setVisibility(View.VISIBLE);
        }

        if (c == null)
            c = new Condition();

        LinearLayout l1 = (LinearLayout)inflater.inflate(R.layout.condition, null);

        conditionAnchor.addView(l1); 
        TextView lhs = l1.findViewById(R.id.lhs);

        TextView rhs = l1.findViewById(R.id.rhs);
        Button op = l1.findViewById(R.id.op);
        ImageButton removeButton = l1.findViewById(R.id.remove);
        lhs.setText(c.getLhs());
        rhs.setText(c.getRhs());
        // These tags let isConditionView and handleConditions recognise condition fields among
        // other focused views.
        lhs.setTag("lhs");
        rhs.setTag("rhs");

        // -1 means no hint. setRemoveHints replaces both values, and the hints reach only rows
        // added after that call.
        if (lhsHintRes != -1)
            lhs.setHint(StringLoader.getString(this, lhsHintRes));
        if (rhsHintRes != -1)
            rhs.setHint(StringLoader.getString(this, rhsHintRes));

        setButtonOp(op, c.getOp());

        // INVISIBLE, not GONE, so the row keeps its width when a unary operator hides the
        // right-hand side.
        rhs.setVisibility(CompareOpUtils.isUnary(c.getOp()) ? View.INVISIBLE : View.VISIBLE);

        removeButton.setOnClickListener(new RemoveConditionClickListener(this, l1));

        op.setOnClickListener(new OpButtonClickListener(this, l1, op, rhs));

        // Animation runs only on Jelly Bean and later. If starting it fails, the row is shown at
        // once and the shared animation state is reset. Below Jelly Bean animationOk stays true,
        // so nothing here changes the row's visibility.
        if (animate && Settings.isAnimations(this))
        {
            boolean animationOk = true;

            if (AppUtil.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)
                animationOk = Animations.start(this, l1, R.anim.fadein, 0L, 400L, new ConditionAddListener(this, l1));

            if (!animationOk)
            {
                Log.warn(CLASS_TAG, "addConditionLayout: fadeIn animation error");
                l1.setVisibility(View.VISIBLE);
                Animations.reset();
            }
        }

        // Puts the cursor in the new row's left-hand side so typing starts there.
        lhs.requestFocus();
    }

    /**
     * Indents a boolean button by its operator's precedence, skipping precedence levels no button
     * uses. Example: precedence 2, operatorCounts starting {0, 1}: one unused level below 2, so
     * mainCount is 1; with width 60 the overlap is 20 and x is 40. A precedence-0 button stays at
     * x 0.
     */
    private void placeBoolButton(Button boolButton, int [] operatorCounts)
    {
        BoolOp op = getOpFromBoolButton(boolButton);
        int numOps = ConditionList.getPrecedence(op);

        // operators of lower precedence that are not in use take no space
        int firstPassCount = 0;
        for (int i=0; i < numOps; i++)
            if (operatorCounts[i] == 0)
                firstPassCount++;

        int buttonWidth = boolButton.getLayoutParams().width;
        // Each step is two thirds of the button width, so buttons at adjacent levels overlap by
        // one third.
        int overlap = buttonWidth / 3;
        int mainCount = numOps - firstPassCount;
        int xPos = mainCount * (buttonWidth-overlap);
        boolButton.setX(xPos);
    }

    /**
     * Static entry point that lets listener classes call the private removal.
     */
    static void removeConditionViews(HasArgsEdit edit, int conditionIndex, int boolIndex)
    {
        edit.removeConditionLayouts(conditionIndex, boolIndex);
    }

    /**
     * Finds the condition row's child index, then picks which operator row goes with it. Example
     * with [C0, B1, C2]: removing C2 (last) gives boolIndex 1, and removeConditionLayouts deletes
     * index 2 and then index 1. Removing C0 gives boolIndex 0: deleting index 0 shifts B1 down to
     * index 0, which is then deleted too. With a single child, boolIndex is -1 and only the
     * condition goes.
     */
    static void removeCondition(HasArgsEdit edit, ViewGroup condition)
    {
        int conditionIndex = -1;
        for (int i = 0; i < edit.conditionAnchor.getChildCount(); i++)
        {
            if (edit.conditionAnchor.getChildAt(i).equals(condition))
            {
                conditionIndex = i;
                break;
            }
        }

        boolean isLast = (conditionIndex == edit.conditionAnchor.getChildCount() - 1);

        // the last condition takes the bool before it, any other the bool after it
        int boolIndex;
        if (edit.conditionAnchor.getChildCount() > 1)
            boolIndex = isLast ? conditionIndex - 1 : conditionIndex;
        else
            boolIndex = -1;

        // When animating, the removal is handed to ConditionRemoveListener with both indices. If
        // the fade-out cannot start, removal happens at once.
        if (Settings.isAnimations(edit) && AppUtil.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)
        {
            if (!Animations.start(edit, edit.conditionAnchor.getChildAt(conditionIndex), R.anim.fadeout, 0L, 300L,
                    new ConditionRemoveListener(edit, conditionIndex, boolIndex)))
            {
                Log.warn(CLASS_TAG, "removeConditionLayout: condIndex: " + conditionIndex +
                        " boolIndex " + boolIndex + ": fadeOut animation error");
                edit.removeConditionLayouts(conditionIndex, boolIndex);
                Animations.reset();
            }
        }
        else
            edit.removeConditionLayouts(conditionIndex, boolIndex);
    }

    /**
     * Lists the operator descriptions; BoolOpSelectHandler receives the chosen entry together with
     * the button to update.
     */
    static void showBoolOpDialog(HasArgsEdit edit, Button button)
    {
        ListDialog.create(edit, new BoolOpSelectHandler(edit, button), 532)
            .setItems(ConditionList.getBoolOpDescriptions(edit.getResources()))
            .show(edit);
    }

    /**
     * Removes prev first and target second, which matches the index pairs removeCondition chooses.
     * Out-of-range values such as -1 are skipped. Afterwards, button placement, remove buttons and
     * section visibility are refreshed. After onDestroy, conditionAnchor is null and nothing
     * happens.
     */
    private void removeConditionLayouts(int prev, int target)
    {
        if (conditionAnchor != null)
        {
            if ((prev >= 0) && (prev < conditionAnchor.getChildCount()))
                conditionAnchor.removeViewAt(prev);
            if ((target >= 0) && (target < conditionAnchor.getChildCount()))
                conditionAnchor.removeViewAt(target);

            refreshConditionButtons();
            updateRemoveButtons();

            updateConditionVisibility();
        }
    }

    protected final void setButtonOp(Button b, CompareOp op)
    {
        // Writes the label that getOpFromButton maps back by position.
        b.setText(StringLoader.getStringArray(this, 83)[op.ordinal()]);
    }

    protected final void setButtonTextFromIndex(Button b, int index)
    {
        // index must be a BoolOp ordinal within the getBoolOpNames array.
        b.setText(ConditionList.getBoolOpNames(getResources())[index]);
    }

    /**
     * Per-row arrays are indexed by argument position and hold ten slots, so setupArgLayouts must
     * not be given more than ten arguments.
     */
    protected TextView [] textViews = new TextView [10];
    protected EditText [] editTexts = new EditText [10];

    // descFlags select which widgets each argument row keeps
    protected final void setupArgLayouts(int argCount, int descFlags)
    {
        // Clears existing rows first, so calling again rebuilds every row. Most flag bits keep a
        // widget and fill its slot, or remove it from the row. Bits 0x1, 0x2 and 0x8 only fill a
        // slot: when clear, the layout, edit text and label stay in the row and their slots are
        // left as they were.
        final LinearLayout parent = findViewById(R.id.arg_container);
        parent.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < argCount; i++)
        {
            LinearLayout l = (LinearLayout)inflater.inflate(
                    R.layout.arglayout, null);
            parent.addView(l);

            LinearLayout cellNearLayout = l.findViewById(R.id.second_layout);
            LinearLayout cellAboveLayout = l.findViewById(R.id.slider_layout);

            // argFrames is filled for every row whatever the flags, because updateArgVisibility
            // uses it unconditionally.
            argFrames[i] = l.findViewById(R.id.frame);

            if ((descFlags & 0x1000) == 0)
                AppUtil.removeChild(cellNearLayout, R.id.param_edit);
            else
                paramEditIcons[i] = l.findViewById(R.id.param_edit);

            // The near-cell layout survives only on the first row, and only when 0x2000 is set.
            if (((descFlags & 0x2000) == 0) || (i != 0))
                AppUtil.removeChild(l, R.id.cell_near_layout);

            if ((descFlags & 0x400) > 0)
            {
                chooseButtons[i] = l.findViewById(R.id.choose);
                // Clicks go to the activity's onClick, which this abstract class leaves to
                // subclasses.
                chooseButtons[i].setOnClickListener(HasArgsEdit.this);
                chooseButtons[i].setContentDescription(StringLoader.getString(this, R.string.bl_choose));
            }
            else
                AppUtil.removeChild(cellNearLayout, R.id.choose);

            if ((descFlags & 0x800) > 0)
            {
                varButtons[i] = l.findViewById(R.id.button_var);
                varButtons[i].setOnClickListener(HasArgsEdit.this);
                varButtons[i].setContentDescription(StringLoader.getString(this, 888));
            }
            else
                AppUtil.removeChild(cellNearLayout, R.id.button_var);

            if ((descFlags & 0x2) > 0)
            {
                editTexts[i] = l.findViewById(R.id.edittext);
                editTexts[i].setFocusable(true);
                editTexts[i].setFocusableInTouchMode(true);
            }

            if ((descFlags & 0x1) > 0)
                argLayouts[i] = l.findViewById(R.id.layout);

            if ((descFlags & 0x4000) > 0)
            {
                problemIcons[i] = l.findViewById(R.id.problem_icon);
            }
            else
                AppUtil.removeChild(cellNearLayout, R.id.problem_icon);

            if ((descFlags & 0x8000) > 0)
            {
                privacyButtons[i] = l.findViewById(R.id.privacy_button);
            }
            else
                AppUtil.removeChild(cellNearLayout, R.id.privacy_button);

            if ((descFlags & 0x10000) > 0)
            {
                helpButtons[i] = l.findViewById(R.id.help_button);
                helpButtons[i].setContentDescription(StringLoader.getString(this, R.string.help));
            }
            else
                AppUtil.removeChild(cellNearLayout, R.id.help_button);

            if ((descFlags & 0x20) > 0)
                checkBoxes[i] = l.findViewById(R.id.checkbox);
            else
                AppUtil.removeChild(cellNearLayout, R.id.checkbox);

            if ((descFlags & 0x40) > 0)
                spinners[i] = l.findViewById(R.id.spinner);
            else
                AppUtil.removeChild(argFrames[i], R.id.spinner);

            if ((descFlags & 0x200) > 0)
                textViews[i] = l.findViewById(R.id.text);
            else
                AppUtil.removeChild(cellAboveLayout, R.id.text);

            if ((descFlags & 0x8) > 0)
                argLabels[i] = l.findViewById(R.id.label);

            if ((descFlags & 0x80) > 0)
            {
                seekBars[i] = l.findViewById(R.id.seeker);
                // Seek bar changes reach this activity's OnSeekBarChangeListener methods.
                seekBars[i].setOnSeekBarChangeListener(this);
            }
            else
                AppUtil.removeChild(cellAboveLayout, R.id.seeker);

            if ((descFlags & 0x4) > 0)
            {
                icons[i] = l.findViewById(R.id.icon);
                icons[i].setOnClickListener(this);

                iconFrames[i] = l.findViewById(R.id.icon_frame);
                // Icons get a grey two-pixel line frame.
                iconFrames[i].setFrame(true);
                iconFrames[i].setFrameColour(0xffaaaaaa);
                iconFrames[i].setFrameStyle(FrameStyle.Line);
                iconFrames[i].setFrameWidth(2);

                cropButtons[i] = l.findViewById(R.id.button_crop);
            }
            else
            {
                AppUtil.removeChild(cellNearLayout, R.id.icon_frame);
                AppUtil.removeChild(cellNearLayout, R.id.button_crop);
            }

            if ((descFlags & 0x100) > 0)
            {
                plusButtons[i] = l.findViewById(R.id.plus);
                plusButtons[i].setContentDescription(StringLoader.getString(this, 1944));
                minusButtons[i] = l.findViewById(R.id.minus);
                minusButtons[i].setContentDescription(StringLoader.getString(this, 1255));
            }
            else
            {
                AppUtil.removeChild(cellAboveLayout, R.id.plus);
                AppUtil.removeChild(cellAboveLayout, R.id.minus);
            }

            if ((descFlags & 0x10) > 0)
            {
                swapButtons[i] = l.findViewById(R.id.swap);
                swapButtons[i].setContentDescription(StringLoader.getString(this, R.string.bl_switch_x, ""));
            }
            else
                AppUtil.removeChild(cellNearLayout, R.id.swap);
        }
    }

    /**
     * Loads labels from string array arrayRes, then delegates to setSpinnerItems.
     */
    protected final void setSpinnerItemsFromArray(int spinnerIndex, int arrayRes, int currentIndex)
    {
        setSpinnerItems(spinnerIndex, StringLoader.getStringArray(this, arrayRes), currentIndex);
    }

    /**
     * index records which row receives the result of request 7. setPathArg reads it
     * back. Without external storage the picker starts from a null path.
     */
    protected final void startFileSelect(int arg, PickerType acceptFlags, String title)
    {
        index = arg;

        // The picker starts at the external storage root path.
        File sd = Environment.getExternalStorageDirectory();
        String path = sd == null ? null : sd.toString();

        Intent filePickerIntent = FileSelect.getIntent(null, path, acceptFlags, title, true, true);
        // Request code 7 marks a file-select result, which the result handler is expected to pair
        // with index.
        startActivityForResult(filePickerIntent, 7);
    }

    protected ImageView [] cropButtons = new ImageView[10];
    protected ImageView [] problemIcons = new ImageView[10];

    /**
     * Shows nothing unless showPrivacyIcons is set; setupActivity resets it to false.
     * privacyButtons[i] is filled only when flag 0x8000 was used.
     */
    protected final void setPrivacyIcon(int i, ActionArgs args)
    {
        if (showPrivacyIcons)
        {
            privacyButtons[i].setImageResource(PrivacyIcons.getIconRes(this, args.getPrivacy(i)));
            privacyButtons[i].setVisibility(View.VISIBLE);
        }
    }

    protected ImageView [] privacyButtons = new ImageView[10];

    protected final void startSceneEdit(int arg, ScenePreview sp, int argIndex)
    {
        // index records which row the scene-edit result, request code 2, belongs to.
        index = arg;

        Intent intent = new Intent(this, SceneEdit.class);

        // Only the name of the preview's first scene is passed, under extra "sc".
        String sceneName = sp.getScene(0).getName();

        intent.putExtra("sc", sceneName);
        intent.putExtra("flags", 15);

        startActivityForResult(intent, 2);
    }

    protected boolean showPrivacyIcons = false;

    /**
     * The source used by showVariablePicker and by subclasses, obtained from DataSourceFactory.
     */
    public DataSource getDataSource()
    {
        return DataSourceFactory.create(this);
    }

    /**
     * The items are local names first, then any globals. "boo" stores the local count, which is
     * the boundary between the two groups. Title 1121 appends globals and colours each entry: with
     * 2 locals and 3 globals, colours has 5 slots, with 0 and 1 in the primary colour and 2 to 4
     * red when unavailable. Title 1295 appends globals without colours. A null handler is replaced
     * by a VariableListHandler.
     */
    protected final void showVariableList(int titleId, boolean commit, ActionArgs args, Handler handler)
    {
        boolean withGlobals = (titleId == 1295);

        ListDialog frag = ListDialog.create(this,
                handler == null ? new VariableListHandler(this, withGlobals, args, commit, titleId) : handler,
                titleId);

        ArrayList names = VarUtils.getVariableNames(this, savedVarNames);
        frag.getArguments().putInt("boo", names.size());

        ArrayList items = new ArrayList<>();
        items.addAll(names);

        ArrayList globalNames = new ArrayList<>();
        List globalIds = new ArrayList<>();

        if (titleId == 1121)
        {
            VarUtils.addGlobalVariables(this, globalNames, globalIds, false);

            int localCount = items.size();
            int normalColour = IconResolver.getColour(this, android.R.attr.textColorPrimary);
            int unavailableColour = IconResolver.getColour(this, R.attr.colourRed);

            int [] colours = new int [globalIds.size() + localCount];
            for (int i = 0; i < localCount; i++)
                colours[i] = normalColour;
            for (int i = 0; i < globalIds.size(); i++)
                colours[localCount + i] = VarUtils.isAvailable(this, ((Integer)globalIds.get(i)).intValue()) ?
                        normalColour : unavailableColour;

            items.addAll(globalNames);
            frag.setItemColours(colours);
        }
        else if (withGlobals)
        {
            VarUtils.addGlobalVariables(this, globalNames, globalIds, true);
            items.addAll(globalNames);
        }

        frag.setItems(items);
        frag.show(this);
    }

    protected final void setSpinnerItems(int spinnerIndex, String [] items, int currentIndex)
    {
        ArrayAdapter adapter = AppUtil.getAdapter(this, items);
        spinners[spinnerIndex].setAdapter(adapter);

        // An out-of-range index falls back to the first item: with 3 items, index 5 becomes 0.
        // Negative values are passed through unchanged.
        if (currentIndex >= items.length)
            currentIndex = 0;

        spinners[spinnerIndex].setSelection(currentIndex, true);
    }

    /**
     * Shows the variable name if there is one, otherwise the numeric value. With neither, it shows
     * a lone "%", the prefix checkConditions requires of variable names, ready for typing.
     */
    protected final void setLiteralArg(ActionItem action, int index)
    {
        editTexts[index].setLines(1);
        editTexts[index].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        if (action.hasValue() || action.isVariable())
            editTexts[index].setText(action.isVariable() ? action.getVariable() : String.valueOf(action.getValue()));
        else
            editTexts[index].setText("%");

        AppUtil.moveCursorToEnd(editTexts[index]);
    }

    /**
     * Call from a subclass's onCreate instead of super.onCreate, because this runs MyActivity's
     * onCreate itself. Fields are restored before that call. Saved state takes priority over
     * intent extras for "dvn", and a missing key gives an empty list.
     */
    public final void setupActivity(Bundle savedInstanceState, int layoutId)
    {
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey(EXTRA_NESTED_ARGUMENT_INDEX))
                index = savedInstanceState.getInt(EXTRA_NESTED_ARGUMENT_INDEX);
            if (savedInstanceState.containsKey(EXTRA_ENTRY_FLAG))
                entryFlag = savedInstanceState.getBoolean(EXTRA_ENTRY_FLAG);
            if (savedInstanceState.containsKey(EXTRA_DEFER_CONFIRM))
                deferConfirm = savedInstanceState.getBoolean(EXTRA_DEFER_CONFIRM);
        }

        super.onCreate(savedInstanceState);

        // The result starts as cancelled, so leaving the screen without a later setResult reports
        // a cancel.
        setResult(RESULT_CANCELED, null);

        prefs = AppUtil.getPrefs(this);

        getPackageManager();
        showPrivacyIcons = false;

        Bundle b = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        // This list is handed to VarUtils.getVariableNames when building variable lists.
        savedVarNames = (b == null) || !b.containsKey("dvn") ?  new ArrayList<String>() : 
                        b.getStringArrayList("dvn");

        resources = getResources();
        setContentView(layoutId);
        ActionBarHelper.setup(this, true);
    }

    /**
     * Row targeted by a pending child-activity result; -1 means none. startFileSelect and
     * startSceneEdit set it, and setPathArg reads it.
     */
    protected int index = -1;
    protected boolean entryFlag = false;

    protected boolean deferConfirm = false;

    /**
     * Asks the platform crop activity for a square image, with face detection off, written to a
     * randomly named file in the crop cache directory. Request code 3. If the directory cannot be
     * created, only a log entry is made. If launching throws, for example because no activity
     * handles the action, an error is shown.
     */
    protected final void startCrop(Uri data)
    {
        File dir = CacheDirs.getCropDir();
        if (!dir.exists() && !dir.mkdirs())
            Log.error(CLASS_TAG, " failed mkdir");
        else
        {
            File cropFile = new File(dir, "crop." + Integer.toString(Math.abs(new Random().nextInt())));
            // Set before launching, so the result handler can locate the cropped output.
            cropUri = Uri.fromFile(cropFile);
            try {
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(data, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("noFaceDetection", true);
                intent.putExtra("output", cropUri);
                startActivityForResult(intent, 3);
            }
            catch (Exception e)
            {
                AppUtil.showError(this, 1357);
            }
        }
    }

    protected Uri cropUri;

    protected SharedPreferences prefs;

    /**
     * Offers every entry sorted alphabetically. An empty source shows an information message
     * instead of an empty list.
     */
    protected final void showDataPicker(Handler handler, DataSource source)
    {
        ArrayList entries = source.getEntries(-2, SortOrder.Alpha);

        if (entries.size() == 0)
            AppUtil.showInfo(this, 393);
        else
            ListDialog.create(this, handler, 754)
                .setItems(source.getLabels(entries), source.getIcons(entries))
                .show(this);
    }

    public final void setSpinnerListeners(AdapterView.OnItemSelectedListener listener, int nArgs)
    {
        // On Jelly Bean and later, the listener loop is posted to spinners[0]'s queue, so it runs
        // after work already queued on the UI thread. Either path assumes spinners 0 to nArgs-1
        // exist.
        if (AppUtil.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)
            spinners[0].post(new SpinnerListenerSetter(this, nArgs, listener));
        else
            for (int i=0; i < nArgs; i++)
                spinners[i].setOnItemSelectedListener(listener);
    }

    protected final void setTouchDismiss(View v)
    {
        v.setOnTouchListener(new LocalTouchListener(this));
    }

    /**
     * The screen's content scroller: a touch on it outside a field dismisses the keyboard.
     */
    protected final void setScroller(MyScrollView scroller)
    {
        setTouchDismiss(scroller);
    }

    /**
     * CompareOpSelectHandler gets both the operator button and the right-hand field.
     */
    protected final void showDialogForButton(Button button, TextView rhs)
    {
        ListDialog.create(this, new CompareOpSelectHandler(this, button, rhs), 532)
            .setItems(StringLoader.getStringArray(this, 75))
            .show(this);
    }

    protected final void prepareScenePreview(DataSource source, int index, ScenePreview preview)
    {
        // Steps run in this order: reset, screen size, load, size calculation, element
        // positioning, then data binding. The preview is capped at 2000 by 2000 pixels.
        // SceneLayoutCallback is told the row index when the preview's layout happens.
        preview.reset();
        preview.setScreenSize(AppUtil.getScreenSize(this));
        preview.setContext(this);
        ((MyRelativeLayout)preview.getView()).setOnLayoutCallback(new SceneLayoutCallback(this, preview, index));
        preview.setMaxSize(2000, 2000);
        preview.setSize(2000, 2000, false);
        preview.load(this, 16);
        preview.calculateSize();
        preview.positionElements();
        preview.bind(this, source, 16);

        // The window is sized to the computed scene, anchored bottom-right and not focusable. The
        // view is made INVISIBLE before it is added, so the brief add and remove shows nothing.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                preview.getSceneWidth(), preview.getSceneHeight(), WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        preview.getView().setVisibility(View.INVISIBLE);

        // adding and at once removing the view lets the window lay it out
        WindowManager windowManager = getWindow().getWindowManager();
        windowManager.addView(preview.getView(), params);
        windowManager.removeView(preview.getView());
    }

    /**
     * Does nothing unless the argument is now enabled. For type 4 it puts the message, when one is
     * given, into the field. The two types show different toasts, and focus then moves to the
     * field.
     */
    protected final void showArgToggleResult(ActionArgs args, int index, String message)
    {
        if (argEnabled[index])
        {
            if (args.getArgType(index) == 4)
            {
                if (message != null)
                    AppUtil.setEditText(editTexts[index], message);

                AppUtil.toast(this, 1482);
            }
            else
                AppUtil.toast(this, 942);

            editTexts[index].requestFocus();
        }
    }

    /**
     * Disabled arguments always pass. An enabled one fails when empty, or when it contains a
     * variable but not a valid reference. In those cases ok becomes whatever showError returns.
     */
    protected final boolean validateArgText(int index, String label)
    {
        boolean ok = true;
        String text = AppUtil.getText(editTexts[index]);

        if (argEnabled[index])
        {
            if (text.length() == 0)
                ok = AppUtil.showError(this, 679, label);
            else if (VarUtils.containsVariable(text) && !VarUtils.isValidVariableRef(text))
                ok = AppUtil.showError(this, 1643, label);
        }

        return ok;
    }

    /**
     * Stops at the first required argument of type 0 or 1 whose field is empty and reports it by
     * label. This assumes editTexts has a field at every such index. context is used only to load
     * the label.
     */
    public final boolean checkMandatoryArgs(Context context, ArgInfo info)
    {
        for (int i = 0; i < info.getCount(); i++)
        {
            String name = info.getName(i);

            if (((info.getType(i) == 1) || (info.getType(i) == 0)) && ArgChecks.isRequired(name) &&
                    (AppUtil.getText(editTexts[i]).length() == 0))
            {
                AppUtil.showError(this, 679, StringLoader.getString(context, info.getLabelRes(i)));
                return false;
            }
        }

        return true;
    }

    /**
     * Item ids 3, 4 and 5 match the cases in handleOptionsItem. Item 5 is added only when
     * extraItemRes is not -1.
     */
    public final boolean createOptionsMenu(Menu menu, int unused, int extraItemRes)
    {
        super.onCreateOptionsMenu(menu);
        ActionBarHelper.addMenuItems(this, 6, menu);

        if (extraItemRes != -1)
            menu.add(0, 5, 0, StringLoader.getString(this, extraItemRes));

        menu.add(0, 4, 0, StringLoader.getString(this, 1311));
        menu.add(0, 3, 0, StringLoader.getString(this, 298));

        return true;
    }

    /**
     * Id 4 shows inline help text and id 5 the given help asset; every other id, including 3 and
     * the ActionBarHelper items, opens the index page. It returns true for every item.
     */
    public final boolean handleOptionsItem(MenuItem item, String helpFile, String helpText)
    {
        switch (item.getItemId())
        {
            case 4:
                HTMLView.show(this, helpText, -1, DocAnchorStyle.Inform);
                break;
            case 5:
                HTMLView.showAsset(this, helpFile);
                break;
            default:
                HTMLView.showAsset(this, "index.html");
                break;
        }

        return true;
    }

    /**
     * Counts the boolean buttons at each precedence, then places each one. Example with
     * precedences 0 and 2: counts are {1, 0, 1}, so the precedence-2 button skips the unused level
     * 1 and moves one step, while the precedence-0 button stays at 0. Precedence values must be
     * below the number of BoolOps, since they index operatorCounts.
     */
    protected final void refreshConditionButtons()
    {
        // bool buttons sit at the odd child positions
        List<Button> booleanButtons = new ArrayList<Button>();
        int n = conditionAnchor.getChildCount();
        for (int i=0; i < n; i++)
            if ((i % 2) == 1)
                booleanButtons.add(conditionAnchor.getChildAt(i).findViewById(R.id.bool));

        int [] operatorCounts = new int [BoolOp.values().length];

        for (Button b : booleanButtons)
            operatorCounts[ConditionList.getPrecedence(getOpFromBoolButton(b))]++;

        for (Button b : booleanButtons)
            placeBoolButton(b, operatorCounts);
    }

    protected LinearLayout [] argLayouts = new LinearLayout [10];
    protected ViewGroup    [] argFrames = new ViewGroup[10];
    protected SeekBar      [] seekBars = new SeekBar[10];
    protected TextView     [] argLabels = new TextView[10];

    protected MyRelativeLayout     [] iconFrames = new MyRelativeLayout[10];
    protected ImageView    [] icons = new ImageView[10];
    protected ImageView    [] helpButtons = new ImageView[10];
    protected ImageButton  [] plusButtons = new ImageButton[10];
    protected ImageButton  [] minusButtons = new ImageButton[10];
    protected ImageView    [] paramEditIcons = new ImageView[10];
    protected ImageView    [] swapButtons = new ImageView[10];
    protected ImageView    [] chooseButtons = new ImageView[10];
    protected ImageView    [] varButtons = new ImageView[10];

    protected Spinner      [] spinners = new Spinner[10];
    protected CheckBox     [] checkBoxes = new CheckBox[10];

    /**
     * True when a row holds an editable literal. setTextArgValue and toggleArgEnabled set it, and
     * the commit and validate helpers read it. Slots start false.
     */
    protected boolean [] argEnabled = new boolean[10];

    /**
     * Recognises condition fields by the "lhs" and "rhs" tag prefixes. A null view is not one.
     */
    protected final boolean isConditionView(View v)
    {
        boolean isCondition = false;

        if (v != null)
        {
            String title = getViewTag(v);
            isCondition = title.startsWith("lhs") || title.startsWith("rhs");
        }

        return isCondition;
    }

    /**
     * A stored literal forces the row on. A row that is off and has no literal returns false and
     * its field is left untouched. An empty literal is shown as "%".
     */
    protected final boolean setTextArgValue(Migrations arg, int index)
    {
        boolean ok = true;

        if (arg.hasLiteral())
            argEnabled[index] = true;

        if (argEnabled[index])
        {
            editTexts[index].setLines(1);
            editTexts[index].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            String value = arg.getLiteral();
            if (TextUtils.isEmpty(value))
                editTexts[index].setText("%");
            else
                editTexts[index].setText(value);

            AppUtil.moveCursorToEnd(editTexts[index]);
        }
        else
            ok = false;

        return ok;
    }

    protected final void commitArgText(ActionArgs args, int index)
    {
        // Only enabled rows are written, so a disabled row leaves the stored argument as it was.
        if (argEnabled[index])
            args.getArg(index).setLiteral(AppUtil.getText(editTexts[index]));
    }

    /**
     * Writes the field text unconditionally, as the variable name of integer argument index.
     */
    protected final void commitVarArg(ActionArgs args, int index)
    {
        args.getIntArg(index).setVariable(AppUtil.getText(editTexts[index]));
    }

    /**
     * Hides the whole frame with GONE when none of its seek bar, edit text, spinner or text view
     * is visible. Widgets that are null count as hidden.
     */
    public final void updateArgVisibility(int i)
    {
        boolean visible = ((seekBars[i] != null) && (seekBars[i].getVisibility() == View.VISIBLE)) ||
                            ((editTexts[i] != null) && (editTexts[i].getVisibility() == View.VISIBLE)) ||
            ((spinners[i] !=null) && (spinners[i].getVisibility() == View.VISIBLE)) ||
            ((textViews[i] != null) && (textViews[i].getVisibility() == View.VISIBLE));

        argFrames[i].setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Flips the row and returns text for showArgToggleResult. Enabling a non-default type 4
     * argument returns its URI string, or null if it has none. Disabling type 4 clears both the
     * field and the stored argument. Every other case returns null.
     */
    protected final String toggleArgEnabled(ActionArgs args, int index)
    {
        String message = null;
        argEnabled[index] = !argEnabled[index];

        if (argEnabled[index])
        {
            // argument type 4 holds a URI
            if ((args.getArgType(index) == 4) && !args.getArg(index).isDefault())
            {
                Uri uri = args.getArg(index).getUri(this);
                if (uri != null)
                    message = uri.toString();
            }
        }
        else
        {
            if (args.getArgType(index) == 4)
            {
                editTexts[index].setText("");
                args.getArg(index).clear();
            }
        }

        return message;
    }

    protected final void setArgMaxLines(int index, int maxLines)
    {
        // More than two lines means practically unlimited: 3 becomes 999, while 1 and 2 are kept.
        editTexts[index].setMaxLines(maxLines > 2 ? 999 : maxLines);
    }

    /**
     * Sets fixed hint ids for condition rows added from now on and decides whether
     * updateRemoveButtons manages remove-button visibility.
     */
    protected final void setRemoveHints(boolean showRemoveButtons,
                                     int pendingVarHint, int varHint)
    {
        lhsHintRes = 888;
        rhsHintRes = 883;
        this.showRemoveButtons = showRemoveButtons;
    }

    protected final boolean drawIconArg(ActionArgs args, int argIndex)
    {
        Migrations arg = args.getArg(argIndex);
        // Default arguments are drawn at half opacity, custom ones fully opaque.
        return drawIconArgAlpha(args, argIndex, (arg != null) && arg.isDefault() ? 0.5f : 1f);
    }

    /**
     * A non-default argument is drawn from its own image at 128 by 128; otherwise the theme's icon
     * is used. A drawable narrower than 128 and at most 128 tall keeps the ib_size box, so a 96x96
     * image stays at that size, while 256x256 gets a 128dp box. A load failure is logged and falls
     * through to the URI text.
     */
    protected final boolean drawIconArgAlpha(ActionArgs args, int argIndex, float alpha)
    {
        boolean argHasDrawable = false;
        Migrations arg = args.getArg(argIndex);

        boolean useCustomIconFile = (arg != null) && !arg.isDefault();

        try
        {
            Drawable d = useCustomIconFile ? arg.getDrawable(this, 128, 128) 
                    : IconResolver.getDrawable(this, R.attr.iconIcon);

            if (d != null)
            {
                ImageView iv = icons[argIndex];
                int iconSizeId = R.dimen.ib_size;
                
                int i = getResources().getDimensionPixelSize(iconSizeId);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    i, i);

                if ((d.getIntrinsicWidth() < 128) && (d.getIntrinsicHeight() <= 128))
                {
                    // no scaling
                }
                else
                {
                    lp.height = AppUtil.dpToPx(128);
                    lp.width = lp.height;
                }

                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                iv.setLayoutParams(lp);

                icons[argIndex].setImageDrawable(d);
                icons[argIndex].setAlpha(alpha);

                boolean flatIcon = useCustomIconFile && arg.isMonochrome();

                // A dark monochrome icon on a dark theme gets the header colour behind it.
                // Otherwise the background is transparent.
                if (flatIcon)
                {
                    // Checks the icon's stored colour, because a dark flat icon would vanish on a
                    // dark theme.
                    boolean sameColour = IconResolver.isDarkColour(arg.getColour());

                    if (sameColour && IconResolver.isDarkTheme(this))
                        icons[argIndex].setBackgroundColor(IconResolver.getColour(this, R.attr.colourHeader));
                    else
                        icons[argIndex].setBackgroundColor(Color.TRANSPARENT);
                }
                else
                    icons[argIndex].setBackgroundColor(Color.TRANSPARENT);

                argHasDrawable = true;
            }
        }
        catch (Exception e)
        {
            Log.warnException(CLASS_TAG, "drawIconArg: failed to load parameter icon", e);
        }

        // Without a drawable, the argument's URI, if any, is shown as text in the row's text view.
        if (!argHasDrawable)
        {
            Uri uri = arg.getUri(this);
            if (uri != null)
                textViews[argIndex].setText(uri.toString());
        }

        return argHasDrawable;
    }

    /**
     * Checks each condition row in turn. At the first failure it focuses the field and returns
     * showError's result. The left side must start with "%", be longer than one character and be a
     * variable name, so "%" and "abc" both fail. A binary operator also needs a right side. strict
     * adds the user-variable, local and built-in checks.
     */
    protected final boolean checkConditions(boolean strict)
    {
        for (int i = 0; i < conditionAnchor.getChildCount(); i++)
        {
            // conditions sit at the even child positions
            if ((i % 2) == 0)
            {
                View child = conditionAnchor.getChildAt(i);
                TextView lhs = child.findViewById(R.id.lhs);
                TextView rhs = child.findViewById(R.id.rhs);
                Button op = child.findViewById(R.id.op);

                String lhsText = AppUtil.getText(lhs);

                if (lhsText.length() == 0)
                {
                    lhs.requestFocus();
                    return AppUtil.showError(this, 1635);
                }
                if (!lhsText.startsWith("%"))
                {
                    lhs.requestFocus();
                    return AppUtil.showError(this, 1635);
                }
                if (lhsText.length() == 1)
                {
                    lhs.requestFocus();
                    return AppUtil.showError(this, 1635);
                }
                if (!VarUtils.isVariableName(lhsText))
                {
                    lhs.requestFocus();
                    return AppUtil.showError(this, 884, lhsText);
                }
                if (!CompareOpUtils.isUnary(getOpFromButton(op)) && (AppUtil.getText(rhs).length() == 0))
                {
                    rhs.requestFocus();
                    return AppUtil.showError(this, 1049);
                }

                if (strict)
                {
                    if (!VarUtils.isUserVariable(lhsText))
                    {
                        lhs.requestFocus();
                        return AppUtil.showError(this, 660, lhsText);
                    }
                    if (VarUtils.isLocal(lhsText) && !VarUtils.isLocalAllowed(lhsText))
                    {
                        lhs.requestFocus();
                        return AppUtil.showError(this, 1263);
                    }
                    if (VarUtils.isBuiltInVariable(lhsText))
                    {
                        lhs.requestFocus();
                        return AppUtil.showError(this, 724, AppUtil.getText(conditionLabel));
                    }
                }
            }
        }

        return true;
    }

    protected final void setPathArg(String path, String pickerType)
    {
        // Uses index as set by startFileSelect, so the result must belong to that request.
        EditText et = editTexts[index];
        File f = new File(path);

        AppUtil.setEditText(et, AppUtil.displayPath(path));

        // For picker type "f", a chosen directory gets a trailing separator and the cursor moves
        // after it.
        if (pickerType.equals("f") && f.isDirectory())
        {
            et.append(File.separator);
            AppUtil.moveCursorToEnd(et);
        }
    }

    /**
     * The section follows containerVisibility. The anchor and variable button also follow it, but
     * are GONE while there are no conditions. For example, with VISIBLE and no children, only the
     * label area shows.
     */
    public final void updateConditionVisibility()
    {
        final int n = conditionAnchor.getChildCount();
        final int conditionAnchorVisibility = n == 0 ? View.GONE : containerVisibility;

        conditionLayout.setVisibility(containerVisibility);
        conditionAnchor.setVisibility(conditionAnchorVisibility);
        conditionVarButton.setVisibility(conditionAnchorVisibility);
    }

    /**
     * Must run after setContentView and before any condition method, all of which dereference
     * these fields. Both buttons route clicks to the subclass's onClick, which can forward them to
     * handleConditions.
     */
    public final void bindConditionViews()
    {
        conditionAddButton = findViewById(R.id.condition_add);
        conditionAddButton.setOnClickListener(this);
        conditionAnchor = findViewById(R.id.condition_anchor);
        conditionLayout = findViewById(R.id.condition_layout);
        conditionLabel = findViewById(R.id.condition_label);
        conditionVarButton = findViewById(R.id.condition_var);
        conditionVarButton.setOnClickListener(this);
    }

    protected final void showIndexDialog(int titleId)
    {
        // Offers IndexList.ITEMS; the choice goes to an IndexSelectHandler created with 5.
        ListDialog.create(this, new IndexSelectHandler(this, 5), 1732)
            .setItems(IndexList.ITEMS)
            .show(this);
    }

    /**
     * Returns false for views other than the two condition buttons, so the caller can handle them.
     * Adding is ignored while an animation runs. The variable button focuses the found field
     * unless it is a condition's right-hand side.
     */
    public final boolean handleConditions(View v, ActionArgs args)
    {
        boolean processed = true;

        if (conditionAddButton.equals(v))
        {
            if (!Animations.isRunning())
            {
                addConditionLayout(null, null, true);
                refreshConditionButtons();
                updateRemoveButtons();
                updateConditionVisibility();
            }
        }
        else if (conditionVarButton.equals(v))
        {
            final EditText et = findFocusedEditText(args);

            if ((et != null) && !(isConditionView(et) && getViewTag(et).startsWith("rhs")))
                et.requestFocus();
        }
        else
            processed = false;

        return processed;
    }

    /**
     * With exactly one condition its remove button is hidden, so that row cannot be removed
     * through it. With more, all are shown.
     */
    private void updateRemoveButtons()
    {
        if (showRemoveButtons)
        {
            List<ImageButton> removeButtons = new ArrayList<ImageButton>();
            for (int i=0; i < conditionAnchor.getChildCount(); i++)
                if ((i % 2) == 0)
                    removeButtons.add(conditionAnchor.getChildAt(i).findViewById(R.id.remove));

            if (removeButtons.size() == 1)
                removeButtons.get(0).setVisibility(View.GONE);
            else
                for (ImageButton b : removeButtons)
                    b.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds without animation. Row i gets the operator stored at i-1, the one between
     * conditions i-1 and i.
     */
    public final void rebuildConditions(ActionArgs args)
    {
        conditionAnchor.removeAllViews();

        if (args.hasConditions())
        {
            ConditionList cl = args.getConditions();

            for (int i=0; i < cl.size(); i++)
                addConditionLayout((Condition)cl.get(i), i > 0 ? cl.getBoolOp(i-1) : null, false);

            refreshConditionButtons();
            updateRemoveButtons();
        }

        updateConditionVisibility();
    }

    protected final void showVariablePicker(int argIndex, boolean doCommitNestedArgumentValue)
    {
        // Shows an information message instead of an empty picker when there are no names.
        if (getDataSource().getNames().size() == 0)
            AppUtil.showInfo(this, 207);
        else
        {
            ListDialog frag = ListDialog.create(this,
                    new VariablePickerHandler(this, doCommitNestedArgumentValue, argIndex), 398)
                .setItems(getDataSource().getNames());
            frag.show(this);
        }
    }

    /**
     * Returns the argument field that has focus, checking the first getArgCount fields. Otherwise
     * it returns the focused view only when its class is exactly EditText, so subclasses of
     * EditText are not returned by that fallback.
     */
    protected final EditText findFocusedEditText(ActionArgs args)
    {
        EditText et = null;

        View v = getWindow().getCurrentFocus();

        if (v != null)
            for (int i=0; (et == null) && (i < args.getArgCount()); i++)
                if (v.equals(editTexts[i]))
                    et = editTexts[i];

        if (et == null)
        {
            if (v != null)
            {
                if (v.getClass().equals(EditText.class))
                    et = (EditText)v;
            }
            else
                et = isConditionView(v = getWindow().getCurrentFocus()) ? 
                            (EditText)v : null;
        }

        return et;
    }

    /**
     * A help resource of -1 hides the row's help button. Each row up to getCount needs helpButtons
     * filled, which happens only with flag 0x10000.
     */
    public final void setHelpButtons(Context ctx, final ArgInfo argHelp)
    {
        for (int i=0; i < argHelp.getCount(); i++)
        {
            if (argHelp.getHelpRes(i) != -1)
            {
                final int labelRes = argHelp.getLabelRes(i);
                final int helpRes = argHelp.getHelpRes(i);
                helpButtons[i].setVisibility(View.VISIBLE);
                helpButtons[i].setOnClickListener(new HelpClickListener(this, ctx, labelRes, helpRes));
            }
            else
                helpButtons[i].setVisibility(View.GONE);
        }
    }

    protected final int getSpinnerSelection(int index)
    {
        // Returns the position of the selected item; the spinner at index must exist.
        return spinners[index].getSelectedItemPosition();
    }

    protected final void setConditionLabel(int labelRes)
    {
        conditionLabel.setText(StringLoader.getString(this, labelRes));
    }

    protected final boolean isBeginnerMode()
    {
        return Settings.isBeginnerMode(prefs);
    }

    /**
     * Read by updateConditionVisibility, so the change shows on that method's next call.
     */
    protected final void setContainerVisibility(int visibility)
    {
        this.containerVisibility = visibility;
    }

    protected final boolean hasConditions()
    {
        // False before bindConditionViews and after onDestroy, when conditionAnchor is null.
        return (conditionAnchor != null) && (conditionAnchor.getChildCount() > 0);
    }

    protected ImageButton conditionAddButton;
    protected ViewGroup conditionAnchor;
    protected ViewGroup conditionLayout;
    protected TextView conditionLabel;
    protected ImageButton conditionVarButton;

    /**
     * Starts GONE, so the condition section stays hidden until a subclass sets another value.
     */
    private int containerVisibility = View.GONE;
    private int lhsHintRes = -1;
    private int rhsHintRes = -1;
    private boolean showRemoveButtons = false;

    /**
     * Returns null when there are no rows. Example with [C0, B1, C2]: C0 is added (n becomes 1),
     * B1 is stored as operator 0, then C2 is added. Each operator row sets the operator between
     * conditions n-1 and n.
     */
    protected final ConditionList buildConditionList()
    {
        ConditionList cl = null;
        int nKids = conditionAnchor.getChildCount();

        if (nKids > 0)
        {
            cl = new ConditionList();

            int n = 0;

            for (int i=0; i < nKids; i++)
            {
                ViewGroup vg = (ViewGroup) conditionAnchor.getChildAt(i);

                if ((i % 2) == 0) // even kids are value/op
                {
                    TextView lhs = vg.findViewById(R.id.lhs);
                    TextView rhs = vg.findViewById(R.id.rhs);
                    Button op = vg.findViewById(R.id.op);

                    cl.addCondition(new Condition(getOpFromButton(op), AppUtil.getText(lhs), AppUtil.getText(rhs)));

                    n++;
                }
                else // odd kids are bool
                    cl.setBoolOp(n-1, getOpFromBoolButton(vg.findViewById(R.id.bool)));
            }
        }

        return cl;
    }

    /**
     * State is read in setupActivity from the onCreate bundle. super is not called, so the
     * platform's default restoring of view state is skipped.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // state is read back in setupActivity
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt  (EXTRA_NESTED_ARGUMENT_INDEX, index);
        outState.putBoolean(EXTRA_ENTRY_FLAG, entryFlag);
        outState.putBoolean(EXTRA_DEFER_CONFIRM, deferConfirm);
        outState.putStringArrayList("dvn", savedVarNames);

        // Any open dialog is cancelled and dropped rather than carried across the state save.
        if (dialog != null)
        {
            dialog.cancel();
            dialog = null;
        }
    }

    /**
     * Drops view and resource references after destruction. Methods that later touch
     * conditionAnchor rely on it being null, as removeConditionLayouts and hasConditions check for
     * that.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        conditionLabel = null;
        conditionLayout = null;
        conditionVarButton = null;
        conditionAnchor = null;
        conditionAddButton = null;
        prefs = null;
        resources = null;
        dialog = null;
        savedVarNames = null;
        argLayouts = null;
        argFrames = null;
        seekBars = null;
        argLabels = null;
        editTexts = null;
        textViews = null;
        checkBoxes = null;
        spinners = null;
        iconFrames = null;
        icons = null;
        cropButtons = null;
        helpButtons = null;
        plusButtons = null;
        minusButtons = null;
        swapButtons = null;
        chooseButtons = null;
        varButtons = null;
        problemIcons = null;
        privacyButtons = null;
    }

    /**
     * Comes from the "dvn" key of the intent extras or saved state, and is saved back under the
     * same key.
     */
    protected ArrayList<String> savedVarNames = null;

    protected Dialog dialog = null;

    protected Resources resources;
}
