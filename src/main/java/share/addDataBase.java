/*
 * Loads settings from the text-file reader into init's static fields, opens a database connection
 * with them and inserts 60 rows into each of three tables; any exception prints its message and
 * ends the run.
 */
package share;

public class addDataBase {
	
	public static void main(String[] args){
		
		try {
		
		
			ReadTextFile tf = new ReadTextFile();
			tf.read_text_file();
			
			init.ctrlStrategy = tf.getCtrlStrategy();
			init.folder       = tf.getTestFolder();
			init.term_depth 			  = tf.getTermDepth();
			
			init.hsName = tf.getHostName();
			init.dbName = tf.getDatabaseName();
			init.usName = tf.getUserName();
			init.psWord = tf.getPassWord(); 
			
			
			DataBases db = new DataBases(init.dbName, init.usName, init.psWord);
			
			int n = 60;
			int m = 60;
			String st ="";
			
			// With n = 60 the three loops start at 1, 2 and 3 and step by 3, giving rows (a1,a2),
			// (a2,a3), (a3,a4) and so on, so the tables together chain a1 through a181.
			for(int i = 1; i < 3*n -1; i = i + 3){
				st = "INSERT INTO 3_t1_b VALUES ('a" + Integer.toString(i).trim() + "','a" + Integer.toString(i+1).trim() +"')";
				db.RunQuery(st);
			}
			
			for(int i = 2; i < 3*n ; i = i + 3){
				st = "INSERT INTO 3_t2_b VALUES ('a" + Integer.toString(i).trim() + "','a" + Integer.toString(i+1).trim() +"')";
				db.RunQuery(st);
			}
			
			for(int i = 3; i <= 3*n ; i = i + 3){
				st = "INSERT INTO 3_t3_b VALUES ('a" + Integer.toString(i).trim() + "','a" + Integer.toString(i+1).trim() +"')";
				db.RunQuery(st);
			}
			
			System.out.println("Done!");
		
		}
     catch (Exception ex) { System.out.println(ex.getMessage());}
			
			
	}

}
