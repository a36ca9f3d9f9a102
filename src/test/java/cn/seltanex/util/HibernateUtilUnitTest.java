/*
 * Integration tests of HibernateUtil against the Person table. setUp replaces all rows with a, b
 * and c in a committed transaction and then closes the session, so each test starts from those
 * three rows. tearDown rolls back and closes whatever a test left open. The tests rely on a nested
 * beginTransaction joining the outer one, on getSession handing out a new session after
 * closeSession, and on queries taking positional parameters as varargs.
 */
package cn.seltanex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HibernateUtilUnitTest {

	@Before
	public void setUp() {
		HibernateUtil.beginTransaction();
		HibernateUtil.executeUpdate("delete from Person");
		for (String name : new String[] { "a", "b", "c" })
			HibernateUtil.save(new Person(name));
		HibernateUtil.commitTransaction();
		HibernateUtil.closeSession();
	}

	@After
	public void tearDown() {
		// A rollback after a commit changes nothing, as the count of d below shows, so this only
		// matters when a test fails inside a transaction.
		HibernateUtil.rollbackTransaction();
		HibernateUtil.closeSession();
	}

	private static long count(String name) {
		// HQL count(*) yields a Long, which the cast unboxes to the long return value.
		return (Long) HibernateUtil.uniqueResult("select count(*) from Person where name=?", name);
	}

	/**
	 * A second begin joins the first, so one commit ends both; a rollback leaves nothing behind.
	 */
	@Test
	public void testSessionAndTransaction() {
		Session session = HibernateUtil.getSession();
		HibernateUtil.beginTransaction();
		HibernateUtil.save(new Person("d"));
		HibernateUtil.beginTransaction();
		HibernateUtil.save(new Person("d"));
		HibernateUtil.commitTransaction();
		// The commit above already ended the one joined transaction, so both d rows survive and
		// the count below is 2.
		HibernateUtil.rollbackTransaction();
		HibernateUtil.closeSession();
		assertFalse(session.isOpen());
		assertNotSame(session, HibernateUtil.getSession());
		assertEquals(2, count("d"));
		HibernateUtil.beginTransaction();
		HibernateUtil.save(new Person("e"));
		// The flush sends the insert of e to the database inside the transaction, so the rollback
		// is what removes the row.
		HibernateUtil.flushSession();
		HibernateUtil.rollbackTransaction();
		HibernateUtil.clearSession();
		HibernateUtil.closeSession();
		assertEquals(0, count("e"));
	}

	@Test
	public void testEntities() {
		Person a = (Person) HibernateUtil.uniqueResult("from Person where name=?", "a");
		long id = a.getId();
		// Closing the session detaches a, so the rename is written only by the update in a new
		// transaction.
		HibernateUtil.closeSession();
		a.setName("a2");
		HibernateUtil.beginTransaction();
		HibernateUtil.update(a);
		HibernateUtil.commitTransaction();
		HibernateUtil.closeSession();
		// load returns an uninitialized proxy, and reading its name on the next line makes it
		// fetch the row.
		Person loaded = HibernateUtil.load(Person.class, id);
		assertFalse(Hibernate.isInitialized(loaded));
		assertEquals("a2", loaded.getName());
		// For an id with no row, get returns null rather than a proxy.
		assertNull(HibernateUtil.get(Person.class, id + 100));
		// An evicted change is not flushed, and refresh reads the row again.
		loaded.setName("lost");
		HibernateUtil.evict(loaded);
		HibernateUtil.beginTransaction();
		// The commit flushes the session, which would write the rename if the entity had not been
		// evicted.
		HibernateUtil.commitTransaction();
		assertEquals(0, count("lost"));
		Person got = HibernateUtil.get(Person.class, id);
		got.setName("changed");
		HibernateUtil.refresh(got);
		assertEquals("a2", got.getName());
		HibernateUtil.closeSession();
		got.setName("merged");
		Person f = new Person("f");
		HibernateUtil.beginTransaction();
		// merge copies the detached got onto a managed instance, and saveOrUpdate inserts f
		// because its id is still null.
		HibernateUtil.merge(got);
		HibernateUtil.saveOrUpdate(f);
		HibernateUtil.commitTransaction();
		HibernateUtil.closeSession();
		// The product is 1 only when each count is 1.
		assertEquals(1, count("merged") * count("f"));
		f.setName("f2");
		HibernateUtil.beginTransaction();
		// f now carries the id from its first save, so this call updates that row instead of
		// inserting a second one.
		HibernateUtil.saveOrUpdate(f);
		// This deletes the row that was merged above, so get finds nothing for that id afterwards.
		HibernateUtil.delete(HibernateUtil.get(Person.class, id));
		HibernateUtil.commitTransaction();
		HibernateUtil.closeSession();
		assertEquals(1, count("f2"));
		assertNull(HibernateUtil.get(Person.class, id));
	}

	/**
	 * A paged call passes its parameters as an array, which picks the overload without varargs.
	 */
	@Test
	public void testHql() {
		assertEquals(Arrays.asList("a", "c"), HibernateUtil.list("select name from Person where name<>? order by name", "b"));
		String hql = "select name from Person order by name";
		Object[] none = {};
		// A first result of 1 skips a and returns the rest.
		assertEquals(Arrays.asList("b", "c"), HibernateUtil.list(hql, 1, none));
		assertEquals(Arrays.asList("b"), HibernateUtil.list(hql, 1, 1, none));
		// A negative first result acts as no offset here, so a maximum of 2 returns a and b.
		assertEquals(Arrays.asList("a", "b"), HibernateUtil.list(hql, -1, 2, none));
		HibernateUtil.beginTransaction();
		// Two of the three rows differ from c, so a and b are renamed x and the update count is 2.
		assertEquals(2, HibernateUtil.executeUpdate("update Person set name=? where name<>?", "x", "c"));
		HibernateUtil.commitTransaction();
		assertEquals(2, count("x"));
	}

	@Test
	public void testSql() {
		String sql = "select name from Person where name like ? order by name";
		assertEquals(Arrays.asList("a", "b", "c"), HibernateUtil.sqlList(sql, "%"));
		// The single int is the first result, so 2 skips a and b.
		assertEquals(Arrays.asList("c"), HibernateUtil.sqlList(sql, 2, new Object[] { "%" }));
		assertEquals(Arrays.asList("b"), HibernateUtil.sqlList(sql, 1, 1, new Object[] { "%" }));
		HibernateUtil.beginTransaction();
		// The native delete returns the affected row count, which is 1 for the single a row.
		assertEquals(1, HibernateUtil.executeSQLUpdate("delete from Person where name=?", "a"));
		HibernateUtil.commitTransaction();
		assertEquals(Arrays.asList("b", "c"), HibernateUtil.sqlList(sql, "%"));
	}
}
