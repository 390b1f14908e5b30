/*
 * Reports whether the user owns a product, along with the fee type, an error code and text, and
 * the product's authorization details, and passes all of it between components as a Parcelable.
 * Setters fill the public fields, and hasOwnership and the getters read them. writeToParcel writes
 * the fields in a fixed order for the static CREATOR to read back. setErrorCode is the one setter
 * that checks its input: it folds any code outside the four constants into Error_Other.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdProductOwnershipInfoCreator;

/**
 * 产品的拥有权信息
 * 
 */
public class NdProductOwnershipInfo implements Parcelable {

    /**
     * 无错误
     */
    public static final int Error_None = 0;
    /**
     * 产品不存在 
     */
    public static final int Error_Product_Not_Exist = 1;
    /**
     * 产品不属于或过期
     */
    public static final int Error_Product_Not_Own_Or_Expired = 2;
    /**
     * 其它失败
     */
    public static final int Error_Other = 3;

    /**
     * 产品列表ID
     */
    public String mProductId;
    /**
     * 是否已购买
     */
    public boolean mCanUse = false;
    /**
     * 扣费方式
     */
    public int mFeeType = 0;
    /**
     * 错误码
     */
    public int mErrorCode = Error_None;
    /**
     * 错误原因
     */
    public String mErrorDesc = "";
    /**
     * 产品授权信息
     */
    public NdProductAuthInfo mAuthInfo;

    /**
     * 默认构造函数
     */
    public NdProductOwnershipInfo() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * 得到认证信息
     * 
     * @return
     */
    public NdProductAuthInfo getAuthInfo() {
        return mAuthInfo;
    }

    /**
     * 得到错误码
     * 
     * @return
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * 得到错误信息
     * 
     * @return
     */
    public String getErrorDesc() {
        return mErrorDesc;
    }

    /**
     * 扣费方式
     * 
     * @return
     */
    public int getFeeType() {
        return mFeeType;
    }

    /**
     * 得到产品ID
     * 
     * @return
     */
    public String getProductId() {
        return mProductId;
    }

    /**
     * 是否已购买
     * 
     * @return
     */
    public boolean hasOwnership() {
        return mCanUse;
    }

    /**
     * 设置认证信息
     * 
     * @param authInfo
     */
    public void setAuthInfo(NdProductAuthInfo authInfo) {
        mAuthInfo = authInfo;
    }

    /**
     * 设置错误码，未知的错误码按其它失败处理
     * 
     * @param errorCode
     */
    public void setErrorCode(int errorCode) {
        // The four known codes fall through unchanged, and anything else is replaced:
        // setErrorCode(7) or setErrorCode(-1) both store 3 (Error_Other). Assigning mErrorCode
        // directly skips this check, since the field is public.
        switch (errorCode) {
        case Error_None:
        case Error_Product_Not_Exist:
        case Error_Product_Not_Own_Or_Expired:
        case Error_Other:
            break;
        default:
            errorCode = Error_Other;
            break;
        }

        mErrorCode = errorCode;
    }

    /**
     * 设置错误信息
     * 
     * @param errorDesc
     */
    public void setErrorDesc(String errorDesc) {
        mErrorDesc = errorDesc;
    }

    /**
     * 设置扣费方式
     * 
     * @param feeType
     */
    public void setFeeType(int feeType) {
        mFeeType = feeType;
    }

    /**
     * 设置产品拥有权
     * 
     * @param have
     */
    public void setOwnership(boolean have) {
        mCanUse = have;
    }

    /**
     * 设置产品ID
     * 
     * @param productId
     */
    public void setProductId(String productId) {
        mProductId = productId;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, ownership flag, fee type, error code, error text, then auth info. The
        // creator reads by position, so reordering these writes breaks unparceling.
        dest.writeString(mProductId);
        // The boolean is sent as an int, 1 when owned and 0 otherwise, so the reader has to turn
        // the int back into a boolean.
        dest.writeInt(mCanUse ? 1 : 0);
        dest.writeInt(mFeeType);
        dest.writeInt(mErrorCode);
        dest.writeString(mErrorDesc);
        dest.writeParcelable(mAuthInfo, 0);
    }

    /**
     * Android looks this static field up by name when it rebuilds the object from a parcel.
     */
    public static final Parcelable.Creator<NdProductOwnershipInfo> CREATOR = new NdProductOwnershipInfoCreator();
}
