/*
 * Parses a rule program from rules.txt, and a query from query.txt, and builds a graph of VERTEX
 * objects joined by EDGE for it. read_int_file splits each rule into a head and a body. It then
 * sorts predicates into those that head some rule and the rest, and creates a pre-filter, one
 * filter per body atom and an optional post-filter for every rule, plus one input and one answer
 * vertex per head predicate, chained in E. Later passes link filters of intensional atoms to the
 * input and answer vertices of those predicates. Post-filters are also joined to the answer
 * vertices of the predicates a PrecedenceGraph reports as dependent. Vertex i in V is named by
 * entry i of Nodes, and the getters return filled values only after read_int_file has run.
 */
package daldarix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import share.SUBQUERY;
import share.Unification;
import share.init;

public class QSQNrTRE_structure {
    /**
     * Vertex names in creation order; a name's index here is the index of its VERTEX in V and the
     * vertex number used in E.
     */
    private ArrayList Nodes = new ArrayList();
    /**
     * Head predicates of some rule whose last body atom has the same predicate as the head.
     */
    private ArrayList<String> TRE_pred = new ArrayList<String>();
    /**
     * Head predicates of a rule whose last body atom is another intensional predicate; a predicate
     * is never kept here and in TRE_pred at once.
     */
    private ArrayList<String> right_pred = new ArrayList<String>();
    /**
     * Sized by the n_count upper bound, so slots from Nodes.size() onward stay null.
     */
    private VERTEX[] V;
    private EDGE E = new EDGE();
    private ArrayList idb_pred;
    private ArrayList edb_pred;
    /**
     * Copied from init.memorizingType when the object is built and handed to every filter vertex
     * through setMemorizingType.
     */
    private boolean memorizingType = init.memorizingType;
    private PrecedenceGraph pre_graph;

    public ArrayList<String> get_idb_pred(){ return idb_pred; }
    public ArrayList<String> get_edb_pred(){ return edb_pred; }
    public EDGE get_Edge(){ return E; }
    public ArrayList get_Nodes(){ return Nodes; }
    public VERTEX[] get_Vertex(){ return V; }
    public ArrayList get_TRE_pred(){ return TRE_pred; }
    public ArrayList get_right_pred(){ return right_pred; }
    public PrecedenceGraph get_PrecedenceGraph(){ return pre_graph; }

    public QSQNrTRE_structure(){
        idb_pred = new ArrayList<String>();
        edb_pred = new ArrayList<String>();
    }
    /**
     * Uses only the first line of query.txt: it is trimmed, one trailing period is dropped and all
     * spaces are removed, so "p(X, a)." becomes "p(X,a)". An IOException is logged and ends the
     * process.
     */
    public static String read_query(){
        String fileName = init.folder + "/" +"query.txt";
        String line = init.EMPTY;
        try{
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            line = br.readLine().trim();
            br.close();

            if (line.charAt(line.length()-1) == '.')
                line = line.substring(0,line.length()-1);
            line = line.replace(" ","");

            return line;
        }catch(IOException ex){
            Logger.getLogger(QSQNrTRE_structure.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(0);
            return init.EMPTY;
        }
    }
    /**
     * Position of p in al by equals, or -1 when absent; applied to vertex names this is the vertex
     * number.
     */
    public int get_index(ArrayList al,String p){
        return al.indexOf(p);
    }
    /**
     * Does nothing when init.folder is empty. All rule lines are collected first, then vertices
     * and edges are built in several passes over the parallel head and body lists.
     */
    public void read_int_file(){
        int i,j,k;
        if (init.folder.equals(init.EMPTY))
            return;

        ArrayList<String> head = new ArrayList<String>();
        ArrayList<String> body = new ArrayList<String>();
        Unification un = new Unification();
        String str;
        String fileName = init.folder+ "/" + "rules.txt";
        try{
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            // Each kept line adds one entry to head and one to body at the same index; blank lines
            // and lines starting with // or % are skipped after a trailing period and all spaces
            // are removed.
            while ((str = in.readLine()) != null) {
                str = str.trim();
                if (str.equals(init.EMPTY))
                    continue;

                if (str.charAt(str.length() -1) == '.')
                    str = str.substring(0, str.length()-1);
                str = str.replace(" ","");
                if (str.isEmpty() || str.startsWith("//") || str.startsWith("%"))
                    continue;
                // k > 0 requires a non-empty head before ":-"; any other line is stored whole as a
                // head with an empty body.
                k = str.indexOf(":-");
                if (k > 0){
                    head.add(str.substring(0,k).trim());
                    body.add(str.substring(k+2).trim());
                }else{
                    head.add(str);
                    body.add(init.EMPTY);
                }
            }
            in.close();
        }catch (Exception ex){
            System.out.println(ex.getMessage());
            System.exit(0);
        }

        try{
            int n_count = 0;
            ArrayList int_pred = new ArrayList();
            ArrayList ext_pred = new ArrayList();
            String pred;
            String pred1;
            // Upper bound on vertices: 4 per rule with a head predicate, for input, pre-filter,
            // post-filter and answer, plus one per body atom in the next loop. Input and answer
            // vertices shared by rules with the same head are counted again, so V can be longer
            // than Nodes.
            for (i = 0; i < head.size(); i ++){
                pred = un.get_pred(head.get(i)).trim();
                if (!pred.equals(init.EMPTY)){
                    if (!int_pred.contains(pred))
                        int_pred.add(pred);
                    n_count += 4;
                }else
                    n_count += 2;
            }
            for (i = 0; i < head.size(); i ++){
                ArrayList a1 = un.split_atom(body.get(i));
                pred = un.get_pred(head.get(i)).trim();
                for (j = 0; j < a1.size(); j ++){
                    pred1 = un.get_pred(a1.get(j).toString()).trim();
                    // A body predicate that heads no rule is treated as extensional.
                    if ((!int_pred.contains(pred1)) && (!ext_pred.contains(pred1))){
                        ext_pred.add(pred1);
                    }
                    n_count ++;
                    // Only the last body atom classifies the head. For p(X,Y):-e(X,Z),p(Z,Y), p
                    // joins TRE_pred. For p(X,Y):-e(X,Z),q(Z,Y), with q heading a rule, p joins
                    // right_pred unless it is already in TRE_pred. A later rule of the first shape
                    // moves p out of right_pred.
                    if (j == a1.size()-1){ // last atom of the rule body
                        if (pred.equals(pred1)){
                            if (!TRE_pred.contains(pred)){
                                TRE_pred.add(pred);
                                if (right_pred.contains(pred))
                                    right_pred.remove(pred);
                            }
                        }
                        if (int_pred.contains(pred1)){
                            if ((!TRE_pred.contains(pred) && (!right_pred.contains(pred))))
                                right_pred.add(pred);
                        }
                    }
                }
            }
            E = new EDGE();
            V = new VERTEX[n_count];

            SUBQUERY tmp = new SUBQUERY();
            // Becomes false at the first rule with a head variable missing from its body, and from
            // then on the check is skipped for the remaining rules.
            boolean rangeRestricted = true;

            ArrayList nNode = new ArrayList();
            int id;
            String p1,p2,st_pre,st_post,pred_Ai=init.EMPTY,pred_B_ni=init.EMPTY, filter="",st_filter;
            ArrayList b1;
            int idx,idx_pre_filter, sort_pre;

            for (i = 0; i < head.size(); i ++){
                pred_Ai = init.EMPTY;
                pred_B_ni = init.EMPTY;
                boolean intensional = false;
                boolean no_idb_pred = true;
                pred = un.get_pred(head.get(i)).trim();
                p1 = init.INPUT_ + pred;
                p2 = init.ANSWER_ + pred;
                // Sort code for the pre-filter: stays 2 when no body atom is intensional.
                // Otherwise it is 0 if the last intensional atom has the head predicate and 1 if
                // not.
                sort_pre = 2;
                // check input node
                if (!nNode.contains(p1)){
                    nNode.add(p1);
                    id = get_index(nNode, p1);
                    V[id] = new VERTEX(init.INPUT, n_count, false);
                    V[id].setType(init.INPUT);
                    V[id].setPred(pred);
                    V[id].setName(p1);
                }
                // add pre_filter
                st_pre = init.PRE_FILTER + Integer.toString(i+1);
                nNode.add(st_pre);
                idx = get_index(nNode, st_pre);
                idx_pre_filter = idx;
                V[idx] = new VERTEX(init.PRE_FILTER,0, false);
                V[idx].setAtom(head.get(i));
                V[idx].setType(init.PRE_FILTER);
                V[idx].setName(st_pre);
                V[idx].setPost_vars(un.get_variables(body.get(i),0));
                pred_Ai = un.get_pred(head.get(i));

                // add edge
                E.add(get_index(nNode,p1), get_index(nNode, st_pre));

                // get body
                b1 = un.split_atom(body.get(i));

                filter = init.EMPTY;

                // Range-checking
                if (rangeRestricted){
                    ArrayList<String> h_vars = un.get_variables(head.get(i));
                    ArrayList<String> b_vars = un.get_variables(h_vars, b1);
                    // Check if every variable in the head belongs to the body
                    for (int h=0;h<h_vars.size();++h){
                        String headVar = h_vars.get(h);
                        if (!b_vars.contains(headVar)){
                            rangeRestricted = false;
                            break;
                        }
                    }
                }

                // add a filter node for each body atom
                for (j = 0; j < b1.size(); j++){
                    st_filter = init.FILTER + Integer.toString(i+1) + "_" + Integer.toString(j+1);
                    nNode.add(st_filter);
                    pred1 = un.get_pred(b1.get(j).toString());
                    
                    idx = get_index(nNode, st_filter);
                    // Extensional atoms get a non-intensional vertex; any other atom marks the
                    // rule intensional and resets sort_pre.
                    if (ext_pred.contains(pred1)){
                        V[idx] = new VERTEX(init.FILTER,0, false);
                        V[idx].setKind_ext(true);
                    }else{
                        no_idb_pred = false;
                        V[idx] = new VERTEX(init.FILTER, 0, true);
                        V[idx].setKind_ext(false);
                        intensional = true;
                        if (pred1.equals(pred))
                            sort_pre = 0;
                        else sort_pre = 1;
                    }

                    V[idx].setPred(pred1);
                    V[idx].setAtom(b1.get(j).toString());
                    V[idx].setPre_vars(un.get_variables(body.get(i),j));
                    V[idx].setPost_vars(un.get_variables(body.get(i),j+1));
                    V[idx].setType(init.FILTER);
                    V[idx].setName(st_filter);
                    V[idx].setMemorizingType(memorizingType);

                    V[idx].setHeadPred(pred);
                    // Only intensional filters record their 1-based atom position.
                    if (!V[idx].getKind_ext())
                        V[idx].set_j(j+1);

                    // set values of i and n_i
                    V[idx].set_n_i(b1.size());
                    V[idx].set_i(i+1);
                    if (j == 0)
                        E.add(get_index(nNode, st_pre), get_index(nNode, st_filter));
                    else
                        E.add(get_index(nNode, filter), get_index(nNode, st_filter));

                    filter = st_filter;
                    // get last state, compare with head predicate
                    if (j == b1.size()-1){ // last state
                        pred_B_ni = un.get_pred(b1.get(j).toString());
                        if (pred_Ai.equals(pred_B_ni)){
                            V[idx].setTRE(true);
                        }
                    }                    
                }
                V[idx_pre_filter].setNo_IDB_Pred(no_idb_pred);
                V[idx_pre_filter].setSort(sort_pre);

                if (intensional){ // the rule body contains an intensional predicate
                    int idx_pre = get_index(nNode, st_pre);
                    V[idx_pre].setIntensional(true);
                }

                // add post_filter
                st_post = init.POST_FILTER + Integer.toString(i+1);
                if (!((pred_Ai.equals(pred_B_ni)) && (check_tre_predicate(pred_Ai)))
                        && !((!pred_Ai.equals(pred_B_ni)) && int_pred.contains(pred_B_ni)
                        && (TRE_pred.contains(pred_B_ni) || right_pred.contains(pred_B_ni)))){
                    nNode.add(st_post);
                    idx = get_index(nNode, st_post);
                    V[idx] = new VERTEX(init.POST_FILTER, 0, false);
                    V[idx].setType(init.POST_FILTER);
                    V[idx].setPre_vars(init.EMPTY);
                    V[idx].setHeadPred(pred);
                    V[idx].setName(st_post);
                    V[idx].set_i(i+1);
                    if (!filter.isEmpty())
                        E.add(get_index(nNode, filter), get_index(nNode, st_post));
                    else
                        E.add(get_index(nNode,st_pre), get_index(nNode, st_post));
                }
                
                // One answer vertex per head predicate, made by its first rule.
                if (!nNode.contains(p2)){
                    nNode.add(p2);
                    id = get_index(nNode, p2);
                    V[id] = new VERTEX(init.ANSWER, n_count, false);
                    V[id].setType(init.ANSWER);
                    V[id].setPred(pred);
                    V[id].setName(p2);
                }

                // Same test as for the post-filter: only a post-filter that was made feeds the
                // answer vertex, and tmp records the head predicate with that post-filter name for
                // the dependency pass below.
                if (!((pred_Ai.equals(pred_B_ni)) && (this.check_tre_predicate(pred_Ai)))
                        && !((!pred_Ai.equals(pred_B_ni)) && int_pred.contains(pred_B_ni)
                        && (TRE_pred.contains(pred_B_ni) || right_pred.contains(pred_B_ni)))){
                    E.add(get_index(nNode, st_post), get_index(nNode, p2));
                    tmp.add(pred, st_post);
                }                
            }
            // Stored in init so the result outlives this call.
            init.isRangeRestricted = rangeRestricted;

            String pred2,st_filter1;
            // Each intensional body atom's filter gets an edge to the input vertex of that atom's
            // predicate and one from its answer vertex. The answer edge is left out for the last
            // atom of a rule that got no post-filter, using the same test.
            for (i = 0; i < head.size(); i++){
                b1 = un.split_atom(body.get(i));
                pred_Ai = un.get_pred(head.get(i));
                for (j = 0; j <b1.size();j++){
                    pred2 = un.get_pred(b1.get(j).toString());
                    if (int_pred.contains(pred2)){
                        st_filter1 =init.FILTER + Integer.toString(i+1) + "_" + Integer.toString(j+1);
                        if (j == b1.size()-1){ // Last state
                            pred_B_ni = un.get_pred(b1.get(j).toString());
                            if (!((pred_Ai.equals(pred_B_ni)) && check_tre_predicate(pred_Ai))
                                    && !((!pred_Ai.equals(pred_B_ni)) && int_pred.contains(pred_B_ni)
                                    && (TRE_pred.contains(pred_B_ni) || right_pred.contains(pred_B_ni)))){
                                E.add(get_index(nNode, init.ANSWER_ + pred2), get_index(nNode, st_filter1));
                            }
                        }else
                            E.add(get_index(nNode, init.ANSWER_ + pred2), get_index(nNode, st_filter1));
                        E.add(get_index(nNode, st_filter1), get_index(nNode, init.INPUT_+ pred2));
                    }
                }
            }
            // The local lists become the object's state only once every vertex and edge is in
            // place.
            Nodes = nNode;
            idb_pred = int_pred;
            edb_pred = ext_pred;

            // Starting from get_depend_pred of each recorded entry, every reached predicate's
            // answer vertex gets an edge from the post-filter. That predicate's own dependents are
            // queued only when the edge is new, so cyclic dependencies stop once each reachable
            // answer is linked.
            pre_graph = new PrecedenceGraph(idb_pred, head, body);
            int t,idxSub,idxAnswer;
            ArrayList<String> pending,dependents;
            String depPred,answerName,tuple;
            for (t=0; t<tmp.count;t++){
                tuple = tmp.getTuple(t);
                pending = pre_graph.get_depend_pred(tuple);
                idxSub = this.get_index(nNode, tmp.getSub(t));
                if (idxSub>=0){
                    while (pending.size() > 0){
                        depPred = pending.get(0).trim();
                        pending.remove(0);
                        answerName = init.ANSWER_ + depPred;
                        idxAnswer = this.get_index(nNode, answerName);
                        dependents = pre_graph.get_depend_pred(depPred);
                        if ((idxAnswer>=0) &&(!E.exist(idxSub, idxAnswer))){
                            E.add(idxSub, idxAnswer);
                            for (int m=0;m<dependents.size();m++){
                                pending.add(dependents.get(m));
                            }
                        }
                    }
                }
            }

            // For every input and answer vertex, each vertex number is passed to
            // setUnprocessedInitial and each target of an outgoing edge to setSuccInitial.
            for (i = 0; i < nNode.size(); i++){
                if (V[i].getType().equals(init.INPUT) || V[i].getType().equals(init.ANSWER)){
                    for (j = 0; j < nNode.size(); j ++){
                        V[i].setUnprocessedInitial(j);
                        if (E.exist(i,j)){
                            V[i].setSuccInitial(j);
                        }
                    }
                }
            }

        }catch (Exception ex){
            System.out.println(ex.getMessage());
        }
    }

    /**
     * True only when pred is in TRE_pred.
     */
    private boolean check_tre_predicate(String pred) {
        if (TRE_pred.contains(pred))
            return true;
        else
            return false;
    }

}
