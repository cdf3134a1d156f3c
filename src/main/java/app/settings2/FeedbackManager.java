/*
 * Gathers a feedback mail and hands it to a mail app. Setters fill in the email, app name,
 * version, content and FileProvider authority; callers fill the images and categories lists
 * through the getters. send checks the required fields, then on a background thread builds the
 * body with device info and attaches the images plus a recent logcat dump. It then posts back to
 * the main thread to start a chooser for request 12310. pickImage and onPickResult turn a picked
 * file into a Uri that is delivered on the main thread.
 */
package app.settings2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.core.MusicSupport;
import executor.BackgroundExecutor;
import app.file.FileChooser;
import app.util.DeviceUtil;
import util.FeatureCheck;
import util.FileUtils;
import util.Logger;
import util.MainThreadExecutor;
import util.Callbacks;
import app.util.PackageUtils;
import app.util.ScreenUtil;
import util.ToastUtil;

public class FeedbackManager {
    /**
     * Set to true when send starts its background work and cleared on the main thread just before
     * the chooser opens. While it is true, send does nothing.
     */
    private boolean sending;
    private String email;
    private String appName;
    private String appVersion;
    private String otherInfo;
    private String content;
    private final Activity activity;
    /**
     * Category strings joined into the "Category : " line of the body.
     */
    private final List categories;
    /**
     * Uris attached to the mail; more than 6 makes checkRequiredFields fail.
     */
    private final List images;
    private String authority;

    public FeedbackManager(Activity activity) {
        this.activity = activity;
        this.categories = new ArrayList();
        this.images = new ArrayList();
    }

    // Dumps the last 200 logcat lines of this process into a file to attach to the mail.
    private Uri buildLogUri() {
        String log = FileUtils.getAppDirectory() + "log/recent_app.log";
        FileUtils.createFile(log, true);
        try {
            int pid = android.os.Process.myPid();
            // logcat dumps the recent lines and exits; waiting makes the file complete before the
            // intent is built.
            Runtime.getRuntime().exec("logcat -d -t 200 --pid=" + pid + " -f " + log).waitFor();
        } catch (Exception ignore) {
            Logger.error("FeedbackManager", ignore);
        }
        // A Uri is returned even when logcat failed, in which case the attached file may be empty.
        return toUri(new File(log));
    }

    /**
     * Fields are checked in this order and the first missing one shows its toast and stops.
     * otherInfo and categories are optional.
     */
    private boolean checkRequiredFields() {
        if (email == null) {
            ToastUtil.showText(activity, "Error : Feedback email is null");
            return false;
        }
        if (appName == null) {
            ToastUtil.showText(activity, "Error : App name is null");
            return false;
        }
        if (appVersion == null) {
            ToastUtil.showText(activity, "Error : App version is null");
            return false;
        }
        if (content == null) {
            ToastUtil.showText(activity, "Error : Feedback content is null");
            return false;
        }
        if (authority == null) {
            ToastUtil.showText(activity, "Error : FileProviderAuthority content is null");
            return false;
        }
        if (images.size() > 6) {
            ToastUtil.showText(activity, "Error : Feedback images is too many");
            return false;
        }
        return true;
    }

    /**
     * Example body: the content, four newlines, then "System info(version 1.0, model X, android
     * v13, screen 1080x2400_sw411dp, memory a/b, language eng)". A category line follows when
     * there is at least one category.
     */
    private String buildContent() {
        StringBuilder contents = new StringBuilder();
        int[] screenSize = ScreenUtil.getScreenSize(activity, true, false);
        int screenQualifier = activity.getResources().getConfiguration().smallestScreenWidthDp;
        long freeMemory = FileUtils.getAvailableMemory(activity);
        long totalMemory = FileUtils.getTotalMemory(activity);

        contents.append(content);
        contents.append("\n\n\n\n");
        contents.append("System info(");
        contents.append("version ");
        contents.append(appVersion);
        contents.append(", ");
        contents.append("model ");
        contents.append(android.os.Build.MODEL);
        contents.append(", ");
        contents.append("android v");
        contents.append(android.os.Build.VERSION.RELEASE);
        contents.append(", ");
        contents.append("screen ");
        contents.append(screenSize[0]);
        contents.append("x");
        contents.append(screenSize[1]);
        contents.append("_sw");
        contents.append(screenQualifier);
        contents.append("dp");
        contents.append(", ");
        contents.append("memory ");
        contents.append(MusicSupport.formatSize(activity, freeMemory));
        contents.append("/");
        contents.append(MusicSupport.formatSize(activity, totalMemory));
        contents.append(", ");
        contents.append("language ");
        contents.append(Locale.getDefault().getISO3Language());

        if (otherInfo != null) {
            contents.append(", other ");
            contents.append(otherInfo);
        }
        contents.append(")");

        if (!categories.isEmpty()) {
            contents.append("\n\n");
            contents.append("Category : ");
            for (Iterator iterator = categories.iterator(); iterator.hasNext(); ) {
                contents.append((String) iterator.next());
                contents.append(",");
            }
            // Drops the trailing comma: categories a and b give "a,b," and then "a,b".
            contents.deleteCharAt(contents.length() - 1);
        }
        return contents.toString();
    }

    private ArrayList collectAttachments() {
        // Copies images so the log Uri is not added to the list that getImages hands out.
        ArrayList attachments = new ArrayList(images);
        Uri uri = buildLogUri();
        if (uri != null) {
            attachments.add(uri);
        }
        return attachments;
    }

    private Uri toUri(File file) {
        Uri uri = null;
        if (DeviceUtil.needsContentUri()) {
            uri = FileProvider.getUriForFile(activity, authority, file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public List getImages() {
        return images;
    }

    public List getCategories() {
        return categories;
    }

    /**
     * Returns false for other request codes so the caller can route them elsewhere. It returns
     * true for 12309 even when the pick was cancelled. The listener runs only when the result is
     * OK and a file path was found; otherwise it is never called.
     */
    public boolean onPickResult(int requestCode, int resultCode, Intent data, final Callbacks.Callback listener) {
        if (requestCode != 12309) {
            return false;
        }
        if (resultCode == -1) {
            BackgroundExecutor.getExecutor().execute(() -> {
                // Parsing and path lookup run on the background executor; only the listener call
                // is posted back to the main thread.
                FileChooser.Result fileChooser = FileChooser.parse(this.activity, data, new FileChooser.Options().setQueryPath(true));
                if (fileChooser.hasPath()) {
                    Uri toUri = toUri(new File(fileChooser.getPath()));
                    MainThreadExecutor.getInstance().post(() -> {
                        listener.onResult(toUri);
                    });
                }
            });
        }
        return true;
    }

    public boolean isSendResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is compared, so a cancelled or failed send still counts.
        return requestCode == 12310;
    }

    public void pickImage() {
        MusicSupport.pickImage(activity, 12309);
    }

    public void send() {
        // send does nothing while a send is in progress or when FeatureCheck reports the feature
        // unavailable.
        if (!this.sending && FeatureCheck.isAvailable()) {
            if (checkRequiredFields()) {
                this.sending = true;
                BackgroundExecutor.getExecutor().execute(() -> {
                    final Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                    intent.setType("message/rfc822");
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{this.email});
                    intent.putExtra("android.intent.extra.SUBJECT", this.appName + " Feedback");
                    intent.putExtra("android.intent.extra.TEXT", buildContent());

                    // Targets Gmail when it is installed; otherwise the chooser lists every app
                    // that takes the intent.
                    if (PackageUtils.isInstalled(activity, "com.google.android.gm")) {
                        intent.setPackage("com.google.android.gm");
                    }

                    // Built on the background thread because it waits for logcat to finish writing
                    // the file.
                    ArrayList attachments = collectAttachments();
                    if (!attachments.isEmpty()) {
                        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", attachments);
                    }
                    intent.addFlags(1);

                    // The chooser is started from the main thread. sending is cleared first, so a
                    // later send can run even if this one is never answered.
                    MainThreadExecutor.getInstance().post(() -> {
                        this.sending = false;
                        Intent chooserIntent = Intent.createChooser(intent, "Send Email");
                        this.activity.startActivityForResult(chooserIntent, 12310);
                    });
                });
            }
        }
    }

    /**
     * Each setter returns this so calls can be chained before send.
     */
    public FeedbackManager setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public FeedbackManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public FeedbackManager setContent(String content) {
        this.content = content;
        return this;
    }

    public FeedbackManager setEmail(String email) {
        this.email = email;
        return this;
    }

    public FeedbackManager setAuthority(String authority) {
        this.authority = authority;
        return this;
    }
}
