/*
 * Persists and queries ServerInfo records through the inherited Hibernate session dbSession. Each
 * of the three write methods casts its argument, runs one save, saveOrUpdate or delete inside its
 * own transaction, passes any failure to the session manager for rollback and returns the same
 * object. The read methods build a Criteria query or a named query from a ServerInfo used as a
 * template. They wrap lists in GenericListBean and turn failures into WrappedException.
 * runReleaseQueryDemo calls the DAO's getSingle and getNamedQueryList on one sample record and
 * logs the fields of what comes back.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Transaction;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Expression;
import org.resilientefforts.beans.GenericListBean;
import org.resilientefforts.beans.ListBean;
import org.resilientefforts.dataaccess.DAO;
import org.resilientefforts.datastructures.numeric.DateTime;
import org.resilientefforts.exceptions.WrappedException;
import org.resilientefforts.hibernate.HibernateDAO;
import org.resilientefforts.hibernate.HibernateSessionManager;

public class ReleaseDAO extends HibernateDAO
{
  /**
   * The class for the logger is loaded by name once and cached in daoClass, so a missing class
   * surfaces while this class initializes.
   */
  private static Log log = LogFactory.getLog(ReleaseDAO.daoClass == null? ReleaseDAO.daoClass = loadClass("unnamed.ReleaseDAO") : ReleaseDAO.daoClass);

  public ReleaseDAO() {
	
  }
  
  public Object doExecuteInsert(Object o)
    throws WrappedException
  {
    Transaction tx = null;
    try
    {
      // If beginTransaction itself fails, tx is still null when it is handed to
      // rollbackTransaction.
      tx = dbSession.beginTransaction();
      dbSession.save((ServerInfo)o);
      tx.commit();
    }
    catch (Exception e)
    {
      // The caller gets o back whether or not the commit worked, unless rollbackTransaction
      // throws.
      HibernateSessionManager.rollbackTransaction(e, tx);
    }
    return o;
  }
  
  public Object doExecuteUpdate(Object o)
    throws WrappedException
  {
    Transaction tx = null;
    try
    {
      tx = dbSession.beginTransaction();
      // saveOrUpdate inserts a transient object and updates a persistent or detached one, so this
      // path also accepts new records.
      dbSession.saveOrUpdate((ServerInfo)o);
      tx.commit();
    }
    catch (Exception e)
    {
      HibernateSessionManager.rollbackTransaction(e, tx);
    }
    return o;
  }
  
  public Object doExecuteDelete(Object o)
    throws WrappedException
  {
    Transaction tx = null;
    try
    {
      tx = dbSession.beginTransaction();
      dbSession.delete((ServerInfo)o);
      tx.commit();
    }
    catch (Exception e)
    {
      HibernateSessionManager.rollbackTransaction(e, tx);
    }
    return o;
  }
  
  public Object doGetSingle(Object o)
    throws WrappedException
  {
    Object theReleaseBean = null;
    try
    {
      ServerInfo crit = (ServerInfo) o;
      // Matches on two columns, releaseType from the title and version from the label.
      // uniqueResult gives null when no row matches and throws when several do, and that failure
      // is rethrown as WrappedException. beanClass is loaded on first use.
      theReleaseBean = (ServerInfo)
        dbSession.createCriteria(beanClass==null ? 
              beanClass = loadClass("unnamed.ServerInfo") : 
              beanClass).
        add(Expression.eq("releaseType", crit.getTitle())).
        add(Expression.eq("version", crit.getLabel())).
        uniqueResult();
    }
    catch (Exception e)
    {
      throw new WrappedException("DAO.ErrorGettingSingle", e);
    }
    return theReleaseBean;
  }
  
  public Object doGetList(Object o)
    throws WrappedException
  {
    Object theList = null;
    try
    {
       ServerInfo crit = (ServerInfo)o;
       // Example.create matches on the template's property values and skips null-valued ones by
       // default.
       List theList2 = dbSession.createCriteria(beanClass == null? 
                        beanClass = loadClass("unnamed.ServerInfo") : 
                        beanClass).add(
                                  Example.create(crit)).
                        list();
       theList = new GenericListBean(theList2);
    }
    catch (Exception e)
    {
      throw new WrappedException("DAO.ErrorGettingList", e);
    }
    return theList;
  }
  
  public Object doGetNamedQueryList(
                  String queryName,
                  Object crit)
    throws WrappedException
  {
    Object theList = null;
    try
    {
       ServerInfo crit2 = (ServerInfo)crit;
       // The named query must take two positional parameters, and both are bound to the title, so
       // the label and other fields of crit are not used.
       List theList2 = dbSession.getNamedQuery(queryName).
                                 setParameter(0,crit2.getTitle()).
                                 setParameter(1,crit2.getTitle()).
                                 list();
       theList = new GenericListBean(theList2);
    }
    catch (Exception e)
    {
      throw new WrappedException("DAO.ErrorGettingList", e);
    }
    return theList;
  }
  
  public static void runReleaseQueryDemo(String[] args)
  {
    try
    {
      DAO theDAO = new ReleaseDAO();
      ServerInfo releasebean = new ServerInfo();
      releasebean.setTitle("MioNetClient");
      releasebean.setLabel("1.6.7");
      releasebean.setName("/Releases/MioNetClient/install_MioNet_ver1_6_7.exe");
      releasebean.setDate(DateTime.getDateInFormat("2005-05-25 11:10:00", "yyyy-MM-dd HH:mm:ss"));
      releasebean = 
        (ServerInfo) theDAO.getSingle(
                                                 releasebean);
      log.info("Release Id = " + releasebean.getCount());
      log.info("Release Type = " + releasebean.getTitle());
      log.info("Version = " + releasebean.getLabel());
      log.info("File Path = " + releasebean.getName());
      log.info("Entered On = " + releasebean.getDate());
      
      ServerInfo releasecriteria = new ServerInfo();
      releasecriteria.setTitle("MioNetClient");
      // doGetNamedQueryList reads only the title of its criteria, so nothing else is set on
      // releasecriteria.
      ListBean list = (ListBean) theDAO.getNamedQueryList("LatestOfReleaseType",
                                                      releasecriteria);
      Iterator i = list.iterator();
      while (i.hasNext())
      {
        ServerInfo theReleaseBean = (ServerInfo) i.next();
        log.info("Release Id = " + theReleaseBean.getCount());
        log.info("Release Type = " + theReleaseBean.getTitle());
        log.info("Version = " + theReleaseBean.getLabel());
        log.info("File Path = " + theReleaseBean.getName());
        log.info("Entered On = " + theReleaseBean.getDate());
      }
    }
    catch (WrappedException e)
    {
      log.error(e);
    }
  }

  /**
   * Lazily filled caches for Class objects; beanClass is set by the first Criteria query that
   * finds it null.
   */
  public static Class daoClass;
  public static Class beanClass;

	/**
	 * Turns a ClassNotFoundException into NoClassDefFoundError with the original cause, then
	 * rethrows whatever was raised without wrapping it.
	 */
	public static Class loadClass(String s)
	 {
	        try {
	            Class class1;
	            try {
	                class1 = Class.forName(s);
	            }
	            catch(ClassNotFoundException _ex) {
	                throw (new NoClassDefFoundError()).initCause(_ex);
	            }
	            return class1;
	        }
	        catch(Throwable throwable) {
	            throw rethrowUnchecked(throwable);
	        }
	    }

	    /**
	     * The cast to the type variable T is erased at run time, so a checked Throwable passes
	     * through without being declared. The RuntimeException return type only lets callers write
	     * throw in front of the call.
	     */
	    private static <T extends java.lang.Throwable> RuntimeException rethrowUnchecked(Throwable throwable)
	            throws T {
	        throw (T)throwable;
	    }
  
}
