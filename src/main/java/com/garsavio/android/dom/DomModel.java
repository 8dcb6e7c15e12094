package com.garsavio.android.dom;

/**
 * Wrapper for a DOM snapshot. (Which is valid or not.)
 * 
 * This is also able to hold another information related to a DOM snapshot.
 * 
 *
 */
public class DomModel {
	
	/**
	 * Current DOM snapshot
	 */
	private String dom = "";
	
	/**
	 * Sets the current DOM snapshot
	 * @param dom
	 */
	public void setDom(String dom){
		this.dom = dom;
	}
	
	/**
	 * Returns the current DOM snapshot.
	 * The DOM snapshot can be null or invalid. (isValid==false)
	 * @return
	 */
	public String getDom(){
		return dom;
	}
	
	public void invalitate(){
		dom = "";
	}
	
	public boolean isValid(){
		return !dom.isEmpty();
	}
}
