// Stand-in for com.github.bluzwong.swipeback.SwipeBackActivityHelper (SwipeBack library, not served): the app
// only constructs it (ChatActivity) and never attaches it, so it has nothing to do.
package com.github.bluzwong.swipeback;

public class SwipeBackActivityHelper {

    public SwipeBackActivityHelper() {
    }
}
