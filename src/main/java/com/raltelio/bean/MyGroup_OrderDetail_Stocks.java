package com.raltelio.bean;

import java.io.Serializable;

/**
 * 订单详情中的物流项(界面不读取其内容)
 */
public class MyGroup_OrderDetail_Stocks implements Serializable {

	private static final long serialVersionUID = 1L;
}
