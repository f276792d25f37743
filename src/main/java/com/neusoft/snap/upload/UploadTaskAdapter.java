/*
 * Adapts the caller's list of upload tasks for display, matched by hashed task id. addTask and
 * updateTask(task) insert or replace rows; updateTask(type, …) stores a percent or a failure text
 * for rows already listed, and removeTask drops a row with its state. getView reads the two maps
 * to show the failure text in red, "waiting" when there is no progress, or the formatted percent.
 * The list is changed in place, so the caller shares it.
 */
package com.neusoft.snap.upload;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网盘列表头部的上传中文件：文件名、进度、状态。任务按UploadManager.getTaskId区分。
 */
public class UploadTaskAdapter extends BaseAdapter {

    /**
     * 与UploadManager广播的uploadMsgType一致
     */
    private static final int TYPE_PROGRESS = 2;
    /**
     * Other types, such as 3 for completion, store nothing here, though the list still refreshes;
     * a finished row leaves only through removeTask.
     */
    private static final int TYPE_ERROR = 4;

    private final Activity activity;
    private final List<UploadTaskVO> tasks;
    /**
     * These maps outlive a replacement by updateTask(task), so a row keeps its last percent; only
     * the failure text is cleared there.
     */
    private final Map<String, Integer> progressMap = new HashMap<String, Integer>();
    private final Map<String, String> errorMap = new HashMap<String, String>();

    public UploadTaskAdapter(Activity activity, List<UploadTaskVO> tasks) {
        this.activity = activity;
        this.tasks = tasks;
    }

    /**
     * 加入任务，已在列表中的不重复加入
     */
    public void addTask(UploadTaskVO task) {
        if (task == null) {
            return;
        }
        if (indexOf(UploadManager.getTaskId(task)) < 0) {
            tasks.add(task);
        }
        // Refreshes even when the task was already present.
        notifyDataSetChanged();
    }

    /**
     * 加入或替换同一任务，并清除之前的失败状态
     */
    public void updateTask(UploadTaskVO task) {
        if (task == null) {
            return;
        }
        String id = UploadManager.getTaskId(task);
        int index = indexOf(id);
        if (index < 0) {
            tasks.add(task);
        } else {
            tasks.set(index, task);
        }
        errorMap.remove(id);
        notifyDataSetChanged();
    }

    /**
     * 更新任务状态：type为2时progress是百分比，为4时msg是失败原因
     */
    public void updateTask(int type, String taskId, int progress, String msg) {
        // Events for ids not in this list are ignored, so an event cannot create a row.
        if (taskId == null || indexOf(taskId) < 0) {
            return;
        }
        if (type == TYPE_PROGRESS) {
            progressMap.put(taskId, progress);
            // Fresh progress clears an older failure text, which would otherwise hide the percent.
            errorMap.remove(taskId);
        } else if (type == TYPE_ERROR) {
            // The progress entry is kept, so the bar stays at its last percent beside the failure
            // text.
            errorMap.put(taskId, TextUtils.isEmpty(msg) ? activity.getString(R.string.upload_failed) : msg);
        }
        notifyDataSetChanged();
    }

    public void updateProgress(int type, String taskId, int progress, String msg) {
        updateTask(type, taskId, progress, msg);
    }

    public void removeTask(String taskId) {
        int index = indexOf(taskId);
        if (index >= 0) {
            tasks.remove(index);
        }
        // The maps are cleared even when the id was not listed.
        progressMap.remove(taskId);
        errorMap.remove(taskId);
        notifyDataSetChanged();
    }

    private int indexOf(String taskId) {
        for (int i = 0; i < tasks.size(); i++) {
            // Each step recomputes a task's hash, so one lookup costs one hash per row.
            if (TextUtils.equals(taskId, UploadManager.getTaskId(tasks.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public UploadTaskVO getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Recycled rows reuse the holder kept in the tag, so findViewById runs only when a row
            // is first inflated.
            convertView = LayoutInflater.from(activity).inflate(R.layout.online_disk_upload_item, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.upload_item_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.upload_item_name);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.upload_item_progress);
            holder.statusView = (TextView) convertView.findViewById(R.id.upload_item_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UploadTaskVO task = tasks.get(position);
        String id = UploadManager.getTaskId(task);
        String name = task.getFileName();
        holder.nameView.setText(name);
        // The extension is the text after the last dot: "a.tar.gz" gives "gz", while a null name,
        // no dot or a trailing dot gives "".
        String ext = name == null || name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
        holder.iconView.setImageResource(FileIconUtils.getFileIconResId(ext));

        Integer progress = progressMap.get(id);
        String error = errorMap.get(id);
        // With no progress entry, the bar is empty and, unless the task failed, the status reads
        // waiting.
        holder.progressBar.setProgress(progress == null ? 0 : progress);
        // A failure text wins over any progress, so the row shows the error while the bar keeps
        // its last percent.
        if (error != null) {
            holder.statusView.setText(error);
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.red));
        } else {
            holder.statusView.setText(progress == null ? activity.getString(R.string.upload_waiting)
                    : activity.getString(R.string.upload_progress, progress));
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.text_gray));
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView iconView;
        TextView nameView;
        ProgressBar progressBar;
        TextView statusView;
    }
}
