/*
 * Fills one goods list row from a product and an optional virtual currency: bind writes the name,
 * price, description and icon, and clear resets the row to placeholders. Binding the icon picks a
 * badge from the product's fee data and starts an asynchronous icon load. The callback for that
 * load is kept in iconCallback, and both bind and clear destroy the previous one first, so a late
 * icon cannot land on a row that now shows another product or none.
 */
package com.nd.commplatform.request;

import android.graphics.Bitmap;
import android.text.method.HideReturnsTransformationMethod;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdFeeInfo;
import com.nd.commplatform.entry.NdFeeInfoConsumer;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.widget.goods.NdGoodsListItem;

import java.text.DecimalFormat;

public class GoodsItemBinder extends ItemHolder
{
	/**
	 * Badge states returned by computeState; the values only need to be distinct for the switch in
	 * bindIcon.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_SOLD_OUT = 1;
	private static final int STATE_STOCK_LIMITED = 2;
	private static final int STATE_TIME_LIMITED = 3;
	private static final int STATE_DISCOUNT = 4;
	
	private NdProductInfo productInfo;
	
	private NdVirtualCurrency currency;
	
	private NdGoodsListItem listItem;
	
	private NdCallbackListener<NdIcon> iconCallback;
	
	public GoodsItemBinder(NdGoodsListItem listItem)
	{
		this.listItem = listItem;
	}
	
	/**
	 * Stock count outranks time limits and discount: 0 means sold out, a positive count means
	 * limited stock, and only a negative count lets the time-limit periods decide. A discount is
	 * reported only when no other state applies and the sale price is at least 0.001 below the
	 * original, e.g. 10.00 and 8.50 give STATE_DISCOUNT, while a sold-out item at the same prices
	 * gives STATE_SOLD_OUT.
	 */
	private int computeState(NdProductInfo productInfo)
	{
		int state = STATE_NORMAL;
		NdFeeInfo feeInfo = productInfo.getFeeInfo();
		if (feeInfo != null)
		{
			NdFeeInfoConsumer infoConsumer = feeInfo.getFeeInfoConsumer();
			if (infoConsumer != null)
			{
				int countLeft = infoConsumer.getStockCount();
				if (countLeft == 0)
				{
					state = STATE_SOLD_OUT;
				}
				else if (countLeft > 0)
				{
					state = STATE_STOCK_LIMITED;
				}
				else
				{
					String[] periods = infoConsumer.getLimitTimePeriod();
					if (periods != null && periods.length > 0)
					{
						state = STATE_TIME_LIMITED;
					}
				}
			}
		}
		if (state == STATE_NORMAL && productInfo.getOrignPrice() - productInfo.getSalePrice() >= 0.001f)
		{
			return STATE_DISCOUNT;
		}
		return state;
	}
	
	private void bindIcon()
	{
		// The default image is set before the null checks, so a row without a product or product
		// id still gets the placeholder instead of the last icon it showed.
		listItem.imageView.setImageResource(ResourceIds.DrawableIds.goodsIconDefault);
		if (productInfo == null)
			return;
		String productId = productInfo.getProductId();
		if (productId == null)
			return;
		String checkSum = productInfo.getCheckSum();
		// A missing checksum is passed to the loader as an empty string.
		if (checkSum == null)
			checkSum = "";
		switch (computeState(productInfo))
		{
		case STATE_SOLD_OUT:
			listItem.badgeView.setImageResource(ResourceIds.DrawableIds.badgeSoldOut);
			break;
		case STATE_STOCK_LIMITED:
			listItem.badgeView.setImageResource(ResourceIds.DrawableIds.badgeStockLimited);
			break;
		case STATE_TIME_LIMITED:
			listItem.badgeView.setImageResource(ResourceIds.DrawableIds.badgeTimeLimited);
			break;
		case STATE_DISCOUNT:
			listItem.badgeView.setImageResource(ResourceIds.DrawableIds.badgeDiscount);
			break;
		default:
			// Clearing the badge matters because the same row may have carried a badge for an
			// earlier product.
			listItem.badgeView.setImageBitmap(null);
			break;
		}
		AccountManager am = AccountManager.getInstance();
		iconCallback = new NdCallbackListener<NdIcon>()
		{

			@Override
			public void callback(int digest, NdIcon icon)
			{
				if (icon == null)
					return;
				Bitmap bitmap = icon.getImg();
				if (bitmap == null)
					return;
				// productInfo is null after clear, so an icon arriving after the row was cleared
				// is dropped; the returned checksum is stored on the product and passed on later
				// loads.
				if (productInfo != null)
				{
					productInfo.setCheckSum(icon.getCheckSum());
					listItem.imageView.setImageBitmap(bitmap);
				}
			}
			
		};
		// The third argument is 1 here, while ProductBuyContent passes 2 for the same product
		// icon.
		am.loadGoodsIcon(productId, checkSum, 1,
				listItem.getContext(), iconCallback);
	}
	
	/**
	 * Destroying the old callback before dropping it keeps an earlier request from delivering its
	 * icon after the row is rebound.
	 */
	private void cancelIconLoad()
	{
		if (iconCallback != null)
		{
			iconCallback.destroy();
			iconCallback = null;
		}
	}
	
	public void clear()
	{
		cancelIconLoad();
		productInfo = null;
		listItem.imageView.setImageResource(ResourceIds.DrawableIds.goodsIconDefault);
		listItem.badgeView.setImageBitmap(null);
		listItem.nameView.setText(ResourceIds.StringIds.goodsNameEmpty);
		listItem.priceView.setText("");
		listItem.countView.setText("");
	}

	public void bind(NdProductInfo productInfo, NdVirtualCurrency currency)
	{
		cancelIconLoad();
		this.productInfo = productInfo;
		this.currency = currency;
		if (this.productInfo != null)
		{
			if (this.currency == null)
			{
				String priceFormat = listItem.getContext().getString(ResourceIds.StringIds.priceFormat);
				// Without a currency the price is put into the priceFormat resource; 8.5 is
				// formatted as "8.50" in both branches.
				listItem.priceView.setText(String.format(priceFormat, new DecimalFormat("0.00").format(this.productInfo.getSalePrice())));
			}
			else
			{
				String price = new DecimalFormat("0.00").format(this.productInfo.getSalePrice());
				String unit = this.currency.getUnit();
				String name = this.currency.getName();
				// With a currency the unit and name are appended straight after the number, with
				// no separator.
				listItem.priceView.setText(price + unit + name);
			}
			listItem.countView.setText(this.productInfo.getDesc());
			// Renders carriage returns in the description as zero-width spaces.
			listItem.countView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			listItem.nameView.setText(this.productInfo.getProductName());
			bindIcon();
		}
		else
		{
			// Unlike clear, which shows the goodsNameEmpty text, a null product leaves the name
			// blank.
			listItem.imageView.setImageResource(ResourceIds.DrawableIds.goodsIconDefault);
			listItem.badgeView.setImageBitmap(null);
			listItem.nameView.setText("");
			listItem.priceView.setText("");
			listItem.countView.setText("");
		}
	}
}
