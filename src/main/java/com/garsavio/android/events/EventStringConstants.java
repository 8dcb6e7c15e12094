/*
 * Groups the strings used as keys and values in event property maps: core field names, event type
 * names, touch phase names and extra field names. The event classes use them both as property keys
 * and as arguments to CreatePattern. Some events write the same strings as literals, so changing a
 * constant here does not change those uses.
 */
package com.garsavio.android.events;

public class EventStringConstants {

	public class EventFields
	{
		public static final String EventType = "EventType";
		public static final String	Tree      = "Tree";
		public static final String	Element    = "Element";
		public static final String	TouchType = "TouchType";
	}
	public class EventTypes
	{
		public static final String Click           = "EventClick";
		public static final String	Touch           = "EventTouch";
		public static final String	Action          = "EventAction";
		public static final String	KeySequence     = "EventKeySequence";
		public static final String	AppStarted      = "EventAppStarted";
		public static final String	UITreeRebuild   = "EventUITreeRebuild";
		public static final String	SetValue        = "EventSetValue";
	}
	public class TouchTypes
	{
		public static final String	TouchStart = "TouchStart";
		public static final String	TouchMove  = "TouchMove";
		public static final String	TouchEnd   = "TouchEnd";
	}
	public class Fields
	{
		/**
		 * The constant's name differs from its value: the location is stored under the key
		 * Location.
		 */
		public static final String	ElementLocation = "Location";
		public static final String	ActionName      = "ActionName";
		public static final String	Param0          = "Param0";
		public static final String	Param1          = "Param1";
		public static final String	Screenshot      = "Screenshot";
		public static final String	IsLongClick     = "IsLongClick";
		public static final String	Attribute       = "Attribute";
		public static final String	Value           = "Value";
		public static final String	Key             = "Key";
	}
}
