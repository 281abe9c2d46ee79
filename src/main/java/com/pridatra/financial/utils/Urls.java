package com.pridatra.financial.utils;

/**
 * 从服务器上获取 各项接口数据集中于此
 */
public class Urls {
    /**
     * Every endpoint below is built from this prefix when the class loads, so changing it moves
     * all of them. The system property "app.url.prefix" points runs at another server.
     */
    public static final String URL_PERFIX = System.getProperty("app.url.prefix", "https://rest.service.example/v1");
    public static final String SENDMSGCODE_URL = URL_PERFIX+"/auth/sendMsgCode";//验证码
    public static final String REGISTER_URL = URL_PERFIX+"/auth/register";//注册
    /**
     * Separate from REGISTER_URL: this path lies outside /auth.
     */
    public static final String REGISTER_REAL_URL = URL_PERFIX+"/register";//实名注册
    public static final String LOGIN_URL = URL_PERFIX+"/auth/login";//登录
    public static final String LOGOUT_URL = URL_PERFIX+"/auth/logout";//注销
    public static final String FORGETPASSWORD_URL = URL_PERFIX+"/auth/forgetPassword";//找回密码
    /**
     * Requested by SplashActivity for the splash image.
     */
    public static final String GET_STARTIMG_URL = URL_PERFIX+"/auth/getStartImg";//获取startImg

    public static final String PRODUCTS_URL = URL_PERFIX+"/products";//产品列表
    public static final String PRODUCT_NEW_URL = URL_PERFIX+"/products/new";//最新发标列表
    /**
     * Paths ending in "/" take an id appended by the caller, e.g. PRODUCT_DETAIL_URL + "42" gives
     * .../products/detail/42.
     */
    public static final String PRODUCT_DETAIL_URL = URL_PERFIX+"/products/detail/";//产品详情页
    public static final String PLAN_DETAILS_URL = URL_PERFIX+"/products/plans/";//标的项目
    public static final String tender_check_files_URL = URL_PERFIX+"/products/files/";//查看标的文件
    public static final String PRODUCTS_DESC = URL_PERFIX+"/products/desc/";//产品介绍
    public static final String PRODUCTS_PROTECTION = URL_PERFIX+"/products/protection/";//保障机制

    public static final String PLAN_URL = URL_PERFIX+"/plans";//项目列表

    public static final String TENDER_URL = URL_PERFIX+"/tender";//投标
    public static final String CURRENT_URL = URL_PERFIX+"/current";//活期转投标
    /**
     * Both transfer-to-current endpoints exist: this one takes an item from the investment list,
     * the next a typed amount.
     */
    public static final String CURRENT_TRANSFER_URL = URL_PERFIX+"/current/transfer";//转活期 - 从投资列表中获取
    public static final String CURRENT_TURNOUT_URL = URL_PERFIX+"/current/turnout";//转活期 - 手动输入金额

    public static final String WITHDRAW_URL = URL_PERFIX+"/withdraw";//提现
    public static final String RECHARGE_URL = URL_PERFIX+"/recharge";//充值

    public static final String USER_TRADE_URL = URL_PERFIX+"/user/trades";//交易记录
    public static final String ORDERS_RECORD_LIST_URL = URL_PERFIX+"/user/orders";//全部购买记录
    public static final String produce_orders_URL = URL_PERFIX+"/products/orders/";//产品购买记录
    public static final String USER_GOLDS_URL = URL_PERFIX+"/user/golds";//交易明细
    public static final String ACCOUNT_URL = URL_PERFIX+"/user/account";//用户的资金情况
    public static final String USER_REDBAG_URL = URL_PERFIX+"/activityRecords";//红包
    public static final String USER_CARDINFO_URL = URL_PERFIX+"/user/cardinfo";//银行卡信息
    public static final String MESSAGES_URL = URL_PERFIX+"/messages";//用户消息列表查询接口
    public static final String PUNCH_URL = URL_PERFIX+"/user/punch";//打卡的接口

    /**
     * 我的页面的数据
     */
    public static final String PROFILE_URL=URL_PERFIX+"/user/profile";//个人信息
    public static final String FIX_DEPOSIT_URL = URL_PERFIX+"/fixed";//我的定存
    public static final String CURRENT_TRANSFER_IN = URL_PERFIX+"/user/transfers";//转入中活期
    public static final String CURRENT_TRANSFER_INTERESTS = URL_PERFIX+"/user/interests";//活期预期收益 收益记录
    public static final String CURRENT_TRANSFER_OUT = URL_PERFIX+"/user/repayments";//刚刚还款的活期
    public static final String BINDCARD_URL = URL_PERFIX+"/bindCard";//绑卡
    /**
     * Not interchangeable with RESET_PASSWORD_URL: /resetPassword resets the trade password,
     * /user/resetPassword changes the login password.
     */
    public static final String DEAL_PASSWORD_URL = URL_PERFIX+"/resetPassword";//重置交易密码
    public static final String RESET_PASSWORD_URL = URL_PERFIX+"/user/resetPassword";//修改密码
    public static final String SET_SIGNPASS_OUT_URL = URL_PERFIX+"/user/setSignPass";//设置支付密码
    public static final String SET_NICKNAME_URL = URL_PERFIX+"/user/setNickName";//设置用户昵称
    public static final String USER_VERIFYSIGNPASS_URL = URL_PERFIX+"/user/verifySignPass";//验证支付密码

    /**
     * 授权码
     */
    public static final String sign_app_id = "YOUR_SIGN_APP_ID";
    public static final String sign_key = "YOUR_SIGN_KEY";

    /**
     * Holds only static constants, so it is never instantiated.
     */
    private Urls() {
    }
}
