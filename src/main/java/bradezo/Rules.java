/*
 * Holds a list of rules as two parallel string lists, head and body, where index i of each list
 * forms one rule. Callers append or prepend pairs, read them by index and remove them by index.
 * removeEqual prunes the list: it drops pairs whose head equals their body, then keeps only the
 * first of any repeated pair.
 */
package bradezo;

import java.util.ArrayList;

public class Rules {
    public int getHead_Size()
    { 
        return head.size();
    }
    
    public String getHead( int i)
    {
        return head.get(i);
    }
    
    public ArrayList<String> getHead()
    {
        return head;
    }
    /**
     * Appends rather than replaces, so it must be paired with setBody(String) to keep both lists
     * the same length.
     */
    public void setHead(String h)
    {
        head.add(h);
    }

    public int getBody_Size()
    {
        return body.size();
    }
    
    public String getBody(int i)
    {
        return body.get(i);
    }
    
    public ArrayList<String> getBody()
    {
        return body;
    }
    
    public void setBody(String b)
    {
        body.add(b);
    }
    public void setBody(String b, int i)
    {
        body.set(i,b);
    }
    
    public void removeAt(int i)
    {
        head.remove(i);
        body.remove(i);
    }

    public void empty()
    {
        head.clear();
        body.clear();
    }
    
    /**
     * The first loop runs only when both lists have equal length. Example: (a,a),(p,q),(p,q)
     * becomes (p,q),(p,q) after the first loop and (p,q) after the second.
     */
    public void removeEqual()
    {
        int n=head.size();
        
        if(head.size() == body.size())
        for(int i=0; i< n;i++)
        {
            if(getHead(i).equals(getBody(i)))
            {
                head.remove(i);
                body.remove(i);
                n--;
                // Stepping i back makes the pair shifted into slot i be checked as well.
                i--;
            }
        }
        n=head.size();
        for(int i=0; i<n-1; i++)
        {
           String sH = head.get(i);
           String sB = body.get(i);
           for (int j=i+1; j<n; j++)
           {
               if(head.get(j).equals(sH) && body.get(j).equals(sB))
               {
                   head.remove(j);
                   body.remove(j);
                   n--;
                   j--;
               }
           }
        }
    }
    private ArrayList<String> head = new ArrayList<String>();
    private ArrayList<String> body = new ArrayList<String>();
    
    public void add ( String h, String b)
    {
        head.add(h);
        body.add(b);
    }
    
    public void add0 ( String h, String b)
    {
        head.add(0,h);
        body.add(0,b);
    }
}
