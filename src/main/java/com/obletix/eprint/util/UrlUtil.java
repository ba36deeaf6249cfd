/*
 * Holds the app's HTTP endpoint strings and reply constants as compile-time String fields, with no
 * methods or state. Some fields are full URLs formed by appending a path to HOST. Others hold only
 * an operation name with no scheme or host. A few end in a query parameter such as "?gameid=", so
 * a value is concatenated directly after them. The remaining fields hold reply field names, status
 * codes and lottery identifiers that are matched as exact strings.
 */
package com.obletix.eprint.util;

/**
 * HTTP接口地址
 * 
 * 
 */
public class UrlUtil {
	
	
	
	/**
	 * HOST ends with a slash, so every HOST + "name" constant below joins without an extra
	 * separator, and changing the host or port here moves all of those URLs at once.
	 */
	public static final String HOST = "http://203.0.113.10:9081/vas-openapi/api/";// 公网
	
	/**
	 * Because HOST already ends in "/", this yields HOST followed by "v2/vas" with no trailing
	 * slash, so anything added after it must supply its own separator.
	 */
	public static final String COMMONHOST = HOST + "v2/vas";
	
	//登录
	public static final String LOGIN = "login";
	//查询账户余额
	public static final String QUERY_ACCOUNT_BALANCE = "getAccountBalance";
	
	//查询商户详情
	public static final String QUERY_MERCHANT_DETAIL = HOST + "queryMERCHANTDetail?branchesId=";
	//查询我的抵用券详情
	public static final String QUERY_QUANCUN_BALANCE = "queryAmountByMemberCode";
	//查询所有商户接口
	public static final String QUERY_MERCHANT_LISTCODE = "queryMERCHANTListCode";
	//查询所有商户接口  包括国家 地区
	public static final String QUERY_MERCHANT_LISTGJ = "queryMERCHANTListGj";
	//查询首页地区接口
	public static final String QUERY_MERCHANT_LIST1 = "queryMERCHANTList1";
	//查询商户接口第二版
	public static final String QUERY_MERCHANT_LIST2 = "queryMERCHANTList2";
	//查询商户相册接口
	public static final String QUERY_MERCHANT_IMAGE = "queryMerchantsImage";
	//查询商户首页接口
	public static final String QUERY_MERCHANT_HOMEPAGE = "queryMerchantsHomepage2";
	//查询新增或计费的站点
	public static final String QUERY_STATIONS_LIST1 = "querySTATIONList1";
	//查询前10条列表接口
	public static final String SELECT_LIST_BY_TEN = HOST + "selectListByTen";
	
	//查询首页轮播图接口
	public static final String QUERY_LIST_BY_ID = HOST + "queryListById";
	
	//根据经纬度查询商户
	public static final String QUERY_SERVICE_BRANCHES_JWD = HOST + "queryServiceBranchesJwd";
	
	//根据城市和分类确认是否客服关系
	public static final String QUERY_SERVICE_BRANCHES_BY_CODE = HOST + "queryServiceBranchesByCode";
	//根据名称模糊查询
	public static final String QUERY_SERVICE_BRANCHES_BY_NAME = HOST + "queryServiceBranchesByName";
	//板块查询
	public static final String QUERY_BY_CHILDREN = "queryByChildren";
	//分类查询
	public static final String QUERY_CATEGORY = "queryCategory";
	//站点相关
	public static final String QUERY_STATION_BY_NAME = "queryStationByName";
	/**
	 * Like the other station lookups, these hold bare operation names with no host part, unlike
	 * the HOST-based constants around them.
	 */
	public static final String QUERY_STATIONS_BY_LINEID = "queryStationsByLineCodeAndType";
	public static final String QUERY_SUBWAY_STATION_EXIT = "querySubwayStationExit";
	
	//充值
	public static final String AREA_SERV_QUERY = HOST + "areaservquery?gameid=";//查询点卡面额接口
	/**
	 * GAME_QUERY and the order constants below are complete URLs with no query part, while
	 * AREA_SERV_QUERY above and GAME_PRODQUERY below end in "?gameid=" and expect an id appended.
	 */
	public static final String GAME_QUERY = HOST + "gamequery";//查询点卡类型(手机支持话费)接口
	public static final String CREATE_CHARGE_ORDER = HOST + "createChargeOrder";//调用直接充创建订单接口
	public static final String GET_CHARGE_ORDER_ORDER_MOBILE_BANK_ORDER_ID = HOST + "getChargeOrderOrderMobileBankOrderId";//调用领取工商银行订单号接口
	public static final String CREATE_MOBILE_BANK_CHARGE_ORDER = HOST + "createMobileBankChargeOrder";//调用直接充创建工商订单接口
	public static final String CHARGE_ORDER_CANCEL = HOST + "chargeOrderCancel";//执行点卡订单撤销接口
	
	public static final String CHARGE_ORDER_REFUND = HOST + "refund";//执行点卡订单退款接口
	/**
	 * Appending a game id of "7" gives HOST + "prodquery?gameid=7"; the constant does no encoding,
	 * so the appended value goes into the URL exactly as given.
	 */
	public static final String GAME_PRODQUERY = HOST + "prodquery?gameid=";//点卡商品查询接口
	
	//话费流量备份接口
	public static final String VERSION_UPDATE = HOST + "versionUpdate";//版本更新接口
	/**
	 * The province name is appended raw after "provincename=", so a name outside plain URL
	 * characters has to be encoded before concatenation.
	 */
	public static final String GET_DIRECT_PRODUCT_BY = HOST + "getDirectProductBy?provincename=";//按省份查询话费商品接口
	public static final String GET_DIRECT_FLOW_PRODUCT_BY = HOST + "getDirectFlowProductBy?provincename=";//按省份查询流量商品接口
	public static final String FIND_PASSWORD = HOST + "findPassword";//找回密码接口
	public static final String SET_PAY_PASSWORD = HOST + "setPayPassword";//设置支付密码
	public static final String UPDATE_PAY_PASSWORD = HOST + "updatePayPassword";//修改支付密码
	
	
	/**
	 * A value is appended directly after "moblieNO=", and CHECK_FLOW_ACCSEGMENT below follows the
	 * same pattern with the same parameter name.
	 */
	public static final String CHECK_TEL_ACCSEGMENT = HOST + "checkTelAccsegment?moblieNO=";
	
	public static final String CHECK_FLOW_ACCSEGMENT = HOST + "checkFlowAccsegment?moblieNO=";
	

	//更新接口
	public static final String UPDATE= "versionUpdate";
	//公共参数
	public static final String RESULT = "result";
	/**
	 * RESULT_OK and RESULT_FAIL are status values, and the other names in this group are field
	 * keys; String equals is exact and case-sensitive, so these literals only match text that is
	 * identical character for character.
	 */
	public static final String RESULT_OK = "SUCCES";
	public static final String RESULT_FAIL = "FAIL";
	public static final String ERRORCODE = "errorCode";
	public static final String ERRORMSG = "errorMsg";
	public static final String RESPONSECODE = "responseCode";
	public static final String RESPONSEDESC = "responseDesc";

	//添加,删除银行卡 
	public static final String QUERY_BANKCARD_PROVINCE = "queryAllProvince";
	public static final String QUERY_BANKCARD_CITY = "queryCityByProvince";
	public static final String QUERY_BANK = "queryAllBank";
	public static final String QUERY_BANK_BRANCH= "queryBankBranche";
	public static final String ADD_BANKCARD = "bindingWithMydrawBank";
	public static final String DEL_BANKCARD = "deleteMyBankAcct";
	public static final String QUERY_BANKCARD = "queryMyBankCard";
	/**
	 * This has the same value as ADD_BANKCARD, so both constants address one operation and equals
	 * cannot tell them apart.
	 */
	public static final String SET_DEFAULT_BANKCARD = "bindingWithMydrawBank";
	
	//我的交通卡充值
	public static final String QUERY_TRANSIT_CARD = "queryMemberCard";
	public static final String QUERY_ALL_BUSLINES = "queryAllBusLines";
	public static final String ADD_TRANSIT_CARD = "queryMemberCardAdd";
	public static final String SET_DEFAULT_TRANSIT_CARD = "queryMemberCardDefault";
	public static final String DEL_TRANSIT_CARD = "queryMemberCardDelete";
	
	//查询直通车上的各种消息
	public static final String QUERY_RECIMMENDR = "queryValidateActivity";//查询推荐
	public static final String QUERY_VALIDATE_SYSMESSAGE = "queryValidateMerchantRecommend";//查询推送消息
	public static final String QUERY_INTRADAY_SYSMESSAGE ="queryValidateAnnouncement";
	
	//头像上传
	public static final String UPLOAD_HEAD_IMG = "uploadHeadImg";
	
	//绑定邮箱
	public static final String BIND_EMAIL = "bindingEmail";
	
	//修改绑定手机  REBIND_PHONE   MODIFY_ACCOUNT_GET_CHECK_CODE  MODIFY_ACCOUNT_CHECK_CHECK_CODE
	public static final String MODIFY_ACCOUNT_GET_CHECK_CODE = "findRebindMobileCode";
	public static final String MODIFY_ACCOUNT_CHECK_CHECK_CODE = "checkRebindMobileCode";
	public static final String REBIND_PHONE = "rebindMobile";
	
	//查找回登录密码   
	public static final String FIND_LOGIN_PASS = "findLoginPwdGetCheckCode";
	public static final String FIND_LOGIN_PASS_BY_EMAIL = "findLoginPwdByEmail";
	public static final String FIND_LOGIN_PASS_CHECK = "findLoginPwdCheckChekcode";
	public static final String FIND_LOGIN_PASS_RESET = "resetLoginPwd";
	
	//查找回支付密码
	public static final String FIND_PAY_PASS = "findPayPwdGetCheckCode";
	public static final String FIND_PAY_PASS_BY_EMAIL = "findPayPwdByEmail";
	public static final String FIND_PAY_PASS_CHECK = "findPayPwdCheckCheckCode";
	public static final String FIND_PAY_PASS_RESET = "resetPayPwd";
	
	
	//实名认证
	public static final String QUERY_REALNAME_STATE = "isAlreadyCertification";
	public static final String REALNAME_CERTIFICATION = "realNameCertification";
	/**
	 * "1" is a String, not an int, so a check against it has to use String equality; comparing
	 * with the number 1 would not match.
	 */
	public static final String REAL_NAME_IDENTIFIED = "1";
	
	/**
	 * BASICHOST is a second full URL built independently of HOST, so changing HOST leaves it
	 * pointing at its own server and port.
	 */
	public static final String BASICHOST = "http://203.0.113.20:10003/account/service/invoke";
	
	//接口返回码
	public static final String RESPONSE_OK = "0000";
	/**
	 * Like RESPONSE_OK, this code is kept as text, which preserves the leading zeros of "0000";
	 * parsed as a number it would collapse to 0.
	 */
	public static final String RESPONSE_ERROR = "403";
	
	/**
	 * ACCOUNT_ERROR and ACCOUNT_NOT_EXISTS are also strings distinct from RESPONSE_OK, so a reply
	 * code is matched against each with equals.
	 */
	public static final String ACCOUNT_ERROR = "9999";
	public static final String ACCOUNT_NOT_EXISTS = "9998";
	
	
	//彩票业务
	public static final String QUERY_LOTTERY_WINNING = "queryLotteryWinning";//开奖号码查询 1
	public static final String QUERY_LOTTERY_ISSUE_AND_TIME = "queryLotteryIssueAndTime";//查询期号及投注信息 2
	/**
	 * Creating a lottery order and fetching its bank order id mirror the mobile-bank charge
	 * constants above, but these hold bare operation names rather than HOST-based URLs.
	 */
	public static final String CREATE_LOTTERY_ORDER = "createMobileBankLotteryOrder";//创建工行订单 3
	public static final String GET_LOTTERY_ORDER_BANKORDERID = "getLotteryOrderMobileBankOrderId";//获取工行订单号 4
	public static final String CANCEL_LOTTERY_ORDER = "lotteryOrderCancel";//撤销彩票订单 5
	public static final String LOTTERY_REFUND = "lotteryRefund";//退款 6
	public static final String QUERY_LOTTERY_WIN_DETAIL = "queryMyLotteryDetail";//查询彩票中奖经过 7
	public static final String QUERY_LOTTERY_ORDERS = "queryMyLotteryAll";//查询全部彩票订单 8
	public static final String QUERY_LOTTERY_ORDER_DETAIL = "queryLotteryDetail";//查询彩票订单详情
	public static final String FIND_LOTTERY_STATUS = "findLotteryStatus";//查询彩种状态，是否正在投注
	
	//会员卡
	public static final String QUERY_VIP_CARD = "queryMyMembercard";//查询我的会员卡
	/**
	 * These identifiers are strings so their leading zeros survive; under equals "001" and "1" are
	 * different values.
	 */
	public static final String DOUBELBALL_ID = "001";
	public static final String WELFARE_ID = "002";
	public static final String BIGLOTTO_ID = "113";
	//全部交易中心
	public static final String QUERY_TRANS_ORDERS = "queryMyOrder";
	
	
}
