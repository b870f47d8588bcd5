/*
 * Holds the endpoint addresses the client calls, as public static final strings with no methods
 * and no state. Most are built by joining DOMAIN with a path: movie, cinema, comment, login,
 * member and payment calls sit under /api/mobile, seat and ticket-order calls under /api/order,
 * bar calls under /api/bar, and bar activity, picture and member calls under /api/common. A few
 * use other bases: the video detail address and SERVICE are full strings, and the payment callback
 * is built on ALIPAY_DOMAIN. Some names give the same address, such as BAR_ACT_SIGN_URL and
 * SIGN_MEMBER. ACTIVITYLIST_URL and BAR_ACT_LIST_URL differ only in the /api/mobile versus
 * /api/common segment.
 */
package com.raltafen.xml;

/**
 * Only static constants live here and nothing reads or writes instance state, so callers use the
 * fields directly and never need an instance.
 */
public class ApiContants {

	/**
	 * Base for nearly every endpoint below. The joined strings are compile-time constants, so Java
	 * copies their values into each class that reads them. After changing this base, every such
	 * class must be recompiled, not just this one.
	 */
	public static final String DOMAIN = "https://api.ticketapp.example";
	
	/**
	 * 优酷视频接口地址
	 */
	public static final String YOUKU_VIDEO_URL = "http://api.3g.youku.com/openapi-wireless/getVideoDetail";
	
	/**
	 * 升级信息接口
	 */
	public static final String APP_UPGRADE = DOMAIN + "/api/mobile/upGrade.xhtml";

	/**
	 * 电影模块接口
	 */
	
	/**
	 * 意见反馈接口
	 */
	public static final String SEND_COMPLAIN_URL = DOMAIN + "/api/mobile/addComplain.xhtml";
	
	/**
	 * 热映电影列表接口
	 */
	public static final String CUR_HOT_MOVIES = DOMAIN + "/api/mobile/getCurHotMovies.xhtml";
	
	/**
	 * 未来电影列表接口
	 */
	public static final String FUTUREMOVIE_LIST = DOMAIN + "/api/mobile/futureMovieList.xhtml";
	
	/**
	 * 电影详细页面接口
	 */
	public static final String MOVIE_DETAIL = DOMAIN + "/api/mobile/movieDetail.xhtml";
	
	/**
	 * 电影对应上映的影院列表接口
	 */
	public static final String PLAY_MOVIE = DOMAIN + "/api/mobile/curMpiList.xhtml";
	
	/**
	 * 上映日期
	 */
	public static final String OPENDATE_LIST = DOMAIN + "/api/mobile/openDateList.xhtml";
	
	/**
	 * 影迷影评列表接口
	 */
	public static final String COMMENT_LIST = DOMAIN + "/api/mobile/commentList.xhtml";

	/**
	 * 影评接口
	 */
	public static final String COMMENT_URL = DOMAIN + "/api/mobile/comment.xhtml";
	
	/**
	 * 影院列表接口
	 */
	public static final String CINEMAS_LIST = DOMAIN + "/api/mobile/cinemaList.xhtml";

	/**
	 * 影院详细信息接口
	 */
	public static final String CINEMA_DETAIL = DOMAIN + "/api/mobile/cinemaDetail.xhtml";		
	
	/**
	 * 影院上映的影片列表
	 */
	public static final String CINEMA_PLAY = DOMAIN + "/api/mobile/getMovieByCinemaId.xhtml";
	
	/**
	 * 同场所影评接口
	 */
	public static final String SAME_VENUE_URL = DOMAIN + "/api/mobile/placeCommentList.xhtml";

	/**
	 * 活动列表
	 */
	public static final String ACTIVITYLIST_URL = DOMAIN + "/api/mobile/activityList.xhtml";

	/**
	 * 活动详情
	 */
	public static final String ACTIVITY_DETAIL_URL = DOMAIN + "/api/mobile/activityDetail.xhtml";
	
	/**
	 * 登陆模块接口
	 */
	/**
	 * 手机应用模块登陆
	 */
	public static final String LOGIN = DOMAIN + "/api/mobile/login.xhtml";

	/**
	 * 注册模块
	 */
	public static final String SIGN = DOMAIN + "/api/mobile/savereg.xhtml";
	/**
	 * Has no Javadoc. Despite the name, it joins DOMAIN with the loginImg path, on the same
	 * /api/mobile base as LOGIN above.
	 */
	public static final String AD_IMAGE_URL = DOMAIN + "/api/mobile/loginImg.xhtml";

	/**
	 * The city, county and subway list addresses below share the /api/mobile base and carry no
	 * Javadoc.
	 */
	public static final String CITY_LIST_URL = DOMAIN + "/api/mobile/getUsableCitys.xhtml";
	public static final String COUNTY_LIST_URL = DOMAIN + "/api/mobile/county.xhtml";
	public static final String SUBWAY_URL = DOMAIN + "/api/mobile/subwayList.xhtml";
	
	/**
	 * A full address on a host of its own, not joined to DOMAIN, so changing DOMAIN leaves it
	 * unchanged.
	 */
	public static final String SERVICE = "https://m.ticketapp.example/service.xhtml";
	
	/**
	 * Built on DOMAIN like the others, under the phoneIndexAdvert path, and has no Javadoc.
	 */
	public static final String PHONE_ADVERT_URL = DOMAIN + "/api/mobile/phoneIndexAdvert.xhtml";
	
	
	/**
	 * 用户相关接口 
	 */
	/**
	 * 用户附近的人
	 */
	public static final String NEAR_USER_URL = DOMAIN + "/api/mobile/nearUserList.xhtml";

	/**
	 * 发送影评
	 */
	public static final String SEND_WALA = DOMAIN + "/api/mobile/commentAdd.xhtml";

	/**
	 * 信息 - 我的影评
	 */
	public static final String USER_COMMENT_LIST = DOMAIN + "/api/mobile/userCommentList.xhtml";

	/**
	 * 信息 - 附近影评
	 */
	public static final String NEAR_USER_COMMENT_LIST = DOMAIN + "/api/mobile/nearUserCommentList.xhtml";

	/**
	 * 发送回评
	 */
	public static final String SEND_RECOMMENT = DOMAIN + "/api/mobile/reCommentAdd.xhtml";
	
	/**
	 * 收藏接口
	 */
	
	/**
	 * 用户收藏接口
	 */
	public static final String ADD_COLLECTION = DOMAIN + "/api/mobile/addCollection.xhtml";
	/**
	 * 信息-我的粉丝
	 */
	public static final String MY_FANS_URL = DOMAIN + "/api/mobile/fansList.xhtml";

	/**
	 * 其他应用列表
	 */
	public static final String COMMON_MORE_APPLIST = DOMAIN + "/api/common/otherAppList.xhtml";
	
	/**
	 * 信息-回复
	 */
	public static final String RE_COMMENTS_URL = DOMAIN + "/api/mobile/reCommentList.xhtml";

	/**
	 * 取消收藏
	 */
	public static final String DEL_COLLECTION = DOMAIN + "/api/mobile/collectDel.xhtml";
	/**
	 * 个人信息
	 */
	public static final String MEMBER_INFO = DOMAIN + "/api/mobile/memberInfo.xhtml";

	/**
	 * 信息 模块
	 */
	/**
	 * 修改个人信息
	 */
	public static final String UPDATE_MOBILE_URL = DOMAIN + "/api/mobile/saveMemberInfo.xhtml";

	/**
	 * 信息 - 我的收藏
	 */
	public static final String MY_COLLECT_URL = DOMAIN + "/api/mobile/collectList.xhtml";

	/**
	 * 信息 - 收藏的影评
	 */
	public static final String MY_COLLECT_WALA = DOMAIN + "/api/mobile/collectCommentList.xhtml";
	
	/**
	 * 信息 - 评论我的
	 */
	public static final String ME_COMMENT_LIST = DOMAIN + "/api/mobile/mentionMe.xhtml";
	/**
	 * 信息 - 收件箱评论列表
	 */
	public static final String RECEIVE_COMMENT_LIST = DOMAIN + "/api/mobile/receiveCommentList.xhtml";

	/**
	 * Has no Javadoc and sits between the message group and the payment group. It joins DOMAIN
	 * with the insOpenCount path.
	 */
	public static final String INS_OPEN_COUNT = DOMAIN + "/api/mobile/insOpenCount.xhtml";
	/**
	 * 支付模块
	 */
	/**
	 * 获取订单详细列表
	 */
	public static final String ORDERLIST_URL = DOMAIN + "/api/mobile/orderList.xhtml";
	/**
	 * 取消订单
	 */
	public static final String CANCEL_ORDER_URL = DOMAIN + "/api/mobile/cancelOrder.xhtml";
	/**
	 * 取消优惠劵
	 */
	public static final String CANCEL_DISCOUNT_URL = DOMAIN + "/api/mobile/cancelDiscount.xhtml";

	/**
	 * 优惠信息列表
	 */
	public static final String DISCOUNT_URL = DOMAIN + "/api/mobile/getDiscountList.xhtml";
	/**
	 * 获取支付方式
	 */
	public static final String PAY_METHOD_URL = DOMAIN + "/api/mobile/showPayMethodList.xhtml";

	/**
	 * 调用第三方支付接口
	 */
	public static final String PAY_URL = DOMAIN + "/api/mobile/selectPayMethod.xhtml";
	
	/**
	 * A second base, used in this class only by ALIPAY_NOTIFY_URL. Changing it moves that callback
	 * address and none of the DOMAIN-based endpoints, and changing DOMAIN leaves the callback
	 * where it is.
	 */
	public static final String ALIPAY_DOMAIN = "https://manage.ticketapp.example";

	/**
	 * 第三方支付回调URL
	 */
	public static final String ALIPAY_NOTIFY_URL = ALIPAY_DOMAIN
			+ "/pay/alipaySmartMobileNotify.xhtml";
	
	/**
	 * 获取用户的支付卡数据
	 */
	public static final String PAY_CARD_URL = DOMAIN + "/api/mobile/memberPayCardList.xhtml";

	/**
	 * 卡列表
	 */
	public static final String CARD_URL = DOMAIN + "/api/mobile/cardList.xhtml";

	/**
	 * 获取座位信息
	 */
	public static final String SEAT_INFO_URL = DOMAIN + "/api/order/opiSeatInfo.xhtml";

	/**
	 * 提交订单
	 */
	public static final String TICKET_ORDER_URL = DOMAIN + "/api/order/addTicketOrder.xhtml";
	/**
	 * 激活卡
	 */
	public static final String USE_CARD_URL = DOMAIN + "/api/mobile/useCard.xhtml";
	/**
	 * 绑定卡信息
	 */
	public static final String BIND_CARD_URL = DOMAIN + "/api/mobile/bindCardInfo.xhtml";

	/**
	 * 手机解绑卡
	 */
	public static final String CANCEL_PAY_CARD_URL = DOMAIN + "/api/mobile/cancelPayCard.xhtml";
	
	/**
	 * 确认余额支付
	 */
	public static final String CONFIRM_BALANCE_PAY_URL = DOMAIN + "/api/mobile/confirmBalancePay.xhtml";
	
	/**
	 * 确认卡支付
	 */
	public static final String CONFIRM_CARD_PAY_URL = DOMAIN + "/api/mobile/confirmCardPay.xhtml";
	
	/**
	 * 添加用户设备对应token
	 */
	public static final String ADD_DEVICE_TOKEN = DOMAIN + "/api/mobile/addDeviceToken.xhtml";
	
	/**
	 * 逛吧接口
	 */
	/**
	 * 逛吧首页列表
	 */
	public static final String BAR_LIST = DOMAIN + "/api/bar/barList.xhtml";
	
	/**
	 * 逛吧类型选择列表
	 */
	public static final String BAR_TYPES = DOMAIN + "/api/bar/barLabelList.xhtml";
	
	/**
	 * 逛吧详细
	 */
	public static final String BAR_DETAIL = DOMAIN + "/api/bar/barDetail.xhtml";
	
	/**
	 * 逛吧已经喜欢的列表
	 */
	public static final String LOVE_BAR_LIST = DOMAIN + "/api/bar/interestBarList.xhtml";
	/*
	 * 逛吧活动相关
	 */
	/**
	 * 逛吧活动列表
	 */
	public static final String BAR_ACT_LIST_URL = DOMAIN + "/api/common/activityList.xhtml";

	/**
	 * 逛吧活动详情
	 */
	public static final String BAR_ACT_DETAIL_URL = DOMAIN + "/api/common/activityDetail.xhtml";

	/**
	 * 逛吧活动报名
	 */
	public static final String BAR_ACT_SIGN_URL = DOMAIN + "/api/common/signMember.xhtml";

	/**
	 * 逛吧活动报名名单
	 */
	public static final String BAR_ACT_MEMBER_LIST_URL = DOMAIN + "/api/common/signMemberList.xhtml";

	/**
	 * 逛吧成员相关
	 */
	/**
	 * 逛吧成员上传图片
	 */
	public static final String BAR_MEMBER_UPLOAD_PICTURE = DOMAIN + "/api/common/uploadPicture.xhtml";

	/**
	 * 逛吧图片列表
	 */
	public static final String BAR_ACT_PICTRUE_LIST = DOMAIN + "/api/common/pictureList.xhtml";

	/**
	 * 删除用户图片
	 */
	public static final String BAR_USER_PIC_DEL = DOMAIN + "/api/common/delPicture.xhtml";
	
	/**
	 * 逛吧用户报名
	 */
	public static final String SIGN_MEMBER = DOMAIN + "/api/common/signMember.xhtml";
	
	
	/**
	 * 逛吧用户信息修改
	 */
	public static final String MEMBER_INFO_MODIFY = DOMAIN + "/api/common/updateMemberInfo.xhtml";

}
