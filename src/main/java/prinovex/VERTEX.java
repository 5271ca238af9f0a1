/*
 * Holds the state of one node in a graph of query-processing vertices, and the constructor's vType
 * argument picks which members get allocated. Input and answer vertices get a tuple list, an array
 * of n SUBQUERY slots and a successor list. Filter vertices get atom and variable strings plus
 * subquery buffers, while pre- and post-filter vertices get only a few strings. Most accessors
 * forward straight to the underlying ArrayList or SUBQUERY, so each one works only on a vertex
 * whose constructor allocated that member.
 */
package prinovex;

import java.util.ArrayList;

import share.SUBQUERY;
import share.init;

public class VERTEX {

	/**
	 * Starts as init.EMPTY and the constructor never sets it, so setType must be called before
	 * anything tests the vertex kind.
	 */
	private String type = init.EMPTY;
	private String name = init.EMPTY;
	private String pred = init.EMPTY;
	private String atom;
	private String pre_vars;
	private String post_vars;
	private String head_pred;
	private int timestamp = 0;
	/**
	 * The constructor sets this to -1 only for pre-filter vertices; every other kind starts at 0
	 * until setSort is called.
	 */
	private int sort;

	private int j;
	private int i;
	private int layer;

	private boolean kind_ext;
	private boolean memorizingType;
	private boolean neg;
	private boolean no_idb_pred = false;

	private boolean arithmetic;
	private String operator;

	private SUBQUERY      unprocessed_subqueries;
	private SUBQUERY      unprocessed_subqueries2; // used for filter in case IDB pred.

	private SUBQUERY      subqueries;

	/**
	 * Holds one slot per index 0..n-1 for input and answer vertices; each slot stays null until
	 * setUnprocessedInitial fills it.
	 */
	private SUBQUERY[]    unprocessed;

	private ArrayList     tuples;
	private ArrayList     unprocessed_tuples;

	private ArrayList<Integer> succInitial;

	public int getSort () {
		return sort;
	}

	public void setSort (int i) {
		sort = i;
	}

	public String getHeadPred () {
		return head_pred;
	}

	public void setHeadPred (String head_pred) {
		this.head_pred = head_pred;
	}

	public String getType () {
		return type;
	}

	public void setType (String type) {
		this.type = type;
	}

	public String getName () {
		return name;
	}

	public void setName (String name) {
		this.name = name;
	}

	public String getPred () {
		return pred;
	}

	public void setPred (String pred) {
		this.pred = pred;
	}

	public String getAtom () {
		return atom;
	}

	public void setAtom (String atom) {
		this.atom = atom;
	}

	public String getPre_vars () {
		return pre_vars;
	}

	public void setPre_vars (String pre_vars) {
		this.pre_vars = pre_vars;
	}

	public String getPost_vars () {
		return post_vars;
	}

	public void setPost_vars (String post_vars) {
		this.post_vars = post_vars;
	}

	public int getTimeStamp () {
		return timestamp;
	}

	public void setTimeStamp (int times) {
		timestamp = times;
	}

	public boolean getKind_ext () {
		return kind_ext;
	}

	public void setKind_ext (boolean kind_ext) {
		this.kind_ext = kind_ext;
	}

	public boolean getMemorizingType () {
		return memorizingType;
	}

	public void setMemorizingType (boolean memorizingType) {
		this.memorizingType = memorizingType;
	}

	public boolean get_neg () {
		return neg;
	}

	public void set_neg (boolean neg) {
		this.neg = neg;
	}

	public ArrayList getTuples () {
		return tuples;
	}

	public String getTuples (int i) {
		return tuples.get(i).toString();
	}

	/**
	 * Appends even when an equal string is already present, so the list may hold duplicates.
	 */
	public void setTuples (String atom) {
		tuples.add(atom);
	}

	/**
	 * Removes only the first element equal to atom, and does nothing if none matches.
	 */
	public void setTuples_Remove (String atom) {
		tuples.remove(atom);
	}

	public String getUnprocessed_Tuples (int i) {
		return unprocessed_tuples.get(i).toString();
	}

	public int getUnprocessed_Tuples_Size () {
		return unprocessed_tuples.size();
	}

	public ArrayList<String> getUnprocessed_Tuples () {
		return unprocessed_tuples;
	}

	public void setUnprocessed_Tuples (String atom) {
		unprocessed_tuples.add(atom);
	}

	public String getSubqueries_Tuple (int i) {
		return subqueries.getTuple(i);
	}

	public String getSubqueries_Sub (int i) {
		return subqueries.getSub(i);
	}

	public int getSubqueries_Size () {
		// Reads the public count field of SUBQUERY directly.
		return subqueries.count;
	}

	public SUBQUERY getSubqueries () {
		return subqueries;
	}

	public void setSubqueries (String t, String d) {
		subqueries.add(t, d);
	}

	public void setSubqueries_RemoveAt (int i) {
		subqueries.removeAt(i);
	}

	public String getUnprocessed_SQ_Tuple (int i) {
		return unprocessed_subqueries.getTuple(i);
	}

	public String getUnprocessed_SQ_Sub (int i) {
		return unprocessed_subqueries.getSub(i);
	}

	public int getUnprocessed_SQ_Size () {
		return unprocessed_subqueries.count;
	}

	public void setUnprocessed_SQ (String t, String d) {
		unprocessed_subqueries.add(t, d);
	}

	public void setUnprocessed_SQ_RemoveAt (int i) {
		unprocessed_subqueries.removeAt(i);
	}

	public String getUnprocessed_SQ2_Tuple (int i) {
		return unprocessed_subqueries2.getTuple(i);
	}

	public String getUnprocessed_SQ2_Sub (int i) {
		return unprocessed_subqueries2.getSub(i);
	}

	public SUBQUERY getUnprocessed_SQ2_Sub () {
		return unprocessed_subqueries2;
	}

	public int getUnprocessed_SQ2_Size () {
		return unprocessed_subqueries2.count;
	}

	public void setUnprocessed_SQ2 (String t, String d) {
		unprocessed_subqueries2.add(t, d);
	}

	public void setUnprocessed_SQ2_RemoveAt (int i) {
		unprocessed_subqueries2.removeAt(i);
	}

	/**
	 * Returns null for a slot that setUnprocessedInitial has not filled yet; an index v outside
	 * 0..n-1 throws.
	 */
	public SUBQUERY getUnprocessed (int v) {
		return unprocessed[v];
	}

	public void setUnprocessedInitial (int i) {
		// Replaces the slot with a fresh SUBQUERY, discarding anything already queued there.
		unprocessed[i] = new SUBQUERY();
	}

	public void setUnprocessed (int v, String t, String d) {
		unprocessed[v].add(t, d);
	}

	public void setUnprocessed_Remove (int v, String atom) {
		unprocessed[v].delete(atom);
	}

	public void setArithmetic (boolean b) {
		arithmetic = b;
	}

	public boolean getArithmetic () {
		return arithmetic;
	}

	public void setOperator (String s) {
		operator = s;
	}

	public String getOperator () {
		return operator;
	}

	public boolean getNo_IDB_Pred () {
		return no_idb_pred;
	}
	
	public void setNo_IDB_Pred (boolean b) {
		no_idb_pred = b;
	}

	public void set_j (int j) {
		this.j = j;
	}

	public int get_j () {
		return j;
	}

	public void set_i (int i) {
		this.i = i;
	}

	public int get_i () {
		return i;
	}

	public void set_layer (int i) {
		this.layer = i;
	}

	public int get_layer () {
		return layer;
	}

	public ArrayList<Integer> getSuccInitial () {
		return succInitial;
	}
	
	public void setSuccInitial (int i) {
		succInitial.add(i);
	}
	
	/**
	 * n is used only for input and answer vertices, and idb only for filter vertices; any other
	 * vType allocates nothing beyond the zeroed counters.
	 */
	public VERTEX (String vType, int n, boolean idb) {
		j = 0;
		i = 0;
		layer = 0;

		// A null vType throws here, because equals is called on it.
		if (vType.equals(init.INPUT) ||
				vType.equals(init.ANSWER)) {
			tuples = new ArrayList();
			unprocessed = new SUBQUERY[n];

			succInitial = new ArrayList<Integer>();
		}
		else if (vType.equals(init.PRE_FILTER)) {
			atom = init.EMPTY;
			post_vars = init.EMPTY;

			sort = -1;
		}
		else if (vType.equals(init.POST_FILTER)) {
			pre_vars = init.EMPTY;
		}
		else if (vType.equals(init.FILTER)) {
			atom = init.EMPTY;
			post_vars = init.EMPTY;
			pre_vars = init.EMPTY;
			head_pred = init.EMPTY;

			subqueries = new SUBQUERY();
			unprocessed_subqueries = new SUBQUERY();
			memorizingType = false;
			kind_ext = false;
			neg = false;

			arithmetic = false;
			operator = init.EMPTY;

			// Without idb, unprocessed_tuples and unprocessed_subqueries2 stay null, so the SQ2
			// and Unprocessed_Tuples accessors throw on such a vertex.
			if (idb) {
				unprocessed_tuples     = new ArrayList<String>();
				unprocessed_subqueries2 = new SUBQUERY();
			}

		}
	}

	/**
	 * Ignores this vertex's own state and only tests the SUBQUERY that is passed in.
	 */
	public boolean is_empty (SUBQUERY tp) {
		if (tp.is_empty()) {
			return true;
		}
		return false;
	}

	public void empty_unprocessed (int v) {
		unprocessed[v].empty();
	}

	public boolean is_empty (int v) {
		// Slot v must have been filled by setUnprocessedInitial first, or this throws.
		if (unprocessed[v].is_empty()) {
			return true;
		}
		return false;
	}

	public void empty_unprocessed_subqueries () {
		unprocessed_subqueries.empty();
	}

	public void empty_unprocessed_subqueries2 () {
		unprocessed_subqueries2.empty();
	}

	public void empty_unprocessed_tuples () {
		unprocessed_tuples.clear();
	}

	/**
	 * Adds up count over the filled slots and skips null ones: slots {null, 2 entries, 3 entries}
	 * give 5. It throws if unprocessed was never allocated, which is the case for every vertex
	 * kind except input and answer.
	 */
	public int getUnprocessed_Size () {
		int num = 0;
		for (int i = 0; i < unprocessed.length; i++) {
			if (unprocessed[i] != null) {
				num += unprocessed[i].count;
			}
		}
		return num;
	}
}
