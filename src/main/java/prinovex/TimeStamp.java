/*
 * Counts how often each directed edge u to v has been recorded, keyed by the string "u_v". add
 * increments an edge's count or stores it with count 1, getTimeStamp reads the count back, and
 * sort turns a successor list into a list of integer node ids ordered by count, smallest first.
 */
package prinovex;

import java.util.ArrayList;

public class TimeStamp {
    
    private ArrayList<String> edge = new ArrayList<>();
    private ArrayList<Integer> num = new ArrayList<>();
    /**
     * Number of distinct edges recorded; repeated adds of the same edge leave it unchanged.
     */
    private int count = 0;
    
    public void add(int u, int v){
        // add(3,5) twice stores "3_5" once with count 2.
        String e = Integer.toString(u) + "_" + Integer.toString(v);
        int i = edge.indexOf(e);
        if (i>=0)
            num.set(i, Integer.parseInt(num.get(i).toString())+1);
        else{
            edge.add(e);
            num.add(1);
            count++;
        }
    }
    
    /**
     * Succ holds node ids whose string forms build the keys "v_w"; an edge never added counts as
     * 0.
     */
    public ArrayList sort(int v, ArrayList succ, VERTEX[] V){
        int n = succ.size();
        int [] newSucc = new int [n];
        int [] newNum = new int [n];
        for (int i=0;i<n;i++){
            String w = succ.get(i).toString();
            String e = Integer.toString(v) + "_" + w;
            int idx = edge.indexOf(e);
            if (idx<0)
                newNum[i]=0;
            else
                newNum[i]=Integer.parseInt(num.get(idx).toString());
            newSucc[i]=Integer.parseInt(w);
        }
        for (int i=0;i<n-1;i++)
            for (int j=i+1;j<n;j++){
                if (newNum[i] <= newNum[j]) continue;
                int tg = newNum[i];
                newNum[i] = newNum[j];
                newNum[j] = tg;
                tg = newSucc[i];
                newSucc[i] = newSucc[j];
                newSucc[j] = tg;
            }
        ArrayList AL = new ArrayList();
        for (int i=0;i<n;i++){
            AL.add(newSucc[i]);
        }      
        return AL;
    }
    
    /**
     * Takes a key already in "u_v" form and returns its count, or 0 when it was never added.
     */
    public int getTimeStamp(String e){
        int i = edge.indexOf(e);
        if (i>=0){
            return Integer.parseInt(num.get(i).toString());
        }
        return 0;
    }
        
}
