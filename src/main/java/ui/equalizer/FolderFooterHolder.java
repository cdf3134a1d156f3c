/*
 * RecyclerView footer row that offers a shortcut to the music scan screen. bind hands the row to
 * ThemeManager with this holder as listener. applyTheme then colours each tagged part, picking
 * fixed colours by whether the theme is light. A tap on the scan button opens ScanMusicActivity.
 */
package ui.equalizer;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ScanMusicActivity;

import theme.ThemeColors;
import theme.ThemeListener;
import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import util.ColorUtil;
import util.DensityUtil;

public class FolderFooterHolder extends RecyclerView.ViewHolder implements ThemeListener, View.OnClickListener {
    public FolderFooterHolder(View itemView) {
        super(itemView);
        // Only the scan button listens for clicks; the rest of the row does nothing on tap.
        itemView.findViewById(R.id.folder_footer_scan).setOnClickListener(this);
    }

    public void bind(ThemeColors colors) {
        ThemeManager.getInstance().applyTheme(itemView, colors, this);
    }

    /**
     * Returns true for the four flags it styles and false for any other, leaving those to other
     * handling.
     */
    @Override
    public boolean applyTheme(ThemeColors colors, Object flag, View view) {
        if ("folderFootDes".equals(flag)) {
            ((TextView) view).setTextColor(colors.isLightTheme() ? 0x66000000 : 0x80ffffff);
            return true;
        }
        if ("folderFootScanBg".equals(flag)) {
            // The background is a stroked shape with a 100dp corner radius; its fill and stroke
            // colours change with the theme.
            view.setBackground(ColorUtil.createStrokedRoundDrawable(colors.isLightTheme() ? 0x0D000000 : 0x1affffff, colors.isLightTheme() ?0x0D000000:0x26ffffff, DensityUtil.dp2px(view.getContext(), 100.0f)));
            return true;
        }
        if ("folderFootScanIcon".equals(flag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(colors.getTextColor()));
            return true;
        }
        if ("folderFootScanText".equals(flag)) {
            ((TextView) view).setTextColor(colors.getTextColor());
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The view's context is cast to Activity, so the row must be inflated with an Activity
        // context.
        ScanMusicActivity.start((Activity) v.getContext(), true);
    }
}
