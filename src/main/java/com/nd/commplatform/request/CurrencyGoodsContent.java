/*
 * Shows a paged list of products bought with virtual currency, under a header card with the user's
 * name, uin and formatted balance. requestFeed stores app id, category id, feed type and package
 * id in a bundle under 7060 and asks the control center for view 605; a refreshing onLoad reads
 * and removes that bundle, then fetches the balance. Only when the balance arrives does it set up
 * the PageLoader and query the exchange result. The PageLoader then calls onPageStart for each
 * page and the create/bind methods for rows, header, footer and empty view, all of which depend on
 * currencyBalance being set.
 */
package com.nd.commplatform.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdUserListItem;
import com.nd.commplatform.widget.goods.NdGoodsListItem;

import java.text.DecimalFormat;

public class CurrencyGoodsContent extends NdFrameInnerContent implements ListLoadable, ListDataSource<NdProductInfo> {
	/**
	 * Keys of the argument bundle; the trailing comments give the value types that
	 * restoreArguments casts back to.
	 */
	public static final String KEY_APP_ID = "appId";			// int
	public static final String KEY_CATE_ID = "cateId";			// String
	public static final String KEY_FEED_TYPE = "feedType";		// int
	public static final String KEY_PACKAGE_ID = "packageId";	// int
	
	private PageLoader<NdPageList<NdProductInfo>, NdProductInfo> pageLoader =
		new PageLoader<NdPageList<NdProductInfo>, NdProductInfo>();
	private ListPager<NdProductInfo> pageConfig = new ListPager<NdProductInfo>();
	
	/**
	 * These stay at their previous values, 0 at first, when the bundle lacks the matching key.
	 */
	private int appId = 0, packageId;
	private String cateId;
	private int feedType = 0;
	private ListView listView;
	/**
	 * Filled from the balance request or the UserManager cache; bindItem, onItemClick and the
	 * header description dereference it, so it must be set before rows or the header are bound.
	 */
	private NdVirtualCurrencyBalance currencyBalance;
	
	/**
	 * Created by createHeader and reused by non-refreshing loads to rebind the header to the
	 * latest balance.
	 */
	ItemBinder balanceHeader;
	/**
	 * Set in createEmptyView; hideBlankView and notifyOuterFrame do nothing until it exists.
	 */
	private NdListBlankView blankView;

	public CurrencyGoodsContent(Context context) {
		super(context);
	}

	public CurrencyGoodsContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Used while the control center is already open; the overload below launches it from the given
	 * context instead.
	 */
	public static void requestFeed(int appId, String cateId, int feedType, int packageId) {
		MessageBundle args = new MessageBundle(7060);
		args.put(KEY_APP_ID, appId);
		args.put(KEY_CATE_ID, cateId);
		args.put(KEY_FEED_TYPE, feedType);
		args.put(KEY_PACKAGE_ID, packageId);
		ControlCenterManager.showView(605, args);
	}
	
	public static void requestFeed(Context context, int appId, String cateId, int feedType, int packageId) {
		MessageBundle args = new MessageBundle(7060);
		args.put(KEY_APP_ID, appId);
		args.put(KEY_CATE_ID, cateId);
		args.put(KEY_FEED_TYPE, feedType);
		args.put(KEY_PACKAGE_ID, packageId);
		ControlCenterManager.launchControlCenter(context, -1, 605, args);
	}
	
	/**
	 * A null item with an existing binder just rebinds the current header to currencyBalance; in
	 * every other case a new binder is built around item and bound.
	 */
	private void bindBalanceHeader(NdUserListItem item) {
		if (item == null && balanceHeader != null) {
			balanceHeader.bind(currencyBalance, false);
		} else {
			// 带货币信息头
			balanceHeader = new ItemBinder<>(item,
				new ItemBinding<String>()
			{
				// Holds whatever identity the binder sets; it starts as null.
				private String title = null;
				
				@Override
				public String getIdentity() {
					return title;
				}

				@Override
				public void setIdentity(String newTitle) {
					title = newTitle;
				}

				@Override
				public String getHint() {
					return AccountManager.getInstance().getUserName();
				}

				@Override
				public String getText() {
					return AccountManager.getInstance().getLoginUin();
				}

				@Override
				public CharSequence getDescription() {
					SpannableStringBuilder spannable = new SpannableStringBuilder();
					spannable.append(getContext().getString(ResourceIds.string.balance_prefix));
					
					// pos0 and pos1 bracket only the formatted amount, so only the number gets the
					// highlight colour; a balance of 12.5 gives a highlighted "12.50" followed by
					// the uncoloured unit and currency name.
					int pos0 = spannable.length();
					// "0.00" always prints two decimals and at least one integer digit, so 0.5
					// becomes "0.50".
					spannable.append(new DecimalFormat("0.00").format(currencyBalance.getBalance()));
					int pos1 = spannable.length();
					spannable.append(currencyBalance.getCurrency().getUnit()).append(currencyBalance.getCurrency().getName());
					spannable.setSpan(new ForegroundColorSpan(getContext()
						.getResources().getColor(ResourceIds.color.balance_highlight)),
						pos0, pos1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					return spannable;
				}
			});
			balanceHeader.bind(currencyBalance, false);
		}
	}
	
	/**
	 * The dialog appears only when checkText returns false; line feeds become spaces and carriage
	 * returns become the 0xFEFF character before display.
	 */
	private void showMessage(String msg) {
		if (!checkText(msg)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(msg.replace('\n', ' ').replace('\r', (char)0xfeff));
			builder.setPositiveButton(ResourceIds.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setCancelable(true);
			builder.show();
		}
	}
	
	/**
	 * The busy count goes up before the request and down on every result. An error or null data
	 * hides the blank view and stops there; success stores the balance, then binds the pager and
	 * asks for the exchange result, in that order, because binding rows needs the balance.
	 */
	private void loadBalance() {
		NdCallbackListener responseListener = new NdCallbackListener() {
			public void onResult(int responseCode, NdVirtualCurrencyBalance data) {
				changeVisibleCount(false);
				if (responseCode != 0) {
					hideBlankView();
					ToastHelper.showErrorToast(this, getContext(), responseCode);
				} else {
					if (data == null) {
						hideBlankView();
					} else {
						// 设置好数据后加载列表
						currencyBalance = data;
						setupPageLoader();
						loadExchangeResult();
					}
				}
			}

			@Override
			public void callback(int returnCode, Object object) {
				// The result object is cast to the balance type; any other type would throw
				// ClassCastException.
				onResult(returnCode, (NdVirtualCurrencyBalance) object);
			}
		};
		changeVisibleCount(true);
		addGlobalListener(responseListener);
		UserManager.getInstance().getVirtualCurrencyBalance(getContext(), responseListener, false);
	}
	
	private boolean checkText (String content) {
		return UserManager.getInstance().checkMessage(content);
	}
	
	private void hideBlankView() {
		if (blankView != null) {
			blankView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Clears the list's own empty view so the blank view is driven only from here. A non-empty
	 * result hides it; an empty one shows it with the goods_empty text, but only when it already
	 * has layout params, which are reapplied before an invalidate to redraw it.
	 */
	private void notifyOuterFrame(boolean isEmpty) {
		if (blankView != null) {
			listView.setEmptyView(null);
			if (!isEmpty) {
				blankView.setVisibility(View.INVISIBLE);
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) blankView.getLayoutParams();
				if (params != null) {
					blankView.setVisibility(View.VISIBLE);
					blankView.showEmptyText(ResourceIds.string.goods_empty);
					blankView.setLayoutParams(params);
					blankView.invalidate();
				}
			}
		}
	}

	/**
	 * This content acts as both header provider and data source; init comes after bind so the
	 * pager starts with the list and config attached. It runs again on each successful balance
	 * load.
	 */
	private void setupPageLoader() {
		pageLoader.setHeaderProvider(this);
		pageLoader.bind(super.getContext(), listView, this, pageConfig);
		pageLoader.init();
	}

	/**
	 * Missing integer keys keep their old values, but cateId is overwritten even with null. The
	 * bundle is removed even when absent, so a later refresh cannot reread old arguments.
	 */
	private void restoreArguments() {
		MessageBundle args = ControlCenterManager.getCallback(7060);
		if (args != null) {
			Integer i = (Integer) args.get(KEY_APP_ID); if (i != null) appId = i;
			cateId = (String) args.get(KEY_CATE_ID);
			i = (Integer) args.get(KEY_FEED_TYPE); if (i != null) feedType = i;
			i = (Integer) args.get(KEY_PACKAGE_ID); if (i != null) packageId = i;
		}
		ControlCenterManager.removeCallback(7060);
	}
	
	/**
	 * A non-empty string result is shown in a dialog, an error code as a toast, and an empty or
	 * null string is ignored.
	 */
	private void loadExchangeResult() {
		NdCallbackListener responseListener = new NdCallbackListener() {
			public void onResult(int responseCode, String data) {
				changeVisibleCount(false);
				if (responseCode != 0) {
					ToastHelper.showErrorToast(this, getContext(), responseCode);
				} else {
					if (null != data && data.length() != 0) {
						showMessage(data);
					}
				}
			}

			@Override
			public void callback(int returnCode, Object object) {
				onResult(returnCode, (String) object);
			}
		};
		
		addGlobalListener(responseListener);
		changeVisibleCount(true);
		AccountManager.getInstance().getExchangeResult(appId, getContext(), responseListener);
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.layout.goods_content, null);
	}

	/**
	 * The list scrolls by itself, so no scroll view is used, and the title bar is hidden.
	 */
	@Override
	protected void onPrepare() {
		Context ctx = super.getContext();
		needsRefresh = true;
		needsReload = true;
		titleText = ctx.getString(ResourceIds.string.goods_title);
		hasPanel = false;
		showTitle = false;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(View view) {
		listView = (ListView) view.findViewById(ResourceIds.id.goods_list);
	}

	@Override
	public void bindEmpty(View emptyView, int pageIndex) {
		((NdListBlankView) emptyView).showEmptyText(ResourceIds.string.goods_empty);
	}

	@Override
	public void bindFooter(View listFootView, int pageIndex, int mode, boolean isMore) {
		((NdListViewFooter) listFootView).setLoading(isMore);
	}

	@Override
	public void fillHeader(View headView, int pageIndex, Object listData) {
		
	}

	@Override
	public void bindPlaceholder(ItemHolder holder) {
		((GoodsItemBinder) holder).clear();
	}

	@Override
	public void bindItem(ItemHolder holder, NdProductInfo data) {
		((GoodsItemBinder) holder).bind(data, currencyBalance.getCurrency());
	}

	/**
	 * Opens the purchase screen with the app id and the currency of the current balance.
	 */
	@Override
	public void onItemClick(NdProductInfo data, ItemHolder holder) {
		// 点击购买
		ProductBuyContent.openProduct(appId, data, currencyBalance.getCurrency());
	}

	/**
	 * A refresh rereads the arguments and fetches a new balance, and the pager is bound in that
	 * callback. Otherwise the cached balance is used when present, or the previous one is kept,
	 * before the header is rebound and the pager refreshed.
	 */
	@Override
	protected void onLoad(boolean refreshing, int force) {
		if (refreshing) {
			restoreArguments();
			loadBalance();
		} else {
			NdVirtualCurrencyBalance balance = UserManager.getInstance().getCurrencyBalance();
			if (balance != null) {
				this.currencyBalance = balance;
			}
			bindBalanceHeader(null);
			pageLoader.refresh();
		}
	}

	@Override
	public View createEmptyView(LayoutInflater inflater) {
		return blankView = (NdListBlankView) inflater.inflate(ResourceIds.layout.list_blank, null);
	}

	@Override
	public ItemHolder createHolder(View listItemView) {
		return new GoodsItemBinder((NdGoodsListItem) listItemView);
	}

	@Override
	public void onPageStart(int index) {
		AccountManager accountManager = AccountManager.getInstance();
		NdCallbackListener listener = new NdCallbackListener() {
			// The result goes to the pager first. It counts as empty only on success with non-null
			// data and a total count of 0, so a failure hides the blank view.
			public void onResult(int responseCode, NdPageList<NdProductInfo> data) {
				pageLoader.requestPage(this, responseCode, data);
				boolean isEmpty = responseCode == 0 && data != null
					&& data.getTotalCount() == 0;
				notifyOuterFrame(isEmpty);
			}

			@Override
			public void callback(int returnCode, Object object) {
				onResult(returnCode, (NdPageList<NdProductInfo>) object);
			}
		};
		
		addGlobalListener(listener);
		NdPagination pagination = new NdPagination();
		// The pager counts pages from 0 while the request is 1-based: index 0 asks for page 1.
		pagination.setPageIndex(index + 1);
		pagination.setPageSize(pageConfig.getPageSize());
		accountManager.getProductList(this.appId, cateId, feedType, packageId,
			pagination, getContext(), listener);
	}

	@Override
	public View createFooter(LayoutInflater inflater) {
		return (NdListViewFooter) inflater.inflate(ResourceIds.layout.list_footer, null);
	}

	@Override
	public void unbindEmpty(View emptyView) {
		((NdListBlankView) emptyView).showMessage(0);
	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		return (NdGoodsListItem) inflater.inflate(ResourceIds.layout.goods_list_item, null);
	}

	@Override
	public View createHeader(LayoutInflater inflater) {
		RelativeLayout layout = new RelativeLayout(getContext());
		NdUserListItem item = (NdUserListItem) inflater.inflate(ResourceIds.layout.user_list_item, null);
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// 20 dp is converted to pixels, so at density 1.5 the item gets 30 px of margin above and
		// below.
		params.topMargin = (int) (getResources().getDisplayMetrics().density * 20f);
		params.bottomMargin = params.topMargin;
		layout.addView(item, params);
		
		item.setBackgroundResource(ResourceIds.drawable.header_background);
		bindBalanceHeader(item);
		return layout;
	}
}
