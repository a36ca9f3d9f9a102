/*
 * Tests three Struts 2 interceptors, each run against a mock invocation built around one shared
 * Action and one session map. HibernateInterceptor must commit work for a @Transaction method and
 * open no transaction for other methods. It must also close the session both on return and when
 * the action throws. SessionAwareInterceptor must move only @SessionVariable fields between the
 * map and the action, and JSValidationInterceptor must leave a form macro in the map.
 */
package cn.seltanex.util.struts2enhance;

import static org.junit.Assert.*;

import cn.seltanex.util.HibernateUtil;
import cn.seltanex.util.Person;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.PreResultListener;
import com.opensymphony.xwork2.mock.MockActionInvocation;
import com.opensymphony.xwork2.mock.MockActionProxy;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.junit.Test;

/**
 * The mock invocation runs its pre-result listeners in invoke(), so a listener plays the action.
 */
public class InterceptorUnitTest {
	public static class Action {
		@SessionVariable
		private String last;
		private String other;
		@SessionVariable
		private int visits;

		@Transaction
		public String save() {
			return null;
		}

		public String list() {
			return null;
		}

		public String getLast() {
			return last;
		}

		public void setLast(String last) {
			this.last = last;
		}

		public void setOther(String other) {
			this.other = other;
		}

		public void setVisits(int visits) {
			this.visits = visits;
		}
	}

	private Action action = new Action();
	private Map<Object, Object> session = new HashMap<Object, Object>();
	/**
	 * Keeps the session a listener saw, so the test can check after intercept that it was closed.
	 */
	private Session[] used = new Session[1];

	private MockActionInvocation invocation(String method, PreResultListener body) {
		MockActionInvocation invocation = new MockActionInvocation();
		MockActionProxy proxy = new MockActionProxy();
		proxy.setMethod(method);
		invocation.setProxy(proxy);
		invocation.setAction(action);
		// The mock's invoke() returns this code, which the first test expects intercept to pass
		// back.
		invocation.setResultCode("success");
		ActionContext context = new ActionContext(new HashMap<String, Object>());
		// Sharing one map between invocations lets a test seed values before intercept and read
		// them afterwards.
		context.setSession(session);
		invocation.setInvocationContext(context);
		if (body != null)
			invocation.addPreResultListener(body);
		return invocation;
	}

	@Test
	public void testHibernateInterceptor() throws Exception {
		assertEquals("success", new HibernateInterceptor().intercept(invocation("save", new PreResultListener() {
			public void beforeResult(ActionInvocation invocation, String resultCode) {
				used[0] = HibernateUtil.getSession();
				HibernateUtil.save(new Person("interceptor"));
			}
		})));
		assertFalse(used[0].isOpen());
		// The row can be counted after the interceptor's session closed, so the save was
		// committed.
		assertEquals(1L, HibernateUtil.uniqueResult("select count(*) from Person where name=?", "interceptor"));
		try {
			new HibernateInterceptor().intercept(invocation("list", new PreResultListener() {
				public void beforeResult(ActionInvocation invocation, String resultCode) {
					used[0] = HibernateUtil.getSession();
					// list carries no @Transaction, so the interceptor gives it a session without
					// an active transaction.
					assertFalse(used[0].getTransaction().isActive());
					throw new IllegalStateException();
				}
			}));
			fail("IllegalStateException expected");
		} catch (IllegalStateException e) {
		}
		// The interceptor closed the session even though the action threw.
		assertFalse(used[0].isOpen());
	}

	@Test
	public void testSessionAwareInterceptor() throws Exception {
		session.put("last", "old");
		// other is seeded too, to show that a field without @SessionVariable is not filled from
		// the session.
		session.put("other", "x");
		new SessionAwareInterceptor().intercept(invocation("list", new PreResultListener() {
			public void beforeResult(ActionInvocation invocation, String resultCode) {
				assertEquals("old", action.last);
				action.last = "new";
			}
		}));
		// The value the listener set on the field was copied back into the map after the action
		// ran.
		assertEquals("new", session.get("last"));
		assertNull(action.other);
	}

	@Test
	public void testJSValidationInterceptor() throws Exception {
		// With no listener the action does nothing, and the check rests on what the interceptor
		// put in the map, which serves as the template's data model below.
		new JSValidationInterceptor().intercept(invocation("list", null));
		StringWriter out = new StringWriter();
		new Template("t", new StringReader("<@form onsubmit='return confirm(\"?\")'>body</@form>"), new Configuration()).process(session, out);
		// The macro renders a plain form tag and HTML-escapes the double quotes inside its
		// attribute.
		assertEquals("<form onsubmit=\"return confirm(&quot;?&quot;)\">body</form>", out.toString());
	}
}
