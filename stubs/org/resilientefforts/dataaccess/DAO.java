// Stand-in for the in-house org.resilientefforts library (not served by any registry):
// data access by example beans.
package org.resilientefforts.dataaccess;

import org.resilientefforts.exceptions.WrappedException;

public interface DAO {
	Object executeInsert(Object bean) throws WrappedException;

	Object executeUpdate(Object bean) throws WrappedException;

	Object executeDelete(Object bean) throws WrappedException;

	Object getSingle(Object criteria) throws WrappedException;

	Object getList(Object criteria) throws WrappedException;

	Object getNamedQueryList(String queryName, Object criteria) throws WrappedException;
}
