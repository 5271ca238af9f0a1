/*
 * Stores a directed edge list as two parallel integer lists, where index k pairs u.get(k) with
 * v.get(k). Edges can be appended, prepended, added only when absent, and removed from either end
 * or by index, so the list also works as a stack or queue of pairs. The succ overloads scan
 * linearly for edges leaving a node, and one of them uses a vertex array to step past filter
 * vertices.
 */
package daldarix;

import java.util.ArrayList;

import share.init;

public class EDGE {
    private ArrayList<Integer> u; // node first
    private ArrayList<Integer> v; // node second
    /**
     * Every mutator of this class keeps this equal to the size of u and v, and callers read it
     * directly as the edge count.
     */
    public int count;

    public int get_u(int i) {
        return u.get(i);
    }

    public int get_v(int i) {
        return v.get(i);
    }

    public EDGE() {
        u = new ArrayList<>();
        v = new ArrayList<>();
        count = 0;
    }

    public void add(int u1, int v1) {
        u.add(u1);
        v.add(v1);
        count++;
    }

    public void add0(int u1, int v1) {
        u.add(0, u1);
        v.add(0, v1);
        count++;
    }


    /**
     * Scans the list before appending, so repeated calls with the same pair leave a single copy;
     * add and push do not check.
     */
    public void addNew(int u1, int v1) {
        for (int i = 0; i < count; i++) {
            if (u.get(i) == u1 && v.get(i) == v1)
                return;
        }
        u.add(u1);
        v.add(v1);
        count++;
    }

    public void empty() {
        u.clear();
        v.clear();
        count = 0;
    }

    public void push(int u1, int v1) {
        u.add(u1);
        v.add(v1);
        count++;
    }

    public void push0(int u1, int v1) {
        u.add(0, u1);
        v.add(0, v1);
        count++;
    }

    /**
     * Requires count > 0, because on an empty list the removal throws IndexOutOfBoundsException;
     * pop0 instead does nothing when empty.
     */
    public void pop() {
        count--;
        u.remove(count);
        v.remove(count);
    }

    public void removeAt(int i) {
        u.remove(i);
        v.remove(i);
        count--;
    }

    public void pop0() {
        if (count > 0) {
            u.remove(0);
            v.remove(0);
            count--;
        }
    }

    /**
     * Returns the target of the first edge that starts at u1, in list order, or -1 when u1 has
     * none.
     */
    public int succ(int u1) {
        for (int i = 0; i < count; i++) {
            if (u.get(i) == u1) {
                return v.get(i);
            }
        }
        return -1;
    }

    public ArrayList<Integer> succ(int u1, ArrayList b) {
        int u2;
        ArrayList<Integer> a1 = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            u2 = u.get(i);
            if (u2 == u1 && !b.contains(v.get(i)))
                a1.add(v.get(i));
        }
        return a1;
    }

    /**
     * With sort false the result is always empty; with true it holds every target of u1 in edge
     * order, duplicates included.
     */
    public ArrayList<Integer> succ(int u1, boolean sort) {
        int u2;
        ArrayList<Integer> a1 = new ArrayList<Integer>();
        if (sort) {
            for (int i = 0; i < count; i++) {
                u2 = u.get(i);
                if (u2 == u1)
                    a1.add(v.get(i));
            }
        }
        return a1;
    }

    // successors of u1, skipping over pre- and post-filter vertices
    public ArrayList<Integer> succ(int u1, VERTEX[] V) {
        // Expansion goes one level only. With edges 1->2, 2->5 and 1->3, where vertex 2 is a
        // PRE_FILTER, the result for 1 is [5, 3], and 5 is kept even if it is itself a filter.
        // Every index reached must be valid in V, with its type already set.
        ArrayList<Integer> a1 = succ(u1, true);
        ArrayList<Integer> AL = new ArrayList<Integer>();
        ArrayList<Integer> a2 = null;
        for (int i = 0; i < a1.size(); i++) {
            a2 = new ArrayList<Integer>();
            int u2 = a1.get(i);
            if (V[u2].getType().equals(init.PRE_FILTER) || V[u2].getType().equals(init.POST_FILTER)) {
                a2 = succ(u2, true);
                for (int j = 0; j < a2.size(); j++)
                    AL.add(a2.get(j));
            } else
                AL.add(u2);
        }
        return AL;
    }

    public boolean exist(int u1, int v1) {
        for (int i = 0; i < u.size(); i++)
            if (u.get(i) == u1 && v.get(i) == v1)
                return true;
        return false;
    }

    /**
     * Gives the index of the first matching edge, usable with removeAt, or -1 when the pair is
     * absent.
     */
    public int getIndex(int u1, int v1) {
        for (int i = 0; i < u.size(); i++)
            if (u.get(i) == u1 && v.get(i) == v1)
                return i;
        return -1;
    }


    public boolean isEmpty() {
        if (count == 0)
            return true;
        return false;
    }
}
