/*
 * Stores a directed graph of integer vertex ids as parallel lists u and v, where edge i runs from
 * u[i] to v[i]. Every mutator keeps count equal to the lists' length. Edges can be appended,
 * prepended, appended only when absent, or removed from either end or by index. Successor queries
 * scan the lists linearly in insertion order, and the VERTEX-aware succ looks one step past
 * pre-filter and post-filter vertices.
 */
package qsqn;

import java.util.ArrayList;

import share.init;

public class EDGE
{
    /**
     * Number of edges; succ and addNew use it as their loop bound, so it must match the list
     * sizes.
     */
    public int count;
    private ArrayList<Integer> u = new ArrayList<Integer>();
    private ArrayList<Integer> v = new ArrayList<Integer>();
    
    public int get_u(int i)
    {
        return u.get(i);
    }
    
    public int get_v(int i)
    {
        return v.get(i);
    }
    
    public EDGE()
    {
        count =0;
    }
    
    public void add (int u1, int v1)
    {
        u.add(u1);
	v.add(v1);
	count ++;
    }
    public void add0 (int u1, int v1)
    {
        u.add(0,u1);
	v.add(0,v1);
        count ++;
    }    
    /**
     * Linear search over all edges, so this method never stores a repeated pair.
     */
    public void addNew (int u1, int v1)
    {
        for(int i =0; i<count;i++)
        {
            if(u.get(i) ==u1 && v.get(i) == v1)
                return;
        }
        u.add(u1);
        v.add(v1);
        count ++;
    }
    
    public void empty()
    {
        u.clear();
	v.clear();
	count = 0;
    }
    
    public void push(int u1, int v1)
    {
        u.add(u1);
        v.add(v1);
        count ++;
    }
    
    public void push0(int u1, int v1)
    {
        u.add(0,u1);
        v.add(0,v1);
        count ++;
    }
    
    /**
     * Removes the last edge and needs at least one edge, unlike pop0, which does nothing on an
     * empty graph.
     */
    public void pop()
    {
        count --;
        u.remove(count);
        v.remove(count); 
    } 
    public void removeAt(int i)
    {
        u.remove(i);
        v.remove(i); 
        count --;
    }
    
    public void pop0()
    {
        if(count>0)
        {
            u.remove(0);
            v.remove(0); 
            count --;
        }
    }
    
    /**
     * Returns the target of the first edge leaving u1 in list order, or -1 when u1 has no outgoing
     * edge.
     */
    public int succ (int u1)
    { 
        for (int i = 0; i< count; i++)
        {
            if ( u.get(i) == u1)
            {
                return v.get(i);
            }
        }
    return -1;
    }
    
    /**
     * u2 equals u1 wherever the b test is reached, so the result is every target of u1, or empty
     * whenever b contains u1.
     */
    public ArrayList<Integer> succ (int u1, ArrayList b) 
    {
        ArrayList<Integer> a1 = new ArrayList<Integer>();
        for (int i = 0; i< count; i++)
        {
            int u2 = u.get(i);
            if ( (u2 == u1) &&  (!b.contains(u2)) )
            {
                a1.add(v.get(i));
            }
        }
        return a1;
    }
    
    // Direct successors of u1; empty list when sort is false
    public ArrayList<Integer> succ (int u1, boolean sort)
    {
        ArrayList<Integer> a1 = new ArrayList<Integer>();
        if(sort)
        {   
            for (int i = 0; i< count; i++)
            {
                int u2 = u.get(i);
                if ( (u2 == u1))
                {
                    a1.add(v.get(i));
                }
            }
         }
        return a1;    
    }
    
    // Successors of u1, stepping through pre-filter and post-filter nodes
    public ArrayList<Integer> succ (int u1, VERTEX[] V)
    {
        ArrayList<Integer> a1 = succ (u1, true);
        ArrayList<Integer> AL = new ArrayList<Integer>();
        for(int i=0; i< a1.size();i++)
        {
            ArrayList<Integer> a2 = new ArrayList<Integer>();
            int u2 = a1.get(i);
            // Only one level is skipped: for edges 3→4 and 4→7, with vertex 4 a pre-filter,
            // succ(3, V) gives [7] even if vertex 7 is also a filter vertex.
            if(V[u2].getType().equals(init.PRE_FILTER) || V[u2].getType().equals(init.POST_FILTER))
            {
                a2 = succ (u2, true);
                for(int j=0; j< a2.size();j++)
                {
                    AL.add(a2.get(j));
                }
            }
            else AL.add(u2);
        }
        return AL;
    }       
    
    public boolean exist(int  u1, int  v1)
    {
        for ( int i = 0; i< u.size(); i++)
        if (u.get(i) == u1 && v.get(i) == v1)
        {
	    return true;
	}
	return false;
    }
    
    /**
     * Returns the index of the first matching edge, or -1. The index stays valid only until an
     * earlier edge is removed or an edge is prepended.
     */
    public int getIndex (int  u1, int  v1)
    {
        
        for ( int i = 0; i< u.size(); i++)
            if (u.get(i) == u1 && v.get(i) == v1)
    	{
	    return i;
	}
	return -1;
    }
	
    public boolean isEmpty()
    {
        if(count ==0)
            return true;
        else
            return false;
    }
}
