/*
 * Wraps single operations on Android views as TaskWithDoneSignal subclasses, whose run does the
 * work and then calls SignalDone. The Create methods return such a task for the caller to
 * schedule, and the matching Sync methods hand it, together with its view, to
 * TaskWithDoneSignal.CallSync. Image capture can instead be posted and waited on with a timeout,
 * or run directly on the calling thread.
 */
package com.garsavio.android.elementtree.tasks;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garsavio.util.TaskWithDoneSignal;

import java.io.ByteArrayOutputStream;

public class UITasks {
	
	public static TaskWithDoneSignal CreateSetTextTask(View view, String text) {
		 return new SetTextTask(view, text);
	}
	
	public static TaskWithDoneSignal CreateSetSeekBarProgressTask(View view, Double progress) {
		 return new SetSeekBarProgressTask(view, progress);
	}
	
	public static TaskWithDoneSignal CreateSetSelectedItemTask(View view, int index) {
		 return new SetSelectedItemTask(view, index);
	}
	
	public static TaskWithDoneSignal CreateScrollToIndexTask(View view, int index) {
		 return new ScrollToIndexTask(view, index);
	}
	
	public static TaskWithDoneSignal CreatePerformClickTask(View view) {
		 return new PerformClickTask(view);
	}
	
	public static TaskWithDoneSignal CreateScrollByTask(View view, int x, int y) {
		 return new ScrollTask(view, x, y, true);
	}	
	
	public static void SetTextSync(View view, String text) {
		TaskWithDoneSignal.CallSync(view, CreateSetTextTask(view, text));
	}
	
	public static void SetSeekBarProgressSync(View view, Double progress) {
		TaskWithDoneSignal.CallSync(view, CreateSetSeekBarProgressTask(view, progress));
	}
	
	public static void SetSelectedItemSync(View view, int index) {
		TaskWithDoneSignal.CallSync(view, CreateSetSelectedItemTask(view, index));
	}
	
	public static void ScrollToIndexSync(View view, int index) {
		TaskWithDoneSignal.CallSync(view, CreateScrollToIndexTask(view, index));
	}
	
	public static void PerformClickSync(View view) {
		TaskWithDoneSignal.CallSync(view, CreatePerformClickTask(view));		
	}
	
	public static void ScrollBy(View view, int x, int y) {
		TaskWithDoneSignal.CallSync(view, CreateScrollByTask(view, x, y));	
	}
	
	/**
	 * With invokeInUIThread the task is posted to the view and awaited for up to 5000 ms, but only
	 * if Post reports success. The result is null if posting fails, the wait runs out first, no
	 * drawing cache exists, the format is unsupported or capture throws.
	 */
	public static byte[] GetDrawingCacheSync(View v, String format, int compression, boolean invokeInUIThread)
	{
		GetDrawingCacheTask t = new GetDrawingCacheTask(v, format, compression);
		if(invokeInUIThread)
		{
			if(TaskWithDoneSignal.Post(v, t))
				t.WaitUntilDone(5000);
		}
		else
		{
			t.run();
		}
		return t.GetResult();
	}
	
	// --- UITask classes ---------------------\\
	
	protected abstract static class UITask extends TaskWithDoneSignal {
		/**
		 * Kept for the subclasses' run methods, which cast it to the widget type they need.
		 */
		View view;
		
		public UITask(View v) {
			this.view =v;
		}		
	}
	
	private static class GetDrawingCacheTask extends UITask {
		byte[] result = null;
		int compression;
		String format;
		
		public GetDrawingCacheTask(View view, String format, int compression) {
			super(view);	
			this.compression = compression;
			this.format = format;
		}
			
		@Override
		public void run() {
			try {
				result = GetImageFromView(view, format, compression);
			} catch (Exception e) {
				// Any exception, including one from a null format, yields null, and SignalDone
				// still runs in finally so a waiting caller is released.
				result = null;
			} finally {				
				SignalDone();
			}		
		}
		
		public byte[] GetResult() {
			return result;
		}
		
		/**
		 * Gives access to view data from View by using DrawingCache
		 *
		 * @param v View to get access to
		 * @return byte array from View data
		 * @throws java.lang.Exception
		 */
		private byte[] GetImageFromView(View v, String format, int compression) throws Exception {
			byte[] imageByteArray = null;
			
			// get view bitmap by using DrawingCache		
			// enable drawing cache on the view or get 'null' all the time!
			v.setDrawingCacheEnabled(true);	
			Bitmap bm = v.getDrawingCache();
			if (bm != null) {
				ByteArrayOutputStream rv = new ByteArrayOutputStream();
				if(format.equalsIgnoreCase("jpeg")){
					// For JPEG the compression value is the quality from 0 to 100; Bitmap.compress
					// ignores it for PNG, which is lossless.
					bm.compress(Bitmap.CompressFormat.JPEG, compression, rv);
				} else if(format.equalsIgnoreCase("png")){
					bm.compress(Bitmap.CompressFormat.PNG, compression, rv);
				} else {
					// only 'JPEG' and 'PNG' are supported
					return imageByteArray;
				}
				imageByteArray = rv.toByteArray();
				
				// free the bitmap memory
				bm.recycle();
				rv.close();
				v.setDrawingCacheEnabled(false);
			}
			
			return imageByteArray;
		}		
	}
	
	// --- Lists and Spiners ------------ \\
	
	protected static class ScrollToIndexTask extends UITask {
		int index;
		
		public ScrollToIndexTask(View view, int index) {
			super(view);	
			this.index = index;			
		}

		@Override
		public void run() {			
			ListView list = (ListView) view;
			// Casting a null view gives null, so this check skips the call only for a null view; a
			// view of another widget type fails at the cast instead.
			if (list != null) {
				// Places the item at index flush with the list's top edge, at offset 0.
				list.setSelectionFromTop(index, 0);
			}			
			SignalDone();
		}
	}
	
	protected static class SetSelectedItemTask extends UITask {
		Integer index;
		
		public SetSelectedItemTask(View view, Integer index) {
			super(view);	
			this.index = index;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void run() {			
			AdapterView adapter = (AdapterView) view;
			// Indexes at or past the item count are ignored; for example, with 3 items index 3
			// leaves the selection unchanged.
			if (adapter.getCount() > index) {
				adapter.setSelection(index);				
			}			
			SignalDone();
		}
	}
	
	// --- Range (SeekBar) Handling ------\\
	
	protected static class SetSeekBarProgressTask extends UITask {
		Integer progress;
		
		public SetSeekBarProgressTask(View view, Double progress) {
			super(view);	
			// Rounds down before truncating, so 2.7 becomes 2 and -0.5 becomes -1; a null progress
			// throws when it is unboxed.
			progress = Math.floor(progress);	
			this.progress = progress.intValue();
		}

		@Override
		public void run() {			
			SeekBar adapter = (SeekBar) view;
			if (adapter != null) {
				adapter.setProgress(progress);
			}			
			SignalDone();
		}
	}
	
	// --- Fields Handling ---------------\\
	
	protected static class SetTextTask extends UITask {
		String text;
		
		public SetTextTask(View view, String text) {			
			super(view);
			this.text = text;
		}

		@Override
		public void run() {
			TextView textview = (TextView) view;
			textview.setText(text);			
			SignalDone();
		}
	}
	
	protected static class PerformClickTask extends UITask {
		
		public PerformClickTask(View view) {			
			super(view);
		}

		@Override
		public void run() {
			view.performClick();		
			SignalDone();
		}
	}
	
	protected static class ScrollTask extends UITask {
		int x, y;
		boolean scrollBy = false;
		View v;
		protected ScrollTask(View v, int x, int y, boolean scrollBy) {			
			super(v);
			this.x = x;
			this.y = y;
			this.v = v;
			this.scrollBy = scrollBy;
		}

		@Override
		public void run() {
			// In this class only CreateScrollByTask builds this task, with scrollBy true, so
			// scrolls move by x and y from the current position; with false the view would scroll
			// to the absolute position x, y.
			if(!scrollBy)
				v.scrollTo(x,y);
			else
				v.scrollBy(x,y);
			SignalDone();
		}
	}
}
