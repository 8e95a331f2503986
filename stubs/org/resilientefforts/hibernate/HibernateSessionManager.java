// Stand-in for the in-house org.resilientefforts library (not served by any registry):
// one Hibernate 3 session per thread from hibernate.cfg.xml on the class path. System properties
// named hibernate.* (e.g. hibernate.connection.url) override the file's settings.
package org.resilientefforts.hibernate;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.resilientefforts.exceptions.WrappedException;

public class HibernateSessionManager {
	private static final Log log = LogFactory.getLog(HibernateSessionManager.class);
	private static SessionFactory factory;
	private static final ThreadLocal sessions = new ThreadLocal();

	public static synchronized SessionFactory getSessionFactory() {
		if (factory == null) {
			Configuration cfg = new Configuration().configure();
			for (Map.Entry e : System.getProperties().entrySet()) {
				String key = String.valueOf(e.getKey());
				if (key.startsWith("hibernate.")) {
					cfg.setProperty(key, String.valueOf(e.getValue()));
				}
			}
			factory = cfg.buildSessionFactory();
		}
		return factory;
	}

	/** The open session of the calling thread, opened on first use. */
	public static Session getSession() {
		Session session = (Session) sessions.get();
		if (session == null || !session.isOpen()) {
			session = getSessionFactory().openSession();
			sessions.set(session);
		}
		return session;
	}

	public static void closeSession() {
		Session session = (Session) sessions.get();
		sessions.set(null);
		if (session != null && session.isOpen()) {
			session.close();
		}
	}

	/** Rolls back after a failed write and logs the failure; a failing rollback is thrown. */
	public static void rollbackTransaction(Exception cause, Transaction transaction) throws WrappedException {
		log.error("transaction failed", cause);
		try {
			if (transaction != null && transaction.isActive()) {
				transaction.rollback();
			}
		} catch (RuntimeException e) {
			throw new WrappedException("DAO.ErrorRollingBack", e);
		} finally {
			Session session = (Session) sessions.get();
			if (session != null) {
				session.clear();
			}
		}
	}
}
