/*
 * Builds a predicate dependency graph from rules given as parallel head and body lists, and stores
 * each edge as a pair of strings at the same index of the pred and succ lists. The constructor
 * derives all edges at once from the rules. Afterwards callers can query, add or remove pairs.
 */
package landetra;

import java.util.ArrayList;

import share.SUBQUERY;
import share.Unification;

public class PrecedenceGraph {
	// pred & succ are used to store PG = (pred, succ)
	private ArrayList<String> pred;
	private ArrayList<String> succ;
	private ArrayList<String> idb_pred;
	private ArrayList<String> head;
	private ArrayList<String> body;
	private Unification un = new Unification ();
	
	public PrecedenceGraph (ArrayList<String> idb_pred, 
			                ArrayList<String> head, ArrayList<String> body)
	{
		pred = new ArrayList<String> ();
		succ = new ArrayList<String> ();
		
		this.idb_pred = idb_pred;
		this.head = head;
		this.body = body;
		
		Edge_Connection ();
	}
	
	public ArrayList<String> getPred ()
	{
		return pred;
	}
	
	public ArrayList<String> getSucc ()
	{
		return succ;
	}
	
	public String getPred (int i)
	{
		return pred.get (i);
	}
	
	public String getSucc (int i)
	{
		return succ.get (i);
	}
	
	public void add (String pred, String succ)
	{
		// Self-loops are dropped, so a predicate that appears in its own rule's body adds no edge.
		if (pred.equals (succ) == false)
		{
			this.pred.add (pred);
			this.succ.add (succ);
		}
	}
	
	public boolean pred_contains (String p)
	{
		return pred.contains (p);
	}
	
	public boolean succ_contains (String s)
	{
		return succ.contains (s);
	}
	
	public int indexPred (String p)
	{
		return pred.indexOf (p);
	}
	
	public int indexSucc (String s)
	{
		return succ.indexOf (s);
	}
	
	public int size ()
	{
		return pred.size ();
	}
	
	public void clear ()
	{
		pred.clear ();
        succ.clear ();
	}
	
	public void removeAt (int i)
	{
		pred.remove (i);
        succ.remove (i);
	}
	
	/**
	 * Removes the first edge from p to s, from both lists at its one index.
	 */
	public void remove(String p, String s)
	{
		for (int i = 0; i < pred.size (); i++)
		{
			if (pred.get (i).equals (p) && succ.get (i).equals (s))
			{
				removeAt (i);
				return;
			}
		}
	}
	
	public boolean checkSuccessor (String p)
	{
		return pred.contains (p);
	}
	
	// adds an edge from each IDB body predicate to its rule's head predicate
	private void Edge_Connection ()
	{
		SUBQUERY sq = new SUBQUERY ();
		
		// Rule i has head head.get(i) and body body.get(i), so body must be at least as long as
		// head.
		for (int i = 0; i < head.size (); i++)
		{
			ArrayList<String> atom = un.split_atom (body.get (i));
			String pred_h = un.get_pred (head.get (i));
			String pred_b;
			
			for (int j = 0; j < atom.size (); j++)
			{
				pred_b = un.get_pred (atom.get (j));
				
				// Only IDB body predicates count, and checkExist keeps each pair once even if it
				// recurs across atoms or rules.
				if (idb_pred.contains (pred_b) && sq.checkExist (pred_b, pred_h) == false)
				{
					sq.add (pred_b, pred_h);
				}
			}
		}
		
		String s; 
		String p;
		for (int i = 0; i < sq.count; i++)
		{
			s = sq.getTuple (i);
			p = sq.getSub (i);
			// Pairs go through add, so self-loops are filtered out here rather than in the
			// collecting loop above.
			add (p, s);
		}
	}
}
