/*
 * Implements the online disk operations over HTTP. Each network method builds RequestParams whose
 * endpoint and keys depend on whether diskAction names the personal or the group disk, sends the
 * request through HttpRequestUtils, and turns the JSON reply into callback calls. Most of them
 * first check connectivity. Replies are judged by their errcode, where 0 means success; otherwise
 * the server's errmsg or a fixed message is passed on. Listing replies become FileVO lists through
 * parseFileList. Batch delete and move send two chained requests, folders first and then files,
 * and filesHandler judges the second. Downloads stream into a temporary file that is renamed once
 * complete.
 */
package com.neusoft.snap.onlinedisk.service;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.FileResponseHandler;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.HttpRequestHandle;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.onlinedisk.common.ApiUrl;
import com.neusoft.snap.onlinedisk.util.ErrorCode;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;
import com.neusoft.snap.onlinedisk.util.DeviceUtils;
import com.neusoft.snap.onlinedisk.util.LogUtils;
import com.neusoft.snap.upload.UploadManager;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.vo.FileSaveParamsVO;
import com.neusoft.snap.vo.FileVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineDiskServiceImpl implements OnlineDiskService {

    @Override
    public void listDirectory(String diskAction, String parentId,
            String diskType, String groupId, String user1, String user2,
            @NonNull final DirectoryListCallback callback) {
        RequestParams params = new RequestParams();
        final String errorMsg = "获取文件列表失败";
        // Fails fast without a network, before any request is sent, using the app's string
        // resource for the message.
        if (!DeviceUtils.isNetworkConnected()) {
            callback.onError(ResourceStringUtils.getString(R.string.network_error));
            return;
        }
        String url = "";
        // Personal listing needs only the parent folder. Any other diskAction goes to the group
        // endpoint, which also identifies the shared space by a pair of users when diskType is
        // "user" and by a group id otherwise.
        if (TextUtils.equals("onlineDiskPersonal", diskAction)) {
            url = ApiUrl.DIR_LIST_PERSONAL;
            params.put("parentId", parentId);

        } else {
            url = ApiUrl.DIR_LIST_GROUP;
            params.put("parentId", parentId);
            if (TextUtils.equals("user", diskType)) {
                params.put("user1", user1);
                params.put("user2", user2);

            } else {
                params.put("groupId", groupId);
            }

        }
        HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject jo) {
                super.onSuccess(statusCode, jo);
                try {
                    // errcode is compared as a string, so any value other than "0" goes to the
                    // error branch together with the server's errmsg.
                    String errcode = JsonUtils.getString(jo, "errcode");
                    String errmsg = JsonUtils.getString(jo, "errmsg");
                    if (TextUtils.equals("0", errcode)) {
                        long sizeLimit = JsonUtils.getLong(jo, "sizeLimit");
                        long totalUsed = JsonUtils.getLong(jo, "totalUsed");
                        // admins arrives as a JSON array encoded inside a string field. For
                        // example "[\"u1\",\"u2\"]" yields the list u1, u2, and an empty value
                        // leaves the list empty.
                        String adminsStr = JsonUtils.getString(jo, "admins");
                        List<String> admins = new ArrayList<String>();
                        if (!TextUtils.isEmpty(adminsStr)) {
                            JSONArray adminsArray = new JSONArray(adminsStr);
                            for (int i = 0; i < adminsArray.length(); i++) {
                                admins.add(adminsArray.get(i).toString());
                            }
                        }
                        // parseFileList puts folders before files. A JSON parse error inside it
                        // yields a partial list instead of reaching the catch below.
                        List<FileVO> files = parseFileList(jo);
                        callback.onDirectoryLoaded(files, admins, sizeLimit,
                                totalUsed);
                    } else {
                        callback.onError(errmsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(errorMsg);

                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A transport-level failure with no usable HTTP response also maps to the generic
                // message.
                callback.onError(errorMsg);
            }
        });

    }

    /**
     * Deletes a mixed selection in two requests: folders are sent by id as pathIds and files by
     * uid as ids, each list joined with commas. Entries whose fileType is neither "dir" nor "file"
     * are ignored. A null list returns without calling back.
     */
    public void deleteFiles(String diskAction, List<FileVO> fileList, final OperationCallback callback) {
        ArrayList<String> dirIds = new ArrayList<String>();
        ArrayList<String> fileIds = new ArrayList<String>();
        final RequestParams params = new RequestParams();
        final RequestParams idsParams = new RequestParams();
        if (fileList == null) {
            return;
        }
        if (!DeviceUtils.isNetworkConnected()) {
            callback.onError(ResourceStringUtils.getString(R.string.network_error));
            return;
        }
        for (FileVO file : fileList) {
            if (TextUtils.equals("dir", file.getFileType())) {
                dirIds.add(file.getId());
            } else if (TextUtils.equals("file", file.getFileType())) {
                fileIds.add(file.getUid());
            }
        }
        // The file request is sent only from the folder request's success callback, so the two
        // deletions run in order and a failed folder request stops the file deletion. The folder
        // reply's errcode is not examined; only the second reply decides success.
        if (TextUtils.equals("onlineDiskPersonal",
                diskAction)) {
            params.put("pathIds", StringUtils2.join(dirIds, ",", ""));
            HttpRequestUtils.sendGet(ApiUrl.DELETE_PERSONAL_PATHS, params,
                    new JsonResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, JSONObject jo) {
                            super.onSuccess(statusCode, jo);
                            // idsParams is filled inside the handler, not up front. Because it is
                            // final, the anonymous class can reach it.
                            idsParams.put("ids", StringUtils2.join(fileIds, ",", ""));
                            HttpRequestUtils.sendGet(ApiUrl.DELETE_PERSONAL_FILES,
                                    idsParams, filesHandler(callback, "删除失败"));
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            callback.onError("删除失败");
                        }
                    });
        } else if (TextUtils.equals("onlineDiskGroup",
                diskAction)) {
            params.put("pathIds", StringUtils2.join(dirIds, ",", ""));
            HttpRequestUtils.sendGet(ApiUrl.DELETE_GROUP_PATHS, params,
                    new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject jo) {
                            super.onSuccess(statusCode, jo);
                            idsParams.put("ids",
                                    StringUtils2.join(fileIds, ",", ""));
                            HttpRequestUtils.sendGet(ApiUrl.DELETE_GROUP_FILES,
                                    idsParams, filesHandler(callback, "删除失败"));
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            callback.onError("删除失败");
                        }
                    });
        }
    }

    /**
     * Uses the same request shape as listDirectory against the file-list endpoints. It delivers
     * only the parsed entries, without quota or admin data.
     */
    public void listFiles(String diskAction, String parentId,
            String diskType, String groupId, String user1, String user2,
            final FileListCallback callback) {
        RequestParams params = new RequestParams();
        final String retErrorMsg = "获取文件列表失败";
        if (!DeviceUtils.isNetworkConnected()) {
            callback.onError(ResourceStringUtils.getString(R.string.network_error));
            return;
        }
        String url = "";
        if (TextUtils.equals("onlineDiskPersonal",
                diskAction)) {
            url = ApiUrl.FILE_LIST_PERSONAL;
            params.put("parentId", parentId);

        } else {
            url = ApiUrl.FILE_LIST_GROUP;
            params.put("parentId", parentId);
            if (TextUtils.equals("user", diskType)) {
                params.put("user1", user1);
                params.put("user2", user2);

            } else {
                params.put("groupId", groupId);
            }

        }
        // On success the reply goes through the same errcode check and parseFileList path as
        // listDirectory.
        HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject jo) {
                super.onSuccess(statusCode, jo);
                try {
                    String errcode = JsonUtils.getString(jo, "errcode");
                    String errmsg = JsonUtils.getString(jo, "errmsg");
                    if (TextUtils.equals("0", errcode)) {
                        List<FileVO> files = parseFileList(jo);
                        callback.onFilesLoaded(files);
                    } else {
                        callback.onError(errmsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(retErrorMsg);

                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                callback.onError(retErrorMsg);
            }
        });

    }

    /**
     * The file-ids half of a batch delete or move: success only when the server accepts it.
     */
    private JsonResponseHandler filesHandler(final OperationCallback callback, final String error) {
        return new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jo) {
                // This reply must carry errcode "0". The server's errmsg is dropped, and the
                // caller's fixed message is used instead.
                if (TextUtils.equals("0", JsonUtils.getString(jo, "errcode"))) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }

            @Override
            public void onFailure(Throwable t, String content) {
                callback.onError(error);
            }
        };
    }

    /**
     * Builds FileVO entries from the reply's "dir" array and then its "file" array, tagging each
     * with fileType "dir" or "file". deleteFiles, moveFiles and renameFile later branch on that
     * tag to choose between id and uid.
     */
    private List<FileVO> parseFileList(JSONObject jo) {
        List<FileVO> filelist = new ArrayList<FileVO>();
        try {
            JSONArray array_dir = JsonUtils.getJSONArray(jo, "dir");
            FileVO file;
            JSONObject dirObject;
            JSONObject fileObject;
            for (int i = 0; i < array_dir.length(); i++) {
                file = new FileVO();
                dirObject = (JSONObject) array_dir.get(i);
                file.setFileType("dir");
                // JSONObject.getString throws on a missing key, so an entry lacking any of these
                // fields ends parsing. Only creator goes through JsonUtils.getString instead of
                // the throwing accessor.
                file.setFileAmount(dirObject.getString("fileAmount"));
                file.setId(dirObject.getString("id"));
                file.setName(dirObject.getString("name"));
                file.setOrderNumber(dirObject.getString("orderNumber"));
                file.setOwner(dirObject.getString("owner"));
                file.setCreator(JsonUtils.getString(dirObject, "creator"));
                file.setParent(dirObject.getString("parent"));
                filelist.add(file);
            }
            JSONArray array_file = JsonUtils.getJSONArray(jo, "file");
            for (int i = 0; i < array_file.length(); i++) {
                file = new FileVO();
                // The cast expects every element to be an object. Anything else throws
                // ClassCastException, which is not caught here and reaches the caller's own catch.
                fileObject = (JSONObject) array_file.get(i);
                file.setFileType("file");
                file.setCompressed(fileObject.getString("compressed"));
                file.setDescription(fileObject.getString("description"));
                file.setId(fileObject.getString("id"));
                file.setUid(fileObject.getString("uid"));
                file.setName(fileObject.getString("name"));
                file.setOwner(fileObject.getString("owner"));
                file.setPath(fileObject.getString("path"));
                file.setPreview(fileObject.getString("preview"));
                file.setPublisherName(fileObject.getString("publisherName"));
                file.setSizeInBytes(fileObject.getString("sizeInBytes"));
                file.setType(fileObject.getString("type"));
                file.setUid(fileObject.getString("uid"));
                file.setUploadTime(fileObject.getString("uploadTime"));
                file.setIsImage(fileObject.getString("isImage"));
                filelist.add(file);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return filelist;
    }

    /**
     * Moves folders and files into destFolderId with the same two-step chain as deleteFiles. The
     * folder request names the target as parentId, and the file request names it as pathId.
     */
    @Override
    public void moveFiles(String diskAction, String destFolderId, List<FileVO> fileList, final OperationCallback callback) {
        ArrayList<String> dirIds = new ArrayList<String>();
        ArrayList<String> fileIds = new ArrayList<String>();
        final RequestParams params = new RequestParams();
        final RequestParams idsParams = new RequestParams();
        if (fileList == null) {
            return;
        }
        if (!DeviceUtils.isNetworkConnected()) {
            callback.onError(ResourceStringUtils.getString(R.string.network_error));
            return;
        }
        for (FileVO file : fileList) {
            if (TextUtils.equals("dir", file.getFileType())) {
                dirIds.add(file.getId());
            } else if (TextUtils.equals("file", file.getFileType())) {
                fileIds.add(file.getUid());
            }
        }
        if (TextUtils.equals("onlineDiskPersonal",
                diskAction)) {
            params.put("pathIds", StringUtils2.join(dirIds, ",", ""));
            params.put("parentId", destFolderId);
            HttpRequestUtils.sendGet(ApiUrl.MOVE_PERSONAL_PATHS, params,
                    new JsonResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, JSONObject jo) {
                            super.onSuccess(statusCode, jo);
                            idsParams.put("ids", StringUtils2.join(fileIds, ",", ""));
                            idsParams.put("pathId", destFolderId);
                            HttpRequestUtils.sendGet(ApiUrl.MOVE_PERSONAL_FILES,
                                    idsParams, filesHandler(callback, "移动失败"));
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            callback.onError("移动失败");
                        }
                    });
        } else if (TextUtils.equals("onlineDiskGroup",
                diskAction)) {
            params.put("pathIds", StringUtils2.join(dirIds, ",", ""));
            params.put("parentId", destFolderId);
            HttpRequestUtils.sendGet(ApiUrl.MOVE_GROUP_PATHS, params,
                    new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject jo) {
                            super.onSuccess(statusCode, jo);
                            idsParams.put("ids",
                                    StringUtils2.join(fileIds, ",", ""));
                            idsParams.put("pathId", destFolderId);
                            HttpRequestUtils.sendGet(ApiUrl.MOVE_GROUP_FILES,
                                    idsParams, filesHandler(callback, "移动失败"));
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            callback.onError("移动失败");
                        }
                    });
        }
    }

    @Override
    public void getFileInfo(String fileUID, String diskType, String user1,
            String user2orGroupId, FileInfoCallback callback) {

        if (!DeviceUtils.isNetworkConnected()) {
            callback.onError(ResourceStringUtils.getString(R.string.network_error));
            return;
        }
        // The file is looked up under the key id. When diskType is "user", user2orGroupId fills
        // user2; otherwise it fills groupId.
        RequestParams params = new RequestParams();
        params.put("id", fileUID);
        if (TextUtils.equals("user", diskType)) {
            params.put("user1", user1);
            params.put("user2", user2orGroupId);

        } else {
            params.put("groupId", user2orGroupId);
        }
        HttpRequestUtils.sendGet(ApiUrl.FILE_INFO, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject jo) {
                try {
                    // errcode is read as an int with -1 as the fallback, so a missing code counts
                    // as failure. errmsg is read, but every failure reports the same fixed
                    // message.
                    int errcode = JsonUtils.getInt(jo, "errcode", -1);
                    String errmsg = JsonUtils.getString(jo, "errmsg");
                    if (errcode == 0) {
                        JSONObject fileObject = jo.getJSONObject("file");
                        // The whole "file" object is mapped onto FileVO by JsonUtils.fromJson,
                        // unlike listing replies, which go through parseFileList. A null mapping
                        // result counts as failure.
                        FileVO file = JsonUtils.fromJson(fileObject.toString(), FileVO.class);
                        if (file != null) {
                            callback.onFileInfo(file);
                        } else {
                            callback.onError("获取文件信息失败");
                        }
                    } else {
                        callback.onError("获取文件信息失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError("获取文件信息失败");
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                callback.onError("获取文件信息失败");
            }
        });

    }

    @Override
    public void renameFile(String diskAction, FileVO file, String newName, final OperationCallback callback) {
        final String errorMsg = "";
        if (file == null) {
            callback.onError(errorMsg);
            return;
        }
        if (!DeviceUtils.isNetworkConnected()) {
            callback.onError(ResourceStringUtils.getString(R.string.network_error));
            return;
        }
        String url = "";
        RequestParams params = new RequestParams();
        // Files are renamed by uid with the key filename, and folders by id with the key dirName.
        // The new name is URL-encoded before it is added to the parameters.
        if (TextUtils.equals("onlineDiskPersonal",
                diskAction)) {
            if (TextUtils.equals("file", file.getFileType())) {
                url = ApiUrl.RENAME_PERSONAL_FILE;
                params.put("id", file.getUid());
                params.put("filename", URLEncoder.encode(newName));

            } else if (TextUtils.equals("dir", file.getFileType())) {
                url = ApiUrl.RENAME_PERSONAL_DIR;
                params.put("pathId", file.getId());
                params.put("dirName", URLEncoder.encode(newName));

            }

        } else if (TextUtils.equals("onlineDiskGroup",
                diskAction)) {
            if (TextUtils.equals("file", file.getFileType())) {
                url = ApiUrl.RENAME_GROUP_FILE;
                params.put("id", file.getUid());
                params.put("filename", URLEncoder.encode(newName));

            } else if (TextUtils.equals("dir", file.getFileType())) {
                url = ApiUrl.RENAME_GROUP_DIR;
                params.put("pathId", file.getId());
                params.put("dirName", URLEncoder.encode(newName));

            }

        }
        HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                String errcode = JsonUtils.getString(jo, "errcode");
                String errmsg = JsonUtils.getString(jo, "errmsg");
                if (TextUtils.equals(errcode, "0")) {
                    callback.onSuccess();
                } else {
                    callback.onError(errmsg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                callback.onError(errorMsg);
            }
        });

    }

    /**
     * Builds an UploadTaskVO for a local file, queues it on UploadManager, records it in the local
     * database and returns it. Personal uploads attach the file itself as mfiles with the target
     * pathId, key the task by user1 and use the simple upload URL. Group uploads key the task by
     * groupId when diskType is "group" and by user2 otherwise, and use the mirror upload URL.
     */
    public UploadTaskVO addUploadTask(String filePath, String diskAction, String parentPath, String diskType, String groupId, String user1, String user2) {
        UploadTaskVO task = null;
        File file = new File(filePath);
        RequestParams params = new RequestParams();
        if (TextUtils.equals("onlineDiskPersonal",
                diskAction)) {
            try {
                params.put("mfiles", file);
                params.put("pathId", parentPath);
                params.put("flag", "");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogUtils.logError("addUploadJob", "FileNotFoundException");
            }
            task = new UploadTaskVO(user1, "psersonalPan", UrlBuilder.getSimpleUploadUrl(), params, filePath, file.getName(), parentPath);
        } else if (TextUtils.equals("onlineDiskGroup", diskAction)) {
            String otherId;
            // This branch tests for "group", while the listing methods test for "user". A diskType
            // that is neither is therefore handled as a user pair here and as a group there.
            if (TextUtils.equals("group", diskType)) {
                otherId = groupId;
                params.put("groupId", otherId);
            } else {
                otherId = user2;
                params.put("user1", user1);
                params.put("user2", user2);
            }
            task = new UploadTaskVO(otherId, diskType, UrlBuilder.getSimpleUploadMirrorUrl(), params, filePath, file.getName(), parentPath);
        }
        UploadManager.getInstance();
        // The same task object is queued first and then stored in the database.
        UploadManager.addTask(task);
        SnapDBManager.getInstance(SnapApplication.getInstance()).insertUploadTask(task);
        return task;

    }

    @Override
    public HttpRequestHandle downloadFile(String diskAction, FileVO file, String shareId, final DownloadCallback callback) {
        if (file == null) {
            return null;
        }
        // fileId picks the local download directory, while uid is what the server is asked for.
        final String fileId = file.getId();
        final String uid = file.getUid();
        final String fileName = file.getName();
        RequestParams params = new RequestParams();
        params.put("id", uid);
        if (TextUtils.equals("shareMode", diskAction)) {
            params.put("shareId", shareId);
        }
        // Data is written to fileName plus ".tmp" and renamed to fileName only on success, so a
        // partly downloaded file never carries the final name.
        final File tmpFile = new File(FileIconUtils.getDownloadDirectory(fileId), fileName + ".tmp");
        try {
            // Rejects names that would resolve outside this file's download directory, such as a
            // name containing "../". The check fails through onIoError.
            if (!isInsideDirectory(FileIconUtils.getDownloadDirectory(fileId), tmpFile)) {
                callback.onIoError();
                return null;
            }
            // The download is refused only when the file size exceeds twice the available storage.
            // With 100 bytes free, a 150-byte file passes because 200 is not less than 150, but a
            // 250-byte file fails.
            if (DeviceUtils.getAvailableStorageSize() * 2L < StringUtils2.toLong(file.getSizeInBytes())) {
                callback.onFailed("存储空间不足");
                return null;
            } else {
                // A leftover temp file from an earlier attempt is replaced by a new empty one.
                // Errors here, and from the canonical path check, are reported through onIoError.
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                tmpFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onIoError();
            return null;
        }
        // Connectivity is checked after the local checks, so storage and path problems are
        // reported before a network error.
        if (!DeviceUtils.isNetworkConnected()) {
            callback.onFailed(ResourceStringUtils.getString(R.string.network_error));
            return null;
        }
        // Personal and share-mode downloads both use the personal URL; only shareMode adds
        // shareId.
        String url = ApiUrl.DOWNLOAD_PERSONAL;
        if (TextUtils.equals("onlineDiskGroup", diskAction)) {
            url = ApiUrl.DOWNLOAD_GROUP;
        }
        // The returned handle lets the caller cancel the download. That cancellation arrives as
        // onCancel and is passed on as onCancelled.
        return HttpRequestUtils.sendGet(url, params, new FileResponseHandler(tmpFile, false, false) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                callback.onFailed("");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                // onCompleted receives the directory that holds the renamed file, not the file's
                // own path.
                response.renameTo(new File(FileIconUtils.getDownloadDirectory(fileId), fileName));
                callback.onCompleted(FileIconUtils.getDownloadDirectory(fileId).getAbsolutePath());
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                callback.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onCancel() {
                callback.onCancelled();
            }
        });

    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links. A separator is
     * appended to the directory path, so a sibling such as /data/ab is not taken as lying inside
     * /data/a.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    }

    @Override
    public void saveFile(FileVO file, final OperationCallback callback) {
        if (file == null) {
            return;
        }
        if (!DeviceUtils.isNetworkConnected()) {
            callback.onError(ResourceStringUtils.getString(R.string.network_error));
            return;
        }
        // Copies one file into the personal disk by POSTing, under the key params, a JSON list
        // that holds a single FileSaveParamsVO. The two "0" values are passed to its constructor
        // as they stand.
        List<FileSaveParamsVO> saveParamVoList = new ArrayList<>();
        RequestParams params = new RequestParams();
        FileSaveParamsVO fileSaveParamVo = new FileSaveParamsVO(file.getId(), file.getName(),
                "0", file.getSizeInBytes(), "0");
        saveParamVoList.add(fileSaveParamVo);
        params.put("params", JsonUtils.toJson2(saveParamVoList));
        HttpRequestUtils.postApi(ApiUrl.SAVE_FILE, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject jo) {
                try {
                    int errorCode = JsonUtils.getInt(jo, "errcode", -1);
                    String errorMsg = JsonUtils.getString(jo, "errmsg");
                    if (errorCode == 0) {
                        callback.onSuccess();
                    } else if (ErrorCode.OVER_QUOTA == errorCode) {
                        callback.onError("超出网盘限制");
                    } else {
                        callback.onError("文件保存失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                callback.onError("文件保存失败!");
            }
        });
    }
}
