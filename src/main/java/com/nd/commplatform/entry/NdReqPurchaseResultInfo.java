package com.nd.commplatform.entry;

/**
 * 购买商品返回结果
 * 
 * 
 */
public class NdReqPurchaseResultInfo {

	/**
	 * 是否可以购买
	 */
	private boolean canBuy;

	/**
	 * 订单号
	 */
	private String orderSerial;
	/**
	 * 错误码
	 */
	private int errorCode = 0;
	/**
	 * 错误描述
	 */
	private String errDesc;

	/**
	 * 错误码
	 * 
	 * @return
	 */
	public int getErrCode() {
		return errorCode;
	}

	/**
	 * 错误描述
	 * 
	 * @return
	 */
	public String getErrDesc() {
		return errDesc;
	}

	/**
	 * 订单号
	 * 
	 * @return
	 */
	public String getOrderSerial() {
		return orderSerial;
	}

	/**
	 * 是否可以购买
	 * 
	 * @return
	 */
	public boolean isCanBuy() {
		return canBuy;
	}

	/**
	 * 设置是否可以购买
	 * 
	 * @param canBuy
	 */
	public void setCanBuy(boolean canBuy) {
		this.canBuy = canBuy;
	}

	/**
	 * 设置错误码
	 * 
	 * @param errorCode
	 */
	public void setErrCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * 设置错误信息
	 * 
	 * @param errDesc
	 */
	public void setErrDesc(String errDesc) {
		this.errDesc = errDesc;
	}

	/**
	 * 设置订单号
	 * 
	 * @param orderSerial
	 */
	public void setOrderSerial(String orderSerial) {
		this.orderSerial = orderSerial;
	}
}
