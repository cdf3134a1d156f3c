/*
 * Shows an empty-state view in place of a RecyclerView and a loading spinner next to it. The empty
 * view is inflated from a ViewStub on the first showEmpty call, using the text, image, button and
 * theme values stored beforehand. Its layout stays invisible until this object, registered as its
 * size listener, works out a top margin that places it a little above the centre of its parent.
 * showEmpty and showRecycler switch visibility between the two views in a posted runnable.
 * setProgressVisible shows the spinner only after a one-second delay.
 */
package ui.equalizer;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.configuration.ConfigurationLinearLayout;

import mp3player.theme.music.player.R;

import util.Logger;
import util.DensityUtil;
import util.ColorUtil;
import util.ViewUtil;

import theme.ThemeColors;
import app.theme.ThemeManager;

import listener.ViewSizeListener;

public class EmptyViewHelper implements ViewSizeListener {
    /**
     * Posted with a delay by setProgressVisible, so a load that ends within a second never shows
     * the spinner; the null check covers the spinner having been hidden and its field cleared
     * while this was pending.
     */
    private final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };
    private RecyclerView recyclerView;
    private ViewStub viewStub;
    private View emptyView;
    private ConfigurationLinearLayout emptyLayout;
    private ThemeColors theme;

    private String buttonText;
    private String emptyText;
    private View.OnClickListener buttonClickListener;
    private int emptyImageRes;
    private boolean showButton;
    private boolean showExtraText;
    private ProgressBar progressBar;
    /**
     * Added to the fixed 80dp offset when the empty layout is centred; nothing shown here assigns
     * it, so it stays 0.
     */
    private int topOffset;

    /**
     * Looks for the spinner in the RecyclerView's parent, so the spinner is only found if it is a
     * sibling or descendant there. Its indeterminate drawable is tinted white with SRC_ATOP.
     */
    public EmptyViewHelper(RecyclerView recyclerView, ViewStub viewStub) {
        this.recyclerView = recyclerView;
        this.viewStub = viewStub;
        View view = (View) recyclerView.getParent();
        if (view != null) {
            progressBar = view.findViewById(R.id.loading_progress_bar);
            if (null != progressBar) {
                Drawable mDrawable = progressBar.getIndeterminateDrawable();
                if (mDrawable != null) {
                    DrawableCompat.setTintMode(mDrawable, PorterDuff.Mode.SRC_ATOP);
                    DrawableCompat.setTintList(mDrawable, ColorStateList.valueOf(Color.WHITE));
                }
            }
        }
    }

    @Override
    public void onViewSizeChanged(View view, int width, int height) {
        if (Logger.enabled) {
            Log.i("RecyclerEmptyModel", "onViewSizeChanged width:" + width + " height:" + height);
        }
        // A zero width or height comes from a view not yet laid out, and placing the layout then
        // would use a parent height of 0.
        if (width > 0 && height > 0) {
            // Posted so the heights read below come from the finished layout pass rather than the
            // one that triggered this callback.
            view.post(() -> {
                if (emptyLayout != null && emptyLayout.getParent() != null) {
                    int viewHeight = ((View) emptyLayout.getParent()).getHeight();
                    int emptyHeight = emptyLayout.getHeight();
                    int offset = DensityUtil.dp2px(emptyLayout.getContext(), 80) + topOffset;
                    // Centres the layout in the parent height left after the offset, clamped at 0
                    // for tall content. Example: parent 1000px, 80dp = 160px at density 2,
                    // topOffset 0, layout 400px gives (1000 - 160 - 400) / 2 = 220px top margin.
                    int top = Math.max(0, (viewHeight - offset - emptyHeight) / 2);
                    if (viewHeight > 0 && offset > 0) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) emptyLayout.getLayoutParams();
                        params.topMargin = top;
                        // Replaces the gravity under a FrameLayout parent so the margin counts
                        // from the top instead of being applied around some other alignment.
                        if (params instanceof FrameLayout.LayoutParams) {
                            ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        }
                        emptyLayout.setLayoutParams(params);
                        // The layout was set INVISIBLE when inflated, so it appears only once it
                        // is positioned and does not jump on screen.
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public void showRecycler() {
        // Before the first showEmpty nothing has been inflated, and the RecyclerView's visibility
        // is left unchanged.
        if (emptyView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void applyTheme(ThemeColors theme) {
        // Stored even when nothing is inflated yet, so showEmpty can apply it after inflation
        // instead of the current ThemeManager theme.
        this.theme = theme;
        if (emptyView != null) {
            // The callback styles only the two views keyed "emptyButton" and "empty_image",
            // returning true for them and false for any other key. The button gets the accent
            // colour for its text and icons, and a rounded stroke background whose colour depends
            // on whether the theme is light.
            ThemeManager.getInstance().applyTheme(emptyView, theme, (themeColors, s, view) -> {
                if ("emptyButton".equals(s)) {
                    TextView button = (TextView) view;
                    button.setTextColor(themeColors.getAccentColor());
                    TextViewCompat.setCompoundDrawableTintList(button, ColorStateList.valueOf(themeColors.getAccentColor()));
                    ViewUtil.setBackground(view, ColorUtil.createStrokeDrawable
                            (DensityUtil.dp2px(view.getContext(), 100), DensityUtil.dp2px(view.getContext(), 1), themeColors.isLightTheme() ? 0x1a000000 : 0x33ffffff, themeColors.getPressedColor()));
                    return true;
                }
                if ("empty_image".equals(s)) {
                    ImageView imageView = (ImageView) view;
                    ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(themeColors.isLightTheme() ? 0x33000000 : 0x80ffffff));
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * Read only while the stub is first inflated in showEmpty, like the button text and the show
     * flags, so it has to be set before that first call.
     */
    public void setButtonClickListener(View.OnClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public void setButtonText(String text) {
        this.buttonText = text;
    }

    public void setEmptyImage(int resId) {
        this.emptyImageRes = resId;
        if (emptyView != null) {
            ImageView imageView = emptyView.findViewById(R.id.empty_image);
            // A resource id of 0 clears the image instead of loading a resource.
            if (this.emptyImageRes != 0) {
                imageView.setImageResource(this.emptyImageRes);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }

    public void setEmptyText(String text) {
        this.emptyText = text;
        if (emptyView != null) {
            TextView view = emptyView.findViewById(R.id.empty_text);
            view.setText(this.emptyText);
        }
    }

    public void setEmptyVisible(boolean visible) {
        if (visible) {
            showEmpty();
        } else {
            showRecycler();
        }
    }

    /**
     * Any pending delayed show is cancelled first, so repeated calls never stack runnables. Hiding
     * also clears the field, so every later call, including a request to show, does nothing.
     */
    public void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.removeCallbacks(showProgressRunnable);
            if (visible) {
                progressBar.postDelayed(showProgressRunnable, 1000);
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar = null;
            }
        }
    }


    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    public void setShowExtraText(boolean showExtraText) {
        this.showExtraText = showExtraText;
    }

    public void showEmpty() {
        // Inflates only once; later calls skip straight to the visibility switch, and changes to
        // the button text, listener or show flags made after this point are not applied.
        if (emptyView == null) {
            emptyView = viewStub.inflate();
            emptyLayout = emptyView.findViewById(R.id.empty_linear_layout);
            emptyLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setOnViewSizeChangeListener(this);
            TextView button = emptyView.findViewById(R.id.empty_button);
            if (showButton) {
                if (buttonText != null) {
                    button.setText(buttonText);
                }
                button.setVisibility(View.VISIBLE);
                if (buttonClickListener != null) {
                    button.setOnClickListener(buttonClickListener);
                }
            } else {
                button.setVisibility(View.GONE);
            }
            emptyView.findViewById(R.id.empty_text_extra).setVisibility(showExtraText ? View.VISIBLE : View.GONE);
            if (emptyText != null) {
                TextView textView = emptyView.findViewById(R.id.empty_text);
                textView.setText(emptyText);
            }
            if (emptyImageRes != 0) {
                ImageView imageView = emptyView.findViewById(R.id.empty_image);
                imageView.setImageResource(emptyImageRes);
            }
            if (theme == null) {
                applyTheme(ThemeManager.getInstance().getCurrentTheme());
            } else {
                applyTheme(theme);
            }
        }
        // Posted to the RecyclerView's queue, like showRecycler, so a show and a hide called in
        // sequence take effect in the order they were called.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }
}
