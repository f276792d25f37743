/*
 * Hosts any Fragment named by the "fragmentClassFullName" extra. The fragment is created by
 * reflection through its no-argument constructor and gets all intent extras as its arguments.
 * Leaving with Back broadcasts ReturnFromH5Center before the activity finishes.
 */
package com.neusoft.snap.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;

/**
 * 公用的承载Fragment的Activity
 */
public class CommonFragmentActivity extends NmafFragmentActivity {
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String fullName = getIntent().getStringExtra("fragmentClassFullName");
        if(StringUtils2.isNotEmpty(fullName)){
            try {
                Fragment fragment = (Fragment)Class.forName(fullName).newInstance();

                // The class name doubles as the fragment tag. After recreation, the fragment the
                // FragmentManager restored is found by this tag and is not added a second time.
                if(getSupportFragmentManager().findFragmentByTag(fullName) == null){
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    fragment.setArguments(getIntent().getExtras());
                    ft.add(android.R.id.content, fragment, fullName);
                    ft.commit();
                    setStatusBar();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        UIEvent event = new UIEvent(UIEventType.ReturnFromH5Center);
        UIEventManager.getInstance().broadcast(event);

        finish();
    }
}
