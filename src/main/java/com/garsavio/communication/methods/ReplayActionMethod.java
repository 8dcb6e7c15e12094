/*
 * Replays a named action on an element, or runs a utility command when the action name is util in
 * any case. Parameters are the element id, the action name and two free-form values. Normal
 * actions go to the element's ReplayAction and are logged as a replay. Util commands lower-case
 * the first value, look it up in a fixed table and use the second value as the command's argument.
 */
package com.garsavio.communication.methods;

import android.app.Activity;
import android.os.Environment;

import com.garsavio.android.ISpy;
import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.ui.DrawableIdAdapter;
import com.garsavio.android.ui.DrawableIdStrictAdapter;
import com.garsavio.android.ui.UIProperties;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.android.util.FileSystem;
import com.garsavio.android.util.Keyboard;
import com.garsavio.android.util.ReflectionUtil;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;
import com.garsavio.util.GarsavioLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ReplayActionMethod extends ValidateableMethod implements IUntypedMethod {
	private ISpy spy;

	public ReplayActionMethod(ISpy spy) {
		this.spy = spy;

		Contract(Integer.class, // ID
				String.class, // Action name
				Object.class, // Action param1
				Object.class // Action param2
		);
	}

	@Override
	public Object Call(ArrayList<Object> parameters) throws Exception {
		super.Validate(parameters);

		int elementId = (Integer) parameters.get(0);
		Object param1 = parameters.get(2);
		Object param2 = parameters.get(3);
		String action = (String) parameters.get(1);

		// first reload the ui tree
		spy.LoadTree();

		// Resolved after LoadTree, so the id is looked up in the freshly loaded tree; an unknown
		// id logs an error and returns null.
		IUserInterfaceElement element = spy.GetElementById(elementId);

		if (element == null) {
			AndroidLog.error(GetName() + ": Could not find element!");
			return null;
		}

		if (action.toLowerCase().equals("util")) {
			// Both free-form values must be strings here or the casts throw ClassCastException; no
			// replay log entry is written for this branch.
			Util(((String) param1).toLowerCase(), (String) param2, element);
		}
		else {
			element.ReplayAction(action, param1, param2);
			AndroidLog.replay(element, GetName());
		}

		return null;
	}

	/**
	 * Keys are lower case to match the lowered first value, so a util command with CloseKeyboard
	 * becomes closekeyboard and maps to CLOSE_KEYBOARD; an unknown key makes Util return without
	 * doing anything.
	 */
	private HashMap<String, UtilAction> utilActions = new HashMap<String, UtilAction>() {
		{
			put("closekeyboard", UtilAction.CLOSE_KEYBOARD);
			put("deletedir", UtilAction.DELETE_DIR);
			put("clearappcache", UtilAction.DELETE_CACHE);
			put("closeoptionsmenu", UtilAction.CLOSE_OPTIONS_MENU);
			put("closecontextmenu", UtilAction.CLOSE_CONTEXT_MENU);
			put("logging", UtilAction.LOGGING);

			put("strictdrawableid", UtilAction.FULL_ID_CALC);
			put("defaultdrawableid", UtilAction.DEFAULT_ID_CALC);
			put("invokemethod", UtilAction.INVOKE);
		}
	};

	private enum UtilAction {
		CLOSE_KEYBOARD, DELETE_DIR, DELETE_CACHE, CLOSE_CONTEXT_MENU, CLOSE_OPTIONS_MENU, LOGGING, FULL_ID_CALC, DEFAULT_ID_CALC, INVOKE
	}

	private void Util(String action, String parameter, IUserInterfaceElement el) {
		if (utilActions.containsKey(action)) {
			// The activity is fetched for every known command, though only the keyboard, cache and
			// menu commands use it, so GetActivityElement must return an element here.
			Activity activity = GarsavioAndroidAutomation.GetActivityElement().GetActivity();
			UtilAction act = utilActions.get(action);

			switch (act) {
				case CLOSE_KEYBOARD:
					Keyboard.ForceCloseKeyboard(activity);
					break;
				case DELETE_CACHE:
					FileSystem.clearApplicationData(activity);
					break;
				case CLOSE_CONTEXT_MENU:
					activity.closeContextMenu();
					break;
				case CLOSE_OPTIONS_MENU:
					activity.closeOptionsMenu();
					break;
				case DELETE_DIR:
					// The parameter is a path relative to the external storage directory; a
					// parameter of logs passes new File(storage, "logs") to deleteDir.
					String dir = Environment.getExternalStorageDirectory().toString();
					FileSystem.deleteDir(new File(dir, parameter));
					break;
				case LOGGING:
					// Only enable, in any letter case, turns full logging on; any other value
					// turns it off.
					if (parameter.toLowerCase().equals("enable")) {
						GarsavioLog.EnableFullLogging();
					}
					else {
						GarsavioLog.DisableFullLogging();
					}
					break;
				// =============================================
				// DRAWABLE_ID_CALC
				// =============================================
				case FULL_ID_CALC:
					// Each switch removes the opposite adapter class before adding its own, so the
					// two drawable id calculations replace each other rather than stacking.
					UIProperties.RemoveAdapter(DrawableIdAdapter.class);
					UIProperties.AddAdapter(new DrawableIdStrictAdapter());
					break;
				case DEFAULT_ID_CALC:
					UIProperties.RemoveAdapter(DrawableIdStrictAdapter.class);
					UIProperties.AddAdapter(new DrawableIdAdapter());
					break;

				case INVOKE:
					// The parameter names what ReflectionUtil.TryCall is asked to invoke on the
					// activity element.
					ReflectionUtil.TryCall(GarsavioAndroidAutomation.GetActivityElement(), parameter);
					break;
				default:
					break;
			}

		}

	}

}
