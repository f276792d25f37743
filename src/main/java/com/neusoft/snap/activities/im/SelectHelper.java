/*
 * Keeps process-wide state for a member-selection flow: Intent extras carry the mode flags and the
 * minimum and maximum counts between screens, a static list records the screens opened during the
 * flow, and one static callback receives the result. A screen calls addActivity as it opens, then
 * confirmSelection or selectSingle to report members, and notifySelected passes them with the
 * screen list to the callback, which can close them through finishAllActivities. All state is
 * static, so entries and the callback from an earlier flow stay until clearActivities or
 * setListener replaces them.
 */
package com.neusoft.snap.activities.im;

import android.app.Activity;
import android.content.Intent;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.vo.SelectBaseVO;

import java.util.ArrayList;
import java.util.List;

public class SelectHelper {
    /**
     * Only one callback exists at a time; setListener replaces it, and notifySelected does nothing
     * while it is null.
     */
    private static MemberSelectCallback listener;
    /**
     * Ordered oldest first, so the last element is the top screen; addActivity keeps duplicates
     * out.
     */
    private static final List<Activity> activityStack = new ArrayList<>();
    public static int selectRequestCode = 11;
    public static String groupId;

    /**
     * With no extra stored the result is Integer.MAX_VALUE, so isSingleSelect is true only when a
     * caller put exactly 1.
     */
    public static int getMaxSelectMembers(Intent data) {
        return data.getIntExtra("myMaxSelectMembers", Integer.MAX_VALUE);
    }

    public static boolean isSingleSelect(Intent data) {
        return getMaxSelectMembers(data) == 1;
    }

    /**
     * Defaults to 1 when the extra is absent, and confirmSelection uses this value as the lower
     * bound.
     */
    public static int getMinSelectMembers(Intent data) {
        return data.getIntExtra("myMinSelectMembers", 1);
    }

    public static void setMinSelectMembers(Intent intent, int minSelectMembers) {
        if (intent != null) {
            intent.putExtra("myMinSelectMembers", minSelectMembers);
        }
    }

    /**
     * Mode flags are presence checks: any non-empty string under the key counts as set, and a null
     * Intent counts as unset.
     */
    public static boolean hasSelectMode(Intent intent) {
        if (intent != null) {
            String mode = intent.getStringExtra("mySelectMode");
            return StringUtils2.isNotEmpty(mode);
        }
        return false;
    }

    public static void setSelectMode(Intent intent) {
        if (intent != null) {
            intent.putExtra("mySelectMode", "SELECT_MODE");
        }
    }

    public static boolean hasAddFriendMode(Intent intent) {

        if (intent != null) {
            String mode = intent.getStringExtra("myAddFriendtMode");
            return StringUtils2.isNotEmpty(mode);
        }
        return false;
    }

    public static void setAddFriendMode(Intent intent) {
        if (intent != null) {
            intent.putExtra("myAddFriendtMode", "ADD_FRIEND_MODE");
        }
    }

    public static boolean hasForwardMode(Intent intent) {
        if (intent != null) {
            String mode = intent.getStringExtra("forwordMode");
            return StringUtils2.isNotEmpty(mode);
        }
        return false;
    }


    public static void setForwardMode(Intent intent) {
        if (intent != null) {

            intent.putExtra("forwordMode", "FORWORD_MODE");
        }
    }

    /**
     * Unlike the setters, neither Intent is null-checked. The exclusion list is copied only when
     * present, while min and max are always written, falling back to 1 and Integer.MAX_VALUE, so
     * the target ends up with explicit bounds either way.
     */
    public static void copySelectParams(Intent from, Intent to) {
        // 复制排斥参数
        ArrayList<String> excludeUserIds = from.getStringArrayListExtra("myExcludeUserIds");
        if (excludeUserIds != null) {
            to.putExtra("myExcludeUserIds", excludeUserIds);
        }


        // 复制最小最大选择数量
        int minSelectNum = from.getIntExtra("myMinSelectMembers", 1);
        int maxSelectNum = from.getIntExtra("myMaxSelectMembers", Integer.MAX_VALUE);
        to.putExtra("myMinSelectMembers", minSelectNum);
        to.putExtra("myMaxSelectMembers", maxSelectNum);
    }

    /**
     * Returns the live list, not a copy, so the callback sees the same list that later add, remove
     * and clear calls change.
     */
    public static List<Activity> getActivityStack() {
        return activityStack;
    }

    public static void addActivity(Activity activity) {
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public static String getGroupId() {
        return groupId;
    }

    public static void setGroupId(String mGroupId) {
        groupId = mGroupId;
    }

    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public static void clearActivities() {
        activityStack.clear();
    }

    public static void setListener(MemberSelectCallback cb) {
        listener = cb;
    }

    public static void notifySelected(List<SelectBaseVO> members) {
        if (listener != null) {
            listener.onMembersSelected(members, getActivityStack());
        }
    }

    /**
     * Wraps one member in a list so a single pick reaches the callback the same way as a multiple
     * pick.
     */
    public static void selectSingle(SelectBaseVO member) {
        List<SelectBaseVO> members = new ArrayList<>(1);
        members.add(member);
        notifySelected(members);
    }

    /**
     * A null list is treated as empty. With a minimum of 2 and one member picked, 1 < 2, so a
     * toast carrying the number 2 is shown and the callback is not called; with 2 or more, the
     * static saveLocked flag on SelectMembersActivity is set first and the members are passed on
     * as a fresh list.
     */
    public static void confirmSelection(Activity activity, ArrayList<? extends SelectBaseVO> members, SelectMembersBottomView bottom) {
        if (members == null) {
            members = new ArrayList<>();
        }

        int minNum = getMinSelectMembers(activity.getIntent());
        if (members.size() >= minNum) {
            SelectMembersActivity.saveLocked=true;
            SelectHelper.notifySelected(new ArrayList<SelectBaseVO>(members));
        } else {
            String msg = activity.getString(R.string.txt_select_people_must_great_than_number, minNum);
            ToastUtils.showToastOnUiThread(activity, msg);
        }
    }

    /**
     * Finishes from the last added to the first, so the top screen goes first, then empties the
     * list so the finished screens are no longer held.
     */
    public static void finishAllActivities() {
        for (int i = activityStack.size() - 1; i >= 0; --i) {
            Activity activity = activityStack.get(i);
            activity.finish();
        }
        activityStack.clear();
    }
    /**
     * Reads the list passed in, not the static one, and returns null for a null or empty list.
     */
    public static Activity getTopActivity(List<Activity> activityStack) {
        if (activityStack != null && activityStack.size() > 0) {
            return activityStack.get(activityStack.size() - 1);
        }
        return null;
    }
}
