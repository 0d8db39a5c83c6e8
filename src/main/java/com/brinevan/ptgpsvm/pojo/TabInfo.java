/*
 * Describes one tab: its column id and name, position index, FragmentKind code, focused and
 * unfocused icon resource ids, and whether it starts focused.
 */
package com.brinevan.ptgpsvm.pojo;

public class TabInfo {
    public String columnId;
    public String columnName;
    public boolean isNeedListen;
    public int barIndex;
    /**
     * Defaults to UNKNOW until a FragmentKind code is assigned.
     */
    public int fragmentKind = FragmentKind.UNKNOW;
    public int focusResId;
    public int unFocusResId;
    public boolean isInitFocus = false;

    public interface FragmentKind {
        int UNKNOW = 0x0;
        int HOMEINFO_FRAGMENT = 0x1;
        int MYINFO_FRAGMENT = 0x2;
        int MSGINFO_FRAGMENT = 0x3;
        int STATICS_FRAGMENT = 0x4;
    }

    public interface TabId {
        String HOME = "home";
        String POINT = "point";
        String MINE = "mine";
        String MESSAGE = "message";
    }
}
