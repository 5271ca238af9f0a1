/*
 * Evaluates a query over a net of input, filter and answer nodes loaded by QSQNSTR_structure.
 * Relations are kept either in vertex memory or, when init.onDisk is set, in database tables.
 * Algorithm1 initialises the net, seeds the input node of the query predicate with a renamed copy
 * of the query arguments, runs one of three control strategies (DFS, IDFS2, DAR) and prints the
 * answers. Each strategy keeps its own edge list, repeatedly picks an active edge and calls fire,
 * which computes new subqueries or tuples and hands them to transfer. transfer stores them at the
 * target, queues them for its successors and records the visited edges in tmp_edge, so the
 * strategy can schedule follow-up edges.
 */
package prinovex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.PriorityQueue;

import share.DataBases;
import share.ReadWrite;
import share.SUBQUERY;
import share.Unification;
import share.init;

/**
 * Holds all evaluation state in instance fields. Algorithm1 must run first because it calls
 * Initialization, which loads the net and creates the helpers that DFS, IDFS2 and DAR use.
 */
public class AlgorithmMemoryQSQNSTR {
    
    /**
     * Incremented before every fresh_variant call, so each renaming receives a number not used
     * before in this run.
     */
    private int vars_count                   = 0;
    private int num_vertex                   = 0;
    /**
     * Logical clock. After a firing the strategy stamps the source with the next value (IDFS2 and
     * DAR also stamp the target). Larger stamps mark more recently fired nodes for the ordering
     * helpers.
     */
    private int timestamps                   = 0;
    /**
     * Incremented and passed as the access time on each ReadWrite call that reads, writes or
     * removes relation data.
     */
    private int time_access                  = 0; // time access to memory
    private ArrayList<String> node           = null; // nodes
    private ArrayList<String> idb_pred       = null; // IDB predicates
    // negative predicates
    private ArrayList<String> neg_pred       = null;
    private ArrayList<String> no_term        = null; 
    /**
     * Edges that DFS and DAR skip instead of firing. It is emptied at the start of each of those
     * strategies and filled by add_ignore_edges.
     */
    private EDGE ignore_edges                = null;
    private Unification un                   = null; // unification object
    private DataBases db                     = null;
    private ReadWrite rw                     = null;
    private VERTEX[] V                       = null; // vertex
    private EDGE E                           = null; // edge
    /**
     * Edges along which transfer carried data during the current firing, in visiting order.
     * Strategies empty it before fire, and the sort_ helpers then replace it with the follow-up
     * edges to schedule.
     */
    private EDGE tmp_edge                    = null;
    private String query                     = init.EMPTY;    
    /**
     * True when un.check_yesno accepts the query. Together with init.oneAnswer it makes transfer
     * stop the whole program at the first answer that unifies with the query.
     */
    private boolean yesno                    = false;    
    /**
     * Read-once flags. The strategies set r_inp and r_sup to true before every firing. In memory
     * mode the first read of an input or sup relation during that firing calls rw.Memory_Read and
     * clears the flag, so each kind counts at most one read per firing.
     */
    private boolean r_inp                    = false;
    private boolean r_sup                    = false;
    private boolean isFunction               = false;
    private boolean checkData                = false;
    /**
     * Predicates whose EDB relation (r_edb) or answer relation (r_ans) has already counted as read
     * during the current firing. Both lists are cleared before each fire.
     */
    private ArrayList<String> r_edb          = null;
    private ArrayList<String> r_ans          = null;
    /**
     * Per-relation running and peak counts of answer tuples held in memory, reported in the
     * memory-mode summary of output.
     */
    private maxGeneratedTuples maxTuples     = null;
    
    // This private class is used as a structure to define an edge
    private class EDGE_structure {

        /**
         * Endpoints of one edge, wrapped so that sort_DAR_PQueue can order edges in a
         * PriorityQueue; add sets both fields.
         */
        private int u, v;

        public EDGE_structure() {           
        }

        public void add(int u1, int v1) {
            u = u1;
            v = v1;
        }

        public int get_u() {
            return u;
        }

        public int get_v() {
            return v;
        }
    }
    
    /**
     * Three parallel lists indexed by relation position: relation names, current counts and the
     * highest count seen. count is the number of distinct relations added.
     */
    private class maxGeneratedTuples {
        private ArrayList<String> relation = new ArrayList();
        private ArrayList<Integer> cur_numb = new ArrayList();
        private ArrayList<Integer> max_numb = new ArrayList();
        public int count = 0;
        
        public String getRelation(int i) { return relation.get(i); }
        
        public int getMax(int i) { return max_numb.get(i); }
        
        /**
         * A relation never passed to add reports 0.
         */
        public int getMax(String r) { 
            int k = relation.indexOf(r);
            if (k >= 0)
                return max_numb.get(k); 
            else
                return 0;
        }
        
        public maxGeneratedTuples() {         
        }
        
        /**
         * Adds n, which may be negative, to the running count and raises the peak when the new
         * count exceeds it; a first call records n as both. Example: add("p",3), add("p",-1),
         * add("p",2) gives current counts 3, 2, 4 and peaks 3, 3, 4.
         */
        public void add(String r, int n) {
            int i = relation.indexOf(r);
            if (i >= 0) {
                int n1 = cur_numb.get(i) + n;
                int n2 = max_numb.get(i);
                if (n1 > n2)
                    max_numb.set(i, n1);
                cur_numb.set(i, n1);
            } else {
                relation.add(r);
                cur_numb.add(n);
                max_numb.add(n);
                count++;
            }
        }
    }
    
    /**
     * Must run before any strategy. It builds the helper objects, loads nodes, vertices, edges and
     * predicate lists from QSQNSTR_structure, and resets the per-query flags and lists.
     */
    private void Initialization() { // Init processing
        un = new Unification();
        db = new DataBases(init.dbName, init.usName, init.psWord);
        rw = new ReadWrite(init.total_bytes);

        tmp_edge = new EDGE();
        idb_pred = new ArrayList<String>();
        no_term = new ArrayList();
        ignore_edges = new EDGE();
        
        // read_int_file runs before the getters so that node, V and E come from the loaded
        // structure. num_vertex is taken from node, and the rest of the class treats node index i
        // and V[i] as the same vertex, as get_index shows.
        QSQNSTR_structure f = new QSQNSTR_structure();
        f.read_int_file();
        node = f.get_Nodes();
        V = f.get_Vertex();
        E = f.get_Edge();
        num_vertex = node.size();
        idb_pred = f.get_idb_pred();
        yesno = false;
        r_sup = false;
        r_inp = false;
        r_edb = new ArrayList();
        r_ans = new ArrayList();
        neg_pred = new ArrayList<>();
        maxTuples = new maxGeneratedTuples();
        checkData = false;
        isFunction = false;
        // Reset on every run. While it stays true, the matching loops in transfer and fire unify
        // stored tuples without renaming them first.
        init.isRangeRestricted = true;
        neg_pred = f.get_neg_pred();
        
        if (init.show_steps)
            Show_Steps();
        
        // Tables are created only in disk mode, and only after idb_pred and node are loaded,
        // because the table names are built from those lists.
        if (init.onDisk)
            init_table();
    }
    
    /**
     * Recreates the work tables for disk mode. Every IDB predicate gets an ans_ and an inp_ table
     * with one text column, and every filter node gets a two-column sup_ table. Dropping each
     * table first discards rows left from any earlier run.
     */
    private void init_table() {
        for (int i = 0; i < idb_pred.size(); i++) {
            String fName = idb_pred.get(i);
            // ans_p
            String sql = "DROP TABLE IF EXISTS " + init.TMP_ + "ans_" + fName; 
            db.RunQuery(sql);
            sql = "CREATE TABLE " + init.TMP_ + "ans_" + fName + " (X varchar(1500));"; 
            db.RunQuery(sql);
            
            // inp_p
            sql = "DROP TABLE IF EXISTS " + init.TMP_ + "inp_" + fName; 
            db.RunQuery(sql);
            sql = "CREATE TABLE " + init.TMP_ + "inp_" + fName + " (X varchar(1500));"; 
            db.RunQuery(sql);
        }
        
        for (int i = 0; i < node.size(); i++) {
            String fName = node.get(i).trim();            
            // Filter nodes are recognised by their first six characters matching init.FILTER.
            // Shorter names are skipped so substring cannot throw, and the table is named after
            // the full node name, not the prefix.
            if (fName.length() >= 6) {
                // get substring of length 6, starting from position 0
                fName = fName.substring(0, 6);
                if (fName.equals(init.FILTER)) {
                    // sup_p
                    fName = node.get(i).trim();
                    String sql = "DROP TABLE IF EXISTS " + init.TMP_ + "sup_" + fName; 
                    db.RunQuery(sql);
                    sql = "CREATE TABLE " + init.TMP_ + "sup_" + fName + " (X varchar(1500), Y varchar(1500));"; 
                    db.RunQuery(sql);
                }
            }
        }
    }
    
    /**
     * Debug listing, printed only when init.show_steps is set: each node index with its name, then
     * every edge numbered from 1 with the names of its endpoints.
     */
    private void Show_Steps() { // Show the nodes and edges    
        System.out.println("List of nodes");
        System.out.println("-------------");
        for (int i = 0; i < num_vertex; ++i) {
            System.out.println(i + " <--> " + node.get(i));
        }
        System.out.println("------------------------------------");

        System.out.println("List of edges");
        System.out.println("-------------");
        for (int i = 0; i < E.count; i++) {
            int u = E.get_u(i);
            int v = E.get_v(i);
            System.out.println((i + 1) + ": (" + V[u].getName() + " , " + V[v].getName() + ")");
        }
        System.out.println("------------------------------------");
    }
    
    /**
     * An edge is active when its source holds work not yet sent along it. Strategies test this
     * both when scheduling an edge and again just before firing it, because firings in between may
     * have emptied or filled the queues.
     */
    private boolean active_edge(int u, int v) {  // return true if the edge (u,v) is active, and false otherwise
        String type = V[u].getType();
        // Pre- and post-filter sources are never active. Data passes through them inside
        // transfer's recursion rather than being scheduled.
        if (type.equals(init.PRE_FILTER) || type.equals(init.POST_FILTER)) {
            return false;
        } else if (type.equals(init.INPUT) || type.equals(init.ANSWER)) {
            // Input and answer nodes keep a separate unprocessed queue per target, so only the
            // queue for v matters here.
            return !V[u].is_empty(v);
        } else if (type.equals(init.FILTER) && V[u].getKind_ext()) {
            // An external filter of the memorizing kind becomes active only through its unprocessed
            // subqueries, which fire evaluates against the EDB relation.
            return V[u].getMemorizingType() && V[u].getUnprocessed_SQ_Size() > 0; 
        } else {
            // Remaining filters. nd is built the same way as init.INPUT_ + p, so the first test
            // picks out the edge back into the input node of the filter's own predicate, which is
            // fed from the second subquery list (SQ2).
            String p = V[u].getPred();
            String nd = V[v].getType() + "_" + V[v].getPred();
            if (nd.equals(init.INPUT_ + p)) 
                return V[u].getUnprocessed_SQ2_Size() > 0;
            // Negated filters never join with new answer tuples, so only their pending subqueries
            // make the edge active. Positive filters also become active on pending answer tuples.
            if (V[u].get_neg())
                return V[u].getUnprocessed_SQ_Size() > 0;
            else
                return V[u].getUnprocessed_SQ_Size() > 0 || V[u].getUnprocessed_Tuples_Size() > 0; 
        }        
    }
    
    /**
     * Delegates to E.succ(v). transfer uses it to continue its recursion to the next node and to
     * choose the pre variables for subsumption tests.
     */
    private int succ(int v) { // return the successor of a node
        return E.succ(v);
    }
    
    /**
     * Scans edges in stored order and returns the first target of u1 that is not an input node, or
     * -1 when there is none. IDFS2 uses it to schedule the edge leaving a filter it has just
     * fired.
     */
    public int successor(int u1) {
        for (int i = 0; i < E.count; i++) {
            int u0 = E.get_u(i);
            int v0 = E.get_v(i);
            if (u1 == u0){
                if (!V[v0].getType().equals(init.INPUT))
                    return v0;
            } 
         }
        return -1;
    }
    
    /**
     * Linear scan over all E.count edges, so each call inside a loop costs E.count steps.
     */
    private boolean exist_edge(int u, int v) { // return true if the edge (u,v)exists, and false otherwise    
        for (int i = 0; i < E.count; i++) {
            int u1 = E.get_u(i);
            int v1 = E.get_v(i);
            if ((u1 == u) && (v1 == v)) 
                return true;
        }
        return false;
    }
    
    /**
     * Moves a batch D of (tuple, substitution) pairs from u to v; the node types decide what
     * happens. An input's tuples become subqueries pushed on through the chain, and answer tuples
     * are queued at the filter. Tuples reaching an input or answer node are stored after duplicate
     * or subsumption checks and queued for its successors. Non-T external filters are evaluated at
     * once, and intermediate filters store subqueries.
     */
    private void transfer(SUBQUERY D, int u, int v) { // controls subqueries and answers from one node to another fcn
        // An empty batch returns before the edge is recorded, so tmp_edge lists only edges that
        // carried data.
        if (D.count == 0) return;
        // Recording every visited edge lets the strategy's sort_ helper look at the last target
        // this recursion reached.
        tmp_edge.addNew(u, v);
        // 1. check the edges that fire from input node, v
        if (V[u].getType().equals(init.INPUT)) {
            // Input tuples hold only the predicate's arguments; prefixing the predicate name turns
            // each into an atom to unify with v's atom. Each success becomes a subquery: the
            // instantiated tuple plus the unifier composed over v's post variables. add_subquery
            // checks it for depth and subsumption against succ(v) before the batch is sent
            // straight on from v.
            SUBQUERY G = new SUBQUERY();                                     
            for (int i = 0; i < D.count; i++) {
                String t = D.getTuple(i);                
                String mgu = un.Unify(V[u].getPred() + t, V[v].getAtom()); 
                if (!mgu.equals(init.FAIL)) {   
                    G = add_subquery(un.remove_pred(un.AtomSubs(t, mgu)), un.Composition(mgu, V[v].getPost_vars()), G, succ(v));
                }                
            }
            // v stores nothing here: the new batch is forwarded at once to v's successor, and an
            // empty batch stops in the next call.
            transfer(G, v, succ(v));
        } else if (V[u].getType().equals(init.ANSWER)) {
            // Answers flowing into a filter are only queued; fire later joins them with the
            // filter's stored subqueries.
            for (int i = 0; i < D.count; i++) {
                V[v].setUnprocessed_Tuples(D.getTuple(i));
            }
        } else if (V[v].getType().equals(init.INPUT) || V[v].getType().equals(init.ANSWER)) {
            // 2. check the edges that transfer new tuple/answers to one input of running at node v        
            ArrayList<String> tup = new ArrayList();
            String pred = V[v].getPred();
            String type = init.ANS;
            if (V[v].getType().equals(init.INPUT)) type = init.INP;
            
            // Disk mode loads the relation into rw on first use and reads it from there. Memory
            // mode uses the vertex's own list and only counts the read: once per firing for inputs
            // (r_inp) and once per predicate for answers (r_ans).
            if (init.onDisk) {
                int idx = rw.checkExistInMemory(pred, type);
                if (idx < 0) 
                    idx = rw.Load_Tuples_Relation(pred, type);
                tup = rw.getTuples(idx, ++time_access);
            } else {
                tup = V[v].getTuples();
                if (type.equals(init.INP)) {
                    if (r_inp) {
                        rw.Memory_Read(init.INP);
                        r_inp = false;
                    }                    
                } else if (!r_ans.contains(pred)) {
                    rw.Memory_Read(init.ANS);
                    r_ans.add(pred);
                }                               
            }
            
            // In memory mode, writes are counted here and reported to rw in a single Memory_Write
            // call after the loop.
            boolean w_inp = false, w_ans = false;
            int count_tuples = 0; 
            
            int numTuple = tup.size();
                            
            if (type.equals(init.INP)) {
                // Negated predicates take incoming tuples verbatim, with an exact-text duplicate
                // test and no renaming or subsumption. Each new tuple is stored and queued with an
                // empty substitution for every initial successor.
                if (neg_pred.contains(pred)) {
                    for (int i = 0; i < D.count; i++) {
                        String t1 = D.getTuple(i);
                        if (!tup.contains(t1)) {
                            String pred0 = V[v].getPred();
                            if (init.onDisk)                            
                                rw.Write_Tuples2Relation(pred0, init.INP, t1, ++time_access);
                            else {
                                V[v].setTuples(t1);
                                w_inp = true;
                                count_tuples++;
                            }
                            ArrayList<Integer> sAL = V[v].getSuccInitial();
                            for (int j = 0; j < sAL.size(); j++) {
                                V[v].setUnprocessed(sAL.get(j), t1, init.EMPTY);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < D.count; i++) {
                        // Other input tuples are renamed apart first. A tuple that is an instance
                        // of a stored one adds nothing and is skipped; otherwise stored tuples
                        // that are instances of it are removed before it is stored. Example: with
                        // (a,Y) stored, an incoming (X,Y) replaces it, and a later (a,b) is then
                        // skipped.
                        String t1 = un.fresh_variant(D.getTuple(i), ++vars_count);
                        if (!un.instance(t1, tup)) {  // if t1 isn't a instance of any elements in tup
                            // remove all elements in tup if it's a instance of t1  
                            for (int j = 0; j < numTuple; j++) {
                                String t2 = tup.get(j);
                                if (un.instance(t2, t1)) {
                                    if (init.onDisk) {
                                        int idx = rw.checkExistInMemory(pred, type);
                                        if (idx < 0) 
                                            idx = rw.Load_Tuples_Relation(pred, type);
                                        rw.Remove_Tuples_Relation(idx, ++time_access, t2);
                                    } else {
                                        V[v].setTuples_Remove(t2); 
                                        rw.Memory_SetKeptTuples(-1);
                                        numTuple--; j--;
                                        if (type.equals(init.ANS))
                                            maxTuples.add(pred, -1); 
                                    }
                                    // A removed tuple is also withdrawn from v's pending queue
                                    // toward each w that exist_edge confirms, so no successor
                                    // processes it later.
                                    for (int w = 0; w < E.count; w++) {
                                        if (exist_edge(v, w)) 
                                            V[v].setUnprocessed_Remove(w, t2);
                                    }                                      
                                }
                            }
                            
                            String pred0 = V[v].getPred();
                            if (init.onDisk)                            
                                rw.Write_Tuples2Relation(pred0, init.INP, t1, ++time_access);
                            else {
                                V[v].setTuples(t1);
                                w_inp = true;
                                count_tuples++;
                            }
                            // Queueing with an empty substitution under every initial successor
                            // makes each edge out of v active for this tuple.
                            ArrayList<Integer> sAL = V[v].getSuccInitial();
                            for (int j = 0; j < sAL.size(); j++) {
                                V[v].setUnprocessed(sAL.get(j), t1, init.EMPTY);
                            }
                        }
                    }
                }
            } else {
                // Answers are compared by exact text only, so two answers that differ only in
                // variable names are both kept.
                for (int i = 0; i < D.count; i++) {
                    String d0 = D.getTuple(i);
                    if (!tup.contains(d0)) {
                        if (init.onDisk)                            
                            rw.Write_Tuples2Relation(V[v].getPred(), init.ANS, d0, ++time_access);
                        else {
                            V[v].setTuples(d0);
                            count_tuples++;
                            w_ans = true;
                        }
                        // if answer to dedicated q then stop immediately
                        if (yesno && init.oneAnswer) {
                            // For a yes/no query with init.oneAnswer set, the first stored answer
                            // that unifies with the query ends the run. The peak count is updated,
                            // results and rw statistics are printed, and System.exit(0) stops the
                            // JVM, skipping the rest of the evaluation and Algorithm1's own output
                            // call.
                            String mgu = un.Unify(V[v].getPred() + d0, query);
                            if (!mgu.equals(init.FAIL)) {                                  
                                if (w_ans) maxTuples.add(pred, count_tuples);
                                output(query);
                                rw.Display();
                                System.out.println("Elapsed time in milliseconds: " + init.sw.getElapsedTime());
                                System.exit(0);
                            }  
                        }
                        ArrayList<Integer> sAL = V[v].getSuccInitial();
                        for (int j = 0; j < sAL.size(); j++) {
                            V[v].setUnprocessed(sAL.get(j), d0, init.EMPTY);
                        }      
                    }
                }
            }
            // Memory-mode accounting. Because type is fixed for the whole call, at most one of the
            // two flags is set, and answer writes also raise maxTuples.
            if (!init.onDisk) {
                if (w_inp) rw.Memory_Write(init.INP, count_tuples);
                if (w_ans) {
                    rw.Memory_Write(init.ANS, count_tuples);
                    maxTuples.add(pred, count_tuples);
                }
            }
        } else if (V[v].getType().equals(init.FILTER) && V[v].getKind_ext() && !V[v].getMemorizingType()) {
            // 3.1 check the edges that transfer subqueries to an arithmethic filter or external predicate
            // p(X,Y) :- !p (X), e(X,Y).
            String p = V[v].getPred();
            // Evaluates the filter immediately. Arithmetic atoms are tested on the substituted
            // text; other atoms are matched against EDB relation p, which is loaded through rw in
            // both storage modes. The surviving subqueries are forwarded to succ(v) only after the
            // whole batch is processed.
            ArrayList<String> tmp = new ArrayList();
            if (!V[v].getArithmetic()) {
                int idx = rw.checkExistInMemory(p, init.EDB);
                if (idx < 0) {
                    idx = rw.Load_Tuples_Relation(p, init.EDB);
                    r_edb.add(p);
                }                    
                tmp = rw.getTuples(idx, ++time_access);
            }            
            // In memory mode an EDB predicate counts as read at most once per firing.
            if (!r_edb.contains(p) && !init.onDisk) {
                rw.Memory_Read(init.EDB);
                r_edb.add(p);
            }
            
            SUBQUERY G = new SUBQUERY();
            // Negation as failure. An arithmetic subquery passes when the comparison is false, and
            // an EDB subquery passes when its instantiated atom is absent from the relation text.
            // No new bindings arise, so the substitution is composed only with an empty unifier
            // over the post variables.
            if (V[v].get_neg()) {
                if (V[v].getArithmetic()) {
                    for (int i = 0; i < D.count; i++) { 
                        // at1 = X<Y{id<jd}
                        String at1 = un.AtomSubs("("+V[v].getAtom()+")", D.getSub(i));                        
                        // A subquery whose instantiated arguments nest deeper than init.term_depth
                        // is dropped, so no term deeper than that bound is propagated.
                        if (un.term_depth(un.remove_pred(at1)) > init.term_depth) continue;
                        String t = D.getTuple(i);
                        String d = D.getSub(i);
                        if (!logical_evaluation(at1, V[v].getOperator())) 
                            G = add_subquery(t, un.Composition(d, init.EMPTY, V[v].getPost_vars()), G, succ(v));
                    }
                } else {
                    for (int i = 0; i < D.count; i++) {            
                        String t = D.getTuple(i);
                        String d = D.getSub(i);
                        String atom_sub = un.AtomSubs(V[v].getAtom(), d);
                        if (un.term_depth(un.remove_pred(atom_sub)) > init.term_depth) continue;
                        if (!tmp.contains(atom_sub))
                            G = add_subquery(t, un.Composition(d, init.EMPTY, V[v].getPost_vars()), G, succ(v));
                    }
                }
            } else {
                if (V[v].getArithmetic()) {
                    for (int i = 0; i < D.count; i++) {
                        String at1 = un.AtomSubs("("+V[v].getAtom()+")", D.getSub(i));                        
                        if (un.term_depth(un.remove_pred(at1)) > init.term_depth) continue;
                        String t = D.getTuple(i);
                        String d = D.getSub(i);
                        if (logical_evaluation(at1, V[v].getOperator())) 
                            G = add_subquery(t, un.Composition(d, init.EMPTY, V[v].getPost_vars()), G, succ(v));
                    }
                } else {
                    // Sorting puts tuples that share a leading argument into one contiguous block,
                    // which getData relies on for its first-argument search.
                    Collections.sort(tmp);   
                    for (int i = 0; i < D.count; i++) {            
                        String t = D.getTuple(i);
                        String d = D.getSub(i);
                        String atom_sub = un.AtomSubs(V[v].getAtom(), d);
                        if (un.term_depth(un.remove_pred(atom_sub)) > init.term_depth) continue;
                        // checkData is reset for each subquery and set by getData only when it
                        // indexed on a constant argument. Then only getData's candidates are
                        // unified; otherwise every EDB tuple is tried. Once isFunction is set,
                        // getData is not called again, and each later subquery scans the whole
                        // relation.
                        checkData = false;
                        ArrayList<String> tmp2 = new ArrayList<>();
                        if (!isFunction) tmp2 = getData(atom_sub, tmp);
                        if (checkData) {
                            for (int i0 = 0; i0 < tmp2.size(); i0++) {
                                String pt0 = tmp2.get(i0);
                                if (!init.isRangeRestricted)
                                    pt0 = un.fresh_variant(pt0, ++vars_count);
                                // Tuples are renamed apart only when the program is not range
                                // restricted. Each unifier with the instantiated atom extends the
                                // subquery passed to the successor.
                                String mgu = un.Unify(atom_sub, pt0);
                                if (!mgu.equals(init.FAIL)) {
                                    G = add_subquery(un.remove_pred(un.AtomSubs(t, mgu)), un.Composition(d, mgu, V[v].getPost_vars()), G, succ(v));                                   
                                }
                            }
                        } else {
                            for (int i0 = 0; i0 < tmp.size(); i0++) {
                                String pt0 = tmp.get(i0);
                                if (!init.isRangeRestricted)
                                    pt0 = un.fresh_variant(pt0, ++vars_count);
                                String mgu = un.Unify(atom_sub, pt0);
                                if (!mgu.equals(init.FAIL)) {
                                    G = add_subquery(un.remove_pred(un.AtomSubs(t, mgu)), un.Composition(d, mgu, V[v].getPost_vars()), G, succ(v));                                   
                                }
                            }
                        }
                    }
                }
            }
            // Forwarding happens after all subqueries are evaluated, so the successor receives the
            // whole batch in one call.
            transfer(G, v, succ(v));    
        } else if (V[v].getType().equals(init.FILTER) && ((V[v].getKind_ext() && V[v].getMemorizingType()) || !V[v].getKind_ext())) {
            // 3.2 check the edges that transfer subqueries to an intermediate filter
            SUBQUERY sq = new SUBQUERY();
            // The sup relation is named after the node. It is loaded through rw in disk mode or
            // held in the vertex in memory mode.
            String name = V[v].getName();
            if (init.onDisk) {
                int idx = rw.checkExistInMemory(name, init.SUP);
                if (idx < 0)
                    idx = rw.Load_Subquery_Relation(name);
                sq = rw.getSubquery(idx, ++time_access);
            } else {
                sq = V[v].getSubqueries(); 
                if (r_sup) {
                    rw.Memory_Read(init.SUP); 
                    r_sup = false;
                }
            } 
            boolean w_sup = false;
            int count_tuple = 0;
            for (int i = 0; i < D.count; i++) {
                String t1 = D.getTuple(i);
                String d1 = D.getSub(i);                
                // d1 bounds t1 (p4(["D99"|["c3"]],eta_1),ee(["c3"|[["D99"]]],eta_1))
                if (un.term_depth(un.remove_pred(un.AtomSubs(V[v].getAtom(), d1))) > init.term_depth) continue;
                if (un.more_general(sq, t1, d1, V[v].getPre_vars()))
                    continue;
                // remove less general subqueries and add new subqueries to sup  
                int n = sq.count;
                for (int j = 0; j < n; j++) {
                    String t2 = sq.getTuple(j);
                    String d2 = sq.getSub(j);
                    if (un.more_general(t1, d1, t2, d2, V[v].getPre_vars())) {
                        if (init.onDisk) {
                            String p0 = V[v].getName();
                            int idx = rw.checkExistInMemory(p0, init.SUP);
                            if (idx < 0)   
                                idx = rw.Load_Tuples_Relation(p0, init.SUP);
                            rw.Remove_Subquery_Relation(idx, ++time_access, t2, d2); 
                            n--; j--;
                        } else { 
                            V[v].setSubqueries_RemoveAt(j);
                            n--; j--;
                            rw.Memory_SetKeptTuples(-1);
                        }                        
                    }
                }                   
                // remove less general subqueries and add new subqueries to sq2           
                n = V[v].getUnprocessed_SQ_Size();
                for (int j = 0; j < n; j++) {
                    String t2 = V[v].getUnprocessed_SQ_Tuple(j);
                    String d2 = V[v].getUnprocessed_SQ_Sub(j);
                    if (un.more_general(t1, d1, t2, d2, V[v].getPre_vars())) { 
                        V[v].setUnprocessed_SQ_RemoveAt(j);
                        n--; j--;                                  
                    }
                }
                if (init.onDisk)                    
                    rw.Write_Subquery2Relation(V[v].getName(), t1, d1, ++time_access); 
                else {              
                    V[v].setSubqueries(t1, d1);                                                                                     
                    count_tuple++;
                    w_sup = true;
                }
                // Every accepted subquery goes on the pending list, which makes the filter's
                // outgoing edges active.
                V[v].setUnprocessed_SQ(t1, d1);                                  
                // Non-external filters also keep the subquery in the second list (SQ2); fire turns
                // that list into new input tuples for the filter's own predicate.
                if (!V[v].getKind_ext()) {
                    // remove less general subqueries and add new subqueries to tmp_sq              
                    n = V[v].getUnprocessed_SQ2_Size();
                    for (int j = 0; j < n; j++) {
                        String t2 = V[v].getUnprocessed_SQ2_Tuple(j);
                        String d2 = V[v].getUnprocessed_SQ2_Sub(j);
                        if (un.more_general(t1, d1, t2, d2, V[v].getPre_vars())) { 
                            V[v].setUnprocessed_SQ2_RemoveAt(j);
                            n--;
                        }
                    }        
                    V[v].setUnprocessed_SQ2(t1, d1);
                }
            }  
            if (w_sup && !init.onDisk) 
                rw.Memory_Write(init.SUP, count_tuple);  
        } else {
            // Any other target type passes on only the pairs whose substitution is empty, and
            // forwards them at once.
            SUBQUERY G = new SUBQUERY();                        
            for (int i = 0; i < D.count; i++) {
                if (D.getSub(i).equals(init.EMPTY))
                     G.add(D.getTuple(i), init.EMPTY);
            }
            transfer(G, v, succ(v));
        }
    }
    
    /**
     * Narrows the sorted relation tmp to tuples that can match the instantiated atom. It finds the
     * atom's first constant argument, keeps only tuples with that constant at the same position,
     * and sets checkData to true. The result is empty with checkData false when the atom has no
     * arguments or no constant. The same happens when an argument of the atom or a scanned tuple
     * is a function term; isFunction is then set, and callers fall back to full scans.
     */
    private ArrayList<String> getData(String atom, ArrayList<String> tmp) {                               
        ArrayList<String> tmp2 = new ArrayList<>();
        atom = un.remove_pred(atom);
        int n = atom.length();
        // n > 2 requires more than the surrounding parentheses; the first and last characters are
        // stripped on the assumption that they wrap the argument list.
        if (n > 2) {
            atom = atom.substring(1, n - 1);
            ArrayList<String> al1 = un.split_atom(atom); 
            String s0 = init.EMPTY;
            int idx = -1;
            boolean ck = false;
            for (int i = 0; i < al1.size(); i++) {
                String s1 = al1.get(i);
                if (un.is_function(s1)){
                    isFunction = true;
                    checkData = false;
                    return tmp2;
                }
                // Only the first constant is used as the search key; ck stops later constants from
                // replacing it.
                if (un.is_cons(s1) && !ck) {
                    idx = i;
                    s0 = s1;
                    ck = true;
                }                
            }
            if (idx >= 0) {
                checkData = true;
                // Leading-constant case. Since tmp is sorted, matching tuples form one block: the
                // first loop skips ahead to it and the second collects tuples until the first
                // mismatch. Example: key a and tmp (a,b),(a,c),(b,d) gives (a,b),(a,c) and stops
                // at (b,d).
                if (idx == 0) {
                    int k = 0;
                    for (k = 0; k < tmp.size(); k++) {
                        // check instance one-by-one
                        String atom2 = un.remove_pred(tmp.get(k));
                        int n2 = atom2.length();
                        if (n2 > 2) {
                            atom2 = atom2.substring(1, n2 - 1);
                            ArrayList<String> al2 = un.split_atom(atom2);
                            for (int j=0; j < al2.size(); j++)
                                if (un.is_function(al2.get(j))) {
                                    isFunction = true;
                                    checkData = false;
                                    return tmp2;
                                }
                            if (al2.get(0).equals(s0))
                                break;
                        }
                    }
                    for (; k < tmp.size(); k++) {
                        // check instance one-by-one
                        String atom2 = un.remove_pred(tmp.get(k));
                        int n2 = atom2.length();
                        if (n2 > 2) {
                            atom2 = atom2.substring(1, n2 - 1);
                            ArrayList<String> al2 = un.split_atom(atom2);
                            for (int j=0; j < al2.size(); j++)
                                if (un.is_function(al2.get(j))) {
                                    isFunction = true;
                                    checkData = false;
                                    return tmp2;
                                }
                            // Returning at the first non-matching tuple is what makes this branch
                            // cheaper than scanning the rest of the relation.
                            if (!al2.get(0).equals(s0))
                                return tmp2;
                            tmp2.add(tmp.get(k));
                        }
                    } 
                } else {
                    // Key at a later position. Every tuple is checked, and those with enough
                    // arguments whose argument at idx equals the key are kept.
                    for (int i0 = 0; i0 < tmp.size(); i0++) {
                        // check instance one-by-one
                        String atom2 = un.remove_pred(tmp.get(i0));
                        int n2 = atom2.length();
                        if (n2 > 2) {
                            atom2 = atom2.substring(1, n2 - 1);
                            ArrayList<String> al2 = un.split_atom(atom2);
                            for (int j=0; j < al2.size(); j++)
                                if (un.is_function(al2.get(j))) {
                                    isFunction = true;
                                    checkData = false;
                                    return tmp2;
                                }
                            if (al2.size() > idx) {
                                String s2 = al2.get(idx); 
                                if (s2.equals(s0))
                                    tmp2.add(tmp.get(i0));
                            }
                        }
                    } 
                }
            }
        }
        return tmp2;
    }
       
    /**
     * Drops (t, d) when t or the substitution nests deeper than init.term_depth, or when G already
     * holds a more general subquery. Otherwise entries of G that (t, d) subsumes are removed before
     * it is added. Generality is judged over the pre variables of node v, which will receive G.
     */
    private SUBQUERY add_subquery(String t, String d, SUBQUERY G, int v) { // add new subqueries to LIST, 'G'
        // if (t,d) bounds and is more general than o subquery add to 'G'
        if ((un.term_depth(t) <= init.term_depth) && (un.term_depth_mgu(d) <= init.term_depth) && !un.more_general(G, t, d, V[v].getPre_vars())) {
            // remove less general subquery
            int n = G.count;
            for (int i = 0; i < n; i++) {
                String t1 = G.getTuple(i);
                String d1 = G.getSub(i);
                if (un.more_general(t, d, t1, d1, V[v].getPre_vars())) {                                        
                    G.removeAt(i);
                    n--; i--;
                }
            }
            G.add(t, d);
        }
        return G;
    }
    
    /**
     * Renames t apart and adds it to G with an empty substitution. It is dropped if it is an
     * instance of an existing tuple, and existing tuples that are instances of it are removed.
     */
    private SUBQUERY add_tuple(String t, SUBQUERY G) { // add new tuples to LIST, 'G'    
        String t1 = un.fresh_variant(t, ++vars_count);
        if (!un.instance(t1, G.getTuple())) {  // if t1 isn't a instance of any elements in tup
            // remove all elements in tup if it's a instance of t1
            int n = G.getTuple().size();
            for (int i = 0; i < n; i++) {
                String t2 = G.getTuple(i);
                if (un.instance(t2, t1)) {
                    G.removeAt(i); 
                    n--;
                }
            }
            G.add(t1, init.EMPTY);
        }
        return G;
    }
        
    /**
     * Looks up head + p in node; callers pass init.INPUT_ or init.ANSWER_ as head.
     * ArrayList.indexOf already returns -1 for a missing name.
     */
    private int get_index(String head, String p) { // find the index of a node in the list node
        try {
            return node.indexOf(head + p);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return -1;
        }
    }      
    
    /**
     * Processes the pending work on edge (u, v) and sends the result through transfer. External
     * T-kind filters evaluate pending subqueries against their EDB relation. Other filters either
     * turn SQ2 subqueries into input tuples or join subqueries with answers. Input and answer
     * nodes hand over their per-edge queue. Each branch empties the queue it consumed, which
     * leaves the edge inactive until new data arrives.
     */
    private void fire(int u, int v) {      
        // add a new subquery to an intermediate filter node, computes answer to this node
        if (V[u].getType().equals(init.FILTER) && V[u].getKind_ext() && V[u].getMemorizingType()) {
            String p = V[u].getPred();
            ArrayList<String> tmp = new ArrayList();
            
            // get the EDB relation                    
            int idx = rw.checkExistInMemory(p, init.EDB);
            if (idx < 0) {
                idx = rw.Load_Tuples_Relation(p, init.EDB);
                r_edb.add(p);
            }                 
            tmp = rw.getTuples(idx, ++time_access);     

            if (!init.onDisk && !r_edb.contains(p)) {
               rw.Memory_Read(init.EDB);
               r_edb.add(p);
            }
           
            SUBQUERY G = new SUBQUERY();
            boolean r_supFire = false;
            
            int idx_sup = 0;
            if (init.onDisk) {
                idx_sup = rw.checkExistInMemory(p, init.SUP);
                if (idx_sup < 0)
                    idx_sup = rw.Load_Subquery_Relation(p); 
            }
            // Negated EDB filter: a pending subquery passes when its instantiated atom is not in
            // the relation.
            if (V[u].get_neg()) {
                for (int i = 0; i < V[u].getUnprocessed_SQ_Size(); i++) {
                    String t = V[u].getUnprocessed_SQ_Tuple(i);
                    String d = V[u].getUnprocessed_SQ_Sub(i);
                    String atom_sub = un.AtomSubs(V[u].getAtom(), d);
                    if (!tmp.contains(atom_sub))
                        G = add_subquery(t, un.Composition(d, init.EMPTY, V[u].getPost_vars()), G, v);
                }
            } else {
                // Positive case. Each pending subquery is unified with the candidate EDB tuples
                // (getData's block or the whole sorted relation), and each unifier yields a
                // subquery for v.
                Collections.sort(tmp);  
                for (int i = 0; i < V[u].getUnprocessed_SQ_Size(); i++) {           
                    String t = V[u].getUnprocessed_SQ_Tuple(i);
                    String d = V[u].getUnprocessed_SQ_Sub(i);                               
                    String atom_sub = un.AtomSubs(V[u].getAtom(), d);
                    r_supFire = true;
                    checkData = false;
                    ArrayList<String> tmp2 = new ArrayList<>();
                    if (!isFunction) tmp2 = getData(atom_sub, tmp);
                    if (checkData) {
                        for (int ii = 0; ii < tmp2.size(); ii++) {
                            String pt0 = tmp2.get(ii);
                            if (!init.isRangeRestricted)
                                pt0 = un.fresh_variant(pt0, ++vars_count);
                            String mgu = un.Unify(atom_sub, pt0);
                            if (!mgu.equals(init.FAIL)) {
                                G = add_subquery(un.remove_pred(un.AtomSubs(t, mgu)), un.Composition(d, mgu, V[u].getPost_vars()), G, v);                             
                            }
                        }
                    } else {
                        for (int ii = 0; ii < tmp.size(); ii++) {
                            String pt0 = tmp.get(ii);
                            if (!init.isRangeRestricted)
                                pt0 = un.fresh_variant(pt0, ++vars_count);
                            String mgu = un.Unify(atom_sub, pt0);
                            if (!mgu.equals(init.FAIL)) {
                                G = add_subquery(un.remove_pred(un.AtomSubs(t, mgu)), un.Composition(d, mgu, V[u].getPost_vars()), G, v);                             
                            }
                        }
                    }
                }                      
            }
            // Pending subqueries are cleared before transfer runs, so any subquery that transfer
            // queues at u again stays pending.
            V[u].empty_unprocessed_subqueries();
            // The SUP read is counted only when a subquery was processed and no earlier step of
            // this firing has counted it.
            if (r_supFire && r_sup && !init.onDisk) {
                rw.Memory_Read(init.SUP);
                r_sup = false;
            }
            transfer(G, u, v);
        } else if (V[u].getType().equals(init.FILTER) && !V[u].getKind_ext()) {
            // Non-external filter. The edge into the input node of the filter's own predicate
            // turns each SQ2 substitution into an instantiated atom whose arguments become a new
            // input tuple. Any other edge joins subqueries with the answers of that predicate.
            String p = V[u].getPred();
            SUBQUERY G = new SUBQUERY(); // result, = G
            String p1 = V[v].getType() + "_" + V[v].getPred();
            boolean r_supFire = false;
            if (p1.equals(init.INPUT_ + p)) { // (p4_r1, p4hat_r1)              
                // create sup_ht_p       
                if (init.onDisk) {
                    int idx = rw.checkExistInMemory(p, init.SUP);
                    if (idx < 0)
                        idx = rw.Load_Subquery_Relation(p);
                }
                for (int i = 0; i < V[u].getUnprocessed_SQ2_Size(); i++) {
                    String d = V[u].getUnprocessed_SQ2_Sub(i);
                    String pt = un.AtomSubs(V[u].getAtom(), d);
                    // add_tuple renames each tuple and checks it for subsumption, so G carries
                    // tuples with empty substitutions, which transfer stores at the input node.
                    G = add_tuple(un.remove_pred(pt), G);
                    r_supFire = true;
                }
                V[u].empty_unprocessed_subqueries2();
            } else {
                // (p(Y,Z), answer)
                int done = 0;
                // First join: every pending subquery is matched against all answers currently
                // stored for p.
                ArrayList<String> tmp = new ArrayList();
                if (init.onDisk) {
                    int idx = rw.checkExistInMemory(p, init.ANS);
                    if (idx < 0)
                        idx = rw.Load_Tuples_Relation(p, init.ANS);                    
                    tmp = rw.getTuples(idx, ++time_access); 
                } else {
                    // In memory mode the answers come from p's answer node. The read is counted
                    // only when there are pending subqueries and p has not yet been counted this
                    // firing.
                    int k1 = get_index(init.ANSWER_, p);
                    tmp = V[k1].getTuples();
                    if (V[u].getUnprocessed_SQ_Size() > 0 && !r_ans.contains(p)) { 
                        rw.Memory_Read(init.ANS);
                        r_ans.add(p);
                    }
                }                               
                // Negated: a pending subquery passes when its instantiated arguments are not among
                // the answers. Afterwards the answers queued from p's answer node toward u are
                // discarded, since this branch never joins them.
                if (V[u].get_neg()) {
                    for (int i = 0; i < V[u].getUnprocessed_SQ_Size(); i++) {
                        String t = V[u].getUnprocessed_SQ_Tuple(i);
                        String d = V[u].getUnprocessed_SQ_Sub(i);
                        String at1 = un.remove_pred(un.AtomSubs(V[u].getAtom(), d));                      
                        if (!tmp.contains(at1))
                            G = add_subquery(t, un.Composition(d, init.EMPTY, V[u].getPost_vars()), G, v);
                    }
                    int k1 = get_index(init.ANSWER_, p);
                    V[k1].empty_unprocessed(u); 
                } else {
                    // Positive: tmp is sorted for getData, and done counts the subqueries the
                    // first join ran for.
                    Collections.sort(tmp);     
                    for (int i = 0; i < V[u].getUnprocessed_SQ_Size(); i++) {
                        String t = V[u].getUnprocessed_SQ_Tuple(i);
                        String d = V[u].getUnprocessed_SQ_Sub(i);
                        String at1 = un.AtomSubs(V[u].getAtom(), d);
                        checkData = false;
                        ArrayList<String> tmp1 = new ArrayList<>();
                        if (!isFunction) tmp1 = getData(at1, tmp);
                        if (checkData) {
                            for (int j = 0; j < tmp1.size(); j++) {
                                r_supFire = true;
                                String p0 = tmp1.get(j);
                                if (!init.isRangeRestricted)
                                    p0 = un.fresh_variant(p0, ++vars_count);
                                String mgu = un.Unify(p + p0, at1);
                                if (!mgu.equals(init.FAIL)) {
                                    G = add_subquery(un.remove_pred(un.AtomSubs(t, mgu)), un.Composition(d, mgu, V[u].getPost_vars()), G, v);                            
                                }
                            }    
                            done++;
                        } else {
                            for (int j = 0; j < tmp.size(); j++) {
                                r_supFire = true;
                                String pt0 = tmp.get(j);
                                if (!init.isRangeRestricted)
                                    pt0 = un.fresh_variant(pt0, ++vars_count);                            
                                String mgu = un.Unify(at1, p + pt0);
                                if (!mgu.equals(init.FAIL)) {
                                    G = add_subquery(un.remove_pred(un.AtomSubs(t, mgu)), un.Composition(d, mgu, V[u].getPost_vars()), G, v);                       
                                }
                            }
                            done++;
                        }
                    }                   
                }                
                V[u].empty_unprocessed_subqueries();
                
                // check answers
                int nTuples = V[u].getUnprocessed_Tuples_Size();
                
                // Second join: answers that arrived since the last firing are matched against
                // every stored subquery in sup, so older subqueries also see the new answers.
                String name = V[u].getName();
                if (nTuples > 0) {
                    SUBQUERY tmp_sup = new SUBQUERY();
                    // get M(p) (sup_ht_p)
                    if (init.onDisk) {
                        int idx = rw.checkExistInMemory(name, init.SUP);
                        if (idx < 0)
                            idx = rw.Load_Subquery_Relation(name);
                        tmp_sup = rw.getSubquery(idx, ++time_access);
                    } else {
                        tmp_sup = V[u].getSubqueries();
                        r_supFire = true;
                    }
                    
                    if (!V[u].get_neg()) {
                        ArrayList<String> tmp_tuples = new ArrayList();
                        tmp_tuples = V[u].getUnprocessed_Tuples();  
                        Collections.sort(tmp_tuples);  
                        
                        // ck skips the second join when the new tuples equal the whole answer
                        // relation (same size and all contained) and the first join ran in this
                        // call for every stored subquery.
                        boolean ck = (tmp_tuples.size() == tmp.size() && tmp.containsAll(tmp_tuples) && done >= tmp_sup.count);
                        
                        if (!ck)
                        for (int j = 0; j < tmp_sup.count; j++) {
                            String t1 = tmp_sup.getTuple(j); // subgoal
                            String d1 = tmp_sup.getSub(j); // No.var							
                            String st2 = un.AtomSubs(V[u].getAtom(), d1);
                            checkData = false;
                            ArrayList<String> tmp2 = new ArrayList<>();
                            if (!isFunction) tmp2 = getData(st2, tmp_tuples);
                            if (checkData) {
                                for (int i = 0; i < tmp2.size(); i++) {
                                    String t = tmp2.get(i);
                                    if (!init.isRangeRestricted)
                                        t = un.fresh_variant(t, ++vars_count);
                                    String mgu = un.Unify(st2, p + t);
                                    if (!mgu.equals(init.FAIL)) {                                        
                                        G = add_subquery(un.remove_pred(un.AtomSubs(t1, mgu)), un.Composition(d1, mgu, V[u].getPost_vars()), G, v);                             
                                    }
                                }  
                            } else {
                                // Full scan over the new tuples; nTuples, read before sorting,
                                // equals their count.
                                for (int i = 0; i < nTuples; i++) {
                                    String t = tmp_tuples.get(i); // <no> answer
                                    if (!init.isRangeRestricted)
                                        t = un.fresh_variant(t, ++vars_count);
                                    String mgu = un.Unify(st2, p + t);
                                    if (!mgu.equals(init.FAIL)) {                                                
                                        G = add_subquery(un.remove_pred(un.AtomSubs(t1, mgu)), un.Composition(d1, mgu, V[u].getPost_vars()), G, v);                             
                                    }
                                }   
                            } 
                        } 
                    }
                    
                    // remove answers in process. answers are processed.
                    V[u].empty_unprocessed_tuples();
                }
            }
            // The SUP read is counted once per firing, and only when this branch used a sup
            // relation or the SQ2 list.
            if (r_supFire && r_sup && !init.onDisk) {
                rw.Memory_Read(init.SUP);
                r_sup = false;
            }
            transfer(G, u, v);
         
        } else if (V[u].getType().equals(init.INPUT) || V[u].getType().equals(init.ANSWER)) {
            // Input and answer sources. In disk mode an input relation is loaded into rw; in
            // memory mode its read is counted once. The queue for v is then sent along the edge.
            String type = init.INP;
            if (V[u].getType().equals(init.ANSWER))
                type = init.ANS;
            if (init.onDisk) {
                if (type.equals(init.INP)) {
                    int idx = rw.checkExistInMemory(V[u].getPred(), type);
                    if (idx < 0)
                        idx = rw.Load_Tuples_Relation(V[u].getPred(), type);
                }
            } else {
                if (type.equals(init.INP)) {
                    if (r_inp) {
                        rw.Memory_Read(init.INP);
                        r_inp = false;
                    }
                }
            }
            // transfer receives the queue for v directly; emptying it afterwards makes (u, v)
            // inactive.
            transfer(V[u].getUnprocessed(v), u, v);  
            V[u].empty_unprocessed(v);
        }      
    }
    
    /**
     * Finds the input node of the query predicate, taken as the text before the first parenthesis.
     * Returns -1 for a query without arguments or without such a node, which Algorithm1 reports as
     * invalid.
     */
    private int pre_query(String qx) {
        int i = qx.indexOf("(");        
        if (i < 0)
            return -1;
        String q = qx.substring(0, i);
        return get_index(init.INPUT_, q); 
    }
    
    /**
     * Prints the run settings and then the answers. In disk mode only answers of the query
     * predicate that unify with the query are printed, instantiated by the unifier. In memory mode
     * every stored tuple of each vertex whose type equals init.ANS is printed with counts,
     * followed by the peak tuple count of each IDB predicate.
     */
    void output(String qx) {
        System.out.println("======================================");
        System.out.println("The results of QSQN-STR using the " + init.ctrlStrategy);
        System.out.println(" - the query         : " + query + "?");
        System.out.println(" - the tested folder : " + init.folder);
        if (init.onDisk)
            System.out.println(" - No. of kept tuples: " + init.total_bytes);
        System.out.println("=============== Results ==============");
        
        int num_tuple = 0;
        if (init.onDisk) {
            String p = un.get_pred(qx);
            ArrayList<String> out = new ArrayList();
            // if the relation is not kept in memory, read it from the database
            out = rw.getOutput(p);  
            // A null from rw means the relation is not held in memory, so it is read from its ans_
            // table.
            if (out == null) {
                String fName = init.TMP_ + init.ANS + "_" + p;
                String sql = "SELECT * FROM " + fName;
                out = db.GetData(sql);
            }
            for (int i = 0; i < out.size(); i++) {
                String atom = p + out.get(i);
                String mgu = un.Unify(atom, qx);
                if (!mgu.equals(init.FAIL))
                {
                    System.out.println(un.AtomSubs(atom, mgu));
                    num_tuple++;
                }
            }
        } else {
            System.out.println();
            for (int idx = 0; idx < num_vertex; idx++) {
                if (V[idx].getType().equals(init.ANS)) {
                    String p = V[idx].getPred();
                    for (int i = 0; i < V[idx].getTuples().size(); i++) {
                        String atom = p + V[idx].getTuples(i);
                        System.out.println(atom);
                    }
                    System.out.println();
                    System.out.println("Found " + V[idx].getTuples().size() + " tuple(s) for " + p + "." );
                    System.out.println();
                    System.out.println("========================");
                }
            }
            System.out.println("=========SUMMARY========");
            for (int j = 0; j < idb_pred.size(); j++) {
                String pre = idb_pred.get(j);
                System.out.println("The maximum number of generated tuples for '" + pre + "': " + maxTuples.getMax(pre));
            }
            System.out.println("========================");
        }
    } 
    
    /**
     * Called by DFS and DAR before firing from an answer node that already holds answers. When the
     * predicate is in no_term, edges from its nodes into input and pre-filter nodes are marked
     * ignored, and every other edge from u into a node of the same predicate is fired at once.
     */
    private void no_term_process(String pred01, int u, int v) {
        if (no_term.contains(pred01)) {
            add_ignore_edges(pred01);
            for (int ii = 0; ii < E.count; ii++) {
                int u0 = E.get_u(ii);
                int v0 = E.get_v(ii);
                if (u == u0 && V[v0].getPred().equals(pred01) && v != v0)
                    fire(u0, v0);
            }
        }
    }
        
    /**
     * Depth-first control. Edges are kept as a stack whose last entry fires next; after each
     * firing the edges chosen by sort_DFS are appended, so work follows the newest data first.
     */
    public void DFS(String qx)  // DFS strategy
    {                
        ignore_edges.empty();
        EDGE edge = new EDGE();
        String p0 = un.get_pred(qx);
        
        // Seeding: the active edges out of every input node of the query predicate are pushed,
        // visiting its successors from last to first.
        for (int i = 0; i < num_vertex; i++) {
            if (V[i].getType().equals(init.INPUT)) {
                if (V[i].getPred().equals(p0)) {
                    int u = i;
                    ArrayList<Integer> a1 = E.succ(i,true);      
                    for (int j = a1.size() - 1; j >= 0; j--) {
                        int v = a1.get(j);
                        if (active_edge(u, v))
                            edge.push(u, v);
                    }
                }
            } 
        }
        
        while (edge.count > 0) {
            int count = edge.count - 1;
            int u = edge.get_u(count);
            int v = edge.get_v(count);
            // The top edge is checked again because firings since it was scheduled may have
            // drained its queue. The read flags are reset so that reads are counted per firing.
            if (active_edge(u, v)) {
                if (init.show_steps)
                    System.out.println("fire(" + u + " ,  " + v + ");");
                tmp_edge.empty();
                r_sup = true;
                r_inp = true;
                r_edb.clear();
                r_ans.clear();
                String pred01 = V[u].getPred();
                // Before an answer node fires, no_term_process may mark edges as ignored and fire
                // sibling edges. An ignored edge is removed without firing, but its source is
                // still stamped.
                if (V[u].getType().equals(init.ANSWER) && count_num_answer(pred01, u) > 0)
                    no_term_process(pred01, u, v);
                if (!ignore_edges.exist(u, v))
                    fire(u, v);
                V[u].setTimeStamp(++timestamps);
            }
            // Removing by index count still hits the fired edge, because fire never touches this
            // local list. sort_DFS then reorders tmp_edge, and its entries go on top of the stack.
            edge.removeAt(count);
            sort_DFS();
            for (int i = 0; i < tmp_edge.count; i++) {
                int u1 = tmp_edge.get_u(i);
                int v1 =tmp_edge.get_v(i);
                edge.add(u1, v1);
            }
        }            
    }
    
    /**
     * Orders the follow-up work from v, the target of the last edge recorded in this firing. It
     * keeps v's active outgoing edges and arranges them knowing that the stack fires the last
     * appended edge first. The result replaces tmp_edge.
     */
    private void sort_DFS() {  
        if (tmp_edge.count > 0) {
            EDGE act_edge = new EDGE(); 
            int n = tmp_edge.count - 1;
            int v = tmp_edge.get_v(n);                 
            ArrayList<Integer> succ = E.succ(v,true);
            if (succ.size() == 1) {
                if (active_edge(v, succ.get(0)))
                    act_edge.add(v, succ.get(0)); 
            } else if (succ.size() == 2) {
                // if there are only two successors of v
                int w1 = succ.get(0), w2 = succ.get(1);
                // Two active successors. From an input node the lower index is appended last and
                // fires first. From a filter, w2 fires first when w1 is an input node, otherwise
                // w1 does. From an answer node the successor with the larger timestamp fires
                // first; on a tie w1 fires first when v's predicate is w1's head predicate, else
                // w2.
                if (active_edge(v, w1) && active_edge(v, w2)) { 
                    if (V[v].getType().equals(init.INPUT)) { // v is input
                        if (w1 < w2) {
                            act_edge.add(v, w2); 
                            act_edge.add(v, w1); 
                        } else {
                            act_edge.add(v, w1); 
                            act_edge.add(v, w2); 
                        }
                    } else if (V[v].getType().equals(init.FILTER)) {
                        if (V[w1].getType().equals(init.INPUT)) {
                            act_edge.add(v, w1); 
                            act_edge.add(v, w2); 
                        } else {
                            act_edge.add(v, w2); 
                            act_edge.add(v, w1);                              
                        }
                    } else if (V[v].getType().equals(init.ANSWER)) {
                        if (V[w1].getTimeStamp() > V[w2].getTimeStamp()) {
                            act_edge.add(v, w2); 
                            act_edge.add(v, w1);                                
                        } else if (V[w1].getTimeStamp() < V[w2].getTimeStamp()) {
                            act_edge.add(v, w1); 
                            act_edge.add(v, w2); 
                        } else if (V[v].getPred().equals(V[w1].getHeadPred())) {
                            act_edge.add(v, w2); 
                            act_edge.add(v, w1);
                        } else { 
                            act_edge.add(v, w1); 
                            act_edge.add(v, w2);  
                        }
                    }
                } else { // only one is active
                    // When only one successor is active, only that edge is kept; when neither is,
                    // nothing is scheduled.
                    if (active_edge(v, w1)) 
                        act_edge.add(v, w1);
                    if (active_edge(v, w2))
                        act_edge.add(v, w2);
                }
            } else if (V[v].getType().equals(init.INPUT)) { // v is input
                // Input node with more successors: the indexes are sorted descending, so on the
                // stack the smallest index fires first.
                Collections.sort(succ);
                Collections.reverse(succ);
                for (int i = 0; i < succ.size(); i++) {
                    if (active_edge(v, succ.get(i)))
                        act_edge.add(v, succ.get(i));
                }
            } else if (V[v].getType().equals(init.FILTER)) { // v is filter
                // 2. For each body predicate other than p that corresponds to an input node
            	// The input node must be sorted according to the priority in our strategy.
                for (int i = 0; i < succ.size(); i++) {
                    // Filter with more successors. Input successors failing the head test are
                    // appended first, those passing it next and non-input successors last, so
                    // non-input edges fire first.
                    int w = succ.get(i);
                    if (V[w].getType().equals(init.INPUT)) {
                        if (!V[v].getHeadPred().equals(V[w].getPred())) {
                            if (active_edge(v, w))
                                act_edge.add(v, w);
                        }
                    }
                }                
                for (int i = 0; i < succ.size(); i++) {
                    int w = succ.get(i);
                    if (V[w].getType().equals(init.INPUT)) {
                        if (V[v].getHeadPred().equals(V[w].getPred())) {
                            if (active_edge(v, w))
                                act_edge.add(v, w);
                        }
                    }
                }
                // 3. Other cases
                for (int i = 0; i < succ.size(); i++) {
                    int w = succ.get(i);
                    if (!V[w].getType().equals(init.INPUT)) {
                        if (active_edge(v, w))
                            act_edge.add(v, w);
                    }                    
                }
            } else if (V[v].getType().equals(init.ANSWER)) { // v is answer
                // 1. For the output node p, such as :- output (t)
                EDGE temp1 = new EDGE();
                // Answer node with more successors. Edges into rules headed by v's predicate
                // (temp1) are appended after the others (temp2), so they fire first. Within each
                // group targets are appended most recent first, so the least recently stamped
                // target fires first.
                EDGE temp2 = new EDGE();
                for (int i = 0; i < succ.size(); i++) {
                    int w = succ.get(i);
                    if (V[v].getPred().equals(V[w].getHeadPred())) {
                        temp1.add(v, w);
                    } else {
                        temp2.add(v, w);
                    }
                }
                while (!temp2.isEmpty()) {
                    int idx = getMaxTimeStampIndex(temp2);

                    if (idx > -1) {
                        int w = temp2.get_v(idx); 
                        temp2.removeAt(idx);
                        if (active_edge(v, w)) 
                            act_edge.add(v, w); 
                    }
                }
                while (!temp1.isEmpty()) {
                    int idx = getMaxTimeStampIndex(temp1);
                    if (idx > -1) {
                        int w = temp1.get_v(idx); 
                        temp1.removeAt(idx);
                        if (active_edge(v, w)) 
                            act_edge.add(v, w); 
                    }
                }
            }
            tmp_edge.empty();
            tmp_edge = act_edge; 
        }
    }   
        
    /**
     * Counts the stored answers of pred. In disk mode it uses the in-memory copy in rw if loaded,
     * otherwise all rows of the ans_ table; in memory mode it uses the tuples of vertex u.
     */
    private int count_num_answer(String pred, int u) {
        if (init.onDisk) {
            int idx = rw.checkExistInMemory(pred, init.ANS);
            if (idx >= 0)
                return rw.getRelations_Size(idx);
            else {
                String fName = init.TMP_ + init.ANS + "_" + pred;
                String sql = "SELECT * FROM " + fName;
                ArrayList<String> out = db.GetData(sql);
                return out.size();
            }
        }
        return V[u].getTuples().size();
    }

    /**
     * Marks each edge from a node of pred into an input or pre-filter node as ignored, without
     * adding duplicates.
     */
    private void add_ignore_edges(String pred) { 
        for (int i = 0; i < E.count; i++) {
            int u = E.get_u(i);
            int v = E.get_v(i);
            if (V[u].getPred().equals(pred))
                if (V[v].getType().equals(init.INPUT) || V[v].getType().equals(init.PRE_FILTER)) {
                    if (!ignore_edges.exist(u, v))
                        ignore_edges.add(u, v);
                }
        }
    }
    
    /**
     * Returns the vertex in al with the largest timestamp (the earliest on ties), or -1 for an
     * empty list. Example: al = [3, 8, 5] with stamps 4, 9, 9 returns 8.
     */
    private int getIndexActiveInput(ArrayList<Integer> al) {
        if (al.size() == 1) return al.get(0);  
        if (al.size() > 1) {
            int maxTimeStamp = V[al.get(0)].getTimeStamp();
            int k = 0;
            for (int i = 1; i < al.size(); i++) {
                int p = al.get(i);
                if(V[p].getTimeStamp() > maxTimeStamp) {
                    maxTimeStamp = V[p].getTimeStamp();
                    k = i;
                }
            }
            return al.get(k);
        } 
        return -1;
    }
    
    /**
     * Collects the targets of active edges from u into three buckets by their getSort value;
     * values other than 0, 1 and 2 are ignored. Returns the most
     * recently stamped target from the first non-empty bucket, or -1.
     */
    private int InputActiveEdge(int u) {       
        ArrayList<Integer> al0 = new ArrayList();
        ArrayList<Integer> al1 = new ArrayList();
        ArrayList<Integer> al2 = new ArrayList();
        
        for (int i = 0; i < E.count; i++) {
            int v0 = E.get_v(i);
            if (active_edge(u, v0)) {
                if (V[v0].getSort() == 0) 
                    al0.add(v0);
                else if (V[v0].getSort() == 1) 
                    al1.add(v0);
                else if (V[v0].getSort() == 2)
                    al2.add(v0);
            }
        }
        int k = getIndexActiveInput(al0);
        if (k >= 0) return k;
        k = getIndexActiveInput(al1);
        if (k >= 0) return k;
        k = getIndexActiveInput(al2);
        return k;
    }
    
    private int layer(int u) { // return the number of layers of the node u
        return V[u].get_layer();
    }
    
    /**
     * Active edges from answer nodes that cross out of u's layer range: the source is at layer k
     * or below and the target above k.
     */
    private EDGE global_priority2(int u) {
        int k = V[u].get_layer();
        EDGE ed1 = new EDGE();
        
        for (int i = 0; i < E.count; i++) {
            int u1 = E.get_u(i);
            int v1 =  E.get_v(i);
            if (active_edge(u1, v1)) {
                if(V[u1].getType().equals(init.ANSWER)) {
                    if (layer(u1) <= k && layer(v1) > k) {
                        ed1.add(u1, v1);
                    }
                }
            }
        }    
        return ed1;
    }
    
    /**
     * Picks the edge IDFS2 fires when an answer flows to a higher layer. Candidates are active
     * edges with both ends at layer at most k, taken from input sources first, then filter
     * sources, then answer sources. With several, the source with the highest timestamp wins
     * (first on ties). A filter source is returned as is; otherwise the target is replaced by
     * InputActiveEdge of that source when it finds one.
     */
    private EDGE global_priority(int k) {
        EDGE ed1 = new EDGE();
        
        for (int i = 0; i < E.count; i++) {
            int u1 = E.get_u(i);
            int v1 =  E.get_v(i);
            if (active_edge(u1, v1)) {
                if(V[u1].getType().equals(init.INPUT)) {
                    if (layer(u1) <= k && layer(v1) <= k) {
                        ed1.add(u1, v1);
                    }
                }
            }
        }
        
        if (ed1.isEmpty()) {
            for (int i = 0; i < E.count; i++) {
                int u1 = E.get_u(i);
                int v1 =  E.get_v(i);
                if (active_edge(u1, v1)) {
                    if(V[u1].getType().equals(init.FILTER)) {
                        if (layer(u1) <= k && layer(v1) <= k) {
                            ed1.add(u1, v1);
                        }
                    }
                }
            }
        }
        
        if (ed1.isEmpty()) {
            for (int i = 0; i < E.count; i++) {
                int u1 = E.get_u(i);
                int v1 =  E.get_v(i);
                if (active_edge(u1, v1)) {
                    if(V[u1].getType().equals(init.ANSWER)) {
                        if (layer(u1) <= k && layer(v1) <= k) {
                            ed1.add(u1, v1);
                        }
                    }
                }
            }
        }
        
        if (ed1.count <= 1) return ed1;
        int u1 = ed1.get_u(0);
        int v1 = ed1.get_v(0);
        int maxTimestamp = V[u1].getTimeStamp();
        for (int i = 1; i < ed1.count; i++) {
            int ts = V[ed1.get_u(i)].getTimeStamp();
            if (ts > maxTimestamp) {
                maxTimestamp = ts;
                u1 = ed1.get_u(i);
                v1 = ed1.get_v(i);
            }
        }
        if (V[u1].getType().equals(init.FILTER)) {
            ed1.empty();
            ed1.add(u1, v1);
            return ed1;
        }
        // check if input = P
        int w = InputActiveEdge(u1);
        // When InputActiveEdge finds nothing, the full candidate list is returned, and IDFS2
        // treats a count above one as no single choice.
        if (w >=0) {
            ed1.empty();
            ed1.add(u1, w);
        }
        return ed1;
    }
    
    /**
     * Layer-aware depth-first control. Like DFS it fires the last edge of a stack, but an edge
     * from an answer node to a filter may first be swapped for a higher-priority edge. A swapped
     * edge is appended and count moved to it, so removeAt(count) removes the swapped edge and
     * leaves the original on the stack for later.
     */
    public void IDFS2(String qx) { // IDFS strategy
        EDGE edge = new EDGE();
        String p0 = un.get_pred(qx);
        for (int i = 0; i < num_vertex; i++) {
            int u = i;
            if (V[u].getType().equals(init.INPUT)) 
                if (V[u].getPred().equals(p0)) {                    
                    ArrayList<Integer> succ = E.succ(u,true);
                    if (succ.size() == 1) {
                        int v = succ.get(0);
                        if (active_edge(u, v))
                            edge.push(u, v);
                    } else {
                        // Several successors are ordered by sort_arraylist and pushed from last to
                        // first.
                        ArrayList<Integer> sort = sort_arraylist(succ);  
                        for (int j = sort.size() - 1; j >= 0; j--) {
                            int v = sort.get(j);
                            if (active_edge(u, v))
                                edge.push(u, v);
                        }
                    }
                }
        }
        
        int step = 0;
        
        while (edge.count > 0) {
            int count = edge.count - 1;
            int u0 = edge.get_u(count);
            int v0 = edge.get_v(count);

            int u = u0;
            int v = v0;
            // Only edges from an answer node into a filter are considered for a swap; all other
            // edges fire as taken.
            if (V[u].getType().equals(init.ANSWER) && V[v].getType().equals(init.FILTER)) {                
                // Same layer. If the filter's rule is headed by the answer's own predicate, or
                // that predicate's input node has no active edge, an active edge from u to an
                // earlier filter of the same rule (same i, smaller j) is fired instead when one
                // exists. Otherwise the input node's active edge goes first.
                if (layer(u) == layer(v)) {
                    int k0 = get_index(init.INPUT_, V[u].getPred());
                    int k1 = InputActiveEdge(k0);
                    if(V[u].getPred().equals(V[v].getHeadPred()) || k1 < 0) { // W = P return v            
                        int i_set = V[v].get_i();
                        int j_set = V[v].get_j();

                        // find node W: W = I_{ij} or W' = F_{ij}, active_edge(u, W)
                        for (int i0 = 0; i0 < node.size(); i0++) {
                            if (V[i0].getType().equals(init.FILTER)) { 
                                if (V[i0].get_i() == i_set && V[i0].get_j() < j_set) {
                                    if (active_edge(u, i0)) {
                                        edge.add(u, i0);
                                        count++;
                                        u = u0;
                                        v = i0;
                                        break;
                                    }
                                }
                            }
                        } 
                    } else {
                        edge.add(k0, k1);
                        count++;
                        u = k0;
                        v = k1;
                    }
                } else if (layer(u) < layer(v)) {
                    // Answer flowing to a higher layer: a single edge from global_priority fires
                    // first; otherwise the crossing edges from global_priority2 are ranked.
                    EDGE ed1 = global_priority(layer(u));
                    if (ed1.count == 1) {
                        int u2 = ed1.get_u(0);
                        int v2 = ed1.get_v(0);
                        edge.add(u2, v2);
                        count++;
                        u = u2;
                        v = v2;
                    } else {
                        // calculate order of proregative of nodes {u,v}, with v' has not active edge 
                        EDGE ed2 = global_priority2(u);
                        // Ranking of crossing edges. A target with stored subqueries beats one
                        // with none or one in a higher layer, and within the same layer and rule
                        // set i a smaller j wins. The losing edges are fired directly when their
                        // target has subqueries, with the edge leaving that target scheduled;
                        // otherwise their queued answers are dropped.
                        if (ed2.count > 1) {  
                            int u1 = ed2.get_u(0);
                            int v1 = ed2.get_v(0);
                            int i1 = V[v1].get_i();
                            int j1 = V[v1].get_j();
                            int l1 = layer(v1);
                            // get the priority edge
                            for (int i = 1; i < ed2.count; i++) {
                                int u2 = ed2.get_u(i);
                                int v2 = ed2.get_v(i);
                                int i2 = V[v2].get_i();
                                int j2 = V[v2].get_j();
                                int l2 = layer(v2);
                                if (V[v2].getSubqueries_Size() > 0) {
                                    if (V[v1].getSubqueries_Size() == 0) {
                                        u1 = u2;
                                        v1 = v2;
                                    }
                                    else if (l2 < l1) {
                                        u1 = u2;
                                        v1 = v2;
                                    }
                                    if (l2 == l1 && i2 == i1 && j2 < j1) {
                                        u1 = u2;
                                        v1 = v2;
                                    }
                                }
                            }
                            // clear predicate of v1
                            for (int i = 0; i < ed2.count; i++) {
                                int u2 = ed2.get_u(i);
                                int v2 = ed2.get_v(i);
                                if (v1 != v2) {
                                    if (V[v2].getSubqueries_Size() > 0) {
                                        fire(u2, v2);
                                        edge.add(v2, successor(v2));
                                    } else
                                        V[u2].empty_unprocessed(v2);
                                }
                            }                                
                            // add edge (u1, v1) to edges
                            edge.add(u1, v1);
                            count++;
                            u = u1;
                            v = v1;
                        } 
                    }
                } 
            }
            // Firing stamps both ends, so ordering by timestamp favours the nodes touched most
            // recently.
            if (active_edge(u, v)) {
                tmp_edge.empty();
                r_sup = true;
                r_inp = true;
                r_edb.clear();
                r_ans.clear();
                if (init.show_steps)
                    System.out.println((step++) + ", fire(" + u + " ,  " + v + ");");     
                fire(u, v);
                V[u].setTimeStamp(++timestamps);
                V[v].setTimeStamp(++timestamps);
            }
            edge.removeAt(count);
            // sort_IDFS reorders tmp_edge, and its follow-ups go on top of the stack.
            sort_IDFS();
            int te_cound = tmp_edge.count;
            for (int i = 0; i < tmp_edge.count; i++) {
                int u1 = tmp_edge.get_u(i);
                int v1 = tmp_edge.get_v(i);
                edge.add(u1, v1);
            }
            // if fire to input after all and this input not initialization
            if (V[v].getType().equals(init.INPUT) && te_cound == 0) 
            {
                // When a firing into an input node scheduled nothing and the input has no active
                // outgoing edge, active edges from any answer node into u are appended, so pending
                // answers reach it.
                boolean act = false;
                for (int i = 0; i < E.count; i++) {
                    int w = E.get_v(i);
                    if (active_edge(v,w)) {
                        act = true;
                        break;
                    }
                }
                
                if (!act) {
                    for (int i = 0; i < node.size(); i++) {
                        if (V[i].getType().equals(init.ANSWER)) 
                            if (active_edge(i, u)) {
                                edge.add(i, u);                          
                            }
                    }
                }
            }
        }
    }
    
    /**
     * Builds the IDFS2 follow-up list for v, the target of the last edge recorded in this firing,
     * and replaces tmp_edge with it. Some edges are placed with add0 instead of add, so their
     * position differs from plain appends.
     */
    private void sort_IDFS() {
        if (tmp_edge.count > 0) {
            EDGE act_edge = new EDGE();
            int n = tmp_edge.count - 1;
            int v = tmp_edge.get_v(n);
            
            ArrayList<Integer> succ = E.succ(v,true);
            // if there is only one successor of v
            if (succ.size() == 1) { 
                if (active_edge(v, succ.get(0)))
                    act_edge.add(v, succ.get(0));
            } else if (V[v].getType().equals(init.INPUT)) {
                // Input node with several successors: ordered by sort_arraylist and added from
                // last to first, so the first in that order is added last and fires first.
                succ = sort_arraylist(succ);
                for (int j = succ.size() - 1; j >= 0; j--) {
                    int w = succ.get(j);
                    if (active_edge(v, w))
                        act_edge.add(v, w);
                }
            } else if (V[v].getType().equals(init.ANSWER)) {
                // 1. For the output node p, such as :- output (t)
                EDGE temp1 = new EDGE();
                // Answer node. Active edges are split into other rules (temp2) and rules headed by
                // v's predicate (temp1), each drained most-recent-target first. temp1 edges are
                // gathered in temp2 with add0 before being appended with add.
                EDGE temp2 = new EDGE();
                for (int i = 0; i < succ.size(); i++) {
                    int w = succ.get(i);
                    if (active_edge(v, w)) {
                        if (V[v].getPred().equals(V[w].getHeadPred())) {
                            temp1.add(v, w);
                        } else {
                            temp2.add(v, w);
                        }
                    }
                }
                while (!temp2.isEmpty()) {
                    int idx = getMaxTimeStampIndex(temp2);
                    int w = temp2.get_v(idx); 
                    temp2.removeAt(idx);
                    if (active_edge(v, w)) 
                        act_edge.add0(v, w); 
                }
                temp2.empty();
                while (!temp1.isEmpty()) {
                    int idx = getMaxTimeStampIndex(temp1);
                    int w = temp1.get_v(idx); 
                    temp1.removeAt(idx);
                    if (active_edge(v, w)) 
                        temp2.add0(v, w); 
                }
                for (int i = 0; i < temp2.count; i++)
                    act_edge.add(temp2.get_u(i), temp2.get_v(i)); 
            } else if (V[v].getType().equals(init.FILTER)) {
                // 2. For each body predicate other than p that corresponds to an input node
                // The input node must be sorted according to the priority in our strategy.
                for (int i = 0; i < succ.size(); i++) {
                    // Filter: active input successors go in with add and other active successors
                    // with add0. An inactive input of the filter's own head predicate is replaced
                    // by the active edge that InputActiveEdge finds from that predicate's input
                    // node.
                    int w = succ.get(i);
                    if (active_edge(v, w)) 
                        if (V[w].getType().equals(init.INPUT))
                                act_edge.add(v, w);  
                        else
                            act_edge.add0(v, w);
                    else if (V[w].getType().equals(init.INPUT) && V[v].getHeadPred().equals(V[w].getPred())) {
                        int k0 = get_index(init.INPUT_, V[w].getPred());
                        if (k0 >= 0) {
                            int k1 = InputActiveEdge(k0);
                            if (k1 >= 0)
                                act_edge.add(w, k1); 
                        }
                    }
                }
            } else {
                for (int i = 0; i < succ.size(); i++) {
                    int w = succ.get(i);
                    if (active_edge(v, w)) 
                        act_edge.add(v, w);
                }
            }
            tmp_edge.empty();
            tmp_edge = act_edge; 
        }        
    }
          
    /**
     * Index of the edge whose target has the largest timestamp, the first on ties; a single edge
     * gives 0.
     */
    private int getMaxTimeStampIndex(EDGE ed) {
        if (ed.count == 1) return 0;
        
        int idx = 0;
        int v1 = ed.get_v(0);
        int max = V[v1].getTimeStamp();
        for (int i = 1; i < ed.count; i++) {
            v1 = ed.get_v(i);
            if (max < V[v1].getTimeStamp()) {
                max = V[v1].getTimeStamp();
                idx = i;
            }
        }            
        return idx;
    }
        
    /**
     * Sorts the vertex list in place and returns it, using a pairwise exchange sort: ascending by
     * getSort, and among equal sort values the larger timestamp first. Example: [4, 7, 9] with
     * sort values 1, 0, 1, where 4 and 9 have stamps 5 and 8, becomes [7, 9, 4].
     */
    private ArrayList<Integer> sort_arraylist(ArrayList<Integer> sort) {
        ArrayList<Integer> order = new ArrayList(); 
        for (int i = 0; i < sort.size(); i++) {
            int v = sort.get(i);
            order.add(V[v].getSort());
        }
        
        int tg = 0;
        for (int i = 0; i < order.size() - 1; i++)
            for (int j = i + 1; j < order.size(); j++) {
                if (order.get(i) > order.get(j)) {
                    tg = order.get(i);
                    order.set(i, order.get(j));
                    order.set(j, tg);
                    
                    tg = sort.get(i);
                    sort.set(i, sort.get(j));
                    sort.set(j, tg);
                } else if (order.get(i) == order.get(j)) {
                    int si = sort.get(i);
                    int sj = sort.get(j);
                    if (V[si].getTimeStamp() < V[sj].getTimeStamp()) {
                        tg = sort.get(i);
                        sort.set(i, sort.get(j));
                        sort.set(j, tg);
                    }
                }
            }
        return sort;
    }
    
    /**
     * Data-aware control. The edge list is read from index 0 and re-sorted by sort_DAR_PQueue
     * after every step, so edges whose relations are already loaded in rw fire first.
     */
    public void DAR(String qx)	{	// DAR strategy		
        ignore_edges.empty();
	EDGE edge = new EDGE();
        EDGE edge_sort = new EDGE();
        String p0 = un.get_pred(qx);	
        for (int i = 0; i < num_vertex; i++) {
            int u = i;
            if (V[u].getType().equals(init.INPUT)) 
                if (V[u].getPred().equals(p0)) {
                    ArrayList<Integer> succ = E.succ(u,true);
                    if (succ.size() == 1) {
                        int v = succ.get(0);
                        if (active_edge(u, v))
                            edge.push(u, v);
                    } else {
                        for (int j = 0; j < succ.size(); j++) {
                            int v = succ.get(j);
                            if (active_edge(u, v))
                                edge_sort.push(u, v);
                        }
                        // With several successors the active edges are ordered by sort_DAR_PQueue
                        // before the loop starts.
                        edge = sort_DAR_PQueue(edge_sort);
                    }
                }
        }

        while (edge.count > 0) {
            int u = edge.get_u(0);
            int v = edge.get_v(0);		
            if (active_edge(u, v)) {
                if (init.show_steps)
                    System.out.println("fire(" + u + " ,  " + v + ");");                
                tmp_edge.empty();
                r_sup = true;
                r_inp = true;
                r_edb.clear();
                r_ans.clear();
                String pred01 = V[u].getPred();
                if (V[u].getType().equals(init.ANSWER) && count_num_answer(pred01, u) > 0)
                    no_term_process(pred01, u, v);
                if (!ignore_edges.exist(u, v))
                    fire(u, v);
                V[u].setTimeStamp(++timestamps);
                V[v].setTimeStamp(++timestamps);
            }   
            // After firing, the front edge is removed and the successors of the last recorded
            // target are added to tmp_edge. Only the active ones join the list before it is
            // re-sorted.
            edge.removeAt(0);
            sort_DAR();
            for (int i = 0; i < tmp_edge.count; i++) {
                int u1 = tmp_edge.get_u(i);
                int v1 = tmp_edge.get_v(i);
                if (active_edge(u1,v1))
                    edge.add(u1,v1);
            }		
            if (edge.count > 0) {
                EDGE sort_edge = sort_DAR_PQueue(edge);
                edge.empty();
                edge = sort_edge;
            }
        }
    }
    
    /**
     * Appends to tmp_edge every edge from v, the target of the last recorded edge, to its
     * successors, active or not; DAR filters them with active_edge.
     */
    private void sort_DAR() {
        if (tmp_edge.count > 0) {
            // v is the node to be considered
            int n = tmp_edge.count - 1;
            int v = tmp_edge.get_v(n);
            // put the edges in the order: v->alv[i]
            ArrayList<Integer> succ = E.succ(v,true);
            for (int i = 0; i < succ.size(); i++)
                tmp_edge.add(v, succ.get(i));
        }
    }
    
    /**
     * Returns 1 when rw holds the relation named by v's predicate and type, else 0.
     */
    private int check_on_memory(int v) {
        String name = V[v].getPred();
        String type = V[v].getType();

        int idx = rw.checkExistInMemory(name, type);
        if (idx >= 0) return 1;
        return 0;
    }

    /**
     * Counts the loaded relations among v's successors, looking one step past pre- and
     * post-filters to the node that follows them.
     */
    private int check_next_operation(int v) {
        ArrayList<Integer> succ = E.succ(v,true);
        int num = 0;
        if (succ.size() == 1) {
            int w = succ.get(0);
            String type = V[w].getType();
            if (type.equals(init.PRE_FILTER) || type.equals(init.POST_FILTER)) {
                int w1 = E.succ(w);     
                if (w1 >= 0)
                    num += check_on_memory(w1);
            } else
                num += check_on_memory(w);
        } else {
            for (int i = 0; i < succ.size(); i++) {
                int w = succ.get(i);
                String type = V[w].getType();
                if (type.equals(init.PRE_FILTER) || type.equals(init.POST_FILTER)) {
                    int w1 = E.succ(w);     
                    if (w1 >= 0)
                        num += check_on_memory(w1);
                } else
                    num += check_on_memory(w);
            }
        }
        return num;
    }
    
    /**
     * Extends check_next_operation one level further by summing it over v's successors, again
     * stepping past pre- and post-filters.
     */
    private int check_next_2_operation(int v) {
        ArrayList<Integer> succ = E.succ(v,true);
        int num = 0;
        for (int i = 0; i < succ.size(); i++) {
            int w = succ.get(i);
            String type = V[w].getType();
            if (type.equals(init.PRE_FILTER) || type.equals(init.POST_FILTER)) {
                int w1 = E.succ(w);     
                num += check_next_operation(w1);
            } else
                num += check_next_operation(w);
        }
        return num;
    }
    
    /**
     * Tuple count of v's relation if rw holds it, else 0.
     */
    private int getNumberTuples(int v) {     
        String name = V[v].getPred();
        String type = V[v].getType();

        int idx = rw.checkExistInMemory(name, type);
        if (idx >= 0) 
            return rw.getNumberTuples(idx);
        return 0;
    }
    
    /**
     * Orders edges by how much of their data is already in rw. The score counts loaded relations
     * at both ends; ties add the target's next and then second-next operations, then the tuple
     * counts of both ends. Higher scores come first, and equal scores put the smaller source index
     * first. The queue is drained with poll into a new EDGE in that order.
     */
    private EDGE sort_DAR_PQueue(EDGE edge) {
        PriorityQueue<EDGE_structure> DAR_Queue = new PriorityQueue<EDGE_structure>(edge.count, new Comparator<EDGE_structure>() {
          // compare two edges
            @Override
          public int compare(EDGE_structure o1, EDGE_structure o2) {
              // edges with the higher score come first
        	    int o1Num = 0, o2Num = 0;
                int u1 = o1.get_u();
                int v1 = o1.get_v();
                int u2 = o2.get_u();
                int v2 = o2.get_v();
                // Example: an edge with both end relations loaded scores 2 and precedes an edge
                // scoring 1, whatever the later tie-breakers would give.
                o1Num = check_on_memory(u1) + check_on_memory(v1);
                o2Num = check_on_memory(u2) + check_on_memory(v2);               
                
                if (o1Num == o2Num) {                    
                    o1Num += check_next_operation(v1);
                    o2Num += check_next_operation(v2);

                    if (o1Num == o2Num) {
                        o1Num += check_next_2_operation(v1);
                        o2Num += check_next_2_operation(v2);
                        if (o1Num == o2Num) {
                            o1Num += (getNumberTuples(u1) + getNumberTuples(v1));
                            o2Num += (getNumberTuples(u2) + getNumberTuples(v2));                            

                            if (o1Num == o2Num)
                                return (u1 < u2) ? -1 : 1;
                            return o1Num > o2Num ? -1 : 1;                                
                        } else {
                            return o1Num > o2Num ? -1 : 1;                                
                        }
                    } else {
                        return o1Num > o2Num ? -1 : 1;
                    }                
                } else {
                    return o1Num > o2Num ? -1 : 1;
                }
         }
        });

        for (int i = 0; i < edge.count; i++) {
            EDGE_structure ed = new EDGE_structure();
            ed.add(edge.get_u(i), edge.get_v(i));
            DAR_Queue.add(ed);
        }
        
        EDGE edge_new = new EDGE();
        while (true) {
            EDGE_structure ed = DAR_Queue.poll();
            // poll returns null once the queue is empty, which ends the drain.
            if (ed == null) break;
            edge_new.add(ed.get_u(), ed.get_v());
        }        
        return edge_new;
    }
   
    /**
     * Entry point for one query, run in a fixed order: Initialization, the yes/no check, finding
     * the input node, seeding it with a renamed copy of the query arguments, queueing that tuple
     * on each edge out of it, running the chosen strategy and printing the results.
     */
    public void Algorithm1(String qx)
    {     
        Initialization();   // Init processing
        yesno = un.check_yesno(qx);
        query = qx;	 
        int k = pre_query(qx); // pre-processing
        if (k < 0) {
            System.out.println("Invalid query!");
            return;
        }
        // The query arguments are renamed with a fresh number before being stored as the first
        // input tuple.
        String exp = un.fresh_variant(un.remove_pred(qx), ++vars_count);
        
        if (init.onDisk)
            rw.Write_Tuples2Relation(un.get_pred(qx), init.INP, exp, ++time_access);
        else {
            V[k].setTuples(exp);
            rw.Memory_Write(init.INP, 1);
        }
        
        // The seed tuple is queued with an empty substitution for each target i that exist_edge
        // confirms, which makes those edges active for the strategy.
        for (int i = 0; i < E.count; i++) {
            if (exist_edge(k, i)) 
                V[k].setUnprocessed(i, exp, init.EMPTY);
        }

        // Strategy names are matched exactly; any other value prints a message and returns without
        // output.
        if (init.ctrlStrategy.equals("DFS")) 
            DFS(qx);  // call DFS strategy
        else if (init.ctrlStrategy.equals("IDFS")) 
            IDFS2(qx);  // call IDFS strategy
        else if (init.ctrlStrategy.equals("DAR"))
            DAR(qx); // call DAR strategy
        else {
            System.out.println("Invalid control strategy!");
            return;
        }
        output(qx); // output result
    }
    
    /**
     * Evaluates an equality or inequality atom as text. Outer parentheses are stripped, the text
     * is split at the first occurrence of operator, and the two sides are compared as strings, so
     * 1 and 01 count as different. Any operator other than init.equal and init.notEqual yields
     * false, as does an empty or init.NO_TERM atom.
     */
    private boolean logical_evaluation (String atom, String operator) {
        String lhs = init.EMPTY, rhs = init.EMPTY;
        if (atom.isEmpty() || atom.equals(init.NO_TERM)) return false;
        int n = atom.length();
        // (id<jd)
        if (atom.substring(0, 1).equals("(") && atom.substring(n-1, n).equals(")"))
            atom = atom.substring(1, n-1);
        int l = operator.length();         
        int i = atom.indexOf(operator);
        if (i >= 0) {
                lhs = atom.substring(0, i);
                rhs = atom.substring(i+l);
        }

        if (operator.equals(init.equal)) { 
            if (lhs.equals(rhs)) return true;
        } else if (operator.equals(init.notEqual)) {
            if (!lhs.equals(rhs)) return true;
        }  
        return false; 
    }  
}
