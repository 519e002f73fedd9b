/*
 * Mutable holder for one payment's product, amount, token, order id and extra data, passed around
 * by getters and setters.
 */
package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

/**
 * One payment: the amount is in fen (the order sends amount / 100 yuan).
 */
public class ZTPayInfo {
	/**
	 * For example, an amount of 600 is sent as 6.0, which is what the pay order carries when the
	 * game pays 600.
	 */
	private int amount;
	private String productId;
	private String productName;
	private String moneyName;
	private int exchangeRatio;
	private String extra;
	/**
	 * Only read here; no setter for it exists in this class, so it stays null unless set in some
	 * other way.
	 */
	private String token;
	private String orderId;
	/**
	 * A JSON form of extra data, kept apart from the string extra.
	 */
	private JSONObject jsonExtra;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setMoneyName(String moneyName) {
		this.moneyName = moneyName;
	}

	public void setExchangeRatio(int exchangeRatio) {
		this.exchangeRatio = exchangeRatio;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getToken() {
		return token;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setJsonExtra(JSONObject jsonExtra) {
		this.jsonExtra = jsonExtra;
	}
}
