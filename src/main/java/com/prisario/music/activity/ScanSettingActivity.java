/*
 * Lets the user pick folders to scan. A FolderNavigator walks directories built by
 * FolderItemFactory and reports each opened folder to onFolderChanged, which fills PathAdapter
 * with its children. The selection starts from the launching intent's selectPaths extra and
 * changes only when the user taps a row's SelectBox. The start button returns the selection as the
 * result, in insertion order. Each row's song count comes from music sets loaded off the main
 * thread in onMusicListChanged, and back restores saved navigator state before leaving.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import folder.FileNode;
import folder.FileNodeFactory;
import folder.FolderCallback;
import folder.FolderNavigator;
import folder.FolderNode;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SelectBox;

import app.settings2.MusicSetUtil;
import app.theme.ThemeViewStyler;

import image.AlbumArtLoader;
import image.ImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import mp3player.theme.music.player.R;

import theme.ThemeColors;
import app.theme.ThemeManager;

import util.ColorUtil;
import util.DensityUtil;
import util.ListUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import data.AsyncRunner;
import data.MusicDatabase;

public class ScanSettingActivity extends BaseActivity implements FolderCallback {

    /**
     * Starts this screen for a result; the chosen paths come back under the same selectPaths extra
     * with the given request code.
     */
    public static void launch(Activity activity, ArrayList paths, int requestCode) {
        Intent intent = new Intent(activity, ScanSettingActivity.class);
        intent.putExtra("selectPaths", paths);
        activity.startActivityForResult(intent, requestCode);
    }

    private Toolbar toolbar;
    private FolderNavigator scanner;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private PathAdapter adapter;
    /**
     * Replaced on the main thread by onMusicListChanged and read by countSongsInPath; each path in
     * it ends with a slash.
     */
    private final List musicSets = new ArrayList<MusicSet>();
    /**
     * LinkedHashSet drops duplicate paths and keeps the order in which they were first selected.
     */
    private final Set selectedPaths = new LinkedHashSet<String>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_setting;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // Seeds the selection from the intent; a missing intent or extra leaves the selection
        // empty.
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<String> paths = intent.getStringArrayListExtra("selectPaths");
            if (paths != null) {
                selectedPaths.addAll(paths);
            }
        }
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_specified_folder);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PathAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        findViewById(R.id.scan_setting_path_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Sends a copy of the selection, in selection order, and closes the screen.
                intent.putExtra("selectPaths", new ArrayList<String>(selectedPaths));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        scanner = new FolderNavigator(new FolderItemFactory());
        // Refuse to open folders without subfolders
        scanner.setOpenInterceptor((current, target) -> {
            // Returning true consumes the open and shows a toast instead, so the current folder
            // stays on screen.
            if (target.getChildCount() == 0) {
                ToastUtil.show(ScanSettingActivity.this, R.string.no_subfolders);
                return true;
            }
            return false;
        });
        // The activity and callback are set before start, so the navigator has them from its first
        // folder.
        scanner.setActivity(ScanSettingActivity.this);
        scanner.setCallback(ScanSettingActivity.this);
        scanner.start();

        // Counts load separately; rows bound before they arrive show zero songs.
        onMusicListChanged();
    }

    @Override
    public void onBackPressed() {
        // While the navigator holds saved state, back restores it instead of leaving the screen.
        if (scanner.hasSavedState()) {
            scanner.restoreState(layoutManager);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (scanner != null) {
            scanner.release();
        }
        super.onDestroy();
    }

    @Override
    public void onThemeChanged(ThemeColors theme) {
        super.onThemeChanged(theme);
        ThemeManager.getInstance().applyTheme(recyclerView, ThemeViewStyler.instance, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(theme.getSecondaryTextColor());
        }
    }

    @Override
    public void onFolderChanged(FolderNode root, boolean flow) {
        // The root shows the screen title with no subtitle, while other folders show their name
        // and full path. When flow is set, the saved scroll state is restored after the items are
        // replaced.
        if (root.isRoot()) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(root.getName());
            toolbar.setSubtitle(root.getPath());
        }
        adapter.setItems(root.getChildren());
        if (flow) {
            scanner.restoreState(layoutManager);
        }
    }

    @Override
    public void onMusicListChanged() {
        // Loads music sets and fixes their paths on a worker thread, then swaps them into
        // musicSets on the UI thread, so binding never reads a half-filled list.
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MusicSet> sets = MusicDatabase.getInstance().getMusicSets(-6);
                // Folder paths are compared by prefix, so they must end with a separator
                for (MusicSet set : sets) {
                    if (null != set.getPath() && !set.getPath().endsWith("/")) {
                        set.setPath(set.getPath() + "/");
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != sets) {
                            musicSets.clear();
                            musicSets.addAll(sets);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        });
    }

    /**
     * Shows the current folder's children; each setItems call replaces the whole list and redraws
     * every row.
     */
    private class PathAdapter extends RecyclerView.Adapter {

        private List items;
        private LayoutInflater inflater;

        PathAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(items);
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThemeManager.getInstance().applyTheme(holder.itemView);
            ((PathViewHolder) holder).bindItem((FileNode) items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PathViewHolder(inflater.inflate(R.layout.activity_scan_setting_list_item, parent, false));
        }
    }

    private class PathViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SelectBox.OnSelectChangedListener {

        private ImageView image;
        private SelectBox checkBox;
        private TextView titleView;
        private TextView extraView;
        private FileNode item;

        PathViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.scan_setting_item_checkbox);
            image = itemView.findViewById(R.id.scan_setting_item_image);
            titleView = itemView.findViewById(R.id.scan_setting_item_title);
            extraView = itemView.findViewById(R.id.scan_setting_item_extra);
            checkBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Adds up songs of every set whose path lies in path, including nested folders. For
         * example, /a/ with 3 songs and /a/b/ with 2 gives 5 for "/a". This scans all sets on
         * every bind.
         */
        private int countSongsInPath(String path) {
            int result = 0;
            // Appending a slash keeps "/ab" from matching "/a": with prefix "/a/", only sets under
            // "/a/" are counted.
            String prefix = path.endsWith("/") ? path : path + "/";
            for (MusicSet set : (List<MusicSet>) musicSets) {
                if (null != set.getPath() && set.getPath().startsWith(prefix)) {
                    result += set.getMusicCount();
                }
            }
            return result;
        }

        /**
         * Folders get art from their cover album id when it is nonzero, or a plain folder image
         * otherwise. The check state and song count are read again from selectedPaths and
         * musicSets on every bind, so recycled rows show current values.
         */
        public void bindItem(FileNode item) {
            this.item = item;
            if (item.isFolder()) {
                FolderNode folder = (FolderNode) item;
                if (folder.getCoverId() != 0) {
                    MusicSet set = new MusicSet(-6);
                    set.setAlbumId(folder.getCoverId());
                    AlbumArtLoader.loadSetArt(image, set, ImageOptions.forFolder(folder.getPath()), true);
                } else {
                    AlbumArtLoader.loadImage(image, ImageOptions.forFolder(folder.getPath()));
                }
            }
            checkBox.setSelected(selectedPaths.contains(item.getPath()));
            titleView.setText(item.getName());
            extraView.setText(MusicSetUtil.getSongCountText(countSongsInPath(item.getPath())));
        }

        @Override
        public void onSelectChanged(SelectBox view, boolean fromUser, boolean selected) {
            // Only the user's changes change the set, and selected decides whether the path is
            // added or removed.
            if (fromUser) {
                if (selected) {
                    selectedPaths.add(item.getPath());
                } else {
                    selectedPaths.remove(item.getPath());
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Only folders open; saving the layout state first lets back restore this level's
            // scroll position.
            if (item.isFolder()) {
                scanner.saveState(layoutManager);
                scanner.open((FolderNode) item, false);
            }
        }
    }

    private static final class FolderItemFactory extends FileNodeFactory {

        @Override
        public FileNode createNode(FolderNode parent, File folder) {
            // Plain files and hidden directories yield null instead of a node, so only visible
            // directories are listed.
            if (folder.isDirectory() && !folder.isHidden()) {
                FileNode item = new FolderNode(parent);
                item.setName(folder.getName());
                item.setPath(folder.getAbsolutePath());
                return item;
            }
            return null;
        }
    }

    @Override
    public boolean applyThemeToView(ThemeColors themeColors, Object o, View view) {
        // The view tagged scanButton gets a stroke drawable built from 100 dp and 1.5 dp sizes
        // with the accent and pressed colors, plus accent text. Returning true skips the default
        // theming for it.
        if ("scanButton".equals(o)) {
            ViewUtil.setBackground(view, ColorUtil.createStrokeDrawable(DensityUtil.dp2px(view.getContext(), 100.0F), DensityUtil.dp2px(view.getContext(), 1.5F), themeColors.getAccentColor(), themeColors.getPressedColor()));
            ((TextView) view).setTextColor(themeColors.getAccentColor());
            return true;
        }
        return super.applyThemeToView(themeColors, o, view);
    }
}
