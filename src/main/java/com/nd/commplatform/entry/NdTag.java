/*
 * Parses message text containing tags of the form <Ucmd|p1|p2>label</U> into a list of NdTag
 * pieces. parse splits the text on the closing marker. The plain text before each opening marker
 * becomes a tag with command id 0, and the tag itself goes through createValidTag, which reads the
 * numeric command id, the remaining parameters and the visible label. isAction tells whether a
 * command id is one of the actionable commands. A new instance starts with id -1, no params and
 * empty text.
 */
package com.nd.commplatform.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签类型
 * 
 * 
 */
public class NdTag {
    /**
     * Command id given to plain-text pieces; isAction treats it as not actionable, just like the
     * default -1.
     */
    private static int TAG_NULL_CMD = 0;
    private static int TAG_INVALID_CMD = -1;

    /**
     * 用户个人信息
     */
    public static final int TAG_CMD_USER_INFO = 1;

    /**
     * APP通用接口
     */
    public static final int TAG_CMD_APP_INFO = 2;

    /**
     * 代付
     */
    public static final int TAG_CMD_SUBSTITUTE_PAY = 4;

    /**
     * 添加好友回复<br/>
     * 参数：<br/>
     * 0：动作类型<br/>
     * 1：应用标识<br/>
     * 2：对方用户唯一ID
     */
    public static final int TAG_CMD_REPLT_ADD_FRIEND_REQUEST = 101;

    /**
     * 接受对方添加为好友<br/>
     * 0：动作类型，参考参数：{@link #TAG_CMD_REPLT_ADD_FRIEND_REQUEST_PARAM_AGREE}<br/>
     * 1：应用标识<br/>
     * 2：对方用户唯一ID
     * 
     */
    public static final int TAG_CMD_REPLT_ADD_FRIEND_REQUEST_PARAM_AGREE = 1;

    /**
     * 拒绝添加好友<br/>
     * 0：动作类型，参考参数：{@link #TAG_CMD_REPLT_ADD_FRIEND_REQUEST_PARAM_REFUSE}<br/>
     * 1：应用标识<br/>
     * 2：对方用户唯一ID
     * 
     */
    public static final int TAG_CMD_REPLT_ADD_FRIEND_REQUEST_PARAM_REFUSE = 2;

    /**
     * 拒绝代付
     */
    public static final int TAG_CMD_REFUSE_SUBSTITUTE_PAY = 102;

    /**
     * 取消代付
     */
    public static final int TAG_CMD_CANCEL_SUBSTITUTE_PAY = 103;

    /*
     * 命令id
     */
    private int cmdId = TAG_INVALID_CMD;
    /*
     * 参数
     */
    private List<String> params = new ArrayList<String>();
    /*
     * 用户可视的文本
     */
    private String userTxt = new String();

    private static NdTag createNullTag(String txt) {
        NdTag tag = new NdTag();
        tag.setCmdId(TAG_NULL_CMD);
        tag.setDisplayText(txt);
        return tag;
    }

    private static NdTag createValidTag(String txt) {
        String cmd = null;
        List<String> params = new ArrayList<String>();
        NdTag tag = null;
        String url_pre = "<U";
        String url_end = ">";
        String s = null;
        // 查找标签结束符，没有则无效
        int end = txt.indexOf(url_end);
        if (end < 0) {
            return null;
        }
        // Skips the two characters of "<U" and takes everything up to the first '>' as the command
        // string; for "<U101|1|app|42>Accept" that is "101|1|app|42".
        cmd = txt.substring(url_pre.length(), end);

        if (cmd != null) {
            String[] tmp = cmd.trim().split("\\|");
            for (String string : tmp) {
                params.add(string);
            }
            tag = new NdTag();
            int size = params.size();
            if (size > 0) {
                // The first field must be an integer; a non-numeric field makes Integer.parseInt
                // throw NumberFormatException, and the exception escapes parse. The other fields
                // are copied into a new list rather than kept as a subList view.
                tag.setCmdId(Integer.parseInt(params.get(0)));
                if (size > 1) {
                    List<String> remains = new ArrayList<String>();
                    remains.addAll(params.subList(1, size));
                    tag.setParams(remains);
                }

                s = txt.substring(end + 1);
                // A tag with no visible text after '>' is dropped, so "<U101|1>" with no label
                // produces no command tag.
                if (s == null || s.trim().length() == 0) {
                    return null;
                }
                tag.setDisplayText(s);
            } else {
                return null;
            }
        }

        return tag;
    }

    public static List<NdTag> parse(String src) {
        List<NdTag> tags = new ArrayList<NdTag>();
        // String.split drops trailing empty pieces, so a final "</U>" adds nothing. For "Hi
        // <U101|1|app|42>Accept</U> ok" the result is a text tag "Hi ", tag 101 with params [1,
        // app, 42] labelled "Accept", and a text tag " ok".
        String[] arrays = src.split("</U>");
        NdTag tag = null;
        for (String string : arrays) {
            int i = string.indexOf("<U");
            if (i < 0) {
                tags.add(createNullTag(string));
                continue;
            } else {
                // The leading text is added even when empty, so a piece that starts with "<U"
                // first yields an empty text tag.
                tags.add(createNullTag(string.substring(0, i)));
                tag = createValidTag(string.substring(i));
                if (tag != null) {
                    tags.add(tag);
                }
            }
        }

        return tags;
    }

    /**
     * 获取命令ID
     */
    public int getCmdId() {
        return cmdId;
    }

    /**
     * 获取文本
     */
    public String getDisplayText() {
        return userTxt;
    }

    /**
     * 获取标签参数
     */
    public List<String> getParams() {
        return params;
    }

    /**
     * 是否是动作类标签
     * 
     * @return
     */
    public boolean isAction() {
        boolean ret = false;
        // Only these six command ids are actionable. The add-friend parameter values 1 and 2 are
        // not command ids, although 1 happens to equal TAG_CMD_USER_INFO.
        switch (cmdId) {
            case TAG_CMD_USER_INFO:
            case TAG_CMD_APP_INFO:
            case TAG_CMD_SUBSTITUTE_PAY:
            case TAG_CMD_REPLT_ADD_FRIEND_REQUEST:
            case TAG_CMD_REFUSE_SUBSTITUTE_PAY:
            case TAG_CMD_CANCEL_SUBSTITUTE_PAY:
                ret = true;
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    public void setCmdId(int cmdId) {
        this.cmdId = cmdId;
    }

    public void setDisplayText(String s) {
        this.userTxt = s;
    }

    public void setParams(List<String> params) {
        this.params = params;
    }
}
