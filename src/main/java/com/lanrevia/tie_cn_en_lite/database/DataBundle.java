/*
 * A serializable string-to-string map whose typed getters parse the stored text on each call. Each
 * getter returns null and prints the stack trace when the key is missing or the text does not
 * parse.
 */
package com.lanrevia.tie_cn_en_lite.database;

import java.io.Serializable;
import java.util.HashMap;

public class DataBundle implements Serializable {
	
	private static final long serialVersionUID = 8317468620973537103L;

	private HashMap<String, String> data = new HashMap<String, String>();
	
	public void put(String key, String value) {
		data.put(key, value);
	}
	
	public String get(String key) {
		return data.get(key);
	}
	
	public Boolean getBoolean(String key) {
		Boolean b = null;
		try {
			// This gives true only for integers above zero, so "1" is true and "0" or "-3" is
			// false; a null from getInt fails on unboxing and yields null.
			b = getInt(key) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	public Byte getByte(String key) {
		Byte b = null;
		try {
			// Byte.valueOf rejects text outside -128..127, so "200" gives null.
			b = Byte.valueOf(data.get(key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	public Short getShort(String key) {
		Short s = null;
		try {
			s = Short.valueOf(data.get(key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public Integer getInt(String key) {
		Integer i = null;
		try {
			i = Integer.valueOf(data.get(key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}
	
	public Long getLong(String key) {
		Long l = null;
		try {
			l = Long.valueOf(data.get(key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}
	
	public Float getFloat(String key) {
		Float f = null;
		try {
			f = Float.valueOf(data.get(key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}
	
	public Double getDouble(String key) {
		Double d = null;
		try {
			d = Double.valueOf(data.get(key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}
	
	public String remove(String key) {
		return data.remove(key);
	}
	
	/**
	 * Returns the live map, so changes made through it alter this bundle.
	 */
	public HashMap<String, String> getData() {
		return data;
	}

}
