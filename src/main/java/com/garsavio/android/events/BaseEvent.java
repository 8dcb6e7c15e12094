/*
 * Base of the events here: its constructor captures the full view hierarchy through the spy and
 * stores it under Tree. Every subclass constructor runs after it, so every subclass's properties
 * already hold the tree.
 */
package com.garsavio.android.events;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.communication.methods.GetFullHierachyMethod;
import com.garsavio.interfaces.IRxEvent;

import java.util.Properties;

public class BaseEvent implements IRxEvent {

	public Properties properties = new Properties();

	 BaseEvent () {
		// The tree shows the hierarchy at the moment the event object is built, not when it is
		// later serialized.
		GetFullHierachyMethod m = new GetFullHierachyMethod(GarsavioAndroidAutomation.GetSpy());
		properties.put("Tree", m.GetTree());
	}

	 /*
	  * (non-Javadoc)
	  * @see com.garsavio.interfaces.IRxEvent#GetProperties()
	  */
	 @Override
	 public Properties GetProperties() {
		 return properties;
	 }
	 
}
