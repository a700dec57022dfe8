/*
 * Change request for a user: mdf_type selects login password, trade password or username.
 */
package com.fennoto.cjs.trade.model;

public class UserInfo extends BaseModel{
    //mdf_type:（1：登录密码；2：交易密码；3：登录用户名）
    public int mdf_type;
    //修改的用户名字
    public String mdfUserName;
    //修改设置的用户密码
    public String mdfUserPass;
}
