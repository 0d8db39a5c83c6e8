/*
 * 极光推送 SDK 的替身（stubs/）：这里没有推送服务。常量、init 和 setAliasAndTags（回调以 0 作答）。
 * 推送消息照极光的方式到达：向 PushReceiver 发 ACTION_MESSAGE_RECEIVED 广播，消息放在 EXTRA_MESSAGE。
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
