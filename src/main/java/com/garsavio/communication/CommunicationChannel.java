/*
 * Specializes the communication channel for automation: each accepted client gets an
 * AutomationMessageDispatchThread, events pass through an EventQueueThread, and the recorder, when
 * one exists, is started when a client is accepted and stopped when the worker closes.
 */
package com.garsavio.communication;

import com.garsavio.android.IRecorder;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.interfaces.IEventQueueThread;
import com.garsavio.interfaces.IRxSocket;

import java.net.Socket;
import java.util.UUID;

public class CommunicationChannel extends CommunicationChannelBase {

	public CommunicationChannel(int port) {
		super(port);
	}

	@Override
	protected MessageDispatchThread CreateMessageDispachtThread(IRxSocket socket, UUID sId) {
		return new AutomationMessageDispatchThread(socket, sId);
	}

	@Override
	protected IEventQueueThread CreateEventQueueThread() {
		return new EventQueueThread("AutomationEventQueueThread");
	}

	@Override
	public void OnAccept(Socket socket) {
		// Base accept handling finishes before recording starts.
		super.OnAccept(socket);

		// GetRecorder may return null, in which case the connection goes on without recording.
		IRecorder recorder = GarsavioAndroidAutomation.GetRecorder();
		if (recorder != null) {
			recorder.StartRecording();
		}
	}

	@Override
	public void OnCloseWorker() {
		super.OnCloseWorker();

		IRecorder recorder = GarsavioAndroidAutomation.GetRecorder();
		if (recorder != null) {
			recorder.StopRecording();
		}
	}

}
