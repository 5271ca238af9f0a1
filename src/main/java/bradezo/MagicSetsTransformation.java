/*
 * Rewrites a Datalog program and query, read through Read_Files, first into adorned rules and then
 * into magic-sets or supplementary magic-sets rules, all kept as head/body text in Rules objects
 * and taken apart with Unification. Adorned runs a worklist: each newly adorned IDB predicate
 * selects the program rules of its base predicate, and each adorned rule may queue further adorned
 * predicates. MS_Transformation and MS_Supplementary both call Adorned first, because it fills
 * idb_pred, number_IDB and the worklist lists that every later step reads. Both treat adorned rule
 * 0 as the query rule and skip it when rewriting. getYes_No_idb_predicate separately classifies
 * the rules of a given program and replaces idb_pred.
 */
package bradezo;

import java.util.ArrayList;

import share.Unification;
import share.init;

public class MagicSetsTransformation {
	/**
	 * Used for every split of rule text into predicates, atoms, arguments and variables.
	 */
	private Unification un = new Unification();
	/**
	 * Filled from the program's IDB list in Adorned and extended with each adorned predicate name
	 * that Adorned_Build creates, so later steps recognize adorned atoms as IDB; get_edb_idb_Pred
	 * replaces it with the head predicates of a given rule set.
	 */
	private ArrayList<String> idb_pred; // predicates in the head
	/**
	 * Variables counted as bound while adorning the current rule; Adorned_Build resets it per rule
	 * and passes it to Unification helpers while walking the body, and Adorned_Atom reads it to
	 * mark arguments 'b'.
	 */
	private ArrayList vars;
	////// number of IDB adorned rules predicates in the body of each rule/////
	private ArrayList<Integer> number_IDB;
	//////////////////////////////////////////////////////////////////////////	
	private String query_atom = "";
	//////////////  EDB predicates in the datalog program /////////////////////
	private ArrayList<String> edb_pred; // the predicates only in the body:EDB
	//////////////////////////////////////////////////////////////////////////
	////////////  rules without body  ///////
	private ArrayList<String> nobody;
	////////////////////////////////////////
	
	/////////// predicates without term ///////
	private ArrayList<String> no_term;
	/////////////////////////////////////////
	
/////////// predicates without variables ///////
	private ArrayList<String> no_vars;
	/**
	 * Atom text of each predicate recorded in no_term or no_vars, in the order they were found.
	 */
	private ArrayList<String> no_vars_values;
	/////////////////////////////////////////
	//////////////////// rules with / without IDB predicates, and seeds ///////
	private ArrayList<Integer> no_idb_predicate;
	/**
	 * Rule indices whose body has at least one IDB atom; together with no_idb_predicate and seed,
	 * each rule index lands in exactly one of the three lists.
	 */
	private ArrayList<Integer> yes_idb_predicate;
	/**
	 * Indices of rules with an empty body.
	 */
	private ArrayList<Integer> seed;
	////////////////////////////////////////////////////////////
	/////////////////// current program query /////////////////
	private String program_query;
	//////////////////// adorned predicates in the program /////
	private ArrayList<String> ad_pred;
	/**
	 * Worklist of adorned predicates still to expand; ad_pred keeps every adorned predicate ever
	 * queued, so none is expanded twice.
	 */
	private ArrayList<String> ad_pred_new;
	////////////////////////////////////////////////////////////
	public String getQuery_atom() {
		// Adorned query atom (body of rule 0), set by either transformation and empty until one of
		// them runs.
		return query_atom ;
	}
	public ArrayList get_idb_pred() {
		return idb_pred;
	}
	public ArrayList get_edb_pred() {
		return edb_pred;
	}
	////////// get the current query of the program /////////////
	public String getQuery() {
		return program_query;
	}
	///////////// rules without IDB predicates ///////////////
	public ArrayList getNo_idb_predicate() {
		return no_idb_predicate;
	}
	///////////// rules contains IDB predicates ///////////////
	public ArrayList getYes_idb_predicate() {
		return yes_idb_predicate;
	}
	///////////// rules are seed ///////////////
	public ArrayList getSeed() {
		return seed;
	}
	public ArrayList<String> getNobody() {
		return nobody;
	}
	//////////// predicates without term ///////////////////
	public ArrayList<String> get_no_term(){
		return this.no_term;
	}
	//////////// predicates without variables ///////////////
	public ArrayList<String> get_no_vars(){
		return this.no_vars;
	}
    ////////// predicates without variables values ////////	
	public ArrayList<String> get_no_vars_value(){
		return this.no_vars_values;
	}

	////////////////////////////////////////////////////////////
	/////////////////// predicates //////////////////////////	
	private void get_edb_idb_Pred(Rules r) {
		// IDB predicates are the distinct non-empty head predicates; EDB predicates are all body
		// predicates not among them, so a predicate used in both places counts only as IDB.
		this.idb_pred = new ArrayList<String>();		 
		this.edb_pred = new ArrayList<String>();		

		for (int i=0;i< r.getHead_Size() ; i ++) {
		  String h = r.getHead(i);
		  String pred_h = un.get_pred(h).trim(); 
		  if (!pred_h.equals(init.EMPTY) && !idb_pred.contains(pred_h)) {
		     idb_pred.add(pred_h);
		  }
		}	
		for (int i=0;i< r.getHead_Size() ; i ++) {
			  String b = r.getBody(i);
			  ArrayList atom_list = un.split_atom(b);
			  for (int j=0;j<atom_list.size();j++) {
				  String pred_b = un.get_pred(atom_list.get(j).toString()).trim();
				  if (!idb_pred.contains(pred_b) && !edb_pred.contains(pred_b)) {
					  edb_pred.add(pred_b);
				  }
			  }
		}					 
	}		
	/**
	 * Rebuilds idb_pred and edb_pred from r, then sorts the rule indices of r into seed,
	 * yes_idb_predicate and no_idb_predicate; a body counts as IDB as soon as one atom's predicate
	 * is a head predicate of r.
	 */
	public void getYes_No_idb_predicate(Rules r) {
	// get idb, edb predicates first
		  this.get_edb_idb_Pred(r);
		  seed = new ArrayList<Integer>();
		  this.no_idb_predicate = new ArrayList<Integer>();
		  this.yes_idb_predicate = new ArrayList<Integer>();
		  for (int i=0;i< r.getHead_Size() ; i ++) {		
			String bd = r.getBody(i);  
			if (bd.isEmpty()) {
				seed.add(i);
			} else {
			  ArrayList al = un.split_atom(bd);
			  boolean check = true;
			  for (int j=0 ; j < al.size() ; j++ ) {
				String pred = un.get_pred(al.get(j).toString());
				if (idb_pred.contains(pred)) {
					check=false;
					yes_idb_predicate.add(i);
					// Stop at the first IDB atom so the index is added only once.
					break;
				}
			  }
			  if (check) {
				  this.no_idb_predicate.add(i);
			  }
			}
		  }
	}

	/**
	 * Returns the position of the rightmost body atom whose predicate is in idb_pred, or -1 if
	 * there is none; for e(X,Z),p_bf(Z,Y) with p_bf in idb_pred the result is 1. The supplementary
	 * chain stops at this atom.
	 */
	private int Last_Predicate(String body){
		ArrayList<String> atom_list = un.split_atom(body);
	    for (int i=atom_list.size()-1;i>=0;i--) {
	    	String pred = un.get_pred(atom_list.get(i));
	    	if (idb_pred.contains(pred)) {
	    	   return i;
	    	}
	    }
        return -1;
	}	
	/**
	 * For each rule i, link 1 of the chain holds the magic atom of its head, and each later link
	 * adds one body atom up to the last IDB atom. The rule then reads the last link, and each IDB
	 * body atom gets a magic rule from the link just before it. With body e(X,Z),p_bf(Z,Y), link 2
	 * is built from link 1 and e(X,Z), and the rule body becomes link 2 followed by p_bf(Z,Y).
	 */
	public Rules MS_Supplementary() {
		  // no_term, no_vars and their values are rebuilt on each call.
		  no_term = new ArrayList<String>();
		  no_vars = new ArrayList<String>();
		  no_vars_values = new ArrayList<String>();
		  Rules result = new Rules();
		  Rules adorned = this.Adorned();
		  // show all adorned rules first
		  this.Show_Steps(adorned);
		  
		  int num_rules = adorned.getHead_Size();
		  Rules[] supmagic = new Rules[num_rules];
		  Rules tmp_sup = new Rules();
		  // Starts at 1 to skip the query rule; supmagic[i] holds the chain of rule i, whose j-th
		  // head covers the magic atom plus the first j body atoms.
		  for (int i=1;i<num_rules;i++) {
			supmagic[i] = new Rules(); 
			// Magic atom of the adorned head keeping only its bound arguments, or an empty
			// argument list when none is bound.
			String magic = this.Remove_Arguments(init.MAGIC_+adorned.getHead(i),true);			
			String v = un.get_variables(magic,0);			
			ArrayList get_var = un.Subs_Elements(v);
			v = init.EMPTY;
			for (int j=0;j<get_var.size();j++) {
				v = v + get_var.get(j) + ",";
			}
			if (v.length() > 0) {
				v = v.substring(0,v.length()-1);
			}
			String sup = init.SUPMAGIC_ + 1 + "_" + i + "(" + v + ")";
			supmagic[i].add(sup, magic);
            // tmp_sup keeps the first link of every chain; these rules never enter result, so
            // Optimize_Rules later replaces each reference to them by their magic atom.
            tmp_sup.add(sup,magic);			
			
			String b = adorned.getBody(i);
			int m = Last_Predicate(b) ;
			ArrayList<String> bd = un.split_atom(b);
			// get all predicates without variables
			for (int ii=0;ii<bd.size();ii++) {
			  String bi = bd.get(ii);
			  String bii = un.remove_pred(bi);
			  String pbii = un.get_pred(bi);
			  // Each IDB predicate is recorded once across no_term and no_vars: in no_term when
			  // its argument text equals init.NO_TERM, otherwise in no_vars when it has no
			  // variables.
			  if (bii.equals(init.NO_TERM) && !no_term.contains(pbii) 
			      && idb_pred.contains(pbii) && !no_vars.contains(pbii)){
				no_term.add(pbii);
				no_vars_values.add(bi);
			  } else if (un.get_variables(bii).isEmpty() && !no_vars.contains(pbii) 
					     && idb_pred.contains(pbii) && !no_term.contains(pbii)){
				no_vars.add(pbii);
			    no_vars_values.add(bi);
			  }
			}
			// done to get predicates without variables
			for (int j=0;j<m;j++) {
			  String post_vars = init.EMPTY;
			  String curr_vars = init.EMPTY;
			  if (v.isEmpty()) {
				 post_vars = un.get_variables(b,j+1);
				 curr_vars = un.get_variables(bd.get(j),0);
			  } else {
				 post_vars = v + ";" + un.get_variables(b,j+1);
				 curr_vars = v + ";" + un.get_variables(bd.get(j),0);
			  }
			  curr_vars = un.get_variables(supmagic[i].getHead(j),0);
			  post_vars = un.get_variables(bd.get(j),0);
		      // isSup is false only at j = 0, when the previous head is the first link of the
		      // chain.
		      boolean isSup = false;
		      if (j>0) {
		    	 isSup=true;
		      }
		      String get_vars = un.get_variables(curr_vars, post_vars, isSup);
				
				String sBody = (supmagic[i].getHead(j)+","+bd.get(j));
				
				String sHead = init.SUPMAGIC_ + (j+2)+"_"+i + "("+get_vars+")";
				supmagic[i].add(sHead, sBody);
				result.add(sHead,sBody);
			}
		}
		// n is the last chain index, so the rule keeps the atoms from the last IDB atom onward
		// behind the last link; a body without IDB atoms keeps all its atoms behind the first
		// link.
		for (int i=1;i<num_rules;i++) {
			String h = adorned.getHead(i);
			String b = adorned.getBody(i);
			int n = supmagic[i].getHead_Size()-1;
			String body = this.Get_Body(b, n);
			result.add(h, supmagic[i].getHead(n)+","+body);
		}
		// add magic rules
		for (int i=1;i<num_rules;i++) {
		   // Every IDB atom sits at or before position m, so supmagic[i].getHead(j) exists and
		   // covers exactly the atoms before it.
		   ArrayList<String> bd = un.split_atom(adorned.getBody(i));
		   for (int j=0;j<bd.size();j++) {
			   String bodyPred = un.get_pred(bd.get(j));
			   if (idb_pred.contains(bodyPred)) {
			      String h = this.Remove_Arguments(init.MAGIC_+bd.get(j),true);
			      String b = supmagic[i].getHead(j);
			      result.add(h, b);
			   }
		   }
		}
		// optimize all rules in the result
		result = this.Optimize_Rules(result,tmp_sup);
		// remove equal rules
		
		result.removeEqual();
		
		// The seed is the magic atom of the query predicate with the query constants, or an empty
		// argument list when the query has no constants.
		String query = adorned.getBody(0);
		String atom_query = un.remove_pred(query);
        this.query_atom = query;
		ArrayList<String> AL = un.ElementsMS(atom_query);
		String cons = init.EMPTY;
		String var = init.EMPTY;
		for (int i=0;i<AL.size();i++) {
			String term = AL.get(i);
			if (un.is_cons(term)) {
				cons += term + ",";
			} else {
				var += term + ",";
			}
		}
		if (cons.length() > 0) {
			cons = cons.substring(0,cons.length()-1);
		}
		
		String seed1 = init.MAGIC_ + un.get_pred(query) + "(" + cons + ")";
		if (cons.length() == 0) {
			if (var.length() > 0) {
				var = var.substring(0,var.length()-1);
			}
			seed1 = init.MAGIC_ + un.get_pred(query) + init.NO_TERM ;
			result.add0(seed1, init.EMPTY);
		} else {
			result.add0(seed1, init.EMPTY);
		}
		// idx ends at the last rule whose head starts with init.SUPMAGIC; a value of -1 skips the
		// prefix rewrite below.
		int idx = -1;
		// check for each rules in supplementary to see if it is used as a predicate of other rules 
		for (int i=0;i<result.getHead_Size();i++) {
			String hi = result.getHead(i);
			if (hi.length()>8 && hi.substring(0,8).equals(init.SUPMAGIC)) {
				idx = i;
			}
		}
		// When an earlier rule's body is a prefix of a later body, that prefix is replaced by the
		// earlier head, e.g. rule H :- a,b turns a later body a,b,c into H,c.
		for (int i=0;i<idx;i++) {
			String hi = result.getHead(i);
			String bi = result.getBody(i);
			for (int j=idx;j<result.getHead_Size();j++) {
				String bj = result.getBody(j);
				String bd = this.update_body(hi,bi,bj);
				if (!bd.isEmpty()) {
					result.setBody(bd,j);
				}
			}
		}
		// check for sub magic predicate, to see if it has only two predicates
		// the one is magic sub predicate, the other is original predicate
		Rules result_new = new Rules();
		for (int i=0;i<result.getHead_Size();i++) {
			String h = result.getHead(i);
			String b = result.getBody(i);
			// Magic and supplementary rules pass unchanged; another rule is split only when its
			// body has three atoms, the first is not supplementary, and the last IDB atom is the
			// middle one.
			if (this.isMagic_Sub_Predicate(h)) {
				result_new.add(h, b);
			} else {
				ArrayList<String> bd = un.split_atom(b);
				if (bd.size() != 3) {
					result_new.add(h, b);
				} else {
					if (isSubMagicPredicate(bd.get(0))) {
						result_new.add(h, b);
					} else {
					// check Last Predicate
					int m = this.Last_Predicate(b);
					if (m == 1) {
					  // remove first predicate and create a new rule
					 // merge first and second predicate
					 String v0 = un.get_variables(bd.get(0),0)+"," + un.get_variables(bd.get(1),0);
					 // get_variables separates variables with semicolons; here they are joined
					 // with commas to form the new head's argument list.
					 v0 = v0.replace(";", ",");
					 if (v0.charAt(v0.length()-1) == ',') {
						 v0 = v0.substring(0,v0.length()-1);
					 }
					 int i_sH = i;
					 String t_sH = init.SUPMAGIC_ + 2 + "_" + i_sH;
					 // The suffix starts at the rule index and grows until the name is neither in
					 // idb_pred nor a head predicate of a rule already built.
					 while (idb_pred.contains(t_sH) || has_head_pred(result, t_sH) || has_head_pred(result_new, t_sH)) {
						 i_sH ++;
						t_sH = init.SUPMAGIC_ + 2 + "_" + i_sH;
					 }
					 String sH = t_sH + "(" + v0 +")";
					 String sB = bd.get(0)+","+bd.get(1);
					 result_new.add(sH, sB);
					 // With body a,p_bf(..),c, the new head is defined by a and p_bf(..), and the
					 // rule becomes the new head followed by c.
					 result_new.add(h, sH+","+bd.get(2));
					} else {
					  result_new.add(h, b);
					}
					}
				}
			}
		}
		
		if (init.show_steps) {
		  System.out.println("------ Supplementary Magic-Sets -------");
	      for (int j=0;j<result_new.getHead_Size();j++) {
	    	  String h = result_new.getHead(j);
	    	  String b = result_new.getBody(j);
	    	  if (!b.equals(init.EMPTY)) {
	    	    System.out.println(h + " :- " + b);
	    	  } else {
	    		  System.out.println(h);  
	    	  }
	      }
	      System.out.println("---------------------------------------");
		}
	    return result_new;
	}
	/**
	 * Returns bj with its leading atoms replaced by hi when those atoms, joined with commas, equal
	 * bi as text; otherwise it returns an empty string, including when bi is empty or longer than
	 * bj. Example: hi s(X), bi m(X),e(X,Y) and bj m(X),e(X,Y),p(Y) give s(X),p(Y).
	 */
	private String update_body(String hi, String bi, String bj) {
		String res = init.EMPTY;
		if (bi.isEmpty()) {
			return res;
		}
		ArrayList<String> abi = un.split_atom(bi);
		int n = abi.size();
		ArrayList<String> abj = un.split_atom(bj); 
		if (abi.size() > abj.size()) {
			return res;
		}
		if (abj.size() >= n) {
			// if bj starts with the atoms of bi, replace them by hi
			String b = init.EMPTY;
			for (int i=0;i<n;i++) {
				b += abj.get(i) + ",";
			}		
			if (b.length() > 0) {
				b = b.substring(0,b.length()-1);
			}
			if (bi.equals(b)) {
				res = hi+",";
			    for (int i=n;i<abj.size();i++) {
				   res += abj.get(i)+",";
			    }
			    res = res.substring(0,res.length()-1);
			}
		}
		return res;
	}
	
	/**
	 * True when some rule of r has a head with predicate pred.
	 */
	private boolean has_head_pred(Rules r, String pred) {
		for (int i=0;i<r.getHead_Size();i++) {
			if (un.get_pred(r.getHead(i)).equals(pred)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when a rule with exactly this head and body text is already in res.
	 */
	private boolean check_exist_rule(Rules res, String h, String b) {
		for (int i=0;i<res.getHead_Size();i++) {
			if (res.getHead(i).equals(h) && res.getBody(i).equals(b)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds a new rule set in which a body atom equal to a head in supmagic is replaced by that
	 * head's body; each head is looked up once per rule, so only its first occurrence in a body is
	 * replaced.
	 */
	private Rules Optimize_Rules(Rules result, Rules supmagic) {
		Rules r = new Rules();
		for (int i=0;i<result.getHead_Size();i++) {
			String h = result.getHead(i);
			String b = result.getBody(i);
			ArrayList<String> bd = un.split_atom(b);
			boolean done = false;
			int idx;
			for (int j=0;j<supmagic.getHead_Size();j++) {
				String h1 = supmagic.getHead(j);
				String b1 = supmagic.getBody(j);
				idx = bd.indexOf(h1);
				if (idx >=0 ) {
					bd.set(idx, b1);
					done = true;
				}
			}
			if (done) {
				String st = init.EMPTY;
				for (int j=0;j<bd.size();j++) {
					st += bd.get(j)+",";
				}
				if (st.length() > 0) {
					st = st.substring(0,st.length()-1);
				}
				b = st;
			}
			r.add(h, b);
		}
		return r;
	}
	/**
	 * Joins the atoms of body from index n onward; an n at or past the end yields an empty string.
	 */
	private String Get_Body(String body, int n) {
		ArrayList<String> bd = un.split_atom(body);
		String st = init.EMPTY;
		for (int i=n;i<bd.size();i++) {
			st += bd.get(i)+",";
		}
		if (st.length() > 0) {
			st = st.substring(0,st.length()-1);
		}
		return st;
	}
	
	/**
	 * Builds the magic-sets program: a seed from the query, one magic rule per IDB atom in each
	 * adorned body, and each adorned rule guarded by the magic atom of its head. As in the
	 * supplementary form, a query without constants seeds with an empty argument list.
	 */
	public Rules MS_Transformation() {
	// step 1: we need to adopt the query move from left to right for each rule
	// we obtain the adorned rules
	    Rules result = new Rules();
	    Rules adorned = this.Adorned();
	    // show all steps
	    this.Show_Steps(adorned);
	// including the new rule query
	// Using Magic_query(a)
	    String query = adorned.getBody(0); // s(a)
	    String atom_query = un.remove_pred(query); // (a);
        this.query_atom = query;
	    ArrayList AL = un.ElementsMS(atom_query);
	    String cons = init.EMPTY;
	    String var = init.EMPTY;
	    for (int i=0;i<AL.size();i++){
	    	String term= AL.get(i).toString();
	    	if (un.is_cons(term)) {
	    		cons+=term+",";
	    	} else {
	    		var+=term+",";
	    	}
	    }
	    if (cons.length() >0 ) {
	    	cons = cons.substring(0, cons.length()-1);
	    }
	    String seed = init.MAGIC_ + un.get_pred(query) + "(" + cons + ")";
	    if (cons.length() == 0) {
	    	if (var.length() > 0) {
	    		var = var.substring(0,var.length()-1);
	    	}
	    	seed = init.MAGIC_ + un.get_pred(query) + init.NO_TERM;
	    	result.add(seed, init.EMPTY);
	    } else {
	       result.add(seed, init.EMPTY);
	    }
	
	    // Each number_IDB entry counts the IDB atoms of the adorned rule at the same index, with 0
	    // for the query rule, so rules without IDB atoms add no magic rules.
	    for (int i=0;i<number_IDB.size();i++){
	      int num = number_IDB.get(i);
	      if (num >0) {
	    	String body = adorned.getBody(i); 
	    	String head = this.Remove_Arguments(init.MAGIC_+adorned.getHead(i),true);
	    	// One candidate body per IDB atom; Exchange_Magic turns each into a rule that defines
	    	// that atom's magic predicate.
	    	ArrayList rule = Split_Rules(body,num);
	    	for (int k=0;k<rule.size();k++) {
	    	   Exchange_Magic(result, head, rule.get(k).toString());
	    	}
	      }
	     }
	    // Done: Magic Sets Transformation
	    // Modify the adorned rules :
	    Modify_Adorned(result,adorned);
	    result.removeEqual();
	    if (init.show_steps) {
		  System.out.println("------ Magic-Sets Transformation ------");
	      for (int j=0;j<result.getHead_Size();j++) {
	    	  String h = result.getHead(j);
	    	  String b = result.getBody(j);
	    	  if (!b.equals(init.EMPTY)) {
	    	    System.out.println(h + " :- " + b);
	    	  } else {
	    		  System.out.println(h);  
	    	  }
	      }
	      System.out.println("---------------------------------------");
		}
	    	
	    return result;
	}
	/**
	 * Puts the magic atom of the head, with bound arguments only, in front of every adorned rule
	 * except the query rule, so the rule fires only for bindings that reached that magic
	 * predicate.
	 */
	private void Modify_Adorned(Rules result,Rules adorned) {
		for (int i=1;i<adorned.getBody_Size();i++){
			String head = adorned.getHead(i);
			String h = this.Remove_Arguments(init.MAGIC_+head,true);
			String b = h+ "," + adorned.getBody(i);
			result.add(head, b);
		}
	}
	
	/**
	 * The new head is the first atom whose text before the first underscore is five characters
	 * long and equals init.MAGIC. Its body is head plus every other atom sharing a variable with
	 * head or with that atom. Example: head H(X) and body e(X,Z),f(W),M(Z) give M(Z) :-
	 * H(X),e(X,Z), since f(W) shares no variable.
	 */
	private void Exchange_Magic(Rules result, String head, String body) {
		 // Exchange magic predicate and another predicate
		 ArrayList atom_list = un.split_atom(body);
		 String ex_body = ""; // another predicate to be exchanged with magic
		 int id=-1;
		 for (int i=0;i<atom_list.size();i++){
		   String atom = atom_list.get(i).toString();
		   int k = atom.indexOf("_");
		   if (k == 5 && atom.substring(0,k).equals(init.MAGIC)) {
		    ex_body = atom;
			id= i;
		  break;
		   }
		  }
		 
		 String var = un.get_variables(head+","+ex_body,0);
		 ArrayList vars_list = un.Subs_Elements(var);
		 String rule= "" + head+",";
		 // merge atoms in r with atoms in body
		 for (int i=0;i<atom_list.size();i++){
		    if (i != id) {
		     String atom = atom_list.get(i).toString();
		     String v_atom = un.get_variables(atom,0);
		     ArrayList v_list = un.Subs_Elements(v_atom);
		     boolean check = false;
		     for (int j=0;j<v_list.size();j++) {
		    	String atom1 = v_list.get(j).toString().trim();
		        if (vars_list.contains(atom1)) {
		        	 check = true;
		        	 break;
		        }
		     }
		     if (check) {
		         rule += atom +",";
		     }
		    }  
		  }
		  // rule always holds at least head plus a comma, so the last character is always a
		  // trailing comma.
		  rule = rule.substring(0,rule.length()-1);
		  result.add(ex_body,rule);
	}
	/**
	 * For k = 1..num_pred, builds the body that derives the magic atom of the k-th IDB atom: every
	 * non-IDB atom is kept, IDB atoms before the k-th are kept, the k-th becomes its magic atom
	 * with bound arguments only, and later IDB atoms are dropped. For e(X,Z),p_bf(Z,W),q_bf(W,Y)
	 * with 2, the bodies are e(X,Z) plus the magic of p_bf(Z), then e(X,Z),p_bf(Z,W) plus the
	 * magic of q_bf(W).
	 */
	public ArrayList Split_Rules(String body,int num_pred) {
		// for each rule, from atom to atom and get the magic 
		// result for each predicate
		 ArrayList result = new ArrayList();
		 ArrayList atom_list = un.split_atom(body);
		 
		 // For each predicate in the body
		 for (int k=1;k<=num_pred;k++) { 		
		   int d = 0;
		   String rule = "";
		
		  for (int i=0;i < atom_list.size();i++) {
		    String b = atom_list.get(i).toString();
		    String pred = un.get_pred(b);
		    if (!idb_pred.contains(pred)) {
		      rule += b + ",";
		    } else {
		    	d=d+1;
			    if (d == k) {
			    	 String mag = this.Remove_Arguments(init.MAGIC_+b,true);
			    	 rule = rule+mag+",";
			    } else if (d < k) {
		    	   rule += b + ",";
			    }
		    }
		   }
		   if (rule.length() >0 ) {
		    rule = rule.substring(0,rule.length()-1);
		   }
		   result.add(rule);
		 }
		return result;  
	}
	/**
	 * Keeps argument i only when character i of the adornment (the text after the predicate's last
	 * underscore) is 'b'; arguments past the adornment are dropped. p_bf(a,Y) gives p_bf(a); with
	 * no bound argument, the result is pred() when check is true and an empty string otherwise.
	 */
	private String Remove_Arguments(String magic, boolean check){
		   String pred = un.get_pred(magic);
		   String atom = un.remove_pred(magic);
		   String adorn = pred.substring(pred.lastIndexOf("_")+1);
		   ArrayList AL = un.ElementsMS(atom);
		   int n = adorn.length();
		   String result = "";
		   int k = 0;
		   for (int i=0;i<AL.size();i++) {
			 if (i<n) {
			   char ch = adorn.charAt(i);
			   if (ch == 'b') {
				 k++;
				 result += AL.get(i).toString() + ",";
			   }
			 }
		   }
		   if (result.length() >0) {
		      result = pred + "("+result.substring(0,result.length()-1)+")";
		   }
		   if (k == 0 && check) {
			 return pred + init.NO_TERM;
		   }
		   return result;
	   }
	/**
	 * Prints rules as head :- body and facts as the head alone, only when init.show_steps is set.
	 */
	private void Show_Steps(Rules r) {
		if (init.show_steps) {
		System.out.println("------------ Adorned rules ------------");
	      for (int j=0;j<r.getHead_Size();j++) {
	    	  if (!r.getBody(j).isEmpty()) {
	    	    System.out.println(r.getHead(j) + " :- " + r.getBody(j));
	    	  } else {
	    		  System.out.println(r.getHead(j));  
	    	  }
	      }
	      System.out.println("---------------------------------------");
		}
	}
	//      Adorned
public Rules Adorned() {
	    	/*
	         1.	Create the query form Q. This is the query Q(a), where a is a list of the
appropriate number of free arguments.
	         2.	Adorn the query with q
	         3.	Set p to be the predicate of  q
	         4.	Add p_ad to the set of adorned predicates
	         5.	Set a to be the all-free adornment
	         6.	Choose an adorned predicate p_ad that has not been previously chosen.
	              For each rule in the program with predicate p at the head, create an
	               adorned version of that rule. For each predicate q in the body of that rule
	       q.	If q is an IDB predicate, add adorn (q, s) to the set of adorned
	               predicates where s is the appropriate adornment given the order
	               established for this rule.
	      7.	Repeat step 6 until there are no new adorned predicates generated.
	             */
	             
	             Rules result = new Rules();
				 // Rebuilt here with entry 0 for the query rule; Adorned_Build appends one entry
				 // for each adorned rule it emits.
				 number_IDB = new ArrayList<Integer>();
	///////////////////////////////////////////////	         
	         Read_Files rf = new Read_Files();
	         String query = rf.read_query();
			 program_query = query;
	         
	    String pred_query = un.get_pred(query); 
	    String tuple_query = un.remove_pred(query);
	    ArrayList AL = un.ElementsMS(tuple_query);
	    String adorn = ""; // adorn for all query predicate
	    String adorn_q = ""; // adorn for query predicate definition 'query_ff'
	    
	    String var = ""; // only variable  
	    
        // Each non-empty query argument adds 'b' if it is a constant and 'f' otherwise, and only
        // the free ones go into the query rule's head. Query s(a,X) gives adornment bf, head
        // query_f(X) and body s_bf(a,X).
        for (int i=0;i<AL.size();i++) {
          String t = AL.get(i).toString().trim();
		  if (!t.equals(init.EMPTY)) {
	        if (un.is_cons(t)) { 
	    	   adorn += "b";
	       } else {
	    	  adorn+="f";
	    	  var = var + t +",";
	    	  adorn_q+= "f";
	       }		  
		  }
	    }
	    if (var.length() > 0) {
	    	var = var.substring(0, var.length()-1);
	    }
        String result_query = pred_query + "_" + adorn + tuple_query;
        if (adorn.isEmpty()) {
        	result_query = pred_query + tuple_query;
        }
        
      // first rule is query_f..(vars) :- p_ad(args)
      query = "query_" + adorn_q + "(" + var +")";
      result.add(query, result_query);
      number_IDB.add(0);
      
     String p_a = pred_query + "_" + adorn;
     if (adorn.isEmpty()) {
    	 p_a = pred_query;
     }
     ad_pred = new ArrayList<String>();
     ad_pred_new = new ArrayList<String>();
     ad_pred.add(p_a);
     ad_pred_new.add(p_a);
     
     // read the current idb file
     
     rf.read_int_file();
     Rules rules = new Rules();
	 rules = rf.getRules();
	// idb predicate is in the body of rules
	 idb_pred = new ArrayList<String>();
	 idb_pred = rf.get_int_pred();
	 
	 // Adorned_Build may queue new adorned predicates into ad_pred_new, and ad_pred blocks
	 // repeats, so the loop ends once no new adornment appears.
	 while(!this.ad_pred_new.isEmpty()) {
	      String p_a1 = ad_pred_new.get(0);
		  ad_pred_new.remove(0);
		  
		  // get the adorned rules for p_a1
		  Rules res = this.Adorned_Build(rules, p_a1);
		  for (int i=0;i<res.getHead_Size();i++) {
		      result.add(res.getHead(i), res.getBody(i));
		  }		  
	    }
	    return result;
	    
	  }
     /**
      * Emits an adorned copy of every program rule with a non-empty body whose head predicate
      * equals the base of p_ad_new, the text before its first underscore; the adornment is the
      * text after it. Body IDB atoms are adorned from the variables bound so far, and each new
      * adorned name is added to idb_pred and queued.
      */
     private Rules Adorned_Build(Rules rules, String p_ad_new) {
    	nobody = new ArrayList<String>();
    	Rules result = new Rules();
    	int idx = p_ad_new.indexOf("_");
    	String p_a_n = init.EMPTY;
    	if (idx < 0) {
    		p_a_n = p_ad_new;
    	} else {
    		p_a_n = p_ad_new.substring(0, idx);
    	}
    	int n = rules.getHead_Size();
    	for (int i=0;i<n;i++) {
    		String h = rules.getHead(i);
    		String b0 = rules.getBody(i);
    		String h_pred = un.get_pred(h);
    		
    		if (h_pred.equals(p_a_n) && !b0.isEmpty()) {
    		  String p_adorn = p_ad_new.substring(p_ad_new.indexOf("_")+1);
    		  vars = new ArrayList<String>();
    		  String adorn_head = init.EMPTY;
    		  if (idx < 0) {
    			  adorn_head = h_pred + init.NO_TERM; 
    		  } else {
    		    adorn_head = h_pred + "_" + this.Adorned_Atom(h, p_adorn) + un.remove_pred(h);
    		  }
    		  String b = rules.getBody(i);
    		  
    		  ArrayList<String> body_list = un.split_atom(b);
    		  // check order of body_list, so that the atoms using bound
    		  // head arguments come first
    		  
    		  ArrayList<String> blist = new ArrayList<String>();
    		  ArrayList var_adorn = this.get_vars_adorned(p_adorn,h);
    		  // Reordering runs only for bodies of more than two atoms, and only when the head has
    		  // bound variables.
    		  if (!var_adorn.isEmpty() && body_list.size() >2) {
    		     blist = this.adorned_order(var_adorn, body_list);
    		  } else {
    			 blist = body_list;
    		  }
    		  
    		  String adorn_body = ""; // not adorned yet
    		  un.get_variables(vars,h,adorn_head);
    		  int num = 0;
    		  for (int j=0;j<blist.size();j++) {
    			String b1 = blist.get(j);
    			String pred_b1 = un.get_pred(b1);
    			String ad = ""; 
    			un.get_variables(vars,blist,j);
    			if (idb_pred.contains(pred_b1)) {
    				num ++;
    				ad = this.Adorned_Atom(b1,init.EMPTY);
    				String p_a1 = pred_b1 + "_" + ad;
    				// no adornment: keep the plain predicate name
    				if (ad.isEmpty()){
    				   p_a1 = pred_b1; 
    				}
    				adorn_body += p_a1 + un.remove_pred(b1)+",";
    				if (!idb_pred.contains(p_a1)) {
    	                 idb_pred.add(p_a1);
    	               }
    	               if (!ad_pred.contains(p_a1)) {
    	            	 ad_pred.add(p_a1);
    	            	 ad_pred_new.add(p_a1);
    	               }
    	            } else {
    	            	adorn_body += b1 +",";
    	            }
    			}
    		   if (blist.size() >0) {
    		     adorn_body = adorn_body.substring(0,adorn_body.length()-1);
    		     result.add(adorn_head, adorn_body);
    		   }
    		  // Count of IDB atoms in this rule's body, read later by MS_Transformation.
    		  number_IDB.add(num); 
    		}
    		// Facts are collected into nobody while the rules are scanned; the list is reset at
    		// each call.
    		if (b0.isEmpty() && !nobody.contains(h)) {
    			nobody.add(h);
    		}
    	}
		return result;		
	}//end private Rules Adorned_Build
	/**
	 * True when any element of a2 occurs in a1.
	 */
	private boolean contains_vars(ArrayList<String> a1, ArrayList<String> a2 ) {
		for (int i=0;i<a2.size();i++) {
			if (a1.contains(a2.get(i))) {
				return true;
			};
		}
		return false;
	}
     /**
      * Pairs atom i with its mirror from the end (with five atoms: 0 with 4, 1 with 3). A pair of
      * non-IDB atoms is swapped when only the later one uses a bound head variable, so the bound
      * atom comes first. body_list is changed in place.
      */
     private ArrayList<String> adorned_order(ArrayList<String> var_adorn, ArrayList<String> body_list) {
    	 int n = body_list.size();
    	 n=n-1;
    	 for (int i=0;i<n/2;i++) {
    		 String s1 = body_list.get(i);
    		 String s2 = body_list.get(n-i);
    		 String iBegin = un.get_pred(s1);
    		 String iEnd = un.get_pred(s2);
    		 if (!idb_pred.contains(iBegin) && !idb_pred.contains(iEnd)) { 
              // swap the two atoms if only the later one uses bound head variables
    	      ArrayList<String> iB = un.get_variables(s1);
    	      ArrayList<String> iE = un.get_variables(s2);
    	      if (!this.contains_vars(iB, var_adorn) && this.contains_vars(iE, var_adorn)) {
    	    	  body_list.set(i,s2);
    	    	  body_list.set(n-i, s1);
    	      }
    		 }
    	 }  
    	 return body_list;
     }
     
     /**
      * Returns the head variables at the 'b' positions of adorn, e.g. bf with p(X,Y) gives [X];
      * when the head's variable count differs from the adornment length, the list is empty.
      */
     private ArrayList<String> get_vars_adorned(String adorn, String vars) {
    	ArrayList<String> v = un.get_variables(vars);
    	ArrayList<String> al = new ArrayList<String>();
    	if (v.size() != adorn.length()) {
    	  return al;
    	} else {
    	   for (int i=0;i<adorn.length();i++) {
    		   char ch = adorn.charAt(i);
    		   if (ch == 'b') {
    			   al.add(v.get(i));
    		   }
    	   }
    	}
      return al;
     }
     
    /**
     * With a given adornment, constant arguments are marked 'b'. With an empty one, the adornment
     * is built from scratch: 'b' for a constant or a variable in vars, 'f' otherwise, so p(X,Y)
     * with X in vars gives bf.
     */
    private String Adorned_Atom(String atom, String adorned) {
    	   String tuple_atom = un.remove_pred(atom);
    	   ArrayList AL = un.ElementsMS(tuple_atom);
    	   if (!adorned.equals(init.EMPTY)) { 
    	     for (int i=0;i<AL.size();i++) {
    		   String t = AL.get(i).toString().trim();
    		   if (un.is_cons(t)) {
    			   // constants are bound
    			   adorned = adorned.substring(0,i) + 'b' + adorned.substring(i+1);
    		   }
    	    }
    	   }else {
    		   
    		   String adorn ="";
    		   for (int i=0;i<AL.size();i++) {
    			   String t = AL.get(i).toString().trim();
    			   if (!t.equals(init.EMPTY)) {
    		         adorn+= un.is_cons(t) ? "b":vars.contains(t) ? "b":"f";
    			   }
    		   }
    		   adorned=adorn;
    	   }
    	   return adorned;
    }
  /**
   * True for text starting with init.MAGIC or init.SUPMAGIC, each checked only when the text is
   * longer than the prefix length used.
   */
  private boolean isMagic_Sub_Predicate(String pred) {
    if (pred.length() > 5 && pred.substring(0,5).equals(init.MAGIC)) {
      return true;
    }
    if (pred.length() > 8 && pred.substring(0,8).equals(init.SUPMAGIC)) {
    	return true;
    }
    return false;
  }
   /**
    * Same check as above, for init.SUPMAGIC only.
    */
   private boolean isSubMagicPredicate(String pred) {
	    if (pred.length() > 8 && pred.substring(0,8).equals(init.SUPMAGIC)) {
	    	return true;
	    }
	    return false;
   }
     
}
