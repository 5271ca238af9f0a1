/*
 * Stores tuple–subquery string pairs as two parallel lists, where index i of t and index i of d
 * form one pair, and the public count tracks the number of pairs. Every mutator here changes both
 * lists and count together so indexes stay aligned. Duplicates are allowed, and lookups compare
 * with equals.
 */
package share;

import java.util.ArrayList;

public class SUBQUERY 
{
    // Instance data.
	public int count;
    private ArrayList<String> t;
    private ArrayList<String> d;
    
    // Returns tuple at position i
    public String getTuple(int i)
    {
    	return t.get(i);    			
    }
    
    /**
     * Returns the internal list itself; adding or removing through it would leave count and the
     * other list out of step.
     */
    public ArrayList<String> getTuple()
    {
    	return t;    			
    }
    
    // Returns subquery at position i
    public String getSub(int i)
    {
    	return d.get(i);    			
    }
    
    public ArrayList<String> getSub()
    {
    	return d;    			
    }
    
    // Constructor of an empty query.
    public SUBQUERY()
    {
    	t = new ArrayList<String>();
    	d = new ArrayList<String>();
		count = 0;
	}
    
    public boolean checkExist(String t, String d){
    	for(int i = 0; i < this.t.size(); i++){
    		String temp_t = this.t.get(i);
    		if(temp_t.equals(t))
    			if(this.d.get(i).equals(d))
    				return true;
    				
    	}
    	
    	return false;
    }
    
    // Append a tuple-subquery pair to the subquery.
    public void add(String t, String d)
    {    	
    	this.t.add(t);
    	this.d.add(d);
        count++;
    }

    // Remove the first tuple-subquery pair with tuple t.
    public void delete(String t)
    {   
	    // Only the first pair whose tuple matches is removed, whatever its subquery; a missing
	    // tuple leaves everything unchanged.
	    for (int i = 0; i < count; i++){
		   if (this.t.get(i).equals(t))
		   { 
		      this.t.remove(i); this.d.remove(i);
			  count--;
			  return;	    
		   }
	    }      
  }
    
    public void remove(String t, String d)
    {   
	    for (int i = 0; i < count; i++){
		   if ( (this.t.get(i)).equals(t) &&(this.d.get(i)).equals(d))
		   { 
		      this.t.remove(i); this.d.remove(i);
			  count--;
			  return;	    
		   }
	    }      
  }


    // Empty the subquery.
  public void empty()
  {
	  t.clear();
	  d.clear();
	  count = 0;
  }

  // Check if the subquery is empty.
  public boolean is_empty()
  {
    if (count == 0) return true;
    else return false;
  } 
    
    public void removeAt(int n){
    	// An index at or past count is ignored, while a negative one reaches ArrayList.remove and
    	// throws IndexOutOfBoundsException.
    	if(n < count){
    		t.remove(n);
    		d.remove(n);
    		count--;
    	}
    }
    
 }
