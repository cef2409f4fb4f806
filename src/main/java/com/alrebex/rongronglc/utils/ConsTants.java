/*
 * Holds shared settings: server endpoint URLs built from one base address, the KEY and VALUE
 * strings, a request-key name and two flags. Most fields are non-final statics, so any code can
 * reassign them at runtime; UpdateVersionUtils, for example, clears IS_UPDATE when the user
 * postpones an update.
 */
package com.alrebex.rongronglc.utils;

public class ConsTants {

	public static String INVITE_CODE = "invite_code";

	public static String KEY = "YOUR_CLIENT_KEY";
	public static String VALUE = "YOUR_CLIENT_SECRET";

	/**
	 * Resolved once when the class loads, from the rong.server system property or else this
	 * default. Every URL below is concatenated at that moment, so setting the property later
	 * changes none of them.
	 */
	public static final String PATH = System.getProperty("rong.server", "http://203.0.113.10:8088");

	public static final int SMS_SERVER_WANT = 1;

	public static String BANNER = PATH + "/rong/banners";	//轮播图
	public static String LOGIN = PATH + "/oauth/token";		//登录
	public static String PREREGISTER = PATH + "/user/preregister";	//预注册
	public static String REGISTER = PATH + "/user/register";	//注册
	public static String GET_YZM = PATH + "/user/getsmscode";
	/**
	 * Holds the same URL as PREREGISTER.
	 */
	public static String PRERE_REGISTER = PATH + "/user/preregister";

	public static String CHANGE_PWD = PATH + "/user/resetpassword";	//重置密码
	public static String OPEN_HFTX = PATH + "/rong/chinapnr/userregister";	//开通汇付天下
	public static String BINDING_CARD = PATH + "/rong/chinapnr/userbindcard";
	public static String RELIEVE_CARD = PATH + "/rong/chinapnr/delcard";

	public static String PAY_MONEY = PATH + "/rong/chinapnr/netsave";
	public static String GET_MONEY = PATH + "/rong/chinapnr/cash";

	public static String BALANCE = PATH + "/rong/accountinfo";

	public static String PRODUCTLIST = PATH + "/rong/projects";//产品列表
	public static String PRODUCTLISTRECOMMENDED = PATH + "/rong/projects/recommended";//推荐产品列表
	/**
	 * PRODUCTLIST, PRODUCTVALUE and GUARANTEE all hold the same base URL.
	 */
	public static String PRODUCTVALUE = PATH + "/rong/projects";//产品详情
	public static String HELPLIST = PATH + "/rong/helps";//常见问题
	public static String NEWLIST = PATH + "/rong/news";//新闻
	public static String NOTICELIST = PATH + "/rong/announces";//公告
	public static String INVESTMENT = PATH + "/rong/chinapnr/initiativetender";//立即投资
	/**
	 * The trailing slash lets a caller append a path segment directly, as the HKMS and TBQK URLs
	 * also allow.
	 */
	public static String LOAN_PERSONG_MESSAGE = PATH + "/user/borrowers/";//借款人信息
	public static String UPHEAD_IMG = PATH + "/user/avatar";//上传头像
	public static String GUARANTEE = PATH + "/rong/projects";//担保人信息

	// 我 - 交易纪录
	public static String JYJL = PATH + "/rong/transrecords";

	// 我 - 投标概况
	public static String TBGK = PATH + "/rong/investoverview";
	public static String TBGK_Value = PATH + "/rong/investoverviewrepayplanweb";
	public static String HKJH = PATH + "/rong/repayoverview";	//还款计划

	/*
	* 还款说明
	* */
	public static String HKMS = PATH + "/rong/projects/";
	/*
	* 投标情况
	* */
	public static String TBQK = PATH + "/rong/projects/";
	/**查询用户绑定的银行卡列表*/
	public static String CAR_LIST = PATH + "/rong/chinapnr/querycardinfo";

	//检测版本更新
	public static String CHECKVERSION = PATH + "/rong/version";

	/*
	* 意见反馈
	* */
	public static String FEEDBACK = PATH + "/rong/feedback";

	//获取活动
	public static String ACTIVITY_LIST = PATH + "/rong/activities";

	//我的邀请码
	public static String GET_YQM =  PATH + "/user/getmycode";

	//登陆去汇付（第三方登陆）
	public static String HUIFU = PATH + "/rong/chinapnr/userlogin";

	//判断用户是否有资格参加活动
	public static  String PARTICIPATION_ACTIVITY_QUALIFICATIONS = PATH + "/rong/activity/hasRight";

	//优惠券列表
	public static  String COUPON_LIST = PATH + "/rong/getvocher";

	//我的好友
	public static  String MY_BUDDY_LIST = PATH + "/rong/invitelist";



	//是否显示更新提示对话框
	public static boolean IS_UPDATE = true;

	//退出登录判断
	public static boolean IS_LOGIN_AGAIN = false;
}
