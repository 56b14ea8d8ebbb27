/*
 * A voucher list with avaliableCount and totalCount but no paging fields.
 */
package com.raltelio.bean;

import java.util.ArrayList;

public class User_Avaliable_Voucher_Bean {
    public ArrayList<VoucherBean> list;
    public int avaliableCount;
    public int totalCount;
}
