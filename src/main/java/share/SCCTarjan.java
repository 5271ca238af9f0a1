/*
 * Strongly connected components of a directed graph given as adjacency lists, by Tarjan's
 * algorithm. Components come out in dependency order: each one after every component it has an
 * edge to.
 */
package share;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Fields hold the working state of one scc call and are all reset at its start, so each call
 * begins with no visited vertex and no component.
 */
public class SCCTarjan {

    private ArrayList<Integer>[] graph;
    private int[] index, low;
    private boolean[] onStack;
    private Stack<Integer> stack;
    private int counter;
    private ArrayList<ArrayList<Integer>> components;

    public ArrayList<ArrayList<Integer>> scc(ArrayList<Integer>[] g) {
        graph = g;
        index = new int[g.length];
        low = new int[g.length];
        onStack = new boolean[g.length];
        stack = new Stack<Integer>();
        counter = 0;
        components = new ArrayList<ArrayList<Integer>>();
        for (int i = 0; i < g.length; i++) {
            // -1 marks a vertex not yet visited; visit numbers start at 0, so they never clash
            // with it.
            index[i] = -1;
        }
        for (int i = 0; i < g.length; i++) {
            if (index[i] == -1) {
                dfs(i);
            }
        }
        return components;
    }

    private void dfs(int u) {
        index[u] = counter;
        low[u] = counter;
        counter++;
        stack.push(u);
        onStack[u] = true;
        for (int v : graph[u]) {
            if (index[v] == -1) {
                dfs(v);
                // A finished child passes up the earliest on-stack vertex its subtree reaches.
                low[u] = Math.min(low[u], low[v]);
            } else if (onStack[v]) {
                // A visited vertex that is off the stack already sits in a finished component, so
                // such an edge leaves low unchanged.
                low[u] = Math.min(low[u], index[v]);
            }
        }
        // Example: edges 0->1, 1->0, 1->2 give index 0, 1, 2; vertex 2 closes [2], then low[1]
        // becomes 0 so 1 waits, and 0 closes [1,0].
        if (low[u] == index[u]) {
            ArrayList<Integer> component = new ArrayList<Integer>();
            int v;
            do {
                v = stack.pop();
                onStack[v] = false;
                component.add(v);
            } while (v != u);
            components.add(component);
        }
    }
}
