/*
 * Returns the ids of the direct children of the element whose id is the single Integer parameter,
 * in the order GetChildren lists them. An unknown id is logged as an error and answered with null;
 * a found element is logged as a replay even when it has no children, in which case the result is
 * an empty list.
 */
package com.garsavio.communication.methods;

import com.garsavio.android.ISpy;
import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

public class GetChildrenIdsMethod extends ValidateableMethod implements IUntypedMethod {

	private ISpy spy;

	public GetChildrenIdsMethod(ISpy spy) {
		this.spy = spy;
		Contract(Integer.class);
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
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ArrayList<IUserInterfaceElement> elements = element.GetChildren();

			for (IUserInterfaceElement child : elements) {
				ids.add(child.GetId());
			}

			AndroidLog.replay(element, GetName());
			return ids;

		}
	}
}
