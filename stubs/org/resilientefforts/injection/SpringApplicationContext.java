// Stand-in for the in-house org.resilientefforts library (not served by any registry):
// named beans from a Spring XML file on the class path, handed on to Spring's own context.
package org.resilientefforts.injection;

import java.util.HashMap;
import java.util.Map;

import org.resilientefforts.exceptions.WrappedException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SpringApplicationContext {
	private static final Map contexts = new HashMap();

	public static synchronized Object getBeanByName(String xmlFile, String beanName) throws WrappedException {
		try {
			ClassPathXmlApplicationContext context = (ClassPathXmlApplicationContext) contexts.get(xmlFile);
			if (context == null) {
				context = new ClassPathXmlApplicationContext(xmlFile);
				contexts.put(xmlFile, context);
			}
			return context.getBean(beanName);
		} catch (RuntimeException e) {
			throw new WrappedException("SpringApplicationContext.NoBean", e);
		}
	}
}
