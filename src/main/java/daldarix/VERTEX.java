/*
 * Keeps the state of one graph vertex and lets callers read and change it through getters and
 * setters. The constructor looks at the vertex kind and builds only the containers that kind uses.
 * INPUT and ANSWER vertices get tuple lists, pair queues, an array of per-index unprocessed queues
 * and a successor list. FILTER vertices get subquery queues, plus a tuple list and a second queue
 * when built with idb true. The collection accessors delegate to those containers. On a vertex
 * whose kind did not build the container they throw NullPointerException.
 */
package daldarix;

import java.util.ArrayList;

import share.SUBQUERY;
import share.init;

public class VERTEX{

	private String type;
	private String name;
	private String pred;
	private String atom;
	private String pre_vars;
	private String post_vars;
	private String head_pred;
	private int sort;
	private int timestamp;	
	private int i;
	private int j;
	private int n_i;
	private boolean kind_ext;
	private boolean memorizingType;
	private boolean TRE;
	private boolean intensional;
	private boolean onDisk_db;
	private boolean onDisk_sup;
	private boolean no_idb_pred;
	private SUBQUERY unprocessed_subqueries;
	/**
	 * Created only for FILTER vertices built with idb true; stays null on every other vertex.
	 */
	private SUBQUERY unprocessed_subqueries2;
	private SUBQUERY subqueries;
	/**
	 * Sized n by the constructor for INPUT and ANSWER vertices; each slot stays null until
	 * setUnprocessedInitial creates its SUBQUERY.
	 */
	private SUBQUERY unprocessed[];
	private ArrayList tuples;
	private SUBQUERY tuple_pair;
	private SUBQUERY pairs;
	private ArrayList<String> unprocessed_tuples;
	private ArrayList<Integer> succInitial;
	
	public int getSort(){
		return sort;
	}
	
	public void setSort(int i){
		sort = i;
	}
	
	public String getHeadPred(){
    	return head_pred;
    }
    
    public void setHeadPred(String head_pred){
    	this.head_pred=head_pred;
    }

	public String getType(){
    	return type;
    }
    
    public void setType(String type){
    	this.type=type;
    }
    
    public String getName(){
    	return name;
    }
    
    public void setName(String name){
    	this.name=name;
    }
    
    public String getPred(){
    	return pred;
    }
    
    public void setPred(String pred){
    	this.pred=pred;
    }
    
    public String getAtom(){
    	return atom;
    }
    
    public void setAtom(String atom){
    	this.atom=atom;
    }
    
    public String getPre_vars(){
    	return pre_vars;
    }
    
    public void setPre_vars(String pre_vars){
    	this.pre_vars=pre_vars;
    }
    
    public String getPost_vars(){
    	return post_vars;
    }
    
    public void setPost_vars(String post_vars){
    	this.post_vars=post_vars;
    }
    
    public int getTimeStamp(){
		return timestamp;
	}
	
	public void setTimeStamp(int times){
		this.timestamp = times;
	}
    
    public boolean getKind_ext(){
    	return kind_ext;
    }
    
    public void setKind_ext(boolean kind_ext){
    	this.kind_ext=kind_ext;
    }
    
    public boolean getMemorizingType(){
    	return memorizingType;
    }
    
    public void setMemorizingType(boolean memorizingType){
    	this.memorizingType = memorizingType;
    }
    
    public boolean getTRE(){
    	return TRE;
    }
    
    public void setTRE(boolean TRE){
    	this.TRE=TRE;
    }
    
    public boolean getIntensional(){
    	return intensional;
    }
    
    public void setIntensional(boolean idb){
    	this.intensional=idb;
    }
    
    public boolean getOnDisk_db(){
    	return onDisk_db;
    }
    
    public void setOnDisk_db(boolean onDisk_db){
    	this.onDisk_db = onDisk_db;
    }
    
    public boolean getOnDisk_sup(){
    	return onDisk_sup;
    }
    
    public void setOnDisk_sup(boolean disk_sup){
    	this.onDisk_sup = disk_sup;
    }

    public ArrayList getTuples(){
    	return tuples;
    }

    /**
     * Converts the raw list element with toString; throws IndexOutOfBoundsException when i is
     * outside 0 to size-1.
     */
    public String getTuples(int i){
    	return tuples.get(i).toString();
    }

    public void setTuples(String atom){
    	tuples.add(atom);
    }

    /**
     * ArrayList.remove(Object) drops only the first equal string, so a tuple added twice through
     * setTuples leaves one copy behind.
     */
    public void setTuples_Remove(String atom){
    	tuples.remove(atom);
    }

    public String getUnprocessed_Tuples(int i){
    	return unprocessed_tuples.get(i);
    }

    public int getUnprocessed_Tuples_Size(){
    	return unprocessed_tuples.size();
    }

    public ArrayList<String> getUnprocessed_Tuples(){
    	return unprocessed_tuples;
    }

    /**
     * Appends without a duplicate check.
     */
    public void setUnprocessed_Tuples(String atom){
    	unprocessed_tuples.add(atom);
    }

    public String getSubqueries_Tuple(int i){
    	return subqueries.getTuple(i);
    }

    public String getSubqueries_Sub(int i){
    	return subqueries.getSub(i);
    }

    public int getSubqueries_Size(){
    	return subqueries.count;
    }
    
    public SUBQUERY getSubqueries(){
    	return subqueries;
    }

    public void setSubqueries(String t, String d){
    	subqueries.add(t,d);
    }

    public void setSubqueries_RemoveAt(int i){
    	subqueries.removeAt(i);
    }

    public String getUnprocessed_SQ_Tuple(int i){
    	return unprocessed_subqueries.getTuple(i);
    }

    public String getUnprocessed_SQ_Sub(int i){
    	return unprocessed_subqueries.getSub(i);
    }

    public int getUnprocessed_SQ_Size(){
    	return unprocessed_subqueries.count;
    }

    public void setUnprocessed_SQ(String t, String d){
    	unprocessed_subqueries.add(t,d);
    }

    public void setUnprocessed_SQ_RemoveAt(int i){
    	unprocessed_subqueries.removeAt(i);
    }

    public String getUnprocessed_SQ2_Tuple(int i){
    	return unprocessed_subqueries2.getTuple(i);
    }

    public String getUnprocessed_SQ2_Sub(int i){
    	return unprocessed_subqueries2.getSub(i);
    }

    public int getUnprocessed_SQ2_Size(){
    	return unprocessed_subqueries2.count;
    }

    public void setUnprocessed_SQ2(String t, String d){
    	unprocessed_subqueries2.add(t,d);
    }

    public void setUnprocessed_SQ2_RemoveAt(int i){
    	unprocessed_subqueries2.removeAt(i);
    }

    public SUBQUERY getUnprocessed(int v){
    	return unprocessed[v];
    }

    /**
     * Replaces slot i with a new empty SUBQUERY, so calling it again discards whatever that slot
     * held.
     */
    public void setUnprocessedInitial(int i){
		unprocessed[i] = new SUBQUERY();
	}

    /**
     * Slot v must already hold a SUBQUERY from setUnprocessedInitial, otherwise this throws
     * NullPointerException.
     */
    public void setUnprocessed(int v, String t, String d){
    	unprocessed[v].add(t,d);
    }

    public void setUnprocessed_Remove(int v, String atom){
    	unprocessed[v].delete(atom);
    }

    public int get_i(){
    	return i;
    }

    public int get_j(){
    	return j;
    }

    public int get_n_i(){
    	return n_i;
    }

    public void set_i(int i){
    	this.i = i;
    }

    public void set_j(int j){
    	this.j = j;
    }

    public void set_n_i(int n_i){
    	this.n_i = n_i;
    }

    public SUBQUERY getTuple_Pair(){
    	return tuple_pair;
    }

    public String getTuple_Pair_Tuple(int i){
    	return tuple_pair.getTuple(i);
    }

    public String getTuple_Pair_Sub(int i){
    	return tuple_pair.getSub(i);
    }

    public void setTuple_Pair(String t, String d){
    	tuple_pair.add(t,d);
    }

    public void setTuple_Pair_RemoveAt(int i){
    	tuple_pair.removeAt(i);
    }

    public SUBQUERY getPairs(){
    	return pairs;
    }

    public String getPairs_Tuple(int i){
    	return pairs.getTuple(i);
    }

    public String getPairs_Subquery(int i){
    	return pairs.getSub(i);
    }

    public void setPairs_RemoveAt(int i){
    	pairs.removeAt(i);
    }

    public void setPairs(String t, String atom){
    	pairs.add(t,atom);
    }

    public boolean getNo_IDB_Pred(){
    	return no_idb_pred;
    }

    public void setNo_IDB_Pred(boolean b){
    	no_idb_pred = b;
    }

    public ArrayList<Integer> getSuccInitial(){
		return succInitial;
	}

	/**
	 * Appends without checking for duplicates, so the same index can appear more than once.
	 */
	public void setSuccInitial(int i){
		succInitial.add(i);
	}

	/**
	 * v_type only decides which containers get built; type itself is set to init.EMPTY, so getType
	 * returns that until setType is called. Fields the chosen branch does not touch stay null,
	 * false or 0.
	 */
	public VERTEX(String v_type,int n,boolean idb){

		type = init.EMPTY;
		name = init.EMPTY;
    	pred = init.EMPTY;
    	intensional = false;
    	onDisk_db = false;
    	onDisk_sup = false;
    	// All three start at -1 whatever the vertex kind.
    	n_i = -1;
    	j = -1;
    	i = -1;
    	no_idb_pred = false;

		if(v_type.equals(init.INPUT)||v_type.equals(init.ANSWER)){
			tuples = new ArrayList<String>();
			tuple_pair = new SUBQUERY();
			pairs = new SUBQUERY();
			// An array of n null references; a negative n throws NegativeArraySizeException.
			unprocessed = new SUBQUERY[n];
			succInitial = new ArrayList<Integer>();
		}
		else if(v_type.equals(init.PRE_FILTER)){
			atom = init.EMPTY;
			post_vars = init.EMPTY;
			sort = -1;
		}
		else if(v_type.equals(init.POST_FILTER))
			pre_vars = init.EMPTY;
		else if(v_type.equals(init.FILTER)){
    		atom = init.EMPTY;
    		post_vars = init.EMPTY;
    		pre_vars = init.EMPTY;
    		head_pred = init.EMPTY;
    		subqueries = new SUBQUERY();
    		unprocessed_subqueries = new SUBQUERY();
    		memorizingType = false;
			TRE = false;
			kind_ext = false;
    		// The idb flag matters only here, so the Unprocessed_Tuples and SQ2 accessors work
    		// only on FILTER vertices built with idb true.
    		if(idb){
    			unprocessed_tuples = new ArrayList<>();
    			unprocessed_subqueries2 = new SUBQUERY();
    		}
    	}
    }

    /**
     * Uses no vertex state; it only forwards to tp.is_empty().
     */
    public boolean is_empty(SUBQUERY tp){

		if(tp.is_empty())
			return true;
		else
			return false;
	}

    public void empty_unprocessed(int v){
    	unprocessed[v].empty();
    }

    /**
     * Slot v must have been created by setUnprocessedInitial first.
     */
    public boolean is_empty(int v){

    	if(unprocessed[v].is_empty())
			return true;
		else
			return false;
	}

	public void empty_unprocessed_subqueries(){
		unprocessed_subqueries.empty();
	}

	public void empty_unprocessed_subqueries2(){
		unprocessed_subqueries2.empty();
	}

	public void empty_unprocessed_tuples(){
		unprocessed_tuples.clear();
	}

	/**
	 * Sums count over the created slots and skips null ones; for slots holding 2 entries, null and
	 * 3 entries it returns 5. Needs the unprocessed array, so it works only on INPUT and ANSWER
	 * vertices.
	 */
	public int getUnprocessed_Size(){
		int num = 0;

		for(int i=0; i<unprocessed.length; i++){
			if(unprocessed[i]!=null)
				num = num + unprocessed[i].count;
		}
		return num;
	}

}
