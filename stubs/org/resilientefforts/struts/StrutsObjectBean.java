// Stand-in for the in-house org.resilientefforts library (not served by any registry):
// the base of the web-form beans; its XML form comes from GenericObjectBean.
package org.resilientefforts.struts;

import org.resilientefforts.beans.GenericObjectBean;

public class StrutsObjectBean extends GenericObjectBean {
}
