/*
 * Parses a Datalog-style program from rules.txt and builds from it a VERTEX array and an EDGE
 * graph, whose integer vertex ids equal positions in the Nodes name list. Each rule yields a
 * pre-filter, one filter per body atom and a post-filter, chained from the input vertex of the
 * head predicate to its answer vertex. Each body atom over a head predicate is also wired to that
 * predicate's answer and input vertices. read_int_file must run before the getters return built
 * data; it also sets init.isRangeRestricted, isFunctionSymbol and a PrecedenceGraph of the same
 * rules.
 */
package qsqn;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import share.Unification;
import share.init;

public class QSQN_structure
{
    private ArrayList Nodes = new ArrayList<String>();
    private VERTEX[] V;
    private EDGE E = new EDGE();
    private ArrayList idb_pred;
    /**
     * Copied from init.memorizingType when the object is built and handed to every filter vertex.
     */
    private boolean memorizingType = init.memorizingType;
    
    private PrecedenceGraph pre_graph;
    
    /**
     * Set to true when any body atom's arguments contain a function symbol; nothing here resets
     * it.
     */
    public static boolean isFunctionSymbol =false;  
    
    public ArrayList get_idb_pred()
    {
        return idb_pred;
    }
    
    public EDGE get_Edge()
    {
        return E;
    }
    
    public ArrayList get_Nodes()
    {
        return Nodes;
    }
     
    public VERTEX[] get_Vertex()
    {
        return V;
    }
    
    public PrecedenceGraph get_PrecedenceGraph()
    {
        return pre_graph;
    }
    
    public QSQN_structure()
    {
        idb_pred = new ArrayList<String>();
    }
    
    /**
     * Returns the first line of query.txt, trimmed, without a trailing period and with all spaces
     * removed; e.g. " q(a, Y). " gives q(a,Y). An IOException is logged and ends the program.
     */
    public static String read_query()
    {
        String fileName = init.folder + "/" + "query.txt";
        try 
        {
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            String line = br.readLine().trim();
            br.close();
            
            if (line.charAt(line.length() -1) == '.')
                line = line.substring(0, line.length()-1);
            return line.replace(" ", "");
        } 
        catch (IOException ex) 
        {
            Logger.getLogger(QSQN_structure.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(0);
        }
        return init.EMPTY;
    }
    
    public int get_index(ArrayList al, String p)
    {
        return al.indexOf(p);
    }
    
    public void read_int_file()
    {
        // With no test folder there is no rules file, so every field keeps its earlier value.
        if(init.folder.equals(init.EMPTY))
            return;
        
        ArrayList<String> head = new ArrayList<String>();
        ArrayList<String> body = new ArrayList<String>();

        Unification un = new Unification();
        
        String fileName =  init.folder + "/" + "rules.txt";
        try 
        {
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            String str;
            while ((str = in.readLine()) != null )  
            {
                str=str.trim();
                if((!str.equals(init.EMPTY)))
                {
                    if(str.charAt(str.length()-1)=='.')
                        str=str.substring(0, str.length()-1);

                    str=str.trim().replace(" ","");
                
                    // skip comment lines
                    if((!(str.startsWith("//")))&& (!(str.startsWith("%"))))
                    {
                        // k>0 requires text before ":-". A line without it, or starting with it,
                        // is stored whole as a fact with an empty body.
                        int k=str.indexOf(":-");
                        if(k>0)
                        {
                            head.add(str.substring(0,k).trim());
                            body.add(str.substring(k+2).trim());
                        }       
                        else
                        {
                            head.add(str);
                            body.add(init.EMPTY);
                        }
                     }       
                }
            }
            in.close();
         }
         catch(Exception ex)
         {
             // A read failure ends the program before any graph is built.
             System.out.println(ex.getMessage());
             System.exit(0);
         }        
       
        try
        {           
            // int_pred collects the predicates that occur as some rule head; ext_pred collects
            // those that occur only in bodies.
            ArrayList int_pred = new ArrayList<String>();
            ArrayList ext_pred = new ArrayList<String>();
            int n_count=0;
        
            for (int i=0; i< head.size(); i++)
            {
                String pred= un.get_pred(head.get(i)).trim();
                if (!pred.equals(init.EMPTY))
                {
                    if(!int_pred.contains(pred))
                        int_pred.add(pred);
                    // Reserves four slots per rule with a head predicate (input, pre-filter,
                    // post-filter, answer) and two otherwise. Input and answer vertices are shared
                    // by rules of one predicate, so V can end with unused null slots.
                    n_count=n_count +4;
                } 
                else 
                    n_count=n_count +2;
            }
               
            for (int i=0; i< head.size(); i++)
            {
                ArrayList<String> a1 = un.split_atom(body.get(i));
                for (int j=0; j< a1.size(); j++)
                {
                    String pred1= un.get_pred(a1.get(j)).trim();
                    if(!int_pred.contains(pred1) && (!ext_pred.contains(pred1)))
                         ext_pred.add(pred1);
                    // Adds one slot per body atom for its filter; e.g. p(X,Y):-e(X,Z),p(Z,Y) alone
                    // gives 4+2=6.
                    n_count=n_count+1;
                }
            }
            
            // E and V are replaced here, while Nodes, idb_pred and pre_graph change only at the
            // end.
            E = new EDGE();
            V = new VERTEX[n_count];
            // Stays true only if every rule checked so far has each head variable among its body
            // variables. Once it is false, later rules are not checked, and a fact with any head
            // variable makes it false.
            boolean rangeRestricted =true;
            ArrayList nNode = new ArrayList<String>();
                              
            for (int i=0; i< head.size(); i++)
            {
                String pred= un.get_pred(head.get(i)).trim();
                String p1 = init.INPUT_ + pred;
                String p2 = init.ANSWER_ +pred;
            
                // The input vertex is created only for the first rule of a predicate; later rules
                // reuse it by name. Each id equals the name's position in nNode because the name
                // is appended just before the lookup.
                if(!nNode.contains(p1))
                {
                    nNode.add(p1); 
                    int id = get_index(nNode, p1);
                    V[id] = new VERTEX(init.INPUT, n_count, false);
                    V[id].setType(init.INPUT);
                    V[id].setPred(pred);
                    V[id].setName(p1);
                }
            
                String st_pre = init.PRE_FILTER + Integer.toString(i+1);
                nNode.add(st_pre);
                int idx =get_index(nNode,st_pre);
                int idx_pre_filter = idx;
                // Starts at 2 for a pre-filter with no head-predicate body atom. Each such atom
                // resets it to 0 when it uses the rule's own predicate and to 1 otherwise, so the
                // last such atom decides.
                int sort_pre =2;
                V[idx] = new VERTEX(init.PRE_FILTER, 0, false);
                V[idx].setAtom(head.get(i));
                V[idx].setType(init.PRE_FILTER);
                V[idx].setName(st_pre);
                V[idx].setPost_vars(un.get_variables(body.get(i),0));
                E.add(get_index(nNode, p1), get_index(nNode, st_pre));
            
            
                ArrayList<String> b1 = un.split_atom(body.get(i));
                if(b1.isEmpty())
                {
                    V[idx].setNoBody(true);
                }
                String filter =init.EMPTY;
                boolean no_idb_pred = true;
                
                if (rangeRestricted)
                {
                    ArrayList<String> h_vars = un.get_variables(head.get(i));
                    ArrayList<String> b_vars = un.get_variables(h_vars, b1);
                    for (int i0 =0; i0< h_vars.size(); i0++)
                    {
                        String hv0 = h_vars.get(i0);
                        if(!b_vars.contains(hv0))
                        {
                            rangeRestricted = false;
                            break;
                        }
                    }
                }                         
                for(int j=0; j< b1.size(); j++)
                {              
                    // The name joins the rule number and the atom number; e.g. rule 1, atom 2
                    // gives a name ending in 12.
                    String st_filter = init.FILTER + Integer.toString(i+1) + "_" + Integer.toString(j+1);
                    nNode.add(st_filter);
                    String pred1 = un.get_pred(b1.get(j));
                    idx =get_index(nNode,st_filter);
                    // A predicate in ext_pred gets a filter marked external. Any other predicate
                    // clears no_idb_pred and sets sort_pre.
                    if(ext_pred.contains(pred1))
                    {
                        V[idx] = new VERTEX(init.FILTER, 0, false);
                        V[idx].setKind_ext(true);
                    }    
                    else
                    {
                        no_idb_pred = false;
                        V[idx] = new VERTEX(init.FILTER, 0, true);
                        V[idx].setKind_ext(false);
                        if (pred1.equals(pred))
                            sort_pre =0;
                        else sort_pre =1;
                    }   
                    V[idx].setPred(pred1);
                    V[idx].setAtom (b1.get(j));
                    V[idx].setPre_vars(un.get_variables(body.get(i), j));
                    V[idx].setPost_vars(un.get_variables(body.get(i), j+1));
                    V[idx].setType(init.FILTER);
                    V[idx].setName(st_filter);
                    V[idx].setMemorizingType(memorizingType);
                    V[idx].setHeadPred(pred);
                    V[idx].set_j(j+1);
                    V[idx].set_i(i+1);
                    // The first filter is fed by the pre-filter and each later filter by the one
                    // before it, giving the chain pre-filter, filter i1, filter i2, and so on.
                    if(j==0)
                    {
                        E.add(get_index(nNode, st_pre), get_index(nNode, st_filter));
                    }
                    else
                    {
                        E.add(get_index(nNode, filter), get_index(nNode, st_filter));
                    }    
                    filter=st_filter;
                }
                V[idx_pre_filter].setNo_IDB_Pred(no_idb_pred);
                V[idx_pre_filter].setSort(sort_pre);
            
                String st_post = init.POST_FILTER + Integer.toString(i+1);
                nNode.add(st_post);
                idx =get_index(nNode,st_post);
                V[idx] = new VERTEX(init.POST_FILTER, 0, false);
                V[idx].setType(init.POST_FILTER);
                V[idx].setPre_vars(init.EMPTY);
                V[idx].setName(st_post);
                // With an empty body, the post-filter follows the pre-filter directly.
                if(!filter.isEmpty())
                {
                    E.add(get_index(nNode, filter), get_index(nNode, st_post));
                }    
                else
                {
                    E.add(get_index(nNode, st_pre), get_index(nNode, st_post));
                }    
            
                if(!nNode.contains(p2))
                {
                    nNode.add(p2);
                    int id = get_index(nNode, p2);
                    V[id] = new VERTEX(init.ANSWER, n_count, false);
                    V[id].setType(init.ANSWER);
                    V[id].setPred(pred);
                    V[id].setName(p2);
                }
                // For the example rule: input of p = 0, pre-filter = 1, filters 2 and 3,
                // post-filter = 4, answer of p = 5, with edges 0→1, 1→2, 2→3, 3→4, 4→5.
                E.add(get_index(nNode, st_post), get_index(nNode, p2));
            }
            init.isRangeRestricted = rangeRestricted;
                    
            // This runs only after all rules have their vertices, because an atom may name a
            // predicate whose input and answer vertices come from a later rule.
            for (int i=0; i< head.size(); i++)
            {
                ArrayList<String> b1 = un.split_atom(body.get(i));
                for(int j=0; j< b1.size(); j++)
                {             
                    String pred2 =  un.get_pred(b1.get(j));
                    if(int_pred.contains(pred2))    
                    {
                        String st_filter = init.FILTER+ Integer.toString(i+1) + "_" + Integer.toString(j+1);;
                        // The filter of a head-predicate atom is entered from that predicate's
                        // answer vertex and leads to its input vertex; the example gains edges 5→3
                        // and 3→0.
                        E.add(get_index(nNode, (init.ANSWER_ + pred2)), get_index(nNode, st_filter));
                        E.add(get_index(nNode, st_filter), get_index(nNode, init.INPUT_ + pred2));
                    }
                    String tuple = un.remove_pred(b1.get(j));
                    if(un.check_Function_Symbol(tuple))
                        isFunctionSymbol = true;
                }
            }
            // Each input and answer vertex gets every node id through setUnprocessedInitial, and
            // each id it has an edge to through setSuccInitial.
            for(int i=0; i< nNode.size(); i++)
            {
                if( (V[i].getType().equals(init.INPUT)) || (V[i].getType().equals(init.ANSWER)))    
                    for(int j=0; j<nNode.size(); j++)
                    {
                        V[i].setUnprocessedInitial(j);
                        if(E.exist(i, j))
                            V[i].setSuccInitial(j); 
                    }
            }
            Nodes = nNode;
            idb_pred= int_pred;
            pre_graph =new PrecedenceGraph(idb_pred, head, body);
        }
        catch(Exception ex)
        {
            // Failures here only print the message, so E and V may be partly built while the other
            // fields keep their earlier values.
            System.out.println(ex.getMessage()); 
        }
    }
}
