/*
 * Accumulates access statistics for one evaluation: reads from and writes to the input, answer and
 * supplement relations, reads from the EDB, and tuple counts held in memory or moved to disk.
 * Every set method except setMax_tuples adds its argument to the stored total instead of replacing
 * it, so callers pass increments. setMax_tuples keeps a running peak instead. Display prints the
 * per-relation and summed counters, then either the peak of kept tuples or the disk tuple counts,
 * depending on init.onDisk.
 */
package share;

public class Count {

    public static String rwst = "";
    // read the supplement
    private int rd_sup;
    // read all in the original input
    private int rd_inp;
    // read all from the answer
    private int rd_ans;
    // read from the EDB
    private int rd_edb;
    
    
    // write to the supplement table
    private int wr_sup;
    // write to the input table
    private int wr_inp;
    // write to the answer table
    private int wr_ans;
    // maximum of tuples in the supplement tables
    private int max_tuples;
    // current total tuples in supplement tables
    private int current_tuples;    
    // total tuples read from disks
    private int tuples_rd_ss;
    // total tuples written to disks    
    private int tuples_wr_ss;
    public int getRead_sup(){
        return rd_sup;
    }
    public int getRead_inp(){
        return rd_inp;
    }
    public int getRead_ans(){
        return rd_ans;
    }
    public int getRead_edb(){
        return rd_edb;
    }
    public int getMax_tuples(){
        return max_tuples;
    }
    public int getWrite_sup(){
        return wr_sup;
    }
    public int getWrite_inp(){
        return wr_inp;
    }
    public int getWrite_ans(){
        return wr_ans;
    }
    /**
     * Adds to the total: calling setRead_sup(3) twice makes getRead_sup return 6. The other read
     * and write setters behave the same way.
     */
    public void setRead_sup(int i){
        rd_sup+=i;
    }
    public void setRead_inp(int i){
        rd_inp+=i;
    }
    public void setRead_ans(int i){
        rd_ans+=i;
    }
    public void setRead_edb(int i){
        rd_edb+=i;
    }
    public void setWrite_sup(int i){
        wr_sup+=i;
    }
    public void setWrite_inp(int i){
        wr_inp+=i;
    }
    public void setWrite_ans(int i){
        wr_ans+=i;
    }
    public int getCurrentTuples(){
        return current_tuples;
    }
    /**
     * Adds the argument, so a negative value lowers the current total, for example when tuples
     * leave the supplement tables.
     */
    public void setCurrentTuples(int i){
        current_tuples+=i;
    }    
    public int getNumberTuplesReadSS(){
        return tuples_rd_ss;
    }
    public void setNumberTuplesReadSS(int i){
        tuples_rd_ss+=i;
    }
    public int getNumberTuplesWriteSS(){
        return tuples_wr_ss;
    }
    public void setNumberTuplesWriteSS(int i){
        tuples_wr_ss+=i;
    }
    /**
     * rd_edb is not assigned here; as an int field it already starts at 0.
     */
    public Count(){
        rd_ans=0;
        rd_inp=0;
        rd_sup=0;
        wr_ans=0;
        wr_inp=0;
        wr_sup=0;
        current_tuples=0;
        max_tuples=0;
        tuples_wr_ss=0;
        tuples_rd_ss=0;
    }    
    /**
     * Keeps the largest value offered: offering 5 and then 3 leaves max_tuples at 5.
     */
    public void setMax_tuples(int max_tuple){
        if (max_tuples<max_tuple){
            max_tuples=max_tuple;
        }
    }
    
    public void Display(){
        System.out.println("======Reading/Writing======");
        System.out.println("Read from the input       :  "+rd_inp);     
        System.out.println("Read from the answer      :  "+rd_ans);     
        System.out.println("Read from the supplement  :  "+rd_sup);
        System.out.println("Read from the EDB         :  "+rd_edb);
        // The read total includes EDB reads, while the write total below has no EDB term because
        // no EDB write counter exists.
        int sumRead=rd_sup+rd_ans+rd_inp+rd_edb;
        
        System.out.println("Total number of reading from relations: "+sumRead);
        System.out.println("---------------------------");
        System.out.println("Written to the input      :  "+  wr_inp);     
        System.out.println("Written to the answer     :  "+  wr_ans);     
        System.out.println("Written to the supplement :  "+  wr_sup);
        int sumWritten=wr_sup+wr_ans+wr_inp;
        System.out.println("Total number of writing to relations: "+sumWritten);
        System.out.println("---------------------------");
        // Prints both totals and their parts on one line. For example, reads of 2, 3, 4 and 1
        // (input, answer, supplement, EDB) and writes of 5, 6 and 7 print
        // "10~(2+3+4+1)~/~18~(5+6+7)".
        System.out.println(sumRead+"~("+rd_inp+"+"+rd_ans+"+"+rd_sup+"+"+rd_edb+")~/~"+sumWritten+"~("+ wr_inp+"+"+wr_ans+"+"+wr_sup+")");
        System.out.println("---------------------------");
        // When tuples are kept in memory the peak count is shown; otherwise the disk read and
        // write tuple counts are shown instead.
        if (init.onDisk==false)
            System.out.println("Max number of kept tuples   : "+max_tuples);
        else{
            System.out.println("The number of tuples read from disk :  "+tuples_rd_ss);
            System.out.println("The number of tuples written to disk:  "+tuples_wr_ss);
        }

    }
}
