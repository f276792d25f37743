/*
 * Runs an upload queue that sends one file at a time. addTask drops a task whose hashed id is
 * already in UploadTaskCache.tasks, queues it and calls startNext, which hands the head of the
 * queue to upload when nothing is running. upload posts the task's params and turns progress, the
 * reply's errcode or a transport failure into events. Completion and failure both drop the id from
 * the cache, broadcast, and call finish, which frees the slot and starts the next task. The queue
 * and running share the instance lock.
 */
package com.neusoft.snap.upload;

import android.text.TextUtils;

import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.HashUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;

import org.json.JSONObject;

import java.util.LinkedList;

/**
 * 网盘文件的后台上传队列，一次上传一个。进度与结果以UIEventType.UploadMsg广播：
 * uploadMsgType 2 进度（uploadId、uploadProgress百分比），4 失败（uploadId、uploadMsg），
 * 3 完成（uploadId）。完成的任务从数据库删除。
 */
public class UploadManager {

    private static UploadManager instance;

    private final LinkedList<UploadTaskVO> queue = new LinkedList<UploadTaskVO>();
    private UploadTaskVO running;

    private UploadManager() {
    }

    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    public static void init() {
        getInstance();
    }

    /**
     * 任务id：由上传目标、目录和本地文件决定，从数据库恢复的同一任务得到同一个id
     */
    public static String getTaskId(UploadTaskVO task) {
        // Example: targetType 1, targetId 42, path id 7 and file /a.pdf give "1|42|7|/a.pdf" to
        // hash; the "|" keeps ids 1 and 23 apart from 12 and 3.
        return HashUtils.hash(task.getTargetType() + "|" + task.getTargetId() + "|"
                + task.getUploadPathID() + "|" + task.getFilePath());
    }

    /**
     * 加入上传队列；已在队列或正在上传的任务不重复加入
     */
    public static void addTask(UploadTaskVO task) {
        if (task == null) {
            return;
        }
        getInstance().offer(task);
    }

    public static void enqueue(UploadTaskVO task) {
        addTask(task);
    }

    private synchronized void offer(UploadTaskVO task) {
        String id = getTaskId(task);
        // The cache holds queued and running tasks alike, so a second offer of either is ignored
        // until that task completes or fails.
        if (UploadTaskCache.tasks.containsKey(id)) {
            return;
        }
        UploadTaskCache.tasks.put(id, task);
        queue.add(task);
        startNext();
    }

    private synchronized void startNext() {
        if (running != null || queue.isEmpty()) {
            return;
        }
        running = queue.poll();
        // A task with no URL or params fails inside this call. onFailed's finish then re-enters
        // startNext on the same lock, so a run of such tasks is drained by recursion.
        upload(running);
    }

    private synchronized void finish(UploadTaskVO task) {
        // A call for a task other than the running one leaves running as it is and only tries to
        // start the next.
        if (running == task) {
            running = null;
        }
        startNext();
    }

    private void upload(final UploadTaskVO task) {
        final String id = getTaskId(task);
        if (TextUtils.isEmpty(task.getUrl()) || task.getParams() == null) {
            onFailed(task, id, "上传失败");
            return;
        }
        HttpRequestUtils.getClient().post(task.getUrl(), task.getParams(), new JsonResponseHandler() {
            private int lastProgress = -1;

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // A zero or unknown size sends nothing and avoids dividing by zero. Otherwise 512
                // of 2048 bytes gives 25, and an event goes out only when the whole percent
                // changes.
                if (totalSize <= 0) {
                    return;
                }
                int progress = (int) (bytesWritten * 100 / totalSize);
                if (progress != lastProgress) {
                    lastProgress = progress;
                    UIEvent event = newEvent(2, id);
                    event.putData("uploadProgress", progress);
                    UIEventManager.getInstance().broadcast(event);
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                // Success needs errcode to be the string "0"; an HTTP success with any other
                // errcode is a failure, using errmsg when present.
                if (TextUtils.equals("0", JsonUtils.getString(response, "errcode"))) {
                    onCompleted(task, id);
                } else {
                    String msg = JsonUtils.getString(response, "errmsg");
                    onFailed(task, id, TextUtils.isEmpty(msg) ? "上传失败" : msg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                onFailed(task, id, "上传失败");
            }
        });
    }

    private void onCompleted(UploadTaskVO task, String id) {
        UploadTaskCache.tasks.remove(id);
        SnapDBManager.getInstance(SnapApplication.getInstance()).deleteUploadTask(task);
        UIEventManager.getInstance().broadcast(newEvent(3, id));
        finish(task);
    }

    /**
     * 失败的任务留在数据库中，下次打开该目录时重新加入队列
     */
    private void onFailed(UploadTaskVO task, String id, String msg) {
        // Dropping the id lets the same task be offered again later, since offer would otherwise
        // skip it.
        UploadTaskCache.tasks.remove(id);
        UIEvent event = newEvent(4, id);
        event.putData("uploadMsg", msg);
        UIEventManager.getInstance().broadcast(event);
        finish(task);
    }

    private static UIEvent newEvent(int type, String id) {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.UploadMsg);
        event.putData("uploadMsgType", type);
        event.putData("uploadId", id);
        return event;
    }
}
