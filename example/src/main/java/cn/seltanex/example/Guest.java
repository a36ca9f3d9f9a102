/*
 * A JPA entity holding a guest's name and age under an id that the persistence provider generates.
 * The id has no setter, so it stays null until the guest is saved.
 */
package cn.seltanex.example;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A guest saved by the example.
 */
@Entity
public class Guest {
	@Id
	@GeneratedValue
	private Long id;
	private String name;
	private int age;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
}
