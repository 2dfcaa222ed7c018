// Stand-in for the push SDK's alias callback (cn.jpush.android.api.TagAliasCallback), not served here.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
