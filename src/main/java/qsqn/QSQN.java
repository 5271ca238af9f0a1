/*
 * Runs one query evaluation from the command line. It loads settings from a text file into the
 * shared init fields, then times the reading and evaluation of the query from the test folder and
 * prints the elapsed milliseconds. When results are kept on disk, it finally drops the temporary
 * tables.
 */
package qsqn;

import share.DataBases;
import share.ReadTextFile;
import share.StopWatch;
import share.init;

public class QSQN
{   
    public static void main (String[] args)
    {
        try
        {
            ReadTextFile tf = new ReadTextFile();
            tf.read_text_file();
            // These assignments must come before read_query, which builds its file path from
            // init.folder.
            init.ctrlStrategy =tf.getCtrlStrategy();
            init.folder = tf.getTestFolder();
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
            StopWatch sw = new StopWatch();
            sw.start();
            init.sw = sw;
            
            AlgorithmMemoryQSQN a1 = new AlgorithmMemoryQSQN();
            String q = QSQN_structure.read_query();
            a1.Algorithm1(q);
            
            sw.stop();      
            System.out.println("Elapsed time in milliseconds: " + sw.getElapsedTime());
            if(init.onDisk)
            {
                DataBases db = new DataBases(init.dbName, init.usName, init.psWord);
                db.Drop_Temp_Tables(init.TMP_);
            }
        }
        catch(Exception ex)
        {
            // Any failure, including one from Algorithm1, ends the run with only its message
            // printed, and the temporary-table drop is then skipped.
            System.out.println(ex.getMessage());
            System.exit(1);
        }     
    } 
}
