package com.garsavio.communication.methods;

import android.app.Activity;

import com.garsavio.android.ISpy;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.android.util.OrientationHelper;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

public class SetOrientationMethod extends ValidateableMethod implements IUntypedMethod {

	public SetOrientationMethod(ISpy spy) {
		this.Contract(String.class);
	}

	@Override
	public Object Call(ArrayList<Object> valuesFromAgent) throws Exception {
		Validate(valuesFromAgent); //do not edit this line!
		String orientationString = (String) valuesFromAgent.get(0);
		SetOrientation(orientationString);
		AndroidLog.log("Set orientation to: " + orientationString, 2);
		return null;
	}

	private void SetOrientation(String orientationString) throws Exception {
		final int orientation = OrientationHelper.stringToOrientation(orientationString);
		if (orientation < 0) {
			throw new Exception("Failed to change device orientation to " + orientationString + ". Not supported.");
		}

		final Activity activity = GarsavioAndroidAutomation.GetActivityElement().GetActivity();
		activity.setRequestedOrientation(orientation);
	}
}
