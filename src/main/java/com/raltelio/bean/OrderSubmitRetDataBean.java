/*
 * Bundles what the order-submission screen receives in one response: the deal in item, stock and
 * property lists, saved addresses, the user's default mobile and an alreadyBought count. It has no
 * logic. Serializing it succeeds only if item and every element of the three lists are
 * serializable at runtime; otherwise writeObject throws NotSerializableException.
 */
package com.raltelio.bean;

import java.io.Serializable;
import java.util.List;

public class OrderSubmitRetDataBean implements Serializable {
    private static final long serialVersionUID = 5322630895151884646L;

    private Integer alreadyBought;
    private String mobile; //用户默认手机号码
    private List<StockItemBean> stocks;
    private List<PropertyBean> property;
    private List<AddressBean> addresses;
    private OrderSubmitDealBean item;

    public Integer getAlreadyBought() {
        return alreadyBought;
    }

    public void setAlreadyBought(Integer alreadyBought) {
        this.alreadyBought = alreadyBought;
    }

    public List<StockItemBean> getStocks() {
        return stocks;
    }

    public void setStocks(List<StockItemBean> stocks) {
        this.stocks = stocks;
    }

    public List<PropertyBean> getProperty() {
        return property;
    }

    public void setProperty(List<PropertyBean> property) {
        this.property = property;
    }

    public List<AddressBean> getAddresses() {
        return addresses;
    }

    /**
     * Pairs with getAddresses; both read and write the same addresses field.
     */
    public void setAdresses(List<AddressBean> addresses) {
        this.addresses = addresses;
    }

    public OrderSubmitDealBean getItem() {
        return item;
    }

    public void setItem(OrderSubmitDealBean item) {
        this.item = item;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
