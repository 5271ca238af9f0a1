/*
 * Holds program-wide settings as mutable static fields that any class reads and writes directly,
 * with no instance ever needed. The values given here are defaults: addDataBase overwrites folder,
 * ctrlStrategy, term_depth and the four connection fields from the text-file reader before opening
 * the database.
 */
package share;

import java.util.ArrayList;

public class init {

	/*
	 *  WE CAN ALTER THIS CODE VALUE TO TEST A DIFFERENT SPT
	*/
	public static String folder = "test1"; 

	// Constants for D and P ordering
	public static String SUP      = "sup";
	public static String ANS      = "ans";
	public static String INP      = "inp";
	public static String TMP      = "temp";
	public static String TMP_     = "temp_";
	public static String EDB      = "edb";
	public static String EMPTY    = "";
	
	// Constants for displaying controls
	public static boolean show_steps      = false;
	
	public static boolean all_results     = false;
	public static boolean oneAnswer       = true; 
	
	public static boolean onDisk          = true;
	public static boolean isRangeRestricted = false;
	
	public static int term_depth    = 5;
	public static int total_bytes   = 145;
	
	// MEMORIZING_TYPE: extensional filters keep their subqueries until their edge is fired
	public static boolean memorizingType = false;
	
	// Constants for Directory names
	public static String INPUT = "input";
	public static String INPUT_ = "input_";

	public static String ANSWER = "ans";
	public static String ANSWER_ = "ans_";

	public static String FILTER = "filter";
	public static String PRE_FILTER = "pre_filter";
	public static String POST_FILTER = "post_filter";

	public static String FAIL = "FAIL";
	public static String NO_TERM = "()";

    public static String ctrlStrategy      = "IDFS";
    
    public static String NOT       = "not";
    
    public static String MAGIC     = "magic";
    public static String MAGIC_    = "magic_";
    public static String SUPMAGIC  = "supmagic";
    public static String SUPMAGIC_ = "supmagic_";
    
    public static boolean isMagic = false;
    
    public static String hsName = "localhost";
	public static String dbName = "jqsqn";
	public static String usName = "root";
	public static String psWord = "DB_PASSWORD_PLACEHOLDER"; 
	
	public static String frequency = "frequency";
	public static String extensional = "extensional";
	public static String timestamp = "timestamp";
	public static String modified = "modified";
	public static String relationsize = "relationsize";
	
	/**
	 * Created once when the class loads and shared by every user; it starts empty, as does
	 * operators below.
	 */
	public static ArrayList<String> unloading = new ArrayList<String>();

	/**
	 * One StopWatch instance, created at class load and shared program-wide.
	 */
	public static StopWatch sw = new StopWatch();

    public static String equal = "==";
    /**
     * The Java escape makes this the two characters backslash and equals.
     */
    public static String notEqual = "\\=";
    
    public static ArrayList<String> operators = new ArrayList<String>();
}
