// Stand-in for aspsine IRecyclerView: told when a refresh starts.
package com.aspsine.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
