// Stand-in for the in-house org.resilientefforts library (not served by any registry):
// the base of the Hibernate DAOs. The public DAO calls run the subclass's doXxx methods on
// dbSession, the calling thread's Hibernate session; the writes default to a plain
// save/update/delete in a transaction.
package org.resilientefforts.hibernate;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.resilientefforts.dataaccess.DAO;
import org.resilientefforts.exceptions.WrappedException;

public abstract class HibernateDAO implements DAO {
	protected Session dbSession;

	public HibernateDAO() {
		dbSession = HibernateSessionManager.getSession();
	}

	public Object executeInsert(Object bean) throws WrappedException {
		return doExecuteInsert(bean);
	}

	public Object executeUpdate(Object bean) throws WrappedException {
		return doExecuteUpdate(bean);
	}

	public Object executeDelete(Object bean) throws WrappedException {
		return doExecuteDelete(bean);
	}

	public Object getSingle(Object criteria) throws WrappedException {
		return doGetSingle(criteria);
	}

	public Object getList(Object criteria) throws WrappedException {
		return doGetList(criteria);
	}

	public Object getNamedQueryList(String queryName, Object criteria) throws WrappedException {
		return doGetNamedQueryList(queryName, criteria);
	}

	public Object doExecuteInsert(Object bean) throws WrappedException {
		Transaction tx = null;
		try {
			tx = dbSession.beginTransaction();
			dbSession.save(bean);
			tx.commit();
		} catch (Exception e) {
			HibernateSessionManager.rollbackTransaction(e, tx);
		}
		return bean;
	}

	public Object doExecuteUpdate(Object bean) throws WrappedException {
		Transaction tx = null;
		try {
			tx = dbSession.beginTransaction();
			dbSession.saveOrUpdate(bean);
			tx.commit();
		} catch (Exception e) {
			HibernateSessionManager.rollbackTransaction(e, tx);
		}
		return bean;
	}

	public Object doExecuteDelete(Object bean) throws WrappedException {
		Transaction tx = null;
		try {
			tx = dbSession.beginTransaction();
			dbSession.delete(bean);
			tx.commit();
		} catch (Exception e) {
			HibernateSessionManager.rollbackTransaction(e, tx);
		}
		return bean;
	}

	public abstract Object doGetSingle(Object criteria) throws WrappedException;

	public abstract Object doGetList(Object criteria) throws WrappedException;

	public abstract Object doGetNamedQueryList(String queryName, Object criteria) throws WrappedException;
}
