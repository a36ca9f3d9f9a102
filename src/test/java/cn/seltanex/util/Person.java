/*
 * A JPA entity with a generated id and a name, used as the table that the HibernateUtil and
 * interceptor tests write to and count.
 */
package cn.seltanex.util;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * The entity of the Hibernate tests.
 */
@Entity
public class Person {
	@Id
	@GeneratedValue
	private Long id;
	private String name;

	public Person() {
	}

	public Person(String name) {
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
