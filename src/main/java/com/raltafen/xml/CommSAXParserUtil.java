/*
 * Turns an XML response into a Feed by choosing a SAX handler from an integer id and running one
 * SAX parser over the input. Each getFeed call stores the id in handlerName and asks getSAXHandler
 * for a new handler that matches it. It then parses a stream or a string with the parser built in
 * the constructor and returns the Feed that handler built. The id and the handler are instance
 * fields reused by every call, so one instance serves one parse at a time. Any SAX or I/O error is
 * printed and turns into a null result.
 */
package com.raltafen.xml;

import com.raltafen.xml.model.Feed;
import com.raltafen.xml.parse.ADImageHandler;
import com.raltafen.xml.parse.CityHandler;
import com.raltafen.xml.parse.CollectHandler;
import com.raltafen.xml.parse.CommentListHandler;
import com.raltafen.xml.parse.CountyHandler;
import com.raltafen.xml.parse.GewaraSAXHandler;
import com.raltafen.xml.parse.LoginHandler;
import com.raltafen.xml.parse.MemberInfoHandler;
import com.raltafen.xml.parse.OpenDateHandler;
import com.raltafen.xml.parse.ReCommentHandler;
import com.raltafen.xml.parse.StatisticHandler;
import com.raltafen.xml.parse.SubWayHandler;
import com.raltafen.xml.parse.UpGradeHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML解析工具类 共用的XML解析方法
 */
public class CommSAXParserUtil {

	// 热映电影页面解析
	public static final int HOTMOVIEHANDLER = 1;
	// 电影详细页面解析
	public static final int MOVIEDETAILHANDLER = 2;
	// 广告图片解析
	public static final int ADIMAGEHANDLER = 3;
	// 首页广播解析
	public static final int STATISTICHANDLER = 4;
	// 城市列表解析处理器
	public static final int CITYHANDLER = 5;
	// 影评列表
	public static final int COMMENTLISTHANDLER = 6;
	// 影院列表
	public static final int CINEMAHANDLER = 7;
	// 区域列表
	public static final int COUNTYHANDLER = 8;
	// 未来电影列表
	public static final int FUTUREMOVIEHANDLER = 9;
	// 登陆页面信息页面
	public static final int LOGINHANDLER = 10;
	// 影院详细信息页面
	public static final int CINEMADETAILHANDLER = 11;
	// 当前上影的电影列表
	public static final int PLAYHANDLER = 12;
	// 上映日期列表信息
	public static final int OPENDATEHANDLER = 13;
	// 座位信息页面
	public static final int SEATINFOHANDLER = 14;
	// 影评回复列表
	public static final int RECOMMENTHANDLER = 15;

	// 提交订单处理
	public static final int TICKETORDERHANDLER = 16;

	// 用户收藏的电影列表
	public static final int MOVIEHANDLER = 17;

	// 用户收藏的影评列表
	public static final int COLLECTHANDLER = 18;

	// 粉丝列表
	public static final int FANSHANDLER = 19;

	// 优酷视频API
	public static final int YOUKUVIDEOHANDLER = 20;
	
	//升级
	public static final int UPGRADE  = 21;
	
	//支付方式
	public static final int PAYMETHODHANDLER = 22;
	
	//支付
		public static final int PAYHANDLER = 24;
	
	//优惠
	public static final int DISCOUNTHANDLER = 23;
	
	//支付卡
	public static final int PAYCARDHANDLER = 25;
	
	//使用卡
	public static final int USECARDHANDLER = 26;
	
	//取消支付卡
	public static final int CANCELPAYCARDHANDLER = 27;
	/**
	 * 余额支付处理
	 */
	public static final int BALANCEPAYHANDLER = 28;
	/**
	 * 个人信息页面
	 */
	public static final int MEMBERINFOHANDLER = 29;
	/**
	 * 银联支付返回结果处理
	 */
	public static final int UNIONPAYRESULTHANDLER = 30;
	/**
	 * 地铁出行路线
	 */
	public static final int SUBWAYHANDLER = 31;
	/**
	 * 取消优惠券
	 */
	public static final int CANCELDISCOUNTHANDLER = 32;
	// 表现层页面标志-快递取件
	public static final int EXPRESS_HANDLER = 1;
	
	private SAXParserFactory factory = null;
	/**
	 * Created once in the constructor and reused by every getFeed call. It stays null if the
	 * factory or parser cannot be created.
	 */
	private SAXParser parser = null;
	/**
	 * Set at the start of each getFeed call and read by getSAXHandler, then overwritten by the
	 * next call, so two calls running at once on the same instance would clash.
	 */
	private int handlerName;
	private GewaraSAXHandler handler;

	public CommSAXParserUtil() {
		// 初始化SAX解析工厂
		try {
			factory = SAXParserFactory.newInstance();
			// Set before the parser is made because factory settings apply only to parsers the
			// factory creates afterwards.
			factory.setNamespaceAware(true);
			// 禁止解析外部实体，不支持时忽略
			try {
				// A factory that does not know these features throws. The inner catch prints the
				// error and goes on, so a parser is still made, just without that setting.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			parser = factory.newSAXParser();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	public Feed getFeed(int theHandler, InputStream in) {

		handlerName = theHandler;
		// A new handler for each call, so the returned Feed holds only this document's data and
		// nothing left over from an earlier parse.
		handler = getSAXHandler();

		try {
			parser.parse(in, handler);
		} catch (SAXException e) {
			e.printStackTrace();
			return null;// 解析失败, 调用方按失败处理
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return handler.getFeed();
	}

	// 解析字符串形式的XML
	public Feed getFeed(int theHandler, String xml) {

		handlerName = theHandler;
		handler = getSAXHandler();

		// The string is wrapped in a reader-backed InputSource so the same parser can read text
		// already in memory, with no byte stream or charset decoding involved.
		StringReader reader = new StringReader(xml);
		InputSource source = new InputSource(reader);

		try {
			parser.parse(source, handler);
		} catch (SAXException e) {
			e.printStackTrace();
			return null;// 解析失败, 调用方按失败处理
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return handler.getFeed();
	}

	private GewaraSAXHandler getSAXHandler() {

		GewaraSAXHandler handler = null;

		// Only twelve ids have a case here: 3, 4, 5, 6, 8, 10, 13, 15, 18, 21, 29 and 31. Every
		// other constant above, such as HOTMOVIEHANDLER, PAYHANDLER or EXPRESS_HANDLER, falls to
		// default and leaves the handler null.
		switch (handlerName) {
		
		case ADIMAGEHANDLER:
			handler = new ADImageHandler();			
			break;
			
		case CITYHANDLER:			
			handler = new CityHandler();			
			break;
			
		case STATISTICHANDLER:
			handler = new StatisticHandler();
			break;
			
		case COUNTYHANDLER:			
			handler = new CountyHandler();			
			break;
			
		case LOGINHANDLER:			
			handler = new LoginHandler();		
			break;
			
		case UPGRADE:
			handler = new UpGradeHandler();
			break;
		case COMMENTLISTHANDLER:
			handler = new CommentListHandler();
			break;
			
		case RECOMMENTHANDLER:
			handler = new ReCommentHandler();
			break;
			
		case OPENDATEHANDLER:
			handler = new OpenDateHandler();
			break;	
			
		case COLLECTHANDLER:
			handler = new CollectHandler();
			break;
			
		case MEMBERINFOHANDLER:
			handler = new MemberInfoHandler();
			break;		
			
		case SUBWAYHANDLER:
			handler = new SubWayHandler();
			break;		
			
		default:
			break;
		}

		return handler;
	}


}
