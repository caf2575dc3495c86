/*
 * Edits one action. The screen shows up to ten argument rows, and the widgets in each row depend
 * on the action code and that argument's type. On confirm, the values go back into the Action, are
 * checked, and are then either returned to the caller or run at once. onCreate builds the Action
 * from the launch extras or the restored bundle, and updateUi(-1) lays out every row. Clicks,
 * spinner selections, seek bars and text watchers then redraw single rows through updateUi(argNo).
 * Pickers report back through onActivityResult by RC_ request code, and they write into the row
 * held in the inherited index field, so index must be set before each picker starts.
 * confirmAndSave runs validateInput, then readUiIntoAction, then executeOrReturn. launchMode
 * decides whether the action is returned (None) or executed, and it also controls how onPause and
 * onUserLeaveHint end the screen.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * The row widget arrays inherited from HasArgsEdit (editTexts, spinners, seekBars, argLayouts and
 * the rest) are indexed by argument number. onCreate builds ten rows, and updateUi hides every row
 * from the action's arg count up to ten.
 */
public class ActionEdit
   extends HasArgsEdit
   implements TextWatcher, AdapterView.OnItemSelectedListener, ListChangeListener
{
   static final String STAG = "ActionEdit";

   /**
    * The RC_ values are request codes for startActivityForResult, and onActivityResult branches on
    * them. The MENU_ITEM_ values are matched in onOptionsItemSelected. DEFAULT_ACTION_LIMIT is
    * only the starting value of actionLimit; onCreate overwrites it from the "noa" extra.
    */
   final static int
      RC_CROP             = 3,
      RC_FILE_SELECT_ICON = 4,
      RC_ACTION_EDIT      = 5,
      RC_TASKERAPP_LAUNCH = 6,
      RC_FILE_SELECT      = 7,
      RC_TTS_ENGINE       = 50,
      RC_PLUGIN_EDIT      = 51,
      RC_RINGTONE_PICK    = 52,
      RC_IMAGE_SELECT_BG  = 53,
      RC_IMAGE_SELECT     = 55,
      RC_SCRIPT_IMPORT    = 56,
      RC_INSTALL_TTS      = 57,
      RC_IMAGE_SELECT_ICON = 58,
      RC_HELP             = 59,
      RC_SCENE_ELEMENT    = 60,

      MENU_ITEM_OPTIONS = 8,
      MENU_ITEM_QUIT    = 6,
      MENU_ITEM_INFO    = 7777,

      DEFAULT_ACTION_LIMIT = 99;

   /**
    * Keys for the scene name and its element list. onCreate reads them from savedState when the
    * name key is present; onSaveInstanceState writes them when sceneName is set.
    */
   final String
      SAVED_STATE_KEY_AED_SCENENAME     = "sc",
      SAVED_STATE_KEY_AED_SCENEELEMENTS = "el";

   /**
    * Engine list from the CHECK_TTS_DATA activity query. It is static, so it is queried once by
    * hasTtsEngines and then shared by every instance until onDestroy sets it to null.
    */
   static List ttsEngines = null;
   /**
    * Voice names taken from the voice-check result in onActivityResult. It is kept in the saved
    * state under "ttsv" and offered in the voice chooser.
    */
   private static ArrayList ttsVoices = null;
   /**
    * Selected voice position, saved as "ttse". It goes back to -1 whenever the engine chooser is
    * opened again.
    */
   static int ttsVoiceIndex = -1;
   /**
    * Package of the chosen engine. The RC_TTS_ENGINE branch compares it to decide whether a failed
    * voice check still counts as a pass.
    */
   String ttsEnginePackage;
   private CheckBox continueOnErrorCheckbox;
   private LinearLayout continueOnErrorLayout;
   EditText labelEdit;
   private CheckBox labelCheckbox;
   private LinearLayout labelLayout;
   /**
    * Handles touch, drag and scroll for the list builder. It is initialised at the end of onCreate
    * and released in onDestroy.
    */
   ListBuilderHelper listBuilderHelper;
   MyScrollView contentScroller;
   private LinearLayout listBuilderLayout;
   ListView listBuilder;
   private ImageButton newButton;
   /**
    * The action being edited. It stays null until one is built from extras or picked in the action
    * dialog, and most methods dereference it without a check.
    */
   Action action;
   /**
    * Position of the action in its list, read from the "actioncode" extra, with -1 when absent.
    * updateUi shows it one-based in the subtitle, validation for code 135 compares against it, and
    * it is returned with the result.
    */
   private int actionIndex;
   /**
    * The launch extras on a fresh start, or the bundle stored under "savedState" after a restore.
    * onSaveInstanceState writes the packed action into it so a restore can rebuild the edit.
    */
   private Bundle savedState;
   /**
    * Opened lazily by getSelectedCamera. It is released and set to null on pause and when the
    * camera spinner changes, so the next lookup opens the newly selected camera.
    */
   private Camera camera = null;
   /**
    * The running script test started from the crop button for code 129. It is non-null only while
    * that test runs, and stopScript or onPause clear it.
    */
   private ScriptRunner scriptRunner = null;
   /**
    * Name of the scene being edited by the caller, if any. Lookups for this name use sceneElements
    * instead of the data source, so elements not yet saved can still be chosen.
    */
   private String sceneName = null;
   /**
    * Elements of sceneName, each stored as "name::dvd::type". The type part must name an
    * ElementType constant, because it is passed to ElementType.valueOf.
    */
   private ArrayList sceneElements = null;
   /**
    * Extra names from the "dsn" extra. Scene-element validation treats an element name found here
    * as known even when the data source lacks it.
    */
   private ArrayList dataSourceNames = null;
   /**
    * Set by onUserLeaveHint in execute modes. onPause then ends the editing session instead of
    * leaving it open in the background.
    */
   private boolean leftWhileEditing = false;
   /**
    * Stream volume captured before a volume seek bar first changed the live volume. The value -1
    * means nothing is saved, so there is nothing to restore.
    */
   private int savedStreamVolume = -1;
   LaunchMode launchMode = LaunchMode.None;
   /**
    * Labels already used by other actions, from the "lbl" extra. They are used for the label
    * chooser of code 135 and for the duplicate-label check of code 300.
    */
   private List existingLabels = null;
   /**
    * The label the action had when editing began. Keeping its own unchanged label does not count
    * as a duplicate in validateInput.
    */
   private String initialLabel = null;
   /**
    * Upper bound, exclusive, for the target index that validateInput accepts for code 135 in
    * spinner position 0.
    */
   private int actionLimit = DEFAULT_ACTION_LIMIT;

   /**
    * Sets up or tears down the list builder for the current action. It must run after action is
    * assigned, because it reads the action's list model, and it ends by syncing the list's
    * visibility.
    */
   final void setupListBuilder()
   {
      if (isListBuilderShown())
      {
         // Chooses the heading text for the list area: one string for action code 551 and another
         // for every other list-building action.
         AppUtil.setViewText(this, R.id.list_builder_label,
            (action != null && action.getCode() == 551) ? 1045 : 895);
         action.setListStyle(this, ListStyle.Standard);
         action.getListModel().setMode(ListMode.Single);

         ListModel listModel = action.getListModel();
         // Only code 551 lets the user select a row; other list-building actions show their items
         // with ListMode.None.
         listModel.setMode(action.getCode() == 551 ? ListMode.Single : ListMode.None);

         // The adapter comes from the model, so list edits made through the model (add, remove,
         // move) show up after refresh in onListChanged.
         listBuilder.setAdapter(listModel.createAdapter(this, listBuilderHelper,
            ListAction.Build, null));

         // The helper must be attached after the adapter is set, because its drag and selection
         // handling works on the adapter's rows.
         listBuilderHelper.attachTo(this, listBuilder);

         ((ListBuilderAdapter) listBuilder.getAdapter()).setListener(new AdapterListener(this));

         // the list sits inside a scroll view
         contentScroller.setNestingWorkaround(true);
      }
      else
         contentScroller.setNestingWorkaround(false);

      updateListVisibility();
   }

   /**
    * Common follow-up after any change to the list model, called from addListItem and
    * onListChange. It refreshes the model, resizes or hides the list, and redraws rows that depend
    * on the list.
    */
   final void onListChanged()
   {
      action.getListModel().refresh();

      updateListVisibility();
      refreshDependentRows();
   }

   /**
    * Setting the field to null after release makes getSelectedCamera open a camera again instead
    * of returning the released one.
    */
   private void releaseCamera()
   {
      if (camera != null) {
         camera.release();
         camera = null;
      }
   }

   /**
    * Spinner 0 holds the facing choice: position 0 maps to the back camera and any other position
    * to the front camera. The opened camera is cached in the field and reused until releaseCamera.
    * When no camera index exists for the facing, nothing is opened and null is returned, so every
    * caller checks for null.
    */
   private Camera getSelectedCamera()
   {
      if (camera == null) {
         Log.debug(STAG, "get selected cam");
         int cpos = getSpinnerSelection(0);
         int cid = CameraProxy.getCameraIndex(cpos != 0 ?
               Camera.CameraInfo.CAMERA_FACING_FRONT :
               Camera.CameraInfo.CAMERA_FACING_BACK);
         if (cid == -1)
            Log.warn(STAG, "couldn't get cam index for tasker index " + cpos);
         else
            camera = CameraProxy.open(cid, STAG, "getSelectedCamera");
         Log.debug(STAG, "get sel done");
      }
      else
         Log.debug(STAG, "return existing cam");
      return camera;
   }

   /**
    * Stops a running script test and shows the test button again. onClick hides that button while
    * the script runs so a second run cannot start.
    */
   final void stopScript()
   {
      Log.debug(STAG, "stop JSI");
      if (scriptRunner == null)
         Log.warn(STAG, "stopJSI: null");
      else
      {
         scriptRunner._stop();
         scriptRunner = null;
      }

      cropButtons[0].setVisibility(View.VISIBLE);
   }

   /**
    * True when spinner 0 of code 133 is at a flag position. This decides whether arg 1 or arg 2 is
    * shown, and whether the int check is skipped.
    */
   private boolean isFlagSelected()
   {
      return ActionArgs.isFlagPosition(getSpinnerSelection(0));
   }

   /**
    * ttsEngines must already be filled, which handleArgPicker ensures by calling hasTtsEngines
    * first. Each engine is listed by its application label, and an empty label is replaced by a
    * lower-cased placeholder in angle brackets so every list item has text.
    */
   private void showTtsEngineChooser()
   {
      String[] items = new String[ttsEngines.size()];

      for (int i = 0; i < items.length; i++)
      {
         items[i] = getPackageManager().getApplicationLabel(
            ((ResolveInfo) ttsEngines.get(i)).activityInfo.applicationInfo).toString();
         if (TextUtils.isEmpty(items[i]))
            items[i] = "<" + StringLoader.getString(this, 32).toLowerCase() + ">";
      }

      ListDialog.create(this, new GroupPickListener(this), 1103).setItems(items).show(this);
   }

   /**
    * Returns arg 0's text, unless that text starts with "%" while a scene is being edited. In that
    * case the edited scene's name is returned. For example, "%target" with sceneName "Main" gives
    * "Main", so element lookups resolve against the open scene.
    */
   private String getEditedValue()
   {
      String editString = AppUtil.getText(editTexts[0]);
      return (editString.startsWith("%") && sceneName != null) ? sceneName : editString;
   }

   /**
    * The content is hidden while the dialog is up; onActionPicked shows it again unless the action
    * is saved at once.
    */
   private void showActionDialog()
   {
      ActionDialog actionDialog = new ActionDialog(this);

      // Cleared before a new dialog is shown; it is an inherited flag.
      deferConfirm = false;

      // With no action yet, the dialog opens unfiltered. Otherwise the current code is preselected
      // and the dialog opens in that code's category. The second argument tells the dialog whether
      // the screen runs in an execute mode.
      if (action == null)
         actionDialog.configure(true, launchMode != LaunchMode.None);
      else
      {
         actionDialog.selectAction(action.getCode());
         actionDialog.configureWithCategory(false,
            launchMode != LaunchMode.None,
            ActionArgs.getCategory(action.getCode()));
      }

      // The dismiss listener passes the pick to onActionPicked, which shows the content again. The
      // cancel listener handles backing out.
      actionDialog.setOnDismissListener(new DismissListener(this, actionDialog));
      actionDialog.setOnCancelListener(new CancelListener(this));

      // The rows are hidden, not removed, so their layout is kept while the dialog covers the
      // screen.
      contentScroller.setVisibility(View.INVISIBLE);
      actionDialog.show();

      // Stored in the inherited dialog field so the base class can reach the open dialog.
      dialog = actionDialog;
   }

   /**
    * Finds which argument row owns the given EditText by comparing it with the first getArgCount
    * entries of editTexts. It returns -1 when there is no action, the view is null, or the view is
    * not one of those rows.
    */
   static int argIndexOf(ActionEdit edit, EditText text)
   {
      if (edit.action != null && text != null)
      {
         for (int a = 0; a < edit.action.getArgCount(); a++)
         {
            if (text.equals(edit.editTexts[a]))
               return a;
         }
      }
      return -1;
   }

   private List getListForName(String name)
   {
      return getListForNameAndAction(name, action.getCode());
   }

   /**
    * Lists element names of the named scene. With ac equal to -1 every element is returned;
    * otherwise only elements whose type lists ac among its action codes. For the edited scene the
    * names come from sceneElements: "Title::dvd::T" adds "Title" when T's codes contain ac. For
    * any other scene the data source answers, and a scene it does not know gives a new empty list.
    */
   private List getListForNameAndAction(String name, int ac)
   {
      List lv;

      if (sceneName != null && sceneName.equals(name))
      {
         lv = new ArrayList();
         for (String es : (ArrayList<String>) sceneElements)
         {
            String[] se = es.split("::dvd::");
            if (ac == -1)
               lv.add(se[0]);
            else
            {
               int[] codes = SceneElement.getActionCodes(ElementType.valueOf(se[1]));
               for (int code : codes)
               {
                  if (code == ac)
                  {
                     lv.add(se[0]);
                     break;
                  }
               }
            }
         }
      }
      else
      {
         TaskSource tds = getDataSource();
         lv = tds.hasScene(name) ?
            tds.getElementNames(name, ac) :
            new ArrayList();
      }
      return lv;
   }

   /**
    * Sets index so the pick listener writes back to argNo. An empty collection with a real message
    * id shows that warning instead of a dialog; with -1 an empty dialog opens. Only objects whose
    * class is exactly ArrayList or LinkedList go to the List overload. Every other collection is
    * cast to Set, as with the calendar keySet, so callers must pass one of those list classes or a
    * Set.
    */
   private void showCollectionChooser(int argNo, int titleId, Collection items, int emptyMessageId)
   {
      index = argNo;

      if (items.size() == 0 && emptyMessageId != -1)
         AppUtil.showWarning(this, emptyMessageId);
      else
      {
         ListDialog cld = ListDialog.create(this,
            new CollectionPickListener(this, argNo), titleId);

         if (items.getClass() == List.class ||
             items.getClass() == ArrayList.class ||
             items.getClass() == LinkedList.class)
            cld.setItems((List) items);
         else
            cld.setItems((Set) items);

         cld.show(this);
      }
   }

   private void showArrayChooser(int argNo, int titleId, String[] items, int emptyMessageId)
   {
      showArrayChooserWithOptions(argNo, titleId, items, emptyMessageId, false);
   }

   /**
    * Same contract as showCollectionChooser but for arrays. useWideLayout makes the dialog wide,
    * which only the script file list requests.
    */
   private void showArrayChooserWithOptions(int argNo, int titleId, String[] items, int emptyMessageId, boolean useWideLayout)
   {
      index = argNo;

      if (items.length == 0 && emptyMessageId != -1)
      {
         AppUtil.showWarning(this, emptyMessageId);
      }
      else
      {
         ListDialog builder = ListDialog.create(this,
               new ArrayPickListener(this, argNo), titleId);

         builder.setItems(items);
         if (useWideLayout)
            builder.setWide();

         builder.show(this);
      }
   }

   /**
    * Starts a nested ActionEdit for one list item. It runs in LaunchMode.None with a limit of one
    * action, and the result comes back as RC_ACTION_EDIT. An existing action is packed under
    * "aci", and onCreate prefers that bundle over the "actionindex" code. A code of 1000 or more
    * whose plugin is not installed shows an error, and nothing is started.
    */
   static void startNestedEdit(ActionEdit edit, int code, Action oldAction)
   {
      Intent intent = new Intent(edit, ActionEdit.class);
      intent.putExtra("raf", LaunchMode.None.toString());
      intent.putExtra("actionindex", code);
      intent.putExtra("noa", 1);

      if (oldAction != null)
      {
         if (oldAction.getCode() >= 1000 && !ConditionIntents.isInstalled(ActionKind.Action, oldAction.getCode()))
         {
            AppUtil.showError(edit, 1307);
            return;
         }

         intent.putExtra("aci", oldAction.pack(0).getBundle());
      }

      edit.startActivityForResult(intent, RC_ACTION_EDIT);
   }

   /**
    * Saving records the stream volume only when none is saved yet, so repeated seek bar moves keep
    * the first value. For example, with the stream at 7 and the user dragging to 3 and then 5, 7
    * stays saved; a restore puts 7 back and resets the field to -1. Codes with no volume stream,
    * or no audio service, do nothing.
    */
   private void saveOrRestoreVolume(boolean save, int actionCode)
   {
      int stream = ActionArgs.getVolumeStream(actionCode);
      if (stream == -1) return;
      AudioManager audio = (AudioManager) ServiceLocator.getService(this, Context.AUDIO_SERVICE,
            STAG, "saveRestoreStream");
      if (audio == null) return;
      if (save)
      {
         if (savedStreamVolume == -1)
            savedStreamVolume = audio.getStreamVolume(stream);
      }
      else if (savedStreamVolume != -1)
      {
         AppUtil.prepareStream(this, stream);
         audio.setStreamVolume(stream, savedStreamVolume, 0);
         savedStreamVolume = -1;
      }
   }

   /**
    * Validates one frequency field of code 915; validateInput passes the CPU index as the first
    * parameter. Text starting with "%" only needs to be a valid variable name. Other text must
    * have parsed to an Integer that CpuHelper accepts for that CPU. On failure the value returned
    * by the show call becomes the result, and validateInput stops when it is false.
    */
   private boolean validateNumberArg(int code, String s, Integer i)
   {
      boolean result = true;

      if (s.startsWith("%"))
      {
         if (!VarUtils.isVariableName(s))
            result = AppUtil.showError(this, 884, s);
      }
      else if (i == null)
         result = AppUtil.showErrorText(this, s + ": " + StringLoader.getString(this, 1484));
      else if (!CpuHelper.isValidFrequency(code, i.intValue()))
         result = AppUtil.showError(this, 605, StringLoader.getString(this, 276), s);

      return result;
   }

   private List getZoomNames(boolean s)
   {
      // names with a slash are elements, the others are widgets
      List<String> names = new ArrayList();
      // registerReceiver with a null receiver returns the current sticky broadcast for the filter
      // without registering anything. If no such broadcast exists, res is null and the list stays
      // empty.
      Intent res = registerReceiver(null, new IntentFilter("net.ixletro.android.zoom.ACTION_QUERY_NAMES"));

      if (res != null)
      {
         Bundle bres = res.getExtras();
         if (bres != null)
            for (String key : bres.keySet())
            {
               // s selects element keys (containing "/"), shown as "a / b" after the first slash
               // is spaced out. When s is false, only keys without a slash are kept. replaceFirst
               // treats "/" as a literal here.
               if (s && key.contains("/"))
                  names.add(key.replaceFirst("/", " / "));
               else if (!s && !key.contains("/"))
                  names.add(key);
            }
      }
      Collections.sort(names);

      return names;
   }

   /**
    * entryFlag is set before launching so that onPause, which runs as the picker opens, does not
    * end an execute-mode session. If the launch throws, the flag is cleared again and an error is
    * shown: a dedicated message for SecurityException and the exception text for anything else.
    */
   void startActivitySafely(Intent intent, int rq)
   {
      entryFlag = true;
      try
      {
         startActivityForResult(intent, rq);
      }
      catch (SecurityException se)
      {
         entryFlag = false;
         AppUtil.showError(this, 1820);
      }
      catch (Exception e)
      {
         entryFlag = false;
         AppUtil.showErrorText(this, e.toString());
      }
   }

   /**
    * Element type lookup that mirrors getListForNameAndAction: sceneElements for the edited scene,
    * otherwise the data source. It returns null when the scene or the element is not found.
    */
   private ElementType getValueFor(String sname, String ename)
   {
      if (sceneName != null && sceneName.equals(sname))
      {
         for (String es : (ArrayList<String>) sceneElements)
         {
            String[] se = es.split("::dvd::");
            if (se[0].equals(ename))
               return ElementType.valueOf(se[1]);
         }
         return null;
      }
      TaskSource tds = getDataSource();
      return tds.hasScene(sname) && tds.hasElement(sname, ename, false) ? tds.getElementType(sname, ename) : null;
   }

   /**
    * Opens a name chooser whose pick listener writes into argNo. Title 723 lists the elements of
    * the scene named in arg 0, through getEditedValue. Any other title lists the known scene
    * names. Built-in scene names for this code and argument that are not already in the list are
    * inserted at the front, using their display labels.
    */
   private void removeConditionLayouts(int argNo, int titleId)
   {
      ListDialog g = ListDialog.create(this,
            new ArgChooserListener(this, argNo, titleId), titleId);

      if (titleId == 723)
         g.setItems(getListForName(getEditedValue()));
      else {
         List lv = getSceneNames();
         for (String n : ActionArgs.getBuiltinSceneNames(action.getCode(), argNo))
            if (n != null && !lv.contains(n))
               lv.add(0, ActionLabels.getLabel(this, n));
         g.setItems(lv);
      }
      g.show(this);
   }

   /**
    * Receives the action dialog's choice, where -1 means nothing was picked. If index is set, the
    * dialog was opened to fill an "act" argument, so only that row's text changes to the action's
    * name. Otherwise the whole action is replaced, the per-code setup runs, and the rows are
    * rebuilt. The content is shown again unless the action was saved at once.
    */
   static void onActionPicked(ActionEdit edit, int code)
   {
      boolean showing = true;

      if (code != -1)
      {
         if (edit.index != -1)
            edit.editTexts[edit.index].setText(ActionArgs.getActionName(code));
         else
         {
            if (edit.action != null)
               edit.saveOrRestoreVolume(false, edit.action.getCode());

            edit.action = new Action(code);

            // Codes 38 and 40 have nothing to edit, so they are saved straight away. The content
            // stays hidden because confirmAndSave normally finishes the activity.
            if (code == 38 || code == 40)
            {
               edit.confirmAndSave();
               showing = false;
            }
            else
            {
               // The info menu item depends on the action's help id, so the menu is rebuilt.
               // updateDynamicFlags must run before updateUi, because row layout reads argEnabled.
               edit.invalidateOptionsMenu();
               edit.updateDynamicFlags();

               if (code == 35 || code == 37)
                  edit.action.setBuilder(new ActionBuilder(new ActionFactory()));
               else if (code == 130)
               {
                  // Arg 1 of code 130 starts in variable mode holding "%priority", so updateUi
                  // draws it as text instead of a seek bar.
                  edit.argEnabled[1] = true;
                  edit.action.getIntArg(1).setVariable("%priority");
               }
               else if (code == 256)
                  DialogHelper.showTipOnce(edit, 1, 1867, 1);
               else if (code == 915)
                  DialogHelper.showTipOnce(edit, 1, 751, 1);
               else if (code == 450)
                  DialogHelper.showTip(edit, 1299);
               else if (code == 95 || code == 97)
                  DialogHelper.showTip(edit, 1169);
               else if (code == 433)
                  DialogHelper.showTip(edit, 1429);
               else if (code == 150)
                  DialogHelper.showTipOnce(edit, 1, 993, 1);
               else if (code == 3877)
                  DialogHelper.showTipOnce(edit, 1, 63, 1);
               else if (code == 3155)
                  DialogHelper.showTip(edit, 1411);
               else if (code == 1221)
                  DialogHelper.showTipOnce(edit, 1, 1184, 1);
               else if (code == 42)
                  DialogHelper.showTipOnce(edit, 1, 718, 1);
               else if (code == 444)
                  DialogHelper.showTipOnce(edit, 1, 83, 1);
               else if (ActionArgs.needsRootExplorerHint(code))
                  DialogHelper.showTip(edit, 831);

               edit.updateUi(-1);
               edit.setupListBuilder();

               // When the first argument is an app argument, the app picker opens at once for row
               // 0. For code 20 it is opened in its task-ID mode and allows task entries.
               if (edit.action.getArgCount() > 0 &&
                   edit.action.getArgType(0) == 2)
               {
                  edit.index = 0;

                  boolean loadUseCase = edit.action.getCode() == 20;

                  edit.startActivitySafely(AppSelect.createIntent(true,
                     edit.action.getCode() == 20,
                     false, false, loadUseCase, true,
                     null, null),
                     RC_TASKERAPP_LAUNCH);
               }
            }
         }
      }
      if (showing)
         edit.contentScroller.setVisibility(View.VISIBLE);
   }

   /**
    * Appends a new item, refreshes, and scrolls to the bottom so the new row is visible.
    */
   static void addListItem(ActionEdit edit)
   {
      edit.action.getListModel().addNewItem();
      edit.onListChanged();
      edit.contentScroller.fullScroll(View.FOCUS_DOWN);
   }

   /**
    * Resolves the action again and redraws argNo only when its problem flag changed. It returns
    * whether it redrew, so a caller that must redraw anyway can skip a second updateUi.
    */
   final boolean refreshArgIfChanged(int argNo)
   {
      boolean changed = false;

      if (action != null)
      {
         boolean wasVar = action.hasArgProblem(argNo);
         resolveAction();
         if (wasVar != action.hasArgProblem(argNo))
         {
            updateUi(argNo);
            changed = true;
         }
      }
      return changed;
   }

   /**
    * Runs when a row's choose button is pressed. A few codes are handled first: 156 shows a popup,
    * 915 shows frequencies for args above 1 and returns, and 135 arg 2 shows existing labels.
    * After that, the arg type string picks the chooser. Each chooser sets index, directly or
    * through its helper, before it opens, because onActivityResult and the pick listeners write to
    * editTexts[index].
    */
   private void handleArgPicker(int argNo)
   {
      int code = action.getCode();

      editTexts[argNo].requestFocus();

      // Code 156 shows an anchored popup of fixed items, and PopupListener writes the chosen item
      // into this row's text.
      if (code == 156)
      {
         index = argNo;
         ImageView anchor = chooseButtons[argNo];
         EditText text = editTexts[argNo];
         AnchorPopup pm = new AnchorPopup(this, anchor);
         int[] itemIds = PopupItems.getItemIds();
         for (int i = 0; i < itemIds.length; i++)
            pm.addItem(i, itemIds[i]);

         pm.setListener(new PopupListener(this, text)).show();
      }
      else if (code == 915)
      {
         // Args 0 and 1 of code 915 fall through to the type-based choosers, while higher args get
         // the frequency list for the CPU chosen in spinner 0.
         if (argNo > 1)
         {
            index = argNo;
            ListDialog.create(this, new ParamListener(this), 1300)
               .setItems(CpuHelper.getFrequencies(getSpinnerSelection(0))).show(this);
            return;
         }
      }
      else if (code == 135 && argNo == 2)
      {
         showCollectionChooser(argNo, 1371, existingLabels, -1);
      }

      // all others are keyed to arg type
      String type = ActionArgs.getArgType(code, argNo);

      if (type.equals("iuri"))
      {
         index = argNo;
         // The result returns as RC_IMAGE_SELECT, and onActivityResult writes the returned data
         // string into the row.
         startActivitySafely(new Intent("net.ixletro.android.zoom.ACTION_IMAGE_SELECT"), RC_IMAGE_SELECT);
      }
      else if (type.equals("zelem"))
         showCollectionChooser(argNo, 1456, getZoomNames(true), 133);
      else if (type.equals("js"))
      {
         ListDialog.create(this, new JsActionListener(this, argNo), 1654)
            .setItems(ScriptRunner._getImplementedActionDefinitions()).show(this);
      }
      else if (type.equals("jsl"))
      {
         ListDialog.create(this, new JsLibListener(this, argNo), 1168)
            .setItems(ScriptRunner.getLibraryLabels()).show(this);
      }
      else if (type.equals("sname"))
      {
         // With no scenes at all, a warning is shown instead of an empty chooser.
         if (getSceneNames().isEmpty())
            AppUtil.showWarning(this, 1359);
         else
            removeConditionLayouts(argNo, 1771);
      }
      else if (type.equals("sename"))
      {
         // Element choices come from the scene named in arg 0 (see getEditedValue). Separate
         // warnings cover a null list and an empty one.
         String taskName = getEditedValue();
         List list = getListForName(taskName);
         if (list == null)
            AppUtil.showWarning(this, 1595, taskName);
         else if (list.isEmpty())
            AppUtil.showWarning(this, 1558, taskName);
         else
            removeConditionLayouts(argNo, 723);
      }
      else if (type.equals("psize"))
      {
         // Picture sizes come from the camera selected in spinner 0. When no camera can be opened,
         // nothing is shown.
         Camera camera = getSelectedCamera();
         if (camera != null)
            showArrayChooser(argNo, 1447,
               CameraProxy.getPictureSizes(camera, false), 362);
      }
      else if (type.equals("zwidg"))
         showCollectionChooser(argNo, 777, getZoomNames(false), 430);
      else if (type.equals("cpug"))
      {
         int cpu = getSpinnerSelection(0);
         String name = "ActionEdit/" + cpu;

         showArrayChooser(argNo, 242, CpuHelper.getGovernors(cpu), -1);
      }
      else if (type.equals("f"))
      {
         // entryFlag keeps an execute-mode session alive while the file picker is in front. Code
         // 422 limits the picker to ".zip" files.
         entryFlag = true;

         startFileSelect(argNo, PickerType.File, (code == 422) ? ".zip" : null);
      }
      else if (type.equals("col"))
      {
         index = argNo;
         String s = AppUtil.getText(editTexts[index]);
         // An empty field opens the color picker on opaque black, "#FF000000", instead of parsing
         // an empty string.
         int color = ColorUtil.parseColor(s.length() == 0 ? "#FF000000" : s);
         ColorPicker.create(this, new ColorListener(this), color).show(this);
      }
      else if (type.equals("b"))
      {
         index = argNo;

         Intent intent = new Intent(Intent.ACTION_PICK);
         intent.setType("image/*");

         startActivitySafely(intent, RC_IMAGE_SELECT_BG);
      }
      else if (type.equals("ctit"))
      {
         // The calendar title and location lists are filtered by whatever the second argument's
         // text holds, through getSecondText.
         showCollectionChooser(argNo, 1669,
            CalendarHelper.getTitles(getContentResolver(), getSecondText()),
            151);
      }
      else if (type.equals("cloc"))
      {
         showCollectionChooser(argNo, 234,
            CalendarHelper.getLocations(getContentResolver(), getSecondText()),
            260);
      }
      else if (type.equals("tz"))
      {
         List<String> timeZones = new ArrayList();
         for (String timeZone : TimeZone.getAvailableIDs())
         {
            // remove "Etc" prefix
            if (timeZone.startsWith("Etc/"))
               timeZone = timeZone.substring(4);

            if (timeZone.length() > 0)
               timeZones.add(timeZone);
         }
         showCollectionChooser(argNo, 1201, timeZones, -1);
      }
      else if (type.equals("ccal"))
         showCollectionChooser(argNo, 1870,
            CalendarHelper.getCalendars(getContentResolver(), -1, true, true).keySet(),
            114);
      else if (type.equals("r"))
      {
         // Script names are the entries of a fixed folder on external storage. A missing folder
         // and an empty or unreadable folder each get their own error.
         File dir = new File(Environment.getExternalStorageDirectory(), "sl4a/scripts");
         if (dir.exists() && dir.isDirectory())
         {
            File[] scripts = dir.listFiles();
            if (scripts == null || scripts.length == 0)
               AppUtil.showError(this, 1003);
            else
            {
               String[] fList = new String[scripts.length];
               for (int i = 0; i < scripts.length; i++)
                  fList[i] = scripts[i].getName();
               showArrayChooserWithOptions(argNo, 37, fList, -1, true);
            }
         }
         else
            AppUtil.showError(this, 451);
      }
      else if (type.equals("mime"))
         showArrayChooser(argNo, 513, StringLoader.getStringArray(this, 34), -1);
      else if (type.equals("act"))
      {
         index = argNo;
         showActionDialog();
      }
      else if (type.equals("d"))
      {
         entryFlag = true;

         startFileSelect(argNo, PickerType.Dir, null);
      }
      else if (type.equals("i"))
      {
         // Built-in image names and icon list names are merged into one list and sorted before
         // being shown.
         SharedPreferences prefs = this.prefs;
         List iList = ImageSelect.getIconNames(false, false);

         for (String s : IconList.getNames())
            iList.add(s);

         Collections.sort(iList);
         showCollectionChooser(argNo, 1338, iList, -1);
      }
      else if (type.equals("rtn"))
      {
         index = argNo;

         // The ringtone picker opens for the ringtone type picked in spinner 0, shows a silent
         // entry, and hides the default one.
         int ringtoneType = ActionArgs.getRingtoneType(getSpinnerSelection(0));

         Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
         i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType);
         i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
         i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);

         startActivitySafely(i, RC_RINGTONE_PICK);
      }
      // widget
      else if (type.equals("a"))
         showArrayChooser(argNo, 986, TaskerAppWidgetConfigure.getWidgetNames(this), 318);
      else if (type.equals("l"))
      {
         if (hasTtsEngines())
         {
            // Voice state is reset before the engine chooser opens, so voices from an earlier
            // engine are not offered for the new one.
            ttsVoiceIndex = -1;
            ttsVoices = null;
            showTtsEngineChooser();
         }
      }
      else if (type.equals("p") || type.equals("pv"))
      {
         // index and entryFlag are set only when ContactPicker actually started a pick, so a
         // failed start leaves no pending result.
         if (ContactPicker.pick(this, editTexts[argNo], false))
         {
            index = argNo;
            entryFlag = true;
         }
      }
      else if (type.equals("prof"))
         showVariablePicker(argNo, false);
      else if (type.equals("m"))
      {
         index = argNo;

         // Code 552 picks from profile data and every other code from task data. Both pickers read
         // the current data source.
         showDataPicker((action.getCode() == 552) ?
            new ProfileDataPicker(this, argNo) :
            new TaskDataPicker(this, argNo), getDataSource());
      }
      else if (argNo == 1)
      {
         // Handles arg 1 of some codes not covered by an arg type. Which of them picks a value
         // depends on the mode position in spinner 0.
         int arg0 = getSpinnerSelection(0);

         if (code == 346)
         {
            if (ContactPicker.pick(this, editTexts[argNo], false))
            {
               index = argNo;
               entryFlag = true;
            }
         }
         else if (code == 343)
         {
            entryFlag = true;

            startFileSelect(argNo, PickerType.File, null);
         }
         else if (code == 344)
         {
            // Only the package-name and package-version modes of code 344 have an app to pick;
            // every other mode does nothing.
            switch (PackageArgs.fromPosition(arg0))
            {
               case PackageVersion:
               case PackageVersionLabel:
               case PackageName:
                  index = argNo;
                  startActivitySafely(AppSelect.createIntent(true, false, false, false, true, true, null, null), RC_TASKERAPP_LAUNCH);
                  break;
               default:
                  break;
            }
         }
         else if (code == 347)
         {
            // Code 347 offers action, state or event names, depending on the availability mode
            // picked in spinner 0.
            switch (ActionAvailability.fromPosition(arg0))
            {
               case ActionAvailable:
                  index = argNo;
                  ListDialog.create(this, new ActionAvailListener(this), 1926)
                     .setItems(ActionArgs.getActionNames()).show(this);
                  break;
               case StateAvailable:
                  index = argNo;
                  ListDialog.create(this, new StateAvailListener(this, argNo), 741)
                     .setItems(ActionSpec.getStateNames()).show(this);
                  break;
               case EventAvailable:
                  index = argNo;
                  ListDialog.create(this, new EventAvailListener(this, argNo), 375)
                     .setItems(EventTypes.getEventNames()).show(this);
                  break;
               default:
                  break;
            }
         }
         else if (code == 342)
         {
            entryFlag = true;

            startFileSelect(argNo, PickerType.File, null);
         }
         else if (code == 345)
            startHelpFor(1121);
      }
   }

   /**
    * With theArg equal to -1, rebuilds the label, continue-on-error and condition areas and then
    * every argument row. Otherwise it redraws only row theArg. Each row is drawn by computing the
    * visibility of every widget in local variables, applying per-code rules that hide rows, and
    * then setting all widgets at the end. Callers redraw single rows after spinner, checkbox or
    * text changes that affect other rows.
    */
   final void updateUi(int theArg)
   {
      int code = action.getCode();

      if (theArg == -1)
      {
         // The continue-on-error option is offered only when editing in LaunchMode.None and the
         // code allows it. In beginner mode it also requires that the action already continues on
         // error.
         if (launchMode == LaunchMode.None && ActionArgs.allowsContinueOnError(code) && (!isBeginnerMode() || !action.isStopOnError()))
         {
            continueOnErrorLayout.setVisibility(View.VISIBLE);
            continueOnErrorCheckbox.setChecked(!action.isStopOnError());
         }
         else
            continueOnErrorLayout.setVisibility(View.GONE);

         boolean isConditionAction = (code == 300);
         labelEdit.setHint(isConditionAction ? "" : StringLoader.getString(this, 131));

         // The label row appears for LaunchMode.None unless beginner mode hides it; a label
         // already set or condition action 300 still shows it. For code 300 the label is required,
         // so its checkbox is hidden and the edit field is always shown.
         if (launchMode == LaunchMode.None && (!isBeginnerMode() || action.hasLabel() || isConditionAction))
         {
            boolean labelSpecified = isConditionAction || action.hasLabel();

            labelCheckbox.setVisibility(isConditionAction ? View.GONE : View.VISIBLE);

            if (action.hasLabel())
               labelEdit.setText(action.getLabel());
            labelEdit.setVisibility(labelSpecified ? View.VISIBLE : View.GONE);
            labelCheckbox.setChecked(labelSpecified);
            labelLayout.setVisibility(View.VISIBLE);
         }
         else
            labelLayout.setVisibility(View.GONE);

         String newTitle;

         if (code == 35)
         {
            newTitle = StringLoader.getString(this, 377);
            setRemoveHints(true, 888, 883);
            setConditionLabel(614);
         }
         else if (code == 37)
         {
            newTitle = action.getName();
            setRemoveHints(true, 888, 883);
            setConditionLabel(1029);
         }
         else
         {
            newTitle = action.getName();
            setRemoveHints(false, 888, 883);
            setConditionLabel(293);
         }

         // actionIndex is zero-based, so an action at index 2 gets the subtitle "3. " followed by
         // its name.
         String subtitle = actionIndex >= 0 ? String.valueOf(actionIndex + 1) + ". " + newTitle : newTitle;
         getActionBar().setSubtitle(subtitle);

         rebuildConditions(action);
      }

      int startArg;
      int endArgRange1;

      if (theArg == -1)
      {
         endArgRange1 = action.getArgCount();
         startArg = 0;
      }
      else
      {
         endArgRange1 = theArg + 1;
         startArg = theArg;
      }

      int a;
      // a is declared outside the loop so that after a full pass it equals the arg count, and the
      // clean-up at the end hides rows from there up to ten.
      for (a = startArg; a < endArgRange1; a++)
      {
         // Every widget starts hidden except the label and the row itself. Each argument type then
         // turns on only what it uses.
         int chooseButtonVisibility = View.GONE;
         int textViewVisibility = View.GONE;
         int seekBarVisibility = View.GONE;
         int swapButtonVisibility = View.GONE;
         int argLayoutVisibility = View.VISIBLE;
         int cropButtonVisibility = View.GONE;
         boolean showHint = false;
         boolean spinnersEnabled = true;
         int editTextVisibility = View.GONE;
         int spinnerVisibility = View.GONE;
         int checkboxVisibility = View.GONE;
         int labelVisibility = View.VISIBLE;
         int paramButtonVisibility = View.GONE;
         int frameVisibility = View.GONE;

         // Rows beyond the arg count are only reached when a single row is redrawn, and they just
         // lose their label.
         if (a < action.getArgCount())
         {
            String name;

            if (isMoveToPointArg(a))
               name = StringLoader.getString(this, 1284);
            else if (isPlainLocationArg(a))
               name = StringLoader.getString(this, 1293);
            else if (code == 185 && a == 1 && getSpinnerSelection(0) == 0)
               name = StringLoader.getString(this, 1755);
            else
               name = action.getArgLabel(getResources(), a);

            argLabels[a].setText(name);

            // The cases follow the arg accessors used in each branch: 0 int, 1 string, 2 app, 3
            // boolean, 4 icon, 5 bundle, and 6 draws nothing.
            switch (action.getArgType(a))
            {
               case 0:
               {
                  ActionItem intArg = action.getIntArg(a);
                  boolean hasValue = intArg.hasValue();
                  // An int arg with no stored value falls back to the default that ActionArgs
                  // gives for this code and argument.
                  int numberValue = hasValue ? intArg.getValue() : ActionArgs.getDefault(code, a);
                  String[] numberEntries = ActionArgs.getIntSpinnerEntries(getResources(), code, a, action);

                  if (numberEntries != null)
                  {
                     // Arg 1 of code 47 without a value starts at the ValueMode matching the type
                     // of the scene named in arg 0.
                     if (code == 47 && a == 1 && !hasValue)
                     {
                        String sname = AppUtil.getText(editTexts[0]);
                        TaskSource source = getDataSource();
                        if (source.hasScene(sname))
                           numberValue = ValueMode.fromSceneType(source.getSceneType(sname)).ordinal();
                     }
                     else if (code == 101 && a != 0)
                     {
                        if (!hasValue)
                           numberValue = 0;
                        // For camera args of code 101, the stored index is turned into a label
                        // through the static entries before the list is replaced by what the
                        // camera supports. The label is then looked up again. For example, a
                        // stored 2 naming label X, with supported labels [A, X], becomes position
                        // 1. A row the camera cannot support is hidden.
                        String cValue = numberEntries[numberValue];
                        // camera modes come from the camera itself
                        if (a == 8)
                        {
                           List flashModes = CameraProxy.getSupportedModes(CameraFeature.Flash, getSelectedCamera(), false);
                           if (AppUtil.isEmptyCollection((Collection) flashModes))
                              argLayoutVisibility = View.GONE;
                           else
                           {
                              Collections.sort(flashModes);
                              numberEntries = AppUtil.toStringArray(CameraProxy.toLabels(resources, flashModes, ActionArgs.FLASH_MODE_NAMES, ActionArgs.FLASH_MODE_LABEL_IDS));
                              argLayoutVisibility = View.VISIBLE;
                           }
                        }
                        else if (a == 9)
                        {
                           List focusModes = CameraProxy.getSupportedModes(CameraFeature.Focus, getSelectedCamera(), false);
                           if (AppUtil.isEmptyCollection((Collection) focusModes))
                              argLayoutVisibility = View.GONE;
                           else
                           {
                              Collections.sort(focusModes);
                              numberEntries = AppUtil.toStringArray(CameraProxy.toLabels(resources, focusModes, ActionArgs.FOCUS_MODE_NAMES, ActionArgs.FOCUS_MODE_LABEL_IDS));
                              argLayoutVisibility = View.VISIBLE;
                           }
                        }
                        else if (a == 7)
                        {
                           List wbModes = CameraProxy.getSupportedModes(CameraFeature.White, getSelectedCamera(), false);
                           if (AppUtil.isEmptyCollection((Collection) wbModes))
                              argLayoutVisibility = View.GONE;
                           else
                           {
                              Collections.sort(wbModes);
                              numberEntries = AppUtil.toStringArray(CameraProxy.toLabels(resources, wbModes, ActionArgs.WHITE_BALANCE_NAMES, ActionArgs.WHITE_BALANCE_LABEL_IDS));
                              argLayoutVisibility = View.VISIBLE;
                           }
                        }
                        else if (a == 6)
                        {
                           List sceneModes = CameraProxy.getSupportedModes(CameraFeature.Scene, getSelectedCamera(), false);
                           if (AppUtil.isEmptyCollection((Collection) sceneModes))
                              argLayoutVisibility = View.GONE;
                           else
                           {
                              Collections.sort(sceneModes);
                              numberEntries = AppUtil.toStringArray(CameraProxy.toLabels(resources, sceneModes, ActionArgs.SCENE_MODE_NAMES, ActionArgs.SCENE_MODE_LABEL_IDS));
                              argLayoutVisibility = View.VISIBLE;
                           }
                        }
                        else
                           argLayoutVisibility = View.VISIBLE;
                        numberValue = AppUtil.indexOf(cValue, numberEntries);
                     }

                     // Maps the two bits to a spinner position: 0 to 0, bit 1 alone to 1, bit 2
                     // alone to 2, and both (value 3) to 3. readUiIntoAction maps the position
                     // back the same way.
                     if (code == 820)
                     {
                        // bit flags: 1 and 2
                        setSpinnerItemsFromArray(0, 17, (numberValue & 1) > 0 ?
                           ((numberValue & 2) > 0 ? 3 : 1) :
                           ((numberValue & 2) > 0 ? 2 : 0));
                     }
                     else
                        setSpinnerItems(a, numberEntries, numberValue);

                     // Position 0 is the back camera and 1 the front camera, as in
                     // getSelectedCamera. If only one camera exists, it is selected and the
                     // spinner is disabled; if both exist, the choice stays open.
                     if (code == 101 && a == 0)
                     {
                        int fi = CameraProxy.getCameraIndex(Camera.CameraInfo.CAMERA_FACING_FRONT);
                        int ri = CameraProxy.getCameraIndex(Camera.CameraInfo.CAMERA_FACING_BACK);
                        boolean foundFrontCam = fi != -1;
                        boolean foundRearCam = ri != -1;

                        Log.debug(STAG, "camera: front index : " + fi + " rear: " + ri);
                        if (foundFrontCam && foundRearCam)
                           spinnersEnabled = true;
                        else
                        {
                           if (foundRearCam)
                              spinners[a].setSelection(0, false);
                           else if (foundFrontCam)
                              spinners[a].setSelection(1, false);
                           spinnersEnabled = false;
                        }
                     }
                     spinnerVisibility = View.VISIBLE;
                  }
                  else if (ActionArgs.isSeekBarArg(code, a))
                  {
                     // The swap button switches between seek bar and variable text. It appears
                     // only in LaunchMode.None, and in beginner mode only when the argument
                     // already holds a variable.
                     if (launchMode == LaunchMode.None && (!isBeginnerMode() || intArg.isVariable()))
                        swapButtonVisibility = View.VISIBLE;
                     else
                        swapButtonVisibility = View.GONE;

                     // argEnabled marks variable mode. The row then shows the variable text
                     // instead of the seek bar.
                     if (argEnabled[a])
                     {
                        setLiteralArg(intArg, a);
                        editTextVisibility = View.VISIBLE;
                     }
                     else
                     {
                        seekBarVisibility = View.VISIBLE;
                        int maxValue = ActionArgs.getMax(code, a);
                        // For code 67 arg 2, the maximum is the number of elements in the scene
                        // named in arg 0, and a larger saved value is lowered to it.
                        if (code == 67 && a == 2)
                        {
                           maxValue = getListForNameAndAction(AppUtil.getText(editTexts[0]), -1).size();
                           if (numberValue > maxValue)
                              numberValue = maxValue;
                        }
                        else if (ActionArgs.getVolumeStream(code) != -1 && a == 0)
                        {
                           AudioManager audio = (AudioManager) ServiceLocator.getService(this, Context.AUDIO_SERVICE, STAG, "suia");
                           if (audio == null)
                           {
                              AppUtil.showError(this, 447);
                              maxValue = 0;
                           }
                           else
                           {
                              int stream = ActionArgs.getVolumeStream(code);
                              maxValue = audio.getStreamMaxVolume(stream);
                              if (!hasValue)
                                 numberValue = audio.getStreamVolume(stream);
                           }
                        }
                        else if (code == 999)
                        {
                           maxValue = ListValues.getMaxFor(AppUtil.getText(editTexts[0]));
                           if (maxValue == -1 || maxValue > 255)
                              maxValue = 255;
                        }
                        else if (code == 130 && !hasValue)
                           numberValue = 5;
                        else if (code == 810 && !hasValue)
                        {
                           ContentResolver cr = getContentResolver();
                           if (cr != null)
                           {
                              try
                              {
                                 numberValue = android.provider.Settings.System.getInt(cr,
                                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
                              }
                              catch (android.provider.Settings.SettingNotFoundException snfe) {}
                           }
                        }

                        // The seek bar runs from 0, so the argument's minimum is subtracted.
                        // Integer.MIN_VALUE means no minimum. For example, min 1, max 10 and value
                        // 4 give setMax(9) and progress 3; readUiIntoAction adds the minimum back.
                        int nvo = ActionArgs.getMin(code, a);
                        seekBars[a].setMax(nvo == Integer.MIN_VALUE ? maxValue : maxValue - nvo);
                        seekBars[a].setProgress(nvo == Integer.MIN_VALUE ? numberValue : numberValue - nvo);

                        String numberText = Integer.toString(numberValue);

                        // Plugin actions show a word at 0 and at the plugin's maximum instead of
                        // the number.
                        if (ActionArgs.isPluginAction(action.getCode()))
                        {
                           if (numberValue == 0)
                              numberText = StringLoader.getString(this, 1725);
                           else if (numberValue == ConditionIntents.getMaxValue())
                              numberText = StringLoader.getString(this, 1208);
                        }

                        // Code 47 and codes with dependent rows get their text through
                        // onProgressChanged, called as a user change, so the text matches a real
                        // drag.
                        if (code != 47 && !ActionArgs.hasDependentRows(code))
                        {
                           String suffix = ActionArgs.getSuffix(code, a);
                           if (suffix != null) numberText = numberText + suffix;
                           textViews[a].setText(numberText);
                        }
                        else
                           onProgressChanged(seekBars[a], numberValue - nvo, true);

                        textViewVisibility = View.VISIBLE;
                     }
                  }
                  else
                  {
                     // A plain number field: one line of at most 40 characters. Codes 794 and 795
                     // accept only unsigned whole numbers, while the rest allow a sign and a
                     // decimal point.
                     editTexts[a].setLines(1);
                     editTexts[a].setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });
                     if (code == 794 || code == 795)
                        editTexts[a].setInputType(InputType.TYPE_CLASS_NUMBER);
                     else
                        editTexts[a].setInputType(InputType.TYPE_CLASS_NUMBER |
                           InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                     if (code == 915)
                        chooseButtonVisibility = View.VISIBLE;

                     ActionItem ai = action.getIntArg(a);
                     showHint = code == 188;
                     // Text comes from the variable if there is one, then from the stored value,
                     // then from per-code defaults. Code 188 shows a stored 0 as empty.
                     if (ai.isVariable())
                        editTexts[a].setText(ai.getVariable());
                     else if (ai.hasValue())
                     {
                        if (code == 188 && ai.getValue() == 0)
                           editTexts[a].setText("");
                        else
                           editTexts[a].setText(Integer.toString(ai.getValue()));
                     }
                     else if (code == 60 && a == 6)
                        editTexts[a].setText("0");
                     else if (code == 915)
                     {
                        if (a == 2)
                           editTexts[a].setText(String.valueOf(CpuHelper.getMinFrequency(getSpinnerSelection(0))));
                        else
                           editTexts[a].setText(String.valueOf(CpuHelper.getMaxFrequency(getSpinnerSelection(0))));
                     }
                     else if (code == 118 || code == 116)
                        editTexts[a].setText("80");
                     else
                        editTexts[a].setText("");

                     editTextVisibility = View.VISIBLE;
                  }
               }
               break;
               case 1:
               {
                  String argType = ActionArgs.getArgType(code, a);

                  ActionString va = action.getStringArg(a);

                  // The scene is looked up first in the data source, then among built-ins, and
                  // finally by the default for this code and argument. prepareScene may add
                  // elements the action needs before the label, name and preview are shown.
                  if (ActionArgs.isSceneArg(code, a))
                  {
                     TaskSource source = getDataSource();
                     Scene sceneData = null;

                     if (va.hasValue())
                     {
                        String sn = va.getValue();
                        if (source.hasScene(sn))
                           sceneData = source.getScene(sn);
                        else
                           sceneData = ActionArgs.getBuiltinScene(this, sn);
                     }
                     if (sceneData == null)
                        sceneData = ActionArgs.getDefaultScene(this, code, a);

                     // create elements if necessary
                     ActionArgs.prepareScene(this, getDataSource(), sceneData, action, a, null);

                     textViews[a].setText(ActionLabels.getLabel(this, sceneData.getName()));
                     editTexts[a].setText(sceneData.getName());
                     prepareScenePreview(source, a, sceneData);

                     textViewVisibility = View.VISIBLE;
                     frameVisibility = View.VISIBLE;
                  }
                  else
                  {
                     String varName = va.getValue();

                     showHint = !ActionArgs.isMandatory(code, a);

                     // Arg 5 of code 101 defaults to the last size the camera reports. A stored
                     // size the camera lacks only causes a warning, and values holding a variable
                     // are not checked.
                     if (code == 101 && a == 5)
                     {
                        String[] sizes = CameraProxy.getPictureSizes(getSelectedCamera(), false);
                        if (!AppUtil.isEmptyArray((Object[]) sizes))
                        {
                           if (TextUtils.isEmpty(varName))
                              varName = sizes[sizes.length - 1];
                           else if (CameraProxy.findSize(varName, sizes) == null && !VarUtils.containsVariable(varName))
                              AppUtil.showWarning(this, 1275);
                        }
                     }

                     // The position row of code 64 in SetZoom mode holds a zoom factor. Empty text
                     // means 15, and text that is not an integer forces variable mode. The seek
                     // bar runs 0 to 20 for factors 1 to 21, so 15 is progress 14.
                     // readUiIntoAction and onProgressChanged add the 1 back.
                     if (isSetZoomArg(a))
                     {
                        Integer zFactor;
                        if (TextUtils.isEmpty(varName))
                           zFactor = 15;
                        else
                        {
                           zFactor = AppUtil.parseInteger(varName);
                           if (zFactor == null)
                              argEnabled[a] = true;
                        }

                        if (argEnabled[a])
                        {
                           // In variable mode, text that does not start with "%" is replaced by a
                           // lone "%", so "abc" becomes "%".
                           if (!varName.startsWith("%"))
                              varName = "%";

                           editTexts[a].setLines(1);
                           // text, no suggestions
                           editTexts[a].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                           AppUtil.setEditText(editTexts[a], varName);
                           textViewVisibility = View.GONE;
                           editTextVisibility = View.VISIBLE;
                           seekBarVisibility = View.GONE;
                        }
                        else
                        {
                           if (zFactor == null)
                              zFactor = 15;

                           seekBars[a].setMax(20);
                           seekBars[a].setProgress(zFactor.intValue() - 1);
                           textViews[a].setText(String.valueOf(zFactor));
                           seekBarVisibility = View.VISIBLE;
                           textViewVisibility = View.VISIBLE;
                           editTextVisibility = View.GONE;
                        }
                        swapButtonVisibility = View.VISIBLE;
                     }
                     else if (code == 999)
                     {
                        // A stored value that is not among the ListValues entries shows the first
                        // entry instead.
                        int hid = AppUtil.indexOf(varName, ListValues.getValues());
                        String[] hours = ListValues.getValues();
                        if (hid == -1)
                           hid = 0;
                        setSpinnerItems(a, hours, hid);

                        spinnerVisibility = View.VISIBLE;
                     }
                     else
                     {
                        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                        Typeface tFace = Typeface.DEFAULT;

                        if (argType.equals("c") || argType.equals("p"))
                           inputType = InputType.TYPE_CLASS_PHONE;
                        else if (argType.equals("w") || argType.equals("a") || argType.equals("m"))
                           inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS |
                              InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                        else if (argType.equals("let"))
                           inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS |
                              InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                        else if (argType.equals("var") || argType.equals("uvar"))
                        {
                           // An empty variable field that is not optional is prefilled with "%".
                           // Arg 1 of codes 415 and 416 is left empty, because validateInput
                           // accepts a plain integer there.
                           if (varName.length() == 0 && !showHint && ((code != 415 && code != 416) || a != 1))
                              varName = "%";
                        }
                        else if (argType.equals("sename") && TextUtils.isEmpty(varName))
                        {
                           // When the scene in arg 0 has exactly one element whose type fits this
                           // code, that element is preselected. With zero or several matches the
                           // field stays empty.
                           Set validVals = SceneElement.getTypesForAction(code);
                           Set<String> matches = new HashSet<String>();

                           String sname = AppUtil.getText(editTexts[0]);
                           List lv = getListForName(sname);
                           if (lv != null)
                           {
                              for (String ename : (List<String>) lv)
                              {
                                 ElementType evt = getValueFor(sname, ename);
                                 if (evt != null && validVals.contains(evt))
                                    matches.add(ename);
                              }
                              // a single candidate is preselected
                              if (matches.size() == 1)
                                 varName = matches.iterator().next();
                           }
                           inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS |
                              InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                        }
                        else if (argType.equals("sname"))
                        {
                           // An empty scene field is prefilled with the scene being edited if it
                           // is known, or else with the only scene when there is exactly one.
                           if (TextUtils.isEmpty(varName))
                           {
                              List lv = getSceneNames();
                              if (sceneName != null && lv.contains(sceneName))
                                 varName = sceneName;
                              else if (lv.size() == 1)
                                 varName = (String) lv.get(0);
                           }
                           inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS |
                              InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                        }
                        else if (code == 457 && TextUtils.isEmpty(varName))
                        {
                           inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS |
                              InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                           varName = RingtoneHelper.getDefaultTitle(this,
                                 ActionArgs.getRingtoneType(getSpinnerSelection(0)));
                           // A null default title becomes "Silent", which validateInput accepts
                           // for ringtone args without a lookup.
                           if (varName == null) varName = "Silent";
                        }
                        else if (argType.equals("cpug"))
                        {
                           if (TextUtils.isEmpty(varName))
                              varName = CpuHelper.getCurrentGovernor(getSpinnerSelection(0));
                        }
                        else if (argType.equals("s"))
                           inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                              InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                        else if (argType.equals("pp"))
                           inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD |
                              InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

                        // arg types that get a chooser button
                        if (argType.equals("col") ||
                            argType.equals("zelem") ||
                            argType.equals("zwidg") ||
                            argType.equals("act") ||
                            argType.equals("a") ||
                            argType.equals("p") ||
                            argType.equals("pv") ||
                            argType.equals("f") ||
                            argType.equals("d") ||
                            argType.equals("m") ||
                            argType.equals("i") ||
                            argType.equals("b") ||
                            argType.equals("l") ||
                            argType.equals("r") ||
                            argType.equals("mime") ||
                            argType.equals("prof") ||
                            argType.equals("rtn") ||
                            argType.equals("cloc") ||
                            argType.equals("ctit") ||
                            argType.equals("ccal") ||
                            argType.equals("tz") ||
                            argType.equals("iuri") ||
                            argType.equals("cpug") ||
                            argType.equals("cpuf") ||
                            argType.equals("sname") ||
                            argType.equals("sename") ||
                            argType.equals("psize") ||
                            argType.equals("js") ||
                            argType.equals("jsl") ||
                            argType.equals("score"))
                           chooseButtonVisibility = View.VISIBLE;
                        else
                           chooseButtonVisibility = View.GONE;

                        // For script types the crop button is reused as a test button, and onClick
                        // runs the test for codes 156 and 129. "score" uses a monospace font with
                        // capital letters. "js" text is aligned top-left for multi-line code.
                        if (argType.equals("score"))
                        {
                           cropButtons[a].setImageResource(IconResolver.resolveAttr(this, R.attr.iconTestTask));
                           tFace = Typeface.MONOSPACE;
                           inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS |
                              InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                           cropButtonVisibility = View.VISIBLE;
                        }
                        else if (argType.equals("js"))
                        {
                           cropButtons[a].setImageResource(IconResolver.resolveAttr(this, R.attr.iconTestTask));
                           editTexts[a].setGravity(Gravity.TOP | Gravity.LEFT);
                           inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                              InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                           cropButtonVisibility = View.VISIBLE;
                        }
                        else if (code == 131 && a == 0)
                        {
                           // For code 131 arg 0, the reused crop button gets a folder icon;
                           // onClick opens the named file in an outside viewer.
                           cropButtonVisibility = View.VISIBLE;
                           cropButtons[a].setImageResource(IconResolver.resolveAttr(this, R.attr.iconDir));
                        }

                        // Per-code overrides of the chooser button for rows whose arg type alone
                        // would not show one. Code 135 shows the label chooser only when existing
                        // labels are present. An empty arg 1 of codes 559 and 699 starts as
                        // "default:default".
                        if (code == 347 && a == 1)
                        {
                           chooseButtonVisibility = View.VISIBLE;
                           inputType = InputType.TYPE_CLASS_NUMBER;
                        }
                        else if (code == 342 && a == 1)
                           chooseButtonVisibility = View.VISIBLE;
                        else if (code == 343 && a == 1)
                           chooseButtonVisibility = View.VISIBLE;
                        else if (code == 344 && a == 1)
                           chooseButtonVisibility =
                              PackageArgs.hidesChooser(PackageArgs.fromPosition(getSpinnerSelection(0))) ?
                                 View.GONE : View.VISIBLE;
                        else if (code == 346 && a == 1)
                           chooseButtonVisibility = View.VISIBLE;
                        else if (code == 135 && a == 2 && existingLabels != null && existingLabels.size() > 0)
                           chooseButtonVisibility = View.VISIBLE;
                        else if (TextUtils.isEmpty(varName) && ((code == 559 && a == 1) || (code == 699 && a == 1)))
                           varName = "default:default";

                        // Arg 3 of code 69 gets the parameter button that opens the scene element
                        // editor.
                        paramButtonVisibility = (code == 69 && a == 3) ? View.VISIBLE : View.GONE;

                        // Rows allowed more than one line get the multi-line input flag, and
                        // setArgMaxLines sizes the field.
                        int multi = ActionArgs.getMaxLines(code, a);
                        if (multi > 1)
                           inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;

                        setArgMaxLines(a, multi);

                        // A length limit of 8 is applied only when the value is shorter than 8 or
                        // null, so a longer stored value is still shown in full.
                        if (code == 15 && a == 0 && (varName == null || varName.length() < 8))
                           editTexts[a].setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });

                        // The text is set before the input type and typeface, and the cursor is
                        // then moved to the end for further typing.
                        editTexts[a].setText(varName);
                        editTexts[a].setInputType(inputType);
                        editTexts[a].setTypeface(tFace);
                        AppUtil.moveCursorToEnd(editTexts[a]);

                        editTextVisibility = View.VISIBLE;
                     }
                  }
               }
               break;
               case 2:
               {
                  // An app arg shows its label and icon once set. With no icon, the warning
                  // drawable marks the row as missing its app.
                  AppArg appArg = action.getAppArg(a);
                  Drawable icon = null;

                  if (appArg.isSet())
                  {
                     textViewVisibility = View.VISIBLE;
                     textViews[a].setText(appArg.getLabel());
                     icon = appArg.getIcon(getPackageManager());
                  }

                  if (icon == null)
                     icons[a].setImageResource(R.drawable.cust_warning);
                  else
                     icons[a].setImageDrawable(icon);

                  frameVisibility = View.VISIBLE;
               }
               break;
               case 3:
               {
                  ActionValue av = action.getBoolArg(a);

                  // Some boolean args are shown as two-entry spinners and the rest as checkboxes.
                  // An unset value uses spinner index 0 or the default boolean for this code and
                  // argument.
                  if (ActionArgs.isBoolSpinner(code, a))
                  {
                     setSpinnerItems(a, ActionArgs.getBoolSpinnerEntries(code, a),
                        av.isSet() ? av.getIndex() : 0);
                     spinnerVisibility = View.VISIBLE;
                  }
                  else
                  {
                     checkBoxes[a].setChecked(av.isSet() ? av.getValue() : ActionArgs.getDefaultBool(code, a));
                     checkboxVisibility = View.VISIBLE;
                  }
               }
               break;
               case 4:
               {
                  // An icon arg can also be switched to text with the swap button, except for code
                  // 138. Beginner mode and execute modes hide that button again when the icon is
                  // drawn.
                  if (code != 138)
                     swapButtonVisibility = View.VISIBLE;
                  else
                     swapButtonVisibility = View.GONE;

                  Migrations icon = action.getIconArg(a);

                  // setTextArgValue returns true when the icon arg is in text mode, and the row
                  // then shows only the edit field.
                  if (setTextArgValue(icon, a))
                     editTextVisibility = View.VISIBLE;
                  else
                  {
                     if (isBeginnerMode() || launchMode != LaunchMode.None)
                        swapButtonVisibility = View.GONE;

                     // A default icon for code 60 arg 8 is replaced by the theme's place icon
                     // before drawing.
                     if (code == 60 && a == 8 && icon.isDefault())
                        icon.setResource(getResources(),
                           IconResolver.resolveAttr(this, R.attr.iconPlace));

                     // A drawn icon gets the crop button if it can be cropped. If nothing could be
                     // drawn, the text view is shown instead.
                     if (drawIconArg(action, a))
                     {
                        if (icon.canCrop())
                           cropButtonVisibility = View.VISIBLE;
                     }
                     else
                        textViewVisibility = View.VISIBLE;

                     frameVisibility = View.VISIBLE;
                  }
               }
               break;
               case 5:
                  // Bundle args show only their summary. The plugin's configuration opens through
                  // the parameter button on arg 0.
                  textViews[a].setText(action.getBundleArg(a).getSummary());
                  textViewVisibility = View.VISIBLE;
                  if (ActionArgs.isPluginAction(code) && a == 0)
                     paramButtonVisibility = View.VISIBLE;
                  break;
               case 6:
                  break;
               default:
                  Log.error(STAG, "setUIFromAction: bad arg type");
                  break;
            }
         }
         else
            labelVisibility = View.GONE;

         // The variable button follows the edit field, but it is hidden for the listed code and
         // argument pairs.
         int varButtonVisibility =
            ((code == 15 && a == 1) ||
             (code == 131 && (a == 1 || a == 0)) ||
             (code == 129 && a == 1)) ?
               View.GONE : editTextVisibility;

         // hide args that don't apply in the current configuration
         if (ActionArgs.isPluginAction(code))
         {
            // Plugin actions never show rows 1 and 2.
            if (a == 1 || a == 2)
               argLayoutVisibility = View.GONE;
         }
         else if (((code == 538 && a == 5)
            || (code == 536 && a == 5)
            || (code == 523 && a == 5)
            || (code == 525 && a == 6))
            && !Features.hasNotificationLed())
            argLayoutVisibility = View.GONE;
         else if (code == 133)
         {
            // The flag choice in spinner 0 shows arg 2 and hides arg 1; any other choice shows arg
            // 1 and hides arg 2.
            boolean isFlagged = isFlagSelected();
            if ((isFlagged && a == 1) || (!isFlagged && a == 2))
               argLayoutVisibility = View.GONE;
         }
         else if (code == 111 && a == 0 && AppUtil.getSdkVersion() >= Build.VERSION_CODES.KITKAT)
         {
            // From KitKat on, arg 0 of code 111 is hidden and cleared, so the arg 0 exclusivity
            // check for codes 250 and 111 in validateInput sees it empty.
            argLayoutVisibility = View.GONE;
            AppUtil.setEditText(editTexts[a], "");
         }
         else if (code == 41 && a == 2 && !ActionArgs.supportsAttachment(this))
            argLayoutVisibility = View.GONE;
         else if (code == 810 && a == 3 && AppUtil.getSdkVersion() >= Build.VERSION_CODES.KITKAT)
         {
            argLayoutVisibility = View.GONE;
            checkBoxes[a].setChecked(false);
         }
         else if (a == 1 && ActionTypes.hasModeArg(code) && !ActionTypes.showsModeArg(code, getSpinnerSelection(0)))
            argLayoutVisibility = View.GONE;
         else if (code == 185 && a == 1 && getSpinnerSelection(0) == 4)
            argLayoutVisibility = View.GONE;
         else if (code == 442 && a == 1 && getSpinnerSelection(0) == 0)
            argLayoutVisibility = View.GONE;
         else if (code == 559 && a == 6 && AppUtil.getSdkVersion() <= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            argLayoutVisibility = View.GONE;
         else if (code == 53 && a == 3)
         {
            // Arg 3 of code 53 is only needed when spinner 2 selects Find or LoadURL.
            UrlAction ua = UrlAction.values()[getSpinnerSelection(2)];
            boolean needSearch = ua == UrlAction.Find || ua == UrlAction.LoadURL;
            if (!needSearch)
               argLayoutVisibility = View.GONE;
         }
         else if (code == 60 && AppUtil.getText(editTexts[3]).length() == 0 && (a == 4 || a == 5))
            argLayoutVisibility = View.GONE;
         else if (code == 60 && a == 7)
         {
            Integer accuracy = AppUtil.parseInteger(AppUtil.getText(editTexts[6]));
            if (accuracy == null || accuracy.intValue() == 0)
               argLayoutVisibility = View.GONE;
         }
         else if (code == 598 && a == 7 && !checkBoxes[6].isChecked())
            argLayoutVisibility = View.GONE;
         else if (code == 15 && a == 0)
         {
            // Arg 0 of code 15 is hidden while boolean arg 4 is set; its checkbox handler in
            // onClick stores the value and redraws row 0.
            if (action.getBoolArg(4).getValue())
               argLayoutVisibility = View.GONE;
         }
         else if (code == 64 && a == 3)
         {
            // The position row of code 64 only appears for the zoom actions that need a point, a
            // marker or a zoom factor.
            ZoomAction za = ZoomAction.values()[getSpinnerSelection(2)];
            boolean needPosition = (za == ZoomAction.MoveToMarker ||
               za == ZoomAction.MoveToMarkerAnimated ||
               za == ZoomAction.MoveToPoint ||
               za == ZoomAction.MoveToPointAnimated ||
               za == ZoomAction.SetZoom);
            if (!needPosition)
               argLayoutVisibility = View.GONE;
         }
         else if (code == 135)
         {
            if (!ActionArgs.isArgShown(getSpinnerSelection(0), a))
               argLayoutVisibility = View.GONE;
         }
         else if (code == 47)
         {
            // For code 47, the overlay kind in spinner 1 decides rows 2 and 3 (hidden for fixed
            // sizes) and row 4 (hidden for overlay kinds).
            if (a == 2 || a == 3)
            {
               if (Scene.isFixedSize(SceneOverlay.values()[getSpinnerSelection(1)]))
                  argLayoutVisibility = View.GONE;
            }
            else if (a == 4)
            {
               if (Scene.isOverlayKind(SceneOverlay.values()[getSpinnerSelection(1)]))
                  argLayoutVisibility = View.GONE;
            }
         }
         else if (code == 119)
         {
            // Spinner 0 of code 119 decides the rows: row 4 shows only for position 0, row 1 is
            // hidden for 1, and row 3 is hidden for 2.
            int act = getSpinnerSelection(0);

            if (a == 4)
            {
               if (act != 0)
                  argLayoutVisibility = View.GONE;
            }
            else if (a == 1)
            {
               if (act == 1)
                  argLayoutVisibility = View.GONE;
            }
            else if (a == 3 && act == 2)
               argLayoutVisibility = View.GONE;
         }
         else if (code == 444 && a == 1 && getSpinnerSelection(0) != 1)
            argLayoutVisibility = View.GONE;
         else if (code == 643 && a == 1 && getSpinnerSelection(0) != 0)
            argLayoutVisibility = View.GONE;
         else if (a == 0 && code == 915 && CpuHelper.getCoreCount() < 2)
            argLayoutVisibility = View.GONE;

         // The problem icon reflects the action's state after the last resolve, so
         // refreshArgIfChanged resolves before redrawing.
         int problemVisibility = action.hasArgProblem(a) ? View.VISIBLE : View.GONE;

         problemIcons[a].setVisibility(problemVisibility);
         argLabels[a].setVisibility(labelVisibility);
         textViews[a].setVisibility(textViewVisibility);
         editTexts[a].setVisibility(editTextVisibility);
         varButtons[a].setVisibility(varButtonVisibility);
         editTexts[a].setHint(showHint ? StringLoader.getString(this, 131) : "");
         iconFrames[a].setVisibility(frameVisibility);
         cropButtons[a].setVisibility(cropButtonVisibility);
         checkBoxes[a].setVisibility(checkboxVisibility);
         spinners[a].setVisibility(spinnerVisibility);
         // The enabled state is applied only to a visible spinner, so the camera spinner's
         // disabled state does not leak to rows without a spinner.
         if (spinnerVisibility == View.VISIBLE)
            spinners[a].setEnabled(spinnersEnabled);
         seekBars[a].setVisibility(seekBarVisibility);
         plusButtons[a].setVisibility(seekBarVisibility);
         minusButtons[a].setVisibility(seekBarVisibility);
         swapButtons[a].setVisibility(swapButtonVisibility);
         chooseButtons[a].setVisibility(chooseButtonVisibility);
         paramEditIcons[a].setVisibility(paramButtonVisibility);
         argLayouts[a].setVisibility(argLayoutVisibility);

         // Privacy icons and the base class's per-row visibility rules are applied after the row's
         // own widgets.
         setPrivacyIcon(a, action);
         updateArgVisibility(a);
      }

      if (theArg == -1)
      {
         // After a full pass, rows from the arg count up to ten are hidden, so no leftovers from a
         // previous action remain.
         for (; a < 10; a++)
            argLayouts[a].setVisibility(View.GONE);

         int act = (action == null) ? -1 : action.getCode();
         // The conditions area is hidden for codes 300, 40 and 38, and in any execute mode.
         setContainerVisibility((act != 300 && act != 40 && act != 38 && launchMode == LaunchMode.None) ?
               View.VISIBLE : View.GONE);

         updateConditionVisibility();
      }
   }

   /**
    * Arg 3 of code 64 is the position row whose meaning depends on the zoom action in spinner 2.
    */
   private boolean isPositionArg(int argNo)
   {
      return action.getCode() == 64 && argNo == 3;
   }

   /**
    * True when the position row holds a plain location, not a move-to point or a zoom factor.
    * validateInput skips its string checks for such rows.
    */
   private boolean isPlainLocationArg(int argNo)
   {
      return isPositionArg(argNo) &&
         !isMoveToPointArg(argNo) &&
         !isSetZoomArg(argNo);
   }

   private boolean isMoveToPointArg(int argNo)
   {
      boolean result = false;
      if (isPositionArg(argNo))
      {
         int pos = getSpinnerSelection(2);
         if (pos == ZoomAction.MoveToPoint.ordinal() || pos == ZoomAction.MoveToPointAnimated.ordinal())
            result = true;
      }
      return result;
   }

   /**
    * Resolving fills the action's problem flags against the package manager, the data source and
    * the edited scene.
    */
   private void resolveAction()
   {
      if (action != null)
         action.resolve(getPackageManager(), getDataSource(), sceneName, null);
   }

   private boolean isSetZoomArg(int argNo)
   {
      return
         isPositionArg(argNo) &&
         getSpinnerSelection(2) == ZoomAction.SetZoom.ordinal();
   }

   /**
    * In LaunchMode.None the packed action is returned under "actisss" with actionIndex, and the
    * screen finishes. In any other mode it runs at once instead. When ExecuteGuard restricts
    * running, codes 139, 133 and 138 are refused, and code 159 is refused if any task ID for the
    * name in arg 0 is blocked. A refused action shows an error, and the screen stays open.
    */
   final void executeOrReturn()
   {
      if (launchMode != LaunchMode.None)
      {
         boolean ok;

         if (ExecuteGuard.isRestricted(this))
         {
            int code = action.getCode();

            if (code == 139 || code == 133 || code == 138)
               ok = false;
            else if (code == 159)
            {
               String taskName = action.getStringArg(0).getValue();
               TaskSource tl = TaskList.getExecutionData(this);

               ok = true;
               Iterator iterator = tl.getTaskIds(taskName).iterator();
               while (iterator.hasNext())
               {
                  if (tl.isTaskBlocked(((Integer) iterator.next()).intValue()))
                  {
                     ok = false;
                     break;
                  }
               }
            }
            else
               ok = true;

            if (!ok)
               AppUtil.showError(this, 597, ActionArgs.getActionName(code));
         }
         else
            ok = true;

         if (ok)
         {
            // The last argument asks for the UI variant of execution when launchMode is UI.
            // finishEditing then tells ExecuteService the edit is over.
            ExecuteService.execute(this,
               new Action[] { action },
               TaskerAppWidgetConfigure.getPriority(this),
               launchMode == LaunchMode.UI);

            finishEditing();
         }
      }
      else
      {
         Intent intent = new Intent();
         intent.putExtra("actisss", action.pack(0).getBundle());
         intent.putExtra("actionindex", actionIndex);

         setResult(Activity.RESULT_OK, intent);

         finish();
      }
   }

   /**
    * Opens the inherited variable list under the given title. DataListener receives the chosen
    * entry.
    */
   private void startHelpFor(int titleId)
   {
      DataListener dataListener = new DataListener(this, titleId);
      super.showVariableList(titleId, false, action, dataListener);
   }

   /**
    * Copies the widgets into the action, which is the reverse of updateUi. The label is kept only
    * while its checkbox is ticked. The action stops on error when the continue-on-error row is
    * hidden or its box is unticked. App and bundle args are skipped, because their pickers already
    * store them on the action.
    */
   private void readUiIntoAction()
   {
      int code = action.getCode();

      if (labelCheckbox.isChecked())
         action.setLabel(AppUtil.getText(labelEdit));
      else
         action.setLabel((String) null);

      action.setStopOnError((continueOnErrorLayout.getVisibility() != View.VISIBLE) ||
         !continueOnErrorCheckbox.isChecked());
      action.setConditions(buildConditionList());

      for (int a = 0; a < action.getArgCount(); a++)
      {
         switch (action.getArgType(a))
         {
            case 0:
            {
               // A row in variable mode stores its text as a variable through commitVarArg, and
               // the numeric paths are skipped.
               if (argEnabled[a])
               {
                  commitVarArg(action, a);
                  break;
               }

               // Integer.MAX_VALUE marks "no number to store": the text path leaves it when the
               // text was saved as a variable instead.
               int value = Integer.MAX_VALUE;

               if (code == 820)
               {
                  switch (getSpinnerSelection(a))
                  {
                     case 1: value = 1; break;
                     case 2: value = 2; break;
                     case 3: value = 3; break;
                     default: value = 0; break;
                  }
               }
               else if (code == 101 && (a == 6 || a == 8 || a == 7 || a == 9))
               {
                  // A hidden camera mode row stores 0. Otherwise the selected label is turned back
                  // into the camera's mode value, and -1 for an unknown label also becomes 0.
                  if (argLayouts[a].getVisibility() == View.GONE)
                     value = 0;
                  else if (a == 9)
                     value = CameraProxy.toModeValue(resources, (String) spinners[a].getSelectedItem(), ActionArgs.FOCUS_MODE_LABEL_IDS);
                  else if (a == 8)
                     value = CameraProxy.toModeValue(resources, (String) spinners[a].getSelectedItem(), ActionArgs.FLASH_MODE_LABEL_IDS);
                  else if (a == 6)
                     value = CameraProxy.toModeValue(resources, (String) spinners[a].getSelectedItem(), ActionArgs.SCENE_MODE_LABEL_IDS);
                  else if (a == 7)
                     value = CameraProxy.toModeValue(resources, (String) spinners[a].getSelectedItem(), ActionArgs.WHITE_BALANCE_LABEL_IDS);

                  if (value == -1) value = 0;
               }
               else if (ActionArgs.getIntSpinnerEntries(getResources(), code, a, action) != null)
                  value = getSpinnerSelection(a);
               else if (ActionArgs.isSeekBarArg(code, a))
               {
                  // Seek bar progress is shifted back by the argument's minimum, for example
                  // progress 3 with minimum 1 gives 4. No shift happens when the minimum is
                  // Integer.MIN_VALUE.
                  value = seekBars[a].getProgress();
                  int addend = ActionArgs.getMin(code, a);
                  if (addend > Integer.MIN_VALUE) value += addend;
               }
               else
               {
                  String cv = AppUtil.getText(editTexts[a]);

                  // Empty text stores 0, text that parses stores the number, and anything else is
                  // stored as a variable.
                  if (cv.length() == 0)
                     value = 0;
                  else
                  {
                     Integer i = AppUtil.parseInteger(cv);
                     if (i == null)
                        action.getIntArg(a).setVariable(cv);
                     else
                        value = i;
                  }
               }
               if (value != Integer.MAX_VALUE)
                  action.setIntArg(a, value);
            }
            break;
            case 1:
            {
               String text;
               // Code 999 stores the spinner's text. A zoom-factor row stores progress plus 1
               // unless it is in variable mode.
               if (code == 999)
                  text = (String) spinners[a].getSelectedItem();
               else if (isSetZoomArg(a))
               {
                  if (!argEnabled[a])
                     text = String.valueOf(seekBars[a].getProgress() + 1);
                  else
                     text = AppUtil.getText(editTexts[a]);
               }
               else if ((code == 51 && a == 3) || (code == 547 && a == 1) || (code == 598 && (a == 1 || a == 7)))
                  // taken untrimmed
                  text = editTexts[a].getText().toString();
               else
                  text = AppUtil.getText(editTexts[a]);

               String type = ActionArgs.getArgType(code, a);

               // Arg 2 of code 699 gets ".wav" unless its extension is already "wav", so "memo"
               // becomes "memo.wav".
               if (code == 699 && a == 2)
               {
                  if (!AppUtil.getExtension(text, false).equals("wav"))
                     text = text + ".wav";
               }
               else if (type.equals("k") && text.length() == 0)
                  text = KeyGenerator.generate();
               else if ((type.equals("d") || type.equals("f")) && !(code == 116 && a == 2))
                  text = AppUtil.normalisePath(text, true);

               action.setStringArg(a, text);
            }
            break;
            case 2:
            case 5:
               break;
            case 3:
               if (ActionArgs.isBoolSpinner(code, a))
                  action.setBoolArgIndex(a, getSpinnerSelection(a));
               else
                  action.setBoolArg(a, checkBoxes[a].isChecked());
               break;
            case 4:
               commitArgText(action, a);
               break;
            default:
               Log.error(STAG, "setActionFromUI: bad arg type");
               break;
         }
      }
   }

   /**
    * Checks the rows in a fixed order and returns false at the first problem, after showing its
    * message. A NullPointerException anywhere is caught and reported with a generic text. The
    * final result also depends on the global-variable tip shown at the end.
    */
   private boolean validateInput()
   {
      boolean result;

      try
      {
         // Index of the argument that must stay empty when arg 0 is set, used for codes 250 and
         // 111 from KitKat on. It switches to 1 for code 250.
         int otherArg = 2;
         int code = action.getCode();

         String label = AppUtil.getText(labelEdit);
         int length = label.length();
         // Code 551 needs at least one list entry. Code 300 needs a non-empty label that no other
         // action uses, though the label it started with may be kept.
         if (code == 551)
         {
            if (listBuilder.getCount() == 0)
               return AppUtil.showError(this, 700);
         }
         else if (code == 300)
         {
            if (length == 0)
               return AppUtil.showError(this, 962, StringLoader.getString(this, 1028));
            if (existingLabels != null && existingLabels.contains(label) &&
               (initialLabel == null || !initialLabel.equals(label)))
               return AppUtil.showError(this, 1510, label);
         }

         // flow control actions need at least one condition
         if (hasConditions() ? !super.checkConditions(false) :
               (code != 35 && code != 37) ? false : !AppUtil.showError(this, 707))
            result = false;
         else if (code == 406 && seekBars[1].getProgress() > 0 && checkBoxes[2].isChecked())
            result = AppUtil.showError(this, 287);
         else if (code == 812 && seekBars[0].getProgress() < 7 && seekBars[1].getProgress() == 0 && seekBars[2].getProgress() == 0 &&
            !argEnabled[0] && !argEnabled[1] && !argEnabled[2])
            result = AppUtil.showError(this, 1073);
         else
         {
            // For codes 35 and 30, at least one of the first five rows must be in variable mode or
            // have non-zero progress.
            if (code == 35 || code == 30)
            {
               // at least one arg must be non-zero
               boolean nonzero = false;
               for (int i = 0; i < 5; i++)
               {
                  if (seekBars[i].getProgress() != 0 || argEnabled[i])
                  {
                     nonzero = true;
                     break;
                  }
               }
               if (!nonzero)
                  return AppUtil.showError(this, 157);
            }

            if (code == 119)
            {
               String prot = AppUtil.getText(editTexts[1]);
               String port = AppUtil.getText(editTexts[2]);
               boolean protOK = !TextUtils.isEmpty(prot);
               boolean portOK = !TextUtils.isEmpty(port);

               // exactly one of the two
               if ((!protOK && !portOK) || (protOK && portOK))
                  return AppUtil.showError(this, 1027);

               // For code 119, spinner position 1 forbids the protocol field. A row 3 value above
               // 1 (progress at least 1, because the value is progress plus 1) is rejected for
               // position 2 or when the protocol is set.
               int act = getSpinnerSelection(0);
               if (protOK && act == 1)
                  return AppUtil.showError(this, 1112);
               if (!argEnabled[3] && seekBars[3].getProgress() + 1 > 1)
               {
                  if (act == 2)
                     return AppUtil.showError(this, 613);
                  if (protOK)
                     return AppUtil.showError(this, 649);
               }
            }

            // Set when a "uvar" argument names a global variable. The one-time tip at the end is
            // shown, and saving stops the first time it appears.
            boolean usesGlobalVar = false;

            for (int arg = 0; arg < action.getArgCount(); arg++)
            {
               // The row's label plus a space, used as a prefix in error messages.
               String argName = AppUtil.getText(argLabels[arg]) + " ";
               EditText et = editTexts[arg];
               String sArgValue = AppUtil.getText(et);

               switch (action.getArgType(arg))
               {
                  case 0:
                  {
                     int intArgValue = Integer.MAX_VALUE;

                     if (ActionArgs.isSeekBarArg(code, arg))
                     {
                        // Seek bar args first pass validateArgText, which checks the row's text
                        // for those in variable mode.
                        if (!validateArgText(arg, argName))
                           return false;

                        // For code 135 in mode 0, the seek bar picks a target index. It must be
                        // below actionLimit and must not be this action's own index.
                        if (code == 135 && getSpinnerSelection(0) == 0 && arg == 1)
                        {
                           int targetIndex = seekBars[arg].getProgress();
                           if (targetIndex >= actionLimit)
                              return AppUtil.showError(this, 1516, argName);
                           if (targetIndex == actionIndex)
                              return AppUtil.showError(this, 1398, argName);
                        }
                        else
                        {
                           intArgValue = seekBars[arg].getProgress();
                           int addend = ActionArgs.getMin(code, arg);
                           if (addend > Integer.MIN_VALUE) intArgValue += addend;
                        }
                     }
                     else
                     {
                        // Spinner-backed ints cannot be out of range, so they are skipped. Code
                        // 888 and the flag mode of code 133 also skip the number checks.
                        if (ActionArgs.getIntSpinnerEntries(getResources(), code, arg, action) != null)
                           break;

                        if (code == 888)
                           intArgValue = Integer.MAX_VALUE;
                        else if (code != 133 || !isFlagSelected())
                        {
                           // Empty text counts as 0 for code 193 and is allowed for code 188. For
                           // any other code it is an error.
                           if (et.length() == 0)
                           {
                              if (code == 193)
                                 intArgValue = 0;
                              else if (code != 188)
                                 return AppUtil.showError(this, 914, argName);
                           }
                           else
                           {
                              String value = AppUtil.getText(et);
                              if (!VarUtils.isVariableName(value))
                              {
                                 Integer i = AppUtil.parseInteger(value);
                                 if (i == null)
                                    return AppUtil.showErrorText(this, argName + ":" + StringLoader.getString(this, 1484));
                                 intArgValue = i;
                              }
                           }
                        }
                     }

                     // Range check using the argument's minimum and maximum. For example, min 0,
                     // max 100 and a value of 150 fail with "(0-100)" in the message. Variables
                     // and skipped rows keep the MAX_VALUE marker and are not range-checked.
                     if (intArgValue != Integer.MAX_VALUE)
                     {
                        int max = ActionArgs.getMax(code, arg);
                        int min = ActionArgs.getMin(code, arg);
                        if (intArgValue < min || intArgValue > max)
                           return AppUtil.showErrorText(this, argName + ": " + StringLoader.getString(this, 1502) + " (" + min + "-" + max + ")");
                     }
                  }
                  break;
                  case 1:
                  {
                     String textArgValue = AppUtil.getText(et);

                     if (code != 999)
                     {
                        // A zoom-factor row in variable mode must hold a variable name; the seek
                        // bar mode needs no check.
                        if (isSetZoomArg(arg))
                        {
                           if (argEnabled[arg] && !VarUtils.isVariableName(sArgValue))
                              return AppUtil.showError(this, 884, argName);
                        }
                        else if (!isPlainLocationArg(arg) &&
                           (code != 135 || getSpinnerSelection(0) == 1) &&
                           (code != 105 || arg != 0 || checkBoxes[1].isChecked()))
                        {
                           if (et.length() == 0)
                           {
                              // An empty mandatory argument fails only while its row is visible,
                              // so rows hidden by updateUi may stay empty.
                              if (ActionArgs.isMandatory(code, arg) && argLayouts[arg].getVisibility() == View.VISIBLE)
                                 return AppUtil.showError(this, 679, argName);
                           }
                           else
                           {
                              // In label mode, code 135 may not target its own label.
                              if (code == 135 && getSpinnerSelection(0) == 1 &&
                                 AppUtil.getText(labelEdit).equals(textArgValue))
                                 return AppUtil.showError(this, 1398, argName);

                              // A scene the data source knows is checked by ActionArgs.checkScene,
                              // whose error display is shown as is. Names it does not know fall
                              // through to the type-specific checks.
                              if (ActionArgs.isSceneArg(code, arg) && getDataSource().hasScene(textArgValue))
                              {
                                 ErrorDisplay ed = ActionArgs.checkScene(getResources(), code, arg, getDataSource().getScene(textArgValue));
                                 if (ed != null)
                                 {
                                    ed.show(this);
                                    return false;
                                 }
                              }
                              else
                              {
                                 String type = ActionArgs.getArgType(code, arg);

                                 // A ringtone value is valid if it is a variable name, "Silent",
                                 // or a title that exists for the ringtone type chosen in spinner
                                 // 0.
                                 if (type.equals("rtn"))
                                 {
                                    if (textArgValue.startsWith("%"))
                                    {
                                       if (!VarUtils.isVariableName(textArgValue))
                                          return AppUtil.showError(this, 884, argName);
                                    }
                                    else if (textArgValue.length() > 0)
                                    {
                                       int cpos = getSpinnerSelection(0);
                                       if (!textArgValue.equals("Silent") && RingtoneHelper.find(this,
                                             ActionArgs.getRingtoneType(cpos), textArgValue) == null)
                                          return AppUtil.showError(this, 1000, StringLoader.getStringArray(this, 18)[cpos], textArgValue);
                                    }
                                 }
                                 else if (type.equals("pv"))
                                 {
                                    if (textArgValue.startsWith("%") && !VarUtils.isValidVariableRef(textArgValue))
                                       return AppUtil.showError(this, 884, argName);
                                 }
                                 else if (type.equals("latlong"))
                                 {
                                    if (!VarUtils.isVariableName(textArgValue) && LatLongParser.parse(textArgValue) == null)
                                       return AppUtil.showError(this, 1691, argName, textArgValue);
                                 }
                                 else if (type.equals("c"))
                                 {
                                    if (textArgValue.length() == 0 ||
                                        !TextUtils.isDigitsOnly(textArgValue))
                                       return AppUtil.showError(this, 914, argName);
                                 }
                                 else if (type.equals("v"))
                                 {
                                    if (ActionArgs.parseValue(textArgValue) == null &&
                                        !VarUtils.isVariableName(textArgValue))
                                       return AppUtil.showErrorText(this, argName + StringLoader.getString(this, 1418));
                                 }
                                 else if (type.equals("col"))
                                 {
                                    if (textArgValue.startsWith("%"))
                                    {
                                       if (!VarUtils.isValidVariableRef(textArgValue))
                                          return AppUtil.showError(this, 660, argName);
                                    }
                                    else if (!ColorUtil.isValidColor(textArgValue))
                                       return AppUtil.showErrorText(this, StringLoader.getString(this, 28), argName);
                                 }
                                 else if (type.equals("sname"))
                                 {
                                    if (textArgValue.startsWith("%"))
                                    {
                                       if (!VarUtils.isVariableName(textArgValue))
                                          return AppUtil.showError(this, 884, argName);
                                    }
                                    else if (!((sceneName != null && sceneName.equals(textArgValue)) ||
                                              getDataSource().hasScene(textArgValue) ||
                                              ActionLabels.isBuiltIn(textArgValue)))
                                       return AppUtil.showError(this, 1595, textArgValue);
                                 }
                                 else if (type.equals("act"))
                                 {
                                    // An action named in an "act" argument must exist, and it must
                                    // not be one of the actions unsupported as an argument.
                                    int ac = ActionArgs.getCodeForName(textArgValue);
                                    if (ac == -1)
                                       return AppUtil.showError(this, 1721);
                                    if (ActionArgs.isUnsupportedAsArg(ac))
                                       return AppUtil.showErrorText(this, StringLoader.getString(this, 1225).toLowerCase() + " " + textArgValue +
                                          " " + StringLoader.getString(this, 1604));
                                 }
                                 else if ((code != 415 && code != 416) || arg != 1 || textArgValue.startsWith("%"))
                                 {
                                    if (code == 877 && arg == 7)
                                    {
                                       if (textArgValue.length() > 0 && AppUtil.getText(editTexts[6]).length() == 0)
                                          return AppUtil.showErrorText(this, argName + ": " + StringLoader.getString(this, 872));
                                    }
                                    else if (code == 109)
                                    {
                                       // For code 109, a value that is not a content URI and does
                                       // not end in one of the listed image extensions only
                                       // triggers a warning. It does not block saving.
                                       if (!textArgValue.startsWith("content://") &&
                                           !textArgValue.endsWith(".jpg") &&
                                           !textArgValue.endsWith(".png") &&
                                           !textArgValue.endsWith(".jpeg") &&
                                           !textArgValue.endsWith(".JPG") &&
                                           !textArgValue.endsWith(".PNG") &&
                                           !textArgValue.endsWith(".JPEG"))
                                          AppUtil.showWarning(this, 1612);
                                    }
                                    else if (type.equals("var") || type.equals("uvar"))
                                    {
                                       if (code == 549)
                                       {
                                          if (!checkBoxes[1].isChecked() && !textArgValue.startsWith("%"))
                                             return AppUtil.showError(this, 884, textArgValue);
                                       }
                                       else
                                       {
                                          // A built-in variable may not be the target, except for
                                          // code 590 and some modes of codes 598, 596 and 597
                                          // where another field decides. Names that are not
                                          // variable names fail unless they are valid references
                                          // and the code allows references.
                                          if (VarUtils.isBuiltInVariable(textArgValue) &&
                                              code != 590 &&
                                              (code != 598 || checkBoxes[6].isChecked()) &&
                                              (code != 596 || TextUtils.isEmpty(AppUtil.getText(editTexts[2]))) &&
                                              (code != 597 || TextUtils.isEmpty(AppUtil.getText(editTexts[4]))))
                                             return AppUtil.showError(this, 824);

                                          if (!VarUtils.isVariableName(textArgValue) &&
                                              (!VarUtils.isValidVariableRef(textArgValue) || ActionArgs.needsSimpleVariable(code) || code == 592))
                                             return AppUtil.showError(this, 660, textArgValue);

                                          // Global variables are refused in LaunchMode.UI. "uvar"
                                          // arguments allow them and only trigger the tip; other
                                          // codes in category 120, apart from 590, refuse them.
                                          if (VarUtils.isGlobalVariable(textArgValue))
                                          {
                                             if (launchMode == LaunchMode.UI)
                                                return AppUtil.showError(this, 724, argName);

                                             if (type.equals("uvar"))
                                                usesGlobalVar = true;
                                             else if (code != 590 && ActionArgs.getCategory(code) == 120)
                                                return AppUtil.showError(this, 724, argName);
                                          }
                                       }
                                    }
                                 }
                                 else if (AppUtil.parseInteger(textArgValue) == null)
                                    return AppUtil.showErrorText(this, argName + ":" + StringLoader.getString(this, 1484));
                              }
                           }
                        }
                     }

                     // Arg 1 of code 101 drops a trailing ".jpg" after an info message, so
                     // "pic.jpg" becomes "pic". This edits the field, and readUiIntoAction reads
                     // it afterwards.
                     if (code == 101 && arg == 1)
                     {
                        String fileName = AppUtil.getText(et);
                        if (fileName.endsWith(".jpg"))
                        {
                           AppUtil.showInfoText(this, argName + StringLoader.getString(this, 1681));
                           et.setText(fileName.substring(0, fileName.length() - 4));
                        }
                     }
                  }
                  break;
                  case 2:
                     if (!action.getAppArg(arg).isSet())
                        return AppUtil.showErrorText(this, argName + StringLoader.getString(this, 864));
                     break;
                  case 3:
                     // Arg 5 of code 47 cannot be ticked for the Overlay kind; a note explains and
                     // validation fails.
                     if (code == 47 && arg == 5 &&
                         checkBoxes[arg].isChecked() &&
                         getSpinnerSelection(1) == SceneOverlay.Overlay.ordinal())
                     {
                        ServiceLocator.showNote(this, 225, 1283);
                        return false;
                     }
                     break;
                  case 4:
                     break;
                  case 5:
                     if (!action.getBundleArg(arg).isValid())
                        return AppUtil.showError(this, 1814);
                     break;
                  case 6:
                     break;
                  default:
                     Log.error(STAG, "validateUIValues: code: " + action.getCode() + ": arg " + arg + ": bad arg type: " + action.getArgType(arg));
                     break;
               }
            }

            // Scene element actions take the scene name from arg 0 and the element from arg 1. If
            // either contains a variable, only the variable syntax is checked. Otherwise the
            // element must be known: through dataSourceNames, through any action 69 that uses the
            // name as its arg 0, or through the scene itself.
            if (ActionArgs.isSceneElementAction(code))
            {
               String name = AppUtil.getText(editTexts[0]);
               String key = AppUtil.getText(editTexts[1]);

               if (VarUtils.containsVariable(name))
               {
                  if (VarUtils.looksLikeVariable(name) && !VarUtils.isValidVariableRef(name))
                     return AppUtil.showError(this, 164, StringLoader.getString(this, 378));
               }
               else if (VarUtils.containsVariable(key))
               {
                  if (VarUtils.looksLikeVariable(key) && !VarUtils.isValidVariableRef(key))
                     return AppUtil.showError(this, 164, StringLoader.getString(this, 1763));
               }
               else
               {
                  TaskSource tl = getDataSource();
                  boolean inBundle = (dataSourceNames != null && dataSourceNames.contains(name)) ||
                     tl.usesArgValue(69, 0, name);

                  // Code 65 treats arg 1 as a pattern and needs at least one element name that
                  // StringMatcher accepts.
                  if (code == 65)
                  {
                     if (!inBundle)
                     {
                        boolean found = false;
                        Iterator iterator = getListForName(name).iterator();
                        while (iterator.hasNext())
                        {
                           if (StringMatcher.matches(key, (String) iterator.next()))
                           {
                              found = true;
                              break;
                           }
                        }
                        if (!found)
                           return AppUtil.showError(this, 1441, name, key);
                     }
                  }
                  else if (code != 69)
                  {
                     // Other codes, except 69, need the element's type to list this action code.
                     ElementType ev = getValueFor(name, key);
                     if (ev == null)
                     {
                        if (!inBundle)
                           return AppUtil.showError(this, 1441, name, key);
                     }
                     else if (AppUtil.indexOf(code, SceneElement.getActionCodes(ev)) == -1)
                        return AppUtil.showError(this, 1280, SceneElement.getTypeName(resources, ev));
                  }
               }
            }

            if (code == 47)
            {
               String sname = AppUtil.getText(editTexts[0]);
               if (Scene.isOverlayKind(SceneOverlay.values()[getSpinnerSelection(1)]))
               {
                  TaskSource sk = getDataSource();
                  if (sk.hasScene(sname) && !sk.canOverlay(sname))
                     return AppUtil.showError(this, 257);
               }
            }
            else if ((code != 250 && code != 111) || AppUtil.getSdkVersion() < Build.VERSION_CODES.KITKAT)
            {
               // For code 915 the governor must be a variable name or one the CPU supports, both
               // frequencies must pass validateNumberArg, and a minimum above the maximum fails.
               if (code == 915)
               {
                  int cpu = getSpinnerSelection(0);
                  String governor = AppUtil.getText(editTexts[1]);
                  String mins = AppUtil.getText(editTexts[2]);
                  String maxs = AppUtil.getText(editTexts[3]);
                  Integer min = AppUtil.parseInteger(mins);
                  Integer max = AppUtil.parseInteger(maxs);

                  if (governor.startsWith("%"))
                  {
                     if (!VarUtils.isVariableName(governor))
                        return AppUtil.showError(this, 884, governor);
                  }
                  else if (!CpuHelper.isValidGovernor(cpu, governor))
                     return AppUtil.showError(this, 605, StringLoader.getString(this, 711), governor);

                  if (!validateNumberArg(cpu, mins, min)) return false;
                  if (!validateNumberArg(cpu, maxs, max)) return false;

                  if (min != null && max != null && min.intValue() > max.intValue())
                     return AppUtil.showError(this, 1196);
               }
               else if (code == 545)
               {
                  Integer min = AppUtil.parseInteger(AppUtil.getText(editTexts[1]));
                  Integer max = AppUtil.parseInteger(AppUtil.getText(editTexts[2]));

                  if (min != null && max != null && min.intValue() >= max.intValue())
                     return AppUtil.showError(this, 1196);
               }
               else if (code == 567)
               {
                  // Code 567 expects one number, or two separated by "/", each part a number or a
                  // variable. "3/4" and "%a/2" pass, while "3/", "/4" and "1/2/3" fail.
                  String s = AppUtil.getText(editTexts[0]);
                  if (s.length() > 0)
                  {
                     String[] parts = s.split(Pattern.quote("/"));
                     if (s.endsWith("/") || s.startsWith("/") || parts.length <= 0 || parts.length > 2)
                        return AppUtil.showErrorText(this, StringLoader.getString(this, 1373) + ": " + s);
                     for (int pi = 0; pi < parts.length; pi++)
                     {
                        String p = parts[pi].trim();
                        if (TextUtils.isEmpty(p) || AppUtil.parseInteger(p) == null && !VarUtils.isVariableName(p))
                           return AppUtil.showErrorText(this, StringLoader.getString(this, 1373) + ": " + p);
                     }
                  }
               }
               else if (code == 135 && getSpinnerSelection(0) == 1)
               {
                  // Only a warning: in mode 1, code 135 may name a label that no action uses yet.
                  String name = AppUtil.getText(editTexts[2]);
                  if (existingLabels == null || !existingLabels.contains(name))
                     AppUtil.showWarning(this, 709, name);
               }
            }
            else
            {
               String extra = null;
               if (code == 250)
                  otherArg = 1;
               else
                  extra = AppUtil.getText(editTexts[3]);

               // Arg 0 and the other argument, plus arg 3 for code 111, may not both be set.
               String aps = AppUtil.getText(editTexts[0]);
               boolean otherSet = AppUtil.getText(editTexts[otherArg]).length() > 0 || !TextUtils.isEmpty(extra);
               if (aps.length() > 0 && otherSet)
                  return AppUtil.showError(this, 167,
                     StringLoader.getString(this, 1406), StringLoader.getString(this, 59));
            }

            // Passes when no global "uvar" was used. It also passes when the tip was already shown
            // before, since showTipOnce then returns false.
            result = !usesGlobalVar || !DialogHelper.showTipOnce(this, 1, 1214, 1);
         }
      }
      catch (NullPointerException npe)
      {
         result = AppUtil.showErrorText(this, "data validation error, please contact the developer to fix");
      }

      return result;
   }

   /**
    * Returns true only when the action was handed to executeOrReturn. Code 16 without an active
    * device admin asks first, and ConfirmListener continues from there, so this returns false.
    * onKeyDown relies on the return value.
    */
   final boolean confirmAndSave()
   {
      boolean result = false;

      if (validateInput())
      {
         readUiIntoAction();

         if (action != null && action.getCode() == 16 &&
            !MyDeviceAdminReceiver.isActive(this))
         {
            DialogBuilder.create(this,
                  new ConfirmListener(this), 725, StringLoader.getString(this, 1546),
                  R.string.button_label_ok,
                  R.string.button_label_no,
                  -1, 0).show(this);
         }
         else
         {
            executeOrReturn();
            result = true;
         }
      }

      return result;
   }

   /**
    * Only code 69 has the element editor. Arg 3 holds a packed element, and spinner 1 its type. A
    * stored element of a different type moves spinner 1 to the matching type. Empty text starts a
    * default element of the spinner's type. The editor gets a new empty Scene, and its result
    * returns as RC_SCENE_ELEMENT into arg 3.
    */
   private void openSceneElementEditor()
   {
      if (action.getCode() == 69)
      {
         String extra = AppUtil.getText(editTexts[3]);
         SceneElement e = null;
         int t = getSpinnerSelection(1);
         ElementType gt = SceneElement.getTypes()[t];

         if (extra.length() > 0)
         {
            try
            {
               e = SceneElement.fromBundle(new BundleWrapper(extra));
            }
            catch (Exception ex)
            {
               AppUtil.showErrorText(this, "oops: " + ex.toString());
            }
            if (e == null)
               AppUtil.showErrorText(this, "oops");
            else if (e.getType() != gt)
            {
               ElementType[] types = SceneElement.getTypes();
               int x;
               for (x = 0; x < types.length && types[x] != e.getType(); x++) {}
               spinners[1].setSelection(x, false);
            }
         }
         else
            e = SceneElement.createDefault(this, gt);

         if (e != null)
         {
            Scene scene = new Scene();

            startActivityForResult(new Intent(this, SceneEditElement.class)
                  .putExtra("el", e.pack(0).getBundle())
                  .putExtra("sc", scene.pack(0).getBundle())
                  .putExtra("flags", 264),
                  RC_SCENE_ELEMENT);
         }
      }
   }

   /**
    * Int args that already hold a variable start in variable mode, and every other argument starts
    * off. It must run each time action is replaced and before updateUi.
    */
   final void updateDynamicFlags()
   {
      for (int a = 0; a < action.getArgCount(); a++)
         argEnabled[a] = action.getArgType(a) == 0 && action.getIntArg(a).isVariable();
   }

   private String getSecondText()
   {
      return AppUtil.getText(editTexts[1]);
   }

   /**
    * Used in the execute modes. ExecuteService is told the edit is over before the screen closes.
    */
   final void finishEditing()
   {
      ExecuteService.notifyEditDone(this);
      finish();
   }

   /**
    * The edited scene is added when the data source lacks it, and the list is sorted again so it
    * stays in alphabetical order.
    */
   private List getSceneNames()
   {
      List lv = getDataSource().listSceneNames(-2, SortOrder.Alpha, true);

      if (sceneName != null && !lv.contains(sceneName))
      {
         lv.add(0, sceneName);
         AppUtil.sortList(lv);
      }
      return lv;
   }

   /**
    * Queries once, into the static list, the activities that handle the TTS data check. When none
    * exist it shows a warning and returns false, so the caller does not open an empty chooser.
    */
   final boolean hasTtsEngines()
   {
      boolean result;

      if (ttsEngines == null)
         ttsEngines = getPackageManager().queryIntentActivities(new Intent("android.speech.tts.engine.CHECK_TTS_DATA"), 0);

      result = !AppUtil.isEmptyCollection(ttsEngines);
      if (!result)
         AppUtil.showWarning(this, 53);

      return result;
   }

   /**
    * Redraws the one row that ActionArgs names as dependent for this code, after a value it
    * depends on changed.
    */
   final void refreshDependentRows()
   {
      if (action != null)
      {
         int code = action.getCode();

         if (ActionArgs.hasDependentRows(code))
            updateUi(ActionArgs.getDependentArg(code));
      }
   }

   /**
    * The list keeps a minimum height of 55dp and is hidden while empty. The surrounding layout,
    * with the new-item button, stays visible whenever the list builder applies.
    */
   private void updateListVisibility()
   {
      int lbvUI = View.VISIBLE;

      if (isListBuilderShown())
      {
         AppUtil.setMinimumHeight(listBuilder, AppUtil.dpToPx(55));
         listBuilder.setVisibility(listBuilder.getCount() > 0 ? View.VISIBLE : View.GONE);
      }
      else
         lbvUI = View.GONE;

      listBuilderLayout.setVisibility(lbvUI);
   }

   /**
    * Code 551 always uses the list builder. Other codes use it when ActionArgs says so and the
    * feature is enabled.
    */
   private boolean isListBuilderShown()
   {
      boolean result = false;

      if (action != null)
      {
         int code = action.getCode();
         if (code == 551 ||
            (ActionArgs.usesListBuilder(code) && Features.isListBuilderEnabled()))
            result = true;
      }
      return result;
   }

   /**
    * Execute modes read the live execution data, and LaunchMode.None reads the data being edited.
    */
   @Override
   public final TaskSource getDataSource()
   {
      return launchMode == LaunchMode.Exe ?
         TaskList.getExecutionData(this) :
         TaskList.getEditData(this);
   }

   /**
    * A drop on the bin removes the selected item. Otherwise a distance other than -1 moves the
    * item by that many places, and -1 leaves the list as it is.
    */
   @Override
   public final void onListChange(ListChange lc, int distanceFromDropTarget)
   {
      if (lc == ListChange.DropBin)
      {
         action.getListModel().removeItem(listBuilderHelper.getSelectedPosition());
         onListChanged();
      }
      else if (distanceFromDropTarget != -1)
      {
         action.getListModel().moveItem(listBuilderHelper.getSelectedPosition(), distanceFromDropTarget);
         onListChanged();
      }
   }

   /**
    * Only the fields of rows 3 and 6 have this watcher. For code 60, rows 4, 5 and 7 depend on
    * those fields, so they are redrawn while the user types.
    */
   @Override
   public void afterTextChanged(Editable s)
   {
      if (action != null && action.getCode() == 60)
      {
         updateUi(4);
         updateUi(5);
         updateUi(7);
      }
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

   /**
    * Routes each picker result by request code into the row in index. entryFlag is reset at the
    * end; it stays set only when the TTS data install was launched from here, so that activity
    * also keeps the session alive.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent)
   {
      boolean setEntryFlag = false;

      if (requestCode == RC_SCENE_ELEMENT)
      {
         // The returned element is unpacked and packed again as text into arg 3, where
         // openSceneElementEditor reads it next time.
         if (resultCode == Activity.RESULT_OK && intent.hasExtra("el"))
         {
            Bundle bundle = intent.getBundleExtra("el");

            if (bundle == null)
               Log.warn(STAG, "no result bundle");
            else
            {
               SceneElement ele = SceneElement.fromBundle(new BundleWrapper(bundle));
               AppUtil.setEditText(editTexts[3], ele.pack(0).toText(0));
            }
         }
      }
      else if (requestCode == RC_TASKERAPP_LAUNCH)
      {
         if (resultCode == Activity.RESULT_OK)
         {
            // An app pick sets the app argument and redraws the row, unless refreshArgIfChanged
            // already did. Arg 1 of code 344 receives only the package name. Any other row treats
            // the pick as an app icon.
            ShortcutResult result = new ShortcutResult(new BundleWrapper(intent.getBundleExtra("ssc")));

            if (action.getArgType(index) == 2)
            {
               action.setAppArg(index, result.getPackage(), result.getClassName(), result.getLabel());
               if (!refreshArgIfChanged(index))
                  updateUi(index);
               if (action.getCode() == 18)
                  DialogHelper.showTipOnce(this, 1, 1784, 1);
            }
            else if (action.getCode() == 344 && index == 1)
               AppUtil.setEditText(editTexts[index], result.getPackage());
            else
            {
               action.getIconArg(index).setApp(result.getPackage(), result.getClassName());
               drawIconArg(action, index);
            }
         }
      }
      else if (requestCode == RC_FILE_SELECT)
      {
         if (resultCode == Activity.RESULT_OK)
            setPathArg(intent.getExtras().getString("path"), ActionArgs.getArgType(action.getCode(), index));
      }
      else if (requestCode == RC_HELP)
         DialogHelper.showTip(this, 307);
      else if (requestCode == RC_SCRIPT_IMPORT)
      {
         if (resultCode == Activity.RESULT_OK)
            ServiceLocator.showNote(this, 225, 1272);
      }
      else if (requestCode == RC_ACTION_EDIT)
      {
         if (resultCode == Activity.RESULT_OK)
         {
            Bundle bundle = intent.getBundleExtra("actisss");
            if (bundle == null)
               Log.error(STAG, "oar: null action bundle");
            else
            {
               Action actl = new Action(new BundleWrapper(bundle));
               // The edited action replaces the list item at index. allLines is false only when
               // the list builder is shown for a code that uses it.
               boolean allLines = !isListBuilderShown() || !ActionArgs.usesListBuilder(action.getCode());

               action.getListModel().setItemAction(getDataSource(), getPackageManager(), index, actl, allLines);
               resolveAction();
            }
         }
      }
      else if (requestCode == RC_CROP)
      {
         if (resultCode == Activity.RESULT_OK)
         {
            // cropUri is the inherited target of the crop started from the crop button. Its file
            // path becomes the icon.
            action.getIconArg(index).setPath(cropUri.getPath());
            updateUi(index);
         }
      }
      else if (requestCode == RC_IMAGE_SELECT)
      {
         if (resultCode == Activity.RESULT_OK)
         {
            String dataString = intent.getDataString();
            editTexts[index].setText(dataString == null ? "" : dataString);
         }
      }
      else if (requestCode != RC_IMAGE_SELECT_ICON && requestCode != RC_FILE_SELECT_ICON)
      {
         if (requestCode == RC_IMAGE_SELECT_BG)
         {
            if (resultCode == Activity.RESULT_OK)
            {
               // The picked image's "_data" column gives its file path. When that column is
               // missing, an error is shown and nothing changes.
               String filepath = AppUtil.queryColumn(getContentResolver(), intent.getData(), "_data");

               if (filepath == null)
                  AppUtil.showError(this, 1584);
               else
               {
                  String name = AppUtil.displayPath(filepath);
                  editTexts[index].setText(name);
                  action.setStringArg(index, name);
                  refreshDependentRows();
               }
            }
         }
         else if (ContactPicker.isPickRequest(requestCode))
         {
            int code = action.getCode();
            int arg1Mode;
            // How the picked contact is written into the row: codes 95 and 99 use mode 2, codes
            // 41, 250 and 111 use mode 1, and all others use mode 0.
            if (code == 95 || code == 99)
               arg1Mode = 2;
            else if (code == 41 || code == 250 || code == 111)
               arg1Mode = 1;
            else
               arg1Mode = 0;

            if (!ContactPicker.handleResult(requestCode, resultCode, intent, getContentResolver(),
                  editTexts[index], arg1Mode, true))
               AppUtil.showWarning(this, 1756);
         }
         else if (requestCode == RC_RINGTONE_PICK)
         {
            if (resultCode == Activity.RESULT_OK)
            {
               String text = RingtoneHelper.getTitle(this, ActionArgs.getRingtoneType(getSpinnerSelection(0)),
                     (Uri) intent.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
               editTexts[index].setText(text == null ? "" : text);
            }
         }
         else if (requestCode == RC_PLUGIN_EDIT)
         {
            // The plugin configures arg 0, so index moves there before the result is handled.
            index = 0;
            if (resultCode == Activity.RESULT_OK)
            {
               Bundle res = ConditionIntents.getResultBundle(intent);
               if (res != null)
               {
                  if (ConditionIntents.isValid(res))
                  {
                     if (res.containsKey("net.ixletro.android.tasker.extras.REQUESTED_TIMEOUT"))
                     {
                        ActionItem timeoutArg = action.getIntArg(3);

                        // only replace a timeout the user hasn't set
                        if (!argEnabled[3] && (!timeoutArg.hasValue() || timeoutArg.getValue() == 0))
                        {
                           int min = ActionArgs.getMin(action.getCode(), 3);
                           int max = ActionArgs.getMax(action.getCode(), 3);

                           int reqMs = (Integer) ReflectUtil.getValue(res,
                                 "net.ixletro.android.tasker.extras.REQUESTED_TIMEOUT", Integer.class,
                                 "getRequestedTimeout");
                           int reqTO = reqMs / 1000;

                           if (reqTO < min)
                              reqTO = min;
                           else if (reqTO > max)
                              reqTO = max;

                           Log.debug(STAG, "timeout req " + reqMs + "ms min: " + min + "s max " + max + "s used: " + reqTO + "s");

                           action.setIntArg(3, reqTO);
                        }
                        res.remove("net.ixletro.android.tasker.extras.REQUESTED_TIMEOUT");
                     }
                     else
                        action.setIntArg(3, 0);

                     action.setBundleArg(0, res);

                     ConditionIntents.apply(action, action.getCode(), ActionKind.Action);

                     updateUi(-1);
                  }
                  else
                     AppUtil.showError(this, 477);
               }
            }
            else if (resultCode == Activity.RESULT_CANCELED)
               Log.debug(STAG, "Cancelled");
            else
               Log.debug(STAG, "R: " + resultCode);
         }
         else if (requestCode == RC_TTS_ENGINE)
         {
            // For the "com.svox.classic" engine, a failed voice-data check is also accepted as a
            // pass. Any other code is handled as a failure below.
            if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS && (ttsEnginePackage == null ||
                  !ttsEnginePackage.equals("com.svox.classic") || resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL))
            {
               // Missing voice data starts the engine's install activity and keeps the entryFlag
               // it set. Any other failed result is shown with its code.
               if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA)
               {
                  AppUtil.showInfo(this, 166);
                  startActivitySafely(new Intent("android.speech.tts.engine.INSTALL_TTS_DATA"), RC_INSTALL_TTS);
                  setEntryFlag = entryFlag;
               }
               else
                  AppUtil.showErrorText(this, StringLoader.getString(this, 735) + ": " + resultCode);
            }
            else if (intent == null)
               AppUtil.showError(this, 1700);
            else if (intent.getExtras() == null)
               AppUtil.showError(this, 720);
            else
            {
               // Voices come from "availableVoices" if present. Otherwise "dataFilesInfo" is used
               // with duplicates skipped, and if neither gives any, an error is shown.
               if (intent.hasExtra("availableVoices"))
               {
                  Log.debug(STAG, "try get voices from EXTRA_AVAILABLE_VOICES");
                  ttsVoices = intent.getStringArrayListExtra("availableVoices");
               }
               if (AppUtil.isEmptyCollection(ttsVoices))
               {
                  Log.debug(STAG, "no voices so far...");
                  if (intent.hasExtra("dataFilesInfo"))
                  {
                     Log.debug(STAG, "try get voices from EXTRA_VOICE_DATA_FILES_INFO");
                     String[] files = intent.getStringArrayExtra("dataFilesInfo");
                     if (!AppUtil.isEmptyArray((Object[]) files))
                     {
                        Log.debug(STAG, "array empty");
                        ttsVoices = new ArrayList<String>();
                        for (String f : files)
                        {
                           Log.debug(STAG, "found file: " + f);
                           if (!ttsVoices.contains(f))
                              ttsVoices.add(f);
                        }
                     }
                  }
               }

               if (AppUtil.isEmptyCollection(ttsVoices))
                  AppUtil.showError(this, 825);
               else
               {
                  // Row 1 is redrawn, and index points at it, so TtsVoiceListener writes the
                  // chosen voice there.
                  updateUi(1);
                  index = 1;
                  ListDialog.create(this, new TtsVoiceListener(this), 875).setItems(ttsVoices).show(this);
               }
            }
         }
      }
      else if (resultCode == Activity.RESULT_OK)
      {
         if (action == null)
            Log.error(STAG, "oar: icon select: no action");
         else if (index == -1)
            Log.error(STAG, "oar: icon select: no editingArgNo");
         else
         {
            // A null result clears the icon arg. RC_FILE_SELECT_ICON sets the icon of list item
            // index instead of an argument.
            Migrations icon = ImageSelect.fromResult(intent);
            if (requestCode == RC_IMAGE_SELECT_ICON)
            {
               if (icon == null)
                  action.getIconArg(index).clear();
               else
                  action.setIconArg(index, icon);
               updateUi(index);
            }
            else
               action.getListModel().setItemIcon(getPackageManager(), index, icon);
         }
      }

      entryFlag = setEntryFlag;
   }

   /**
    * Condition views are checked first; the condition variable button opens the variable list.
    * Otherwise the ten rows are scanned for the clicked view, and each widget kind has its own
    * branch below.
    */
   @Override
   public void onClick(View v)
   {
      if (super.handleConditions(v, action))
      {
         if (conditionVarButton.equals(v))
            startHelpFor(1121);
      }
      else
      {
         for (int theArg = 0; theArg < 10; theArg++)
         {
            if (v == cropButtons[theArg])
            {
               index = theArg;

               // For code 156 the crop button runs the action once as a test, after the same
               // validation and copying as a save, without closing the screen.
               if (action.getCode() == 156)
               {
                  if (validateInput())
                  {
                     readUiIntoAction();
                     ExecuteService.execute(this, new Action[] { action },
                        TaskerAppWidgetConfigure.getPriority(this),
                        true);
                  }
               }
               else if (action.getCode() == 129)
               {
                  // Code 129 tests the script text in this row with arg 1's text and checkbox 2.
                  // Only one run is allowed at a time, and the test button is hidden while the
                  // runner exists.
                  String exp = AppUtil.getText(editTexts[index]);
                  String ip = AppUtil.getText(editTexts[1]);
                  boolean mod = checkBoxes[2].isChecked();

                  if (scriptRunner != null)
                     Log.warn(STAG, "jsi not null");
                  else if (exp.length() > 0)
                  {
                     ScriptRunListener srl = new ScriptRunListener(this, index);
                     scriptRunner = ScriptRunner.runPureScript(this,
                        50000, 10,
                        mod, exp, ip, new Bundle(), srl);
                     if (scriptRunner != null)
                        cropButtons[0].setVisibility(View.INVISIBLE);
                  }
               }
               else if (action.getCode() == 131)
               {
                  // Code 131 opens the file named in arg 0 in an outside viewer. On return,
                  // RC_HELP shows a tip.
                  String path = AppUtil.getText(editTexts[0]);
                  if (path.length() == 0)
                     AppUtil.showError(this, 1445);
                  else
                  {
                     String resolved = AppUtil.resolveFilePath(path);
                     if (resolved == null)
                        AppUtil.showError(this, 1878);
                     else
                     {
                        File resourceFile = new File(resolved);

                        try
                        {
                           Intent i = new Intent(Intent.ACTION_VIEW);
                           i.setDataAndType(Uri.fromFile(resourceFile), "text/javascript");
                           startActivityForResult(i, RC_HELP);
                        }
                        catch (Exception ex)
                        {
                           AppUtil.showErrorText(this, "no editor");
                        }
                     }
                  }
               }
               else
                  startCrop(action.getIconArg(theArg).getCropTarget(this));
            }
            else if (showPrivacyIcons && v == privacyButtons[theArg])
            {
               // Toggles the privacy setting of the argument and redraws only that row.
               action.getArg(theArg).setPrivacy(ActionSetter.toggle(action.getPrivacy(theArg)));
               updateUi(theArg);
            }
            else if (v == icons[theArg])
            {
               if (action.getArgType(theArg) == 2)
               {
                  index = theArg;

                  // For code 20 the app picker also offers tasks and returns task IDs. For code
                  // 252, the excluded packages are left out.
                  boolean allowTask = action.getCode() == 20;
                  boolean taskID = action.getCode() == 20;

                  ArrayList omitList = null;
                  if (action.getCode() == 252)
                     omitList = PackageLister.getExcludedPackages(getPackageManager());

                  startActivitySafely(AppSelect.createIntent(true, taskID, false, false, allowTask, true, omitList, null), RC_TASKERAPP_LAUNCH);
               }
               else if (action.getArgType(theArg) == 1)
                  removeConditionLayouts(theArg, 1771);
               else if (action.getArgType(theArg) == 4)
               {
                  index = theArg;

                  int code = action.getCode();
                  int initialImageConfig;
                  // Builds the image picker's option bits. For example, code 188 in
                  // LaunchMode.None gives 36|8 = 44, then |0x53 = 127. Other codes outside the
                  // listed set give 255, and code 138 gives 4.
                  if (code != 138)
                     initialImageConfig = 36;
                  else
                     initialImageConfig = 4;

                  if (launchMode == LaunchMode.None && code != 138)
                     initialImageConfig |= 8;

                  if (code != 525 && code != 538 && code != 536 && code != 523 && code != 138)
                  {
                     if (code != 188)
                        initialImageConfig |= 0x80;
                     initialImageConfig |= 0x53;
                  }

                  startActivitySafely(ImageSelect.createIntent(this, initialImageConfig), RC_IMAGE_SELECT_ICON);
               }
            }
            else if (v == chooseButtons[theArg])
               handleArgPicker(theArg);
            else if (v == varButtons[theArg])
            {
               // Prepares the field for a variable before the list opens. "uvar" arguments list
               // user variables, and an info message is shown when there are none.
               VarUtils.prepareForVariable(editTexts[theArg]);

               if (ActionArgs.getArgType(action.getCode(), theArg).equals("uvar"))
               {
                  if (VarUtils.getUserVariableNames(this, savedVarNames).isEmpty())
                     AppUtil.showInfo(this, 716);
                  else
                     startHelpFor(407);
               }
               else
                  startHelpFor(1121);
            }
            else if (v == plusButtons[theArg])
            {
               // incrementProgressBy does not report a user change, so onProgressChanged is called
               // with fromUser true to update the text and any live stream volume.
               seekBars[theArg].incrementProgressBy(ActionArgs.getStep(action.getCode(), theArg));
               onProgressChanged(seekBars[theArg], seekBars[theArg].getProgress(), true);
            }
            else if (v == minusButtons[theArg])
            {
               seekBars[theArg].incrementProgressBy(0 - ActionArgs.getStep(action.getCode(), theArg));
               onProgressChanged(seekBars[theArg], seekBars[theArg].getProgress(), true);
            }
            else if (v.equals(paramEditIcons[theArg]))
            {
               // Plugin actions open the plugin's own editor with the current bundle and the user
               // variable names. Any other action opens the scene element editor.
               index = 0;
               if (ActionArgs.isPluginAction(action.getCode()))
               {
                  Intent intent = ConditionIntents.createEditIntent(this, ActionKind.Action, action.getBundleArg(0),
                     action.getCode(), VarUtils.getUserVariableNames(this, savedVarNames));
                  if (intent != null)
                     startActivitySafely(intent, RC_PLUGIN_EDIT);
               }
               else
                  openSceneElementEditor();
            }
            else if (v == swapButtons[theArg])
            {
               // Switches the row between literal and variable mode, redraws it, and reports the
               // change.
               String newArgsStr = toggleArgEnabled(action, theArg);
               updateUi(theArg);

               isSetZoomArg(theArg);

               showArgToggleResult(action, theArg, newArgsStr);
            }
            else if (v == checkBoxes[theArg])
            {
               int code = action.getCode();

               // Codes with a dependent row store the new checkbox state at once, because
               // refreshDependentRows reads it from the action.
               if (ActionArgs.getDependentArg(code) != -1)
               {
                  action.setBoolArg(theArg, checkBoxes[theArg].isChecked());
                  refreshDependentRows();
               }

               if (code == 47 && theArg == 5 && !checkBoxes[theArg].isChecked())
                  DialogHelper.showTipOnce(this, 1, 761, 1);
               else if (code == 15 && theArg == 4)
               {
                  action.setBoolArg(4, checkBoxes[4].isChecked());
                  updateUi(0);
               }
               else if (code == 810 && theArg == 1)
                  DialogHelper.showTipOnce(this, 1, 1097, 1);
               else if (code == 598 && theArg == 6)
                  updateUi(7);
               else if (code == 41 && !AppUtil.hasHandlerFor(getPackageManager(), "sms"))
                  DialogHelper.showTipOnce(this, 1, 192, 1);
               else if (((code == 18 && theArg == 1) ||
                  (code == 412 && theArg == 3) ||
                  (code == 123 && theArg == 2) ||
                  (code == 406 && theArg == 2) ||
                  (code == 404 && theArg == 2) ||
                  (code == 405 && theArg == 2) ||
                  (code == 400 && theArg == 2) ||
                  (code == 409 && theArg == 2) ||
                  (code == 408 && theArg == 2)) && !ConnectivityCheck.canChange(this))
               {
                  // A connectivity checkbox that this device cannot change is unticked again with
                  // an error.
                  checkBoxes[theArg].setChecked(false);
                  AppUtil.showError(this, 545);
               }
            }
         }
      }
   }

   /**
    * Refreshes the dependent row and rebuilds the action bar and menu for the new configuration.
    */
   @Override
   public void onConfigurationChanged(Configuration config)
   {
      super.onConfigurationChanged(config);
      refreshDependentRows();
      getActionBar().hide();
      ActionBarHelper.setup(this, true);
      getActionBar().show();
      invalidateOptionsMenu();

      super.onConfigurationChanged(config);
   }

   /**
    * Views are bound before anything calls updateUi, because updateUi uses every row widget. The
    * action is then built from the extras or the restored bundle, and the list builder helper and
    * spinner listeners are set up last.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.setupActivity(savedInstanceState, R.layout.actionedit);

      setRemoveHints(false, 888, 883);

      listBuilderHelper = new ListBuilderHelper();

      labelEdit = findViewById(R.id.label_edittext);
      labelCheckbox = findViewById(R.id.label_checkbox);
      labelCheckbox.setOnCheckedChangeListener(new CheckedListener(this));

      labelLayout = findViewById(R.id.label_layout);

      bindConditionViews();

      ((TextView) findViewById(R.id.word_label)).setText(StringLoader.getString(this, 1028) + " ");

      continueOnErrorCheckbox = findViewById(R.id.continue_on_error_checkbox);
      continueOnErrorLayout = findViewById(R.id.continue_on_error_layout);
      AppUtil.setViewText(this, R.id.continue_on_error_label, 1459);

      listBuilderLayout = findViewById(R.id.list_builder_layout);
      listBuilder = findViewById(R.id.list_builder);
      listBuilder.setOnTouchListener(new TouchListener(this));

      newButton = findViewById(R.id.button_new);
      if (newButton != null)
         newButton.setOnClickListener(new NewListener(this));

      contentScroller = findViewById(R.id.content_scroller);

      setScroller(contentScroller);

      // Ten argument rows are created. The second value is a bit mask of row parts, with a
      // different mask when privacy icons are shown.
      setupArgLayouts(10, showPrivacyIcons ? 57343 : 24575);

      for (int a = 0; a < 10; a++)
      {
         plusButtons[a].setOnClickListener(this);
         minusButtons[a].setOnClickListener(this);
         swapButtons[a].setOnClickListener(this);
         checkBoxes[a].setOnClickListener(this);
         cropButtons[a].setOnClickListener(this);
         if (showPrivacyIcons)
            privacyButtons[a].setOnClickListener(this);
         paramEditIcons[a].setOnClickListener(this);
      }

      // Rows 3 and 6 feed afterTextChanged, which redraws the rows of code 60 that depend on them.
      editTexts[3].addTextChangedListener(this);
      editTexts[6].addTextChangedListener(this);

      if (savedInstanceState == null)
         savedState = getIntent().getExtras();
      else
      {
         savedState = savedInstanceState.getBundle("savedState");
         initialLabel = savedInstanceState.getString("ilabel");
         if (savedInstanceState.containsKey("ttsv"))
            ttsVoices = savedInstanceState.getStringArrayList("ttsv");
         if (savedInstanceState.containsKey("ttse"))
            ttsVoiceIndex = savedInstanceState.getInt("ttse");
      }

      // A restore reads the bundle that onSaveInstanceState filled, so actionIndex and the packed
      // action survive recreation.
      actionIndex = savedState.getInt("actioncode", -1);

      setTitle(StringLoader.getString(this, 432));

      if (savedState.containsKey("raf"))
         launchMode = LaunchMode.valueOf(savedState.getString("raf"));

      existingLabels = savedState.getStringArrayList("lbl");
      // getInt without a default returns 0 when "noa" is absent.
      actionLimit = savedState.getInt("noa");

      if (savedState.containsKey(SAVED_STATE_KEY_AED_SCENENAME))
      {
         sceneName = savedState.getString(SAVED_STATE_KEY_AED_SCENENAME);
         sceneElements = savedState.getStringArrayList(SAVED_STATE_KEY_AED_SCENEELEMENTS);
      }

      if (savedState.containsKey("dsn"))
         dataSourceNames = savedState.getStringArrayList("dsn");

      Bundle reqAction = savedState.getBundle("aci");
      int indexedAction = savedState.getInt("actionindex", -1);

      // An "actionindex" extra without an "aci" bundle builds a fresh action from that int. Otherwise
      // "aci" is unpacked, so a restore keeps the edits. With neither, the action picker opens only
      // on a fresh start. A restore with neither leaves action null.
      if (indexedAction != -1 && reqAction == null)
      {
         action = new Action(indexedAction);
         updateDynamicFlags();
         updateUi(-1);
         setupListBuilder();
      }
      else if (reqAction == null)
      {
         if (savedInstanceState == null)
         {
            index = -1;
            showActionDialog();
         }
      }
      else
      {
         action = new Action(new BundleWrapper(reqAction));

         if (savedInstanceState == null)
            initialLabel = action.hasLabel() ? action.getLabel() : null;

         resolveAction();
         updateDynamicFlags();
         updateUi(-1);
         setupListBuilder();

         int code = action.getCode();
         boolean showListNote = ActionArgs.hasIntroNote(code) ? !DialogHelper.showTipOnce(this, 1, 807, 1) : true;

         if (showListNote && code == 551)
            DialogHelper.showTipOnce(this, 0, 1492, 2);
      }

      listBuilderHelper.init(listBuilder,
         newButton,
         false,
         findViewById(R.id.scroll_up_indicator_lb),
         findViewById(R.id.scroll_down_indicator_lb),
         contentScroller,
         this);

      // Spinner selection callbacks are hooked up only after the first layout, on the first three
      // spinners.
      super.setSpinnerListeners((AdapterView.OnItemSelectedListener) this, 3);
   }

   /**
    * The info item is added only when the action has a help id.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      ActionBarHelper.addItem(this, MENU_ITEM_OPTIONS, 1225, menu);

      if (action != null && action.getHelpId() != null)
         ActionBarHelper.addInfoItem(this, MENU_ITEM_INFO, menu);

      return super.createOptionsMenu(menu, 1311, 4);
   }

   /**
    * The static TTS lists are cleared too, so the next instance queries engines and voices again.
    */
   @Override
   public void onDestroy()
   {
      super.onDestroy();

      if (listBuilderHelper != null)
      {
         listBuilderHelper.release();
         listBuilderHelper = null;
      }
      newButton = null;
      ttsEngines = null;
      ttsVoices = null;
      camera = null;
      scriptRunner = null;
      continueOnErrorLayout = null;
      continueOnErrorCheckbox = null;
      labelEdit = null;
      labelLayout = null;
      contentScroller = null;
      listBuilderLayout = null;
      listBuilder = null;
      sceneElements = null;
      action = null;
      savedState = null;
      existingLabels = null;
   }

   /**
    * Works out which row's spinner changed, with -1 if none matched, and redraws the rows that
    * depend on it. For code 69, a new type in spinner 1 clears the packed element in arg 3. Codes
    * 457 and 192 have a ringtone type in spinner 0, handled in the last branch.
    */
   @Override
   public void onItemSelected(AdapterView parent, View view, int position, long id)
   {
      int code = action.getCode();

      int arg = -1;
      for (int a = 0; a < action.getArgCount(); a++)
      {
         if (parent.equals(spinners[a]))
         {
            arg = a;
            break;
         }
      }

      if (code == 69 && arg == 1)
         AppUtil.setEditText(editTexts[3], "");
      else if (ActionTypes.hasModeArg(code) && position == 0)
         updateUi(1);

      if (code != 457 && code != 192)
      {
         if (code == 101)
         {
            // A new camera choice releases the old camera. The mode and size rows are redrawn from
            // what the newly selected camera supports.
            if (arg == 0)
            {
               // camera changed
               releaseCamera();
               updateUi(6);
               updateUi(8);
               updateUi(9);
               updateUi(7);
               updateUi(5);
            }
         }
         else if (code == 53)
            updateUi(3);
         else if (code == 185)
            updateUi(1);
         else if (code == 64)
            updateUi(3);
         else if (code == 135)
         {
            updateUi(1);
            updateUi(2);
         }
         else if (code == 47)
         {
            // The overlay kind is stored right away, because rows 2 to 4 and the overlay
            // permission note depend on it.
            action.setIntArg(1, getSpinnerSelection(1));

            updateUi(2);
            updateUi(3);
            updateUi(4);

            if (action.getCode() == 47)
            {
               String sname = AppUtil.getText(editTexts[0]);

               if (SceneOverlay.values()[getSpinnerSelection(1)] == SceneOverlay.Overlay)
               {
                  TaskSource sk = getDataSource();
                  if (sk.hasScene(sname) && sk.overlayNeedsPermission(sname))
                     ServiceLocator.showNote(this, 225, 934);
               }
            }
         }
         else if (code == 119)
         {
            updateUi(1);
            updateUi(4);
            updateUi(3);
         }
         else if (code == 999)
         {
            action.setIntArg(1, 0);
            updateUi(1);
         }
         else if (code == 552)
         {
            action.setIntArg(1, position);
            refreshDependentRows();
         }
         else if (code == 133 && arg == 0)
         {
            action.setIntArg(0, position);
            updateUi(2);
            updateUi(1);
         }
         else if (code == 559)
         {
            if (position != 3)
               DialogHelper.showTipOnce(this, 1, 1616, 1);
         }
         else if (code != 444 && code != 442)
         {
            if (ActionTypes.hasModeArg(code))
               updateUi(1);
            else if (code == 643 && position == 0)
               updateUi(1);
         }
         else
            updateUi(1);
      }
      else if (arg == 0)
      {
         String name = AppUtil.getText(editTexts[1]);

         // clear a ringtone that doesn't exist for the new type
         if (name.length() > 0 && RingtoneHelper.find(this, ActionArgs.getRingtoneType(position), name) == null)
         {
            action.setStringArg(1, "");
            updateUi(1);
         }

         if (code == 192)
         {
            int rt = ActionArgs.getRingtoneType(position);

            // For code 192, spinner 2 is moved to the position matching the ringtone type: alarm
            // 4, notification 5, ringtone 2.
            int typePos = -1;
            if (rt == RingtoneManager.TYPE_ALARM)
               typePos = 4;
            else if (rt == RingtoneManager.TYPE_NOTIFICATION)
               typePos = 5;
            else if (rt == RingtoneManager.TYPE_RINGTONE)
               typePos = 2;
            else
               Log.error(STAG, "unexpected ringtone type " + rt);

            if (typePos != -1)
               spinners[2].setSelection(typePos, true);
         }
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      // back is consumed while the input is invalid
      return keyCode == KeyEvent.KEYCODE_BACK && !confirmAndSave() ? true : super.onKeyDown(keyCode, event);
   }

   @Override
   public void onNothingSelected(AdapterView parent)
   {
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean result = true;

      switch (item.getItemId())
      {
         // In execute modes quitting goes through finishEditing so ExecuteService is notified. In
         // LaunchMode.None the screen simply finishes without setting a result.
         case MENU_ITEM_QUIT:
            if (launchMode != LaunchMode.None)
            {
               finishEditing();
               break;
            }
            finish();
            break;
         case MENU_ITEM_OPTIONS:
            // Reopens the action dialog to replace the action; index -1 makes onActionPicked build
            // a new action.
            index = -1;
            showActionDialog();
            break;
         case MENU_ITEM_INFO:
            // Code 915 has its own help page. Other actions open the page built from their help
            // id.
            if (action.getHelpId() != null)
            {
               entryFlag = true;
               if (action.getCode() == 915)
               {
                  HTMLView.show(this, "cpu.html", -1, DocAnchorStyle.Inform);
                  break;
               }
               HTMLView.show(this, helpFileName("ah", action.getHelpId()), -1, DocAnchorStyle.Inform);
            }
            break;
         case android.R.id.home:
            confirmAndSave();
            break;
         default:
            result = handleOptionsItem(item, "help/ah_index.html", "activity_actionedit.html");
            break;
      }
      return result;
   }

   /**
    * Releases the camera, stops a script test and restores any changed stream volume. In execute
    * modes the session also ends when the user left or the activity is finishing, unless entryFlag
    * shows one of this screen's own pickers is in front.
    */
   @Override
   protected void onPause()
   {
      Log.debug(STAG, "onpause");
      super.onPause();
      releaseCamera();
      if (scriptRunner != null)
         stopScript();

      if (action != null)
         saveOrRestoreVolume(false, action.getCode());

      if (launchMode != LaunchMode.None && !entryFlag && (leftWhileEditing || isFinishing()))
         finishEditing();
   }

   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
   {
      // Only user changes are handled. updateUi and the plus and minus buttons pass true
      // themselves to reuse this text logic.
      if (fromUser)
      {
         seekBar.requestFocus();

         if (seekBars == null)
            Log.error(STAG, "onProgressChanged: null seekers");
         else if (textViews == null)
            Log.error(STAG, "onProgressChanged: null seekers");
         else if (action == null)
            Log.error(STAG, "onProgressChanged: null action");
         else
         {
            for (int a = 0; a < action.getArgCount(); a++)
            {
               if (seekBars[a] == null)
                  Log.error(STAG, "onProgressChanged: null seeker index " + a);
               else if (textViews[a] == null)
                  Log.error(STAG, "onProgressChanged: null text view index " + a);
               else if (seekBar.equals(seekBars[a]))
               {
                  int code = action.getCode();
                  String suffix = ActionArgs.getSuffix(code, a);

                  // The shown value is progress plus the argument's minimum, or plus 1 for a zoom
                  // factor. For example, a minimum of 5 and progress 3 show 8.
                  int numberValue = seekBar.getProgress();

                  int dif;
                  if (isSetZoomArg(a))
                     dif = 1;
                  else
                     dif = ActionArgs.getMin(code, a);
                  if (dif > Integer.MIN_VALUE)
                     numberValue += dif;

                  boolean isVolume = (a == 2);
                  String humanValue;

                  // A dependent-row code at value 600 shows a word instead of the number. Plugin
                  // actions show words at 0 and at their maximum.
                  if (ActionArgs.getDependentArg(code) != -1 && progress + dif == 600)
                     humanValue = StringLoader.getString(this, 1208);
                  else if (ActionArgs.isPluginAction(code))
                  {
                     if (progress == 0)
                        humanValue = StringLoader.getString(this, 1725);
                     else if (progress + dif == ActionArgs.getMax(code, a))
                        humanValue = StringLoader.getString(this, 1208);
                     else
                        humanValue = Integer.toString(numberValue);
                  }
                  else if (code == 47 && (a == 3 || isVolume))
                  {
                     // For code 47, arg 3 and the volume row show words instead of numbers: one at
                     // exactly 100, one at 0, one at 200, and one each for below and above 100.
                     humanValue = StringLoader.getString(this,
                           numberValue == 100 ? 674 :
                           numberValue == 0 ? (isVolume ? 1909 : 1227) :
                           numberValue == 200 ? (isVolume ? 1137 : 539) :
                           numberValue < 100 ? (isVolume ? 1909 : 408) : (isVolume ? 1137 : 643));
                  }
                  else
                     humanValue = Integer.toString(numberValue);

                  String text = suffix != null ? humanValue + suffix : humanValue;
                  textViews[a].setText(text);

                  int stream = ActionArgs.getVolumeStream(code);
                  // Volume args play the value on the live stream, saving the original volume
                  // first so onPause or a change of action can restore it.
                  if (stream != -1)
                  {
                     AudioManager audio = (AudioManager) ServiceLocator.getService(this, Context.AUDIO_SERVICE,
                           STAG, "opc");
                     if (audio != null)
                     {
                        saveOrRestoreVolume(true, code);
                        AppUtil.prepareStream(this, stream);
                        audio.setStreamVolume(stream, numberValue, 4);
                        return;
                     }
                  }
                  return;
               }
            }
         }
      }
   }

   @Override
   protected void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);

      Log.debug(STAG, "OSIS");

      // The UI is read into the action before packing, so edits not yet saved survive recreation
      // under "aci", which onCreate unpacks.
      if (action != null)
      {
         readUiIntoAction();
         savedState.putBundle("aci", action.pack(0).getBundle());
      }
      savedState.putInt("actioncode", actionIndex);
      if (sceneName != null)
      {
         outState.putString(SAVED_STATE_KEY_AED_SCENENAME, sceneName);
         outState.putStringArrayList(SAVED_STATE_KEY_AED_SCENEELEMENTS, sceneElements);
      }
      if (dataSourceNames != null)
         outState.putStringArrayList("dsn", dataSourceNames);

      outState.putString("raf", launchMode.toString());
      outState.putBundle("savedState", savedState);

      outState.putStringArrayList("ttsv", ttsVoices);

      outState.putString("ilabel", initialLabel);

      outState.putInt("ttse", ttsVoiceIndex);
   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar)
   {
      // Starting a seek bar drag clears focus from a focused condition field.
      View iv = findFocusedEditText(action);
      if (isConditionView(iv))
         iv.clearFocus();
   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar)
   {
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {}

   @Override
   public void onUserLeaveHint()
   {
      super.onUserLeaveHint();
      // In execute modes, leaving by the user without one of this screen's pickers open marks the
      // session. onPause then ends it.
      if (launchMode != LaunchMode.None && !entryFlag)
         leftWhileEditing = true;
   }
}
