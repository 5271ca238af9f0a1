/*
 * Evaluates a logic query over a graph of vertices (input, answer, filter, pre- and post-filter)
 * and edges read from a structure description. Algorithm1 seeds the input vertex of the query
 * predicate with a freshly renamed copy of the query arguments. It then runs the DFS or IDFS
 * control loop. Each loop step fires one active edge: fire turns pending data at the source vertex
 * into tuples or subqueries, and transfer2 pushes them forward, often recursively, recording every
 * edge it uses in tmp_edge. sort_DFS or sort_IDFS orders the next active edges from those records
 * and puts them on the stack. Relations live either in vertex objects or, when init.onDisk is set,
 * in database tables behind the ReadWrite cache.
 */
package daldarix;

import java.util.ArrayList;
import java.util.Collections;

import share.DataBases;
import share.ReadWrite;
import share.SUBQUERY;
import share.Unification;
import share.init;

/**
 * Single-use evaluator whose fields are all filled by Initialization inside Algorithm1, so the
 * public DFS and IDFS methods only work after Algorithm1 has set up V, E and the helpers.
 */
public class AlgorithmQSQNrTRE {
    /**
     * Renaming counter handed to fresh_variant so that each renamed tuple gets variables no other
     * tuple uses; it only ever grows and is never reset.
     */
    private int vars_count = 0;
    private int num_vertex = 0;
    /**
     * Logical clock, bumped twice per fired edge (source, then target); a larger stamp on a vertex
     * means it took part in a more recent firing, which the edge-ordering routines use.
     */
    private int timestamps = 0;     
    /**
     * Logical access clock passed to every ReadWrite cache read or write, pre-incremented so that
     * each access gets a distinct value.
     */
    private int time_access = 0;
    
    /**
     * Node names in vertex order: index i names V[i], and get_index finds a vertex by looking up
     * its type prefix plus predicate in this list.
     */
    private ArrayList node;
    private ArrayList<String> idb_pred;
    private ArrayList<String> edb_pred;
    /**
     * Predicates whose input vertices store pairs of (argument tuple, call atom) instead of bare
     * tuples; check_right_predicate treats membership in either list the same way.
     */
    private ArrayList<String> TRE_pred;
    private ArrayList<String> right_pred;

    /**
     * Unification helper used for every unify, substitute, rename, subsumption and depth check in
     * this class.
     */
    private Unification un;
    private DataBases db;
    /**
     * Relation cache and memory-traffic counter; the Memory_Read and Memory_Write calls only
     * account for traffic, while the data itself sits in the vertices.
     */
    private ReadWrite rw;
    
    private VERTEX[] V;
    private EDGE E;
    /**
     * Edges touched during the current firing; the control loop empties it before each fire, and
     * the sort routines then replace it with the ordered active successor edges.
     */
    private EDGE tmp_edge;
    private String query = init.EMPTY;
    /**
     * r_inp and r_sup are set true before each fire and cleared after the first input or subquery
     * memory read is charged, so each firing charges at most one read of each kind; yesno comes
     * from un.check_yesno on the query.
     */
    private boolean yesno, r_inp, r_sup;   
    /**
     * isFunction is sticky: once getData meets a function term, later callers skip getData and
     * scan whole relations. checkData tells the caller whether getData's narrowed list is valid.
     */
    private boolean isFunction, checkData;
    /**
     * Predicates whose EDB or answer relation read has already been charged during the current
     * firing; both lists are cleared before every fire.
     */
    private ArrayList<String> r_edb, r_ans;
    
    /**
     * Builds the helpers and copies the vertex and edge structure, plus the predicate lists, from
     * QSQNrTRE_structure. The database object is created even in memory mode. This must run before
     * any other method, because everything else indexes V, E and node.
     */
    private void Initialization()
    {
        un = new Unification();
        db = new DataBases(init.dbName, init.usName, init.psWord);
        rw = new ReadWrite(init.total_bytes);
        tmp_edge = new EDGE();
        // These three lists are placeholders; the structure's own lists replace them a few steps
        // below.
        this.idb_pred = new ArrayList<>();
        this.edb_pred = new ArrayList<>();
        this.right_pred = new ArrayList<>();
        QSQNrTRE_structure structure = new QSQNrTRE_structure();
        structure.read_int_file();
        node = structure.get_Nodes();
        this.V = structure.get_Vertex();
        this.E = structure.get_Edge();     
        
        // num_vertex is taken from the node list, so V is assumed to hold one vertex per node
        // name.
        num_vertex = node.size();
        this.idb_pred = structure.get_idb_pred();
        this.edb_pred = structure.get_edb_pred();        
        this.TRE_pred = structure.get_TRE_pred(); 
        this.right_pred = structure.get_right_pred(); 
        this.yesno = false;
        this.r_sup = false;
        this.r_inp = false;
        this.r_edb = new ArrayList<>();
        this.r_ans = new ArrayList<>();
        this.isFunction = false;
        this.checkData = false;
        if (init.show_steps)
            this.Show_Steps();
        // In disk mode every temporary table is dropped and recreated, so each query run starts
        // from empty stored relations.
        if (init.onDisk)
            init_table();
    }
    
    /**
     * For each IDB predicate, recreates a one-column answer table and an input table. The input
     * table has two columns (tuple, atom) for right or TRE predicates, matching the in-memory
     * setPairs storage, and one column otherwise. Each node whose name begins with init.FILTER
     * also gets a two-column table pairing a tuple with a substitution. All table names are
     * prefixed with init.TMP_.
     */
    private void init_table(){
        int i;
        String fName, sql;
        for (i = 0; i < idb_pred.size(); i++){
            fName = idb_pred.get(i);
            //ans_
            sql = "DROP TABLE IF EXISTS " + init.TMP_ + "ans_" + fName;
            db.RunQuery(sql);
            sql = "CREATE TABLE " + init.TMP_ + "ans_" + fName + " (X varchar(350));";
            db.RunQuery(sql);
            
            //inp_
            if (TRE_pred.contains(fName) || right_pred.contains(fName)){
                sql = "DROP TABLE IF EXISTS " + init.TMP_ + "inp_" + fName;
                db.RunQuery(sql);
                sql = "CREATE TABLE " + init.TMP_ + "inp_" + fName + " (X varchar(1000), Y varchar(1000));";
                db.RunQuery(sql);
            }
            else{
                sql = "DROP TABLE IF EXISTS " + init.TMP_ + "inp_" + fName;
                db.RunQuery(sql);
                sql = "CREATE TABLE " + init.TMP_ + "inp_" + fName + " (X varchar(350));";
                db.RunQuery(sql);
            }
        }
        
        for (i = 0; i < node.size(); i++){
            fName = node.get(i).toString().trim();
            // The length test guards substring(0, 6), which would throw for names shorter than six
            // characters.
            if (fName.length()>=6 && fName.substring(0, 6).equals(init.FILTER)){
                //for sup_
                sql = "DROP TABLE IF EXISTS " + init.TMP_ + "sup_" + fName;
                db.RunQuery(sql);
                sql = "CREATE TABLE " + init.TMP_ + "sup_" + fName + " (X varchar(350), Y varchar(1000));";
                db.RunQuery(sql);
            }
        }
    }
    
    /**
     * Debug listing: each vertex index with its node name, then each edge numbered from 1 and
     * shown by the names of its two end vertices.
     */
    private void Show_Steps(){
        System.out.println("List of nodes");
        System.out.println("-------------");
        for (int i=0; i < num_vertex; i++){
            System.out.println(i + " <--> " + (this.node.get(i)).toString());
        }
        System.out.println("------------------------------------");
        System.out.println("List of edges");
        System.out.println("-------------");  
        for (int i = 0; i < this.E.count; i++){
            int u = this.E.get_u(i);
            int v = this.E.get_v(i);
            System.out.println((i+1) + ": (" + this.V[u].getName() + " , " + this.V[v].getName() + ")");   
        }
        System.out.println("------------------------------------");
    }
    
      
    /**
    * Check active edge
    *
    * @param u, v indices of the vertices of the edge
    * @return boolean value 
    */
    private boolean active_edge(int u, int v)  
    {
        String type = this.V[u].getType();
        
        if (type.equals(init.PRE_FILTER)||(type.equals(init.POST_FILTER))) return false;
    
        if ((type.equals(init.INPUT))||(type.equals(init.ANSWER))){
            return (!this.V[u].is_empty(v));
        }
        
	if ((type.equals(init.FILTER))&&((this.V[u]).getKind_ext())){
            return ((this.V[u]).getMemorizingType() && (this.V[u]).getUnprocessed_SQ_Size() > 0);
	}
        String p = (this.V[u]).getPred();
        // For a filter on predicate p and a successor input vertex of p, nd is that vertex's type,
        // "_" and p, which matches init.INPUT_ followed by p, so only the SQ2 buffer is checked.
        String nd = this.V[v].getType() + "_" + this.V[v].getPred();
	if (nd.equals(init.INPUT_+p)) 
            return ((this.V[u]).getUnprocessed_SQ2_Size() > 0);
	return (((this.V[u]).getUnprocessed_SQ_Size() > 0)||((this.V[u]).getUnprocessed_Tuples_Size() > 0));
    }
    
    /**
     * Single successor of v as reported by the edge set; used wherever transfer2 forwards its
     * output one step further along a chain.
     */
    private int succ(int v) {return this.E.succ(v);} 

    /**
     * Linear scan of all edges, so each call costs E.count steps; callers run it inside loops over
     * vertices or edges.
     */
    private boolean exist_edge(int u, int v)
    {
        for (int i = 0; i < this.E.count; i++){
            int u1 = this.E.get_u(i);
            int v1 = this.E.get_v(i);
            if ((u1 == u) && (v1 == v)) return true;
        }
        return false;
    }

    private boolean check_right_predicate(String pred){
        if ((right_pred.contains(pred))||(TRE_pred.contains(pred))) return true;
        return false;
    }
    
    /* Transfers the subqueries D along the edge (u, v) */
    private void transfer2(SUBQUERY D, int u, int v) {
        int  n, k, count_tuple_pair, count_remove, count_sup;
        boolean w_sup, w_inp;
        if (D.count == 0) return;
    
        this.tmp_edge.addNew(u, v);
        SUBQUERY sq, G;
        
        String p2 = this.V[u].getPred();
        // Each pair's tuple, prefixed with the predicate, is unified with the target's atom; the
        // mgu instantiates the stored atom, and the result is forwarded one more step at once.
        if ((this.V[u].getType().equals(init.INPUT))&&(check_right_predicate(p2))){
            if (this.r_inp && !init.onDisk){
                this.rw.Memory_Read(init.INP);
                this.r_inp = false;
            }
            G = new SUBQUERY();
            
            for (int i = 0; i < D.count; i++){
                String t = D.getTuple(i);
                String d = D.getSub(i);
                String mgu = this.un.Unify(this.V[u].getPred()+t, this.V[v].getAtom());
                if (!mgu.equals(init.FAIL)) 
                    G = this.add_subquery(this.un.AtomSubs(d, mgu), this.un.Composition(mgu, (this.V[v]).getPost_vars()), G, this.succ(v));
            }
            this.transfer2(G, v, this.succ(v));
        }else
        if ((this.V[v].getType().equals(init.INPUT))&&(check_right_predicate(p2))){
            sq = new SUBQUERY();
            String pred = this.V[v].getPred();
            if (init.onDisk){
                int idx = this.rw.checkExistInMemory(pred, init.INP);
                if (idx < 0){
                    idx = this.rw.Load_Tuples_Pairs_Relation(pred);
                }
                sq = this.rw.getSubquery(idx, ++time_access);
            }
            else{
                if (this.r_inp){
                    this.rw.Memory_Read(init.INP);
                    this.r_inp = false;
                }
                sq = this.V[v].getPairs();
            }
            w_inp = false;
            count_tuple_pair = 0;
            count_remove = 0;
            for (int i = 0; i < D.count; i++){
                vars_count++;
                // Both parts are renamed with the same counter value, so a variable shared by the
                // tuple and the atom, such as X in (X,Y) and p(X,a), stays shared after renaming.
                String t2_1 = this.un.fresh_variant(D.getTuple(i), vars_count);
                String t2_2 = this.un.fresh_variant(D.getSub(i), vars_count);
                // A pair that is an instance of a stored pair is dropped. Otherwise every stored
                // pair that is an instance of the new one is removed, together with its pending
                // copies on v's outgoing edges.
                if (!this.un.instance(t2_1, t2_2, sq)){
                    //remove instance pairs
                    n = sq.count;
                    for (k = 0; k < n; k++){
                        String t3_1  = sq.getTuple(k);
                        String t3_2  = sq.getSub(k);
                        if (this.un.instance(t3_1, t3_2, t2_1, t2_2)){
                            // sq is the cached relation on disk and v's pairs in memory.
                            if (init.onDisk) this.rw.Remove_Subquery_Relation(this.rw.checkExistInMemory(pred, init.INP), ++time_access, t3_1, t3_2);
                            else (this.V[v]).setPairs_RemoveAt(k);
                            n--; k--;
                            count_remove++;
                            for (int w = 0; w < this.E.count; w++)
                                if (exist_edge(v, w)) 
                                    (this.V[v]).setUnprocessed_Remove(w, t3_1);
                        }
                    }

                    if (init.onDisk){
                        this.rw.Write_Tuples_Pairs2Relation(this.V[v].getPred(), t2_1, t2_2, ++time_access);
                    }
                    else{
                        (this.V[v]).setPairs(t2_1, t2_2);
                        w_inp = true;
                        count_tuple_pair++;
                    }
                    //modifies info
                    for (int j = 0; j < num_vertex; j++){
                        if (exist_edge(v, j)) 
                            (this.V[v]).setUnprocessed(j, t2_1, t2_2);
                    }
                }
            }
            if (!init.onDisk){
                //update
                if (w_inp) {
                    // Each pair holds two strings, so the write charged is twice the number of
                    // pairs added.
                    this.rw.Memory_Write(init.INP, (count_tuple_pair*2));
                    w_inp = false;
                }
                if (count_remove > 0) this.rw.Memory_Update(count_remove);
            }
        }else 
        /* from filter to filter*/
        if (((this.V[v].get_j() > 0)&&(this.V[v].get_j() == this.V[v].get_n_i())&&(un.get_pred(this.V[get_index(init.PRE_FILTER, Integer.toString(this.V[v].get_i()))].getAtom()).equals(this.V[v].getPred())))&&(this.V[v].getType().equals(init.FILTER))&&(!this.V[v].getKind_ext()) && (check_right_predicate(this.V[v].getPred()))){
            
            w_sup = false;
            count_sup = 0;
            count_remove = 0;
            sq = new SUBQUERY();
            
            String name = this.V[v].getName();
            if (init.onDisk){
                int idx = this.rw.checkExistInMemory(name, init.SUP);
                if (idx < 0){
                    idx = this.rw.Load_Subquery_Relation(name);
                }
                sq = this.rw.getSubquery(idx, ++time_access);
            }
            else{
                sq = this.V[v].getSubqueries();
                if (this.r_sup){
                    this.rw.Memory_Read(init.SUP);
                    this.r_sup = false;
                }
            }
            for (int i = 0; i < D.count; i++){
                String d1 = D.getSub(i);
                String t1 = D.getTuple(i);
                // A subquery is kept only if the filter atom instantiated by d1 is no deeper than
                // init.term_depth and no stored subquery is more general on the filter's
                // pre-variables. For example, with init.term_depth of 2, an instantiated atom of
                // depth 3 is dropped.
                if ((un.term_depth(un.remove_pred(un.AtomSubs(this.V[v].getAtom(), d1))) <= init.term_depth)&&(!this.un.more_general(sq, t1, d1, (this.V[v]).getPre_vars()))){
                    n = sq.count;
                    //removing more general than D
                    for (int j = 0; j < n; j++){
                        String t2 = sq.getTuple(j);
                        String d2 = sq.getSub(j);
                        if (this.un.more_general(t1, d1, t2, d2, (this.V[v]).getPre_vars())){
                            if (init.onDisk) this.rw.Remove_Subquery_Relation(this.rw.checkExistInMemory(name, init.SUP), ++time_access, t2, d2);
                            else (this.V[v]).setSubqueries_RemoveAt(j);
                            n--; j--;
                            count_remove++;
                        }
                    }
                    //remove useless edge
                    n = (this.V[v]).getUnprocessed_SQ2_Size();
                    for (int j = 0; j < n; j++){
                        String t2 = (this.V[v]).getUnprocessed_SQ2_Tuple(j);
                        String d2 = (this.V[v]).getUnprocessed_SQ2_Sub(j);
                        if (this.un.more_general(t1, d1, t2, d2, (this.V[v]).getPre_vars())){
                            (this.V[v]).setUnprocessed_SQ2_RemoveAt(j); n--;
                        }
                    }
                    if (init.onDisk){
                        this.rw.Write_Subquery2Relation(this.V[v].getName(), t1, d1, ++time_access);
                    }
                    else{
                        (this.V[v]).setSubqueries(t1, d1);
                        w_sup = true;
                        count_sup++;
                    }
                    (this.V[v]).setUnprocessed_SQ2(t1, d1);
                }
            }
            if (!init.onDisk){
                //update
                if (w_sup) {
                    this.rw.Memory_Write(init.SUP, count_sup);
                    w_sup = false;
                }
                if (count_remove > 0) this.rw.Memory_Update(count_remove);
            }
        }else
        //from an input node
        if (this.V[u].getType().equals(init.INPUT)){
            G = new SUBQUERY();
            for (int i = 0; i < D.count; i++){
                String t = D.getTuple(i);
                String mgu = un.Unify(this.V[v].getAtom(), this.V[u].getPred() + t);
                if (!mgu.equals(init.FAIL)) 
                    G = add_subquery(p2+un.AtomSubs(t, mgu), this.un.Composition(mgu, (this.V[v]).getPost_vars()), G, this.succ(v));
            }
            this.transfer2(G, v, this.succ(v));
        }else
        //from answer node to filter node
        if (V[u].getType().equals(init.ANSWER))
            for (int i = 0; i < D.count; i++)
                this.V[v].setUnprocessed_Tuples(D.getTuple(i));
        else
        //at node input, answer
        if ((this.V[v].getType().equals(init.INPUT))||(this.V[v].getType().equals(init.ANSWER)))
        {
            ArrayList<String> tup = new ArrayList<>();
            String type = init.ANS;
            String pred = this.V[v].getPred();
            
            if (this.V[v].getType().equals(init.INPUT)) type = init.INP;
            
            if (init.onDisk){
                int idx = this.rw.checkExistInMemory(pred, type);
                if (idx < 0){
                    idx = this.rw.Load_Tuples_Relation(pred, type);
                }
                tup = this.rw.getTuples(idx, ++time_access);
            }
            else{
                for (int i = 0; i < this.V[v].getTuples().size(); i++){
                    tup.add(this.V[v].getTuples().get(i).toString());
                }
                if (type.equals(init.INP))
                {
                    if (this.r_inp){
                        this.rw.Memory_Read(init.INP);
                        this.r_inp = false;
                    }
                }
                else {
                    if (!this.r_ans.contains(pred)){
                        this.rw.Memory_Read(init.ANS);
                        this.r_ans.add(pred);
                    }
                }
            }
            
            w_inp = false;
            boolean w_ans = false;
            
            int count_tuples = 0;
            String t1, t2;
            int  w;
            
            // In range-restricted mode, input tuples are renamed and checked for subsumption,
            // while answer tuples are compared by plain string equality with no renaming.
            if (init.isRangeRestricted){
                if (type.equals(init.INP)){ //input node
                    for (int i = 0; i < D.count; i++){
                        t1 = this.un.fresh_variant(D.getTuple(i), ++vars_count);
                        if (!this.un.instance(t1, tup)){
                            //remove 'tuple' by i
                            for (int j = 0; j < tup.size(); j++){
                                t2 = tup.get(j);
                                if (this.un.instance(t2, t1)){
                                    if (init.onDisk){
                                        int idx = this.rw.checkExistInMemory(pred, type);
                                        if (idx < 0){
                                            idx = this.rw.Load_Tuples_Relation(pred, type);
                                        }
                                        this.rw.Remove_Tuples_Relation(idx, ++time_access, t2);
                                    }
                                    else{
                                        (this.V[v]).setTuples_Remove(t2);
                                        // Each in-memory removal lowers the kept-tuple count by
                                        // one so the memory statistics stay in step.
                                        this.rw.Memory_SetKeptTuples(-1);
                                    }
                                    for (w = 0; w < this.E.count; w++)
                                        if (this.exist_edge(v, w)) (this.V[v]).setUnprocessed_Remove(w, t2);
                                }
                            }
                            String pred0 = this.V[v].getPred();
                            if (init.onDisk){
                                this.rw.Write_Tuples2Relation(pred0, init.INP, t1, ++time_access);
                            }
                            else{
                                (this.V[v]).setTuples(t1);
                                w_inp = true;
                                count_tuples++;
                            }
                            // A new tuple is queued, with an empty substitution, on each of the
                            // vertex's initial successors.
                            ArrayList<Integer> sAL = this.V[v].getSuccInitial();
                            for (int j = 0; j < sAL.size(); j++)
                                (this.V[v]).setUnprocessed(sAL.get(j), t1, init.EMPTY);
                        }
                    }
                }
                else{  //answer node
                    for (int i = 0; i < D.count; i++){
                        String d0 = D.getTuple(i);
                        if (!tup.contains(d0)){
                            if (init.onDisk){
                                String pred0 = this.V[v].getPred();
                                this.rw.Write_Tuples2Relation(pred0, init.ANS, d0, ++time_access);
                            }
                            else{
                                (this.V[v]).setTuples(d0);
                                count_tuples++;
                                w_ans = true;
                            }
                            // For a yes/no query in one-answer mode, the first answer that unifies
                            // with the query flushes pending write accounting, prints the answers
                            // and elapsed time, and ends the JVM with System.exit(0), so no later
                            // step of this firing runs.
                            if ((yesno)&&(init.oneAnswer)){
                                t1 = un.Unify(this.V[v].getPred()+d0, query);
                                if (!t1.equals(init.FAIL)){                                    
                                    if (!init.onDisk){
                                        if (w_inp) this.rw.Memory_Write(init.INP, count_tuples);
                                        if (w_ans) this.rw.Memory_Write(init.ANS, count_tuples);
                                    }
                                    
                                    this.output(this.query);
                                    this.rw.Display();
                                    System.out.println("-->Elapsed time in milliseconds: " + init.sw.getElapsedTime());
                                    System.exit(0);
                                }                                
                            }
                            ArrayList<Integer> sAL = this.V[v].getSuccInitial();
                            for (int j = 0; j < sAL.size(); j++)
                                (this.V[v]).setUnprocessed(sAL.get(j), d0, init.EMPTY);
                        }    
                    }
                }
            }
            else{ //not range_restricted
                for (int i = 0; i < D.count; i++){
                    t1 = this.un.fresh_variant(D.getTuple(i), ++vars_count);
                    if (!this.un.instance(t1, tup)){
                        //remove 'tuple' by i
                        for (int j = 0; j < tup.size(); j++){
                            t2 = tup.get(j);
                            if (this.un.instance(t2, t1)){
                                if (init.onDisk){
                                    int idx = this.rw.checkExistInMemory(pred, type);
                                    if (idx < 0){
                                        idx = this.rw.Load_Tuples_Relation(pred, type);
                                    }
                                    this.rw.Remove_Tuples_Relation(idx, ++time_access, t2);
                                }
                                else{
                                    (this.V[v]).setTuples_Remove(t2);
                                    this.rw.Memory_SetKeptTuples(-1);
                                }
                                for (w = 0; w < this.E.count; w++)
                                    if (this.exist_edge(v, w)) (this.V[v]).setUnprocessed_Remove(w, t2);
                            }
                        }
                        if (this.V[v].getType().equals(init.INPUT)){
                            String pred0 = this.V[v].getPred();
                            if (init.onDisk){
                                this.rw.Write_Tuples2Relation(pred0, init.INP, t1, ++time_access);
                            }
                            else{
                                (this.V[v]).setTuples(t1);
                                w_inp = true;
                                count_tuples++;
                            }
                            ArrayList<Integer> sAL = this.V[v].getSuccInitial();
                            for (int j = 0; j < sAL.size(); j++)
                                (this.V[v]).setUnprocessed(sAL.get(j), t1, init.EMPTY);
                        }
                        else{
                            String d0 = D.getTuple(i);
                            if (init.onDisk){
                                String pred0 = this.V[v].getPred();
                                this.rw.Write_Tuples2Relation(pred0, init.ANS, d0, ++time_access);
                            }
                            else{
                                (this.V[v]).setTuples(d0);
                                // Keeps the local view in step so that later entries of the same D
                                // are checked against this answer.
                                if (!tup.contains(d0)) tup.add(d0);
                                count_tuples++;
                                w_ans = true;
                            }                            
                            if ((yesno)&&(init.oneAnswer)){
                                t1 = un.Unify(this.V[v].getPred()+d0, query);
                                if (!t1.equals(init.FAIL)){                                    
                                    if (!init.onDisk){
                                        if (w_inp) this.rw.Memory_Write(init.INP, count_tuples);
                                        if (w_ans) this.rw.Memory_Write(init.ANS, count_tuples);
                                    }
                                    this.output(this.query);
                                    this.rw.Display();
                                    System.out.println("-->Elapsed time in milliseconds: " + init.sw.getElapsedTime());
                                    System.exit(0);
                                }                                
                            }
                            ArrayList<Integer> sAL = this.V[v].getSuccInitial();
                            for (int j = 0; j < sAL.size(); j++)
                                (this.V[v]).setUnprocessed(sAL.get(j), d0, init.EMPTY);
                        }
                    }
                }
            }
            // Write accounting is charged once per call, with the total number of tuples added.
            if (!init.onDisk){
                if (w_inp) this.rw.Memory_Write(init.INP, count_tuples);
                if (w_ans) this.rw.Memory_Write(init.ANS, count_tuples);
            }
        }
        else
        if ((this.V[v].getType().equals(init.FILTER))&&(this.V[v].getKind_ext())&&(!this.V[v].getMemorizingType()))
    	{
            String p = this.V[v].getPred();
            ArrayList<String> tmp = new ArrayList<>();
            // The relation's read is charged only if it was already cached and not yet charged
            // this firing; a fresh load adds p to r_edb, and that skips the charge.
            int idx = this.rw.checkExistInMemory(p, init.EDB);
            if (idx < 0){
                idx = this.rw.Load_Tuples_Relation(p, init.EDB);
                this.r_edb.add(p);
            }
            tmp = this.rw.getTuples(idx, ++time_access);
            if ((!this.r_edb.contains(p)) && (!init.onDisk)){
                this.rw.Memory_Read(init.EDB);
                this.r_edb.add(p);
            }
            G = new SUBQUERY();
            // Sorting is required by getData, whose first-argument search assumes that facts with
            // equal first arguments sit next to each other.
            Collections.sort(tmp);
            for(int i = 0; i < D.count; i++){
                String t= D.getTuple(i);
                String d= D.getSub(i);
                String atom = this.un.AtomSubs((this.V[v]).getAtom(), d);
                if (un.term_depth(un.remove_pred(atom)) <= init.term_depth){
                    // checkData is cleared first, so if getData is skipped because isFunction is
                    // set, the full-relation loop runs.
                    this.checkData = false;
                    ArrayList<String> tmp2 = new ArrayList<>();
                    if (!this.isFunction)
                            tmp2 = getData(atom, tmp);
                    if (this.checkData){
                        for (int i0 = 0; i0 < tmp2.size(); i0++){
                            String pt0 = tmp2.get(i0);
                            // Without range restriction, facts may contain variables, so each one
                            // is renamed before unification to keep its variables apart from the
                            // atom's.
                            if (!init.isRangeRestricted) pt0 = this.un.fresh_variant(pt0, ++vars_count);
                            String mgu = this.un.Unify(atom, pt0);
                            if (!mgu.equals(init.FAIL)) G = this.add_subquery(this.un.AtomSubs(t, mgu),  this.un.Composition(d, mgu, (this.V[v]).getPost_vars()), G, this.succ(v));
                        }
                    }
                    else{
                        for (int i0 = 0; i0 < tmp.size(); i0++){
                            String pt0 = tmp.get(i0);
                            if (!init.isRangeRestricted) pt0 = this.un.fresh_variant(pt0, ++vars_count);
                            String mgu = this.un.Unify(atom, pt0);
                            if (!mgu.equals(init.FAIL)) G = this.add_subquery(this.un.AtomSubs(t, mgu), this.un.Composition(d, mgu, (this.V[v]).getPost_vars()), G, this.succ(v));
                        }
                    }
                }
            }
            this.transfer2(G, v, this.succ(v));
        }else
        if ((this.V[v].getType().equals(init.FILTER))&&(( this.V[v].getKind_ext() && this.V[v].getMemorizingType())||(!this.V[v].getKind_ext()))){
            sq = new SUBQUERY();
            String name = this.V[v].getName();
            if (init.onDisk){
                int idx = this.rw.checkExistInMemory(name, init.SUP);
                if (idx < 0){
                    idx = this.rw.Load_Subquery_Relation(name);
                }
                sq = this.rw.getSubquery(idx, ++time_access);
            }
            else{
                sq = this.V[v].getSubqueries();
                if (this.r_sup){
                    this.rw.Memory_Read(init.SUP);
                    this.r_sup = false;
                }
            }
            w_sup = false;
            int count_tuple = 0;
            for (int i = 0; i < D.count; i++){
                String t1 = D.getTuple(i);
                String d1 = D.getSub(i);
                if ((un.term_depth(un.remove_pred(un.AtomSubs(this.V[v].getAtom(), d1))) <= init.term_depth)&&(!(un.more_general(sq, t1, d1, (this.V[v]).getPre_vars())))){
                    n = sq.count;
                    //removing more general than D
                    for (int j = 0; j < n; j++){
                        String t2 = sq.getTuple(j);
                        String d2 = sq.getSub(j);
                        if (un.more_general(t1, d1, t2, d2, (this.V[v]).getPre_vars())){
                            if (init.onDisk){
                                String p0 = this.V[v].getName();
                                int idx = this.rw.checkExistInMemory(p0, init.SUP);
                                if (idx < 0){
                                    idx = this.rw.Load_Tuples_Relation(p0, init.SUP);
                                }
                                this.rw.Remove_Subquery_Relation(idx, ++time_access, t2, d2);
                                n--;
                            }
                            else{
                                (this.V[v]).setSubqueries_RemoveAt(j); n--;
                                this.rw.Memory_SetKeptTuples(-1);
                            }
                        
                        }
                    }
                    n =  this.V[v].getUnprocessed_SQ_Size();
                    for (int j = 0; j < n;j++){
                        String t2 = (this.V[v]).getUnprocessed_SQ_Tuple(j);
                        String d2 = (this.V[v]).getUnprocessed_SQ_Sub(j);
                        if (un.more_general(t1, d1, t2, d2, (this.V[v]).getPre_vars())){
                            (this.V[v]).setUnprocessed_SQ_RemoveAt(j); n--;
                        }
                    }
                    if (init.onDisk){
                        this.rw.Write_Subquery2Relation(this.V[v].getName(), t1, d1, ++time_access);
                    }
                    else{
                        (this.V[v]).setSubqueries(t1, d1);
                        count_tuple++;
                        w_sup = true;
                    }
                    (this.V[v]).setUnprocessed_SQ(t1, d1);
                    if (!this.V[v].getKind_ext()){
                        //remove useless edge
                        n = (this.V[v]).getUnprocessed_SQ2_Size();
                        for (int j = 0; j < n; j++){
                            String t2 = (this.V[v]).getUnprocessed_SQ2_Tuple(j);
                            String d2 = (this.V[v]).getUnprocessed_SQ2_Sub(j);
                            if (un.more_general(t1, d1, t2, d2, (this.V[v]).getPre_vars())){
                                (this.V[v]).setUnprocessed_SQ2_RemoveAt(j); n--;
                            }
                        }
                        (this.V[v]).setUnprocessed_SQ2(t1, d1);
                    }
                }
            }
            // Write accounting applies only in memory mode and covers every subquery stored in
            // this call.
            if (w_sup & (!init.onDisk)) this.rw.Memory_Write(init.SUP, count_tuple);
        }else{
        	G = new SUBQUERY();
            ArrayList<predTuple> more_ans = new ArrayList<>();
            for (int i = 0; i < D.count; i++){
                if (D.getSub(i).equals(init.EMPTY)){
                    String at = D.getTuple(i);
                    String p_at = un.get_pred(at);
                    String t_at = un.remove_pred(at);
                    int idx = this.get_pred_index(p_at, more_ans);
                    if (idx >= 0)
                        more_ans.get(idx).add(t_at);
                    else{
                        predTuple pT = new predTuple(p_at, t_at);
                        more_ans.add(pT);
                    }
                }
            }
            for (int i = 0; i < more_ans.size(); i++){
                // G is emptied and refilled for every group; each recursive transfer2 call
                // finishes before G is reused.
                G.empty();
                String p = more_ans.get(i).getPred();
                ArrayList<String> al = more_ans.get(i).getTuples();
                for (int j = 0; j < al.size(); j++)
                    G.add(al.get(j), init.EMPTY);
                this.transfer2(G, v, get_index(init.ANSWER_, p));
            }
        }
    }
    
    /**
     * Narrows facts to those matching the first constant argument of atom. Any function term, in
     * the atom or in a fact scanned, sets the sticky isFunction flag and returns an empty list
     * with checkData false, so callers scan everything. An atom with no constant also leaves
     * checkData false. The n > 2 tests skip argument lists too short to hold anything between the
     * parentheses.
     */
    private ArrayList<String> getData(String atom, ArrayList<String> tmp){
        ArrayList<String> tmp2 = new ArrayList<>();
        atom = un.remove_pred(atom);
        int n = atom.length();
        if (n > 2){
            atom = atom.substring(1, n-1);
            ArrayList<String> al1 = un.split_atom(atom);
            String s0 = init.EMPTY;
            int idx = -1;
            boolean ck = false;
            for (int i = 0; i < al1.size(); i++){
                String s1 = al1.get(i);
                if (un.is_function(s1))
                {
                    isFunction = true;
                    this.checkData = false;
                    return tmp2;
                }
                if ((un.is_cons(s1))&&(!ck)){
                    idx = i;
                    s0 = s1;
                    ck = true;
                }
            }
            if (idx >= 0){
                this.checkData = true;
                // With the constant in first position, the code skips to the first fact with that
                // first argument and collects the following run. For example, e(a,X) over sorted
                // e(a,b), e(a,c), e(b,d) collects two facts and stops at e(b,d). If nothing
                // matches, the list is empty and checkData is true, so the caller adds nothing.
                if (idx == 0){
                    //find begin
                    int k;
                    for (k = 0; k < tmp.size(); k++){
                        String atom2 = un.remove_pred(tmp.get(k));
                        n = atom2.length();
                        if (n > 2){
                            atom2 = atom2.substring(1, n-1);
                            ArrayList<String> al2 = un.split_atom(atom2);
                            for (int j = 0; j < al2.size(); j++)
                            {
                                if (un.is_function(al2.get(j)))
                                {
                                    this.isFunction = true;
                                    this.checkData = false;
                                    return tmp2;
                                }
                            }
                            if (al2.get(0).equals(s0)) break;
                        }
                    }
                    //find end
                    for (; k < tmp.size(); k++){
                        String atom2 = un.remove_pred(tmp.get(k));
                        n = atom2.length();
                        if (n > 2){
                            atom2 = atom2.substring(1, n-1);
                            ArrayList<String> al2 = un.split_atom(atom2);
                            for (int j = 0; j < al2.size(); j++)
                            {
                                if (un.is_function(al2.get(j)))
                                {
                                    this.isFunction = true;
                                    this.checkData = false;
                                    return tmp2;
                                }
                            }
                            if (!al2.get(0).equals(s0)) return tmp2;
                            tmp2.add(tmp.get(k));
                        }
                    }
                }
                else{
                    // With the constant at a later position, every fact is scanned and the
                    // argument at that position is compared; facts with fewer arguments are
                    // skipped.
                    for (int i = 0; i < tmp.size(); i++){
                        String atom2 = un.remove_pred(tmp.get(i));
                        n = atom2.length();
                        if (n > 2){
                            atom2 = atom2.substring(1, n-1);
                            ArrayList<String> al2 = un.split_atom(atom2);
                            for (int j = 0; j < al2.size(); j++)
                            {
                                if (un.is_function(al2.get(j)))
                                {
                                    this.isFunction = true;
                                    this.checkData = false;
                                    return tmp2;
                                }
                            }
                            int n2 = al2.size();
                            if (n2 > idx){
                                String s2 = al2.get(idx);
                                if (s2.equals(s0)) tmp2.add(tmp.get(i));
                            }
                        }
                    }
                }
            }
        }
        return tmp2;
    }
    
    /**
     * Linear lookup of a predicate in the grouping list; returns -1 when it is absent or the list
     * is empty.
     */
    private int get_pred_index(String p, ArrayList<predTuple> al){
        if (al.isEmpty()) return -1;
        for (int i = 0; i < al.size(); i++){
            String p1 = al.get(i).getPred();
            if (p.equals(p1)) return i;
        }
        return -1;
    }
    
    /**
     * Keeps G free of subsumed entries with respect to v's pre-variables. An entry too deep in its
     * atom or substitution, or subsumed by an existing entry, is rejected. Otherwise the entries
     * it generalises are removed and it is appended. G is changed in place and returned.
     */
    private SUBQUERY add_subquery(String atom, String d, SUBQUERY G, int v){
        if ((un.term_depth(un.remove_pred(atom)) <= init.term_depth)&&(un.term_depth_mgu(d) <= init.term_depth)){
            if (!(un.more_general(G, atom, d, (this.V[v]).getPre_vars()))){
                int n = G.count;
                for (int i = 0; i < n; i++){
                    String t1 = G.getTuple(i);
                    String d1 = G.getSub(i);
                    if (un.more_general(atom, d, t1, d1, (this.V[v]).getPre_vars())){
                        G.removeAt(i);
                        n--; i--;
                    }
                }
                G.add(atom, d);
            }
        }
        return G;
    }
    
    /**
     * Same rule for plain tuples using instance. The counter's value before the increment is used
     * for renaming, and each kept tuple is stored with an empty substitution.
     */
    private SUBQUERY add_tuple(String t, SUBQUERY G){
        String t1 = un.fresh_variant(t, vars_count++);
        if (!un.instance(t1, G.getTuple())){
            int n = G.getTuple().size();
            for (int i = 0; i < n; i++){
                String t2 = G.getTuple(i);
                if (un.instance(t2, t1)){
                    G.removeAt(i);
                    n--;
                }
            }
            G.add(t1, init.EMPTY);
        }
        return G;
    }
    
    /**
     * Pair version: both parts are renamed with one counter value so their shared variables stay
     * linked, then instance is used for subsumption in both directions.
     */
    private SUBQUERY add_pairs(String t1, String queryAtom, SUBQUERY G){
        vars_count++;
        String t2_1 = un.fresh_variant(t1, vars_count);
        String t2_2 = un.fresh_variant(queryAtom, vars_count);
        if (!un.instance(t2_1, t2_2, G)){
            int n = G.getTuple().size();
            for (int i = 0; i < n; i++)
                if (un.instance(t2_1, t2_2, G.getTuple(i), G.getSub(i))){
                    G.removeAt(i);n--;
                }
            G.add(t2_1, t2_2);
        }
        return G;
    }
    
    /**
     * Finds a vertex by the concatenation of a type prefix and a predicate; indexOf gives -1 when
     * no node has that name.
     */
    private int get_index(String head, String p)
    {
        try{
            return this.node.indexOf(head+p);
        }
        catch(Exception ex){ 
            System.out.println(ex.getMessage());
            return -1;
        }
    }
    
    /* Fires the edge (u, v) */
    private void fire(int u, int v){
        if ((this.V[u].getType().equals(init.INPUT))||(this.V[u].getType().equals(init.ANSWER))){
            String type = init.INP;
            if (this.V[u].getType().equals(init.ANSWER)) type = init.ANS;
                
            // In disk mode only input relations are loaded here (as pairs for a right or TRE
            // predicate, whose table has two columns); the returned cache index is not
            // used, so the load only warms the cache.
            if (init.onDisk){
                if (type.equals(init.INP)){
                    int idx = this.rw.checkExistInMemory(this.V[u].getPred(), type);
                    if (idx < 0){
                        if (check_right_predicate(this.V[u].getPred())) idx = this.rw.Load_Tuples_Pairs_Relation(this.V[u].getPred());
                        else idx = this.rw.Load_Tuples_Relation(this.V[u].getPred(), type);
                    }
                }
            }
            else{
                if ((type.equals(init.INP))&&(this.r_inp)){
                    this.rw.Memory_Read(init.INP);
                    this.r_inp = false;
                }                
            }
            transfer2(this.V[u].getUnprocessed(v), u, v);
            (this.V[u]).empty_unprocessed(v);     
        }
        else
        if ((this.V[u].getType().equals(init.FILTER))&&(this.V[u].getKind_ext())&&(this.V[u].getMemorizingType()))
    	{
            String p = this.V[u].getPred();
            ArrayList<String> tmp = new ArrayList<>();
            int idx = this.rw.checkExistInMemory(p, init.EDB);
            if (idx < 0){
                idx = this.rw.Load_Tuples_Relation(p, init.EDB);
                this.r_edb.add(p);
            }                 
            tmp = this.rw.getTuples(idx, ++time_access);
                
            if ((!init.onDisk) && (!this.r_edb.contains(p))){
                this.rw.Memory_Read(init.EDB);
                this.r_edb.add(p);
            }
            SUBQUERY G = new SUBQUERY();
            
            boolean r_supFire = false;
            Collections.sort(tmp);
            // Preloads the subquery relation for p into the cache in disk mode; the index is not
            // kept.
            if (init.onDisk){
                int idx_sup = this.rw.checkExistInMemory(p, init.SUP);
                if (idx_sup < 0){
                    idx_sup = this.rw.Load_Subquery_Relation(p);
                }                       
            }
            for (int i = 0; i < this.V[u].getUnprocessed_SQ_Size(); i++){
                String t = this.V[u].getUnprocessed_SQ_Tuple(i);
                String d = this.V[u].getUnprocessed_SQ_Sub(i);
                String atom_sub = un.AtomSubs(this.V[u].getAtom(), d);
                r_supFire = true;
                this.checkData = false;
                ArrayList<String> tmp2 = new ArrayList<>();
                if (!this.isFunction)
                        tmp2 = getData(atom_sub, tmp);
                if (this.checkData){
                    for (int ii = 0; ii < tmp2.size(); ii++){
                        String pt0 = tmp2.get(ii);
                        if (!init.isRangeRestricted) pt0 = un.fresh_variant(pt0, ++vars_count);
                        String mgu = un.Unify(atom_sub, pt0);
                        if (!mgu.equals(init.FAIL)) G = add_subquery(un.AtomSubs(t, mgu), un.Composition(d, mgu, this.V[u].getPost_vars()), G, v);
                    }
                }
                else{
                    for (int ii = 0; ii < tmp.size(); ii++){
                        String pt0 = tmp.get(ii);
                        if (!init.isRangeRestricted) pt0 = un.fresh_variant(pt0, ++vars_count);
                        String mgu = un.Unify(atom_sub, pt0);
                        if (!mgu.equals(init.FAIL)) G = add_subquery(un.AtomSubs(t, mgu), un.Composition(d, mgu, this.V[u].getPost_vars()), G, v);
                    }
                }
            }
            // Every pending subquery is consumed by this firing, whatever it produced.
            this.V[u].empty_unprocessed_subqueries();
            if (r_supFire&&this.r_sup&&!init.onDisk){
                this.rw.Memory_Read(init.SUP);   
                this.r_sup = false;                    
            }
            this.transfer2(G, u, v);
        }
        else
        if ((this.V[u].getType().equals(init.FILTER))&&(!this.V[u].getKind_ext()))
    	{
            String p = this.V[u].getPred();
            int idx;
            SUBQUERY G = new SUBQUERY();
            String p1 = this.V[v].getType() + "_" + this.V[v].getPred();
            boolean r_supFire = false;
            //right_predicate
            if (p1.equals(init.INPUT_+p)){
                if (init.onDisk){
                    idx = this.rw.checkExistInMemory(p, init.SUP);
                    if (idx < 0){
                        idx = this.rw.Load_Subquery_Relation(p);
                    }
                }
                if (!check_right_predicate(p)){
                    for (int i = 0; i < this.V[u].getUnprocessed_SQ2_Size(); i++){
                        String d = this.V[u].getUnprocessed_SQ2_Sub(i);
                        String pt = un.AtomSubs(this.V[u].getAtom(), d);
                        G = add_tuple(un.remove_pred(pt), G);  
                        r_supFire = true;
                    }
                }
                else{
                    if ((this.V[u].get_j() < this.V[u].get_n_i())&&(this.V[u].get_j() > 0)){
                        for (int i = 0; i < this.V[u].getUnprocessed_SQ2_Size(); i++)
                        {
                            String d = this.V[u].getUnprocessed_SQ2_Sub(i);
                            String pt = un.AtomSubs(this.V[u].getAtom(), d);
                            G = add_pairs(un.remove_pred(pt), pt, G);
                            r_supFire = true;
                        }
                    }
                    else{
                        for (int i = 0; i < this.V[u].getUnprocessed_SQ2_Size(); i++){
                            String atom = this.V[u].getUnprocessed_SQ2_Tuple(i);
                            String d = this.V[u].getUnprocessed_SQ2_Sub(i);
                            String pt = un.remove_pred(un.AtomSubs(this.V[u].getAtom(), d));
                            G = add_pairs(pt, atom, G);
                            r_supFire = true;
                        }                                
                    }
                }
                
                this.V[u].empty_unprocessed_subqueries2();
            }
            else{
                boolean done;
                //subqueries to tuples of answer 
                ArrayList<String> tmp = new ArrayList<>();
                ArrayList<String> tmp2 = new ArrayList<>();
                String at1;
                if (init.onDisk){
                    idx = this.rw.checkExistInMemory(p, init.ANS);
                    if (idx < 0){
                        idx = this.rw.Load_Tuples_Relation(p, init.ANS);
                    }                                
                    tmp = this.rw.getTuples(idx, ++time_access);
                }
                else{
                    int k1 = get_index(init.ANSWER_, p);
                    tmp = this.V[k1].getTuples();
                    if ((this.V[u].getUnprocessed_SQ_Size() > 0)&&(!this.r_ans.contains(p))) {
                        this.rw.Memory_Read(init.ANS);
                        this.r_ans.add(p);
                    }
                }
                Collections.sort(tmp);
                // done becomes true as soon as one pending subquery has been joined; the second
                // join uses it to decide whether it can be skipped.
                done = false;
                for (int i = 0; i < this.V[u].getUnprocessed_SQ_Size(); i++){
                    String t = this.V[u].getUnprocessed_SQ_Tuple(i);
                    String d = this.V[u].getUnprocessed_SQ_Sub(i); 
                    at1 = un.AtomSubs(this.V[u].getAtom(), d);
                    this.checkData = false;
                    tmp2 = new ArrayList<>();
                    if (!this.isFunction)
                            tmp2 = getData(at1, tmp);
                    if (this.checkData){
                        for (int j = 0; j < tmp2.size(); j++){
                            r_supFire = true;
                            String p0 = tmp2.get(j);
                            if (!init.isRangeRestricted) p0 = un.fresh_variant(p0, ++vars_count);
                            String mgu = un.Unify(p+p0, at1);
                            if (!mgu.equals(init.FAIL)) G = add_subquery(un.AtomSubs(t, mgu), un.Composition(d, mgu, this.V[u].getPost_vars()), G, v);
                        }
                        done = true;
                    }
                    else{
                        for (int j = 0; j < tmp.size(); j++){
                            r_supFire = true;
                            String p0 = tmp.get(j);
                            if (!init.isRangeRestricted) p0 = un.fresh_variant(p0, ++vars_count);
                            String mgu = un.Unify(p+p0, at1);
                            if (!mgu.equals(init.FAIL)) G = add_subquery(un.AtomSubs(t, mgu), un.Composition(d, mgu, this.V[u].getPost_vars()), G, v);
                        }
                        done = true;
                    }
                }
                this.V[u].empty_unprocessed_subqueries();
                // The pending-tuple count is read once and bounds the full-scan loop of the second
                // join.
                int nTuples = this.V[u].getUnprocessed_Tuples_Size();
                String name = this.V[u].getName();

                if (nTuples > 0){
                    SUBQUERY tmp_sup = new SUBQUERY();
                    if (init.onDisk){
                        idx = this.rw.checkExistInMemory(name, init.SUP);
                        if (idx < 0){
                            idx = this.rw.Load_Subquery_Relation(name);
                        }
                        tmp_sup = this.rw.getSubquery(idx, ++time_access);
                    }
                    else{
                        tmp_sup = this.V[u].getSubqueries();
                        // Reading the in-memory subquery store counts as a subquery read for the
                        // charge made after the joins.
                        r_supFire = true;
                    }
                    ArrayList<String> tmp_tuples = new ArrayList<>();
                    tmp_tuples = this.V[u].getUnprocessed_Tuples();        
                    Collections.sort(tmp_tuples);
                    // skip when the unprocessed tuples are exactly the answers already joined above
                    if ((tmp_tuples.size() != tmp.size())||(!tmp.containsAll(tmp_tuples))||(!done))
                        for (int j = 0; j < tmp_sup.count; j++){
                             String t1 = tmp_sup.getTuple(j);
                             String d1 = tmp_sup.getSub(j);
                             String st2 = un.AtomSubs((this.V[u]).getAtom(), d1);
                             this.checkData = false;
                             tmp2 = new ArrayList<>();
                             if (!this.isFunction)
                                  tmp2 = this.getData(st2, tmp_tuples);
                             if (this.checkData){
                                for (int i = 0; i<tmp2.size(); i++){
                                    String t = tmp2.get(i);
                                    if (!init.isRangeRestricted) t = un.fresh_variant(t, ++vars_count);
                                    String mgu = un.Unify(st2, p+t);
                                    if (!mgu.equals(init.FAIL)) G = add_subquery(un.AtomSubs(t1, mgu),un.Composition(d1, mgu, this.V[u].getPost_vars()), G, v);
                                }
                             }
                             else{
                                for (int i = 0; i < nTuples; i++){
                                    String t = tmp_tuples.get(i);
                                    if (!init.isRangeRestricted) t = un.fresh_variant(t, ++vars_count);
                                    String mgu = un.Unify(st2, p+t);
                                    if (!mgu.equals(init.FAIL)) G = add_subquery(un.AtomSubs(t1, mgu),un.Composition(d1, mgu, this.V[u].getPost_vars()), G, v);
                                }
                             }
                        }
                    (this.V[u]).empty_unprocessed_tuples();
                }
            }
            // At most one subquery read is charged per firing, and only in memory mode.
            if (r_supFire&&this.r_sup&&!init.onDisk){
                this.rw.Memory_Read(init.SUP);   
                this.r_sup = false;                    
            }
            this.transfer2(G, u, v);
        }
    }
    
    /*
     * Return index of the input node of given query "qx"
     */
    private int pre_query(String qx){
        int i = qx.indexOf("(");
        if (i<0) return -1;
        String q = qx.substring(0, i);
        return get_index(init.INPUT_, q);
    }

    
    /**
     * Display the answers to the query
     * @param qx is an input query
     */
    void output(String qx)
    {
            System.out.println("=======================================");
            System.out.println("The results of QSQN-rTRE using the " + init.ctrlStrategy);
            System.out.println(" - the query         : " + this.query + "?");
            System.out.println(" - the tested folder : " + init.folder);
            System.out.println("============= Results =================");
            int numAnswer = 0;
            if (init.onDisk){
                String p = un.get_pred(qx);
                ArrayList<String> out = new ArrayList<String>();
                out = this.rw.getOutput(p);
                //if not yet
                if (out == null){
                    String fName = init.TMP_ + init.ANS + "_" + p;
                    String sql = "SELECT * FROM " + fName;
                    if (this.edb_pred.contains(p)){
                        sql = "SELECT * FROM " + p;
                    }  
                    out = this.db.GetData(sql);
                }
                for (int i = 0; i < out.size(); i++){
                    String atom = p + out.get(i);
                    String mgu = un.Unify(atom, qx);
                    if (!mgu.equals(init.FAIL)){
                        System.out.println(un.AtomSubs(atom, mgu));
                        numAnswer++;
                    }
                }
            }else
            for (int idx = 0; idx < this.num_vertex; idx++){
                    if (this.V[idx].getType().equals(init.ANS)){
                            String p0 = this.V[idx].getPred();
                            for (int i = 0; i < this.V[idx].getTuples().size(); i++){
                                String atom = p0+ this.V[idx].getTuples((i));
                                String mgu = un.Unify(atom, qx);
                                if (!mgu.equals(init.FAIL)){
                                    System.out.println(un.AtomSubs(atom, mgu));
                                    numAnswer++;
                                }
                            }
                    }
            }
            System.out.println();
            // Plural only above one, so zero answers print "FOUND 0 TUPLE.".
            if (numAnswer > 1) System.out.println("FOUND " + numAnswer + " TUPLES.");
            else System.out.println("FOUND " + numAnswer + " TUPLE.");
            System.out.println();
    }
    
       
    /**
     * Depth-First Search Algorithm
     * @param qx is an input query
     */
    public void DFS(String qx){
        int count, i, ii;
        int u, v, j;
        
        EDGE edge = new EDGE();
        ArrayList<Integer> a1;
        String p0 = un.get_pred(qx);

        ii = 0;
        for (i=0; i < this.num_vertex; i++){
            if ((this.V[i].getType().equals(init.INPUT))&&(this.V[i].getPred().equals(p0))){
                a1 = this.E.succ(i, true);
                //order from last to 1st
                for (j = a1.size()-1; j >= 0; j--){
                    u = i;
                    v = a1.get(j);
                    if (active_edge(u, v)) edge.push(u, v);
                }
            }                
        }
        
        while (edge.count > 0){
            count = edge.count - 1;
            u = edge.get_u(count);
            v = edge.get_v(count);

            // An edge that was active when pushed may have been drained by later firings, so it is
            // checked again.
            if (active_edge(u, v)){
                if (init.show_steps) System.out.println("fire(" + u + " ,  " + v + ");");
                tmp_edge.empty();
                this.r_sup = true;
                this.r_inp = true;
                this.r_edb.clear();
                this.r_ans.clear();
                fire(u, v);

                (this.V[u]).setTimeStamp(++timestamps);
                (this.V[v]).setTimeStamp(++timestamps);
            }
            
            // The fired edge is still at index count, because new edges are appended only after
            // this removal.
            edge.removeAt(count);
            sort_DFS();
            for (i = 0; i<this.tmp_edge.count; i++){
                u = this.tmp_edge.get_u(i);
                v = this.tmp_edge.get_v(i);
                edge.add(u, v);
            }
        }
    }
    
    /**
     * Looks only at the target v of the last recorded edge and lists v's active outgoing edges;
     * the last edge listed is fired first. For two active successors: an input vertex fires the
     * lower index first; a filter fires w2 first when w1 is an input vertex, else w1 first; an
     * answer vertex fires the more recently stamped one first, and on a tie w1 first only when v's
     * predicate is w1's head predicate.
     */
    private void sort_DFS(){
        if (tmp_edge.count>0){
            int i, n, w1, w2, v, w, idx;
            ArrayList<Integer>  succ;
            
            EDGE act_edge = new EDGE();
            n = this.tmp_edge.count - 1;
            v = this.tmp_edge.get_v(n);
            succ = this.E.succ(v, true);
            if (succ.size() == 1){
                if (active_edge(v, succ.get(0))) act_edge.add(v, succ.get(0));
            }
            else
            if (succ.size() == 2){
                w1 = succ.get(0);
                w2 = succ.get(1);
                if (active_edge(v, w1) && active_edge(v, w2)){
                    if ((this.V[v].getType().equals(init.INPUT))){
                        if (w1 < w2){
                            act_edge.add(v, w2);
                            act_edge.add(v, w1);
                        }
                        else{
                            act_edge.add(v, w1);
                            act_edge.add(v, w2);
                        }
                    }
                    else{
                        if (this.V[v].getType().equals(init.FILTER)){ 
                            if (this.V[w1].getType().equals(init.INPUT)){
                                act_edge.add(v, w1);
                                act_edge.add(v, w2);
                            }
                            else{
                                act_edge.add(v, w2);
                                act_edge.add(v, w1);
                            }
                        }
                        else{
                            if (this.V[v].getType().equals(init.ANSWER)){
                                if (this.V[w1].getTimeStamp() > this.V[w2].getTimeStamp()){
                                    act_edge.add(v, w2);
                                    act_edge.add(v, w1);
                                }
                                else
                                if (this.V[w1].getTimeStamp() < this.V[w2].getTimeStamp()){
                                    act_edge.add(v, w1);
                                    act_edge.add(v, w2);
                                }
                                else{
                                    if (this.V[v].getPred().equals(this.V[w1].getHeadPred())){
                                        act_edge.add(v, w2);
                                        act_edge.add(v, w1);
                                    }
                                    else{
                                        act_edge.add(v, w1);
                                        act_edge.add(v, w2);
                                    }                                                
                                }
                            }                                        
                        }
                    }
                }
                else{
                    if (active_edge(v, w1)) act_edge.add(v, w1);
                    if (active_edge(v, w2)) act_edge.add(v, w2);
                }
            }else{
                // With three or more successors: an input vertex lists them in descending index
                // order, so the lowest index fires first. A filter lists input successors before
                // non-input ones, so the non-input ones fire first.
                if ((this.V[v].getType().equals(init.INPUT))){
                    Collections.sort(succ);
                    Collections.reverse(succ); 
                    for (i = 0; i<succ.size(); i++)
                        if (active_edge(v, succ.get(i)))
                            act_edge.add(v, succ.get(i));
                }else
                if (this.V[v].getType().equals(init.FILTER)){
                    for (i = 0; i<succ.size(); i++){
                        int r=succ.get(i);
                        if ((this.V[r].getType().equals(init.INPUT)) && !(this.V[v].getHeadPred().equals(this.V[r].getPred())))
                            if (active_edge(v, r))
                                act_edge.add(v, r);
                    }
                    for (i = 0; i<succ.size(); i++){
                        int r=succ.get(i);
                        if ((this.V[r].getType().equals(init.INPUT)) && (this.V[v].getHeadPred().equals(this.V[r].getPred())))
                            if (active_edge(v, r))
                                act_edge.add(v, r);
                    }
                    for (i = 0; i<succ.size(); i++){
                        int r=succ.get(i);
                        if (!this.V[r].getType().equals(init.INPUT))
                            if (active_edge(v, r))
                                act_edge.add(v, r);                                    
                    }
                }else
                if (this.V[v].getType().equals(init.ANSWER)){
                    EDGE temp1 = new EDGE();
                    EDGE temp2 = new EDGE();
                    for (i = 0; i<succ.size(); i++){
                        int r=succ.get(i);
                        if (this.V[v].getPred().equals(this.V[r].getHeadPred()))
                            temp1.add(v, r);
                        else
                            temp2.add(v, r);
                    }
                    while (!temp2.isEmpty()){
                        idx = getMaxTimeStampIndex(temp2);
                        if (idx>-1){
                            w = temp2.get_v(idx);
                            temp2.removeAt(idx);
                            // respect to time_stamps of adjacent vertices
                            if (active_edge(v, w)) act_edge.add(v, w);
                        }
                    }
                    while (!temp1.isEmpty()){
                        idx = getMaxTimeStampIndex(temp1);
                        if (idx>-1){
                            w = temp1.get_v(idx);
                            temp1.removeAt(idx);
                            if (active_edge(v, w)) act_edge.add(v, w);
                        }
                    }
                }                            
            }
            tmp_edge.empty();
            tmp_edge = act_edge;                                    
        }
    }
    
    /**
     * Returns the vertex itself, not its position, with the largest stamp; the earliest wins ties,
     * and -1 means an empty list. For example, [4, 7] with stamps 10 and 12 returns 7.
     */
    private int getIndexActiveInput(ArrayList<Integer> al){
        if (al.size() == 1){
            return al.get(0);
        }
        else
        if (al.size() > 1){
            int maxTimeStamp = this.V[al.get(0)].getTimeStamp();
            int k = 0;
            for (int i = 1; i< al.size(); i++){
                if (this.V[al.get(i)].getTimeStamp() > maxTimeStamp){
                    maxTimeStamp = this.V[al.get(i)].getTimeStamp();
                    k = i;
                }
            }
            return al.get(k);
        }
        return -1;
    }
    
    /**
     * Checks every edge's target as a possible successor of u and buckets the active ones by sort
     * value 0, 1 or 2; other values are ignored. Returns the most recently stamped vertex of the
     * lowest non-empty bucket, or -1.
     */
    private int InputActiveEdge(int u){
        int v0;
        ArrayList<Integer> al0 = new ArrayList<>();
        ArrayList<Integer> al1 = new ArrayList<>();
        ArrayList<Integer> al2 = new ArrayList<>();
       
        for (int i=0; i< this.E.count; i++){
            v0 = this.E.get_v(i);
            if ( active_edge(u, v0)){
                if (this.V[v0].getSort()== 0) al0.add(v0);
                else
                if (this.V[v0].getSort()== 1) al1.add(v0);
                else
                if (this.V[v0].getSort()== 2) al2.add(v0);
            }
        }       
        int k = getIndexActiveInput(al0);
        if (k >= 0) return k;
        k = getIndexActiveInput(al1);
        if (k >= 0) return k;
        k = getIndexActiveInput(al2);
        return k;
    }

    /**
     * Iterative Depth-First Search Algorithm
     * @param qx is an input query
     */
    public void IDFS(String qx){
        int count, i, ii, k0, k1;
        int u, v, j, i_set, j_set;
        
        EDGE edge = new EDGE();
        ArrayList<Integer> succ, sort;
        String p0 = un.get_pred(qx);

        ii = 0;
        for (i=0; i < this.num_vertex; i++){
            u = i;
            if ((this.V[u].getType().equals(init.INPUT))&&(this.V[u].getPred().equals(p0))){
                succ = this.E.succ(u, true);
                if (succ.size()== 1){
                    v = succ.get(0);
                    if (active_edge(u, v)) edge.push(u,  v);
                }
                else{
                    sort = sort_arraylist(succ);
                    //order from last to 1st
                    for (j = sort.size()-1; j >= 0; j--){
                        v = sort.get(j);
                        if (active_edge(u, v)) edge.push(u, v);
                    } 
                }
            }
        }
        while (edge.count > 0){
            count = edge.count - 1;
            u = edge.get_u(count);
            v = edge.get_v(count);
            
            
            //answer to filter
            if ((this.V[u].getType().equals(init.ANSWER)) && (this.V[v].getType().equals(init.FILTER))){
                k0 = this.get_index(init.INPUT_, this.V[u].getPred());
                k1 = InputActiveEdge(k0);

                if ((this.V[u].getPred().equals(this.V[v].getHeadPred())) || (k1 < 0))
                {
                    i_set = this.V[v].get_i();
                    j_set = this.V[v].get_j();
                    for (int i0 = 0; i0 < node.size(); i0++){
                        if ((this.V[i0].getType().equals(init.FILTER)) && (this.V[i0].get_i() == i_set) && (this.V[i0].get_j() < j_set) && active_edge(u, i0)){
                            edge.add(u, i0);
                            ++count;
                            v = i0;
                            break;
                        }  
                    }
                }
                else{
                    edge.add(k0, k1);
                    ++count;
                    u = k0;
                    v = k1;
                }
            }
            
            if (active_edge(u, v)){
                ii++;
                if (init.show_steps) System.out.println(ii + " fire(" + u + " ,  " + v +");");
                tmp_edge.empty();
                this.r_sup = true;
                this.r_inp = true;
                this.r_edb.clear();
                this.r_ans.clear();
                if (ii == 73){
                    
                    System.out.println();
                }
                fire(u, v);
                
                (this.V[u]).setTimeStamp(++timestamps);
                (this.V[v]).setTimeStamp(++timestamps);
            }
                
            edge.removeAt(count);
            
            //sort active edges
            sort_IDFS();
                
            for (i = 0; i< this.tmp_edge.count; i++){
                u = this.tmp_edge.get_u(i);
                v = this.tmp_edge.get_v(i);
                edge.add(u, v);
            }
            
            // Fallback rescan so that edges made active away from the current path are not missed.
            if (edge.isEmpty()){
                for (i = 0;i < this.E.count;i++)
                    if (active_edge(this.E.get_u(i), this.E.get_v(i)))
                        edge.add(this.E.get_u(i), this.E.get_v(i));
            }
        }        
    }
    
    /**
     * Orders the active outgoing edges of the last recorded target v. Input successors follow
     * sort_arraylist order. Answer successors are split into same-predicate and other groups, each
     * by falling stamp, and the other group goes in through add0. Filter successors that are input
     * vertices go in through add and the rest through add0.
     */
    private void sort_IDFS(){
        if (tmp_edge.count>0){
            int i, n, v, w, idx;
            ArrayList<Integer> succ;
            
            EDGE act_edge = new EDGE();
            n = this.tmp_edge.count - 1;
            v = this.tmp_edge.get_v(n);
            
            
            succ = this.E.succ(v, true);
            if (succ.size()== 1){
                if (active_edge(v, succ.get(0))) act_edge.add(v, succ.get(0));
            }
            else{
                if ((this.V[v].getType().equals(init.INPUT))){
                    
                    ArrayList<Integer> sort = sort_arraylist(succ);
                    for (i = sort.size()-1; i>=0;i--){
                        w = sort.get(i);
                        if (active_edge(v, w))
                            act_edge.add(v, w);
                    }
                }else
                 if (this.V[v].getType().equals(init.ANSWER)){
                    EDGE temp1 = new EDGE();
                    EDGE temp2 = new EDGE();
                    for (i = 0; i < succ.size(); i++){
                        w = succ.get(i);
                        if (active_edge(v, w)){
                            if (this.V[v].getPred().equals(this.V[w].getHeadPred()))
                                temp1.add(v, w);
                            else
                                temp2.add(v, w);
                        }
                    }
                    while (!temp2.isEmpty()){
                        idx = getMaxTimeStampIndex(temp2);
                        w = temp2.get_v(idx);
                        temp2.removeAt(idx);
                        // respect to time_stamps of adjacent vertices
                        if (active_edge(v, w)) act_edge.add0(v, w);                            
                    }
                    temp2.empty();
                    while (!temp1.isEmpty()){
                        idx = getMaxTimeStampIndex(temp1);
                        w = temp1.get_v(idx);
                        temp1.removeAt(idx);
                        if (active_edge(v, w)) temp2.add0(v, w);
                    }
                    for (i=0; i<temp2.count; i++)
                        act_edge.add(temp2.get_u(i), temp2.get_v(i));
                                          
                }
                else
                if (this.V[v].getType().equals(init.FILTER)){
                    for (i = 0;i<succ.size();i++){
                        w = succ.get(i);
                        if (active_edge(v, w))
                            if ((this.V[w].getType().equals(init.INPUT))){
                               act_edge.add(v, w);
                            }else
                               act_edge.add0(v, w);
                        else{
                            //check right predicate which not yet use
                            if (this.V[w].getType().equals(init.INPUT) && (this.V[v].getHeadPred().equals(this.V[w].getPred()))){
                                int k0 = get_index(init.INPUT_, this.V[w].getPred());
                                if (k0 >= 0){
                                    int k1 = InputActiveEdge(k0);
                                    if (k1>=0) act_edge.add(w, k1);
                            	}
                            }
                        }
                            
                    }
                }else{
                    for (i = 0; i<succ.size(); i++){
                        w = succ.get(i);
                        if (active_edge(v, w)) act_edge.add(v, w);
                    }
                
                }
            }
            tmp_edge.empty();
            tmp_edge = act_edge; 
        }
    }
    
    /**
     * Returns the position within ed, not a vertex, of the most recently stamped target; the
     * earliest wins ties. For example, targets stamped 3, 8, 8 give position 1.
     */
    private int getMaxTimeStampIndex(EDGE ed){
        if (ed.count == 1) return 0;
        int idx, v1, max;
        idx = 0;
        v1 = ed.get_v(0);
        max = this.V[v1].getTimeStamp();
        for (int i = 1; i< ed.count; i++){
            v1 = ed.get_v(i);
            if (max < this.V[v1].getTimeStamp()){
                max = this.V[v1].getTimeStamp();
                idx = i;
            }
        }
        return idx;
    }
    
    /**
     * Orders the given list in place, also reordering the caller's list, and returns it: ascending
     * by sort value, with ties by falling stamp. For example, vertex 3 (sort 0, stamp 4) and
     * vertex 5 (sort 0, stamp 9) end as [5, 3].
     */
    private ArrayList<Integer>sort_arraylist(ArrayList<Integer> sort){
        int i, j, tg, si, sj, v;
        ArrayList<Integer> order = new ArrayList<>();
        for (i = 0; i < sort.size(); i++){
            v = sort.get(i);
            order.add(this.V[v].getSort());
        }
       
        //order ascending by sort value, if sort(i) = sort(j) then respect to time_stamps descending
        for (i=0; i < order.size()-1; i++)
            for (j=i+1; j < order.size(); j++)
                if (order.get(i) > order.get(j)){
                    tg = order.get(i);
                    order.set(i, order.get(j));
                    order.set(j, tg);
                    tg = sort.get(i);
                    sort.set(i, sort.get(j));
                    sort.set(j, tg);
                }
                else
                if (order.get(i) == order.get(j)){
                    si = sort.get(i);
                    sj = sort.get(j);
                    if (this.V[si].getTimeStamp() < this.V[sj].getTimeStamp()){
                        tg = sort.get(i);
                        sort.set(i, sort.get(j));
                        sort.set(j, tg);                        
                    }
                }
        return sort;
    }
   
    
    /**
     * Entry point: initialises, records the query and its yes/no flag, and finds the query
     * predicate's input vertex, stopping on an invalid query. It seeds that vertex with renamed
     * arguments, runs the strategy named by init.ctrlStrategy ("DFS" or "IDFS"), then prints the
     * answers and statistics.
     */
    public void Algorithm1(String qx){
        int k;
        this.Initialization();
        this.yesno = un.check_yesno(qx);
        this.query = qx;          
        k = this.pre_query(qx);
        if (k < 0) {
            System.out.println("Invalid query!");
            return;
        }
            
        String exp, pred, atom;
        // For "p(X,a)", exp is a fresh variant of "(X,a)" and pred is "p"; a right predicate
        // stores the pair (exp, "p"+exp) and is charged two strings.
        exp = un.fresh_variant(un.remove_pred(qx), ++vars_count);
        
        pred = un.get_pred(qx);
        if (check_right_predicate(pred)){
            atom =pred + exp;
            
            if (init.onDisk){
                this.rw.Write_Tuples_Pairs2Relation(pred, exp, atom, ++time_access);
            }
            else{
                (this.V[k]).setPairs(exp, atom);
                this.rw.Memory_Write(init.INP, 2);
            }
            for (int i = 0; i< this.E.count; i++)
                if(exist_edge(k, i))
                    (this.V[k]).setUnprocessed(i, exp, atom);
        }
        else{
            if (init.onDisk){
                this.rw.Write_Tuples2Relation(un.get_pred(qx), init.INP, exp, ++time_access);
            }
            else{
                (this.V[k]).setTuples(exp);
                this.rw.Memory_Write(init.INP, 1);
            }
            for (int i = 0; i< this.E.count; i++)
                if(exist_edge(k, i))
                    (this.V[k]).setUnprocessed(i, exp, init.EMPTY);
        }
        
        if (init.ctrlStrategy.equals("DFS")) DFS(qx);
        else
        if (init.ctrlStrategy.equals("IDFS")) IDFS(qx);
        else{
            // An unknown strategy returns before output, so no answers or statistics are printed.
            System.out.println("Invalid control strategy!");
            return;           
        }        
        output(qx);
        this.rw.Display();
    }

    
}
