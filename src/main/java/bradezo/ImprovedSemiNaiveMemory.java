/*
 * Evaluates a query by rewriting the rules with the supplementary magic-sets transformation and
 * then running a semi-naive fixpoint over the strongly connected components of the rewritten
 * predicates, taken in topological order, while reporting simulated reads and writes to a
 * ReadWrite memory block. Algorithm seeds Current from the query's seed rule and from the
 * body-less facts in mst.getNobody(). For each component it repeats a round: Delta moves into
 * Current, each rule whose head lies in the component is fired through the recursive evalRules
 * join, and Current is filtered against known tuples to form the next Delta. In memory mode S
 * keeps all accepted tuples; in on-disk mode the ReadWrite block and the database tables keep
 * them. The fields time_access, r_ans, r_edb, r_sup and r_inp are shared by Algorithm, evalRules
 * and Get_Intensional_Data to timestamp block accesses and to limit how often a simulated read is
 * recorded.
 */
package bradezo;

import java.util.ArrayList;

import share.DataBases;
import share.MutualRecursion;
import share.ReadWrite;
import share.Unification;
import share.init;

/**
 *
 * Runs program using the Improved Semi-Naive algorithm and Memory Management Simulator
 */

public class ImprovedSemiNaiveMemory
{
    /**
     * True for a yes/no query as judged by un.check_yesno; together with init.oneAnswer it allows
     * stopping at the first derived answer that unifies with the query atom.
     */
    private boolean yesno;
    /**
     * Indexes into rules of the rules that are fired in each round.
     */
    private ArrayList<Integer> yes_idb_predicate;
    /**
     * Only element 0 is read; it is used both as a rule index and as an index into Current.
     */
    private ArrayList<Integer> seed;
    /**
     * One list per intensional predicate, indexed like idb_pred; in memory mode it holds every
     * tuple accepted so far and is what output scans.
     */
    private ArrayList<String>[] S;
    /**
     * Tuples derived in the current round, indexed like idb_pred, before they are tested for
     * novelty and cleared.
     */
    private ArrayList<String>[] Current;
    private ArrayList<String> result;
    private ArrayList<String> idb_pred;
    private ArrayList<String> nobody;
    /**
     * Predicates for which a derived tuple equal to an entry of no_vars_value ends or narrows the
     * evaluation of the current component.
     */
    private ArrayList<String> no_term;
    private ArrayList<String> no_vars_value;

    private Unification un;
    private DataBases db;
    private MagicSetsTransformation mst;
    private ReadWrite rw;
    private MutualRecursion mr;
    /**
     * Components from the topological sort, each a list of predicate names; earlier entries are
     * evaluated first.
     */
    private ArrayList<String>[] order;
    /**
     * Incremented before every timed access handed to rw, so each access gets a larger stamp than
     * the one before.
     */
    private int time_access;
    private int vars_count = 11;
    /**
     * Set true at the start of each round; Get_Intensional_Data clears the pair after recording
     * one read of INP or SUP, so that kind is counted once per round.
     */
    private boolean r_inp;
    private boolean r_sup;
    /**
     * Names of EDB and answer predicates whose read has already been recorded; both lists are
     * cleared before each rule is fired.
     */
    private ArrayList<String> r_edb;
    private ArrayList<String> r_ans;
    private String query;

    // Constructor
    public ImprovedSemiNaiveMemory()
    {
        un = new Unification();

        db = new DataBases(init.dbName, init.usName, init.psWord);

        yes_idb_predicate = new ArrayList<Integer>();
        seed = new ArrayList<Integer>();

        // Sized by init.total_bytes, which MagicSet loads from the kept-tuples setting before
        // constructing this object.
        rw = new ReadWrite(init.total_bytes);  // initialize the memory block

        mst = new MagicSetsTransformation();
        r_sup = false; r_inp = false;
        r_edb = new ArrayList<String>();
        r_ans = new ArrayList<String>();

        no_term = new ArrayList<String>();
        no_vars_value = new ArrayList<String>();
        //== To simulate for the Magic Sets method
        init.isMagic = true;
    }

    /**
     * Initialize needed tables in the database.*/
    private void init_table(ArrayList idb_pred)
    {
        // For each intensional predicate, drops and recreates a one-column table named init.TMP_
        // plus an inp_, sup_ or ans_ prefix and the predicate name, so each run starts from empty
        // tables.
        for (int i = 0; i < idb_pred.size(); i++)
        {
            String fName = idb_pred.get(i).toString();

            String sql = init.EMPTY;
            if (isMagicPredicate(fName))
            {
                sql = "DROP TABLE IF EXISTS " + init.TMP_ + "inp_" + fName;
                db.RunQuery(sql);
                sql = "CREATE TABLE " + init.TMP_ + "inp_" + fName + " (X varchar(1500));";
                db.RunQuery(sql);
            }
            else
            {
                if (isSupmagicPredicate(fName))
                {
                    sql = "DROP TABLE IF EXISTS " + init.TMP_ + "sup_" + fName;
                    db.RunQuery(sql);
                    sql = "CREATE TABLE " + init.TMP_ + "sup_" + fName + " (X varchar(1500));";
                    db.RunQuery(sql);
                }
                else
                {
                    sql = "DROP TABLE IF EXISTS " + init.TMP_ + "ans_" + fName;
                    db.RunQuery(sql);
                    sql = "CREATE TABLE " + init.TMP_ + "ans_" + fName + " (X varchar(1500));";
                    db.RunQuery(sql);
                }
            }
        }
    }
    
    /**
     * Gets index of a predicate name
     * @param pred name
     */
    public int get_idb_index(String pred)
    {
        // Returns -1 for a name that is not an intensional predicate; callers use that to tell EDB
        // atoms apart. idb_pred is only set by Algorithm, so this must not be called before it.
        return idb_pred.indexOf(pred);
    }

    /**
     * The algorithm for the Magic Sets method
     */
    public void Algorithm()
    {
        // === The improvement: Use Supplementary Magic Sets =========
        Rules rules = mst.MS_Supplementary();
        // The transformed rules are built first and passed here before idb_pred and the other
        // lists are read from mst below.
        mst.getYes_No_idb_predicate(rules);
        idb_pred = mst.get_idb_pred();
        yesno = un.check_yesno(mst.getQuery()); // check yes_no query
        int num_pred = idb_pred.size();
        query = mst.getQuery();
        
        yes_idb_predicate = mst.getYes_idb_predicate();
        nobody = mst.getNobody();
        seed = mst.getSeed();

        no_term = mst.get_no_term();
        no_vars_value = mst.get_no_vars_value();

        // Tables are needed only in on-disk mode.
        if (init.onDisk) init_table(idb_pred);
        
        // All three arrays share idb_pred's indexing, so Current[get_idb_index(p)] is the list for
        // predicate p.
        S = new ArrayList[num_pred];
        ArrayList<String>[] Delta = new ArrayList[num_pred];
        Current = new ArrayList[num_pred];
        for (int i = 0; i < num_pred; i++)
        {
            S[i] = new ArrayList<String>();
            Delta[i] = new ArrayList<String>();
            Current[i] = new ArrayList<String>();
        }

        // === The seed rule is based on the query (top-down method) ========
        int id_seed = seed.get(0);
        // The seed rule's head is added only when it is a magic atom, giving the first binding
        // from the query.
        String hh = rules.getHead(id_seed);
        if (!Current[id_seed].contains(hh) && isMagicPredicate(hh))
            Current[id_seed].add(hh);
        // == fresh variant for rules having no recursion and terms -----
        // === Computing the subgoal for each rule, and so on for all rules ==============
        // === For all "pred_ensure" rules, which meet the condition of non-recursive and non-terms ======
        nobody = mst.getNobody();
        for (int i = 0; i < nobody.size(); i++)
        {
            // Each fact is split into its predicate name h0 and its argument text t0.
            String h0 = un.get_pred(nobody.get(i));
            String t0 = un.remove_pred(nobody.get(i));
            // === We should try with all rules ============
            ArrayList<String> ads = get_adorned_string(rules, h0);
            vars_count++;
            for (int j = 0; j < ads.size(); j++)
            {
                String ad = h0 + "_" + ads.get(j);
                int jdx = get_idb_index(ad);
                if (jdx >= 0)
                {
                    String val = ad + t0;
                    val = un.fresh_variant(val, jdx);
                    if (!Current[jdx].contains(val))
                        Current[jdx].add(val);
                }
            }
        }
        //======================================================================
        // === Build up a graph to order the evaluation ===
        mr = new MutualRecursion(idb_pred, rules.getHead(), rules.getBody());
        // Components come back in dependency order, so predicates a component reads from other
        // components are computed earlier.
        order = mr.Topological_Sort();

        // === Process all the SCC components =============================================
        for (int m = 0; m < order.length; m++)
        {
            // orderi is the same list object as order[m], so orderi.remove below also changes
            // order[m].
            ArrayList<String> orderi = order[m];            // the first one o_1, o_2,.., o_i
            // ===============================================
            boolean fixpoint = false;
            // The first round treats the predicates of this and all earlier components as new, so
            // every rule touching any of them may fire once; later rounds keep only predicates
            // that gained tuples.
            ArrayList<String> currNew = new ArrayList<String>();
            // === accept from list before. (o_1,... o_i)
            for (int mm = m; mm >= 0; mm--)
            {
                ArrayList<String> ord = order[mm];
                for (int ii = 0; ii < ord.size(); ii++)
                    currNew.add(ord.get(ii));
            }
            // ===============================================
            // === Process the intensional predicates in the current SCC component =========
            while (!fixpoint)
            {
                // ===== Accept all Delta in the previous iteration ==========
                for (int i = 0; i < Delta.length; i++)
                {
                    for (int j = 0; j < Delta[i].size(); j++)
                    {
                        String tt = Delta[i].get(j);
                        Current[i].add(tt);
                    }
                    Delta[i].clear();
                }

                // The fixpoint is assumed until some tuple turns out to be new.
                fixpoint = true;
                boolean process = false;
                r_sup = true; r_inp = true;
                // === Use each yes_noi in the rules to compute new intensional predicates =======
                for (int i = 0; i < yes_idb_predicate.size(); i++)
                {
                    // Cleared per rule, so answer and EDB reads are recorded again for each rule
                    // fired.
                    r_ans.clear(); r_edb.clear();
                    int n = yes_idb_predicate.get(i);
                    result = new ArrayList<String>();
                    String subs = "";
                    String h = rules.getHead(n);
                    String pred_h = un.get_pred(h);
                    // Only rules whose head predicate belongs to the current component are fired.
                    if (orderi.contains(pred_h))
                    {
                        process = true;
                        ArrayList b = un.split_atom(rules.getBody(n));
                        // A rule fires when it is directly recursive or when some body predicate
                        // is in currNew.
                        if (check_new_delta(b, currNew, pred_h, order[0]))
                        {
                            // A rule with an empty body yields its head as its only result.
                            if (!b.isEmpty())
                                evalRules(h, b, subs, 0);
                            else
                                result.add(h);
                            // for all intensional
                            // ==================================================
                            String pred = un.get_pred(h);
                            int idx = get_idb_index(pred);
                            // === Add result to Current ======
                            for (int j = 0; j < result.size(); j++)
                            {
                                String res = result.get(j);
                                if (!Current[idx].contains(res))
                                    Current[idx].add(res);
                            }
                        }   // end
                    }
                }   // end for (int i = 0; i < yes_idb_predicate.size(); i++)
                // currNew is rebuilt from the tuples written below, so the next round fires only
                // rules fed by changed predicates.
                currNew.clear();
                // When no rule of the component fired, fixpoint stays true and the while loop
                // ends.
                if (process)
                {
                    //====================================
                    if (init.onDisk)
                    {
                        // find all new tuples and append to Delta[] if necessary
                        for (int i = 0; i < Current.length; i++)
                        {
                            Delta[i].clear();
                            for (int j = 0; j < Current[i].size(); j++)
                            {
                                String st = Current[i].get(j);
                                String type = init.ANS;
                                if (isMagicPredicate(st))
                                    type = init.INP;
                                else
                                    if (isSupmagicPredicate(st))
                                        type = init.SUP;
                                String pred = un.get_pred(st);
                               // Each times access relation Pi in the old iteration =========
                                // Simulate reading Pi in the old iteration
                                int idx = rw.checkExistInMemory(pred, type);
                                if (idx < 0)
                                    idx     = rw.Load_Tuples_Relation(pred, type);
                                ArrayList<String> S1 = rw.getTuples(idx, ++time_access);
                                // check for Delta[i]
                                if (!S1.contains(st) && !Delta[i].contains(st) && un.term_depth(un.remove_pred(st)) <= init.term_depth)
                                {
                                    Delta[i].add(st);
                                    fixpoint = false;
                                    if (init.show_steps) System.out.print(st + "  ");
                                }
                            }   // end for
                            if (init.show_steps) System.out.println();
                            // Current is emptied so the next round starts collecting afresh.
                            Current[i].clear();
                        }   // for (int i = 0; i < Current.length; i++)

                    }   // if (init.onDisk)
                    else
                    {
                        // Same novelty test as the on-disk branch but against S[i]; the flags
                        // record which kinds of tuples were present so each kind's read can be
                        // recorded.
                        for (int i = 0; i < Current.length; i++)
                        {
                            boolean r_inp1 = false;
                            boolean r_sup1 = false;
                            boolean r_ans1 = false;
                            String p01 = init.EMPTY;
                            Delta[i].clear();
                            for (int j = 0; j < Current[i].size(); j++)
                            {
                                String st = Current[i].get(j);
                                if (isMagicPredicate(st))
                                    r_inp1 = true;
                                else
                                    if (isSupmagicPredicate(st))
                                        r_sup1 = true;
                                    else
                                    {
                                        p01 = un.get_pred(st);
                                        r_ans1 = true;
                                    }
                                if (!S[i].contains(st) && !Delta[i].contains(st) && un.term_depth(un.remove_pred(st)) <= init.term_depth)
                                {
                                    Delta[i].add(st);
                                    fixpoint = false;
                                    if (init.show_steps) System.out.print(st + "  ");
                                }
                            }   // end for
                            Current[i].clear();

                            if (init.show_steps) System.out.println("\n===========");
                        
                            // An answer read is recorded once per answer predicate while r_ans
                            // lacks it; p01 holds the last answer predicate seen in the list.
                            if (r_ans1 && !r_ans.contains(p01))
                            {
                                rw.Memory_Read(init.ANS);
                                r_ans.add(p01);
                            }
                            if (r_inp1) rw.Memory_Read(init.INP);
                            if (r_sup1) rw.Memory_Read(init.SUP);
                        }   // for (int i = 0; i < Current.length; i++)
                    }
                    if (init.onDisk)
                    {
                        // Each new tuple is written to its relation with a fresh timestamp and its
                        // predicate is marked as changed for the next round.
                        for (int i = 0; i < Delta.length; i++)
                        {
                            boolean br = false;
                            String pred = init.EMPTY;
                            String type = init.EMPTY;
                            for (int j = 0; j < Delta[i].size(); j++)
                            {
                                String value = Delta[i].get(j);

                                pred = un.get_pred(value);
                                // Each time write tuples to Pi ====================
                                // simulate with writing Pi in the old iteration
                                type = init.ANS;
                                if (isMagicPredicate(value))
                                    type = init.INP;
                                else
                                    if (isSupmagicPredicate(value))
                                        type = init.SUP;
                                rw.Write_Tuples2Relation(pred, type, value, ++time_access);
                                // ========================
                                if (!currNew.contains(pred)) currNew.add(pred);
                                // A no_term tuple equal to a known value ends a one-predicate
                                // component at once; in a larger component only that predicate is
                                // dropped, so its rules stop firing here.
                                if (no_term.contains(pred) && check_equal_values(value))
                                {
                                    if (orderi.size() < 2)
                                    {
                                        fixpoint = true; br = true; break;
                                    }
                                    else
                                        orderi.remove(pred);
                                }

                                // For a yes/no query with oneAnswer set, the first answer tuple
                                // unifying with the query atom prints the results and ends the
                                // process, so nothing after Algorithm in MagicSet runs.
                                if (type.equals(init.ANS) && yesno)
                                    if (init.oneAnswer && check_stop(value))
                                    {
                                        // == The forward stage finished whenever have P_ans(..) tuples ====
                                        // == All the 'bindings' on the intensional predicates have been generated ========
                                        output();
                                        rw.Display(); System.out.println("-->Elapsed time in milliseconds: " + init.sw.getElapsedTime());
                                        System.exit(0);
                                    }
                            }   // for (int j = 0; j < Delta[i].size(); j++)
                            if (br) break;
                        }   // for (int i = 0; i < Delta.length; i++)
                        // The on-disk round ends here and the memory-mode write loop below is
                        // skipped.
                        continue;
                    }

                    // Memory mode: each new tuple is merged into S[i] and a write of count_tuple
                    // tuples is recorded for every kind present in Delta[i].
                    for (int i = 0; i < Delta.length; i++)
                    {
                        boolean w_ans = false;
                        boolean w_inp = false;
                        boolean w_sup = false;
                        boolean br = false;

                        int count_tuple = 0;
                        for (int j = 0; j < Delta[i].size(); j++)
                        {
                            String value = Delta[i].get(j);

                            if (isMagicPredicate(value))
                                w_inp = true;
                            else
                                if (isSupmagicPredicate(value))
                                    w_sup = true;
                                else
                                    w_ans = true;
                            if (!S[i].contains(value))
                                S[i].add(value);
                            // ========================
                            String pred = un.get_pred(value);
                            if (!currNew.contains(pred))
                                currNew.add(pred);
                            // ====================
                            // === For "no term" atoms: a derived tuple equal to a known value stops the evaluation ====
                            if (no_term.contains(pred) && check_equal_values(value))
                            {
                                if (orderi.size() < 2)
                                {
                                    fixpoint = true; br = true; break;
                                }
                                else
                                     orderi.remove(pred);
                            }

                            // ====================
                            //===========================================================
                            ++count_tuple;
                            //==========================================================
                            // === If found the first answer, stop now! ===========
                            if (w_ans && yesno && init.oneAnswer && check_stop(value))
                            {
                                // == The forward stage finished whenever have P_ans(..) tuples ====
                                // == All the 'bindings' on the intensional predicates have been generated ========
                                output();
                                rw.Display(); System.out.println("-->Elapsed time in milliseconds: " + init.sw.getElapsedTime());
                                System.exit(0);
                            }
                        }   // for (int j = 0; j < Delta[i].size(); j++)
                        // =====================================================

                        if (w_sup) rw.Memory_Write(init.SUP, count_tuple);
                        if (w_inp) rw.Memory_Write(init.INP, count_tuple);
                        if (w_ans) rw.Memory_Write(init.ANS, count_tuple);
                        // A stop from the no_term check leaves the loop only after the writes for
                        // this list are recorded.
                        if (br) break;
                        
                    }   // for (int i = 0; i < Delta.length; i++)
                }   // if process
            }   // while (!fixpoint)
        }   // for
        // Runs once every component has reached its fixpoint.
        output();
        rw.Display();
    }


    /**
     * True only for an exact string match with some entry of no_vars_value.
     */
    private boolean check_equal_values(String val)
    {
        for (int i = 0; i < no_vars_value.size(); i++)
            if (no_vars_value.get(i).equals(val))
                return true;
        return false;
    }

    /**
     * Check new derived body 
     * @param b      a string body
     * @param pred   all new predicates
     * @param head   a head predicate derived from the body
     * @param order0 the first one  components
     * @return true if found a new or false
     */
    private boolean check_new_delta(ArrayList<String> b, ArrayList<String> pred, String head, ArrayList<String> order0)
    {
        // First loop: true when a body atom maps to the head's own index, e.g. head "p" with body
        // "e(X,Y),p(Y,Z)". Second loop: true when any body predicate is in pred; otherwise false.
        for (int i = 0; i < b.size(); i++)
        {
            int ih = get_idb_index(head);
            int ib = get_idb_index(un.get_pred(b.get(i)));
            if (ih == ib && ih >= 0) return true;
        }
        
        for (int i = 0; i < b.size(); i++)
        {
            String bi = un.get_pred(b.get(i));
            if (pred.contains(bi)) return true;
        }
        return false;
    }

    /**
     * check for a new derived results can response to the query
     * @param value a text string
     * @return true or false
     */
    private boolean check_stop(String value)
    {
        // Any unifier other than init.FAIL means value can answer the query.
        String mgu = un.Unify(value, mst.getQuery_atom());
        if (!mgu.equals(init.FAIL))
            return true;
        return false;
    }

    /**
     * The method find the adornments for a given predicate.
     * @param rule
     * @param pred
     * @return an array list of adornments for the predicate
     */
    private ArrayList<String> get_adorned_string(Rules rule, String pred)
    {
        // For pred "p" and head "p_bf(X,Y)": k=1 equals the length of "p", the prefix matches,
        // k0=4 > 1, so "bf" is added. The first underscore must come right after the name;
        // repeated adornments are kept once.
        ArrayList<String> ads = new ArrayList<String>();
        for (int i = 0; i < rule.getHead_Size(); i++)
        {
            int k, k0;
            int l = pred.length();
            String h = rule.getHead(i);
            k = h.indexOf("_");
            // === check for pred
            if (k == l && h.substring(0,k).equals(pred))
            {
                k0 = h.indexOf("(");
                if (k0 > k)
                {
                    String h0 = h.substring(k+1, k0);
                    if (!ads.contains(h0))
                        ads.add(h0);
                }
            }
        }
        return ads;
    }

    /**
     * Remove adornment from a given atom
     * @param atom input atom
     * @return a atom without adornment.
     */
    private String remove_adorned(String atom)
    {
        // Cuts the head text at its last underscore before "(": "p_bf(a,b)" gives "p(a,b)".
        // Without "(" after position 0 the result is init.EMPTY.
        int i = atom.indexOf("(");
        int k;
        if (i > 0)
        {
            String h = atom.substring(0, i);
            String t = atom.substring(i);
            k = h.lastIndexOf("_");
            if (k > 0) h = h.substring(0, k);
            return h + t;
        }
        return init.EMPTY;
    }

    /**
     * The method prints the final results of the Magic Sets method
     */
    private void output()
    {
        System.out.println();
        System.out.println("====================================");
        System.out.println("The results of the Magic-Sets method");
        System.out.println(" - the query         : " + query + "?");
        System.out.println(" - the tested folder : " + init.folder);
        
        if (init.onDisk) System.out.println(" - No. of kept tuples: " + init.total_bytes);

        System.out.println("============= Results ==============");

        int num_tuple = 0;
        ArrayList<String> op = new ArrayList<String>();
        // On disk, answers come from the memory block for the query predicate, or from the answer
        // table when the block returns null.
        if (init.onDisk)
        {
            String p = un.get_pred(mst.getQuery_atom());
            ArrayList<String> out = new ArrayList<String>();
            out = rw.getOutput(p);
            if (out == null)
            {
                String fName = init.TMP_ + init.ANS + "_" + p;
                String sql = "SELECT * FROM " + fName;
                out = db.GetData(sql);
            }
            // Each atom unifying with the query atom is substituted and stripped of its adornment
            // before printing; repeats print once, but num_tuple counts every match.
            for (int i = 0; i < out.size(); i++)
            {
                String atom = out.get(i);
                String mgu = un.Unify(atom, mst.getQuery_atom());
                if (!mgu.equals(init.FAIL))
                {
                    String atom1 = un.AtomSubs(atom, mgu);
                    atom1 = remove_adorned(atom1);
                    if(!op.contains(atom1))
                    { System.out.println(atom1); op.add(atom1); }
                    ++num_tuple;
                }
            }
        }
        else
        {
            // Memory mode scans every S list, magic and supplementary ones included; only atoms
            // unifying with the query atom count.
            for (int i = 0; i < S.length; i++)
                for (int j = 0; j < S[i].size(); j++)
                {
                    String atom = S[i].get(j);
                    String mgu = un.Unify(atom, mst.getQuery_atom());
                    if (!mgu.equals(init.FAIL))
                    {
                        String atom1 = un.AtomSubs(atom, mgu);
                        atom1 = remove_adorned(atom1);
                        if(!op.contains(atom1))
                        { System.out.println(atom1); op.add(atom1); }
                        ++num_tuple;
                    }
                }
        }
        System.out.println();
        // Counts 0 and 1 both use the singular wording.
        if (num_tuple <= 1)
            System.out.println("FOUND " + num_tuple + " TUPLE.");
        else
            System.out.println("FOUND " + num_tuple + " TUPLES.");
        System.out.println();
    }

    /**
     * The method checks for a predicate which is "magic".
     * @param pred the input predicate.
     * @return a true if the predicate is "magic".
     */
    private boolean isMagicPredicate(String pred)
    {
        // Only the first five characters are compared with init.MAGIC, so whole atoms can be
        // passed as well as names; strings of five or fewer characters never count as magic.
        if (pred.length() > 5 && pred.substring(0,5).equals(init.MAGIC))
            return true;
        return false;
    }

    /**
     * The method checks for a predicate which is "supplementary magic".
     * @param pred the input predicate.
     * @return a true if the predicate is "supplementary magic".
     */
    private boolean isSupmagicPredicate(String pred)
    {
        // As isMagicPredicate, with an eight-character prefix compared with init.SUPMAGIC.
        if (pred.length() > 8 && pred.substring(0,8).equals(init.SUPMAGIC))
            return true;
        return false;
    }

    private int check_index(String pred)
    {
        // Position of the first component containing pred, or -1 when none does.
        for (int i = 0; i < order.length; i++)
        {
            ArrayList<String> orderi = order[i];
            if (orderi.contains(pred)) return i;
        }
        return -1;
    }
    private ArrayList Get_Intensional_Data(String head, String b_pred)
    {
        ArrayList<String> result_int = new ArrayList<String>();
        int id = get_idb_index(b_pred);
        String type = init.ANS;
        if (isMagicPredicate(b_pred))
            type = init.INP;
        else
            if (isSupmagicPredicate(b_pred))
                type = init.SUP;

        if (id >= 0)
        {
            if (init.onDisk)
            {
                boolean ok = false;

                // Simulating: each time read an intensional predicate in the old iteration  =======
                if (check_index(un.get_pred(head)) <= check_index(b_pred) && !Current[id].isEmpty())
                {
                    result_int = Current[id];
                    rw.setTimeStamp(b_pred, type, ++time_access);
                }
                else
                {
                    int idx = rw.checkExistInMemory(b_pred, type);
                    if (idx < 0)
                        idx = rw.Load_Tuples_Relation(b_pred, type);
                    result_int = rw.getTuples(idx, ++time_access);
                    ok = true;
                }
                // With body-less facts present, the stored relation replaces the Current list even
                // when that list was chosen.
                if (!nobody.isEmpty() && !ok)
                {
                    int idx = rw.checkExistInMemory(b_pred, type);
                    if (idx < 0)
                        idx = rw.Load_Tuples_Relation(b_pred, type);
                    result_int = rw.getTuples(idx, ++time_access);
                }
            }
            else
            {
                boolean ok = false;
                if (check_index(un.get_pred(head)) <= check_index(b_pred) && !Current[id].isEmpty())
                    result_int = Current[id];
                else
                {
                    // Memory mode reads S[id]; an answer read is recorded once per predicate,
                    // named from the first tuple, so an empty list records no read, while SUP and
                    // INP reads are recorded once per round through r_sup and r_inp.
                    result_int = S[id];
                    if (type.equals(init.ANS))
                    {
                        String p01 = init.EMPTY;
                        if (!result_int.isEmpty())
                            p01 = un.get_pred(result_int.get(0));
                        if (!p01.isEmpty() && !r_ans.contains(p01))
                        {
                            rw.Memory_Read(init.ANS);
                            r_ans.add(p01);
                        }
                    }
                    else
                        if (type.equals(init.SUP) && r_sup)
                        {
                            rw.Memory_Read(init.SUP);
                            r_sup = false;
                        }
                        else
                            if (type.equals(init.INP) && r_inp)
                            {
                                rw.Memory_Read(init.INP);
                                r_inp = false;
                            }

                    ok = true;
                }
                
                if (!nobody.isEmpty() && !ok)
                {
                    result_int = S[id];
                    if (type.equals(init.ANS))
                    {
                        String p01 = init.EMPTY;
                        if (!result_int.isEmpty())
                            p01 = un.get_pred(result_int.get(0));
                        if (!p01.isEmpty() && !r_ans.contains(p01))
                        {
                            rw.Memory_Read(init.ANS);
                            r_ans.add(p01);
                        }
                    }
                    else
                        if (type.equals(init.SUP) && r_sup)
                        {
                            rw.Memory_Read(init.SUP);
                            r_sup = false;
                        }
                        else
                            if (type.equals(init.INP) && r_inp)
                            {
                                rw.Memory_Read(init.INP);
                                r_inp = false;
                            }
                }
            }
        }
        return result_int;
    }

    /**
     * This function evaluates the body and returns unifier
     * @param head    the head
     * @param body    the body is a list or a set of atoms
     * @param subs  x_1/exp_1, x_2/exp_2,..., x_i/exp_i
     * @param n     the index of the body atom where the computation is performed
     */
    public void evalRules(String head, ArrayList body, String subs, int n)
    {
        // Nested-loop join over the body atoms from left to right, one recursion level per atom;
        // results go into the field result, which must be allocated before the call.
        ArrayList<String> AL = new ArrayList<String>();
        String b_pred = un.get_pred(body.get(n).toString());
        String bd = body.get(n).toString();
        // ===== If mgu is not successful because term depth > init.term_depth then stop ============
        if (un.term_depth(un.remove_pred(bd)) <= init.term_depth)
        {
            // ========= Body substitution ============
            if (!subs.equals(""))
                bd = un.AtomSubs(bd, subs);

            if (idb_pred.contains(b_pred))
                AL = Get_Intensional_Data(head, b_pred);
            else
            {
                // for EDB predicates
                int idx = rw.checkExistInMemory(b_pred, init.EDB);
                // An EDB relation missing from the block is loaded; in memory mode a read is
                // recorded once per rule per EDB predicate, and a fresh load already marks it in
                // r_edb.
                if (idx < 0)
                {
                    idx = rw.Load_Tuples_Relation(b_pred, init.EDB);
                    r_edb.add(b_pred);
                }
                if (!init.onDisk)
                    if (!r_edb.contains(b_pred))
                    {
                        rw.Memory_Read(init.EDB);
                        r_edb.add(b_pred);
                    }
                
                AL = rw.getTuples(idx, ++time_access);
            }

            int m = n+1;
            // Example: head "p(X,Z)", body [e(X,Y), e(Y,Z)], tuples e(a,b), e(b,c): e(X,Y) unifies
            // e(a,b), the head becomes p(a,Z) and the next level matches e(b,Z) against e(b,c),
            // adding p(a,c).
            for (int i = 0; i < AL.size(); i++)
            {
                String mgu = un.Unify(bd, AL.get(i));
                if (!mgu.equals(init.FAIL))
                    if (n == body.size()-1)
                    {
                        String exp1 = un.AtomSubs(head, mgu);
                        result.add(exp1);
                    }
                    else
                    {
                        String head1 = un.AtomSubs(head, mgu);
                        evalRules(head1, body, mgu, m);
                    }
            }
        }
    }
}
