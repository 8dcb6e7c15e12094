/*
 * Builds the command table for one client connection by creating one handler object per automation
 * command and passing each to the inherited RegisterMethod. Every handler receives the same ISpy
 * instance, fetched once from GarsavioAndroidAutomation when the thread is constructed, so all of
 * them query and drive the same UI model. The handlers cover element inspection, replayed input,
 * highlighting and screenshots, session control such as handshake, ping and closing the app, and
 * WebView child operations that take an extra DOM element id.
 */
package com.garsavio.communication;

import com.garsavio.android.ISpy;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.communication.methods.CloseAppMethod;
import com.garsavio.communication.methods.EnsureVisibleChildMethod;
import com.garsavio.communication.methods.EnsureVisibleMethod;
import com.garsavio.communication.methods.ReplayDragMethod;
import com.garsavio.communication.methods.ReplayInvokeActionChildMethod;
import com.garsavio.communication.methods.ReplaySwipeMethod;
import com.garsavio.communication.methods.SetOrientationMethod;
import com.garsavio.communication.methods.FindFromPointMethod;
import com.garsavio.communication.methods.GetChildrenIdsMethod;
import com.garsavio.communication.methods.GetChildsMethod;
import com.garsavio.communication.methods.GetFullHierachyMethod;
import com.garsavio.communication.methods.GetPropertiesMethod;
import com.garsavio.communication.methods.GetRootIdMethod;
import com.garsavio.communication.methods.GetScreenshotMethod;
import com.garsavio.communication.methods.HighlightChildMethod;
import com.garsavio.communication.methods.HilightMethod;
import com.garsavio.communication.methods.PingMethod;
import com.garsavio.communication.methods.ReplayActionMethod;
import com.garsavio.communication.methods.ReplayClickChildMethod;
import com.garsavio.communication.methods.ReplayClickMethod;
import com.garsavio.communication.methods.ReplayClickXYMethod;
import com.garsavio.communication.methods.ReplayDragXYMethod;
import com.garsavio.communication.methods.ReplayKeySequenceMethod;
import com.garsavio.communication.methods.ReplaySetValueChildMethod;
import com.garsavio.communication.methods.ReplaySetValueMethod;
import com.garsavio.communication.methods.ReplayTouchMethod;
import com.garsavio.communication.methods.SetRawRecordingMethod;
import com.garsavio.communication.methods.StartupHandshakeMethod;
import com.garsavio.interfaces.IRxSocket;

import java.util.UUID;

/**
 * Dispatch thread whose only addition to MessageDispatchThread is the set of handlers registered
 * in its constructor.
 */
public class AutomationMessageDispatchThread extends MessageDispatchThread {

	/**
	 * Creates a new MessageThread
	 * 
	 * @param socket
	 *            The socket this thread will handle
	 * @param sId
	 *            Unique id of the socket
	 */
	public AutomationMessageDispatchThread(IRxSocket socket, UUID sId) {
		// The base constructor runs first with a fixed thread name plus the socket and its id, so
		// the thread is bound to this connection before any handler is registered.
		super("AutomationMessageDispatchThreadThread", socket, sId);

		// Read once here; if GarsavioAndroidAutomation later returns a different spy, handlers
		// already built for this connection keep the instance passed to them now.
		ISpy spy = GarsavioAndroidAutomation.GetSpy();

		// Spy methods
		RegisterMethod(new GetFullHierachyMethod(spy));
		RegisterMethod(new GetChildrenIdsMethod(spy));
		RegisterMethod(new GetChildsMethod(spy));

		RegisterMethod(new GetPropertiesMethod(spy));
		RegisterMethod(new GetRootIdMethod(spy));

		RegisterMethod(new ReplayClickMethod(spy));
		RegisterMethod(new ReplayTouchMethod(spy));
		RegisterMethod(new ReplaySetValueMethod(spy));
		RegisterMethod(new ReplayKeySequenceMethod(spy));
		RegisterMethod(new ReplayActionMethod(spy));

		RegisterMethod(new HilightMethod(spy));
		RegisterMethod(new GetScreenshotMethod(spy));

		RegisterMethod(new ReplayClickXYMethod(spy));
		RegisterMethod(new ReplayDragXYMethod(spy));

		RegisterMethod(new SetRawRecordingMethod(spy));

		RegisterMethod(new StartupHandshakeMethod(spy));
		RegisterMethod(new PingMethod(spy));
		RegisterMethod(new CloseAppMethod(spy));

		RegisterMethod(new FindFromPointMethod(spy));

		// Webview methods
		RegisterMethod(new ReplayClickChildMethod(spy));
		// Child variants address an element inside a WebView by the view's element id plus a DOM
		// element id, as ReplayClickChildMethod and HighlightChildMethod show.
		RegisterMethod(new ReplaySetValueChildMethod(spy));
		RegisterMethod(new HighlightChildMethod(spy));
		RegisterMethod(new EnsureVisibleChildMethod(spy));
		RegisterMethod(new ReplayInvokeActionChildMethod(spy));

		RegisterMethod(new EnsureVisibleMethod(spy));
		RegisterMethod(new ReplayDragMethod(spy));
		RegisterMethod(new ReplaySwipeMethod(spy));
		RegisterMethod(new SetOrientationMethod(spy));
	}

}
