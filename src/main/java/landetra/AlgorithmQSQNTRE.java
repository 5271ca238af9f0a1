/*
 * Answers a query by moving tuples and subqueries (tuple and substitution pairs) along the edges
 * of a vertex graph loaded from QSQNTRE_structure. Algorithm1 seeds the input vertex of the
 * query's predicate and then runs DFS or IDFS. Either loop takes the last pending edge and calls
 * fire on it. fire calls transfer2, which either forwards derived data to succ of the target right
 * away or stores it at the target and marks it unprocessed for that vertex's outgoing edges. Each
 * edge transfer2 handles is logged in tmp_edge, from which sort_DFS or sort_IDFS builds the next
 * edges to push; output then prints the answers that match.
 */
package landetra;

import java.util.ArrayList;
import java.util.Collections;

import share.DataBases;
import share.ReadWrite;
import share.SUBQUERY;
import share.Unification;

import static share.init.*;

/**
 * Every method reads and changes the shared fields below, and none of them synchronizes, so calls
 * on one instance must not overlap; Initialization must run before anything else.
 */
public class AlgorithmQSQNTRE {

    /**
     * Counter handed to fresh_variant; it is raised before each use, so each renaming gets a
     * number not used earlier in the run, and the pair code reuses one value for both halves of a
     * pair.
     */
    private int vars_count = 0;
    private int num_vertex = 0;
    /**
     * Logical clock for firing: each fire stamps u and then v with the next two values, e.g. from
     * 4 the source gets 5 and the target 6; the sort routines prefer higher stamps.
     */
    private int timestamps = 0;

    /**
     * Raised before every call that passes an access time to rw, so each read or write on a
     * relation carries a larger value than the one before it.
     */
    private int time_access = 0;
    /**
     * node holds the vertex names by vertex index and is searched by get_index; idb_pred lists the
     * predicates for which init_table makes answer and input tables.
     */
    private ArrayList node, idb_pred;
    /**
     * Predicates whose input vertices keep tuple pairs instead of single tuples;
     * check_tre_predicate reads it to choose the pair branches in transfer2, fire and Algorithm1.
     */
    private ArrayList<String> TRE_pred;
    private Unification un;
    private DataBases db;
    private ReadWrite rw;

    private VERTEX[] V;
    /**
     * tmp_edge collects, for the current fire only, each (u, v) that transfer2 handles with
     * non-empty data; DFS and IDFS empty it before fire, and the sort routines replace it with the
     * ordered edges to push next.
     */
    private EDGE E, tmp_edge;

    /**
     * The query as passed to Algorithm1; transfer2 unifies new answers with it for the early stop,
     * and output prints it in the header.
     */
    private String query = EMPTY;
    /**
     * Set from check_yesno on the query; together with oneAnswer it makes transfer2 print the
     * result and end the JVM at the first stored answer that unifies with the query.
     */
    private boolean yesno;
    /**
     * r_inp and r_sup are set true before each fire and cleared after the first Memory_Read of
     * that kind, so each is counted once per fire; isFunction, once getData meets a function term,
     * stays true and stops all later getData calls; checkData tells the caller whether getData's
     * narrowed list applies.
     */
    private boolean r_inp, r_sup, isFunction, checkData;
    /**
     * Predicates whose EDB or answer read has already been counted or loaded during the current
     * fire; both lists are cleared before each fire.
     */
    private ArrayList<String> r_edb, r_ans;
    
    /**
     * Builds the helpers and loads the vertex graph, then clears the per-run flags; it must come
     * before all other methods, since V, E, un and rw are null until it runs, and with onDisk it
     * also recreates the work tables through init_table.
     */
    private void Initialization() {
        un = new Unification(); 
        db = new DataBases(dbName, usName, psWord);
        rw = new ReadWrite(total_bytes);
        tmp_edge = new EDGE();
        idb_pred = new ArrayList();
        QSQNTRE_structure f = new QSQNTRE_structure();
        f.read_int_file();

        node = f.get_Nodes();
        V = f.get_Vertex();
        E = f.get_Edge();
        num_vertex = node.size();
        idb_pred = f.get_idb_pred();
        TRE_pred = f.get_TRE_pred();

        yesno = false;
        r_sup = false;
        r_inp = false;
        r_edb = new ArrayList();
        r_ans = new ArrayList();
        checkData = false;
        isFunction = false;

        if(show_steps) Show_Steps();
        
        if(onDisk) init_table();
    }
    
    /**
     * Recreates empty work tables: each IDB predicate gets an answer table and an input table, the
     * input table with two columns for predicates in TRE_pred so it can hold pairs, and each node
     * whose name starts with FILTER gets a two-column sup table for tuple and substitution.
     * Dropping first discards rows left by an earlier run.
     */
    private void init_table(){
        for(int i = 0; i < idb_pred.size(); i++){
            String fName = idb_pred.get(i).toString();
            String sql = "DROP TABLE IF EXISTS " + TMP_ + "ans_" + fName;
            db.RunQuery(sql);
            sql = "CREATE TABLE " + TMP_ + "ans_" + fName + " (X varchar(350));";
            db.RunQuery(sql);
            if(TRE_pred.contains(fName)){
                sql = "DROP TABLE IF EXISTS " + TMP_ + "inp_" + fName;
                db.RunQuery(sql);
                sql = "CREATE TABLE " + TMP_ + "inp_" + fName + " (X varchar(1000), Y varchar(1000));";
                db.RunQuery(sql);
            } else {
                sql = "DROP TABLE IF EXISTS " + TMP_ + "inp_" + fName;
                db.RunQuery(sql);
                sql = "CREATE TABLE " + TMP_ + "inp_" + fName + " (X varchar(350));";
                db.RunQuery(sql);
            }
        }

        for(int i = 0; i < node.size(); i++){
           String fName = node.get(i).toString().trim();
           // The length test keeps substring(0,6) from throwing on names shorter than six
           // characters.
           if(fName.length() >= 6 && fName.substring(0,6).equals(FILTER)){
               String sql = "DROP TABLE IF EXISTS " + TMP_ + "sup_" + fName;
               db.RunQuery(sql);
               sql = "CREATE TABLE " + TMP_ + "sup_" + fName + " (X varchar(350), Y varchar(1000));";
               db.RunQuery(sql);
           }
        }
    }
    
    /**
     * Prints each vertex index beside its name and then every edge as a 1-based number with the
     * names of its two ends; called only when show_steps is on.
     */
    private void Show_Steps() {
        System.out.println("List of nodes");
        System.out.println("-------------");
        for (int i = 0; i < num_vertex; i++) {
            System.out.println(i + " <--> " + node.get(i).toString());
        }
        System.out.println("------------------------------------");
        System.out.println("List of edges");
        System.out.println("-------------");
        int u, v;
        for (int i = 0; i < E.count; i++) {
            u = E.get_u(i);
            v = E.get_v(i);
            System.out.println((i + 1) + ": (" + V[u].getName() + " , " + V[v].getName() + ")");
        }
        System.out.println("------------------------------------");
    }
    
    /**
     * Tells whether firing u→v has pending data. Pre- and post-filters never do; input and answer
     * vertices do when their unprocessed set for v is non-empty; an extensional filter needs
     * getMemorizingType() and unprocessed subqueries; any other vertex is tested on its second
     * subquery list when v is the input vertex of u's predicate, and otherwise on its unprocessed
     * subqueries or tuples.
     */
    private boolean active_edge(int u, int v) {
        String type = V[u].getType();
        String p;

        if (type.equals(PRE_FILTER) || type.equals(POST_FILTER)) {
            return false;
        } else if (type.equals(INPUT) || type.equals(ANSWER)) {
            return !V[u].is_empty(v);
        }
        else if (type.equals(FILTER) && V[u].getKind_ext()) {
            // An extensional filter whose getMemorizingType() is false never has an active edge
            // here; transfer2 evaluates its subqueries on arrival and forwards the results at once.
            return V[u].getMemorizingType() && V[u].getUnprocessed_SQ_Size() > 0;
        } else {
            p = V[u].getPred();
            // nd is v's type and predicate joined by an underscore; when it equals INPUT_ followed
            // by u's predicate, the edge is judged by the second list (SQ2), the list that fire
            // sends to input vertices.
            String nd = V[v].getType() + "_" + V[v].getPred();

            if (nd.equals(INPUT_ + p)) {
                return V[u].getUnprocessed_SQ2_Size() > 0;
            } else {
                return V[u].getUnprocessed_SQ_Size() > 0 || V[u].getUnprocessed_Tuples_Size() > 0;
            }
        }
    }

    /**
     * Returns E.succ(v); transfer2 uses it as the vertex to which data derived at v is forwarded
     * and against whose pre-variables add_subquery checks generality.
     */
    private int succ(int v) {
        return E.succ(v);
    }

    /**
     * Scans all E.count edges, so each call takes time linear in the edge count, and the loops
     * that call it once per index are quadratic.
     */
    private boolean exist_edge(int u, int v) {
        int u1, v1;
        for (int i = 0; i < E.count; i++) {
            u1 = E.get_u(i);
            v1 = E.get_v(i);
            if (u1 == u && v1 == v) {
                return true;
            }
        }

        return false;
    }

    private boolean check_tre_predicate(String pred){
        if(TRE_pred.contains(pred))
            return true;
        return false;
    }
    
    /**
     * Moves the subqueries or tuples in D across edge u→v and chooses from the vertex types what
     * happens at v. Data leaving an input vertex is unified with v's atom and forwarded at once;
     * data entering an input, answer or waiting filter vertex is stored there, with subsumed
     * entries dropped and the rest marked unprocessed for later fires; an extensional filter
     * without getMemorizingType() is joined with its EDB relation at once. The branch order
     * matters, because the TRE tests come before the general input and filter cases.
     */
    private void transfer2(SUBQUERY D, int u, int v) {
        // Empty input ends the chain before the edge is logged, so no follow-up edges are
        // scheduled from v.
        if (D.count == 0) {
            return;
        }

        // Every call, recursive ones included, logs its edge; the last entry is the deepest vertex
        // reached, which sort_DFS and sort_IDFS read at tmp_edge.count - 1.
        tmp_edge.addNew(u, v);

        SUBQUERY G, sq;
        String mgu, t1_1, t1_2, t2_1, t2_2, t3_1, t3_2, t, d, atom_sub;
        String p0, p2;
        ArrayList<String> tup = new ArrayList();
        boolean w_inp = false, w_ans = false;
        
        p2 = V[u].getPred();
        
        // Data leaving the input vertex of a TRE predicate: each tuple, prefixed by the predicate
        // name, is unified with v's atom, and the new subquery's tuple is built from the pair's
        // second part d, not from t.
        if(V[u].getType().equals(INPUT) && check_tre_predicate(p2)) {
            if(r_inp && !onDisk)
            {  
                // Counts the input read once per fire; clearing r_inp keeps later branches of the
                // same fire from counting it again.
                rw.Memory_Read(INP);
                r_inp = false;
            }

            G = new SUBQUERY();

            for (int i = 0; i < D.count; i++) {
                t = D.getTuple(i);
                d = D.getSub(i);
                mgu = un.Unify(V[v].getAtom(), V[u].getPred() + t);
                

                if (!mgu.equals(FAIL)) {
                    // add_subquery checks generality against the pre-variables of succ(v), the
                    // vertex that receives G, and drops entries deeper than term_depth.
                    G = add_subquery(un.remove_pred(un.AtomSubs(d, mgu)), un.Composition(mgu, V[v].getPost_vars()), G, succ(v));
                }
            }
            transfer2(G, v, succ(v));
        } 
        else if((V[v].getType().equals(INPUT)) && check_tre_predicate(p2)) {
            sq = new SUBQUERY();
            String pred = V[v].getPred();
            int idx;
            
            if(onDisk){
                idx = rw.checkExistInMemory(pred, INP);
                
                if(idx < 0){
                    idx = rw.Load_Tuples_Pairs_Relation(pred);
                }
                sq = rw.getSubquery(idx, ++time_access);
            } else {
                if(r_inp) { 
                    rw.Memory_Read(INP);
                    r_inp = false;
                }
                
                sq = V[v].getTuple_Pair();
            }
            
            int count_tuple_pair = 0;
            int count_remove = 0;
            int n;

            for (int i = 0; i < D.count; i++) {
                // Both halves get fresh variants with the same counter value, so a variable shared
                // by tuple and substitution stays shared after renaming.
                vars_count++;

                t2_1 = un.fresh_variant(D.getTuple(i), vars_count);
                t2_2 = un.fresh_variant(D.getSub(i), vars_count);

                // A pair that is an instance of a stored pair is skipped; otherwise stored pairs
                // that are instances of the new one are removed, and their entries are also
                // dropped from the unprocessed sets of v's successors.
                if (!un.instance(t2_1, t2_2, sq)) { 
                    n = sq.count;

                    for (int k = 0; k < n; k++) {
                        t3_1 = sq.getTuple(k);
                        t3_2 = sq.getSub(k);

                        if (un.instance(t3_1, t3_2, t2_1, t2_2)) {
                            // sq is the cached relation on disk and v's pairs in memory.
                            if (onDisk) rw.Remove_Subquery_Relation(rw.checkExistInMemory(pred, INP), ++time_access, t3_1, t3_2);
                            else V[v].setTuple_Pair_RemoveAt(k);
                            n--; k--;
                            count_remove++;
                            
                            for (int w1 = 0; w1 < E.count; w1++) {
                                if (exist_edge(v, w1)) {
                                    V[v].setUnprocessed_Remove(w1, t3_1);
                                }
                            }
                        }
                    }
                    
                    if(onDisk){
                        rw.Write_Tuples_Pairs2Relation(V[v].getPred(), t2_1, t2_2, ++time_access);
                    } else {
                        V[v].setTuple_Pair(t2_1, t2_2);
                        w_inp = true;
                        // Memory_Write is charged one unit for a pair whose halves are equal and
                        // two otherwise; e.g. storing ((X),(X)) and ((a),(b)) gives 1 + 2 = 3.
                        if(t2_1.equals(t2_2)) ++count_tuple_pair;
                        else count_tuple_pair += 2;
                    }

                    // The new pair is queued for each vertex j that v has an edge to, so the next
                    // fire on any such edge picks it up.
                    for (int j = 0; j < num_vertex; j++) {
                        if (exist_edge(v, j)) {
                            V[v].setUnprocessed(j, t2_1, t2_2);
                        }
                    }
                }
            }
            
            // Memory counters are updated once after the loop, with the totals of stored and
            // removed pairs.
            if(!onDisk){
                if(w_inp){
                    rw.Memory_Write(INP, count_tuple_pair);
                    w_inp = false;
                }
                
                if(count_remove > 0){
                    rw.Memory_Update(count_remove);
                }
            }
        }
        else if(V[v].get_j() > 0 
                && V[v].get_j() == V[v].get_n_i() 
                && un.get_pred(V[get_index(PRE_FILTER, Integer.toString(V[v].get_i()))].getAtom()).equals(V[v].getPred()) 
                && V[v].getType().equals(FILTER)
                && !V[v].getKind_ext()
                && check_tre_predicate(V[v].getPred())) {
            
            // Reached when v is a non-extensional filter of a TRE predicate with get_j() positive
            // and equal to get_n_i(), and the atom of the PRE_FILTER vertex named by v's get_i()
            // has v's predicate. Such subqueries are kept in v's subquery store and in the second
            // unprocessed list, which fire turns into pairs for the input vertex of v's predicate.
            boolean w_sup = false;
            int count_sup = 0;
            int count_remove = 0, idx;
            int n, n_subquery;
            String atom0, name, tmp_t4, tmp_d4;
            sq = new SUBQUERY();
           
            name = V[v].getName();
            if(onDisk){
                idx = rw.checkExistInMemory(name, SUP);
                
                if(idx < 0) idx = rw.Load_Subquery_Relation(name);
                
                sq = rw.getSubquery(idx, ++time_access);
            } else {
                sq = V[v].getSubqueries();
                if(r_sup) {
                    rw.Memory_Read(SUP);
                    r_sup = false;
                }
            }
            
            for (int i = 0; i < D.count; i++) {
                d = D.getSub(i);
                t = D.getTuple(i);
 
                atom0 = un.AtomSubs(V[v].getAtom(), d);
                // A subquery is kept only if v's atom under d is within depth term_depth and no
                // stored subquery is more general on v's pre-variables; stored and pending
                // subqueries that the new one is more general than are removed first.
                if ((un.term_depth(un.remove_pred(atom0)) <= term_depth) && !un.more_general(sq, t, d, V[v].getPre_vars())) {
                    n = sq.count;
                    for (int a = 0; a < n; a++) {
                        tmp_t4 = sq.getTuple(a);
                        tmp_d4 = sq.getSub(a);
                        if (un.more_general(t, d, tmp_t4, tmp_d4, V[v].getPre_vars())) {
                            if (onDisk) rw.Remove_Subquery_Relation(rw.checkExistInMemory(name, SUP), ++time_access, tmp_t4, tmp_d4);
                            else V[v].setSubqueries_RemoveAt(a);
                            n--; a--;
                            count_remove++;
                        }
                    }

                    n_subquery = V[v].getUnprocessed_SQ2_Size();
                    for (int a = 0; a < n_subquery; a++) {
                        tmp_t4 = V[v].getUnprocessed_SQ2_Tuple(a);
                        tmp_d4 = V[v].getUnprocessed_SQ2_Sub(a);
                        
                        if (un.more_general(t, d, tmp_t4, tmp_d4, V[v].getPre_vars())) {
                            V[v].setUnprocessed_SQ2_RemoveAt(a);
                            n_subquery--;
                        }
                    }
                    
                    if(onDisk){
                        rw.Write_Subquery2Relation(V[v].getName(), t, d, ++time_access); 
                    } else {
                        V[v].setSubqueries(t, d);    
                        w_sup = true;
                        count_sup++;
                    }

                    // Unlike the general filter branch below, nothing goes into the first
                    // unprocessed list, so this subquery makes only the edge judged by SQ2 active.
                    V[v].setUnprocessed_SQ2(t, d);
                }
            }
            
            if(!onDisk){
                if(w_sup) {
                    rw.Memory_Write(SUP, count_sup);
                    w_sup = false;
                }
                if(count_remove > 0) rw.Memory_Update(count_remove);
            }
            
        } else if (V[u].getType().equals(INPUT)) {
            // Non-TRE data leaving an input vertex: each tuple t, prefixed by u's predicate, is
            // unified with v's atom, and the resulting subquery goes on to succ(v) at once.
            G = new SUBQUERY();

            for (int i = 0; i < D.count; i++) {
                t = D.getTuple(i);
                mgu = un.Unify(V[v].getAtom(), V[u].getPred() + t);
                if (!mgu.equals(FAIL)) {
                    G = add_subquery(un.remove_pred(un.AtomSubs(t, mgu)), un.Composition(mgu, V[v].getPost_vars()), G, succ(v));
                }
            }
            transfer2(G, v, succ(v));
        } else if (V[u].getType().equals(ANSWER)) {
            // Answers arriving at v are only queued as unprocessed tuples; fire joins them with
            // the stored subqueries later.
            for (int i = 0; i < D.count; i++) {
                V[v].setUnprocessed_Tuples(D.getTuple(i));
            }
        } else if ((V[v].getType().equals(INPUT)) || V[v].getType().equals(ANSWER)) {
            
            // Storing into an input or answer vertex: type picks the INP or ANS store, and tup is
            // filled with what is already stored, loaded from a relation when onDisk or copied
            // from the vertex.
            p0 = V[v].getPred();
            String type = ANS;
            if(V[v].getType().equals(INPUT)) type = INP;
            int count_tuple_pair = 0;
            
            if(onDisk){
                int idx = rw.checkExistInMemory(p0, type);
                if(idx < 0) idx = rw.Load_Tuples_Relation(p0, type);
                tup = rw.getTuples(idx, ++time_access);
            } else {
                for(int i = 0; i < V[v].getTuples().size(); i++)
                    tup.add(V[v].getTuples().get(i).toString());
                
                if(type.equals(INP)){
                    if(r_inp){ 
                        rw.Memory_Read(INP);
                        r_inp = false;
                    }
                } else {
                    // Answer reads are counted once per predicate per fire through r_ans.
                    if(!r_ans.contains(p0)) { rw.Memory_Read(ANS); r_ans.add(p0); }
                } 
            }

            // With range restriction, input tuples are still renamed and checked for subsumption,
            // but answers are compared by exact string only.
            if (isRangeRestricted) {
                if (type.equals(INP)) {
                    for (int i = 0; i < D.count; i++) {
                        // A tuple that is an instance of a stored one is skipped; otherwise stored
                        // tuples that are instances of it are removed from the store and from the
                        // unprocessed sets of v's successors before it is added.
                        t1_1 = un.fresh_variant(D.getTuple(i), ++vars_count);

                        if (!un.instance(t1_1, tup)) {

                            for (int j = 0; j < tup.size(); j++) {

                                t1_2 = tup.get(j);

                                if (un.instance(t1_2, t1_1)) {
                                    if(onDisk){
                                        int idx = rw.checkExistInMemory(p0, type);
                                        if(idx < 0) idx = rw.Load_Tuples_Relation(p0, type);
                                        
                                        rw.Remove_Tuples_Relation(idx, ++time_access, t1_2);
                                    } else {
                                        V[v].setTuples_Remove(t1_2);
                                        // Each tuple removed in memory is reported to rw through
                                        // Memory_SetKeptTuples with -1.
                                        rw.Memory_SetKeptTuples(-1);
                                    }

                                    for (int w1 = 0; w1 < E.count; w1++) {
                                        if (exist_edge(v, w1)) {
                                            V[v].setUnprocessed_Remove(w1, t1_2);
                                        }
                                    }
                                }
                            }

                            String pred = V[v].getPred();
                            if(onDisk){
                                rw.Write_Tuples2Relation(pred, type, t1_1, ++time_access);
                            } else {
                                V[v].setTuples(t1_1);   
                                w_inp = true;
                                ++count_tuple_pair;
                            }

                            // The new tuple is queued as (tuple, EMPTY) for each vertex in
                            // getSuccInitial.
                            ArrayList<Integer> sAL = V[v].getSuccInitial();

                            for (int j = 0; j < sAL.size(); j++) {
                                V[v].setUnprocessed(sAL.get(j), t1_1, EMPTY);
                            }
                        }
                    }
                } else {
                    for (int j = 0; j < D.count; j++) {
                        t = D.getTuple(j);
                        
                        if (tup.contains(t)) continue;
                        
                            if(onDisk){
                                String pred0 = V[v].getPred();
                                rw.Write_Tuples2Relation(pred0, type, t, ++time_access);
                            } else {
                                V[v].setTuples(t);
                                ++count_tuple_pair;
                                w_ans = true;
                            }
                            
                            // Early stop: for a yes/no query with oneAnswer, the first stored
                            // answer that unifies with the query flushes the pending memory
                            // counts, prints the results and timing, and ends the JVM through
                            // System.exit, so nothing after this runs.
                            if(yesno && oneAnswer) {
                                mgu = un.Unify(V[v].getPred() + t, query);
                                if(!mgu.equals(FAIL)){
                                    if(!onDisk){
                                        if(w_inp) rw.Memory_Write(INP, count_tuple_pair);
                                        if(w_ans) rw.Memory_Write(ANS, count_tuple_pair);
                                    }
                                    output(query);
                                    rw.Display();
                                    System.out.println("-> Elapsed time in milliseconds: " + sw.getElapsedTime());
                                    System.exit(0);
                                }
                            }
                            
                            ArrayList<Integer> sAL = V[v].getSuccInitial();

                            for (int k = 0; k < sAL.size(); k++) {
                                V[v].setUnprocessed(sAL.get(k), t, EMPTY);
                            }
                    }
                }
            } else {
                // Without range restriction, every tuple is renamed and checked for subsumption,
                // answers included.
                for (int i = 0; i < D.count; i++) {
                    t1_1 = un.fresh_variant(D.getTuple(i), ++vars_count);

                    if (!un.instance(t1_1, tup)) {

                        for (int j = 0; j < tup.size(); j++) {
                            t1_2 = tup.get(j);

                            if (un.instance(t1_2, t1_1)) {
                                if(onDisk){
                                    int idx = rw.checkExistInMemory(p0, type);
                                    if(idx < 0) idx = rw.Load_Tuples_Relation(p0, type);
                                    
                                    rw.Remove_Tuples_Relation(idx, ++time_access, t1_2);
                                } else {
                                    V[v].setTuples_Remove(t1_2);
                                    rw.Memory_SetKeptTuples(-1);
                                }

                                for (int w1 = 0; w1 < E.count; w1++) {
                                    if (exist_edge(v, w1)) {
                                        V[v].setUnprocessed_Remove(w1, t1_2);
                                    }
                                }
                            }
                        }

                        if (V[v].getType().equals(INPUT)) {
                            
                            String pred = V[v].getPred();
                            if(onDisk){
                                rw.Write_Tuples2Relation(pred, type, t1_1, ++time_access);
                            } else {
                                V[v].setTuples(t1_1);
                                w_inp = true;
                                ++count_tuple_pair;
                            }
                            
                            ArrayList<Integer> sAL = V[v].getSuccInitial();

                            for (int j = 0; j < sAL.size(); j++) {
                                V[v].setUnprocessed(sAL.get(j), t1_1, EMPTY);
                            }
                        } else {
                            // The answer is stored as the original t, not as its renamed variant
                            // t1_1, which served only the subsumption test.
                            t = D.getTuple(i);
                            
                            if(onDisk){
                                String pred0 = V[v].getPred();
                                rw.Write_Tuples2Relation(pred0, type, t, ++time_access);
                            } else {
                                V[v].setTuples(t);
                                // Adding t to tup lets later tuples of the same D be checked
                                // against it in memory.
                                if(!tup.contains(t)) tup.add(t);
                                ++count_tuple_pair;
                                w_ans = true;
                            }

                            if(yesno && oneAnswer) {
                                mgu = un.Unify(V[v].getPred() + t, query);
                                if(!mgu.equals(FAIL)){
                                    if(!onDisk){
                                        if(w_inp) rw.Memory_Write(INP, count_tuple_pair);
                                        if(w_ans) rw.Memory_Write(ANS, count_tuple_pair);
                                    }
                                    output(query);
                                    rw.Display();
                                    System.out.println("-> Elapsed time in milliseconds: " + sw.getElapsedTime());
                                    System.exit(0);
                                }
                            }
                                 
                            ArrayList<Integer> sAL = V[v].getSuccInitial();

                            for (int k = 0; k < sAL.size(); k++) {
                                V[v].setUnprocessed(sAL.get(k), t, EMPTY);
                            }
                        }
                    }
                }
            }
            // Counts of stored tuples are reported once after the loop; after an early stop above,
            // execution never gets here.
            if(!onDisk){
                if(w_inp) rw.Memory_Write(INP, count_tuple_pair);
                if(w_ans) rw.Memory_Write(ANS, count_tuple_pair);
            }
        } else {
            // An extensional filter without getMemorizingType() is evaluated on the spot: its EDB
            // relation is loaded, sorted for getData, joined with each incoming subquery, and the
            // result forwarded to succ(v).
            if (V[v].getType().equals(FILTER) && V[v].getKind_ext() && !V[v].getMemorizingType()) {
                String p = V[v].getPred();
                ArrayList<String> tmp = new ArrayList();
                int idx = rw.checkExistInMemory(p, EDB);

                if(idx < 0){
                    idx = rw.Load_Tuples_Relation(p, EDB);
                    r_edb.add(p);
                }

                tmp = rw.getTuples(idx, ++time_access);

                // A relation loaded just above is already in r_edb, so the read is counted here
                // only when it was found in memory and not yet counted in this fire.
                if(!r_edb.contains(p) && !onDisk){
                    rw.Memory_Read(EDB);
                    r_edb.add(p);
                }

                G = new SUBQUERY();

                // getData relies on this order when the atom's first constant is its first
                // argument.
                Collections.sort(tmp);

                for (int i = 0; i < D.count; i++) {
                    t = D.getTuple(i);
                    d = D.getSub(i);
                    atom_sub = un.AtomSubs(V[v].getAtom(), d);

                    if (un.term_depth(un.remove_pred(atom_sub)) <= term_depth) {
                        // checkData is reset before each getData call; if isFunction is already
                        // set, getData is skipped, checkData stays false, and the whole relation
                        // is scanned.
                        checkData = false;

                        ArrayList<String> tmp2 = new ArrayList();

                        if (!isFunction) {
                            tmp2 = getData(atom_sub, tmp);
                        }

                        if (checkData == true) {
                            for (int i0 = 0; i0 < tmp2.size(); i0++) {
                                String pt0 = tmp2.get(i0);

                                // Without range restriction, EDB tuples are renamed first so their
                                // variables cannot clash with those of the subquery.
                                if (!isRangeRestricted) {
                                    pt0 = un.fresh_variant(pt0, ++vars_count);
                                }

                                mgu = un.Unify(atom_sub, pt0);

                                if (!mgu.equals(FAIL)) {
                                    G = add_subquery(un.remove_pred(un.AtomSubs(t, mgu)), un.Composition(d, mgu, V[v].getPost_vars()), G, succ(v));
                                }
                            }
                        } else {
                            for (int i0 = 0; i0 < tmp.size(); i0++) {
                                String pt0 = tmp.get(i0);

                                if (!isRangeRestricted) {
                                    pt0 = un.fresh_variant(pt0, ++vars_count);
                                }

                                mgu = un.Unify(atom_sub, pt0);

                                if (!mgu.equals(FAIL)) {
                                    G = add_subquery(un.remove_pred(un.AtomSubs(t, mgu)), un.Composition(d, mgu, V[v].getPost_vars()), G, succ(v));
                                }
                            }
                        }
                    }
                }
                transfer2(G, v, succ(v));
            } else if (V[v].getType().equals(FILTER) && (V[v].getKind_ext() && V[v].getMemorizingType() || !V[v].getKind_ext())) {
                sq = new SUBQUERY();
                String name = V[v].getName();

                if(onDisk){
                    int idx = rw.checkExistInMemory(name, SUP);
                    if(idx < 0) idx = rw.Load_Subquery_Relation(name);
                    sq = rw.getSubquery(idx, ++time_access);
                } else {
                    sq = V[v].getSubqueries();
                    if(r_sup) {
                        rw.Memory_Read(SUP);
                        r_sup = false;
                    }
                }

                boolean w_sup = false;
                int count_tuple = 0;
                int n;
                String t2, d2;

                for (int i = 0; i < D.count; i++) {
                    t = D.getTuple(i);
                    d = D.getSub(i);

                    if ((un.term_depth(un.remove_pred(un.AtomSubs(V[v].getAtom(), d))) <= term_depth) && !un.more_general(sq, t, d, V[v].getPre_vars())) {
                        n = sq.count;
                        for (int j = 0; j < n; j++) {
                            t2 = sq.getTuple(j);
                            d2 = sq.getSub(j);
                            if (un.more_general(t, d, t2, d2, V[v].getPre_vars())) {
                                if(onDisk){
                                    int idx = rw.checkExistInMemory(name, SUP);
                                    if(idx < 0) idx = rw.Load_Tuples_Relation(name, SUP);
                                    rw.Remove_Subquery_Relation(idx, ++time_access, t2, d2);
                                    n--;
                                } else {
                                    V[v].setSubqueries_RemoveAt(j);
                                    n--;
                                    rw.Memory_SetKeptTuples(-1);
                                }
                            }
                        }

                        n = V[v].getUnprocessed_SQ_Size();
                        for (int j = 0; j < n; j++) {
                            t2 = V[v].getUnprocessed_SQ_Tuple(j);
                            d2 = V[v].getUnprocessed_SQ_Sub(j);
                            if (un.more_general(t, d, t2, d2, V[v].getPre_vars())) {
                                V[v].setUnprocessed_SQ_RemoveAt(j);
                                n--;
                            }
                        }

                        if(onDisk){
                            rw.Write_Subquery2Relation(V[v].getName(), t, d, ++time_access);
                        } else {
                            V[v].setSubqueries(t, d);
                            count_tuple++;
                            w_sup = true;
                        }

                        // fire later reads the first list when joining with EDB or answer tuples,
                        // and the second when sending to an input vertex.
                        V[v].setUnprocessed_SQ(t, d);

                        if (!V[v].getKind_ext()) {
                            n = V[v].getUnprocessed_SQ2_Size();
                            for (int j = 0; j < n; j++) {
                                t2 = V[v].getUnprocessed_SQ2_Tuple(j);
                                d2 = V[v].getUnprocessed_SQ2_Sub(j);
                                if (un.more_general(t, d, t2, d2, V[v].getPre_vars())) {
                                    V[v].setUnprocessed_SQ2_RemoveAt(j);
                                    n--;
                                }
                            }
                            V[v].setUnprocessed_SQ2(t, d);
                        }
                    }
                }

                if(w_sup && !onDisk) rw.Memory_Write(SUP, count_tuple);
            } else {
                // Any other target type passes on only the entries whose substitution is EMPTY, as
                // tuples with an EMPTY substitution, to succ(v).
                G = new SUBQUERY();

                for (int i = 0; i < D.count; i++) {
                    if (D.getSub(i).equals(EMPTY)) {
                        G.add(D.getTuple(i), EMPTY);
                    }
                }
                transfer2(G, v, succ(v));
            }
        }
    }

    /**
     * Adds (t, d) to G unless t or d is deeper than term_depth, or G already holds a subquery more
     * general on the pre-variables of vertex v; entries that (t, d) is more general than are
     * removed first. G is changed in place and returned.
     */
    private SUBQUERY add_subquery(String t, String d, SUBQUERY G, int v) {
        int n, i;
        String t1, d1;

        if (un.term_depth(t) <= term_depth && un.term_depth_mgu(d) <= term_depth && !un.more_general(G, t, d, V[v].getPre_vars())) {
            n = G.count;
            for (i = 0; i < n; i++) {
                t1 = G.getTuple(i);
                d1 = G.getSub(i);
                if (un.more_general(t, d, t1, d1, V[v].getPre_vars())) {
                    G.removeAt(i);
                    n--;
                }
            }
            G.add(t, d);
        }
        return G;
    }

    /**
     * Renames t, then adds it with an EMPTY substitution unless it is an instance of a tuple
     * already in G; stored tuples that are instances of it are removed first. fire uses it for
     * input vertices of non-TRE predicates.
     */
    private SUBQUERY add_tuple(String t, SUBQUERY G) {
        int i, n;
        String t1, t2;
        t1 = un.fresh_variant(t, ++vars_count);

        if (!un.instance(t1, G.getTuple())) {
            n = G.getTuple().size();
            for (i = 0; i < n; i++) {
                t2 = G.getTuple(i);
                if (un.instance(t2, t1)) {
                    G.removeAt(i);
                    n--;
                }
            }
            G.add(t1, EMPTY);
        }
        return G;
    }

    /**
     * Pair form of add_tuple: both parts are renamed with one counter value so shared variables
     * stay linked, and the instance tests compare whole pairs.
     */
    private SUBQUERY add_tuple_pair(String t, String t1, SUBQUERY G) {
        int i, n;
        String t2_1, t2_2, t3_1, t3_2;
        vars_count++;

        t2_1 = un.fresh_variant(t, vars_count);
        t2_2 = un.fresh_variant(t1, vars_count);

        if (!un.instance(t2_1, t2_2, G)) {
            n = G.getTuple().size();
            for (i = 0; i < n; i++) {
                t3_1 = G.getTuple(i);
                t3_2 = G.getSub(i);
                if (un.instance(t2_1, t2_2, t3_1, t3_2)) {
                    G.removeAt(i);
                    n--;
                }
            }
            G.add(t2_1, t2_2);
        }
        return G;
    }

    // Selects the tuples whose argument at the position of the atom's first constant equals that constant.
    // When that position is the first one, the tuples are expected to be sorted.
    private ArrayList<String> getData(String atom, ArrayList<String> tmp) {
        ArrayList<String> tmp2 = new ArrayList();
        String s1, atom2, s0, s2;
        int idx, n;

        // The predicate name and the outer parentheses are stripped; an argument string of two
        // characters or fewer yields an empty list with checkData unchanged, so the caller falls
        // back to a full scan.
        atom = un.remove_pred(atom);
        n = atom.length();

        if (n > 2) {
            atom = atom.substring(1, n - 1);
        } else {
            return tmp2;
        }

        ArrayList<String> al1, al2 = null;

        al1 = un.split_atom(atom);
        s0 = EMPTY;
        int j;
        idx = -1;

        boolean ck = false;

        // A function term anywhere in the atom sets isFunction for good and returns an empty list,
        // so callers skip getData from then on. Otherwise idx and s0 record the first constant,
        // e.g. position 1 and b for (X,b,c).
        for (int i = 0; i < al1.size(); i++) {
            s1 = al1.get(i);
            if (un.is_function(s1)) {
                isFunction = true;
                checkData = false;
                return tmp2;
            } else {
                if (un.is_cons(s1) && !ck) {
                    idx = i;
                    s0 = s1;
                    ck = true;
                }
            }
        }
        // With no constant in the atom, checkData stays false and the caller scans the full list.
        if (idx >= 0) {
            checkData = true;
            // For the first position, the sorted list is walked to the first tuple whose first
            // argument equals s0; if none matches, k reaches the end and an empty list is returned
            // with checkData true, so the caller joins with nothing.
            if (idx == 0) {
                int k;
                for (k = 0; k < tmp.size(); k++) {
                    atom2 = un.remove_pred(tmp.get(k));

                    n = atom2.length();
                    if (n > 2) {
                        atom2 = atom2.substring(1, n - 1);
                    } else {
                        continue;
                    }
                    al2 = un.split_atom(atom2);
                    for (j = 0; j < al2.size(); j++) {
                        // A function term in any stored tuple also turns narrowing off for good.
                        if (un.is_function(al2.get(j))) {
                            isFunction = true;
                            checkData = false;
                            return tmp2;
                        }
                    }
                    if (al2.get(0).equals(s0)) {
                        break;
                    }
                }
                // Goes on from the first match and stops at the first tuple whose first argument
                // differs, so only the contiguous run of matches is collected.
                for (; k < tmp.size(); k++) {
                    atom2 = un.remove_pred(tmp.get(k));
                    n = atom2.length();
                    if (n > 2) {
                        atom2 = atom2.substring(1, n - 1);
                    } else {
                        continue;
                    }
                    al2 = un.split_atom(atom2);
                    for (j = 0; j < al2.size(); j++) {
                        if (un.is_function(al2.get(j))) {
                            isFunction = true;
                            checkData = false;
                            return tmp2;
                        }
                    }
                    if (!al2.get(0).equals(s0)) {
                        break;
                    }
                    tmp2.add(tmp.get(k));
                }
                return tmp2;
            }
            else {
                // For other positions every tuple is checked; tuples with no argument at idx are
                // skipped.
                for (int i = 0; i < tmp.size(); i++) {
                    atom2 = un.remove_pred(tmp.get(i));
                    n = atom2.length();
                    if (n > 2) {
                        atom2 = atom2.substring(1, n - 1);
                    } else {
                        continue;
                    }
                    al2 = un.split_atom(atom2);

                    for (j = 0; j < al2.size(); j++) {
                        if (un.is_function(al2.get(j))) {
                            isFunction = true;
                            checkData = false;
                            return tmp2;
                        }
                    }
                    if (al2.size() > idx) {
                        s2 = al2.get(idx);
                        if (s2.equals(s0)) {
                            tmp2.add(tmp.get(i));
                        }
                    }
                }
            }

        }
        return tmp2;
    }

    /**
     * Looks up the vertex named head followed by p; indexOf gives -1 when no such name exists, and
     * the catch also turns any thrown exception into -1 after printing its message.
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
     * Fires edge u→v by collecting what u has pending for v into a SUBQUERY and handing it to
     * transfer2. Extensional filters join pending subqueries with their EDB relation;
     * non-extensional filters either send second-list subqueries to the input vertex of their
     * predicate or join pending subqueries and new answers with the answer relation; input and
     * answer vertices pass their unprocessed set for v. Filter lists are emptied before transfer2,
     * and the set of an input or answer vertex right after it.
     */
    private void fire(int u, int v) {
        String p, p1;
        ArrayList<String> tmp = new ArrayList();

        String mgu, at1, st2, d, t1, t;
        SUBQUERY G;

        int nTuples;
        boolean done;

        if (!V[u].getType().equals(INPUT) && !V[u].getType().equals(ANSWER)) {

            // Extensional filter with getMemorizingType(): each pending subquery instantiates u's
            // atom, which is unified with the sorted, possibly narrowed, EDB tuples; add_subquery
            // checks results against v's pre-variables.
            if (V[u].getType().equals(FILTER) && V[u].getKind_ext() && V[u].getMemorizingType()) {

                p = V[u].getPred();
                int idx = rw.checkExistInMemory(p, EDB);

                if(idx < 0){
                    idx = rw.Load_Tuples_Relation(p, EDB);
                    r_edb.add(p);
                }

                tmp = rw.getTuples(idx, ++time_access);

                if(!onDisk && !r_edb.contains(p)){
                    rw.Memory_Read(EDB);
                    r_edb.add(p);
                }

                G = new SUBQUERY();
 
                boolean r_supFire = false;

                
                int idx_sup = -1;
                if(onDisk){

                    idx_sup = rw.checkExistInMemory(p, SUP);
                    if(idx_sup < 0) idx_sup = rw.Load_Subquery_Relation(p);
                }

                Collections.sort(tmp);

                String t22, d22, a0;

                for (int i1 = 0; i1 < V[u].getUnprocessed_SQ_Size(); i1++) {
                    t22 = V[u].getUnprocessed_SQ_Tuple(i1);
                    d22 = V[u].getUnprocessed_SQ_Sub(i1);
                    a0 = un.AtomSubs(V[u].getAtom(), d22);


                    r_supFire = true;

                    checkData = false;

                    ArrayList<String> tmp2 = new ArrayList();

                    if (!isFunction) {
                        tmp2 = getData(a0, tmp);
                    }

                    if (checkData == true) {
                        for (int i0 = 0; i0 < tmp2.size(); i0++) {
                            String pt0 = tmp2.get(i0);

                            if (!isRangeRestricted) {
                                pt0 = un.fresh_variant(pt0, ++vars_count);
                            }

                            mgu = un.Unify(a0, pt0);

                            if (!mgu.equals(FAIL)) {
                                G = add_subquery(un.remove_pred(un.AtomSubs(t22, mgu)), un.Composition(d22, mgu, V[u].getPost_vars()), G, v);
                            }
                        }
                    } else {
                        for (int i0 = 0; i0 < tmp.size(); i0++) {
                            String pt0 = tmp.get(i0);

                            if (!isRangeRestricted) {
                                pt0 = un.fresh_variant(pt0, ++vars_count);
                            }

                            mgu = un.Unify(a0, pt0);

                            if (!mgu.equals(FAIL)) {
                                G = add_subquery(un.remove_pred(un.AtomSubs(t22, mgu)), un.Composition(d22, mgu, V[u].getPost_vars()), G, v);
                            }
                        }
                    }
                }
                V[u].empty_unprocessed_subqueries();

                // The subquery read is counted only if some pending subquery was handled and the
                // read is not yet counted in this fire.
                if(r_supFire && r_sup && !onDisk) {
                    rw.Memory_Read(SUP);
                    r_sup = false;
                }
                transfer2(G, u, v);

            } else if (V[u].getType().equals(FILTER) && !V[u].getKind_ext()) {
                p = V[u].getPred();
                G = new SUBQUERY();
                 p1 = V[v].getType() + "_" + V[v].getPred();
                boolean r_supFire = false;

                // When v is the input vertex of u's own predicate, pending second-list subqueries
                // become new input tuples or pairs for it.
                if (p1.equals(INPUT_ + p)) {


                    int idx_sup = -1;
                    if(onDisk){
                       idx_sup = rw.checkExistInMemory(p, SUP);
                        if(idx_sup < 0) idx_sup = rw.Load_Subquery_Relation(p);
                    }

                    String pt;

                    if (check_tre_predicate(p)) {
                        // For a TRE predicate, a filter that is not last in its rule (0 < get_j()
                        // < get_n_i()), or whose rule's PRE_FILTER atom has another predicate,
                        // sends the instantiated atom paired with itself; otherwise the
                        // instantiated atom is paired with the stored tuple t1.
                        if(V[u].get_j() < V[u].get_n_i() && V[u].get_j() > 0
                            || !un.get_pred(V[get_index(PRE_FILTER, Integer.toString(V[u].get_i()))].getAtom()).equals(p)) {
                            for (int i = 0; i < V[u].getUnprocessed_SQ2_Size(); i++) {
                                d = V[u].getUnprocessed_SQ2_Sub(i);


                                pt = un.remove_pred(un.AtomSubs(V[u].getAtom(), d));

                                G = add_tuple_pair(pt, pt, G);
                                r_supFire = true;
                            }
                        }
                        else {
                            for (int i = 0; i < V[u].getUnprocessed_SQ2_Size(); i++) {
                                d = V[u].getUnprocessed_SQ2_Sub(i);
                                t1 = V[u].getUnprocessed_SQ2_Tuple(i);

                                pt = un.AtomSubs(V[u].getAtom(), d);
                                G = add_tuple_pair(un.remove_pred(pt), t1, G);

                                r_supFire = true;
                            }
                        }
                    } else {
                        // Non-TRE predicates send single tuples, renamed and reduced by add_tuple.
                        for (int i = 0; i < V[u].getUnprocessed_SQ2_Size(); i++) {
                            d = V[u].getUnprocessed_SQ2_Sub(i);
                            pt = un.AtomSubs(V[u].getAtom(), d);
                            G = add_tuple(un.remove_pred(pt), G);
                            r_supFire = true;
                        }
                    }
                    V[u].empty_unprocessed_subqueries2();

                }
                else {

                    // Otherwise the answers of u's predicate are loaded, from a relation when
                    // onDisk or from the answer vertex otherwise, and sorted for getData.
                    tmp = new ArrayList<>();

                    if(onDisk){
                        int idx = rw.checkExistInMemory(p, ANS);
                        if(idx < 0) idx = rw.Load_Tuples_Relation(p, ANS);
                        tmp = rw.getTuples(idx, ++time_access);
                    } else {
                        int k = get_index(ANSWER_, p);                        
                        tmp = V[k].getTuples();

                        // The answer read is counted only when there is pending subquery work and
                        // p was not yet counted in this fire.
                        if(V[u].getUnprocessed_SQ_Size() > 0 && !r_ans.contains(p)){
                            rw.Memory_Read(ANS); 
                            r_ans.add(p);
                        }
                    }

                    Collections.sort(tmp);

                    done = false;
                    // First join: each pending subquery's instantiated atom is unified with p
                    // followed by each narrowed or full answer tuple; done records that at least
                    // one pending subquery was handled.
                    for (int i1 = 0; i1 < V[u].getUnprocessed_SQ_Size(); i1++) {
                        t1 = V[u].getUnprocessed_SQ_Tuple(i1);
                        d = V[u].getUnprocessed_SQ_Sub(i1);
                        at1 = un.AtomSubs(V[u].getAtom(), d);
                        checkData = false;

                        ArrayList<String> tmp1 = new ArrayList();

                        if(!isFunction) tmp1 = getData(at1, tmp);

                        if (checkData == true) {                           
                            for (int j = 0; j < tmp1.size(); j++) {
                                r_supFire = true;

                                String p0 = tmp1.get(j);

                                if (!isRangeRestricted) {
                                    p0 = un.fresh_variant(p0, ++vars_count);
                                }

                                mgu = un.Unify(p + p0, at1);

                                if (!mgu.equals(FAIL)) {
                                    G = add_subquery(un.remove_pred(un.AtomSubs(t1, mgu)), un.Composition(d, mgu, V[u].getPost_vars()), G, v);
                                }
                            }

                            done = true;
                        } else {
                            for (int j = 0; j < tmp.size(); j++) {

                                r_supFire = true;
                               
                                String p0 = tmp.get(j);

                                if (!isRangeRestricted) {
                                    p0 = un.fresh_variant(p0, ++vars_count);
                                }

                                mgu = un.Unify(p + p0, at1);

                                if (!mgu.equals(FAIL)) {
                                    G = add_subquery(un.remove_pred(un.AtomSubs(t1, mgu)), un.Composition(d, mgu, V[u].getPost_vars()), G, v);
                                }
                            }
                            done = true;
                        }
                    }
                    V[u].empty_unprocessed_subqueries();

                    // Second join: new answers queued as unprocessed tuples are matched against
                    // all stored subqueries of u.
                    nTuples = V[u].getUnprocessed_Tuples_Size();

                    String name = V[u].getName();

                    if (nTuples > 0) {
                        SUBQUERY tmp_sup = new SUBQUERY();

                        int idx_sup = -1;
                        if(onDisk){
                            idx_sup = rw.checkExistInMemory(name, SUP);
                            if(idx_sup < 0) idx_sup = rw.Load_Subquery_Relation(name);
                            tmp_sup = rw.getSubquery(idx_sup, ++time_access);
                        } else {
                            tmp_sup = V[u].getSubqueries();
                            r_supFire = true;
                        }

                        ArrayList<String> tmp_tuples = new ArrayList();
                        tmp_tuples = V[u].getUnprocessed_Tuples();

                        Collections.sort(tmp_tuples);

                        // The second join is skipped only when done is true and the new answers
                        // equal the loaded answers in count and content; e.g. with answers
                        // {(a),(b)} and new {(a),(b)} after a first join it is skipped, while new
                        // {(a)} alone is still joined.
                        if (tmp_tuples.size() != tmp.size() || !tmp.containsAll(tmp_tuples) || !done) {

                            for (int j = 0; j < tmp_sup.count; j++) {
                                t1 = tmp_sup.getTuple(j);
                                d = tmp_sup.getSub(j);


                                st2 = un.AtomSubs(V[u].getAtom(), d);
                                checkData = false;
                                ArrayList<String> tmp2 = new ArrayList();

                                if (!isFunction) {
                                    tmp2 = getData(st2, tmp_tuples);
                                }

                                if (checkData == true) {
                                    for (int i = 0; i < tmp2.size(); i++) {
                                        t = tmp2.get(i);

                                        if (!isRangeRestricted) {
                                            t = un.fresh_variant(t, ++vars_count);
                                        }

                                        mgu = un.Unify(st2, p + t);

                                        if (!mgu.equals(FAIL)) {
                                            G = add_subquery(un.remove_pred(un.AtomSubs(t1, mgu)), un.Composition(d, mgu, V[u].getPost_vars()), G, v);
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < nTuples; i++) {
                                        t = tmp_tuples.get(i);

                                        if (!isRangeRestricted) {
                                            t = un.fresh_variant(t, ++vars_count);
                                        }                                        
                                       
                                        mgu = un.Unify(st2, p + t);

                                        if (!mgu.equals(FAIL)) {
                                            G = add_subquery(un.remove_pred(un.AtomSubs(t1, mgu)), un.Composition(d, mgu, V[u].getPost_vars()), G, v);
                                        }
                                    }
                                }
                            }
                        }
                        // The new answers are cleared whether or not the second join ran.
                        V[u].empty_unprocessed_tuples();
                    }
                }

                // The subquery read is counted once per fire if either join used the subquery
                // store.
                if(r_supFire && r_sup && !onDisk) {
                    rw.Memory_Read(SUP);
                    r_sup = false;
                }

                transfer2(G, u, v);
            }
        } else
        {
            // Input and answer vertices hand over their unprocessed set for v; on disk the input
            // relation of u's predicate is loaded (as pairs for a TRE predicate) unless
            // checkExistInMemory finds it, and in
            // memory the input read is counted once per fire.
            String mode = INP;

            if(V[u].getType().equals(ANSWER)) mode = ANS;      
            
            if(onDisk){
                if(mode.equals(INP)){
                    int idx = rw.checkExistInMemory(V[u].getPred(), mode);
                     if(idx < 0) idx = check_tre_predicate(V[u].getPred()) ? rw.Load_Tuples_Pairs_Relation(V[u].getPred()) : rw.Load_Tuples_Relation(V[u].getPred(), mode);
                }
            } else {
                if(mode.equals(INP) && r_inp) { 
                     rw.Memory_Read(INP);
                     r_inp = false;
                }
            }

            transfer2(V[u].getUnprocessed(v), u, v);

            V[u].empty_unprocessed(v);
        }
    }
    
    /**
     * Takes the predicate name before the first '(' and returns the index of its input vertex; a
     * query without '(' or with no such vertex gives -1.
     */
    private int pre_query(String qx) {
        String q;

        int i = qx.indexOf("(");

        if (i < 0) {
            return -1;
        }
        q = qx.substring(0, i);

        return get_index(INPUT_, q);
    }
    
    /**
     * Prints a header and then each stored answer that unifies with qx, with the unifier applied.
     * On disk the answers come from rw.getOutput or, when that gives null, from a SELECT on the
     * answer table of the query's predicate; in memory every vertex whose type equals ANSWER is
     * scanned.
     */
    void output(String qx) {
        String a, mgu;
        System.out.println("======================================");
        System.out.println("The results of QSQN-TRE using the " + ctrlStrategy);
        System.out.println(" - the query         : " + query + "?");
        System.out.println(" - the tested folder : " + folder);
        System.out.println("============= Results ================");
        
        int numAnswer = 0;
        
        if(onDisk) {
                     
            String p = un.get_pred(qx);
            
            ArrayList<String> out = new ArrayList();
            out = rw.getOutput(p);
            
            if(out == null){
                    String fName = TMP_ + ANS + "_" + p;
                    String sql = "SELECT * FROM " + fName;
                    out = db.GetData(sql);
            }

            String atom;
            for (int i = 0; i < out.size(); i++) {
                atom = p + out.get(i);
                mgu = un.Unify(atom, qx);
                if (!mgu.equals(FAIL)) {
                    System.out.println(un.AtomSubs(atom, mgu));
                    numAnswer++;
                } 
            }
        } else {
            for (int idx = 0; idx < num_vertex; idx++) {
                if (V[idx].getType().equals(ANSWER)) {
                    String p0 = V[idx].getPred();
                    
                    for (int i = 0; i < V[idx].getTuples().size(); i++) {
                        a = p0 + V[idx].getTuples(i);
                        mgu = un.Unify(a, qx);
                        if (!mgu.equals(FAIL)) {
                            System.out.println(un.AtomSubs(a, mgu));
                            numAnswer++;
                        }
                    }
                }
            }
        }
        System.out.println();
        // The singular TUPLE is printed for both zero and one answer.
        if(numAnswer > 1)
            System.out.println("FOUND " + numAnswer + " TUPLES.");
        else
            System.out.println("FOUND " + numAnswer + " TUPLE.");        
        System.out.println();
    }
    
    /**
     * Depth-first control: active edges out of the query's input vertices are pushed, then the
     * last pending edge is taken, fired if still active, removed, and the follow-up edges ordered
     * by sort_DFS are appended, so the work reached most recently goes first; the loop ends when
     * no edges are left.
     */
    public void DFS(String qx) {
        EDGE edge = new EDGE();
        int i, j, u, v, u1, v1, count;
        String p0 = un.get_pred(qx);
        for (i = 0; i < num_vertex; i++) {
            if ((V[i].getType().equals(INPUT)) && (V[i].getPred().equals(p0))) {
                ArrayList<Integer> a1 = E.succ(i, true);

                for (j = a1.size() - 1; j >= 0; j--) {
                    u = i;
                    v = a1.get(j);
                    if (active_edge(u, v)) {
                        edge.push(u, v);
                    }
                }
            }
        }

        while (edge.count > 0) {
            count = edge.count - 1;
            u = edge.get_u(count);
            v = edge.get_v(count);
            
            // An edge may have lost its work since it was queued, so it is checked again before
            // firing; an inactive edge is just removed.
            if (active_edge(u, v)) {
                if(show_steps) System.out.println("fire(" + u + " ,  " + v + ");");
                tmp_edge.empty();
                // The per-fire read flags are reset so each kind of read is counted afresh for
                // this fire.
                r_sup = true;
                r_inp = true;
                r_edb.clear();                    
                r_ans.clear();                           

                fire(u, v);
                // Stamping the source first and then the target leaves the target as the most
                // recently touched vertex.
                V[u].setTimeStamp(++timestamps);
                V[v].setTimeStamp(++timestamps);
            }

            edge.removeAt(count);
            // The fired edge is removed by its index before new edges are appended, so the index
            // still refers to it.
            sort_DFS();

            for (i = 0; i < tmp_edge.count; i++) {
                u1 = tmp_edge.get_u(i);
                v1 = tmp_edge.get_v(i);
                edge.add(u1, v1);
            }
        }
    }
    
    /**
     * Turns tmp_edge into the edges to try next: only the last logged target v is looked at, and
     * its active outgoing edges are added in an order where, since the caller takes the last entry
     * first, the last one added fires first. An empty tmp_edge is left unchanged.
     */
    private void sort_DFS() {
        if (tmp_edge.count > 0) {
            EDGE act_edge = new EDGE();
            int i, n, v, w, w1, w2;
            n = tmp_edge.count - 1;
            v = tmp_edge.get_v(n);
            ArrayList<Integer> succ = E.succ(v, true);

            if (succ.size() == 1) {
                if (active_edge(v, succ.get(0))) {
                    act_edge.add(v, succ.get(0));
                }
            } else if (succ.size() == 2) {
                w1 = succ.get(0);
                w2 = succ.get(1);
                if (active_edge(v, w1) && active_edge(v, w2)) {
                    if (V[v].getType().equals(INPUT)) {
                        // Two active successors of an input vertex: the higher index is added
                        // first, so the lower fires first; e.g. successors 7 and 3 give
                        // (v,7),(v,3), and 3 fires first.
                        if (w1 < w2) {
                            act_edge.add(v, w2);
                            act_edge.add(v, w1);
                        } else {
                            act_edge.add(v, w1);
                            act_edge.add(v, w2);
                        }
                    } else if (V[v].getType().equals(FILTER)) {
                        // From a filter, w1 is added first when it is an input vertex and so fires
                        // last; otherwise it is added second and fires first.
                        if (V[w1].getType().equals(INPUT)) {
                            act_edge.add(v, w1);
                            act_edge.add(v, w2);
                        } else {
                            act_edge.add(v, w2);
                            act_edge.add(v, w1);
                        }
                    } else if (V[v].getType().equals(ANSWER)) {
                        // From an answer vertex the successor with the later time stamp fires
                        // first; e.g. stamps 12 for w1 and 9 for w2 put w1 last, so it fires
                        // first. On equal stamps, w1 fires first when its head predicate equals
                        // v's predicate.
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
                    // When not both are active, whichever is active is added, w1 before w2.
                    if (active_edge(v, w1)) {
                        act_edge.add(v, w1);
                    }
                    if (active_edge(v, w2)) {
                        act_edge.add(v, w2);
                    }
                }
            }
            else {
                // Zero or more than two successors: an input vertex adds them in falling index
                // order, so the lowest index fires first.
                if (V[v].getType().equals(INPUT)) {
                    Collections.sort(succ);
                    Collections.reverse(succ);
                    
                    for (i = 0; i < succ.size(); i++) {
                        if(active_edge(v, succ.get(i)))
                            act_edge.add(v, succ.get(i));
                    }
                    
                } else if (V[v].getType().equals(FILTER)) {
                    // A filter adds input successors in two passes, split by whether v's head
                    // predicate equals w's type, and adds non-input successors last, so those fire
                    // first.
                    for (i = 0; i < succ.size(); i++) {
                        w = succ.get(i);
                        if (V[w].getType().equals(INPUT) && !V[v].getHeadPred().equals(V[w].getPred()) &&  active_edge(v, w)) {
                            act_edge.add(v, w);
                        }
                    }

                    for (i = 0; i < succ.size(); i++) {
                        w = succ.get(i);
                        if (V[w].getType().equals(INPUT) && V[v].getHeadPred().equals(V[w].getPred()) && active_edge(v, w)) {
                            act_edge.add(v, w);                            
                        }
                    }

                    for (i = 0; i < succ.size(); i++) {
                        w = succ.get(i);
                        if (!V[w].getType().equals(INPUT) && active_edge(v, w)) {
                            act_edge.add(v, w);
                        }
                    }
                    
                } else if (V[v].getType().equals(ANSWER)) {
                    // An answer vertex splits successors by whether their head predicate equals
                    // v's predicate; the others are added first, each group in falling time-stamp
                    // order, so the matching successor with the oldest stamp fires first.
                    EDGE temp1 = new EDGE();
                    EDGE temp2 = new EDGE();
                    int idx;
                    for (i = 0; i < succ.size(); i++) {
                        w = succ.get(i);
                        if (V[v].getPred().equals(V[w].getHeadPred())) {
                            temp1.add(v, w);
                        } else {
                            temp2.add(v, w);
                        }
                    }
                    
                    // getMaxTimeStampIndex never returns below 0 for a non-empty list, so each
                    // pass removes one entry and the loop ends.
                    while(!temp2.isEmpty()) {
                        idx = getMaxTimeStampIndex(temp2);
                        if(idx > -1) {
                            w = temp2.get_v(idx);
                            temp2.removeAt(idx);
                            if (active_edge(v, w))
                                act_edge.add(v, w);
                        }
                    }
                    
                    while(!temp1.isEmpty()) {
                        idx = getMaxTimeStampIndex(temp1);
                        if(idx > -1) {
                            w = temp1.get_v(idx);
                            temp1.removeAt(idx);
                            
                            if (active_edge(v, w))
                                act_edge.add(v, w);
                        }
                    }
                }
            }

            // The old list is emptied and replaced by the ordered one, which the caller appends to
            // its stack.
            tmp_edge.empty();
            tmp_edge = act_edge;
        }

    }
    
    /**
     * Returns the vertex in al with the greatest time stamp, the earliest one on ties, or -1 for
     * an empty list; e.g. stamps 3, 7, 7 give the second vertex.
     */
    private int getIndexActiveInput(ArrayList<Integer> al) {
        if(al.size() == 1) return al.get(0);
        
        if(al.size() > 1){
            int maxTimeStamp = V[al.get(0)].getTimeStamp();
            int k = 0;
            for(int i = 1; i < al.size(); i++){
                if(V[al.get(i)].getTimeStamp() > maxTimeStamp){
                    maxTimeStamp = V[al.get(i)].getTimeStamp();
                    k = i;
                }
            }
            return al.get(k);
        }
        return -1;
    }

    /**
     * Chooses a target to fire from u: for each edge index it takes that edge's target and tests
     * active_edge(u, target), grouping hits by getSort() 0, 1 or 2, with other values ignored; the
     * first non-empty group in that order decides, by latest time stamp. Returns -1 when nothing
     * is active.
     */
    private int InputActiveEdge(int u) {
        int k, i, v0;
        ArrayList<Integer> al0 = new ArrayList();
        ArrayList<Integer> al1 = new ArrayList();
        ArrayList<Integer> al2 = new ArrayList();
        
        for(i = 0; i < E.count; i++){
            v0 = E.get_v(i);
            
            if(active_edge(u, v0)){
                if(V[v0].getSort() == 0) al0.add(v0);
                else if(V[v0].getSort() == 1) al1.add(v0);
                else if(V[v0].getSort() == 2) al2.add(v0);
            }
        }
        
        k = getIndexActiveInput(al0);
        if(k >= 0) return k;
        k = getIndexActiveInput(al1);
        if(k >= 0) return k;
        k = getIndexActiveInput(al2);
        
        return k;
    }

    /**
     * The same stack loop as DFS, with successor order from sort_arraylist and sort_IDFS, plus a
     * rule that may fire another edge in place of an answer-to-filter edge on top of the stack.
     */
    public void IDFS(String qx) {
        EDGE edge = new EDGE();
        int i, j, k, u, v, count;
        String p0 = un.get_pred(qx);
        for (i = 0; i < num_vertex; i++) {
            u = i;
            
            if (V[u].getType().equals(INPUT) && V[u].getPred().equals(p0)) {
                ArrayList<Integer> succ = E.succ(u, true);
                
                if (succ.size() == 1) {
                    v = succ.get(0);
                    
                    if (active_edge(u, v))
                        edge.push(u, v);
                } else {
                    ArrayList<Integer> sort = sort_arraylist(succ);
                    
                    for (j = sort.size() - 1; j >= 0; j--) {
                        v = sort.get(j);
                        if (active_edge(u, v))
                            edge.push(u, v);
                    }
                }
            }
        }

        while (edge.count > 0) {
            count = edge.count - 1;
            u = edge.get_u(count);
            v = edge.get_v(count);
            
            // For an answer-to-filter edge, k0 is the input vertex of the answer's predicate and k
            // its preferred active target. If the answer's predicate is the filter's head
            // predicate, or nothing is active there, the first filter of the same rule (equal
            // get_i()) with smaller get_j() that u can fire replaces v; otherwise the input edge
            // k0→k is fired instead.
            if(V[u].getType().equals(ANSWER) && V[v].getType().equals(FILTER)) {
                int k0 = get_index(INPUT_, V[u].getPred());
                k = InputActiveEdge(k0);
                
                if (V[u].getPred().equals(V[v].getHeadPred()) || k < 0) {
                    int i_set = V[v].get_i();
                    int j_set = V[v].get_j();
                    for (i = 0; i < node.size(); i++) {
                        if (V[i].getType().equals(FILTER) && V[i].get_i() == i_set && V[i].get_j() < j_set) {
                            if (active_edge(u, i)) {
                                edge.add(u, i);
                                // count follows the add, so removeAt(count) later drops the
                                // substituted edge and the answer-to-filter edge stays pending for
                                // a later round.
                                count++;
                                v = i;
                                break;
                            }
                        }
                    }
                }
                else {
                    edge.add(k0, k);
                    count++;
                    u = k0;
                    v = k;
                }
            }

            if (active_edge(u, v)) {
                if(show_steps) System.out.println("fire(" + u + " ,  " + v + ");");
                tmp_edge.empty();
                r_sup = true;
                r_inp = true;
                r_edb.clear();                    
                r_ans.clear(); 

                fire(u, v);
                V[u].setTimeStamp(++timestamps);
                V[v].setTimeStamp(++timestamps);
            }

            edge.removeAt(count);
            sort_IDFS();

            for (i = 0; i < tmp_edge.count; i++) {
                u = tmp_edge.get_u(i);
                v = tmp_edge.get_v(i);
                edge.add(u, v);
            }
        }
    }

    /**
     * IDFS counterpart of sort_DFS: again only the active edges out of the last logged target v
     * are kept, ordered by v's type.
     */
    private void sort_IDFS() {
        if (tmp_edge.count > 0) {
            EDGE act_edge = new EDGE();
            int i, j, n, v, w;
            n = tmp_edge.count - 1;
            v = tmp_edge.get_v(n);
            ArrayList<Integer> succ = E.succ(v, true);
            
            if (succ.size() == 1) {
                if (active_edge(v, succ.get(0)))
                    act_edge.add(v, succ.get(0));
            } else {
                if (V[v].getType().equals(INPUT)) {
                    // Input vertex: the sort_arraylist order is added from last to first, so the
                    // successor with the smallest sort value, and the latest stamp among equals,
                    // fires first.
                    ArrayList<Integer> sort = sort_arraylist(succ);
                    
                    for (j = sort.size() - 1; j >= 0; j--) {
                        w = sort.get(j);
                        if (active_edge(v, w))
                            act_edge.add(v, w);
                    }
                } else if (V[v].getType().equals(ANSWER)) {
                    // Answer vertex: active successors are split as in sort_DFS and each group is
                    // drained in falling time-stamp order; the first group goes into act_edge
                    // through add0, the matching group passes through the emptied temp2 and is
                    // then copied over with add.
                    EDGE temp1 = new EDGE();
                    EDGE temp2 = new EDGE();
                    int idx;
                    for (i = 0; i < succ.size(); i++) {
                        w = succ.get(i);
                        if(active_edge(v, w)) {
                            if (V[v].getPred().equals(V[w].getHeadPred())) {
                                temp1.add(v, w);
                            } else {
                                temp2.add(v, w);
                            }
                        }
                        
                    }
                    
                    while(!temp2.isEmpty()) {
                        idx = getMaxTimeStampIndex(temp2);
                        w = temp2.get_v(idx);
                        temp2.removeAt(idx);
                        if (active_edge(v, w))
                            act_edge.add0(v, w);
                    }
                    temp2.empty();
                    
                    while(!temp1.isEmpty()){
                        idx = getMaxTimeStampIndex(temp1);
                        w = temp1.get_v(idx);
                        temp1.removeAt(idx);
                        if (active_edge(v, w))
                            temp2.add0(v, w);
                    }
                    for(i = 0; i < temp2.count; i++) {
                        act_edge.add(temp2.get_u(i), temp2.get_v(i));
                    }
                } else if (V[v].getType().equals(FILTER)) {
                    // Filter: active input successors are added with add and others with add0; an
                    // inactive input successor of v's head predicate instead adds an edge from w
                    // to the target that InputActiveEdge picks for the input vertex of w's
                    // predicate.
                    for (i = 0; i < succ.size(); i++) {
                        w = succ.get(i);
                        
                        if (active_edge(v, w)) {
                            if(V[w].getType().equals(INPUT))
                                act_edge.add(v, w);
                            else act_edge.add0(v, w);
                        } else if (V[w].getType().equals(INPUT) && V[v].getHeadPred().equals(V[w].getPred())) {
                            int k0 = get_index(INPUT_, V[w].getPred());
                            
                            if(k0 >= 0) {
                                int k1 = InputActiveEdge(k0);
                                
                                if(k1 >= 0)
                                    act_edge.add(w, k1);
                            }
                        }
                    }
                } else {
                    // Other vertex types keep their active successors in list order.
                    for (i = 0; i < succ.size(); i++) {
                        w = succ.get(i);
                        if (active_edge(v, w)) {
                            act_edge.add(v, w);
                        }
                    }
                }
            }
            tmp_edge.empty();
            tmp_edge = act_edge;
        }
    }
    
    /**
     * Returns the index within ed of the target with the greatest time stamp, the first such on
     * ties; ed must not be empty, which callers check with isEmpty.
     */
    private int getMaxTimeStampIndex(EDGE ed) {
        if(ed.count == 1) return 0;
        
        int idx = 0;
        int v1 = ed.get_v(0);
        int max = V[v1].getTimeStamp();

        
        for(int i = 1; i < ed.count; i++) {
            v1 = ed.get_v(i);
            
            if(max < V[v1].getTimeStamp()) {
                max = V[v1].getTimeStamp();
                idx = i;
            }
        }
        return idx;
    }
    
    
    // Orders the vertices by their sort value; on equal sort values the later time stamp comes first.
    private ArrayList<Integer> sort_arraylist(ArrayList<Integer> sort) {
        // Exchange sort on two parallel lists, with order holding each vertex's getSort() and
        // swapped in step with sort. The argument list itself is reordered and returned; e.g.
        // vertices 4, 6, 8 with sort values 1, 0, 1 and stamps 9, 2, 12 come out as 6, 8, 4.
        int i, j, tg, v;
        int si, sj;
        ArrayList<Integer> order = new ArrayList();
        
        for(i = 0; i < sort.size(); i++){
            v = sort.get(i);
            order.add(V[v].getSort());
        }

        for(i = 0; i < order.size() - 1; i++){
            for(j = i + 1; j < order.size(); j++){
                if(order.get(i) > order.get(j)) {
                    tg = order.get(i);
                    order.set(i, order.get(j));
                    order.set(j, tg);
                    
                    tg = sort.get(i);
                    sort.set(i, sort.get(j));
                    sort.set(j, tg);
                } else if(order.get(i) == order.get(j)) {
                    si = sort.get(i);
                    sj = sort.get(j);
                    
                    if(V[si].getTimeStamp() < V[sj].getTimeStamp()) {
                        tg = sort.get(i);
                        sort.set(i, sort.get(j));
                        sort.set(j, tg);
                    }
                }
            }
        }     
        return sort;
    }
        
    /**
     * Entry point: resets state, seeds the query and runs the chosen strategy. The renamed query
     * arguments are stored at the input vertex of the query's predicate, as a single tuple or, for
     * a TRE predicate, as the pair (exp, exp), and queued for each successor so the first fire has
     * work. An invalid query or strategy prints a message and returns without output; with onDisk
     * the tables have already been recreated by then.
     */
    public void Algorithm1(String qx) {
        int k;
        Initialization();        
        
        yesno = un.check_yesno(qx);
        query = qx;
        k = pre_query(qx);
        
        if (k < 0) {
            System.out.println("Invalid query!");
            return;
        }
        
        // exp is the renamed argument part of the query; the memory write that follows counts one
        // stored entry.
        String exp = un.fresh_variant(un.remove_pred(qx), ++vars_count);
        String pred = un.get_pred(qx);
        if(!check_tre_predicate(pred)){
            if(onDisk){
                rw.Write_Tuples2Relation(un.get_pred(qx), INP, exp, ++time_access);

            } else {
                V[k].setTuples(exp);
                rw.Memory_Write(INP, 1);
            }       
           
            for (int i = 0; i < E.count; i++) {
                if (exist_edge(k, i)) {
                    V[k].setUnprocessed(i, exp, EMPTY);
                }
            }
        }
        else {
            if(onDisk) {
                rw.Write_Tuples_Pairs2Relation(pred, exp, exp, ++time_access);
            } else {
                V[k].setTuple_Pair(exp, exp);
                rw.Memory_Write(INP, 1);
            }
            
            for(int i = 0; i < E.count; i++) {
                if (exist_edge(k, i)) {
                    V[k].setUnprocessed(i, exp, exp);
                }
            }
        }

        if (ctrlStrategy.equals("DFS")) {
            DFS(qx);
        } else if (ctrlStrategy.equals("IDFS")) {
            IDFS(qx);
        } else {
            System.out.println("Invalid control strategy!");
            return;
        }
        
        output(qx);
        rw.Display();
    }
}
