/*
 * Fragment activity subclass that adds only a public textValue string, starting empty, and
 * forwards onCreate unchanged.
 */
package com.neusoft.snap.activities.group.team;

import android.os.Bundle;

import com.neusoft.nmaf.base.NmafFragmentActivity;

public class TeamBaseActivity extends NmafFragmentActivity {

    public String textValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
