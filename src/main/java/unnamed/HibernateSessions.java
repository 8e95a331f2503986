package unnamed;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.resilientefforts.hibernate.HibernateSessionManager;

/**
 * Sessions of their own for batch jobs: a read session, and a write session whose transaction
 * is committed when it is closed.
 */
public class HibernateSessions {

	public static Session openReadSession() {
		return HibernateSessionManager.getSessionFactory().openSession();
	}

	public static Session openWriteSession() {
		Session s = HibernateSessionManager.getSessionFactory().openSession();
		s.beginTransaction();
		return s;
	}

	public static void closeSession(Session s) {
		if (s == null || !s.isOpen()) return;
		try {
			Transaction tx = s.getTransaction();
			if (tx != null && tx.isActive()) tx.commit();
		} finally {
			s.close();
		}
	}
}
