/*
 * Builds a graph of predicate names from rules given as parallel head and body lists. Each body
 * atom whose predicate is in idb_pred yields one pair with that rule's head predicate. The edges
 * live in two parallel lists, pred and succ, where index i is one edge. The constructor builds all
 * edges at once, so the lists must be complete before construction.
 */
package prinovex;

import java.util.ArrayList;

import share.SUBQUERY;
import share.Unification;

public class PrecedenceGraph {

	private ArrayList<String> pred;
	private ArrayList<String> succ;
	private ArrayList<String> idb_pred;
	private ArrayList<String> head; 
	private ArrayList<String> body; 
	private Unification un = new Unification();  

	public PrecedenceGraph(ArrayList<String> idb_pred, ArrayList<String> head,
										   ArrayList<String> body){

		pred = new ArrayList<String>();
		succ = new ArrayList<String>();
        this.idb_pred =idb_pred;
		this.head = head;
    	this.body = body;
		Edge_Connection();
	}

	public ArrayList<String> getPred(){
		return pred;
	}

	public ArrayList<String> getSucc(){
		return succ;
	}

	public String getPred(int i){
		return pred.get(i);
	}

	public String getSucc(int i){
		return succ.get(i);
	}

	/**
	 * Self-pairs are dropped, so a body predicate equal to its head predicate adds no edge;
	 * duplicates are not checked here.
	 */
	public void add(String pred, String succ){

		if(!pred.equals(succ)){

			this.pred.add(pred);
			this.succ.add(succ);
		}
	}

	public boolean pred_contains(String p){
		return pred.contains(p);
	}

	public boolean succ_contains(String s){
		return succ.contains(s);
	}

	public int indexPred(String p){
		return pred.indexOf(p);
	}

	public int indexSucc(String s){
		return succ.indexOf(s);
	}

	public int size(){
		return pred.size();
	}

	public void clear(){
		pred.clear();
		succ.clear();
	}

	public void removeAt(int i){
		pred.remove(i);
		succ.remove(i);
	}

	public void remove(String p, String s){
		for (int i = 0; i < pred.size(); i++)
			if (pred.get(i).equals(p) && succ.get(i).equals(s)){
				removeAt(i);
				return;
			}
	}

	public boolean checkSuccessor(String p){
		return pred.contains(p);
	}

	/**
	 * head and body are paired by index, so body needs at least as many entries as head.
	 */
	private void Edge_Connection(){

		SUBQUERY sq = new SUBQUERY();

		for (int i = 0; i < head.size(); i++) {

			ArrayList<String> atom = un.split_atom(body.get(i));
			String pred_h =un.get_pred(head.get(i));

			for (int j = 0; j < atom.size(); j++) {

				String pred_b =un.get_pred(atom.get(j));
				// Body predicates not in idb_pred contribute no edge.
				if(idb_pred.contains(pred_b)){
					// checkExist keeps each body and head predicate pair once, even when several
					// rules or atoms repeat it.
					if(!sq.checkExist(pred_b,pred_h)) {
						sq.add(pred_b, pred_h);
					}
				}
			}
		}
		for(int i=0; i<sq.count; i++){
			String s = sq.getTuple(i);
			String p = sq.getSub(i);
			// Each pair is read back with getTuple and getSub and passed to add in the order sub,
			// tuple.
			add(p,s);
		}
	}
}
