/*
 * Collects the ids of changed notes, user items, nodes, device items, grant items and grant
 * permissions. Database queries then expand them into the full sets of nodes and user items to
 * notify. setArrays, setVectors or loadArrays fill the inputs. resolveRelatedIds reads them over
 * the given connection and stores resultNodeIds and resultUserItemIds, which saveToDatabase then
 * hands to TransactionProcessor. So resolveRelatedIds has to run before saveToDatabase, and
 * clear() empties the inputs and results for reuse.
 */
package unnamed;

import java.sql.Connection;

import lorlelin.util.typeSpecificVector.IntVector;

public class GrantSyncData {
    /**
     * Ids of the changed records; for noteIds, userItemIds, nodeIds and grantPermissionIds a null
     * array skips the query keyed on it.
     */
    public int[] noteIds;
    public int[] userItemIds;
    public int[] nodeIds;
    public int[] deviceItemIds;
    public int[] grantItemIds;
    public int[] grantPermissionIds;

    /**
     * Outputs of resolveRelatedIds, read by saveToDatabase through the getters.
     */
    private int[] resultUserItemIds;
    private int[] resultNodeIds;

    public int[] getResultNodeIds() {
        return resultNodeIds;
    }

    public int[] getResultUserItemIds() {
        return resultUserItemIds;
    }

    /** Forgets the recorded changes and their results. */
    public void clear() {
        setArrays(null, null, null, null, null, null);
        resultUserItemIds = null;
        resultNodeIds = null;
    }

    /**
     * Vector positions are fixed: 0 device items, 1 nodes, 2 user items, 3 grant items, 4 grant
     * permissions, 5 notes. This differs from the parameter order of setArrays, and the array
     * needs at least six entries.
     */
    public void loadArrays(IntVector[] vectors) {
        grantPermissionIds = vectors[4].getArray();
        grantItemIds = vectors[3].getArray();
        userItemIds = vectors[2].getArray();
        nodeIds = vectors[1].getArray();
        deviceItemIds = vectors[0].getArray();
        noteIds = vectors[5].getArray();
    }

    public void setArrays(int[] noteIds, int[] userItemIds, int[] nodeIds, int[] deviceItemIds, int[] grantItemIds,
                          int[] grantPermissionIds) {
        this.noteIds = noteIds;
        this.userItemIds = userItemIds;
        this.nodeIds = nodeIds;
        this.deviceItemIds = deviceItemIds;
        this.grantItemIds = grantItemIds;
        this.grantPermissionIds = grantPermissionIds;
    }

    /**
     * Takes each vector's array in the same order as the parameters of setArrays.
     */
    public void setVectors(IntVector noteVector, IntVector userVector, IntVector nodeVector, IntVector deviceVector, IntVector grantVector, IntVector permissionVector) {
        noteIds = noteVector.getArray();
        userItemIds = userVector.getArray();
        nodeIds = nodeVector.getArray();
        deviceItemIds = deviceVector.getArray();
        grantItemIds = grantVector.getArray();
        grantPermissionIds = permissionVector.getArray();

    }

    public void saveToDatabase() {
        // Sends the user and node notifications over one connection from ConnectionManager2 and
        // commits once after both. On success the connection is released; on any exception it is
        // closed instead.
        TransactionProcessor tp = TransactionProcessor.getInstance();
        Connection conn = null;
        try {
            conn = ConnectionManager2.getConnection();
            tp.notifyUsersAndOwners(getResultUserItemIds(), conn);
            tp.notifyNodeChanges(getResultNodeIds(), conn);
            conn.commit();
            ConnectionManager2.releaseConnection(conn);
        } catch (Exception e) {
            e.printStackTrace();

            // close and return the connection.
            ConnectionManager2.closeConnection(conn);
        }
    }

    /**
     * put together the userItemIds and nodeIds lists
     */
    public void resolveRelatedIds(Connection conn) {
        // grant items of the changed permissions
        int[] permissionGrantIds = null;
        // Node side: grant permissions lead to grant items, and together with grantItemIds these
        // lead to device items. Those, together with deviceItemIds, lead to nodes, which join
        // nodeIds in resultNodeIds. For example, if permission 7 belongs to grant 3, grant 3 is on
        // device item 11 and device item 11 is on node 5, then node 5 ends up in the result.
        if (grantPermissionIds != null) {
            permissionGrantIds = DbQuery.queryIntArray("select grantItemID from GrantPermission where grantPermissionID in (" +
                                           IntVector.getCSV(grantPermissionIds) +
                                           ")", conn);
        }

        // add the explicitly set grantItemIds
        int[] changedGrantIds = IntVector.addArray(permissionGrantIds, grantItemIds);

        // convert grantIds -> deviceItemIds
        int[] deviceItemIdsToFix = null;
        // changedGrantIds is kept, because the user side below starts from it as well.
        if (changedGrantIds != null) {
            deviceItemIdsToFix = DbQuery.queryIntArray("select deviceItemID from GrantItem where GrantItemID in (" +
                                           IntVector.getCSV(changedGrantIds) +
                                           ")", conn);
        }

        // add the explicitly set deviceItemIds
        deviceItemIdsToFix = IntVector.addArray(deviceItemIdsToFix, deviceItemIds);

        // convert the deviceItemIds into nodeIds
        if (deviceItemIdsToFix != null) {
            resultNodeIds = DbQuery.queryIntArray("select nodeID from DeviceItem where DeviceItemID in (" +
                                           IntVector.getCSV(deviceItemIdsToFix) +
                                           ")", conn);
        }

        // add the directly specified nodes to the set
        resultNodeIds = IntVector.addArray(resultNodeIds, nodeIds);

        // grant items of the changed user items
        int[] userGrantIds = null;
        // The user side adds the grants of changed user items, so a changed user item reaches
        // every other user item granted on the same device items.
        if (userItemIds != null) {
            userGrantIds = DbQuery.queryIntArray("select grantItemID from GrantItem where userItemID in (" +
                                         IntVector.getCSV(userItemIds) +
                                         ")", conn);
        }

        int[] updatedGrantIds = IntVector.addArray(changedGrantIds, userGrantIds);

        // convert grantIds -> deviceItemIds
        int[] grantDeviceItemIds = null;
        if (updatedGrantIds != null) {
            grantDeviceItemIds = DbQuery.queryIntArray("select deviceItemID from GrantItem where grantItemID in (" +
                                           IntVector.getCSV(updatedGrantIds) +
                                           ")", conn);
        }

        // add the explicitly changed deviceItems
        int[] affectedDeviceItemIds = IntVector.addArray(deviceItemIds, grantDeviceItemIds);

        // add the deviceItems of the changed nodes
        int[] nodeDeviceItemIds = null;
        // A changed node brings in all of its device items, and through them every grant on those
        // devices.
        if (nodeIds != null) {
            nodeDeviceItemIds = DbQuery.queryIntArray("select deviceItemID from DeviceItem where nodeID in (" +
                                           IntVector.getCSV(nodeIds) +
                                           ")", conn);
        }

        affectedDeviceItemIds = IntVector.addArray(affectedDeviceItemIds, nodeDeviceItemIds);

        // get all grants of the affected deviceItems
        int[] grantItemsToNotify = null;
        // Continuing the example, if device item 11 carries grants 3 and 4, the user items of both
        // grants are notified.
        if (affectedDeviceItemIds != null) {
            grantItemsToNotify = DbQuery.queryIntArray("select grantItemID from GrantItem where deviceItemID in (" +
                                           IntVector.getCSV(affectedDeviceItemIds) +
                                           ")", conn);
        }

        grantItemsToNotify = IntVector.addArray(grantItemsToNotify, grantItemIds);

        // get all these users to notify
        if (grantItemsToNotify != null) {
            resultUserItemIds = DbQuery.queryIntArray("select userItemID from GrantItem where grantItemID in (" +
                                           IntVector.getCSV(grantItemsToNotify) +
                                           ")", conn);
        }
        // make sure any individual users specified are added to the set
        resultUserItemIds = IntVector.addArray(resultUserItemIds, userItemIds);

        // add the users of the changed notes
        if (noteIds != null) {
            int[] userIdsToNotify = null;
            // Owners of changed notes are added last, looked up in the Note table.
            userIdsToNotify = DbQuery.queryIntArray("select userItemID from Note where noteID in (" +
                                    IntVector.getCSV(noteIds) +
                                    ")", conn);
            resultUserItemIds = IntVector.addArray(resultUserItemIds, userIdsToNotify);
        }
    }
}
