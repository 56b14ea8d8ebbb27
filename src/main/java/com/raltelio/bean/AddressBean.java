package com.raltelio.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AddressBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int addressID;

	private String province;

	private String city;

	private String district;

	/**
	 * 详细地址
	 */
	private String address;

	/**
	 * 收货人
	 */
	private String name;

	private String mobile;

	private String zipcode;

	/**
	 * 1:默认地址
	 */
	private int isDefault;

	public int getAddressID() {
		return addressID;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getZipcode() {
		return zipcode;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
}
