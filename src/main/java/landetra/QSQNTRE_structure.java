/*
 * Parses a rule file into a graph of typed vertices and edges, plus the list of intensional
 * predicates, the tail-recursive predicates and a precedence graph. read_int_file builds all of
 * these in one pass. The getters return empty or null values until it has run, so callers must
 * call it first. A vertex id is the position of its name in the node list, and the same id indexes
 * the VERTEX array and the EDGE pairs. read_query is independent and only reads the query line.
 */
package landetra;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import share.Unification;
import share.init;

public class QSQNTRE_structure {

    /**
     * Vertex names in creation order, so a name's index is its vertex id. Replaced only when
     * read_int_file finishes building without an exception.
     */
    private ArrayList Nodes = new ArrayList();
    /**
     * Holds the head predicate of each rule whose last body atom has the same predicate. It is
     * added once per such rule, so a predicate can appear more than once.
     */
    private ArrayList<String> TRE_pred = new ArrayList<String>();
    private VERTEX V[];
    private EDGE E = new EDGE();
    private ArrayList idb_pred;
    private boolean memorizingType = init.memorizingType;
    private PrecedenceGraph pre_graph;

    public ArrayList get_idb_pred() {
        return idb_pred;
    }

    public EDGE get_Edge() {
        return E;
    }

    public ArrayList get_Nodes() {
        return Nodes;
    }

    public VERTEX[] get_Vertex() {
        return V;
    }

    public ArrayList get_TRE_pred() {
        return TRE_pred;
    }

    public PrecedenceGraph get_PrecedenceGraph() {
        return pre_graph;
    }

    public QSQNTRE_structure() {
        idb_pred = new ArrayList();
    }

    /**
     * Reads the first line of query.txt in init.folder, drops one trailing '.' and all spaces;
     * 'p(a, X).' gives 'p(a,X)'. An IOException is logged and ends the process.
     */
    public static String read_query() {
        //read query
        String fileName = init.folder + "/" + "query.txt";
        String line;
        try {
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            while ((line = br.readLine().trim()) != null) {
                br.close();
                if (line.charAt(line.length() - 1) == '.') {
                    line = line.substring(0, line.length() - 1);
                }
                return line.replace(" ", "");
            }

        } catch (IOException ex) {
            Logger.getLogger(QSQNTRE_structure.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(0);
        }
        return init.EMPTY;
    }

    /**
     * Linear search returning the position of p, or -1 when absent; read_int_file gets every
     * vertex id through this lookup.
     */
    public int get_index(ArrayList al, String p) {
        return al.indexOf(p);
    }

    /**
     * Returns at once when init.folder is empty. Otherwise it parses rules.txt into parallel head
     * and body lists, builds one vertex chain per rule, links intensional body atoms to their
     * predicate's ANSWER and INPUT vertices, and then seeds the per-successor state. A read
     * failure prints and exits; a build failure is only printed, leaving Nodes, idb_pred and
     * pre_graph as they were.
     */
    public void read_int_file() {
        if (init.folder.equals(init.EMPTY)) {
            return;
        }


        ArrayList<String> head = new ArrayList<String>();
        ArrayList<String> body = new ArrayList<String>();
        Unification un = new Unification();

        //load rules
        String fileName = init.folder + "/" + "rules.txt";
        try {
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            String str;

            while ((str = in.readLine()) != null) {
                str = str.trim();
                if (str.equals(init.EMPTY)) {
                    continue;
                }
                if (str.charAt(str.length() - 1) == '.') {
                    str = str.substring(0, str.length() - 1);
                }
                str = str.replace(" ", "");
                if (str.startsWith("//") || str.startsWith("%")) {
                    continue;
                }
                // A line without ':-' is a fact and gets an empty body, so head and body keep
                // matching indices. For 'p(X):-e(X,Y),p(Y)' the head is 'p(X)' and the body is
                // 'e(X,Y),p(Y)'.
                int k = str.indexOf(":-");
                if (k > 0) {
                    head.add(str.substring(0, k).trim()); //head
                    body.add(str.substring(k + 2).trim()); //body

                } else {
                    head.add(str); //head
                    body.add(init.EMPTY); //body
                }

            }

            in.close();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            System.exit(0);
        }

        try {
            //vertex count: 4 per rule with a head predicate (2 otherwise) plus one filter per body atom
            ArrayList int_pred = new ArrayList();
            ArrayList ext_pred = new ArrayList();
            int n_count = 0;
            for (int i = 0; i < head.size(); i++) {
                String pred = un.get_pred(head.get(i)).trim();
                if (!pred.equals(init.EMPTY)) {
                    if (!int_pred.contains(pred)) {
                        int_pred.add(pred);
                    }
                    n_count += 4;
                } else {
                    n_count += 2;
                }
            }
            // Needs int_pred to be complete, because a body predicate counts as extensional only
            // when no rule head anywhere uses it.
            for (int i = 0; i < head.size(); i++) {
                ArrayList<String> a1 = un.split_atom(body.get(i));
                String pred = un.get_pred(head.get(i)).trim();
                for (int j = 0; j < a1.size(); j++) {
                    String pred1 = un.get_pred(a1.get(j)).trim();
                    if (!int_pred.contains(pred1) && !ext_pred.contains(pred1)) {
                        ext_pred.add(pred1);
                    }

                    n_count++;
                    //last body atom has the head predicate: tail-recursive
                    if ((j == a1.size() - 1) && pred.equals(pred1)) {
                        TRE_pred.add(pred);
                    }
                }
            }

            //generate Vertex and list of edges
            E = new EDGE();
            // Ids are assigned as names are appended to nNode, so V and E share one numbering.
            V = new VERTEX[n_count];
            ArrayList nNode = new ArrayList();
            String pred_Ai = init.EMPTY;
            String pred_B_ni = init.EMPTY;

            // Turns false for good at the first rule with a head variable missing from its body
            // variables; later rules are not checked.
            boolean rangeRestricted = true;
            for (int i = 0; i < head.size(); i++) {
                //reset predicate name for A_i and B_i,ni
                pred_Ai = init.EMPTY;
                pred_B_ni = init.EMPTY;

                //head vertex
                String pred = un.get_pred(head.get(i)).trim();
                String p1 = init.INPUT_ + pred;
                String p2 = init.ANSWER_ + pred;

                // INPUT and ANSWER vertices are shared by all rules of a predicate, so only that
                // predicate's first rule creates them.
                if (!nNode.contains(p1)) {
                    nNode.add(p1);
                    // input vertex
                    int id = this.get_index(nNode, p1);
                    V[id] = new VERTEX(init.INPUT, n_count, false);
                    V[id].setType(init.INPUT);
                    V[id].setPred(pred);
                    V[id].setName(p1);
                }
                String st_pre = init.PRE_FILTER + Integer.toString(i + 1);
                nNode.add(st_pre);

                // idx is reused for each filter and the POST-FILTER, so idx_pre_filter keeps this
                // id for the flags written after the body loop.
                int idx = this.get_index(nNode, st_pre);
                int idx_pre_filter = idx;
                // Stays 2 when the rule has no intensional atom. Otherwise each intensional atom
                // overwrites it, with 0 for the head's predicate and 1 for any other, so the last
                // one decides. 'p(X):-q(X),p(X)' gives 0, and 'p(X):-p(X),q(X)' gives 1.
                int sort_pre = 2;
                V[idx] = new VERTEX(init.PRE_FILTER, 0, false);
                V[idx].setAtom(head.get(i));
                V[idx].setType(init.PRE_FILTER);
                V[idx].setName(st_pre);
                V[idx].setPost_vars(un.get_variables(body.get(i), 0));

                pred_Ai = un.get_pred(head.get(i));
                //edge between PRE-FILTER and INPUT
                E.add(this.get_index(nNode, p1), this.get_index(nNode, st_pre));

                //body 
                ArrayList<String> b1 = un.split_atom(body.get(i));

                //reset the filter vertex
                String filter = init.EMPTY;
                //check if rule has no body
                if (b1.isEmpty()) {
                    V[idx].setNoBody(true);
                }
                boolean intensional = false;
                boolean no_idb_pred = true;
                //check range restricted
                if (rangeRestricted) {
                    ArrayList<String> h_vars = un.get_variables(head.get(i));
                    ArrayList<String> b_vars = un.get_variables(h_vars, b1);
                    for (int v = 0; v < h_vars.size(); v++) {
                        String hv = h_vars.get(v);
                        if (!b_vars.contains(hv)) {
                            rangeRestricted = false;
                            break;
                        }
                    }
                }

                for (int j = 0; j < b1.size(); j++) {
                    String st_filter = init.FILTER + Integer.toString(i + 1) + "_" + Integer.toString(j + 1);
                    nNode.add(st_filter);
                    String pred1 = un.get_pred(b1.get(j));
                    //filter
                    idx = this.get_index(nNode, st_filter);
                    // Only intensional filters get the extra buffers and a body position j.
                    if (ext_pred.contains(pred1)) {
                        V[idx] = new VERTEX(init.FILTER, 0, false);
                        V[idx].setKind_ext(true);
                    } else {
                        no_idb_pred = false;
                        V[idx] = new VERTEX(init.FILTER, 0, true);
                        V[idx].setKind_ext(false);
                        intensional = true;
                        if (pred1.equals(pred)) {
                            sort_pre = 0;
                        } else {
                            sort_pre = 1;
                        }
                    }
                    V[idx].setPred(pred1);
                    V[idx].setAtom(b1.get(j));
                    // Positions j and j+1 make one filter's post_vars match the next filter's
                    // pre_vars; the PRE-FILTER's position 0 starts the chain.
                    V[idx].setPre_vars(un.get_variables(body.get(i), j));
                    V[idx].setPost_vars(un.get_variables(body.get(i), j + 1));
                    V[idx].setType(init.FILTER);
                    V[idx].setName(st_filter);
                    V[idx].setMemorizingType(memorizingType);
                    V[idx].setHeadPred(pred);
                    if (!V[idx].getKind_ext()) {
                        V[idx].set_j(j + 1);
                    }
                    V[idx].set_n_i(b1.size());
                    V[idx].set_i(i + 1);

                    //edges
                    if (j == 0) {
                        //from PRE-FILTER
                        E.add(this.get_index(nNode, st_pre), this.get_index(nNode, st_filter));
                    } else {
                        E.add(this.get_index(nNode, filter), this.get_index(nNode, st_filter));
                    }

                    // Keeps the chain's end for the POST-FILTER link; it stays empty for a rule
                    // with no body.
                    filter = st_filter;
                    //last filter: mark as TRE when it has the head predicate
                    if (j == b1.size() - 1) {
                        pred_B_ni = un.get_pred(b1.get(j));
                        if (pred_Ai.equals(pred_B_ni)) {
                            V[idx].setTRE(true);
                        }
                    }

                }
                V[idx_pre_filter].setNo_IDB_Pred(no_idb_pred);
                V[idx_pre_filter].setSort(sort_pre);
                if (intensional) {
                    int idx_pre = this.get_index(nNode, st_pre);
                    V[idx_pre].setIntensional(true);
                }
                String st_post = init.POST_FILTER + Integer.toString(i + 1);
                // A rule whose last body atom has the head predicate gets no POST-FILTER and no
                // ANSWER link, and its last filter is marked TRE instead. Every other rule, facts
                // included, ends POST-FILTER then ANSWER.
                if (!pred_Ai.equals(pred_B_ni)
                        || (!this.check_tre_predicate(pred_Ai))) {
                    nNode.add(st_post);

                    //post_filter
                    idx = this.get_index(nNode, st_post);
                    V[idx] = new VERTEX(init.POST_FILTER, 0, false);
                    V[idx].setType(init.POST_FILTER);
                    V[idx].setPre_vars(init.EMPTY);
                    V[idx].setName(st_post);
                    V[idx].set_i(i + 1);

                    //edges
                    //edge between FILTER and POST-FILTER
                    if (!filter.isEmpty()) {
                        E.add(this.get_index(nNode, filter), this.get_index(nNode, st_post));
                    } else {
                        //edge between PRE-FILTER and POST-FILTER
                        E.add(this.get_index(nNode, st_pre), this.get_index(nNode, st_post));
                    }
                }
                // Created after the first rule's chain, so its id follows that rule's filters.
                if (!nNode.contains(p2)) {
                    nNode.add(p2);
                    int id = this.get_index(nNode, p2);
                    V[id] = new VERTEX(init.ANSWER, n_count, false);
                    V[id].setType(init.ANSWER);
                    V[id].setPred(pred);
                    V[id].setName(p2);
                }
                //edge between POST-FILTER and ANSWER
                if (!pred_Ai.equals(pred_B_ni)
                        || (!this.check_tre_predicate(pred_Ai))) {
                    E.add(this.get_index(nNode, st_post), this.get_index(nNode, p2));
                }

            }

            init.isRangeRestricted = rangeRestricted;

            //add edges
            for (int i = 0; i < head.size(); i++) {
                // Runs only after every INPUT and ANSWER exists, since a body atom may use a
                // predicate defined by a later rule.
                ArrayList<String> b1 = un.split_atom(body.get(i));
                pred_Ai = un.get_pred(head.get(i));
                for (int j = 0; j < b1.size(); j++) {
                    String pred1 = un.get_pred(b1.get(j));
                    if (int_pred.contains(pred1)) {
                        String st_filter = init.FILTER + Integer.toString(i + 1) + "_" + Integer.toString(j + 1);
                        // edge between ANSWER and FILTER
                        // except for the last filter of a TRE rule
                        if (j == b1.size() - 1) {
                            // The last filter of a tail-recursive rule gets no ANSWER link,
                            // matching its missing POST-FILTER, but it still links to INPUT.
                            pred_B_ni = un.get_pred(b1.get(j));
                            if (!pred_Ai.equals(pred_B_ni)
                                    || (!this.check_tre_predicate(pred_Ai))) {
                                E.add(this.get_index(nNode, init.ANSWER_ + pred1), this.get_index(nNode, st_filter));
                            }

                        } else {
                            E.add(this.get_index(nNode, init.ANSWER_ + pred1), this.get_index(nNode, st_filter));
                        }
                        //edge between FILTER and INPUT
                        E.add(this.get_index(nNode, st_filter), this.get_index(nNode, init.INPUT_ + pred1));
                    }
                }
            }

            //unprocessed
            for (int i = 0; i < nNode.size(); i++) {
                // Must follow all edge additions. For each INPUT and ANSWER it creates one empty
                // slot per vertex id and records the direct successors found through E.exist.
                if ((V[i].getType().equals(init.INPUT)
                        || V[i].getType().equals(init.ANSWER))) {
                    for (int j = 0; j < nNode.size(); j++) {
                        V[i].setUnprocessedInitial(j);
                        //add all the successor of the vertex
                        if (E.exist(i, j)) {

                            V[i].setSuccInitial(j);
                        }
                    }
                }
            }

            // Results are published only after the graph is complete.
            this.Nodes = nNode;
            this.idb_pred = int_pred;
            this.pre_graph = new PrecedenceGraph(this.idb_pred, head, body);

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

    }

    /**
     * True when at least one rule of pred ends with an atom of the same predicate.
     */
    private boolean check_tre_predicate(String pred) {
        if (this.TRE_pred.contains(pred)) {
            return true;
        }
        return false;
    }
}
