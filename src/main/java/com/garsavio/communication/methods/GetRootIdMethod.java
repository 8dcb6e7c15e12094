/*
 * Returns the id of the spy's current root element; it takes no parameters and does no validation,
 * and GetRoot must yield an element since GetId is called on it directly.
 */
package com.garsavio.communication.methods;

import com.garsavio.android.ISpy;
import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

public class GetRootIdMethod extends ValidateableMethod implements IUntypedMethod {
	ISpy spy;

	public GetRootIdMethod(ISpy spy) {
		this.spy = spy;
	}

	@Override
	public Object Call(ArrayList<Object> parameters) {
		IUserInterfaceElement root = spy.GetRoot();
		AndroidLog.replay(null, GetName());
		return root.GetId();
	}

}
