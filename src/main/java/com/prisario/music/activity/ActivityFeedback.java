/*
 * Runs the feedback form. Tag chips toggle categories, the text field enables submit once it holds
 * at least five non-whitespace characters, and image attachments are added and removed through a
 * horizontal list behind a ViewFlipper. FeedbackManager holds the categories, images and text, and
 * performs both picking and sending; the views only mirror its lists. onActivityResult sends
 * picker results into the attachment list and shows a completion dialog after a send result.
 * Because initView creates the manager and adapter only when they are null, a display-mode reload
 * rebuilds the views but keeps selections, attachments and typed text.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;

import mp3player.theme.music.player.R;

import adapter.AttachmentAdapter;

import app.dialog.FeedbackCompletedDialog;
import app.settings2.FeedbackManager;
import app.settings2.ToolbarUtils;

import task.TaskRunner;

import theme.ThemeColors;

import util.Callbacks;
import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.EditTextUtil;
import util.Logger;
import util.ResourceUtil;
import util.StatusBarUtil;

import config.AppFlags;

import listener.ItemClickListener;

public class ActivityFeedback extends BaseActivity {
    private ViewFlipper attachmentFlipper;
    private ViewGroup tagContainer;
    private TextView submitButton;
    private EditText inputEdit;
    private RecyclerView attachmentRecycler;
    private AttachmentAdapter attachmentAdapter;
    private FeedbackManager feedbackReporter;

    /**
     * Opens the screen through ResourceUtil rather than calling startActivity directly.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ActivityFeedback.class);
        ResourceUtil.startActivity(activity, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    /**
     * Receives each picked image from FeedbackManager.onPickResult. The image is appended to the
     * manager's list, the list is pushed to the adapter, the view scrolls to the last item, and
     * the flipper shows child 1 because the list is no longer empty.
     */
    private final Callbacks.Callback attachmentPickListener = new Callbacks.Callback() {
        @Override
        public void onResult(Object result) {
            onImagePicked((Uri) result);
        }

        public void onImagePicked(Uri uri) {
            feedbackReporter.getImages().add(uri);
            attachmentAdapter.setUris(feedbackReporter.getImages());
            attachmentRecycler.scrollToPosition(attachmentAdapter.getItemCount() - 1);
            attachmentFlipper.setDisplayedChild(feedbackReporter.getImages().isEmpty() ? 0 : 1);
        }
    };

    /**
     * Example: "  ab c " counts 3, so submit stays disabled; "a b c d e" counts 5 and enables it.
     * A null text counts as 0.
     */
    private final TextWatcher inputWatcher = new TextWatcher() {
        public int countNonWhitespace(CharSequence text) {
            if (text == null) return 0;
            int count = 0;
            for (int i = 0; i < text.length(); i++) {
                if (Character.isWhitespace(text.charAt(i))) continue;
                count++;
            }
            return count;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int len = countNonWhitespace(s);
            submitButton.setEnabled(len >= 5);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The adapter is detached first so the old RecyclerView lets go of it before the reload
     * reattaches it in initView. The typed Editable is kept and set back afterwards, which runs
     * the watcher again and so restores the submit button's enabled state.
     */
    @Override
    protected void onDisplayModeChanged(boolean themeChanged) {
        super.onDisplayModeChanged(themeChanged);
        attachmentRecycler.setAdapter(null);
        Editable text = inputEdit.getText();
        reloadContent(new Bundle());
        inputEdit.setText(text);
    }

    /**
     * Each handled key returns true and skips super. The background key is handled only for light
     * themes; in dark themes it falls through to super.
     */
    @Override
    public boolean applyThemeToView(ThemeColors theme, Object obj, View view) {
        if ("activityBackgroundColor".equals(obj) && theme.isLightTheme()) {
            view.setBackgroundColor(0xFFF8F8F8);
            return true;
        }
        if ("toolbar".equals(obj)) {
            Toolbar toolbar = (Toolbar) view;
            ToolbarUtils.applyThemeColors(toolbar, theme, false, null);
            return true;
        }
        // The tag's text switches to the accent colour when selected. The background pairs a plain
        // rounded fill with a rounded shape outlined in the accent colour, chosen by selected
        // state, which the tag click listener in initView toggles.
        if ("tagItemText".equals(obj)) {
            int tagTextColor = theme.getTextColor();
            int accentColor = theme.getAccentColor();
            ((TextView) view).setTextColor(ColorUtil2.createSelectedColorList(tagTextColor, accentColor));
            int radius = DensityUtil.dp2px(view.getContext(), 10);
            int backgroundColor = theme.isLightTheme() ? 0x0D000000 : 0x1AFFFFFF;
            int highlightColor = theme.isLightTheme() ? 0x26000000 : 0x33FFFFFF;
            Drawable rippleDrawable = ColorUtil.createRoundDrawable(backgroundColor, highlightColor, radius);
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setCornerRadius(radius); // 设置圆角半径
            shapeDrawable.setColor(backgroundColor); // 背景颜色
            shapeDrawable.setStroke(DensityUtil.dp2px(view.getContext(), 1.5f), theme.getAccentColor());
            Drawable combined = ColorUtil2.createSelectedDrawable(rippleDrawable, shapeDrawable, null);
            view.setBackground(combined);
            return true;
        }
        if ("editBackground".equals(obj)) {
            int radius = DensityUtil.dp2px(view.getContext(), 10);
            Drawable bg;
            // Clickable views get a two-colour round drawable for press feedback; others get a
            // single fill with the same radius.
            if (view.isClickable()) {
                int color1 = theme.isLightTheme() ? -1 : 0x1AFFFFFF;
                int color2 = theme.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF;
                bg = ColorUtil.createRoundDrawable(color1, color2, radius);
            } else {
                bg = ColorUtil.createRoundDrawable(radius, theme.isLightTheme() ? -1 : 0x1AFFFFFF);
            }
            view.setBackground(bg);
            return true;
        }
        if ("inputEdit".equals(obj)) {
            EditText edit = (EditText) view;
            edit.setTextColor(theme.getTextColor());
            // Alpha 77 of 255 is about 30%, used for both the hint text and the selection
            // highlight.
            edit.setHintTextColor(ColorUtils.setAlphaComponent(theme.getTextColor(), 77));
            edit.setHighlightColor(ColorUtils.setAlphaComponent(theme.getAccentColor(), 77));
            return true;
        }

        // A radius of 1000 px gives rounded pill ends at any ordinary button height. The disabled
        // state uses the accent colour at alpha 128 (about half), matching submit staying disabled
        // until the text reaches five characters.
        if ("buttonConfirm".equals(obj)) {
            view.setBackground(ColorUtil2.createDisabledDrawable(
                    ColorUtil.createRoundDrawable(theme.getAccentColor(), 0x33FFFFFF, 1000),
                    ColorUtil.createRoundDrawable(1000, ColorUtils.setAlphaComponent(theme.getAccentColor(), 128))));
            ((TextView) view).setTextColor(ColorUtil2.createDisabledColorList(-1, 0x80FFFFFF));
            return true;
        }
        return super.applyThemeToView(theme, obj, view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.enabled) {
            Log.e("FeedbackManager", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        }
        // Picker results are checked first and end handling when consumed; send results come next;
        // anything else goes to super.
        if (feedbackReporter.onPickResult(requestCode, resultCode, data, attachmentPickListener)) return;
        if (feedbackReporter.isSendResult(requestCode, resultCode, data)) {
            // The completion dialog is shown from a posted task rather than directly inside this
            // callback.
            postTask(new TaskRunner.NamedTask("showFeedbackDialog") {
                @Override
                public void run() {
                    FeedbackCompletedDialog dialog = FeedbackCompletedDialog.newInstance();
                    dialog.show(getSupportFragmentManager(), null);
                }
            }, true);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.feedback);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Created only once per activity instance, so a reload through onDisplayModeChanged keeps
        // the chosen categories and images.
        if (feedbackReporter == null) {
            feedbackReporter = new FeedbackManager(this)
                .setAppName(getString(R.string.music_player))
                .setAppVersion("2.9.9")
                .setAuthority(getString(R.string.file_provider_name))
                .setEmail(AppFlags.getFeedbackEmail());
        }

        tagContainer = view.findViewById(R.id.feedback_tags);
        // Every child of the tag container is cast to TextView. Each tag toggles its own selected
        // state and adds or removes its text in the categories; the selected state is restored
        // from the categories on reload.
        for (int i = 0; i < tagContainer.getChildCount(); i++) {
            TextView tag = (TextView) tagContainer.getChildAt(i);
            final String tagText = tag.getText().toString();
            tag.setOnClickListener(v -> {
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    feedbackReporter.getCategories().add(tagText);
                } else {
                    feedbackReporter.getCategories().remove(tagText);
                }
            });
            tag.setSelected(feedbackReporter.getCategories().contains(tagText));
        }

        submitButton = view.findViewById(R.id.feedback_submit);
        // Starts disabled until inputWatcher counts five non-whitespace characters.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(v -> submitFeedback());

        inputEdit = view.findViewById(R.id.feedback_input);
        inputEdit.addTextChangedListener(inputWatcher);

        attachmentFlipper = view.findViewById(R.id.feedback_attachment_flipper);
        attachmentRecycler = view.findViewById(R.id.feedback_attachment_recycler);
        attachmentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Created once and kept across reloads; the adapter starts from a null list before any
        // image is picked.
        if (attachmentAdapter == null) {
            attachmentAdapter = new AttachmentAdapter(getLayoutInflater());
            attachmentAdapter.setUris(null);
            attachmentAdapter.setOnItemClickListener(attachmentActionListener);
        }
        attachmentRecycler.setAdapter(attachmentAdapter);
        // Child 0 is shown while there are no images, child 1 otherwise; the pick and remove paths
        // keep this same rule.
        attachmentFlipper.setDisplayedChild(feedbackReporter.getImages().isEmpty() ? 0 : 1);
        view.findViewById(R.id.feedback_attachment_upload).setOnClickListener(v -> feedbackReporter.pickImage());

        ScrollView scrollView = view.findViewById(R.id.feedback_scroll_view);
        // Posted so the scroll runs after layout has measured the content, leaving the bottom of
        // the form visible.
        scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
    }

    private final ItemClickListener attachmentActionListener = new ItemClickListener() {
        public void onAttachmentClick(Uri uri, View view, int position) {
            // The adapter's EMPTY_URI item acts as an add button; tapping any real attachment
            // removes it and refreshes the list and flipper.
            if (AttachmentAdapter.EMPTY_URI.equals(uri)) {
                feedbackReporter.pickImage();
            } else {
                feedbackReporter.getImages().remove(uri);
                attachmentAdapter.setUris(feedbackReporter.getImages());
                attachmentFlipper.setDisplayedChild(feedbackReporter.getImages().isEmpty() ? 0 : 1);
            }
        }

        @Override
        public void onItemClick(Object item, View view, int position) {
            onAttachmentClick((Uri) item, view, position);
        }
    };

    private void submitFeedback() {
        // The trimmed-or-raw choice is left to EditTextUtil through the boolean argument. The
        // result returns through onActivityResult, where isSendResult triggers the completion
        // dialog.
        String input = EditTextUtil.getText(inputEdit, true);
        feedbackReporter.setContent(input);
        feedbackReporter.send();
    }
}
