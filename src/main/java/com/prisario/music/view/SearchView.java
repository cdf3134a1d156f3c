/*
 * A search box built from an inflated layout: an EditText limited to 120 characters plus a clear
 * button. Each text change goes to the QueryTextListener and shows or hides the clear button; the
 * keyboard's search or done action submits the current text. Theme colors are applied once, in the
 * constructor.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.R;

import theme.ThemeColors;
import app.theme.ThemeManager;

import util.ColorUtil;
import util.EditTextUtil;
import util.ViewUtil;

public class SearchView extends LinearLayout implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    public SearchView(Context context) {
        this(context, null);
    }

    public interface QueryTextListener {

        /**
         * The boolean results of both callbacks are ignored by this class.
         */
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);

    }

    private ImageView clearButton;
    private QueryTextListener queryListener;
    private EditText editText;

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view, and the EditText, clear button and plate are
        // found by Material library ids, so the layout must use those ids.
        LayoutInflater.from(context).inflate(mp3player.theme.music.player.R.layout.layout_search_view_detail, this, true);
        clearButton = this.findViewById(R.id.search_close_btn);
        editText = this.findViewById(R.id.search_src_text);
        EditTextUtil.setMaxLength(editText, 120);
        clearButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        // The theme is applied only here, so a later theme change does not restyle an existing
        // view.
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    public void setOnQueryTextListener(QueryTextListener queryListener) {
        this.queryListener = queryListener;
    }

    private void submitQuery() {
        if (this.queryListener != null) {
            this.queryListener.onQueryTextSubmit(editText.getText().toString());
        }

    }

    private void applyTheme(ThemeColors themeColors) {
        final int textColor = themeColors.getTextColor();
        editText.setTextColor(textColor);
        // Alpha 128 is about half opacity for the hint; 77 is about 30 percent for the selection
        // highlight.
        editText.setHintTextColor(ColorUtils.setAlphaComponent(themeColors.getTextColor(), 128));
        editText.setHighlightColor(ColorUtils.setAlphaComponent(themeColors.getAccentColor(), 77));
        if (themeColors.isNightTheme()) {
            // In a night theme the plate has no background; otherwise its background is tinted
            // with the text color at half alpha.
            findViewById(R.id.search_plate).setBackground(null);
        } else {
            ViewUtil.setBackgroundTint(findViewById(R.id.search_plate), ColorUtils.setAlphaComponent(textColor, 128));
        }
        ImageViewCompat.setImageTintList(clearButton, ColorStateList.valueOf(themeColors.getTextColor()));
        ViewUtil.setBackground(clearButton, ColorUtil.createPressedDrawable(Color.TRANSPARENT, themeColors.getPressedColor()));
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onClick(View v) {
        if (v == this.clearButton) {
            // Clearing the text triggers onTextChanged, so the listener receives an empty query
            // and the clear button hides.
            editText.setText("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null sequence is treated as empty, so the listener never gets null and the length
        // check below is safe.
        if (s == null) {
            s = "";
        }
        if (this.queryListener != null) {
            this.queryListener.onQueryTextChange(s.toString());
        }
        if (s.length() > 0) {
            this.clearButton.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the text field does not
            // resize as text comes and goes.
            this.clearButton.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE) {
            submitQuery();
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after the submit.
        return false;
    }
}
