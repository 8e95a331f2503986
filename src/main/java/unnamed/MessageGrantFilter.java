/*
 * Plain mutable holder of six properties (two int ids, a name, a priority, a quantity and a
 * label), each with a getter and setter pair and no validation, so unset ints read as zero and
 * unset strings as null.
 */
package unnamed;

public class MessageGrantFilter {
    private int itemId;
        private int userItemId;
    private String name;
    private int priority;
    private int quantity;
    private String label;
	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public int getUserItemId() {
		return userItemId;
	}
	public void setUserItemId(int userItemId) {
		this.userItemId = userItemId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
    
}
