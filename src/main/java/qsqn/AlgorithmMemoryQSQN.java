/*
 * Answers a logic query by moving tuples and subqueries through a graph of input, answer and
 * filter vertices read by QSQN_structure, and joins them by unification with EDB and answer
 * relations. Algorithm1 calls Initialization and stores a fresh variant of the query's arguments
 * as the first input tuple. It then runs one of three edge-selection loops (DFS, IDFS or DAR),
 * each of which picks an active edge and calls fire, and fire hands pending data to the recursive
 * transfer. Each firing records the edges it reached in tmp_edge, and the matching sort_* helper
 * turns the last of them into the next candidate edges, ordered by vertex timestamps and sort
 * values. Relations live either in the vertex objects or, when init.onDisk is set, behind rw with
 * temporary database tables. When no candidate edge is left, output prints every stored answer
 * that unifies with the query.
 */
package qsqn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Scanner;

import share.DataBases;
import share.ReadWrite;
import share.SUBQUERY;
import share.Unification;
import share.init;

public class AlgorithmMemoryQSQN {

    /**
     * Counter passed to un.fresh_variant; it is pre-incremented at each call, so every renaming in
     * the run gets a number not used before.
     */
    private int vars_count = 0;
    private int num_vertex = 0;
    /**
     * Source of increasing values for setTimeStamp; the loops stamp the vertices of each fired
     * edge, so a larger stamp means more recently used, which the timestamp-based orderings
     * compare.
     */
    private int timestamps = 0;
    /**
     * Pre-incremented and passed on each rw relation access, so rw receives a strictly increasing
     * access count.
     */
    private int time_access = 0;
    private ArrayList<String> node;
    private ArrayList<String> idb_pred;
    /**
     * Names of input predicates for which an input tuple equal to init.NO_TERM was stored;
     * no_term_process consults it.
     */
    private ArrayList<String> no_term;
    /**
     * Edges the control loops must not fire; each pair is entered once because exist is checked
     * before add. DFS and DAR empty it at start, IDFS keeps what is there.
     */
    private EDGE ignore_edges;
    private Unification un;
    private DataBases db;
    private ReadWrite rw;
    private VERTEX V[];
    private EDGE E;
    /**
     * Edges reached by transfer during the current firing; emptied before each fire, then replaced
     * by the ordered candidate list the sort_* helper builds.
     */
    private EDGE tmp_edge;
    /**
     * The query as given to Algorithm1, kept so transfer can unify each new answer with it and
     * print results when it stops early.
     */
    private String query = init.EMPTY;
    /**
     * Result of un.check_yesno on the query; together with init.oneAnswer it lets transfer end the
     * program at the first answer that unifies with the query.
     */
    private boolean yesno;
    /**
     * r_inp and r_sup are set true before every fire and cleared at the first Memory_Read of that
     * kind, so each kind is read at most once per firing.
     */
    private boolean r_inp;
    private boolean r_sup;
    /**
     * Set by getData: true when it produced a narrowed candidate list the caller should scan
     * instead of the full relation. Callers reset it to false before each call.
     */
    private boolean checkData;
    /**
     * Set by getData when an argument of the atom or of a scanned tuple passes un.is_function;
     * only Initialization resets it, so from then on every join skips getData and scans the whole
     * relation.
     */
    private boolean isFunction;
    /**
     * Predicate names whose EDB (r_edb) or answer (r_ans) relation was already read during the
     * current firing; both lists are cleared before each fire, so each read registers once per
     * firing.
     */
    private ArrayList<String> r_edb;
    private ArrayList<String> r_ans;

    /**
     * Plain (u, v) pair used only as the element type of the priority queue in sort_DAR_PQueue.
     */
    private class EDGE_structure {

        private int u;
        private int v;

        public void add(int u, int v) {
            this.u = u;
            this.v = v;
        }

        public int get_u() {
            return this.u;
        }

        public int get_v() {
            return this.v;
        }
    }

    /**
     * Builds all per-run state and must run before any other method, since every field the loops
     * use is set here. num_vertex is the node count, so V is indexed 0..num_vertex-1 in the same
     * order as node.
     */
    private void Initialization() {
        un = new Unification();
        // connect to the database. 
        db = new DataBases(init.dbName, init.usName, init.psWord);
        rw = new ReadWrite(init.total_bytes);
        tmp_edge = new EDGE();
        idb_pred = new ArrayList<>();
        no_term = new ArrayList<>();
        ignore_edges = new EDGE();
        // get information from the input file.
        QSQN_structure f = new QSQN_structure();
        f.read_int_file();
        node = f.get_Nodes();
        V = f.get_Vertex();
        E = f.get_Edge();
        num_vertex = node.size();
        this.idb_pred = f.get_idb_pred();
        yesno = false;
        r_sup = false;
        r_inp = false;
        r_edb = new ArrayList<>();
        r_ans = new ArrayList<>();
        checkData = false;
        isFunction = false;
        // Printing comes after node, V and E are loaded, because Show_Steps reads all three.
        if (init.show_steps) {
            Show_Steps();
        }
        // In disk mode the temporary tables are recreated here, after idb_pred and node are known,
        // so each run starts from empty relations.
        if (init.onDisk) {
            init_table();
        }
    }

    /**
     * For each IDB predicate, drops and recreates the one-column answer and input tables; for each
     * filter node, the two-column subquery table, all with the init.TMP_ prefix. Dropping first
     * keeps rows from an earlier run out of this one.
     */
    private void init_table() {
        for (int i = 0; i < idb_pred.size(); i++) {
            // set empty values for the answer relations of IDB predicates
            String fName = idb_pred.get(i);
            String sql = "DROP TABLE IF EXISTS " + init.TMP_ + "ans_" + fName;
            db.RunQuery(sql);
            sql = "CREATE TABLE " + init.TMP_ + "ans_" + fName + " (X varchar(1500));";
            db.RunQuery(sql);
            // set empty values for the input relations of IDB predicates
            sql = "DROP TABLE IF EXISTS " + init.TMP_ + "inp_" + fName;
            db.RunQuery(sql);
            sql = "CREATE TABLE " + init.TMP_ + "inp_" + fName + " (X varchar(1500));";
            db.RunQuery(sql);
        }
        // set empty values for the filters' relations
        for (int i = 0; i < node.size(); i++) {
            String fName = node.get(i).trim();
            // The length check keeps substring(0, 6) from throwing on names shorter than six
            // characters; such names never get a subquery table.
            if (fName.length() >= 6 && fName.substring(0, 6).equals(init.FILTER)) {
                String sql = "DROP TABLE IF EXISTS " + init.TMP_ + "sup_" + fName;
                db.RunQuery(sql);
                sql = "CREATE TABLE " + init.TMP_ + "sup_" + fName + " (X varchar(1500), Y varchar(1500));";
                db.RunQuery(sql);
            }
        }
    }

    /**
     * Debug listing of every node index with its name, then every edge of E numbered from 1 and
     * printed as vertex names.
     */
    private void Show_Steps() {
        System.out.println("List of nodes");
        System.out.println("-------------");
        for (int i = 0; i < num_vertex; i++) {
            System.out.println(i + " <--> " + node.get(i));
        }
        System.out.println("------------------------------------");
        System.out.println("List of edges");
        System.out.println("-------------");
        for (int i = 0; i < E.count; i++) {
            int u = E.get_u(i);
            int v = E.get_v(i);
            System.out.println((i + 1) + ": " + "(" + V[u].getName() + " , " + V[v].getName() + ")");
        }
        System.out.println("------------------------------------");
    }

    /**
     * Decides by the type of u whether firing (u, v) has anything to move. Pre and post filters
     * never fire, and input and answer vertices fire when their pending set for v is non-empty.
     * Extensional filters fire only when getMemorizingType holds and subqueries are pending. Any
     * other vertex checks the second pending list when v is the input vertex of u's own predicate,
     * else its pending subqueries or pending tuples.
     */
    private boolean active_edge(int u, int v) {
        String type = V[u].getType();
        if (type.equals(init.PRE_FILTER) || type.equals(init.POST_FILTER)) {
            return false;
        } // active edge (u->v) from ans/inp vertex
        else if (type.equals(init.INPUT) || type.equals(init.ANSWER)) {
            return !V[u].is_empty(v);
        } // active edge (u->v) from vertex filter 
        else if (type.equals(init.FILTER) && V[u].getKind_ext()) {
            return V[u].getMemorizingType() && V[u].getUnprocessed_SQ_Size() > 0;
        } else {
            String p = V[u].getPred();
            String nd = V[v].getType() + "_" + V[v].getPred();
            // nd has the form type_predicate, so a match with init.INPUT_ plus p means v is the
            // input vertex of u's own predicate, which is fed only from the second
            // pending-subquery list.
            if (nd.equals(init.INPUT_ + p)) {
                return V[u].getUnprocessed_SQ2_Size() > 0;
            } else {
                return V[u].getUnprocessed_SQ_Size() > 0 || V[u].getUnprocessed_Tuples_Size() > 0;
            }
        }
    }

    /**
     * The single successor of v as given by E.succ(v); transfer uses it to forward results down a
     * chain of vertices.
     */
    private int succ(int v) {
        return E.succ(v);
    }

    /**
     * Linear search over all edges of E, so each call costs O(E.count); transfer calls it inside a
     * loop over E.count for every removed tuple.
     */
    private boolean exist_edge(int u, int v) {
        for (int i = 0; i < E.count; i++) {
            int u1 = E.get_u(i);
            int v1 = E.get_v(i);
            if (u1 == u && v1 == v) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves set D from vertex u into vertex v and, for pass-through vertices, recurses onward along
     * succ(v). From an input vertex, tuples are unified with v's atom and the resulting subqueries
     * go on; from an answer vertex, tuples are queued at v as unprocessed tuples. Into an input or
     * answer vertex, new tuples are stored and queued. Into an extensional filter without
     * getMemorizingType, subqueries join the EDB relation and go on; other filters store them.
     * Anything else forwards only subqueries with an init.EMPTY substitution.
     */
    private void transfer(SUBQUERY D, int u, int v) {
        // An empty set ends the recursion here, so no edge is recorded in tmp_edge for it.
        if (D.count == 0) {
            return;
        }
        // Records every edge the recursion reaches; the sort_* helpers start the next candidate
        // edges from the target vertex of the final entry.
        tmp_edge.addNew(u, v);
        if (V[u].getType().equals(init.INPUT)) {
            SUBQUERY G = new SUBQUERY();
            for (int i = 0; i < D.count; i++) {
                String t = D.getTuple(i);
                String mgu = un.Unify(V[v].getAtom(), V[u].getPred() + t);
                if (!mgu.equals(init.FAIL)) {
                    // A tuple that fails to unify with v's atom is dropped. On a match, the
                    // arguments with the unifier applied, plus the unifier composed with v's post
                    // variables, become a subquery for the vertex after v, and add_subquery uses
                    // that vertex's pre variables.
                    G = add_subquery(un.remove_pred(un.AtomSubs(t, mgu)), un.Composition(mgu, V[v].getPost_vars()), G, succ(v));
                }
            }
            // The new subqueries continue at once to succ(v), so one fire from an input vertex can
            // record several edges in tmp_edge.
            transfer(G, v, succ(v));
        } else if (V[u].getType().equals(init.ANSWER)) {
            // answer
            for (int i = 0; i < D.count; i++) {
                // filter
                V[v].setUnprocessed_Tuples(D.getTuple(i));
            }
        } else if (V[v].getType().equals(init.INPUT) || V[v].getType().equals(init.ANSWER)) {
            // Target is an input or answer vertex: tup is filled with its current relation so that
            // new tuples can be compared with it before being stored.
            ArrayList<String> tup = new ArrayList<>();
            String pred = V[v].getPred();
            //an input or answer predicate
            String type = init.ANS;
            if (V[v].getType().equals(init.INPUT)) {
                type = init.INP;
            }
            // Disk mode reads the relation through rw and loads it first when checkExistInMemory
            // returns a negative index. Memory mode copies the vertex's stored tuples and
            // registers the read once per firing through r_inp or r_ans.
            if (init.onDisk) {
                // get relation from Memory
                int idx = rw.checkExistInMemory(pred, type);
                if (idx < 0) // load a relation from the disk form
                {
                    idx = rw.Load_Tuples_Relation(pred, type);
                }
                tup = rw.getTuples(idx, ++time_access);
            } else {
                // get relation from Memory
                for (int ti = 0; ti < V[v].getTuples().size(); ti++) {
                    tup.add(V[v].getTuples().get(ti).toString());
                }
                // read data relation an answer or query relation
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
            // w_inp, w_ans and count_tuples collect memory-mode additions, so Memory_Write is
            // called once per kind after the loop instead of once per tuple.
            boolean w_inp = false;
            boolean w_ans = false;
            int count_tuples = 0;
            // With init.isRangeRestricted, answer tuples are compared by exact string equality,
            // while input tuples still get fresh variants and the un.instance checks; without it,
            // both kinds go through fresh variants.
            if (init.isRangeRestricted) {
                if (type.equals(init.INP)) {
                    for (int i = 0; i < D.count; i++) {
                        // The fresh variant renames variables with a new number from vars_count,
                        // so tuples added at different steps never share variable names.
                        String t1 = un.fresh_variant(D.getTuple(i), ++vars_count);
                        // t1 is stored only when un.instance(t1, tup) is false. Stored tuples t2
                        // for which un.instance(t2, t1) holds are first removed from the relation
                        // and from v's pending lists, so they are not kept beside t1.
                        if (!un.instance(t1, tup)) {
                            for (int j = 0; j < tup.size(); j++) {
                                String t2 = tup.get(j);
                                if (un.instance(t2, t1)) {
                                    if (init.onDisk) {
                                        // get relation from Memory
                                        int idx = rw.checkExistInMemory(pred, type);
                                        if (idx < 0) // load a relation from the disk form
                                        {
                                            idx = rw.Load_Tuples_Relation(pred, type);
                                        }
                                        rw.Remove_Tuples_Relation(idx, ++time_access, t2);
                                    } else {
                                        V[v].setTuples_Remove(t2);
                                        rw.Memory_SetKeptTuples(-1);
                                    }
                                    // Removes t2 from v's pending list for each w that exist_edge
                                    // confirms as a target of v.
                                    for (int w = 0; w < E.count; w++) {
                                        if (exist_edge(v, w)) {
                                            V[v].setUnprocessed_Remove(w, t2);
                                        }
                                    }
                                }
                            }
                            String name = V[v].getPred();
                            if (init.onDisk) {
                                // add into database
                                rw.Write_Tuples2Relation(name, init.INP, t1, ++time_access);
                            } else {
                                // check memory
                                V[v].setTuples(t1);
                                w_inp = true;
                                count_tuples++;
                            }

                            // An input tuple equal to init.NO_TERM puts its predicate into no_term
                            // once; the contains check keeps duplicates out.
                            if (t1.trim().equals(init.NO_TERM) && !no_term.contains(name)) {
                                no_term.add(name);
                            }

                            // The new tuple is queued with an empty substitution on the pending
                            // list for each vertex in getSuccInitial, which makes those edges
                            // active for a later fire.
                            ArrayList<Integer> sAL = V[v].getSuccInitial();
                            for (int j = 0; j < sAL.size(); j++) {
                                V[v].setUnprocessed(sAL.get(j), t1, init.EMPTY);
                            }
                        }
                    }
                } else {
                    // Answer tuples here are deduplicated only by exact string match against tup;
                    // no variable renaming or instance check is applied.
                    for (int i = 0; i < D.count; i++) {
                        String tuple = D.getTuple(i);
                        if (!tup.contains(tuple)) {
                            if (init.onDisk) {
                                // add into database
                                String name = V[v].getPred();
                                rw.Write_Tuples2Relation(name, init.ANS, tuple, ++time_access);
                            } else {
                                // check memory
                                V[v].setTuples(tuple);
                                count_tuples++;
                                w_ans = true;
                            }

                            // check query
                            if (yesno && init.oneAnswer) {
                                // there is no answer and we have the first answer now    
                                String mgu = un.Unify(V[v].getPred() + tuple, query);
                                // The first answer that unifies with the query ends the whole
                                // program: memory counts collected so far are flushed, results are
                                // printed and System.exit is called, so the control loop never
                                // resumes.
                                if (!mgu.equals(init.FAIL)) {
                                    if (!init.onDisk) {
                                        if (w_inp) {
                                            rw.Memory_Write(init.INP, count_tuples);
                                        }
                                        if (w_ans) {
                                            rw.Memory_Write(init.ANS, count_tuples);
                                        }
                                    }
                                    output(query);
                                    rw.Display();
                                    System.out.println("--> Elapsed time in milliseconds: " + init.sw.getElapsedTime());
                                    System.exit(0);
                                }
                            }
                            // An answer equal to init.NO_TERM has no arguments. Every currently
                            // active edge out of the input vertex of the same predicate goes into
                            // ignore_edges, so the loops skip it from now on; get_index gives -1
                            // when there is no such vertex, and then nothing is marked.
                            if (tuple.equals(init.NO_TERM)) {
                                String inputPred = V[v].getPred();
                                int inputId = get_index(init.INPUT_, inputPred);
                                if (inputId >= 0) {
                                    for (int ei = 0; ei < E.count; ei++) {
                                        int vn = E.get_v(ei);
                                        if (active_edge(inputId, vn)) {
                                            if (!ignore_edges.exist(inputId, vn)) {
                                                ignore_edges.add(inputId, vn);
                                            }
                                        }
                                    }
                                }
                            }
                            ArrayList<Integer> sAL = V[v].getSuccInitial();
                            for (int j = 0; j < sAL.size(); j++) {
                                V[v].setUnprocessed(sAL.get(j), tuple, init.EMPTY);
                            }
                        }
                    }
                }
            } else {
                // Without range restriction, both kinds of tuple go through a fresh variant and
                // the un.instance checks, so stored answers that the new tuple covers are removed
                // too.
                for (int i = 0; i < D.count; i++) {
                    String t1 = un.fresh_variant(D.getTuple(i), ++vars_count);
                    if (!un.instance(t1, tup)) {
                        for (int j = 0; j < tup.size(); j++) {
                            String t2 = tup.get(j);
                            if (un.instance(t2, t1)) {
                                if (init.onDisk) {
                                    // get relation from Memory
                                    int idx = rw.checkExistInMemory(pred, type);
                                    if (idx < 0) // load a relation from the disk form
                                    {
                                        idx = rw.Load_Tuples_Relation(pred, type);
                                    }
                                    rw.Remove_Tuples_Relation(idx, ++time_access, t2);
                                } else {
                                    V[v].setTuples_Remove(t2);
                                    rw.Memory_SetKeptTuples(-1);
                                }
                                for (int w = 0; w < E.count; w++) {
                                    if (exist_edge(v, w)) {
                                        V[v].setUnprocessed_Remove(w, t2);
                                    }
                                }
                            }
                        }

                        // An input vertex stores the renamed tuple t1 and records it for one
                        // Memory_Write after the loop.
                        if (V[v].getType().equals(init.INPUT)) {
                            String name = V[v].getPred();
                            if (init.onDisk) {
                                // add into database
                                rw.Write_Tuples2Relation(name, init.INP, t1, ++time_access);
                            } else {
                                // check memory
                                V[v].setTuples(t1);
                                w_inp = true;
                                count_tuples++;
                            }

                            if (t1.trim().equals(init.NO_TERM) && !no_term.contains(name)) {
                                no_term.add(name);
                            }

                            ArrayList<Integer> sAL = V[v].getSuccInitial();
                            for (int j = 0; j < sAL.size(); j++) {
                                V[v].setUnprocessed(sAL.get(j), t1, init.EMPTY);
                            }
                        } else {
                            // An answer vertex stores the tuple as it came in D; t1 served only
                            // for the checks above.
                            String tuple = D.getTuple(i);
                            String name = V[v].getPred();
                            if (init.onDisk) {
                                // add into database
                                rw.Write_Tuples2Relation(name, init.ANS, tuple, ++time_access);
                            } else {
                                // check memory
                                V[v].setTuples(tuple);
                                count_tuples++;
                                w_ans = true;
                            }

                            // check query
                            if (yesno && init.oneAnswer) {
                                // there is no answer and we have the first answer now
                                String mgu = un.Unify(V[v].getPred() + tuple, query);
                                if (!mgu.equals(init.FAIL)) {
                                    if (!init.onDisk) {
                                        if (w_inp) {
                                            rw.Memory_Write(init.INP, count_tuples);
                                        }
                                        if (w_ans) {
                                            rw.Memory_Write(init.ANS, count_tuples);
                                        }
                                    }
                                    output(query);
                                    rw.Display();
                                    System.out.println("--> Elapsed time in milliseconds: " + init.sw.getElapsedTime());
                                    System.exit(0);
                                }
                            }
                            if (tuple.equals(init.NO_TERM)) {
                                String inputPred = V[v].getPred();
                                int inputId = get_index(init.INPUT_, inputPred);
                                if (inputId >= 0) {
                                    for (int ei = 0; ei < E.count; ei++) {
                                        int vn = E.get_v(ei);
                                        if (active_edge(inputId, vn)) {
                                            if (!ignore_edges.exist(inputId, vn)) {
                                                ignore_edges.add(inputId, vn);
                                            }
                                        }
                                    }
                                }
                            }

                            ArrayList<Integer> sAL = V[v].getSuccInitial();
                            for (int j = 0; j < sAL.size(); j++) {
                                V[v].setUnprocessed(sAL.get(j), tuple, init.EMPTY);
                            }
                        }
                    }
                }
            }
            // Flushes the counts collected above. In disk mode each write already went through
            // Write_Tuples2Relation, so there is nothing to flush.
            if (!init.onDisk) {
                if (w_inp) {
                    rw.Memory_Write(init.INP, count_tuples);
                }
                if (w_ans) {
                    rw.Memory_Write(init.ANS, count_tuples);
                }
            }
        } else {
            // An extensional filter without getMemorizingType joins incoming subqueries with its
            // EDB relation at once and passes the results on. One with getMemorizingType set falls
            // to the next branch, stores them, and joins them later in fire.
            if (V[v].getType().equals(init.FILTER) && V[v].getKind_ext() && !V[v].getMemorizingType()) {
                String p = V[v].getPred();
                ArrayList<String> tmp = new ArrayList<>();
                // acquire data from EDB relation
                int idx = rw.checkExistInMemory(p, init.EDB);
                // A relation missing from memory is loaded and its name added to r_edb, so the
                // check below skips Memory_Read and a load and a memory read are not both
                // registered for one predicate in one firing.
                if (idx < 0) {
                    idx = rw.Load_Tuples_Relation(p, init.EDB);
                    r_edb.add(p);
                }
                tmp = rw.getTuples(idx, ++time_access);
                if (!r_edb.contains(p) && !init.onDisk) {
                    // read EDB relation from memory.
                    rw.Memory_Read(init.EDB);
                    r_edb.add(p);
                }
                SUBQUERY G = new SUBQUERY();
                // Sorted so getData can find all tuples with a given first argument as one run of
                // neighbouring entries.
                Collections.sort(tmp);
                for (int i = 0; i < D.count; i++) {
                    String t = D.getTuple(i);
                    String d = D.getSub(i);
                    String atom_sub = un.AtomSubs(V[v].getAtom(), d);
                    // Subqueries whose instantiated atom has term depth above init.term_depth are
                    // dropped here without joining.
                    if (un.term_depth(un.remove_pred(atom_sub)) <= init.term_depth) {
                        checkData = false;
                        ArrayList<String> tmp2 = new ArrayList<>();
                        // getData narrows tmp to the tuples that match at the atom's first
                        // constant argument. Once it has set isFunction, the call is skipped and
                        // the full relation is scanned.
                        if (!isFunction) {
                            tmp2 = getData(atom_sub, tmp);
                        }
                        // checkData true means tmp2 is the narrowed list, and if it is empty
                        // nothing joins. False means no constant was found or a function term was
                        // met, so every tuple in tmp is tried.
                        if (checkData) {
                            for (int ci = 0; ci < tmp2.size(); ci++) {
                                String cand = tmp2.get(ci);
                                // Without range restriction, EDB tuples may contain variables, so
                                // each candidate is renamed apart before unification.
                                if (!init.isRangeRestricted) {
                                    cand = un.fresh_variant(cand, ++vars_count);
                                }
                                String mgu = un.Unify(atom_sub, cand);
                                if (!mgu.equals(init.FAIL)) {
                                    G = add_subquery(un.remove_pred(un.AtomSubs(t, mgu)), un.Composition(d, mgu, V[v].getPost_vars()), G, succ(v));
                                }
                            }
                        } else {
                            for (int ci = 0; ci < tmp.size(); ci++) {
                                String cand = tmp.get(ci);
                                if (!init.isRangeRestricted) {
                                    cand = un.fresh_variant(cand, ++vars_count);
                                }
                                String mgu = un.Unify(atom_sub, cand);
                                if (!mgu.equals(init.FAIL)) {
                                    G = add_subquery(un.remove_pred(un.AtomSubs(t, mgu)), un.Composition(d, mgu, V[v].getPost_vars()), G, succ(v));
                                }
                            }
                        }
                    }
                }
                // The joined subqueries continue to the vertex after v within the same firing.
                transfer(G, v, succ(v));
            } else {
                // Filters that keep their subqueries: extensional ones with getMemorizingType, and
                // intensional ones. The stored set sq comes from rw in disk mode or from the
                // vertex, and incoming subqueries are merged into it.
                if (V[v].getType().equals(init.FILTER) && (V[v].getKind_ext() && V[v].getMemorizingType() || !V[v].getKind_ext())) {
                    SUBQUERY sq = new SUBQUERY();
                    String name = V[v].getName();
                    if (init.onDisk) {
                        // get relation from Memory
                        int idx = rw.checkExistInMemory(name, init.SUP);
                        if (idx < 0) // load a relation from the disk form
                        {
                            idx = rw.Load_Subquery_Relation(name);
                        }
                        sq = rw.getSubquery(idx, ++time_access);
                    } else {
                        // get relation from Memory
                        sq = V[v].getSubqueries();
                        // r_sup lets memory mode register only one subquery-relation read per
                        // firing.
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
                        // Depth limit again: subqueries whose instantiated atom is deeper than
                        // init.term_depth are neither stored nor queued.
                        if (un.term_depth(un.remove_pred(un.AtomSubs(V[v].getAtom(), d1))) <= init.term_depth) {
                            // An incoming subquery is skipped when un.more_general finds a stored
                            // one that covers it over v's pre variables. Otherwise, the stored and
                            // pending subqueries it covers are removed before it is added.
                            if (!un.more_general(sq, t1, d1, V[v].getPre_vars())) {
                                int n = sq.count;
                                for (int j = 0; j < n; j++) {
                                    String t2 = sq.getTuple(j);
                                    String d2 = sq.getSub(j);
                                    if (un.more_general(t1, d1, t2, d2, V[v].getPre_vars())) {
                                        if (init.onDisk) {
                                            String pname = V[v].getName();
                                            int idx = rw.checkExistInMemory(pname, init.SUP);
                                            if (idx < 0) {
                                                idx = rw.Load_Tuples_Relation(pname, init.SUP);
                                            }
                                            rw.Remove_Subquery_Relation(idx, ++time_access, t2, d2);
                                            n--; j--;
                                        } else {
                                            V[v].setSubqueries_RemoveAt(j);
                                            n--; j--;
                                            rw.Memory_SetKeptTuples(-1);
                                        }
                                    }
                                }
                                // The same pruning applies to subqueries still waiting in the
                                // pending list, so fire does not process one that is covered.
                                n = V[v].getUnprocessed_SQ_Size();
                                for (int j = 0; j < n; j++) {
                                    String t2 = V[v].getUnprocessed_SQ_Tuple(j);
                                    String d2 = V[v].getUnprocessed_SQ_Sub(j);
                                    if (un.more_general(t1, d1, t2, d2, V[v].getPre_vars())) {
                                        V[v].setUnprocessed_SQ_RemoveAt(j);
                                        n--;
                                    }
                                }
                                // Disk mode writes the subquery through rw; memory mode adds it to
                                // the vertex and counts it for one Memory_Write after the loop.
                                if (init.onDisk) {
                                    rw.Write_Subquery2Relation(V[v].getName(), t1, d1, ++time_access);
                                } else {
                                    V[v].setSubqueries(t1, d1);
                                    count_tuple++;
                                    w_sup = true;
                                }
                                // Every accepted subquery is also queued as unprocessed, which
                                // makes the filter's outgoing edges active.
                                V[v].setUnprocessed_SQ(t1, d1);
                                // Intensional filters also keep a second pending list. fire turns
                                // it into input tuples for the input vertex of the filter's
                                // predicate, while the first list is joined with the answer
                                // relation.
                                if (!V[v].getKind_ext()) {
                                    // vertex is a filter non-extensional .....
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
                        }
                    }
                    if (w_sup && !init.onDisk) {
                        rw.Memory_Write(init.SUP, count_tuple);
                    }
                } else {
                    // Any other vertex type passes on only the subqueries whose substitution is
                    // init.EMPTY, keeps that substitution empty, and continues at succ(v).
                    SUBQUERY G = new SUBQUERY();
                    for (int i = 0; i < D.count; i++) {
                        if (D.getSub(i).equals(init.EMPTY)) {
                            G.add(D.getTuple(i), init.EMPTY);
                        }
                    }
                    transfer(G, v, succ(v));
                }
            }
        }
    }

    /**
     * Adds subquery (t, d) to G only when both the tuple and the unifier have term depth at most
     * init.term_depth and no entry of G is more general over v's pre variables. Entries that the
     * new one is more general than are removed first. G is changed in place and returned, so
     * callers write G = add_subquery(...).
     */
    private SUBQUERY add_subquery(String t, String d, SUBQUERY G, int v) {
        if (un.term_depth(t) <= init.term_depth && un.term_depth_mgu(d) <= init.term_depth) {
            if (!un.more_general(G, t, d, V[v].getPre_vars())) {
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
        }
        return G;
    }

    /**
     * Adds the fresh variant of t to G with an empty substitution when un.instance(t1,
     * G.getTuple()) is false, after removing existing tuples t2 for which un.instance(t2, t1)
     * holds. Each call uses up one vars_count number, even when nothing is added.
     */
    private SUBQUERY add_tuple(String t, SUBQUERY G) {
        String t1 = un.fresh_variant(t, ++vars_count);
        if (!un.instance(t1, G.getTuple())) {
            int n = G.getTuple().size();
            for (int i = 0; i < n; i++) {
                String t2 = G.getTuple(i);
                if (un.instance(t2, t1)) {
                    G.removeAt(i);
                    n--; i--;
                }
            }
            G.add(t1, init.EMPTY);
        }
        return G;
    }

    /**
     * Position in node of the name head + p, or -1 when absent, since indexOf returns -1; callers
     * pass init.INPUT_ or init.ANSWER_ as head to find a predicate's input or answer vertex.
     */
    private int get_index(String head, String p) {
        try {
            return node.indexOf(head + p);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return -1;
        }
    }

    /**
     * Performs one step along edge (u, v). Input and answer vertices hand their pending set for v
     * to transfer, and an extensional filter with getMemorizingType joins its pending subqueries
     * with the EDB relation. An intensional filter turns its second pending list into input tuples
     * when v is its predicate's input vertex; otherwise it joins pending subqueries and pending
     * answer tuples with the answer relation. Each branch empties the pending data it read, so a
     * later fire does not repeat the work.
     */
    private void fire(int u, int v) {
        if (V[u].getType().equals(init.INPUT) || V[u].getType().equals(init.ANSWER)) {
            String type = init.INP;
            if (V[u].getType().equals(init.ANSWER)) {
                type = init.ANS;
            }
            // In disk mode only input relations are loaded here before transfer; answer sources
            // are not loaded at this point.
            if (init.onDisk) {
                if (type.equals(init.INP)) // input tuples
                {
                    int idx = rw.checkExistInMemory(V[u].getPred(), type);
                    if (idx < 0) // load a relation from the disk form
                    {
                        idx = rw.Load_Tuples_Relation(V[u].getPred(), type);
                    }
                }
            } else {
                if (type.equals(init.INP)) {
                    if (r_inp) {
                        rw.Memory_Read(init.INP);
                        r_inp = false;
                    }
                }
            }
            // transfer reads the pending set before it is emptied; emptying it first would lose
            // the data.
            transfer(V[u].getUnprocessed(v), u, v);
            V[u].empty_unprocessed(v);
        } else if (V[u].getType().equals(init.FILTER) && V[u].getKind_ext() && V[u].getMemorizingType()) {
            String p = V[u].getPred();
            ArrayList<String> tmp = new ArrayList<>();
            // acquire data from EDB relation
            int idx = rw.checkExistInMemory(p, init.EDB);
            if (idx < 0) {
                idx = rw.Load_Tuples_Relation(p, init.EDB);
                r_edb.add(p);
            }
            tmp = rw.getTuples(idx, ++time_access);
            if (!init.onDisk && !r_edb.contains(p)) {
                // read EDB relation from memory.
                rw.Memory_Read(init.EDB);
                r_edb.add(p);
            }
            SUBQUERY G = new SUBQUERY();
            boolean r_supFire = false;
            // Sorted so getData can locate tuples with a given first argument as one run.
            Collections.sort(tmp);
            //check idx of sup relation
            if (init.onDisk) {
                int idx_sup = rw.checkExistInMemory(V[u].getName(), init.SUP);
                if (idx_sup < 0) // load a relation from the disk form
                {
                    idx_sup = rw.Load_Subquery_Relation(V[u].getName());
                }
            }
            // Each pending subquery's substitution is applied to the filter atom, and the result
            // is unified with every candidate EDB tuple; each match becomes a subquery for v
            // through add_subquery.
            for (int i = 0; i < V[u].getUnprocessed_SQ_Size(); i++) {
                String t = V[u].getUnprocessed_SQ_Tuple(i);
                String d = V[u].getUnprocessed_SQ_Sub(i);
                String atom_sub = un.AtomSubs(V[u].getAtom(), d);
                r_supFire = true;
                checkData = false;
                ArrayList<String> tmp2 = new ArrayList<>();
                if (!isFunction) {
                    tmp2 = getData(atom_sub, tmp);
                }
                String cand = init.EMPTY;
                if (checkData) {
                    for (int ii = 0; ii < tmp2.size(); ii++) {
                        cand = tmp2.get(ii);
                        if (!init.isRangeRestricted) {
                            cand = un.fresh_variant(cand, ++vars_count);
                        }
                        String mgu = un.Unify(atom_sub, cand);
                        if (!mgu.equals(init.FAIL)) {
                            G = add_subquery(un.remove_pred(un.AtomSubs(t, mgu)), un.Composition(d, mgu, V[u].getPost_vars()), G, v);
                        }
                    }
                } else {
                    for (int ii = 0; ii < tmp.size(); ii++) {
                        cand = tmp.get(ii);
                        if (!init.isRangeRestricted) {
                            cand = un.fresh_variant(cand, ++vars_count);
                        }
                        String mgu = un.Unify(atom_sub, cand);
                        if (!mgu.equals(init.FAIL)) {
                            G = add_subquery(un.remove_pred(un.AtomSubs(t, mgu)), un.Composition(d, mgu, V[u].getPost_vars()), G, v);
                        }
                    }
                }
            }
            // Cleared only after the whole loop, since the loop reads the pending list by index.
            V[u].empty_unprocessed_subqueries();
            // r_supFire is set only when at least one pending subquery was processed, so an idle
            // firing registers no subquery-relation read.
            if (r_supFire) {
                if (r_sup && !init.onDisk) {
                    rw.Memory_Read(init.SUP);
                    r_sup = false;
                }
            }
            transfer(G, u, v);
        } else if (V[u].getType().equals(init.FILTER) && !V[u].getKind_ext()) {
            String p = V[u].getPred();
            SUBQUERY G = new SUBQUERY();
            String s = V[v].getType() + "_" + V[v].getPred();
            boolean r_supFire = false;
            // v is the input vertex of this filter's own predicate: each second-list substitution
            // is applied to the filter atom, its arguments become input tuples through add_tuple,
            // and the list is then cleared.
            if (s.equals(init.INPUT_ + p)) {
                if (init.onDisk) {
                    //check idx of sup relation
                    int idx = rw.checkExistInMemory(p, init.SUP);
                    if (idx < 0) // load a relation from the disk form
                    {
                        idx = rw.Load_Subquery_Relation(p);
                    }
                }
                for (int i = 0; i < V[u].getUnprocessed_SQ2_Size(); i++) {
                    String d = V[u].getUnprocessed_SQ2_Sub(i);
                    String pt = un.AtomSubs(V[u].getAtom(), d);
                    G = add_tuple(un.remove_pred(pt), G);
                    r_supFire = true;
                }
                V[u].empty_unprocessed_subqueries2();
            } else {
                // *******************************************************************
                ArrayList<String> tmp = new ArrayList<>();
                // Otherwise the answer relation of the filter's predicate is needed; in memory
                // mode it comes from the answer vertex that get_index finds with init.ANSWER_.
                if (init.onDisk) {
                    // acquire data from the answer relation
                    int idx = rw.checkExistInMemory(p, init.ANS);
                    if (idx < 0) // load a relation from the disk form
                    {
                        idx = rw.Load_Tuples_Relation(p, init.ANS);
                    }
                    tmp = rw.getTuples(idx, ++time_access);
                } else {
                    int k1 = get_index(init.ANSWER_, p);
                    tmp = V[k1].getTuples();
                    if (V[u].getUnprocessed_SQ_Size() > 0) {
                        if (!r_ans.contains(p)) {
                            rw.Memory_Read(init.ANS);
                            r_ans.add(p);
                        }
                    }
                }

                // After sorting, every pending subquery is joined with the whole answer relation;
                // done counts the subqueries joined here.
                Collections.sort(tmp);
                int done = 0;
                for (int i = 0; i < V[u].getUnprocessed_SQ_Size(); i++) {

                    String t = V[u].getUnprocessed_SQ_Tuple(i);
                    String d = V[u].getUnprocessed_SQ_Sub(i);
                    String at1 = un.AtomSubs(V[u].getAtom(), d);
                    checkData = false;
                    ArrayList<String> tmp1 = new ArrayList<>();
                    if (!isFunction) {
                        tmp1 = getData(at1, tmp);
                    }
                    String tup;
                    if (checkData) {
                        for (int j = 0; j < tmp1.size(); j++) {
                            r_supFire = true;
                            tup = tmp1.get(j);
                            if (!init.isRangeRestricted) {
                                tup = un.fresh_variant(tup, ++vars_count);
                            }
                            String mgu = un.Unify(p + tup, at1);
                            if (!mgu.equals(init.FAIL)) {
                                G = add_subquery(un.remove_pred(un.AtomSubs(t, mgu)), un.Composition(d, mgu, V[u].getPost_vars()), G, v);
                            }
                        }
                        done++;
                    } else {
                        for (int j = 0; j < tmp.size(); j++) {
                            r_supFire = true;
                            tup = tmp.get(j);
                            if (!init.isRangeRestricted) {
                                tup = un.fresh_variant(tup, ++vars_count);
                            }
                            String mgu = un.Unify(p + tup, at1);
                            if (!mgu.equals(init.FAIL)) {
                                G = add_subquery(un.remove_pred(un.AtomSubs(t, mgu)), un.Composition(d, mgu, V[u].getPost_vars()), G, v);
                            }
                        }
                        done++;
                    }
                }
                // Next, answer tuples that arrived since the last firing are joined with every
                // stored subquery, so new answers also reach subqueries that were processed
                // earlier.
                V[u].empty_unprocessed_subqueries();
                int nTuples = V[u].getUnprocessed_Tuples_Size();
                String name = V[u].getName();
                // nTuples is fixed before the join, and the full scan uses it as the bound over
                // tmp_tuples.
                if (nTuples > 0) {
                    SUBQUERY tmp_sup = new SUBQUERY();
                    if (init.onDisk) {
                        // get relation from Memory
                        int idx = rw.checkExistInMemory(name, init.SUP);
                        if (idx < 0) // load a relation from the disk form
                        {
                            idx = rw.Load_Subquery_Relation(name);
                        }
                        tmp_sup = rw.getSubquery(idx, ++time_access);
                    } else {
                        tmp_sup = V[u].getSubqueries();
                        r_supFire = true;
                    }
                    ArrayList<String> tmp_tuples = new ArrayList<>();
                    tmp_tuples = V[u].getUnprocessed_Tuples();
                    Collections.sort(tmp_tuples);
                    // The second join is skipped only when the pending tuples equal the answer
                    // relation in size and content and the first join ran for every stored
                    // subquery; in every other case each stored subquery is matched against the
                    // pending tuples.
                    if (tmp_tuples.size() != tmp.size() || !tmp.containsAll(tmp_tuples) || done < tmp_sup.count) {
                        for (int j = 0; j < tmp_sup.count; j++) {
                            String t1 = tmp_sup.getTuple(j);
                            String d1 = tmp_sup.getSub(j);
                            String st2 = un.AtomSubs(V[u].getAtom(), d1);
                            checkData = false;
                            ArrayList<String> tmp2 = new ArrayList<>();
                            if (!isFunction) {
                                tmp2 = getData(st2, tmp_tuples);
                            }
                            String t;
                            if (checkData) {
                                for (int i = 0; i < tmp2.size(); i++) {
                                    t = tmp2.get(i);
                                    if (!init.isRangeRestricted) {
                                        t = un.fresh_variant(t, ++vars_count);
                                    }
                                    String mgu = un.Unify(st2, p + t);
                                    if (!mgu.equals(init.FAIL)) {
                                        G = add_subquery(un.remove_pred(un.AtomSubs(t1, mgu)), un.Composition(d1, mgu, V[u].getPost_vars()), G, v);
                                    }
                                }
                            } else {
                                for (int i = 0; i < nTuples; i++) {
                                    t = tmp_tuples.get(i);
                                    if (!init.isRangeRestricted) {
                                        t = un.fresh_variant(t, ++vars_count);
                                    }
                                    String mgu = un.Unify(st2, p + t);
                                    if (!mgu.equals(init.FAIL)) {
                                        G = add_subquery(un.remove_pred(un.AtomSubs(t1, mgu)), un.Composition(d1, mgu, V[u].getPost_vars()), G, v);
                                    }
                                }
                            }
                        }
                    }
                    // Pending tuples are cleared whether or not the second join ran.
                    V[u].empty_unprocessed_tuples();
                }
            }
            if (r_supFire) {
                if (r_sup && !init.onDisk) {
                    rw.Memory_Read(init.SUP);
                    r_sup = false;
                }
            }
            transfer(G, u, v);
        }
    }

    /**
     * Narrows candidate list tmp for atom by its first constant argument and reports through
     * checkData whether the narrowing applies. The atom's arguments come from un.split_atom. If
     * any is a function term, isFunction is set and an empty list is returned; if none is a
     * constant, an empty list is returned with checkData as the caller left it. With the constant
     * at position 0, tmp must be sorted so that matches form one run; otherwise every tuple is
     * compared at that position.
     */
    private ArrayList<String> getData(String atom, ArrayList<String> tmp) {
        ArrayList<String> tmp2 = new ArrayList<>();
        atom = un.remove_pred(atom);
        int n = atom.length(); // unsolve (...()...)
        // The outer characters are stripped with substring(1, n - 1); for a string such as
        // "(a,X)", n is 5 and the result is "a,X". A string of length 2 or less, such as "()", has
        // no arguments and yields an empty list.
        if (n > 2) {
            atom = atom.substring(1, n - 1);
            ArrayList<String> al1 = un.split_atom(atom);
            String s0 = init.EMPTY;
            int idx = -1;
            boolean ck = false;
            for (int i = 0; i < al1.size(); i++) {
                String s1 = al1.get(i);
                if (un.is_function(s1)) {
                    isFunction = true;
                    checkData = false;
                    return tmp2;
                } else if (un.is_cons(s1) && !ck) {
                    // Only the first constant is used: ck stops later constants from replacing idx
                    // and s0.
                    idx = i;
                    s0 = s1;
                    ck = true;
                }
            }
            if (idx < 0) {
                return tmp2;
            } else {
                checkData = true;
                // First-argument case: the first loop moves k to the first tuple whose first
                // argument equals s0, and the second loop collects from there until the first
                // mismatch. If no tuple matches, k ends at tmp.size() and the result is empty with
                // checkData true, so the caller joins nothing.
                if (idx == 0) {
                    int k;
                    // find for the atom that first term is equal to s0
                    for (k = 0; k < tmp.size(); k++) {
                        String atom2 = un.remove_pred(tmp.get(k));
                        int n2 = atom2.length(); // unsolve (...()...)
                        if (n2 > 2) {
                            atom2 = atom2.substring(1, n2 - 1);
                            ArrayList<String> al2 = un.split_atom(atom2);
                            for (int j = 0; j < al2.size(); j++) {
                                // A function term in any candidate tuple stops narrowing for this
                                // call and all later ones.
                                if (un.is_function(al2.get(j))) {
                                    isFunction = true;
                                    checkData = false;
                                    return tmp2;
                                }
                            }
                            if (al2.get(0).equals(s0)) {
                                break;
                            }
                        } else {
                            continue;
                        }
                    }
                    // find for the atoms that first term is equal to s0
                    for (; k < tmp.size(); k++) {
                        String atom2 = un.remove_pred(tmp.get(k));
                        int n2 = atom2.length(); // unsolve (...()...)
                        if (n2 > 2) {
                            atom2 = atom2.substring(1, n2 - 1);
                            ArrayList<String> al2 = un.split_atom(atom2);
                            for (int j = 0; j < al2.size(); j++) {
                                if (un.is_function(al2.get(j))) {
                                    isFunction = true;
                                    checkData = false;
                                    return tmp2;
                                }
                            }
                            if (al2.get(0).equals(s0)) {
                                tmp2.add(tmp.get(k));
                            } else {
                                // The first mismatching first argument ends the search; this
                                // relies on callers sorting tmp beforehand.
                                return tmp2;
                            }
                        } else {
                            continue;
                        }
                    }
                    return tmp2;
                } else {
                    // Any other position: a linear scan keeps tuples that have an argument at
                    // index idx equal to s0; shorter tuples are skipped.
                    for (int ix = 0; ix < tmp.size(); ix++) {
                        String atom2 = un.remove_pred(tmp.get(ix));
                        int n2 = atom2.length(); // unsolve (...()...)
                        if (n2 > 2) {
                            atom2 = atom2.substring(1, n2 - 1);
                            ArrayList<String> al2 = un.split_atom(atom2);
                            for (int j = 0; j < al2.size(); j++) {
                                if (un.is_function(al2.get(j))) {
                                    isFunction = true;
                                    checkData = false;
                                    return tmp2;
                                }
                            }
                            if (al2.size() > idx) {
                                String s2 = al2.get(idx);
                                if (s2.equals(s0)) {
                                    tmp2.add(tmp.get(ix));
                                }
                            }
                        } else {
                            continue;
                        }
                    }
                }
            }
        }
        return tmp2;
    }

    /**
     * Takes the text before the first "(" as the query predicate and returns the index of its
     * input vertex, or -1 when there is no "(" or no such vertex; for "path(a,X)" it looks up
     * init.INPUT_ + "path".
     */
    private int pre_query(String qx) {
        String q;
        int i = qx.indexOf("(");
        if (i < 0) {
            return -1;
        }
        q = qx.substring(0, i);
        return get_index(init.INPUT_, q);
    }

    /**
     * Prints a header with the strategy, query and folder, then each stored answer that unifies
     * with qx, instantiated by the unifier, and the number printed.
     */
    void output(String qx) {
        System.out.println("==================================");
        System.out.println("The results of QSQN using the " + init.ctrlStrategy);
        System.out.println(" - the query         : " + query + "?");
        System.out.println(" - the tested folder : " + init.folder);
        if (init.onDisk) {
            System.out.println(" - No. of kept tuples: " + init.total_bytes);
        }
        System.out.println("============= Results ============");
        int num_tuple = 0;
        // Disk mode takes answers from rw.getOutput and, when that returns null, reads the whole
        // answer table of the query predicate with a SELECT on the init.TMP_-prefixed table name.
        if (init.onDisk) {
            String p = un.get_pred(qx);
            ArrayList<String> out = new ArrayList<>();
            // get relation from Memory
            out = rw.getOutput(p);
            if (out == null) {
                String fName = init.TMP_ + init.ANS + "_" + p;
                String sql = "SELECT * FROM " + fName;
                out = db.GetData(sql);
            }
            String mgu;
            for (int i = 0; i < out.size(); i++) {
                String atom = p + out.get(i);
                mgu = un.Unify(atom, qx);
                if (!mgu.equals(init.FAIL)) {
                    System.out.println(un.AtomSubs(atom, mgu));
                    num_tuple++;
                }
            }
        } else {
            // Memory mode checks every vertex whose type equals init.ANS and prints each of its
            // tuples that unifies with qx.
            for (int idx = 0; idx < num_vertex; idx++) {
                if (V[idx].getType().equals(init.ANS)) {
                    String p0 = V[idx].getPred();
                    String mgu;
                    // add tuples of the relation into query;
                    for (int i = 0; i < V[idx].getTuples().size(); i++) {
                        String atom = p0 + V[idx].getTuples(i);
                        mgu = un.Unify(atom, qx);
                        if (!mgu.equals(init.FAIL)) {
                            System.out.println(un.AtomSubs(atom, mgu));
                            num_tuple++;
                        }
                    }
                }
            }
        }
        System.out.println();
        // A count of 0 or 1 uses the singular word.
        if (num_tuple <= 1) {
            System.out.println("FOUND " + num_tuple + " TUPLE.");
        } else {
            System.out.println("FOUND " + num_tuple + " TUPLES.");
        }
        System.out.println();
    }

    /**
     * When pred01 is in no_term, marks the edges from its vertices to input and pre-filter
     * vertices as ignored. It then fires every other edge out of u whose target has predicate
     * pred01, except the edge to v; these fire calls do not consult ignore_edges.
     */
    private void no_term_process(String pred01, int u, int v) {
        if (no_term.contains(pred01)) {
            add_ignore_edges(pred01);
            for (int ei = 0; ei < E.count; ei++) {
                int src = E.get_u(ei);
                int dst = E.get_v(ei);
                if (u == src && V[dst].getPred().equals(pred01) && v != dst) {
                    fire(src, dst);
                }
            }
        }
    }

    /**
     * Depth-first control loop. The starting edges are the active edges out of the query
     * predicate's input vertex. Each pass takes the entry at the highest index, fires it if it is
     * still active and not ignored, removes it, and appends the candidates that sort_DFS derives
     * from the firing. The loop ends when no edge remains.
     */
    public void DFS(String qx) {
        ignore_edges.empty();
        EDGE edge = new EDGE();
        String p0;
        p0 = un.get_pred(qx); // next, p0 is a IDB_pred
        // construct E in POT
        for (int i = 0; i < num_vertex; i++) {
            if (V[i].getType().equals(init.INPUT)) {
                if (V[i].getPred().equals(p0)) {
                    // Successors are pushed in reverse of the sorted order that E.succ returns.
                    ArrayList<Integer> a1 = E.succ(i, true); //true->sorting order
                    for (int j = a1.size() - 1; j >= 0; j--) {
                        int u, v;
                        u = i;
                        v = a1.get(j);
                        if (active_edge(u, v)) {
                            edge.push(u, v);
                        }
                    }
                }
            }
        }

        // count is the index of the last entry, the edge treated as the top of the stack.
        while (edge.count > 0) {
            int count = edge.count - 1;
            int u = edge.get_u(count);
            int v = edge.get_v(count);
            if (active_edge(u, v)) {
                if (init.show_steps) {
                    System.out.println("fire(" + u + " ,  " + v + ");");
                }
                // Per-firing state is reset before fire: tmp_edge collects the edges reached,
                // r_sup and r_inp allow one read each, and the name lists start empty.
                tmp_edge.empty();
                r_sup = true;
                r_inp = true;
                r_edb.clear();
                r_ans.clear();

                String pred01 = V[u].getPred();
                // An answer vertex that already holds answers triggers no_term_process, which acts
                // only when its predicate is in no_term.
                if (V[u].getType().equals(init.ANSWER) && count_num_answer(pred01, u) > 0) {
                    no_term_process(pred01, u, v);
                }
                // An ignored edge is not fired, but its source is still stamped and the edge is
                // removed.
                if (!ignore_edges.exist(u, v)) {
                    fire(u, v);
                }
                //set timestamp for u
                V[u].setTimeStamp(++timestamps);
            }
            // remove edge(u,v)
            edge.removeAt(count);

            // sort_DFS turns tmp_edge into the ordered candidate edges out of the deepest vertex
            // reached, and they are appended to edge.
            sort_DFS();

            for (int i = 0; i < tmp_edge.count; i++) {
                int u1 = tmp_edge.get_u(i);
                int v1 = tmp_edge.get_v(i);
                edge.add(u1, v1);
            }
        } // end while    
    }

    /**
     * Replaces tmp_edge with the active edges out of v, the target of tmp_edge's last entry, in
     * the order the depth-first loop should add them. With one successor, that edge is used if
     * active; with two, v's type decides the order when both are active, else whichever is active
     * is used. With more, input vertices list successors by descending index, filters list input
     * successors before the rest, and answer vertices order them by timestamp.
     */
    private void sort_DFS() {
        if (tmp_edge.count <= 0) {
            return;
        }
        EDGE act_edge = new EDGE();
        int n = tmp_edge.count - 1;
        int v = tmp_edge.get_v(n);
        ArrayList<Integer> succ = E.succ(v, true);
        if (succ.size() == 1) {
            if (active_edge(v, succ.get(0))) {
                act_edge.add(v, succ.get(0));
            }
        } else if (succ.size() == 2) {
            int w1 = succ.get(0);
            int w2 = succ.get(1);
            if (active_edge(v, w1) && active_edge(v, w2)) {
                // Input vertex with two active successors: the higher index is added first, so the
                // lower index is the later entry, which the loop takes next.
                if (V[v].getType().equals(init.INPUT)) {
                    if (w1 < w2) {
                        act_edge.add(v, w2);
                        act_edge.add(v, w1);
                    } else {
                        act_edge.add(v, w1);
                        act_edge.add(v, w2);
                    }
                } else if (V[v].getType().equals(init.FILTER)) {
                    // Filter with two active successors: an input successor is added first, so the
                    // other successor is the later entry.
                    if (V[w1].getType().equals(init.INPUT)) {
                        act_edge.add(v, w1);
                        act_edge.add(v, w2);
                    } else {
                        act_edge.add(v, w2);
                        act_edge.add(v, w1);
                    }
                } else if (V[v].getType().equals(init.ANSWER)) {
                    // Answer vertex with two active successors: the older-stamped one is added
                    // first and the newer one last. On equal stamps, a successor w1 whose head
                    // predicate equals v's predicate is added last.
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
            } else {
                if (active_edge(v, w1)) {
                    act_edge.add(v, w1);
                }
                if (active_edge(v, w2)) {
                    act_edge.add(v, w2);
                }
            }
        } else if (V[v].getType().equals(init.INPUT)) {
            // More than two successors of an input vertex: sorted descending, so the lowest index
            // is added last.
            Collections.sort(succ);
            Collections.reverse(succ);
            for (int i = 0; i < succ.size(); i++) {
                if (active_edge(v, succ.get(i))) {
                    act_edge.add(v, succ.get(i));
                }
            }
        } else if (V[v].getType().equals(init.FILTER)) {
            // Filters with more than two successors add their active input successors in two
            // passes, split by a comparison against v's head predicate, then every active
            // non-input successor.
            for (int i = 0; i < succ.size(); i++) {
                int w = succ.get(i);
                if (V[w].getType().equals(init.INPUT) && !V[v].getHeadPred().equals(V[w].getPred())) {
                    if (active_edge(v, w)) {
                        act_edge.add(v, w);
                    }
                }
            }
            for (int i = 0; i < succ.size(); i++) {
                int w = succ.get(i);
                if (V[w].getType().equals(init.INPUT) && V[v].getHeadPred().equals(V[w].getPred())) {
                    if (active_edge(v, w)) {
                        act_edge.add(v, w);
                    }
                }
            }
            for (int i = 0; i < succ.size(); i++) {
                int w = succ.get(i);
                if (V[w].getType().equals(init.INPUT)) {
                    continue;
                }
                if (active_edge(v, w)) {
                    act_edge.add(v, w);
                }
            }

        } else if (V[v].getType().equals(init.ANSWER)) {

            // temp1 holds successors whose head predicate equals v's predicate; temp2 holds the
            // rest.
            EDGE temp1 = new EDGE();
            EDGE temp2 = new EDGE();

            for (int i = 0; i < succ.size(); i++) {
                int w = succ.get(i);
                if (V[v].getPred().equals(V[w].getHeadPred())) // add opposite P(.).
                {
                    temp1.add(v, w);
                } else {
                    temp2.add(v, w);
                }
            }

            // Each group is drained by taking the successor with the largest timestamp each time,
            // so within a group edges are added newest first, and all of temp2's edges come before
            // temp1's.
            while (!temp2.isEmpty()) {
                int idx = getMaxTimeStampIndex(temp2);
                if (idx > -1) {
                    int w = temp2.get_v(idx);
                    temp2.removeAt(idx);
                    if (active_edge(v, w)) {
                        act_edge.add(v, w);
                    }
                }
            }
            while (!temp1.isEmpty()) {
                int idx = getMaxTimeStampIndex(temp1);
                if (idx > -1) {
                    int w = temp1.get_v(idx);
                    temp1.removeAt(idx);
                    if (active_edge(v, w)) {
                        act_edge.add(v, w);
                    }
                }
            }
        }
        // act_edge becomes the new tmp_edge; the old list is emptied first.
        tmp_edge.empty();
        tmp_edge = act_edge;
    }

    /**
     * Number of answers held for pred. In disk mode this comes from rw when the relation is
     * resident, else from fetching every row of the answer table; in memory mode it is the size of
     * vertex u's tuple list.
     */
    private int count_num_answer(String pred, int u) {
        if (init.onDisk) {
            //check inside memory
            int idx = rw.checkExistInMemory(pred, init.ANS);
            if (idx < 0) {
                String fName = init.TMP_ + init.ANS + "_" + pred;
                String sql = "SELECT * FROM " + fName;
                ArrayList<String> out = db.GetData(sql);
                return out.size();
            }
            return rw.getRelations_Size(idx);
        } else {
            return V[u].getTuples().size();
        }
    }

    /**
     * Marks as ignored every edge whose source has predicate pred and whose target is an input or
     * pre-filter vertex, entering each pair once.
     */
    private void add_ignore_edges(String pred) {
        for (int i = 0; i < E.count; i++) {
            int u = E.get_u(i);
            int v = E.get_v(i);
            if (V[u].getPred().equals(pred)) {
                String type = V[v].getType();
                if (type.equals(init.INPUT) || type.equals(init.PRE_FILTER)) {
                    if (!ignore_edges.exist(u, v)) {
                        ignore_edges.add(u, v);
                    }
                }
            }
        }
    }

    /**
     * Returns the vertex with the largest timestamp, the earliest one on ties, or -1 for an empty
     * list; for [5, 8, 2] with stamps 4, 9, 9 it returns 8.
     */
    private int getIndexActiveInput(ArrayList<Integer> al) {
        if (al.size() == 1) {
            return al.get(0);
        }
        if (al.size() > 1) {
            int maxTimeStamp = V[al.get(0)].getTimeStamp();
            int k = 0;
            for (int i = 1; i < al.size(); i++) {
                if (V[al.get(i)].getTimeStamp() > maxTimeStamp) {
                    maxTimeStamp = V[al.get(i)].getTimeStamp();
                    k = i;
                }
            }
            return al.get(k);
        }
        return -1;
    }

    /**
     * Picks the vertex IDFS should continue with from u. The target of every edge in E that is
     * active from u is grouped by its getSort value 0, 1 or 2, and the newest-stamped vertex of
     * the first non-empty group is returned, or -1. Targets with any other sort value are ignored.
     */
    private int InputActiveEdge(int u) {
        ArrayList<Integer> al0 = new ArrayList<>();
        ArrayList<Integer> al1 = new ArrayList<>();
        ArrayList<Integer> al2 = new ArrayList<>();
        for (int i = 0; i < E.count; i++) {
            int v0 = E.get_v(i);
            if (active_edge(u, v0)) {
                if (V[v0].getSort() == 0) {
                    al0.add(v0);
                } else if (V[v0].getSort() == 1) {
                    al1.add(v0);
                } else if (V[v0].getSort() == 2) {
                    al2.add(v0);
                }
            }
        }
        int k;
        k = getIndexActiveInput(al0);
        if (k >= 0) {
            return k;
        }
        k = getIndexActiveInput(al1);
        if (k >= 0) {
            return k;
        }
        k = getIndexActiveInput(al2);
        return k;
    }

    /**
     * Variant of the depth-first loop in which an edge from an answer vertex to a filter may be
     * swapped for another edge before firing, and both ends of a fired edge are stamped. When the
     * query's input vertex has more than one successor, sort_arraylist orders the initial edges.
     */
    public void IDFS(String qx) {
        EDGE edge = new EDGE();
        String p0;
        p0 = un.get_pred(qx); // next, p0 is a IDB_pred
        // construct E in POT
        for (int i = 0; i < num_vertex; i++) {
            int u = i;
            if (V[u].getType().equals(init.INPUT)) {
                if (V[u].getPred().equals(p0)) {
                    ArrayList<Integer> succ = E.succ(u, true);
                    if (succ.size() == 1) {
                        int v = succ.get(0);
                        if (active_edge(u, v)) {
                            edge.push(u, v);
                        }
                    } else {
                        ArrayList<Integer> sort = sort_arraylist(succ);
                        // sort_arraylist orders by ascending sort value, newest first on ties;
                        // walking it backwards pushes the edges in the reverse of that order.
                        for (int j = sort.size() - 1; j >= 0; j--) {
                            int v = sort.get(j);
                            if (active_edge(u, v)) {
                                edge.push(u, v);
                            }
                        }

                    }
                }
            }
        }

        while (edge.count > 0) {
            int count = edge.count - 1;
            int u = edge.get_u(count);
            int v = edge.get_v(count);
            // Answer-to-filter edges are redirected. If the answer's predicate is the filter's
            // head predicate, or the predicate's input vertex has no active successor, the code
            // looks for an active edge from u to a filter with the same get_i and a smaller get_j.
            // Otherwise, the edge from the input vertex to its chosen successor is used, unless it
            // is ignored.
            if (V[u].getType().equals(init.ANSWER) && V[v].getType().equals(init.FILTER)) {
                int k0 = get_index(init.INPUT_, V[u].getPred());
                int k1 = InputActiveEdge(k0);
                if (V[u].getPred().equals(V[v].getHeadPred()) || k1 < 0) {
                    int i_set = V[v].get_i();
                    int j_set = V[v].get_j();
                    for (int i0 = 0; i0 < node.size(); i0++) {
                        if (V[i0].getType().equals(init.FILTER) && V[i0].get_i() == i_set && V[i0].get_j() < j_set) {
                            if (active_edge(u, i0)) {
                                edge.add(u, i0);
                                // count is raised by one to match the entry just added, and v now
                                // names that entry's target, so the firing and the removeAt below
                                // apply to it rather than to the edge taken from the stack.
                                count = count + 1;
                                v = i0;
                                break;
                            }
                        }
                    }
                } else if (!ignore_edges.exist(k0, k1)) {
                    edge.add(k0, k1);
                    count = count + 1;
                    u = k0;
                    v = k1;
                }
            }

            // The same per-firing steps as DFS, except that no_term is checked before
            // no_term_process and v is stamped as well as u.
            if (active_edge(u, v)) {
                tmp_edge.empty();
                r_sup = true;
                r_inp = true;
                r_edb.clear();
                r_ans.clear();
                String pred01 = V[u].getPred();
                if (V[u].getType().equals(init.ANSWER) && count_num_answer(pred01, u) > 0) {
                    //add ignore_edges
                    if (no_term.contains(pred01)) {
                        no_term_process(pred01, u, v);
                    }
                }
                if (!ignore_edges.exist(u, v)) {
                    if (init.show_steps) {
                        System.out.println("fire(" + u + " ,  " + v + ");   ");
                    }
                    fire(u, v);
                }
                V[u].setTimeStamp(++timestamps);
                V[v].setTimeStamp(++timestamps);
            }
            // remove edge(u,v)
            edge.removeAt(count);
            sort_IDFS();
            for (int i = 0; i < tmp_edge.count; i++) {
                int u1 = tmp_edge.get_u(i);
                int v1 = tmp_edge.get_v(i);
                edge.add(u1, v1);
            }
        } // end while    
    }

    /**
     * Builds the next candidates from v, the target of tmp_edge's last entry. One successor gives
     * that edge if active, and input vertices order theirs with sort_arraylist. Answer vertices
     * drain temp2 and temp1 newest first through add0, with temp1's group appended by add at the
     * end. Filters add active input successors with add and the rest with add0; an inactive input
     * successor of the filter's own head predicate contributes the edge from that input vertex to
     * its InputActiveEdge choice. Other types give every active successor.
     */
    private void sort_IDFS() {
        if (tmp_edge.count <= 0) {
            return;
        }
        EDGE act_edge = new EDGE();
        int n = tmp_edge.count - 1;
        int v = tmp_edge.get_v(n);
        int u = tmp_edge.get_u(n);
        ArrayList<Integer> succ = E.succ(v, true);
        if (succ.size() == 1) {
            if (active_edge(v, succ.get(0))) {
                act_edge.add(v, succ.get(0));
            }
        } else if (V[v].getType().equals(init.INPUT)) {
            ArrayList<Integer> sort = sort_arraylist(succ);
            for (int j = sort.size() - 1; j >= 0; j--) {
                int w = sort.get(j);
                if (active_edge(v, w)) {
                    act_edge.add(v, w);
                }
            }
        } else if (V[v].getType().equals(init.ANSWER)) {

            EDGE temp1 = new EDGE();
            EDGE temp2 = new EDGE();

            for (int i = 0; i < succ.size(); i++) {
                int w = succ.get(i);
                if (active_edge(v, w)) {
                    if (V[v].getPred().equals(V[w].getHeadPred())) // add opposite P(.).
                    {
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
                if (active_edge(v, w)) {
                    act_edge.add0(v, w);
                }
            }
            temp2.empty();
            while (!temp1.isEmpty()) {
                int idx = getMaxTimeStampIndex(temp1);
                int w = temp1.get_v(idx);
                temp1.removeAt(idx);
                if (active_edge(v, w)) {
                    temp2.add0(v, w);
                }
            }
            for (int i = 0; i < temp2.count; i++) {
                act_edge.add(temp2.get_u(i), temp2.get_v(i));
            }
        } else if (V[v].getType().equals(init.FILTER)) {
            for (int i = 0; i < succ.size(); i++) {
                int w = succ.get(i);
                if (active_edge(v, w)) {
                    if (V[w].getType().equals(init.INPUT)) {
                        act_edge.add(v, w);
                    } else {
                        act_edge.add0(v, w);
                    }
                } else {
                    if (V[w].getType().equals(init.INPUT)) {
                        // An input successor that is not active is still followed when its
                        // predicate equals the filter's head predicate: the edge from that input
                        // vertex onward is proposed instead, when InputActiveEdge finds one.
                        if (V[v].getHeadPred().equals(V[w].getPred())) {
                            int k0 = get_index(init.INPUT_, V[w].getPred());
                            if (k0 >= 0) {
                                int k1 = InputActiveEdge(k0);
                                if (k1 >= 0) {
                                    act_edge.add(w, k1);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < succ.size(); i++) {
                int w = succ.get(i);
                if (active_edge(v, w)) {
                    act_edge.add(v, w);
                }
            }
        }
        tmp_edge.empty();
        tmp_edge = act_edge;
    }

    /**
     * Blocks until a line is entered on standard input.
     */
    public static void pauseProg() {
        System.out.println("Press enter to continue...");
        Scanner keyboard = new Scanner(System.in);
        keyboard.nextLine();
    }

    /**
     * Index in ed of the edge whose target has the largest timestamp, the first index on ties; for
     * targets stamped 3, 7, 7 it returns 1. A single entry returns 0 without reading any stamp,
     * and callers only pass non-empty lists.
     */
    private int getMaxTimeStampIndex(EDGE ed) {
        if (ed.count == 1) {
            return 0; // index 0
        }
        int v;
        int idx = 0;
        int v1 = ed.get_v(0);
        int max = V[v1].getTimeStamp();
        for (int i = 1; i < ed.count; i++) {
            v = ed.get_v(i);
            if (max < V[v].getTimeStamp()) {
                max = V[v].getTimeStamp();
                idx = i;
            }
        }
        return idx;
    }

    /**
     * Reorders the list in place, and returns it, by ascending getSort value, with the later
     * timestamp first among equal sort values. Example: vertices [4, 7, 9] with sort values 2, 0,
     * 0 and stamps 3 for vertex 7 and 5 for vertex 9 become [9, 7, 4].
     */
    private ArrayList<Integer> sort_arraylist(ArrayList<Integer> sort) {
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < sort.size(); i++) {
            int j = sort.get(i);
            order.add(V[j].getSort());
        }
        int swap;
        // Pairwise exchange sort: order mirrors sort, and both are swapped together so each vertex
        // keeps its sort value; on a tie only the vertices are swapped, since their sort values
        // are equal.
        for (int i = 0; i < order.size() - 1; i++) {
            for (int j = i + 1; j < order.size(); j++) {
                if (order.get(i) > order.get(j)) {
                    swap = order.get(i);
                    order.set(i, order.get(j));
                    order.set(j, swap);
                    swap = sort.get(i);
                    sort.set(i, sort.get(j));
                    sort.set(j, swap);
                } else if (order.get(i) == order.get(j)) {
                    int si, sj;
                    si = sort.get(i);
                    sj = sort.get(j);
                    if (V[si].getTimeStamp() < V[sj].getTimeStamp()) {
                        swap = sort.get(i);
                        sort.set(i, sort.get(j));
                        sort.set(j, swap);
                    }
                }
            }
        }
        return sort;
    }

    /**
     * Priority-driven control loop. The candidate list is kept ordered by sort_DAR_PQueue, and
     * each pass fires the first entry if it is still active and not ignored. It then removes that
     * entry, appends the active edges sort_DAR proposes, and re-sorts the whole list.
     */
    public void DAR(String qx) {
        ignore_edges.empty();
        EDGE edge = new EDGE();
        EDGE edge_sort = new EDGE();
        String p0;
        p0 = un.get_pred(qx); // next, p0 is a IDB_pred
        // construct E in POT
        for (int i = 0; i < num_vertex; i++) {
            int u = i;
            if (V[u].getType().equals(init.INPUT)) {
                if (V[u].getPred().equals(p0)) {
                    ArrayList<Integer> succ = E.succ(u, true);
                    if (succ.size() == 1) {
                        int v = succ.get(0);
                        if (active_edge(u, v)) {
                            edge.push(u, v);
                        }
                    } else {
                        for (int j = 0; j < succ.size(); j++) {
                            int v = succ.get(j);
                            if (active_edge(u, v)) {
                                edge_sort.push(u, v);
                            }
                        }
                        // With several successors, the active initial edges are gathered first and
                        // the ordered list replaces edge.
                        edge = sort_DAR_PQueue(edge_sort);
                    }
                }
            }
        }

        while (edge.count > 0) {
            int u = edge.get_u(0);
            int v = edge.get_v(0);
            if (active_edge(u, v)) {
                if (init.show_steps) {
                    System.out.println("fire(" + u + " ,  " + v + ");");
                }
                tmp_edge.empty();
                r_sup = true;
                r_inp = true;
                r_edb.clear();
                r_ans.clear();
                String pred01 = V[u].getPred();
                if (V[u].getType().equals(init.ANSWER) && count_num_answer(pred01, u) > 0) {
                    no_term_process(pred01, u, v);
                }
                if (!ignore_edges.exist(u, v)) {
                    fire(u, v);
                }
                //set timestamp for u and v
                V[u].setTimeStamp(++timestamps);
                V[v].setTimeStamp(++timestamps);
            }
            // remove edge(u,v)
            edge.removeAt(0);
            sort_DAR();
            for (int i = 0; i < tmp_edge.count; i++) {
                int u1 = tmp_edge.get_u(i);
                int v1 = tmp_edge.get_v(i);
                // Only edges active at this moment are added, so inactive proposals from sort_DAR
                // are dropped.
                if (active_edge(u1, v1)) {
                    edge.add(u1, v1);
                }
            } // end for    
            // The guard keeps an empty list away from sort_DAR_PQueue, since PriorityQueue rejects
            // an initial capacity below 1.
            if (edge.count > 0) {
                EDGE sort_edge = sort_DAR_PQueue(edge);
                edge.empty();
                edge = sort_edge;
            }
        } // end while    
    }

    /**
     * Appends to tmp_edge an edge from v, the target of its last entry, to each successor of v,
     * without checking activity; existing entries are kept, and DAR filters them afterwards.
     */
    private void sort_DAR() {
        if (tmp_edge.count <= 0) {
            return;
        }
        int n = tmp_edge.count - 1;
        int v = tmp_edge.get_v(n);
        ArrayList<Integer> succ = E.succ(v, true);
        for (int i = 0; i < succ.size(); i++) {
            tmp_edge.add(v, succ.get(i));
        }
    }

    /**
     * 1 when rw reports the relation named by v's predicate and type as resident, else 0; the DAR
     * comparator uses it as a score.
     */
    private int check_on_memory(int v) {
        String name = V[v].getPred();
        String type = V[v].getType();
        int idx = rw.checkExistInMemory(name, type);
        if (idx >= 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Counts resident relations among v's successors. For a pre or post filter it looks at that
     * filter's single successor instead, when E.succ returns a valid index.
     */
    private int check_next_operation(int v) {
        ArrayList<Integer> succ = E.succ(v, true);
        int w, w1;
        int num = 0;
        String type;
        if (succ.size() == 1) {
            w = succ.get(0);
            type = V[w].getType();

            if (type.equals(init.PRE_FILTER) || type.equals(init.POST_FILTER)) {
                w1 = E.succ(w);
                if (w1 >= 0) {
                    num = num + check_on_memory(w1);
                }
            } else {
                num = num + check_on_memory(w);
            }
        } else {
            for (int i = 0; i < succ.size(); i++) {
                w = succ.get(i);
                type = V[w].getType();
                if (type.equals(init.PRE_FILTER) || type.equals(init.POST_FILTER)) {
                    w1 = E.succ(w);
                    if (w1 >= 0) {
                        num = num + check_on_memory(w1);
                    }
                } else {
                    num = num + check_on_memory(w);
                }
            }
        }
        return num;
    }

    /**
     * The same count one level further: sums check_next_operation over each successor, or over the
     * successor of a pre or post filter.
     */
    private int check_next_2_operation(int v) {
        ArrayList<Integer> succ = E.succ(v, true);
        int w, w1;
        int num = 0;
        String type;

        for (int i = 0; i < succ.size(); i++) {
            w = succ.get(i);
            type = V[w].getType();
            if (type.equals(init.PRE_FILTER) || type.equals(init.POST_FILTER)) {
                w1 = E.succ(w);
                num = num + check_next_operation(w1);
            } else {
                num = num + check_next_operation(w);
            }
        }
        return num;
    }

    /**
     * Tuple count of v's relation when it is resident, otherwise 0.
     */
    private int getNumberTuples(int v) {
        String name = V[v].getPred();
        String type = V[v].getType();
        int idx = rw.checkExistInMemory(name, type);
        if (idx >= 0) {
            return rw.getNumberTuples(idx);
        }
        return 0;
    }

    /**
     * Orders edges by how much of their data is already in memory, highest first. The comparator
     * scores resident relations at both ends; on a tie it adds, in turn, the resident relations
     * one and two steps past the target, then the resident tuple counts. Remaining ties go to the
     * smaller source index. The queue is drained with poll into a new list, so the result is fully
     * ordered. edge.count must be at least 1.
     */
    private EDGE sort_DAR_PQueue(EDGE edge) {

        Comparator<EDGE_structure> comparator = new Comparator<EDGE_structure>() {
            @Override
            public int compare(EDGE_structure o1, EDGE_structure o2) {
                int o1Num = 0;
                int o2Num = 0;
                int u1 = o1.get_u();
                int v1 = o1.get_v();
                int u2 = o2.get_u();
                int v2 = o2.get_v();

                // Example: (3, 5) with both ends resident scores 2, and (4, 6) with only vertex 6
                // resident scores 1, so compare returns -1 and (3, 5) comes first.
                o1Num = check_on_memory(u1) + check_on_memory(v1);
                o2Num = check_on_memory(u2) + check_on_memory(v2);
                if (o1Num == o2Num) {
                    o1Num = o1Num + check_next_operation(v1);
                    o2Num = o2Num + check_next_operation(v2);
                    if (o1Num == o2Num) {
                        o1Num = o1Num + check_next_2_operation(v1);
                        o2Num = o2Num + check_next_2_operation(v2);
                        if (o1Num == o2Num) {
                            o1Num = o1Num + getNumberTuples(u1) + getNumberTuples(v1);
                            o2Num = o2Num + getNumberTuples(u2) + getNumberTuples(v2);
                            if (o1Num == o2Num) {
                                // On a complete tie the smaller source index comes first; equal
                                // sources return 1.
                                return u1 < u2 ? -1 : 1;
                            } else if (o1Num > o2Num) {
                                return -1;
                            } else {
                                return 1;
                            }
                        } else if (o1Num > o2Num) {
                            return -1;
                        } else {
                            return 1;
                        }
                    } else if (o1Num > o2Num) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else if (o1Num > o2Num) {
                    return -1;
                } else {
                    return 1;
                }
            }
        };

        PriorityQueue<EDGE_structure> DAR_Queue = new PriorityQueue<EDGE_structure>(edge.count, comparator);
        for (int i = 0; i < edge.count; i++) {
            EDGE_structure ed = new EDGE_structure();
            ed.add(edge.get_u(i), edge.get_v(i));
            DAR_Queue.add(ed);
        }
        EDGE_structure ed;
        EDGE edge_new = new EDGE();
        while (true) {
            ed = DAR_Queue.poll();
            if (ed == null) {
                break;
            } else {
                edge_new.add(ed.get_u(), ed.get_v());
            }
        }
        return edge_new;
    }

    /**
     * Entry point for one query. Initialization must come first; then the query is stored and its
     * input vertex located. An unknown predicate prints a message and stops before any loop runs.
     */
    public void Algorithm1(String qx) {
        Initialization();
        yesno = un.check_yesno(qx);
        query = qx;
        int k = pre_query(qx);

        if (k < 0) {
            System.out.println("Invalid query!");
            return;
        } else {
            // The query's arguments, renamed apart, become the first input tuple of that vertex:
            // written through rw in disk mode, or stored on the vertex with one Memory_Write.
            String exp = un.fresh_variant(un.remove_pred(qx), ++vars_count);
            if (init.onDisk) {
                rw.Write_Tuples2Relation(un.get_pred(qx), init.INP, exp, ++time_access);
            } else {
                V[k].setTuples(exp);
                rw.Memory_Write(init.INP, 1);
            }
            // i ranges over 0..E.count-1 and is tested as a target vertex of k; each confirmed
            // target gets the new tuple queued with an empty substitution, which makes the first
            // edges active.
            for (int i = 0; i < E.count; i++) {
                if (exist_edge(k, i)) {
                    V[k].setUnprocessed(i, exp, init.EMPTY);
                }
            }
        }
        // The strategy name must be exactly DFS, IDFS or DAR; any other name prints a message and
        // returns without output.
        if (init.ctrlStrategy.equals("DFS")) {
            DFS(qx);
        } else if (init.ctrlStrategy.equals("IDFS")) {
            IDFS(qx);
        } else if (init.ctrlStrategy.equals("DAR")) {
            DAR(qx);
        } else {
            System.out.println("Invalid control strategy!");
            return;
        }
        output(qx);
        rw.Display();
    } // end Algorithm1
}
