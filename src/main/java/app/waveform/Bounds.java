/*
 * Mutable rectangle of integer left, top, right and bottom edges, set by the constructor.
 */
package app.waveform;

public class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Bounds(int l, int t, int r, int b) {
        this.left = l;
        this.top = t;
        this.right = r;
        this.bottom = b;
    }
}
