/*
 * Stores directed edges between vertex numbers as two parallel lists, where index i is the edge
 * u[i] to v[i], with count kept equal to their length. Edges can be appended, inserted at the
 * front or at an index, or removed from either end or a position, so the list also serves as a
 * stack or queue. Lookups and successor queries scan linearly in list order.
 */
package prinovex;

import java.util.ArrayList;

import share.init;

public class EDGE {

    /**
     * Public, but must equal the size of both lists, because the loops below use it as their
     * bound.
     */
    public int count;
    private ArrayList<Integer> u = new ArrayList<>();
    private ArrayList<Integer> v = new ArrayList<>();

    public int get_u(int i){
    	return u.get(i);
	}

	public int get_v(int i){
		return v.get(i);
	}

	public EDGE() {
		count = 0;
    }

    public void add(int u, int v) {
        this.u.add(u);
        this.v.add(v);
        count++;
    }

    public void add0(int u, int v) {
        this.u.add(0,u);
        this.v.add(0,v);
        count++;
    }

    public void add_at(int index, int u, int v) {
        this.u.add(index,u);
        this.v.add(index,v);
        count++;
    }


    public void addNew(int u, int v) {

        for (int i = 0; i < count; i++) {
            // get returns an Integer; comparing it with an int unboxes it, so the test is by
            // value.
            if (this.u.get(i) == u && this.v.get(i) == v)
                return;
        }
        this.u.add(u);
        this.v.add(v);
        count++;
    }

    public void empty() {
        u.clear();
        v.clear();
        count = 0;
    }

    public void push(int u, int v) {
        this.u.add(u);
        this.v.add(v);
        count++;
    }

	public void push0(int u, int v) {
		this.u.add(0,u);
		this.v.add(0,v);
		count++;
	}

	/**
	 * Decrements first so count becomes the index of the last edge, e.g. count 3 removes index 2.
	 * Because count is an int, remove(int) removes by position, not by value.
	 */
	public void pop() {
        count--;
        u.remove(count);
        v.remove(count);
    }

	public void removeAt(int index){
		u.remove(index);
		v.remove(index);
		count--;
	}

	/**
	 * Does nothing when the list is empty.
	 */
	public void pop0() {
		if (count > 0) {
			u.remove(0);
			v.remove(0);
			count--;
		}
	}

    /**
     * Returns the target of the first edge leaving u in list order, or -1 when u has none.
     */
    public int succ(int u) {
        for (int i = 0; i < count; i++) {
            if (this.u.get(i) == u) {
                return v.get(i);
            }
        }
        return -1;
    }

    public ArrayList<Integer> succ(int u, ArrayList b) {
        ArrayList a1 = new ArrayList();

        for (int i = 0; i < count; i++) {
            int u2 = this.u.get(i);
            if (u2 == u && !b.contains(v.get(i))) 
                a1.add(v.get(i));
            
        }
        return a1;
    }

	/**
	 * Returns an empty list when sort is false.
	 */
	public ArrayList<Integer> succ(int u, boolean sort) {
		ArrayList a1 = new ArrayList();

		if(sort) {
			for (int i = 0; i < count; i++) {
				int u2 = this.u.get(i);
				if (u2 == u)
					a1.add(v.get(i));

			}
		}
		return a1;
	}

	/**
	 * Replaces each direct successor whose vertex is a PRE_FILTER or POST_FILTER with that
	 * filter's own direct successors, one level deep. With edges 1→2, 1→4, 2→3 and vertex 2 a
	 * PRE_FILTER, a1 is [2,4] and the result is [3,4]. V must be indexed by vertex number.
	 */
	public ArrayList<Integer> succ(int u, VERTEX[] V) {

		// Find the direct successors of u
		ArrayList<Integer> a1 = succ(u, true);
		ArrayList<Integer> AL = new ArrayList();

		// pre/post filters are skipped over to their own successors
		for (int i = 0; i < a1.size(); i++) {

			ArrayList<Integer> a2 = new ArrayList();
			int u2 = a1.get(i);
			if(!V[u2].getType().equals(init.PRE_FILTER)&&!V[u2].getType().equals(init.POST_FILTER))
				AL.add(u2);
			else {
				a2 = succ(u2, true);
				for (int j = 0; j < a2.size(); j++)
					AL.add(a2.get(j));
			}
		}
		return AL;
	}



    public boolean exist(int u, int v) {

       for (int i = 0; i < this.u.size(); i++) {
           if (this.u.get(i) == u && this.v.get(i) == v)
               return true;
        }
        return false;
    }

	/**
	 * Position of the first matching edge, or -1.
	 */
	public int getIndex(int u, int v) {

		for (int i = 0; i < this.u.size(); i++) {
			if (this.u.get(i) == u && this.v.get(i) == v)
				return i;
		}
		return -1;
	}

	public boolean isEmpty() {

        if (count == 0)
            return true;
        else
            return false;
    }

}
