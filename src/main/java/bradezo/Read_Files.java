/*
 * Loads a test folder's query from query.txt and rules from rules.txt. Rule lines lose spaces and
 * a trailing period, comment lines are skipped, and each line is split at ":-" into head and body
 * stored in Rules. Distinct head predicate names are then collected as the intensional predicates.
 * rules and int_pred stay null until read_int_file completes.
 */
package bradezo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import share.Unification;
import share.init;

/**
 * Reads the stored files in a test folder: the query and the rules.
 *
 */

public class Read_Files
{

    private Rules rules;

    public Rules getRules()
    {
        // Null until read_int_file has run on a non-empty folder.
        return rules;
    }

    /**
     * Gets intensional predicates
     * @return the list of the  intensional predicates
     */
    public ArrayList get_int_pred()
    {
        return int_pred;
    }

    // ===========================================================
    private Unification un = new Unification();
    private ArrayList int_pred;

    /**
     * Read a query from a test folder
     * @return the query (a string)
     */
    public String read_query()
    {
        String fileName = init.folder + "/" + "query.txt";
        String line;
        try
        {
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            // A missing file, an absent first line or an empty one raises an exception, which is
            // printed before the process exits.
            line = br.readLine().trim();  // the query is stored in the first line of the query.txt file
            br.close();
            // "p(a,X) ." becomes "p(a,X)" after trimming, period removal and space removal.
            if (line.charAt(line.length()-1) == '.')      // remove '.' in the query if any
                line = line.substring(0,line.length()-1);
            return line.replace(" ", "");
        }
        catch(Exception ex)
        {
            System.out.println(ex.getMessage());
            System.exit(0);
            // System.exit does not return; this line only gives the path the String return that
            // Java requires.
            return init.EMPTY;
        }
    }

    /**
     * Read intensional predicates and rules from text files in a test folder
     */
    public void read_int_file()
    {
        // An empty folder setting leaves rules and int_pred unset.
        if (init.folder.equals(init.EMPTY)) return;
        String str;
        ArrayList rule = new ArrayList<String>();
        // ===========================================================
        String fileName = init.folder + "/" + "rules.txt";
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            int k;
            while ((str = in.readLine()) != null)
            {
                str = str.trim();
                // Blank lines are skipped; the comment check runs after space removal, so "//
                // note" still starts with "//".
                if (!str.isEmpty())
                {
                    // remove the last '.'
                    if (str.charAt(str.length()-1) == '.')
                        str = str.substring(0, str.length()-1);

                    str = str.replace(" ", "");     // remove 'whitespace" in rules
                    // skip comment lines
                    if (!str.startsWith("//") && !str.startsWith("%"))
                        rule.add(str);
                }
            }
            in.close();
            //===========================================================
            int n = rule.size();
            rules = new Rules();
            //=====Put head into original_head array and body into original_body array ==========
            for (int i = 0; i < n; i++)
            {
                str = rule.get(i).toString();
                str = str.replace(" ", init.EMPTY);
                if (!str.equals(init.EMPTY))
                {
                    k = str.indexOf(":-");
                    // "p(X):-e(X)" gives head "p(X)" and body "e(X)"; a line without ":-", or one
                    // starting with it, is stored whole as a head with an empty body.
                    if (k > 0)
                    {
                        rules.setHead(str.substring(0, k).trim());
                        rules.setBody(str.substring(k+2).trim());
                    }
                    else
                    {
                        rules.setHead(str);
                        rules.setBody(init.EMPTY);
                    }
                }
            }

            // ======================================
            int_pred = new ArrayList<String>();
            for (int i = 0; i < rules.getHead_Size(); i++)
            {
                 // Names are kept once each in first-appearance order, so the list follows rule
                 // order.
                 String pred = un.get_pred(rules.getHead(i)).trim();
                if (!pred.equals(init.EMPTY) && !int_pred.contains(pred))
                    int_pred.add(pred);
            }
        }
        catch(Exception ex)
        {
            System.out.println(ex.getMessage());
            System.exit(0);
        }
    }
}
