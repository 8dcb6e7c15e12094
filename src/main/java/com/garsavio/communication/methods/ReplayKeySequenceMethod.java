/*
 * Presses one hardware key named by a string: the name is converted to an Android key code, the
 * key is generated, and the name is written to the replay log.
 */
package com.garsavio.communication.methods;

import android.hooks.AndroidHook;

import com.garsavio.android.ISpy;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;
import com.garsavio.util.AndroidHardwareKeyConverter;

import java.util.ArrayList;

/**
 * Replay method to perform the replay of a hardware key.
 */
public class ReplayKeySequenceMethod extends ValidateableMethod implements IUntypedMethod {

    public ReplayKeySequenceMethod(ISpy spy) {
        // Validation expects an integer followed by the key name string.
        Contract(Integer.class, String.class);
    }

    @Override
    public Object Call(ArrayList<Object> params) throws Exception {
        super.Validate(params);
        String keystring = (String) params.get(1);
        // If Convert throws, Call passes the exception on before any key is generated.
        int keycode = AndroidHardwareKeyConverter.Convert(keystring);
        AndroidHook.generateKey(keycode);
        AndroidLog.replay(null, this.GetName() + " Key: " + keystring);

        return null;
    }
}
