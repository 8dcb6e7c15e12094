/*
 * Switches the global recorder's raw record mode to the given boolean and logs the new setting.
 * The recorder is reached through GarsavioAndroidAutomation, not through the spy.
 */
package com.garsavio.communication.methods;

import com.garsavio.android.ISpy;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

/**
 * Sets the raw recording mode of the recorder.
 */
public class SetRawRecordingMethod extends ValidateableMethod implements IUntypedMethod {

    public SetRawRecordingMethod(ISpy spy) {
        Contract(Boolean.class);
    }

    @Override
    public Object Call(ArrayList<Object> param) throws Exception {
        // Validate runs against the contract set in the constructor before the value is read.
        Validate(param);
        GarsavioAndroidAutomation.GetRecorder().SetRawRecordMode((Boolean)param.get(0));
        AndroidLog.log("Set raw recoding mode to: " + (Boolean)param.get(0), 2);
        return null;
    }
}
