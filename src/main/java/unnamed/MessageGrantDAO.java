/*
 * Loads, saves and deletes MessageGrantBean records through the Hibernate session inherited from
 * HibernateDAO. The request helpers read the MessageGrantID parameter, build a bean holding only
 * that id, and pass it to the inherited getSingle. Each write runs in its own transaction on
 * dbSession and sends any failure to HibernateSessionManager.rollbackTransaction. Each read wraps
 * any failure in a WrappedException with a message key.
 */
package unnamed;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Transaction;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Expression;
import org.resilientefforts.beans.GenericListBean;
import org.resilientefforts.exceptions.WrappedException;
import org.resilientefforts.hibernate.HibernateDAO;
import org.resilientefforts.hibernate.HibernateSessionManager;

public class MessageGrantDAO extends HibernateDAO{
	private static Log log = LogFactory.getLog(MessageGrantDAO.class);
	
	public static final String MESSAGE_GRANT_ID_PARAM = "MessageGrantID";

	public MessageGrantDAO(){}
	
	//Convenience Method
	public static MessageGrantBean getMessageGrantBean(HttpServletRequest request){
		MessageGrantDAO dao = new MessageGrantDAO();
		return dao.loadMessageGrantBean(request);
	}
	
	/**
	 * A missing or non-numeric parameter raises NumberFormatException, which nothing here catches.
	 */
	public static int getMessageGrantId(HttpServletRequest request){
		String idParam = request.getParameter(MESSAGE_GRANT_ID_PARAM);		
		return Integer.parseInt(idParam);
	}

	/**
	 * Only WrappedException is caught, and it turns into a null return. A bad id parameter still
	 * escapes as NumberFormatException.
	 */
	public MessageGrantBean loadMessageGrantBean(HttpServletRequest request) {
		MessageGrantBean bean = null;

		try{						
			String idParam = request.getParameter(MESSAGE_GRANT_ID_PARAM);		
			int id = Integer.parseInt(idParam);
			System.out.println("***MessageGrantDAO.getMessageGrantBean() messageGrantID: " + id);
			
			// The probe bean carries just the id. The value returned is whatever getSingle yields,
			// not this probe.
			bean = new MessageGrantBean();
			bean.setMessageGrantID(id);			
			bean = (MessageGrantBean) getSingle(bean);
		}catch(WrappedException ex){
			bean = null;
			ex.printStackTrace();			
		}
		
		return bean;

	}
		
	public Object doExecuteInsert(Object dataBean) throws WrappedException {
		Transaction transaction = null;
		try {
			// Any exception goes to rollbackTransaction. The same dataBean is returned either way,
			// so the return value does not show whether the commit happened.
			transaction = dbSession.beginTransaction();
			MessageGrantBean grantBean = (MessageGrantBean) dataBean;
			dbSession.save(grantBean);			
			transaction.commit();
		} catch (Exception ex) {
			HibernateSessionManager.rollbackTransaction(ex, transaction);
		}
		
		return dataBean;
	}
	
	public Object doExecuteUpdate(Object dataBean) throws WrappedException {
		Transaction transaction = null;
		try {
			transaction = dbSession.beginTransaction();
			MessageGrantBean grantBean = (MessageGrantBean) dataBean;
			// saveOrUpdate inserts the bean when Hibernate sees it as transient, so this path also
			// accepts new records.
			dbSession.saveOrUpdate(grantBean);			
			transaction.commit();
		} catch (Exception ex) {
			HibernateSessionManager.rollbackTransaction(ex, transaction);
		}
		
		return dataBean;
	}
	
	public Object doExecuteDelete(Object dataBean) throws WrappedException {
		Transaction transaction = null;
		try {
			transaction = dbSession.beginTransaction();
			MessageGrantBean grantBean = (MessageGrantBean) dataBean;
			dbSession.delete(grantBean);			
			transaction.commit();
		} catch (Exception ex) {
			HibernateSessionManager.rollbackTransaction(ex, transaction);
		}
		
		return dataBean;
	}
	
	public Object doGetSingle(Object what) throws WrappedException {
		Object obj = null;
		
		try {
			MessageGrantBean msgGrantBean = (MessageGrantBean) what;
			Criteria criteria = dbSession.createCriteria(MessageGrantBean.class);
			// Matches on the id alone. uniqueResult gives null when no row matches and throws when
			// several do; that throw is wrapped below.
			criteria.add(Expression.eq("messageGrantID", new Integer(msgGrantBean.getMessageGrantID())));
			obj = (MessageGrantBean) criteria.uniqueResult();
		} catch (Exception ex) {
			throw new WrappedException ("DAO.ErrorGettingSingle", ex);
		}
		
		return obj;
	}
	
	public Object doGetList(Object what) throws WrappedException {
		Object obj = null;
		try {
			MessageGrantBean msgGrantBean = (MessageGrantBean) what;
			Criteria criteria = dbSession.createCriteria(MessageGrantBean.class);
			// Query by example turns the bean's property values into equality conditions and skips
			// nulls. Unset int fields are 0, not null, so they still filter.
			criteria.add(Example.create(msgGrantBean));
			List list = criteria.list();
			obj = new GenericListBean(list);
		} catch (Exception ex) {
			throw new WrappedException ("DAO.ErrorGettingList", ex);
		}
		
		return obj;
	}
	
	
	/**
	 * Runs the named query with the message set's id as its first parameter.
	 */
	public Object doGetNamedQueryList(String queryName, Object parameters) throws WrappedException {
		Object obj = null;
		try {
			Query query = dbSession.getNamedQuery(queryName);
			
			MessageSetBean msgSet = (MessageSetBean) parameters;
			// The named query must declare a positional parameter at index 0. Passing anything but
			// a MessageSetBean fails the cast, and that failure is wrapped below.
			query.setParameter(0,new Integer (msgSet.getMessageSetId()));			
			 
			List list = query.list();
			obj = new GenericListBean(list);
		} catch (Exception ex) {
			throw new WrappedException ("DAO.ErrorGettingList", ex);
		}
		
		return obj;
	}

}
