/*
 * Sends the user's answer to an add-friend tag back to the server and reports the result. doAction
 * acts only on tags whose command id is TAG_CMD_REPLT_ADD_FRIEND_REQUEST. It joins the command id
 * and parameters into a pipe-separated reply, sends it through MsgTagRequest and handles the
 * response in a callback. That callback first adds the friend to ContactCache when an agree reply
 * succeeds. It then shows the server's text as a toast and tells the listener set through
 * setOnUpdateTextListener whether the agree or reject action succeeded, was refused or failed.
 */
package com.nd.commplatform.entry;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request.ContactCache;
import com.nd.commplatform.request.MsgTagRequest;

import java.util.List;

public class NdServerEndTagAction {

	private NdTag tag;
	private Context ctx;
	private OnServerEndResultListener mListener;

	public NdServerEndTagAction(NdTag tag, Context ctx) {
		this.tag = tag;
		this.ctx = ctx;
	}

	private String getReplyText() {

		// The reply is the command id followed by each parameter, each preceded by a pipe. For id
		// 101 and params ["1","app","42"] this gives "101|1|app|42"; with no params it is just
		// "101".
		StringBuilder sb = new StringBuilder();
		sb.append(String.valueOf(tag.getCmdId()));
		for (String param : tag.getParams()) {
			sb.append("|");
			sb.append(param);
		}
		return sb.toString();
	}

	/**
	 * 如果处理的是好友邀请，则请求同步好友列表数据
	 * 
	 * @param retCode
	 * @param resp
	 */
	private void syncFriendList(int retCode, NdMsgTagResp resp) {

		List<String> param = tag.getParams();
		// Three params are needed (action type, app id, friend id); with fewer there is no friend
		// id to cache.
		if (param.size() < 3) {
			return;
		}
		String type = param.get(0);
		// Only the agree action (type "1", after trimming) adds a friend, and only when the
		// server's error code is the string "0".
		if ("1".equals(type.trim())) {
			String frdUin = param.get(2);
			String sRetcode = resp.getErrorCode();
			if (sRetcode != null && sRetcode.equals("0")) {
				// 更新好友列表缓存
				ContactCache.getInstance().addFriend(ctx, frdUin);
			}
		}
	}

	/**
	 * 更新返回信息
	 * 
	 * @param retCode
	 * @param resp
	 */
	private void updateRetText(int retCode, NdMsgTagResp resp) {
		String type = tag.getParams().get(0);
		// retCode 0 means the request completed. Any other value is reported to the listener as
		// ACTION_RESULT_ERROR, without a toast.
		switch (retCode) {
		case 0:
			if (resp != null) {

				String retText = resp.getErrorText();
				if (!TextUtils.isEmpty(retText)) {
					Toast.makeText(ctx, retText, Toast.LENGTH_LONG).show();
				}
				if (tag.getCmdId() == NdTag.TAG_CMD_REPLT_ADD_FRIEND_REQUEST && tag.getParams().size() >= 3) {

					// Parameter 0 picks the action ("1" is agree, "2" is reject), and the server
					// error code picks the outcome. "0" gives SUCCESS; any other code, including
					// null, gives REJECT. A type other than "1" or "2" notifies no one.
					if ("0".equals(resp.getErrorCode())) {
						if (mListener != null && "1".equals(type)) {
							mListener.onServerEndResult(OnServerEndResultListener.ACTION_TYPE_AGREEMENT,
									OnServerEndResultListener.ACTION_RESULT_SUCCESS);
						} else if (mListener != null && "2".equals(type)) {
							mListener.onServerEndResult(OnServerEndResultListener.ACTION_TYPE_REJECT,
									OnServerEndResultListener.ACTION_RESULT_SUCCESS);
						}
					} else {
						if (mListener != null && "1".equals(type)) {
							mListener.onServerEndResult(OnServerEndResultListener.ACTION_TYPE_AGREEMENT,
									OnServerEndResultListener.ACTION_RESULT_REJECT);
						} else if (mListener != null && "2".equals(type)) {
							mListener.onServerEndResult(OnServerEndResultListener.ACTION_TYPE_REJECT,
									OnServerEndResultListener.ACTION_RESULT_REJECT);
						}
					}
				}
			}
			break;
		default:
			if (mListener != null && "1".equals(type)) {
				mListener.onServerEndResult(OnServerEndResultListener.ACTION_TYPE_AGREEMENT,
						OnServerEndResultListener.ACTION_RESULT_ERROR);
			} else if (mListener != null && "2".equals(type)) {
				mListener.onServerEndResult(OnServerEndResultListener.ACTION_TYPE_REJECT,
						OnServerEndResultListener.ACTION_RESULT_ERROR);
			}
			break;
		}
	}

	public void doAction() {

		// Tags with any other command id are ignored, and no request is sent.
		if (tag.getCmdId() == NdTag.TAG_CMD_REPLT_ADD_FRIEND_REQUEST) {

			NdCallbackListener listener = new NdCallbackListener<NdMsgTagResp>() {
				public void handleResult(int retCode, NdMsgTagResp resp) {
					// A null response skips both steps, so nothing is cached and the listener is
					// not called.
					if (resp != null) {
						syncFriendList(retCode, resp);
						updateRetText(retCode, resp);
					}
				}

				@Override
				public void callback(int arg0, NdMsgTagResp arg1) {
					handleResult(arg0, arg1);
				}

			};

			MsgTagRequest request = new MsgTagRequest();
			request.requestMsgTag(getReplyText(), ctx, listener);
		}
	}

	public void setOnUpdateTextListener(OnServerEndResultListener listener) {
		this.mListener = listener;
	}

	/**
	 * 标签处理结果监听
	 * 
	 * 
	 */
	public interface OnServerEndResultListener {

		/**
		 * 同意添加好友
		 */
		public static final int ACTION_TYPE_AGREEMENT = 0x10;
		/**
		 * 拒绝添加好友
		 */
		public static final int ACTION_TYPE_REJECT = 0x20;

		/**
		 * 处理结果：成功
		 */
		public static final int ACTION_RESULT_SUCCESS = 0x00;
		/**
		 * 处理结果：失败
		 */
		public static final int ACTION_RESULT_REJECT = 0x01;
		/**
		 * 处理结果：错误
		 */
		public static final int ACTION_RESULT_ERROR = 0x02;

		/**
		 * 当标签选项处理后回调
		 * 
		 * @param type
		 *            操作类型 {@link #ACTION_TYPE_AGREEMENT} 同意添加好友<br/>
		 *            {@link #ACTION_TYPE_REJECT} 拒绝添加好友
		 * @param result
		 *            处理结果 {@link #ACTION_RESULT_SUCCESS} 成功<br/>
		 *            {@link #ACTION_RESULT_REJECT} 失败<br/>
		 *            {@link #ACTION_RESULT_ERROR} 错误
		 */
		public void onServerEndResult(int type, int result);
	}
}
