/*
 * Tests FormWriter's private static helpers by calling them through ReflectionUtil.invoke with the
 * target class, the expected return type, the method name and the arguments. The tests cover how
 * split breaks action paths apart, how package names are stripped, which field types are accepted,
 * and which settings extractParameters copies for each validator type.
 */
package cn.seltanex.util.struts2enhance;

import static cn.seltanex.util.ReflectionUtil.invoke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.validators.ConversionErrorFieldValidator;
import com.opensymphony.xwork2.validator.validators.DoubleRangeFieldValidator;
import com.opensymphony.xwork2.validator.validators.FieldValidatorSupport;
import com.opensymphony.xwork2.validator.validators.IntRangeFieldValidator;
import com.opensymphony.xwork2.validator.validators.RegexFieldValidator;
import com.opensymphony.xwork2.validator.validators.RequiredFieldValidator;
import com.opensymphony.xwork2.validator.validators.RequiredStringValidator;
import com.opensymphony.xwork2.validator.validators.StringLengthFieldValidator;

import java.util.Map;

import org.junit.Test;

public class FormWriteUnitTest {
	@Test
	public void testSplit1() throws Exception {
		// A bare name has no namespace and falls back to the execute method.
		String[] parts = invoke(FormWriter.class, String[].class, "split", new Object[]{"test"});
		assertEquals(3, parts.length);
		assertEquals("", parts[0]);
		assertEquals("test", parts[1]);
		assertEquals("execute", parts[2]);
	}

	@Test
	public void testSplit2() throws Exception {
		// The .action suffix is removed before the name is read.
		String[] parts = invoke(FormWriter.class, String[].class, "split", new Object[]{"test.action"});
		assertEquals(3, parts.length);
		assertEquals("", parts[0]);
		assertEquals("test", parts[1]);
		assertEquals("execute", parts[2]);
	}

	@Test
	public void testSplit3() throws Exception {
		// Everything before the last slash, leading slash included, is the namespace.
		String[] parts = invoke(FormWriter.class, String[].class, "split", new Object[]{"/1/test.action"});
		assertEquals(3, parts.length);
		assertEquals("/1", parts[0]);
		assertEquals("test", parts[1]);
		assertEquals("execute", parts[2]);
	}

	@Test
	public void testSplit5() throws Exception {
		// The suffix is removed first, so the part after '!' is "run" and not "run.action".
		String[] parts = invoke(FormWriter.class, String[].class, "split", new Object[]{"test!run.action"});
		assertEquals(3, parts.length);
		assertEquals("", parts[0]);
		assertEquals("test", parts[1]);
		assertEquals("run", parts[2]);
	}

	@Test
	public void testSplit6() throws Exception {
		// The method is read the same way when there is no suffix.
		String[] parts = invoke(FormWriter.class, String[].class, "split", new Object[]{"test!run"});
		assertEquals(3, parts.length);
		assertEquals("", parts[0]);
		assertEquals("test", parts[1]);
		assertEquals("run", parts[2]);
	}

	@Test
	public void testSplit7() throws Exception {
		// Nested directories stay together in one namespace string.
		String[] parts = invoke(FormWriter.class, String[].class, "split", new Object[]{"/1/2/test!run.action"});
		assertEquals(3, parts.length);
		assertEquals("/1/2", parts[0]);
		assertEquals("test", parts[1]);
		assertEquals("run", parts[2]);
	}

	@Test
	public void testGetClassNameWithoutPackage2() throws Exception {
		// Only the text after the last dot is kept.
		assertEquals("test", invoke(FormWriter.class, String.class, "getClassNameWithoutPackage", new Object[]{"a.test"}));
	}

	@Test
	public void testIsSupportedFieldType1() throws Exception {
		// String is accepted by name.
		assertTrue(invoke(FormWriter.class, Boolean.TYPE, "isSupportedFieldType", new Object[]{String.class}));
	}

	@Test
	public void testIsSupportedFieldType2() throws Exception {
		// Primitive int is accepted through the isPrimitive check.
		assertTrue(invoke(FormWriter.class, Boolean.TYPE, "isSupportedFieldType", new Object[]{Integer.TYPE}));
	}

	@Test
	public void testIsSupportedFieldType3() throws Exception {
		// Boxed Integer passes as a Number subclass.
		assertTrue(invoke(FormWriter.class, Boolean.TYPE, "isSupportedFieldType", new Object[]{Integer.class}));
	}

	@Test
	public void testIsSupportedFieldType4() throws Exception {
		// An array of Integer is rejected, even though its element type would pass.
		assertFalse(invoke(FormWriter.class, Boolean.TYPE, "isSupportedFieldType", new Object[]{Integer[].class}));
	}

	@Test
	public void testExtractParameters1() throws Exception {
		// An anonymous validator matches none of the type checks, so null is expected, which tells
		// the caller to skip it.
		FieldValidatorSupport o=new FieldValidatorSupport() {
			@Override
			public void validate(Object object) throws ValidationException {
			}
		};
		assertNull(invoke(FormWriter.class, Map.class, "extractParameters", new Object[]{o,""}));
	}

	@Test
	public void testExtractParameters2() throws Exception {
		// Numeric limits come back as decimal strings, and the trim flag as "true".
		StringLengthFieldValidator validator=new StringLengthFieldValidator();
		validator.setDefaultMessage("testMessage");
		validator.setMinLength(1);
		validator.setMaxLength(100);
		validator.setTrim(true);
		Map<String,String> parameters=invoke(FormWriter.class, Map.class, "extractParameters", new Object[]{validator,""});
		assertNotNull(parameters);
		assertEquals("testMessage", parameters.get("message"));
		assertEquals("1", parameters.get("minLength"));
		assertEquals("100", parameters.get("maxLength"));
		assertEquals("true", parameters.get("trim"));
	}

	@Test
	public void testExtractParameters3() throws Exception {
		// Expression, case sensitivity and trim are all copied as strings.
		RegexFieldValidator validator=new RegexFieldValidator();
		validator.setDefaultMessage("testMessage");
		validator.setExpression("testExpression");
		validator.setCaseSensitive(true);
		validator.setTrim(true);
		Map<String,String> parameters=invoke(FormWriter.class, Map.class, "extractParameters", new Object[]{validator,""});
		assertNotNull(parameters);
		assertEquals("testMessage", parameters.get("message"));
		assertEquals("testExpression", parameters.get("expression"));
		assertEquals("true", parameters.get("caseSensitive"));
		assertEquals("true", parameters.get("trim"));
	}

	@Test
	public void testExtractParameters4() throws Exception {
		// Integer bounds are turned into their decimal text.
		IntRangeFieldValidator validator=new IntRangeFieldValidator();
		validator.setDefaultMessage("testMessage");
		validator.setMin(1);
		validator.setMax(100);
		Map<String,String> parameters=invoke(FormWriter.class, Map.class, "extractParameters", new Object[]{validator,""});
		assertNotNull(parameters);
		assertEquals("testMessage", parameters.get("message"));
		assertEquals("1", parameters.get("min"));
		assertEquals("100", parameters.get("max"));
	}

	@Test
	public void testExtractParameters5() throws Exception {
		// Double bounds are already strings and must come back unchanged, so plain text shows that
		// no parsing takes place.
		DoubleRangeFieldValidator validator=new DoubleRangeFieldValidator();
		validator.setDefaultMessage("testMessage");
		validator.setMinInclusive("testMinInclusive");
		validator.setMinExclusive("testMinExclusive");
		validator.setMaxInclusive("testMaxInclusive");
		validator.setMaxExclusive("testMaxExclusive");
		Map<String,String> parameters=invoke(FormWriter.class, Map.class, "extractParameters", new Object[]{validator,""});
		assertNotNull(parameters);
		assertEquals("testMessage", parameters.get("message"));
		assertEquals("testMinInclusive", parameters.get("minInclusive"));
		assertEquals("testMinExclusive", parameters.get("minExclusive"));
		assertEquals("testMaxInclusive", parameters.get("maxInclusive"));
		assertEquals("testMaxExclusive", parameters.get("maxExclusive"));
	}

	@Test
	public void testExtractParameters6() throws Exception {
		ConversionErrorFieldValidator validator=new ConversionErrorFieldValidator();
		validator.setDefaultMessage("testMessage");
		// The field type argument reaches the result only for this validator type.
		Map<String,String> parameters=invoke(FormWriter.class, Map.class, "extractParameters", new Object[]{validator,"testType"});
		assertNotNull(parameters);
		assertEquals("testMessage", parameters.get("message"));
		assertEquals("testType", parameters.get("fieldType"));
	}

	@Test
	public void testExtractParameters7() throws Exception {
		// trim is never set here, so the expected "true" is the validator's own default.
		RequiredStringValidator validator=new RequiredStringValidator();
		validator.setDefaultMessage("testMessage");
		Map<String,String> parameters=invoke(FormWriter.class, Map.class, "extractParameters", new Object[]{validator,"testType"});
		assertNotNull(parameters);
		assertEquals("testMessage", parameters.get("message"));
		assertEquals("true", parameters.get("trim"));
	}

	@Test
	public void testExtractParameters8() throws Exception {
		// Only the message is checked, since it is the only setting copied for this validator
		// type.
		RequiredFieldValidator validator=new RequiredFieldValidator();
		validator.setDefaultMessage("testMessage");
		Map<String,String> parameters=invoke(FormWriter.class, Map.class, "extractParameters", new Object[]{validator,"testType"});
		assertNotNull(parameters);
		assertEquals("testMessage", parameters.get("message"));
	}
}
