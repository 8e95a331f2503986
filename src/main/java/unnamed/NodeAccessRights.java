package unnamed;

import java.util.Vector;

/**
 * Presents a ShareItem as a BaseItem; at most one wrapper exists per node, cached in the node's
 * view field.
 */
public class NodeAccessRights extends BaseItem {
  private ShareItem node;

  // ---- 'BaseItem' methods
  public ShareItem getNode() {
    return node;
  }


  public String getName() {
    return node.getName();
  }

  /**
   * The path is taken from the node's description, not from a location.
   */
  public String getPath() {
    return node.getDescription();
  }

  public int getKind() {
    return node.getFlags();
  }

  public String getDisplayName() {
    return node.getKey();
  }

  // ---- 'NodeAccessRights' methods and fields

  public static NodeAccessRights wrap(ShareItem node) {
    // Reuses the cached wrapper so repeated wraps of one node yield the same object.
    if (node.view != null) return node.view;
    return new NodeAccessRights(node);
  }

  private NodeAccessRights(ShareItem node) {
    this.node = node;
    // Registering here, inside the private constructor, keeps the one-wrapper-per-node cache
    // filled.
    node.view = this;
  }

  /**
   * Calls isAllowed for every person even after a failure, since &= does not short-circuit; an
   * empty vector gives true.
   */
  public boolean allAllowed(Vector persons) {
    boolean result = true;
    for (int i=0; i < persons.size(); i++) {
      result &= isAllowed((Person) persons.elementAt(i));
    }
    return result;
  }

  /**
    Grants the person the modify permission on this node, through an
    existing or a pending grant.
  */
  public boolean isAllowed(Person person) {
    // Grant and permission lists come from the person's own manager, not from the node's.
    DeviceManager session = person.getManager();
    GrantList grants = session.getLinks();
    PermissionList permissions = session.getBindings();

    // Easy case: this person already has the necessary entry
    if (hasEntry(person)) return true;

    Attribute grant = grants.findGrant(person, node);

    // No existing grant: look for a pending one.
    if (grant == null) {
      // With no existing grant, a pending one is looked up; when none exists there is nothing to
      // approve.
      grant = grants.grantPending(node, person);
      if (grant == null) return false;  // No request ever sent
    }

    // Approve the request by granting the MODIFY
    // permission for this grant.
    AttributeValue pv = permissions.grantPermission(grant, 80);

    // A null permission value means the grant could not be approved.
    return pv != null;
  }

  /**
    Removes the person's modify permission on this node and drops the
    grant once it has no entries left.
  */
  public boolean revoke(Person person) {
    // Returns true when there is nothing to revoke, so the caller treats "already absent" as
    // success.
    DeviceManager session = person.getManager();
    GrantList grants = session.getLinks();
    PermissionList permissions = session.getBindings();

    // Easy case: this person has no entry to revoke
    if (!hasEntry(person)) return true;

    Attribute grant = grants.findGrant(person, node);
    if (grant == null) return true;

    // Find the MODIFY permission for this grant.
    AttributeValue pv = permissions.findPermissionByGrant(grant, 80);
    // A grant without the permission of kind 80 counts as a failure, not as already revoked.
    if (pv == null) return false;

    // Revoke the MODIFY permission.
    pv.delete();

    // Clean up now useless structure
    if (grant.getEntries().size() == 0) {
      grant.delete();
    }

    return true;
  }

  /**
   * Lists the owners of this node's grants that carry the permission of kind 80, in grant order.
   */
  public Vector getMemberNames()   {
    PermissionList permissions = node.getManager().getBindings();
    Vector grants = node.getGrants();
    Vector entries = new Vector(grants.size());
    for (int i=0; i < grants.size(); i++) {
      Attribute grant = (Attribute) grants.elementAt(i);
      // Now find the permission that says that the grantee can modify this node
      if (permissions.findPermissionByGrant(grant, 80) == null) {
        // Report only those people that CAN MODIFY
        continue;
      }
      entries.addElement(grant.getOwner());
    }
    return entries;
  }

  /**
    Finds the MODIFY permission of the person's grant on this node.
  */
  private AttributeValue findEntry(Person person) {
    DeviceManager session = person.getManager();
    GrantList grants = session.getLinks();
    PermissionList permissions = session.getBindings();
    Attribute grant = grants.findGrant(person, node);
    // When the person has no grant, null is passed on to the permission lookup.
    return permissions.findPermissionByGrant(grant, 80);
  }

  public boolean hasEntry(Person person) {
    return findEntry(person) != null;
  }

  public boolean removePerson(Person person) {
    return revoke(person);
  }
}
