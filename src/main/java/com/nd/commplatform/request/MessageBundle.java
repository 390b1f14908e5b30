/*
 * Holds a message type, group and level along with a string-keyed attribute map. put, setParam and
 * setAttr all write the same map, and get, getParam and getAttr all read it.
 */
package com.nd.commplatform.request;

import java.util.HashMap;

public class MessageBundle {
	protected int type;
	protected int group;
	protected int level;
	protected HashMap<String, Object> attrs;

	public MessageBundle(int type) {
		// group and level default to -1 when only a type is given.
		this(type, -1, -1);
	}
	
	public MessageBundle(int type, int group, int level) {
		this.type = type;
		this.group = group;
		this.level = level;
		attrs = new HashMap<String, Object>();
	}
	
	public int getType() {
		return type;
	}
	
	public Object getAttr(String name) {
		return attrs.get(name);
	}
	
	public Object setAttr(String name, Object value) {
		// The key is removed first, so put finds no earlier value and the call always returns
		// null. Use removeAttr to read an old value.
		attrs.remove(name);
		return attrs.put(name, value);
	}
	
	public Object put(String name, Object value) {
		return setAttr(name, value);
	}
	
	public Object get(String name) {
		return getAttr(name);
	}
	
	public Object setParam(String name, Object value) {
		return setAttr(name, value);
	}
	
	public Object getParam(String name) {
		return getAttr(name);
	}
	
	public int getGroup() {
		return group;
	}
	
	/**
	 * Retrieve the attribute and remove it.
	 */
	public Object removeAttr(String name) {
		return attrs.remove(name);
	}
	
	public int getLevel() {
		return level;
	}
	
	public void clearAttrs() {
		attrs.clear();
	}
	
	public void releaseAttrs() {
		// This must be the last call, because the attribute methods have no map after it.
		attrs = null;
	}
}
