/*
 * Collects one reflectively built object per root element into a list. startDocument creates the
 * list, each root close appends the current instance, and field elements are filled as in the
 * parent handler.
 */
package com.raltafen.xml.parse;

import com.raltafen.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.SAXException;

public class BaseListHandler extends BaseHandler {
	
	 private ArrayList  list;
	 public BaseListHandler(Class cla,HashMap<String,String> map,String rootElement)
	{

		  super(cla,map,rootElement);
		
	}
	 
	 public void startDocument() throws SAXException
	  {

		list=new ArrayList();

	
	}

	 public void endElement(String uri, String localName, String qName)
     throws SAXException {
		 
	try {
			if(localName.equals(rootElement))
		{

			list.add(t);
		}
		
		else  if((!StringUtils.isBlank(curProperty)))
		{

			Field f=t.getClass().getField(curProperty);
			
			f.set(t, StringUtils.stripEnd(sb.toString(), null));
			curProperty="";

			
		}
		
		
		
     
	} catch (Exception e) {
		e.printStackTrace();
	}
}
	 
	 /**
	  * Returns null before any document has been parsed, since the list is created in
	  * startDocument.
	  */
	 public List getRetureListT()
	 
	{
	 return list;	
	}	

}
