// Stand-in for the pull-to-refresh layout library (obfuscated build): told when a pull-down
// refresh starts.
package com.scwang.smartrefresh.layout.c;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.a.j;

public interface d {
    void a(@NonNull j refreshLayout);
}
