package cn.seltanex.util;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.AnnotationConfiguration;

/**
 * Keeps one Session and one Transaction per thread in ThreadLocals. Each thread must call
 * closeSession itself, or its session stays open.
 */
public class HibernateUtil {

	private static SessionFactory sessionFactory;
	private static final ThreadLocal<Session> session = new ThreadLocal<Session>();
	private static final ThreadLocal<Transaction> transaction = new ThreadLocal<Transaction>();

	public static synchronized SessionFactory getSessionFactory() {
		// The factory is built lazily from the default Hibernate configuration. Because the method
		// is synchronized, concurrent first calls build it only once.
		if (sessionFactory == null) {
			sessionFactory = new AnnotationConfiguration().configure().buildSessionFactory();
		}
		return sessionFactory;
	}

	public static synchronized void setSessionFactory(SessionFactory sessionFactory) {
		HibernateUtil.sessionFactory = sessionFactory;
	}

	/**
	 * 获取会话
	 *
	 */
	public static Session getSession() throws HibernateException {
		Session s = session.get();
		// A closed session is replaced by a new one. The transaction slot is not reset here, so it
		// may still refer to the old session.
		if (s == null || !s.isOpen()) {
			s = getSessionFactory().openSession();
			session.set(s);
		}
		return s;
	}

	/**
	 * 刷新会话
	 *
	 */
	public static void flushSession() throws HibernateException {
		Session s = session.get();
		if (s != null) {
			s.flush();
		}
	}

	/**
	 * 关闭会话
	 *
	 */
	public static void closeSession() throws HibernateException {
		Session s = session.get();
		if (s != null) {
			s.close();
			session.set(null);
		}
		// The transaction slot is cleared even when no session exists, and it is never committed
		// or rolled back here.
		transaction.set(null);
	}

	/**
	 * 开始事物
	 * 
	 */
	public static void beginTransaction() {
		// A second begin on the same thread does nothing, so nested callers share the first
		// transaction.
		if (transaction.get() == null) {
			transaction.set(HibernateUtil.getSession().beginTransaction());
		}
	}

	/**
	 * 回滚事物
	 * 
	 */
	public static void rollbackTransaction() {
		Transaction t = transaction.get();
		if (t != null) {
			t.rollback();
			transaction.set(null);
		}
	}

	/**
	 * 放弃事物
	 * 
	 */
	public static void dropTransaction() {
		// Only the handle is dropped. The transaction is neither committed nor rolled back, and
		// the next begin starts a new one.
		transaction.set(null);
	}

	/**
	 * 提交事物
	 * 
	 */
	public static void commitTransaction() {
		Transaction t = transaction.get();
		if (t != null) {
			t.commit();
			transaction.set(null);
		}
	}

	/**
	 * 清理会话
	 * 
	 */
	public static void clearSession() {
		Session s = session.get();
		if (s != null) {
			s.clear();
		}
	}

	/**
	 * 查询列表
	 * 
	 * @param hql
	 * @param parameters
	 * @return
	 */
	public static List list(String hql, Object... parameters) {
		// -1 means no offset or no limit. See the checks in list(Query, ...).
		return list(hql, -1, -1, parameters);
	}

	/**
	 * 查询列表
	 * 
	 * @param hql
	 * @param firstResult
	 * @param parameters
	 * @return
	 */
	public static List list(String hql, int firstResult, Object... parameters) {
		return list(hql, firstResult, -1, parameters);
	}

	/**
	 * 查询列表
	 * 
	 * @param hql
	 * @param firstResult
	 * @param maxResults
	 * @param parameters
	 * @return
	 */
	public static List list(String hql, int firstResult, int maxResults, Object... parameters) {
		return list(getSession().createQuery(hql), firstResult, maxResults, parameters);
	}

	/**
	 * 查询列表
	 * 
	 * @param sql
	 * @param parameters
	 * @return
	 */
	public static List sqlList(String sql, Object... parameters) {
		return sqlList(sql, -1, -1, parameters);
	}

	/**
	 * 查询列表
	 * 
	 * @param sql
	 * @param firstResult
	 * @param parameters
	 * @return
	 */
	public static List sqlList(String sql, int firstResult, Object... parameters) {
		return sqlList(sql, firstResult, -1, parameters);
	}

	/**
	 * 查询列表
	 * 
	 * @param sql
	 * @param firstResult
	 * @param maxResults
	 * @param parameters
	 * @return
	 */
	public static List sqlList(String sql, int firstResult, int maxResults, Object... parameters) {
		return list(getSession().createSQLQuery(sql), firstResult, maxResults, parameters);
	}

	/**
	 * 查询列表
	 * 
	 * @param query
	 * @param firstResult
	 * @param maxResults
	 * @param parameters
	 * @return
	 */
	public static List list(Query query, int firstResult, int maxResults, Object... parameters) {
		for (int i = 0; i < parameters.length; i++) {
			// Parameters bind positionally from index 0 in the order they are passed.
			query.setParameter(i, parameters[i]);
		}
		// Negative values leave the query's defaults in place, so -1 means no paging.
		if (firstResult >= 0) {
			query.setFirstResult(firstResult);
		}
		if (maxResults >= 0) {
			query.setMaxResults(maxResults);
		}
		return query.list();
	}

	/**
	 * 加载实体
	 * 
	 * @param clazz
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T load(Class<?> clazz, long id) {
		// Hibernate's load may return an uninitialized proxy and report a missing row only on
		// first access. get returns null instead.
		return (T) getSession().load(clazz, id);
	}

	/**
	 * 获取实体
	 * 
	 * @param clazz
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Class<?> clazz, long id) {
		return (T) getSession().get(clazz, id);
	}

	/**
	 * 刷新实体
	 * 
	 * @param obj
	 */
	public static void refresh(Object obj) {
		getSession().refresh(obj);
	}

	/**
	 * 驱逐实体
	 * 
	 * @param obj
	 */
	public static void evict(Object obj) {
		getSession().evict(obj);
	}

	/**
	 * 获取唯一结果
	 * 
	 * @param hql
	 * @param parameters
	 * @return
	 */
	public static Object uniqueResult(String hql, Object... parameters) {
		Query query = getSession().createQuery(hql);
		for (int i = 0; i < parameters.length; i++) {
			query.setParameter(i, parameters[i]);
		}
		// Hibernate throws when the query yields more than one row and returns null when it yields
		// none.
		return query.uniqueResult();
	}

	/**
	 * 保存实体
	 * 
	 * @param obj
	 */
	public static void save(Object obj) {
		getSession().save(obj);
	}

	/**
	 * 更新实体，数据库不存在应该抛出异常
	 * 
	 * @param obj
	 */
	public static void update(Object obj) {
		getSession().update(obj);
	}

	/**
	 * 合并实体
	 * 
	 * @param obj
	 */
	public static void merge(Object obj) {
		getSession().merge(obj);
	}

	/**
	 * 保存或者更新实体
	 * 
	 * @param obj
	 */
	public static void saveOrUpdate(Object obj) {
		getSession().saveOrUpdate(obj);
	}

	/**
	 * 删除实体
	 * 
	 * @param obj
	 */
	public static void delete(Object obj) {
		getSession().delete(obj);
	}

	/**
	 * 执行HQL更新
	 * 
	 * @param hql
	 * @param parameters
	 * @return
	 */
	public static int executeUpdate(String hql, Object... parameters) {
		Query query = getSession().createQuery(hql);
		for (int i = 0; i < parameters.length; i++) {
			query.setParameter(i, parameters[i]);
		}
		return query.executeUpdate();
	}

	/**
	 * 执行SQL更新
	 * 
	 * @param sql
	 * @param parameters
	 * @return
	 */
	public static int executeSQLUpdate(String sql, Object... parameters) {
		Query query = getSession().createSQLQuery(sql);
		for (int i = 0; i < parameters.length; i++) {
			query.setParameter(i, parameters[i]);
		}
		return query.executeUpdate();
	}

}
