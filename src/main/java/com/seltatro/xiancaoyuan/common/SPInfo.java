/*
 * Holds three public static string keys: user, setup and welcome.
 */
package com.seltatro.xiancaoyuan.common;

public class SPInfo {
	public static String USER="user";
	public static String SETUP="setup";
	public static String WELCOME="welcome";//第一次的欢迎
}
