/*
 * Command-line entry point. It reads the run settings from a text file into the static fields of
 * init, then times the evaluation with AlgorithmQSQNrTRE of the query read by QSQNrTRE_structure.
 * It prints the elapsed milliseconds and, for on-disk runs, drops the temporary tables.
 */
package daldarix;

import share.DataBases;
import share.ReadTextFile;
import share.StopWatch;
import share.init;

public class QSQNrTRE {

	public static void main(String[] args) {     
		try{			
			// Read input from text file                       
			ReadTextFile tf = new ReadTextFile();
			tf.read_text_file();
			         
			// init
			init.ctrlStrategy = tf.getCtrlStrategy(); 
			init.folder = tf.getTestFolder();
			init.memorizingType = tf.getMemorizingType(); 
			init.term_depth = tf.getTermDepth(); 
	    	init.hsName = tf.getHostName();
	    	init.dbName = tf.getDatabaseName();    	    
	    	init.usName = tf.getUserName();    	    
	    	init.psWord = tf.getPassWord();    		
			init.unloading = tf.getUnloading(); 
			init.total_bytes = tf.getKeptTuples(); 
			init.onDisk = tf.getOnDisk();
			System.out.println();
			System.out.println("Evaluating...");
        
	        // Evaluating and time counting					
	    	StopWatch sw = new StopWatch();					
	    	// The timing covers creating the algorithm object, reading the query and running
	    	// Algorithm1, but not the settings read above or the table cleanup below.
	    	sw.start();
	    	  
	    	AlgorithmQSQNrTRE a1 = new AlgorithmQSQNrTRE();        	

	        String query = QSQNrTRE_structure.read_query();
	        
	    	a1.Algorithm1(query);
	        
	        // Counting time          
	        sw.stop();                
	        System.out.println("Elapsed time in milliseconds: " + sw.getElapsedTime());        	
        	
        	// Temporary tables identified by init.TMP_ are dropped only when the run kept its data
        	// on disk.
        	if(init.onDisk){
        		DataBases db = new DataBases(init.dbName, init.usName, init.psWord);
        		db.Drop_Temp_Tables(init.TMP_);
        	}
		}
		catch(Exception ex){
			// Reporting
	        System.out.println(ex.getMessage());
	        // Any exception prints only its message and ends the program with status 1, skipping
	        // the cleanup above if it had not run yet.
	        System.exit(1);
		}
	}
}
