/*
 * Renders one chat row for a file shared through an integration: avatar, sender name, star marker,
 * file name and icon, size or transfer progress with a status badge, and the bubble background.
 * Both constructors call initView, which calls inflateLayout first, so subclasses choose the
 * layout by overriding inflateLayout and add views by overriding initView. setMessageItem is the
 * binding entry point. It stores the item, which the click listeners read at click time. It then
 * runs bindFileInfo, which picks showFileSize or updateTransferProgress from the transfer state,
 * and afterwards updateBackground and the avatar lookup. Subclasses supply the bubble through
 * getMesageBackgroudDrawable.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTAppProtos;
import com.belrozo.videobox.ptapp.ZoomLogEventTracking;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.view.AvatarView;
import com.belrozo.videobox.view.IMAddrBookItem;

import java.io.File;
import java.text.NumberFormat;

import us.zoom.androidlib.util.AndroidAppUtil;
import us.zoom.androidlib.util.StringUtil;
import us.zoom.app.R;

public class MMMessageFileIntegrationView extends AbsMessageView {
    /**
     * The item last bound by setMessageItem; null until the first bind, and every click handler
     * passes it as it stands when the click happens.
     */
    protected ChatMessageItem messageItem;
    protected AvatarView avatarView;
    protected ImageView statusImage;
    protected ProgressBar mProgressBar;
    protected TextView screenNameView;
    protected View messagePanel;

    protected ImageView fileIconView;
    protected TextView fileNameView;
    protected TextView fileSizeView;
    protected View cancelButton;
    protected ImageView fileStatusImage;
    protected ProgressBar downloadProgress;
    protected ImageView starredImage;

    public MMMessageFileIntegrationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView runs inside the constructor, so any subclass overrides of initView and
        // inflateLayout run before the subclass's own constructor body.
        initView();
    }

    public MMMessageFileIntegrationView(Context context) {
        super(context);
        initView();
    }

    protected void inflateLayout() {
        inflate(getContext(), R.layout.zm_mm_message_file_integration_from, this);
    }

    /**
     * A findViewById result is null when the inflated layout lacks that id, which is why most
     * later uses check for null.
     */
    protected void initView() {
        inflateLayout();
        avatarView = (AvatarView) findViewById(R.id.avatarView);
        statusImage = (ImageView) findViewById(R.id.imgStatus);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        screenNameView = (TextView) findViewById(R.id.txtScreenName);
        messagePanel = findViewById(R.id.panelMessage);
        fileIconView = (ImageView) findViewById(R.id.imgFileIcon);
        fileNameView = (TextView) findViewById(R.id.txtFileName);
        fileSizeView = (TextView) findViewById(R.id.txtFileSize);
        cancelButton = findViewById(R.id.btnCancel);
        fileStatusImage = (ImageView) findViewById(R.id.imgFileStatus);
        downloadProgress = (ProgressBar) findViewById(R.id.downloadPercent);
        starredImage = (ImageView) findViewById(R.id.zm_mm_starred);
        // The status image starts hidden.
        setStatusImage(false, 0);

        if (messagePanel != null) {
            messagePanel.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The listener is read at click time, so one set after initView still takes
                    // effect; with none, the long click is reported as not handled.
                    OnShowContextMenuListener l = getOnShowContextMenuListener();
                    if (l != null) {
                        return l.onShowContextMenu(messageItem);
                    }
                    return false;
                }
            });

            messagePanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    OnClickMessageListener l = getOnClickMessageListener();
                    if (l != null)
                        l.onClickMessage(messageItem);
                }
            });
        }
        if (statusImage != null) {
            statusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnClickStatusImageListener l = getOnClickStatusImageListener();
                    if (l != null)
                        l.onClickStatusImage(messageItem);
                }
            });
        }

        if (avatarView != null) {
            avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    OnClickAvatarListener l = getOnClickAvatarListener();
                    if (l != null)
                        l.onClickAvatar(messageItem);
                }
            });
            // Long presses on the avatar count as handled only when a listener is set and returns
            // true.
            avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    OnLongClickAvatarListener l = getOnLongClickAvatarListener();
                    if (l != null)
                        return l.onLongClickAvatar(messageItem);
                    return false;
                }
            });
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel is forwarded first. The tracking event is logged afterwards, and
                    // only when the messenger and the item's session can be found, passing whether
                    // that session is a group.
                    OnClickCancelListener l = getOnClickCancelListenter();
                    if (l != null)
                        l.onClickCancel(messageItem);
                    ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
                    if (zoomMessenger != null && messageItem != null) {
                        ZoomChatSession session = zoomMessenger.getSessionById(messageItem.sessionId);
                        if (session != null)
                            ZoomLogEventTracking.eventTrackCancelDownload(session.isGroup());
                    }
                }
            });
        }
    }

    public void setAvatar(String path) {
        if (avatarView != null) {
            avatarView.setAvatar(path);
        }
    }

    public void setAvatar(Bitmap bmp) {
        if (avatarView != null) {
            avatarView.setAvatar(bmp);
        }
    }

    public void setStatusImage(boolean isVisible, int resourceId) {
        if (statusImage != null) {
            statusImage.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            statusImage.setImageResource(resourceId);
        }
    }

    public void setScreenName(String screenName) {
        // A null name leaves the previous text in place.
        if (screenName == null)
            return;

        if (screenNameView != null) {
            screenNameView.setText(screenName);
        }
    }


    // File info
    private void bindFileInfo(PTAppProtos.FileIntegrationInfo fileInfo, ZoomMessage.FileInfo localFileInfo, String downloadPath,
                              ZoomMessage.FileTransferInfo transferInfo) {
        // Without a download path the local file counts as missing, which changes how completed
        // states are handled below.
        boolean fileExists = false;
        if (downloadPath != null) {
            fileExists = new File(downloadPath).exists();
        }

        String fileName = null;
        long fileSize = 0;
        if (fileInfo != null) {
            fileName = fileInfo.getFileName();
            fileSize = fileInfo.getFileSize();
        }

        long speed = 0;
        long transferSize = 0;
        int errorCode = 0;
        int transferState = 0;

        // Without transfer info every transfer field stays 0, so the switch below lands on state 0
        // and only shows the size.
        if (transferInfo != null) {
            speed = transferInfo.bitsPerSecond;
            transferSize = transferInfo.transferredSize;
            errorCode = transferInfo.prevError;
            transferState = transferInfo.state;

            // a completed state without the local file falls back to the initial state
            if (!fileExists) {
                // For example, state 13 with a deleted local copy becomes 0, so the row shows the
                // plain size with no success badge.
                if (transferState == 13
                        || transferState == 4) {
                    transferState = 0;
                }
            }
        }

        if (fileNameView != null) {
            // A null name keeps the previous text, but the icon below is still looked up with
            // fileName.
            if (fileName != null) {
                fileNameView.setText(fileName);
            }
        }

        if (fileIconView != null) {
            int resId = AndroidAppUtil.getFileIconResId(fileName);
            fileIconView.setImageResource(resId);
        }

        // States 1 and 10 show running progress with speed, 3 and 12 paused progress, and 2 and 11
        // progress with the recorded error code. States 4 and 13 show the size plus a success
        // badge when the file exists. State 0 and any other state show only the size.
        switch (transferState) {
            case 0:
                showFileSize(fileSize, false);
                break;
            case 1:
            case 10:
                updateTransferProgress(transferSize, fileSize, speed, false, 0);
                break;
            case 3:
            case 12:
                updateTransferProgress(transferSize, fileSize, speed, true, 0);
                break;
            case 2:
            case 11:
                updateTransferProgress(transferSize, fileSize, speed, true, errorCode);
                break;
            case 4:
            case 13:
                showFileSize(fileSize, fileExists);
                break;
            default:
                showFileSize(fileSize, false);
                break;
        }
    }

    /**
     * Hides the progress bar and the cancel button; the success badge appears only when hasFile is
     * true, otherwise the badge is cleared.
     */
    private void showFileSize(long fileSize, boolean hasFile) {
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }

        if (fileSizeView != null && fileSize >= 0) {
            String fileSizeText;
            // Thresholds are strict: 5,242,880 bytes gives 5 in MB, 1,536 gives 1.5 in KB, and
            // exactly 1,024 stays in bytes. A negative size leaves the text unchanged.
            if (fileSize > 1024 * 1024) {
                fileSizeText = formatSize(((double) fileSize) / (1024 * 1024), R.string.zm_file_size_mb);
            } else if (fileSize > 1024) {
                fileSizeText = formatSize(((double) fileSize) / 1024, R.string.zm_file_size_kb);
            } else {
                fileSizeText = formatSize(fileSize, R.string.zm_file_size_bytes);
            }
            String fileSource = "";
            if (messageItem != null) {
                if (messageItem.fileIntegrationInfo != null) {
                    // Integration types 1 to 4 each append a "from" label naming a storage
                    // service, and any other type appends the open-in-browser label; with no item
                    // or no integration info nothing is appended.
                    switch (messageItem.fileIntegrationInfo.getType()) {
                        case 1:
                            fileSource = getContext().getResources().getString(R.string.zm_mm_file_from_68764, getContext().getResources().getString(R.string.zm_btn_share_dropbox));
                            break;
                        case 2:
                            fileSource = getContext().getResources().getString(R.string.zm_mm_file_from_68764, getContext().getResources().getString(R.string.zm_btn_share_one_drive));
                            break;
                        case 3:
                            fileSource = getContext().getResources().getString(R.string.zm_mm_file_from_68764, getContext().getResources().getString(R.string.zm_btn_share_google_drive));
                            break;
                        case 4:
                            fileSource = getContext().getResources().getString(R.string.zm_mm_file_from_68764, getContext().getResources().getString(R.string.zm_btn_share_box));
                            break;
                        default:
                            fileSource = getContext().getResources().getString(R.string.zm_mm_open_in_browser_81340);
                            break;
                    }
                }
            }
            if (!StringUtil.isEmptyOrNull(fileSource)) {
                fileSizeText += " " + fileSource;
            }
            fileSizeView.setText(fileSizeText);
        }
        cancelButton.setVisibility(View.GONE);

        if (hasFile) {
            if (fileStatusImage != null) {
                fileStatusImage.setImageResource(R.drawable.zm_filebadge_success);
            }
        } else {
            if (fileStatusImage != null) {
                fileStatusImage.setImageDrawable(null);
            }
        }
    }

    /**
     * Shows the progress bar and cancel button for a transfer that is running, paused or stopped
     * by an error.
     */
    private void updateTransferProgress(long transferedSize, long fileSize, long speed, boolean isPause,
                                        int errorCode) {
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.VISIBLE);
            if (fileSize > 0) {
                // The multiplication is done in long arithmetic before the cast: 512,000 of
                // 2,048,000 bytes gives 100*512000/2048000 = 25. A zero or negative size shows 0
                // and avoids dividing by zero.
                downloadProgress.setProgress((int) (100 * transferedSize / fileSize));
            } else {
                downloadProgress.setProgress(0);
            }
        }

        // Both amounts are scaled by the total's unit: 307,200 bytes of a 2 MB file reads 0.3 of 2
        // in MB. The speed is appended only while the transfer is running.
        if (errorCode == 0) {
            if (fileSizeView != null && fileSize >= 0) {
                String fileSizeText;
                if (fileSize > 1024 * 1024) {
                    fileSizeText = formatSizeWithTotal(((double) fileSize) / (1024 * 1024),
                            ((double) transferedSize) / (1024 * 1024),
                            R.string.zm_ft_transfered_size_mb);
                } else if (fileSize > 1024) {
                    fileSizeText = formatSizeWithTotal(((double) fileSize) / 1024,
                            ((double) transferedSize) / 1024,
                            R.string.zm_ft_transfered_size_kb);
                } else {
                    fileSizeText = formatSizeWithTotal(fileSize, transferedSize,
                            R.string.zm_ft_transfered_size_bytes);
                }

                if (isPause) {
                    fileSizeView.setText(fileSizeText);
                } else {
                    fileSizeView.setText(fileSizeText + " (" + formatSpeed(speed) + ")");
                }
            }
        }

        // The cancel button shows in every progress state, errors included.
        if (cancelButton.getVisibility() != View.VISIBLE) {
            cancelButton.setVisibility(View.VISIBLE);
        }

        // An error overwrites the size text with its message and shows the error badge; otherwise
        // the badge shows paused or is cleared.
        if (errorCode != 0) {
            if (fileStatusImage != null) {
                fileStatusImage.setImageResource(R.drawable.zm_filebadge_error);
            }

            if (fileSizeView != null) {
                String error = getTransferErrorText(errorCode);
                fileSizeView.setText(error);
            }
        } else {
            if (isPause) {
                if (fileStatusImage != null) {
                    fileStatusImage.setImageResource(R.drawable.zm_filebadge_paused);
                }
            } else {
                if (fileStatusImage != null) {
                    fileStatusImage.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * The string resource receives the transferred amount first and the total second. At most one
     * fraction digit is kept, so 2.46 formats as 2.5, with separators from the default locale.
     */
    private String formatSizeWithTotal(double total, double n, int resId) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        String sTotal = format.format(total);
        String s = format.format(n);
        return getResources().getString(resId, s, sTotal);
    }

    private String formatSize(double n, int resId) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        String s = format.format(n);
        return getResources().getString(resId, s);
    }

    /**
     * Uses the same strict 1024 steps as the size text: 3,145,728 gives 3 with the MB label, and
     * 2,048 gives 2 with the KB label.
     */
    private String formatSpeed(long speed) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        if (speed > 1024 * 1024) {
            String s = format.format(((double) speed) / (1024 * 1024));
            return getResources().getString(R.string.zm_ft_speed_mb, s);
        } else if (speed > 1024) {
            String s = format.format(((double) speed) / (1024));
            return getResources().getString(R.string.zm_ft_speed_kb, s);
        } else {
            String s = format.format((double) speed);
            return getResources().getString(R.string.zm_ft_speed_bytes, s);
        }
    }

    private String getTransferErrorText(int errorCode) {
        // Codes 20 to 25 have their own messages; every other code gets the generic unknown-error
        // text.
        switch (errorCode) {
            case 20:
                return getResources().getString(R.string.zm_ft_error_invalid_file);
            case 21:
                return getResources().getString(R.string.zm_ft_error_file_too_big);
            case 22:
                return getResources().getString(R.string.zm_ft_error_no_disk_space);
            case 23:
                return getResources().getString(R.string.zm_ft_error_disk_io_error);
            case 24:
                return getResources().getString(R.string.zm_ft_error_url_timeout);
            case 25:
                return getResources().getString(R.string.zm_ft_error_network_disconnected);
            default:
                return getResources().getString(R.string.zm_ft_error_unknown);
        }
    }

    private void updateBackground() {
        // View.setBackground exists only from API 16, so older platforms use the deprecated
        // setBackgroundDrawable. A null drawable from the base class leaves the panel without a
        // background.
        if(Build.VERSION.SDK_INT < 16){
            messagePanel.setBackgroundDrawable(getMesageBackgroudDrawable());
        }else{
            messagePanel.setBackground(getMesageBackgroudDrawable());
        }
    }

    @Override
    public void setMessageItem(ChatMessageItem messageItem) {
        // Stored first because showFileSize, reached through bindFileInfo, reads this field for
        // the integration type.
        this.messageItem = messageItem;
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger != null) {
            // The star marker shows only outside the starred list, whose own title marks the item;
            // with no messenger the marker keeps its previous visibility.
            if (!messageItem.isInStarredList && zoomMessenger.isStarMessage(messageItem.sessionId, messageItem.messageTime)) {
                starredImage.setVisibility(View.VISIBLE);
            } else {
                starredImage.setVisibility(View.GONE);
            }
        }
        if (avatarView != null) {
            avatarView.setName(messageItem.senderName);
            avatarView.setBgColorSeedString(messageItem.senderJid);
        }
        bindFileInfo(messageItem.fileIntegrationInfo, messageItem.fileInfo, messageItem.localFilePath, messageItem.fileTransferInfo);
        updateBackground();

        LinearLayout panelMsgLayout = (LinearLayout) findViewById(R.id.panelMsgLayout);
        // A continuous message turns the avatar INVISIBLE rather than GONE, so the bubble keeps
        // its indent, and drops the top padding to 0.
        if (messageItem.isContinuousMessage) {
            avatarView.setVisibility(View.INVISIBLE);
            if (screenNameView != null) {
                screenNameView.setVisibility(View.GONE);
            }

            panelMsgLayout.setPadding(panelMsgLayout.getPaddingLeft(), 0,
                    panelMsgLayout.getPaddingRight(), panelMsgLayout.getPaddingBottom());
        } else {
            // A non-continuous row sets its top padding equal to the bottom padding, undoing the 0
            // that a reused continuous row may have left.
            panelMsgLayout.setPadding(panelMsgLayout.getPaddingLeft(), panelMsgLayout.getPaddingBottom(),
                    panelMsgLayout.getPaddingRight(), panelMsgLayout.getPaddingBottom());
            avatarView.setVisibility(View.VISIBLE);

            // The screen name is shown only for incoming group messages.
            if (screenNameView != null && messageItem.isIncomingMessage() && messageItem.isGroupMessage) {
                setScreenName(messageItem.senderName);
                if (screenNameView != null) {
                    screenNameView.setVisibility(View.VISIBLE);
                }
            } else {
                if (screenNameView != null) {
                    screenNameView.setVisibility(View.GONE);
                }
            }

            // Edit mode is the layout preview, where the messenger lookups are skipped.
            if (!isInEditMode()) {
                boolean isLoadAddrBookBitmapDone = false;
                boolean hasCustomAvatar = false;
                String contactId = messageItem.senderJid;
                if (zoomMessenger != null) {
                    String phoneNumber = null;
                    ZoomBuddy buddy = null;
                    ZoomBuddy my = zoomMessenger.getMyself();
                    // When the sender is the user, the user's own buddy is used and no phone
                    // number is read.
                    if (my == null || contactId == null || !contactId.equals(my.getJid())) {
                        buddy = zoomMessenger.getBuddyWithJID(contactId);
                        if (buddy != null) {
                            phoneNumber = buddy.getPhoneNumber();
                        }
                    } else {
                        buddy = my;
                    }

                    String picPath = buddy != null ? buddy.getLocalPicturePath() : null;
                    boolean fileExist = false;
                    if (!StringUtil.isEmptyOrNull(picPath)) {
                        File file = new File(picPath);
                        // The local picture is used only when the path names an existing regular
                        // file.
                        if (file.exists() && file.isFile()) {
                            fileExist = true;
                        }
                    }
                    if (fileExist) {
                        setAvatar(picPath);
                        hasCustomAvatar = true;
                        isLoadAddrBookBitmapDone = true;
                    }

                    if (!hasCustomAvatar) {
                        // An address-book item is built only when none is cached and the buddy has
                        // a phone number. It is stored on the item so later binds reuse it.
                        if (messageItem.addrBookItem == null&&phoneNumber != null) {
                            if (buddy != null)
                                messageItem.addrBookItem = IMAddrBookItem.fromZoomBuddy(buddy);
                        }
                        if (messageItem.addrBookItem != null) {
                            setAvatar(messageItem.addrBookItem
                                    .getAvatarBitmap(getContext()));
                            isLoadAddrBookBitmapDone = true;
                        }
                    }
                    // If neither picture source worked, the avatar path is set to null; with no
                    // messenger the avatar is left as it was.
                    if (!isLoadAddrBookBitmapDone) {
                        setAvatar((String) (null));
                    }
                }
            }
        }
    }

    /**
     * The base returns null, so it draws no bubble itself; subclasses return a
     * MessageBackgroundDrawable.
     */
    protected Drawable getMesageBackgroudDrawable() {
        return null;
    }
}
