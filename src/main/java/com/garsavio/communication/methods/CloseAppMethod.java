/*
 * Handles the close-app command by asking GarsavioAndroidAutomation to close every automated
 * activity; it takes no parameters and needs no validation.
 */
package com.garsavio.communication.methods;

import com.garsavio.android.ISpy;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;
import com.garsavio.util.GarsavioLog;

import java.util.ArrayList;

public class CloseAppMethod extends ValidateableMethod implements IUntypedMethod {
	ISpy spy;

	public CloseAppMethod(ISpy spy) {
		this.spy = spy;
	}

	@Override
	public Object Call(ArrayList<Object> parameters) throws Exception {
		// Any exception from closing is logged and swallowed, so the caller always receives null.
		try {
			GarsavioAndroidAutomation.CloseAllAutomatedActivities();
		}
		catch (Exception exc) {
			GarsavioLog.error(exc);
		}

		return null;
	}

}
