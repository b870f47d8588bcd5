/*
 * Builds one object of a given class from SAX events by reflection. A root element start creates a
 * new instance, and other elements are looked up in a name-to-field map. On each close, the
 * buffered text is written into that field. getReturnT returns the last instance built.
 */
package com.raltafen.xml.parse;

import com.raltafen.util.StringUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BaseHandler extends DefaultHandler {

	 protected Class c;
	 protected Object t;
	 protected String rootElement;
	 protected String curProperty;
	 protected HashMap<String,String> propertyMap;
	 protected StringBuffer sb;
	 

	 
	public 	BaseHandler(Class cla,HashMap<String,String> map,String rootElement)
	{
		
		c=cla;
		propertyMap=map;
		this.rootElement=rootElement;
		
	
		
	
	}
	public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
		 sb=new StringBuffer();
		if(localName.equals(rootElement))
		
		{
		  try {
			t=c.newInstance();
			
		} catch (Exception e) {
			
			
		}
		}
	else
	{
		// Elements missing from the map leave curProperty null, so their text is not stored.
		curProperty=propertyMap.get(localName) ;
	}

		
		
		
		
		
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		
		
		String value=new String(ch,start,length);
		sb.append(value);
		
	}
	
	public void endElement(String uri, String localName, String qName)
	        throws SAXException {
		try {
			if((!localName.equals(rootElement))&&(!StringUtils.isBlank(curProperty)))
			{

				// getField only finds public fields and the value is set as a String, so mapped
				// fields must be public String fields.
				Field f=t.getClass().getField(curProperty);
				
				f.set(t, StringUtils.stripEnd(sb.toString(), null));
				curProperty="";

				
			}
			
			
			
        
		} catch (Exception e) {
			
		}
}
	
	public Object  getReturnT()
	
	{
		
		return t;
		
	}
	
	
	

	

}
