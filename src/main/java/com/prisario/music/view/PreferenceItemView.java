/*
 * Builds a settings row in code: a weighted column for title and summary, a tip text and a select
 * box, set up from android-namespace attributes. For a checkable row the selected state mirrors a
 * boolean in MusicPreferences. onFinishInflate settles the key and reads the stored value,
 * setSelected writes every change back, and onClick either hands the click to an outside listener
 * or toggles the row. Calls from outside to setOnClickListener only store that listener; the row
 * itself stays registered as the view's click listener.
 */
package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings2.MusicPreferences;
import mp3player.theme.music.player.R;
import util.DensityUtil;

/**
 * One settings row: title, summary, a tip on the right and, for a checkable row, a select box.
 * A checkable row keeps its state in MusicPreferences under android:key (else the id's name) and
 * toggles on click unless the screen sets its own click listener.
 */
public class PreferenceItemView extends LinearLayout implements View.OnClickListener {
    /**
     * Attributes are read from the standard android namespace, so a layout sets android:title,
     * android:summary, android:key, android:checkable and android:defaultValue.
     */
    private static final String NS = "http://schemas.android.com/apk/res/android";

    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView view, boolean newValue);
    }

    private final TextView titleView;
    private final TextView summaryView;
    private final TextView tipsView;
    private final SelectBox selectBox;
    /**
     * Fixed at construction from android:checkable and false without attributes.
     */
    private final boolean checkable;
    /**
     * While this is null, the state is neither read nor stored.
     */
    private String key;
    private boolean defaultValue;
    /**
     * When set, this replaces the default toggle.
     */
    private OnClickListener clickListener;
    private OnPreferenceChangedListener changedListener;

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtil.dp2px(context, 16);
        setPadding(padding, 0, padding, 0);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // The tags name the theme colour each text takes.
        titleView = addText(texts, 15, "itemTextColor");
        summaryView = addText(texts, 12, "itemTextExtraColor");
        // Zero width with weight 1 makes the texts take the space left over, which pushes the tip
        // and the box to the right.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tipsView = addText(this, 13, "itemTextExtraColor");
        tipsView.setCompoundDrawablePadding(DensityUtil.dp2px(context, 4));
        selectBox = new SelectBox(context, null);
        selectBox.setImageResource(R.drawable.vector_single_check_selector);
        selectBox.setTag("selectBox");
        // The row takes the clicks, not the box.
        selectBox.setOnClickListener(null);
        // setOnClickListener makes a view clickable even when given null, so this has to follow
        // it.
        selectBox.setClickable(false);
        int box = DensityUtil.dp2px(context, 24);
        LayoutParams lp = new LayoutParams(box, box);
        lp.leftMargin = DensityUtil.dp2px(context, 12);
        addView(selectBox, lp);
        checkable = attrs != null && attrs.getAttributeBooleanValue(NS, "checkable", false);
        selectBox.setVisibility(checkable ? VISIBLE : GONE);
        if (attrs != null) {
            titleView.setText(text(attrs, "title"));
            setSummeryOn(text(attrs, "summary"));
            key = attrs.getAttributeValue(NS, "key");
            // Used only while nothing is stored under the key.
            defaultValue = attrs.getAttributeBooleanValue(NS, "defaultValue", false);
        }
        tipsView.setVisibility(GONE);
        // The class's own setOnClickListener only stores the listener, so super is needed to
        // register the row itself.
        super.setOnClickListener(this);
    }

    private TextView addText(LinearLayout parent, int sp, String tag) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTag(tag);
        parent.addView(view);
        return view;
    }

    private CharSequence text(AttributeSet attrs, String name) {
        int res = attrs.getAttributeResourceValue(NS, name, 0);
        // A resource reference such as @string/x is loaded as text; otherwise the literal value is
        // used, which is null when the attribute is absent.
        return res != 0 ? getContext().getText(res) : attrs.getAttributeValue(NS, name);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Falls back to the id's entry name, so id pref_shuffle gives the key "pref_shuffle".
        if (key == null && getId() != NO_ID) {
            key = getResources().getResourceEntryName(getId());
        }
        // Reading happens here rather than in the constructor because the id-based key is only
        // known after inflation.
        reload();
    }

    // Shows the stored value, or the default when nothing is stored yet.
    private void reload() {
        if (checkable && key != null) {
            // Calls super so that loading does not write the value back. The row's selection also
            // passes to its children, which is how the select box shows it.
            super.setSelected(MusicPreferences.getInstance().getBoolean(key, defaultValue));
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Replaces toggling but not the row's own registration as the view's click listener.
        clickListener = l;
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener l) {
        changedListener = l;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(this);
        } else if (checkable) {
            // This stores the new value through the overridden setSelected before the listener
            // hears it.
            setSelected(!isSelected());
            if (changedListener != null) {
                changedListener.onPreferenceChanged(this, isSelected());
            }
        }
    }

    /**
     * Sets and keeps the row's state; the changed listener hears only the user's clicks.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Every call on a checkable row that has a key writes the preference, including calls from
        // code.
        if (checkable && key != null) {
            MusicPreferences.getInstance().putBoolean(key, selected);
        }
    }

    public void setDefaultValue(boolean value) {
        defaultValue = value;
        // Changes the display only when nothing is stored yet; before a key exists, it does
        // nothing.
        reload();
    }

    public void setSummeryOn(CharSequence summary) {
        summaryView.setText(summary);
        // A null or empty summary hides the line so the title sits alone.
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }

    public void setTips(CharSequence tips) {
        tipsView.setText(tips);
        // The tip stays hidden until it is first set; empty text still shows it.
        tipsView.setVisibility(VISIBLE);
    }

    public void setTips(int resId) {
        setTips(getContext().getText(resId));
    }

    public TextView getTipsView() {
        return tipsView;
    }

    public SelectBox getSelectBox() {
        return selectBox;
    }
}
