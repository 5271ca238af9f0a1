/*
 * Works out dependencies among derived predicates from parallel head and body rule lists.
 * Edge_Connection pairs each body predicate found in idb_pred with its rule's head predicate.
 * Topological_Sort turns these pairs into adjacency lists indexed by position in idb_pred, passes
 * them to SCCTarjan, and maps each returned component back to predicate names. getCycle reports
 * the predicates joined by a pair of opposite edges.
 */
package share;

import java.util.ArrayList;

public class MutualRecursion {
    private ArrayList<String> idb_pred;
    private ArrayList<String> head;
    private ArrayList<String> body;
    private Unification un;
    private ArrayList<String> cycle;
    public MutualRecursion(ArrayList idb_pred, ArrayList<String> head, ArrayList<String> body){
        this.idb_pred=idb_pred;
        this.head=head;
        this.body=body;
        un=new Unification();
        cycle= new ArrayList();
    }
    public ArrayList<String> getMutual_Cycle(){
        return cycle;
    }
    /**
     * Each pair is (body predicate, head predicate), and duplicates are skipped. With derived
     * predicates p and q, the rule "p(X):-q(X),e(X)" adds only (q,p), because e is not in
     * idb_pred.
     */
    private SUBQUERY Edge_Connection(){

        SUBQUERY sq = new SUBQUERY();
        for(int i=0; i<head.size(); i++){            
            ArrayList<String> atom = un.split_atom(body.get(i));
            String pred_h= un.get_pred(head.get(i));
            for (int j=0; j<atom.size(); j++){
                String pred_b = un.get_pred(atom.get(j));
                if (idb_pred.contains(pred_b) && !sq.checkExist(pred_b, pred_h)){
                  sq.add(pred_b, pred_h);
                }
            }
        }
        return sq;
    }
    public ArrayList [] Topological_Sort(){
        SUBQUERY sq = Edge_Connection(); // get edge connectivity
        ArrayList<Integer> [] g=new ArrayList[idb_pred.size()];
        for(int i=0; i<g.length; i++){
            g[i]= new ArrayList();
        }
        for(int i=0; i<sq.count; i++){
            String u = sq.getTuple(i);
            String v = sq.getSub(i);
            int u1= idb_pred.indexOf(u);
            int v1= idb_pred.indexOf(v);
            // Stored as g[head].add(body), so adjacency runs from a head predicate to the derived
            // predicates its rules use.
            g[v1].add(u1);
        }

        SCCTarjan tj= new SCCTarjan();
        ArrayList<ArrayList<Integer>> components = tj.scc(g);
        ArrayList<String>[] order= new ArrayList[components.size()];
        
        for (int i=0; i< components.size(); i++){
            order[i]=new ArrayList();
            for(int j=0; j<components.get(i).size(); j++){
                int idx=components.get(i).get(j);
                order[i].add(idb_pred.get(idx));
            }
        }
        return order;
    }
    /**
     * Takes off the first pair on each pass and keeps both names if the reversed pair is still
     * present. Pairs (q,p) and (p,q) give [q, p]. A longer loop such as p to q to r and back to p,
     * or a single self-pair, is not reported.
     */
    public ArrayList<String> getCycle(){
        SUBQUERY sq = Edge_Connection();
        ArrayList<String> AL= new ArrayList();
        while (!sq.is_empty()){
            String R0=sq.getTuple(0);
            String R1=sq.getSub(0);
            sq.removeAt(0);
            if (sq.checkExist(R1, R0)){
                if (!AL.contains(R0)) {
                    AL.add(R0);
                }
                if (!AL.contains(R1)) {
                    AL.add(R1);
                }
            }
        }
        return AL;
    }    
}
