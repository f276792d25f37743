/*
 * Bottom bar that shows the chosen items in a horizontal strip, with a confirm button carrying
 * their count. The constructor inflates the layout and wires a StretchedListView to an inner
 * adapter that reads the shared members list directly. Every setter funnels into setSelectedList,
 * which stores the list and calls updateSelection. That call rebuilds the strip, relabels the
 * button and scrolls to the newest entry. Item clicks and the button go to the caller's listeners.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.vo.SelectBaseVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 选人页面底部的已选栏：横向列出已选对象（点击由调用方移除），右侧“确定(n)”按钮。
 * 保存的是调用方列表的引用，列表变化后调用updateSelection()刷新。
 */
public class SelectMembersBottomView extends LinearLayout {

    private final HorizontalScrollView scrollView;
    private final StretchedListView memberListView;
    private final Button saveButton;
    /**
     * Starts empty so the adapter and button work before any list is set; later lists are stored
     * by reference, not copied.
     */
    private List<? extends SelectBaseVO> members = new ArrayList<SelectBaseVO>();
    private final MemberAdapter adapter = new MemberAdapter();

    public SelectMembersBottomView(Context context) {
        this(context, null);
    }

    public SelectMembersBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.select_members_bottom_view, this);
        scrollView = (HorizontalScrollView) findViewById(R.id.select_members_bottom_scroll);
        memberListView = (StretchedListView) findViewById(R.id.select_members_bottom_list);
        saveButton = (Button) findViewById(R.id.select_members_bottom_save);
        memberListView.setAdapter(adapter);
        // Gives the button a zero count and disables it before any selection arrives.
        updateSelection();
    }

    public void setSelectedList(List<? extends SelectBaseVO> selected) {
        // Null becomes a new empty list, so later size calls need no null check.
        this.members = selected == null ? new ArrayList<SelectBaseVO>() : selected;
        updateSelection();
    }

    /**
     * This and the next three setters pass straight to setSelectedList.
     */
    public void setSelectedUsers(List<? extends SelectBaseVO> selected) {
        setSelectedList(selected);
    }

    public void setSelectedMembers(List<? extends SelectBaseVO> selected) {
        setSelectedList(selected);
    }

    public void setMembers(List<? extends SelectBaseVO> selected) {
        setSelectedList(selected);
    }

    public void refreshMembers(List<? extends SelectBaseVO> selected) {
        setSelectedList(selected);
    }

    /**
     * 按当前列表刷新已选栏和按钮上的人数
     */
    public void updateSelection() {
        // StretchedListView rebuilds all its children on this notification, so each call
        // re-inflates every item.
        adapter.notifyDataSetChanged();
        // The member count is formatted into the string resource; three members put 3 into the
        // button text.
        saveButton.setText(getResources().getString(R.string.select_members_bottom_save, members.size()));
        // Disabling the button stops a confirm with nothing selected.
        saveButton.setEnabled(!members.isEmpty());
        // Posted so the scroll happens after the new items are laid out; called directly,
        // fullScroll would use the old width.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    public void setOnItemClickListener(StretchedListView.OnItemClickListener listener) {
        memberListView.setOnItemClickListener(listener);
    }

    public void setSaveButtonOnClickListener(View.OnClickListener listener) {
        saveButton.setOnClickListener(listener);
    }

    private class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when earlier members are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every row; convertView is not reused.
            TextView view = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.select_members_bottom_item, parent, false);
            view.setText(members.get(position).getTargetName());
            return view;
        }
    }
}
