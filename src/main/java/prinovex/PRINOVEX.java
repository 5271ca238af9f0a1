/*
 * Command-line entry that loads the settings read by ReadTextFile into the shared init fields,
 * then times one evaluation of the query from query.txt with AlgorithmMemoryQSQNSTR.Algorithm1.
 * The query must be read after init.folder is set, because read_query builds its path from it.
 */
package prinovex;

import share.DataBases;
import share.ReadTextFile;
import share.StopWatch;
import share.init;

public class PRINOVEX {
        
    public static void main(String[] args) {
        try{
            // init
            ReadTextFile tf = new ReadTextFile();
            tf.read_text_file();
            init.ctrlStrategy = tf.getCtrlStrategy();
            init.folder = tf.getTestFolder();
            init.term_depth = tf.getTermDepth();
            init.hsName = tf.getHostName();
            init.dbName = tf.getDatabaseName();
            init.usName = tf.getUserName();
            init.psWord = tf.getPassWord();  
            init.unloading = tf.getUnloading();
            init.total_bytes = tf.getKeptTuples();
            init.onDisk = tf.getOnDisk();
            init.onDisk = false;
            // These two operators are what QSQNSTR_structure.read_int_file matches to mark a body
            // atom as arithmetic.
            init.operators.add(init.equal);
            init.operators.add(init.notEqual);

            // main processing
            System.out.println();
            System.out.println("Evaluating...");
            StopWatch sw = new StopWatch();
            sw.start();
            
            // Shared through init so that other code can read the running stopwatch.
            init.sw = sw;
            AlgorithmMemoryQSQNSTR a1 = new AlgorithmMemoryQSQNSTR(); 
            String query = QSQNSTR_structure.read_query();
                       
            a1.Algorithm1(query);
            sw.stop();
            System.out.println("Elapsed time in milliseconds: " + sw.getElapsedTime());
            
            if (init.onDisk){
                DataBases db = new DataBases(init.dbName, init.usName, init.psWord);
                db.Drop_Temp_Tables(init.TMP_);
            }
        }catch (Exception ex){
            // Any failure is reported only by its message and status 1.
            System.out.println(ex.getMessage());
            System.exit(1);
        }  
    }
}
