package com.qx.fchj150301.willingox.views.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Base for the fragments of the program: local broadcasts of the actions a fragment registers
 * reach onBaseReceive until the fragment is destroyed, as in FBaseAct.
 */
public abstract class FBaseFgmt extends Fragment {
    private LocalBroadcastManager localBroadcastManager;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBaseReceive(intent);
        }
    };

    /**
     * 注册广播
     *
     * @param actions
     */
    public void registerReceiver(String[] actions) {
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    public void onBaseReceive(Intent intent) {
    }

    @Override
    public void onDestroy() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }
}
