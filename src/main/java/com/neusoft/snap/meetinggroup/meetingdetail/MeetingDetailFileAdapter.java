/*
 * Backs the attachment list of a meeting detail screen. It holds its own list of file records,
 * which setFiles replaces wholesale. getView binds each row's icon, name, upload time and
 * formatted size. A row tap copies the record into a FileVO and opens the file detail screen.
 * release drops both the list and the context, and after that setFiles does nothing because of its
 * null check.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.snap.adapters.ViewFinder;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议群会议详情-附件列表
 */

public class MeetingDetailFileAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Owned by the adapter and created empty in the constructor; callers' lists are copied into
     * it, never kept.
     */
    private List<MeetingDetailFileInfo> meetingFiles;

    public MeetingDetailFileAdapter(Context context) {
        this.mContext = context;
        this.meetingFiles = new ArrayList<MeetingDetailFileInfo>();
    }

    @Override
    public int getCount() {
        return meetingFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return meetingFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow list order rather than the file.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // Inflates only when no recycled row is offered; otherwise the old row's views are
            // rebound below.
            convertView = View.inflate(mContext,
                    R.layout.adapter_meeting_detail_file, null);
        }

        final MeetingDetailFileInfo fileInfo = meetingFiles.get(position);

        String fileType = fileInfo.getType();
        final String fileName = fileInfo.getName();
        final String uploadTime = fileInfo.getUploadTime();
        final int sizeInBytes = fileInfo.getSizeInBytes();

        ImageView fileImageView = (ImageView) ViewFinder.get(convertView, R.id.iv_fileimage);
        TextView fileNameView = (TextView) ViewFinder.get(convertView, R.id.tv_filename);
        TextView fileDateView = (TextView) ViewFinder.get(convertView, R.id.tv_filedate);
        TextView fileSizeView = (TextView) ViewFinder.get(convertView, R.id.tv_filesize);

        fileImageView.setImageResource(FileIconUtils.getFileIconRes(fileType));
        fileNameView.setText(fileName);
        fileDateView.setText(uploadTime);
        // The int size is turned into a string and parsed back to a long before formatting, e.g.
        // 2048 goes through "2048" to 2048L.
        fileSizeView.setText(CommonUtils.formatBytesLong(StringUtils2.toLong(String.valueOf(sizeInBytes))));

        // A new listener is set on every bind, replacing the one a recycled row carried, so a tap
        // opens the file now shown; it captures this position's final values.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileVO vo = new FileVO();
                vo.setName(fileName);
                // FileVO takes the size as a string, so the same int is converted again here.
                vo.setSizeInBytes(String.valueOf(sizeInBytes));
                vo.setUploadTime(uploadTime);
                vo.setUid(fileInfo.getUid());
                vo.setDescription(fileInfo.getDescription());
                FileDetailActivity.start("onlineDiskGroup", mContext, vo, "");
            }
        });

        return convertView;
    }

    /**
     * fileInfos must not be null, since addAll would throw; items are copied, so later changes to
     * the caller's list do not reach the adapter until the next call.
     */
    public void setFiles(List<MeetingDetailFileInfo> fileInfos) {
        if (meetingFiles != null) {
            meetingFiles.clear();
            meetingFiles.addAll(fileInfos);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears and drops the list and the context so the adapter holds no screen references; the
     * list is not recreated afterwards.
     */
    public void release() {
        if (meetingFiles != null) {
            meetingFiles.clear();
            meetingFiles = null;
        }
        mContext = null;
    }
}
