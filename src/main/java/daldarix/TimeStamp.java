/*
 * Counts how many times each directed edge u to v has been added, keyed by the string "u_v". It
 * reads those counts back for a single edge or for the successors of a vertex.
 */
package daldarix;

import java.util.ArrayList;

public class TimeStamp {
    /**
     * edge and num are parallel lists, so num at index i counts the key at index i; count is the
     * number of distinct keys.
     */
    private ArrayList<String> edge = new ArrayList<String>();
    private ArrayList<Integer> num = new ArrayList<Integer>();
    private int count = 0;

    /**
     * A repeated edge increments its entry, e.g. calling add(3,5) twice leaves "3_5" at 2; a new
     * edge starts at 1.
     */
    public void add(int u,int v){
        String e = Integer.toString(u) +"_"+ Integer.toString(v);
        int i = edge.indexOf(e);
        if (i >= 0){
            num.set(i, Integer.parseInt(num.get(i).toString()) + 1);
        }else {
            edge.add(e);
            num.add(1);
            count ++;
        }
    }

    /**
     * Each successor is paired with the count of the edge from v to it, or 0 if that edge was
     * never added, and is parsed back to an int for the returned list, ordered by that count,
     * smallest first.
     */
    public ArrayList sort(int v, ArrayList succ, VERTEX[] V){
        String e;
        String w;
        int i,j;
        int n = succ.size();
        int [] newSucc = new int[n];
        int [] newNum = new int[n];
        for (i = 0; i < n; i ++){
            w = succ.get(i).toString();
            e = Integer.toString(v) + "_" + w;
            int idx = edge.indexOf(e);
            if (idx < 0){
                newNum[i] = 0;
            }else{
                newNum[i] = Integer.parseInt(num.get(idx).toString());
            }
            newSucc[i] = Integer.parseInt(w);
        }
        int tg;
        for (i=0;i<n-1;i++)
            for (j=i+1;j<n;j++){
                if (newNum[i] <= newNum[j]) continue;
                tg = newNum[i];
                newNum[i] = newNum[j];
                newNum[j] = tg;
                tg = newSucc[i];
                newSucc[i] = newSucc[j];
                newSucc[j] = tg;
            }
        ArrayList AL = new ArrayList();
        for (i=0;i<n;i++)
            AL.add(newSucc[i]);
        return AL;
    }

    /**
     * Takes an already formed key such as "3_5" and returns its count, or 0 when the key is
     * unknown.
     */
    public int getTimeStamp(String e){
        int i = edge.indexOf(e);
        if (i >= 0){
            return Integer.parseInt(num.get(i).toString());
        }else{
          return 0;
        }
    }

}
