/*
 * Lazily builds a Spring context from the file-system path applicationContext.xml on the first
 * call and reuses it afterwards. getBean looks up beans by name in that shared context.
 */
package com.elderex.filemanager.server.util;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class FMBeanFactory {
	private static ApplicationContext context;

	public static ApplicationContext newInstance() {

		if (context == null)
			context = new FileSystemXmlApplicationContext(
				"applicationContext.xml");
		return context;
	}
	
	public static Object getBean(String beanName)
	{
		BeanFactory factory = newInstance();
		return factory.getBean(beanName);
	}
}
