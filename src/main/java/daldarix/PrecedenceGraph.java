/*
 * Builds a dependency graph between predicate names from a rule set given as parallel head and
 * body lists. Each edge is a pair of strings kept at the same index of pred and succ. The
 * constructor computes every edge once from its arguments; later changes to those lists add no
 * edges. The other methods query or edit the two edge lists directly.
 */
package daldarix;

import java.util.ArrayList;

import share.SUBQUERY;
import share.Unification;

public class PrecedenceGraph {

    /**
     * Edges of the graph: pred holds the first node of each edge,
     * succ the second node at the same index.
     */

    private ArrayList<String> pred = new ArrayList<String>();
    private ArrayList<String> succ = new ArrayList<String>();

    private ArrayList<String> idb_pred, body, head;
    private Unification un = new Unification();

    public PrecedenceGraph(ArrayList<String> idb_pred, ArrayList<String> head, ArrayList<String> body) {
        this.idb_pred = idb_pred;
        this.head = head;
        this.body = body;

        Edge_Connection();
    }

    public ArrayList<String> getPred() {
        return pred;
    }

    public ArrayList<String> getSucc() {
        return succ;
    }

    public String getPred(int i) {
        return pred.get(i);
    }

    public String getSucc(int i) {
        return succ.get(i);
    }

    public void add(String pred, String succ) {
        // Self-loops are dropped silently; duplicate pairs are not checked here.
        if (!pred.equals(succ)) {
            this.pred.add(pred);
            this.succ.add(succ);
        }
    }

    public ArrayList<String> get_depend_pred(String p) {
        // Collects, in edge order, the first node of each edge whose second node is p; with edges
        // q->p and r->p the result is [q, r].
        ArrayList<String> dp = new ArrayList<String>();
        for (int i = 0; i < succ.size(); i++) {
            if (succ.get(i).equals(p)) {
                dp.add(pred.get(i));
            }
        }
        return dp;
    }

    public boolean pred_contains(String p) {
        return pred.contains(p);
    }

    public boolean succ_contains(String s) {
        return succ.contains(s);
    }

    public int indexPred(String p) {
        return pred.indexOf(p);
    }

    public int indexSucc(String s) {
        return succ.indexOf(s);
    }

    public int size() {
        return pred.size();
    }

    public void clear() {
        this.pred.clear();
        this.succ.clear();
    }

    public void removeAt(int i) {
        pred.remove(i);
        succ.remove(i);
    }

    public void remove(String p, String s) {
        for (int i = 0; i < pred.size(); i++)
            if (pred.get(i).equals(p) && succ.get(i).equals(s)) {
                removeAt(i);
                return;
            }
    }

    public boolean checkSuccessor(String p) {
        return pred.contains(p);
    }

    // links the head predicate of each rule with the idb predicate of its last body atom
    private void Edge_Connection() {
        String p, s, pred_h;

        SUBQUERY sq = new SUBQUERY();

        // head.get(i) and body.get(i) describe the same rule, so body needs at least as many
        // entries as head.
        for (int i = 0; i < head.size(); i++) {
            ArrayList<String> atom = un.split_atom(body.get(i));

            pred_h = un.get_pred(head.get(i));

            int j = atom.size() - 1;
            // A rule with an empty body gives j = -1 and adds no edge.
            if (j >= 0) {
                String pred_b = un.get_pred(atom.get(j));
                if (idb_pred.contains(pred_b)) {
                    if (!pred_h.equals(pred_b)) {
                        // The pair is added only when checkExist reports it absent, so several
                        // rules linking the same two predicates give one stored pair.
                        if (!sq.checkExist(pred_b, pred_h))
                            sq.add(pred_b, pred_h);
                    }
                }
            }
        }
        for (int i = 0; i < sq.count; i++) {
            s = sq.getTuple(i);
            p = sq.getSub(i);
            // Pairs were stored as (body predicate, head predicate), so add receives the head
            // predicate first. For a rule with head predicate q whose last body atom has idb
            // predicate p, the edge is stored as pred q, succ p.
            add(p, s);
        }
    }

}
