package com.garsavio.communication.methods;

import com.garsavio.android.ISpy;
import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

/**
 * Replay set value method to set e.g. a text property to a text element.
 * The actual functionality will be delegated to the type of the element via an event method call.
 */
public class ReplaySetValueMethod extends ValidateableMethod implements IUntypedMethod {

    private ISpy spy;

    public ReplaySetValueMethod(ISpy spy) {
        this.spy = spy;
        // Value is declared as Object, so any type passes Validate and reaches the element uncast.
        Contract(Integer.class, Object.class, String.class);
    }

    @Override
    public Object Call(ArrayList<Object> params) throws Exception {
        super.Validate(params);
        int id = (Integer) params.get(0);        
        Object value = params.get(1);
        String propertyname = (String) params.get(2);
        // The tree is reloaded so the id resolves against the current screen.
        spy.LoadTree();
        IUserInterfaceElement element = spy.GetElementById(id);
        if (element != null) {
            // The element decides how the property name and value are applied.
            element.ReplaySetValueEvent(propertyname, value);
            AndroidLog.replay(element, this.GetName());
        } else {
            AndroidLog.error(this.GetName() + ": Could not find element!");
        }
        
        return null;
    }
}
