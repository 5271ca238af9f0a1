/*
 * Gives the rest of the program JDBC access to one MySQL database on host init.hsName, port 3306.
 * Each method loads the driver and opens its own connection with the database name and credentials
 * given to the constructor, then runs a single statement. Query results come back as atom strings
 * such as "edge(1,2)", as single values from a column labelled X, or as pairs in a SUBQUERY. Most
 * failures print the message and end the JVM. table_exists instead returns false, and
 * Drop_Temp_Tables returns quietly.
 */
package share;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;

public class DataBases {
    /**
     * Built when the object is created, so init.hsName must be set before construction; later
     * changes to it do not affect this instance.
     */
    private String url="jdbc:mysql://"+init.hsName+":3306/";
    private String driver="com.mysql.jdbc.Driver";
    private String dbName="";
    private String usName="";
    private String paWord="";
    public DataBases(String db_Name, String us_Name, String pa_Word){
        dbName=db_Name;
        usName=us_Name;
        paWord=pa_Word;
    }
    /**
     * Looks up the table's column names for this schema in information_schema and returns them in
     * the order the server sends them, since the query has no ORDER BY.
     */
    public ArrayList<String> GetColumnsName(String tbName){
        try{
            String sql="SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA=? AND TABLE_NAME=?";
            ArrayList result = new ArrayList();
            
            Class.forName(driver).newInstance();
            Connection myConn = DriverManager.getConnection(url+dbName, usName, paWord);
            PreparedStatement st = myConn.prepareStatement(sql);
            st.setString(1, dbName);
            st.setString(2, tbName);
            ResultSet res = st.executeQuery();
            while (res.next()){
                String row= res.getString("COLUMN_NAME");
                result.add(row);
            }
            myConn.close();
            return result;
        }catch(Exception ex){
            System.out.println(ex.getMessage());
            System.exit(0);
           
        }
        return null;
    }
    /**
     * Turns each row into an atom: the table name, then the trimmed column values joined by
     * commas, in parentheses. A row ("1","a") for table edge becomes "edge(1,a)"; a SQL NULL
     * becomes the constant null.
     */
    public ArrayList<String> GetData(String sql, String tbName){
        try{
            ArrayList result = new ArrayList();
            
            Class.forName(driver).newInstance();
            Connection myConn = DriverManager.getConnection(url+dbName, usName, paWord);
            Statement st = myConn.createStatement();
            ResultSet res = st.executeQuery(sql);
            ResultSetMetaData rsmd = res.getMetaData();
            int numColumn = rsmd.getColumnCount();
            String row = "";
            while (res.next()){
                row=tbName+"(";
                for (int i=0; i<numColumn; i++){
                    String value=res.getString(i+1);
                    row+=String.valueOf(value).trim()+",";
                }
                // Drops the comma left after the last value before closing the parenthesis.
                row=row.substring(0, row.length()-1)+")";
                result.add(row);
                
            }
            myConn.close();
            return result;
        }catch(Exception ex){
            System.out.println(ex.getMessage());
            System.exit(0);
           
        }
        return null;
    }
    /**
     * Reads only the column labelled X, so the given query must name its result column X.
     */
    public ArrayList<String> GetData(String sql){
        try{
            ArrayList result = new ArrayList();
            
            Class.forName(driver).newInstance();
            Connection myConn = DriverManager.getConnection(url+dbName, usName, paWord);
            Statement st = myConn.createStatement();
            ResultSet res = st.executeQuery(sql);
            String row = "";
            while (res.next()){
                row = res.getString("X");
                result.add(row);
            }
            myConn.close();
            return result;
        }catch(Exception ex){
            System.out.println(ex.getMessage());
            System.exit(0);
           
        }
        return null;
    }    
    /**
     * The query must return at least two columns; column 1 and column 2 of each row are added as
     * one SUBQUERY pair. If the table does not exist, the query is not run and an empty SUBQUERY
     * is returned.
     */
    public SUBQUERY GetData_Sup(String sql, String tbName){
        SUBQUERY sq= new SUBQUERY();
        try{
            
            if (table_exists(tbName)){
                Class.forName(driver).newInstance();
                Connection myConn = DriverManager.getConnection(url+dbName, usName, paWord);
                Statement st = myConn.createStatement();
                ResultSet res = st.executeQuery(sql);       
                while (res.next()){
                    sq.add(res.getString(1), res.getString(2));
                }
                myConn.close();  
            }
            return sq;            
        }catch(Exception ex){
            System.out.println(ex.getMessage());
            System.exit(0);         
        }
        return null;
    }
    
    /**
     * Clears a temporary table whose name is init.TMP_ followed by the type, an underscore and the
     * name.
     */
    public void EmptyTable(String name, String type){
        String sql="DELETE FROM "+init.TMP_+type+"_"+name;
        RunQuery(sql);
    }
    public void EmptyTable(String name){
        String sql="DELETE FROM "+name;
        RunQuery(sql);
    }
    
    /**
     * Returns true only when information_schema reports at least one matching table. Any
     * exception, including a failed connection, gives false rather than ending the program.
     */
    public boolean table_exists(String tbName){
        String sql="SELECT COUNT(*) FROM information_schema.tables WHERE table_schema=? AND table_name=?;";
        try{
            Class.forName(driver).newInstance();
            Connection myConn = DriverManager.getConnection(url+dbName, usName, paWord);
            PreparedStatement st = myConn.prepareStatement(sql);
            st.setString(1, dbName);
            st.setString(2, tbName);
            ResultSet res = st.executeQuery();
            
            if(!res.next()){
                myConn.close();
                return false;
            }            
            int num = Integer.parseInt(res.getString(1));             
            myConn.close();
            if (num>0){                
                return true;
            }
            else{
                return false;
            }           
        }catch(Exception ex){
            return false;          
        }        
    }
    /**
     * Uses executeUpdate, so it serves for DELETE, DROP and other statements that return no rows.
     */
    public void RunQuery(String sql){
        try{
            Class.forName(driver).newInstance();
            Connection myConn = DriverManager.getConnection(url+dbName, usName, paWord);
            Statement st = myConn.createStatement();
            st.executeUpdate(sql);
            myConn.close();
        }catch(Exception ex){
            System.out.println(ex.getMessage());
            System.exit(0);
         
        }
    }
    /**
     * Builds one "DROP TABLE IF EXISTS t1,t2,...;" statement with GROUP_CONCAT over every table
     * whose name starts with prefix, then runs it through RunQuery. The schema parameter here is
     * init.dbName, not this object's dbName field.
     */
    public void Drop_Temp_Tables(String prefix){
        String del="SELECT CONCAT( 'DROP TABLE IF EXISTS ', GROUP_CONCAT(table_name) , ';' ) AS statement FROM information_schema.tables WHERE table_schema = ? AND table_name LIKE ?";
        
        try{
            Class.forName(driver).newInstance();
            Connection myConn = DriverManager.getConnection(url+dbName, usName, paWord);
            PreparedStatement st = myConn.prepareStatement(del);
            st.setString(1, init.dbName);
            st.setString(2, prefix+"%");
            
            ResultSet res = st.executeQuery();
            if(res.next()) {
                // When no table matches, GROUP_CONCAT and CONCAT yield NULL, so trim throws and
                // the catch returns without dropping anything.
                String delSql = res.getString(1).trim();
                RunQuery(delSql);
            }
            myConn.close();
        }catch(Exception ex){            
            return;
        }
        
    }
}
