package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush push SDK (see JPushInterface): the answer to setAlias.
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
