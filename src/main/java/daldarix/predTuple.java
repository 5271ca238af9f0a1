/*
 * Groups tuple strings under one predicate name, starting with the given tuple and skipping later
 * duplicates, in insertion order.
 */
package daldarix;

import java.util.ArrayList;

class predTuple{

	private String pred;
    private ArrayList<String> tuple;

	public predTuple(String p,String t){
		pred = p;
		tuple = new ArrayList<String>();
		tuple.add(t);
	}


    public void add(String t){

		if(!tuple.contains(t))
			tuple.add(t);
	}

	public String getPred(){
		return pred;
	}

	public ArrayList<String> getTuples(){
		return tuple;
	}

}
