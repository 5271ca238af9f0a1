/*
 * Loads run settings from settings.txt in the working directory. Each non-blank line that does not
 * start with % is read as KEY=value with an optional trailing period, and a recognised key
 * overwrites its field while unknown keys are ignored. TIME_STAMP, RELATION_SIZE and EXTENSIONAL
 * set to true append criterion names to unloading in file order; these are the names PQueue's
 * comparator tests. If none is set, timestamp alone is used. The getters return the built-in
 * defaults until read_text_file runs, and a read or number error prints the message and exits.
 */
package share;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class ReadTextFile {
    public String getCtrlStrategy(){
        return ctrlStrategy;
    }
    public String getTestFolder(){
        return testFolder;
    }
    public String getHostName(){
        return hsName;
    }
    public String getDatabaseName(){
        return dbName;
    }
    public String getUserName(){
        return usName;
    }
    public String getPassWord(){
        return psWord;
    }
    public int getTermDepth(){
        return term_depth;
    }
    public int getKeptTuples(){
        return kept_tuples;
    }
    public boolean getMemorizingType(){
        return memorizingType;
    }
    public boolean getOnDisk(){
        return onDisk;
    }
    public ArrayList<String> getUnloading(){
        return unloading;
    }
    private String ctrlStrategy="IDFS";
    private String testFolder="test1";
    private String hsName="localhost"; 
    private String dbName="jqsqn_tre";
    private String usName=init.EMPTY;
    private String psWord=init.EMPTY;
    private int term_depth=5;
    /**
     * Has no initialiser, so it is 0 unless KEPT_TUPLES appears.
     */
    private int kept_tuples;
    private boolean memorizingType=false;
    private boolean onDisk=false;
    private ArrayList<String> unloading= new ArrayList();
    public void read_text_file(){
        String fileName="settings.txt";
        try{
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            String str;
            while ((str = in.readLine()) != null) {
                str=str.trim();
                // Only lines starting with % count as comments here; unlike the rules file, "//"
                // lines are parsed as settings.
                if (!str.equals(init.EMPTY) && !str.substring(0,1).equals("%")){
                    if (str.charAt(str.length()-1)=='.'){
                        str=str.substring(0, str.length()-1);
                    }
                    // Splits at the first '=', so "TEST_FOLDER=a=b" gives the folder "a=b".
                    // Because of k>0, a line starting with '=' is ignored. The period is stripped
                    // first, so "TERM_DEPTH=7." yields 7.
                    int k=str.indexOf("=");
                    if (k>0){
                        String h=str.substring(0, k).trim();
                        String t=str.substring(k+1).trim();
                        if (h.equals("STRATEGY")){
                            ctrlStrategy=t;
                        }else if (h.equals("TEST_FOLDER")){
                            testFolder=t;
                        }else if (h.equals("HOSTNAME")){
                            hsName=t;
                        }else if (h.equals("DATABASE")){
                            dbName=t;
                        }else if (h.equals("USERNAME")){
                            usName=t;
                        }else if (h.equals("PASSWORD")){
                            psWord=t;
                        }
                        else if (h.equals("TERM_DEPTH")){
                            // A non-numeric value throws NumberFormatException, which reaches the
                            // catch below and exits.
                            term_depth = Integer.parseInt(t);
                        }
                        else if (h.equals("KEPT_TUPLES")){
                            kept_tuples = Integer.parseInt(t);
                        }else if (h.equals("TIME_STAMP")){
                            // The value is matched case-insensitively against "true". Any other
                            // value adds nothing, and a key repeated as true adds its criterion
                            // again.
                            if (t.toLowerCase().equals("true")){
                                unloading.add(init.timestamp);
                            }
                        }else if (h.equals("RELATION_SIZE")){
                            if (t.toLowerCase().equals("true")){
                                unloading.add(init.relationsize);
                            }
                        }else if (h.equals("EXTENSIONAL")){
                            if (t.toLowerCase().equals("true")){
                                unloading.add(init.extensional);
                            }
                        }
                        else if (h.equals("MEMORIZING_TYPE")){
                            // Any value other than true sets false, so the last occurrence of the
                            // key wins.
                            if (t.toLowerCase().equals("true")){
                                memorizingType=true;
                            }else{
                                memorizingType=false;
                            }
                        }
                        else if(h.equals("ON_DISK")){
                            if (t.toLowerCase().equals("true")){
                                onDisk=true;
                            }else{
                                onDisk=false;
                            }
                        }
                    }
                }
            }
            // The timestamp default is added only after the whole file is read, so any explicitly
            // enabled criterion replaces it.
            if (unloading.isEmpty()){
                unloading.add(init.timestamp);                
            }
            in.close();
        }catch(Exception ex){
            System.out.println(ex.getMessage());
            System.exit(0);
        }
    }
}
