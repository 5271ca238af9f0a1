/*
 * Counts how often each directed edge u→v has been recorded, keyed by the string "u_v" in a list
 * parallel to the counts. getTimeStamp and sort read these counts, using 0 for an edge that was
 * never added.
 */
package qsqn;

import java.util.ArrayList;

public class TimeStamp {
    private ArrayList<String> edge = new ArrayList<String>();
    private ArrayList<Integer> num = new ArrayList<Integer>();
    private int count = 0;
    
    /**
     * Adding (3,5) twice leaves key 3_5 with count 2; count grows only when a new key is stored.
     */
    public void add(int u, int v)
    {
        String e = Integer.toString(u) + "_" + Integer.toString(v);
        int i = edge.indexOf(e);
        if (i>=0)
        {
            num.set(i, Integer.parseInt(num.get(i).toString())+1);
        }
        else
        {
            edge.add(e);
            num.add(1);
            count++;
        }
    }
    
    /**
     * Returns the successors ordered by the count of the edge from v, smallest first.
     */
    public ArrayList sort(int v, ArrayList succ, VERTEX[] V)
    {
        int n =succ.size();
        
        int[] newSucc = new int[n];
        int[] newNum = new int[n];
        for(int i=0; i< n; i++)
        {
            // Successors are read through toString and parsed, so the list must hold integer
            // values; e.g. v=3 and w=5 look up key 3_5.
            String w = succ.get(i).toString();
            String e = Integer.toString(v)+"_"+w;
            int idx = edge.indexOf(e);
            if(idx <0)
                newNum[i] = 0;
            else newNum[i]= Integer.parseInt(num.get(idx).toString());
            newSucc[i] =Integer.parseInt(w);
        }
        
        for(int i=0; i< n-1; i++)
            for(int j=i+1; j< n; j++)
            {
                if (newNum[i] <= newNum[j]) continue;
                int tg = newNum[i];
                newNum[i]= newNum[j];
                newNum[j]=tg;
                tg = newSucc[i];
                newSucc[i]= newSucc[j];
                newSucc[j]=tg;
            }
        ArrayList AL = new ArrayList();
        for(int i=0; i< n; i++)
            AL.add(newSucc[i]);
        return AL;
    }
    
    /**
     * Expects a key in the u_v form that add builds.
     */
    public int getTimeStamp (String e)
    {
        
        int i = edge.indexOf(e);
        if (i>=0)
        {
            return Integer.parseInt(num.get(i).toString());
        }
        else
            return 0; 
    }

}
