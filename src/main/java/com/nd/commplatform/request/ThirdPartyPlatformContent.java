/*
 * Lists third-party login platforms as tappable rows. onLoad takes the platform list from the
 * bundle under key 4001, and showPlatforms inflates one row per platform showing its name. Each
 * row starts an asynchronous icon load, and its IconLoadCallback sets the bitmap when the icon
 * arrives. A tap reads the platform from the row's tag and opens view 1008 for login type 1, or
 * view 1012 for any other type. The platform is passed in a bundle keyed 4002.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

/**
 * 第三方登录列表主界面
 * 描述第三方的具体信息
 */
public class ThirdPartyPlatformContent extends NdFrameInnerContent {
	/**
	 * List last read from the 4001 bundle; it stays null until a successful load finds one.
	 */
	private List<NdThirdPartyPlatform> platforms;
	
	public ThirdPartyPlatformContent(Context context) {
		super(context);
	}
	/**
	 * 加载并改变图标
	 */
	private void loadIcon(ImageView imageView, NdThirdPartyPlatform platform) {
		IconLoadCallback callback = new IconLoadCallback(imageView, platform);
		// Each icon gets its own callback holding its target ImageView, so answers arriving in any
		// order land on the correct row.
		addGlobalListener(callback);
		AccountManager.getInstance().loadThirdPlatformIcon(platform.getType(), platform.getCheckSum(), 
			getContext(), callback);
	}

	/**
	 * 显示第三方登陆列表
	 */
	private void showPlatforms(List<NdThirdPartyPlatform> platforms) {
		if (platforms == null) {
			return;
		}
		
		// One listener serves every row and tells them apart by the platform stored as each row's
		// tag.
		PlatformClickListener clickListener = new PlatformClickListener();
		ViewGroup platformPanel = (ViewGroup)findViewById(ResourceIds.ViewIds.third_platform_panel);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		int count = platforms.size();
		for (int i = 0; i < count; i ++) {
			NdThirdPartyPlatform platform = platforms.get(i);
			View itemView = inflater.inflate(ResourceIds.LayoutIds.third_platform_item, null);
			View clickView = itemView.findViewById(ResourceIds.ViewIds.third_platform_item_layout);
			View splitter = itemView.findViewById(ResourceIds.ViewIds.third_platform_item_divider);
			ImageView imageView = (ImageView)itemView.findViewById(ResourceIds.ViewIds.third_platform_item_icon);
			TextView nameText = (TextView)itemView.findViewById(ResourceIds.ViewIds.third_platform_item_name);
			nameText.setText(getContext().getString(ResourceIds.StringIds.third_platform_login, platform.getName()));
			loadIcon(imageView, platform);
			// The divider is hidden on the first row only, so dividers sit between rows. With
			// three platforms, rows 1 and 2 show a divider and row 0 does not.
			splitter.setVisibility(i == 0? View.GONE : View.VISIBLE);
			clickView.setTag(platform);
			clickView.setOnClickListener(clickListener);
			// Rows are appended to the panel; existing children are not removed here.
			platformPanel.addView(itemView, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutIds.third_platform_list, null);
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		needsReload = true;
		titleText = getContext().getString(ResourceIds.StringIds.third_platform_title);
		hasPanel = false;
		text = null;
		clickListener = null;
		showTitle = false;
		useScrollView = true;
	}

	/**
	 * 只加载一次 
	 */
	@Override
	protected void onLoad(boolean success, int reason) {
		if (success) {
			MessageBundle paramBag = ControlCenterManager.getCallback(4001);
			if (paramBag != null) {
				platforms = (List<NdThirdPartyPlatform>)paramBag.get("list");
				showPlatforms(platforms);
				ControlCenterManager.removeCallback(4001);
			}
		}
	}

	@Override
	protected void onViewCreated(View view) {
	}
	
	class IconLoadCallback extends NdCallbackListener<NdIcon> {
		private ImageView imageView;
		private NdThirdPartyPlatform platform;
		
		public IconLoadCallback(ImageView imageView, NdThirdPartyPlatform platform) {
			this.imageView = imageView;
			this.platform = platform;
		}
		
		public void onIconResult(int responseCode, NdIcon icon) {
			// A failure code, a null icon or a null bitmap leaves the row's layout image
			// unchanged.
			if (responseCode == 0 && icon != null
				&& icon.getImg() != null) {
				imageView.setImageBitmap(icon.getImg());
			}
		}
		
		@Override
		public void callback(int what, NdIcon t) {
			onIconResult(what, t);
		}
	}
	
	class PlatformClickListener implements OnClickListener {
		private PlatformClickListener() {
		}

		@Override
		public void onClick(View v) {
			MessageBundle paramBag = new MessageBundle(4002);
			paramBag.put("platform", v.getTag());
			// The cast holds because showPlatforms tags every row with its NdThirdPartyPlatform.
			if(((NdThirdPartyPlatform)v.getTag()).getLoginType() == 1){
				ControlCenterManager.showView(1008, paramBag);
			}else{
				ControlCenterManager.showView(1012, paramBag);
			}
			
		}
	}
}
