/*
 * Wraps a list of Product entries, each with an original and a current price_fee, a count, a
 * product_id and a name.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

import java.util.List;

public class Products implements UnMix {
    public List<Product> products;

    public static class Product implements UnMix {
        public int origin_price_fee;
        public int price_fee;
        public int count;
        public String product_id;
        public String name;
    }
}
