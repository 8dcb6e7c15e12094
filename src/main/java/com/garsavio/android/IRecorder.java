/*
 * Event queue that can also be started, stopped and switched to raw mode.
 */
package com.garsavio.android;

import com.garsavio.interfaces.IRxEventQueue;

public interface IRecorder extends IRxEventQueue {
	
	void StartRecording();
       
    void StopRecording();
    
    void SetRawRecordMode(boolean recordRaw);
    
}
