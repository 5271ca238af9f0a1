/*
 * Builds a rule dependency graph from rules.txt in init.folder and checks the program before
 * evaluation. read_int_file parses each rule into head and body, sizes the vertex array, then
 * creates Input and Answer nodes per head predicate, a Pre_Filter and Post_Filter per rule and a
 * Filter per body atom, linked in rule order. A second pass links Filters to the Answer and Input
 * nodes of the IDB predicates they call. It then assigns layers from a topological sort and
 * rejects unsafe or non-stratified programs by exiting. The getters return this shared state, so
 * they are meaningful only after read_int_file has run.
 */
package prinovex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import share.BellmanFord;
import share.EdgeBF;
import share.MutualRecursion;
import share.Unification;
import share.init;

//This class models Rule Dependency Graph (RDG)
public class QSQNSTR_structure {
    
    /**
     * Node names in creation order; a name's index here is also its index into V and its id in E.
     */
    private ArrayList Nodes = new ArrayList();
    private VERTEX[] V;
    private EDGE E = new EDGE();
    private ArrayList<String> idb_pred;
    private ArrayList<String> neg_pred;
    /**
     * Copied from init.memorizingType once, when this object is created, and later handed to every
     * Filter node.
     */
    private boolean memorizingType = init.memorizingType;
    private PrecedenceGraph pre_graph;
    public static boolean isFunctionSymbol = false;    
    private MutualRecursion mr;
    
    public ArrayList get_idb_pred(){
        return idb_pred;
    }
    
    public EDGE get_Edge(){
        return E;
    }
    
    public ArrayList get_Nodes(){
        return Nodes;
    }    
    
    public VERTEX[] get_Vertex(){
        return V;
    }
    
    public PrecedenceGraph get_PrecedenceGraph(){
        return pre_graph;
    }
    
    public ArrayList<String> get_neg_pred(){
        return neg_pred;
    }
      
    public QSQNSTR_structure(){       
        idb_pred = new ArrayList<String>();  
        neg_pred = new ArrayList<String>();
    }    

    // query.txt
    public static String read_query(){
      String fileName = init.folder+"/"+"query.txt";  
      String line;
      try{
          BufferedReader br = new BufferedReader(new FileReader(fileName));
          line = br.readLine().trim();
          br.close();
          if (line.charAt(line.length()-1)=='.')
                line = line.substring(0,line.length()-1);
          return line.replace(" ", "");                        
      }catch(IOException ex){
          Logger.getLogger(QSQNSTR_structure.class.getName()).log(Level.SEVERE, null, ex);
          // An unreadable query ends the program; the return after exit only satisfies the
          // compiler.
          System.exit(0);   
          return init.EMPTY;         
      }           
    }
    
    public int get_index(ArrayList al, String p){
        return al.indexOf(p);    
    }
    

    // Create the RDG
    public void read_int_file(){
        if (init.folder.equals(init.EMPTY))
            return;
        ArrayList<String> head = new ArrayList<String>();
        ArrayList<String> body = new ArrayList<String>();
        Unification un = new Unification();
        String str;
        String fileName = init.folder+"/"+"rules.txt";  
        try{       
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            while((str = in.readLine()) != null){
                str = str.trim();
                if (!str.equals(init.EMPTY)){
                    if (str.charAt(str.length()-1)=='.')
                        str = str.substring(0,str.length()-1);                
                    str = str.trim().replace(" ", "");
                    // skip comment lines
                    if (str.startsWith("//") || str.startsWith("%"))
                        continue;
                    // Only ":-" after at least one character splits a rule, e.g. "p(X) :- q(X)."
                    // gives head "p(X)" and body "q(X)"; anything else is kept as a fact with an
                    // empty body.
                    int k = str.indexOf(":-");
                    if (k > 0){
                        head.add(str.substring(0, k).trim());
                        body.add(str.substring(k + 2).trim());
                        continue;                    
                    }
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
            // int_pred gathers every head predicate (the IDB set); ext_pred gathers body
            // predicates that never head a rule.
            ArrayList int_pred = new ArrayList<String>();
            ArrayList ext_pred = new ArrayList<String>();
            int n_count = 0;
            for (int i=0;i<head.size();i++){
                String pred = un.get_pred(head.get(i)).trim();
                if (!pred.equals(init.EMPTY)){
                   if (!int_pred.contains(pred))
                        int_pred.add(pred);
                   // Four slots per rule (Input, Pre_Filter, Post_Filter, Answer) and, below, one
                   // per body atom, so p(X):-q(X),r(X) reserves 6; Input and Answer nodes are
                   // shared by rules with the same head, so later slots of V can stay unused.
                   n_count+=4;
                }else
                   n_count+=2;           
            }
            for (int i=0;i<head.size();i++){
                ArrayList<String> a1 = un.split_atom(body.get(i));
                for (int j=0;j<a1.size();j++){                                                                
                    String b0 = un.remove_neg(a1.get(j));
                    String pred1 = un.get_pred(b0).trim();
                    if (!int_pred.contains(pred1)){
                        if (!ext_pred.contains(pred1))
                            ext_pred.add(pred1);
                    }
                    n_count++;
                }              
            }
            E = new EDGE();
            V = new VERTEX[n_count];
            // Predicate-level edges, indexed by position in int_pred, for the stratification check
            // at the end.
            ArrayList<EdgeBF> cycle = new ArrayList<EdgeBF>();            
            boolean safety = true;
            ArrayList nNode = new ArrayList();
            for (int i=0;i<head.size();i++){
                 String pred = un.get_pred(head.get(i)).trim(); // predicate p of rule i in head
                 String p1 = init.INPUT_ + pred;                         
                 String p2 = init.ANSWER_ + pred;
                 // add Input Node of predicate p
                 if (!nNode.contains(p1)){
                     nNode.add(p1);
                     int id = get_index(nNode, p1);                     
                     V[id] = new VERTEX(init.INPUT,n_count,false);
                     V[id].setType(init.INPUT);                     
                     V[id].setPred(pred);
                     V[id].setHeadPred(pred);
                     V [id].setName(p1);
                 }            
                 // add Pre_Filter Node
                 String st_pre = init.PRE_FILTER + Integer.toString(i+1); // Pre_Filter node of rule i
                 nNode.add(st_pre);
                 int idx = get_index(nNode, st_pre); 
                 int idx_pre_filter = idx; // for Algorithm and getting pre-filter node at rule i
                 int sort_pre = 2;
                 V[idx] = new VERTEX(init.PRE_FILTER,0,false);
                 V[idx].setAtom(head.get(i));
                 V[idx].setType(init.PRE_FILTER);
                 V[idx].setName(st_pre);
                 V[idx].setHeadPred(pred);
                 V[idx].setPost_vars(un.get_variables(body.get(i),0)); 
                 // Input node of p to Pre_Filter Node
                 E.add(get_index(nNode, p1), get_index(nNode, st_pre));                 
                 ArrayList<String> b1 = un.split_atom(body.get(i));
                 String filter = init.EMPTY;
                 ArrayList<String> s_head = un.get_variables(head.get(i));
                 ArrayList<String> s_body = new ArrayList<String>();
                 // Cleared as soon as any body atom names a predicate outside ext_pred.
                 boolean no_idb_pred = true;// assume no one of preds in body is idb
                 // add Filter Nodes
                 for (int j=0;j<b1.size();j++){
                    String st_filter = init.FILTER + Integer.toString(i+1) + "_" + Integer.toString(j+1);                                                                                 
                    nNode.add(st_filter);
                    boolean neg = false; // assume body(i, j) is positive
                    String b01 = b1.get(j); // body(i, j)
                    String pred1 = un.get_pred(b01);
                    int w = 1; // weight of edge from predicate p to predicate in body(i, j) in Precedence Graph
                    // Collect negative predicates in body to get the layered program
                    if (pred1.toLowerCase().equals(init.NOT)){                        
                        neg = true; // body(i, j) is negative
                        b01 = un.remove_neg(b01);
                        pred1 = un.get_pred(b01);
                        if (!neg_pred.contains(pred1))
                            neg_pred.add(pred1);                       
                        // With every positive edge weighing 1 and each negation edge weighing
                        // minus the rule count, any cycle through a negation edge has a negative
                        // total, e.g. with 3 rules p to q negated (-3) and q to p (+1) sum to -2.
                        w = -head.size(); // weight of the negative edge
                        ArrayList<String> sf = un.get_variables(b01);
                        String st0 = init.EMPTY;
                        for (int j1=0;j1<sf.size();j1++){
                            // Only variables of positive atoms to the left are in s_body yet, so
                            // p(X) :- not q(X), r(X) is rejected because X is unbound when not
                            // q(X) is reached.
                            if (!s_body.contains(sf.get(j1))){
                                st0 = st0 + sf.get(j1).trim() + " ";
                                safety = false;
                            }
                        }
                        // check safety of the rule
                        if (!safety){
                            st0 = st0.trim().replace(" ", ",");
                            System.out.println("Warning: not("+b01+") might not be correctly computed because of the unrestricted variable(s): [" + st0 + "] in rule:");
                            System.out.println(head.get(i)+" :- "+body.get(i)+".");
                            System.exit(0);
                        }
                    }
                    else{                   
                       // All variables in body(i, j) are accumulated to construct set s_body
                       ArrayList<String> b_var = un.get_variables(b01);
                       for (int j1=0;j1<b_var.size();j1++){
                            if (!s_body.contains(b_var.get(j1)))
                               s_body.add(b_var.get(j1));
                       }    
                    }         
                    // add an edge to pred1 of body(i, j) for the Bellman-Ford check if pred1 is an IDB predicate
                    if (int_pred.contains(pred1))
                        cycle.add(new EdgeBF(int_pred.indexOf(pred), int_pred.indexOf(pred1), w));
                                           
                    // strip enclosing parentheses
                    if (b01.length()>1){
                        int l1 = b01.length();
                        // Removes every matching outer pair, so "((a))" becomes "a".
                        while (b01.substring(0, 1).equals("(")&&(b01.substring(l1-1, l1).equals(")"))){
                            b01 = b01.substring(1, l1-1);
                            l1 = b01.length();
                        }
                    }
                    ArrayList<String> temp_var = un.get_variables(b01);                    
                    for (int j0=0;j0<temp_var.size();j0++){                      
                        if (!s_body.contains(temp_var.get(j0)))                                                        
                            s_body.add(temp_var.get(j0));
                    }                    
                    // check arithmetic predicate                   
                    boolean arithmetic = false;
                    String operator = init.EMPTY;
                    // Takes the first entry of init.operators contained in the atom; main fills
                    // that list with the equal and not-equal operators.
                    for (int j2=0;j2<init.operators.size();j2++){
                        String op = init.operators.get(j2);
                        if (b01.contains(op)){
                            arithmetic = true;
                            operator = op;
                            break;
                        }
                    }
                    idx = get_index(nNode, st_filter);
                    if (ext_pred.contains(pred1)){//external predicate
                       V[idx] = new VERTEX(init.FILTER,0,false);
                       V[idx].setKind_ext(true);  
                    }    
                    else{// IDB Filter
                        no_idb_pred = false;// exist an idb predicate, so set no_idb_pred to false
                        V[idx] = new VERTEX(init.FILTER,0,true);
                        V[idx].setKind_ext(false);
                        // sort_pre keeps the value set by the last IDB atom: 0 if it calls the
                        // head predicate itself, 1 for another IDB predicate, and the initial 2 if
                        // the body has none.
                        if (pred1.equals(pred))
                           sort_pre = 0;
                        else
                           sort_pre = 1; 
                    }   
                    V[idx].setPred(pred1);
                    V[idx].setAtom(b01); // body(i, j)
                    // Pre_var to reduce the AnswerSet by values of variables used in both previous and current filter nodes 
                    V[idx].setPre_vars(un.get_variables_arithmetic(body.get(i),j));
                    // Post_var for the STR
                    V[idx].setPost_vars(un.get_variables_arithmetic(body.get(i),j+1));                
                    V[idx].setType(init.FILTER);  
                    V[idx].setName(st_filter);
                    V[idx].setMemorizingType(memorizingType);
                    V[idx].set_neg(neg);
                    V[idx].setHeadPred(pred); 
                    V[idx].set_j(j+1);
                    V[idx].set_i(i+1);
                    if (arithmetic){
                        V[idx].setOperator(operator);
                        V[idx].setArithmetic(arithmetic);
                    }                       
                    // Add an edge from Pre_Filter to the first Filter Node
                    if (j==0){ 
                        E.add(get_index(nNode, st_pre), get_index(nNode, st_filter));
                    }
                    else{// Add an edge from filter(i,j-1) to filter(i, j)
                       E.add(get_index(nNode, filter), get_index(nNode, st_filter));
                    }
                    // Remembered so the next Filter, or the Post_Filter, is chained after this
                    // one.
                    filter = st_filter; 
                 }                 
                 V[idx_pre_filter].setSort(sort_pre);// V[idx_pre_filter] is Pre_Filter node
                 V[idx_pre_filter].setNo_IDB_Pred(no_idb_pred);
                 // add Post_Filter nodes
                 String st_post = init.POST_FILTER + Integer.toString(i+1);
                 nNode.add(st_post);
                 idx = get_index(nNode, st_post);                 
                 V[idx] = new VERTEX(init.POST_FILTER,0,false);
                 V[idx].setType(init.POST_FILTER);
                 V[idx].setPre_vars(init.EMPTY);                    
                 V[idx].setName(st_post);
                 V[idx].setHeadPred(pred); 
                 if (!filter.isEmpty()){ // for case that rule has a filter node
                    //Add an edge from last filter node to Post_Filter
                    E.add(get_index(nNode, filter), get_index(nNode, st_post));
                 }
                 else{// for case that rule has no filter
                    // A fact goes straight from its Pre_Filter to its Post_Filter.
                    E.add(get_index(nNode, st_pre), get_index(nNode, st_post));
                 }

                 // Add Answer Node for predicate p
                 if (!nNode.contains(p2)){
                     nNode.add(p2);
                     int id = get_index(nNode, p2); 
                     V[id] = new VERTEX(init.ANSWER,n_count,false);
                     V[id].setType(init.ANSWER);
                     V[id].setPred(pred);
                     V[id].setName(p2);
                     V[id].setHeadPred(pred);
                 }                 
                 // Add an edge from Post_Filter to Answer Node for predicate p
                 E.add(get_index(nNode, st_post), get_index(nNode, p2));
                 // Check Safety for the rule:
                 ArrayList<String> unsafe_pred = new ArrayList<String>();
                 // A head variable is safe only if some body atom binds it, e.g. p(X,Y) :- q(X)
                 // names Y and exits.
                 for (int j0=0;j0<s_head.size();j0++){
                     if (!s_body.contains(s_head.get(j0))){
                         unsafe_pred.add(s_head.get(j0));
                     }            
                 }
                 if (unsafe_pred.size()>0){
                     System.out.print("Warning: The following rule is unsafe because of variable(s):");
                     System.out.print("[");
                     String st = init.EMPTY;
                     for (int j0=0;j0<unsafe_pred.size();j0++){
                         st = st + unsafe_pred.get(j0) +",";
                     }
                     if (st.length()>0)
                         st = st.substring(0, st.length()-1);
                     System.out.println(st+"]");
                     System.out.println(head.get(i)+" :- "+body.get(i));
                     System.exit(0);
                 }                   
            }  
            for (int i=0;i<head.size();i++){
               ArrayList<String> b1 = un.split_atom(body.get(i));
               for (int j=0;j<b1.size();j++){
                   // Negation is removed before looking up the predicate so that negated IDB atoms
                   // get their Input edge too; the Filter name rebuilds the one made in the first
                   // pass.
                   String b01 = un.remove_neg(b1.get(j));                   
                   String pred2 = un.get_pred(b01);

                   if (int_pred.contains(pred2)){                                    
                       String st_filter = init.FILTER + Integer.toString(i+1) + "_" + Integer.toString(j+1);                                                                                                                       
                       int i01 = get_index(nNode, st_filter);
                       // Add an edge from filter(i, j) to Answer(q) if body(i, j) is positive with q is the predicate in body(i, j)
                       if (!V[i01].get_neg())
                            E.add(get_index(nNode, init.ANSWER_ + pred2),i01);  
                       //Always add an edge from filter(i, j) to Input(q) with q is the predicate in body(i, j)
                       E.add(get_index(nNode, st_filter), get_index(nNode, init.INPUT_ + pred2));
                   }                  
               }            
            }              
            // Set flags for nodes
            for (int i=0;i<nNode.size();i++){
                // For Input and Answer nodes, setUnprocessedInitial is called for every node index
                // and setSuccInitial for each index that is the target of an edge from this node.
                if (V[i].getType().equals(init.INPUT) || V[i].getType().equals(init.ANSWER)){
                    for (int j=0;j<nNode.size();j++){
                        V[i].setUnprocessedInitial(j);
                        if (E.exist(i,j)){
                            V[i].setSuccInitial(j);
                        }
                    }                        
                }
            } 

            //Get the layered program       
            mr = new MutualRecursion(int_pred,head,body);
            ArrayList<String>[] order = mr.Topological_Sort();
            //Set Layer for Vertices
            for (int i=0; i<nNode.size(); i++){
                // Every node of a rule shares the layer of its head predicate.
                V[i].set_layer(getLayer(order, V[i].getHeadPred()));                
            }
            Nodes = nNode;
            idb_pred = int_pred;
            
            pre_graph = new PrecedenceGraph(idb_pred, head, body);
            
            // Detect cycles that involve negation edges
            BellmanFord bf = new BellmanFord();
            // isCycle runs on the predicate edges with 0 as the source argument; a reported cycle
            // stops the program as not stratified.
            boolean isCycle = bf.isCycle(cycle,0);
            if (isCycle){
                System.out.println("Sorry! This program is not stratified!");
                System.exit(0);
            }                     
        }catch (Exception ex){
            // Errors here are only printed, so the method can return with fields not yet assigned.
            System.out.println(ex.getMessage());          
        }                         
    }
    
    /**
     * Returns the index of the first group in the topological order that contains pred, or 0 when
     * no group does.
     */
    private int getLayer(ArrayList<String>[] order, String pred) {
        int n=0;
        for (int i=0; i<order.length; i++){
            if (order[i].contains(pred)){
                return i;
            }
        }
        return n;
    }    

}
