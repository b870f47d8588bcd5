/*
 * Parses XML streams into objects of a class the caller gives, using the generic BaseHandler and
 * BaseListHandler and one SAX parser made once in a static block. The caller's class, map of names
 * and root element name go straight into the handler. Any exception during parsing is printed and
 * yields null.
 */
package com.raltafen.xml;

import com.raltafen.xml.parse.BaseHandler;
import com.raltafen.xml.parse.BaseListHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 *SAX解析Xml
 */
public class SaxParserUtil {
	
	/**
	 * One parser shared by every call in the process. SAXParser instances are not meant for
	 * concurrent use, so calls from several threads at once would all use this single parser.
	 */
	private static SAXParser parser;
	static
	{
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();   
			factory.setNamespaceAware(true);
			// 禁止解析外部实体，不支持时忽略
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			parser = factory.newSAXParser();   
		} catch (ParserConfigurationException e) {
			e.printStackTrace();			
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析对象
	 * @param cla
	 * @param map
	 * @param rootElement
	 * @param in
	 * @return
	 */
	public static <T> T getParseObject(Class cla,HashMap<String , String> map,String rootElement,InputStream in)
	{
		BaseHandler baseHandler = new BaseHandler(cla, map, rootElement);
		try {
			parser.parse(in,baseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;// 解析失败, 调用方按失败处理
		}
		// The cast to T is unchecked, so a result of the wrong type only shows up as a
		// ClassCastException where the caller uses it.
		return (T) baseHandler.getReturnT();
	}
	
	/**
	 * 解析对象表
	 * @param cla
	 * @param map
	 * @param rootElement
	 * @param in
	 * @return
	 */
	public static <T> ArrayList<T> getParseListObject(Class cla,HashMap<String , String> map,String rootElement,InputStream in)
	{
		BaseListHandler baseListHandler = new BaseListHandler(cla, map, rootElement);
		try {
			parser.parse(in,baseListHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;// 解析失败, 调用方按失败处理
		}
		// The list cast is unchecked like the one above. The list comes from the handler's
		// getRetureListT, named as it stands.
		return (ArrayList<T>) baseListHandler.getRetureListT();
	}
	
}
