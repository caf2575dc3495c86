/*
 * Edits one state (a condition) as a screen of up to seven argument rows, then returns it packed
 * in a bundle under "scntxt". onCreate builds an ActionState from the saved "tst" bundle or the
 * launching intent and draws it with refreshUi(-1); with neither, the content stays hidden until a
 * state is picked in the help popup and onStateChosen fills it in. onClick sends each button to a
 * picker, a seek bar step, a privacy toggle or live capture, and stores the target row in index so
 * results land in the right field. Cell capture shares cellNames, cellSignals and currentCell
 * between the telephony callbacks and row 0's text. Back or home runs validateAndSave, which
 * copies the widgets into the state with readUiIntoAction before finishWithResult.
 */
package net.ixletro.android.tasker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Row widgets (editTexts, seekBars, spinners and so on) come from HasArgsEdit and are indexed 0 to
 * 6, the same index as the state's argument.
 */
public class StateEdit extends HasArgsEdit {

	/**
	 * The state being edited. It is null until a bundle is loaded or a state is chosen, and
	 * onDestroy clears it, so callers that may run earlier check for null.
	 */
	ActionState action;

	private CheckBox invertCheckbox;
	private ToggleButton grabButton;

	/**
	 * Non-null only while cell monitoring is registered through setCellMonitoring(true). A second
	 * start is refused while it is set.
	 */
	private PhoneStateListenerCommon psListener = null;
	/**
	 * The one registered magnetic listener, if any. setMagneticMonitoring unregisters it before
	 * registering another.
	 */
	private SensorEventListener sensorListener = null;

	/**
	 * Parallel lists: cellSignals.get(i) is the last signal for cellNames.get(i). recordCell and
	 * reloadCellNames always add to both, so the two lengths stay equal.
	 */
	private List<String> cellNames = new ArrayList<String>();
	private List<Integer> cellSignals = new ArrayList<Integer>();

	/**
	 * Signal used for the serving cell on the older telephony path of updateCells. currentCell is
	 * the cell that updateCellDisplay marks with " <".
	 */
	int currentSignal = 0;
	String currentCell = "";

	/**
	 * A uiIndex of -1 redraws every argument row, hides unused rows and rebuilds the conditions.
	 * Any other index redraws only that row, so refreshUi(2) touches only row 2's widgets.
	 */
	private void refreshUi(int uiIndex) {
		int actionCode = action.getCode();
		boolean basic = Settings.isBeginnerMode(prefs);

		getActionBar().setSubtitle(ActionSpec.getStateName(actionCode));

		invertCheckbox.setChecked(action.isInverted());

		int firstArgIndex;
		int lastArgIndex; // exclusive

		if (uiIndex == -1) {
			rebuildConditions(action);
			firstArgIndex = 0;
			lastArgIndex = action.getArgCount();
		} else {
			firstArgIndex = uiIndex;
			lastArgIndex = uiIndex + 1;
		}

		// Each row starts with every widget GONE and turns on only what its argument type needs;
		// all visibilities are applied together near the end of the loop.
		for (int iA = firstArgIndex; iA < lastArgIndex; iA++) {
			int labelVis = View.GONE;
			int textViewVis = View.GONE;
			int editTextVis = View.GONE;
			int chooseVis = View.GONE;
			int checkboxVis = View.GONE;
			int spinnerVis = View.GONE;
			int seekBarVis = View.GONE;
			int editIconVis = View.GONE;
			boolean hintRequired = false;

			// Only a single-row refresh can reach an index past the argument count; such a row
			// keeps all its sub-widgets gone.
			if (iA < action.getArgCount()) {
				argLayouts[iA].setVisibility(View.VISIBLE);
				argLabels[iA].setText(action.getArgLabel(getResources(), iA));
				labelVis = View.VISIBLE;

				// The arg type picks the editor: 0 is an int, 1 a string, 3 a boolean and 5 a
				// bundle, matching the getter used in each case.
				switch (action.getArgType(iA)) {
				case 0: {
					int intVal = 0;
					ActionItem ai = action.getIntArg(iA);
					if (ai.hasValue())
						intVal = ai.getValue();

					// For an int, spinner values take precedence, then a seek bar, then a numeric
					// text field. readUiIntoAction and validateAndSave test in the same order, so
					// each value is read back from the widget it was shown in.
					String[] vals = ActionSpec.getSpinnerValues(resources, actionCode, iA);

					if (vals != null) {
						setSpinnerItems(iA, vals, intVal);
						spinnerVis = View.VISIBLE;
					} else if (ActionSpec.isSeekBar(actionCode, iA)) {
						seekBarVis = View.VISIBLE;
						textViewVis = View.VISIBLE;
						seekBars[iA].setMax(ActionSpec.getMax(actionCode, iA));
						seekBars[iA].setProgress(intVal);
						textViews[iA].setText(ActionSpec.formatValue(resources, actionCode, iA, intVal));
					} else {
						editTextVis = View.VISIBLE;

						editTexts[iA].setLines(1);
						// Numeric entry is capped at 20 characters.
						editTexts[iA].setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
						if (ai.hasValue())
							AppUtil.setEditText(editTexts[iA], Integer.toString(ai.getValue()));
						else editTexts[iA].setText("");
						editTexts[iA].setInputType(InputType.TYPE_CLASS_NUMBER);
						// An optional field gets the hint text, set further down.
						if (!ActionSpec.isIntRequired(actionCode, iA))
							hintRequired = true;
					}
					break;
				}

				case 1: {
					editTextVis = View.VISIBLE;

					String td = ActionSpec.getDataType(actionCode, iA);
					// These data types get a choose button. onClick compares the same type codes
					// to decide which picker opens.
					boolean textLooksLikeData =
								td.equals("cloc") ||
								td.equals("ctit") ||
								td.equals("ccal") ||
								td.equals("ssid") ||
								td.equals("mac") ||
								td.equals("btn") ||
								td.equals("bta") ||
								td.equals("btc") ||
								td.equals("p") ||
								td.equals("sms") ||
								td.equals("prof") ||
								td.equals("m");

					String txtStr = action.getStringArg(iA).getValue();

					int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

					if (textLooksLikeData)
						chooseVis = View.VISIBLE;
					else if (td.equals("var") || td.equals("uvar")) {
						// An empty variable field is prefilled with "%".
						if (txtStr.length() == 0)
							txtStr = "%";
					}

					// Code 7 always gets a choose button; in onClick a row whose type matches none
					// of the listed pickers falls through to the cell history list.
					if (actionCode == 7)
						chooseVis = View.VISIBLE;

					// More than one line adds the multi-line input flag before the maximum line
					// count is applied.
					int lines = ActionSpec.getLines(actionCode, iA);
					if (lines > 1)
						inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
					setArgMaxLines(iA, lines);

					AppUtil.setEditText(editTexts[iA], txtStr);
					editTexts[iA].setInputType(inputType);

					if (!ActionSpec.isStringRequired(actionCode, iA))
						hintRequired = true;

					AppUtil.moveCursorToEnd(editTexts[iA]);
					break;
				}

				case 3: {
					checkboxVis = View.VISIBLE;
					ActionValue av = action.getBoolArg(iA);
					// An unset boolean shows as unchecked.
					checkBoxes[iA].setChecked(av.isSet() ? av.getValue() : false);
					break;
				}

				case 5:
					textViewVis = View.VISIBLE;
					textViews[iA].setText(action.getBundleArg(iA).getSummary());
					// The edit icon, which opens the plugin editor in onClick, appears only on row
					// 0 of plugin states.
					if (ActionSpec.isPlugin(actionCode) && iA == 0)
						editIconVis = View.VISIBLE;
					break;

				default:
					Log.warn("StateEdit", "setUIFromAction: bad arg type");
					break;
				}
			}

			if (editTextVis != View.INVISIBLE)
				editTexts[iA].
					setHint(hintRequired ? StringLoader.getString(this, 131) : "");

			// The variable button follows the text field's visibility, but beginner mode always
			// hides it.
			int varButtonVis = basic ? View.GONE : editTextVis;

			int layoutVis;
			// For code 106, row 0 hides its label and spinner while the row itself stays visible.
			if (actionCode == 106 && iA == 0) {
				labelVis = View.GONE;
				spinnerVis = View.GONE;
				layoutVis = View.VISIBLE;
			} else if (actionCode == 4 && (iA == 3 || iA == 4) && !BluetoothWifiHelper.isSupported(getPackageManager())) {
				layoutVis = View.GONE;
				if (iA == 3)
					checkBoxes[iA].setChecked(true);
				else
					checkBoxes[iA].setChecked(false);
			} else {
				layoutVis = View.VISIBLE;
			}

			// Plugin states show only row 0; the other rows hold the plugin's values without
			// editors.
			if (ActionSpec.isPlugin(actionCode) && iA != 0)
				layoutVis = View.GONE;

			argLabels[iA].setVisibility(labelVis);
			textViews[iA].setVisibility(textViewVis);
			chooseButtons[iA].setVisibility(chooseVis);
			varButtons[iA].setVisibility(varButtonVis);
			editTexts[iA].setVisibility(editTextVis);
			checkBoxes[iA].setVisibility(checkboxVis);
			spinners[iA].setVisibility(spinnerVis);
			seekBars[iA].setVisibility(seekBarVis);
			plusButtons[iA].setVisibility(seekBarVis);
			minusButtons[iA].setVisibility(seekBarVis);
			paramEditIcons[iA].setVisibility(editIconVis);
			// The row layout's visibility is set last and overrides the VISIBLE set when the row
			// was filled.
			argLayouts[iA].setVisibility(layoutVis);

			// Visibility and the privacy icon are refreshed for every row drawn, including
			// single-row refreshes.
			updateArgVisibility(iA);

			setPrivacyIcon(iA, action);
		} // for iA

		// Rows from the argument count up to the seventh are hidden; for example, a state with 3
		// arguments hides rows 3 to 6.
		if (uiIndex == -1) {
			for (int iA = lastArgIndex; iA < 7; iA++)
				argLayouts[iA].setVisibility(View.GONE);

			int v;
			// Only code 165 shows the condition container section.
			if (actionCode == 165) {
				v = View.VISIBLE;
			} else {
				v = View.GONE;
			}
			setContainerVisibility(v);

			updateConditionVisibility();
			setConditionLabel(637);
		}

		// The grab toggle exists only for code 7 (cell capture) and code 106 (magnetic sensor);
		// onClick sends it to one or the other.
		final boolean showGrabButton =
			actionCode == 7 ||
			actionCode == 106;

		AppUtil.setVisible(grabButton, showGrabButton);

		// For code 7 the cell lists are reloaded from row 0's text, so capture and the history
		// icons start from what the field shows.
		if (actionCode == 7)
			reloadCellNames();

	} // refreshUi

	/** @brief show a list picker for <tt>List<String><tt> */
	private void showListPicker(int refID, List<String> items, int emptyMessageId) {
		// An empty list shows the warning emptyMessageId and opens no dialog.
		if (items.size() == 0) {
			AppUtil.showWarning(this, emptyMessageId);
			return;
		}

		// refID tells the shared CellPickListener which picker produced the selection; the target
		// row was already stored in index by onClick.
		ListDialog listDialog = ListDialog.create(this, new CellPickListener(this, refID), refID);
		listDialog.setItems(items).enableFilter().show(this);
	}

	/**
	 * A linear search by exact name. A known cell only gets its signal updated and the method
	 * returns false; an unknown one is appended to both lists and it returns true. With [A]:
	 * recordCell("A", 5) sets A's signal to 5 and returns false, recordCell("B", 3) gives [A, B]
	 * and returns true.
	 */
	private boolean recordCell(String cellString, int signal) {
		boolean ret = false;
		boolean found = false;

		for (int i = 0; i < cellNames.size(); i++) {
			String cell = cellNames.get(i);
			if (cell.equals(cellString)) {
				found = true;
				cellSignals.set(i, signal);
				break;
			}
		}

		if (!found) {
			ret = true;
			cellNames.add(cellString);
			cellSignals.add(signal);
		}

		return ret;
	}

	/**
	 * Static entry point to recordCell for the editor passed in; returns the same new-cell flag.
	 */
	static boolean addCell(StateEdit edit, String cellString, int signal) {
		return edit.recordCell(cellString, signal);
	}

	//------------------------------------------------------

	final void finishWithResult() {
		// Packs the state under "scntxt", the same key onCreate reads from the launching intent,
		// and ends with RESULT_OK. action must be non-null here.
		Intent si = new Intent();

		si.putExtra("scntxt", action.pack(0).getBundle());
		setResult(RESULT_OK, si);
		finish();
	}

	//------------------------------------------------------

	static void updateCells(StateEdit edit) {
		// Merges the phone's current cells into the lists, then rewrites row 0 from them. The
		// newer cell-info API records every cell with a readable id. Otherwise neighbours and then
		// the serving cell are recorded. Each step catches its own NullPointerException, so one
		// failing step does not stop the rest.
		Log.debug("StateEdit", "update cells: start");

		if (PhoneStateListenerCommon.wantAndHaveNewAPI(edit)) {
			Log.debug("StateEdit", "updateCells: use new API");
			boolean newCell = false;
			// Cells whose id is null are skipped; a null list only logs.
			List infos = CellInfoLists.toList(CellInfoHelper.getAllCellInfo(edit));
			if (infos == null) {
				Log.debug("StateEdit", "grabInfoCells: null info list");
			} else {
				Log.debug("StateEdit", "grabInfoCells: " + infos.size() + " cells");
				for (Object info : infos) {
					String cellId = CellInfoHelper.getCellId(info);
					if (cellId != null) {
						int signal = CellInfoHelper.getSignal(info);
						Log.debug("StateEdit", "grabInfoCells: " + cellId + " ss " + signal);
						if (edit.recordCell(cellId, signal))
							newCell = true;
					}
				}
			}
			// One 100 ms vibration per pass, and only if at least one cell was new.
			if (newCell)
				AppUtil.vibrate(edit, 100L, true);
		} else {
			Log.debug("StateEdit", "updateCells: use old API");
			try {
				edit.grabNeighbourCells();
			} catch (NullPointerException npe) {
				Log.debugException("StateEdit", "updateCells:grabNeighbour", npe);
			}
			try {
				Object location = CellInfoHelper.getCellLocation(edit);
				if (location == null) {
					Log.debug("StateEdit", "grabCUrrentCell: null cur cell location");
				} else {
					String cellId = CellInfoHelper.getCellId(location);
					if (cellId == null) {
						Log.error("StateEdit", "grabCurrentCell: unknown cell ID");
					} else {
						Log.debug("StateEdit", "grabCurrentCell: " + cellId + ": " + edit.currentSignal);
						// The serving cell takes currentSignal and becomes currentCell, the one
						// updateCellDisplay marks; the newer path never changes currentCell.
						if (edit.recordCell(cellId, edit.currentSignal))
							AppUtil.vibrate(edit, 100L, true);
						edit.currentCell = cellId;
					}
				}
			} catch (NullPointerException npe) {
				Log.debugException("StateEdit", "updateCells:grabCurrent", npe);
			}
		}

		try {
			edit.updateCellDisplay();
		} catch (NullPointerException npe) {
			Log.debugException("StateEdit", "updateCells:updateDisplay", npe);
		}

		Log.debug("StateEdit", "update cells: done");
	}

	/**
	 * A code of -1 means nothing was chosen: the state is left as it was, but the content is shown
	 * either way.
	 */
	static void onStateChosen(StateEdit edit, int code) {
		if (code != -1) {
			if (edit.action == null)
				edit.action = new ActionState(code);
			else
				edit.action.setCode(code);

			// The menu is rebuilt because the help info item depends on the new state's help key.
			edit.invalidateOptionsMenu();

			// Code 5 shows a tip, and code 165 starts with a new empty condition container.
			if (code == 5)
				DialogHelper.showTip(edit, 648);
			else if (code == 165)
				edit.action.setContainer(new StateContainer(new StateList()));

			edit.refreshUi(-1);
		}
		// Undoes the hiding done in onCreate when no state was supplied.
		edit.findViewById(R.id.content).setVisibility(View.VISIBLE);
	}

	//------------------------------------------------------

	private void setCellMonitoring(boolean flag) {
		final String monitorName = "StateEdit";

		// Without a telephony service only an error is shown, and monitoring stays as it was.
		TelephonyManager tm = (TelephonyManager) ServiceLocator.getService(this, Context.TELEPHONY_SERVICE, "StateEdit", "sspsm");
		if (tm == null)
			AppUtil.showError(this, 1801);
		else {
			if (flag) {
				if (psListener == null) {
					psListener = PhoneStateListenerCommon.getInstance(this);
					if (psListener == null)
						Log.error(monitorName, "no phone state listener");
					else {
						// The lists are seeded from row 0 and row 0 is locked, because
						// updateCellDisplay rewrites that field while capture runs.
						reloadCellNames();
						editTexts[0].setEnabled(false);

						psListener.setHandler(new CellHandler(this));
						int listenEvents;
						// A newer listener instance is given cell-info events, an older one
						// cell-location events; both also get signal strengths.
						if (PhoneStateListenerCommon.isNewInstance(psListener)) {
							Log.debug(monitorName, "is new instance, use cell info");
							listenEvents = PhoneStateListener.LISTEN_CELL_INFO | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
						} else {
							listenEvents = PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
						}
						tm.listen(psListener, listenEvents);
						// Asks for an immediate location update instead of waiting for the next
						// change.
						CellLocation.requestLocationUpdate();
					}
					PhoneListenerRegistry.register(this, monitorName, false, false);
				} else
					Log.error(monitorName, "phone state monitor already started");
			} else if (psListener != null) {
				// Stopping unlocks row 0, removes all events from the listener and drops it, so a
				// later start can register again. It does nothing when not running.
				editTexts[0].setEnabled(true);

				tm.listen(psListener, PhoneStateListener.LISTEN_NONE);
				psListener = null;
				PhoneListenerRegistry.unregister(this, monitorName);
			}
		}
	}

	/**
	 * Rebuilds both lists from row 0's text, with every signal reset to 0 and lengths kept equal.
	 */
	final void reloadCellNames() {
		cellNames.clear();
		cellSignals.clear();

		ActionState.parseCellNames(AppUtil.getText(editTexts[0]), cellNames);

		int max = cellNames.size();
		for (int iC = 0; iC < max; iC++)
			cellSignals.add(0);
	}


	//------------------------------------------------------

	private void setMagneticMonitoring(boolean flag) {
		final String monitorName = "StateEdit";
		// The sensor readout and its frame are hidden first and shown again only when registration
		// succeeds, so a failure or a stop leaves them hidden.
		textViews[0].setVisibility(View.GONE);
		argFrames[0].setVisibility(View.GONE);

		SensorManager sensorManager = (SensorManager) ServiceLocator.getService(this, Context.SENSOR_SERVICE, "StateEdit", "ssmfm");
		if (sensorManager == null)
			Log.error(monitorName, "no sensor manager");
		else {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (sensor == null) {
				Log.error(monitorName, "no sensor");
			} else {
				// Any earlier listener is removed before a new one is added, so at most one is
				// registered; a call with false only removes it.
				if (sensorListener != null) {
					sensorManager.unregisterListener(sensorListener);
					sensorListener = null;
				}

				if (flag) {
					sensorListener = new MagneticListener(this);
					boolean result = sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
					if (result) {
						textViews[0].setVisibility(View.VISIBLE);
						argFrames[0].setVisibility(View.VISIBLE);
					} else {
						Log.warn(monitorName, "no magnetic sensor, or couldn't enable");
						sensorListener = null;
					}
				}
			}
		}
	}

	//------------------------------------------------------

	/** @brief show a list picker for wifi scan results */
	private void showWifiPicker(int refID) {
		// A missing Wi-Fi service or empty scan results show a toast and no dialog.
		WifiManager wm =
			(WifiManager) ServiceLocator.getService(this, Context.WIFI_SERVICE, "StateEdit", "getScanRes");

		List<ScanResult> results = null;

		if (wm == null) {
			Log.error("StateEdit", StringLoader.getString(this, 984));
		} else {
			results = wm.getScanResults();
		}

		if (results == null)
			results = new ArrayList<ScanResult>();

		if (results.size() == 0)
			AppUtil.toast(this, 1555);
		else {
			String[] items = new String[results.size()];

			for (int iR = 0; iR < results.size(); iR++) {
				ScanResult result = results.get(iR);

				// Each entry lists SSID, BSSID, frequency, capabilities and a signal bucket from 0
				// to 9 from calculateSignalLevel(level, 10). WifiPickListener gets the results
				// list, so the chosen position maps back to its ScanResult.
				items[iR] = new StringBuilder().
					append(result.SSID).
					append("\n").append("Mac: ").append(result.BSSID).
					append("\n").append("Frequency: ").append(result.frequency).
					append("\n").append("Cap: ").append(result.capabilities).
					append("\n").append("Signal: " + WifiManager.calculateSignalLevel(result.level, 10)).toString();
			}

			ListDialog listDialog = ListDialog.create(this, new WifiPickListener(this, results, refID), refID);
			listDialog.setItems(items).show(this);
		}
	}

	/** @brief show a list picker for paired devices */
	private void showBluetoothPicker(int refID) {
		String[] items =
			BluetoothWifiHelper.getPairedDeviceNames(true, true);

		// With no paired devices a toast replaces the dialog.
		if (items.length == 0)
			AppUtil.toast(this, 1620);
		else {
			ListDialog listDialog = ListDialog.create(this, new BluetoothPickListener(this, refID), refID);
			listDialog.setItems(items).show(this);
		}
	}

	//------------------------------------------------------

	/** The condition rows (code 165) as the state's container; no rows give an empty one. */
	private StateContainer getContainer() {
		return new StateContainer(buildConditionList());
	}

	/**
	 * The reverse of refreshUi: each argument is read from the widget its type was shown in. A
	 * spinner stores its position, a seek bar its progress, and an empty numeric field 0.
	 */
	private void readUiIntoAction() {
		// copy UI details to action object

		int actionCode = action.getCode();

		action.setInverted(invertCheckbox.isChecked());

		// For code 165 the container is rebuilt from the condition rows.
		if (actionCode == 165) {
			action.setContainer(getContainer());
		}

		for (int iA = 0; iA < action.getArgCount(); iA++) {
			switch (action.getArgType(iA)) {
			case 0: {
				int val = 0;

				String[] items = ActionSpec.getSpinnerValues(resources, actionCode, iA);
				if (items != null)
					val = spinners[iA].getSelectedItemPosition();
				else {
					if (ActionSpec.isSeekBar(actionCode, iA))
						val = seekBars[iA].getProgress();
					else {
						String textStr = AppUtil.getText(editTexts[iA]);
						if (textStr.length() > 0)
							val = (new Integer(textStr)).intValue();
					}
				}
				action.setIntArg(iA, val);
				break;
			}

			case 1: {
				String txt;

				// A "btn" row takes the field's text as it is, while other string rows go through
				// AppUtil.getText.
				if (ActionSpec.getDataType(action.getCode(), iA).equals("btn")) {
					txt = editTexts[iA].getText().toString();
				} else
					txt = AppUtil.getText(editTexts[iA]);

				if (iA == 4 && actionCode == 5) {
					// For code 5 row 4, spaces around ':' are removed, so "a : b" becomes "a:b".
					txt = txt.replaceAll("\\s*:\\s*", ":"); // remove space around ':'
				} else if (actionCode == 7) {
					// strip the current cell indicator " <" and any trailing space
					txt = txt.replace(" <", "").trim();
				}

				action.setStringArg(iA, txt);
				break;
			}

			case 3:
				action.setBoolArg(iA, checkBoxes[iA].isChecked());
				break;

			// Bundle arguments are already stored in the state by onActivityResult, so there is
			// nothing to read.
			case 5:
				break;

			default:
				Log.warn("StateEdit", "onClick: bad arg type");
				break;
			} // switch
		} // for iA

	} // readUiIntoAction


	/**
	 * Runs the checks in a labelled block; a failing check sets ok from the error call's result
	 * and leaves the block. If all pass, the widgets are copied into the state and the screen
	 * finishes with a result. Returns true only when it finished. A NullPointerException anywhere
	 * yields false.
	 */
	private boolean validateAndSave() {
		boolean saved;

		try {
			int actionCode = action.getCode();
			boolean ok;

			checks: {
				// Condition rows are checked first; the argument checks run only if they pass.
				if (hasConditions() && !super.checkConditions(true)) {
					ok = false;
					break checks;
				}

				// For code 5, row 4 is read as calendar specs: an optional leading '!' is dropped
				// and the rest split on '/'. "!Work/Home" gives the parts "Work" and "Home". Parts
				// holding a variable are skipped, and each other part must yield a calendar name
				// and an account id.
				if (actionCode == 5) {
					String calSpecs = AppUtil.getText(editTexts[4]);
					if (!TextUtils.isEmpty(calSpecs)) {

						if (calSpecs.charAt(0) == '!')
							calSpecs = calSpecs.substring(1);

						// Pattern.quote makes the split literal on '/'.
						String[] parts = calSpecs.split(Pattern.quote("/"));

						for (int i = 0; i < parts.length; i++) {
							String part = parts[i].trim();
							if (!VarUtils.containsVariable(part)) {
								String calName = CalendarHelper.getCalendarName(part);
								int accID = CalendarHelper.getAccountId(part);

								Log.debug("StateEdit", "spec *" + i + "* trim *" + part + "* calName *" + calName + "* source *" + accID);

								if (calName == null) {
									ok = AppUtil.showError(this, 1453);
									break checks;
								}

								if (accID == -1) {
									final String msg = StringLoader.getString(this, 527) + " " + part;
									ok = AppUtil.showErrorText(this, msg);
									break checks;
								}

								boolean found = false;
								for (Object calMapName : CalendarHelper.getCalendars(getContentResolver(), accID, true, false).keySet()) {
									if (StringMatcher.matches(calName, (String) calMapName)) {
										found = true;
										break;
									}
								}

								// A calendar missing from the account only shows a message; the
								// checks go on.
								if (!found) {
									final String msg = StringLoader.getString(this, 1933) + " " + part;
									AppUtil.showErrorText(this, msg);
								}
							}
						}
					}
				}

				// Code 4 needs row 3 or row 4 checked, and code 110 needs at least one of rows 0
				// to 3.
				if (actionCode == 4 &&
					!checkBoxes[3].isChecked() &&
					!checkBoxes[4].isChecked())
				{
					ok = AppUtil.showError(this, 464, StringLoader.getString(this, 1906),
						StringLoader.getString(this, 388));
				} else if (actionCode == 110 &&
							!checkBoxes[0].isChecked() &&
							!checkBoxes[1].isChecked() &&
							!checkBoxes[2].isChecked() &&
							!checkBoxes[3].isChecked()) {
					ok = AppUtil.showError(this, 383);
				} else {
					for (int iA = 0; iA < action.getArgCount(); iA++) {
						String label = AppUtil.getText(argLabels[iA]) + " ";

						TextView edit = editTexts[iA];
						switch (action.getArgType(iA)) {
						case 0: {
							int val;

							if (ActionSpec.isSeekBar(actionCode, iA)) {
								val = seekBars[iA].getProgress();
							} else {
								// Spinner values skip the range check because the spinner offers
								// only valid positions.
								if (ActionSpec.getSpinnerValues(resources, actionCode, iA) != null)
									break;

								// An empty int is an error only when required; an optional empty
								// one counts as 0 and is still range-checked.
								if (edit.length() == 0) {
									if (ActionSpec.isIntRequired(actionCode, iA)) {
										ok = AppUtil.showError(this, 914, label);
										break checks;
									}
									val = 0;
								} else
									val = new Integer(AppUtil.getText(edit));
							}

							int maxVal = ActionSpec.getMax(actionCode, iA);
							int minVal = ActionSpec.getMin(actionCode, iA);
							// The range is inclusive: with min 0 and max 100, 150 fails and the
							// message ends with "(0-100)".
							if (val < minVal || val > maxVal) {
								ok = AppUtil.showErrorText(this, label +
								                     StringLoader.getString(this, 1502) +
													 " (" + minVal + "-" + maxVal + ")");
								break checks;
							}
							break;
						}

						case 1: {
							String text = AppUtil.getText(edit);

							// field empty?
							if (edit.length() == 0) {
								// field required and empty?
								if (ActionSpec.isStringRequired(actionCode, iA)) {
									ok = AppUtil.showError(this, 679, label);
									break checks;
								}
							} else if (actionCode == 7 && !ActionState.parseCellNames(text, null)) {
								ok = AppUtil.showError(this, 469);
								break checks;
							}

							// Every string, even an empty optional one, goes through the variable
							// check.
							if (VarUtils.hasBadVariable(text)) {
								ok = AppUtil.showError(this, 724, label);
								break checks;
							}

							break;
						}

						case 3:
							break;

						case 5:
							if (!action.getBundleArg(iA).isValid()) {
								ok = AppUtil.showError(this, 1814);
								break checks;
							}
							break;

						default:
							Log.warn("StateEdit", "validateUIValues: bad arg type");
							break;
						}
					} // loop

					// For these codes the seek bar in the first row of the pair must not exceed
					// the second: rows 0 and 1, or rows 1 and 2 for code 106. With 30 and 20 the
					// save is refused.
					if (actionCode == 140 ||
							actionCode == 145 ||
							actionCode == 103 ||
							actionCode == 104 ||
							actionCode == 106 ||
							actionCode == 185 ||
							actionCode == 180) {
						int from;
						int to;

						if (actionCode == 106) {
							from = 1;
							to = 2;
						} else {
							from = 0;
							to = 1;
						}

						if (seekBars[from].getProgress() > seekBars[to].getProgress())
							ok = AppUtil.showError(this, 774);
						else
							ok = true;
					} else
						ok = true;
				}
			}

			if (ok) {
				readUiIntoAction();

				// For code 4 with row 5 off and Bluetooth on, a bonded device must match the
				// state; otherwise a confirm dialog is shown and the method returns false without
				// finishing, leaving the next step to BluetoothDeviceListener.
				if (action != null && action.getCode() == 4) {
					ActionValue actionValue = action.getBoolArg(5);

					if (actionValue != null && !actionValue.getValue()) {
						BluetoothAdapter ba = BluetoothWifiHelper.getAdapter(this);
						if (ba != null && ba.isEnabled()) {
							boolean found = false;
							for (BluetoothDevice dev : ba.getBondedDevices()) {
								if (action.matchesDevice(this, dev)) {
									found = true;
									break;
								}
							}

							if (!found) {
								BluetoothDeviceListener dl = new BluetoothDeviceListener(this);
								ServiceLocator.showConfirm(this, 225, StringLoader.getString(this, 1101), dl);
								return false;
							}
						}
					}
				}

				finishWithResult();
				saved = true;
			} else
				saved = false;
		} catch (NullPointerException npe) {
			Log.debug("StateEdit", "saveAndExit: npe");
			saved = false;
		}

		return saved;
	}

	/**
	 * Row 4's text, used as the calendar spec when listing locations and titles.
	 */
	private String getSpecText() {
		return AppUtil.getText(editTexts[4]);
	}

	/**
	 * Renders one line per cell, "name / signal", with " <" after currentCell. Cells [A, B] with
	 * signals [0, -80] and current B give "A / 0" and "B / -80 <" on two lines; readUiIntoAction
	 * removes the " <" marker again.
	 */
	final void updateCellDisplay() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cellNames.size(); i++) {
			String cellName = cellNames.get(i);
			int signal = cellSignals.get(i);
			if (i > 0)
				sb.append("\n");
			sb.append(cellName).append(" / ").append(signal);
			if (cellName.equals(currentCell))
				sb.append(" <");
		}
		AppUtil.setEditText(editTexts[0], sb.toString());
	}

	/**
	 * Records each neighbouring cell that has an id, and vibrates once if any was new.
	 */
	final void grabNeighbourCells() {
		TelephonyManager tm =
			(TelephonyManager) ServiceLocator.getService(this, Context.TELEPHONY_SERVICE, "StateEdit", "gn");

		boolean newCell = false;
		Log.debug("StateEdit", "grabNeighbourCells");
		List<NeighboringCellInfo> cells = tm.getNeighboringCellInfo();
		if (!AppUtil.isEmptyCollection(cells)) {
			for (NeighboringCellInfo cellInfo : cells) {
				String area = CellInfoHelper.getNeighbourId(cellInfo);
				if (area != null) {
					Log.debug("StateEdit", "grabNeighbourCells: " + area);
					boolean addedCell = recordCell(area, CellInfoHelper.getNeighbourSignal(cellInfo));
					if (addedCell)
						newCell = true;
				}
			}
		}

		if (newCell)
			AppUtil.vibrate(this, 100L, true);
	}


	//--------- Activity: Implement base class abstract methods ----------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set up through setupActivity before any view lookup below.
		super.setupActivity(savedInstanceState, R.layout.stateedit);

		setRemoveHints(true, 888, 883);
		setTitle(StringLoader.getString(this, 337));

		invertCheckbox = findViewById(R.id.invert_checkbox);

		setupArgLayouts(7, showPrivacyIcons ? 49131 : 16363);
		// Plus, minus, checkbox, privacy and edit-icon clicks of all seven rows go to onClick.
		for (int i = 0; i < 7; i++) {
			plusButtons[i].setOnClickListener(this);
			minusButtons[i].setOnClickListener(this);
			checkBoxes[i].setOnClickListener(this);
			if (showPrivacyIcons)
				privacyButtons[i].setOnClickListener(this);
			paramEditIcons[i].setOnClickListener(this);
		}

		grabButton = findViewById(R.id.button_grab);
		grabButton.setOnClickListener(this);

		bindConditionViews();

		AppUtil.setViewTip(this, R.id.word_invert, 1780);

		// After recreation the saved "tst" bundle takes precedence over the intent's "scntxt"
		// extra.
		Bundle contextBundle =
			savedInstanceState == null ?
				getIntent().getBundleExtra("scntxt") :
				savedInstanceState.getBundle("tst");

		// With no state on a fresh start, the content is hidden and the picker popup opens;
		// onStateChosen shows the content again.
		if (contextBundle == null) {
			if (savedInstanceState == null) {
				findViewById(R.id.content).setVisibility(View.INVISIBLE);
				showHelpPopup();
			}
		} else {
			action = new ActionState(new BundleWrapper(contextBundle));
			refreshUi(-1);
			if (action.getCode() == 7)
				DialogHelper.showTip(this, 1554);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBarHelper.addItem(this, 8, 1694, menu);
		// The info item is added only when the state has a help key, which onOptionsItemSelected
		// relies on for item 7777.
		if (action != null && action.getHelpKey() != null)
			ActionBarHelper.addInfoItem(this, 7777, menu);
		return super.createOptionsMenu(menu, 1311, 662);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// References are dropped after the base class is destroyed; no method that uses them
		// should run afterwards.
		psListener = null;
		sensorListener = null;
		grabButton = null;
		invertCheckbox = null;
		cellNames = null;
		cellSignals = null;
		action = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a state, Back leaves only when validateAndSave succeeds; otherwise the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && action != null) {
			// A failed save keeps the screen open by consuming the key.
			if (!validateAndSave())
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean done = true;
		switch (item.getItemId()) {
		// Item 6 leaves without saving, while home saves and finishes only if validation passes.
		case 6:
			finish();
			break;

		case 8:
			showHelpPopup();
			break;

		case 7777:
			HTMLView.show(this, helpFileName("sh", action.getHelpKey()), -1, DocAnchorStyle.Inform);
			break;

		case android.R.id.home:
			validateAndSave();
			break;

		default:
			done = handleOptionsItem(item, "help/sh_index.html", "activity_stateedit.html");
			break;
		}

		return done;
	}

	@Override
	public void onPause() {
		super.onPause();

		if (action != null) {
			int actionCode = action.getCode();
			// Stops whichever capture matches the state's code, and the toggle is reset so it
			// matches the stopped state on return.
			if (actionCode == 7) {
				setCellMonitoring(false);
			} else if (actionCode == 106) {
				setMagneticMonitoring(false);
			}
		}

		grabButton.setChecked(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Unsaved widget values are copied into the state first, so they survive recreation under
		// "tst".
		if (action != null) {
			readUiIntoAction();
			outState.putBundle("tst", action.pack(0).getBundle());
		}
	}

	//-------- OnClickListener

	@Override
	public void onClick(View v) {
		// The condition section handles its own views first; only views it does not handle reach
		// the grab button and row checks.
		if (super.handleConditions(v, action)) {
			if (conditionVarButton.equals(v)) {
				showVariableList(1295, false, action, null);
			}
		} else if (grabButton.equals(v)) {
			if (action.getCode() == 106)
				setMagneticMonitoring(grabButton.isChecked());
			else {
				try {
					setCellMonitoring(grabButton.isChecked());
				} catch (SecurityException se) {
					// A SecurityException while starting cell capture shows its message and turns
					// the toggle back off.
					AppUtil.showErrorText(this, se.getMessage());
					grabButton.setChecked(false);
				}
			}
		} else {
			for (int iB = 0; iB < 7; iB++) {
				if (showPrivacyIcons && v == privacyButtons[iB]) {
					// Toggles the row's privacy and redraws only that row.
					action.getArg(iB).setPrivacy(ActionSetter.toggle(action.getPrivacy(iB)));
					refreshUi(iB);
				} else if (v == paramEditIcons[iB]) {
					// The plugin editor always works on row 0's bundle; onActivityResult handles
					// request code 1.
					index = 0;
					Intent cwIntent = ConditionIntents.createEditIntent(
						this,
						ActionKind.Condition,
						action.getBundleArg(0),
						action.getCode(),
						null);
					if (cwIntent != null)
						startActivityForResult(cwIntent, 1);
				} else if (v == plusButtons[iB]) {
					// A plus or minus step changes progress by 1, then onProgressChanged is called
					// with fromUser true so the value label updates as for a drag.
					seekBars[iB].incrementProgressBy(1);
					onProgressChanged(seekBars[iB], seekBars[iB].getProgress(), true);
				} else if (v == minusButtons[iB]) {
					seekBars[iB].incrementProgressBy(-1);
					onProgressChanged(seekBars[iB], seekBars[iB].getProgress(), true);
				} else if (v == chooseButtons[iB]) {
					// The field gets focus first, and index records the row that the picker's
					// result belongs to.
					editTexts[iB].requestFocus();

					String code = ActionSpec.getDataType(action.getCode(), iB);
					if (code.equals("cloc")) {
						// index records which row the picker result belongs to.
						index = iB;
						showListPicker(234, CalendarHelper.getLocations(getContentResolver(), getSpecText()), 151);
					} else if (code.equals("m")) {
						showDataPicker(new MonitorPickListener(this, iB), getDataSource());
					} else if (code.equals("prof")) {
						showVariablePicker(iB, true);
					} else if (code.equals("btn")) {
						index = iB;
						showBluetoothPicker(1058);
					} else if (code.equals("bta")) {
						index = iB;
						showBluetoothPicker(487);
					} else if (code.equals("btc")) {
						index = iB;

						ListDialog listDialog = ListDialog.create(this, new BtcPickListener(this), 856);
						listDialog.setItems(BluetoothWifiHelper.getDeviceClassNames(getResources())).show(this);
					} else if (code.equals("ssid")) {
						index = iB;
						showWifiPicker(1888);
					} else if (code.equals("mac")) {
						index = iB;
						showWifiPicker(1877);
					} else if (code.equals("p") || code.equals("sms")) {
						ContactPicker.pick(this, editTexts[iB], true);
						index = iB;
					} else if (code.equals("ctit")) {
						index = iB;
						showListPicker(1669, CalendarHelper.getTitles(getContentResolver(), getSpecText()), 151);
					} else if (action.getCode() == 7) {
						index = iB;
						List<String> cellStrings = MonitorService.getCellHistory();
						if (cellStrings.size() == 0)
							AppUtil.toast(this, 1764);
						else {
							List<Integer> icons = new ArrayList<Integer>();
							for (String cellString : cellStrings) {
								// History entries are split on whitespace and the second token
								// taken as the cell spec. An entry gets the accept icon when that
								// cell is already in cellNames, otherwise the cancel icon.
								String[] specBits = cellString.split("\\s+");
								String cellSpec = specBits[1];
								int iconId =
									IconResolver.resolveAttr(this,
										cellNames.contains(cellSpec) ?
											R.attr.iconAccept :
											R.attr.iconCancel);

								icons.add(iconId);
							}

							ListDialog listDialog =
								ListDialog.create(this, new TaskPickListener(this), 896);
							listDialog.setIconItems(getResources(), cellStrings, icons).show(this);
						}
					} else if (code.equals("ccal")) {
						index = iB;
						List<String> calNames = AppUtil.toList(CalendarHelper.getCalendars(getContentResolver(), -1, true, true).keySet());
						showListPicker(1870, calNames, 114);
					}
				} else if (v == varButtons[iB]) {
					editTexts[iB].requestFocus();
					showVariableList(1121, false, action, null);
				} else if (v == checkBoxes[iB] && action.getCode() == 4 && iB == 4 && checkBoxes[iB].isChecked()) {
					DialogHelper.showTipOnce(this, 1, 1465, 1);
				}
			}
		} // else
	}


	//---------- OnProgressChangeListener

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// if the edit field has the focus, take it away
		View view = this.findFocusedEditText(action);
		if (isConditionView(view))
			view.clearFocus();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user changes are handled; programmatic progress changes, such as those made by
		// refreshUi, return at once.
		if (fromUser)
			seekBar.requestFocus();
		else
			return;

		// Finds the row owning the bar and rewrites its label with formatValue for the state's
		// code.
		for (int i = 0; i < 7; i++) {
			if (seekBar.equals(seekBars[i])) {
				textViews[i].setText(ActionSpec.formatValue(
					resources,
					action.getCode(),
					i,
					seekBar.getProgress()));
				return;
			}
		}
	}

	//------ OnActivityResultListener

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (ContactPicker.isPickRequest(requestCode)) {
			// The contact is written into the row stored in index when the picker was
			// opened.
			if (!ContactPicker.handleResult(requestCode, resultCode, data, getContentResolver(), editTexts[index], 2, false))
				AppUtil.showWarning(this, 1756);
		} else if (requestCode == 1) {
			// Row 0 holds the edited bundle. Rows 2 and 1 are refreshed too, because apply
			// can change them.
			index = 0;
			if (resultCode == RESULT_OK) {
				// A missing bundle is ignored and an invalid one shows an error; a valid one
				// replaces row 0's bundle and is applied to the state before the rows are redrawn.
				Bundle bundle = ConditionIntents.getResultBundle(data);
				if (bundle != null) {
					if (ConditionIntents.isValid(bundle)) {
						action.setBundleArg(0, bundle);
						ConditionIntents.apply(action, action.getCode(), ActionKind.Condition);
						refreshUi(index);
						refreshUi(2);
						refreshUi(1);
					} else
						AppUtil.showError(this, 477);
				}
			} else if (resultCode == RESULT_CANCELED) {
				Log.debug("StateEdit", "Cancelled");
			} else Log.debug("StateEdit", "R: " + resultCode);
		}
	}

	/**
	 * The scroll view is hidden while the popup is open; the popup's dismiss and cancel listeners
	 * receive it. The current code is preselected, and the popup is kept in dialog.
	 */
	private void showHelpPopup() {
		final View scrollView = findViewById(R.id.content_scroller);
		ConditionPopup popup = new ConditionPopup(this);
		if (action != null)
			popup.setSelected(action.getCode());
		popup.setCloseOnPick(true);
		popup.setOnDismissListener(new PopupDismissListener(this, scrollView, popup));
		popup.setOnCancelListener(new PopupCancelListener(this, scrollView));
		scrollView.setVisibility(View.INVISIBLE);
		popup.show();
		dialog = popup;
	}

} // class StateEdit
