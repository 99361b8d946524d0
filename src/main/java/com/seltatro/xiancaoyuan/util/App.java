/*
 * Application subclass holding one static map from String keys to Long values.
 */
package com.seltatro.xiancaoyuan.util;

import android.app.Application;

import java.util.Map;

public class App extends Application {

    public static Map<String, Long> map;
}
