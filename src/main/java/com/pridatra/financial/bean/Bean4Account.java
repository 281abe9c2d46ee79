/*
 * A plain holder with no logic. Every field is a public String, so amounts must be parsed before
 * any arithmetic. Being Serializable, an instance can be stored whole with ACache.put and read
 * back through getAsObject.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;

/**
 * The user's money account from /user/account. All amounts are numeric strings; is_id_card "0" = no account opened, bind_card_tips "1" = card bound.
 */
public class Bean4Account implements Serializable {
    public String total_money;
    public String available;
    public String interest;
    public String total_interest;
    public String current_principal;
    public String current_interest;
    public String current_total;
    public String fix_total;
    public String user_collect_principal;
    public String collect_interest;
    public String mini_turnout_limit;
    public String turnout_available;
    public String is_id_card;
    public String bind_card_tips;
    public String shop_tips;
    public String gold_tips;
    public String transfer_tipes;
    public String record_tips;
    public String shop_url;
    public String invite_url;
    public String more_interest;
    public String make_money;
    public String use_rule;
    public String recharge_desc;
    public String user_protocol_url;
}
