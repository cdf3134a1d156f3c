/*
 * Glide RequestManager whose builders are CircleRequestBuilder and whose options are
 * CircleRequestOptions. a(Class) builds the subclass directly, and the other overrides cast what
 * the parent returns.
 */
package ui.image;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import z2.q_2;

public class CircleRequestManager extends RequestManager {
    public CircleRequestManager(Glide glide, z2.l_2 lifecycle, q_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Hands this manager's glide and context fields to the new builder.
     */
    public CircleRequestBuilder a(Class type) {
        return new CircleRequestBuilder(glide, this, type, context);
    }

    public CircleRequestBuilder e() {
        return (CircleRequestBuilder) super.e();
    }

    public CircleRequestBuilder k() {
        return (CircleRequestBuilder) super.k();
    }

    public CircleRequestBuilder l() {
        return (CircleRequestBuilder) super.l();
    }

    public CircleRequestBuilder o() {
        return (CircleRequestBuilder) super.o();
    }

    public CircleRequestBuilder s(Uri uri) {
        return (CircleRequestBuilder) super.s(uri);
    }

    public CircleRequestBuilder t(Integer resourceId) {
        return (CircleRequestBuilder) super.t(resourceId);
    }

    public CircleRequestBuilder u(String source) {
        return (CircleRequestBuilder) super.u(source);
    }

    /**
     * Plain options are copied into a new CircleRequestOptions through a(options), so the parent
     * always receives the subclass.
     */
    protected void z(c3.h_2 options) {
        if (options instanceof CircleRequestOptions)
            super.z(options);
        else
            super.z(new CircleRequestOptions().a(options));
    }
}
