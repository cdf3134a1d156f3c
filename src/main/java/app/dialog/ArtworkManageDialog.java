/*
 * Lets the user choose where the artwork for a song or a music set comes from (web search,
 * gallery, reset, or the song's existing album artwork) and writes the choice through. The request
 * arrives as a Parcelable argument. It is also kept in ArgumentStore before another screen is
 * launched, so handleActivityResult can recover it when the result returns to the host activity.
 * That method chains gallery pick (10) into a square crop (11), and takes crop or search results
 * (11, 12) into applyArtwork. applyArtwork either dispatches an ArtworkUpdateTask for
 * non-immediate requests or runs updateArtworkData off the main thread. That method updates the
 * database and AudioController, then deletes the old artwork file once nothing refers to it. For
 * single-song requests the album-artwork option is revealed only after an async lookup finds a
 * path.
 */
package app.dialog;

import app.core.AudioController;
import app.core.MusicSupport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import event.ArtworkUpdateTask;

import com.prisario.crop.ImageCrop;
import com.prisario.music.activity.ActivityArtworkSearch;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;

import app.base.BaseDialog;

import java.io.File;
import java.util.ArrayList;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import util.ArgumentStore;
import util.ColorUtil;
import util.ColorUtil2;
import util.EffectUtils;
import util.FileUtils;
import util.Logger;
import util.ViewUtil;

import data.AsyncRunner;
import data.MusicDatabase;

import ui.image.MusicImageLoader;

import executor.BackgroundExecutor;

public class ArtworkManageDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Read from the arguments in createContentView and dereferenced there without a check, so the
     * dialog needs a request in its arguments.
     */
    private ArtworkRequest artworkRequest;
    private ImageView applyAllCheckbox;
    private View albumArtworkView;
    /**
     * Set by onDataLoaded from the album lookup; while it is null the album-artwork row stays
     * hidden and has no click listener.
     */
    private String artworkPath;

    public static ArtworkManageDialog newInstance(ArtworkRequest artworkRequest) {
        ArtworkManageDialog dialog = new ArtworkManageDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_ARTWORK_REQUEST", artworkRequest);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The host activity must forward its onActivityResult here. Code 10 is the gallery pick, which
     * is sent on to the cropper. Codes 11 and 12 carry a finished image that is applied. Any other
     * code, a non-OK result or a null intent is ignored.
     */
    public static void handleActivityResult(final Activity context, int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                context.runOnUiThread(() -> {
                    int artworkSize = EffectUtils.getArtworkSize(context);
                    ImageCrop.Options options = new ImageCrop.Options();
                    options.setToolbarColor(EffectUtils.getToolbarColor(context));
                    Uri cacheUri = Uri.fromFile(MusicImageLoader.createCacheFile(false));
                    // The picked image is cropped to a 1:1 ratio, capped at the artwork size on
                    // both sides, and written to a new cache file. The crop is started with code
                    // 11 so its result comes back through this method.
                    ImageCrop.of(data.getData(), cacheUri)
                            .withAspectRatio(1f, 1f).withMaxResultSize(artworkSize, artworkSize).withOptions(options).start(context, 11);
                });
            }
        } else if (requestCode == 11 || requestCode == 12) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Codes 11 and 12 both read the output Uri through ImageCrop.getOutput; a null Uri
                // means nothing is applied.
                Uri cacheUri = ImageCrop.getOutput(data);
                if (cacheUri != null) {
                    // This picks up the request that onClick stored before it left the dialog;
                    // applyArtwork returns quietly if none is found.
                    ArtworkRequest request = (ArtworkRequest) ArgumentStore.get("KEY_ARTWORK_REQUEST", true);
                    applyArtwork(request, cacheUri.getPath());
                    // For code 12 the activity that received the result is finished after the
                    // artwork is applied.
                    if (requestCode == 12)
                        context.finish();
                }
            }
        }
    }

    /**
     * A null request is ignored. A non-immediate request is handed to AudioController as an
     * ArtworkUpdateTask event, and an immediate one is written directly. A null artworkPath, as
     * sent by the reset option, clears the artwork.
     */
    public static void applyArtwork(ArtworkRequest artworkRequest, String artworkPath) {
        if (artworkRequest == null)
            return;
        if (!artworkRequest.isImmediate()) {
            AudioController.getInstance().dispatchEvent(new ArtworkUpdateTask(artworkRequest, artworkPath));
            return;
        }
        // The update runs inline when already off the main thread; otherwise it goes to
        // AsyncRunner so the database writes do not run on the UI thread.
        if (!BackgroundExecutor.isMainThread()) {
            updateArtworkData(artworkRequest, artworkPath);
        } else {
            AsyncRunner.execute(() -> updateArtworkData(artworkRequest, artworkPath));
        }
    }

    /**
     * A song request updates its database row and then the player's copy by song id. A set request
     * updates the set. With apply-all it also updates every song in the set in the player; without
     * it, the player is only told that its queue changed.
     */
    private static void updateArtworkData(ArtworkRequest artworkRequest, String artworkPath) {
        if (Logger.enabled)
            Log.e("DialogManageArtwork", "updateAlbumData :" + artworkPath);
        // The old path is read before any update, so the replaced file can be found afterwards.
        String oldArtworkPath = artworkRequest.getOldPath();
        if (artworkRequest.isMusic()) {
            MusicArtworkRequest musicArtworkRequest = (MusicArtworkRequest) artworkRequest;
            Music music = musicArtworkRequest.getMusic();
            MusicDatabase.getInstance().updateMusicArtwork(music, artworkPath);
            AudioController.getInstance().updateMusicAlbum(music.getId(), artworkPath);
        } else if (artworkRequest.isMusicSet()) {
            MusicSetArtworkRequest musicSetArtworkRequest = (MusicSetArtworkRequest) artworkRequest;
            MusicSet musicSet = musicSetArtworkRequest.getMusicSet();
            MusicDatabase.getInstance().updateMusicSetArtwork(musicSet, artworkPath, musicSetArtworkRequest.isApplyAll());
            if (musicSetArtworkRequest.isApplyAll()) {
                ArrayList<Music> musics = MusicDatabase.getInstance().getMusicsInSet(musicSet);
                AudioController.getInstance().updateMusicSetAlbum(musics, artworkPath);
            } else {
                AudioController.getInstance().notifyQueueChanged();
            }
        }
        // The old file is deleted only when no database entry still uses that path. For example,
        // artwork shared by two songs of an album survives when just one of them is changed.
        if (oldArtworkPath != null && !MusicDatabase.getInstance().isArtworkUsed(oldArtworkPath)) {
            FileUtils.delete(new File(oldArtworkPath));
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            artworkRequest = getArguments().getParcelable("KEY_ARTWORK_REQUEST");
        }
        View view = inflater.inflate(R.layout.dialog_manager_artwork, null);
        view.findViewById(R.id.album_from_net).setOnClickListener(this);
        view.findViewById(R.id.album_from_gallery).setOnClickListener(this);
        view.findViewById(R.id.album_from_reset).setOnClickListener(this);
        albumArtworkView = view.findViewById(R.id.album_from_album_artwork);
        applyAllCheckbox = view.findViewById(R.id.apply_all_checkbox);

        // Song requests look up the album artwork in the background through loadAsync. Set
        // requests may instead show the apply-all row.
        if (artworkRequest.isMusic()) {
            loadAsync("LOAD_ALBUM_ARTWORK");
        } else if (artworkRequest.isMusicSet()) {
            MusicSetArtworkRequest artworkRequest = (MusicSetArtworkRequest) this.artworkRequest;
            if (artworkRequest.canApplyAll()) {
                View applyAllView = view.findViewById(R.id.album_apply_all);
                applyAllView.setVisibility(View.VISIBLE);
                applyAllView.setOnClickListener(this);
                TextView textView = view.findViewById(R.id.album_apply_all_type);
                int id = artworkRequest.getMusicSet().getId();
                // The set id picks the apply-all label: -5 uses the album text, -4 the artist text
                // and -8 the genre text. Any other id keeps the layout's text.
                if (id == -5) {
                    textView.setText(R.string.album_apply_all_album);
                } else if (id == -4) {
                    textView.setText(R.string.album_apply_all_artist);
                } else if (id == -8) {
                    textView.setText(R.string.album_apply_all_genre);
                }
            }
        }
        return view;
    }

    @Override
    public boolean applyTheme(ThemeColors themeColors, Object tag, View view) {
        if ("dialogSelectBox".equals(tag)) {
            // The checkbox tint is a selector between the background colour at half alpha (128 of
            // 255) and the accent colour.
            int selectColor = ColorUtils.setAlphaComponent(themeColors.getBackgroundColor(), 128);
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createSelectedColorList(selectColor, themeColors.getAccentColor()));
            return true;
        }
        // Only a clickable title gets its ripple colour changed here; it still falls through to
        // the base theming below.
        if ("dialogTitle".equals(tag) && view.isClickable()) {
            int rippleColor = ColorUtil.withAlpha(0, themeColors.getTitleColor());
            ViewUtil.setRippleColor(view, rippleColor);
        }
        return super.applyTheme(themeColors, tag, view);
    }

    @Override
    public void onClick(View v) {
        // The apply-all row toggles the checkbox and copies the same flag onto the set request,
        // and the dialog stays open.
        if (v.getId() == R.id.album_apply_all) {
            boolean selected = !applyAllCheckbox.isSelected();
            applyAllCheckbox.setSelected(selected);
            if (artworkRequest.isMusicSet()) {
                ((MusicSetArtworkRequest) artworkRequest).setApplyAll(selected);
            }
            return;
        }
        // Every other option closes the dialog before acting.
        dismiss();
        if (v.getId() == R.id.album_from_reset) {
            // Passing a null path makes updateArtworkData clear the artwork.
            applyArtwork(artworkRequest, null);
        } else if (v.getId() == R.id.album_from_album_artwork) {
            applyArtwork(artworkRequest, artworkPath);
        } else {
            // The request is stored before leaving the dialog, because the dialog's own field is
            // not available when the search or gallery result returns to handleActivityResult.
            ArgumentStore.put("KEY_ARTWORK_REQUEST", artworkRequest);
            if (v.getId() == R.id.album_from_net) {
                // The search uses the request's keyword with code 12; the gallery picker uses code
                // 10, which later leads to the crop step.
                ActivityArtworkSearch.start(activity, artworkRequest.getKeyword(), 12);
            } else if (v.getId() == R.id.album_from_gallery) {
                MusicSupport.pickImage(activity, 10);
            }
        }
    }

    @Override
    protected Object loadData(Object tag) {
        // This runs in the background for the tag posted by createContentView and searches for
        // artwork by the song's album name. The result may be a path or null.
        if ("LOAD_ALBUM_ARTWORK".equals(tag)) {
            MusicArtworkRequest artworkRequest = (MusicArtworkRequest) this.artworkRequest;
            return MusicDatabase.getInstance().findAlbumArtwork(-5, artworkRequest.getMusic().getAlbum());
        }
        return super.loadData(tag);
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        // A non-null path reveals the album-artwork row and makes it clickable; null leaves it
        // hidden.
        super.onDataLoaded(tag, data);
        if ("LOAD_ALBUM_ARTWORK".equals(tag)) {
            this.artworkPath = (String) data;
            if (this.artworkPath != null) {
                albumArtworkView.setVisibility(View.VISIBLE);
                albumArtworkView.setOnClickListener(this);
            }
        }
    }
}
