package cn.seltanex.util.struts2enhance;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;
import com.opensymphony.xwork2.interceptor.PreResultListener;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * start this interceptor, you will get the following benefits:
 * 
 * 1.Instead of injecting session as a map like struts2 do, and then getting
 * data from map, this interceptor gives you a more familiar and easy way to
 * access session data.
 * 
 * 2.fields of the action annotated with SessionVariable are filled from the
 * session before the action runs, and written back to the session before the
 * result is rendered.
 */
public class SessionAwareInterceptor implements Interceptor {

	public String intercept(final ActionInvocation actionInvocation)
			throws Exception {
		Map<Object, Object> session = actionInvocation.getInvocationContext()
				.getSession();
		Object action = actionInvocation.getAction();

		Class<?> clazz = action.getClass();
		BeanInfo beanInfo = Introspector.getBeanInfo(clazz);
		final List<PropertyDescriptor> propertyDescriptors = new ArrayList<PropertyDescriptor>();
		for (PropertyDescriptor pd : beanInfo.getPropertyDescriptors()) {
			if (pd.getReadMethod() != null || pd.getWriteMethod() != null) {
				try {
					// only fields declared on the action's own class are checked, so annotated
					// fields inherited from a superclass, or properties with no same-named field,
					// are skipped.
					Field field = clazz.getDeclaredField(pd.getName());
					if (field.isAnnotationPresent(SessionVariable.class)) {
						propertyDescriptors.add(pd);
					}
				} catch (NoSuchFieldException e) {
				}
			}
		}
		for (PropertyDescriptor pd : propertyDescriptors) {
			Method setter = pd.getWriteMethod();
			Object value = session.get(pd.getName());
			if (setter != null && (value != null || !pd.getPropertyType().isPrimitive())) {
				// a missing session key passes null to the setter, or leaves a primitive as it is.
				setter.invoke(action, value);
			}
		}
		// runs after the action and before the result, so values the action changed reach the
		// session before the view reads them.
		actionInvocation.addPreResultListener(new PreResultListener() {
			@Override
			public void beforeResult(ActionInvocation inv, String result) {
				Object action = inv.getAction();
				for (PropertyDescriptor pd : propertyDescriptors) {
					Method getter = pd.getReadMethod();
					if (getter != null) {
						try {
							inv.getInvocationContext().getSession()
									.put(pd.getName(), getter.invoke(action));
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		return actionInvocation.invoke();
	}

	@Override
	public void destroy() {
	}

	@Override
	public void init() {
	}

}
