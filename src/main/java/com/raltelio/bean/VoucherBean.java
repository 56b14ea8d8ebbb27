/*
 * Describes one cash coupon through public fields, with times kept as strings and status flags
 * kept as ints.
 */
package com.raltelio.bean;

import java.io.Serializable;

public class VoucherBean implements Serializable {
    public static final long serialVersionUID = -7489767799090106712L;

    /**
     * isSelected starts false and, because it is not transient, is serialized along with the other
     * fields.
     */
    public boolean isSelected = false;
    public String beginTime;
    public String cashCouponId;
    public int discount;
    public String endTime;
    public int isAvailable;
    public int isExpired;
    public int isExpiring;
    public int isUsed;
    public int minConsumption;
    public String name;
    public String url;
    public String usage;
}
