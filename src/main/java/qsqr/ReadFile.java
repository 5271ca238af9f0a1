/*
 * Reads the program's input files from the folder in init.folder. read_query returns the first
 * line of query.txt with any trailing period and all spaces removed, and read_ext_file returns the
 * kept lines of rules.txt whole. read_int_file reads rules.txt again, splits each rule at ":-"
 * into parallel head and body lists, and collects the head predicates into idb_pred and the
 * remaining body predicates into edb_pred. It also sets the function-symbol flag and writes the
 * range-restriction result into init.isRangeRestricted. The list getters return null until
 * read_int_file has filled them, and they stay null if init.folder is empty.
 */
package qsqr;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import share.Unification;
import share.init;

public class ReadFile {
    private ArrayList<String> head;
    private ArrayList<String> body;
    /**
     * Distinct head predicate names in first-seen order; edb_pred holds body predicates that head
     * no rule.
     */
    private ArrayList<String> idb_pred;
    private ArrayList<String> edb_pred;    
    
    public ArrayList<String> getHead(){
        return head;
    }
    public ArrayList<String> getBody(){
        return body;
    }
    public ArrayList<String> get_idb_pred(){
        return idb_pred;
    }
    public ArrayList<String> get_edb_pred(){
        return edb_pred;
    }
    public boolean get_isFunSymbol(){
        return isFunctionSymbol;
    }
    /**
     * Starts false and becomes true once Unification.check_Function_Symbol accepts any head or body
     * atom; nothing in this class sets it back to false.
     */
    private boolean isFunctionSymbol=false;
    /**
     * Only the first line is used. The line is trimmed before the period is dropped, so "p(X, a)
     * ." becomes "p(X, a) " and then "p(X,a)" once the spaces are removed.
     */
    public static String read_query(){
        String fileName=init.folder+"/"+"query.txt";
        try{
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            String line=br.readLine().trim();            
            br.close();
            if (line.charAt(line.length()-1)=='.'){
                line=line.substring(0, line.length()-1);
            }
            return line.replace(" ", "");
        }catch(Exception ex){
            System.out.println(ex.getMessage());
            // A missing file or read error prints the message and ends the JVM, so the return
            // below only satisfies the compiler.
            System.exit(0);
        }
        return init.EMPTY;
    }
    /**
     * Unlike read_int_file, each kept line is returned unsplit, as a raw list, with no predicate
     * analysis.
     */
    public ArrayList read_ext_file(){
        ArrayList I = new ArrayList();
        String fileName=init.folder+"/"+"rules.txt";
        try{
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            String str;
            while ((str = in.readLine()) != null) {
                str=str.trim();
                if (!str.equals(init.EMPTY)){
                    if (str.charAt(str.length()-1)=='.'){
                        str=str.substring(0, str.length()-1);
                    }
                    str=str.trim().replace(" ", "");
                    // The comment markers are tested after trimming and space removal, so an
                    // indented "  % note" line is skipped too.
                    if (!str.startsWith("//") && !str.startsWith("%")){
                        I.add(str);
                    }
                }
            }
            in.close();
            return I;
        }catch(Exception ex){
            System.out.println(ex.getMessage());
            System.exit(0);
            return I;
        }
       
    }
    /**
     * head.get(i) and body.get(i) always come from the same rule, and a fact gets an empty body,
     * so later loops can index both lists with one counter.
     */
    public void read_int_file(){
        if (init.folder.equals(init.EMPTY))
            return;
        String fileName=init.folder+"/"+"rules.txt";   
        head= new ArrayList();
        body= new ArrayList();
        try{
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            String str;
            while ((str = in.readLine()) != null) {
                str=str.trim();
                if (!str.equals(init.EMPTY)){
                    if (str.charAt(str.length()-1)=='.'){
                        str=str.substring(0, str.length()-1);
                    }
                    str=str.trim().replace(" ", "");
                    if (!str.startsWith("//") && !str.startsWith("%")){
                        int k=str.indexOf(":-");
                        // The check needs k>0, so a line that starts with ":-" is stored whole as
                        // a head with an empty body. Example: "p(X):-q(X),r(X)" gives head "p(X)"
                        // and body "q(X),r(X)".
                        if (k>0){
                            head.add(str.substring(0,k).trim());
                            body.add(str.substring(k+2).trim());
                        }else{
                            head.add(str);                           
                            body.add(init.EMPTY);
                        }
                    }
                }
            }            
            in.close();
            Unification un= new Unification();   
            idb_pred=new ArrayList();
            edb_pred=new ArrayList();
            // All heads are scanned before any body, so a body predicate is kept out of edb_pred
            // even when its defining rule comes later in the file.
            for (int i=0; i<head.size(); i++){
                String pred = un.get_pred(head.get(i)).trim();
                if (!pred.equals(init.EMPTY) && !idb_pred.contains(pred))
                    idb_pred.add(pred);
                if (un.check_Function_Symbol(head.get(i)))
                    isFunctionSymbol=true;
            }
            // Stays true only while every head variable so far appears among its rule's body
            // variables. After the first failure the check is skipped, but body predicates are
            // still collected.
            boolean rangeRestricted=true;

            for (int i=0; i<head.size(); i++){
                ArrayList<String> a1 = un.split_atom(body.get(i));                
                if (rangeRestricted){
                    ArrayList<String> h_vars = un.get_variables(head.get(i));
                    // b_vars is what Unification returns for these head variables against the body
                    // atoms, and a head variable missing from it fails the rule.
                    ArrayList<String> b_vars = un.get_variables(h_vars, a1);
                    for (int i0=0; i0<h_vars.size(); i0++){
                        String hv0=h_vars.get(i0);
                        if (!b_vars.contains(hv0)){
                            rangeRestricted=false;
                            break;
                        }
                    }
                }
                for (int j=0; j<a1.size() ; j++){
                    String pred1=un.get_pred(a1.get(j)).trim();   
                    if (!idb_pred.contains(pred1) && !edb_pred.contains(pred1))
                        edb_pred.add(pred1);
                    if (un.check_Function_Symbol(a1.get(j)))
                        isFunctionSymbol=true;
                }
            } 
            // Reached only when parsing succeeds. On an exception the method prints the message
            // and returns without exiting, leaving this flag unchanged and the lists possibly
            // part-filled.
            init.isRangeRestricted=rangeRestricted;
        }catch(Exception ex){
             System.out.println(ex.getMessage());
        }        
    }
}
