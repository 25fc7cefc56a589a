// Stand-in for the maker's base library ReflectUtil: finds a (hidden) method up the class chain.
package com.aora.base.util;

import java.lang.reflect.Method;

public class ReflectUtil {
	public static Method getMethod(Class<?> c, String name, Class<?>[] params) {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				return k.getDeclaredMethod(name, params);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null;
	}
}
