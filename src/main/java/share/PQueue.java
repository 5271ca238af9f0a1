/*
 * Picks one relation from a list by ordering it with a comparator driven by pList. pList names
 * criteria in priority order, and a tie on one criterion moves on to the next. Smaller timestamp
 * comes first, larger tuple count comes first, smaller frequency comes first, and the extensional
 * criterion puts EDB relations first. getPriorityQueue returns the name of the first relation.
 * get2PriorityQueue returns the first one unless it has the excluded name, in which case it
 * returns the second.
 */
package share;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.PriorityQueue;

public class PQueue{
    public String getPriorityQueue(ArrayList<Relations> R, final ArrayList pList){
        Comparator<Relations> comparator = new Comparator<Relations>(){
            @Override           
            public int compare(Relations o1, Relations o2) {
                return getOrder(pList, o1, o2);
            }            
        };
        
        PriorityQueue<Relations> prio_Queue = new PriorityQueue<Relations>(R.size(), comparator); 
        
        for (int i=0; i<R.size(); i++){
            prio_Queue.add(R.get(i));
        }
        Relations r= prio_Queue.poll();        
        if (r==null)
            return init.EMPTY;
        return r.getName();
    } 
    /**
     * Lets the caller pass over the relation called name. If that relation is the only one, its
     * name is still returned.
     */
    public String get2PriorityQueue(ArrayList<Relations> R, final ArrayList pList, String name){
        Comparator<Relations> comparator = new Comparator<Relations>(){
            @Override           
            public int compare(Relations o1, Relations o2) {
                return getOrder(pList, o1, o2);
            }            
        };
        
        PriorityQueue<Relations> prio_Queue = new PriorityQueue<Relations>(R.size(), comparator); 
        
        for (int i=0; i<R.size(); i++){
            prio_Queue.add(R.get(i));
        }
        Relations r= prio_Queue.poll();
        if (r==null)
            return init.EMPTY;
        if (r.getName().equals(name)){
            Relations r1 = prio_Queue.poll();
            if (r1==null)
                return r.getName();
            else
                return r1.getName();
        }else{
            return r.getName();
        }
    }    
    /**
     * A negative result puts o1 first. With pList [timestamp, relationsize] and timestamps 3 and
     * 3, the tie moves on to size, and 10 tuples against 4 returns -1, so the larger relation
     * comes first.
     */
    private int getOrder(ArrayList<String> pList, Relations o1, Relations o2){
        if (pList.isEmpty())
            return 0;
        int i=0;
        int n=pList.size();
        while (i<n){
            String list = pList.get(i);
            if (list.equals(init.timestamp)){
                if (o1.getTimestamp() == o2.getTimestamp()) {
                    i++;
                    continue;
                }

                return o1.getTimestamp() < o2.getTimestamp() ? -1 : 1;
            }else
                if (list.equals(init.relationsize)){
                    if (o1.getNumberTuples() == o2.getNumberTuples()) {
                        i++;
                        continue;
                    }
                    return o1.getNumberTuples() > o2.getNumberTuples() ? -1 : 1;
                }else
                    if (list.equals(init.frequency)){
                         if (o1.getFrequency() == o2.getFrequency()) {
                            i++;
                            continue;
                        }
                        return o1.getFrequency() < o2.getFrequency() ? -1 : 1;
                    }else                        
                        if (list.equals(init.extensional)){
                            // Two EDB relations, or two non-EDB relations, tie and move on to the
                            // next criterion.
                            if (o1.getType().equals(o2.getType()) && o1.getType().equals(init.EDB)){
                                i++;
                                continue;
                            }
                            if (o1.getType().equals(init.EDB)){
                                return -1;
                            }
                            if (o2.getType().equals(init.EDB)){
                                return 1;
                            }                                
                            i++;
                        }                                            
        }               
        return 0;
    }
}
