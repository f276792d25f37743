/*
 * Adapts a list of scheduled meetings for a list view: setMeetings swaps in a new list and
 * refreshes, and getView fills each row with start time, topic, a description and an action
 * button. For meetings flagged by ismIsZoomMeeting the button reads Back, Start or Join and
 * carries the meeting as its tag. Its clicks go through this adapter's onClick to the
 * ActionListener2 given to the constructor, which can read the meeting back from the view's tag.
 */
package com.belrozo.videobox.view.upcoming;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belrozo.videobox.util.ConfLocalHelper;
import com.belrozo.videobox.view.ScheduledMeetingItem;

import java.util.List;

import us.zoom.androidlib.util.StringUtil;
import us.zoom.androidlib.util.TimeUtil;
import us.zoom.resources.R;

public class UpcomingMeetingAdapter extends BaseAdapter implements View.OnClickListener {

  public interface ActionListener2 {
    public void onActionClick(View v);
  }

  private final Context mContext;
  private final ActionListener2 actionListener;
  private List<ScheduledMeetingItem> meetings;

  public UpcomingMeetingAdapter(Context context, ActionListener2 actionListener) {
    this.mContext = context;
    this.actionListener = actionListener;
  }

  public void setMeetings(List<ScheduledMeetingItem> meetings) {
    this.meetings = meetings;
    this.notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // A null list counts as empty, so the list view asks for no rows before setMeetings.
    return meetings == null ? 0 : meetings.size();
  }

  @Override
  public Object getItem(int i) {
    return getMeeting(i);
  }

  public ScheduledMeetingItem getMeeting(int i) {
    return meetings.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The position doubles as id, so ids change when rows shift or the list is replaced.
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // A recycled view is reused only if it carries this adapter's row tag; any other view is
    // replaced by a freshly inflated row.
    if (view == null || !"ZMLatestMeetingAdapter".equals(view.getTag())) {
      LayoutInflater inflater = LayoutInflater.from(mContext);
      if (inflater == null) {
        return null;
      }
      view = inflater.inflate(R.layout.zm_item_latest_upcoming_meeting, viewGroup, false);
      view.setTag("ZMLatestMeetingAdapter");
    }

    ScheduledMeetingItem meeting = getMeeting(i);
    if (meeting == null) {
      return view;
    }

    TextView textTopic = (TextView) view.findViewById(R.id.txt_upcoming_meeting_title);
    TextView textDescription = (TextView) view.findViewById(R.id.txt_upcoming_meeting_desc);
    TextView txtvStartTime = (TextView) view.findViewById(R.id.txt_upcoming_time);

    final Button btnStart = (Button) view.findViewById(R.id.btnUpcomingAction);

    String strStartTime = TimeUtil.formatTime(mContext, meeting.getStartTime());
    txtvStartTime.setText(strStartTime);
    textTopic.setText(meeting.getTopic());

    // Other meetings get a fixed description and no action button.
    if (!meeting.ismIsZoomMeeting()) {
      textDescription.setText(R.string.zm_description_not_zoom_meeting_63007);
      btnStart.setVisibility(View.GONE);
    } else {
      // With a meeting number of 0, the personal link follows the label instead.
      if (meeting.getMeetingNo() != 0) {
        textDescription.setText(mContext.getText(R.string.zm_lbl_meeting_id) + " " + StringUtil.formatMeetingNumber(meeting.getMeetingNo()));
      } else {
        textDescription.setText(mContext.getText(R.string.zm_lbl_meeting_id) + " " + meeting.getPersonalLink());
      }
      btnStart.setVisibility(View.VISIBLE);
      // Back wins when this meeting is the call already in progress; otherwise Start if the user
      // may start it, else Join.
      if (ConfLocalHelper.isSameActiveCall(meeting)) {
        btnStart.setText(R.string.zm_btn_back);
      } else {
        btnStart.setText(meeting.ismIsCanStartMeetingForMySelf() ? R.string.zm_btn_start : R.string.zm_btn_join);
      }
      // One listener serves every row, so the tag tells it which meeting's button was pressed.
      btnStart.setTag(meeting);
      btnStart.setOnClickListener(this);
    }
    return view;
  }

  @Override
  public void onClick(View view) {
    actionListener.onActionClick(view);
  }

}
