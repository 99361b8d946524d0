/*
 * Keeps the list page size and every server endpoint URL. Each endpoint is built once, when the
 * class loads, by appending a path to HOST.
 */
package com.seltatro.xiancaoyuan.common;

public class URLS {
	
	/**
	 * A news reply with fewer items than this is treated as the last page. For example, 7 items
	 * turns load-more off.
	 */
	public static int PAGESIZE = 10; //默认的列表里每页显示的数量

	 /**
	  * Taken from the xcy.host system property when it is set, otherwise from the built-in
	  * default. It must end with a slash because paths are appended with no separator. The
	  * endpoints below copy HOST during class initialization, so reassigning HOST later leaves
	  * them unchanged.
	  */
	 public static String HOST = System.getProperty("xcy.host", "http://203.0.113.10:81/xcy/");
	
	
	public static String MONITOR_TYPE =HOST + "client_monitor/list";	//保健检测
	
	public static String NEWS_TYPE =HOST + "client_news/list";  //获取资讯列表
	
	public static String NEWS_VIEW =HOST + "client_news/view";  //获取资讯详情
	
	public static String JIESHAO_TYPE =HOST + "client_guidecategory/list";  //获取介绍分类列表
	
	public static String JIESHAO_DEAILS =HOST + "client_guidecategory/load";  //获取介绍详情
	
	public static String LOGIN = HOST + "client_user/login";
	
	public static String REGISITER = HOST + "client_user/reg";
	
	public static String CHONGZHI = HOST + "client_user/resetPassword";  //重置密码
	
	public static String XIUGAI = HOST + "client_user/updatePassword";	//修改密码
	
	public static String WHENZHENLIST = HOST + "client_dialog/list";  //问诊列表
	
	public static String WHENZHENFABU = HOST + "client_dialog/pub";	//问诊发布
	
	public static String WHENZHENHUIFU = HOST + "client_dialog/reply";	//问诊回复
	
	public static String WHENZHENDEALS = HOST + "client_dialog/load";	//问诊详情
	
	public static String HOSTPHOTO = HOST + "client_home/load";//首页上的数据
	
}
