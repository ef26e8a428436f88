/*
 * Carries an account's fields with no logic; VipUtils reads vip_expire_time as the VIP end time.
 */
package model;

import java.util.Date;

public class UserInfo {
    public int id;
    public String email;
    public Date vip_expire_time;
    public int promo_count;
    public String country;
    public int point;
    public String device1;
    public String device2;
    public String device3;
    public String create_at;
}
