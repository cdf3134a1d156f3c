/*
 * Options subclass for Glide requests. Each override passes its arguments to c3.h_2 and casts the
 * result back, so a chain of option calls keeps the CircleRequestOptions type. It has no fields or
 * behaviour of its own. CircleRequestManager.z turns any other options object into one of these
 * with new CircleRequestOptions().a(options).
 */
package ui.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;

import k2.l_2;

import t2.n_2;

final public class CircleRequestOptions extends c3.h_2 implements Cloneable {

    public CircleRequestOptions S() {
        return (CircleRequestOptions) super.S();
    }

    public CircleRequestOptions W(int width, int height) {
        return (CircleRequestOptions) super.W(width, height);
    }

    public CircleRequestOptions X(int value) {
        return (CircleRequestOptions) super.X(value);
    }

    public CircleRequestOptions Y(Drawable drawable) {
        return (CircleRequestOptions) super.Y(drawable);
    }

    public CircleRequestOptions Z(Priority priority) {
        return (CircleRequestOptions) super.Z(priority);
    }

    public CircleRequestOptions d0(k2.g_2 option, Object value) {
        return (CircleRequestOptions) super.d0(option, value);
    }

    public CircleRequestOptions e0(k2.f_2 key) {
        return (CircleRequestOptions) super.e0(key);
    }

    public CircleRequestOptions f0(float value) {
        return (CircleRequestOptions) super.f0(value);
    }

    public CircleRequestOptions g0(boolean flag) {
        return (CircleRequestOptions) super.g0(flag);
    }

    public CircleRequestOptions i0(l_2 transformation) {
        return (CircleRequestOptions) super.i0(transformation);
    }

    public CircleRequestOptions l0(boolean flag) {
        return (CircleRequestOptions) super.l0(flag);
    }

    /**
     * Used by CircleRequestManager.z. The cast here needs the parent to return the receiver or
     * another object of this class, or it throws ClassCastException.
     */
    public CircleRequestOptions a(c3.a_2 options) {
        return (CircleRequestOptions) super.a(options);
    }

    public CircleRequestOptions b() {
        return (CircleRequestOptions) super.b();
    }

    /**
     * The cast holds only while the parent's copy keeps the runtime class.
     */
    public CircleRequestOptions clone() {
        return (CircleRequestOptions) super.clone();
    }

    public CircleRequestOptions f(Class type) {
        return (CircleRequestOptions) super.f(type);
    }

    public CircleRequestOptions g(m2.j_2 strategy) {
        return (CircleRequestOptions) super.g(strategy);
    }

    public CircleRequestOptions i(n_2 strategy) {
        return (CircleRequestOptions) super.i(strategy);
    }

    public CircleRequestOptions j(int value) {
        return (CircleRequestOptions) super.j(value);
    }

    public CircleRequestOptions k(Drawable drawable) {
        return (CircleRequestOptions) super.k(drawable);
    }

    public CircleRequestOptions P() {
        return (CircleRequestOptions) super.P();
    }

    public CircleRequestOptions Q() {
        return (CircleRequestOptions) super.Q();
    }

    public CircleRequestOptions R() {
        return (CircleRequestOptions) super.R();
    }

}
