/*
 * Full-screen dialog in which the user draws a gesture pattern twice to create a screen lock.
 * Callbacks from the pattern view drive a small stage machine through setStage, which updates the
 * header, input enabling and display mode. When the confirming pattern matches, the pattern is
 * saved, the screen-lock flags are updated, a UI event is broadcast and the dialog closes.
 * onCreate must run before any callback arrives, because setStage uses the views it finds.
 */
package com.neusoft.snap.security.screenlock.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.security.screenlock.fingerprint.FingerprintUtil;
import com.neusoft.snap.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建手势密码
 */

public final class CreateScreenLockDialog extends AlertDialog {
    /**
     * Set by the constructor and cleared by dismiss, so getInstance returns the most recently
     * constructed dialog until it is dismissed, and null afterwards.
     */
    private static CreateScreenLockDialog instance;
    private ScreenLockPatternView patternView;
    private SnapTitleBar titleBar;
    private Context mContext;
    private TextView hintText;
    /**
     * The pattern listener that responds according to a user choosing a new
     * lock pattern.
     */
    protected ScreenLockPatternView.PatternListener patternListener = new ScreenLockPatternView.PatternListener() {

        @Override
        public void onPatternStart() {
            // Cancels a pending delayed clear from a wrong attempt so that it cannot wipe the
            // stroke now being drawn.
            patternView.removeCallbacks(clearPatternTask);
            patternInProgress();
        }

        @Override
        public void onPatternCleared() {
            patternView.removeCallbacks(clearPatternTask);
        }

        @Override
        public void onPatternDetected(List<ScreenLockPatternView.PatternCell> pattern) {
            if (pattern == null)
                return;
            // Second drawing: List.equals compares cells pairwise in order, so the same cells
            // drawn in a different order count as wrong.
            if (stage == Stage.NeedToConfirm || stage == Stage.ConfirmWrong) {
                if (chosenPattern == null)
                    Log.d("CreateScreenLockDialog", "null chosen pattern in stage 'need to confirm");
                if (chosenPattern.equals(pattern)) {
                    setStage(Stage.ChoiceConfirmed);
                } else {
                    setStage(Stage.ConfirmWrong);
                }
            } else if (stage == Stage.Introduction
                    || stage == Stage.ChoiceTooShort) {
                // Minimum of three cells: a 2-cell pattern gives ChoiceTooShort, while a 4-cell
                // pattern is kept and moves on to NeedToConfirm.
                if (pattern.size() < 3) {
                    setStage(Stage.ChoiceTooShort);
                } else {
                    // Keeps its own copy, independent of the list the view passed in.
                    chosenPattern = new ArrayList<ScreenLockPatternView.PatternCell>(pattern);
                    setStage(Stage.NeedToConfirm);
                }
            } else {
                Log.d("CreateScreenLockDialog", "\"Unexpected stage \" + mUiStage"
                                + "\n+ \" when \" + \"entering the pattern.\"");
            }
        }

        private void patternInProgress() {

        }

        @Override
        public void onPatternCellAdded(List<ScreenLockPatternView.PatternCell> pattern) {
        }
    };
    /**
     * Every drawing session begins here. onCreate also sets it explicitly through setStage.
     */
    private Stage stage = Stage.Introduction;
    private int mode = -1;
    /**
     * The string to display for the heading.
     */
    protected TextView headerText;
    /**
     * The chosen pattern at stage 2.
     */
    protected List<ScreenLockPatternView.PatternCell> chosenPattern = null;
    private GesturePatternStore patternSaver;
    /**
     * This determines which phase of the login/create pattern it's in.
     */
    protected enum Stage {

        /**
         * Introduction - instructions at top (e.g. "enter pattern")
         */
        Introduction(R.string.gesture_password_guide_creat_btn,
                true),

        /**
         * Too freaking short
         */
        ChoiceTooShort(R.string.gesture_password_guide_creat_btn,
                true),

        /**
         * First chosen pattern valid - instructions at top (e.g. "retry - for
         * confirmation")
         */
        FirstChoiceValid(R.string.lockpattern_need_to_confirm, true),

        /**
         * User is entering the pattern for the second time.
         */
        NeedToConfirm(R.string.lockpattern_need_to_confirm, true),

        /**
         * The second attempt didn't match first pattern.
         */
        ConfirmWrong(R.string.gesture_password_guide_creat_btn, true),

        /**
         * The choice is confirmed
         */
        ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header, false);

        /**
         * @param headerMessage    The header message.
         * @param patternEnabled   Is the pattern enabled?
         */
        Stage(int headerMessage, boolean patternEnabled) {
            this.headerMessage = headerMessage;
            this.patternEnabled = patternEnabled;
        }

        final int headerMessage;
        final boolean patternEnabled;
    }

    /**
     * Views are not available yet; they are looked up in onCreate.
     */
    public CreateScreenLockDialog(Context context, int mode) {
        super(context, R.style.dialog_style_full_screen);
        instance = this;
        mContext = context;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_screen_lock_layout);
        patternView = (ScreenLockPatternView) findViewById(R.id.gesturepwd_create_lockview);
        headerText = (TextView) findViewById(R.id.gesturepwd_create_text);
        titleBar = (SnapTitleBar) findViewById(R.id.screen_lock_title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateScreenLockDialog.this.dismiss();
            }
        });
        hintText = (TextView) findViewById(R.id.hint_text);
        String appName = CommonUtils.getAppName(mContext);
        // The hint text is replaced only when an app name is found; otherwise the layout's own
        // text stays.
        if (!TextUtils.isEmpty(appName)) {
            String hintMessage = String.format(mContext.getResources().getString(R.string.create_screen_lock_hint_text), appName);
            hintText.setText(hintMessage);
        }

        patternView.setOnPatternListener(patternListener);

        patternSaver = new GesturePatternStore(mContext);

        // Sets the first header, enables input and clears the grid.
        setStage(Stage.Introduction);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        //在这里设置全屏
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }

    public static CreateScreenLockDialog getInstance() {
        return instance;
    }

    /**
     * Updates the messages and buttons appropriate to what stage the user is at
     * in choosing a view.
     *
     * @param stage
     */
    private void setStage(Stage stage) {
        this.stage = stage;
        // This header string takes a format argument; 3 matches the minimum length checked in
        // onPatternDetected.
        if (stage == Stage.ChoiceTooShort) {
            headerText.setText(mContext.getResources().getString(stage.headerMessage, 3));
        } else {
            headerText.setText(stage.headerMessage);
        }
        if (stage.patternEnabled) {
            patternView.enableInput();
        } else {
            patternView.disableInput();
        }
        // Resets to Correct on every change. The two wrong stages override it just below.
        patternView.setDisplayMode(ScreenLockPatternView.DisplayMode.Correct);
        switch (this.stage) {
            case Introduction:
                patternView.clearPattern();
                break;
            case ChoiceTooShort:
                patternView
                        .setDisplayMode(ScreenLockPatternView.DisplayMode.Wrong);
                postClearPattern();
                break;
            case NeedToConfirm:
                patternView.clearPattern();
                break;
            // Shows the wrong pattern briefly, then returns straight to Introduction and discards
            // the first choice, so the next drawing is treated as a new first pattern.
            case ConfirmWrong:
                patternView
                        .setDisplayMode(ScreenLockPatternView.DisplayMode.Wrong);
                postClearPattern();
                this.stage = Stage.Introduction;
                headerText.setText(this.stage.headerMessage);
                if (this.chosenPattern != null) {
                    this.chosenPattern.clear();
                    this.chosenPattern = null;
                }
                break;
            case ChoiceConfirmed:
                // Input is already disabled for this stage, so no further drawing can reach the
                // listener while saving.
                saveNewPattern();
                break;
        }
    }

    /**
     * Clear the pattern view.
     */
    private Runnable clearPatternTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    /**
     * Asynchronously clears the pattern view.
     */
    private void postClearPattern() {
        // Removing first keeps at most one clear pending. The 100 ms delay leaves the wrong
        // pattern visible for a moment.
        patternView.removeCallbacks(clearPatternTask);
        patternView.postDelayed(clearPatternTask, 100);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After closing, getInstance returns null.
        instance = null;
    }

    private void saveNewPattern() {
        // Saves the pattern, marks the screen lock as enabled, resets the fingerprint-asked flag,
        // notifies listeners with ChangeScreenClockState and then closes the dialog.
        patternSaver.savePattern(chosenPattern);
        FingerprintUtil.setScreenLockEnabled(true);
        FingerprintUtil.setFingerprintAsked(false);
        UIEvent uiEvent = new UIEvent(UIEventType.ChangeScreenClockState);
        UIEventManager.getInstance().broadcast(uiEvent);
        dismiss();
    }
}
