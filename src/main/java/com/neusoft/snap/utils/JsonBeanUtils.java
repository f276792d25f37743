/*
 * Fills a new bean from a JSONObject by reflection. Each declared field name is used both as the
 * JSON key and, capitalized, as the name of its setter. parseObject and parseArray call each
 * other, so nested objects and lists of beans are built recursively.
 */
package com.neusoft.snap.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：把json对象转换成相应的JavaBean对象。 转换成功后返回相应的JavaBean对象。
 * 
 */
public class JsonBeanUtils {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> T parseObject(JSONObject jobj, Class clazz) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
		// Needs an accessible no-argument constructor; getDeclaredFields covers only fields
		// declared on clazz itself, not inherited ones, and each handled field needs a setter
		// declared on clazz.
		Object instance = clazz.newInstance();
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			Class type = field.getType();
			// For String fields the setter is always invoked, and an absent key gives "".
			if (String.class.equals(type)) {
				Method method = clazz.getDeclaredMethod(buildAccessorName(field.getName(), "set"), String.class);
				String v = null;
				if (jobj.optString(field.getName(), "") == null) {
					v = "";
				} else {
					v = jobj.optString(field.getName(), "");
				}
				// The text "null", which is how optString renders a JSON null, becomes a Java
				// null.
				if ("null".equals(v)) {
					v = null;
				}
				method.invoke(instance, v);
			} else if (type.isPrimitive()) {
				if (jobj.has(field.getName())) {
					Method method = clazz.getDeclaredMethod(buildAccessorName(field.getName(), "set"), type);
					// The JSONObject getter is named from the primitive's type name, e.g. an int
					// field calls getInt and a boolean field calls getBoolean. A type with no such
					// getter throws NoSuchMethodException. An absent key skips the field and
					// leaves its default value.
					Method jsonMethod = JSONObject.class.getDeclaredMethod(buildAccessorName(field.getGenericType().toString(), "get"), String.class);
					method.invoke(instance, jsonMethod.invoke(jobj, field.getName()));
				}
			} else if (List.class.equals(type)) {
				ParameterizedType pt = (ParameterizedType) field.getGenericType();
				Method method = clazz.getDeclaredMethod(buildAccessorName(field.getName(), "set"), type);
				// The element type's toString looks like "class com.x.Item"; the last
				// space-separated token is the class name passed to Class.forName.
				String actualType = pt.getActualTypeArguments()[0].toString();
				String[] actualTypeArray = actualType.split(" ");
				actualType = actualTypeArray[actualTypeArray.length - 1];
				Object[] args = new Object[1];
				// An absent key passes null, which parseArray turns into an empty list, so the
				// list setter always receives a non-null list.
				args[0] = parseArray(jobj.has(field.getName()) ? jobj.getJSONArray(field.getName()) : null, Class.forName(actualType));
				method.invoke(instance, args);
			} else if (jobj.has(field.getName())) {
				Method method = clazz.getDeclaredMethod(buildAccessorName(field.getName(), "set"), type);
				Object[] args = new Object[1];
				// Any other field type is treated as a nested object and parsed recursively, but
				// only when its key exists.
				args[0] = parseObject(jobj.getJSONObject(field.getName()), type);
				method.invoke(instance, args);
			}
		}
		return (T) instance;
	}

	/**
	 * 解析JSONArray变成List<T>对象并返回
	 */
	@SuppressWarnings("rawtypes")
	public static <T> List<T> parseArray(JSONArray jarray, Class clazz) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
		List<T> list = new ArrayList<T>();
		if (jarray == null) {
			return list;
		}
		for (int i = 0; i < jarray.length(); i++) {
			// String lists take elements as they are; any other element type expects each array
			// element to be a JSONObject.
			if (String.class.equals(clazz)) {
				list.add((T) jarray.get(i));
			} else {
				list.add((T) parseObject((JSONObject) jarray.get(i), clazz));
			}
		}

		return list;
	}

	private static String buildAccessorName(String fieldName, String pre) {
		char[] chars = fieldName.toCharArray();
		// Upper-cases the first character by subtracting 32, which only works for a lowercase
		// ASCII letter: "userName" with "set" gives "setUserName". An empty name throws
		// ArrayIndexOutOfBoundsException.
		chars[0] -= 32;
		return pre + String.valueOf(chars);
	}
}
