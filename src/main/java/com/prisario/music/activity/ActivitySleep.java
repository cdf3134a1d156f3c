/*
 * Sleep timer screen with six preset rows (off, 10, 20, 30, 60 and 90 minutes), a custom minutes
 * field, a choice of what happens when the timer ends, and a toggle stored as timer-after-play.
 * Clicks and typing only update sleepMinutes, the check marks and the changed flag. The timer
 * itself is started through SleepTimerManager only when the user leaves with back or the toolbar
 * arrow. The activity registers as a SleepTimerManager listener in initView and unregisters in
 * onDestroy, and it resets the screen when the manager reports state 2.
 */
package com.prisario.music.activity;

import app.core.AudioController;
import app.core.SleepTimerManager;
import app.settings2.AppUtils;
import app.settings2.MusicPreferences;
import app.settings2.ToolbarUtils;
import app.theme.ThemeViewApplier;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import theme.ThemeColors;
import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import util.EditTextUtil;
import util.StatusBarUtil;
import util.ToastUtil;

import sleep.timer.SleepTimerNotifier;

import dialog.AppDialog;
import app.dialogkit.DialogStyle;

public class ActivitySleep extends BaseActivity implements View.OnClickListener, TextWatcher, SleepTimerManager.SleepStateListener {
    private ImageView closeCheck;
    private ImageView check10;
    private ImageView check20;
    private ImageView check30;
    private ImageView check60;
    private ImageView check90;
    private ImageView customCheck;
    private EditText customEdit;
    private int sleepMinutes; // 分钟
    /**
     * Set once the user taps any preset, edits the custom field or picks an operation; while
     * false, leaving the screen leaves the running timer untouched.
     */
    private boolean changed;
    private TextView operationText;
    private SelectBox operationCheck;
    /**
     * One-shot flag raised just before the operation dialog cancels the timer, so the state
     * callback from that cancel does not reset the screen.
     */
    private boolean skipNextEvent;

    /**
     * Only one check mark may show at a time, so every selector clears all seven first.
     */
    private void clearChecks() {
        closeCheck.setSelected(false);
        check10.setSelected(false);
        check20.setSelected(false);
        check30.setSelected(false);
        check60.setSelected(false);
        check90.setSelected(false);
        customCheck.setSelected(false);
    }

    /**
     * Commits the pending choice and closes the screen; called from back press and from the
     * toolbar arrow.
     */
    private void applyTimerAndFinish() {
        if (changed) {
            int minute;
            // The custom field takes precedence over sleepMinutes whenever its check is selected;
            // for example, typing "45" starts a 45-minute timer even if sleepMinutes still holds
            // an older preset.
            if (customCheck.isSelected()) {
                try {
                    minute = Integer.parseInt(customEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Empty or non-numeric text falls through to 0 and is rejected below.
                    minute = 0;
                }
                if (minute == 0) {
                    ToastUtil.show(this, R.string.input_error);
                    // Returning here keeps the screen open so the user can correct the input; no
                    // timer is started.
                    return;
                }
            } else {
                minute = sleepMinutes;
            }
            // For the off row this passes 0 minutes.
            SleepTimerManager.getInstance().start(this, minute, TimeUnit.MINUTES, new SleepTimerNotifier());
        }
        // Also reached when nothing changed, so an untouched screen just closes.
        AndroidUtil.end(this);
    }

    /**
     * Maps the current minute value to one check mark; any positive value outside the presets,
     * such as 45, selects the custom row, and zero or a negative value selects off.
     */
    private void updateChecks() {
        clearChecks();
        if (sleepMinutes <= 0) {
            closeCheck.setSelected(true);
        } else if (sleepMinutes == 10) {
            check10.setSelected(true);
        } else if (sleepMinutes == 20) {
            check20.setSelected(true);
        } else if (sleepMinutes == 30) {
            check30.setSelected(true);
        } else if (sleepMinutes == 60) {
            check60.setSelected(true);
        } else if (sleepMinutes == 90) {
            check90.setSelected(true);
        } else {
            customCheck.setSelected(true);
        }
    }

    /**
     * Operation 0 shows stop playing and any other stored value shows exit player, which matches
     * the item order in the dialog below.
     */
    private void updateOperationText() {
        if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
            operationText.setText(R.string.sleep_stop_playing);
        } else {
            operationText.setText(R.string.sleep_exit_player);
        }
    }

    private void selectCustom() {
        clearChecks();
        customCheck.setSelected(true);
    }

    private void showOperationDialog() {
        List<String> dataList = new ArrayList<>(2);
        dataList.add(getString(R.string.sleep_stop_playing));
        dataList.add(getString(R.string.sleep_exit_player));
        DialogStyle.Config builder = AppUtils.createDialogBuilder(this);
        builder.items = dataList;
        // List positions 0 and 1 are stored directly as the operation value, so the item order
        // here must match updateOperationText.
        builder.selectedPosition = MusicPreferences.getInstance().getAfterTimerOperation();
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppDialog.dismiss();
                MusicPreferences.getInstance().setAfterTimerOperation(position);
                updateOperationText();
                // Must be set before cancel so that the listener callback sees it.
                skipNextEvent = true;
                SleepTimerManager.getInstance().cancel();
                // Marking the screen changed means leaving it restarts the timer with the current
                // selection.
                changed = true;
            }
        };
        DialogStyle.show(this, builder);
    }

    @Override
    public void onSleepStateChanged(int type, long time) {
        // Ignore the one event caused by changing the operation in the dialog
        if (skipNextEvent) {
            skipNextEvent = false;
            return;
        }
        // Only state 2 is handled; every other type is ignored.
        if (type != 2) {
            return;
        }
        sleepMinutes = 0;
        // setText fires onTextChanged, which selects the custom row and sets changed; the next two
        // lines undo both, so this order must be kept.
        customEdit.setText(String.valueOf(15));
        changed = false;
        updateChecks();
    }

    @Override
    public void onThemeChanged(ThemeColors colors) {
        super.onThemeChanged(colors);
        ((ThemeViewApplier) ThemeManager.getInstance().getListener()).applyEditTextTinted(customEdit, colors);
    }

    @Override
    public void onBackPressed() {
        // Back is the commit point; if the custom input is invalid, the activity stays open.
        applyTimerAndFinish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sleep_item_close:
                changed = true;
                sleepMinutes = 0;
                updateChecks();
                break;
            case R.id.sleep_item_10:
                changed = true;
                sleepMinutes = 10;
                updateChecks();
                break;
            case R.id.sleep_item_20:
                changed = true;
                sleepMinutes = 20;
                updateChecks();
                break;
            case R.id.sleep_item_30:
                changed = true;
                sleepMinutes = 30;
                updateChecks();
                break;
            case R.id.sleep_item_60:
                changed = true;
                sleepMinutes = 60;
                updateChecks();
                break;
            case R.id.sleep_item_90:
                changed = true;
                sleepMinutes = 90;
                updateChecks();
                break;
            case R.id.sleep_item_custom:
                changed = true;
                // Selecting the custom row leaves sleepMinutes unchanged; the value actually used
                // comes from the text field at commit time.
                selectCustom();
                break;
            case R.id.sleep_item_operation_1:
                showOperationDialog();
                break;
            case R.id.sleep_item_operation_2:
                // The check view is not clickable itself; its row toggles the view and the stored
                // preference together.
                boolean oldSelected = operationCheck.isSelected();
                operationCheck.setSelected(!oldSelected);
                MusicPreferences.getInstance().setTimerAfterPlay(!oldSelected);
                // Only switching the toggle off cancels a pending sleep close on AudioController.
                if (oldSelected) {
                    AudioController.getInstance().cancelSleepClose();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the addListener at the end of initView so the manager stops calling a destroyed
        // activity.
        SleepTimerManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit, including deleting text, moves the selection to the custom row.
        selectCustom();
        if (!changed) {
            changed = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.sleep_timer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ToolbarUtils.limitTitleToTwoLines(toolbar);

        // Starts from the manager's current minutes so the screen shows the choice behind the
        // running timer.
        sleepMinutes = SleepTimerManager.getInstance().getSleepMinutes();
        findViewById(R.id.sleep_item_close).setOnClickListener(this);
        findViewById(R.id.sleep_item_10).setOnClickListener(this);
        findViewById(R.id.sleep_item_20).setOnClickListener(this);
        findViewById(R.id.sleep_item_30).setOnClickListener(this);
        findViewById(R.id.sleep_item_60).setOnClickListener(this);
        findViewById(R.id.sleep_item_90).setOnClickListener(this);
        findViewById(R.id.sleep_item_custom).setOnClickListener(this);
        closeCheck = findViewById(R.id.sleep_item_close_check);
        check10 = findViewById(R.id.sleep_item_10_check);
        check20 = findViewById(R.id.sleep_item_20_check);
        check30 = findViewById(R.id.sleep_item_30_check);
        check60 = findViewById(R.id.sleep_item_60_check);
        check90 = findViewById(R.id.sleep_item_90_check);
        customCheck = findViewById(R.id.sleep_item_custom_check);
        customEdit = findViewById(R.id.sleep_item_custom_edit);
        updateChecks();
        // Pre-fills the field only for non-preset values; for example, 45 shows "45".
        if (customCheck.isSelected()) {
            customEdit.setText(String.valueOf(sleepMinutes));
        }
        // Added after the pre-fill so that restoring the current value does not count as a user
        // change.
        customEdit.addTextChangedListener(this);
        // Caps input at 4 characters, so a parsed value always fits in an int.
        EditTextUtil.setMaxLength(customEdit, 4);
        customEdit.getBackground().setColorFilter(ThemeManager.getInstance().getCurrentTheme().getAccentColor(), PorterDuff.Mode.SRC_ATOP);

        findViewById(R.id.sleep_item_operation_1).setOnClickListener(this);
        findViewById(R.id.sleep_item_operation_2).setOnClickListener(this);
        operationText = findViewById(R.id.sleep_item_operation_text);
        operationCheck = findViewById(R.id.sleep_item_operation_check);
        operationCheck.setClickable(false);
        updateOperationText();
        operationCheck.setSelected(MusicPreferences.getInstance().isTimerAfterPlay());

        SleepTimerManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }
}
