/*
 * Checks ReflectionUtil's mapping between primitive type objects and their wrapper classes in both
 * directions, its compatibility test for passing an argument type to a parameter type, and reading
 * and writing fields by dotted path. Each case is a separate JUnit test with one assertion, except
 * the field-path test, which runs a write-then-read sequence on the small private nested classes
 * declared here. Object, having no primitive counterpart, maps to null in either direction.
 */
package cn.seltanex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReflectionUtilUnitTest {

	@Test
	public void testGetWrapperClass1() {
		// getWrapperClass takes the primitive Class, such as Integer.TYPE (int.class), and returns
		// its boxed class.
		assertEquals(Integer.class, ReflectionUtil.getWrapperClass(Integer.TYPE));
	}

	@Test
	public void testGetWrapperClass2() {
		assertEquals(Short.class, ReflectionUtil.getWrapperClass(Short.TYPE));
	}

	@Test
	public void testGetWrapperClass3() {
		assertEquals(Long.class, ReflectionUtil.getWrapperClass(Long.TYPE));
	}

	@Test
	public void testGetWrapperClass4() {
		assertEquals(Float.class, ReflectionUtil.getWrapperClass(Float.TYPE));
	}

	@Test
	public void testGetWrapperClass5() {
		assertEquals(Double.class, ReflectionUtil.getWrapperClass(Double.TYPE));
	}

	@Test
	public void testGetWrapperClass6() {
		assertEquals(Byte.class, ReflectionUtil.getWrapperClass(Byte.TYPE));
	}

	@Test
	public void testGetWrapperClass7() {
		assertEquals(Character.class, ReflectionUtil.getWrapperClass(Character.TYPE));
	}

	@Test
	public void testGetWrapperClass8() {
		assertEquals(Boolean.class, ReflectionUtil.getWrapperClass(Boolean.TYPE));
	}

	@Test
	public void testGetWrapperClass9() {
		// Void.TYPE is handled like a primitive here and pairs with Void.
		assertEquals(Void.class, ReflectionUtil.getWrapperClass(Void.TYPE));
	}

	@Test
	public void testGetWrapperClass10() {
		assertNull(ReflectionUtil.getWrapperClass(Object.class));
	}

	@Test
	public void testGetWrappedClass1() {
		// getWrappedClass is the inverse, from boxed class to primitive.
		assertEquals(Integer.TYPE, ReflectionUtil.getWrappedClass(Integer.class));
	}

	@Test
	public void testGetWrappedClass2() {
		assertEquals(Short.TYPE, ReflectionUtil.getWrappedClass(Short.class));
	}

	@Test
	public void testGetWrappedClass3() {
		assertEquals(Long.TYPE, ReflectionUtil.getWrappedClass(Long.class));
	}

	@Test
	public void testGetWrappedClass4() {
		assertEquals(Float.TYPE, ReflectionUtil.getWrappedClass(Float.class));
	}

	@Test
	public void testGetWrappedClass5() {
		assertEquals(Double.TYPE, ReflectionUtil.getWrappedClass(Double.class));
	}

	@Test
	public void testGetWrappedClass6() {
		assertEquals(Byte.TYPE, ReflectionUtil.getWrappedClass(Byte.class));
	}

	@Test
	public void testGetWrappedClass7() {
		assertEquals(Character.TYPE, ReflectionUtil.getWrappedClass(Character.class));
	}

	@Test
	public void testGetWrappedClass8() {
		assertEquals(Boolean.TYPE, ReflectionUtil.getWrappedClass(Boolean.class));
	}

	@Test
	public void testGetWrappedClass9() {
		assertEquals(Void.TYPE, ReflectionUtil.getWrappedClass(Void.class));
	}

	@Test
	public void testGetWrappedClass10() {
		assertNull(ReflectionUtil.getWrappedClass(Object.class));
	}

	@Test
	public void testIsMethodCallCompatible1() {
		// The first argument is the parameter type and the second the argument type; the result is
		// true when a value of the second may be passed as the first.
		assertTrue(ReflectionUtil.isMethodCallCompatible(Object.class, Object.class));
	}

	@Test
	public void testIsMethodCallCompatible2a() {
		assertTrue(ReflectionUtil.isMethodCallCompatible(Object.class, Integer.class));
	}

	@Test
	public void testIsMethodCallCompatible2b() {
		// Widening goes one way only: an Object argument doesn't fit an Integer parameter.
		assertFalse(ReflectionUtil.isMethodCallCompatible(Integer.class, Object.class));
	}

	@Test
	public void testIsMethodCallCompatible3a() {
		// A primitive int argument fits an Object parameter, as with boxing.
		assertTrue(ReflectionUtil.isMethodCallCompatible(Object.class, Integer.TYPE));
	}

	@Test
	public void testIsMethodCallCompatible3b() {
		assertFalse(ReflectionUtil.isMethodCallCompatible(Integer.TYPE, Object.class));
	}

	@Test
	public void testIsMethodCallCompatible4a() {
		// Primitive and wrapper are accepted in both directions, as boxing and unboxing.
		assertTrue(ReflectionUtil.isMethodCallCompatible(Integer.class, Integer.TYPE));
	}

	@Test
	public void testIsMethodCallCompatible4b() {
		assertTrue(ReflectionUtil.isMethodCallCompatible(Integer.TYPE, Integer.class));
	}

	@Test
	public void testIsMethodCallCompatible5() {
		assertTrue(ReflectionUtil.isMethodCallCompatible(Object[].class, Object[].class));
	}

	@Test
	public void testIsMethodCallCompatible6a() {
		// Per this case an int[] argument is accepted for an Object[] parameter, but not the
		// reverse.
		assertTrue(ReflectionUtil.isMethodCallCompatible(Object[].class, int[].class));
	}

	@Test
	public void testIsMethodCallCompatible6b() {
		assertFalse(ReflectionUtil.isMethodCallCompatible(int[].class, Object[].class));
	}

	@Test
	public void testIsMethodCallCompatible7a() {
		// Array and non-array types are incompatible in both directions here, Object included.
		assertFalse(ReflectionUtil.isMethodCallCompatible(Object[].class, Object.class));
	}

	@Test
	public void testIsMethodCallCompatible7b() {
		assertFalse(ReflectionUtil.isMethodCallCompatible(Object.class, Object[].class));
	}

	/**
	 * Private classes with private fields, so path access has to go through reflection.
	 */
	private static class Inner {
		private int value = 1;
	}

	private static class Outer {
		/**
		 * label is static, so the value written in testFieldValueByPath stays set for the rest of
		 * the run in this class loader.
		 */
		private static String label = "a";
		private Inner inner = new Inner();
	}

	/**
	 * A dotted path walks the fields of each value in turn; a missing field reads as null.
	 */
	@Test
	public void testFieldValueByPath() throws Exception {
		Outer outer = new Outer();
		// "inner.value" resolves inner on outer, then value on that Inner, and writes 5 there.
		ReflectionUtil.setFieldValue(outer, "inner.value", 5);
		assertEquals(Integer.valueOf(5), ReflectionUtil.getFieldValue(outer, "inner.value", Integer.class));
		// The direct field read confirms the write reached the object itself.
		assertEquals(5, outer.inner.value);
		// Here inner resolves and only the last step is missing.
		assertNull(ReflectionUtil.getFieldValue(outer, "inner.missing", Object.class));
		// getField works from the class alone, following declared field types, and yields int for
		// value.
		assertEquals(int.class, ReflectionUtil.getField(Outer.class, "inner.value").getType());
		// Passing the Class object instead of an instance targets the static field.
		ReflectionUtil.setFieldValue(Outer.class, "label", "b");
		assertEquals("b", ReflectionUtil.getFieldValue(Outer.class, "label", String.class));
	}
}
