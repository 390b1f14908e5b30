/*
 * Shows one product's purchase screen: openProduct packs the product, app id and currency into a
 * bundle under message 7061 and asks the control center for view 604, and the first load takes
 * that bundle back and fills in prices, limits and description. maxCount, quantity and
 * limitMessageRes are shared by computeMaxCount, parseQuantity, the plus, minus and buy handlers
 * and the limit toast, so computeMaxCount must run before clicks can clamp quantity correctly.
 * Buying disables the controls and shows the progress bar until the pay callback returns.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.HideReturnsTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdFeeInfo;
import com.nd.commplatform.entry.NdFeeInfoConsumer;
import com.nd.commplatform.entry.NdFeeInfoSubscribe;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.text.DecimalFormat;

public class ProductBuyContent extends NdFrameInnerContent
	implements View.OnClickListener
{
	private static final String PRODUCT_KEY = "Product";
	private static final String APP_ID_KEY = "app";
	private static final String CURRENCY_KEY = "spec";

	/**
	 * Upper bound for quantity, set by computeMaxCount; stays 1 when the product has no consumer
	 * fee info.
	 */
	private int maxCount = 1; 
	
	/**
	 * Reread from the edit box by parseQuantity before each click is handled.
	 */
	private int quantity = 1;
	
    private ImageView iconImage;
    private ViewGroup priceContainer;
    private Button plusButton;
    private Button minusButton;
    private EditText quantityEdit;

    private TextView nameText;
    private TextView originPriceText;
    private TextView salePriceText;
    private Button purchaseButton;

    private TextView subscribeDurationText;
    private TextView authCountText;
    private TextView limitPeriodText;
    private TextView buyLimitText;

    private TextView descText;
    private ProgressBar progressBar;
    
	/**
	 * Message shown when quantity reaches maxCount; 0 means the per-user limit applies, which
	 * showLimitToast formats with maxCount and the unit instead.
	 */
	private int limitMessageRes = 0;;

	private NdProductInfo productInfo;

	private NdVirtualCurrency currency;
	
	private int appId;

	/**
	 * The keys used here must match the ones loadArguments reads back through getCallback(7061).
	 */
	public static void openProduct(int appId, NdProductInfo info, NdVirtualCurrency currency)
	{
		MessageBundle bundle = new MessageBundle(7061);
		bundle.put(PRODUCT_KEY, info);
		bundle.put(APP_ID_KEY, appId);
		bundle.put(CURRENCY_KEY, currency);
		ControlCenterManager.showView(604, bundle);
	}

	private void bindData()
	{
		// The icon arrives asynchronously; the text below is filled without waiting for it.
		loadIcon();
		nameText.setText(productInfo.getProductName());
		if (currency == null)
		{
			originPriceText.setText(String.format(
					getContext().getString(ResourceIds.StringIds.priceFormat),
					new DecimalFormat("0.00").format(
							productInfo.getOrignPrice())));
			salePriceText.setText(String.format(
					getContext().getString(ResourceIds.StringIds.priceFormat),
					new DecimalFormat("0.00").format(
							productInfo.getSalePrice())));
		}
		else
		{
			StringBuilder builder = new StringBuilder();
			builder.append(new DecimalFormat("0.00").format(productInfo.getOrignPrice()));
			builder.append(currency.getUnit());
			builder.append(currency.getName());
			originPriceText.setText(builder.toString());
			builder.delete(0, builder.length());
			builder.append(new DecimalFormat("0.00").format(productInfo.getSalePrice()));
			builder.append(currency.getUnit());
			builder.append(currency.getName());
			salePriceText.setText(builder.toString());
		}
		// computeMaxCount also writes quantity into the edit box. A result of 0 or less hides both
		// the price container and the buy button; exactly 1 puts 1 in the box and hides only the
		// price container.
		int max = computeMaxCount();
		if (max <= 0)
		{
			priceContainer.setVisibility(View.GONE);
			purchaseButton.setVisibility(View.GONE);
		} 
		else if (max == 1)
		{
			quantityEdit.setText(String.valueOf(max));
			priceContainer.setVisibility(View.GONE);
		}

		NdFeeInfo feeInfo = productInfo.getFeeInfo();
		if (feeInfo != null)
		{
			NdFeeInfoConsumer infoConsumer = feeInfo.getFeeInfoConsumer();
			if (infoConsumer != null)
			{
				// -1 marks no per-user limit, so buyLimitText stays empty and its row is hidden
				// further down.
				if (infoConsumer.getBuyLimitPerUser() != -1)
				{
					buyLimitText.setText(String.format(
							getContext().getString(ResourceIds.StringIds.buyLimitFormat),
							infoConsumer.getBuyLimitPerUser(), productInfo.getUnit()));
				}
				String[] periods = infoConsumer.getLimitTimePeriod();

				StringBuilder builder = new StringBuilder();
				// Periods are joined with commas, e.g. two periods A and B become "A,B".
				for (String period : periods)
				{
					if (builder.length() == 0)
					{
						builder.append(String.format("%s", period));
					} 
					else
					{
						builder.append(String.format(",%s", period));
					}
				}
				limitPeriodText.setText(builder.toString());
			}

			NdFeeInfoSubscribe subscribe = feeInfo.getFeeInfoSubscribe();
			if (subscribe != null)
			{
				int authCntPerProduct = subscribe.getAuthCntPerGoods();
				// A negative count per goods is shown as the unlimited text.
				if (authCntPerProduct >= 0)
				{
					authCountText.setText(String.format(
							getContext().getString(ResourceIds.StringIds.authCountFormat),
							String.valueOf(authCntPerProduct)));
				}
				else
				{
					authCountText.setText(String.format(
							getContext().getString(ResourceIds.StringIds.authCountFormat),
							getContext().getString(ResourceIds.StringIds.authCountUnlimited)));
				}
				subscribeDurationText.setText(String.format(
						getContext().getString(ResourceIds.StringIds.subscribeDurationFormat),
						subscribe.getTimeLong()));
			}
			
			int feeType = productInfo.getFeeInfo().getFeeType();
			// Bit 2 of the fee type gates the subscription rows and bit 4 the consumer rows; fee
			// type 6 keeps both groups, 4 hides the auth count and duration rows. Inside an
			// enabled group a row is still hidden when its text ended up blank, and hiding the
			// parent removes the whole row around the text.
			if ((feeType & 2) != 0)
			{
				if (authCountText.getText().toString().trim().equals(""))
				{
					((ViewGroup)authCountText.getParent()).setVisibility(View.GONE);
				}
				if (subscribeDurationText.getText().toString().trim().equals(""))
				{
					((ViewGroup)subscribeDurationText.getParent()).setVisibility(View.GONE);
				}
			}
			else
			{
				((ViewGroup)authCountText.getParent()).setVisibility(View.GONE);
				((ViewGroup)subscribeDurationText.getParent()).setVisibility(View.GONE);
			}

			if ((feeType & 4) != 0)
			{
				if (limitPeriodText.getText().toString().trim().equals(""))
				{
					((ViewGroup)limitPeriodText.getParent()).setVisibility(View.GONE);
				}
				if (buyLimitText.getText().toString().trim().equals(""))
				{
					((ViewGroup)buyLimitText.getParent()).setVisibility(View.GONE);
				}
			}
			else
			{
				((ViewGroup)limitPeriodText.getParent()).setVisibility(View.GONE);
				((ViewGroup)buyLimitText.getParent()).setVisibility(View.GONE);
			}
		}
		else
		{
			((ViewGroup)authCountText.getParent()).setVisibility(View.GONE);
			((ViewGroup)subscribeDurationText.getParent()).setVisibility(View.GONE);
			((ViewGroup)limitPeriodText.getParent()).setVisibility(View.GONE);
			((ViewGroup)buyLimitText.getParent()).setVisibility(View.GONE);
		}

		descText.setText(productInfo.getDesc());
		// Renders carriage returns in the description as zero-width spaces.
		descText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	}
	
	public ProductBuyContent(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ProductBuyContent(Context context)
	{
		super(context);
	}

	/**
	 * A sale price below about 0.011 gets no amount cap (Integer.MAX_VALUE) and the low-price tip;
	 * otherwise the cap is 1000000 divided by the price, e.g. 2.50 gives 400000 with the amount
	 * tip. A per-user limit other than -1 replaces either cap and clears the message so the count
	 * is shown instead. Quantity is reset to 1, or to 0 when the cap is 0 or less. Without
	 * consumer fee info the cap is 1 and quantity and the box are left alone.
	 */
	private int computeMaxCount()
	{
		NdFeeInfo feeInfo = productInfo.getFeeInfo();
		if (feeInfo != null)
		{
			NdFeeInfoConsumer infoConsumer = feeInfo.getFeeInfoConsumer();
			if (infoConsumer != null)
			{
				double salePrice = productInfo.getSalePrice();
				// 单价极低时不限数量，否则按总额上限换算最大数量
				if (salePrice - 0.01f < 0.001f)
				{
					limitMessageRes = ResourceIds.StringIds.lowPriceLimitTip;
					maxCount = Integer.MAX_VALUE;
				}
				else
				{
					maxCount = (int)(1000000.f / salePrice);
					// A negative result from the int cast is replaced by 1.
					maxCount = maxCount < 0 ? 1 : maxCount;
					limitMessageRes = ResourceIds.StringIds.amountLimitTip;
				}
				
				int buyLimitPerUser = infoConsumer.getBuyLimitPerUser();
				if (buyLimitPerUser != -1)
				{
					maxCount = buyLimitPerUser;
					limitMessageRes = 0;
				}
				if (maxCount <= 0)
				{
					quantity = 0;
					quantityEdit.setText(String.valueOf(quantity));
					return 0;
				}
				else
				{
					quantity = 1;
					quantityEdit.setText(String.valueOf(quantity));
				}
				return maxCount;
			}
		}
		maxCount = 1;
		return maxCount;
	}

	private void loadIcon()
	{
		String productId = productInfo.getProductId();
		String checkSum = productInfo.getCheckSum();
		AccountManager am = AccountManager.getInstance();
		NdCallbackListener<NdIcon> listener = new NdCallbackListener<NdIcon>()
		{

			@Override
			public void callback(int digest, NdIcon icon)
			{
				if (icon == null)
					return;
				Bitmap bitmap = icon.getImg();
				if (bitmap == null)
					return;
				// productInfo is checked because the callback can arrive after the screen state
				// has changed; the returned checksum is stored on the product for later loads.
				if (productInfo != null)
				{
					productInfo.setCheckSum(icon.getCheckSum());
					iconImage.setImageBitmap(bitmap);
				}
			}

		};

		// The third argument is 2 here, while the goods list row passes 1.
		am.loadGoodsIcon(productId, checkSum, 2,
				super.getContext(), listener);
	}

	/**
	 * The bundle is removed after reading, so it is used once; if it is absent the fields keep
	 * their values and onLoad skips binding while productInfo is null.
	 */
	private void loadArguments()
	{
		MessageBundle bundle = ControlCenterManager.getCallback(7061);
		if (bundle != null)
		{
			productInfo = (NdProductInfo) bundle.get(PRODUCT_KEY);
			appId = (Integer) bundle.get(APP_ID_KEY);
			currency = (NdVirtualCurrency) bundle.get(CURRENCY_KEY);
		}
		ControlCenterManager
				.removeCallback(7061);
	}

	private void enableControls()
	{
		plusButton.setEnabled(true);
		minusButton.setEnabled(true);
		quantityEdit.setEnabled(true);
		purchaseButton.setEnabled(true);
	}
	
	private void disableControls()
	{
		plusButton.setEnabled(false);
		minusButton.setEnabled(false);
		quantityEdit.setEnabled(false);
		purchaseButton.setEnabled(false);
	}
	
	private void submitPurchase()
	{
		if (productInfo != null)
		{
			// A quantity of 0 or less only shows a toast and sends no payment.
			if (quantity <= 0)
			{
				ToastHelper.showToast(getContext(), ResourceIds.StringIds.quantityZeroTip);
			}
			else
			{
				NdCallbackListener<NdVirtualPayResult> listener = new NdCallbackListener<NdVirtualPayResult>()
				{
					
					@Override
					public void callback(int digest, NdVirtualPayResult body)
					{
						// The controls come back whatever the result. A digest of -24003 starts a
						// login; any other failure only re-enables the screen.
						progressBar.setVisibility(View.GONE);
						enableControls();
						if (digest != 0 || body == null)
						{
							if (digest == -24003)
							{
								PlatformFacade.getInstance().login(getContext(), false, null);
							}
						}
						else if (body.getErrorCode() == 0)
						{
							NdVirtualCurrencyBalance balance = UserManager.getInstance().getCurrencyBalance();
							if (balance != null)
							{
								// Only a CUSTOM currency balance is lowered locally, by price
								// times quantity, e.g. 2.50 × 3 removes 7.50; quantity is read
								// when the callback runs.
								if (balance.getCurrency().getType() == NdVirtualCurrency.NdVirtualCurrencyType.CUSTOM)
								{
									balance.setBalance(balance.getBalance() - (productInfo.getSalePrice() * quantity));
								}
							}
						}
					}
				
				};
				
				// The listener is registered with addGlobalListener before the request is sent,
				// and the controls stay disabled so another tap cannot submit while the request is
				// pending.
				addGlobalListener(listener);
				progressBar.setVisibility(View.VISIBLE);
				disableControls();
				PlatformFacade.getInstance().payProduct(604, productInfo, quantity, getContext(), listener);
			}
		}
	}
	
	private void showLimitToast()
	{
		if (limitMessageRes == 0)
		{
			ToastHelper.showToast(getContext(), getContext().getString(
					ResourceIds.StringIds.maxQuantityTip, maxCount, productInfo.getUnit()));
		}
		else
		{
			ToastHelper.showToast(getContext(), getContext().getString(
					limitMessageRes));
		}
	}
	
	/**
	 * Returns true only when the text is not a valid int, e.g. "abc" or a number past
	 * Integer.MAX_VALUE; quantity then becomes maxCount and the callers only write it back to the
	 * box. Blank text gives 0 and false.
	 */
	private boolean parseQuantity()
	{
		boolean handled = false;
		try
		{
			String numText = quantityEdit.getEditableText().toString().trim();
			if (numText.length() == 0)
			{
				quantity = 0;
			}
			else
			{
				quantity = Integer.parseInt(numText);
			}
		} catch (Exception e)
		{
			quantity = maxCount;
			handled = true;
		}
		return handled;
	}

	@Override
	protected View createContentView(LayoutInflater inflater)
	{
		return inflater.inflate(ResourceIds.LayoutIds.productBuy, null);
	}

	@Override
	protected void onPrepare()
	{
		Context context = super.getContext();
		needsRefresh = true;
		needsReload = true;
		titleText = context.getString(ResourceIds.StringIds.productBuyTitle);
		hasPanel = false;
		showTitle = false;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(View view)
	{
        iconImage = (ImageView) findViewById(ResourceIds.ViewIds.productIcon);
        priceContainer = (ViewGroup) findViewById(ResourceIds.ViewIds.priceContainer);
        plusButton = (Button) findViewById(ResourceIds.ViewIds.plusButton);
        plusButton.setOnClickListener(this);
        minusButton = (Button) findViewById(ResourceIds.ViewIds.minusButton);
        minusButton.setOnClickListener(this);
        quantityEdit = (EditText) findViewById(ResourceIds.ViewIds.quantityEdit);

        nameText = (TextView) findViewById(ResourceIds.ViewIds.productName);
        originPriceText = (TextView) findViewById(ResourceIds.ViewIds.originPrice);
        salePriceText = (TextView) findViewById(ResourceIds.ViewIds.salePrice);
        purchaseButton = (Button) findViewById(ResourceIds.ViewIds.buyButton);
        purchaseButton.setOnClickListener(this);

        subscribeDurationText = (TextView) findViewById(ResourceIds.ViewIds.subscribeDuration);
        authCountText = (TextView) findViewById(ResourceIds.ViewIds.authCount);
        limitPeriodText = (TextView) findViewById(ResourceIds.ViewIds.limitPeriod);
        buyLimitText = (TextView) findViewById(ResourceIds.ViewIds.buyLimit);

        descText = (TextView) findViewById(ResourceIds.ViewIds.productDesc);
        progressBar = (ProgressBar) findViewById(ResourceIds.ViewIds.buyProgress);
	}

	/**
	 * The first load resets BackHandler, reads the arguments and binds only if a product arrived.
	 * Later loads report a pending payment through ActionReporter and reset the handler so the
	 * same payment is not reported twice.
	 */
	@Override
	protected void onLoad(boolean firstTime, int type)
	{
		if (firstTime)
		{
			BackHandler.reset();
			loadArguments();
			if (productInfo != null)
			{
				bindData();
			}
		}
		else
		{
			if (BackHandler.isPayPending())
			{
				ActionReporter.fireCallback();
				BackHandler.reset();
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == ResourceIds.ViewIds.plusButton)
		{
			// If the box already shows maxCount, e.g. 5 of 5, quantity stays at 5 and the limit
			// toast is shown instead of going to 6.
			if (!parseQuantity())
			{
				if (quantity < maxCount)
				{
					quantity ++;
					quantityEdit.setText(String.valueOf(quantity));
				}
				else
				{
					quantity = maxCount;
					showLimitToast();
					quantityEdit.setText(String.valueOf(quantity));
				}
			}
			else
			{
				quantityEdit.setText(String.valueOf(quantity));
			}
		}
		else if (id == ResourceIds.ViewIds.minusButton)
		{
			// With maxCount 5, a typed 10 drops to 9 and is then clamped to 5 with the limit
			// toast; 1 or less, including blank text read as 0, is reset to 1 with the minimum
			// toast.
			if (!parseQuantity())
			{
				if (quantity > 1)
				{
					quantity --;
					if (quantity > maxCount)
					{
						quantity = maxCount;
						showLimitToast();
					}
					quantityEdit.setText(String.valueOf(quantity));
				}
				else
				{
					ToastHelper.showToast(
							getContext(),
							getContext().getString(ResourceIds.StringIds.minQuantityTip,
									productInfo.getUnit()));
					quantity = 1;
					quantityEdit.setText(String.valueOf(quantity));
				}
			}
			else
			{
				quantityEdit.setText(String.valueOf(quantity));
			}
		}
		else if (id == ResourceIds.ViewIds.buyButton)
		{
			// Only a quantity from 1 to maxCount reaches submitPurchase; out-of-range values are
			// corrected and shown but not sent, so the user has to tap again.
			if (!parseQuantity())
			{
				if (quantity <= 0)
				{
					quantity = 1;
					quantityEdit.setText(String.valueOf(quantity));
					ToastHelper.showToast(getContext(), getContext().getString(
							ResourceIds.StringIds.minQuantityTip, productInfo.getUnit()));
				} 
				else if (quantity > maxCount)
				{
					quantity = maxCount;
					quantityEdit.setText(String.valueOf(quantity));
					showLimitToast();
				}
				else
				{
					quantityEdit.setText(String.valueOf(quantity));
					submitPurchase();
				}
			}
			else
			{
				// Text that was not a number is replaced by maxCount and nothing is submitted.
				quantityEdit.setText(String.valueOf(quantity));
			}
		}
	}
}
