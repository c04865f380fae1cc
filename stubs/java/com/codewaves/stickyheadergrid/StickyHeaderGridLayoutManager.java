// Stand-in for the StickyHeaderGrid library's layout manager (not served by any registry here):
// a plain grid layout; headers do not stick.
package com.codewaves.stickyheadergrid;

import androidx.recyclerview.widget.GridLayoutManager;

public class StickyHeaderGridLayoutManager extends GridLayoutManager {

    public StickyHeaderGridLayoutManager(int spanCount) {
        // GridLayoutManager does not use the context it is given.
        super(null, spanCount);
    }
}
