/*
 * Counts how often each vertex pair (u, v) is recorded, keyed by the string 'u_v' in two parallel
 * lists.
 */
package landetra;

import java.util.ArrayList;

public class TimeStamp {
    private ArrayList<String> edge = new ArrayList<String>();
    private ArrayList<Integer> num = new ArrayList<Integer>();
    private int count = 0;
    
    /**
     * The first add of a pair appends it with count 1, and each repeat increments the count;
     * add(3,5) twice gives '3_5' a count of 2.
     */
    public void add(int u, int v){
        String e = Integer.toString(u) + "_" + Integer.toString(v);
        int i = edge.indexOf(e);
        if(i>=0){
            num.set(i, Integer.parseInt(num.get(i).toString()) + 1);
        }
        else{
            edge.add(e);
            num.add(1);
            count++;
        }
    }
    /**
     * For each successor w of v it looks up the count for key 'v_w', using 0 for a pair never
     * added, and returns them ordered by that count, smallest first. Each succ entry must parse
     * as an integer.
     */
    public ArrayList sort(int v, ArrayList succ, VERTEX[] V){
        int n = succ.size();
        int newSucc[] = new int[n];
        int newNum[] = new int[n];
        for(int i = 0; i<n; i++){
            String w = succ.get(i).toString();
            String e = Integer.toString(v)+"_"+w;
            int idx = edge.indexOf(e);           
            
            if(idx<0){
                newNum[i]=0;
            }
            else{
                newNum[i] = Integer.parseInt(num.get(idx).toString());
            }
            newSucc[i] = Integer.parseInt(w);
        }
        
        
        for(int i=0; i<n-1; i++){
            for(int j=i+1; j<n;j++){
                if (newNum[i] <= newNum[j]) continue;
                int tg = newNum[i];
                newNum[i] = newNum[j];
                newNum[j] = tg;
                
                tg = newSucc[i];
                newSucc[i] = newSucc[j];
                newSucc[j] = tg;
            }
        }
        ArrayList AL = new ArrayList();
        for(int i = 0; i<n; i++){
            AL.add(newSucc[i]);
        }
        return AL;
    }
    /**
     * Expects a key already in 'u_v' form; after only add(3,5), '5_3' gives 0.
     */
    public int getTimeStamp(String e){
        int i = edge.indexOf(e);           
            
        if(i>=0){
            return Integer.parseInt(num.get(i).toString());
        }
        else{
            return 0;
        }
        
    }
    
}
