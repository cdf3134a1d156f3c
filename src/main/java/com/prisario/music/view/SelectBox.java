/*
 * An image view that flips its selected state on each click and reports state changes to one
 * listener. setSelected notifies the listener with fromUser false, and onClick then notifies it
 * again with fromUser true, so a click produces two callbacks in that order.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class SelectBox extends AppCompatImageView implements View.OnClickListener {

    public interface OnSelectChangedListener {

        /**
         * select is read back from isSelected() after the change, so it always matches the view's
         * state.
         */
        void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean select);

    }

    private OnSelectChangedListener mOnSelectChangedListener;

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * @return 获取选择监听器
     */
    public OnSelectChangedListener getOnSelectChangedListener() {
        return mOnSelectChangedListener;
    }

    @Override
    public void onClick(View v) {
        setSelected(!isSelected());
        if (mOnSelectChangedListener != null) {
            // setSelected above has already sent a callback with fromUser false; this second one
            // marks the change as coming from the user.
            mOnSelectChangedListener.onSelectChanged(this, true, isSelected());
        }
    }

    public void setOnSelectChangedListener(OnSelectChangedListener mOnSelectChangedListener) {
        this.mOnSelectChangedListener = mOnSelectChangedListener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Code calls and user clicks both reach this, and the listener is called even when the
        // state did not change.
        if (mOnSelectChangedListener != null) {
            mOnSelectChangedListener.onSelectChanged(this, false, isSelected());
        }
    }
}
