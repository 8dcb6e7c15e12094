package com.garsavio.communication.methods;

import com.garsavio.android.ISpy;
import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

public class EnsureVisibleMethod extends ValidateableMethod implements IUntypedMethod {
	private ISpy spy;

	public EnsureVisibleMethod(ISpy spy) {
		this.spy = spy;
		this.Contract(Integer.class);
	}

	public Object Call(ArrayList<Object> valuesFromAgent) throws Exception {
	      super.Validate(valuesFromAgent); //do not edit this line!
	      
	    // value extraction code
        int id = (Integer)valuesFromAgent.get(0);
		spy.LoadTree();

        IUserInterfaceElement element = spy.GetElementById(id);
        
        AndroidLog.replay(element, GetName());
        
        return element != null ? element.EnsureVisible() : false;            
	}
}
