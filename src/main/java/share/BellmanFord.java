/*
 * Bellman-Ford test for a cycle of negative total weight. Every distance starts at 0, so a
 * negative cycle is found wherever it stands, not only where it is reachable from source.
 */
package share;

import java.util.ArrayList;

public class BellmanFord {

    public boolean isCycle(ArrayList<EdgeBF> edges, int source) {
        int n = source + 1;
        for (EdgeBF e : edges) {
            n = Math.max(n, Math.max(e.u, e.v) + 1);
        }
        long[] dist = new long[n];
        for (int i = 1; i < n; i++) {
            boolean changed = false;
            for (EdgeBF e : edges) {
                if (dist[e.u] + e.w < dist[e.v]) {
                    dist[e.v] = dist[e.u] + e.w;
                    changed = true;
                }
            }
            if (!changed) {
                return false;
            }
        }
        for (EdgeBF e : edges) {
            if (dist[e.u] + e.w < dist[e.v]) {
                return true;
            }
        }
        return false;
    }
}
