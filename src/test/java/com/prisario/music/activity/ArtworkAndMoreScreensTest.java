/*
 * Drives several screens under Robolectric on top of PlaybackTestBase's library and player: covers
 * from embedded tags, the gallery, a web page and the cover viewer, then drive mode, the duplicate
 * finder, feedback, the purchase pages and a search page. Outside sources are replaced locally: a
 * MediaMetadataRetriever shadow returns pictures from a static map, PNG files are drawn into the
 * cache directory, and a JDK HttpServer on loopback serves image bytes. Screens are built with
 * open(), which runs setup and idles. The activities they start are taken from the ShadowActivity
 * queue by nextStarted() and built in turn, and their results are fed back with receiveResult.
 * Native graphics mode gives decoded bitmaps real pixels, which colorOf can sample.
 */
package com.prisario.music.activity;

import static data.MediaStoreFixture.idle;
import static data.MediaStoreFixture.idleFor;
import static data.MediaStoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.web.SimpleWebView;
import com.prisario.crop.CropActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowWebView;

import com.bumptech.glide.request.Request;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import app.core.PlaybackTestBase;
import app.dialog.ArtworkManageDialog;
import app.settings2.MusicPreferences;
import app.settings2.BillingManager;
import billing.BillingClient;
import billing.PaidForTests;
import data.MusicDatabase;
import mp3player.theme.music.player.R;

/**
 * Issues 17 and 18 as the user meets them: covers (gallery, reset, save), drive mode, the
 * duplicate finder, feedback and the subscription screens. Nothing here reaches the network.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtworkAndMoreScreensTest extends PlaybackTestBase {

    /**
     * The device's tag reader: Robolectric's reads no pictures, so this one hands out those the test put in tracks.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class EmbeddedPictures extends ShadowMediaMetadataRetriever {
        /**
         * Pictures are keyed by the data source path, and the map is static so that a test can
         * fill it before the app creates any retriever.
         */
        static final Map<String, byte[]> PICTURES = new HashMap<>();
        private String path;

        @Implementation
        protected void setDataSource(String path) {
            // The path is recorded so that getEmbeddedPicture can look up the bytes for that
            // track.
            this.path = path;
        }

        @Implementation
        protected byte[] getEmbeddedPicture() {
            // Gives null for a path with no entry, as for a track without embedded art.
            return PICTURES.get(path);
        }
    }

    private File picture(int width, int height) throws Exception {
        return picture(width, height, Color.RED);
    }

    private File picture(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The name encodes size and colour, so different requests get different files and a
        // repeated request rewrites the same file.
        File file = new File(app.getCacheDir(), "picture_" + width + "x" + height + "_" + Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the centre pixel keeps exactly the requested colour.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Serves bytes at http://127.0.0.1:port/cover.png: pages' images come from this machine.
     */
    private HttpServer serve(byte[] body) throws Exception {
        // Port 0 lets the system choose a free port, and urlOf reads the chosen port back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cover.png", exchange -> {
            // The exact body length is sent as the content length before the bytes are written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private String urlOf(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png";
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    private Intent nextStarted(Activity activity) {
        // Each call takes the next entry off the shadow's queue, and it gives null once the queue
        // is empty, which lets waitFor poll it.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    private Music reload(Music music) {
        // Reads the tracks of the set built with -1 fresh from the database, so stored changes
        // show. Returns the track with the same id, or null when there is none.
        for (Music m : MusicDatabase.getInstance().getMusicsInSet(new com.prisario.music.entity.MusicSet(-1))) {
            if (m.getId() == music.getId()) return m;
        }
        return null;
    }

    /**
     * What the cover view shows once its load has ended.
     */
    private Drawable shown(ImageView view) throws Exception {
        // Waits until the view's Glide request tag is gone or is no longer running, so getDrawable
        // gives the final image and not a placeholder still loading.
        waitFor(() -> !(view.getTag(R.id.glide_custom_view_target_tag) instanceof Request)
                || !((Request) view.getTag(R.id.glide_custom_view_target_tag)).isRunning());
        return view.getDrawable();
    }

    private static int colorOf(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Samples the centre pixel, which for a one-colour picture is its colour.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private ImageView rowCover(Activity screen, String title) throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        // The assignment inside the lambda keeps the found list. The wait needs the child
        // fragment's list to hold more than one item.
        waitFor(() -> (list[0] = screen.findViewById(R.id.main_child_fragment_container)
                .findViewById(R.id.recyclerview)) != null && list[0].getAdapter().getItemCount() > 1);
        // A fixed 1000 by 2000 measure and layout binds the rows, so they can be searched by
        // title.
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 1000, 2000);
        for (int i = 0; i < list[0].getChildCount(); i++) {
            TextView rowTitle = list[0].getChildAt(i).findViewById(R.id.music_item_title);
            if (rowTitle != null && title.contentEquals(rowTitle.getText())) {
                // Returns the album image view of the row whose title matches, or null when no row
                // matches.
                return list[0].getChildAt(i).findViewById(R.id.music_item_album);
            }
        }
        return null;
    }

    @Test
    @Config(shadows = EmbeddedPictures.class)
    public void aTrackShowsItsEmbeddedArtOrItsAlbumsArtElseThePlaceholder() throws Exception {
        // Only the first track gets an embedded picture, a green one, keyed by its path.
        EmbeddedPictures.PICTURES.put(library.get(0).getPath(), java.nio.file.Files.readAllBytes(picture(40, 40, Color.GREEN).toPath()));
        MusicSet album = MusicDatabase.getInstance().getMusicSets(-5).get(0);
        Intent intent = new Intent().putExtra("KEY_MUSIC_SET", album);
        Activity screen = open(ActivityAlbumMusic.class, intent);
        // Song A shows its embedded green, Song B falls back to the default music drawable, and
        // the album header shows th_album_large.
        assertEquals(Color.GREEN, colorOf(shown(rowCover(screen, "Song A"))));
        assertEquals(R.drawable.vector_default_music, shadowOf(shown(rowCover(screen, "Song B"))).getCreatedFromResId());
        assertEquals(R.drawable.th_album_large, shadowOf(shown(screen.findViewById(R.id.musicset_album))).getCreatedFromResId());

        // The album's art, set as the gallery path sets it, for the album and each of its tracks.
        MusicSetArtworkRequest request = (MusicSetArtworkRequest) ArtworkRequest.create(album);
        // applyAll extends the album's art to each of its tracks.
        request.setApplyAll(true);
        ArtworkManageDialog.applyArtwork(request, picture(40, 40, Color.BLUE).getPath());
        // Storing the art is asynchronous, so the test waits for the album path to appear.
        waitFor(() -> MusicDatabase.getInstance().getMusicSets(-5).get(0).getAlbumNetPath() != null);
        // The intent extra holds the old MusicSet, so the reloaded one replaces it before the
        // screen is reopened.
        screen = open(ActivityAlbumMusic.class, intent.putExtra("KEY_MUSIC_SET", MusicDatabase.getInstance().getMusicSets(-5).get(0)));
        assertEquals(Color.BLUE, colorOf(shown(rowCover(screen, "Song B"))));
        assertEquals(Color.BLUE, colorOf(shown(screen.findViewById(R.id.musicset_album))));
    }

    @Test
    public void galleryImageBecomesTheCoverAndResetRemovesIt() throws Exception {
        Music song = library.get(0);
        // This screen only hosts the dialog. Its query text does not matter here.
        FragmentActivity host = open(ActivityYoutubeMusic.class, new Intent().putExtra("KEY_TEXT", "x"));
        ArtworkManageDialog.newInstance(ArtworkRequest.create(song)).show(host.getSupportFragmentManager(), null);
        idle();
        // The dialog was shown without a tag, so it is found as the first fragment.
        host.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.album_from_gallery).performClick();
        idle();
        Intent pick = nextStarted(host);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 300 by 200 picture is returned as the gallery's result.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(300, 200))));
        idle();

        // The square crop (request 11) comes back to the same screen and is stored as the cover.
        Intent cropIntent = nextStarted(host);
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        // The crop screen is built from the intent the host started, and its result is handed back
        // to the host.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        shadowOf(host).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor(() -> reload(song).getCoverPath() != null);
        File cover = new File(reload(song).getCoverPath());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, without decoding the pixels.
        size.inJustDecodeBounds = true;
        try (java.io.FileInputStream in = new java.io.FileInputStream(cover)) {
            BitmapFactory.decodeStream(in, null, size);
        }
        // A square crop of 300 by 200 is limited by the shorter side, so the cover is 200 by 200.
        assertEquals(200, size.outWidth);
        assertEquals(200, size.outHeight);

        // Reset: the cover goes, and so does its file.
        ArtworkManageDialog.newInstance(ArtworkRequest.create(reload(song))).show(host.getSupportFragmentManager(), "reset");
        idle();
        host.getSupportFragmentManager().findFragmentByTag("reset").getView().findViewById(R.id.album_from_reset).performClick();
        // Both conditions sit in one wait, because the database and the file are updated
        // separately.
        waitFor(() -> reload(song).getCoverPath() == null && !cover.exists());
    }

    @Test
    public void webImageChosenInTheSearchPageBecomesTheCover() throws Exception {
        Music song = library.get(2);
        FragmentActivity host = open(ActivityYoutubeMusic.class, new Intent().putExtra("KEY_TEXT", "x"));
        ArtworkManageDialog.newInstance(ArtworkRequest.create(song)).show(host.getSupportFragmentManager(), "artwork");
        idle();
        host.getSupportFragmentManager().findFragmentByTag("artwork").getView().findViewById(R.id.album_from_net).performClick();
        Intent searchIntent = nextStarted(host);
        ActivityArtworkSearch search = open(ActivityArtworkSearch.class, searchIntent);
        WebView page = ((SimpleWebView) search.findViewById(R.id.album_web_view)).getWebView();
        // The query is built from the title and the artist, with spaces percent-encoded.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("tbm=isch&q=Song%20C%20Artist"));

        HttpServer server = serve(java.nio.file.Files.readAllBytes(picture(120, 80).toPath()));
        try {
            // One second of looper time lets the page start before the hit test is set.
            idleFor(1000);
            shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, urlOf(server)));
            // WebView hands long presses to its engine, which Robolectric lacks: the press is delivered to the listener.
            assertTrue(shadowOf(page).getOnLongClickListener().onLongClick(page));
            idle();
            View save = search.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.artwork_save);
            // Save becomes enabled only once the image has been fetched from the local server.
            waitFor(save::isEnabled);
            save.performClick();
            Intent[] crop = new Intent[1];
            waitFor(() -> (crop[0] = nextStarted(search)) != null);
            CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop[0]).setup().get();
            shadowOf(search).receiveResult(crop[0], shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            waitFor(() -> reload(song).getCoverPath() != null);
            // After the cover is stored, the search screen finishes.
            assertTrue(search.isFinishing());
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave its port
            // bound.
            server.stop(0);
        }
    }

    @Test
    public void coverViewerSavesTheImage() throws Exception {
        // The cover key may be a web address.
        byte[] png = java.nio.file.Files.readAllBytes(picture(64, 64).toPath());
        HttpServer server = serve(png);
        try {
            // Collects the bytes that the app writes to the registered media store entry.
            ByteArrayOutputStream saved = new ByteArrayOutputStream();
            // The shadow media store numbers its pictures from 1.
            shadowOf(app.getContentResolver()).registerOutputStream(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
            ActivityAlbumSave viewer = open(ActivityAlbumSave.class, new Intent().putExtra("KEY_IMAGE_URL", urlOf(server)));
            View save = viewer.findViewById(R.id.album_save_button);
            waitFor(save::isEnabled);
            save.performClick();
            // Equal lengths show that the PNG's bytes were written as they are.
            waitFor(() -> saved.size() == png.length);
            // The saved display name ends in .jpg, even though the source is a PNG.
            assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues()
                    .getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".jpg"));
            // Or the path of a picture from the gallery.
            saved.reset();
            // The second save goes to entry 2, and the stream was reset so that only its bytes
            // count.
            shadowOf(app.getContentResolver()).registerOutputStream(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), saved);
            viewer = open(ActivityAlbumSave.class, new Intent().putExtra("KEY_IMAGE_URL", picture(64, 64).getPath()));
            View local = viewer.findViewById(R.id.album_save_button);
            waitFor(local::isEnabled);
            local.performClick();
            // picture(64, 64) rewrites the same red file, so its bytes equal the served PNG and
            // the same length applies.
            waitFor(() -> saved.size() == png.length);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void driveModeWarnsOnceThenPlaysTheTrack() throws Exception {
        // The player starts on track 0, so drive mode has a current track to show.
        controller.setMusicList(library, 0);
        idle();
        Activity menu = open(ActivityYoutubeMusic.class, new Intent().putExtra("KEY_TEXT", "x"));
        ActivityDriveMode.start(menu);
        // The first start, while the warning is still pending, opens the reminder screen.
        Intent warning = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityDriveRemind.class.getName(), warning.getComponent().getClassName());
        ActivityDriveRemind remind = open(ActivityDriveRemind.class, warning);
        remind.findViewById(R.id.drive_warning_confirm).performClick();
        // Confirming clears the warning flag, so later starts skip the reminder.
        assertFalse(MusicPreferences.getInstance().isDriveWarning());
        Intent drive = shadowOf(remind).getNextStartedActivity();
        assertEquals(ActivityDriveMode.class.getName(), drive.getComponent().getClassName());
        ActivityDriveMode.start(menu);
        // With the flag cleared, the second start goes straight to drive mode.
        assertEquals(ActivityDriveMode.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        ActivityDriveMode mode = open(ActivityDriveMode.class, drive);
        assertEquals(current().getTitle(), ((TextView) mode.findViewById(R.id.drive_mode_title)).getText().toString());
        mode.findViewById(R.id.drive_mode_next).performClick();
        waitFor(() -> current().getId() == library.get(1).getId());
        // The title is updated after the track changes, so it needs a wait of its own.
        waitFor(() -> ((TextView) mode.findViewById(R.id.drive_mode_title)).getText().toString().equals(library.get(1).getTitle()));
        mode.findViewById(R.id.drive_mode_previous).performClick();
        waitFor(() -> current().getId() == library.get(0).getId());
        waitFor(() -> controller.isPlaying());
        mode.findViewById(R.id.drive_mode_play_pause).performClick();
        // The play/pause button toggles; at this point it pauses.
        waitFor(() -> !controller.isPlaying());
        mode.findViewById(R.id.drive_mode_favorite).performClick();
        waitFor(() -> current().isFavorite());
    }

    @Test
    public void duplicateFinderGroupsTwoCopiesAndDeletesOne() throws Exception {
        for (int i = 0; i < library.size(); i++) {
            File file = new File(library.get(i).getPath());
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The first two files get identical bytes and the others get a single distinct
                // byte each, so exactly one pair matches.
                out.write(i < 2 ? new byte[]{1, 2, 3} : new byte[]{(byte) i});
            }
            // Each track's content URI supplies a new stream over its file on every read.
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, library.get(i).getId()), () -> {
                try {
                    return new java.io.FileInputStream(file);
                } catch (java.io.FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        ActivityDuplicatedFinder finder = open(ActivityDuplicatedFinder.class, new Intent());
        ViewFlipper flipper = finder.findViewById(R.id.duplicated_finder_flipper);
        // Child 1 of the flipper is the results page, shown once the scan ends.
        waitFor(() -> flipper.getDisplayedChild() == 1);
        RecyclerView list = finder.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // The one group of matching files gives three rows.
        assertEquals(3, list.getAdapter().getItemCount());

        finder.findViewById(R.id.duplicated_finder_select_all).performClick();
        idle();
        finder.findViewById(R.id.duplicated_finder_delete).performClick();
        idle();
        View dialog = null;
        // The last fragment with a view is taken as the delete dialog.
        for (androidx.fragment.app.Fragment f : finder.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null) dialog = f.getView();
        }
        assertNotNull(dialog);
        // "Also delete the file", then OK.
        dialog.findViewById(R.id.dialog_commen_extra_layout).performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        // The != holds when exactly one of the two copies still exists.
        waitFor(() -> new File(library.get(0).getPath()).exists() != new File(library.get(1).getPath()).exists());
        // Once no group has two copies left, the list empties.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void feedbackRefusesShortTextElseSendsAMail() throws Exception {
        ActivityFeedback feedback = open(ActivityFeedback.class, new Intent());
        EditText input = feedback.findViewById(R.id.feedback_input);
        View submit = feedback.findViewById(R.id.feedback_submit);
        input.setText("a b c d");
        // "a b c d" is too short, so submit stays disabled.
        assertFalse(submit.isEnabled());

        feedback.findViewById(R.id.feedback_attachment_upload).performClick();
        Intent pick = nextStarted(feedback);
        File image = picture(20, 20);
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Child 1 of the attachment flipper shows the picked image.
        waitFor(() -> ((ViewFlipper) feedback.findViewById(R.id.feedback_attachment_flipper)).getDisplayedChild() == 1);

        input.setText("The queue forgets its order");
        assertTrue(submit.isEnabled());
        submit.performClick();
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = nextStarted(feedback)) != null);
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The queue forgets its order"));
        // There are two streams in the mail, one more than the single picked image.
        assertEquals(2, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void subscriptionShowsProductsUnpaidAndAPurchaseLeavesThemUnpaid() throws Exception {
        ActivitySubscriptionManager help = open(ActivitySubscriptionManager.class, new Intent());
        help.findViewById(R.id.subscribe).performClick();
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(ActivityBillingPurchase.class.getName(), next.getComponent().getClassName());
        ActivityBillingPurchase purchase = open(ActivityBillingPurchase.class, next);
        ViewFlipper flipper = purchase.findViewById(R.id.billing_view_flipper);
        // Child 0 is the product page, shown while nothing is purchased.
        assertEquals(0, flipper.getDisplayedChild());
        purchase.findViewById(R.id.vip_member_product_lifetime).performClick();
        purchase.findViewById(R.id.vip_member_button).performClick();
        idle();
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(BillingClient.getInstance().getProduct("musicipod_lifetime_vip").isPurchased());
        // Neither the lifetime product nor the monthly product ends up purchased after the button
        // press.
        assertFalse(BillingClient.getInstance().getProduct("musicipod_subs_month").isPurchased());
    }

    @Test
    public void aPaidStandInShowsThePurchasedPageAndTurnsAdsOff() throws Exception {
        // Billing is started first, and ads are shown as enabled before any purchase.
        BillingManager.initBilling();
        assertTrue(config.AppFlags.adEnabled);
        // The product is marked purchased, and the finally block undoes it along with the static
        // ad flag, because both are shared across tests.
        PaidForTests.setPurchased("musicipod_lifetime_vip", true);
        try {
            ActivityBillingPurchase purchase = open(ActivityBillingPurchase.class, new Intent());
            // Child 1 is the purchased page.
            assertEquals(1, ((ViewFlipper) purchase.findViewById(R.id.billing_view_flipper)).getDisplayedChild());
            assertFalse(config.AppFlags.adEnabled);
        } finally {
            PaidForTests.setPurchased("musicipod_lifetime_vip", false);
            config.AppFlags.adEnabled = true;
        }
    }

    @Test
    public void youtubePageOpensForTheQuery() {
        Activity from = open(ActivityFeedback.class, new Intent());
        // start() only queues the intent on the calling activity, which the shadow hands back
        // below.
        ActivityYoutubeMusic.start(from, "blue moon");
        ActivityYoutubeMusic page = open(ActivityYoutubeMusic.class, shadowOf(from).getNextStartedActivity());
        WebView web = ((SimpleWebView) page.findViewById(R.id.lrc_web_view)).getWebView();
        // The space in the query is percent-encoded as %20 in the loaded address.
        assertEquals("https://m.youtube.com/results?search_query=blue%20moon", shadowOf(web).getLastLoadedUrl());
    }
}
