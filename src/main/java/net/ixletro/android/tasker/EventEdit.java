/*
 * Activity that edits one event's code, priority, abort flag and up to five arguments, and returns
 * the result packed under "scntxt". onCreate restores the event from the intent or saved state, or
 * opens the event chooser when there is none. refreshUi turns each argument's type into visible
 * widgets, and saveAndExit checks those widgets before saveFieldsToEvent copies them back and
 * exitWithResult finishes. For code 3000, hardware keys drive accelerometer recording: a held key
 * starts or stops listening, and each later press stores the reading that onSensorChanged last
 * saved. The recording is written into string argument 1. The code depends on the shared
 * taskEvent, the per-axis sample lists, sensorState and the inherited index field that remembers
 * which row a picker is filling.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the accelerometer for recording, and to argument spinners so that a selection can
 * re-lay-out the rows that depend on it.
 */
public class EventEdit extends HasArgsEdit implements SensorEventListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Latest accelerometer reading, overwritten by every onSensorChanged call; rebuildConditions
     * copies these values into the sample lists, while onKeyDown uses its own locals of the same
     * names.
     */
    private float lastX, lastY, lastZ;
    
    private Spinner prioritySpinner;
    private CheckBox abortCheckBox;
    private LinearLayout abortLayout, priorityLayout;

    /**
     * Parallel lists of Float samples, one list per axis, where the same position in each is one
     * reading; created when listening starts and set to null once a recording is turned into text
     * or the activity is destroyed.
     */
    private List xValues, yValues, zValues;

    /**
     * STATE_IDLE means registered but still waiting for a usable first reading, STATE_COLLECTING
     * means samples are being taken on key presses, and STATE_STOPPED means no listener is
     * registered.
     */
    private final static int STATE_IDLE = 0, STATE_COLLECTING = 2, STATE_STOPPED = 3;
    
    /**
     * Starts stopped, so onPause has nothing to unregister and the first held key in onKeyDown
     * starts listening rather than stopping it.
     */
    private int sensorState = STATE_STOPPED;

    /**
     * Event being edited; stays null until a code is chosen in the dialog or a bundle is restored,
     * and most handlers read it without a null check.
     */
    EventData taskEvent;
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
    
    
    /**
     * With argNo -1, redraws the priority and abort rows, every argument row, hides the unused
     * rows up to five and rebuilds the options menu; with any other value, only that row is
     * redrawn. The priority row appears only outside beginner mode, for codes with a priority
     * other than 448, and the abort row also needs canAbort.
     */
    private void refreshUi(int argNo)
    {
        int code = taskEvent.getCode();
        getActionBar().setSubtitle(taskEvent.getName());

        int priVisibility = View.GONE;
        int abortVisibility = View.GONE;
        boolean beginner = Settings.isBeginnerMode(prefs);

        if (!beginner && EventTypes.hasPriority(code) && code != 448)
        {
            priVisibility = View.VISIBLE;
            prioritySpinner.setSelection(taskEvent.getPriority(), true);
            if (EventTypes.canAbort(code))
            {
                abortCheckBox.setChecked(taskEvent.isAbort());
                abortVisibility = View.VISIBLE;
            }
        }
        priorityLayout.setVisibility(priVisibility);
        abortLayout.setVisibility(abortVisibility);

        // Half-open row range: argNo 2 gives start 2 and end 3; -1 with three arguments gives 0 to
        // 3, and the loop counter then carries on to 3 and 4 at the hiding loop below.
        int start, end;
        if (argNo == -1)
        {
            start = 0;
            end = taskEvent.getArgCount();
        }
        else
        {
            start = argNo;
            end = argNo + 1;
        }

        int i = start;
        for (; i < end; i++)
        {
            // Every widget starts hidden and each type case switches on only the ones it uses, so
            // a row whose argument type changed loses the widgets left from before.
            int chooseVis = View.GONE;
            int varVis = View.GONE;
            int spinnerVis = View.GONE;
            int valueVis = View.GONE;
            int labelVis = View.GONE;
            int pluginVis = View.GONE;
            int appVis = View.GONE;
            int editVis = View.GONE;

            // A single-row refresh past the argument count leaves all of that row's widgets
            // hidden.
            if (i < taskEvent.getArgCount())
            {
                argLabels[i].setText(taskEvent.getArgLabel(getResources(), i));

                switch (taskEvent.getArgType(i))
                {
                case 0:
                {
                    // An integer argument is a spinner when EventTypes gives an array id for it;
                    // otherwise it is a numeric field of at most 10 characters.
                    int arrayId = EventTypes.getSpinnerArray(code, i);
                    ActionItem intArg = taskEvent.getIntArg(i);

                    if (arrayId != -1)
                    {
                        int selected = intArg.getValue();
                        // accelerometer event: unset spinner args default to the third entry
                        if (!intArg.hasValue() && code == 3001 && (i == 1 || i == 2))
                            selected = 2;

                        setSpinnerItemsFromArray(i, arrayId, selected);
                        spinnerVis = View.VISIBLE;
                        labelVis = View.VISIBLE;
                        break;
                    }

                    editTexts[i].setLines(1);
                    editTexts[i].setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

                    if (intArg.isVariable())
                        editTexts[i].setText(intArg.getVariable());
                    else if (intArg.hasValue())
                    {
                        // For code 8 argument 1, a stored -1 is shown as an empty field;
                        // saveFieldsToEvent turns an empty field for that argument back into -1,
                        // so the value survives an edit.
                        if (code == 8 && i == 1 && intArg.getValue() == -1)
                            editTexts[i].setText("");
                        else
                            editTexts[i].setText(intArg.getValueString());
                    }
                    else
                    {
                        int defaultValue = EventTypes.getDefaultInt(code, i);
                        // Integer.MIN_VALUE from getDefaultInt means there is no default, so the
                        // field starts empty.
                        if (defaultValue == Integer.MIN_VALUE)
                            editTexts[i].setText("");
                        else
                            editTexts[i].setText(String.valueOf(defaultValue));
                    }

                    // The hint for optional fields is string 131; mandatory integer fields get no
                    // hint here.
                    if (!EventTypes.isIntMandatory(code, i))
                        editTexts[i].setHint(StringLoader.getString(this, 131));

                    editTexts[i].setInputType(InputType.TYPE_CLASS_NUMBER);
                    editVis = View.VISIBLE;
                    labelVis = View.VISIBLE;
                    break;
                }
                case 1:
                {
                    String type = EventTypes.getStringArgType(code, i);
                    String text = taskEvent.getStringArg(i).getValue();
                    int lines = 2;
                    // The listed types get plain text, and all others text with word capitals.
                    int inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | ((type.equals("p") || type.equals("sms") ||
                                                type.equals("var") || type.equals("uvar") ||
                                                type.equals("f") || type.equals("t")) ? InputType.TYPE_CLASS_TEXT :
                                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

                    // The variable button is kept off for code 3000 and for category 30.
                    if (code != 3000 && EventTypes.getCategory(code) != 30)
                        varVis = View.VISIBLE;

                    // Accelerometer-spec fields are not focusable and are filled by the key-driven
                    // recording in onKeyDown. The screen keeps from rotating while the device is
                    // moved.
                    if (type.equals("acc"))
                    {
                        editTexts[i].setFocusable(false);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                        editTexts[i].setHint(StringLoader.getString(this, 615));
                        lines = 7;
                    }
                    else
                    {
                        editTexts[i].setFocusable(true);
                        if (type.equals("p") || type.equals("sms") || type.equals("f"))
                            chooseVis = View.VISIBLE;

                        boolean optional = !EventTypes.isStringMandatory(code, i);
                        editTexts[i].setHint(optional ? StringLoader.getString(this, 131) : "");

                        // An empty variable-name field is prefilled with "%", which saveAndExit
                        // later checks with looksLikeVariable for codes 3050 and 3060.
                        if ((type.equals("var") || type.equals("uvar")) && text.length() == 0)
                            text = "%";
                    }

                    // lines is always at least 2, so every string field gets the multi-line flag:
                    // seven lines for "acc" fields and two for all others.
                    editTexts[i].setInputType(lines > 1 ? InputType.TYPE_TEXT_FLAG_MULTI_LINE | inputType : inputType);
                    setArgMaxLines(i, lines);
                    editTexts[i].setText(text);
                    labelVis = View.VISIBLE;
                    editVis = View.VISIBLE;
                    break;
                }
                case 2:
                {
                    // An app argument shows its label and icon once set; the themed context-app
                    // icon is used when it is unset or its icon lookup returns null.
                    AppArg app = taskEvent.getAppArg(i);
                    Drawable icon;
                    if (app.isSet())
                    {
                        valueVis = View.VISIBLE;
                        textViews[i].setText(app.getLabel());
                        icon = app.getIcon(getPackageManager());
                    }
                    else
                        icon = null;

                    if (icon == null)
                        icons[i].setImageResource(IconResolver.resolveAttr(this, R.attr.iconContextApp));
                    else
                        icons[i].setImageDrawable(icon);

                    appVis = View.VISIBLE;
                    labelVis = View.VISIBLE;
                    break;
                }
                // A bundle argument shows its summary; for plugin codes the edit icon appears only
                // on row 0, the row that onClick's plugin branch configures.
                case 5:
                    textViews[i].setText(taskEvent.getBundleArg(i).getSummary());
                    valueVis = View.VISIBLE;
                    if (EventTypes.isPlugin(code) && i == 0)
                        pluginVis = View.VISIBLE;
                    labelVis = View.VISIBLE;
                    break;
                default:
                    Log.warn("EventEdit", "setUIFromEvent: bad arg type");
                    labelVis = View.VISIBLE;
                    break;
                }
            }

            // Plugin events show only row 0. For code 447, row 2 is hidden while spinner 0 sits at
            // position 2 or later, and onItemSelected redraws row 2 so this follows the spinner.
            int rowVis = EventTypes.isPlugin(code) && i != 0 ? View.GONE :
                         code == 447 && i == 2 && spinners[0].getSelectedItemPosition() > 1 ? View.GONE : View.VISIBLE;

            // Beginner mode hides the variable button whatever the argument type.
            if (beginner)
                varVis = View.GONE;

            chooseButtons[i].setVisibility(chooseVis);
            argLabels[i].setVisibility(labelVis);
            editTexts[i].setVisibility(editVis);
            varButtons[i].setVisibility(varVis);
            iconFrames[i].setVisibility(appVis);
            textViews[i].setVisibility(valueVis);
            spinners[i].setVisibility(spinnerVis);
            argLayouts[i].setVisibility(rowVis);
            cropButtons[i].setVisibility(View.GONE);
            paramEditIcons[i].setVisibility(pluginVis);
            // Privacy icons and the base class's own visibility rules are applied after the row's
            // widgets are set.
            setPrivacyIcon(i, taskEvent);
            updateArgVisibility(i);
        }

        if (argNo == -1)
        {
            // i carries on from end, so rows from the argument count up to the fifth are hidden
            // after a full refresh.
            for (; i < 5; i++)
                argLayouts[i].setVisibility(View.GONE);
        }

        if (argNo == -1)
            invalidateOptionsMenu();
    }

    /**
     * Opens the Settings screen by way of removeConditionLayouts, always with 1 and 1 as the "tno"
     * and "flags" extras.
     */
    static void openSettings(EventEdit edit, int tno, int flags)
    {
        edit.removeConditionLayouts(1, 1);
    }

    /**
     * Called with the code picked in the event dialog. -1 changes nothing and returns true.
     * Otherwise the event is created or recoded; an event with no arguments, no summary and no
     * priority is returned at once and false is returned because the editor has finished. In every
     * other case the full UI is redrawn.
     */
    static boolean selectEventCode(EventEdit edit, int code)
    {
        boolean keepOpen = true;

        if (code != -1)
        {
            if (edit.taskEvent == null)
                edit.taskEvent = new EventData(code);
            else
                edit.taskEvent.setCode(code);

            edit.invalidateOptionsMenu();

            // nothing to configure: return straight away
            if (edit.taskEvent.getArgCount() == 0 && EventTypes.getSummary(code) == null && !EventTypes.hasPriority(code))
            {
                keepOpen = false;
                edit.exitWithResult();
            }
            else
            {
                edit.refreshUi(-1);
                // For codes 3000 and 3001, note 225/1910 is shown while the "accMax" preference
                // has never been stored.
                if ((code == 3001 || code == 3000) && !edit.prefs.contains("accMax"))
                    ServiceLocator.showNote(edit, 225, 1910);
            }
        }

        return keepOpen;
    }
    
    /**
     * true registers at the fastest rate, creates fresh sample lists and enters STATE_IDLE; false
     * enters STATE_STOPPED and unregisters. A missing sensor service, a missing accelerometer or a
     * failed registration shows an error and leaves sensorState and the lists unchanged.
     */
    private void setSensorListening(boolean startNotStop)
    {
        final SensorManager sm = (SensorManager)ServiceLocator.getService(this,
                Context.SENSOR_SERVICE, "EventEdit", "sss");
        if (sm == null) 
            AppUtil.showError(this, 1458);
        else
        {
            final Sensor accelSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelSensor == null)
                AppUtil.showError(this, 745, 
                        StringLoader.getString(this, 792));
            else
            {
                if (startNotStop) {
                    
                    if (!sm.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_FASTEST))
                        AppUtil.showError(this, 745, 
                                StringLoader.getString(this, 792));
                    else {
                        xValues = new ArrayList();
                        yValues = new ArrayList();
                        zValues = new ArrayList();
                        sensorState = STATE_IDLE;
                    }
                }
                else {
                    sensorState = STATE_STOPPED;
                    sm.unregisterListener(this);
                }
            }
        }
    }
    
    
    
    /**
     * Vibrates for 50 ms and appends the latest reading to all three lists together, keeping them
     * the same length; the lists must exist, which holds while listening is active.
     */
    private void rebuildConditions()
    {
        AppUtil.vibrate(this, 50L, false);
        
        xValues.add(Float.valueOf(lastX));
        yValues.add(Float.valueOf(lastY));
        zValues.add(Float.valueOf(lastZ));
    }

    /**
     * Checks the arguments in order and stops at the first failing one, then copies the fields and
     * finishes. Returns true only when the activity has finished with a result; a failed check,
     * the accessibility prompt or a NullPointerException, which is caught and logged, all return
     * false so the caller keeps the screen open.
     */
    private boolean saveAndExit()
    {
        try
        {
            int code = taskEvent.getCode();
            boolean ok = true;
            boolean failed = false;

            for (int i = 0; !failed && i < taskEvent.getArgCount(); i++)
            {
                String label = AppUtil.getText(argLabels[i]) + " ";
                String text = AppUtil.getText(editTexts[i]);

                switch (taskEvent.getArgType(i))
                {
                case 0:
                    // Spinner-backed integers need no checks. An empty optional field counts as 0
                    // and is still range-checked: with min 1 and max 10 it fails with "(1-10)".
                    // Text that does not parse skips the range check and is later stored as a
                    // variable.
                    if (EventTypes.getSpinnerArray(code, i) == -1)
                    {
                        Integer value;
                        if (text.length() == 0)
                        {
                            if (EventTypes.isIntMandatory(code, i))
                            {
                                // ok takes whatever showError returns, while failed ends the loop;
                                // this break only leaves the switch.
                                ok = AppUtil.showError(this, 914, label);
                                failed = true;
                                break;
                            }
                            value = 0;
                        }
                        else
                            value = AppUtil.parseInteger(text);

                        if (value != null)
                        {
                            int max = EventTypes.getMaxInt(code, i);
                            int min = EventTypes.getMinInt(code, i);
                            if (value.intValue() < min || value.intValue() > max)
                            {
                                ok = AppUtil.showErrorText(this, label + StringLoader.getString(this, 1502) + " (" + min + "-" + max + ")");
                                failed = true;
                            }
                        }
                    }
                    break;
                case 1:
                    // An empty string fails when it is mandatory, or for code 3050 when field 0
                    // holds variable token 75.
                    if (text.length() == 0 &&
                        (EventTypes.isStringMandatory(code, i) ||
                         code == 3050 && AppUtil.getText(editTexts[0]).equals(VarUtils.getToken(75))))
                    {
                        AppUtil.showError(this, 962, label);
                        ok = false;
                        failed = true;
                    }
                    else if (code == 3000 &&
                             !EventTypes.parseAccelSpec(AppUtil.getText(editTexts[1]), new ArrayList(), new ArrayList(), new ArrayList()))
                    {
                        AppUtil.showError(this, 834);
                        ok = false;
                        failed = true;
                    }
                    else if (VarUtils.hasBadVariable(text))
                    {
                        AppUtil.showError(this, 724, label);
                        ok = false;
                        failed = true;
                    }
                    break;
                case 5:
                    if (!taskEvent.getBundleArg(i).isValid())
                    {
                        ok = AppUtil.showError(this, 1814);
                        failed = true;
                    }
                    break;
                default:
                    break;
                }
            }

            if (!failed)
            {
                String first = AppUtil.getText(editTexts[0]);
                if ((code == 3050 || code == 3060) && VarUtils.looksLikeVariable(first) && !VarUtils.isVariableName(first))
                {
                    AppUtil.showError(this, 1263);
                    ok = false;
                }
            }

            if (ok)
            {
                // Fields are copied into the event before the accessibility check, so even when
                // the confirm dialog opens instead of exiting, the event already holds the edits.
                saveFieldsToEvent();
                if (taskEvent != null && EventTypes.needsAccessibility(taskEvent.getCode()) && !MyAccessibilityService.isRunning())
                    confirmDialog();
                else
                {
                    exitWithResult();
                    return true;
                }
            }
        }
        catch (NullPointerException e)
        {
            Log.debug("EventEdit", "saveAndExit: npe");
        }

        return false;
    }

    /**
     * The result uses the same "scntxt" key that onCreate reads from its intent, so a result can
     * be fed back to reopen this editor.
     */
    final void exitWithResult()
    {
        Intent intent = new Intent();
        intent.putExtra("scntxt", taskEvent.pack(0).getBundle());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Priority and abort are saved only while their rows are shown, so a hidden row leaves the
     * stored values alone. Integer arguments take the spinner position, -1 or 0 for an empty
     * field, or the parsed number. Text that does not parse is stored as a variable, and
     * Integer.MAX_VALUE then skips setIntArg; a typed 2147483647 takes the same path and leaves
     * the stored number unchanged.
     */
    private void saveFieldsToEvent()
    {
        if (priorityLayout.getVisibility() == View.VISIBLE)
            taskEvent.setPriority(prioritySpinner.getSelectedItemPosition());
        if (abortLayout.getVisibility() == View.VISIBLE)
            taskEvent.setAbort(abortCheckBox.isChecked());

        int code = taskEvent.getCode();

        for (int i = 0; i < taskEvent.getArgCount(); i++)
        {
            String text = AppUtil.getText(editTexts[i]);

            switch (taskEvent.getArgType(i))
            {
            case 0:
            {
                int value;
                if (EventTypes.getSpinnerArray(code, i) != -1)
                    value = spinners[i].getSelectedItemPosition();
                else if (text.length() == 0)
                    value = (code == 8 && i == 1) ? -1 : 0;
                else
                {
                    Integer parsed = AppUtil.parseInteger(text);
                    if (parsed == null)
                    {
                        // not a number: store as variable
                        taskEvent.getIntArg(i).setVariable(text);
                        value = Integer.MAX_VALUE;
                    }
                    else
                        value = parsed;
                }

                if (value != Integer.MAX_VALUE)
                    taskEvent.setIntArg(i, value);
                break;
            }
            case 1:
                taskEvent.setStringArg(i, text);
                break;
            case 2:
                // An app argument that was never chosen is stored with empty package and class
                // names and "*" as its label.
                if (!taskEvent.getAppArg(i).isSet())
                    taskEvent.setAppArg(i, "", "", "*");
                break;
            // Bundle arguments are already on the event, set in onActivityResult.
            case 5:
                break;
            default:
                Log.warn("EventEdit", "edit: setEventFromUI: bad arg type");
                break;
            }
        }
    }

    
    
    
    /* -------------------------------- events --------------------------------- */
    
    @Override
    public void onClick(View v)
    {
        // Compares the clicked view with each row's widgets; the row number i tells which argument
        // the click belongs to.
        for (int i = 0; i < 10; i++)
        {
            if (showPrivacyIcons && v == privacyButtons[i])
            {
                // Privacy is toggled on the argument itself, then only that row is redrawn to
                // update its icon.
                taskEvent.getArg(i).setPrivacy(ActionSetter.toggle(taskEvent.getPrivacy(i)));
                refreshUi(i);
            }
            else
            if (v == paramEditIcons[i])
            {
                // The plugin edit icon configures bundle argument 0 and sets index to 0; the reply
                // comes back as request code 1 in onActivityResult.
                index = 0;
                
                Intent confIntent = ConditionIntents.createEditIntent(this, ActionKind.Event, taskEvent.getBundleArg(0), taskEvent.getCode(), 
                        null);
                    if (confIntent != null)
                        startActivityForResult(confIntent, 1);
            }
            else
            if(v == chooseButtons[i])
            {
                editTexts[i].requestFocus();
                
                String type = EventTypes.getStringArgType(taskEvent.getCode(), i);
                if (type.equals("p") || type.equals("sms"))
                {
                    // index records the row, because onActivityResult writes the picked contact
                    // into editTexts[index].
                    ContactPicker.pick(this, editTexts[i], true);
                    index = i;
                }
                else
                if(type.equals("acc"))
                {
                    AppUtil.toast(this, 615);
                }
                else
                if(type.equals("f"))
                    startFileSelect(i, PickerType.File, null);
            }
            else
            if(v == varButtons[i])
            {
                editTexts[i].requestFocus();
                
                // Row 0 of codes 3050 and 3060 opens the variable list under title 1295; every
                // other row uses 1121.
                if((taskEvent.getCode() == 3050 || taskEvent.getCode() == 3060) && i == 0)
                    showVariableList(1295, false, taskEvent, null);
                else
                    showVariableList(1121, false, taskEvent, null);
            }
            else
            if (v == icons[i])
            {
                if (taskEvent.getArgType(i) == 2)
                {
                    // index records the row for the app chooser reply, request code 6; the chooser
                    // flag is true only for code 2000.
                    index = i;
                    startActivityForResult(AppSelect.createIntent(true, false, false, false, taskEvent.getCode() == 2000, false, null, null), 6);
                }
            }
        }   
    }

    /**
     * Starts the Settings activity with compType and compCode as the "tno" and "flags" extras.
     */
    private void removeConditionLayouts(int compType, int compCode)
    {
        Intent intent = new Intent(this, Settings.class);
        intent.putExtra("tno", compType);
        intent.putExtra("flags", compCode);
        startActivity(intent);
    }
    
    /**
     * Home saves and exits when the checks pass, 8 reopens the event chooser, 7777 shows the
     * event's help page, 564 opens settings or the FeatureGate dialog, and 6 cancels with no
     * result data.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem mi)
    {
        boolean r = true;

        switch(mi.getItemId())
        {
        case android.R.id.home:
            saveAndExit();
            break;
        case 8:
            showOptionsDialog();
            break;
        case 7777:
            HTMLView.show(this, helpFileName("eh", taskEvent.getHelpKey()), -1, DocAnchorStyle.Inform);
            break;
        case 564:
            if (!FeatureGate.isEnabled(this))
            {
                FeatureGate.createDialog(this, new HelpCallback(this)).show(this);
            }
            else
            {
                final int compTypeNotifier = 1;
                final int compCodeNotifier = 1;
                removeConditionLayouts(compTypeNotifier, compCodeNotifier);
            }
            break;
        case 6:
            setResult(RESULT_CANCELED, null);
            finish();
            break;
        default:
            r = handleOptionsItem(mi, "help/eh_index.html", "activity_eventedit.html");
        }
        
        return r;
    }

    /**
     * Preselects the current code and opens its category, or shows the category list when no event
     * exists yet. The content scroller is hidden while the dialog is up and is handed to the
     * dismiss and cancel handlers; the dialog is also kept in the inherited dialog field.
     */
    private void showOptionsDialog()
    {
        final View content = findViewById(R.id.content_scroller);
        
        final EventDialog dialog = new EventDialog(this);
        if (taskEvent != null)
            dialog.preselect(taskEvent.getCode());
        
        if (taskEvent == null)
            dialog.showCategories(true);
        else
            dialog.openCategory(false, EventTypes.getCategory(taskEvent.getCode()));
        
        dialog.setOnDismissListener(new DismissHandler(this, dialog, content));
        
        dialog.setOnCancelListener(new CancelHandler(this, content));
        
        content.setVisibility(View.INVISIBLE);
        
        dialog.show();
        
        this.dialog = dialog;
    }
    
    /**
     * Back saves, and stays on this screen when saving fails. For code 3000 the listed keys are
     * consumed: a fresh press (repeat 0) stores a sample while collecting. The first auto-repeat
     * of a held key (repeat 1) starts listening when stopped and otherwise stops it and converts
     * the samples. Back with a null event only logs and falls through to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
         if(keyCode == KeyEvent.KEYCODE_BACK && taskEvent != null)
        {
            final boolean success = saveAndExit();
            if (!success)
                return true; // stay here if saving failed
        }
         else
        if (taskEvent == null)
            Log.warn("EventEdit", "onKeyDown: null tEvent");
        else
        if (event == null)
            Log.warn("EventEdit", "onKeyDown: null event");
        else
        if (taskEvent.getCode() == 3000 && (keyCode == KeyEvent.KEYCODE_CAMERA     || keyCode == KeyEvent.KEYCODE_CALL ||
                                                                                        keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH ||
                                                                                        keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP))
        {
            if (event.getRepeatCount() == 0)
            {
                // on a press, record the current sample
                if (sensorState == STATE_COLLECTING)
                    rebuildConditions();
            }
            else
            if (event.getRepeatCount() == 1)
            {
                // on a held press, stop gathering and store the samples unless
                // two consecutive ones are too alike; if not gathering, start

                if (sensorState != STATE_STOPPED)
                {
                    AppUtil.vibrate(this, 50L, false);
                    setSensorListening(false);
                    StringBuilder sb = new StringBuilder(1024);
                    int i = 0;
                    boolean motion = false;
                    
                    // Threshold comes from "accMR", default 3.5. With samples (1,9,2) then (2,8,3)
                    // every axis moves by 1, below 3.5, so the recording is rejected; (1,9,2) then
                    // (6,8,3) passes because x moves 5. Each kept sample becomes "x, y, z" with
                    // two decimals, joined by ",\n".
                    float threshold = prefs.getFloat("accMR", 3.5f), x, y, z, lastX = 0.0f, lastY = 0.0f, lastZ = 0.0f;
                    while (i < xValues.size()) 
                    {
                        x = (Float)xValues.get(i);
                        y = (Float)yValues.get(i);
                        z = (Float)zValues.get(i);

                        float xDelta = 0.0f, yDelta = 0.0f, zDelta = 0.0f;
                        if (i > 0) {
                            xDelta = Math.abs(x - lastX);
                            yDelta = Math.abs(y - lastY);
                            zDelta = Math.abs(z - lastZ);
                        }
                        
                        if (i != 0 && xDelta < threshold && yDelta < threshold && zDelta < threshold)
                        {
                            motion = true;
                            break;
                        }
                        
                        if (i > 0) sb.append(",\n");
                        sb.append(AppUtil.formatFloat(((Float)xValues.get(i)).floatValue(), 2)).append(", ").append(AppUtil.formatFloat(((Float)yValues.get(i)).floatValue(), 2)).append(", ").append(AppUtil.formatFloat(((Float)zValues.get(i)).floatValue(), 2));
                        
                        lastX = x;
                        lastY = y;
                        lastZ = z;
                        i++;
                    }
                    // A held key before any usable reading, still in STATE_IDLE, reaches here with
                    // empty lists: the toast reports 0 and argument 1 becomes an empty string.
                    if (motion)
                        AppUtil.showError(this, 897);
                    else {
                                                
                        // Text longer than 1024 characters shows error 1166 and is not stored;
                        // otherwise the sample count goes in the toast and the text goes into
                        // argument 1 and its field.
                        if (sb.length() > 1024)
                            AppUtil.showError(this, 1166);
                        else {
                            AppUtil.toast(this, 732, i);
                            taskEvent.setStringArg(1, sb.toString());
                            editTexts[1].setText(sb.toString());
                        }
                    }
                        
                    // The lists are dropped in every outcome of stopping; the next start creates
                    // new ones.
                    xValues = yValues = zValues = null;
                }
                else {
                    setSensorListening(true);
                }
            }   
            
            return true;
        }
            
       return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Drops view, sample-list and event references once the activity is destroyed.
        prioritySpinner = null;
        abortCheckBox = null;
        abortLayout = priorityLayout = null;

        xValues = yValues = zValues = null;
        taskEvent = null;
    }

    
    @Override
    protected void onPause()
    {
        // Leaving the screen unregisters the sensor; samples taken so far stay in the lists, but
        // the next held key starts a new recording with fresh lists.
        if (sensorState != STATE_STOPPED)
            setSensorListening(false);
        
        super.onPause();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle b)
    {
        super.onSaveInstanceState(b);
        
        if(taskEvent != null)
        {
            // Copies the on-screen fields into the event first, so unsaved edits survive
            // recreation under "tevt", the key onCreate reads when restoring.
            saveFieldsToEvent();
            b.putBundle("tevt", taskEvent.pack(0).getBundle());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m)
    {
        // Item 8, the event chooser, is always added; help appears only when the event has a help
        // key, and item 564 only for codes 3000 and 3001.
        ActionBarHelper.addItem(this, 8, 1287, m);
        if (taskEvent != null)
        {
            if (taskEvent.getHelpKey() != null)
                ActionBarHelper.addInfoItem(this, 7777, m);
            
            final int eventCode = taskEvent.getCode();
            
            if (eventCode == 3000 || eventCode == 3001)
                ActionBarHelper.addIconItem(this, 564, m, 1639, R.attr.iconPrefsAB);
        }
        
        return super.createOptionsMenu(m, 1311, 918);
    }
    
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        // Any spinner selection arrives here; only code 447 reacts, redrawing row 2 because its
        // visibility depends on spinner 0.
        switch (taskEvent.getCode())
        {
            case 447:
                refreshUi(2);
                break;
            default:
        }
    }
    
    @Override
    public void onNothingSelected(AdapterView parent)
    {
    }
    
    
    
    /* -------------------------- sensor callbacks ----------------------------- */
    
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Stores each reading unconditionally. In STATE_IDLE, the first reading with all three
        // axes nonzero becomes the first sample and switches to STATE_COLLECTING; later samples
        // are taken only on key presses.
        lastX = event.values[0];
        lastY = event.values[1];
        lastZ = event.values[2];
        
        if (sensorState == STATE_IDLE &&
             lastX != 0 && lastY != 0 && lastZ != 0)
        {
            AppUtil.toast(this, 47);
            rebuildConditions();
            sensorState = STATE_COLLECTING;
        }
    }
    
    @Override
    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {}

    @Override
    public void onStartTrackingTouch(SeekBar sb) {}
    
    @Override
    public void onStopTrackingTouch(SeekBar sb) {}
    
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
  
        // Contact results go into the row saved in index; a failed result shows warning 1756.
        if(ContactPicker.isPickRequest(requestCode))
        {
            if (!ContactPicker.handleResult(requestCode, resultCode, data, getContentResolver(), editTexts[index], 
                    2, false))
                AppUtil.showWarning(this, 1756);
        }
        else if (requestCode == 1)
        {
            // Request 1 is the plugin editor; a valid bundle replaces argument 0 and is applied to
            // the event before rows 0, 2 and 1 are redrawn, index being 0 here.
            index = 0;
            
            if (resultCode == RESULT_OK)
            {
                Bundle b = ConditionIntents.getResultBundle(data);
                if(b != null)
                {
                    if (ConditionIntents.isValid(b))
                    {
                        taskEvent.setBundleArg(0, b);
                        ConditionIntents.apply(taskEvent, taskEvent.getCode(), ActionKind.Event);
                        refreshUi(index);
                        refreshUi(2);
                        refreshUi(1);
                    }
                    else
                        AppUtil.showError(this, 477);
                }
            }
            else if (resultCode == RESULT_CANCELED)
            {
                Log.debug("EventEdit", "Cancelled");
            }
            else {
                Log.debug("EventEdit", "R: " + resultCode);
            }
        }
        else if (requestCode == 7)
        {
            if (resultCode == RESULT_OK)
            {
                // Request 7 passes the chosen path on together with the string type of the row in
                // index.
                setPathArg(data.getExtras().getString("path"),
                        EventTypes.getStringArgType(taskEvent.getCode(), index));
            }
        }
        else if (requestCode == 6 && resultCode == RESULT_OK)
        {
            final ShortcutResult sr = new ShortcutResult(
                    new BundleWrapper(
                            data.getBundleExtra("ssc")));
            
            // An app-chooser result of type 0 clears the argument; any other type stores package,
            // class and label. Codes 2000 and 461 then ask about the accessibility service when it
            // is not running.
            if (sr.getType() == 0)
            {
                taskEvent.getAppArg(index).clear();
            }
            else
                taskEvent.setAppArg(index,
                    sr.getPackage(),
                    sr.getClassName(),
                    sr.getLabel());

            refreshUi(index);

            int eventcode = taskEvent.getCode();
            if (eventcode == 2000 || eventcode == 461)
            {
                if (!MyAccessibilityService.isRunning())
                    confirmDialog();
            }
        }
    }
    
    
    /**
     * Asks for confirmation with message 1353 for code 2000 and 1270 for every other code.
     */
    private void confirmDialog()
    {
        DialogBuilder.create(this, new ConfirmCallback(this), 44,
                    StringLoader.getString(this, taskEvent.getCode() == 2000 ? 1353 : 1270),
                    R.string.button_label_ok,
                    R.string.button_label_no,
                    -1, 0).show(this);
    }

    /**
     * Sets up the layout, five argument rows and the priority spinner before loading the event. A
     * fresh start reads the intent's "scntxt" bundle and opens the chooser when there is none; a
     * restore reads "tevt" and opens nothing when it is missing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.setupActivity(savedInstanceState, R.layout.eventedit);

        
        setTitle(StringLoader.getString(this, 800));
        
        priorityLayout = findViewById(R.id.pri_layout);
        abortLayout = findViewById(R.id.abort_layout);

        setupArgLayouts(5, showPrivacyIcons ? 40527 : 7759);
        
        for (int i = 0; i < 5; i++)
        {
            paramEditIcons[i].setOnClickListener(this);
            
            if (showPrivacyIcons)
                privacyButtons[i].setOnClickListener(this);
        }

        abortCheckBox = findViewById(R.id.abort_checkbox);
        
        prioritySpinner = findViewById(R.id.priority_spinner);
        prioritySpinner.setAdapter(AppUtil.getArrayAdapter(this, 77));
        
        AppUtil.setViewText(this, R.id.priority_label, 667);
        
        AppUtil.setViewText(this, R.id.abort_label, 1653);
        
        Bundle b;
        
        if(savedInstanceState == null)
        {
            b = getIntent().getBundleExtra ("scntxt");
        }
        else {
            b = savedInstanceState.getBundle("tevt");
        }

        if(b == null)
        {
            if(savedInstanceState == null)
                showOptionsDialog(); // new eventdialog
        }
        else {
            
            taskEvent = new EventData(new BundleWrapper(b));
            refreshUi(-1);
        }

        boolean showWarning = true;

        if (taskEvent != null)
        {
            final int category = EventTypes.getCategory(taskEvent.getCode());
            
            // The general warning is skipped when the category-999 showTipOnce call returns true.
            if (category == 999)
                showWarning = !DialogHelper.showTipOnce(this, 1, 1713, 1);
        }

        if (showWarning)
            DialogHelper.showTipOnce(this, 0, 1294, 2);
        
        // Spinner listeners are attached last, after the rows and spinners have been filled.
        super.setSpinnerListeners(this, 5);
    }
}
