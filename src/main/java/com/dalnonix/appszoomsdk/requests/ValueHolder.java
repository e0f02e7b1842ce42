/*
 * Plain mutable pair of a name and an integer count; count starts at zero and name at null unless
 * given.
 */
package com.dalnonix.appszoomsdk.requests;

public class ValueHolder {
	private int count;
	private String name;
	
	public ValueHolder() {
		
	}
	
	public ValueHolder(String name) {
		this.name = name;
	}
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
