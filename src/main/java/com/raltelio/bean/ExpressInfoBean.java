package com.raltelio.bean;

import java.io.Serializable;

/**
 * 物流信息
 */
public class ExpressInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 快递公司
	 */
	private String expressName;

	/**
	 * 运单号
	 */
	private String expressId;

	/**
	 * 物流跟踪(HTML)
	 */
	private String trace;

	public String getExpressName() {
		return expressName;
	}

	public String getExpressId() {
		return expressId;
	}

	public String getTrace() {
		return trace;
	}
}
