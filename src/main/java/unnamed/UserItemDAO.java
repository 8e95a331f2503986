package unnamed;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Expression;
import org.resilientefforts.beans.GenericListBean;
import org.resilientefforts.exceptions.WrappedException;
import org.resilientefforts.hibernate.HibernateDAO;

public class UserItemDAO extends HibernateDAO {


    // Get the logger
    private static Log log = LogFactory.getLog(loadClass("unnamed.UserItemDAO"));
    /**
     * Loaded on first use and then reused. Concurrent first calls may each load the class, and
     * both store the same Class.
     */
    private static Class properUserItemClass = null;

    /**
     * Gets a single object
     *
     * @param criteria - the bean containing parameters to retrieve the item
     * @return The object that was found
     * @throws org.resilientefforts.exceptions.WrappedException
     */
    public Object doGetSingle(Object criteria) throws WrappedException {
        UserItemBean cb = null;
        try {
            UserItemBean b = (UserItemBean) criteria;
            // Matches only on userItemID. uniqueResult fails if more than one row matches, and
            // returns null if none do; either case is wrapped.
            cb = (UserItemBean) dbSession.createCriteria(properUserItemClass == null ? properUserItemClass = loadClass("unnamed.UserItemBean") : properUserItemClass)
                    .add(Expression.eq("userItemID", b.getUserItemId())).uniqueResult();

        } catch (Exception ex) {
            throw (new WrappedException("DAO.ErrorGettingSingle", ex));
        }

        // Return the UserItem
        return (cb);

    }


    /**
     * Gets a List of items
     *
     * @param criteria - the bean containing parameters to retrieve the item
     * @return The List of items that match the criteria
     * @throws org.resilientefforts.exceptions.WrappedException
     */
    public Object doGetList(Object criteria) throws WrappedException {
        List list = null;

        try {
            UserItemBean b = (UserItemBean) criteria;

            // Example.create builds the query from the bean's property values. Hibernate leaves
            // null properties out of the match by default.
            list = dbSession.createCriteria(properUserItemClass == null ? properUserItemClass = loadClass("unnamed.UserItemBean") : properUserItemClass)
                    .add(Example.create(b))
                    .list();

        } catch (Exception ex) {
            throw (new WrappedException("DAO.ErrorGettingList", ex));
        }

        // Return the aggregated List
        return (new GenericListBean(list));

    }


    /**
     * Runs a named query
     *
     * @param queryName - the name of the query to run
     * @param criteria - the bean containing parameters to retrieve the item
     * @return The List of items that match the criteria
     * @throws org.resilientefforts.exceptions.WrappedException
     */
    public Object doGetNamedQueryList(String queryName, Object criteria) throws WrappedException {
        List list = null;

        try {
            UserItemBean b = (UserItemBean) criteria;
            Query query = dbSession.getNamedQuery(queryName);
            // Only this query name gets a bound parameter. Other named queries run with no
            // parameters set.
            if (queryName.equals("UserItemFromCanId")) {
                query.setInteger(0, b.getCanId());
            }

            list = query.list();

        } catch (Exception ex) {
            throw (new WrappedException("DAO.ErrorGettingList", ex));
        }

        // Return the aggregated List
        return (new GenericListBean(list));

    }

    /**
     * Turns the checked ClassNotFoundException into an error, keeping the cause, so this can be
     * used in static initializers.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
