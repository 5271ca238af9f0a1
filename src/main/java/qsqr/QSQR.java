/*
 * Entry point: copies the settings read by ReadTextFile into the static init fields, which
 * AlgorithmMemory's constructor and Algorithm2 read, then times one evaluation of the query read
 * by ReadFile. On disk the temporary tables named with init.TMP_ are dropped afterwards, and any
 * exception prints its message and exits.
 */
package qsqr;

import share.DataBases;
import share.ReadTextFile;
import share.StopWatch;
import share.init;

public class QSQR {
    public static void main(String[] args) {
        try {           
            ReadTextFile tf = new ReadTextFile();
            tf.read_text_file();
            init.ctrlStrategy = tf.getCtrlStrategy();
            init.folder = tf.getTestFolder();            
            init.term_depth = tf.getTermDepth();    
            
            //database connection
            init.hsName = tf.getHostName();
            init.dbName = tf.getDatabaseName();
            init.usName = tf.getUserName();
            init.psWord = tf.getPassWord();            
            
            //read-write on disk
            init.unloading = tf.getUnloading();
            init.total_bytes = tf.getKeptTuples();
            init.onDisk = tf.getOnDisk();
                      
            System.out.println();
            System.out.println("Evaluating...");                   
            
            StopWatch sw = new StopWatch();
            sw.start();
            // init.sw is set before evaluation because the early exit for a yes/no query prints
            // its elapsed time.
            init.sw = sw;
            //Read the query from file
            String query = ReadFile.read_query();
            
            //calling the derived strategy
            AlgorithmMemory alg = new AlgorithmMemory();
            alg.Algorithm2(query);   
            
            sw.stop();
            System.out.println("Elapsed time in milliseconds: " + sw.getElapsedTime());   
                   
            if (init.onDisk) {
                DataBases db = new DataBases(init.dbName, init.usName, init.psWord);
                db.Drop_Temp_Tables(init.TMP_);
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            System.exit(1);
        }
    }
}
