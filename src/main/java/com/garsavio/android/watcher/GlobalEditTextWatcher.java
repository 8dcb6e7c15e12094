/*
 * Records "Text" value events like EditTextWatcher, but chooses the field to report by watching
 * text changes rather than focus alone. CheckForEditTextHasFocus keeps the last value of up to 20
 * focused fields in a LimitedQueue keyed by element id. It reports a field only once its stored
 * value differs; otherwise the previous field stays current. OnUpdate then compares against its
 * own baseline text and enqueues through the aggregator to the recorder.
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

import java.util.LinkedList;
import java.util.List;

public class GlobalEditTextWatcher implements IFocusChangedWatcher
{

	LimitedQueue	focusElements	= new LimitedQueue(20);

	String			oldText			= null;
	EventAggregator	aggregator		= new EventAggregator();
	EditText		oldFocus		= null;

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

			// Focus moves to a field only once its text changed, so that change is sent too.
			if(!text.equals(oldText) || focusChanged)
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
		List<EditText> fields = GarsavioAndroidAutomation.GetElementMap().GetAllRegisteredTextFields();

		// Starting from oldFocus keeps the last reported field when no focused field has changed,
		// including when no field has focus.
		EditText focus = oldFocus;

		for (EditText field : fields)
		{
			try {
				if(field.hasFocus())
				{
					IUserInterfaceElement editField = GarsavioAndroidAutomation.GetElementMap().FindElement(field);
					int id = editField.GetId();

					if(!focusElements.ContainsId(id)) {
						focusElements.add(new EditTextInfoTuple(id, field.getText().toString()));
						 // a newly tracked field only records its value,
						// so we skip the next step
						continue;
					}
					
					String oldValue = focusElements.GetValue(id);
					String newValue = field.getText().toString();
					
					if (oldValue.equals(newValue)) 
						continue; // no change, we also skip the next step
					
					focusElements.SetValue(id, newValue);

					// the value of this field has changed, so it is reported as the focused field
					focus = field;
					break;
				}
			}
			catch(Exception e)
			{
				GarsavioLog.error(e);
			}
		}

		return focus;
	}

	/**
	 * A LinkedList that drops entries from the head once its size exceeds the limit, so the oldest
	 * tracked field is forgotten first; add always returns true.
	 */
	protected static class LimitedQueue extends LinkedList<EditTextInfoTuple>
	{

		private int					limit;

		public LimitedQueue(int limit)
		{
			this.limit = limit;
		}

		@Override
		public boolean add(EditTextInfoTuple o)
		{
			super.add(o);
			while(size() > limit)
				super.remove();

			return true;
		}

		public boolean ContainsId(int id)
		{
			for(int i = 0; i < size(); i++)
			{
				EditTextInfoTuple t = get(i);
				if(t.Id == id)
					return true;
			}

			return false;
		}

		public String GetValue(int id)
		{
			for(int i = 0; i < size(); i++)
			{
				EditTextInfoTuple t = get(i);
				if(t.Id == id)
					return t.Value;
			}

			return null;
		}

		/**
		 * Ids are unique, because add is only called after ContainsId fails, so at most one entry
		 * changes.
		 */
		private void SetValue(int id, String newValue)
		{
			for(int i = 0; i < size(); i++)
			{
				EditTextInfoTuple t = get(i);
				if(t.Id == id)
					t.Value = newValue;
			}
		}
	}

	protected static class EditTextInfoTuple
	{
		public EditTextInfoTuple(int id, String value)
		{
			super();
			Id = id;
			Value = value;
		}

		public int		Id;
		public String	Value;
	}
}
