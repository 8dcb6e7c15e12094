package com.garsavio.android;

/**
 * The element tree of the app under test, as the protocol methods see it.
 */
public interface ISpy {

	IUserInterfaceElement GetRoot();

	IUserInterfaceElement GetElementById(int UId);

	void LoadTree();

	IUserInterfaceElement GetActiveWindow();

	IUserInterfaceElement GetElementAtPoint(float x, float y);

	boolean IsChildOf(IUserInterfaceElement child, IUserInterfaceElement parent);
}
