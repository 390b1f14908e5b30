/*
 * Holds a service provider's name and its customer-service phone number, both as unchecked Strings
 * reached through plain accessors.
 */
package com.nd.commplatform.entry;

public class NdAppServProInfo {
	private String merchant; // 服务商名字
	private String servicePhone; // 服务商提供的客服电话

	/**
	 * @return 服务商名字
	 */
	public String getMerchant() {
		return merchant;
	}

	/**
	 * @return 服务商提供的客服电话
	 */
	public String getServicePhone() {
		return servicePhone;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
	}
}
