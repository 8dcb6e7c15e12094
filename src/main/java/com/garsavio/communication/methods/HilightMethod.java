/*
 * Highlights an element for the time given in the second Integer parameter, after the first has
 * been resolved to an element by id. It returns null whether or not the element exists, so a
 * missing element shows up only as an error log entry.
 */
package com.garsavio.communication.methods;

import com.garsavio.android.ISpy;
import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

public class HilightMethod extends ValidateableMethod implements IUntypedMethod {
	private ISpy spy;

	public HilightMethod(ISpy spy) {
		this.spy = spy;
		Contract(Integer.class, Integer.class);
	}

	@Override
	public Object Call(ArrayList<Object> parameters) throws Exception {
		super.Validate(parameters);

		int elementId = (Integer) parameters.get(0);
		int time = (Integer) parameters.get(1);
		IUserInterfaceElement element = spy.GetElementById(elementId);

		if (element != null) {
			element.Hilight(time);
			AndroidLog.replay(element, GetName());
		}
		else {
			AndroidLog.error(GetName() + ": Could not find element!");
		}

		return null;
	}

}
