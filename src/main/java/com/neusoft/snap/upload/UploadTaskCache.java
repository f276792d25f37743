/*
 * Keeps upload tasks in one static concurrent map that any thread may read, add to or remove from.
 */
package com.neusoft.snap.upload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 排队中和上传中的任务，键为任务id（见UploadManager.getTaskId）。上传完成后移除。
 */
public class UploadTaskCache {

    public static final Map<String, UploadTaskVO> tasks = new ConcurrentHashMap<String, UploadTaskVO>();
}
