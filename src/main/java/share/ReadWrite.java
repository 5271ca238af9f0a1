/*
 * Keeps a bounded set of relations in memory for query evaluation and tracks the space left in
 * total_bytes. A single tuple and an init.SUP entry each cost one unit, and an init.INP pair costs
 * one or two. The Write_* methods first free space by asking PQueue for a victim, which
 * Unload_Relation writes back to a database table through DataBases and removes from AL. They then
 * find the target relation, or create or reload it, and add the entry if it is absent. The Load_*
 * methods read tables back, evicting until the rows fit. Count gathers read and write statistics,
 * and the process exits with a message whenever the budget cannot be met.
 */
package share;

import java.util.ArrayList;

public class ReadWrite {
    
    //attribute
    private int total_bytes;   
    /**
     * kept_tuple is raised by EDB loads when init.onDisk is false and by Memory_SetKeptTuples, and
     * lowered by removals and Memory_Update; each increase is passed on to count.setMax_tuples.
     * total_bytes above is the remaining budget: adding an entry lowers it and unloading or
     * removing raises it.
     */
    private int kept_tuple;   
    /**
     * Positions in AL shift whenever Unload_Relation removes an entry, so an index obtained before
     * any eviction may no longer point at the same relation.
     */
    private ArrayList<Relations> AL ; //hold relations loaded in memory
    /**
     * A name is added when a relation is loaded or when a non-empty relation is written out; the
     * Write methods use it to decide between creating an empty relation and reading the existing
     * table.
     */
    private ArrayList<String> list_relations; //hold all relations created after pre-processing
    private Count count = new Count(); //hold number of read and write from/to EDB/temp
    private DataBases db;
    /**
     * Chooses the relation to evict from AL, guided by the priority list in init.unloading; the
     * Write methods treat a result equal to init.EMPTY as having no candidate.
     */
    private PQueue pq;
    
    public int getTotal_bytes(){
        return total_bytes;
    }
    
    public int getKept_tuple(){
        return kept_tuple;
    }
    
    public int getNumberTuples(int i){
        return AL.get(i).getNumberTuples();
    }
    
    /**
     * The size is read and returned to the budget before emptying. Setting modified makes the next
     * unload truncate the table, so it ends up empty as well.
     */
    public void Empty_Subquery(int idx){
        this.total_bytes += AL.get(idx).getSubquery_Size();
        AL.get(idx).Empty_Subquery();
        AL.get(idx).setModified(true);
    }
    
    /**
     * Same as Empty_Subquery but for the single-column tuple list: the space is refunded first,
     * then the relation is marked for rewrite.
     */
    public void Empty_Tuple(int idx){
        this.total_bytes += AL.get(idx).getTuples_Size();
        AL.get(idx).Empty_Tuple();
        AL.get(idx).setModified(true);
    }
    
    public int getWriteAns(){
        return count.getWrite_ans();
    }
    
    /**
     * When init.onDisk is false the given size is replaced by Integer.MAX_VALUE, so the eviction
     * loops practically never run and everything stays in memory. The database connection uses the
     * settings held in init.
     */
    public ReadWrite(int total_bytes){        
        AL = new ArrayList<>();
        list_relations = new ArrayList<>();
        if(init.onDisk == false)
            total_bytes = Integer.MAX_VALUE; //inf size
        this.total_bytes = total_bytes; 
        this.kept_tuple = 0;
        this.db = new DataBases(init.dbName,init.usName,init.psWord);
        this.pq = new PQueue();
    }
    
    private ArrayList<String> get_priority_list(){
        return init.unloading;
    }
   
    /**
     * Frees the memory of every init.SUP relation but leaves it in AL with no entries. Clearing
     * modified means a later unload does not overwrite the stored table with the empty contents.
     */
    public void remove_sup_relations(){
        int n = AL.size();
        for(int i=0; i<n; i++){
            if(AL.get(i).getType().equals(init.SUP)){
                total_bytes += AL.get(i).getSubquery_Size();
                AL.get(i).Empty_Subquery();
                AL.get(i).setModified(false);
            }
        }
    }
    
    /**
     * Builds the stored name as init.TMP_ + type + "_" + name, except that EDB relations keep
     * their plain name, then scans AL linearly and returns the position or -1.
     */
    public int checkExistInMemory(String name, String type){
        String fName = init.TMP_ + type + "_" + name;
        if(type.equals(init.EDB))
            fName = name;
        for(int i =0; i< AL.size(); i++){
            if(AL.get(i).getName().equals(fName))
                return i;            
        }
        return -1;
    }
    
    /**
     * Adds one tuple to a temp relation of the given type, charging one unit, in this order: free
     * space, find or create or load the target, free space again, re-find, insert, verify. A
     * duplicate tuple is not stored and costs nothing.
     */
    public void Write_Tuples2Relation( String name, String type, String tuple, int time_access){
               
        String fName = init.TMP_ + type + "_" + name;
        // If the target is the only relation in memory and already holds init.total_bytes tuples,
        // there is nothing else to evict, so the run stops.
        if(AL.size() == 1){
            if(AL.get(0).getName().equals(fName)){
                if(AL.get(0).getNumberTuples()==init.total_bytes){
                    System.out.println("There is not enough memory to run!");
                    System.exit(0);
                }
            }
        }
        // Evicts until at least one unit is free. When PQueue picks the target itself,
        // get2PriorityQueue supplies another candidate, so the relation being written to is not
        // thrown out.
        while(total_bytes<=0 && !AL.isEmpty()){            
            String relation = pq.getPriorityQueue(AL, get_priority_list());
            if(relation.equals(fName))
                relation = pq.get2PriorityQueue(AL, get_priority_list(), fName);
            if(relation.equals(init.EMPTY)&& total_bytes<=0 ){
                System.out.println("There is not enough memory to run!");
                System.exit(0);
            }
            Unload_Relation(relation);
        }  
         // The lookup happens after the evictions so that the index reflects AL as it now stands.
         int idx = checkExistInMemory(name, type);
         if( idx < 0){
             //create relation if no relation
             if(!list_relations.contains(fName)){
                 ArrayList<String> al = new ArrayList<>();
                 Relations r1 = new Relations(fName, al, type);
                AL.add(r1);
                idx = AL.size() - 1;
             }else{//not in memory, exists already, update it. Load and Update
                 // Loading may evict other relations and consume budget, which is why space is
                 // checked again below.
                 idx = Load_Tuples_Relation(name, type);
             }             
         }  
         // A load above can leave the budget at zero, so one more eviction (again sparing the
         // target) is made before inserting.
         if(total_bytes <=0){ //need space
             if(AL.isEmpty()){
                 System.out.println("There is not enough memory to run!");
                System.exit(0); 
             }else{
               String relation = pq.getPriorityQueue(AL, get_priority_list());
               if(relation.equals(fName)){
                    relation = pq.get2PriorityQueue(AL, get_priority_list(), fName);
               }
               Unload_Relation(relation);
            }  
         }
         // Looked up again because the eviction just above shifts AL positions; if the target
         // itself was removed, it is reloaded from its table.
         idx = checkExistInMemory(name, type);
         if(idx<0)
             idx = Load_Tuples_Relation(name, type);
         if(!check_Exist_Tuple(idx, tuple)){
            AL.get(idx).Relation_AddTuple(tuple);
            AL.get(idx).setModified(true);
            AL.get(idx).setFrequency();
            AL.get(idx).setTimestamp(time_access); 
            this.total_bytes--; 
         }
         
        // Final guard: a negative budget or a relation larger than init.total_bytes ends the run.
        if(total_bytes < 0 || AL.get(idx).getNumberTuples()>init.total_bytes){
            System.out.println("There is not enough memory to run!");
            System.exit(0);
        }        
    }
    
    /**
     * Adds a pair to an init.INP relation. A pair of equal values costs one unit and a pair of
     * different values costs two: ("a","a") costs 1, while ("a","b") costs 2. For this reason the
     * first eviction loop keeps going until at least two units are free.
     */
    public void Write_Tuples_Pairs2Relation( String name, String t1, String t2, int time_access){
        String fName = init.TMP_ + init.INP + "_" + name;
        if(AL.size() == 1){
            if(AL.get(0).getName().equals(fName)){
                // With the target as the only relation, one unit short of init.total_bytes is
                // already too full, because a new pair may need two units.
                if(AL.get(0).getNumberTuples()>= init.total_bytes - 1){
                    System.out.println("There is not enough memory to run!");
                    System.exit(0);
                }
            }
        }
        while(total_bytes<=1 && !AL.isEmpty()){ 
            String relation = pq.getPriorityQueue(AL, get_priority_list());
            if(relation.equals(fName))
                relation = pq.get2PriorityQueue(AL, get_priority_list(), fName);
            if(relation.equals(init.EMPTY)&& total_bytes<=1){
                System.out.println("There is not enough memory to run!");
                System.exit(0);
            }
            Unload_Relation(relation);
        }  
         int idx = checkExistInMemory(name, init.INP);
         if( idx < 0){
             //create relation if no relation
             if(!list_relations.contains(fName)){
                SUBQUERY sq1 = new SUBQUERY();
                // Built with the same four-argument constructor that Load_Tuples_Pairs_Relation
                // uses when reloading such a relation.
                Relations r1 = new Relations(fName, sq1, init.INP, true);
                AL.add(r1);
                idx = AL.size() - 1;
             }else{//not in memory, exists already, update it. Load and Update
                 idx = Load_Tuples_Pairs_Relation(name);
             }             
         } 
         // A final eviction if loading left no space, sparing the target as in the first loop.
         if(total_bytes <=0){ //need space
             if(AL.isEmpty()){
                 System.out.println("There is not enough memory to run!");
                System.exit(0); 
             }else{
                String relation = pq.getPriorityQueue(AL, get_priority_list());
                if(relation.equals(fName)){
                    relation = pq.get2PriorityQueue(AL, get_priority_list(), fName);
                }
                Unload_Relation(relation);
            }    
         }
         
        // Re-found for the same reason as in Write_Tuples2Relation: evictions shift AL positions.
        idx = checkExistInMemory(name, init.INP);
        if(idx<0)
            idx = Load_Tuples_Pairs_Relation(name);
        if(!check_Exist_Tuple_Pairs(idx, t1, t2)){
            AL.get(idx).Subquery_AddSub(t1, t2);
            AL.get(idx).setModified(true);
            AL.get(idx).setFrequency();
            AL.get(idx).setTimestamp(time_access);
            // Charges match the pairwise costing applied by Load_Tuples_Pairs_Relation and
            // Unload_Relation.
            if(t1.equals(t2))
             this.total_bytes--;
            else
                this.total_bytes-=2; 
        }
        if(total_bytes < 0 || AL.get(idx).getNumberTuples()>init.total_bytes){
            System.out.println("There is not enough memory to run!");
            System.exit(0);
        }          
    }
    
    /**
     * Adds a (t, d) entry to an init.SUP relation at a cost of one unit per distinct entry,
     * following the same free, find, free, re-find and insert sequence as the other Write methods.
     */
    public void Write_Subquery2Relation(String name, String t, String d, int time_access){
        
        String fName = init.TMP_ + init.SUP + "_" + name;
        if(AL.size() == 1){
            if(AL.get(0).getName().equals(fName)){
                if(AL.get(0).getNumberTuples()== init.total_bytes){
                    System.out.println("There is not enough memory to run!");
                    System.exit(0);
                }
            }
        }
        while(total_bytes<=0 && !AL.isEmpty()){ 
            String relation = pq.getPriorityQueue(AL, get_priority_list());
            if(relation.equals(fName))
                relation = pq.get2PriorityQueue(AL, get_priority_list(), fName);
            if(relation.equals(init.EMPTY)&& total_bytes<=0 && AL.isEmpty() ){
                System.out.println("There is not enough memory to run!");
                System.exit(0);
            }
            Unload_Relation(relation);
        }  
         int idx = checkExistInMemory(name, init.SUP);
         if( idx < 0){
             //create relation if no relation
             if(!list_relations.contains(fName)){
                 SUBQUERY sq1 = new SUBQUERY();
                 Relations r1 = new Relations(fName, sq1, init.SUP);
                AL.add(r1);
                idx = AL.size() - 1;
             }else{//not in memory, exists already, update it. Load and Update
                 idx = Load_Subquery_Relation(name);
             }             
         } 
         if(total_bytes <=0){ //need space
             if(AL.isEmpty()){
                 System.out.println("There is not enough memory to run!");
                System.exit(0); 
             }else{
             String relation = pq.getPriorityQueue(AL, get_priority_list());
             if(relation.equals(fName)){
                    relation = pq.get2PriorityQueue(AL, get_priority_list(), fName);
             }
             Unload_Relation(relation);
            }   
         }
         
        // AL positions may have shifted during the eviction above, so the target is looked up
        // again or reloaded.
        idx = checkExistInMemory(name, init.SUP);
        if(idx<0)
            idx = Load_Subquery_Relation(name);
        if(!check_Exist_Subquery(idx, t, d)){            
            AL.get(idx).Subquery_AddSub(t, d);
            AL.get(idx).setModified(true);
            AL.get(idx).setTimestamp(time_access);
            AL.get(idx).setFrequency();
            this.total_bytes--;
        }
        if(total_bytes < 0 || AL.get(idx).getNumberTuples()>init.total_bytes){
            System.out.println("There is not enough memory to run!");
            System.exit(0);
        }
    }
    
    //Load tuples of a predicate  into memory
    public int Load_Tuples_Relation(String name, String type){
        // EDB tables are read by their plain name and temp relations by the prefixed name, the
        // same naming used by checkExistInMemory.
        String fName = init.TMP_ + type + "_" + name;
        if(type.equals(init.EDB))
            fName = name;
        String sql = "SELECT * FROM " + fName;//read from temp or edb
        ArrayList r = new ArrayList<>();
        //name of relation exist in EDB database
        if(type.equals(init.EDB)){
            // Each EDB load counts as an EDB read. When not on disk, the loaded rows are also
            // added to kept_tuple.
            r = Read_From_EDB(sql, fName); 
            setReadRelations(init.EDB);
            if(!init.onDisk){
               this.kept_tuple += r.size();
               count.setMax_tuples(kept_tuple);
            }
        }else{
            // A temp table is only read if it was written or loaded before. Otherwise r stays
            // empty and an empty relation is created.
            if(list_relations.contains(fName)){
                r = Read_From_Temp(sql);
                if(r.size()>0)
                 setReadRelations(type);
            }
        }
                
        // A table larger than the whole budget cannot fit even after evicting everything else.
        if(r.size()>init.total_bytes && init.onDisk){
            System.out.println("There is not enough memory to run!");
            System.exit(0);
        }
                
        // Evicts until the rows fit; the relation being loaded is not in AL yet, so no exclusion
        // is needed.
        while(total_bytes<r.size()){   
            if(AL.isEmpty() && total_bytes<r.size()){
                System.out.println("There is not enough memory to run!");
                System.exit(0);
            }  
            String relation = pq.getPriorityQueue(AL, get_priority_list());
            Unload_Relation(relation);
        }
        // Charges one unit per row read and records the rows read through setNumberTuplesReadSS.
        this.total_bytes = total_bytes - r.size(); 
        count.setNumberTuplesReadSS(r.size());
        //create new relation
        Relations r1 = new Relations(fName, r, type);
        AL.add(r1);
        if(!list_relations.contains(fName))
            list_relations.add(fName);
        return AL.size()-1;      
    }
    
    /**
     * Reloads an init.INP pair relation and charges it pairwise. For example, rows (a,a) and (a,b)
     * give num = 1 + 2 = 3. A relation never written before is created empty.
     */
    public int Load_Tuples_Pairs_Relation(String name){
        name = init.TMP_ + init.INP + "_" + name;
        String sql = "SELECT * FROM " + name;//read from temp
        SUBQUERY sq = new SUBQUERY();
        if(list_relations.contains(name)){
            sq = db.GetData_Sup(sql, name); 
            // This read is counted under init.SUP, and only when init.onDisk is false.
            if(sq.count>0 && !init.onDisk)
                setReadRelations(init.SUP);
        }
        int num = 0;
        for(int i=0; i<sq.count; i++){
            String t01 = sq.getTuple(i);
            String t02 = sq.getSub(i);
            if(t01.equals(t02))
                num++;
            else
                num += 2;
        }
        
        // The pairwise cost, not the row count, is compared against init.total_bytes.
        if(num >init.total_bytes){
            System.out.println("There is not enough memory to run!");
            System.exit(0);
        }
                
        while(total_bytes<num){ 
            if(AL.isEmpty() && total_bytes<num){
                System.out.println("There is not enough memory to run!");
                System.exit(0);
            }  
            String relation = pq.getPriorityQueue(AL, get_priority_list());
            Unload_Relation(relation);
        }
        this.total_bytes = total_bytes - num; 
        count.setNumberTuplesReadSS( num); 
        
        //create new relation
        Relations r1 = new Relations(name, sq, init.INP, true);
        AL.add(r1);
        if(!list_relations.contains(name))
            list_relations.add(name);
        return AL.size()-1;
        
    }
    
    /**
     * Same lookup as checkExistInMemory but takes the full stored name, as returned by PQueue.
     */
    private int getIndexRelations(String relation){
        for(int i=0; i< AL.size(); i++)
            if(AL.get(i).getName().equals(relation))
                return i;
        return -1;
    }
    
    public void Unload_SUP_Relation_NoUpdate(){
        int idx = Index_SUB();
        while(idx >=0){
            list_relations.remove(idx);
            idx = Index_List_SUB();
        }
    }
    
    private int Index_SUB(){
        for(int i=0; i<AL.size(); i++){
            if(AL.get(i).getType().equals(init.SUP))
                return i;
        }
        return -1;
    }
    
    /**
     * Matches on the literal eight-character prefix temp_sup rather than building the prefix from
     * init.TMP_ and init.SUP; names of eight characters or fewer never match.
     */
    private int Index_List_SUB(){
        for(int i=0; i<list_relations.size(); i++){
            String tsup = list_relations.get(i);
            if(tsup.length()>8 && tsup.substring(0,8).equals("temp_sup"))
                return i;
        }
        return -1;
    }
    
    /**
     * Evicts the named relation. Its cost n is computed first, pairwise for an init.INP relation
     * whose getTREpred is true and by tuple count otherwise. If the relation was modified, the
     * table is rewritten to mirror memory. The relation is then removed from AL and n is returned
     * to the budget. A name not held in AL makes this a no-op.
     */
    public void Unload_Relation(String relation){
       
           if(AL.size()>0){

               int idx = getIndexRelations(relation);
               if(idx<0)
                   return;

                Relations r = AL.get(idx);
                String type = r.getType();
                int n = 0;
                boolean inp_tre = false;
                // Pairwise costing applies only to init.INP relations flagged by getTREpred; every
                // other relation costs its number of tuples.
                if(AL.get(idx).getType().equals(init.INP) && AL.get(idx).getTREpred())
                        inp_tre = true;   
                if(inp_tre){
                    SUBQUERY sq01 = r.getSubquery();
                    for(int i=0; i< sq01.count; i++){
                        String t01 = sq01.getTuple(i);
                        String s01 = sq01.getSub(i);
                        if(t01.equals(s01))
                            n++;
                        else
                            n += 2;
                    }
                    
                }else{
                    n = r.getNumberTuples(); 
                }
                // Unmodified relations are dropped without touching the database, but their cost
                // is still refunded.
                if(AL.get(idx).getModified()){
                    //write memories to table
                    if((type.equals(init.SUP) || inp_tre) && !init.isMagic){
                        // n becomes the number of stored pairs. For a pairwise init.INP relation
                        // it is replaced by the pairwise cost at the end, so the refund matches
                        // what was charged.
                        n = r.getSubquery_Size();
                        String fName = r.getName();
                        // The table is created on first write and otherwise truncated, so its
                        // contents always equal the in-memory set rather than accumulating.
                        if(!db.table_exists(fName)){
                            String sql0 = "CREATE TABLE " + fName +" (X varchar(1500), Y varchar(1500));";
                            db.RunQuery(sql0);   
                        }else{
                            db.EmptyTable(fName);
                        }
                        SUBQUERY sq = r.getSubquery();
                        if(n>0){
                            // All rows go out in one multi-row INSERT. For example, pairs (a,b)
                            // and (c,c) produce Values ('a','b'),('c','c') after the trailing
                            // comma is stripped.
                            String sql = "INSERT INTO " + fName + " Values ";
                            int num_tuple_tre = 0;
                            for(int i=0; i<n; i++){
                                String t = sq.getTuple(i);
                                String d = sq.getSub(i);
                                // quotes are doubled so values stay inside their literals
                                sql = sql + "('"+t.replace("'", "''")+"','"+d.replace("'", "''")+"'),";
                                if(inp_tre){
                                if(t.equals(d))num_tuple_tre++;
                                    else
                                        num_tuple_tre+=2;
                                }
                            }
                             sql = sql.substring(0, sql.length() - 1);
                             db.RunQuery(sql);
                             if(!list_relations.contains(fName))
                                 list_relations.add(fName);
                             if(inp_tre){
                                 count.setNumberTuplesWriteSS(num_tuple_tre);
                                 n = num_tuple_tre;
                             }
                             else{
                                 count.setNumberTuplesWriteSS(n);                                 
                             }
                            
                        }
                    }else{
                        // Single-column path. The table is truncated and refilled, and unlike the
                        // pair branch no CREATE TABLE is issued here.
                        n = r.getTuples_Size();
                        String fName = r.getName();
                        db.EmptyTable(fName);
                        if(n > 0){
                            String sql = "INSERT INTO " + fName + " Values ";
                            for(int i=0; i<n; i++){
                                String tuple = r.getTuples(i);
                                sql += "('"+ tuple.replace("'", "''") +"'),";                   
                            }
                            sql = sql.substring(0, sql.length() - 1);
                            db.RunQuery(sql);
                            if(!list_relations.contains(fName))
                                 list_relations.add(fName);
                            count.setNumberTuplesWriteSS(n);
                        }
                    }
                    // A write is counted only when at least one row or cost unit was written.
                    if(n >0)
                        this.setWriteRelations(type);
                }  
                // remove relation from al and update memory size                
                this.AL.remove(idx);
                this.total_bytes = this.total_bytes + n; 
           
           }
    }
    
    /**
     * A negative index means the relation is not in memory, so the tuple is reported absent.
     */
    public boolean check_Exist_Tuple(int idx, String tuple){
        if(idx>=0)
            return AL.get(idx).getContains_Tuple(tuple);
        return false;
    }
    
    public boolean check_Exist_Tuple_Pairs(int idx, String t1, String t2){
        if(idx>=0)
            return AL.get(idx).getContains_Subquery(t1, t2);
        return false;
    }
    
    public boolean check_Exist_Subquery(int idx, String t, String d){
        if(idx>=0)
            return AL.get(idx).getContains_Subquery(t, d);
        return false;
    }
    
    /**
     * Reloads an init.SUP relation at one unit per entry. Unlike the pair loader, the read is
     * counted whenever rows were found, regardless of init.onDisk.
     */
    public int Load_Subquery_Relation(String name){
        name = init.TMP_ + init.SUP + "_" + name;
        String sql = "SELECT * FROM " + name;//read from temp
        SUBQUERY sq = new SUBQUERY();
        if(list_relations.contains(name)){
            sq = db.GetData_Sup(sql, name); 
            if(sq.count>0)
                setReadRelations(init.SUP);
        }
        
        // An entry count above init.total_bytes cannot fit even in an empty memory.
        if(sq.count >init.total_bytes){
            System.out.println("There is not enough memory to run!");
            System.exit(0);
        }
                
        while(total_bytes<sq.count){   
            if(AL.isEmpty() && total_bytes<sq.count){
                System.out.println("There is not enough memory to run!");
                System.exit(0);
            }  
            String relation = pq.getPriorityQueue(AL, get_priority_list());
            Unload_Relation(relation);
        }
        this.total_bytes = total_bytes - sq.count; 
        count.setNumberTuplesReadSS( sq.count);       
        //create new relation
        Relations r1 = new Relations(name, sq, init.SUP);
        AL.add(r1);
        if(!list_relations.contains(name))
            list_relations.add(name);
        return AL.size()-1;
    }
  
    public int getRelations_Size(int i){
        return AL.get(i).getTuples_Size();
    }
    
    /**
     * Passes 1 to the Count read counter that matches the type; a type matching none of the four
     * is ignored.
     */
    private void setReadRelations(String type){
        if(type.equals(init.EDB)) 
            count.setRead_edb(1);
        else if(type.equals(init.INP)) 
            count.setRead_inp(1);
        else if(type.equals(init.ANS)) 
            count.setRead_ans(1);
        else if(type.equals(init.SUP)) 
            count.setRead_sup(1);
    }
    
    private ArrayList Read_From_EDB(String sql, String tbName){
        return db.GetData(sql, tbName);
    }
    
    private ArrayList Read_From_Temp(String sql){ 
        return db.GetData(sql);
    }
    
    /**
     * There is no EDB write counter, so EDB and unknown types record nothing.
     */
    private void setWriteRelations(String type){ 
        if(type.equals(init.INP))         
            count.setWrite_inp(1);
        else if(type.equals(init.ANS)) 
            count.setWrite_ans(1);
        else if(type.equals(init.SUP)) 
            count.setWrite_sup(1);
    }
    
    public void Display(){
        count.Display();
    }
    
    /**
     * Records one write of the given type and adds numTuples to kept_tuple without touching the
     * memory budget.
     */
    public void Memory_Write(String type, int numTuples){
        this.setWriteRelations(type);
        this.Memory_SetKeptTuples(numTuples);    
    }
    
    public void Memory_SetKeptTuples(int numTuples){
        this.kept_tuple += numTuples;
        count.setMax_tuples(kept_tuple);
    }
    
    public void Memory_SetEmptyKeptTuples(){
        this.kept_tuple = 0;
    }
    
    public void Memory_Read(String type){
         this.setReadRelations(type);
    }
    
    /**
     * Returns the live tuple list of entry i after recording an access through its timestamp and
     * frequency; an out-of-range index yields null.
     */
    public ArrayList getTuples(int i, int time_access){
        if(i>=0 && i<AL.size()){
            AL.get(i).setTimestamp(time_access);
            AL.get(i).setFrequency();
            return AL.get(i).getTuples();
        }
        return null;        
    }
    
    /**
     * Pair-list counterpart of getTuples, with the same access recording and null for an
     * out-of-range index.
     */
    public SUBQUERY getSubquery(int i, int time_access){
        if(i>=0 && i<AL.size()){
            AL.get(i).setTimestamp(time_access);
            AL.get(i).setFrequency();
            return AL.get(i).getSubquery(); 
        }
        return null;
    }
    
    public void setTimeStamp(String b_pred, String type, int time_access){ 
        // The prefix is always applied here, so EDB relations, which are stored under their plain
        // name, are never matched.
        String fName = init.TMP_ + type + "_" + b_pred;
        for(int i=0; i<AL.size(); i++){
            if(AL.get(i).getName().equals(fName))
                AL.get(i).setTimestamp(time_access);
        }
    }
    
    public ArrayList<String> getOutput(String pred){
        // Returns the in-memory answer relation for pred, or null if it is not in memory; an
        // evicted relation is not reloaded here.
        String fName = init.TMP_ + init.ANS + "_" + pred;
        for(int i=0; i<AL.size(); i++){
            if(AL.get(i).getName().equals(fName))
                return AL.get(i).getTuples();
        }
        return null;
    }
    
    /**
     * One unit is refunded and kept_tuple is lowered before, and regardless of, whether the tuple
     * was actually present.
     */
    public void Remove_Tuples_Relation(int idx, int time_access, String tuple){
        if(idx>=0){
            total_bytes++;
            kept_tuple--;
            AL.get(idx).Remove_Tuple(tuple);
            AL.get(idx).setFrequency();
            AL.get(idx).setModified(true);
            AL.get(idx).setTimestamp(time_access);
        }
    }
    
    /**
     * Same bookkeeping as Remove_Tuples_Relation, applied to a pair-shaped relation.
     */
    public void Remove_Subquery_Relation(int idx, int time_access, String t, String d){
        if(idx>=0){
            total_bytes++;
            kept_tuple--;
            AL.get(idx).Remove_Subquery(d, t);
            AL.get(idx).setFrequency();
            AL.get(idx).setModified(true);
            AL.get(idx).setTimestamp(time_access);
        }
    }
    
    /**
     * Prints the remaining budget, kept_tuple, and the name, size, timestamp and tuples of every
     * relation in memory.
     */
    public void output(){
        System.out.println();
        System.out.println("==============================");
        System.out.println("Total byte: " + total_bytes);
        System.out.println("Total kept tuple: " + kept_tuple);
        System.out.println("Relations in memory: " );
        for(int i=0; i< AL.size(); i++){
            System.out.println(" - Name: "+ AL.get(i).getName()+ ", size: "+ AL.get(i).getNumberTuples() +", Timestemp: " + AL.get(i).getTimestamp());
            ArrayList<String> tup = AL.get(i).getTuples();
            for(int j=0; j<tup.size(); j++)
                System.out.print(tup.get(j) + "   ");
            System.out.println();
        }
        System.out.println("==================---------");
    }
    
    //find out if a predicate tuples exists in memory or not
    public boolean checkExist(String name, String type){    
        // Boolean form of checkExistInMemory, using the same naming rule.
        String fName = init.TMP_ + type + "_" + name;
        if(type.equals(init.EDB))
            fName = name;
        for(int i =0; i< AL.size(); i++){
            if(AL.get(i).getName().equals(fName))
                return true;            
        }
        return false;     
    }
    
    /**
     * Subtracts only when the result stays non-negative: with kept_tuple 5 and number 7, it stays
     * 5.
     */
    public void Memory_Update(int number){
        if(kept_tuple >= number)
            kept_tuple = kept_tuple - number;
    }
    
    /**
     * Loads a table without consulting or updating list_relations, evicting until its rows fit.
     * Temp tables are read unconditionally, and the relation is timestamped through DateTime.
     */
    public void Load_Relation(String name, String type){       
        String fName = init.TMP_ + type + "_" + name;
        if(type.equals(init.EDB))
            fName = name;
        String sql = "SELECT * FROM " + fName;//read from temp or edb
        ArrayList r = new ArrayList<>();
        if(type.equals(init.EDB))
            r = Read_From_EDB(sql, fName);
        else
            r = Read_From_Temp(sql);
        
        while(total_bytes<r.size()){   
            if(AL.isEmpty() && total_bytes<r.size()){
                System.out.println("The total bytes are not enough for one table...");
                System.exit(0);
            }  
            String relation = pq.getPriorityQueue(AL, get_priority_list());
            Unload_Relation(relation);
        }
        this.total_bytes = total_bytes - r.size(); 
        //create new relation
        Relations r1 = new Relations(fName, r, DateTime.getDateTime());
        AL.add(r1);
        // The read is counted only after the relation has been added to AL.
        setReadRelations(type);
    }
    
    /**
     * Same lookup as checkExistInMemory.
     */
    public int getRelationIndex(String name, String type){
        //check if exists in memory
        String fName = init.TMP_ + type + "_" + name;
        if(type.equals(init.EDB))
            fName = name;
        for(int i=0; i<AL.size(); i++){
            if(AL.get(i).getName().equals(fName))
                return i;
        }
        return -1;    
    }
    
    /**
     * Unlike getTuples, the index is not range-checked, so i must be a valid position in AL.
     */
    public ArrayList getRelations(int i, String DateTime){
        AL.get(i).setTimestamp(i);
        return AL.get(i).getTuples();
    }
    
    //Load relation to memory
    public void Load_Relation_Memory(String name){
        // Reads an EDB table straight into AL without evicting or charging total_bytes; only
        // kept_tuple grows, by the number of rows read.
        String sql = "SELECT * FROM " + name;
        ArrayList<String> r = Read_From_EDB(sql, name);     
        
        //create new relation
        Relations r1 = new Relations(name, r, DateTime.getDateTime());
        AL.add(r1);
        this.kept_tuple += r.size(); 
    }
    
}
