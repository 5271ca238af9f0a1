/*
 * Runs one evaluation. Settings are read from a text file into the static fields of init, and a
 * stopwatch is started and shared through init.sw. A query is then read and passed to
 * AlgorithmQSQNTRE.Algorithm1, and the elapsed time is printed. When the settings keep tuples on
 * disk, the temporary tables named by init.TMP_ are dropped afterwards.
 */
package landetra;

import share.DataBases;
import share.ReadTextFile;
import share.StopWatch;
import share.init;

//==============================================================================
//      Purpose: Main class for the Algorithm QSQN for TRE.
//==============================================================================
public class QSQNTRE
{
    //==========================================================================
    // Function: main
    //  Purpose: The entrance of the program
    //==========================================================================
    public static void main(String[] args)
    {
        try
        {
        	ReadTextFile tf = new ReadTextFile ();
            tf.read_text_file ();
            // All settings in init are filled before the algorithm object is built and run, so it
            // sees the configured values.
            init.ctrlStrategy = tf.getCtrlStrategy ();
            init.folder = tf.getTestFolder ();
            init.memorizingType = tf.getMemorizingType ();
            init.term_depth = tf.getTermDepth ();         
            init.hsName = tf.getHostName ();
            init.dbName = tf.getDatabaseName ();
            init.usName = tf.getUserName ();
            init.psWord = tf.getPassWord ();
            init.unloading = tf.getUnloading ();
            init.total_bytes = tf.getKeptTuples ();
            init.onDisk = tf.getOnDisk ();
            
            System.out.println ();
            System.out.println ("Evaluating...");
            StopWatch sw = new StopWatch ();
            sw.start ();
            init.sw = sw;          
            
            //======================================================================
            // The main algorithm starts here
            //======================================================================
            AlgorithmQSQNTRE a1 = new AlgorithmQSQNTRE ();
            String query = QSQNTRE_structure.read_query ();
            a1.Algorithm1 (query);
            
            sw.stop ();
            System.out.println ("Elapsed time in milliseconds: " + sw.getElapsedTime ());
            
//          if tuples are kept on disk, delete the temp tables
            if (init.onDisk)
            {
                DataBases db = new DataBases (init.dbName, init.usName, init.psWord);
                db.Drop_Temp_Tables (init.TMP_);
            }
        }
        catch (Exception ex)
        {
            // Any failure prints only the exception message and exits with status 1.
            System.out.println (ex.getMessage ());
            System.exit (1);
        }
    }
}
