// Stand-in for an emoji keyboard library (renamed): the emoji keyboard, tabs for the recent,
// people, nature, objects, places and symbol emojis over a pager of emoji grids, and a backspace
// key. Taps go to the given listeners; tapped emojis join the recent tab.
package com.belrorix.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrorix.emoji.emoji.Emojicon;
import com.belrorix.emoji.listener.OnEmojiconBackspaceClickedListener;
import com.belrorix.emoji.listener.OnEmojiconClickedListener;

import java.util.ArrayList;
import java.util.List;

public class EmojiPanel extends LinearLayout {

    private static final int MAX_RECENTS = 28;
    private static final List<Emojicon> RECENTS = new ArrayList<Emojicon>();
    private static final int[] TAB_IDS = {
            EmojiResources.Id.emojis_tab_0_recents, EmojiResources.Id.emojis_tab_1_people,
            EmojiResources.Id.emojis_tab_2_nature, EmojiResources.Id.emojis_tab_3_objects,
            EmojiResources.Id.emojis_tab_4_cars, EmojiResources.Id.emojis_tab_5_punctuation
    };

    private final View[] tabs = new View[TAB_IDS.length];
    private final EmojiconGrid[] grids = new EmojiconGrid[TAB_IDS.length];
    private final ViewPager pager;

    public EmojiPanel(Context context, final OnEmojiconClickedListener clickedListener,
                      final OnEmojiconBackspaceClickedListener backspaceListener) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(EmojiResources.Layout.emojicons, this, true);

        OnEmojiconClickedListener gridListener = new OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                addRecent(emojicon);
                if (clickedListener != null) {
                    clickedListener.onEmojiconClicked(emojicon);
                }
            }
        };
        for (int i = 0; i < grids.length; i++) {
            List<Emojicon> emojicons = i == EmojiconHandler.TAB_RECENTS ? recents()
                    : EmojiconHandler.category(context, i);
            grids[i] = new EmojiconGrid(context, emojicons, gridListener);
        }

        pager = (ViewPager) findViewById(EmojiResources.Id.emojis_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return grids.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = grids[position].getRootView();
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        for (int i = 0; i < TAB_IDS.length; i++) {
            final int position = i;
            tabs[i] = findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
        }
        findViewById(EmojiResources.Id.emojis_backspace).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backspaceListener != null) {
                    backspaceListener.onEmojiconBackspaceClicked(v);
                }
            }
        });

        // Opens on the recent emojis when there are any.
        int first = RECENTS.isEmpty() ? EmojiconHandler.TAB_PEOPLE : EmojiconHandler.TAB_RECENTS;
        pager.setCurrentItem(first, false);
        selectTab(first);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
        if (position == EmojiconHandler.TAB_RECENTS) {
            grids[position].setEmojicons(recents());
        }
    }

    private static void addRecent(Emojicon emojicon) {
        synchronized (RECENTS) {
            RECENTS.remove(emojicon);
            RECENTS.add(0, emojicon);
            while (RECENTS.size() > MAX_RECENTS) {
                RECENTS.remove(RECENTS.size() - 1);
            }
        }
    }

    private static List<Emojicon> recents() {
        synchronized (RECENTS) {
            return new ArrayList<Emojicon>(RECENTS);
        }
    }
}
