/*
 * Default handler for clicks on mention and topic links, opening the personal home page or the
 * topic screen from the application context.
 */
package com.neusoft.snap.utils.richtext;

import android.content.Intent;

import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.feed.PersonalNewHomePageActivity;
import com.neusoft.snap.activities.feed.TopicActivity;

public class SpanActionRouter implements LinkClickListener {

    private static SpanActionRouter instance;

    private SpanActionRouter(){
    }

    /**
     * Lazily creates one shared instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized SpanActionRouter getInstance(){
        if(instance == null){
            instance = new SpanActionRouter();
        }

        return instance;
    }

    @Override
    public void openProfile(LinkTarget target) {
        Intent intent = new Intent();
        intent.putExtra("userId", target.getUserId());
        // Required because the activity is started from the application context rather than from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(SnapApplication.context, PersonalNewHomePageActivity.class);
        SnapApplication.context.startActivity(intent);
    }

    @Override
    public void openTopic(LinkTarget target) {
        Intent intent = new Intent();
        // The topic screen receives the topic text without the surrounding '#', as parseSegments
        // stores it.
        intent.putExtra("topic", target.getTopic());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(SnapApplication.context, TopicActivity.class);
        SnapApplication.context.startActivity(intent);
    }
}
