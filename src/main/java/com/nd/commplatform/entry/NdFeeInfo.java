/*
 * Parcelable billing settings for a product: which currency it costs, whether it is tied to the
 * purchasing device, a bitmask of fee types, and optional consumable and subscription details.
 * setFeeType masks its argument down to the three known flags, but feeType is public, so assigning
 * it directly skips that masking. writeToParcel serializes all five fields for FeeInfoCreator to
 * read back in the same order.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.FeeInfoCreator;

/**
 * 计费信息
 */
public class NdFeeInfo implements Parcelable {
    /** 非消费商品类型 */
    public static final int FEE_TYPE_NON_CONSUMABLE = 1 << 0;
    /** 订阅型商品类型 */
    public static final int FEE_TYPE_SUBSCRIBE = 1 << 1;
    /** 消费商品类型 */
    public static final int FEE_TYPE_CONSUMABLE = 1 << 2;
    /** FeeType未设置时的标志 */
    public static final int FEE_TYPE_NONE = 0;

    /**
     * Defaults to BEAN91; getCurrencyType returns this field and setVirtualCurrencyType replaces
     * it.
     */
    public NdVirtualCurrency.NdVirtualCurrencyType virtualCurrencyType = NdVirtualCurrency.NdVirtualCurrencyType.BEAN91;// 货币类型
    public boolean limited = false;// 是否限制

    public NdFeeInfoConsumer feeInfoConsumer;
    public NdFeeInfoSubscribe feeInfoSubscribe;
    /**
     * Bitmask of FEE_TYPE_* flags, so a product can be, for example, subscribe and consumable at
     * once (2|4 = 6). Starts at FEE_TYPE_NONE.
     */
    public int feeType = FEE_TYPE_NONE;

    public static final Parcelable.Creator<NdFeeInfo> CREATOR = new FeeInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取货币类型
     *
     * @return 货币类型
     */
    public NdVirtualCurrency.NdVirtualCurrencyType getCurrencyType() {
        return virtualCurrencyType;
    }

    /**
     * 获取消费性类型商品信息
     *
     * @return 消费性类型商品信息
     */
    public NdFeeInfoConsumer getFeeInfoConsumer() {
        return feeInfoConsumer;
    }

    /**
     * 获取订阅类型商品信息
     *
     * @return 订阅类型商品信息
     */
    public NdFeeInfoSubscribe getFeeInfoSubscribe() {
        return feeInfoSubscribe;
    }

    /**
     * 获取计费类型
     *
     * @return 计费类型
     */
    public int getFeeType() {
        return feeType;
    }

    /**
     * 是否限制在购买该商品的设备上使用
     *
     * @return true:是，false:否
     */
    public boolean isUsableOnlyOnPurchasedDevice() {
        return limited;
    }

    /**
     * 设置消费性类型商品信息
     *
     * @param feeInfoConsumer
     */
    public void setFeeInfoConsumer(NdFeeInfoConsumer feeInfoConsumer) {
        this.feeInfoConsumer = feeInfoConsumer;
    }

    /**
     * 设置订阅类型商品信息
     *
     * @param feeInfoSubscribe
     */
    public void setFeeInfoSubscribe(NdFeeInfoSubscribe feeInfoSubscribe) {
        this.feeInfoSubscribe = feeInfoSubscribe;
    }

    /**
     * 设置计费类型，由于有些商品有不同的类别结合（如即是订阅型，又是消费型），故开发者可以用 "|"来传入多个计费类型。
     *
     * @param feeType [{@link #FEE_TYPE_NON_CONSUMABLE},
     *                {@link #FEE_TYPE_SUBSCRIBE},
     *                {@link #FEE_TYPE_CONSUMABLE}]
     */
    public void setFeeType(int feeType) {
        // Keeps each known bit present in the argument and drops the rest: 6 stays 6, 9 (8|1)
        // becomes 1, and 8 alone becomes FEE_TYPE_NONE.
        int ret = 0;
        if ((feeType & FEE_TYPE_NON_CONSUMABLE) != 0) {
            ret |= FEE_TYPE_NON_CONSUMABLE;
        }

        if ((feeType & FEE_TYPE_SUBSCRIBE) != 0) {
            ret |= FEE_TYPE_SUBSCRIBE;
        }

        if ((feeType & FEE_TYPE_CONSUMABLE) != 0) {
            ret |= FEE_TYPE_CONSUMABLE;
        }
        this.feeType = ret;
    }

    /**
     * 设置货币是否限制在购买设备上使用
     *
     * @param isOnPurchasedDevice true:是，false:否
     */
    public void setUsableOnlyOnPurchasedDevice(boolean isOnPurchasedDevice) {
        this.limited = isOnPurchasedDevice;
    }

    /**
     * 设置货币类型
     *
     * @param currencyType
     */
    public void setVirtualCurrencyType(NdVirtualCurrency.NdVirtualCurrencyType currencyType) {
        this.virtualCurrencyType = currencyType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is the currency enum via writeSerializable, limited as int 1 or 0, consumer
        // and subscribe via writeParcelable (which also writes the class name and tolerates null),
        // then feeType; FeeInfoCreator must match it.
        dest.writeSerializable(virtualCurrencyType);
        dest.writeInt(limited ? 1 : 0);
        dest.writeParcelable(feeInfoConsumer, 0);
        dest.writeParcelable(feeInfoSubscribe, 0);
        dest.writeInt(feeType);
    }
}
