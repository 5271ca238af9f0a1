/*
 * Holds one node of the rule graph, which is an INPUT, ANSWER, PRE-FILTER, FILTER or POST-FILTER,
 * together with the state used while evaluating it. The constructor allocates only the buffers of
 * the given kind. So tuple, tuple-pair, unprocessed and successor accessors work only on INPUT and
 * ANSWER vertices. Subquery accessors work only on FILTER vertices. The unprocessed-tuple and
 * second-subquery accessors work only on FILTER vertices built as intensional. All other accessors
 * read or write plain fields.
 */
package landetra;

import java.util.ArrayList;

import share.SUBQUERY;
import share.init;

public class VERTEX {

    private String type = init.EMPTY;
    private String name = init.EMPTY;
    private String pred = init.EMPTY;
    private String atom;
    private String pre_vars;
    private String post_vars;
    private String head_pred;
    private int timestamp = 0;
    /**
     * Rule kind on a PRE-FILTER (0, 1 or 2); -1 until set.
     */
    private int sort;
    /**
     * 1-based rule number; -1 when unset.
     */
    private int i;
    /**
     * 1-based body position, set only on intensional filters; -1 otherwise.
     */
    private int j;
    /**
     * Number of body atoms in the rule; -1 when unset.
     */
    private int n_i;
    /**
     * True for a FILTER whose predicate heads no rule.
     */
    private boolean kind_ext;
    private boolean memorizingType;
    /**
     * True on the last filter of a rule whose final atom has the head predicate.
     */
    private boolean TRE;
    private boolean intensional;
    private boolean onDisk_db = false;
    private boolean onDisk_sup = false;
    private boolean noBody;
    private boolean no_idb_pred;
    private SUBQUERY unprocessed_subqueries;
    private SUBQUERY unprocessed_subqueries2;
    private SUBQUERY subqueries;
    /**
     * Indexed by vertex id. A slot is null until setUnprocessedInitial fills it, so every per-slot
     * call needs that first.
     */
    private SUBQUERY unprocessed[];
    private ArrayList tuples;
    private SUBQUERY tuple_pair;
    private ArrayList unprocessed_tuples;
    /**
     * Ids of direct successors, filled once after all edges exist.
     */
    private ArrayList<Integer> succInitial;

    public int getSort() {
        return this.sort;
    }

    public void setSort(int i) {
        this.sort = i;
    }

    public String getHeadPred() {
        return this.head_pred;
    }

    public void setHeadPred(String head_pred) {
        this.head_pred = head_pred;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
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
        return this.atom;
    }

    public void setAtom(String atom) {
        this.atom = atom;
    }

    public String getPre_vars() {
        return this.pre_vars;
    }

    public void setPre_vars(String pre_vars) {
        this.pre_vars = pre_vars;
    }

    public String getPost_vars() {
        return this.post_vars;
    }

    public void setPost_vars(String post_vars) {
        this.post_vars = post_vars;
    }

    public int getTimeStamp() {
        return this.timestamp;
    }

    public void setTimeStamp(int times) {
        this.timestamp = times;
    }

    public boolean getKind_ext() {
        return this.kind_ext;
    }

    public void setKind_ext(boolean kind_ext) {
        this.kind_ext = kind_ext;
    }

    public boolean getMemorizingType() {
        return this.memorizingType;
    }

    public void setMemorizingType(boolean memorizingType) {
        this.memorizingType = memorizingType;
    }

    public boolean getTRE() {
        return this.TRE;
    }

    public void setTRE(boolean TRE) {
        this.TRE = TRE;
    }

    public boolean getIntensional() {
        return this.intensional;
    }

    public void setIntensional(boolean idb) {
        this.intensional = idb;
    }

    public boolean getOnDisk_db() {
        return this.onDisk_db;
    }

    public void setOnDisk_db(boolean onDisk_db) {
        this.onDisk_db = onDisk_db;
    }

    public boolean getOnDisk_sup() {
        return this.onDisk_sup;
    }

    public void setOnDisk_sup(boolean disk_sup) {
        this.onDisk_sup = disk_sup;
    }

    public ArrayList getTuples() {
        return this.tuples;
    }

    /**
     * Returns the entry at index i through toString; i must be within the list.
     */
    public String getTuples(int i) {
        return this.tuples.get(i).toString();
    }

    public void setTuples(String atom) {
        this.tuples.add(atom);
    }

    /**
     * Removes only the first entry equal to atom.
     */
    public void setTuples_Remove(String atom) {
        this.tuples.remove(atom);
    }

    public String getUnprocessed_Tuples(int i) {
        return this.unprocessed_tuples.get(i).toString();
    }

    public int getUnprocessed_Tuples_Size() {
        return this.unprocessed_tuples.size();
    }

    public ArrayList<String> getUnprocessed_Tuples() {
        return this.unprocessed_tuples;
    }

    public void setUnprocessed_Tuples(String atom) {
        this.unprocessed_tuples.add(atom);
    }

    public String getSubqueries_Tuple(int i) {
        return this.subqueries.getTuple(i);
    }

    public String getSubqueries_Sub(int i) {
        return this.subqueries.getSub(i);
    }

    public int getSubqueries_Size() {
        // Reads the SUBQUERY count field directly.
        return this.subqueries.count;
    }

    public SUBQUERY getSubqueries() {
        return this.subqueries;
    }

    public void setSubqueries(String t, String d) {
        this.subqueries.add(t, d);
    }

    public void setSubqueries_RemoveAt(int i) {
        this.subqueries.removeAt(i);
    }

    public String getUnprocessed_SQ_Tuple(int i) {
        return this.unprocessed_subqueries.getTuple(i);
    }

    public String getUnprocessed_SQ_Sub(int i) {
        return this.unprocessed_subqueries.getSub(i);
    }

    public int getUnprocessed_SQ_Size() {
        return this.unprocessed_subqueries.count;
    }

    public void setUnprocessed_SQ(String t, String d) {
        this.unprocessed_subqueries.add(t, d);
    }

    public void setUnprocessed_SQ_RemoveAt(int i) {
        this.unprocessed_subqueries.removeAt(i);
    }

    public String getUnprocessed_SQ2_Tuple(int i) {
        return this.unprocessed_subqueries2.getTuple(i);
    }

    public String getUnprocessed_SQ2_Sub(int i) {
        return this.unprocessed_subqueries2.getSub(i);
    }

    public int getUnprocessed_SQ2_Size() {
        return this.unprocessed_subqueries2.count;
    }

    public void setUnprocessed_SQ2(String t, String d) {
        this.unprocessed_subqueries2.add(t, d);
    }

    public void setUnprocessed_SQ2_RemoveAt(int i) {
        this.unprocessed_subqueries2.removeAt(i);
    }

    public SUBQUERY getUnprocessed(int v) {
        return this.unprocessed[v];
    }

    /**
     * Puts a new empty SUBQUERY in slot i, replacing anything stored there.
     */
    public void setUnprocessedInitial(int i) {
        this.unprocessed[i] = new SUBQUERY();
    }

    public void setUnprocessed(int v, String t, String d) {
        this.unprocessed[v].add(t, d);
    }

    public void setUnprocessed_Remove(int v, String atom) {
        this.unprocessed[v].delete(atom);
    }

    public int get_i() {
        return this.i;
    }

    public int get_j() {
        return this.j;
    }

    public int get_n_i() {
        return this.n_i;
    }

    public void set_i(int i) {
        this.i = i;
    }

    public void set_j(int j) {
        this.j = j;
    }

    public void set_n_i(int n_i) {
        this.n_i = n_i;
    }

    public SUBQUERY getTuple_Pair() {
        return this.tuple_pair;
    }

    public String getTuple_Pair_Tuple(int i) {
        return this.tuple_pair.getTuple(i);

    }

    public String getTuple_Pair_Sub(int i) {
        return this.tuple_pair.getSub(i);

    }

    public void setTuple_Pair(String t, String d) {
        this.tuple_pair.add(t, d);
    }

    public void setTuple_Pair_RemoveAt(int i) {
        this.tuple_pair.removeAt(i);
    }

    public void setNoBody(boolean b) {
        this.noBody = b;
    }

    public boolean getNoBody() {
        return this.noBody;
    }

    public boolean getNo_IDB_Pred() {
        return this.no_idb_pred;
    }

    public void setNo_IDB_Pred(boolean b) {
        this.no_idb_pred = b;
    }

    public ArrayList<Integer> getSuccInitial() {
        return this.succInitial;
    }

    public void setSuccInitial(int i) {
        this.succInitial.add(i);
    }

    /**
     * n sizes the unprocessed array and matters only for INPUT and ANSWER; idb matters only for
     * FILTER.
     */
    public VERTEX(String vType, int n, boolean idb) {
        this.intensional = false;
        this.n_i = -1;
        this.j = -1;
        this.i = -1;
        this.noBody = false;
        this.no_idb_pred = false;
        if (vType.equals(init.INPUT)
                || vType.equals(init.ANSWER)) {
            this.tuples = new ArrayList();
            this.tuple_pair = new SUBQUERY();
            this.unprocessed = new SUBQUERY[n];
            this.succInitial = new ArrayList<Integer>();
        } else if (vType.equals(init.PRE_FILTER)) {
            this.atom = init.EMPTY;
            this.post_vars = init.EMPTY;
            this.sort = -1;
        } else if (vType.equals(init.POST_FILTER)) {
            this.pre_vars = init.EMPTY;
        } else if (vType.equals(init.FILTER)) {
            this.atom = init.EMPTY;
            this.post_vars = init.EMPTY;
            this.pre_vars = init.EMPTY;
            this.head_pred = init.EMPTY;
            this.subqueries = new SUBQUERY();
            this.unprocessed_subqueries = new SUBQUERY();
            this.memorizingType = false;
            this.TRE = false;
            this.kind_ext = false;
            // Only intensional filters get buffers for incoming tuples and a second subquery set.
            if (idb) {
                this.unprocessed_tuples = new ArrayList();
                this.unprocessed_subqueries2 = new SUBQUERY();
            }
        }
    }

    /**
     * Tests the SUBQUERY passed in, not a field of this vertex.
     */
    public boolean is_empty(SUBQUERY tp) {
        if (tp.is_empty()) {
            return true;
        }
        return false;
    }

    public void empty_unprocessed(int v) {

        // Clears slot v in place and keeps the same object.
        this.unprocessed[v].empty();
    }

    public boolean is_empty(int v) {
        if (this.unprocessed[v].is_empty()) {
            return true;
        }
        return false;
    }

    public void empty_unprocessed_subqueries() {
        this.unprocessed_subqueries.empty();
        
    }

    public void empty_unprocessed_subqueries2() {
        this.unprocessed_subqueries2.empty();
    }

    public void empty_unprocessed_tuples() {
        this.unprocessed_tuples.clear();
    }
    /**
     * Sums the counts of initialized slots and skips null ones; an empty array gives 0.
     */
    public int getUnprocessed_Size(){
        int num = 0;
        for(int v = 0; v<this.unprocessed.length; v++){
            if(this.unprocessed[v]!=null)
                num += this.unprocessed[v].count;
        }
        return num;
    }
}
