/*
 * Wraps the private "personal" SharedPreferences file with typed getters and setters for the login
 * flag, remember flag, screen size and user profile strings. Each setter puts one key and commits
 * synchronously through the single editor created in the constructor. Getters fall back to false,
 * 0 or an empty string, so an unset key reads the same as a stored default.
 */
package com.seltatro.xiancaoyuan.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存数据类
 */
@SuppressLint("CommitPrefEdits")
public class ColumValue {

    private SharedPreferences sp;
    /**
     * One editor is reused by every setter; each setter commits right away, so no change waits on
     * a later call.
     */
    private SharedPreferences.Editor editor;

    public ColumValue(Context context) {

        // Every instance opens the same file, so a new ColumValue created after a commit sees the
        // updated values.
        sp = context.getSharedPreferences("personal", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * 获取登录状态
     *
     * @return false 未登录 true 已登录
     */
    public boolean getIsLogin() {

        // Returns false when the flag has never been written.
        return sp.getBoolean("islogin", false);
    }

    public void setIsLogin(boolean islogin) {
        editor.putBoolean("islogin", islogin);
        // commit writes synchronously and returns a boolean result, which is not used here.
        editor.commit();
    }

    /**
     * 屏幕宽高
     */
    public void setScreenHeight(int ScreenHeight) {
        editor.putInt("ScreenHeight", ScreenHeight);
        editor.commit();
    }

    public int getScreenHeight() {
        // Returns 0 until setScreenHeight has stored a value; getScreenWidth behaves the same way.
        return sp.getInt("ScreenHeight", 0);
    }

    public void setScreenWidth(int ScreenWidth) {
        editor.putInt("ScreenWidth", ScreenWidth);
        editor.commit();
    }

    public int getScreenWidth() {
        return sp.getInt("ScreenWidth", 0);
    }

    public boolean getIsRemKey() {
        return sp.getBoolean("isRemKey", false);
    }

    public void setIsRemKey(boolean isRemKey) {
        editor.putBoolean("isRemKey", isRemKey);
        editor.commit();
    }

    /**
     * 个人登录信息
     */
    public void setUid(String uid) {
        editor.putString("uid", uid);
        editor.commit();
    }

    public String getUid() {
        // Returns an empty string when no uid is stored; the login flag is a separate key, so
        // callers check getIsLogin before trusting this value.
        return sp.getString("uid", "");
    }

    public void setDid(String did) {
        editor.putString("did", did);
        editor.commit();
    }

    public String getDid() {
        return sp.getString("did", "");
    }

    public void setPhone(String phone) {
        editor.putString("phone", phone);
        editor.commit();
    }

    public String getPhone() {
        return sp.getString("phone", "");
    }

    public void setName(String name) {
        editor.putString("name", name);
        editor.commit();
    }

    public String getName() {
        return sp.getString("name", "");
    }

    public void setAvatar(String avatar) {
        editor.putString("avatar", avatar);
        editor.commit();
    }

    public String getAvatar() {
        return sp.getString("avatar", "");
    }

    public void setPassword(String pass) {
        editor.putString("pass", pass);
        editor.commit();
    }

    public String getPassword() {
        return sp.getString("pass", "");
    }
}
