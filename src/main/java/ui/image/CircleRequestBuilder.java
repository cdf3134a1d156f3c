/*
 * Subclasses Glide's RequestBuilder so that chained calls keep returning CircleRequestBuilder
 * instead of the base type. Every override passes its arguments to the parent unchanged and casts
 * the parent's result, and none adds behaviour of its own. The package-private constructor lets
 * CircleRequestManager, in the same package, create these builders from its a(Class) override.
 */
package ui.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import t2.n_2;

public class CircleRequestBuilder extends RequestBuilder implements Cloneable {
    CircleRequestBuilder(Glide glide, RequestManager requestManager, Class type, Context context) {
        super(glide, requestManager, type, context);
    }

    /**
     * Each cast in this class holds only when the parent returns this builder or another object of
     * this class. A plain RequestBuilder result would throw ClassCastException.
     */
    public CircleRequestBuilder m0(c3.g_2 listener) {
        return (CircleRequestBuilder) super.m0(listener);
    }

    public CircleRequestBuilder a(c3.a_2 options) {
        return (CircleRequestBuilder) super.a(options);
    }

    public CircleRequestBuilder c() {
        return (CircleRequestBuilder) super.c();
    }

    /**
     * The cast works only while the parent's copy keeps the runtime class, as Object.clone does.
     */
    public CircleRequestBuilder clone() {
        return (CircleRequestBuilder) super.clone();
    }

    public CircleRequestBuilder f(Class type) {
        return (CircleRequestBuilder) super.f(type);
    }

    public CircleRequestBuilder g(m2.j_2 strategy) {
        return (CircleRequestBuilder) super.g(strategy);
    }

    public CircleRequestBuilder h() {
        return (CircleRequestBuilder) super.h();
    }

    public CircleRequestBuilder i(n_2 strategy) {
        return (CircleRequestBuilder) super.i(strategy);
    }

    public CircleRequestBuilder j(int value) {
        return (CircleRequestBuilder) super.j(value);
    }

    public CircleRequestBuilder k(Drawable drawable) {
        return (CircleRequestBuilder) super.k(drawable);
    }

    public CircleRequestBuilder l(k2.b_2 format) {
        return (CircleRequestBuilder) super.l(format);
    }

    public CircleRequestBuilder z0(c3.g_2 listener) {
        return (CircleRequestBuilder) super.z0(listener);
    }

    /**
     * A0 to D0 differ only in the source type they accept: Uri, Integer resource id, Object or
     * String.
     */
    public CircleRequestBuilder A0(Uri uri) {
        return (CircleRequestBuilder) super.A0(uri);
    }

    public CircleRequestBuilder B0(Integer resourceId) {
        return (CircleRequestBuilder) super.B0(resourceId);
    }

    public CircleRequestBuilder C0(Object model) {
        return (CircleRequestBuilder) super.C0(model);
    }

    public CircleRequestBuilder D0(String source) {
        return (CircleRequestBuilder) super.D0(source);
    }

    public CircleRequestBuilder P() {
        return (CircleRequestBuilder) super.P();
    }

    public CircleRequestBuilder Q() {
        return (CircleRequestBuilder) super.Q();
    }

    public CircleRequestBuilder R() {
        return (CircleRequestBuilder) super.R();
    }

    public CircleRequestBuilder S() {
        return (CircleRequestBuilder) super.S();
    }

    public CircleRequestBuilder V(int value) {
        return (CircleRequestBuilder) super.V(value);
    }

    public CircleRequestBuilder W(int width, int height) {
        return (CircleRequestBuilder) super.W(width, height);
    }

    public CircleRequestBuilder X(int value) {
        return (CircleRequestBuilder) super.X(value);
    }

    public CircleRequestBuilder Y(Drawable drawable) {
        return (CircleRequestBuilder) super.Y(drawable);
    }

    public CircleRequestBuilder Z(Priority priority) {
        return (CircleRequestBuilder) super.Z(priority);
    }

    public CircleRequestBuilder d0(k2.g_2 option, Object value) {
        return (CircleRequestBuilder) super.d0(option, value);
    }

    public CircleRequestBuilder e0(k2.f_2 key) {
        return (CircleRequestBuilder) super.e0(key);
    }

    public CircleRequestBuilder f0(float value) {
        return (CircleRequestBuilder) super.f0(value);
    }

    public CircleRequestBuilder g0(boolean flag) {
        return (CircleRequestBuilder) super.g0(flag);
    }

    public CircleRequestBuilder i0(k2.l_2 transformation) {
        return (CircleRequestBuilder) super.i0(transformation);
    }

    public CircleRequestBuilder l0(boolean flag) {
        return (CircleRequestBuilder) super.l0(flag);
    }
}
