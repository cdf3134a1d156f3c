/*
 * Shows a grid of attachment image URIs followed by a trailing add tile. setUris copies the
 * caller's list, appends the shared EMPTY_URI marker while there are fewer than five entries, and
 * hands the list to the base adapter. Each holder then shows either the image with a remove
 * button, or only the add button. Both buttons use the holder itself as their click listener.
 */
package adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import theme.ThemeColors;
import app.theme.ThemeManager;

import util.ColorUtil;
import util.DensityUtil;

import ui.image.MusicImageLoader;

public class AttachmentAdapter extends BaseMusicAdapter {

    // Placeholder item that shows the add button
    public static final Uri EMPTY_URI = Uri.EMPTY;
    /**
     * Refilled in place on each setUris call, so the same list object is passed to setItems every
     * time.
     */
    private final List uris = new ArrayList();

    public AttachmentAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttachmentViewHolder(this, inflater.inflate(R.layout.activity_feedback_attachment_item, parent, false));
    }

    public void setUris(List list) {
        uris.clear();
        if (list != null) {
            uris.addAll(list);
        }
        // The add tile is appended only while there are fewer than five real items. For example,
        // four URIs give five entries including the add tile, while five URIs give five entries
        // and no add tile.
        if (uris.size() < 5) {
            uris.add(EMPTY_URI);
        }
        super.setItems(uris);
    }

    public static class AttachmentViewHolder extends BaseMusicAdapter.BaseMusicHolder {

        private final ImageView image, addButton;
        private final View removeButton;

        public AttachmentViewHolder(BaseMusicAdapter adapter, View view) {
            super(adapter, view);
            image = view.findViewById(R.id.item_image);
            removeButton = view.findViewById(R.id.item_remove);
            addButton = view.findViewById(R.id.item_add);
            // Drops any row click listener so that only the add and remove buttons react to taps.
            view.setOnClickListener(null);
            removeButton.setOnClickListener(this);
            addButton.setOnClickListener(this);
            int radius = DensityUtil.dp2px(view.getContext(), 6);
            ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
            // Light themes get a faint dark fill and border, and dark themes a faint white fill
            // and border, both with 6dp corners.
            addButton.setBackground(ColorUtil.createRoundDrawable(colors.isLightTheme() ? 0x0d000000 : 0x1affffff, colors.isLightTheme() ? 0x26000000 : 0x33ffffff, radius));
            ImageViewCompat.setImageTintList(addButton, ColorStateList.valueOf(colors.isLightTheme() ? 0x40000000 : 0xffffffff));
        }

        @Override
        public void bind(Object item) {
            bindUri((Uri) item);
        }

        @Override
        public void clear() {

        }

        public void bindUri(Uri uri) {
            // Compared by reference, so the marker that setUris appends selects the add-button
            // layout.
            if (uri == EMPTY_URI) {
                image.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            } else {
                Context context = image.getContext();
                // The Glide load is skipped when the hosting activity is destroyed, but visibility
                // is still switched to the image layout.
                if (!MusicImageLoader.isActivityDestroyed(context)) {
                    Glide.with(context).load(uri).into(image);
                }
                image.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            }
        }
    }
}
