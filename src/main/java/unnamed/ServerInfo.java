/*
 * Holds a label, title, count, name and date as a bean with a getter and a setter for each field,
 * and extends StrutsObjectBean.
 */
package unnamed;

import java.util.Date;

import org.resilientefforts.struts.StrutsObjectBean;

public class ServerInfo extends StrutsObjectBean {

	private String label;
	private String title;
	private int count;
	private String name;
	/**
	 * The setter stores the Date reference as passed, so the caller and this bean share the same
	 * object.
	 */
	private Date date;

	public int getCount() {
		return count;
	}


	public Date getDate() {
		return date;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getLabel() {
		return label;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
