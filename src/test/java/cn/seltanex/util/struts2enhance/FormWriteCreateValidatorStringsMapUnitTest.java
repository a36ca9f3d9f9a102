/*
 * Checks how FormWriter turns XWork field validators into client-side JavaScript, calling its
 * private methods through ReflectionUtil. createValidatorStringsMap groups validators by field
 * name into lists of script object strings. Each string is evaluated in a JavaScript engine
 * preloaded with Validators.js, and its properties are read back. The engine is static and shared
 * by all tests, so globals such as v persist between them. The validator array is an instance
 * field that setUp configures for each test. testValidate drives the Validators.js validators
 * directly, and testOnSubmit checks the generated onsubmit code.
 */
package cn.seltanex.util.struts2enhance;

import cn.seltanex.util.JavaScriptEngineUtil;
import cn.seltanex.util.ReflectionUtil;
import cn.seltanex.util.UnitTestUtil;

import com.opensymphony.xwork2.validator.FieldValidator;
import com.opensymphony.xwork2.validator.Validator;
import com.opensymphony.xwork2.validator.validators.ConversionErrorFieldValidator;
import com.opensymphony.xwork2.validator.validators.DoubleRangeFieldValidator;
import com.opensymphony.xwork2.validator.validators.IntRangeFieldValidator;
import com.opensymphony.xwork2.validator.validators.RegexFieldValidator;
import com.opensymphony.xwork2.validator.validators.RequiredFieldValidator;
import com.opensymphony.xwork2.validator.validators.RequiredStringValidator;
import com.opensymphony.xwork2.validator.validators.StringLengthFieldValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * {@link FormWriter#createValidatorStringsMap(Class, java.util.List)}方法的单元测试。
 */
public class FormWriteCreateValidatorStringsMapUnitTest {

  /**
   * 仅供测试FormWriter用的类。
   */
  private static class TestClass {
    /**
     * TestClass only supplies the fields the validators name. FormWriter receives it together with
     * the validator list.
     */
    public int f0;

    public String f1;

    public double f2;

    /**
     * The declared type Long is what the ConversionErrorFieldValidator on f3 reports as its
     * fieldType.
     */
    public Long f3;

    public String f4;

    /**
     * An IntRangeFieldValidator is aimed at f5 and another at f6, yet neither field gets an entry
     * in the result map, which has only five keys.
     */
    public int[] f5;

    public Map<?, ?> f6;
  }

  /**
   * 提供测试用数据的{@link FieldValidator}列表。
   */
  private FieldValidator[] validators = new FieldValidator[] {
      new IntRangeFieldValidator(), new StringLengthFieldValidator(),
      new DoubleRangeFieldValidator(), new ConversionErrorFieldValidator(),
      new RegexFieldValidator(), new IntRangeFieldValidator(),
      new IntRangeFieldValidator(), new RequiredStringValidator(),
      new RequiredFieldValidator() };

  /**
   * 用来解析生成的验证器脚本字符串的脚本引擎。
   */
  private static ScriptEngine engine;

  /**
   * 在测试类加载完成后初始化{@link #engine}，只会在测试类运行之前运行一次。
   * 
   * @throws Exception 初始化{@link #engine}时出现
   */
  @BeforeClass
  public static void beforeClass() throws Exception {
    // 初始化脚本引擎
    engine = new ScriptEngineManager().getEngineByExtension("js");
    // Validators.js is evaluated once so its validator constructors exist in the engine. The
    // generated strings and testValidate both rely on them.
    engine.eval(UnitTestUtil.read(FormWriteCreateValidatorStringsMapUnitTest.class
        .getResourceAsStream("Validators.js")));
  }

  /**
   * 在每个测试方法调用之前被调用，用于创建测试用的独立环境。
   */
  @Before
  public void setUp() {
    // 为每个验证器设置不同的字段名和消息
    for (int i = 0; i < validators.length; i++) {
      // Validator i gets field fi and message testMessagei, so each generated string can be traced
      // back to its validator through its message.
      validators[i].setFieldName("f" + i);
      validators[i].setDefaultMessage("testMessage" + i);
    }
    ((IntRangeFieldValidator) validators[0]).setMin(1);
    ((IntRangeFieldValidator) validators[0]).setMax(100);
    ((StringLengthFieldValidator) validators[1]).setMinLength(1);
    ((StringLengthFieldValidator) validators[1]).setMaxLength(100);
    ((DoubleRangeFieldValidator) validators[2]).setMinInclusive("1");
    ((DoubleRangeFieldValidator) validators[2]).setMaxExclusive("100");
    ((RegexFieldValidator) validators[4]).setExpression("testExpression");
    ((RegexFieldValidator) validators[4]).setExpression("testExpression");
    // The RequiredString validator moves to f1 and the Required validator to f3, so those two
    // fields carry two validators each and f7 and f8 get none.
    validators[7].setFieldName("f1");
    validators[8].setFieldName("f3");
  }

  /**
   * 使用空的验证器列表调用<code>createValidatorStringsMap(Class, List)</code>。
   * 
   * @throws Exception reflection出现
   */
  @Test
  public void testCreateValidatorStringsMap1() throws Exception {
    // An empty validator list must produce an empty map, not null.
    Map<String, List<String>> validatorStringsMap = ReflectionUtil.invoke(
        FormWriter.class, Map.class, "createValidatorStringsMap",
        TestClass.class, new ArrayList<Validator>());
    Assert.assertEquals(Integer.valueOf(0), Integer
        .valueOf(validatorStringsMap.size()));
  }

  /**
   * 使用一组不同字段名不同测试消息的验证器列表调用
   * <code>createValidatorStringsMap(Class, List)</code>。
   * 
   * @throws Exception reflection出现
   */
  @Test
  public void testCreateValidatorStringsMap2() throws Exception {
    // The map holds keys f0 to f4. f5 and f6 yield nothing, and validators 7 and 8 were reassigned
    // to f1 and f3.
    Map<String, List<String>> validatorStringsMap = ReflectionUtil.invoke(
        FormWriter.class, Map.class, "createValidatorStringsMap",
        TestClass.class, Arrays.asList(validators));
    Assert.assertEquals(Integer.valueOf(5), Integer
        .valueOf(validatorStringsMap.size()));
    List<String> validatorStrings = validatorStringsMap.get("f0");
    Assert.assertNotNull(validatorStrings);
    Assert.assertEquals(Integer.valueOf(1), Integer.valueOf(validatorStrings
        .size()));
    // Prefixing "v=" turns the generated object into an assignment, so its properties can be read
    // as v.message and so on. JavaScript numbers come back as Double, which is why the min of 1 is
    // compared with 1.0.
    engine.eval("v=" + validatorStrings.get(0));
    Assert.assertEquals("testMessage0", JavaScriptEngineUtil.get(engine,
        "v.message"));
    Assert.assertEquals(Double.valueOf(1.0), JavaScriptEngineUtil.get(engine,
        "v.min"));
    Assert.assertEquals(Double.valueOf(100.0), JavaScriptEngineUtil.get(engine,
        "v.max"));
    validatorStrings = validatorStringsMap.get("f1");
    Assert.assertNotNull(validatorStrings);
    Assert.assertEquals(Integer.valueOf(2), Integer.valueOf(validatorStrings
        .size()));
    // Within a field, strings follow the order of the input list: the StringLength validator
    // (index 1) comes before the RequiredString validator (index 7).
    engine.eval("v=" + validatorStrings.get(0));
    Assert.assertEquals("testMessage1", JavaScriptEngineUtil.get(engine,
        "v.message"));
    Assert.assertEquals(Double.valueOf(1.0), JavaScriptEngineUtil.get(engine,
        "v.minLength"));
    Assert.assertEquals(Double.valueOf(100.0), JavaScriptEngineUtil.get(engine,
        "v.maxLength"));
    // setUp never sets trim, so this true comes from the validator's unchanged state carried into
    // the script.
    Assert.assertEquals(Boolean.valueOf(true), JavaScriptEngineUtil.get(engine,
        "v.trim"));
    engine.eval("v=" + validatorStrings.get(1));
    Assert.assertEquals("testMessage7", JavaScriptEngineUtil.get(engine,
        "v.message"));
    validatorStrings = validatorStringsMap.get("f2");
    Assert.assertNotNull(validatorStrings);
    Assert.assertEquals(Integer.valueOf(1), Integer.valueOf(validatorStrings
        .size()));
    engine.eval("v=" + validatorStrings.get(0));
    Assert.assertEquals("testMessage2", JavaScriptEngineUtil.get(engine,
        "v.message"));
    // Only the bounds that were set appear. minInclusive "1" and maxExclusive "100" become
    // numbers, and the other two bounds read back as null.
    Assert.assertEquals(Double.valueOf(1.0), JavaScriptEngineUtil.get(engine,
        "v.minInclusive"));
    Assert.assertEquals(null, JavaScriptEngineUtil.get(engine, "v.minExclusive"));
    Assert.assertEquals(null, JavaScriptEngineUtil.get(engine, "v.maxInclusive"));
    Assert.assertEquals(Double.valueOf(100.0), JavaScriptEngineUtil.get(engine,
        "v.maxExclusive"));
    validatorStrings = validatorStringsMap.get("f3");
    Assert.assertNotNull(validatorStrings);
    Assert.assertEquals(Integer.valueOf(2), Integer.valueOf(validatorStrings
        .size()));
    engine.eval("v=" + validatorStrings.get(0));
    Assert.assertEquals("testMessage3", JavaScriptEngineUtil.get(engine,
        "v.message"));
    // The field type name Long comes from TestClass.f3, not from anything set on the validator.
    Assert.assertEquals("Long", JavaScriptEngineUtil.get(engine, "v.fieldType"));
    engine.eval("v=" + validatorStrings.get(1));
    Assert.assertEquals("testMessage8", JavaScriptEngineUtil.get(engine,
        "v.message"));
    validatorStrings = validatorStringsMap.get("f4");
    Assert.assertNotNull(validatorStrings);
    Assert.assertEquals(Integer.valueOf(1), Integer.valueOf(validatorStrings
        .size()));
    engine.eval("v=" + validatorStrings.get(0));
    Assert.assertEquals("testMessage4", JavaScriptEngineUtil.get(engine,
        "v.message"));
    // The expression is wrapped in ^ and $, so the whole value must match. Case sensitivity is
    // kept, as ignoreCase is false.
    Assert.assertEquals("^testExpression$", JavaScriptEngineUtil.get(engine,
        "v.regExp.source"));
    Assert.assertEquals(Boolean.valueOf(false), JavaScriptEngineUtil.get(engine,
        "v.regExp.ignoreCase"));
    Assert.assertEquals(Boolean.valueOf(true), JavaScriptEngineUtil.get(engine,
        "v.trim"));
  }

  /**
   * 使用一组包含重复验证器的验证器列表调用<code>createValidatorStringsMap(Class, List)</code>。
   * 
   * @throws Exception reflection出现
   */
  @Test
  public void testCreateValidatorStringsMap3() throws Exception {
    // An unset bound is left out of the script.
    ((IntRangeFieldValidator) validators[0]).setMax(null);
    // Each of the three validators appears three times. Duplicates are not merged, so every field
    // expects three identical strings.
    Map<String, List<String>> validatorStringsMap = ReflectionUtil.invoke(
        FormWriter.class, Map.class, "createValidatorStringsMap",
        TestClass.class, Arrays.asList(new Validator[] { validators[0],
            validators[1], validators[2], validators[0], validators[2],
            validators[2], validators[1], validators[1], validators[0], }));
    Assert.assertEquals(Integer.valueOf(3), Integer
        .valueOf(validatorStringsMap.size()));
    List<String> validatorStrings = validatorStringsMap.get("f0");
    Assert.assertNotNull(validatorStrings);
    Assert.assertEquals(Integer.valueOf(3), Integer.valueOf(validatorStrings
        .size()));
    for (int i = 0; i < 3; i++) {
      engine.eval("v=" + validatorStrings.get(i));
      Assert.assertEquals("testMessage0", JavaScriptEngineUtil.get(engine,
          "v.message"));
      Assert.assertEquals(Double.valueOf(1.0), JavaScriptEngineUtil.get(engine,
          "v.min"));
      // Because max was cleared, the script has no max property, while min still reads 1.
      Assert.assertEquals(null, JavaScriptEngineUtil.get(engine, "v.max"));
    }
    validatorStrings = validatorStringsMap.get("f1");
    Assert.assertNotNull(validatorStrings);
    Assert.assertEquals(Integer.valueOf(3), Integer.valueOf(validatorStrings
        .size()));
    for (int i = 0; i < 3; i++) {
      engine.eval("v=" + validatorStrings.get(i));
      Assert.assertEquals("testMessage1", JavaScriptEngineUtil.get(engine,
          "v.message"));
      Assert.assertEquals(Double.valueOf(1.0), JavaScriptEngineUtil.get(engine,
          "v.minLength"));
      Assert.assertEquals(Double.valueOf(100.0), JavaScriptEngineUtil.get(
          engine, "v.maxLength"));
      Assert.assertEquals(Boolean.valueOf(true), JavaScriptEngineUtil.get(
          engine, "v.trim"));
    }
    validatorStrings = validatorStringsMap.get("f2");
    Assert.assertNotNull(validatorStrings);
    Assert.assertEquals(Integer.valueOf(3), Integer.valueOf(validatorStrings
        .size()));
    for (int i = 0; i < 3; i++) {
      engine.eval("v=" + validatorStrings.get(i));
      Assert.assertEquals("testMessage2", JavaScriptEngineUtil.get(engine,
          "v.message"));
      Assert.assertEquals(Double.valueOf(1.0), JavaScriptEngineUtil.get(engine,
          "v.minInclusive"));
      Assert.assertEquals(null, JavaScriptEngineUtil.get(engine,
          "v.minExclusive"));
      Assert
          .assertEquals(null, JavaScriptEngineUtil.get(engine, "v.maxInclusive"));
      Assert.assertEquals(Double.valueOf(100.0), JavaScriptEngineUtil.get(
          engine, "v.maxExclusive"));
    }
  }

  /**
   * The original onsubmit runs with the form as this, and its false cancels the submit.
   */
  @Test
  public void testOnSubmit() throws Exception {
    // With an empty validator map, the result should only wrap the given handler text "return
    // this.ok".
    String s = ReflectionUtil.invoke(FormWriter.class, String.class, "generateOnSubmitString",
        new HashMap<String, List<String>>(), "return this.ok");
    // The output is HTML-escaped for use in an attribute, so &amp; and &lt; are turned back into &
    // and < before it is evaluated. Making it the method s of object f binds this to f and
    // supplies an empty elements list.
    engine.eval("f={ok:false,elements:[],s:function(){" + s.replace("&amp;", "&").replace("&lt;", "<") + "}}");
    // f.ok is false, so the wrapped handler's false must come back out of f.s().
    Assert.assertEquals(false, engine.eval("f.s()"));
  }

  /**
   * Each validator of Validators.js fails with an alert, and lets an empty value pass where the
   * server does.
   */
  @Test
  public void testValidate() throws Exception {
    // alert is replaced by a counter so failures can be counted without a browser. ok(v,s) runs a
    // validator against an element-like object whose value is s. j sets only min, and c expects a
    // Long.
    engine.eval("var alerts=0;function alert(m){alerts++}function ok(v,s){return v.validate({value:s})}"
        + "r=new RequiredStringValidator({'trim':'true'});l=new StringLengthFieldValidator({'minLength':'2','maxLength':'-1'});"
        + "x=new RegexFieldValidator({'expression':'a+','caseSensitive':'false','trim':'true'});"
        + "i=new IntRangeFieldValidator({'min':'1','max':'9'});j=new IntRangeFieldValidator({'min':'1'});c=new ConversionErrorFieldValidator({'fieldType':'Long'})");
    // Trace: r rejects ' ' after trimming and accepts 'a'. l lets '' pass but rejects 'a', which
    // is shorter than 2. x trims ' AA ' and ignores case, so it passes, while 'ab' fails the
    // whole-value match. i rejects 10 above 9 and passes ''. c rejects 1.5 and accepts -3. j
    // rejects 0 below 1 and accepts 99, having no max. That gives six falses, matching six alerts.
    Assert.assertEquals("false,true,true,false,true,false,false,true,false,true,false,true,6", engine.eval(
        "[ok(r,' '),ok(r,'a'),ok(l,''),ok(l,'a'),ok(x,' AA '),ok(x,'ab'),ok(i,'10'),ok(i,''),ok(c,'1.5'),ok(c,'-3'),ok(j,'0'),ok(j,'99'),alerts].join()"));
  }

}
