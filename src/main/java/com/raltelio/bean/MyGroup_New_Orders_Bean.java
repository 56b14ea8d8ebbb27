package com.raltelio.bean;

import java.io.Serializable;

/**
 * 我的团单订单列表项
 */
public class MyGroup_New_Orders_Bean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderId;

	private String grouponId;

	/**
	 * 0:来自QQ团
	 */
	private Integer fromGP;

	private Integer count;

	/**
	 * 单价、总价、返现、运费、退款金额(分)
	 */
	private Integer unitPrice;

	private Integer totalPrice;

	private Integer cashCouponDiscount;

	private Integer postage;

	private Integer refundPrice;

	/**
	 * 退款张数
	 */
	private Integer refundedCount;

	/**
	 * 未消费张数
	 */
	private Integer availableCount;

	/**
	 * 所选属性，直接显示
	 */
	private String stock;

	private String mobile;

	private String createTime;

	/**
	 * 支付方式(2/3/4)与银行类型(0/1/10000)
	 */
	private Integer payAgentType;

	private Integer bankType;

	/**
	 * 实物订单的收货信息
	 */
	private MyGroup_Orders_ExtInfo extInfo;

	public String getOrderId() {
		return orderId;
	}

	public String getGrouponId() {
		return grouponId;
	}

	public Integer getFromGP() {
		return fromGP;
	}

	public Integer getCount() {
		return count;
	}

	public Integer getUnitPrice() {
		return unitPrice;
	}

	public Integer getTotalPrice() {
		return totalPrice;
	}

	public Integer getCashCouponDiscount() {
		return cashCouponDiscount;
	}

	public Integer getPostage() {
		return postage;
	}

	public Integer getRefundPrice() {
		return refundPrice;
	}

	public Integer getRefundedCount() {
		return refundedCount;
	}

	public Integer getAvailableCount() {
		return availableCount;
	}

	public String getStock() {
		return stock;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCreateTime() {
		return createTime;
	}

	public Integer getPayAgentType() {
		return payAgentType;
	}

	public Integer getBankType() {
		return bankType;
	}

	public MyGroup_Orders_ExtInfo getExtInfo() {
		return extInfo;
	}
}
