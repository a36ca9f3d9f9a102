/*
 * Renders an HTML form start tag for a FreeMarker transform and adds client-side checks drawn from
 * the Struts validators of the target action. The constructor does all the work: it lower-cases
 * the tag parameters, resolves the action path against the current servlet path, looks up the
 * action's configuration, turns each supported field validator into a JavaScript constructor call,
 * folds these into an onsubmit script and stores the finished start tag. FreeMarker then calls
 * onStart, which writes that tag, sends the body through the write methods to the wrapped writer,
 * and calls afterBody, which closes the form.
 */
package cn.seltanex.util.struts2enhance;

import cn.seltanex.util.ReflectionUtil;

import com.opensymphony.xwork2.config.entities.ActionConfig;
import com.opensymphony.xwork2.validator.ActionValidatorManagerFactory;
import com.opensymphony.xwork2.validator.FieldValidator;
import com.opensymphony.xwork2.validator.Validator;
import com.opensymphony.xwork2.validator.validators.ConversionErrorFieldValidator;
import com.opensymphony.xwork2.validator.validators.DoubleRangeFieldValidator;
import com.opensymphony.xwork2.validator.validators.IntRangeFieldValidator;
import com.opensymphony.xwork2.validator.validators.RegexFieldValidator;
import com.opensymphony.xwork2.validator.validators.RequiredFieldValidator;
import com.opensymphony.xwork2.validator.validators.RequiredStringValidator;
import com.opensymphony.xwork2.validator.validators.StringLengthFieldValidator;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateModelException;
import freemarker.template.TransformControl;
import freemarker.template.utility.StringUtil;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.RequestUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.Dispatcher;

public class FormWriter extends Writer implements TransformControl {
	private static Log log = LogFactory.getLog(FormWriter.class);

	/**
	 * Receives the start tag, the body and the closing tag; close here leaves it open.
	 */
	private Writer writer;

	/**
	 * Complete start tag, built once in the constructor and written by onStart.
	 */
	private String header;

	/**
	 * Splits an action path into namespace, action name and method. The ".action" suffix is cut
	 * first. Text before the last slash becomes the namespace, and text after the last '!' becomes
	 * the method, which defaults to execute. Example: "/1/2/test!run.action" gives {"/1/2",
	 * "test", "run"}, and "test" gives {"", "test", "execute"}.
	 */
	private static String[] split(String canonicalName) {
		if (canonicalName.endsWith(".action"))
			canonicalName = canonicalName.substring(0, canonicalName.length() - 7);
		// A path such as "/test" has its slash at index 0, so the namespace is the empty string.
		int p = canonicalName.lastIndexOf("/");
		String namespace = "";
		if (p >= 0) {
			namespace = canonicalName.substring(0, p);
			canonicalName = canonicalName.substring(p + 1);
		}
		p = canonicalName.lastIndexOf("!");
		if (p >= 0)
			return new String[]{namespace, canonicalName.substring(0, p), canonicalName.substring(p + 1)};
		else
			return new String[]{namespace, canonicalName, "execute"};
	}

	/**
	 * Keys are lower-cased so the later lookups of "action" and "onsubmit" match whatever case the
	 * template used. Two keys that differ only in case collapse into one, and which value survives
	 * depends on HashMap iteration order.
	 */
	private Map<String, String> translateParams(Map<String, SimpleScalar> params) {
		Map<String, String> ret = new HashMap<String, String>();
		for (Map.Entry<String, SimpleScalar> entry : params.entrySet())
			ret.put(entry.getKey().toLowerCase(), entry.getValue().getAsString());
		return ret;
	}

	/**
	 * Returns the text after the last dot. A name with no dot comes back whole, because
	 * lastIndexOf returns -1 and substring starts at 0. Example: "java.lang.Integer" gives
	 * "Integer".
	 */
	private static String getClassNameWithoutPackage(String qualifiedName) {
		return qualifiedName.substring(qualifiedName.lastIndexOf(".") + 1);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> extractParameters(FieldValidator validator, String fieldType) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("message", validator.getDefaultMessage());
		if (validator instanceof StringLengthFieldValidator) {
			StringLengthFieldValidator stringLengthFieldValidator = (StringLengthFieldValidator) validator;
			parameters.put("minLength", Integer.toString(stringLengthFieldValidator.getMinLength()));
			parameters.put("maxLength", Integer.toString(stringLengthFieldValidator.getMaxLength()));
			parameters.put("trim", Boolean.toString(stringLengthFieldValidator.getTrim()));
		} else if (validator instanceof RegexFieldValidator) {
			RegexFieldValidator regexFieldValidator = (RegexFieldValidator) validator;
			parameters.put("expression", regexFieldValidator.getExpression());
			parameters.put("caseSensitive", Boolean.toString(regexFieldValidator.isCaseSensitive()));
			parameters.put("trim", Boolean.toString(regexFieldValidator.isTrimed()));
		} else if (validator instanceof IntRangeFieldValidator) {
			IntRangeFieldValidator intRangeFieldValidator = (IntRangeFieldValidator) validator;
			// A null bound stays null rather than becoming the text "null", and the caller leaves
			// null entries out of the script.
			parameters.put("min", Objects.toString(intRangeFieldValidator.getMin(), null));
			parameters.put("max", Objects.toString(intRangeFieldValidator.getMax(), null));
		} else if (validator instanceof DoubleRangeFieldValidator) {
			DoubleRangeFieldValidator doubleRangeFieldValidator = (DoubleRangeFieldValidator) validator;
			// Double bounds are copied as the validator's own strings, without parsing.
			parameters.put("minInclusive", doubleRangeFieldValidator.getMinInclusive());
			parameters.put("minExclusive", doubleRangeFieldValidator.getMinExclusive());
			parameters.put("maxInclusive", doubleRangeFieldValidator.getMaxInclusive());
			parameters.put("maxExclusive", doubleRangeFieldValidator.getMaxExclusive());
		} else if (validator instanceof ConversionErrorFieldValidator)
			parameters.put("fieldType", fieldType);
		else if (validator instanceof RequiredStringValidator) {
			RequiredStringValidator requiredStringValidator = (RequiredStringValidator) validator;
			parameters.put("trim", Boolean.toString(requiredStringValidator.getTrim()));
		} else if (validator instanceof RequiredFieldValidator) {
		} else
			return null;
		return parameters;
	}

	/**
	 * Primitives (boolean and char included), any Number subclass and String pass. Arrays, Boolean
	 * objects and other objects do not.
	 */
	private static boolean isSupportedFieldType(Class<?> fieldType) {
		if (fieldType.isPrimitive() || Number.class.isAssignableFrom(fieldType) || fieldType.equals(String.class))
			return true;
		return false;
	}

	/**
	 * Maps each field name to the JavaScript constructor calls for its validators, in the order
	 * the validators arrive. A validator is skipped, with a debug log, when it is not a field
	 * validator, when the action class has no such field, when the field type is unsupported, or
	 * when extractParameters returns null.
	 */
	private static Map<String, List<String>> createValidatorStringsMap(Class<?> actionClass, List<Validator> validators) throws Exception {
		Map<String, List<String>> ret = new HashMap<String, List<String>>();
		for (Validator validator : validators) {
			if (!(validator instanceof FieldValidator)) {
				if (log.isDebugEnabled())
					log.debug("Skip " + validator.getClass().getName());
				continue;
			}
			FieldValidator fv = (FieldValidator) validator;
			String fieldName = fv.getFieldName();
			if (log.isDebugEnabled())
				log.debug("Processing " + fv.getClass().getName() + " for action class " + actionClass.getName() + " field " + fieldName + "...");
			Field field = ReflectionUtil.getField(actionClass, fieldName);
			if (field == null) {
				if (log.isDebugEnabled())
					log.debug("No such field, skipped");
				continue;
			}
			Class<?> fieldType = field.getType();
			if (!isSupportedFieldType(fieldType)) {
				if (log.isDebugEnabled())
					log.debug("Not supported field type " + fieldType.getName() + ", skipped");
				continue;
			}
			Map<String, String> parameters = extractParameters(fv, getClassNameWithoutPackage(fieldType.getName()));
			if (parameters == null) {
				if (log.isDebugEnabled())
					log.debug("Not supported validator type, skipped");
				continue;
			}
			List<String> validatorStrings = ret.get(fieldName);
			if (validatorStrings == null) {
				validatorStrings = new ArrayList<String>();
				ret.put(fieldName, validatorStrings);
			}
			// Example output: new StringLengthFieldValidator({'message':'Too
			// long','maxLength':'100',...}). Every value becomes a quoted JavaScript string,
			// numbers included, and key order follows HashMap iteration. The page needs a
			// JavaScript constructor with the same simple name as the Java class.
			StringBuffer buf = new StringBuffer("new " + getClassNameWithoutPackage(fv.getClass().getName()) + "({");
			boolean firstEntry = true;
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				if (entry.getValue() == null)
					continue;
				if (firstEntry)
					firstEntry = false;
				else
					buf.append(',');
				// JavaScript string escaping keeps quotes or backslashes in messages and
				// expressions from ending the literal early.
				buf.append(String.format("%1$s:%2$s", "'" + StringUtil.javaScriptStringEnc(entry.getKey()) + "'", "'" + StringUtil.javaScriptStringEnc(entry.getValue()) + "'"));
			}
			buf.append("})");
			validatorStrings.add(buf.toString());
			if (log.isDebugEnabled())
				log.debug("done");
		}
		return ret;
	}

	// The script ends up inside an HTML attribute, so '&' and '<' are written as entities
	private static String generateOnSubmitString(Map<String, List<String>> validatorStringsMap, String originalOnSubmit) throws Exception {
		// Builds the script as one string with three parts. The first is an optional call of the
		// original handler. The second is a map vm from field name to validator array. The third
		// is a loop over the form's elements that calls validate on each validator registered for
		// the element's name and returns false at the first failure.
		StringBuffer buf = new StringBuffer();
		if (originalOnSubmit != null) {// Run the original onsubmit handler first; stop if it returns false
			buf.append("var t=new Function('");
			buf.append(StringUtil.javaScriptStringEnc(originalOnSubmit));
			// A handler that returns nothing leaves t undefined, so submission goes on; only a
			// defined falsy result stops it.
			buf.append("').call(this);if(typeof(t)!='undefined'&amp;&amp;!t)return false;");
		}
		buf.append("var vm={");
		boolean firstEntry = true;
		for (Map.Entry<String, List<String>> entry : validatorStringsMap.entrySet()) {
			if (entry.getValue() == null)
				continue;
			if (firstEntry)
				firstEntry = false;
			else
				buf.append(',');
			buf.append("'" + StringUtil.javaScriptStringEnc(entry.getKey()) + "':[");
			boolean firstValidatorString = true;
			for (String validatorString : entry.getValue()) {
				if (firstValidatorString)
					firstValidatorString = false;
				else
					buf.append(',');
				buf.append(validatorString);
			}
			buf.append("]");
		}
		buf.append("};");
		// Elements whose name has no entry in vm are passed over. An element with several
		// validators stops at the first one that fails.
		buf.append("for(var i=0;i&lt;this.elements.length;i++){");
		buf.append("var vs=vm[this.elements[i].name];");
		buf.append("if(typeof(vs)!='undefined')");
		buf.append("for(var j=0;j&lt;vs.length;j++)");
		buf.append("if(!vs[j].validate(this.elements[i]))return false;");
		buf.append("}");
		buf.append("return true;");
		return buf.toString();
	}

	/**
	 * Attributes come out in HashMap order. Only double quotes in values become entities, since
	 * every value is wrapped in double quotes. A null value would throw NullPointerException.
	 */
	private static String generateStartFormTag(Map<String, String> params) {
		StringBuffer buf = new StringBuffer("<form");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			buf.append(' ');
			buf.append(entry.getKey());
			buf.append("=\"");
			buf.append(entry.getValue().replace("\"", "&quot;"));
			buf.append("\"");
		}
		buf.append('>');
		return buf.toString();
	}

	public FormWriter(Writer writer, Map<String, SimpleScalar> params) throws Exception {
		// Output only starts in onStart, so a failure from the request, the configuration lookup
		// or Class.forName surfaces here before anything is written.
		Map<String, String> formParams = translateParams(params);

		String action = formParams.get("action");
		// Without an action, the tag keeps the given attributes and gets no validation script.
		if (action == null) {
			if (log.isDebugEnabled())
				log.debug("No action defined");
		}
		else {
			HttpServletRequest request = ServletActionContext.getRequest();
			String uri = RequestUtils.getServletPath(request);
			// A relative action is resolved against the directory of the current servlet path.
			// Example: servlet path "/shop/list.action" with action "save.action" gives
			// "/shop/save.action". The form then posts to the context path followed by that value,
			// and split yields namespace "/shop" and name "save".
			if (!action.startsWith("/")) {
				int p = uri.lastIndexOf("/");
				if (p >= 0)
					action = uri.substring(0, p + 1) + action;
				else
					action = "/" + action;
			}
			formParams.put("action", request.getContextPath() + action);
			String[] parts = split(action);
			ActionConfig actionConfig = Dispatcher.getInstance().getConfigurationManager().getConfiguration().getRuntimeConfiguration().getActionConfig(parts[0], parts[1]);
			// An action unknown to Struts gets no onsubmit change, so the form still renders.
			if (actionConfig == null) {
				if (log.isDebugEnabled())
					log.debug("Invalid action " + formParams.get("action"));
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Processing validators for action " + formParams.get("action"));
				}
				Class<?> actionClass = Class.forName(actionConfig.getClassName());
				// The validation interceptor validates by action name alone, so the same validators
				// are asked for here; naming the method would keep only those tied to a method.
				@SuppressWarnings("unchecked")
				List<Validator> validators = ActionValidatorManagerFactory.getInstance().getValidators(actionClass, parts[1]);
				Map<String, List<String>> validatorStringsMap = createValidatorStringsMap(actionClass, validators);
				// Passing the existing onsubmit value keeps the template's own handler running
				// ahead of the generated checks.
				formParams.put("onsubmit", generateOnSubmitString(validatorStringsMap, formParams.get("onsubmit")));
			}
		}

		header = generateStartFormTag(formParams);

		this.writer = writer;
	}

	/**
	 * Leaves the wrapped writer open; closing it stays with whoever passed it in.
	 */
	@Override
	public void close() throws IOException {
	}

	@Override
	public void flush() throws IOException {
		writer.flush();
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		// Body text of the transform goes through unchanged, between the start tag and the closing
		// tag.
		writer.write(cbuf, off, len);
	}

	@Override
	public int afterBody() throws TemplateModelException, IOException {
		writer.write("</form>");
		// END_EVALUATION stops FreeMarker from running the body again.
		return TransformControl.END_EVALUATION;
	}

	@Override
	public void onError(Throwable throwable) throws Throwable {
		// Rethrowing lets errors inside the form body propagate instead of being swallowed.
		throw throwable;
	}

	@Override
	public int onStart() throws TemplateModelException, IOException {
		writer.write(header);
		// EVALUATE_BODY makes FreeMarker render the nested content through this writer.
		return TransformControl.EVALUATE_BODY;
	}
}
