/*
 * Shared protected state for online-disk MVP screens: file, user, group, chat, path, creator and
 * sort values. It declares no methods, so subclasses set and read every field.
 */
package com.neusoft.snap.onlinedisk.base;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.onlinedisk.util.ErrorCode;

public abstract class BaseOnlineDiskActivity<V, T extends BasePresenter<V>> extends SnapBaseMvpActivity<V, T> {
    protected String fileId;
    protected String fileSize;
    protected String mCurrentUserId;
    protected String mGroupId;
    protected String userId;
    protected String myShareEntry;
    protected String mChatType;
    protected String mTargetUserId;
    protected String mCurrentPathId;
    protected String mCurrentPathName;
    protected String mOnlineDiskType;
    protected String mCreatorId;
    /**
     * Sort type and error code start from ErrorCode constants, not null.
     */
    protected String mSortType = ErrorCode.SORT_DESC;

    protected String errorCode = ErrorCode.DEFAULT;
}
