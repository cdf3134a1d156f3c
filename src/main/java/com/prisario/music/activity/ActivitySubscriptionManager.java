/*
 * Subscription help screen with three title rows, each above a description, and a subscribe button
 * whose variant depends on AppFlags.subscribeEnabled. A selected title hides its description, so
 * tapping a title toggles the text under it. Both subscribe variants open ActivityBillingPurchase.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;

import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import util.ColorUtil;
import util.DensityUtil;
import util.ResourceUtil;
import util.StatusBarUtil;
import util.ViewUtil;

import config.AppFlags;

public class ActivitySubscriptionManager extends BaseActivity implements View.OnClickListener {
    private View subscribeView;
    private View subscribeVipView;
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private TextView describe1;
    private TextView describe2;
    private TextView describe3;

    /**
     * Launches through ResourceUtil.startActivity with an explicit intent that carries no extras.
     */
    public static void start(Context context) {
        ResourceUtil.startActivity(context, new Intent(context, ActivitySubscriptionManager.class));
    }

    /**
     * The description is visible only while its title is not selected.
     */
    private void updateDescribeVisibility(TextView title, TextView describe) {
        ViewUtil.setVisible(describe, !title.isSelected());
    }

    @Override
    public void onClick(View v) {
        if (v == title1) {
            title1.setSelected(!title1.isSelected());
            updateDescribeVisibility(title1, describe1);
        } else if (v == title2) {
            title2.setSelected(!title2.isSelected());
            updateDescribeVisibility(title2, describe2);
        } else if (v == title3) {
            title3.setSelected(!title3.isSelected());
            updateDescribeVisibility(title3, describe3);
        } else if (v == subscribeView || v == subscribeVipView) {
            ActivityBillingPurchase.start(this);
        }
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        subscribeView = contentView.findViewById(R.id.subscribe);
        subscribeVipView = contentView.findViewById(R.id.subscribe_vip);
        Drawable drawable = ColorUtil.createRoundDrawable(ThemeManager.getInstance().getCurrentTheme().getPrimaryColor(),
                0x26FFFFFF, DensityUtil.dp2px(this, 4.0F));
        ViewUtil.setBackground(subscribeView, drawable);
        subscribeView.setOnClickListener(this);
        subscribeVipView.setOnClickListener(this);

        title1 = contentView.findViewById(R.id.title_1);
        title2 = contentView.findViewById(R.id.title_2);
        title3 = contentView.findViewById(R.id.title_3);
        describe1 = contentView.findViewById(R.id.describe_1);
        describe2 = contentView.findViewById(R.id.describe_2);
        describe3 = contentView.findViewById(R.id.describe_3);
        // The second description is rendered from HTML, and LinkMovementMethod makes its links
        // tappable.
        describe2.setText(Html.fromHtml(getResources().getString(R.string.manage_subscription_describe_2)));
        describe2.setMovementMethod(LinkMovementMethod.getInstance());
        // The period from AppFlags is formatted into the third description.
        describe3.setText(getString(R.string.manage_subscription_describe_3, AppFlags.getPeriod()));
        // Title 1 starts selected, so its description starts hidden while the other two are shown.
        title1.setSelected(true);
        updateDescribeVisibility(title1, describe1);
        updateDescribeVisibility(title2, describe2);
        updateDescribeVisibility(title3, describe3);
        title1.setOnClickListener(this);
        title2.setOnClickListener(this);
        title3.setOnClickListener(this);
        // Exactly one of the two subscribe views is visible; only subscribeView received the
        // rounded theme-colored background above.
        if (!AppFlags.subscribeEnabled) {
            subscribeView.setVisibility(View.GONE);
            subscribeVipView.setVisibility(View.VISIBLE);
        } else {
            subscribeView.setVisibility(View.VISIBLE);
            subscribeVipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscription_manager;
    }
}
