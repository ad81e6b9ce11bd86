/*
 * Loads name/value pairs from the parameter elements of SystemParameters.xml, read from the
 * working directory, into a map held by a lazily created singleton. getInstance parses the file on
 * first use. An I/O or parse failure is only printed and leaves the map empty, so every lookup
 * then returns an empty string.
 */
package com.elderex.filemanager.server.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class SystemParameters {
	
	private final Map parameters = new HashMap();
	private static SystemParameters pars;

	public static SystemParameters getInstance(){
		if(pars==null){
			pars = new SystemParameters();
			try {
				pars.initXML();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JDOMException e) {
				e.printStackTrace();
			}
		}
		return pars;
	}
	
	/*
	 * 解析xml文件
	 */
	public void initXML() throws IOException, JDOMException{
		// Clearing first makes a repeated call reload the file rather than merge into old values.
		parameters.clear();
		
		String url = "SystemParameters.xml";
		SAXBuilder builder = new SAXBuilder();
		// External entities are turned off, so parsing never pulls in outside content that the
		// document refers to.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = builder.build(new File(url));
		Element root = doc.getRootElement();
		List global_variable = root.getChildren("parameter");
		Iterator i = global_variable.iterator();
		while(i.hasNext()){
			Element variable = (Element)i.next();
			String name = variable.getAttributeValue("name");
			String value = variable.getAttributeValue("value");
			parameters.put(name,value);
		}
	}
	
	public String getSystemParameter(String key){
		String value = "";
		if(parameters.containsKey(key)){			
			value = parameters.get(key).toString();		
		}
		return value;
	}
}
