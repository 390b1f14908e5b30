package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;

import java.util.HashMap;

/**
 * Command 22: the icon of an object (goods, achievement, leaderboard, third-party platform) by
 * its type and id, as UserPhotoRequest and AppIconRequest fetch portraits and app icons.
 */
public class IconRequest extends ServerRequest<NdIcon> {
	private int iconType;
	private String iconId;
	private String checkSum;
	private int dimension;

	public int fetchIcon(int iconType, String iconId, String checkSum, int dimension, Context context, NdCallbackListener listener) {
		this.iconType = iconType;
		this.iconId = iconId;
		this.checkSum = checkSum;
		this.dimension = dimension;
		command = 22;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("IconType", String.valueOf(iconType));
		params.put("IconId", iconId);
		params.put("CheckSum", checkSum == null ? "" : checkSum);
		params.put("IconSize", String.valueOf(dimension));
	}

	@Override
	protected NdIcon parseResult(PacketParser parser) {
		NdIcon icon = new NdIcon();
		icon.setId(iconId);
		icon.setDimension(dimension);
		String data = parser.getString("IconData");
		icon.setCheckSum(parser.getString("CheckSum"));
		if (data != null && data.length() > 0 && !NdIcon.CHECKSUM_null.equals(icon.getCheckSum())) {
			icon.setImg(DeviceInfo2.toBitmap(Base64Utils.decode(data)));
		}
		return icon;
	}
}
