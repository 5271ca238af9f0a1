/*
 * Implements first-order unification and substitution over terms held as plain strings. A term
 * starting with an upper-case letter is a variable, one starting with a lower-case letter or digit
 * is a constant, and one with '(' after its first character is a function or atom. Argument lists
 * are split at commas outside parentheses by counting bracket depth, and substitutions are
 * Var/term bindings joined by ';'. Unify and Unifiable build a unifier left to right, pushing each
 * new binding into the remaining arguments and into earlier bindings through Apply and Replace,
 * which find names with the delimiter-aware Occurs. AtomSubs, Composition and the instance and
 * more_general tests build on those results, while the get_variables family collects variable
 * names from atoms. Unify clears the substitution field that the function branch of Unifiable also
 * rewrites, so calls on one instance share that state.
 */
package share;

import java.util.ArrayList;

public class Unification {
/**
 * Argument lists of the two atoms in the latest Unify call, functor first; bindings found so far
 * are written into them in place so later arguments see earlier bindings.
 */
private ArrayList <String> terms1;
private ArrayList <String> terms2;
/**
 * Bindings accumulated by Unify, each followed by ';'; Unify resets it and the function branch of
 * Unifiable rewrites it, so its content only has meaning during one Unify call.
 */
private String substitution="";
/**
 * Characters that may follow a name for Occurs to count it as a whole name, so X is found in f(X)
 * or X,Y but not inside X1.
 */
private ArrayList <Character> listSymbols;
public Unification () {
	terms1 = new ArrayList <String> ();
	terms2 = new ArrayList <String> ();
	listSymbols = new ArrayList <Character> ();
	listSymbols.add (Character.valueOf (',')); 
	listSymbols.add (Character.valueOf (')'));
	listSymbols.add (Character.valueOf (' '));
	listSymbols.add (Character.valueOf (';'));
	listSymbols.add (Character.valueOf ('='));
	listSymbols.add (Character.valueOf ('\\'));
	listSymbols.add (Character.valueOf ('<'));
	listSymbols.add (Character.valueOf ('>'));
}
/**
 * Strips the predicate and returns true only when every argument left by Get_Elements is a
 * constant; an empty argument list gives true. Because Get_Elements replaces a function argument
 * by the variables inside it, p(a,f(b)) is judged ground and gives true, while p(a,f(Y)) yields a
 * and Y and gives false.
 */
public boolean check_yesno(String query) {
	String tup = remove_pred (query);
	ArrayList AL = Get_Elements (tup); 
	for (int i = 0; i < AL.size(); i++) {
		String term = AL.get(i).toString();
		if (! is_cons (term)) return false;
	}
	return true;
}
public boolean is_cons (String s) {
	if (s.isEmpty()) return false;
	int idx = s.indexOf ("(");
	// By operator precedence this rejects a term whose first character is neither lower-case nor a
	// digit, or that has '(' after position 0; so b and 7 are constants, while f(b), X and
	// anything starting with '(' are not.
	if (!s.substring(0,1).matches("[a-z]") && !s.substring(0,1).matches("[0-9]")  || idx > 0) return false; 
	return true;
}
/**
 * A variable starts with an upper-case letter and has no '(' after its first character, so X1 is a
 * variable and F(a) is not.
 */
private boolean is_vars (String s) {
	if (s.isEmpty()) return false;
	int idx = s.indexOf ("(");
	if(s.substring(0,1).matches("[A-Z]") && idx <= 0) return true;
	return false; 
}
/**
 * True when '(' appears after the first character, which covers nested function terms and whole
 * atoms such as p(X) alike; a string starting with '(' does not count.
 */
private boolean is_func (String s) {
	if (s.isEmpty()) return false;
	int idx = s.indexOf ("(");
	if (idx > 0) return true;
	return false;
}
public boolean is_function (String s) {
	if (s.isEmpty()) return false;
	int idx = s.indexOf ("(");
	if (idx > 0) return true;
	return false;
}
/**
 * Occurs check used by Unifiable: true when the trimmed strings are equal, or when the first place
 * Exp1 appears in Exp2 is followed by a character in listSymbols. For X in f(X) the match at 2 is
 * followed by ')' and gives true; for X in f(X1) the '1' gives false, as does a match that ends
 * the string.
 */
public boolean Occurs (String Exp1, String Exp2) {
	if (Exp1.trim().equals(Exp2.trim())) return true;
	int i = Exp2.indexOf(Exp1);
	if (i < 0) return false;
	int j = i + Exp1.length();
	if (j < Exp2.length()) {
		char ch = Exp2.charAt(j);
		if (listSymbols.contains(ch)) return true;
		else return false;
	}
	else return false;
}
/**
 * Returns where a whole-name occurrence of Exp1 starts in Exp2, 0 when the two are equal after
 * trimming, and -1 otherwise, including whenever Exp3 differs from init.EMPTY. Matches at position
 * 0 are not returned because the loop needs i > 0, and after a match running into a longer name
 * the search restarts just past it: for X in p(X1,X) the match at 2 is skipped and 5 is returned.
 */
private int Occurs (String Exp1, String Exp2, String Exp3) {
	if (! Exp3.equals(init.EMPTY)) return (-1);
	if (Exp1.trim().equals(Exp2.trim())) return 0;
	int i = Exp2.indexOf(Exp1);
	if (i < 0) return -1;
	while (i < Exp2.length() && i > 0) {
		int j = i + Exp1.length();
		if (j < Exp2.length()) {
			char ch = Exp2.charAt(j);
			if (listSymbols.contains(ch)) return i;
			else i = Exp2.indexOf(Exp1,i + (j - i));
		}
	} 
	return -1;
}
/**
 * Splits an atom or function term into its functor followed by its top-level arguments. The last
 * character, expected to be ')', becomes ',' so every argument ends in a comma at depth 0:
 * p(X,f(Y,a)) gives [p, X, f(Y,a)], the inner comma being passed over at depth 1. Blank input or
 * input without '(' gives an empty list, and a leading '(' gives an empty functor.
 */
public ArrayList Elements(String Exp) {
	ArrayList al = new ArrayList ();
	Exp = Exp.trim();
	if (Exp.isEmpty()) return al;
	Exp = Exp.substring(0,Exp.length()-1) + "," ;
	int i = Exp.indexOf("(");
	if (i < 0) return al;
	al.add(Exp.substring(0,i));
	String tail = Exp.substring (i+1);
	while (! tail.trim().isEmpty()) {
		int d = 0; 
		int k = 0;
		for (int j = 0; j < tail.length(); j++) {
			char ch = tail.charAt(j) ;
			if (ch == '(') d++;
			else if (ch == ')') d--;
			else if (ch == ',' && d == 0) {
				k = j; break; }
		}
		al.add (tail.substring(0,k));
		tail = tail.substring(k+1).trim();
	}
	return al;
}
/**
 * Same split as Elements, except that the functor is left out when its trimmed text equals
 * init.EMPTY.
 */
public ArrayList ElementsMS(String Exp) {
	ArrayList al = new ArrayList ();
	Exp = Exp.trim();
	if (Exp.isEmpty()) return al;
	Exp = Exp.substring(0,Exp.length()-1) + "," ;
	int i = Exp.indexOf("(");
	if (i < 0) return al;
	String h = Exp.substring(0,i).trim();
	if (! h.equals(init.EMPTY)) al.add(Exp.substring(0,i));
	String tail = Exp.substring (i+1);
	while (! tail.trim().isEmpty()) {
		int d = 0; 
		int k = 0;
		for (int j = 0; j < tail.length(); j++) {
			char ch = tail.charAt(j) ;
			if (ch == '(') d++;
			else if (ch == ')') d--;
			else if (ch == ',' && d == 0) {
				k = j; break; }
		}
		al.add (tail.substring(0,k));
		tail = tail.substring(k+1).trim();
	}
	return al;
}
/**
 * Returns init.EMPTY for identical terms, one Var/term binding when either side is a variable,
 * bindings joined by ';' for two function terms, and init.FAIL otherwise. Exp1 is tested as a
 * variable before Exp2, so X against Y gives X/Y, and the occurs check makes X against f(X) fail.
 */
public String Unifiable(String Exp1, String Exp2) {
	String sub = init.FAIL;
	Exp1 = Exp1.trim(); Exp2 = Exp2.trim();
	if (Exp1.equals(Exp2)) return init.EMPTY;
	if ((is_cons (Exp1) && is_func(Exp2)) || (is_cons (Exp2) && is_func(Exp1))) 
		return init.FAIL;
	if (is_cons (Exp1) && is_cons (Exp2)) {
		if (Exp1.equals(Exp2)) return init.EMPTY;
		else return init.FAIL;
	}
	if (is_vars (Exp1)) {
		if (Occurs (Exp1,Exp2)) return init.FAIL;
		else return Exp1 + "/" + Exp2; 
	}
	if (is_vars (Exp2)) {
		if (Occurs (Exp2,Exp1)) return init.FAIL;
		else return Exp2 + "/" + Exp1; 
	}
	// Functor and arity must match, then arguments are unified left to right. For f(X,b) against
	// f(a,Y) the first pair gives X/a, which is written into both argument lists, and the second
	// gives Y/b, so the result is X/a;Y/b.
	if (is_func (Exp1) && is_func(Exp2)) {
		int j1 = Exp1.indexOf("("); int j2 = Exp2.indexOf("(");
		if (j1 < 0 && j2 < 0) return init.FAIL;
		ArrayList al1 = Elements (Exp1);
		ArrayList al2 = Elements (Exp2);
		if ((al1.size() != al2.size()) || al1.isEmpty() || al2.isEmpty()) 
			return init.FAIL;
		if (! (al1.get(0).toString()).equals(al2.get(0).toString()) ) 
			return init.FAIL;
		String sub1 = "";
		for (int i = 1; i < al1.size(); i++) {
			String sub2 = Unifiable (al1.get(i).toString(), al2.get(i).toString());
			if (sub2.equals(init.FAIL)) return init.FAIL;
			else if (! sub2.isEmpty()) {
				// The new binding is pushed into the shared substitution and into the later
				// arguments of both terms, so a variable bound here is seen as its value when the
				// next pair is unified.
				substitution = Apply (sub2, substitution);
				Apply (sub2,al1,i);
				Apply (sub2,al2,i);
				sub1 = sub1 + sub2 + ";"; 
			}
		}
		// Drops the ';' that follows the last binding.
		return sub1.substring(0,sub1.length()-1);
	}
	return sub;
}
/**
 * Splits one binding at its first '/' into variable h and term t, then in each element from index
 * n on replaces one whole-name occurrence of h found by the three-argument Occurs; an element
 * equal to h is replaced whole because Occurs returns 0 for it. Callers pass the index of the
 * argument just unified, so earlier arguments stay untouched.
 */
private void Apply (String Subs, ArrayList List, int n) {
	if (Subs.trim().isEmpty()) return;
	int j = Subs.indexOf("/");
	String h = Subs.substring(0,j);
	String t = Subs.substring(j+1);
	for (int i = n; i < List.size(); i++) {
		int k = Occurs (h,List.get(i).toString(),init.EMPTY);
		if (k >= 0) {
		    List.set(i,Replace(h,t,List.get(i).toString(),k));
		}
	}
}
/**
 * Replaces the h.length() characters starting at n with t, returning the string unchanged when
 * that range would pass its end; with h X, t a and n 2, f(X,Y) becomes f(a,Y).
 */
private String Replace (String h, String t, String List, int n) {		
	int k = n + h.length();
	if (List.length() < k) return List;
	return List.substring(0,n) + t + List.substring(k);
}
/**
 * Rewrites every whole-name occurrence of the bound variable in List, which pushes a new binding
 * into earlier ones: applying X/a to Y/f(X) finds X at 4 and gives Y/f(a). Blank input or a
 * binding without '/' leaves List as it was.
 */
private String Apply (String Sub, String List) {
	if (Sub.trim().isEmpty()) return List;
	if (List.trim().isEmpty()) return List;
	int j = Sub.indexOf("/");
	if (j < 0) return List;
	String h = Sub.substring(0,j);
	String t = Sub.substring(j+1);
	int k = Occurs(h,List,init.EMPTY);
	while (k >= 0) {
		List = Replace (h,t,List,k);
		k = Occurs(h,List,init.EMPTY);
	}
	return List;
}
/**
 * Applies a ';'-separated substitution binding by binding in the given order, replacing every
 * whole-name occurrence of each head, so later bindings see the results of earlier ones: p(X,Y)
 * with X/Y;Y/a first becomes p(Y,Y) and then p(a,a). Pieces without '/' are skipped.
 */
public String AtomSubs (String atom, String subs) {
	if (subs.trim().isEmpty()) return atom;
	ArrayList al1 = Subs_Elements (subs);
	for (int i = 0; i < al1.size(); i++) {
		String s = al1.get(i).toString().trim();
		int k = s.indexOf("/");
		if (k >= 0) {
			String h = s.substring(0,k).trim();
			String t = s.substring(k+1).trim();
			int j = Occurs (h,atom,init.EMPTY);
			while (j >= 0) {
				atom = Replace(h,t,atom,j);
				j = Occurs (h,atom,init.EMPTY);
			}
		}
	}
	return atom;
}
/**
 * Form used by the instance tests: only bindings whose head is a variable are applied, and when
 * check is false a binding between two variables is turned round, so X/Y replaces Y by X. Callers
 * try check true first and fall back to false, which covers a unifier that bound the variable on
 * either side.
 */
public String AtomSubs (String atom, String subs, boolean check) {
	if (subs.trim().isEmpty()) return atom;
	ArrayList al1 = Subs_Elements (subs);
	for (int i = 0; i < al1.size(); i++) {
		String s = al1.get(i).toString().trim();
		int k = s.indexOf("/");
		if (k >= 0) {
			String h = ""; String t = "";
			h = s.substring(0,k).trim();
			t = s.substring(k+1).trim();
			if (! check) {
				String h1 = h, t1 = t;
				if (is_vars(h1) && is_vars(t1)) {
					h = t1; t = h1; 
				} 
			}
			if (is_vars(h)) {
				int j = Occurs (h,atom,init.EMPTY);
				while (j >= 0) {
					atom = Replace(h,t,atom,j);
					j = Occurs (h,atom,init.EMPTY);
				}
			}
		}
	}
	return atom;
}
/**
 * Splits a ';'-separated string into trimmed pieces, the appended ';' ending the last piece like
 * the others; X/a;Y/b gives [X/a, Y/b], and input whose trimmed form equals init.EMPTY gives an
 * empty list.
 */
public ArrayList Subs_Elements (String Exp) {
	ArrayList al = new ArrayList ();
	if (Exp.trim().equals(init.EMPTY)) return al;
	Exp = Exp + ";" ;

	while (! Exp.trim().isEmpty()) {
		int k = Exp.indexOf(";");
		if (k < 0) break; 
		al.add(Exp.substring(0,k).trim());
		Exp = Exp.substring(k+1).trim();
	}
	return al;
}
/**
 * Merges two ';'-separated variable lists into one ','-separated string, returning the other list
 * with ';' turned into ',' when one is empty. With isSup the result keeps the first list's members
 * absent from the second, or its sole member when it has one, then the second list's members
 * absent from the first: X;Y with Y;Z gives X,Z. Without isSup it is the ordered union without
 * duplicates, here X,Y,Z.
 */
public String get_variables (String vars1, String vars2, boolean isSup) {
	if (vars1.isEmpty() && vars2.isEmpty()) return init.EMPTY;
	if (vars1.isEmpty()) return vars2.replace(";",",");
	if (vars2.isEmpty()) return vars1.replace(";",",");
	ArrayList <String> v1 = Subs_Elements (vars1);
	ArrayList <String> v2 = Subs_Elements (vars2);
	ArrayList <String> vv = new ArrayList <String> ();
	if (isSup) {
		if (v1.size() == 1) vv.add(v1.get(0));
		else {
			for (int i = 0; i < v1.size(); i++) {
				String v1i = v1.get(i);
				if (! v2.contains(v1i)) {
					vv.add(v1i);
				}
			}
		}
		for (int i = 0; i < v2.size(); i++) {
			String v2i = v2.get(i);
			if (! v1.contains(v2i)) {
				vv.add(v2i);
			}
		}
	}
	else {
		for (int i = 0; i < v1.size(); i++) {
			String v1i = v1.get(i);
			if (! vv.contains(v1i)) {
				vv.add(v1i);
			}
		}
		for (int i = 0; i < v2.size(); i++) {
			String v2i = v2.get(i);
			if (! vv.contains(v2i)) {
				vv.add(v2i);
			}
		}
	}
	String var = init.EMPTY;
	for (int i = 0; i < vv.size(); i++) {
		var = var + vv.get(i) + ",";
	}
	if (var.length() > 0) var = var.substring(0,var.length()-1);
	return var;
}
/**
 * Returns the variables of vars1 also present in vars2, in vars1 order, without duplicates and
 * joined by ','; X;Y;Z with Z;X gives X,Z, and either input empty gives init.EMPTY.
 */
public String Remove_Variables (String vars1, String vars2) {
	if (vars1.isEmpty() || vars2.isEmpty()) return init.EMPTY;
	ArrayList <String> v1 = Subs_Elements (vars1);
	ArrayList <String> v2 = Subs_Elements (vars2);
	ArrayList <String> vv = new ArrayList <String> ();
	for (int i = 0; i < v1.size(); i++) {
		String vi = v1.get(i);
		if (v2.contains(vi) && ! vv.contains(vi)) vv.add(vi);
	}
	String var0 = init.EMPTY;
	for (int i = 0; i < vv.size(); i++) {
		var0 = var0 + vv.get(i) + ",";
	}
	if (var0.length() > 0) var0 = var0.substring(0,var0.length()-1);
	return var0;
}
/**
 * Composes substitution D with G, keeping only bindings for variables in vars. Each G binding is
 * first applied to the term of every D binding, then non-identity D bindings are emitted, followed
 * by G bindings whose variable D does not bind. With D X/f(Y), G Y/a;Z/b and vars X;Z, D becomes
 * X/f(a) and the result is X/f(a);Z/b, Y/a being dropped because Y is not in vars.
 */
public String Composition (String D, String G, String vars) {
	if (vars.trim().isEmpty()) return init.EMPTY;
	ArrayList<String> al1 = Subs_Elements (D);
	ArrayList<String> al2 = Subs_Elements (G);
	ArrayList<String> aVars = Subs_Elements (vars);
	for (int i = 0; i < al1.size(); i++) {
			String s1 = al1.get(i).trim();
			int k1 = s1.indexOf("/");
			if (k1 > 0) {
				String h1 = s1.substring(0,k1).trim();
				String t1 = s1.substring(k1+1).trim();	
				for (int j = 0; j < al2.size(); j++) {
					String s2 = al2.get(j).trim();
					int k2 = s2.indexOf("/");
					if (k2 >= 0) {
						String h2 = s2.substring(0,k2).trim();
						String t2 = s2.substring(k2+1).trim();	
						boolean c = false;
						while (Occurs(h2,t1,init.EMPTY) >= 0) {
							t1 = Replace(h2,t2,t1,Occurs(h2,t1,init.EMPTY));
							c = true;
						}
						if (c) al1.set(i, h1 + "/" + t1);
					}
				}
			}
	}
	
	String st = "";
	// Collects every variable bound by D, identities included, so the second pass never emits a G
	// binding for them.
	ArrayList heads = new ArrayList ();
	for (int ii = 0; ii < al1.size(); ii++) {
			String s3 = al1.get(ii).trim();
			int k3 = s3.indexOf("/");
			if (k3 >= 0) {
				String h3 = s3.substring(0,k3).trim();
				String t3 = s3.substring(k3+1).trim();	
				heads.add(h3);
				if (! h3.equals(t3))
					if (vars.trim().isEmpty() || (! vars.trim().isEmpty() && aVars.contains(h3)))
						st = st + al1.get(ii).trim() + ";";
			}
	}
	for (int jj = 0; jj < al2.size(); jj++) {
		String s4 = al2.get(jj).trim();
		int k4 = s4.indexOf("/");
		if (k4 >= 0) {
			String h4 = s4.substring(0,k4).trim();
			if (! heads.contains(h4))
				if (vars.trim().isEmpty() || (! vars.trim().isEmpty() && aVars.contains(h4)))
					st = st + al2.get(jj).trim() + ";";
		}
	}
	return (! st.trim().isEmpty())? st.substring(0,st.length()-1):init.EMPTY;
}
/**
 * Keeps only the bindings of mgu whose variable is listed in post_vars, in order; X/a;Y/b with
 * post_vars Y gives Y/b.
 */
public String Composition (String mgu, String post_vars) {
	if (post_vars.trim().isEmpty()) return init.EMPTY;
	ArrayList al1 = Subs_Elements (mgu);
	ArrayList aVars = Subs_Elements (post_vars);
	String st = "";
	for (int i = 0; i < al1.size(); i++) {
			String s3 = al1.get(i).toString().trim();
			int k3 = s3.indexOf("/");
			if (k3 >= 0) {
				String h3 = s3.substring(0,k3).trim();
				if (aVars.contains(h3))
						st += (al1.get(i).toString().trim() + ";");
			}
	}
	return (! st.trim().isEmpty())? st.substring(0,st.length()-1):init.EMPTY;
}
/**
 * Returns the largest term_depth over both sides of the bindings in mgu: X/f(g(a)) gives 2, a
 * plain variable counting 0.
 */
public int term_depth_mgu (String mgu) {
	if (mgu.isEmpty()) 
		return 0;
	ArrayList AL = Subs_Elements (mgu); 
	int n = 0;
	for (int i = 0; i < AL.size(); i++) {
		String sub = AL.get(i).toString();
		int k = sub.indexOf("/");
		if (k > 0) {
			String s = sub.substring(0, k);
			String t = sub.substring (k+1);
			int m = term_depth (s);
			if (m > n) n = m;
			m = term_depth (t);
			if (m > n) n = m;
		}
	}
	return n;
}
/**
 * Counts nesting levels of function symbols, the outer predicate counting 1 unless the string
 * starts with '(', in which case counting starts at 0; a string without '(' gives 0. Each loop
 * pass handles one level: bracketed lists are split by Elements into the next level, and each
 * function term met contributes its argument list and marks the level. For p(X,f(Y)) the passes
 * give [X, f(Y)], then [(Y)] with a second level, then [Y], so the result is 2.
 */
public int term_depth (String atom) {
	if (atom.trim().isEmpty()) 
		return 0; 
	int i = atom.indexOf("(");
	if (i < 0) 
		return 0;
	ArrayList <String> at = new ArrayList <String> ();
	ArrayList <String> at1 = new ArrayList <String> ();
	int idx = 0;
	if (atom.substring(0, 1).equals("(")) at = Elements (atom);
	else {
		idx = 1;
		at.add(remove_pred(atom));
	}
	while (true) {
		at1.clear();
		boolean kt = false;
		for (i = 0; i < at.size(); i++) {
			String st = at.get(i).trim();			
			if (! st.isEmpty()) {
				int j = st.indexOf("(");
				if (j >= 0) {
					if (st.substring(0, 1).equals("(")) {
						ArrayList <String> at2 = Elements (st);
						for (j = 0; j < at2.size(); j++) {
							String st2 = at2.get(j).trim();
							if (! st2.isEmpty()) 
								at1.add(st2);
						}
					}
					else {
						kt = true; 
						at1.add (remove_pred (st)); 
					}
				}
			}
		}
		at.clear();
		// Several function terms on one level still add only 1, so this measures depth rather than
		// count.
		if (kt) idx++;
		for (i = 0; i < at1.size(); i++) at.add(at1.get(i)) ;
		if (at.isEmpty()) break;
	}
	return idx;
}
/**
 * Returns the text from the first '(' on, so p(X,Y) gives (X,Y); blank input or input without '('
 * comes back unchanged.
 */
public String remove_pred (String atom) {
	if (atom.trim().isEmpty()) return atom;
	int i = atom.indexOf("(");
	if (i < 0) return atom;
	return atom.substring(i).trim();
}
/**
 * Returns the trimmed text before the first '(', init.EMPTY when there is none, and blank input
 * unchanged.
 */
public String get_pred (String atom) {
	if (atom.trim().isEmpty()) return atom;
	int i = atom.indexOf("(");
	if (i < 0) return init.EMPTY;
	return atom.substring(0,i).trim();
}
/**
 * Collects the variables of the comma-separated atoms from index k on, after remove_neg, and
 * returns them unique in first-seen order joined by ';', or init.EMPTY when there are none;
 * variables inside function arguments count because Get_Elements expands them.
 */
public String get_variables (String atoms, int k) {
	ArrayList al1 = split_atom (atoms);
	ArrayList var1 = new ArrayList ();
	for (int i = k; i < al1.size(); i++) {
		String at = remove_neg (al1.get(i).toString());
		String exp = remove_pred (at);
		ArrayList al2 = Get_Elements (exp);
		for (int j = 0; j < al2.size(); j++) {
			if (is_vars (al2.get(j).toString()) && ! var1.contains(al2.get(j).toString())) 
				var1.add(al2.get(j).toString());
		}
	}
	if (var1.isEmpty()) return init.EMPTY;
	String st_var = "";
	for (int i = 0; i < var1.size(); i++) {
		st_var = st_var + var1.get(i).toString() + ";";
	}
	return st_var.substring(0,st_var.length()-1);
}
/**
 * Returns the distinct variables of all comma-separated atoms in first-seen order; an argument
 * still holding a comma, such as a bracketed tuple, is split again with Elements. Get_Elements
 * calls this on the contents of a function argument, so the two recurse into each other.
 */
public ArrayList get_variables (String atoms) {
	ArrayList<String> al1 = split_atom (atoms);
	ArrayList<String> var1 = new ArrayList<String> ();
	for (int i = 0; i < al1.size(); i++) {
		String exp = remove_pred (al1.get(i));
		ArrayList <String> al2 = Get_Elements (exp);
		for (int j = 0; j < al2.size(); j++) {
			String v0 = al2.get(j);
			if (v0.indexOf(",") > 0) {
				ArrayList <String> al3 = Elements (v0);
				for (int j0 = 0; j0 < al3.size(); j0++) {
					String v3 = al3.get(j0);
					if (is_vars (v3)) {
						if (! var1.contains(v3)) var1.add(v3);
					}
				}
			}
			else if (is_vars (al2.get(j))) 
				if (! var1.contains(al2.get(j))) var1.add(al2.get(j));
		}
	}
	return var1;
}

/**
 * Drops the first and last characters of a bracketed argument list and splits the rest at
 * top-level commas; a function argument is replaced by the variables it contains. (X,f(Y,a)) gives
 * [X, Y]: f(Y,a) is cut down to Y,a, and get_variables on (Y,a) keeps only Y. Blank input gives an
 * empty list.
 */
public ArrayList Get_Elements(String Exp) {
	ArrayList al = new ArrayList ();
	Exp = Exp.trim();
	if (Exp.isEmpty()) return al;
	Exp = Exp.substring(1,Exp.length()-1) + "," ;
	while (! Exp.trim().isEmpty()) {
		int d = 0; 
		int k = 0;
		for (int j = 0; j < Exp.length(); j++) {
			char ch = Exp.charAt(j) ;
			if (ch == '(') d++;
			else if (ch == ')') d--;
			else if (ch == ',' && d == 0) {
				k = j; break; }
		}
		String tail = Exp.substring(0,k).trim();
		if (! tail.isEmpty()) {
			boolean check = false;
			// Peels functors for as long as the remainder is itself a function term, so g(h(Z))
			// ends as Z.
			while (is_func(tail)) {
				int k1 = tail.indexOf("(");
				if (k1 < 0) break;
				tail = tail.substring(k1+1,tail.length()-1);
				check = true;
			}
			if (check) {
				ArrayList <String> lt = get_variables ("(" + tail + ")");
				for (int i0 = 0; i0 < lt.size(); i0++) al.add(lt.get(i0));
			}
			else al.add(tail);
		}
		Exp = Exp.substring(k+1).trim();
	}
	return al;
}
/**
 * Renames the variables of a term by adding n to their numeric suffix, keeping the first
 * character: with n 3, (X1,Y) becomes (X4,Y3). The text after a variable's first character must
 * parse as an int, and a term without variables is returned unchanged.
 */
public String fresh_variant (String st_exp, int n) {
	ArrayList al0 = get_variables (st_exp);
	if (al0.isEmpty()) 
		return st_exp;
	ArrayList al1 = Get_Elements(st_exp);
	ArrayList al2 = new ArrayList <String> ();
	for (int i = 0; i < al1.size(); i++) {
			String var = al1.get(i).toString().trim();
			if (is_vars(var)) {
				String h = var.substring(0,1).trim();
				String t = var.substring(1).trim();
				int num = n;
				if (! t.isEmpty()) 
					num += Integer.parseInt(t);
				al2.add(h + Integer.toString(num));
			}
			else al2.add(init.EMPTY);
	}
	// The loop stops when Occurs returns 0 or -1, so only matches past position 0 are renamed, one
	// whole-name occurrence per pass.
	for (int i = 0; i < al1.size(); i++) {
		String st2 = al1.get(i).toString();
		if (is_vars(st2)) {
			int k = Occurs(st2,st_exp,init.EMPTY);
			while (k > 0) {
				String an = al2.get(i).toString();
				st_exp = Replace(st2,an,st_exp,k);
				k = Occurs(st2,st_exp,init.EMPTY);
			}
		}
	}
	return st_exp;
}
/**
 * Renames each variable of every comma-separated atom to its first character followed by n,
 * dropping any suffix, and joins the atoms again with ','; with n 2, p(X1,Y) becomes p(X2,Y2), and
 * empty input gives init.EMPTY.
 */
public String fresh_variant_atoms (String atoms, int n) {
	if (atoms.isEmpty()) return init.EMPTY;
	ArrayList atom = split_atom(atoms);
	String str = "";
	for (int j = 0; j < atom.size(); j++ ) {
	String st_exp = atom.get(j).toString();
	ArrayList al1 = Get_Elements(st_exp);
	for (int i = 0; i < al1.size(); i++) {
			String st2 = al1.get(i).toString().trim();
			if (is_vars(st2)) {
				int k = Occurs(st2,st_exp,init.EMPTY);
				while (k > 0) {
					String an = Character.toString(st2.charAt(0)) + 
							Integer.toString(n);
					st_exp = Replace(st2,an,st_exp,k);
					k = Occurs(st2,st_exp,init.EMPTY);
				}
			}
	}
	str = str + st_exp + ",";
	}
	return str.substring(0, str.length() -1);
}
/**
 * True when t is listed in tuple or is an instance of some entry: the entry, renamed with
 * fresh_variant when kt is set, is unified with t and the unifier applied to it, first with check
 * true and then false, and a result equal to t succeeds. (a,b) against (X,b) unifies with X/a and
 * gives (a,b), so it matches.
 */
public boolean instance (String t, ArrayList tuple, boolean kt, int fresh_count) {
	if (tuple.contains(t)) return true;
	for (int i = 0; i < tuple.size(); i++) {
		String tp = tuple.get(i).toString();
		if (kt) tp = fresh_variant (tp, fresh_count);
		String mgu = Unify (t,tp);
		if (! mgu.equals(init.FAIL)) {
			String s2 = AtomSubs (tp, mgu,true);
			if (! s2.equals(t)) s2 = AtomSubs (tp, mgu,false);
			if (s2.equals(t)) return true;
		}
	}
	return false;
}
/**
 * True when t1 equals t2, or when t2 instantiated by their unifier, with variable pairs taken in
 * either orientation, equals t1.
 */
public boolean instance (String t1, String t2) {
	if (t1.equals(t2)) return true;
	String mgu = Unify (t1,t2);
	if (! mgu.equals(init.FAIL)) {
		String s2_1 = AtomSubs (t2, mgu,true);
		String s2_2 = AtomSubs (t2, mgu,false);
		return (s2_1.equals(t1) || s2_2.equals(t1));
	}
	return false;
}
/**
 * Splits at commas outside parentheses, so p(X,Y), q(Z) gives p(X,Y) and q(Z); the appended ','
 * ends the last piece, and blank input gives an empty list.
 */
public ArrayList split_atom(String Exp) {
	ArrayList al = new ArrayList ();
	Exp = Exp.trim();
	if (Exp.isEmpty()) return al;
	Exp = Exp + ",";
	while (! Exp.isEmpty()) {
		int d = 0; 
		int k = 0;
		for (int j = 0; j < Exp.length(); j++) {
			char ch = Exp.charAt(j) ;
			if (ch == '(') d++;
			else if (ch == ')') d--;
			else if (ch == ',' && d == 0) {
				k = j; break; }
		}
		al.add (Exp.substring(0,k));
		Exp = Exp.substring(k+1).trim();
	}
	return al;
}
/**
 * Unifies two atoms argument by argument after checking functor and arity, returning bindings
 * joined by ';', init.EMPTY for identical strings, or init.FAIL. For p(X,Y) against p(a,X), X/a is
 * written into both argument lists, so the second pair becomes Y against a, giving X/a;Y/a.
 */
public String Unify (String Exp1, String Exp2) {
	// Cleared first because the function branch of Unifiable also writes into this field.
	substitution = "";
	if (Exp1.equals(Exp2)) return init.EMPTY;
	terms1 = Elements (Exp1);
	terms2 = Elements (Exp2);
	if (terms1.size() != terms2.size()) return init.FAIL;
	if (! (terms1.get(0)).equals(terms2.get(0))) return init.FAIL;
	for (int i = 1; i < terms1.size(); i++) {
		String SUB = Unifiable (terms1.get(i), terms2.get(i));
		if (SUB.equals(init.FAIL)) {
			return init.FAIL;
		}
		if (! SUB.isEmpty()) {
			Apply (SUB, terms1, i);
			Apply (SUB, terms2, i);
			// Earlier bindings are rewritten with the new one before it is appended, so an earlier
			// term mentioning the new variable shows its value.
			substitution = Apply (SUB, substitution);
			substitution = substitution + SUB + ";"; 
		}
	}
	return (substitution.length() > 0)? substitution.substring(0,substitution.length()-1):init.EMPTY;
}
/**
 * True when some pair of D, read through count, getTuple and getSub, unifies with t1 so that its
 * tuple instantiated by the unifier equals t1 and its substitution composed with the unifier,
 * restricted to pre_vars, equals d1.
 */
public boolean more_general (SUBQUERY D, String t1, String d1, String pre_vars) {
	for (int i = 0; i < D.count; i++) {
		String t = D.getTuple(i);
		String d = D.getSub(i);
		String mgu = Unify (t,t1);
		if (! mgu.equals(init.FAIL)) {
			String s1 = AtomSubs (t, mgu,true);
			if (! s1.equals(t1)) s1 = AtomSubs (t, mgu,false);
			String s2 = Composition (d, mgu, pre_vars);
			if (s1.equals(t1) && s2.equals(d1)) return true;
		}
	}
	return false;
}
/**
 * Single-pair form of the test above, with t and d as the pair.
 */
public boolean more_general (String t, String d, String t1, String d1, String pre_vars) {
	String mgu = Unify (t,t1);
	if (! mgu.equals(init.FAIL)) {
		String s1 = AtomSubs (t, mgu,true);
		if (! s1.equals(t1)) s1 = AtomSubs (t, mgu,false);
		String s2 = Composition (d, mgu, pre_vars);
		if (s1.equals(t1) && s2.equals(d1)) return true;
	}
	return false;
}
/**
 * True when the functor or any top-level argument of t is a function term: p(X,f(a)) gives true,
 * p(X,a) false.
 */
public boolean check_Function_Symbol(String t) {
	ArrayList <String> list = Elements (t);
	for (int i = 0; i < list.size(); i++) {
		String term = list.get(i);
		if (term.length() > 0) {
			if (is_func (term)) {
				if (term.indexOf("(") > 0) return true;
			}
		}
	}
	return false;
}
/**
 * Like the four-argument instance test but without renaming, each entry going to the two-term
 * test.
 */
public boolean instance (String t, ArrayList tuple) {
	if (tuple.contains(t)) return true;
	for (int i = 0; i < tuple.size(); i++) {
		String tp = tuple.get(i).toString();
		if (instance (t,tp)) return true;
	}
	return false;
}
/**
 * Reads the adornment between the first '_' and the first '(' of adorn_head, so p_bf(A,B) gives
 * bf, and adds the variables of atom at positions marked b, so q(X,Y) adds X. vars is changed in
 * place and returned, and stays as it is when the adornment length differs from the argument count
 * Get_Elements finds.
 */
public ArrayList get_variables (ArrayList vars, String atom, String adorn_head) {
	int underscore = adorn_head.indexOf("_");
	int paren = adorn_head.indexOf("(");
	String adorn = adorn_head.substring(underscore+1, paren);
	String exp = remove_pred (atom);
	ArrayList al2 = Get_Elements (exp);
	if (adorn.length() != al2.size()) return vars;
	for (int j = 0; j < al2.size(); j++) {
		char ch = adorn.charAt(j);
		String st = al2.get(j).toString();
		if (is_vars (st) && ! vars.contains(st) && ch == 'b') 
			vars.add(st);
	}
	return vars;
}
/**
 * Adds to vars, in place, the variables of the first k atoms of body_list, including those inside
 * function arguments.
 */
public ArrayList get_variables (ArrayList vars, ArrayList body_list, int k) {
	for (int i = 0; i < k; i++) {
		String exp = remove_pred (body_list.get(i).toString());
		ArrayList al2 = Get_Elements (exp);
		for (int j = 0; j < al2.size(); j++) {
			String st = al2.get(j).toString();
			if (is_vars (st) && ! vars.contains(st)) 
				vars.add(st);
		}
	}
	return vars;
}
/**
 * Returns a new list of the variables in body_list's atoms that also appear in vars, in first-seen
 * order without duplicates.
 */
public ArrayList<String> get_variables (ArrayList<String> vars, ArrayList<String> body_list) {
	ArrayList<String> al = new ArrayList<String> ();
	for (int i = 0; i < body_list.size(); i++) {
		ArrayList<String> al0 = get_variables (body_list.get(i));
		for (int j = 0; j < al0.size(); j++) {
			String st = al0.get(j);
			if (! al.contains(st) && vars.contains(st)) al.add(st);
		}
	}
	return al;
}
/**
 * Like get_variables(atoms, k), except that an atom containing one of init.operators is first
 * rewritten as an argument list: enclosing bracket pairs are peeled, every occurrence of the first
 * operator found in list order becomes ',', and the result is wrapped in brackets. If that list
 * held =, X=Y would become (X,Y) and yield X and Y.
 */
public String get_variables_arithmetic (String atoms, int k) {
	ArrayList al1 = split_atom (atoms);
	ArrayList var1 = new ArrayList ();
	for (int i = k; i < al1.size(); i++) {
		String at = remove_neg (al1.get(i).toString());
		int j2 = 0;
		while (j2 < init.operators.size()) {
			String op = init.operators.get(j2);
			if (at.contains(op)) {
				while (true) {
					if (at.length() > 2 && at.substring(0,1).equals("(") 
							&& at.substring(at.length()-1,at.length()).equals(")")) 
						at = at.substring(1,at.length()-1);
					else break;
				}
				at = at.replace(op, ",");
				at = "(" + at + ")";
				break;
			}
			else j2++;
		}
		String exp = remove_pred (at);
		ArrayList al2 = Get_Elements (exp);
		for (int j = 0; j < al2.size(); j++) {
			if (is_vars (al2.get(j).toString()) && ! var1.contains(al2.get(j).toString())) 
				var1.add(al2.get(j).toString());
		}
	}
	if (var1.isEmpty()) return init.EMPTY;
	String st_var = "";
	for (int i = 0; i < var1.size(); i++) {
		st_var = st_var + var1.get(i).toString() + ";";
	}
	return st_var.substring(0,st_var.length()-1);
}
/**
 * True when the pair is an instance of any tuple and substitution pair in tuple_pairs.
 */
public boolean instance (String t2_1, String t2_2, SUBQUERY tuple_pairs) {
	for (int i = 0; i < tuple_pairs.count; i++) {
		if (instance (t2_1,t2_2,tuple_pairs.getTuple(i),tuple_pairs.getSub(i))) 
			return true;
	}
	return false;
}
/**
 * True when the pair t2_1, t2_2 equals t3_1, t3_2 or is an instance of it: each position is
 * unified separately, the two unifiers are joined with ';', and applying them to t3_1 and t3_2
 * must give t2_1 and t2_2.
 */
public boolean instance (String t2_1, String t2_2, String t3_1, String t3_2) {
	if (t3_1.equals(t2_1) && t3_2.equals(t2_2)) return true; 
	String mgu1 = Unify (t3_1,t2_1);
	String mgu2 = Unify (t3_2,t2_2);
	// An empty unifier is left out of the join so that no stray ';' appears.
	String mgu = init.EMPTY;
	if (mgu1.equals(init.EMPTY))
		mgu = mgu2;
	else if (mgu2.equals(init.EMPTY))
		mgu = mgu1;
	else 
		mgu = mgu1 + ";" + mgu2;
	if (! mgu1.equals(init.FAIL) && ! mgu2.equals(init.FAIL)) {
		String s2_1 = AtomSubs (t3_1, mgu);
		String s2_2 = AtomSubs (t3_2, mgu);
		return (s2_1.equals(t2_1) && s2_2.equals(t2_2));
	}
	return false;
}
/**
 * When the predicate, lower-cased, equals init.NOT, returns the wrapped atom with one bracket
 * removed at each end, so an atom written as that predicate around p(X) gives p(X); any other atom
 * comes back unchanged.
 */
public String remove_neg (String atom) {
	String at = atom;
	String pr = get_pred (atom);
	if (pr.toLowerCase().equals(init.NOT)) {
		at = remove_pred (atom).trim();
		if (at.substring(0, 1).equals("("))
			at = at.substring(1);
		if (at.substring(at.length() - 1).equals(")"))
			at = at.substring(0,at.length() - 1);
	}
	return at;
}
}
