/*
 * Inflates a fixed title-bar layout into this RelativeLayout, keeps its child views in fields, and
 * then applies XML attributes through the same public setters that callers use later. The left and
 * right slots each hold a text view and an image view inside a container. Every left or right
 * text, text-color or right-image setter re-runs a visibility rule: show the text if it is
 * non-blank, else the image if one is set, else hide the whole container. The center switches
 * between the title text and an image. Because every setter reads the fields, initViews must
 * finish before any setter is called.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SnapTitleBar extends RelativeLayout {
    protected RelativeLayout leftLayout;
    protected RelativeLayout rightLayout;
    protected TextView leftText;
    protected TextView rightText;
    protected TextView titleView;

    protected ImageView leftImage;
    protected ImageView centerImage;
    protected ImageView rightImage;

    protected TextView h5BackText;

    protected View bottomLine;
    protected ViewGroup root;
    protected View headerSpace;


    /**
     * Ignores defStyleAttr and delegates to the two-argument constructor, so inflation and
     * attribute handling run once.
     */
    public SnapTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public SnapTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    /**
     * With no attribute set, applyAttributes does nothing, so the bar keeps whatever the inflated
     * layout defines.
     */
    public SnapTitleBar(Context context) {
        super(context);
        initViews(context, null);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Attaching to this makes the inflated views children of the bar; each findViewById below
        // returns null if the layout lacks that id.
        LayoutInflater.from(context).inflate(R.layout.snap_widget_title_bar, this);

        leftLayout = findViewById(R.id.left_layout);
        leftImage = findViewById(R.id.left_image);
        leftText = findViewById(R.id.left_text);

        rightLayout = findViewById(R.id.right_layout);
        rightImage = findViewById(R.id.right_image);
        rightText = findViewById(R.id.right_text);

        titleView = findViewById(R.id.title);
        h5BackText = findViewById(R.id.h5_back_text);

        centerImage = findViewById(R.id.center_image);
        root = findViewById(R.id.root);
        bottomLine = findViewById(R.id.bottom_line);
        headerSpace = findViewById(R.id.head_space);

        // Runs last because the setters it calls use the fields looked up above.
        applyAttributes(context, attrs);
    }

    /**
     * A positive height shows the spacer and writes into its existing layout params; zero or a
     * negative value hides it with GONE, so it takes no space.
     */
    public void setHeaderSpaceHeight(int headerSpaceHeight) {
        if (headerSpaceHeight > 0) {
            headerSpace.setVisibility(VISIBLE);
            headerSpace.getLayoutParams().height = headerSpaceHeight;
        } else {
            headerSpace.setVisibility(GONE);
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SnapTitleBar);
            String titleText = typedArray.getString(R.styleable.SnapTitleBar_titleBarTitle);
            // A missing title attribute yields null, which clears the title text.
            titleView.setText(titleText);

            Drawable centerImageDrawable = typedArray.getDrawable(R.styleable.SnapTitleBar_titleBarCenterImage);
            if (centerImageDrawable != null) {
                setCenterLayoutDrawable(centerImageDrawable);
            }

            Drawable leftImage = typedArray.getDrawable(R.styleable.SnapTitleBar_titleBarLeftImage);
            if (leftImage != null) {
                setLeftLayoutDrawable(leftImage);
            }

            Drawable rightImage = typedArray.getDrawable(R.styleable.SnapTitleBar_titleBarRightImage);
            if (rightImage != null) {
                setRightLayoutDrawable(rightImage);
            }

            String leftText = typedArray.getString(R.styleable.SnapTitleBar_titleBarLeftText);
            // Text is applied even when null so that the visibility rule runs; since the drawables
            // were set first, a left image from the attributes keeps the slot visible when no text
            // is given.
            setLeftLayoutText(leftText);

            String rightText = typedArray.getString(R.styleable.SnapTitleBar_titleBarRightText);
            setRightLayoutText(rightText);

            // Both text colors default to white; each color setter re-runs its slot's visibility
            // rule, which leaves the slot as the text step decided.
            int rightTextColor = typedArray.getColor(R.styleable.SnapTitleBar_titleBarRightTextColor, Color.WHITE);
            setRightLayoutTextColor(rightTextColor);

            int leftTextColor = typedArray.getColor(R.styleable.SnapTitleBar_titleBarLeftTextColor, Color.WHITE);
            setLeftLayoutTextColor(leftTextColor);

            Drawable titleBarBackground = typedArray.getDrawable(R.styleable.SnapTitleBar_titleBarBackground);
            if (titleBarBackground != null) {
                root.setBackgroundDrawable(titleBarBackground);
            }

            Drawable titleBarBottomLineBackground = typedArray.getDrawable(R.styleable.SnapTitleBar_titleBarBottomLineBackground);
            if (titleBarBottomLineBackground != null) {
                bottomLine.setBackgroundDrawable(titleBarBottomLineBackground);
            }

            Boolean titleBarBottomLineHide = typedArray.getBoolean(R.styleable.SnapTitleBar_titleBarBottomLineHide, false);
            if (titleBarBottomLineHide) {
                bottomLine.setVisibility(View.GONE);
            }

            // The hide flags are read after the text and image steps, so they override the
            // visibility those steps chose.
            Boolean leftLayoutHidden = typedArray.getBoolean(R.styleable.SnapTitleBar_titleBarHideLeftImage, false);
            if (leftLayoutHidden) {
                hideLeftLayout();
            }

            Boolean rightLayoutHidden = typedArray.getBoolean(R.styleable.SnapTitleBar_titleBarHideRightImage, false);
            if (rightLayoutHidden) {
                hideRightLayout();
            }

            // The TypedArray goes back to the system pool here and must not be read afterwards.
            typedArray.recycle();
        }
    }

    /**
     * Unlike the right-side setter, a null drawable hides the whole left container at once, while
     * a non-null one only shows the image, without checking the text or showing a hidden
     * container.
     */
    public void setLeftLayoutDrawable(Drawable resId) {
        if (resId != null) {
            leftImage.setImageDrawable(resId);
            leftImage.setVisibility(VISIBLE);
        } else {
            hideLeftLayout();
        }
    }

    /**
     * A drawable hides the title text and shows the image; null brings the title back and hides
     * the image.
     */
    public void setCenterLayoutDrawable(Drawable resId) {
        if (resId != null) {
            centerImage.setImageDrawable(resId);
            titleView.setVisibility(GONE);
            centerImage.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(VISIBLE);
            centerImage.setVisibility(GONE);
        }
    }

    /**
     * A null drawable keeps the current image; the visibility rule then decides from the text and
     * image already set.
     */
    public void setRightLayoutDrawable(Drawable resId) {
        if (resId != null) {
            rightImage.setImageDrawable(resId);
        }
        updateRightLayoutVisibility();
    }

    public void setRightLayoutText(String text) {
        rightText.setText(text);
        updateRightLayoutVisibility();
    }

    public void setRightLayoutTextColor(int color) {
        rightText.setTextColor(color);
        updateRightLayoutVisibility();
    }

    public void setLeftLayoutTextColor(int color) {
        leftText.setTextColor(color);
        updateLeftLayoutVisibility();
    }

    public void setLeftLayoutText(String text) {
        leftText.setText(text);
        updateLeftLayoutVisibility();
    }

    /**
     * Hides only the text view; the container and the stored text stay, so a later left text or
     * color setter can show it again.
     */
    public void hideLeftText(){
        leftText.setVisibility(GONE);
    }

    /**
     * Empties and hides the text but, unlike setRightLayoutText, leaves the right container and
     * image as they are.
     */
    public void clearRightText() {
        rightText.setText("");
        rightText.setVisibility(GONE);
    }

    /**
     * Text has priority over the image: text "Back" with a drawable set shows the text and hides
     * the image; text of only spaces is empty after trim, so a set drawable is shown instead; with
     * neither, the whole container is hidden.
     */
    private void updateLeftLayoutVisibility() {
        String leftTextViewText = leftText.getText().toString();
        Drawable leftImageDrawable = leftImage.getDrawable();

        if (!TextUtils.isEmpty(leftTextViewText.trim())) {
            showLeftLayout();
            leftImage.setVisibility(GONE);
            leftText.setVisibility(VISIBLE);
        } else if (leftImageDrawable != null) {
            showLeftLayout();
            leftText.setVisibility(GONE);
            leftImage.setVisibility(VISIBLE);

        } else {
            hideLeftLayout();
        }
    }

    /**
     * Same priority as updateLeftLayoutVisibility, applied to the right slot.
     */
    private void updateRightLayoutVisibility() {
        String rightTextViewText = rightText.getText().toString();
        Drawable rightImageDrawable = rightImage.getDrawable();

        if (!TextUtils.isEmpty(rightTextViewText.trim())) {
            showRightLayout();
            rightImage.setVisibility(GONE);
            rightText.setVisibility(VISIBLE);
        } else if (rightImageDrawable != null) {
            showRightLayout();
            rightText.setVisibility(GONE);
            rightImage.setVisibility(VISIBLE);
        } else {
            hideRightLayout();
        }
    }

    public void hideLeftLayout() {
        leftLayout.setVisibility(GONE);
    }

    public void showLeftLayout() {
        leftLayout.setVisibility(VISIBLE);
    }

    public void hideRightLayout() {
        rightLayout.setVisibility(GONE);
    }

    public void showRightLayout() {
        rightLayout.setVisibility(VISIBLE);
    }

    /**
     * The listener goes on the container, so the whole slot, text or image, is the touch target.
     */
    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Paints the inner root view instead of this bar, the same view the titleBarBackground
     * attribute sets.
     */
    @Override
    public void setBackgroundColor(int color) {
        root.setBackgroundColor(color);
    }

    public void setRightLayoutEnabled(boolean enabled) {
        rightLayout.setEnabled(enabled);
    }

    public void setLeftLayoutEnabled(boolean enabled) {
        leftLayout.setEnabled(enabled);
    }

    public ImageView getLeftImage() {
        return leftImage;
    }

    /**
     * Only replaces the field; the old view stays in the layout, and later setters act on the
     * given view instead.
     */
    public void setLeftImage(ImageView leftImage) {
        this.leftImage = leftImage;
    }

    public RelativeLayout getLeftLayout() {
        return leftLayout;
    }

    public void setLeftLayout(RelativeLayout leftLayout) {
        this.leftLayout = leftLayout;
    }

    public TextView getLeftText() {
        return leftText;
    }

    public void setLeftText(TextView leftText) {
        this.leftText = leftText;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    public void setRightImage(ImageView rightImage) {
        this.rightImage = rightImage;
    }

    public RelativeLayout getRightLayout() {
        return rightLayout;
    }

    public void setRightLayout(RelativeLayout rightLayout) {
        this.rightLayout = rightLayout;
    }

    public TextView getRightText() {
        return rightText;
    }

    public void setRightText(TextView rightText) {
        this.rightText = rightText;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Toggles the separate back text view, which is independent of the left container and its
     * visibility rule.
     */
    public void setH5LeftTextVisible(boolean show){
        if(show){
            h5BackText.setVisibility(VISIBLE);
        }else{
            h5BackText.setVisibility(GONE);
        }
    }

    public void setH5LeftLayoutClickListener(OnClickListener listener){
        h5BackText.setOnClickListener(listener);
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }
}
