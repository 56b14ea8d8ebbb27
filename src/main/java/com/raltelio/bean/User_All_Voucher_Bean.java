/*
 * One page of vouchers, with the page number, the page count and the total count.
 */
package com.raltelio.bean;

import java.util.ArrayList;

public class User_All_Voucher_Bean {
    public ArrayList<VoucherBean> list;
    public int page;
    public int pageCount;
    public int totalCount;
}
