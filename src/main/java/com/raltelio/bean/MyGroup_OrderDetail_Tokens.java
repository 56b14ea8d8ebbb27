package com.raltelio.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 订单的一张团购券
 */
public class MyGroup_OrderDetail_Tokens implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 券号、密码
	 */
	private String token;

	private String serial;

	/**
	 * 优惠券的券号与名称，key为"token"、"title"
	 */
	private HashMap<String, String> subTokens;

	/**
	 * 二维码接口，"路径|参数"
	 */
	private String qrCode;

	/**
	 * 取回的二维码图片
	 */
	private byte[] qrCodeData;

	/**
	 * 声波验证串，空时不支持声波验证
	 */
	private String vPass;

	/**
	 * 1:已使用
	 */
	private int isUsed;

	/**
	 * 1:已退款
	 */
	private int isRefund;

	/**
	 * >=1:已申请退款
	 */
	private int applyState;

	/**
	 * 使用时间
	 */
	private String useTime;

	public String getToken() {
		return token;
	}

	public String getSerial() {
		return serial;
	}

	public HashMap<String, String> getSubTokens() {
		return subTokens;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCodeData(byte[] qrCodeData) {
		this.qrCodeData = qrCodeData;
	}

	public String getvPass() {
		return vPass;
	}

	public int getIsUsed() {
		return isUsed;
	}

	public int getIsRefund() {
		return isRefund;
	}

	public int getApplyState() {
		return applyState;
	}

	public String getUseTime() {
		return useTime;
	}
}
