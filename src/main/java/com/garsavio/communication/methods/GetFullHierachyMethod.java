package com.garsavio.communication.methods;

import com.garsavio.android.ISpy;
import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Returns the properties of all elements, each with the id of its parent
 */
public class GetFullHierachyMethod extends ValidateableMethod implements IUntypedMethod {
	private ISpy spy;

	public GetFullHierachyMethod(ISpy spy) {
		this.spy = spy;
	}

	@Override
	public Object Call(ArrayList<Object> parameters) throws Exception {

		AndroidLog.replay(null, GetName());
		return GetTree();
	}

	/**
	 * Generates a flat list of element properties, starting at the root
	 * 
	 * @return the properties of every element, with the parent id stored under "Parent"
	 */
	public ArrayList<Properties> GetTree() {
		ArrayList<Properties> tree = new ArrayList<Properties>();
		IUserInterfaceElement e = spy.GetRoot();
		AddToTreeDeep(e, null, tree);
		return tree;
	}

	/**
	 * Recursive function to generate an element tree
	 * 
	 * @param element
	 * @param parent
	 * @param tree
	 */
	private void AddToTreeDeep(IUserInterfaceElement element, IUserInterfaceElement parent, ArrayList<Properties> tree) {
		Properties p = element.GetProperties();

		ArrayList<IUserInterfaceElement> children = element.GetChildren();

		if (parent == null) {
			p.put("Parent", -1);
		}
		else {
			p.put("Parent", parent.GetId());
		}

		tree.add(p);

		for (IUserInterfaceElement child : children) {
			AddToTreeDeep(child, element, tree);
		}
	}
}
