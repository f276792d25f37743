/*
 * A base callback that SelectHelper calls once the user confirms a selection. The default
 * onMembersSelected forwards to onSelected, so a subclass overrides only one of them. The helpers
 * close the stacked selection pages from the top down, hide the keyboard of the top page before
 * handling, and close all pages afterwards.
 */
package com.neusoft.snap.activities.im;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.neusoft.snap.vo.SelectBaseVO;

import java.util.List;

/**
 * 选人结果回调。SelectHelper在用户确认选择后调用onMembersSelected，
 * activities为打开的选人页面，按打开顺序排列，最后一个在最上面。
 * 子类重写onMembersSelected或onSelected其中之一即可。
 */
public abstract class MemberSelectCallback {

    public void onMembersSelected(List<SelectBaseVO> members, List<Activity> activities) {
        // A subclass that overrides onMembersSelected without calling super skips onSelected.
        onSelected(members, activities);
    }

    public void onSelected(List<SelectBaseVO> members, List<Activity> activities) {
    }

    /**
     * 从最上面的页面开始依次关闭选人页面，并清空列表
     */
    public void finishActivities(List<Activity> activities) {
        if (activities == null) {
            return;
        }
        // Iterates from the end of the list, which is the top page, down to the first one opened.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
        // Clearing the list stops the same pages from being finished twice; callers that share
        // this list see it empty afterwards.
        activities.clear();
    }

    public void finishSelectActivities(List<Activity> activities) {
        finishActivities(activities);
    }

    /**
     * 关闭选人页面，但保留列表内容
     */
    public void removeActivities(List<Activity> activities) {
        if (activities == null) {
            return;
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // Skips pages already finishing and leaves the list as it is, so the entries stay in
            // it.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 处理选择结果前收起最上面页面的软键盘
     */
    public void beforeHandle(List<Activity> activities) {
        Activity top = getTopActivity(activities);
        if (top == null) {
            return;
        }
        // If no view has focus, no keyboard is hidden.
        View focus = top.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) top.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /**
     * 处理选择结果后关闭选人页面
     */
    public void afterHandle(List<Activity> activities) {
        finishActivities(activities);
    }

    public Activity getTopActivity(List<Activity> activities) {
        // Uses SelectHelper's rule for choosing the top page, so the keyboard logic and
        // SelectHelper agree.
        return SelectHelper.getTopActivity(activities);
    }
}
