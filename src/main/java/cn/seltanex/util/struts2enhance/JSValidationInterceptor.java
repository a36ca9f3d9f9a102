package cn.seltanex.util.struts2enhance;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;

import freemarker.template.TemplateModelException;
import freemarker.template.TemplateTransformModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/*
 * this class puts a FormWriter based template transform into the session
 * under the key "form", so templates can generate form validation code.
 */
public class JSValidationInterceptor implements Interceptor {

	/**
	 * one shared instance serves all requests; it holds no state, and each template call gets its
	 * own FormWriter.
	 */
	private static TemplateTransformModel formModel = new TemplateTransformModel() {
		@SuppressWarnings("rawtypes")
		public Writer getWriter(Writer writer, Map params)
				throws TemplateModelException, IOException {
			try {
				return new FormWriter(writer, params);
			} catch (Exception ex) {
				// getWriter may only throw TemplateModelException or IOException, so any
				// constructor failure is wrapped.
				throw new TemplateModelException(ex);
			}
		}
	};

	public void destroy() {
	}

	public void init() {
	}

	public String intercept(ActionInvocation actionInvocation) throws Exception {
		Map<Object, Object> session = actionInvocation.getInvocationContext()
				.getSession();
		session.put("form", formModel);
		return actionInvocation.invoke();
	}

}
