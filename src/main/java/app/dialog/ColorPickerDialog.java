/*
 * Lets the user pick an ARGB color for an EdgeEntity taken from the arguments, then writes that
 * color into the entity and passes it to EdgeLightingManager. The manager adds the entity when
 * fromType is 0 and updates it when fromType is 1. Three views are kept in step: the picker view,
 * the "new" color panel and the hex edit text. Picker changes reach the panel and the hex text
 * through onColorChanged, and typed hex reaches the picker through afterTextChanged. The
 * ignoreChange flag stops a typed value from being overwritten by its own echo, and the color
 * field holds the value that Select applies.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.entity.EdgeEntity;
import com.prisario.music.view.colorpicker.ColorPanelView;
import com.prisario.music.view.ColorPickerView;

import jalnetor.EdgeLightingManager;

import mp3player.theme.music.player.R;

import util.DensityUtil;
import app.util.KeyboardUtils;
import app.util.ScreenUtil;

import app.settings2.ColorParser;

import app.base.BaseDialog2;

public class ColorPickerDialog extends BaseDialog2 implements View.OnClickListener, ColorPickerView.OnColorChangedListener, TextWatcher {
    private ColorPickerView pickerView;
    private TextView titleView;

    private ColorPanelView newColorPanel;
    private EdgeEntity entity;
    private LinearLayout bottomLayout;
    private int fromType, color;
    /**
     * Set just before a hex-driven picker update, so that the onColorChanged callback it causes
     * leaves the typed text alone; it is cleared at the end of each onColorChanged.
     */
    private boolean ignoreChange;
    private EditText hexEdit;

    /**
     * Attached to the dialog root. A touch while the hex field has focus drops that focus, hides
     * the keyboard and consumes the touch. Otherwise it returns false and the touch is handled as
     * usual.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v != hexEdit && hexEdit.hasFocus()) {
                hexEdit.clearFocus();
                KeyboardUtils.hideKeyboard(hexEdit, activity);
                hexEdit.clearFocus();
                return true;
            }
            return false;
        }
    };

    /**
     * Both values are read back in onCreateView. fromType picks add (0) or update (1) in
     * applyColor.
     */
    public static ColorPickerDialog newInstance(EdgeEntity entity, int fromType) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putParcelable("entity", entity);
        args.putInt("fromType", fromType);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Changes the entity in place. A fromType other than 0 or 1 only sets the color and never
     * calls the manager.
     */
    private void applyColor(int color){
        entity.setColor(color);
        if(fromType == 0){
            EdgeLightingManager.getInstance().addEdge(entity);
        }else if(fromType == 1){
            EdgeLightingManager.getInstance().updateEdge(entity);
        }
    }

    private void updateHexText(int color) {
        // Gives eight uppercase hex digits including alpha. Java's %X treats a negative int as
        // unsigned, so opaque red 0xFFFF0000 becomes "FFFF0000" and not a minus-signed value.
        hexEdit.setText(String.format("%08X", color));
    }


    @Override
    public void onColorChanged(int newColor) {
        // Stored before any check, so Select applies the latest color even when the change began
        // as typed hex.
        color = newColor;
        if (newColorPanel != null)
            newColorPanel.setColor(newColor);
        // After a typed change ignoreChange is true, so the hex text keeps the user's input.
        // Otherwise the text is rewritten from the picker and the field loses focus, so the
        // keyboard does not stay over a picker-driven value.
        if (!ignoreChange && hexEdit != null) {
            updateHexText(newColor);
            if (hexEdit.hasFocus()) {
                KeyboardUtils.hideKeyboard(hexEdit, activity);
                hexEdit.clearFocus();
            }
        }
        // Cleared after each callback, so only the one callback that follows a typed update is
        // skipped.
        ignoreChange = false;
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // In landscape the width is 90% of the screen, so a 2400px-wide screen gives 2160px;
        // portrait uses the base class width.
        if (ScreenUtil.isLandscape(configuration)) {
            return (int) (ScreenUtil.getScreenWidth(activity) * 0.9f);
        }
        return super.getDialogWidth(configuration);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only text typed into the focused field is handled. Text set while the field is
        // unfocused, as in onCreateView, is ignored. A parsed value equal to the picker's current
        // color is not pushed back.
        if (hexEdit.isFocused()) {
            int color = ColorParser.parseColor(s.toString());
            if (color != pickerView.getColor()) {
                // The flag is set before setColor so the callback it triggers keeps the typed text
                // and the field's focus.
                ignoreChange = true;
                pickerView.setColor(color, true);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cpv_color_panel_new) {
            // Tapping the new-color panel confirms like Select when the panel shows the color held
            // in the color field.
            if(newColorPanel.getColor()==color){
                applyColor(color);
                dismiss();
            }
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_select) {
            applyColor(color);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments, or with a null entity, color keeps its default of 0.
        if (getArguments() != null) {
            entity = getArguments().getParcelable("entity");
            fromType = getArguments().getInt("fromType");
            if (entity != null) {
                color = entity.getColor();
            }
        }
        View view = inflater.inflate(R.layout.dialog_color_picker, container, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_select).setOnClickListener(this);
        // 初始化UI组件
        titleView = view.findViewById(R.id.dialog_title);
        bottomLayout = view.findViewById(R.id.bottom_layout);

        pickerView = view.findViewById(R.id.cpv_color_picker_view);
        pickerView.setAlphaSliderVisible(true);
        // The picker is seeded before its listener is registered, so this first setColor does not
        // pass through onColorChanged.
        pickerView.setColor(color, true);
        pickerView.setOnColorChangedListener(this);
        ((ColorPanelView) view.findViewById(R.id.cpv_color_panel_old)).setColor(color);

        newColorPanel = view.findViewById(R.id.cpv_color_panel_new);
        newColorPanel.setColor(color);
        newColorPanel.setOnClickListener(this);

        hexEdit = view.findViewById(R.id.cpv_hex);
        // The watcher is added before updateHexText; the initial text is ignored because the field
        // is not focused yet.
        hexEdit.addTextChangedListener(this);
        hexEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) KeyboardUtils.showKeyboard(hexEdit, activity);
            }
        });
        updateHexText(color);

        view.setOnTouchListener(touchListener);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    protected void applyMargins(boolean landscape) {
        // After the base margins, landscape removes the title's bottom margin and the bottom row's
        // vertical padding. Portrait uses 24dp all round for the title and 16dp padding all round
        // for the row.
        super.applyMargins(landscape);

        ViewGroup.MarginLayoutParams titleLP = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
        int dp12 = DensityUtil.dp2px(activity, 12);
        int dp24 = DensityUtil.dp2px(activity, 24);
        int padding16 = DensityUtil.dp2px(activity, 16);

        if (landscape) {
            titleLP.setMargins(dp24, dp12, dp24, 0);
            bottomLayout.setPadding(padding16, 0, padding16, 0);
        } else {
            titleLP.setMargins(dp24, dp24, dp24, dp24);
            bottomLayout.setPadding(padding16, padding16, padding16, padding16);
        }
    }
}
