/*
 * Shows a task's web page through H5AppActivity and, alongside it, fetches the task detail from
 * the API to manage a calendar reminder. start puts the task id, page URL and cookie flag into the
 * intent. onCreate reads the id and sends a GET whose task JSON is parsed into TaskVO and passed
 * to showTaskDetail. A finished task (status 1) has its calendar event removed by name. An
 * unfinished task that the current user executes, with a deadline not yet past, gets a one-time
 * prompt to add the deadline to the calendar. A preference flag keyed by task id records that the
 * prompt was answered.
 */
package com.neusoft.snap.socialtask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalteto.cflac.R;
import com.permission.request.api.PermissionConstants;
import com.permission.request.api.PermissionRequest;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.meetinggroup.MeetingGroupCalendarUtils;
import com.neusoft.snap.utils.AppPreferences;
import com.neusoft.snap.utils.CalendarUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONObject;

public class TaskDetailActivity extends H5AppActivity {

    /**
     * Read from the "taskId" extra that start sets; null if the activity was launched without it.
     */
    String taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        taskId = this.getIntent().getStringExtra("taskId");

        RequestParams params = new RequestParams();
        params.put("taskId", taskId);
        HttpRequestUtils.sendGet(UrlBuilder.getTaskDetailApiUrl(), params,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        int code = JsonUtils.getInt(response, "code", -1);
                        // Only code 0 is handled; other codes and request failures leave the page
                        // as it is, with no calendar handling.
                        if (0 == code) {
                            try {
                                // Any exception while reading or parsing "task" is caught and
                                // printed, so a malformed payload skips showTaskDetail.
                                TaskVO task = JsonUtils.fromJson(JsonUtils
                                        .getJSONObject(response, "task")
                                        .toString(),
                                        TaskVO.class);
                                showTaskDetail(task);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        super.onFailure(e, response);
                    }
                });
    }


    public static void start(Context context, String taskId) {
        // A null context makes this a no-op instead of failing when the Intent is built.
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("taskId", taskId);
        // The page URL is built from the same task id that initData later sends to the detail API.
        intent.putExtra("H5_URL", UrlBuilder.getTaskDetailUrl(taskId));
        intent.putExtra("H5_COOKIECO_FLAG", true);
        context.startActivity(intent);
    }

    public void showTaskDetail(final TaskVO task) {
        if (null == task) {
            return;
        }

        if (1 == task.status) {
            // Removal is keyed by the task name, which is also the title used when the event is
            // added below.
            CalendarUtils.removeCalendarEvent(getActivity(), task.name);
        }

        // True once the user has either added the event or declined the prompt for this task id.
        boolean isShow = AppPreferences.getInstance().getFlag(task.id);
        if (!isShow && 1 != task.status
                && TextUtils.equals(UserProfileManager.getInstance().getUserId2(), task.executorId)
                && CalendarUtils.parseTimeMillis(task.deadline) >= System.currentTimeMillis()) {
            final ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setContentText(R.string.party_lecture_detail_add_to_calendar);
            dialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is added only after calendar permission is granted; on denial the
                    // flag stays unset, so the prompt returns on the next visit.
                    PermissionRequest.with(getActivity()).permissions(PermissionConstants.CALENDAR).request(new PermissionRequest.PermissionCallback() {

                        @Override
                        public void onPermissionDenied(int requestCode) {
                            showPermissionDeniedDlg(getString(R.string.permission_calender_des), false);
                        }

                        @Override
                        public void onPermissionGranted(int requestCode) {
                            long deadline = CalendarUtils.parseTimeMillis(task.deadline);
                            // Title and description are both the task name, and the event starts
                            // and ends at the deadline, giving a zero-length event.
                            MeetingGroupCalendarUtils.addCalendarEvent(getActivity(), task.name, task.name, deadline, deadline, new MeetingGroupCalendarUtils.CalendarEventCallback() {
                                @Override
                                public void onSuccess() {
                                    // Set only on success; a failed insert leaves the flag unset,
                                    // so the prompt is shown again next time.
                                    AppPreferences.getInstance().setFlag(task.id);
                                    ToastUtils.showToastResId(getActivity(), R.string.party_lecture_add_calendar_success);
                                }

                                @Override
                                public void onFailure() {
                                    ToastUtils.showToastResId(getActivity(), R.string.party_lecture_add_calendar_fail);
                                }
                            });
                        }
                    });
                }
            });
            dialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining also sets the flag, so the user is not asked again for this task.
                    AppPreferences.getInstance().setFlag(task.id);
                }
            });
            dialog.show();
        }
    }

}
