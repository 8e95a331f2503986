/*
 * Hibernate data access for MessageSetBean. The request helpers read the MessageSetID parameter
 * and look the set up by id. The overridden do* hooks run each insert, update or delete in its own
 * transaction on the inherited dbSession, and build criteria or named-query lookups for reads.
 * Read failures are wrapped in WrappedException with a DAO message key, and write failures go to
 * HibernateSessionManager.rollbackTransaction. The static print and smoke-test methods exercise
 * the getList, getSingle and executeInsert calls inherited from the base class.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Transaction;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Expression;
import org.resilientefforts.beans.GenericListBean;
import org.resilientefforts.beans.ListBean;
import org.resilientefforts.dataaccess.DAO;
import org.resilientefforts.exceptions.WrappedException;
import org.resilientefforts.hibernate.HibernateDAO;
import org.resilientefforts.hibernate.HibernateSessionManager;

public class MessageSetDAO extends HibernateDAO {

	private static Log log = LogFactory.getLog(MessageSetDAO.class);
	public static final String MESSAGE_SET_ID_PARAM = "MessageSetID";

	public static MessageSetBean getMessageSet(HttpServletRequest request) {
		return new MessageSetDAO().loadMessageSet(request);
	}

	/**
	 * Throws NumberFormatException when the parameter is missing or not numeric, because nothing
	 * is caught here.
	 */
	public static int getMessageSetId(HttpServletRequest request) {
		return Integer.parseInt(request.getParameter(MESSAGE_SET_ID_PARAM));
	}

	/**
	 * Builds a filter bean that holds only the id and passes it to getSingle. A missing or
	 * non-numeric parameter still throws NumberFormatException out of this method. Only a
	 * WrappedException from the lookup is caught and printed, and it turns into a null result.
	 */
	public MessageSetBean loadMessageSet(HttpServletRequest request) {
		MessageSetBean messageSet = null;
		try {
			int messageSetId = Integer.parseInt(request.getParameter(MESSAGE_SET_ID_PARAM));
			MessageSetBean filter = new MessageSetBean();
			filter.setMessageSetId(messageSetId);
			messageSet = (MessageSetBean) getSingle(filter);
		} catch (WrappedException e) {
			e.printStackTrace();
		}
		return messageSet;
	}

	@Override
	public Object doExecuteInsert(Object object) throws WrappedException {
		// Starts as null, so the rollback helper receives null when beginTransaction itself fails.
		Transaction transaction = null;
		try {
			transaction = dbSession.beginTransaction();
			dbSession.save((MessageSetBean) object);
			transaction.commit();
		} catch (Exception e) {
			HibernateSessionManager.rollbackTransaction(e, transaction);
		}
		// Returns the argument as given, whether the commit succeeded or the rollback path ran;
		// the update and delete hooks behave the same way.
		return object;
	}

	@Override
	public Object doExecuteUpdate(Object object) throws WrappedException {
		Transaction transaction = null;
		try {
			transaction = dbSession.beginTransaction();
			dbSession.saveOrUpdate((MessageSetBean) object);
			transaction.commit();
		} catch (Exception e) {
			HibernateSessionManager.rollbackTransaction(e, transaction);
		}
		return object;
	}

	@Override
	public Object doExecuteDelete(Object object) throws WrappedException {
		Transaction transaction = null;
		try {
			transaction = dbSession.beginTransaction();
			dbSession.delete((MessageSetBean) object);
			transaction.commit();
		} catch (Exception e) {
			HibernateSessionManager.rollbackTransaction(e, transaction);
		}
		return object;
	}

	@Override
	public Object doGetSingle(Object object) throws WrappedException {
		Object returnObject = null;
		try {
			MessageSetBean messageSet = (MessageSetBean) object;
			// Matches on messageSetId alone. uniqueResult gives null when no row matches and
			// throws when more than one does, and that exception is wrapped here.
			returnObject = (MessageSetBean) dbSession.createCriteria(MessageSetBean.class).add(Expression.eq("messageSetId", new Integer(messageSet.getMessageSetId()))).uniqueResult();
		} catch (Exception e) {
			throw new WrappedException("DAO.ErrorGettingSingle", e);
		}
		return returnObject;
	}

	@Override
	public Object doGetList(Object object) throws WrappedException {
		Object returnObject = null;
		try {
			MessageSetBean messageSet = (MessageSetBean) object;
			// Example.create turns the bean's property values into equality conditions; Hibernate
			// leaves out the identifier and, by default, any null-valued property.
			List messageSets = dbSession.createCriteria(MessageSetBean.class).add(Example.create(messageSet)).list();
			returnObject = new GenericListBean(messageSets);
		} catch (Exception e) {
			throw new WrappedException("DAO.ErrorGettingList", e);
		}
		return returnObject;
	}

	@Override
	public Object doGetNamedQueryList(String queryName, Object object) throws WrappedException {
		Object returnObject = null;
		try {
			MessageSetBean messageSet = (MessageSetBean) object;
			Query query = dbSession.getNamedQuery(queryName);
			// Only this query name gets the id bound to its first positional parameter; any other
			// named query runs with no parameters set.
			if (queryName.equals("messageSetByMessageSetID")) {
				query.setInteger(0, messageSet.getMessageSetId());
			}
			List messageSets = query.list();
			returnObject = new GenericListBean(messageSets);
		} catch (Exception e) {
			throw new WrappedException("DAO.ErrorGettingList", e);
		}
		return returnObject;
	}

	public static void printMessageSets(String[] args) {
		try {
			MessageSetDAO dao = new MessageSetDAO();
			ListBean list = (ListBean) dao.getList(new MessageSetBean());

			for (Iterator i = list.iterator(); i.hasNext();) {
				MessageSetBean messageSet = (MessageSetBean) i.next();
				System.out.println("ID: " + messageSet.getMessageSetId());
			}

		} catch (Exception e) {
			System.out.println("" + e);
			e.printStackTrace(System.out);
		}
	}

	public static void runSmokeTest(String[] args) {
		try {
			DAO dao = new MessageSetDAO();
			MessageSetBean messageSet = new MessageSetBean();
			messageSet.setWeight(0);
			messageSet.setName("");
			messageSet.setCode("Greeble2");
			dao.executeInsert(messageSet);

			// Reloads the row with id 1 rather than any id produced by the insert, and replaces
			// the local bean with the result.
			messageSet.setMessageSetId(1);
			messageSet = (MessageSetBean) dao.getSingle(messageSet);

			log.info("Message Set ID = " + messageSet.getMessageSetId());
			log.info("Message Type = " + messageSet.getWeight());
			log.info("User Where Clause = " + messageSet.getName());

			ListBean list = (ListBean) dao.getList(new MessageSetBean());

			for (Iterator i = list.iterator(); i.hasNext();) {
				messageSet = (MessageSetBean) i.next();
				log.info("Message Set ID = " + messageSet.getMessageSetId());
				log.info("Message Type = " + messageSet.getWeight());
				log.info("User Where Clause = " + messageSet.getName());
			}

		} catch (WrappedException e) {
			log.error(e);
		}
	}
}
