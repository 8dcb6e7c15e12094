package com.garsavio.android.dom;

/**
 * Builds JavaScript text for a web view, starting with "javascript: ". Return and Void open a
 * window.garsavio call, and toString closes it.
 */
public class ScriptBuilder {
	private static final String script_tag = "javascript: ";
	private static final String script_return = "window.garsavio.ReturnResult(";
	private static final String script_void = "window.garsavio.ReturnVoid(";
	private static final String script_end = ");";
	
	StringBuilder inner = new StringBuilder();
	
	boolean addStringConversion = true;
	boolean addCloseTag = true;
	
	public class RxFunction {
		public static final String executeScript = "rxcCall";
		public static final String unhighlight = "rxcUnHighlightAll";
		public static final String getElementRect = "rxcGetElementRect";
		public static final String getElementInfo = "rxcGetElementInfo";
		public static final String getStyle = "rxcGetStyle";
		public static final String setStyle = "rxcSetStyle";
		public static final String setElementAttribute = "rxcSetElementAttribute";
		public static final String ensureVisible = "rxcScrollElementIntoView";
		public static final String highlightElement = "rxcHighlightElement";
		public static final String click = "rxcClick";
		public static final String getInnerHtml = "rxcGetInnerHtml";
		public static final String getHtml = "rxcGetHtml";
	}
	
	private ScriptBuilder(boolean addInitialTag, String script) {
		// plain script: no string conversion and no closing bracket are added
		addStringConversion = false;
		addCloseTag = false;
		
		if (addInitialTag) {
			inner.append(script_tag);
		}
		inner.append(script);
	}
	
	/**
	 * The prefix opens a call such as "window.garsavio.ReturnResult(". The bracket stays open until
	 * toString appends ");".
	 */
	private ScriptBuilder(boolean addInitialTag, String prefix, String script) {
		this.addStringConversion = true;
		this.addCloseTag= true;
		
		if (addInitialTag) {
			inner.append(script_tag);
		}
		inner.append(prefix);
		inner.append(script);		
	}
	
	/**
	 * Create script that passes the result of a script evaluation to window.garsavio.ReturnResult.
	 */
	public static ScriptBuilder Return() {
		return Return("");
	}
	
	public static ScriptBuilder Return(String script) {
		return new ScriptBuilder(true, script_return, script);
	}
	
	/**
	 * Create a new script that calls window.garsavio.ReturnVoid on the garsavio object.
	 */
	public static ScriptBuilder Void() {
		return Void("");
	}
	
	public static ScriptBuilder Void(String script) {
		return new ScriptBuilder(true, script_void, script);
	}
	
	/**
	 * Creates a script without calling any method.
	 */
	public static ScriptBuilder Empty() {
		return Empty("");
	}
	
	public static ScriptBuilder Empty(String script) {
		return new ScriptBuilder(true, script);
	}
	
	/**
	 * Wraps a given script statement in an anonymous function 
	 * @param script some script statements
	 * @return An anonymous script function wrapping the given script statements.
	 */
	public static String AnonymousFunction(String script)
	{
		return "(function(){"+script+"})";
	}
	
	public ScriptBuilder append(String script) {
		inner.append(script);
		return this;
	}
	
	/**
	 * String arguments are escaped and put in single quotes, and others are written via toString.
	 * For example, Function("rxcClick", 5, "a'b") appends rxcClick(5, 'a\'b'). A null argument
	 * throws NullPointerException.
	 */
	public ScriptBuilder Function(String name, Object... args) {
		inner.append(name);
		inner.append("(");
		for(int i = 0; i < args.length; i++) {		
			if (args[i] instanceof String) {
				inner.append("'");
				inner.append(AutomationScripts.escapeJsString(args[i].toString()));
				inner.append("'");
			} else {
				inner.append(args[i].toString());
			}
						
			if (i != args.length-1) {
				inner.append(", ");	
			}
		}
		inner.append(")");
		return this;
	}
	
	public ScriptBuilder Value(String argument) {
		inner.append(argument);
		return this;
	}
	
	@Override
	public String toString() {
		// Works on a copy, so repeated toString calls never add the suffix to inner twice. For
		// example, Return("x") gives "javascript: window.garsavio.ReturnResult(x+'');".
		StringBuilder b = new StringBuilder(inner);
		if (addStringConversion) {
			// Adding the empty JavaScript string turns the result into a string before it is
			// passed on.
			b.append("+''");
		}

		if (addCloseTag) {
			b.append(script_end);
		}
		return b.toString();
	}
}
