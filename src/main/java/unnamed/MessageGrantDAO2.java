/*
 * Hibernate data access for message grant records. Insert, update and delete each make one save,
 * saveOrUpdate or delete call inside their own transaction on the inherited dbSession and commit
 * it. Any failure is handed, together with the transaction, to
 * HibernateSessionManager.rollbackTransaction. The read methods wrap query failures in a
 * WrappedException that carries a message key, and they return list results inside a
 * GenericListBean.
 */
package unnamed;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Transaction;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Expression;
import org.resilientefforts.beans.GenericListBean;
import org.resilientefforts.exceptions.WrappedException;
import org.resilientefforts.hibernate.HibernateDAO;
import org.resilientefforts.hibernate.HibernateSessionManager;

public class MessageGrantDAO2 extends HibernateDAO {
    private static Log log = LogFactory.getLog(MessageGrantDAO2.class);

    public Object doExecuteInsert(Object obj) throws WrappedException {
        Transaction tx = null;
        try {
            tx = dbSession.beginTransaction();
            // A ClassCastException from an argument of another type is caught and sent to
            // rollback, like a database error.
            dbSession.save((MessageGrantBean) obj);
            tx.commit();
        } catch (Exception ex) {
            HibernateSessionManager.rollbackTransaction(ex, tx);

        }
        // The argument itself is returned whether or not the commit succeeded.
        return obj;
    }

    public Object doExecuteUpdate(Object obj) throws WrappedException {

        Transaction tx = null;
        try {
            tx = dbSession.beginTransaction();
            dbSession.saveOrUpdate((MessageGrantBean) obj);
            tx.commit();
        } catch (Exception ex) {
            HibernateSessionManager.rollbackTransaction(ex, tx);

        }
        return obj;
    }

    public Object doExecuteDelete(Object obj) throws WrappedException {
        Transaction tx = null;
        try {
            tx = dbSession.beginTransaction();
            dbSession.delete((MessageGrantBean) obj);
            tx.commit();
        } catch (Exception ex) {
            HibernateSessionManager.rollbackTransaction(ex, tx);

        }
        return obj;
    }

    public Object doGetSingle(Object obj) throws WrappedException {
    	MessageGrantBean bean = null;
        try {
        		// Only the incoming bean's messageGrantID is used, as the lookup key. The result
        		// is the matching persisted row, or null when uniqueResult finds none.
        		bean = (MessageGrantBean) obj;

            bean = (MessageGrantBean) dbSession
                    .createCriteria(MessageGrantBean.class).add(
                            Expression.eq("messageGrantID",
                                    new Integer(
                                    		bean.getMessageGrantID()))).uniqueResult();
        } catch (Exception ex) {
            throw new WrappedException("DAO.ErrorGettingSingle", ex);
        }
        return bean;

    }

    public Object doGetList(Object obj) throws WrappedException {
    	GenericListBean listBean = null;
        try {
        		MessageGrantFilter filter = (MessageGrantFilter) obj;
            // This is a query by example on the filter. Properties that are zero, and by
            // Hibernate's default null, are left out, so only fields that are set narrow the
            // result.
            List list = dbSession.createCriteria(MessageGrantFilter.class).add(
            		Example.create(filter).excludeZeroes()).list();
            
            listBean = new GenericListBean(list);
        } catch (Exception ex) {
            throw new WrappedException("DAO.ErrorGettingList", ex);
        }

        return listBean;
    }

	@Override
	public Object doGetNamedQueryList(String queryName, Object otherParams)
			throws WrappedException {
    	GenericListBean listBean = null;

        try {
        	// otherParams is not used, and the named query runs with no parameters bound.
        	Query query = dbSession.getNamedQuery(queryName);
            List list = query.list();
            listBean = new GenericListBean(list);
        } catch (Exception ex) {
            throw new WrappedException("DAO.ErrorGettingList", ex);
        }

        return listBean;
	}

}
