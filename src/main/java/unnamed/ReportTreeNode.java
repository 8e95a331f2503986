/*
 * Tree node holding a Person, null from the no-argument constructor, kept apart from the node's
 * user object.
 */
package unnamed;

import javax.swing.tree.DefaultMutableTreeNode;

public class ReportTreeNode extends DefaultMutableTreeNode {


    private Person item;



    public ReportTreeNode() {
        item = null;
    }

    public ReportTreeNode(Person p) {
        item = p;
    }



    public Person getItem() {
        return item;
    }

    
}
