/*
 * Holds three public int fields, set from the constructor arguments a, b and c in that order.
 */
package share;

public class EdgeBF {

    public int u, v, w;

    public EdgeBF(int a, int b, int c) {
        this.u = a;
        this.v = b;
        this.w = c;
    }
}
