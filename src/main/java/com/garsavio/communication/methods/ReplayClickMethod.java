package com.garsavio.communication.methods;

import android.hooks.AndroidHook;
import android.view.View;
import android.widget.EditText;

import com.garsavio.android.ISpy;
import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.android.util.ElementLocation;
import com.garsavio.android.util.Keyboard;
import com.garsavio.android.util.UIRect;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Replay method to perform a click on an element.
 */
public class ReplayClickMethod extends ValidateableMethod implements IUntypedMethod {

    private ISpy spy;

    public ReplayClickMethod(ISpy spy) {
        this.spy = spy;
        // Contract is element id, location string for ElementLocation and long-click flag;
        // Validate checks params against it before the casts below.
        Contract(Integer.class, String.class, Boolean.class);
    }

    @Override
    public Object Call(ArrayList<Object> params) throws Exception {
        super.Validate(params);
        int id = (Integer) params.get(0);
        String location = (String) params.get(1);
        boolean isLongClick = (Boolean) params.get(2);
        
        // The keyboard is closed before LoadTree, so the tree and screen rects are read after that
        // change.
        Keyboard.CloseKeyboardIfShown();
        spy.LoadTree();
        IUserInterfaceElement element = spy.GetElementById(id);
        if (element != null) {
            UIRect rect = element.GetScreenRect();
            UIRect pos = new ElementLocation(rect, location).getRect();
            // Scrolling moves the element, so the rect read above is stale and the position is
            // recomputed from a fresh GetScreenRect.
            boolean needsUpdate = ScrollIfNeeded(element, pos);
            if (needsUpdate) {
                rect = element.GetScreenRect();
                pos = new ElementLocation(rect, location).getRect();
            }
            if (!isLongClick) {
                AndroidHook.injectClick(pos.left, pos.top);
            } else {
                AndroidHook.injectLongClick(pos.left, pos.top);
            }
            // Clicking an EditText can open the soft keyboard, so it is hidden again after the
            // click.
            if (element.GetView() instanceof EditText) {
                AndroidHook.closeSoftKeyboard(element.GetView());
            }
            AndroidLog.replay(element, this.GetName());
        } else {
            AndroidLog.error(this.GetName() + ": Could not find element!");
        }

        return null;
    }

    /**
     * Scroll to the given position if the position is outside of the activity bounds.
     * 
     * @param element The element to search ScrollViews for.
     * @param pos The position which should be visible after scrolling.
     * @return Returns true if the view needs a screen update.
     */
    private boolean ScrollIfNeeded(IUserInterfaceElement element, UIRect pos) {
        boolean needsScreenUpdate = false;

        UIRect screen = GarsavioAndroidAutomation.GetActivityElement().GetScreenRect();
        // Only the top-left point of pos is tested against the activity's screen rect.
        if (!screen.isInside(pos.left, pos.top)) {
            // do something because element is not in activity boundaries
            List<IUserInterfaceElement> scrollViews = GarsavioAndroidAutomation.GetElementMap().GetAllRegisteredScrollViews();
            for (IUserInterfaceElement scrollView : scrollViews) {
                // Every registered scroll view that contains the element is scrolled, in list
                // order, each finishing before the next.
                if (spy.IsChildOf(element, scrollView)) {
                    // scroll and validate again
                    /**
                     * Scrolling should be done on UI thread because View class of Android is not thread-safe. (See Android API Documentation on this)
                     */
                    ScrollToTask scrollTask = new ScrollToTask(scrollView.GetView(), (int) pos.left, (int) pos.top);
                    // post runs the task on the view's UI thread; the loop polls every 100 ms
                    // until run sets isDone, and an interrupt is only logged.
                    scrollView.GetView().post(scrollTask);
                    while (!scrollTask.isDone()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(ReplayClickMethod.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
            // True whenever the point was outside the screen, even if no scroll view contained the
            // element.
            needsScreenUpdate = true;

        }
        return needsScreenUpdate;
    }

    /**
     * Scroll to the given position.
     */
    public class ScrollToTask implements Runnable {

        volatile boolean isDone = false;
        int x;
        int y;
        View view;

        public ScrollToTask(View view, int x, int y) {
            this.x = x;
            this.y = y;
            this.view = view;
        }

        public boolean isDone() {
            return isDone;
        }

        @Override
        public void run() {
            // scrollTo sets the view's absolute scroll offset to (x, y).
            view.scrollTo(x, y);
            isDone = true;
        }
    }
}
