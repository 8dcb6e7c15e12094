/*
 * Resolves the UI element at a screen point given as two Integer parameters, x then y, and returns
 * that element's properties, or null when the spy finds no element there.
 */
package com.garsavio.communication.methods;

import com.garsavio.android.ISpy;
import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

public class FindFromPointMethod extends ValidateableMethod implements IUntypedMethod {

	ISpy spy;

	public FindFromPointMethod(ISpy spy) {
		this.spy = spy;

		// Declares the parameter types that Validate checks at the start of Call.
		Contract(Integer.class, Integer.class);
	}

	@Override
	public Object Call(ArrayList<Object> parameters) throws Exception {
		super.Validate(parameters);

		int x = (Integer) parameters.get(0);
		int y = (Integer) parameters.get(1);

		IUserInterfaceElement ele = spy.GetElementAtPoint(x, y);

		if (ele != null) {
			return ele.GetProperties();
		}
		return null;
	}
}
