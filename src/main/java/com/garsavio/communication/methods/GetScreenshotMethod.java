/*
 * Captures an image of one element from three parameters: the element id, a format string and an
 * Integer quality. These are passed with true to the element's GetImage, whose result is returned
 * as is. An unknown id logs an error and returns null before format and quality are read.
 */
package com.garsavio.communication.methods;

import com.garsavio.android.ISpy;
import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

public class GetScreenshotMethod extends ValidateableMethod implements IUntypedMethod {
	private ISpy spy;

	public GetScreenshotMethod(ISpy spy) {
		this.spy = spy;
		Contract(Integer.class, String.class, Integer.class);
	}

	@Override
	public Object Call(ArrayList<Object> parameters) throws Exception {
		super.Validate(parameters);
		int elementId = (Integer) parameters.get(0);
		IUserInterfaceElement element = spy.GetElementById(elementId);
		if (element == null) {
			AndroidLog.error(GetName() + ": Could not find element!");
			return null;
		}
		else {
			String format = (String) parameters.get(1);
			Integer quality = (Integer) parameters.get(2);
			AndroidLog.replay(element, GetName());
			return element.GetImage(format, quality, true);

		}
	}
}
