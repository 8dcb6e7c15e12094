/*
 * Records typing into the focused registered EditText as "Text" value events. Each OnUpdate finds
 * the focused field that lies inside the active window. On a focus switch it calls SendNow on the
 * aggregator and keeps the new field's current text as the baseline. On later updates, any change
 * from that baseline is enqueued through the aggregator to the recorder. OnFocusChanged is empty,
 * so the work is driven entirely by polling OnUpdate.
 */
package com.garsavio.android.watcher;

import android.view.View;
import android.widget.EditText;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.elementtree.AndroidUIElement;
import com.garsavio.android.events.SetValueEvent;
import com.garsavio.communication.EventAggregator;
import com.garsavio.util.GarsavioLog;

import java.util.List;

public class EditTextWatcher implements IFocusChangedWatcher
{

	String			oldText		= null;
	EventAggregator	aggregator	= new EventAggregator();
	EditText		oldFocus	= null;

	public void OnFocusChanged(View focus)
	{
	}

	private void OnFocusChangedInternal(EditText focus)
	{
		aggregator.SendNow();
		if(focus != null)
			oldText = focus.getText().toString();
	}

	public void OnUpdate(View focus)
	{
		boolean focusChanged = false;
		EditText textFocus = CheckForEditTextHasFocus();
		if(textFocus != oldFocus)
		{
			OnFocusChangedInternal(textFocus);
			oldFocus = textFocus;
			focusChanged = true;
		}

		if(textFocus != null)
		{
			String text = textFocus.getText().toString();

			// The update that detects a focus switch sends nothing, because the baseline was just
			// taken from the same text.
			if(!text.equals(oldText) && !focusChanged)
			{
				IUserInterfaceElement element = GarsavioAndroidAutomation.GetElementMap().FindElement(textFocus);
				if(element == null)
					element = new AndroidUIElement(textFocus, null);

				if(element.GetView().isShown())
					Enqueue(new SetValueEvent(element, "Text", text));
			}

			oldText = text;
		}
	}

	private void Enqueue(SetValueEvent setValueEvent)
	{
		aggregator.Enqueue(setValueEvent, 1000, GarsavioAndroidAutomation.GetRecorder());
	}

	private EditText CheckForEditTextHasFocus()
	{
		EditText focus = null;
		
		List<EditText> fields = GarsavioAndroidAutomation.GetElementMap().GetAllRegisteredTextFields();

		// Returns the first focused field inside the active window, or null; an exception on one
		// field is logged and the scan goes on.
		for (EditText field : fields)
		{
			try {
				if(field.hasFocus())
				{
					IUserInterfaceElement activeWin = GarsavioAndroidAutomation.GetSpy().GetActiveWindow();
					IUserInterfaceElement editField = GarsavioAndroidAutomation.GetElementMap().FindElement(field);
					boolean visible = GarsavioAndroidAutomation.GetSpy().IsChildOf(editField, activeWin);
					if (visible)
					{
						focus = field;
						break;
					}
				}
			} catch (Exception e) {
				GarsavioLog.error(e);
			}
		}

		return focus;
	}
}
