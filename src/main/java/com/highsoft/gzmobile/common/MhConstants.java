/*
 * Collects shared constants: service call method names and the service name, session keys, a
 * parameter delimiter and its regex-escaped copy, list type names, numeric limits, area codes and
 * three-digit function codes. CALL_PARAM_DELIMITER_ESCAPE puts a backslash before each | and ^ so
 * the same delimiter can be passed to String.split, which takes a regular expression. CSGGD holds
 * 19 of the 21 area codes, leaving out 0100 and 0300. CSGFS is the only two-character area code.
 * The private constructor stops instances being created.
 */
package com.highsoft.gzmobile.common;

/**
 * 常量
 */
public final class MhConstants {

	/** 系统常量 */
	private MhConstants(){}
	
	/**
	 * 接口第一个参数表，查询111标识
	 */
	public static final String CALL_METHOD_QUERY = "execSelectResult";
	
	/**
	 * 接口第一个参数表，更新111标识
	 */
	public static final String CALL_METHOD_UPDATE = "execUpdateResult";
	
	/**
	 * 登陆状态 sessionKey
	 */
	public static final String USERVIEW_SESSION_KEY = "UserView";
	
	/**
	 * 用户访问记录 sessionKey
	 */
	public static final String VISITRECORD_SESSION_KEY = "VisitRecord";
	
	/**
	 * 会话访问记录最大数
	 */
	public static final int SESSION_VISIT_RECORD_MAX_NUM = 500;
	
	/**
	 * 接口第一个参数表，存储过程标识
	 */
	public static final String CALL_METHOD_PROC = "execProcResult";
	
	/**
	 * 接口服务名
	 */
	public static final String CALL_SH_PACKAGE = "ShInterfaceService";
	
	/**
	 * 参数分隔符
	 */
	public static final String CALL_PARAM_DELIMITER = "|^`^|";
	
	/**
	 * 参数分隔符
	 */
	public static final String CALL_PARAM_DELIMITER_ESCAPE = "\\|\\^`\\^\\|";
	
	/**
	 * MKEY分隔符
	 */
	public static final String MKEY_DELIMITER = ";";
	
	/**
	 * MKEY异或运算定值
	 */
	public static final String MKEY_XOR = "YOUR_MKEY_XOR_KEY";
	
	/**
	 * 调用接口的密钥
	 */
	public static final String CALL_PASSWORD = "YOUR_CALL_PASSWORD";
	
	/**
	 * MKEY生成期始时间
	 */
	public static final long MKEY_BEGIN_DATA = 1339948800000l;
	
	/**
	 * 列表类型 字符串
	 */
	public static final String TYPE_STRING = "String";
	
	/**
	 * 列表类型 高精度小数
	 */
	public static final String TYPE_BIGDECIMAL = "BigDecimal";
	
	/**
	 * 列表类型 整数
	 */
	public static final String TYPE_INTEGER = "Integer";
	
	/**
	 * 列表类型 时间戳
	 */
	public static final String TYPE_TIMESTAMP = "Timestamp";
	
	/**
	 * 高精度除法，默认精度
	 */
	public static final int DEF_DIV_SCALE = 10;
	
	/**
	 * 链接池数量
	 */
	public static final int QPID_CONNECT_POOL_SIZE = 100;
	
	/**
	 * 佛山
	 */
	public static final String CSGFS = "06";
	
	/**
	 * 广州
	 */
	public static final String CSGGZ = "0100";
	
	/**
	 * 韶关
	 */
	public static final String CSGSG = "0200";
	
	/**
	 * 深圳
	 */
	public static final String CSGSZ = "0300";
	
	/**
	 * 珠海
	 */
	public static final String CSGZH = "0400";
	
	/**
	 * 汕头
	 */
	public static final String CSGST = "0500";
	
	/**
	 * 江门
	 */
	public static final String CSGJM = "0700";
	
	/**
	 * 肇庆
	 */
	public static final String CSGZQ = "1200";
	
	/**
	 * 揭阳
	 */
	public static final String CSGJY = "5200";
	
	/**
	 * 中山
	 */
	public static final String CSGZS = "2000";
	
	/**
	 * 东莞
	 */
	public static final String CSGDG = "1900";
	
	/**
	 * 河源
	 */
	public static final String CSGHY = "1600";
	
	/**
	 * 清远
	 */
	public static final String CSGQY = "1800";
	
	/**
	 * 云浮
	 */
	public static final String CSGYF = "5300";
	
	/**
	 * 阳江
	 */
	public static final String CSGYJ = "1700";
	
	/**
	 * 湛江
	 */
	public static final String CSGZJ = "0800";
	
	/**
	 * 茂名
	 */
	public static final String CSGMM = "0900";
	
	/**
	 * 梅州
	 */
	public static final String CSGMZ = "1400";
	
	/**
	 * 汕尾
	 */
	public static final String CSGSW = "1500";
	
	/**
	 * 惠州
	 */
	public static final String CSGHZ = "1300";
	
	/**
	 * 潮州
	 */
	public static final String CSGCZ = "5100";
	
	/**
	 * 所有的供电局
	 */
	public static final String CSGGD[] =  {"06", "2000", "1900", "0200", "0400", "0500", "0700", "0800", "0900",
                            "1200",  "1300", "1400", "1500", "1600", "1700", "1800", 
                             "5100", "5200", "5300"}; 

	
	/**
	 * 功能号
	 */
	public static final String FUNC_HOME ="001"; //首页
	/**
	 * Function codes are three-digit strings with leading zeros, so under String.equals "002"
	 * matches but "2" does not. They run from 001 to 038 with no gaps or repeats.
	 */
	public static final String FUNC_LOGIN_IN ="002"; //登录
	public static final String FUNC_REGISTER ="003"; //注册
	public static final String FUNC_GET_PASS ="004"; //找回密码
	public static final String FUNC_NEW_APP ="005"; //新装增容申请
	public static final String FUNC_CHG_APP ="006"; //变更用电申请
	
	/**
	 * The bill codes continue straight on from the application codes, so 007 follows 006.
	 */
	public static final String FUNC_QUERY_BILL ="007"; //当前账单查询
	public static final String FUNC_BILL_DETAIL ="008"; //账单明细
	public static final String FUNC_MONEY_ANALY ="009"; //电费构成分析
	public static final String FUNC_POWER_ANALY ="010"; //电量构成分析
	
	public static final String FUNC_BANK_DK ="011"; //银行卡扣款
	public static final String FUNC_BANK_PAY ="012"; //银联网上支付
	public static final String FUNC_CARD_PAY ="013"; //充值卡充值
	public static final String FUNC_COMPUTER ="014"; //电费计算器
	public static final String FUNC_USER_FILES ="015"; //用户档案
	public static final String FUNC_USER_RELA ="016"; //账户关联
	public static final String FUNC_CHG_PASS ="017"; //密码修改
	public static final String FUNC_USER_STOPELEC ="018"; //用户报停
	public static final String FUNC_STOPELEC_NOTICE ="019"; //轮停电通知
	public static final String FUNC_BUSI_SITE ="020"; //营业网点
	public static final String FUNC_SELF_SERVICE_DEV ="021"; //自助服务设备
	public static final String FUNC_CHARGE_STATION ="022"; //充电桩
	public static final String FUNC_PRICE ="023"; //目录电价
	public static final String FUNC_QUERY_PROCESS ="024"; //受理进度查询
	
	/**
	 * The three electronic bill codes 025 to 027 are consecutive.
	 */
	public static final String FUNC_OPEN_ELECBILL ="025"; //开通电子账单
	public static final String FUNC_CHG_ELECBILL ="026"; //变更电子账单
	public static final String FUNC_CANCEL_ELECBILL ="027"; //撤消电子账单
	
	public static final String FUNC_ENERGY_KNOWLEDGE ="028"; //节能知识
	public static final String FUNC_ENERGY_SERVICE ="029"; //合同能源服务
	public static final String FUNC_ENERGY_COMPUTER ="030"; //节能计算器
	
	/**
	 * The information codes 031 to 034 sit between the energy group and the user group.
	 */
	public static final String FUNC_SERVICE_PROMISE ="031"; //服务承诺
	public static final String FUNC_INFORMATION ="032"; //电力信息公告
	public static final String FUNC_QUESTION ="033"; //常见问题
	public static final String FUNC_SERVICE_HOTLINE ="034"; //服务热线
	
	public static final String FUNC_USER_MSG ="035"; //用户信息
	public static final String FUNC_QUERY_MSG_HIS ="036"; //消息查询
	public static final String FUNC_LOGIN_OFF ="037"; //退出
	
	/**
	 * 038 is declared after FUNC_LOGIN_OFF and is the highest code, so the exit code 037 is not
	 * the last value in the sequence.
	 */
	public static final String FUNC_NOTICE_INFO="038";//窃电公告
	
}
