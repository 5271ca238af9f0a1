/*
 * Evaluates a Datalog query in the QSQR style its output names, with terms bounded by depth
 * init.term_depth, over a program read by ReadFile. Algorithm2 repeats rounds until one adds no
 * answer: each round clears the recorded goals (input) but keeps the answers, then s_process_goal
 * filters the goal atoms and applies each matching clause through s_process_goal_using_clause. That
 * method resolves subqueries through the body atoms in order, recursing into s_process_goal for
 * derived atoms, and merges the resulting atoms into answer. With init.onDisk, input, answer and
 * subquery relations live in database tables cached by rw, each access stamped by a rising
 * time_access; otherwise the lists are used directly and rw is told of reads and writes.
 */
package qsqr;

import java.util.ArrayList;

import share.DataBases;
import share.ReadWrite;
import share.SUBQUERY;
import share.Unification;
import share.init;

public class AlgorithmMemory {
    /**
     * head and body are parallel: head.get(j) and body.get(j) form clause j, and a body is one
     * string of atoms that un.split_atom separates.
     */
    private ArrayList<String> head, body;
    /**
     * Positions in idb_pred index the per-predicate arrays input and answer; a predicate in
     * edb_pred is read as a stored relation instead of being solved by clauses.
     */
    private ArrayList<String> idb_pred, edb_pred;
    /**
     * input[i] holds the argument strings (predicate stripped) of goals already posed for idb_pred
     * i in the current round, and answer[i] its answer tuples across all rounds; both are used
     * only when init.onDisk is false and are allocated by init_ans_vars.
     */
    private ArrayList<String>[] input, answer;
    /**
     * no_term collects predicates that received a goal equal to init.NO_TERM; once such a
     * predicate gains an answer it joins ignore_preds, and s_process_goal then no longer expands
     * its clauses.
     */
    private ArrayList<String> no_term, ignore_preds;
    private ArrayList<String> r_edb, r_ans; //relations already counted as read for the current clause
    /**
     * stop ends the loop in Algorithm2 when it is still true after a round; it is set at the start
     * of each round and cleared only when answers are added. yesno is set when
     * un.check_yesno accepts the query.
     */
    private boolean stop, yesno;
    private boolean isFunctionSymbols;
    
    /**
     * fresh_count only grows, giving every renaming a new suffix; time_access is pre-incremented
     * on each rw access so every access carries a larger stamp than the one before.
     */
    private int num_pred, fresh_count, time_access;
    /**
     * depth counts clause applications in the current round and names each one's on-disk subquery
     * relation; n_ans is the running total of answers added in memory mode.
     */
    private int depth = 0, n_ans = 0;
    private int iN =0;
    private String query;
    
    Unification un = new Unification();
    DataBases db;
    ReadWrite rw;
    SUBQUERY temp = new SUBQUERY();
    
    /**
     * Reads the program, sizes the per-predicate arrays by the number of derived predicates and
     * opens the database and rw from the init settings, so those settings must be filled in before
     * construction.
     */
    public AlgorithmMemory(){
            
        no_term = new ArrayList<String>();
        ignore_preds = new ArrayList<String>();
        fresh_count = 0; 
        time_access = 0;
        num_pred = 0;
        
        ReadFile f = new ReadFile();
        f.read_int_file();
        head = f.getHead();
        body = f.getBody();
        idb_pred = f.get_idb_pred();
        edb_pred = f.get_edb_pred(); 
        
        num_pred = idb_pred.size();
        
        db = new DataBases(init.dbName, init.usName, init.psWord);
        rw = new ReadWrite(init.total_bytes);
        
        // There are a number of relations which depends on number of derived predicates. 
        // Such variables ex. input, answer can not directly declared as a dynamic array/vector, 
        // we have to create them as a dynamic size array of arrays. 
        input = new ArrayList[num_pred];
        answer = new ArrayList[num_pred];

        r_edb = new ArrayList<String>();
        r_ans = new ArrayList<String>();
                
        yesno = false;
        stop = false;
        
        // Together with init.isRangeRestricted this decides whether subsumption checks use
        // instance tests on renamed copies or plain string equality.
        isFunctionSymbols = f.get_isFunSymbol();
    }
         
    /**
     * Prepares empty storage before the first round: on disk it drops and recreates the ans_, inp_
     * and sup_ tables of every derived predicate, each column holding one tuple string; in memory
     * it creates the lists, which clear_input_vars and s_process_goal need to be non-null.
     */
    private void init_ans_vars(){
        String fName, sql;
        //init ans
        if (init.onDisk){
            for (int i=0; i<num_pred; i++) {
                fName = idb_pred.get(i); 
                sql = "DROP TABLE IF EXISTS " + init.TMP_+"ans_"+fName;
                db.RunQuery(sql);
                sql = "CREATE TABLE " + init.TMP_+"ans_"+fName +  " (X varchar(1500));";
                db.RunQuery(sql);            

                                   
                sql = "DROP TABLE IF EXISTS " + init.TMP_ + "inp_"+ fName;
                db.RunQuery(sql);
                sql = "CREATE TABLE " + init.TMP_+"inp_"+fName + " (X varchar(1500));";
                db.RunQuery(sql);
             
                sql = "DROP TABLE IF EXISTS " + init.TMP_ + "sup_"+ fName;
                db.RunQuery(sql);
                sql = "CREATE TABLE " + init.TMP_+"sup_"+fName + " (X varchar(1500), Y varchar(1500));";        
                db.RunQuery(sql);
                
                sql = "DROP TABLE IF EXISTS " + init.TMP_+"sup_"+ fName;
                db.RunQuery(sql);
                sql = "CREATE TABLE " + init.TMP_+"sup_"+fName + " (X varchar(1500), Y varchar(1500));";        
                db.RunQuery(sql);
            }       
        } else{
            for (int i=0; i<num_pred; i++) {
                answer[i] = new ArrayList<String> ();
                input[i] = new ArrayList<String> ();
            }
        }
    }
    
    /**
     * Starts a new round by forgetting every recorded goal, so goals are solved again against the
     * answers gathered so far, while answers are kept. On disk a relation cached in rw is emptied
     * there, otherwise its table is emptied, and subquery relations are removed from rw.
     */
    private void clear_input_vars(){
        int idx; 
        String fName;
        //init input
        
        if (init.onDisk){
            for (int i=0; i<num_pred; i++) {
                fName = idb_pred.get(i);     
                idx = rw.checkExistInMemory(fName, init.INP);
                
                if (idx >= 0) //if the relation is loaded, empty the relation from the data structure
                    rw.Empty_Tuple(idx);
                else 
                    db.EmptyTable(fName, init.INP);
            }    
            rw.remove_sup_relations();
        }else{
            for (int i=0; i<num_pred; i++) {
                input[i].clear();   
            }    
            
            // In memory, rw is reset and then given n_ans, the number of answers added so far.
            rw.Memory_SetEmptyKeptTuples();
            rw.Memory_SetKeptTuples(n_ans);
        }
                    
    }
    
    /**
     * Returns the head's variables followed by those of the body the head lacks, joined with ';'
     * and without duplicates; e.g. h = a(X,Y) and b = p(Y,Z) give "X;Y;Z", and atoms without
     * variables give an empty string.
     */
    private String get_vars(String h, String b){
        ArrayList<String> Xh = un.get_variables(h);
        ArrayList<String> Xb = un.get_variables(b);
        
        String b0;
        for (int i=0; i<Xb.size(); i++){
            b0 = Xb.get(i);
            if (!Xh.contains(b0))
                Xh.add(b0);
        }
        
        String X = "";
        for (int i=0; i<Xh.size(); i++){
            X+=Xh.get(i)+";";
        }
        
        // Drops the trailing ';' left by the loop.
        if (X.length()>0)
            X = X.substring(0, X.length()-1);
        
        return X;
    }
    
    /**
     * Prints every stored answer that unifies with the query, instantiated by the unifier,
     * followed by the count of such tuples.
     */
    private void output(String qx){
        System.out.println();
        System.out.println("===============================");        
        System.out.println("The results of the QSQR method.");
        System.out.println(" - the query         : "+query+"?");
        System.out.println(" - the tested folder : "+init.folder);
        if (init.onDisk)
            System.out.println(" - No. of kept tuples: "+init.total_bytes);
        System.out.println("============ Results ==========");
          
        
        String p, mgu, atom;
        
        int num_tuple = 0;
        if (init.onDisk){
            p = un.get_pred (qx);            
            // Answers still cached in rw are used first; null means the relation is not loaded, so
            // it is read from its ans_ table.
            ArrayList<String> out = rw.getOutput(p);
            if (out == null){
                String fName = init.TMP_ + init.ANS+"_" + p;
                String sql = "SELECT * FROM " + fName;
                out = db.GetData(sql);
            }
            
            for (int i=0; i<out.size(); i++){
                // Stored tuples lack the predicate name, so it is prepended before unifying with
                // the query.
                atom = p+out.get(i);              
                mgu = un.Unify(atom, qx);
                if (!mgu.equals(init.FAIL)){
                    System.out.println(un.AtomSubs(atom, mgu));  
                    num_tuple++;
                }
            }
        } else
        for (int i=0; i < answer.length; i++ ){             
            p = idb_pred.get(i);
            for (int j=0; j<answer[i].size(); j++){
                atom = p + answer[i].get(j);
                mgu = un.Unify(atom, qx);
                if (!mgu.equals(init.FAIL)){
                    System.out.println(un.AtomSubs(atom, mgu));   
                    num_tuple++;
                }
            }                
        } 
        System.out.println();
        // Zero and one both use the singular wording.
        if (num_tuple <= 1)
            System.out.println("FOUND " + num_tuple + " TUPLE.");
        else
            System.out.println("FOUND " + num_tuple + " TUPLES.");        
        System.out.println();
    }
    //==========================================================================
    public void Algorithm2 (String qx){
        query = qx;
        yesno  = un.check_yesno(qx);        
        ArrayList<String> AL = new ArrayList<String>();  
        AL.add(qx);        
        init_ans_vars();
        do{ 
            stop = true;
            clear_input_vars();
            depth = 0;    //check the depth of nested procedure calls
            s_process_goal(AL);
        } while (!stop); //if there is not new superset,out because there is noting to do for loop through

        output(qx);        
        rw.Display();
    }
    
    //==========================================================================
    private String get_pred(ArrayList<String> al){
        if (!al.isEmpty())
            return un.get_pred(al.get(0));
        return init.EMPTY;
    }
    
    /**
     * Returns -1 for a predicate not in idb_pred.
     */
    private int get_index(String pred){
        return idb_pred.indexOf(pred);
    }
    //--------------------------------------------------------------------------
    private void s_process_goal(ArrayList<String> J){
        String pred = get_pred(J); 
        ArrayList<String> inp = new ArrayList<String> ();
        int id, i, idx = get_index(pred);
        
        if (init.onDisk) {
            id = rw.checkExistInMemory(pred, init.INP);
            
            if (id < 0)//if it was not loaded
                id = rw.Load_Tuples_Relation(pred, init.INP);            
            inp = rw.getTuples(id, ++time_access);
        } else {
            inp = input[idx];   
            rw.Memory_Read(init.INP);
        }
       
        // Recorded inputs carry no predicate name, so pred is given as their prefix, while the
        // goals in J, which already include it, are given init.EMPTY.
        J = eliminate_subsumed_tuples(J, inp, init.EMPTY, pred);
        
        if (J.isEmpty())
            return;
        
        if (init.onDisk) {
            String val;
            //the task is to check which tuples have been kept in disk? 
            for (i = 0; i< J.size(); i++){
                val = un.remove_pred(J.get(i));                
                if (!inp.contains(val)) {//if a tuple is not found in input, so add it to the disk
                    rw.Write_Tuples2Relation(pred, init.INP, val, ++time_access);
                    if (val.trim().equals(init.NO_TERM)) {
                        if (! no_term.contains(pred))
                            no_term.add(pred);
                    }
                }
            }         
        } else{
            boolean w_inp = false;
            int count_tuple = 0;
            // Each new argument string is appended and counted, so rw is told of one write
            // covering count_tuple tuples.
            for (i = 0; i< J.size(); i++){
                String val = un.remove_pred(J.get(i));                
                //need to check if a tuple is not in input and (input[idx]) in current query then: added it to a disk
                if (!inp.contains(val) && !input[idx].contains(val)) {
                    input[idx].add(val);
                    count_tuple++;
                    w_inp = true;
                    if (val.trim().equals(init.NO_TERM)) {
                        if (! no_term.contains(pred))
                            no_term.add(pred);
                    }
                }
            }
            
            if (w_inp) {
                rw.Memory_Write(init.INP, count_tuple);
            }
        }

        //INPUT QSQR
        String pred1;
        // Each matching clause is renamed with a new fresh_count so its variables cannot clash
        // with those of the goals.
        for (int j=0; j< head.size(); j++){
            // The read markers are reset per clause, so a relation read by one clause is counted
            // again by the next.
            r_edb.clear();
            r_ans.clear();

            pred1 = un.get_pred(head.get(j));
            //if input==the head predicate not ignore_preds ==> start
            if ( pred1.equals(pred) && !ignore_preds.contains(pred1)) {                             
                String h = head.get(j);                
                String b = body.get(j);
                
                //d0_K[0], a(c,Y) || a(f(X),Y):-p(Z,Y),a(Z,X) ==> the head will be a(Z, Y) || a(Z, X):-p(Z,Y), a(Z,X)
                fresh_count++;     
                h = un.fresh_variant(h, fresh_count);
                b = un.fresh_variant_atoms(b, fresh_count);
                s_process_goal_using_clause (J, h, b); 
            }
        }     
    }
    
    //--------------------------------------------------------------------------
    public void s_process_goal_using_clause (ArrayList<String> J, String h, String b){
        // Y lists every clause variable; compositions keep the bindings of these plus the goal's
        // own variables.
        String Y = get_vars(h, b);
        
        int i, i1;
        String p = get_pred(J);
        SUBQUERY K = new SUBQUERY(); 
        
        int id0;        
        int id, id2, idx, idx1;

        depth++;
        
        // Each clause application in a round gets its own depth, so predicate plus depth names a
        // distinct on-disk subquery relation, e.g. a_3 for predicate a at depth 3.
        String p_ondisk = p.trim() + "_" + Integer.toString(depth).trim();

        if (init.onDisk) {
            //create the empty table to store the relation has AtomSubs(A1, mgu), A1 is head in a and mgu is mgu(b_0, a1)
            resolve_using_head_atom_disk(J, h, p_ondisk);
            
            //a SUP_i_K[0] ={<p, d_K[1]>  = mgu(a(Z,X),h(Z,Y))={Z/a, Y/Y, X/a'}}
            id0 = rw.checkExistInMemory(p_ondisk, init.SUP);
            
            if (id0 < 0) //if it was not loaded
                id0 = rw.Load_Subquery_Relation(p_ondisk);
            K = rw.getSubquery(id0, ++time_access);
        } else{           
            //a SUP_i_K[0] ={<p, d_K[1]>  = mgu(a(Z,X),h(Z,Y))={Z/a, Y/Y, X/a'}}
            K = resolve_using_head_atom(J, h);
            rw.Memory_Write(init.SUP, K.count);
        }     
        
        ArrayList<String> AL2;
        
        //Body_n
        i = 0;
        //should be call one body to multi times in the body {a(Z,X), p(Z,Y)...}
        ArrayList<String> AL_Bi = un.split_atom(b); //return an ArrayList contain 2 elements including a(z, x) and p(z, y)

        int n = AL_Bi.size();
        
        // Once K is empty no substitution can pass the remaining atoms, so the rest of the body is
        // skipped and no answer is produced.
        while (i < n && !K.is_empty()){
            String Bi = AL_Bi.get(i); //a(Z,X)  
            String pi = un.get_pred(Bi);   
            
            if (edb_pred.contains(pi)){
                idx = rw.checkExistInMemory(pi, init.EDB);

                //if the relation doesn't exist, load the relation into the memory
                if (idx<0) {
                   idx = rw.Load_Tuples_Relation(pi, init.EDB); //until here, edb is loaded into a data structure, so need r_edb for counting /n later on
                   r_edb.add(pi);
                }
                
                ArrayList I = rw.getTuples(idx, ++time_access);
                
                // Count read only one time in a number of subsequent queries calls from the edb relation                
                if (!init.onDisk && ! r_edb.contains(pi)) {
                    rw.Memory_Read(init.EDB);
                    r_edb.add(pi);//add to the read variable for counting /n
                }

                if (init.onDisk) {
                    id2 = rw.checkExistInMemory(p_ondisk, init.SUP);
                    if (id2 < 0) //if it was not loaded
                        id2 = rw.Load_Subquery_Relation(p_ondisk);

                    K = rw.getSubquery(id2, ++time_access);

                    // On disk the join result replaces the stored subquery relation instead of
                    // being returned.
                    resolve_using_body_atom_disk(K, Bi, I, Y, init.EMPTY, p_ondisk);
                } else {
                    // Stored tuples are passed with init.EMPTY as prefix, and the joined
                    // subqueries replace K.
                    K = resolve_using_body_atom(K, Bi, I, Y, init.EMPTY);

                    //count I
                    rw.Memory_Write(init.SUP, K.count);
                }
            } else{ // In the case of a derived predicate ...
                int i2;
                if (init.onDisk) {
                    id2 = rw.checkExistInMemory(p_ondisk, init.SUP);
                    if (id2 < 0) //if it was not loaded
                        id2 = rw.Load_Subquery_Relation(p_ondisk);

                    K = rw.getSubquery(id2, ++time_access);
                } else{
                    if (K.count>0) {
                        //count K
                        rw.Memory_Read(init.SUP);
                    }
                }
                
                String d2, as2;
                
                //DERIVE PREDICATE QSQR
                AL2 = new ArrayList<String>();
                // Each substitution instantiates the body atom into a subgoal; subgoals deeper than
                // init.term_depth are dropped, bounding the terms that function symbols can build.
                for (i2 = 0; i2 < K.count; i2++) {
                    d2 = K.getSub(i2);
                    //a1= AtomSubs(Bi,d__K[I])= AtomSubs(Bi,[Z/a,...])=a(Z, Y)
                    as2 = un.AtomSubs(Bi, d2);

                    if (un.term_depth(un.remove_pred(as2)) <= init.term_depth) 
                        AL2.add(as2); //e.g. q1(Z, X)
                }
                
                // The recursive call may add answers for pi, which are read right after it; with
                // every subgoal too deep there is nothing to call.
                if (!AL2.isEmpty()) s_process_goal(AL2);                        
                
                idx = get_index(pi);
                
                ArrayList<String> ans;
                if (init.onDisk) {
                    id = rw.checkExistInMemory(pi, init.ANS);
                    if (id < 0) //if it was not loaded
                        id = rw.Load_Tuples_Relation(pi, init.ANS);                    
                    ans = rw.getTuples(id, ++time_access);                    
                } else {
                    ans = answer[idx];
                    rw.Memory_Read(init.ANS);
                }
                    
                if (init.onDisk) {
                    // The subquery relation is fetched again after the recursion, loading it from
                    // its table if rw no longer holds it.
                    id2 = rw.checkExistInMemory(p_ondisk, init.SUP);
                    if (id2 < 0) //if it was not loaded
                        id2 = rw.Load_Subquery_Relation(p_ondisk);

                    K = rw.getSubquery(id2, ++time_access);
                    
                    resolve_using_body_atom_disk(K, Bi, ans, Y, pi, p_ondisk);
                }else {
                    // Answers are stored without predicate, so pi is passed as their prefix.
                    K = resolve_using_body_atom (K, Bi, ans, Y, pi);
                    rw.Memory_Write(init.SUP, K.count);
                }
            }
            
            i++;
        }
                
        //the purpose here is to getTuples with suggestion mgu(a_n, h) then all variable has substituted 
        //for the purpose to add this tuple to answer
        ArrayList<String> AS = new ArrayList<String>();    
        
        if (init.onDisk) {
            id0 = rw.checkExistInMemory(p_ondisk, init.SUP);
            if (id0 < 0) //if it was not loaded
                id0 = rw.Load_Subquery_Relation(p_ondisk);

            K = rw.getSubquery(id0, ++time_access);         
            
        } else{
            if (K.count > 0) {
                rw.Memory_Read(init.SUP);
            }
        }          
        
        String t1, d1, atomSub;
        //if exist K, looking for the final a belong to K contain. (looking for a_n mgu(a_n, h)). this means a belong to answer for the final K (atom answer) 
        for (i = 0; i < K.count; i++){
            t1 = K.getTuple(i);
            d1 = K.getSub(i);
            atomSub = un.remove_pred(un.AtomSubs (t1, d1));
            AS.add(atomSub); //move <p, d> to <AS> to calculate ans_p_K : ans right here
        }         
                
        if (init.onDisk) {
            id = rw.checkExistInMemory(p, init.ANS);
            if (id < 0) //if it was not loaded
                id = rw.Load_Tuples_Relation(p, init.ANS);
            
            ArrayList<String> ans = rw.getTuples(id, ++time_access);            
                
            
            // Only merged tuples absent from the stored list are written, and each one that is no
            // instance of a stored answer clears stop.
            ArrayList<String> mer = merge(ans, AS);            
            String tmp_ans;
            for (i1=0; i1 < mer.size(); i1++){
                tmp_ans = un.remove_pred(mer.get(i1));        
                
                if (!ans.contains(tmp_ans)){                         
                    // A renamed variant of a stored answer is written too, but is nothing new.
                    ArrayList<String> t = new ArrayList<String>();
                    t.add(tmp_ans);
                    if (!eliminate_subsumed_tuples(t, ans).isEmpty()) stop = false;
                    rw.Write_Tuples2Relation(p, init.ANS, tmp_ans, ++time_access);
                        
                    // A predicate that got a NO_TERM goal stops being expanded once it has an
                    // answer.
                    if (no_term.contains (p))
                        add_ignore_predicates(p);
                    
                    // For a yes/no query with init.oneAnswer, the first new answer matching the
                    // query prints the result and ends the program, so main's own timing line and
                    // table cleanup do not run.
                    if (yesno && init.oneAnswer) {
                        String mgu = un.Unify(p+tmp_ans, query);
                        if (!mgu.equals(init.FAIL)) {
                            output(query);                            
                            rw.Display();
                            System.out.println("-->Elapsed time in milliseconds: " + init.sw.getElapsedTime());
                            System.exit(0);
                        }
                    }
                }
            }
        } else{
            int num;
            idx1 = get_index(p);           
            // rd is the size before merging, so the difference afterwards is the net number of
            // tuples added; e.g. 5 before and 7 after records 2 writes and adds 2 to n_ans.
            int rd = answer[idx1].size();
            ArrayList<String> old = answer[idx1];
            //if ans is not read yet
            if (!r_ans.contains(p)) {
                rw.Memory_Read(init.ANS);
                r_ans.add(p); //add to the read variable for counting /n
            }
            
            // With equality checks, stored ["(a)","(b)"] and new ["(b)","(c)"] give ["(a)"] from
            // the stored side plus ["(b)","(c)"] from the new side.
            answer[idx1] = merge (answer[idx1], AS); 

                
            if (no_term.contains (p) && answer[idx1].size() > 0)
                add_ignore_predicates(p);
            
            if (yesno && init.oneAnswer) {
                String mgu;
                // Every stored answer is tested, not only the new ones.
                for (int ii=0; ii<answer[idx1].size(); ii++) {
                    mgu = un.Unify(p+answer[idx1].get(ii), query);
                    if (!mgu.equals(init.FAIL)) {
                        output(query);
                        rw.Display();
                        System.out.println("-->Elapsed time in milliseconds: " + init.sw.getElapsedTime());
                        System.exit(0);
                    }
                }
            }
                
            num = answer[idx1].size()-rd;
            if (num > 0){
                rw.Memory_Write(init.ANS, num);
                stop = false;
                
                n_ans += num;
            }            
            // A more general answer that replaced its instances is new too, though the size
            // did not grow; a renamed variant of a stored answer is not.
            if (!eliminate_subsumed_tuples(answer[idx1], old).isEmpty()) stop = false;
        }
    }
    //==========================================================================
    private void add_ignore_predicates(String pred){
        if (!ignore_preds.contains(pred))
            ignore_preds.add(pred);
    }
    //==========================================================================
    private ArrayList<String> eliminate_subsumed_tuples(ArrayList<String> J, ArrayList<String> J1, String pred_J, String pred_J1){
        int i, j, num; 
        String A, st2, A1, t2;
        boolean include;
        
        ArrayList<String> J2 = new ArrayList<String>();
        
        for (i = 0; i< J.size(); i++){
            A = pred_J+ J.get(i);//add predicatename to its value
            include = true;
            
            for (j = 0; j < J1.size(); j++){                
                A1 = pred_J1 + J1.get(j);
                fresh_count++;    
                
                A1 = un.fresh_variant(A1, fresh_count);
                if (un.instance(A, A1)){ //A is a instance of A1 ==> A is a duplicate
                    include = false;
                    break;
                }
            }
            //must be check inter predicate, orther method is only check the same predicate
            for (j=0; j<J2.size(); j++){
                //for checking intra predicate
                A1 = J2.get(j);
                fresh_count++;
                
                A1 = un.fresh_variant(A1, fresh_count);
                
                if (un.instance(A, A1)){
                    include = false; //A is not added to the input, because if A similar any one in the input.
                    break;
                }

            }

            //if includ means checking over all relation but no instantce together
            if (include) {
                // A new atom also evicts kept atoms that are instances of it; num and j step back
                // after each removal so no element is skipped, e.g. kept [p(a)] and new p(X) leave
                // [p(X)].
                num = J2.size();   
                st2 = un.fresh_variant(A, ++fresh_count);
                
                //drop the kept tuples that are instances of A
                for (j=0; j<num; j++){
                    t2 = J2.get(j);
                    if (un.instance(t2, st2)){                
                        J2.remove(t2);
                        num--;                
                        j--;
                    }
                }      
                
                J2.add(A); //add to J2 if it is not duplicate
            }            
        }
        
        return J2;
    }
    //==========================================================================
    private ArrayList eliminate_subsumed_tuples(ArrayList AL, ArrayList AL1){
        int i, j , num; 
        String st, st1, st2, t2;
        boolean include;
        
        ArrayList AL2 = new ArrayList();
        
        for (i = 0; i< AL.size(); i++){ 
            st = AL.get(i).toString();
            include = true;
            
            if (!init.isRangeRestricted || isFunctionSymbols)
                for (j = 0; j< AL1.size(); j++){
                    st1 = AL1.get(j).toString();
                    fresh_count ++;   
                
                    st1= un.fresh_variant (st1, fresh_count);        
            
                    if (un.instance(st, st1)){
                        include = false; //A is not added to the input, because if A similar any one in the input. 
                        break;
                    }
                }
            else
                if (AL1.contains(st))
                    include = false;
            //must be check inter predicate, orther method is only check the same predicate
                for (j=0; j<AL2.size(); j++){
                    //for checking intra predicate
                    if (!init.isRangeRestricted || isFunctionSymbols) {
                        st2=AL2.get(j).toString();
                        fresh_count++;
                        st2 = un.fresh_variant (st2, fresh_count);
                    
                        if (un.instance(st, st2)){
                            include = false; //A is not added to the input, because if A similar any one in the input.
                            break;
                        }
                    } else
                        if (AL2.contains(st))
                            include = false;
                }
                

            //if includ means checking over all relation but no instantce together
            if (include) {
                if (!init.isRangeRestricted || isFunctionSymbols){      
                    num = AL2.size();   
                    st2 = un.fresh_variant (st, ++fresh_count);
                    
                    //drop the kept tuples that are instances of st
                    for (j=0; j<num; j++){
                        t2 = AL2.get(j).toString();
                        if (un.instance(t2, st2)){          
                            AL2.remove (t2);
                            num--;
                            j--;
                        }
                    }                            
                }
                
                AL2.add(st); //add to AL2 if it is not duplicate
            }             
        }
        
        return AL2;
    }
    //==========================================================================
    private ArrayList merge(ArrayList J, ArrayList J1){
        ArrayList J2 = eliminate_subsumed_tuples(J, J1);
        ArrayList J3 = eliminate_subsumed_tuples(J1, J2);
        J2.addAll (J3);
        return J2;
    }

    //==========================================================================
    public void resolve_using_head_atom_disk (ArrayList<String> J, String A1, String p){            
        String A, mgu;
        
        int id1 = rw.checkExistInMemory(p, init.SUP);
        if (id1 < 0) //if it was not loaded
            id1 = rw.Load_Subquery_Relation(p);
        
        rw.Empty_Subquery(id1);
        
        //store the tuple into the database            
        for (int i = 0; i < J.size(); i++) {
            A = J.get(i);            
            mgu = un.Unify (A, A1); //\sigma(A, a')

            if (!mgu.equals(init.FAIL) && un.term_depth_mgu(mgu) <= init.term_depth) //prevent infinte loop
                rw.Write_Subquery2Relation(p, A, mgu, ++time_access);
        }
    }
    //--------------------------------------------------------------------------
    public SUBQUERY resolve_using_head_atom (ArrayList<String> J, String A1){
        String A, mgu;
        SUBQUERY K = new SUBQUERY();
                       
        for (int i=0; i<J.size(); i++){            
            A = J.get(i);            
            mgu = un.Unify (A, A1);                  

            if (!mgu.equals(init.FAIL) && un.term_depth_mgu(mgu) <= init.term_depth) //prevent infinte loop
                if (!K.checkExist (A, mgu))                       
                    K.add(A, mgu);
        }  
                       
        return K;
    }

    
    //==========================================================================
    public SUBQUERY resolve_using_body_atom (SUBQUERY K, String Bi, ArrayList<String> R, String Y, String pred){
        SUBQUERY K1 = new SUBQUERY();
        String t, Bi1, d, X, mgu, atomSub;  
        ArrayList<String> vart;
        int iv, i, j;
        
        fresh_count++;      
        for (i=0; i<K.count; i++){            
            t = K.getTuple(i);
            d = K.getSub(i);
            
            vart = un.get_variables(t);    
            
            // X extends the clause variables Y with the goal atom's variables so the composition
            // keeps the bindings needed to instantiate t later.
            X = Y;
            for (iv=0; iv<vart.size(); iv++){
                String s_iv = vart.get(iv);
                if (!un.Occurs(s_iv, X))
                    X += ";" + s_iv;
            }
            
            atomSub = un.AtomSubs(Bi, d);
            
            // Passing arguments
            for (j=0; j< R.size(); j++){  
                Bi1= pred + R.get(j);
                // Tuples deeper than init.term_depth are skipped before unifying.
                if (un.term_depth(un.remove_pred(Bi1)) <= init.term_depth) { //prevent infinte loop
                    Bi1 = un.fresh_variant(Bi1, fresh_count);                    
                    mgu = un.Unify(atomSub, Bi1);                            

                    if (!mgu.equals(init.FAIL)){                                               
                        String comp=un.Composition (d, mgu, X);
                            
                        if (un.term_depth_mgu(comp) <= init.term_depth) //prevent infinte loop
                            if (!K1.checkExist (t, comp)) {
                                K1.add (t, comp);
                            }
                    }
                }
            }            
        }           
              
        return K1;
    }
    //--------------------------------------------------------------------------
    public void resolve_using_body_atom_disk (SUBQUERY K, String Bi, ArrayList<String> R, String Y, String pred, String p){
        SUBQUERY K1 = new SUBQUERY();
        String t, Bi1, d, X, mgu, atomSub;  
        ArrayList<String> vart;
        int iv, i, j;
        
        fresh_count++;      
        for (i=0; i<K.count; i++){            
            t = K.getTuple(i);
            d = K.getSub(i);
            
            vart = un.get_variables(t);    
            
            X = Y;
            for (iv=0; iv<vart.size(); iv++){
                String s_iv = vart.get(iv);
                if (!un.Occurs(s_iv, X))
                    X += ";" + s_iv;
            }
            
            atomSub = un.AtomSubs(Bi, d);
            
            // Passing arguments
            for (j=0; j< R.size(); j++){  
                Bi1= pred + R.get(j);
                if (un.term_depth(un.remove_pred(Bi1)) <= init.term_depth) { //prevent infinte loop
                    Bi1 = un.fresh_variant(Bi1, fresh_count);                    
                    mgu = un.Unify(atomSub, Bi1);                            

                    if (!mgu.equals(init.FAIL)){                                               
                        String comp=un.Composition (d, mgu, X);
                            
                        if (un.term_depth_mgu(comp) <= init.term_depth) //prevent infinte loop
                            if (!K1.checkExist (t, comp)) {
                                K1.add (t, comp);
                            }
                    }
                }
            }            
        }   
        
        //store the subquery relation
        int id1 = rw.checkExistInMemory(p, init.SUP);

        if (id1 < 0) //if it was not loaded
            id1 = rw.Load_Subquery_Relation(p);

        rw.Empty_Subquery(id1);

        for (i=0; i<K1.count; i++){
            rw.Write_Subquery2Relation(p, K1.getTuple(i), K1.getSub(i), ++time_access);
        }
    }
}
