/*
 * Holds one message set's fields and three sets of related objects, and picks members from it by
 * weighted rotation. selectMemberForAlliance filters the members by keyword, turns their sort
 * orders into a spread with computeSpread, and indexes that spread with a counter shared by all
 * instances. findMessageSetsForDayType reads matching IDs with JDBC first, then loads each set's
 * beans through MessageSetDAO's named query.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.resilientefforts.beans.ListBean;
import org.resilientefforts.hibernate.HibernateDAO;

import lorlelin.util.typeSpecificVector.IntVector;

public class MessageSetBean {

    public final static int TYPE_ONE = 1;
    public final static int TYPE_TWO = 2;
    public final static int TYPE_THREE = 3;

    private int messageSetId;
    private String name;
    private String description;
    private int weight;
    private String code;
    private Set members;
    private Set deliveries;
    private Set channels;


    public MessageSetBean() {
    }

    public MessageSetBean(int id) {
        setMessageSetId(id);
    }

    public int getMessageSetId() {
        return messageSetId;
    }

    public void setMessageSetId(int id) {
        messageSetId = id;

    }

    public String getName() {
        return name;
    }

    public void setName(String s) {
        name = s;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String s) {
        description = s;
    }


    public int getWeight() {
        return weight;
    }

    public void setWeight(int i) {
        weight = i;
    }

    public Set getMembers() {
        return members;
    }
    public void setMembers(Set s) {
        members = s;
    }

    public Set getDeliveries() {
        return deliveries;
    }
    public void setDeliveries(Set s) {
        deliveries = s;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String s) {
        code = s;
    }

    public Set getChannels() {
        return channels;
    }

    public void setChannels(Set s) {
        channels = s;
    }


    /***
     * returns an array with each index i repeated weight[i] times.
     * the indices are distributed "evenly".
     * (E.g., if two indices have the same weight, they will alternate)
     */
    public static int[] computeSpread(final int[] weight) {
        // Fills the slots greedily: slot j goes to the index whose squared distance from its ideal
        // share weight[i]*j/total drops the most, and because of >= a tie goes to the higher
        // index. Example with weights {1,1}: total is 2; at j=0 both improvements are -0.25 and
        // index 1 wins the tie; at j=1 index 0 improves by 0.25 and index 1 by -0.75, giving
        // {1,0}.
        int n = weight.length;
        int total = 0;
        for (int i = 0; i < n; i++) {
            total += weight[i];
        }
        int[] given = new int[n];
        for (int i = 0; i < n; i++) {
            given[i] = 0;
        }
        // An empty weight array gives total 0 and so an empty result.
        int[] ret = new int[total];
        for (int j = 0; j < total; j++) {
            int argMax = 0;
            double max = -1000000;
            for (int i = 0; i < n; i++) {
                final double current = given[i] - (((double)weight[i] * j) / total);
                final double next = (1 + given[i]) - (((double)weight[i] * (j + 1)) / total);
                final double improvement = (current * current) - (next * next);
                if (improvement >= max) {
                    argMax = i;
                    max = improvement;
                }
            }
            given[argMax]++;
            ret[j] = argMax;
        }
        return ret;
    }


    // counts the members whose keywords contain the given alliance ID
    private int getMemberCount(String allianceID) {
        System.out.println("***getMessageMemberCount()***allianceID: " + allianceID);

        int foundCount = 0;

        for (Iterator i = members.iterator(); i.hasNext(); ) {
            MessageGroup member = (MessageGroup) i.next();
            if (member.keywordsContain(allianceID)) {
                foundCount++;
            }
        }

        System.out.println("***getMessageMemberCount() foundCount: " + foundCount);

        return foundCount;
    }

    /**
     * Static, so a single count advances across every instance and every call, and each selection
     * continues from where the previous one left off.
     */
    private static int rotationCounter;

    // picks a member by weighted rotation: members matching the alliance if any match,
    // otherwise members without keywords
    public MessageGroup selectMemberForAlliance(String coinFlipAllianceCode)
    {
        int allianceIDCount = getMemberCount(coinFlipAllianceCode);
        boolean hasAllianceID = (allianceIDCount > 0);

        Iterator i = members.iterator();

        int mark = 0;
        IntVector arr = new IntVector(10);
        Vector temp = new Vector(10);
        for (; i.hasNext(); ) {
            MessageGroup member = (MessageGroup) i.next();


            // Keeps a member only if it carries the code when any member does, or has no keywords
            // when none does; each kept member adds its sort order as its weight.
            if ((hasAllianceID && !member.keywordsContain(coinFlipAllianceCode)) || (!hasAllianceID && member.hasKeywords())) {
                continue;
            } else {
                mark += member.getSortOrder();
                temp.addElement(member);
                arr.add(member.getSortOrder());
                System.out.println("***addded messagememebrID: " + member.getId());
            }
        }
        // mark is the sum of the kept weights, which is also the length of the spread.
        if (mark == 0) return null; // could not find one.

         // The counter modulo mark picks a slot in the spread, and the slot's value indexes temp,
         // which holds the kept members in the same order as arr. Example: two kept members of
         // weight 1 give spread {1,0}, so counter values 0, 1, 2 choose the second, first, then
         // second member.
         return (MessageGroup) temp.elementAt(computeSpread(arr.getArray())[rotationCounter++ % mark]);
    }

    /**
     * Works in two phases: it collects the distinct IDs of sets with an enabled scheduled delivery
     * for the day type, then fetches each set's beans. If the JDBC phase throws, the trace is
     * printed, the resources are closed, and the second phase runs with whatever IDs were read
     * before the failure.
     */
    public  static Vector findMessageSetsForDayType(int dayType) throws Exception {
        System.out.println("***Send event driver type: " + dayType);


        IntVector messageSetIDV = new IntVector();

        Vector ret = new Vector();
        String strQuery = "select distinct ms.messagesetid from MessageSet ms, MessageScheduledDelivery md where "
                + "ms.messagesetid=md.messagesetid and md.daytype = ? and md.isenabled = 1";


        Connection conn = null;
        PreparedStatement pstmt=null;
        ResultSet rs = null;

        try {

            conn = ConnectionManager2.getConnection();
            pstmt = conn.prepareStatement(strQuery);
            pstmt.setInt(1, dayType);
            System.out.println("***Query to get all message set of this type: " + pstmt.toString());

            rs = pstmt.executeQuery();


            while (rs.next()) {
                int messageSetID = rs.getInt(1);
                messageSetIDV.add(messageSetID);
            }

            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
            // On success everything is released here and nulled, so the catch block does not close
            // it a second time if a later step throws.
            ConnectionManager2.releaseConnection(conn);
            conn = null;

        } catch (Throwable t) {
            t.printStackTrace();
            ConnectionManager2.closeQuietly(rs, pstmt, conn);

        }

        // One criteria bean is reused for every query; only its ID changes between them.
        MessageSetBean msb = new MessageSetBean();
        HibernateDAO dao = new MessageSetDAO();
        ListBean msbs = null;

        for (int i = 0; i < messageSetIDV.size(); i++) {
            System.out.println("***message set id: " + messageSetIDV.getInt(i));
            msb.setMessageSetId(messageSetIDV.getInt(i));

            msbs = (ListBean) dao.getNamedQueryList("messageSetByMessageSetID", msb);

            for (Iterator it = msbs.iterator(); it.hasNext(); ) {
                MessageSetBean rmsb = (MessageSetBean) it.next();
                ret.add(rmsb);

            }
        }
        return ret;
    }
}
