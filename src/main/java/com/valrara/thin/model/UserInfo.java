/*
 * Mutable profile and session record: personal data, body measurements, IM and access tokens,
 * points and store details.
 */
package com.valrara.thin.model;

import android.text.TextUtils;

public class UserInfo {

    public String nickName;
    public int gender;
    public String head;
    public int age;
    public String slogan;
    public String phone;

    public long birthday;
    public int height;
    public float weight;
    public float target_weight;

    public long work_start;
    public String type;
    public String city;
    public String description;

    public String token;
    public String userId;
    public String last_login_at;
    public String vip_type;

    public String im_token;
    public int point;

    public String storeId;
    public String store;
    public String location;

    /**
     * True for each new instance unless a caller sets it false.
     */
    public boolean master = true;
    public String master_token;

    /**
     * A null or empty token means logged out; any other value means logged in.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(this.token);
    }
}
