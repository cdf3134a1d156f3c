// Stand-in for the privacy SDK's page options (privacy.PrivacyPolicyParams): the page title, one
// page address per language (Simplified Chinese, Traditional Chinese, Japanese, English) and the
// colours of the page screen.
package privacy;

import android.graphics.drawable.Drawable;

import java.util.Locale;

public class PrivacyPolicyParams {
    private String title;
    private String zhVersion;
    private String taiVersion;
    private String japVersion;
    private String enVersion;
    private Drawable background;
    private int textColor;
    private int titleColor;

    public PrivacyPolicyParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public PrivacyPolicyParams setZhVersion(String zhVersion) {
        this.zhVersion = zhVersion;
        return this;
    }

    public PrivacyPolicyParams setTaiVersion(String taiVersion) {
        this.taiVersion = taiVersion;
        return this;
    }

    public PrivacyPolicyParams setJapVersion(String japVersion) {
        this.japVersion = japVersion;
        return this;
    }

    public PrivacyPolicyParams setEnVersion(String enVersion) {
        this.enVersion = enVersion;
        return this;
    }

    public PrivacyPolicyParams setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public PrivacyPolicyParams setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public PrivacyPolicyParams setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getBackground() {
        return background;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    /**
     * The page for the given language: Chinese in Taiwan, Hong Kong or Macau (or in the
     * Traditional script) gets the Traditional page, other Chinese the Simplified one, Japanese the
     * Japanese one, everything else (and any language without a page) the English one.
     */
    public String getUrl(Locale locale) {
        String url = null;
        String country = locale.getCountry();
        if ("zh".equals(locale.getLanguage())) {
            boolean traditional = "Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
            url = traditional ? taiVersion : zhVersion;
        } else if ("ja".equals(locale.getLanguage())) {
            url = japVersion;
        }
        return url == null || url.isEmpty() ? enVersion : url;
    }
}
