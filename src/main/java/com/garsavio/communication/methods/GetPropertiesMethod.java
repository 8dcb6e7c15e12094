/*
 * Answers a property query for one element, taking the element id and a flag for dynamic
 * properties. The properties are refreshed with UpdateProperties before being returned, and
 * LoadDynamicProperties runs only when the flag is true. An unknown id logs an error and returns
 * null.
 */
package com.garsavio.communication.methods;

import com.garsavio.android.ISpy;
import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

public class GetPropertiesMethod extends ValidateableMethod implements IUntypedMethod {
	private ISpy spy;

	public GetPropertiesMethod(ISpy spy) {
		this.spy = spy;
		Contract(Integer.class, Boolean.class);
	}

	@Override
	public Object Call(ArrayList<Object> parameters) throws Exception {
		super.Validate(parameters);

		int elementId = (Integer) parameters.get(0);
		boolean loadDynamic = (Boolean) parameters.get(1);

		IUserInterfaceElement element = spy.GetElementById(elementId);
		if (element == null) {
			AndroidLog.error(GetName() + ": Could not find element!");
			return null;
		}
		element.UpdateProperties();

		if (loadDynamic) {
			element.LoadDynamicProperties();
		}

		AndroidLog.replay(element, GetName());
		return element.GetProperties();
	}

}
