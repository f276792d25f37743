package com.neusoft.snap.socialtask;

import java.io.Serializable;

/**
 * 任务详情，status 为 1 表示已完成
 */
public class TaskVO implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String executorId;
    public String deadline;
    public int status;
}
