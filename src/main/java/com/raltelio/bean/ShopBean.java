package com.raltelio.bean;

import java.io.Serializable;

/**
 * 店铺信息
 */
public class ShopBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String addr;

	private String tel;

	/**
	 * 公交
	 */
	private String bus;

	/**
	 * 地铁
	 */
	private String metro;

	private String mapUrl;

	public ShopBean() {
	}

	public ShopBean(String name, String addr, String tel, String bus, String metro, String mapUrl) {
		this.name = name;
		this.addr = addr;
		this.tel = tel;
		this.bus = bus;
		this.metro = metro;
		this.mapUrl = mapUrl;
	}

	public String getName() {
		return name;
	}

	public String getAddr() {
		return addr;
	}

	public String getTel() {
		return tel;
	}

	public String getBus() {
		return bus;
	}

	public String getMetro() {
		return metro;
	}

	public String getMapUrl() {
		return mapUrl;
	}
}
