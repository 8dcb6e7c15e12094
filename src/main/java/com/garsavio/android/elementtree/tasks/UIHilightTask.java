/*
 * Shows a temporary red rounded outline over an element by adding a transparent overlay view to
 * the element's topmost ancestor that has a view. Hilight keeps one controller at a time under a
 * lock, cancelling and waiting for the previous one before starting a new one on a daemon thread.
 * The controller posts one HilightTask to the element's view several times; each posted run
 * toggles between adding and removing the overlay, and the final post is forced into the removal
 * branch.
 */
package com.garsavio.android.elementtree.tasks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.util.UIRect;
import com.garsavio.util.GarsavioLog;
import com.garsavio.util.TaskWithDoneSignal;

public class UIHilightTask
{
	/**
	 * Shared across calls and guarded by hilightControllerLock, so the next Hilight can find and
	 * cancel the latest controller.
	 */
	static HilightControlerTask hilightControllerTask = null;
	static final Object hilightControllerLock = new Object();
	
	/***
	 * Start a hilight task to show the given element on screen.
	 * A running hilight task is cancelled first.
	 * 
	 * @param e Element to hilight
	 * @param milliseconds Duration of the hilight
	 */
	public static void Hilight(IUserInterfaceElement e, int milliseconds)
	{
		synchronized (hilightControllerLock)
		{
			//cancel an running hilight controller task.
			if (hilightControllerTask != null && !hilightControllerTask.IsDone())
			{
				hilightControllerTask.Cancel();

				//wait for max to 2 sec
				long time = System.currentTimeMillis();
				// Polls every 100 ms for about 2000 ms at most; if the old controller is still not
				// done by then, the new one starts anyway, and an interrupt during the sleep is
				// swallowed.
				while (!hilightControllerTask.IsDone() && (System.currentTimeMillis() - time) < 2000) {
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException ex) { }
				}
			}

			// make new controller task to controll flashing and termination.
			hilightControllerTask = new HilightControlerTask(e, milliseconds);
			Thread thread = new Thread(hilightControllerTask);
			thread.setDaemon(true);
			thread.start();
		}
	}

	private static class HilightControlerTask implements Runnable
	{
		/**
		 * Volatile because Hilight reads isDone and sets isCancled from a thread other than the
		 * one running run.
		 */
		volatile boolean isDone = false;
		volatile boolean isCancled = false;
		int flashCount = 1;
		int milliseconds = 0;
		IUserInterfaceElement element = null;
		public HilightControlerTask(IUserInterfaceElement e, int msec)
		{
			milliseconds = Math.max(msec, 1000);
			element = e;
		}

		public boolean IsDone()
		{
			return isDone;
		}

		public void Cancel()
		{
			isCancled = true;
		}

		@Override
		public void run()
		{
			try
			{
				isDone = false;
				HilightTask task = new HilightTask(element);
				for (int i = 0; i < flashCount * 2; i++)
				{
					TaskWithDoneSignal.Post(element.GetView(), task);
					// Durations below one second were raised to 1000 ms. With flashCount 1 there
					// are two phases, show then hide; for msec 3000 each phase gets 1500 ms as ten
					// sleeps of 150 ms.
					int d = milliseconds / (flashCount * 2);
					//sleep in smaler steps to avoid that closing take longer than 2 sec. 
					d = d / 10;
					for (int j = 0; j < 10; j++)
					{
						Thread.sleep(d);
						if (isCancled)
						{
							// The break leaves only the inner loop, so the remaining phases still
							// post their toggle, each after one more sleep of d.
							break;
						}
					}
				}
				// Forces the last post into the setBack branch whatever the toggle state is, so
				// the overlay is removed even after a cancellation.
				task.setToSetback();
				TaskWithDoneSignal.Post(element.GetView(), task);

			}
			catch (Exception exc)
			{
				GarsavioLog.error(exc);
			}
			finally
			{
				// Set in finally so that a failure still ends the wait loop in Hilight.
				isDone = true;
			}
		}
	}

	private static class HilightTask extends TaskWithDoneSignal {
		ViewGroup g; 
		HilightView v;
		Drawable old = null;
		IUserInterfaceElement element = null;
		public HilightTask(IUserInterfaceElement e)
		{
			element = e;
		}

		boolean set = false;
		@SuppressWarnings("deprecation")
		@Override
		public void run()
		{
			try
			{
				if (!set)
				{
					set = true;
					// The element rectangle is shifted by the root's screen top-left corner into
					// the root view's own coordinates; for example, an element at (120, 300) under
					// a root at (0, 80) becomes (120, 220).
					UIRect r = element.GetScreenRect();

					IUserInterfaceElement e = GetParentRoot(element);
					UIRect pr = e.GetScreenRect();
					r.top -= pr.top;
					r.left -= pr.left;
					// A root view that is not a ViewGroup throws ClassCastException here, which is
					// logged, and SignalDone still runs; otherwise the overlay is added at the
					// root's full size.
					g = (ViewGroup)e.GetView();
					
					v = new HilightView(GarsavioAndroidAutomation.GetActivityElement().GetActivity().getBaseContext());
					v.setHilightRect(r, new UIRect(0, 0, pr.width, pr.height));
					g.addView(v, g.getWidth(), g.getHeight());
					v.invalidate();
				}
				else
				{
					setBack();
				}
			}
			catch (Exception e)
			{
				GarsavioLog.error(e);
			}
			finally
			{
				SignalDone();
			}
		}

		public void setBack()
		{
			if(g != null && v != null)
				g.removeView(v);
			set = false;
		}

		// makes the next run call setBack, which removes the hilight view again.
		public void setToSetback()
		{
			set = true;
		}

		/// <summary>
		/// Retrieves the root parent of the given element, which has a view.
		/// </summary>
		/// <param name="aThis">The element to find the root element.</param>
		/// <returns>The root element with a view.</returns>
		private IUserInterfaceElement GetParentRoot(IUserInterfaceElement aThis)
		{
			// Climbs while the parent exists and has a view, so the search stops below the first
			// ancestor without one.
			return aThis.GetParent() != null && aThis.GetParent().GetView() != null ? GetParentRoot(aThis.GetParent()) : aThis;
		}

		private IUserInterfaceElement GetFirstAvailableView(IUserInterfaceElement e)
		{
			return e.GetView() == null ? GetFirstAvailableView((IUserInterfaceElement) e.GetChildren().get(0)) : e;
		}
	}
	
	public static class HilightView extends RelativeLayout {
		
		public HilightView(Context context) {
			super(context);
			// Giving the layout a background drawable lets this ViewGroup draw itself, so onDraw
			// is called.
			super.setBackgroundDrawable(new BitmapDrawable());
		}
		
		UIRect r;
		UIRect bounds;
		public void setHilightRect(UIRect r, UIRect bounds) {		
			this.r = r;
			this.bounds = bounds;
		}
		
		@Override
		protected void onDraw (Canvas canvas) {
			int sw = 4;
			Paint paint = new Paint();
			paint.setColor(Color.rgb(255, 0, 0));
			paint.setStyle(Paint.Style.STROKE);			
			paint.setStrokeWidth(sw);
			
			Paint tp = new Paint();
			tp.setColor(Color.TRANSPARENT);
			tp.setStrokeWidth(10);
			
			float left = r.left;
			float top = r.top;
			float right = r.left + r.width;
			float bottom = r.top + r.height;
				
			// The outline grows by the stroke width on each side and is clamped to the bounds; for
			// example, left 2, top 10 and size 100x50 inside 480x800 give 0, 6, 106, 64.
			left = Math.max(left - sw, bounds.left);
			top = Math.max(top - sw, bounds.top);
			right = Math.min(right + sw, bounds.left + bounds.width);
			bottom = Math.min(bottom + sw, bounds.top + bounds.height);
			
			canvas.drawRoundRect(new RectF(left, top, right, bottom), 10, 10, paint);
		}
	}

}
