/*
 * Stores a directed graph's edges as two parallel integer lists, source u and destination v, where
 * index i of both lists together forms edge i and count mirrors their shared length. Edges are
 * appended or prepended, optionally without duplicates, removed by position and found by linear
 * scan. The succ overloads collect the destinations of a source, and one of them steps over pre-
 * and post-filter vertices in a given vertex array.
 */
package landetra;

import java.util.ArrayList;

import share.init;

//==============================================================================
//      Purpose: A class EDGE is to store graph’s edges: 
//               source vertices and destination vertices
//==============================================================================
public class EDGE
{    
    private ArrayList<Integer> u;
    private ArrayList<Integer> v;
    
    public int get_u(int i)
    {
    	return u.get(i);
    }
    
    public int get_v(int i)
    {
    	return v.get(i);
    }
    
    /**
     * Public and writable, so changing it directly breaks its match with the list sizes that the
     * succ loops and pop rely on.
     */
    public int    count;	// the number of edges

    public EDGE()
    {
        u = new ArrayList<Integer>();
        v = new ArrayList<Integer>();
        count = 0;
    }
    
    //==========================================================================
    // Function: add
    //  Purpose: Add edge
    //    Input: int u1: source vertex
    //           int v1: destination vertex
    //   Output: -
    //==========================================================================
    public void add(int u1, int v1)
    {
        u.add(u1);
        v.add(v1);
        count++;
    }
    
    /**
     * Prepends, so the new edge becomes index 0 and every existing index shifts up by one.
     */
    public void add0(int u1, int v1)
    {
        u.add(0, u1);
        v.add(0, v1);
        count++;
    }
    
    /**
     * Scans all edges first; an edge that is already stored leaves the lists and count unchanged.
     */
    public void addNew(int u1, int v1)
    {
        for (int i = 0; i < count; i++)
        {
            if (u.get(i) == u1 && v.get(i) == v1) {
                return;
            }
        }
        
        u.add(u1);
        v.add(v1);
        count++;
    }
    
    //==========================================================================
    // Function: empty
    //  Purpose: Empty these edges
    //    Input: -
    //   Output: -
    //==========================================================================
    public void empty()
    {
        u.clear();
        v.clear();
        count = 0;
    }
    

    /**
     * Behaves like add; together with pop it treats the ends of the lists as a stack.
     */
    public void push(int u1, int v1)
    {
    	u.add(u1);
        v.add(v1);
        count++;
    }

    public void push0(int u1, int v1)
    {
    	u.add(0, u1);
        v.add(0, v1);
        count++;
    }

    /**
     * Has no guard: on an empty set count drops to -1 and the remove call throws.
     */
    public void pop()
    {
    	count--;
    	u.remove(count);
    	v.remove(count);
    }

    public void removeAt(int i)
    {
    	u.remove (i);
    	v.remove (i);
    	count--;
    }
    
    /**
     * Removes the front edge and, unlike pop, does nothing when there are no edges.
     */
    public void pop0()
    {
    	if (count > 0)
    	{
    		u.remove (0);
    		v.remove (0);
    		count--;
    	}
    }
    
    //==========================================================================
    // Function: succ
    //  Purpose: Get the successor of a vertex in edges
    //    Input: int u1: source vertex
    //   Output: int: the succ of the vertex
    //==========================================================================
    public int succ(int u1)
    {
        // Returns the destination of the earliest stored edge leaving u1, or -1 when u1 has no
        // outgoing edge.
        for (int i = 0; i < count; i++)
        {
            if (u.get(i) == u1) {
                return v.get(i);
            }
        }

        return -1;
    }
    
    public ArrayList<Integer> succ(int u1, ArrayList b)
    {
        ArrayList<Integer> a1 = new ArrayList<Integer>();
        int u2 = 0;
        for (int i = 0; i < count; i++)
        {
        	u2 = u.get(i);
            // Every destination of u1 that b does not hold.
            if (u2 == u1 && b.contains(v.get(i)) == false) {
                a1.add(v.get(i));
            }
        }
        
        return a1;
    }
    
    public ArrayList<Integer> succ(int u1, boolean sort)
    {
    	ArrayList<Integer> a1 = new ArrayList<Integer>();
    	int u2 = 0;
    	// When sort is false the returned list is empty.
    	if (sort) {
	        for (int i = 0; i < count; i++)
	        {
	        	u2 = u.get(i);
	            if (u2 == u1) {
	                a1.add(v.get(i));
	            }
	        }
    	}	        
    	
    	return a1;
    }
    
    // successors of u1, looking through pre-filter and post-filter vertices
    public ArrayList<Integer> succ(int u1, VERTEX[] V)
    {
    	ArrayList<Integer> a1 = succ(u1, true);
    	ArrayList<Integer> AL = new ArrayList<Integer>();
    	
    	for (int i = 0; i < a1.size(); i++) {
    		ArrayList<Integer> a2 = new ArrayList<Integer>();
    		int u2 = a1.get(i);
    		
    		// Only one level is skipped: with edges 1→2, 2→5, 1→3 and vertex 2 a pre-filter,
    		// succ(1, V) gives [5, 3], and a filter reached from 2 is returned as is.
    		if (V[u2].getType().equals(init.PRE_FILTER) ||
    			V[u2].getType().equals(init.POST_FILTER)) {
    			a2 = succ(u2, true);
    			
    			for (int j = 0; j < a2.size(); j++) {
    				AL.add(a2.get(j));
    	        }
    		}
    		else {
    			AL.add(u2);
    		}
        }
    	
    	return AL;
    }
    
    public boolean exist(int u1, int v1)
    {
    	for (int i = 0; i < u.size(); i++) {
    		if (u.get(i) == u1 && v.get(i) == v1) {
    			return true;
    		}
        }
    	
    	return false;
    }
    
    public int getIndex(int u1, int v1)
    {
    	// Returns the first matching index, so when add has stored duplicates the later copies are
    	// never reported.
    	for (int i = 0; i < u.size(); i++) {
    		if (u.get(i) == u1 && v.get(i) == v1) {
    			return i;
    		}
        }
    	
    	return -1;
    }
    
    public boolean isEmpty()
    {
    	if (count == 0) {  
            return true;  
        }
    	
        return false;
    }
}
