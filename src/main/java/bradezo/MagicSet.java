/*
 * Entry point: copies the settings read by ReadTextFile into the static init fields, times one
 * ImprovedSemiNaiveMemory run with a StopWatch shared through init.sw, and in on-disk mode drops
 * the tables whose names start with init.TMP_.
 */
package bradezo;

import share.DataBases;
import share.ReadTextFile;
import share.StopWatch;
import share.init;

/**
 *
 * Magic Sets evaluation strategy, the strategy converts a source program into
 * a new program that is semantically equivalent to the source program, by
 * using Supplementary Magic-Sets method.
 *
 */

public class MagicSet
{
    /**
     * This is the main method that reads the settings of the strategy from a
     * text file and runs the evaluation.
     *
     */
    public static void main(String[] args)
    {
        try
        {
            ReadTextFile tf = new ReadTextFile();
            tf.read_text_file();

            // These fields must be set before the evaluator is built, since its constructor reads
            // the database settings and init.total_bytes.
            init.ctrlStrategy = tf.getCtrlStrategy();
            init.folder = tf.getTestFolder();
            init.term_depth = tf.getTermDepth();
            init.hsName = tf.getHostName();
            init.dbName = tf.getDatabaseName();
            init.usName = tf.getUserName();
            init.psWord = tf.getPassWord();
            init.unloading = tf.getUnloading();
            // === Memory management system===============================
            init.total_bytes = tf.getKeptTuples();     // the number of kept tuples
            init.onDisk = tf.getOnDisk();              // whether relations are kept on disk

            System.out.println();

            // == Start counting time ===========================
            System.out.println("Evaluating...");
            StopWatch sw = new StopWatch();
            sw.start();
            // Shared so Algorithm can print the elapsed time when it exits early on a first
            // answer.
            init.sw = sw;
            // == the Improved Semi-Naive algorithm ============
            ImprovedSemiNaiveMemory sn = new ImprovedSemiNaiveMemory();
            sn.Algorithm();

            // == Get the runtime ===========================
            sw.stop();

            System.out.println("Elapsed time in milliseconds: " + sw.getElapsedTime());

            // Temporary tables exist only in on-disk mode.
            if (init.onDisk)
            {
                DataBases db = new DataBases(init.dbName, init.usName, init.psWord);
                db.Drop_Temp_Tables(init.TMP_);
            }
        }
        catch(Exception ex)
        {
            // Any failure prints its message and ends the run without timing output, with status 1.
            System.out.println(ex.getMessage());
            System.exit(1);
        }
    }
}
