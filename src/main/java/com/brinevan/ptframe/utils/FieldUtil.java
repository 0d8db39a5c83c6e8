/*
 * Reflection helpers for moving field values to and from text. A fixed set of boxed and string
 * types decides which classes count as simple values. getFields gathers every declared field up a
 * class hierarchy, and toString and parser convert single values to and from strings.
 */
package com.brinevan.ptframe.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FieldUtil {
	/**
	 * Holds String, CharSequence and the boxed numeric and Boolean types; Character is absent, so
	 * only primitive char counts as a base type.
	 */
	private final static Set<Class<?>> BASE_CLASS_SET = new HashSet<Class<?>>();
	
	static {
		BASE_CLASS_SET.add(String.class);
		BASE_CLASS_SET.add(CharSequence.class);
		BASE_CLASS_SET.add(Byte.class);
		BASE_CLASS_SET.add(Short.class);
		BASE_CLASS_SET.add(Integer.class);
		BASE_CLASS_SET.add(Float.class);
		BASE_CLASS_SET.add(Long.class);
		BASE_CLASS_SET.add(Double.class);
		BASE_CLASS_SET.add(Boolean.class);
	}
	
	public final static boolean isBaseType(Class<?> clazz) {
		return clazz != null && (clazz.isPrimitive() || BASE_CLASS_SET.contains(clazz));
	}
	
	public final static List<Field> getFields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		// Walks from the class up through its superclasses and stops before Object, so subclass
		// fields come first, including private and static ones; a null class gives an empty list.
		while (clazz != null && !clazz.equals(Object.class)) {
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				// Made accessible so callers can read and write private fields directly.
				field.setAccessible(true);
				list.add(field);
			}
			
			clazz = clazz.getSuperclass();
		}
		
		return list;
	}
	
	/**
	 * val must not be null, since getClass() throws for it.
	 */
	public final static String toString(Object val) {
		if (val instanceof String) {
			return (String)val;
		} else if (isBaseType(val.getClass())) {
			return String.valueOf(val);
		} else {
			return val.toString();
		}
	}
	
	public final static Object parser(String s, Field field) {
		return parser(s, field.getType());
	}
	
	/**
	 * Unhandled targets, such as String, CharSequence, char or any non-base class, get the string
	 * itself back. Numeric parses throw NumberFormatException on bad text, while parseBoolean
	 * returns false for anything but "true" in any letter case.
	 */
	public final static Object parser(String s, Class<?> clazz) {
		Object o = s;
		if (isBaseType(clazz)) {
			if (clazz.equals(boolean.class)
					|| clazz.equals(Boolean.class)) {
				o = Boolean.parseBoolean(s);
			} else if (clazz.equals(int.class)
					|| clazz.equals(Integer.class)) {
				o = Integer.parseInt(s);
			} else if (clazz.equals(long.class)
					|| clazz.equals(Long.class)) {
				o = Long.parseLong(s);
			} else if (clazz.equals(float.class)
					|| clazz.equals(Float.class)) {
				o = Float.parseFloat(s);
			} else if (clazz.equals(double.class)
					|| clazz.equals(Double.class)) {
				o = Double.parseDouble(s);
			} else if (clazz.equals(byte.class)
					|| clazz.equals(Byte.class)) {
				o = Byte.parseByte(s);
			} else if (clazz.equals(short.class)
					|| clazz.equals(Short.class)) {
				o = Short.parseShort(s);
			}
		}
		
		return o;
	}
}
