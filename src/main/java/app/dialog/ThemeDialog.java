/*
 * Lists the available themes vertically and switches the app's theme when a row is tapped. The
 * theme list is fetched on a background thread through AsyncRunner, then handed to the adapter on
 * the UI thread, which scrolls to the current theme. The dialog registers with AudioController
 * while its view exists. Of the playback callbacks, only onThemeChanged does anything: it rebinds
 * every row so the highlight follows the current theme.
 */
package app.dialog;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDialog2;
import base.PlaybackListener;
import app.core.AudioController;
import image.AlbumArtLoader;
import app.skin.SkinManager;
import theme.ThemeColors;
import data.AsyncRunner;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.util.ScreenUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.util.List;

import mp3player.theme.music.player.R;

/**
 * 主题列表对话框
 */
public class ThemeDialog extends BaseDialog2 implements PlaybackListener {
    private ThemeAdapter adapter;
    private LinearLayoutManager layoutManager;

    public static ThemeDialog newInstance(boolean scrollSelected) {

        Bundle args = new Bundle();
        args.putBoolean("isFirstOpen", scrollSelected);
        ThemeDialog fragment = new ThemeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onEvent(Object musics) {

    }

    @Override
    protected Drawable createBackground() {
        // Transparent window background, so only the layout's own drawing shows.
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // A fixed share of screen width in either orientation: a 1080 px wide screen gives 810 px.
        return (int) (ScreenUtil.getScreenWidth(activity) * 0.75f);
    }

    @Override
    public void onThemeChanged(ThemeColors themeColors) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMusicChanged(Music music) {

    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {

    }

    @Override
    public void onPlayModeChanged() {

    }

    @Override
    public void onQueueChanged() {

    }

    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_theme, null);
        contentView.findViewById(R.id.dialog_theme_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is stored here because onThemeChanged and the background callback both read
        // it later.
        recyclerView.setAdapter(adapter = new ThemeAdapter(getLayoutInflater()));
        AsyncRunner.execute(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread; the finished list is only handed to the adapter on the
                // UI thread.
                final List themeList = ((ThemeManager) SkinManager.getInstance().getThemeManager()).getThemeList();
                ((BaseActivity) activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(themeList);
                        // Scrolls so the current theme's row is at the top. findSelectedPosition
                        // reads items, so setItems must come first.
                        layoutManager.scrollToPositionWithOffset(adapter.findSelectedPosition(), 0);
                    }
                });
            }
        });
        AudioController.getInstance().addListener(this);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Paired with addListener in onCreateView.
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    private static class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

        private final LayoutInflater inflater;
        private List items;

        public ThemeAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        /**
         * Uses indexOf, so the match relies on Theme equality with the current theme; the result
         * is -1 when the theme is absent.
         */
        public int findSelectedPosition() {
            Theme currentTheme = (Theme) SkinManager.getInstance().getCurrentTheme();
            return items.indexOf(currentTheme);
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            // The skin is applied before bind, so the name colour that bind sets is the one that
            // stays.
            SkinManager.getInstance().applyTheme(holder.itemView);
            holder.bind((Theme) items.get(position));
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThemeViewHolder(inflater.inflate(R.layout.dialog_theme_item, parent, false));
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Zero until the background load delivers the list, so the list shows no rows before
            // then.
            return items == null ? 0 : items.size();
        }

        private static class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView albumView;
            TextView nameView;
            Theme theme;

            ThemeViewHolder(View itemView) {
                super(itemView);
                albumView = itemView.findViewById(R.id.dialog_theme_item_album);
                nameView = itemView.findViewById(R.id.dialog_theme_item_name);
                itemView.setOnClickListener(this);
            }

            public void bind(Theme theme) {
                this.theme = theme;
                albumView.setImageResource(theme.getHighlightValue());
                nameView.setText(theme.getStatusValue());
                ThemeColors currentTheme = SkinManager.getInstance().getCurrentTheme();
                // The current theme's row is selected and its name drawn in the accent colour;
                // every other name is white.
                if (theme.equals(currentTheme)) {
                    itemView.setSelected(true);
                    nameView.setTextColor(currentTheme.getAccentColor());
                } else {
                    itemView.setSelected(false);
                    nameView.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void onClick(View v) {
                // Tapping the current theme does nothing; any other theme is passed to
                // SkinManager.setTheme.
                if (!SkinManager.getInstance().getCurrentTheme().equals(theme))
                    SkinManager.getInstance().setTheme(theme);
            }
        }
    }
}
