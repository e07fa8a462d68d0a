/*
 * Holds continuous and total day counts and ranks as strings, plus a creation time.
 */
package com.valrara.thin.model;

public class UserGroupDetail {
    public String continuous_days;
    public String continuous_rank;
    public long create_time;
    public String total_days;
    public String total_rank;
}
