/*
 * Text view that works as a drop-down: it shows the entry at selectedIndex with an arrow, and a
 * tap opens a SpinnerPopup listing all entries. Picking a different entry updates the index and
 * the text, then calls the item click listener. setSelection and setEntries update the text
 * without calling it. setCustomText shows free text by setting the index to -1. Opening the popup
 * requires entries and a context that is a BaseActivity.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import menu.ListPopup;
import menu.OptionItem;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import util.DensityUtil;
import util.ListUtils;

public class CustomSpinner extends AppCompatTextView implements View.OnClickListener {
    private Drawable arrowDrawable;
    /**
     * Null until set; taps do nothing while it is null.
     */
    private String[] entries;
    private AdapterView.OnItemClickListener itemClickListener;
    private SpinnerPopup popup;
    /**
     * Starts at 0, so the first entry shows as soon as entries are set; -1 marks custom text.
     */
    private int selectedIndex;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
        Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.getContext(), R.drawable.vector_arrow_drop_down);
        if (drawable != null) {
            // Wrapped so setTextColor can tint the arrow through DrawableCompat.
            this.arrowDrawable = DrawableCompat.wrap(drawable);
            this.setCompoundDrawablesWithIntrinsicBounds((Drawable)null, (Drawable)null, this.arrowDrawable, (Drawable)null);
        }

    }

    private void refreshText() {
        // -1 means a custom text is shown
        if (this.selectedIndex != -1) {
            // With no entries or an index out of range, the text is empty instead of the call
            // failing.
            if (this.entries == null || this.selectedIndex < 0 || this.selectedIndex >= this.entries.length) {
                this.setText("");
            } else {
                this.setText(this.entries[this.selectedIndex]);
            }

        }
    }

    public int getSelection() {
        return this.selectedIndex;
    }

    @Override
    public void onClick(View view) {
        if (this.entries != null) {
            // Each tap creates a new popup; the field keeps only the latest one, for dismissal on
            // detach. The cast throws ClassCastException if the context is not a BaseActivity.
            this.popup = new SpinnerPopup((BaseActivity)this.getContext());
            this.popup.show(view);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.popup != null) {
            // Closes an open popup together with the view.
            this.popup.dismiss();
        }

    }

    public void setCustomText(String text) {
        // Any later pick then differs from -1, so the listener fires even for the entry this text
        // matches.
        this.selectedIndex = -1;
        this.setText(text);
    }

    public void setEntries(String[] entries) {
        this.entries = entries;
        this.refreshText();
    }

    public void setEntriesResourceId(int resourceId) {
        this.setEntries(this.getContext().getResources().getStringArray(resourceId));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSelection(int index) {
        this.selectedIndex = index;
        this.refreshText();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        if (this.arrowDrawable != null) {
            // Tints the arrow to match the new text colour and sets it again as the end drawable.
            DrawableCompat.setTint(this.arrowDrawable, color);
            this.setCompoundDrawablesWithIntrinsicBounds((Drawable)null, (Drawable)null, this.arrowDrawable, (Drawable)null);
        }

    }

    private class SpinnerPopup extends ListPopup {
        public SpinnerPopup(BaseActivity activity) {
            super(activity, true);
        }

        @Override
        protected int getMaxHeight(List items) {
            // Items are 40dp high, so the 360dp cap applies from 10 items on. -2 is WRAP_CONTENT.
            int itemHeight = this.getItemHeight(this.activity);
            int maxHeight = DensityUtil.dp2px(this.activity, 360.0F);
            // Cap the list at the maximum height, otherwise wrap its content
            if (itemHeight * ListUtils.size(items) > maxHeight) {
                return maxHeight;
            }

            return -2;
        }

        @Override
        protected List createItems() {
            ArrayList items = new ArrayList();

            // Item ids are entry indices, which onItemSelected stores back into selectedIndex.
            for(int index = 0; index < CustomSpinner.this.entries.length; ++index) {
                items.add(OptionItem.create(index).setText(CustomSpinner.this.entries[index]));
            }

            return items;
        }

        @Override
        protected void decorateContentView(View view) {
            super.decorateContentView(view);
            int padding = DensityUtil.dp2px(this.activity, 8.0F);
            this.listView.setPadding(0, padding, 0, padding);
        }

        @Override
        protected void bindText(TextView view, OptionItem item, ThemeColors colors) {
            view.setText(item.getTitle(this.activity));
            view.setTextColor(colors.getTextColor());
            view.setTextSize(2, 14.0F);
        }

        @Override
        protected int getItemHeight(Context context) {
            return DensityUtil.dp2px(context, 40.0F);
        }

        @Override
        protected int measurePopupWidth(List items) {
            // Flag 1 is Paint.ANTI_ALIAS_FLAG. Titles are measured at 16sp, while bindText shows
            // them at 14sp.
            Paint paint = new Paint(1);
            paint.setTextSize((float)DensityUtil.sp2px(this.activity, 16.0F));
            Iterator iterator = items.iterator();

            float maxWidth;
            float textWidth;
            // Keeps the widest title seen so far in maxWidth.
            for(maxWidth = 0.0F; iterator.hasNext(); maxWidth = textWidth) {
                textWidth = paint.measureText(((OptionItem)iterator.next()).getTitle(this.activity));
                if (textWidth <= maxWidth) {
                    textWidth = maxWidth;
                }
            }

            // Takes the widest title plus 32dp and clamps it to 168dp to 240dp. Example at density
            // 1: a 100px title gives 132, raised to 168; a 230px title gives 262, lowered to 240.
            textWidth = maxWidth + (float)DensityUtil.dp2px(this.activity, 32.0F);
            int minWidth = DensityUtil.dp2px(this.activity, 168.0F);
            int maxPopupWidth = DensityUtil.dp2px(this.activity, 240.0F);
            return androidx.core.math.MathUtils.clamp((int)textWidth, minWidth, maxPopupWidth);
        }

        @Override
        protected void onItemSelected(OptionItem item) {
            // The popup closes even when the same entry is picked again, which changes nothing and
            // calls no listener.
            this.dismiss();
            if (CustomSpinner.this.selectedIndex != item.getId()) {
                CustomSpinner.this.selectedIndex = item.getId();
                CustomSpinner.this.refreshText();
                if (CustomSpinner.this.itemClickListener != null) {
                    // There is no AdapterView or item view here, so both are passed as null.
                    // Position and id are both the entry index.
                    CustomSpinner.this.itemClickListener.onItemClick((AdapterView)null, (View)null, item.getId(), item.getId());
                }
            }

        }
    }
}
