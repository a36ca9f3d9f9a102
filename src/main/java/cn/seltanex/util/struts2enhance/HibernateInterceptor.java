/*
 * Wraps each action call in a Hibernate session. When the public no-argument method being run
 * carries the Transaction annotation, the call also runs inside a transaction that is begun before
 * it and committed and flushed after it. The finally block closes the session in every case; if
 * the action throws, the commit is never reached.
 */
package cn.seltanex.util.struts2enhance;

import cn.seltanex.util.HibernateUtil;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;

import java.lang.reflect.Method;

public class HibernateInterceptor implements Interceptor {
	@Override
	public String intercept(ActionInvocation actionInvocation) throws Exception {
		Object action = actionInvocation.getAction();
		Class<?> actionClass = action.getClass();
		String methodName = actionInvocation.getProxy().getMethod();
		Method method = actionClass.getMethod(methodName);
		boolean transactional = method != null && method.getAnnotation(Transaction.class) != null;
		try {
			if (transactional)
				HibernateUtil.beginTransaction();
			String ret = actionInvocation.invoke();
			if (transactional) {
				HibernateUtil.commitTransaction();
				HibernateUtil.flushSession();
			}
			return ret;
		} finally {
			HibernateUtil.closeSession();
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public void init() {
	}
}
