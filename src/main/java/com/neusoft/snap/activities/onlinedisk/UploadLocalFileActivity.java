/*
 * Browses external storage as a file list and queues a tapped file for upload to the personal
 * cloud-disk folder given by the pathId extra. showDir refills the shared files list that the
 * adapter renders and records currentDir, so both the click handler and onBackPressed act on
 * whatever showDir last displayed. Tapping a folder descends through showDir. Tapping a file runs
 * upload, which checks the size limit, builds the request parameters, registers the task with
 * UploadManager and the database, and broadcasts an event. Back climbs one level at a time until
 * rootDir, then closes the screen.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.adapters.FileListAdapter2;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.upload.UploadManager;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 浏览手机存储，点文件夹进入，点文件（含图片）即加入上传队列，传到个人网盘"pathId"目录。
 * 在子目录中返回回到上一级。
 */
public class UploadLocalFileActivity extends NmafFragmentActivity {

    /**
     * rootDir is the top level the user can back out to; currentDir is what the list currently
     * shows.
     */
    private File rootDir;
    private File currentDir;
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private final List<File> files = new ArrayList<File>();
    private FileListAdapter2 adapter;
    private TextView pathView;
    private String pathId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_local_file);

        pathId = getIntent().getStringExtra("pathId");
        // Without a pathId extra, uploads target folder id "0".
        if (pathId == null) {
            pathId = "0";
        }

        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.upload_local_file_title));
        titleBar.hideRightLayout();
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pathView = (TextView) findViewById(R.id.upload_local_path);
        ListView listView = (ListView) findViewById(R.id.upload_local_listview);
        adapter = new FileListAdapter2(this, files, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                // Whether the entry is a folder is checked at tap time, not cached from the
                // listing.
                if (file.isDirectory()) {
                    showDir(file);
                } else {
                    upload(file);
                }
            }
        });

        rootDir = Environment.getExternalStorageDirectory();
        showDir(rootDir);
    }

    /**
     * 文件夹在前，各自按名称排序；隐藏文件不显示
     */
    private void showDir(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        files.clear();
        // listFiles returns null when dir cannot be read or is not a directory; the list is then
        // shown empty instead of failing.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.isHidden()) {
                    files.add(child);
                }
            }
        }
        // Example: folder "docs", file "Apple.txt" and folder "Music" sort as docs, Music,
        // Apple.txt. Folders come first, then names are compared ignoring case.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                if (f1.isDirectory() != f2.isDirectory()) {
                    return f1.isDirectory() ? -1 : 1;
                }
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void upload(File file) {
        // The file length in bytes is compared with PanHelper.MAX_UPLOAD_SIZE; a larger file gets
        // a toast and no task is created.
        if (file.length() > PanHelper.MAX_UPLOAD_SIZE) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.pan_file_size_out_of_limit_cannot_upload));
            return;
        }
        RequestParams uploadParams = new RequestParams();
        uploadParams.put("pathId", pathId);
        try {
            // Adding the File can throw FileNotFoundException, for example if it disappeared after
            // the listing; the upload is then dropped with a toast.
            uploadParams.put("mfiles", file);
        } catch (FileNotFoundException e) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.upload_local_file_missing));
            return;
        }
        String userId = UserProfileManager.getInstance().getUserId2();
        // The task carries the absolute path, display name and target pathId along with the
        // prepared request parameters.
        UploadTaskVO task = new UploadTaskVO(userId, "psersonalPan", UrlBuilder.getSimpleUploadUrl(),
                uploadParams, file.getAbsolutePath(), file.getName(), pathId);
        // 与网盘页相同：加入队列、存库，再广播6让网盘页显示这个上传任务
        UploadManager.getInstance().addTask(task);
        SnapDBManager.getInstance(SnapApplication.getInstance()).saveUploadTask(task);
        UIEvent event = new UIEvent();
        event.setType(UIEventType.UploadMsg);
        event.putData("uploadMsgType", 6);
        event.putData("uploadJob", task);
        UIEventManager.getInstance().broadcast(event);
        ToastUtils.showToastOnUiThread(this, getString(R.string.upload_local_file_added, file.getName()));
    }

    @Override
    public void onBackPressed() {
        // Back moves up only while below rootDir and a parent exists; otherwise it falls through
        // to the superclass handling.
        if (currentDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
            showDir(currentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
