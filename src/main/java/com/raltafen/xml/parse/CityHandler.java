/*
 * Parses a city list into a CityFeed with a small state machine. startElement records which field
 * element is open, characters buffers its text, and endElement stores the stripped text on the
 * current City. Province names are kept separately and copied onto each city as it closes.
 */
package com.raltafen.xml.parse;

import com.raltafen.util.StringUtils;
import com.raltafen.xml.model.City;
import com.raltafen.xml.model.CityFeed;
import com.raltafen.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CityHandler extends GewaraSAXHandler {
	
	private CityFeed mCityFeed;
    private City mCity;
    private StringBuffer sb;
    /**
     * 0 means no field is open; the other values pick the City field to fill.
     */
    private int curState=0;
	private final int CITY_PROVINCENAME = 3;
	private final int CITY_CITYCODE = 4;
	private final int CITY_CITYNAME = 5;
	private final int CITY_SHORTNAME = 6;
	private String provincename;
    
	@Override
	public Feed getFeed() {
		return mCityFeed;
	}
	
	@Override
    public void startDocument() throws SAXException {
        mCity = new City();
        mCityFeed = new CityFeed();
    }
	
	public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
		sb = new StringBuffer();
		if("provincename" .equals(localName))
		{
			curState=CITY_PROVINCENAME;
		}
		else if("city".equals(localName))
		{
			mCity = new City();
		}
		else  if("cityname".equals(localName))
		{
			curState=CITY_CITYNAME;
		}
		 else if("citycode".equals(localName))
		{
			curState=CITY_CITYCODE;
		}
		 else if("shortname".equals(localName))
		{
			curState=CITY_SHORTNAME;
		}
		
		else
			curState=0;
        
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException {
		String s = new String(ch, start, length);
        sb.append(s);
	}
	
	public void endElement(String uri, String localName, String qName)
	        throws SAXException {
		
		// A closing city returns before the switch, so its own buffered text is never stored as a
		// field.
		if("city".equals(localName))
		{
			mCity.provincename=provincename;
			mCityFeed.addItem(mCity);
			return;
		}
		switch(curState) {
		case CITY_PROVINCENAME:
			// Held here rather than written to mCity: a provincename followed by two city elements
			// gives both cities that same province, until another provincename closes.
			provincename = StringUtils.trimAllWhitespace(sb.toString());
			
			break;
		case CITY_CITYCODE:
			mCity.citycode = StringUtils.trimAllWhitespace(sb.toString());
			break;
		case CITY_CITYNAME:
			mCity.cityname=StringUtils.trimAllWhitespace(sb.toString());
			break;
		case CITY_SHORTNAME:
			mCity.shortname=StringUtils.trimAllWhitespace(sb.toString());
			break;		
		default:
			curState =0;
			break;
		}
	      
	}

}
