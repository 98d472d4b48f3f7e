/*
 * Holds an order reply: an Orderinfo of payment signing fields (ids, nonce, sign and a long
 * timestamp), a transaction_id, a qrcode flag and a pay_type.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

public class WeChatOrder implements UnMix {
    public Orderinfo orderinfo;
    public String transaction_id;
    public boolean qrcode;
    public int pay_type;

    public static class Orderinfo implements UnMix {
        public String nonce_str;
        public String prepay_id;
        public String appid;
        public String sign;
        public String mch_id;
        public long timestamp;
    }
}
