/*
 * A Struts 2 action. save() builds a Guest from the name and age given through the setters, stores
 * it with HibernateUtil and copies the name into lastName, and getGuests() lists every guest. The
 * interceptor tests show what the @Transaction and @SessionVariable marks lead to.
 */
package cn.seltanex.example;

import java.util.List;

import cn.seltanex.util.HibernateUtil;
import cn.seltanex.util.struts2enhance.SessionVariable;
import cn.seltanex.util.struts2enhance.Transaction;

import com.opensymphony.xwork2.ActionSupport;

/**
 * Lists the guests, and saves one in a transaction; the last name saved is kept in the session.
 */
@SuppressWarnings("serial")
public class GuestAction extends ActionSupport {
	private String name;
	private int age;
	@SessionVariable
	private String lastName;

	@Transaction
	public String save() {
		Guest guest = new Guest();
		guest.setName(name);
		guest.setAge(age);
		HibernateUtil.save(guest);
		// Assigned only after the save returns, so a save that throws leaves lastName unchanged.
		lastName = name;
		return SUCCESS;
	}

	public List<?> getGuests() {
		// The query runs on each call, and ordering by id keeps the list in the same order between
		// calls.
		return HibernateUtil.list("from Guest order by id");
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

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
