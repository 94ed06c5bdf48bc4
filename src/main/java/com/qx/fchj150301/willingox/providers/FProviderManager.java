/*
 * Keeps one lazily created instance through a holder class. Its static execute just forwards the
 * given IRespond to the provider's own execute, so callers need no instance.
 */
package com.qx.fchj150301.willingox.providers;

import com.qx.fchj150301.willingox.providers.base.BaseProvider;
import com.qx.fchj150301.willingox.providers.base.IRespond;

public class FProviderManager {
    private static class FProviderInstance {
        private static FProviderManager INSTANCE = new FProviderManager();
    }
    public static FProviderManager getInstance() {
        return FProviderInstance.INSTANCE;
    }



    public static void execute(BaseProvider provider,IRespond respond){
        provider.execute(respond);
    }
}
