/*
 * Reaches fields and methods by name through reflection, calling setAccessible so non-public
 * members can be used. Field access walks dotted paths segment by segment with getDirectField,
 * which searches a class, its superclasses and its directly implemented interfaces. Four invoke
 * overloads delegate to the five-argument invoke, which takes the runtime classes of the arguments
 * and asks getCompatibleMethod for a match. Compatibility is decided by isMethodCallCompatible
 * using the boxing and primitive-rank tables built in the static initializer.
 */
package cn.seltanex.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ReflectionUtil {
	public static <T> T getFieldValue(Object obj, String fieldName, Class<T> fieldType)
			throws SecurityException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		// Each segment is looked up on the runtime class of the current value, e.g. "a.b" reads
		// field a of obj, then field b of that value. An unknown segment returns null, a null
		// intermediate value makes getClass throw, and an empty path returns obj itself; fieldType
		// only fixes the unchecked cast.
		StringTokenizer stringTokenizer = new StringTokenizer(fieldName, ".");
		while (stringTokenizer.hasMoreTokens()) {
			Field field = getDirectField(obj.getClass(), stringTokenizer.nextToken());
			if (field == null) {
				return null;
			}
			field.setAccessible(true);
			obj = field.get(obj);
		}
		return (T) obj;
	}

	public static void setFieldValue(Object obj, String fieldName, Object value)
			throws SecurityException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		// Unlike the getter, an unknown segment throws NoSuchFieldException naming that segment;
		// the path needs at least one segment.
		StringTokenizer stringTokenizer = new StringTokenizer(fieldName, ".");
		Field field = null;
		while (stringTokenizer.hasMoreTokens()) {
			String name = stringTokenizer.nextToken();
			field = getDirectField(obj.getClass(), name);
			if (field == null) {
				throw new NoSuchFieldException(name);
			}
			field.setAccessible(true);
			// 最后一个字段需要在其所属对象上赋值
			if (stringTokenizer.hasMoreTokens()) {
				obj = field.get(obj);
			}
		}
		field.set(obj, value);
	}

	public static <T> T getFieldValue(Class<?> clazz, String fieldName, Class<T> fieldType)
			throws SecurityException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		// getField follows declared field types rather than runtime values, and get(null) requires
		// the last field to be static.
		Field field = getField(clazz, fieldName);
		if (field == null)
			throw new NoSuchFieldException(fieldName);
		field.setAccessible(true);
		return (T) field.get(null);
	}

	public static void setFieldValue(Class<?> clazz, String fieldName, Object value)
			throws SecurityException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		Field field = getField(clazz, fieldName);
		if (field == null)
			throw new NoSuchFieldException(fieldName);
		field.setAccessible(true);
		field.set(null, value);
	}

	public static void invoke(Object obj, String methodName, Object... args)
			throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		invoke(obj.getClass(), obj, void.class, methodName, args);
	}

	public static <T> T invoke(Object obj, String methodName,
			Class<T> returnType, Object... args) throws SecurityException,
			NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		return invoke(obj.getClass(), obj, returnType, methodName, args);
	}

	public static <T> void invoke(Class<T> clazz, String methodName,
			Object... args) throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		invoke(clazz, null, void.class, methodName, args);
	}

	public static <T> T invoke(Class<?> clazz, Class<T> returnType,
			String methodName, Object... args) throws SecurityException,
			NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		return invoke(clazz, null, returnType, methodName, args);
	}

	public static <T> T invoke(Class<?> clazz, Object obj,
			Class<T> returnType, String methodName, Object... args)
			throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// Argument classes come from the runtime values, so primitives arrive as wrappers and a
		// null argument makes getClass throw.
		Class<?>[] classes = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			classes[i] = args[i].getClass();
		}
		// A method qualifies when its declared return type accepts returnType by the same rule as
		// parameters, so the void.class passed by the no-result overloads matches void methods and
		// also methods declared to return Object.
		Method method = getCompatibleMethod(clazz, methodName, returnType,
				classes);
		if (method == null) {
			throw new NoSuchMethodException(returnType.getName() + " "
					+ clazz.getName() + "." + methodName
					+ parameterTypesToString(classes));
		}
		method.setAccessible(true);
		// Primitive results come back boxed; the cast to T is unchecked.
		return (T) method.invoke(obj, args);
	}

	/**
	 * 获取当前类以及父类、接口的指定字段
	 * 
	 * @param clazz
	 * @param fieldName
	 * @return
	 */
	private static Field getDirectField(Class<?> clazz, String fieldName) {
		// Search order is the class, then each superclass up to Object, then only the interfaces
		// clazz itself implements; the first field with the name wins, so a subclass field hides a
		// same-named superclass one.
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			classes.add(c);
		}
		for (Class<?> c : clazz.getInterfaces()) {
			classes.add(c);
		}
		for (Class<?> c : classes) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getName().equals(fieldName)) {
					return field;
				}
			}
		}
		return null;
	}

	public static Field getField(Class<?> clazz, String fieldName) {
		StringTokenizer stringTokenizer = new StringTokenizer(fieldName, ".");
		Field field = null;
		while (stringTokenizer.hasMoreTokens()) {
			// Each following segment is looked up on the declared type of the previous field; an
			// empty path returns null.
			field = getDirectField(clazz, stringTokenizer.nextToken());
			if (field == null) {
				return null;
			}
			clazz = field.getType();
		}
		return field;
	}

	/**
	 * 反射方法类
	 * 
	 * @param clazz
	 *            类
	 * @param methodName
	 *            函数名
	 * @param returnType
	 *            返回类型
	 * @param parameterTypes
	 *            参数类型
	 * @return 方法
	 * @throws NoSuchMethodException
	 */
	public static Method getCompatibleMethod(Class<?> clazz, String methodName,
			Class<?> returnType, Class<?>... parameterTypes)
			throws NoSuchMethodException {
		// Takes the first declared method here matching name, return and parameters;
		// getDeclaredMethods has no fixed order, so among several compatible overloads the pick is
		// not defined. Superclasses are then searched recursively, interfaces are not.
		for (Method method : clazz.getDeclaredMethods()) {
			if (method.getName().equals(methodName)
					&& isMethodCallCompatible(method.getReturnType(),
							returnType)) {
				Class<?>[] pt = method.getParameterTypes();
				if (pt.length == parameterTypes.length) {
					boolean compatible = true;
					for (int i = 0; i < parameterTypes.length; i++) {
						if (!isMethodCallCompatible(pt[i], parameterTypes[i])) {
							compatible = false;
							break;
						}
					}
					if (compatible) {
						return method;
					}
				}
			}
		}
		clazz = clazz.getSuperclass();
		if (clazz == null) {
			return null;
		}
		return getCompatibleMethod(clazz, methodName, returnType, parameterTypes);
	}

	/**
	 * 返回方法调用的类型兼容性
	 * 
	 * @param a
	 * @param b
	 *            a的类型为函数定义类型，b的类型为调用实际类型，例如Object可以兼容String
	 * @return
	 */
	public static boolean isMethodCallCompatible(Class<?> a, Class<?> b) {
		// Arrays match only arrays, by comparing component types recursively.
		if (a.isArray() || b.isArray()) {
			if (a.isArray() && b.isArray()) {
				return isMethodCallCompatible(a.getComponentType(), b
						.getComponentType());
			} else {
				return false;
			}
		}
		if (a.isPrimitive()) {
			a = getWrapperClass(a);
		}
		if (b.isPrimitive()) {
			b = getWrapperClass(b);
		}
		// Both sides are boxed first, so a=int, b=Integer passes, as does a=Object, b=Integer.
		if (a.isAssignableFrom(b)) {
			return true;
		}
		// Otherwise both are unboxed for a widening check: a=long, b=Integer gives long and int,
		// rank 3 over 2, so true; a=int, b=Long fails. Non-wrapper types unbox to null and fail
		// here.
		a = getWrappedClass(a);
		b = getWrappedClass(b);
		if (a != null && b != null && isWiden(a, b)) {
			return true;
		}
		return false;
	}

	private static Map<Class<?>, Class<?>> wrapperClassMap;
	private static Map<Class<?>, Class<?>> wrappedClassMap;
	private static Map<Class<?>, Integer> widenClassMap;
	static {
		wrapperClassMap = new HashMap<Class<?>, Class<?>>();
		wrapperClassMap.put(byte.class, Byte.class);
		wrapperClassMap.put(short.class, Short.class);
		wrapperClassMap.put(char.class, Character.class);
		wrapperClassMap.put(int.class, Integer.class);
		wrapperClassMap.put(long.class, Long.class);
		wrapperClassMap.put(float.class, Float.class);
		wrapperClassMap.put(double.class, Double.class);
		wrapperClassMap.put(boolean.class, Boolean.class);
		wrapperClassMap.put(void.class, Void.class);
		wrappedClassMap = new HashMap<Class<?>, Class<?>>();
		wrappedClassMap.put(Integer.class, int.class);
		wrappedClassMap.put(Short.class, short.class);
		wrappedClassMap.put(Long.class, long.class);
		wrappedClassMap.put(Byte.class, byte.class);
		wrappedClassMap.put(Character.class, char.class);
		wrappedClassMap.put(Boolean.class, boolean.class);
		wrappedClassMap.put(Float.class, float.class);
		wrappedClassMap.put(Double.class, double.class);
		wrappedClassMap.put(Void.class, void.class);
		// A type widens to any type of strictly higher rank; short and char share rank 1, so
		// neither widens to the other, and boolean has no rank.
		widenClassMap = new HashMap<Class<?>, Integer>();
		widenClassMap.put(byte.class, 0);
		widenClassMap.put(short.class, 1);
		widenClassMap.put(char.class, 1);
		widenClassMap.put(int.class, 2);
		widenClassMap.put(long.class, 3);
		widenClassMap.put(float.class, 4);
		widenClassMap.put(double.class, 5);
	}

	public static Class<?> getWrapperClass(Class<?> clazz) {
		return wrapperClassMap.get(clazz);
	}

	public static Class<?> getWrappedClass(Class<?> clazz) {
		return wrappedClassMap.get(clazz);
	}

	/**
	 * 求两个类型是否可以拓宽
	 * 
	 * @param a
	 * @param b
	 * @return 返回b是否可以拓宽到a
	 */
	public static boolean isWiden(Class<?> a, Class<?> b) {
		// Both must be primitive and ranked, with a strictly above b; equal ranks give false.
		if (a.isPrimitive() && b.isPrimitive()) {
			Integer x = widenClassMap.get(a);
			Integer y = widenClassMap.get(b);
			if (x != null && y != null && x > y) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 参数类型转换为字符串
	 * 
	 * @param parameterTypes
	 * @return
	 */
	private static String parameterTypesToString(Class<?>... parameterTypes) {
		// Formats like "(java.lang.String, int)", writing "null" for a null entry.
		StringBuilder buf = new StringBuilder();
		buf.append("(");
		if (parameterTypes != null) {
			for (int i = 0; i < parameterTypes.length; i++) {
				if (i > 0) {
					buf.append(", ");
				}
				buf.append(parameterTypes[i] == null ? "null" : parameterTypes[i]
						.getName());
			}
		}
		buf.append(")");
		return buf.toString();
	}
}
