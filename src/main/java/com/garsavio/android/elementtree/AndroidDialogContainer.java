/*
 * Describes a dialog window as a form. It reuses AndroidMainForm's children and offsets but marks
 * itself as a Dialog and takes its title from the first dialog title found among its views. It
 * also copies its screen rectangle into Top, Left, Height and Width.
 */
package com.garsavio.android.elementtree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.AndroidClassChecks;
import com.garsavio.android.util.UIRect;

public class AndroidDialogContainer extends AndroidMainForm  implements IUserInterfaceElement 
{
	public AndroidDialogContainer(View view, View content, IUserInterfaceElement parent, boolean isActiveWindow) {
		super(view, content, parent, isActiveWindow);
	}
	
	@Override
	protected void SetCustomProperties(View stubView, View content, boolean isActiveWindow) {
		setProperty("FormType", "Dialog");
		setProperty("Active", isActiveWindow);
		String text = FindTitle(view);
		if(text != null)
			setProperty("Title", text);
		else
			setProperty("Title", "(none)");
		// AndroidMainForm's getViewRect returns GetScreenRect; the int casts below drop any
		// fraction.
		UIRect r = getViewRect();
		setProperty("Top", (int)r.top);
		setProperty("Left", (int)r.left);
		setProperty("Height", (int)r.height);
		setProperty("Width", (int)r.width);
		AdjustViewCoordinatesRecursive(stubView, content, content);
	}
	
	protected final String FindTitle(View v)
	{
		String title = null;
		
		// Depth-first with no depth limit: the first title in child order wins, and null means
		// none was found, which is shown as (none).
		if(AndroidClassChecks.IsDialogTitle(v))
			title = ((TextView)v).getText().toString();
		else if(ViewGroup.class.isInstance(v))
		{
			for(int i = 0; i< ((ViewGroup)v).getChildCount();i++)
			{
				View w = ((ViewGroup)v).getChildAt(i);
				title = FindTitle(w);
				if(title != null)
					break;
			}
		}
		
		
		return title;
	}
}
