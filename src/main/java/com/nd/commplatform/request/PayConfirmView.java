/*
 * Shows a purchase confirmation with product name, count, total price, user name and current
 * balance, and runs the payment when the pay button is pressed. On a reload, onLoad takes the buy
 * info from BackHandler when a pay is pending, or otherwise from the current intent's
 * "productInfo" extra. It then shows the cached balance, requests a fresh one and fills the
 * product fields. The button either asks for a new pay password, asks for an existing one, or pays
 * directly; the password paths call pay only after their verification callback reports status 0.
 * While an order runs, needsReload is false, and onKeyDown uses this to consume the back key.
 */
package com.nd.commplatform.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.text.DecimalFormat;

public class PayConfirmView extends NdFrameInnerContent {

	/**
	 * These are keys for the listener slots: REQUEST_QUERY holds the password-verification
	 * callback, and REQUEST_ORDER holds the order callback, whose presence blocks a second pay.
	 */
	private static final int REQUEST_QUERY = 1;
	private static final int REQUEST_ORDER = 2;

	private NdBuyInfo buyInfo;

	private TextView priceView;
	private TextView nameView;
	private TextView countView;
	private TextView totalView;
	private TextView balanceView;
	private Button payButton;

	public PayConfirmView(Context context) {
		super(context);
	}

	/**
	 * Colors the leading run of digits and dots. For "12.50 coins", temp2 ends at 5, so "12.50" is
	 * colored. If the first character is anything else, temp2 stays -1 and the text is left
	 * unchanged.
	 */
	private void highlightNumber(TextView textView, int colorId) {
		String tempString = textView.getText().toString();
		int temp = tempString.length();
		int temp2 = -1;

		for (int i = 0; i < temp; i++) {
			char tempChar = tempString.charAt(i);
			if ((tempChar >= '0' && tempChar <= '9') || tempChar == '.') {
				temp2 = i + 1;
			} else {
				break;
			}
		}

		if (temp2 > 0) {
			SpannableString ss = new SpannableString(tempString);
			ForegroundColorSpan fgSpan = new ForegroundColorSpan(getContext().getResources().getColor(colorId));
			ss.setSpan(fgSpan, 0, temp2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(ss);
		}
	}

	/**
	 * Used when the account has no pay password. The text must be non-empty and pass
	 * ActivityUtils.isValidPassword before it goes to verifyPayPassword. On status 0 the account
	 * is marked as having a pay password and pay runs; any other status shows an error toast.
	 */
	private void showRechargeDialog() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(ResourceIds.layout.pay_password_dialog, null);
		TextView verificationTipTextView = (TextView) view.findViewById(ResourceIds.id.pay_password_tip);
		verificationTipTextView.setText(ResourceIds.string.set_pay_password_tip);

		final EditText input = (EditText) view.findViewById(ResourceIds.id.pay_password_input);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getContext());
		alertDialogBuilder.setView(view);
		alertDialogBuilder.setPositiveButton(ResourceIds.string.confirm, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String planText = input.getText().toString();
						if (planText == null || planText.length() == 0) {
							ToastHelper.showToast(getContext(), getContext()
									.getString(ResourceIds.string.empty_pay_password));
						} else {
							if (!ActivityUtils.isValidPassword(planText)) {
								ToastHelper.showToast(getContext(), ResourceIds.string.invalid_pay_password);
								return;
							}
							NdCallbackListener<Object> callback = new NdCallbackListener<Object>() {
								public void callback(int status,
										Object everything) {
									changeVisibleCount(false);
									if (status == 0) {
										AccountManager.getInstance()
												.setPayPasswordSet(true);
										pay();
									} else {
										ToastHelper.showErrorToast(this, getContext(), status);
									}
								}
							};
							// The callback is registered under REQUEST_QUERY and the visible count
							// is raised before the request starts; the callback lowers the count
							// again as its first step, whatever the status.
							changeVisibleCount(false);
							setListener(REQUEST_QUERY, callback, true);
							changeVisibleCount(true);
							AccountManager.getInstance().verifyPayPassword(
									planText,getContext(), callback);
							dialog.cancel();
						}
					}
				});

		alertDialogBuilder.setNegativeButton(ResourceIds.string.cancel, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialogBuilder.show();
	}

	/**
	 * Used when a pay password exists and is required. Any non-empty text goes to
	 * VerifyPayPasswordRequest with no local format check; pay runs on status 0, and any other
	 * status shows an error toast.
	 */
	private void showOrderDialog() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(ResourceIds.layout.pay_password_dialog, null);
		final EditText input = (EditText) view.findViewById(ResourceIds.id.pay_password_input);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getContext());
		alertDialogBuilder.setView(view);
		alertDialogBuilder.setPositiveButton(ResourceIds.string.confirm, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String planText = input.getText().toString();
						if (planText == null || planText.length() == 0) {
							ToastHelper.showToast(getContext(), getContext()
									.getString(ResourceIds.string.empty_pay_password));
						} else {
							NdCallbackListener<Object> callback = new NdCallbackListener<Object>() {
								public void callback(int status,
										Object everything) {
									changeVisibleCount(false);
									Log.d("MainActivity", ";responseCode="
											+ String.valueOf(status));
									if (status == 0) {
										pay();
									} else {
										ToastHelper.showErrorToast(this, getContext(), status);
									}
								}
							};
							changeVisibleCount(false);
							setListener(REQUEST_QUERY, callback, true);
							changeVisibleCount(true);
							(new VerifyPayPasswordRequest()).start(planText,
									getContext(), callback);
							dialog.cancel();
						}
					}
				});

		alertDialogBuilder.setNegativeButton(ResourceIds.string.cancel, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialogBuilder.show();
	}

	/**
	 * The order of checks matters: a missing pay password is handled first, even when
	 * isPayPasswordRequired would also be true.
	 */
	class ButtonClickListener implements android.view.View.OnClickListener {

		public void onClick(View view) {
			if (!AccountManager.getInstance().hasPayPassword()) {
				showRechargeDialog();
			} else if (AccountManager.getInstance().isPayPasswordRequired()) {
				showOrderDialog();
			} else {
				pay();
			}
		}
	}

	/**
	 * Does nothing without buyInfo, or while an order callback is still registered under
	 * REQUEST_ORDER. The callback removes itself as its last step, which allows the next pay.
	 */
	private void pay() {
		if (buyInfo != null) {
			if (getListener(REQUEST_ORDER) == null) {
				// needsReload is false while the order is in flight, so onKeyDown consumes back in
				// that time; the callback sets it true again before handling the result.
				needsReload = false;
				notifyOuterShow();
				NdCallbackListener<Double> callback = new NdCallbackListener<Double>() {
					public void callback(int status, Double balance) {
						needsReload = true;
						notifyOuterShow();
						changeVisibleCount(false);
						// The returned balance is stored whatever the status.
						UserManager.getInstance().setBalance(balance);
						// On success the status goes to BackHandler when a pay is pending, or
						// otherwise to ActionReporter, and then view 1203 is shown.
						if (status == 0) {
							if (BackHandler.isPayPending()) {
								BackHandler.setResultCode(status);
							} else {
								ActionReporter.putEntry(REQUEST_ORDER, status);
							}
							ControlCenterManager.showView(1203, null);
						} else {
							// On failure, a pending pay gets result code -2, and otherwise
							// ActionReporter gets -18003. The dialog text depends on the status:
							// -4003 and -23002 have their own messages, and every other status
							// gets the generic pay_failed text.
							int errorCode = -18003;
							if (BackHandler.isPayPending()) {
								BackHandler.setResultCode(-2);
							} else {
								ActionReporter.putEntry(REQUEST_ORDER, errorCode);
							}
							String errorMessage = status == -4003 ? getContext().getString(ResourceIds.string.pay_error_4003)
									: (status == -23002 ? getContext().getString(ResourceIds.string.pay_error_23002)
											: getContext().getString(ResourceIds.string.pay_failed));
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									getContext());
							alertDialogBuilder.setMessage(errorMessage);
							alertDialogBuilder.setPositiveButton(
									ResourceIds.string.confirm, 
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});
							alertDialogBuilder.show();
						}
						removeListeners(REQUEST_ORDER);
					}
				};
				changeVisibleCount(false);
				setListener(REQUEST_ORDER, callback, true);
				changeVisibleCount(true);
				// The order is placed through getProductPrice with the buy info, and the callback
				// above treats its Double result as the new balance.
				AccountManager.getInstance().getProductPrice(buyInfo, getContext(), callback);
			}
		}
	}
	
	private void refreshBuyInfo() {
		if (buyInfo != null) {
			nameView.setText(buyInfo.getProductName());
			countView.setText("" + buyInfo.getCount());
			// The total is the unit price times the count, with two decimals: a price of 1.5 with
			// count 3 gives "4.50". It is put into the format string and then highlighted.
			DecimalFormat df = new DecimalFormat("0.00");
			double productPrice = buyInfo.getProductPrice();
			int count = buyInfo.getCount();
			totalView.setText(getContext().getString(ResourceIds.string.total_price_format, df.format(productPrice * count)));
			highlightNumber(totalView, ResourceIds.color.total_price_highlight);
		}
	}
	
	/**
	 * Fetches the live balance. The cached value shown in onLoad is replaced only when status is 0
	 * and the balance is non-null; otherwise an error toast is shown. The listener is added as a
	 * global one rather than to a request slot, so it does not block pay.
	 */
	private void refreshBalance() {
		NdCallbackListener<Double> listener = new NdCallbackListener<Double>() {
			public void callback(int status, Double balance) {
				changeVisibleCount(false);
				UserManager.getInstance().setBalance(balance);
				if (status == 0 && balance != null) {
					priceView.setText(getContext().getString(ResourceIds.string.balance_format, balance.doubleValue()));
					highlightNumber(priceView, ResourceIds.color.balance_highlight);		
				} else {
					ToastHelper.showErrorToast(this, getContext(), status);
				}
			}
		};
		addGlobalListener(listener);
		changeVisibleCount(true);
		AccountManager.getInstance().getBalance(getContext(), listener);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		View contentView = inflater.inflate(ResourceIds.layout.pay_confirm, null);
		return contentView;
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		needsReload = true;
		titleText = getContext().getString(ResourceIds.string.pay_confirm_title);
		hasPanel = false;
		showTitle = false;
		useScrollView = true;
	}

	@Override
	protected void onViewCreated(View contentView) {
		priceView = (TextView)contentView.findViewById(ResourceIds.id.pay_balance);
		nameView = (TextView)contentView.findViewById(ResourceIds.id.pay_product_name);
		countView = (TextView)contentView.findViewById(ResourceIds.id.pay_product_count);
		totalView = (TextView)contentView.findViewById(ResourceIds.id.pay_total_price);
		// balanceView receives the user name in onLoad, while priceView shows the balance.
		balanceView = (TextView)contentView.findViewById(ResourceIds.id.pay_user_name);
		payButton = (Button)contentView.findViewById(ResourceIds.id.pay_button);
		payButton.setOnClickListener(new ButtonClickListener());
	}

	@Override
	protected void onLoad(boolean reloaded, int loadFlag) {
		if (reloaded) {
            // A pending pay takes priority over the intent extra. If reading the extra throws,
            // buyInfo keeps its previous value, and refreshBuyInfo skips the product fields when
            // that value is null.
            if (BackHandler.isPayPending()) {
                buyInfo = BackHandler.getBuyInfo();
            } else {
                try {
                    buyInfo = (NdBuyInfo) ControlCenterManager.getCurrentIntent()
                            .getParcelableExtra("productInfo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Double balance = UserManager.getInstance().getBalance();
            if (balance != null) {
            	priceView.setText(getContext().getString(ResourceIds.string.balance_format, balance.doubleValue()));
            	highlightNumber(priceView, ResourceIds.color.balance_highlight);	
            }
			balanceView.setText(AccountManager.getInstance().getUserName());
			refreshBalance();
			refreshBuyInfo();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 支付请求进行中时拦截返回键
			ret = !needsReload;
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}
