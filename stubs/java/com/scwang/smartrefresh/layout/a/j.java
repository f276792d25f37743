// Stand-in for the pull-to-refresh layout library (obfuscated build): the refresh layout as its
// listeners see it. a(...) sets the header, footer, refresh listener (c.d) or load-more listener
// (c.b); bb = enable load-more; R = share of the header height that starts a refresh;
// Fi = refresh finished; Fj = load-more finished; Fk = load-more finished, no more data;
// bg = no more data.
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.c.b;
import com.scwang.smartrefresh.layout.c.d;

public interface j {
    j a(RefreshHeader header);

    j a(RefreshFooter footer);

    j a(d listener);

    j a(b listener);

    j setRefreshHeader(RefreshHeader header);

    j setRefreshFooter(RefreshFooter footer);

    j bb(boolean enabled);

    j R(float rate);

    j Fi();

    j Fj();

    j Fk();

    j bg(boolean noMoreData);
}
