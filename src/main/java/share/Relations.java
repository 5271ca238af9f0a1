/*
 * Models one named relation that holds two kinds of content: plain fact tuples in a string list
 * and tuple–subquery pairs in a SUBQUERY object, plus frequency, timestamp, modified, processing
 * and TRE bookkeeping. The constructors differ only in which content is supplied, and the other
 * side starts empty. Frequency and timestamp start at 1, modified is false and isProcessing is
 * true. Mutators on facts go straight to the list, those on pairs delegate to SUBQUERY, and the
 * pair-size getters read SUBQUERY's public count, which SUBQUERY keeps in step with its lists.
 */
package share;

import java.util.ArrayList;

public class Relations {

	/*
	 * Instance data.
	 */
		private String 		name;
		private String 		type;
		private int    		frequency;
		private int    		timestamp;
		private boolean 	modified;
		private boolean 	isProcessing;
		private boolean		isTREpred;
		private ArrayList<String> tuples;
		/**
		 * The constructors taking a SUBQUERY store the given reference as is, so a null argument
		 * makes every subquery method here throw NullPointerException.
		 */
		private SUBQUERY subqueries;
	
	/*
	 * Constructor
	 */

    public Relations(String name, 
    				 ArrayList tuple, 
    				 String type) {
    	
        this.name   = name;
        this.type   = type;
        
        frequency  = 1;
		timestamp  = 1;
		
		modified       = false;
		isTREpred	   = false;
		isProcessing   = true;
		
        // The caller's list becomes the held list, so later changes through either reference show
        // in both.
        tuples       = tuple; 
        subqueries   = new SUBQUERY();
    }

    public Relations(String name, 
    				 SUBQUERY subquery, 
    				 String type) {
    	
        this.name   = name;
        this.type   = type;
        
        frequency  = 1;
		timestamp  = 1;
		
		modified       = false;
		isProcessing   = true;
		isTREpred	   = false;
		
        tuples       = new ArrayList<String>();
        subqueries   = subquery;
    }
    
    public Relations(String name, 
			 SUBQUERY subquery, 
			 String type, boolean tre) {
	
	    this.name   = name;
	    this.type   = type;
	    
	    frequency  = 1;
		timestamp  = 1;
		
		modified       = false;
		isProcessing   = true;
		
		isTREpred	   = tre;
		
	    tuples       = new ArrayList<String>();
	    subqueries   = subquery;
	}

	/**
     * Return name of given Relations instance.
     *
     * @return	name		
     */
    public String getName() 							{ return name; }
    
    public void setName(String name)					{ this.name = name; } 

	public String getType() 							{ return type; }
	
	public void setType(String type) 					{ this.type = type; }

	/**
     * Return tuples relating to given Relations instance 
     * for facts only.
     *
     * @return tuples		
     */
	
    public ArrayList getTuples()						{ return tuples; }
    
    public int getTuples_Size()							{ return tuples.size(); }
    
    public String getTuples(int i)						{ return tuples.get(i); }
    
    public void setTuples(ArrayList r)					{ this.tuples = r; }
    
    public int getTimestamp()							{ return timestamp; }
	
	public void setTimestamp(int i) 					{ this.timestamp = i; }
	
	public boolean getModified() 						{ return modified; }
	
	public void setModified(boolean b) 					{ this.modified = b; }
	
	public boolean getTREpred()							{ return isTREpred; }
	
	public void setTREpred(boolean tre)					{ this.isTREpred = tre; }
	

    /**
     * Return the number of tuples relating to given 
     * Relation instance for both facts and subqueries.
     *
     * @return int	
     */ 
    
	public int getNumberTuples()						{ return tuples.size() + subqueries.count; }
	
	public int getFrequency()							{ return frequency; }
	
	/**
	 * Takes no argument and adds one per call, e.g. from the starting 1, two calls give 3.
	 */
	public void setFrequency()							{ frequency++; }

    
   
    public SUBQUERY getSubquery()						{ return subqueries; }
    
  
    public int getSubquery_Size()						{ return subqueries.count; }	

    public boolean getIsProcessing()					{ return isProcessing; }
    
    public void setIsProcessing(boolean b)				{ this.isProcessing = b; }

    /**
     * Add a fact tuple to the tuples list.
     * 
     * @param tuple
     */
    
    public void Relation_AddTuple(String tuple)				{ tuples.add(tuple);}
    
    /**
     * Add a tuple-subquery pair to the subqueries.
     * 
     * @param t, d
     */
    
    public void Subquery_AddSub(String t, String d)		{ subqueries.add(t, d);}
    
    public void Remove_Tuple(String tuple)				{ tuples.remove(tuple); }
    
    /**
     * The first parameter is passed as the subquery half and the second as the tuple half, so
     * callers give the subquery before the tuple here.
     */
    public void Remove_Subquery(String d, String t)		{ subqueries.remove(t, d); }
    
    public void Empty_Subquery()						{ subqueries.empty(); }

    public void Empty_Tuple()							{ tuples.clear(); }

    public boolean getContains_Tuple(String tuple)		{ return tuples.contains(tuple); }
    
    public boolean getContains_Subquery(String t, String d){ 
    	
    	// Bounded by count rather than a list size, it answers the same as SUBQUERY.checkExist
    	// while count matches the lists.
    	for(int i = 0; i < subqueries.count; i++){
    		if(subqueries.getTuple(i).equals(t) && subqueries.getSub(i).equals(d)){
    			return true;
    		}
    	}
    			
    	return false; 
    }


}
