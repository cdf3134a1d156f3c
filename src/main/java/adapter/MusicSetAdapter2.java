/*
 * Abstract adapter for picking music sets with a checkbox per row, shown either as a list or as a
 * grid. Row taps add or remove the set in a selection collection owned by the caller and then ask
 * the activity to refresh its selection title. Subclasses supply the holder through
 * createViewHolder and fill images or other extras in bindExtra. Before each bind, the row's
 * tagged views are themed with this adapter as the listener, and applyTheme builds the checkbox
 * image for the "selectBox2" tag.
 */
package adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.Collection;
import java.util.List;

import app.settings2.MusicSetUtil;
import app.settings2.TextAlignUtils;
import mp3player.theme.music.player.R;
import theme.ThemeColors;
import theme.ThemeColorUtil;
import theme.ThemeListener;
import app.theme.ThemeManager;
import util.ColorUtil2;
import util.ListUtils;
import util.ViewUtil;

public abstract class MusicSetAdapter2 extends BaseRecyclerAdapter implements ThemeListener {


    protected final LayoutInflater inflater;
    protected final ActivityMusicSetEdit activity;
    /**
     * The caller's collection, changed in place by row clicks.
     */
    protected final Collection selectedSets;
    protected final List musicSets;
    protected final RecyclerView recyclerView;

    protected boolean checkable;
    /**
     * Chooses the view type and layout; changing it does not redraw on its own.
     */
    public boolean gridMode;

    public MusicSetAdapter2(ActivityMusicSetEdit activity, RecyclerView recyclerView, List musicSets, Collection selectedSets) {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.musicSets = musicSets;
        this.selectedSets = selectedSets;
    }


    @Override
    public boolean applyTheme(ThemeColors col, Object id, View view) {
        if ("selectBox2".equals(id)) {
            if (view instanceof ImageView) {
                Drawable uncheckedBg = activity.getResources().getDrawable(R.drawable.vector_multi_select_unselected_bg);
                Drawable uncheckedFg = activity.getResources().getDrawable(R.drawable.vector_multi_select_unselected);
                // The unchecked look layers the icon over a background tinted black at 0x33 alpha,
                // with the icon colored for a light or dark theme.
                int uncheckedBgColor = 0x33000000;
                int uncheckedFgColor = ThemeColorUtil.getIconColor(col.isLightTheme());
                DrawableCompat.setTintList(uncheckedBg, ColorStateList.valueOf(uncheckedBgColor));
                DrawableCompat.setTintList(uncheckedFg, ColorStateList.valueOf(uncheckedFgColor));
                Drawable uncheckedDrawable = new LayerDrawable(new Drawable[]{uncheckedBg, uncheckedFg});
                Drawable checkedDrawable = activity.getResources().getDrawable(R.drawable.vector_multi_select_selected);
                int checkedColor = col.getAccentColor();
                DrawableCompat.setTintList(checkedDrawable, ColorStateList.valueOf(checkedColor));
                // State sets are matched in the order they were added, so the checked entry is
                // tried before the default one.
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(ColorUtil2.CHECKED_STATE, checkedDrawable);
                stateListDrawable.addState(ColorUtil2.STATE_DEFAULT, uncheckedDrawable);
                stateListDrawable.setState(ColorUtil2.STATE_DEFAULT);
                ((ImageView) view).setImageDrawable(stateListDrawable);
            }
            return true;
        }
        return false;
    }


    @Override
    public int getItemCount() {
        return ListUtils.size(musicSets);
    }

    @Override
    public long getItemId(int which) {
        // Uses the position as the id, so ids shift whenever the list order changes.
        return which;
    }

    @Override
    public int getItemViewType(int which) {
        // 2 means grid and 1 means list; onCreateViewHolder inflates the list layout only for 1.
        return gridMode ? 2 : 1;
    }

    public void bindViewHolder(SetHolder holder, int position) {
        // Tagged views are themed before binding, with this adapter receiving the applyTheme
        // callbacks.
        ThemeManager.getInstance().applyThemeTags(holder.itemView, this);
        holder.bind((MusicSet) musicSets.get(position), position);
    }

    @Override
    public SetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(inflater.inflate(viewType == 1 ? R.layout.activity_music_set_edit_item : R.layout.activity_music_set_edit_grid, parent, false));
    }

    protected abstract SetHolder createViewHolder(View view);

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((MusicSetAdapter2.SetHolder) viewHolder, i);
    }

    public abstract class SetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView checkBox;
        public TextView artistView;
        public TextView countView;
        public ImageView image;
        public TextView titleView;
        public MusicSet musicSet;

        public SetHolder(View view) {
            super(view);

            this.checkBox = view.findViewById(R.id.music_item_checkbox);
            // Not clickable, so taps fall through to the row listener, which toggles the checkbox
            // itself.
            this.checkBox.setClickable(false);
            this.image = view.findViewById(R.id.music_item_image);
            this.titleView = view.findViewById(R.id.music_item_title);
            this.artistView = view.findViewById(R.id.music_item_artist);
            TextAlignUtils.alignRtl(titleView, artistView);
            this.countView = view.findViewById(R.id.music_item_count);
            this.itemView.setOnClickListener(this);
        }

        public abstract void bindExtra(MusicSet set, int position);

        /**
         * bindExtra runs first and the count view starts hidden. For id -6 the title is the last
         * path segment of the name, the second line shows the full name and the count is shown;
         * for example, the name "/music/rock" gives the title "rock". Any other id shows the name
         * and the set title.
         */
        public void bind(MusicSet cur, int position) {
            MusicSet musicSet = (this.musicSet = cur);
            bindExtra(musicSet, position);
            if (countView != null) {
                ViewUtil.setVisible(this.countView, false);
            }

            if (this.musicSet.getId() == -6) {
                titleView.setText(new File(musicSet.getName()).getName());
                artistView.setText(this.musicSet.getName());
                if (this.countView != null) {
                    countView.setText(MusicSetUtil.getTrackCountText(musicSet.getMusicCount()));
                    countView.setVisibility(View.VISIBLE);
                }
            } else {
                titleView.setText(musicSet.getName());
                artistView.setText(MusicSetUtil.getSetTitle(cur));
            }


            // Sets with id -5 are cut in the middle, all others at the end.
            if (cur.getId() == -5)
                artistView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            else
                artistView.setEllipsize(TextUtils.TruncateAt.END);

            // Checked state comes from membership in the shared collection, so recycled rows show
            // the right state.
            checkBox.setSelected(selectedSets.contains(musicSet));
        }

        @Override
        public void onClick(View v) {
            // Toggles the checkbox and mirrors it into the shared collection without redrawing
            // other rows.
            checkBox.setSelected(!checkBox.isSelected());
            if (checkBox.isSelected()) {
                selectedSets.add(musicSet);
            } else {
                selectedSets.remove(musicSet);
            }
            activity.updateSelectionTitle();
        }

    }

}
