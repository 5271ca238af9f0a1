/*
 * Builds a predicate dependency graph from parallel rule head and body lists. For every body atom
 * whose predicate is in idb_pred, a pair of that body predicate and the rule's head predicate is
 * recorded once, with duplicates filtered through a SUBQUERY. The pairs are then copied into the
 * parallel pred and succ lists. The constructor does this immediately, so head and body must
 * already be filled and of equal length.
 */
package qsqn;

import java.util.ArrayList;

import share.SUBQUERY;
import share.Unification;

public class PrecedenceGraph
{
    private ArrayList<String> pred = new ArrayList<String>();
    private ArrayList<String> succ = new ArrayList<String>();
    private ArrayList<String> idb_pred;
    private ArrayList<String> head;
    private ArrayList<String> body;
    private Unification un = new Unification();
    
    public PrecedenceGraph(ArrayList<String> idb_pred, ArrayList<String> head, ArrayList<String> body)
    {
            this.idb_pred = idb_pred;
            this.head = head;
            this.body = body;
            Edge_Connection();
    }

     public ArrayList<String> getPred()
    {
        return pred;
    }
    
    public ArrayList<String> getSucc()
    {
        return succ;
    }
    
    public String getPred(int i)
    {
        return pred.get(i);
    }
    
    public String getSucc(int i)
    {
        return succ.get(i);
    }
      
    /**
     * Self-loops are dropped, so a recursive rule such as p(X) :- p(Y) adds no pair.
     */
    public void add(String pred, String succ)
    {
        if(!pred.equals(succ))
        {
            this.pred.add(pred);
            this.succ.add(succ);
        }
    }

    public boolean pred_contains(String p)
    {
        return pred.contains(p);
    }
    
    public boolean succ_contains(String s)
    {
        return succ.contains(s);
    }
    
    public int indexPred(String p)
    {
        return pred.indexOf(p);
    }
    
    public int indexSucc(String s)
    {
        return succ.indexOf(s);
    }
    
    public int size()
    {
        return pred.size();
    }
    
    public void clear()
    {
        pred.clear();
        succ.clear();

    }
    public void removeAt(int i)
    {
        pred.remove(i);
        succ.remove(i);
    }

    /**
     * Removes the first edge from p to s, from both lists at its one index.
     */
    public void remove(String p, String s)
    {
        for (int i = 0; i < pred.size(); i++)
            if (pred.get(i).equals(p) && succ.get(i).equals(s))
            {
                removeAt(i);
                return;
            }
    }
    /**
     * Gives the same answer as pred_contains.
     */
    public boolean checkSuccessor(String p)
    {
        return pred.contains(p);
    }
    
    private void Edge_Connection()
    {
        SUBQUERY sq = new SUBQUERY();
        for (int i=0; i< head.size(); i++)
        {
            ArrayList<String> atom = un.split_atom(body.get(i));
            String pred_h = un.get_pred(head.get(i));
            for (int j=0; j< atom.size(); j++)
            {
                String pred_b = un.get_pred(atom.get(j));              
                if ((idb_pred.contains(pred_b)
                   && (!sq.checkExist(pred_b, pred_h))))
                {
                   sq.add(pred_b, pred_h);
                }
            }
        }
        // Copying comes after collection, so add's self-loop check is applied to the already
        // deduplicated pairs.
        for(int i=0; i< sq.count; i++)
        {
            String s = sq.getTuple(i);
            String p = sq.getSub(i);
            add(p, s);
        }
    }
}
