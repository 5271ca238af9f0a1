/*
 * Holds the working state of one vertex of the query-evaluation graph. The constructor allocates
 * only the containers that the given vertex type uses. Input and answer vertices get a tuple list,
 * an array of n subquery slots and a successor list. Filter vertices get subquery stores, and idb
 * filters also get extra unprocessed stores. The other members are thin accessors over those
 * containers, so an accessor whose container was not allocated for the vertex's type throws
 * NullPointerException. The constructor does not record the type: it stays init.EMPTY until
 * setType is called.
 */
package qsqn;

import java.util.ArrayList;

import share.SUBQUERY;
import share.init;

public class VERTEX {
    /**
     * Not set by the constructor, so code that reads it, such as EDGE.succ with a vertex array,
     * sees the real type only after setType.
     */
    private String type = init.EMPTY;
    private String name = init.EMPTY;
    private String pred = init.EMPTY;
    private String atom; // used for filters only	
    private String pre_vars; // used for filters only	
    private String post_vars; // used for filters only	
    private String head_pred;

    private int timestamp;

    /**
     * Stays 0 for every vertex type except PRE_FILTER, where the constructor sets it to -1.
     */
    private int sort;
    private int j;
    private int i;

    private boolean kind_ext;
    private boolean memorizingType;
    private boolean noBody = false;
    private boolean no_idb_pred;

    private SUBQUERY unprocessed_subqueries;
    private SUBQUERY unprocessed_subqueries2;
    private SUBQUERY subqueries;
    /**
     * Allocated only for input and answer vertices, with one SUBQUERY slot per index 0..n-1; each
     * slot stays null until setUnprocessedInitial fills it.
     */
    private SUBQUERY unprocessed[];

    /**
     * Raw lists: elements go in as strings and are read back through toString.
     */
    private ArrayList tuples;
    private ArrayList unprocessed_tuples;
    private ArrayList<Integer> succInitial;

    public int getSort() {
        return sort;
    }

    public void setSort(int i) {
        sort = i;
    }

    public String getHeadPred() {
        return head_pred;
    }

    public void setHeadPred(String head_pred) {
        this.head_pred = head_pred;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPred() {
        return pred;
    }

    public void setPred(String pred) {
        this.pred = pred;
    }

    public String getAtom() {
        return atom;
    }

    public void setAtom(String atom) {
        this.atom = atom;
    }

    public String getPre_vars() {
        return pre_vars;
    }

    public void setPre_vars(String pre_vars) {
        this.pre_vars = pre_vars;
    }

    public String getPost_vars() {
        return post_vars;
    }

    public void setPost_vars(String post_vars) {
        this.post_vars = post_vars;
    }

    public int getTimeStamp() {
        return timestamp;
    }

    public void setTimeStamp(int times) {
        timestamp = times;
    }

    public boolean getKind_ext() {
        return kind_ext;
    }

    public void setKind_ext(boolean kind_ext) {
        this.kind_ext = kind_ext;
    }

    public boolean getMemorizingType() {
        return memorizingType;
    }

    public void setMemorizingType(boolean memorizingType) {
        this.memorizingType = memorizingType;
    }

    public ArrayList getTuples() {
        return tuples;
    }

    public String getTuples(int i) {
        return tuples.get(i).toString();
    }

    public void setTuples(String atom) {
        tuples.add(atom);
    }

    public void setTuples_Remove(String atom) {
        // Removes only the first element equal to atom, as ArrayList.remove(Object) does; nothing
        // changes when none matches.
        tuples.remove(atom);
    }

    public ArrayList<Integer> getSuccInitial() {
        return succInitial;
    }

    public void setSuccInitial(int i) {
        succInitial.add(i);
    }

    public String getUnprocessed_Tuples(int i) {
        return unprocessed_tuples.get(i).toString();
    }

    public ArrayList<String> getUnprocessed_Tuples() {
        return unprocessed_tuples;
    }

    public int getUnprocessed_Tuples_Size() {
        return unprocessed_tuples.size();
    }

    public void setUnprocessed_Tuples(String atom) {
        unprocessed_tuples.add(atom);
    }

    public String getSubqueries_Tuple(int i) {
        return subqueries.getTuple(i);
    }

    public String getSubqueries_Sub(int i) {
        return subqueries.getSub(i);
    }

    public int getSubqueries_Size() {
        return subqueries.count;
    }

    public SUBQUERY getSubqueries() {
        return subqueries;
    }

    public void setSubqueries(String t, String d) {
        subqueries.add(t, d);
    }

    public void setSubqueries_RemoveAt(int i) {
        subqueries.removeAt(i);
    }


    public String getUnprocessed_SQ_Tuple(int i) {
        return unprocessed_subqueries.getTuple(i);
    }

    public String getUnprocessed_SQ_Sub(int i) {
        return unprocessed_subqueries.getSub(i);
    }

    public int getUnprocessed_SQ_Size() {
        return unprocessed_subqueries.count;
    }

    public void setUnprocessed_SQ(String t, String d) {
        unprocessed_subqueries.add(t, d);
    }

    public void setUnprocessed_SQ_RemoveAt(int i) {
        unprocessed_subqueries.removeAt(i);
    }


    public String getUnprocessed_SQ2_Tuple(int i) {
        return unprocessed_subqueries2.getTuple(i);
    }

    public String getUnprocessed_SQ2_Sub(int i) {
        return unprocessed_subqueries2.getSub(i);
    }

    public SUBQUERY getUnprocessed_SQ2_Sub() {
        return unprocessed_subqueries2;
    }


    public int getUnprocessed_SQ2_Size() {
        return unprocessed_subqueries2.count;
    }


    public void setUnprocessed_SQ2(String t, String d) {
        unprocessed_subqueries2.add(t, d);
    }

    public void setUnprocessed_SQ2_RemoveAt(int i) {
        unprocessed_subqueries2.removeAt(i);
    }


    public SUBQUERY getUnprocessed(int v) {
        return unprocessed[v];
    }

    /**
     * Replaces slot i with a fresh empty SUBQUERY and discards what it held; getUnprocessed,
     * setUnprocessed, setUnprocessed_Remove, empty_unprocessed and is_empty(int) need this done
     * first for their slot.
     */
    public void setUnprocessedInitial(int i) {
        unprocessed[i] = new SUBQUERY();
    }

    public void setUnprocessed(int v, String t, String d) {
        unprocessed[v].add(t, d);
    }

    public void setUnprocessed_Remove(int v, String atom) {
        unprocessed[v].delete(atom);
    }


    public void setNoBody(boolean b) {
        noBody = b;
    }

    public boolean getNoBody() {
        return noBody;
    }

    public boolean getNo_IDB_Pred() {
        return no_idb_pred;
    }

    public void setNo_IDB_Pred(boolean b) {
        no_idb_pred = b;
    }

    public void set_j(int j) {
        this.j = j;
    }

    public int get_j() {
        return j;
    }

    public void set_i(int i) {
        this.i = i;
    }

    public int get_i() {
        return i;
    }


    /**
     * n only sizes the unprocessed array of input and answer vertices, and idb only matters for
     * FILTER vertices; a vType matching none of the four branches allocates nothing.
     */
    public VERTEX(String vType, int n, boolean idb) {
        timestamp = 0;
        no_idb_pred = false;
        j = 0;
        i = 0;

        if (vType.equals(init.INPUT) || vType.equals(init.ANSWER)) {
            tuples = new ArrayList();
            unprocessed = new SUBQUERY[n];
            succInitial = new ArrayList<>();
        } else if (vType.equals(init.PRE_FILTER)) {
            atom = init.EMPTY;
            post_vars = init.EMPTY;
            sort = -1;
        } else if (vType.equals(init.POST_FILTER)) {
            pre_vars = init.EMPTY;
        } else if (vType.equals(init.FILTER)) {
            atom = init.EMPTY;
            post_vars = init.EMPTY;
            pre_vars = init.EMPTY;
            head_pred = init.EMPTY;
            subqueries = new SUBQUERY();
            unprocessed_subqueries = new SUBQUERY();

            memorizingType = false;
            kind_ext = false;

            /***
             * built for idb predicates only
             * (unprocessed_tuples, unprocessed_subqueries2)
             */
            if (idb) {
                // Created only for idb filters, so empty_unprocessed_tuples and the
                // unprocessed_subqueries2 accessors throw NullPointerException on any other
                // filter.
                unprocessed_tuples = new ArrayList();
                unprocessed_subqueries2 = new SUBQUERY();
            }
        }
    }

    /**
     * Reads no state of this vertex; it only reports whether the given SUBQUERY is empty.
     */
    public boolean is_empty(SUBQUERY tp) {
        if (tp.is_empty())
            return true;

        return false;
    }

    public void empty_unprocessed(int v) {
        unprocessed[v].empty();
    }

    /**
     * Unlike getUnprocessed_Size, this does not tolerate a null slot, so slot v must have been
     * initialised.
     */
    public boolean is_empty(int v) {
        if (unprocessed[v].is_empty()) {
            return true;
        }

        return false;
    }

    public void empty_unprocessed_subqueries() {
        unprocessed_subqueries.empty();
    }

    public void empty_unprocessed_subqueries2() {
        unprocessed_subqueries2.empty();
    }

    public void empty_unprocessed_tuples() {
        unprocessed_tuples.clear();
    }

    /***
     * total number of unprocessed subqueries over all successors
     */
    public int getUnprocessed_Size() {
        int num = 0;
        // Null slots count as zero. For example, with n = 3 and only slots 0 and 2 initialised,
        // holding 2 and 1 subqueries, the result is 3.
        for (int ii = 0; ii < unprocessed.length; ii++)
            if (unprocessed[ii] != null)
                num += unprocessed[ii].count;
        return num;
    }

}
