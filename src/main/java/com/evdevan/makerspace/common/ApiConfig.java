/*
 * Collects the HTTP endpoint addresses the app calls as string constants, each built by appending
 * an index.php query to one private base address. The query fixes three parameters, g, m and a,
 * and the a value selects the server action; request fields, method and response handling are left
 * to callers. The base and every concatenation are constant expressions, so the compiler folds
 * each into one literal and inlines it into the classes that read it, and a change here takes
 * effect there only after those classes are recompiled. The token endpoint is the one absolute
 * address on a separate host and does not follow the base.
 */
package com.evdevan.makerspace.common;

/**
 * Holds only static final fields, so there is no per-instance state. Code reads the fields through
 * the class name and never needs an object.
 */
public class ApiConfig {

	/**
	 * Has no trailing slash because every path below starts with '/', so base plus path yields
	 * exactly one separator; adding a slash here would double it in every endpoint. Being private,
	 * it is combined only inside this class, and its value is copied into each constant at compile
	 * time.
	 */
	private static final String SERVER_ADDRESS = "http://api.campus-shop.example";

	/**
	 * Worked example of the layout: g=user picks the group, m=register the module and
	 * a=app_sms_ver_code the action. Each URL already carries '?' and these three pairs, so any
	 * extra query parameter must be joined with '&', never a second '?'.
	 */
	public static final String URL_VALIDATE_CODE = SERVER_ADDRESS
			+ "/index.php?g=user&m=register&a=app_sms_ver_code";

	/**
	 * Differs from URL_SMSLOGIN and URL_LOGIN_OTHER only in the a value under the same m=login
	 * module, so picking the wrong constant reaches a different login action instead of failing at
	 * compile time.
	 */
	public static final String URL_LOGIN = SERVER_ADDRESS
			+ "/index.php?g=user&m=login&a=app_login";

	/**
	 * The _v2 suffix is part of the action name, so moving to another register version means
	 * editing this string, not adding a parameter.
	 */
	public static final String URL_REGIST = SERVER_ADDRESS
			+ "/index.php?g=user&m=register&a=app_register_v2";

	/**
	 * Resolves to the same string as USER_MODUSR, since both end in a=app_user_edit. They are
	 * independent fields, so editing one leaves the other pointing at the old action.
	 */
	public static final String URL_USER_INFO = SERVER_ADDRESS
			+ "/index.php?g=user&m=profile&a=app_user_edit";// 我的——个人信息

	/**
	 * Sits in the m=public module like USER_AMRLUYIN and differs from it only in the action,
	 * app_upload against app_upload_sound.
	 */
	public static final String USER_SAVEIMG = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_upload";// 修改用户信息——修改头像

	// 获取token的地址
	public static final String REQUEST_GET_TOKEN = "http://api.cn.ronghub.com/user/getToken.json";

	/**
	 * Identical text to URL_USER_INFO. Java interns equal constant strings, so both fields refer
	 * to the same String object and an == test between them is true.
	 */
	public static final String USER_MODUSR = SERVER_ADDRESS+ "/index.php?g=user&m=profile&a=app_user_edit";// 修改用户信息——修改用户名或者昵称等，资料

	public static final String USER_AMRLUYIN = SERVER_ADDRESS+ "/index.php?g=user&m=public&a=app_upload_sound"; // 上传录音

	/**
	 * CRASH_INFO_LIST right below holds exactly the same string, so either name reaches the
	 * app_android_log_add action.
	 */
	public static final String ADD_CRASH_INFO = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_android_log_add"; //上传崩溃日志

	public static final String CRASH_INFO_LIST = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_android_log_add";

	/**
	 * Retail order placement uses the add2 action. DAPENG_SUBMIT_ORDER is the same action name
	 * with dp_ inserted after app_, the pattern the DAPENG-named constants follow.
	 */
	public static final String URL_SCHOOL_ORDER = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_retail_order_add2";  //下订单

	public static final String MARKET_ORDER_DETAIL = SERVER_ADDRESS  //零售订单详情
			+ "/index.php?g=user&m=biz&a=app_retail_order_detail";

	public static final String URL_SCHOOL_COLLECT = SERVER_ADDRESS  //零售商品收藏
			+ "/index.php?g=user&m=biz&a=app_collection_retail";

	/**
	 * Retail cart actions share the app_shopping_cart_ prefix with the suffixes add, list, update
	 * and delete. This one is update, alongside URL_SCHOOL_ADDTOCAR, URL_SCHOOL_CAR_LIST and
	 * URL_SCHOOL_CAR_DELETE.
	 */
	public static final String URL_SCHOOL_CAR_NUM = SERVER_ADDRESS  //零售修改购物车数量
			+ "/index.php?g=user&m=biz&a=app_shopping_cart_update";

	public static final String SUBMIT_RETAIL_EXPRESS = SERVER_ADDRESS    //零售订单-面对面交易
			+ "/index.php?g=user&m=biz&a=app_retail_delivery_information";

	/**
	 * Lives in m=profile, not m=biz like most retail lookups, so the module cannot be inferred
	 * from the feature and has to be kept exactly as written.
	 */
	public static final String URL_SCHOOL_HOME = SERVER_ADDRESS   //商品首页新
			+ "/index.php?g=user&m=profile&a=app_rol_campus_market"; 	// 校园超市主界面

	/**
	 * URL_GROUP_TYPE further down holds the identical string. The two are separate fields, so a
	 * change has to be made to both for every caller to keep reaching the same action.
	 */
	public static final String GROUP_TYPE = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_main_groupbuying_type"; // 拼购分类

	public static final String CREATE_RECHARGE_ORDER = SERVER_ADDRESS
			+ "/index.php?g=user&m=profile&a=app_recharge_order"; // 创建充值订单

	public static final String MARKET_ORDER_LIST = SERVER_ADDRESS  //零售订单列表
			+ "/index.php?g=user&m=biz&a=app_retail_order_list";

	public static final String URL_SCHOOL_CAR_DELETE = SERVER_ADDRESS  //零售删除购物车
			+ "/index.php?g=user&m=biz&a=app_shopping_cart_delete";

	public static final String URL_SCHOOL_GOODS_LIST = SERVER_ADDRESS  //零售商品列表
			+ "/index.php?g=user&m=biz&a=app_retail_list";

	/**
	 * The _b and _c suffixes on app_buying_list select two distinct actions. URL_C_GROUP_ALL_LIST
	 * and C_GROUP_ALL_LIST both hold the _c form with the same text.
	 */
	public static final String B_GROUP_LIST = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_buying_list_b";// 拼购B端－推荐主界面

	public static final String URL_LOGIN_OTHER = SERVER_ADDRESS
			+ "/index.php?g=user&m=login&a=app_login_other"; // 第三方登录

	public static final String URL_C_GROUP_ALL_LIST = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_buying_list_c";// 拼购C端－主界面

	public static final String URL_GROUP_EVALUATE_LIST = SERVER_ADDRESS
			+ "/index.php?g=comment&m=comment&a=app_comments_buying_list"; // 拼购评价

	public static final String GP_RECHAGE_INFO = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_main_recharge_discount";// 拼购充值优惠

	/**
	 * Targets app_buying_exchange_content, while URL_CHECK_COUPON below targets
	 * app_buying_exchange_code. The names are close, so match on the action suffix when choosing
	 * between them.
	 */
	public static final String URL_CHECEK_COUPON_INFO = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_buying_exchange_content";// 校验优惠券的信息

	public static final String URL_CHECK_COUPON = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_buying_exchange_code";// 验证优惠券

	public static final String C_PAY_BANLANCE = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_buying_order_add";// C端组队付款

	/**
	 * Reaches the default delivery-condition action. DAPENG_ELIVERY_MONEY reaches its dp_ variant,
	 * so a screen has to pick the constant that matches its region.
	 */
	public static final String DELIVERY_MONEY = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_main_distribution_condition";// 配送条件和配送价格

	public static final String URL_GROUP_TYPE = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_main_groupbuying_type"; // 拼购分类

	public static final String URL_GROUP_REFUND_TYPE = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_main_groupbuying_refund"; // 拼购退款分类

	/**
	 * SMS code actions are spread over two modules: this one and URL_VALIDATE_CODE under
	 * m=register, URL_SMSLOGIN_CODE and URL_BIND_CODE under m=login, each with its own a value.
	 */
	public static final String URL_FORGETPWD_CODE = SERVER_ADDRESS
			+ "/index.php?g=user&m=register&a=app_sms_return_code";  // 忘记密码

	public static final String URL_FORGET_PWD = SERVER_ADDRESS    //忘记密码
			+ "/index.php?g=user&m=register&a=app_reset_pwd";

	public static final String URL_USER_UPDATE_PWD = SERVER_ADDRESS
			+ "/index.php?g=user&m=profile&a=app_password";// 修改密码

	public static final String URL_SMSLOGIN_CODE = SERVER_ADDRESS
			+ "/index.php?g=user&m=login&a=app_sms_return_login";  // 短信登陆验证码

	/**
	 * The action sent is app_pwd_login, under the same m=login module as URL_SMSLOGIN_CODE; the
	 * string, not the field name, decides what the server runs.
	 */
	public static final String URL_SMSLOGIN = SERVER_ADDRESS           //短信登陆
			+ "/index.php?g=user&m=login&a=app_pwd_login"; // 短信登陆

	public static final String URL_BIND_CODE = SERVER_ADDRESS             //第三方登陆绑定认证码
			+ "/index.php?g=user&m=login&a=app_sms_return_other"; // 第三方绑定手机号获取协议码;

	/**
	 * URL_BIND_LOGIN below appends _update to this action, app_tie_other against
	 * app_tie_other_update, and both stay in m=login.
	 */
	public static final String URL_BIND = SERVER_ADDRESS         //第三方登陆—注册
			+ "/index.php?g=user&m=login&a=app_tie_other";   //第三方登陆注册

	public static final String URL_BIND_LOGIN = SERVER_ADDRESS     //第三方登陆-登陆
			+ "/index.php?g=user&m=login&a=app_tie_other_update";   //第三方登陆登陆

	/**
	 * Paired with ISSUE_GROUP, which uses the matching app_group_buying_add_v2 action; both carry
	 * the _v2 suffix.
	 */
	public static final String URL_EDIT_GROUP = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_group_buying_edit_v2"; // 修改拼购信息

	public static final String URL_SHOP_LIST = SERVER_ADDRESS
			+ "/index.php?g=user&m=profile&a=app_wstore_list";   //店铺列表

	public static final String URL_SCHOOL_CAR_LIST = SERVER_ADDRESS //零售 - 购物车列表
			+ "/index.php?g=user&m=biz&a=app_shopping_cart_list"; //购物车列表

	public static final String URL_SCHOOL_CLASSIFY = SERVER_ADDRESS   //新商品分类
			+ "/index.php?g=user&m=public&a=app_commodity_classification"; // 商品分类

	public static final String URL_GROUP_REPLY = SERVER_ADDRESS
			+ "/index.php?g=comment&m=comment&a=app_comments_buying_reply_view"; // 商家拼购评价的回复内容

	public static final String URL_GROUP_REPLYEVALUATE = SERVER_ADDRESS    //拼购回复
			+ "/index.php?g=comment&m=comment&a=app_comments_buying_reply"; // 商家拼购评价的回复

	/**
	 * Same string as ORDER_BROWING_HISTORY. Browse-history actions sit in m=favorite rather than
	 * m=biz, together with the list, delete and count actions.
	 */
	public static final String URL_SCHOOL_ADDHISTORY = SERVER_ADDRESS  //零售 ---浏览记录
			+ "/index.php?g=user&m=favorite&a=app_browse_add";

	public static final String URL_SCHOOL_GOODS_DETAIL = SERVER_ADDRESS   //零售-商品的详情
			+ "/index.php?g=user&m=biz&a=app_retail_detail"; // 校园超市商品的详情

	/**
	 * THIRD_EVALUATE_GOOD_LIST holds this identical app_comments_list address. The retail and
	 * Dapeng evaluation lists use app_comments_retail_list and app_dp_comments_retail_list
	 * instead.
	 */
	public static final String EVALUATE_LIST = SERVER_ADDRESS
			+ "/index.php?g=comment&m=comment&a=app_comments_list";

	public static final String EVALUATE_B_STAR = SERVER_ADDRESS
			+ "/index.php?g=comment&m=comment&a=app_comment_me";

	public static final String EVALUATE_COMMIT = SERVER_ADDRESS  //提交评论
			+ "/index.php?g=comment&m=comment&a=app_comment_add";

	public static final String CHAT_USERINFO = SERVER_ADDRESS   //即时聊天—聊天的用户
			+ "/index.php?g=user&m=profile&a=app_chat";

	/**
	 * DEFAULT_ADDRESS_V3 is a separate action, app_location_default_dispatching_v2, in the same
	 * module rather than a parameter on this one, so switching between them means switching
	 * constants.
	 */
	public static final String DEFAULT_ADDRESS = SERVER_ADDRESS  //获取默认收货地址
			+ "/index.php?g=user&m=profile&a=app_location_default";

	public static final String DEFAULT_ADDRESS_V3 = SERVER_ADDRESS + "/index.php?g=user&m=profile&a=app_location_default_dispatching_v2";

	public static final String USER_WALLET_INFO = SERVER_ADDRESS
			+ "/index.php?g=user&m=wallet&a=app_my_wallet"; // 我的钱包

	/**
	 * GENERATE_WEIPAY_SIGNATURE is a separate action, a=wxpay, in the same m=wallet module. It is
	 * the only action in this class without the app_ prefix.
	 */
	public static final String GENERATE_SIGNATURE = SERVER_ADDRESS   //生成订单时需要的签名
			+ "/index.php?g=user&m=wallet&a=app_generate_signature";

	public static final String MICRO_SHOP_DETAIL = SERVER_ADDRESS  //第三方——- 微店铺详情
			+ "/index.php?g=user&m=profile&a=app_wstore_info";

	public static final String USER_COUPON_USE = SERVER_ADDRESS    //优惠券——- 商家核销用户优惠券
			+ "/index.php?g=user&m=wallet&a=app_coupon_exchange";

	public static final String USER_GETINFO = SERVER_ADDRESS   //获取C端用户信息
			+ "/index.php?g=user&m=profile&a=app_user_get";

	public static final String MERCHANT_GET_INFO = SERVER_ADDRESS  //商户详情
			+ "/index.php?g=user&m=profile&a=app_biz_get";

	public static final String GET_BANKS = SERVER_ADDRESS  //银行信息
			+ "/index.php?g=user&m=public&a=app_main_bank";

	public static final String MERCHANT_SET_INFO = SERVER_ADDRESS     //商户设置信息
			+ "/index.php?g=user&m=profile&a=app_biz_edit";

	public static final String USER_GOLDINGOT_LIST = SERVER_ADDRESS  //C端金豆列表
			+ "/index.php?g=user&m=wallet&a=app_coin_list";

	/**
	 * Withdrawal-password actions share the app_presentpwd_ prefix: set here, set_if in
	 * IS_PASSWORD_SET, verification in CHECKDEPOSIT_PASSWORD and update in the two change
	 * constants.
	 */
	public static final String SETDEPOSIT_PASSWORD = SERVER_ADDRESS  //设置提现密码
			+ "/index.php?g=user&m=wallet&a=app_presentpwd_set";

	public static final String EDIT_ADDRESS_V2 = SERVER_ADDRESS + "/index.php?g=user&m=profile&a=app_location_edit_v2";

	public static final String ISSUE_GROUP = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_group_buying_add_v2";

	/**
	 * Uses m=register, while CHANGE_MONEY_PASSWORD reaches the same app_presentpwd_update action
	 * under m=wallet. The strings differ, so the two constants are not interchangeable.
	 */
	public static final String CHANGE_DEPOSIT_PASSWORD = SERVER_ADDRESS //修改提款密码
			+ "/index.php?g=user&m=register&a=app_presentpwd_update";
	public static final String MONEY_PAY = SERVER_ADDRESS
			+ "/index.php?g=user&m=wallet&a=app_coin_pay";  //余额付款

	public static final String GROUP_EVALUATE = SERVER_ADDRESS
			+ "/index.php?g=comment&m=comment&a=app_comment_buying_add";  //拼购评论

	/**
	 * Address add and edit use _v2 actions, while delete, set-default and list use unversioned
	 * actions in the same m=profile module.
	 */
	public static final String ADD_RESSADE_V2 = SERVER_ADDRESS + "/index.php?g=user&m=profile&a=app_location_add_v2";

	public static final String GET_MY_MONET = SERVER_ADDRESS+ "/index.php?g=user&m=wallet&a=app_withdrawals_time_list";

	public static final String UPDATE_OSVERSION = SERVER_ADDRESS+ "/index.php?g=user&m=public&a=app_user_phone";//保存用户手机的版本，手机型号，推送etc等信息


	public static final String APP_UPDATE_VERSION = SERVER_ADDRESS + "/index.php?g=user&m=public&a=app_system_version";//版本更新

	public static final String GENERATE_WEIPAY_SIGNATURE = SERVER_ADDRESS   //请求微信签名
			+ "/index.php?g=user&m=wallet&a=wxpay";

	/**
	 * GET_MY_MONET adds _list to this action, app_withdrawals_time_list against
	 * app_withdrawals_time, and both are in m=wallet.
	 */
	public static final String SETLET_MONEY = SERVER_ADDRESS
			+ "/index.php?g=user&m=wallet&a=app_withdrawals_time";  //提款的时候

	public static final String MY_GROUP_DETAIL = SERVER_ADDRESS     //拼购详情
			+ "/index.php?g=user&m=biz&a=app_purchase_detail";

	/**
	 * Receipt confirmation is split over several actions: this group-buy one, FREE_CART_SUREGOOD
	 * and its dp_ twin for the unmanned market, C_CONFIRM_ORDER, and B_RECEIVEGOOD with
	 * app_main_confirm_receipt.
	 */
	public static final String TAKE_GOODS = SERVER_ADDRESS   //确认收货
			+ "/index.php?g=user&m=biz&a=app_purchase_confirm_receipt";

	public static final String CHECKDEPOSIT_PASSWORD = SERVER_ADDRESS   //检测提款密码是否正确
			+ "/index.php?g=user&m=wallet&a=app_presentpwd_verification";

	public static final String SUBMIT_EXPRESS = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_purchase_delivery_information"; //拼购填写物流信息

	public static final String ORDER_BROWING_HISTORY = SERVER_ADDRESS
			+ "/index.php?g=user&m=favorite&a=app_browse_add";    //添加第三方浏览记录

	public static final String GET_MERCHANTSTYPE = SERVER_ADDRESS //商户选择类型
			+ "/index.php?g=user&m=public&a=app_main_merchant";

	public static final String ORDER_BROWING_HISTORY_LIST = SERVER_ADDRESS
			+ "/index.php?g=user&m=favorite&a=app_browse_list";  //获取第三方浏览记录

	public static final String CLEAR_HISTORY = SERVER_ADDRESS  //第三方清空浏览记录
			+ "/index.php?g=user&m=favorite&a=app_browse_delete";

	public static final String COLLECTION_HOSTORY_NUM = SERVER_ADDRESS  //第三方---浏览记录数量（完成和收藏的数量）
			+ "/index.php?g=user&m=favorite&a=app_browse_collection_num";

	public static final String DELETE_ADDRESS = SERVER_ADDRESS
			+ "/index.php?g=user&m=profile&a=app_location_delete";  //删除地址

	public static final String SET_DEFAULT_ADDRESS = SERVER_ADDRESS
			+ "/index.php?g=user&m=profile&a=app_location_set_default";   //设置默认地址

	public static final String ADDRESS_LIST = SERVER_ADDRESS
			+ "/index.php?g=user&m=profile&a=app_location_list"; //地址列表

	public static final String COLLECTION_LIST = SERVER_ADDRESS //零售的商品收藏列表
			+ "/index.php?g=user&m=biz&a=app_collection_retail_list";

	public static final String CANCEL_COLLECTION = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_collection_retail_cancel"; //取消收藏

	public static final String URL_SCHOOL_ADDTOCAR = SERVER_ADDRESS  //零售 添加到购物车
			+ "/index.php?g=user&m=biz&a=app_shopping_cart_add";

	public static final String COUPON_LIST = SERVER_ADDRESS   //优惠券列表
			+ "/index.php?g=user&m=wallet&a=app_coupon_campus_list";

	public static final String IS_PASSWORD_SET = SERVER_ADDRESS //是否已经设置提款密码
			+ "/index.php?g=user&m=wallet&a=app_presentpwd_set_if";

	public static final String CHANGE_MONEY_PASSWORD = SERVER_ADDRESS    //修改提款密码
			+ "/index.php?g=user&m=wallet&a=app_presentpwd_update";

	/**
	 * Order details come from distinct actions: app_order_detail here, app_order_detail_c and
	 * app_order_detail_b for C_ORDER_DETAIL and B_ORDER_DETAIL, plus the retail, unmanned and
	 * wstore detail actions.
	 */
	public static final String PAY_SUCCESS_ORDER_DETAIL = SERVER_ADDRESS   //订单支付成功后的详情
			+ "/index.php?g=user&m=biz&a=app_order_detail";

	/**
	 * Same text as URL_C_GROUP_ALL_LIST, so the two compare equal and reach one action; keep them
	 * in step when editing either.
	 */
	public static final String C_GROUP_ALL_LIST = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_buying_list_c"; // 拼购C端的全部

	public static final String GROUP_DETAIL = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_buying_detail_b"; // 根据不同角色获取相应的拼购详情

	public static final String BUSINESS_GET_INFO = SERVER_ADDRESS     //获取用户的信息
			+ "/index.php?g=user&m=profile&a=app_user_type";

	public static final String URL_BUSINESS_INFO = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_order_c_infor";// 根据店家uid 获取信息

	public static final String EVALUATE_GOOD_LIST = SERVER_ADDRESS
			+ "/index.php?g=comment&m=comment&a=app_comments_retail_list";// 零售商品的评价列表

	public static final String CANCLE_ORDERS = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_retail_order_cancel";  //零售取消订单

	public static final String SURE_ORDERS = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_retail_order_updatestate"; //确认订单

	public static final String MARKET_ORDER_EVALUATE = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_retail_order_goods_evaluate";  //零售---订单评价

	/**
	 * Unmanned-market cart actions use the app_unmanned_supermarket_cart_ prefix with add, list,
	 * delete, update and num. They are kept apart from the retail app_shopping_cart_ actions, so a
	 * cart screen has to use the family that matches its market.
	 */
	public static final String FREE_ADD_MARKET_CART = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_unmanned_supermarket_cart_add";   //无人超市添加购物车

	public static final String FREE_MARKET_CART_LIST = SERVER_ADDRESS    //无人超市购物车列表
			+ "/index.php?g=user&m=biz&a=app_unmanned_supermarket_cart_list";

	public static final String FREE_MARKET_CART_DELETE = SERVER_ADDRESS  //无人超市删除购物车
			+ "/index.php?g=user&m=biz&a=app_unmanned_supermarket_cart_delete";

	public static final String FREE_MARKET_CART_UPDATE = SERVER_ADDRESS   //无人超市更新购物车数量
			+ "/index.php?g=user&m=biz&a=app_unmanned_supermarket_cart_update";

	/**
	 * Unmanned-market order actions share the app_unmanned_supermarket_order_ prefix. The list_b
	 * form in MY_MARKET_ORDERS is a separate action from the plain list in FREE_MARKET_ORDER_LIST.
	 */
	public static final String FREE_CREATE_ORDERID = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_unmanned_supermarket_order_add2"; //无人超市获取订单号

	public static final String FREE_MARKET_ORDER_LIST = SERVER_ADDRESS     //无人超市的订单列表
			+ "/index.php?g=user&m=biz&a=app_unmanned_supermarket_order_list";

	public static final String FREE_CANCLE_ORDERS = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_unmanned_supermarket_order_cancel";  //取消订单

	public static final String FREE_ORDER_DETAIL = SERVER_ADDRESS     //无人超市订单详情
			+ "/index.php?g=user&m=biz&a=app_unmanned_supermarket_order_detail";

	public static final String FREE_ORDER_EVALUATE = SERVER_ADDRESS   //评价无人超市商品
			+ "/index.php?g=user&m=biz&a=app_unmanned_supermarket_order_goods_evaluate";

	public static final String FREE_CART_NUMBER = SERVER_ADDRESS    //无人超市的购物车数量统计
			+ "/index.php?g=user&m=biz&a=app_unmanned_supermarket_cart_num";

	public static final String GET_USER_MOBILE = SERVER_ADDRESS
			+ "/index.php?g=user&m=profile&a=app_user_get_mob"; // 获取that用户的手机号码

	public static final String MY_MARKET_ORDERS = SERVER_ADDRESS  //我的自营店铺订单
			+ "/index.php?g=user&m=biz&a=app_unmanned_supermarket_order_list_b";

	public static final String FREE_CART_SUREGOOD = SERVER_ADDRESS   //后台管理确认收货
			+ "/index.php?g=user&m=biz&a=app_unmanned_supermarket_order_confirm";

	/**
	 * Shopping-card actions come in two families: app_main_shopping_card_ for card creation,
	 * orders, lists and claims, and app_vcard_ for the card cart and card order submission.
	 */
	public static final String CREATE_SHOP_CARD = SERVER_ADDRESS    //创建购物卡
			+ "/index.php?g=user&m=biz&a=app_main_shopping_card_add";

	public static final String GET_CARD_ORDER_LIST = SERVER_ADDRESS      //购物卡订单列表
			+ "/index.php?g=user&m=biz&a=app_main_shopping_card_order_list";

	/**
	 * Uses the dp_ action app_dp_main_shopping_card_claim although the field has no DAPENG prefix.
	 * BIND_MYCARD below uses app_main_shopping_card_batchclaim instead.
	 */
	public static final String BIND_SHOP_CARD = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_dp_main_shopping_card_claim";   //领取购物卡

	public static final String ADD_CARD_TOCART = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_vcard_shoppingcart_add";   //添加购物卡到购物车
	public static final String GET_IS_MARKET = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_main_selfsupport";     //获取是否是自营店铺


	/**
	 * GET_GOODINFO and DAPENG_GET_GOOD_DETAIL_BYCODE are other code lookups with different
	 * actions, app_main_barcode_search and the dp_ unmanned info, so code lookups do not go to one
	 * endpoint.
	 */
	public static final String GET_GOOD_DETAIL_BYCODE = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_unmanned_supermarket_info";   //无人超市通过码获取商品信息

	public static final String GET_SHOPCARD_CART = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_vcard_shoppingcart_list";     //获取购物卡购物车列表


	public static final String SHOPCARD_CART_DETETE = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_vcard_shoppingcart_delete";     //删除购物卡购物车列表

	public static final String CHANGE_SHOPCARD_CARTNUM = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_vcard_shoppingcart_update";      //更改购物卡购物车数量

	public static final String GET_BRETAIL_ORDERS = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_retail_order_list_b";        //获取B端零售订单

	public static final String GET_CARDCART_NUMBER = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_app_vcard_shoppingcart_list_num";        //获取购物卡购物车的数量

	public static final String SUBMIT_CARDCART_ORDER = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_vcard_order_add";        //购物卡的下订单

	public static final String CANCLE_CARD_ORDER = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_main_shopping_card_cancel";        //取消购物卡订单

	public static final String GET_PAY_NOBIND_CARD = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_main_shopping_card_list_me";        //获取已购买未绑定的购物卡列表

	public static final String BIND_MYCARD = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_main_shopping_card_batchclaim";        //绑定购物卡

	public static final String GET_CARD_LIST = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_main_shopping_card_list";        //获取所有的购物卡

	/**
	 * The three store-list actions differ only in the part after app_main_: marketlist here,
	 * self_marketlist in GET_SHOPLISTS and zyg_marketlist in GET_ALL_SHOPLISTS.
	 */
	public static final String GET_DAPENG_SHOPLISTS = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_main_marketlist";  //获取大鹏小区列表

	public static final String GET_SHOPLISTS = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_main_self_marketlist";  //自营

	public static final String GET_ALL_SHOPLISTS = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_main_zyg_marketlist";  //获取所有的店铺列表

	//大鹏地区的店铺 网络接口
	public static final String URL_DAPENG_HOME = SERVER_ADDRESS
			+ "/index.php?g=user&m=profile&a=app_dp_rol_campus_market";  //大鹏首页

	/**
	 * Category lists have one action per region: app_commodity_classification for
	 * URL_SCHOOL_CLASSIFY, this dp_ form, and app_wstore_commodity_classification for
	 * URL_THIRD_CLASSIFY.
	 */
	public static final String URL_DAPENG_CLASSIFY = SERVER_ADDRESS		+ "/index.php?g=user&m=public&a=app_dp_commodity_classification"; // 大鹏商品分类


	/**
	 * DAPENG_URL_SCHOOL_GOODS_LIST holds the same string. Likewise URL_DAPENG_ADDTOCAR matches
	 * DAPENG_URL_SCHOOL_ADDTOCAR and DAPENG_ORDER_BROWING_HISTORY matches
	 * DAPENG_URL_SCHOOL_ADDHISTORY.
	 */
	public static final String URL_DAPENG_GOODS_LIST = SERVER_ADDRESS		//零售 商品列表
			+ "/index.php?g=user&m=biz&a=app_dp_retail_list";

	public static final String DAPENG_ORDER_BROWING_HISTORY = SERVER_ADDRESS
			+ "/index.php?g=user&m=favorite&a=app_dp_browse_add";  //大鹏零售 添加浏览记录

	public static final String URL_DAPENG_ADDTOCAR = SERVER_ADDRESS  //大鹏添加到购物车
			+ "/index.php?g=user&m=biz&a=app_dp_shopping_cart_add";

	public static final String URL_DAPENG_CAR_DELETE = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_dp_shopping_cart_delete";

	public static final String URL_DAPENG_CAR_NUM = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_dp_shopping_cart_update"; //大鹏修改购物车信息

	public static final String URL_DAPENG_CAR_LIST = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_dp_shopping_cart_list";   //大鹏购物车列表

	public static final String DAPENG_FREE_MARKET_CART_UPDATE = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_dp_unmanned_supermarket_cart_update";   //大鹏购物车修改

	public static final String DAPENG_FREE_MARKET_CART_DELETE = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_dp_unmanned_supermarket_cart_delete";   //大鹏删除购物车

	public static final String DAPENG_FREE_MARKET_CART_LIST = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_dp_unmanned_supermarket_cart_list";     //大鹏购物车列表

	public static final String DAPENG_FREE_MARKET_ORDER_LIST = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_dp_unmanned_supermarket_order_list";     //大鹏超市订单列表

	public static final String DAPENG_FREE_ORDER_DETAIL = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_dp_unmanned_supermarket_order_detail";    //大鹏会场订单详情

	public static final String DAPENG_COLLECTION_HOSTORY_NUM = SERVER_ADDRESS
			+ "/index.php?g=user&m=favorite&a=app_dp_browse_collection_num";     //大鹏全部访问次数和订单数量、收藏数；

	public static final String DAPENG_FREE_CART_NUMBER = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_dp_unmanned_supermarket_cart_num";      //大鹏无人超市获取购物车数量

	public static final String DAPENG_FREE_ADD_MARKET_CART = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_dp_unmanned_supermarket_cart_add";     //大鹏超市添加购物车

	public static final String DAPENG_GET_GOOD_DETAIL_BYCODE = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_dp_unmanned_supermarket_info";       //大鹏通过码获取信息

	public static final String DAPENG_CLEAR_HISTORY = SERVER_ADDRESS
			+ "/index.php?g=user&m=favorite&a=app_dp_browse_delete";    //大鹏清空浏览记录

	public static final String DAPENG_ORDER_BROWING_HISTORY_LIST = SERVER_ADDRESS
			+ "/index.php?g=user&m=favorite&a=app_dp_browse_list";     //大鹏多次浏览记录

	public static final String DAPENG_COLLECTION_LIST = SERVER_ADDRESS //零售的商品收藏列表
			+ "/index.php?g=user&m=biz&a=app_dp_collection_retail_list";

	public static final String DAPENG_URL_SCHOOL_ADDHISTORY = SERVER_ADDRESS  //大鹏添加浏览记录
			+ "/index.php?g=user&m=favorite&a=app_dp_browse_add";

	/**
	 * Written final static rather than static final. Modifier order has no effect in Java, so this
	 * is a compile-time constant like the rest.
	 */
	public final static String DAPENG_URL_SCHOOL_ADDTOCAR = SERVER_ADDRESS  //大鹏零售 添加到购物车
			+ "/index.php?g=user&m=biz&a=app_dp_shopping_cart_add";

	public static final String DAPENG_CANCEL_COLLECTION = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_dp_collection_retail_cancel"; //大鹏取消收藏

	public static final String DAPENG_URL_SCHOOL_GOODS_DETAIL = SERVER_ADDRESS   // 大鹏的商品详情
			+ "/index.php?g=user&m=biz&a=app_dp_retail_detail";

	/**
	 * Time-slot actions are regional: app_dp_timearea here, app_fy_timearea in SELECT_DATE_TIME
	 * and app_wstore_timearea in GET_DEVERY_GROUP_TIME.
	 */
	public static final String DAPENG_SELECT_DATE_TIME = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_dp_timearea";   // 大鹏地区的日期时间选择

	public static final String DAPENG_ELIVERY_MONEY = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_dp_main_distribution_condition";   // 大鹏地区的配送金额

	public static final String DAPENG_SUBMIT_ORDER = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_dp_retail_order_add2";  //大鹏地区提交零售订单

	public static final String DAPENG_MARKET_ORDER_LIST = SERVER_ADDRESS       //大鹏零售订单列表
			+ "/index.php?g=user&m=biz&a=app_dp_retail_order_list";

	public static final String DAPENG_FREE_CREATE_ORDERID = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_dp_unmanned_supermarket_order_add2";   //大鹏超市下单

	public static final String DAPENG_EVALUATE_GOOD_LIST = SERVER_ADDRESS
			+ "/index.php?g=comment&m=comment&a=app_dp_comments_retail_list";

	// 大鹏地区B端 网络接口
	public static final String DAPENG_MY_MARKET_ORDERS = SERVER_ADDRESS  //我的自营店铺订单
			+ "/index.php?g=user&m=biz&a=app_dp_unmanned_supermarket_order_list_b";

	public static final String DAPENG_GET_BRETAIL_ORDERS = SERVER_ADDRESS   //获取大鹏零售B端订单
			+ "/index.php?g=user&m=biz&a=app_dp_retail_order_list_b";


	public static final String DAPENG_SUBMIT_RETAIL_EXPRESS = SERVER_ADDRESS   // B端大鹏的零售物流信息填写
			+ "/index.php?g=user&m=biz&a=app_dp_retail_delivery_information";

	public static final String DAPENG_URL_SCHOOL_COLLECT = SERVER_ADDRESS      //大鹏商品收藏
			+ "/index.php?g=user&m=biz&a=app_dp_collection_retail";

	public static final String DAPENG_CANCLE_ORDERS = SERVER_ADDRESS           //大鹏取消零售订单
			+ "/index.php?g=user&m=biz&a=app_dp_retail_order_cancel";

	public static final String DAPENG_MARKET_ORDER_DETAIL = SERVER_ADDRESS    //大鹏零售订单详情
			+ "/index.php?g=user&m=biz&a=app_dp_retail_order_detail";

	public static final String DAPENG_MARKET_ORDER_EVALUATE = SERVER_ADDRESS   //大鹏零售评论
			+ "/index.php?g=user&m=biz&a=app_dp_retail_order_goods_evaluate";

	public static final String DAPENG_FREE_CANCLE_ORDERS = SERVER_ADDRESS      //大鹏取消订单
			+ "/index.php?g=user&m=biz&a=app_dp_unmanned_supermarket_order_cancel";


	public static final String SELECT_DATE_TIME = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_fy_timearea";   // 发源地区的日期时间选择

	public static final String DAPENG_FREE_CART_SUREGOOD = SERVER_ADDRESS   //大鹏确认收货
			+ "/index.php?g=user&m=biz&a=app_dp_unmanned_supermarket_order_confirm";

	public static final String DAPENG_SURE_ORDERS = SERVER_ADDRESS        //大鹏确认订单
			+ "/index.php?g=user&m=biz&a=app_dp_retail_order_updatestate";

	public static final String DAPENG_URL_SCHOOL_GOODS_LIST = SERVER_ADDRESS     //大鹏零售商品列表
			+ "/index.php?g=user&m=biz&a=app_dp_retail_list";

	public static final String GET_ALL_MYCARD_LIST = SERVER_ADDRESS   //获取所有已经购买的购物卡
			+ "/index.php?g=user&m=biz&a=app_dp_main_shopping_card_list";

	/**
	 * Red-envelope detail and list use dp_ actions, while GET_ALL_REDPACK_MONEY uses
	 * app_main_redenvelopes_money without dp_.
	 */
	public static final String GET_REDPACK_DETAIL = SERVER_ADDRESS    //获取红包详情
			+ "/index.php?g=user&m=biz&a=app_dp_main_redenvelopes";

	public static final String GET_REDPACK_LIST = SERVER_ADDRESS      //获取红包列表
			+ "/index.php?g=user&m=biz&a=app_dp_main_redenvelopes_list";

	public static final String GTE_PACKAGE_INFO = SERVER_ADDRESS     //购物袋
			+ "/index.php?g=user&m=public&a=app_main_shopping_bag";

	public static final String GET_ALL_REDPACK_MONEY = SERVER_ADDRESS   //获取所有的红包
			+ "/index.php?g=user&m=biz&a=app_main_redenvelopes_money";

	public static final String NET_HOME_DATA = SERVER_ADDRESS    //新的 首页
			+ "/index.php?g=user&m=profile&a=app_rol_change_b2c_201802";

	/**
	 * Order*
	 */
	public static final String C_ORDER_DETAIL = SERVER_ADDRESS      //C端的订单详情
			+ "/index.php?g=user&m=biz&a=app_order_detail_c";

	public static final String B_ORDER_DETAIL = SERVER_ADDRESS          //B端的订单详情
			+ "/index.php?g=user&m=biz&a=app_order_detail_b";

	public static final String URL_B_OFFER_SUBMIT = SERVER_ADDRESS     //B 端拼购的报价
			+ "/index.php?g=user&m=biz&a=app_offer_add";

	public static final String ALL_GOODS_SEARCH_LIST = SERVER_ADDRESS   //获取所有的带搜索条件的商品
			+ "/index.php?g=user&m=biz&a=app_main_retails_list";

	public static final String GET_GOODINFO = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_main_barcode_search";        //通过条码获取商品信息

	public static final String GET_CART_NUM = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_supermarket_cart_num";        //获取购物车数量

	public static final String DAPENG_GET_CART_NUM = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_dp_supermarket_cart_num";        //获取大鹏购物车数量

	/**
	 * NEW_ORDERS_SELECT holds this same app_main_order_list_c string, just as B_SELECT_NEWORDERS
	 * and GET_BNEWORDER_LIST_V3 both hold app_main_order_list_b. Listing and filtering therefore
	 * share one action for each suffix.
	 */
	public static final String GTE_CORDERS_LIST = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_main_order_list_c";        //获取C端的订单列表

	/**
	 * Demand categories use two actions: app_main_demand_category for the first level and the
	 * _second suffix in GET_SECOND_CLASS for the second.
	 */
	public static final String GET_REMAND_TYPES = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_main_demand_category";  //查找一级分类服务

	public static final String GET_SECOND_CLASS = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_main_demand_category_second";  //获取二级分类服务的条件

	public static final String GET_NEWSERVICE_INFO = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_main_new_service";   //获取服务详情

	public static final String GET_USER_STATE_INFO = SERVER_ADDRESS
			+ "/index.php?g=user&m=profile&a=app_biz_home_page";   //获取用户信息状态

	public static final String GET_NEW_SHOPDETAIL = SERVER_ADDRESS
			+ "/index.php?g=user&m=profile&a=app_wstore_info_v2";   //优化的微店铺详情

	public static final String NEW_ORDERS_SELECT = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_main_order_list_c";

	// 网络地址拼接  第三方地区的网络接口

	public static final String URL_THIRD_ADDTOCAR = SERVER_ADDRESS  //新的微店铺 添加到购物车
			+ "/index.php?g=user&m=biz&a=app_wstore_shopping_cart_add";

	/**
	 * Third-party store cart actions use the app_wstore_shopping_cart_ prefix, a third family
	 * beside the retail and dp_ carts. URL_THIRD_ADDTOCAR, this one, URL_THIRD_CAR_NUM and
	 * URL_THIRD_CAR_LIST cover add, delete, update and list.
	 */
	public static final String URL_THIDR_CAR_DELETE = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_wstore_shopping_cart_delete";

	public static final String URL_THIRD_CAR_NUM = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_wstore_shopping_cart_update"; //第三方购物车修改

	public static final String URL_THIRD_CAR_LIST = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_wstore_shopping_cart_list";   //第三方地区的购物车列表

	public static final String URL_THIRD_CLASSIFY = SERVER_ADDRESS  //第三方 商品分类
			+ "/index.php?g=user&m=public&a=app_wstore_commodity_classification";

	/**
	 * Uses app_wstore_retail_order_add_v2, while retail and Dapeng orders use the add2 form.
	 * NEW_C_ORDER_SUBMMIT is yet another order action, app_order_add_n2.
	 */
	public static final String URL_THIRD_ORDER = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_wstore_retail_order_add_v2";  //第三方地区的下单

	public static final String THIED_MARKET_ORDER_LIST = SERVER_ADDRESS       //第三方订单列表
			+ "/index.php?g=user&m=biz&a=app_wstore_retail_order_list";

	public static final String THIRD_SURE_ORDERS = SERVER_ADDRESS        //确认订单
			+ "/index.php?g=user&m=biz&a=app_wstore_retail_order_updatestate";

	public static final String THIRD_CLEAR_HISTORY = SERVER_ADDRESS
			+ "/index.php?g=user&m=favorite&a=app_wstore_browse_delete";   //第三方清空浏览记录

	public static final String THIRD_ORDER_BROWING_HISTORY_LIST = SERVER_ADDRESS
			+ "/index.php?g=user&m=favorite&a=app_wstore_browse_list";   //第三方的浏览记录

	public static final String THIRD_COLLECTION_LIST = SERVER_ADDRESS  //第三方的商品收藏列表
			+ "/index.php?g=user&m=biz&a=app_wstore_collection_retail_list";

	public static final String THIRD_CANCEL_COLLECTION = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_wstore_collection_retail_cancel"; //第三方取消收藏

	public static final String THIRD_COLLECTION_HOSTORY_NUM = SERVER_ADDRESS
			+ "/index.php?g=user&m=favorite&a=app_wstore_browse_collection_num";     //第三方浏览记录和收藏的数量

	public static final String THIRD_EVALUATE_GOOD_LIST = SERVER_ADDRESS   //第三方商品评价
			+ "/index.php?g=comment&m=comment&a=app_comments_list";

	public static final String URL_THIRD_ADDHISTORY = SERVER_ADDRESS  //第三方添加浏览记录
			+ "/index.php?g=user&m=favorite&a=app_wstore_browse_add";

	public static final String THIRD_GET_CART_NUM = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_wstore_supermarket_cart_num";  //第三方的购物车数量

	public static final String URL_THIRD_COLLECT = SERVER_ADDRESS      //第三方商品收藏
			+ "/index.php?g=user&m=biz&a=app_wstore_collection_retail";

	public static final String URL_THIRD_GOODS_DETAIL = SERVER_ADDRESS   // 第三方的商品详情
			+ "/index.php?g=user&m=biz&a=app_wstore_retail_detail";

	public static final String THIRD_MARKET_ORDER_DETAIL = SERVER_ADDRESS    //第三方零售订单详情
			+ "/index.php?g=user&m=biz&a=app_wstore_retail_order_detail";

	public static final String THIRD_CANCLE_ORDERS = SERVER_ADDRESS           //取消第三方订单
			+ "/index.php?g=user&m=biz&a=app_wstore_retail_order_cancel";     //取消第三方订单


	public static final String THIRD_MARKET_ORDER_EVALUATE = SERVER_ADDRESS     //第三方评价
			+ "/index.php?g=user&m=biz&a=app_wstore_retail_order_evaluate";

	public static final String GET_BNEWORDER_LIST_V3 = SERVER_ADDRESS    //获取B端的订单列表
			+ "/index.php?g=user&m=biz&a=app_main_order_list_b";               //获取B端的订单列表

	public static final String NEW_C_ORDER_SUBMMIT = SERVER_ADDRESS          //c端的订单提交
			+ "/index.php?g=user&m=biz&a=app_order_add_n2";


	public static final String URL_THIRD_GOODS_LIST = SERVER_ADDRESS      //第三方商品列表
			+ "/index.php?g=user&m=biz&a=app_wstore_retail_list";


	/**
	 * Cancels through app_main_retail_orderb_cancel, not the app_wstore_retail_order_cancel used
	 * by THIRD_CANCLE_ORDERS, so the two cancel constants reach different actions.
	 */
	public static final String BTHIRD_CANCLE_ORDERS = SERVER_ADDRESS           //取消第三方订单
			+ "/index.php?g=user&m=biz&a=app_main_retail_orderb_cancel";      //新的取消第三方订单

	public static final String BTHIRD_BSEND_GOODS = SERVER_ADDRESS           //b端寄出商品
			+ "/index.php?g=user&m=biz&a=app_wstore_retail_delivery_information";              //新的寄出商品

	public static final String B_SELECT_NEWORDERS = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_main_order_list_b";         //新的筛选订单

	public static final String DAPENG_CHANGE_ADUID = SERVER_ADDRESS
			+ "/index.php?g=user&m=biz&a=app_dp_unmanned_supermarket_updateuid"; //大鹏无人超市更新uid

	public static final String C_CONFIRM_ORDER = SERVER_ADDRESS           //c端确认收货
			+ "/index.php?g=user&m=biz&a=app_main_retail_orderc_confirm";

	public static final String GROUP_CANCLE_ORDER = SERVER_ADDRESS         //C端客户取消代取订单
			+ "/index.php?g=user&m=biz&a=app_group_order_cancel";         //C端客户取消代取订单

	/**
	 * The school list comes as three separate actions, with _v2 and _v3 suffixes on the two
	 * constants below. A version is chosen by picking the constant, not by a parameter.
	 */
	public static final String GET_ALL_SCHOOL = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_main_training_school";         //获取所有的学校地区

	public static final String GET_ALL_SCHOOL_V2 = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_main_training_school_v2";         //获取所有的学校地区

	public static final String GET_ALL_SCHOOL_V3 = SERVER_ADDRESS
			+ "/index.php?g=user&m=public&a=app_main_training_school_v3";         //加盟地区的地址列表

	public static final String GET_DEVERY_GROUP_TIME = SERVER_ADDRESS         //获取第三方地区的配送 时间
			+ "/index.php?g=user&m=public&a=app_wstore_timearea";         //获取第三方地区的配送 时间

	public static final String GET_THIRD_EXPRESS_DATA = SERVER_ADDRESS         //获取第三方的物流信息
			+ "/index.php?g=user&m=public&a=app_wstore_express_v2";         //获取第三方的物流信息

	public static final String PRINT_ALL_ORDERS = SERVER_ADDRESS         //打印拼购 零售 购物卡订单
			+ "/index.php?g=user&m=biz&a=app_main_confirmation_delivery";

	/**
	 * Uses app_main_confirm_receipt, a different action from the app_purchase_confirm_receipt in
	 * TAKE_GOODS, although the comments on both mention confirming receipt.
	 */
	public static final String B_RECEIVEGOOD = SERVER_ADDRESS         //B端确认收货
			+ "/index.php?g=user&m=biz&a=app_main_confirm_receipt";         //B端确认收货

}
