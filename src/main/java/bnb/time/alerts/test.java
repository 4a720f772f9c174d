/*
 * Reversibly scrambles a string. get swaps a fixed set of characters for others and then reorders
 * characters among the first ten positions. put applies the reverse character table and the
 * reverse reordering. Both methods index up to position 9, so input shorter than ten characters
 * makes charAt throw StringIndexOutOfBoundsException.
 */
package bnb.time.alerts;

public class test
{
    static public String get(String name)
    {
        // Null input returns null here; put has no such check.
        if (null == name) { return null; }

        StringBuffer sbf = new StringBuffer(name);

        // Each character is read from the unchanged name and written into sbf, so a character
        // produced by one substitution is never substituted again in the same pass.
        for (int i = 0; i < name.length(); i++)
        {
            char ch = name.charAt(i);

            if (ch == '+') { sbf.setCharAt(i, 't'); }
            else if (ch == '0') { sbf.setCharAt(i, 'k'); }
            else if (ch == '1') { sbf.setCharAt(i, '3'); }
            else if (ch == '2') { sbf.setCharAt(i, 'r'); }
            else if (ch == '3') { sbf.setCharAt(i, 'w'); }
            else if (ch == '4') { sbf.setCharAt(i, 'p'); }
            else if (ch == '5') { sbf.setCharAt(i, 'q'); }
            else if (ch == '6') { sbf.setCharAt(i, 'l'); }
            else if (ch == '7') { sbf.setCharAt(i, 's'); }
            else if (ch == '8') { sbf.setCharAt(i, 'z'); }
            else if (ch == '9') { sbf.setCharAt(i, 'I'); }
        }

        // Rotates characters through temp; traced step by step, the result holds original position
        // 9 at 0, 7 at 1, 6 at 2, 0 at 5, 2 at 6, 5 at 7 and 1 at 9, while 3, 4, 8 and everything
        // past 9 stay in place.
        char temp = sbf.charAt(5);
        sbf.setCharAt(5, sbf.charAt(0));
        sbf.setCharAt(0, sbf.charAt(9));
        sbf.setCharAt(9, sbf.charAt(2));
        sbf.setCharAt(2, sbf.charAt(6));
        sbf.setCharAt(6, sbf.charAt(1));
        sbf.setCharAt(1, sbf.charAt(7));
        sbf.setCharAt(7, sbf.charAt(9));
        sbf.setCharAt(9, sbf.charAt(6));
        sbf.setCharAt(6, sbf.charAt(7));
        sbf.setCharAt(7, temp);

        return sbf.toString();
    }

    static public String put(String name)
    {
        // The character table here maps each output character of get's table back to the character
        // get replaced, for example '3' back to '1' and 'w' back to '3'.
        StringBuffer sbf = new StringBuffer(name);

        for (int i = 0; i < name.length(); i++)
        {
            char ch = name.charAt(i);

            if (ch == 't') { sbf.setCharAt(i, '+'); }
            else if (ch == 'k') { sbf.setCharAt(i, '0'); }
            else if (ch == '3') { sbf.setCharAt(i, '1'); }
            else if (ch == 'r') { sbf.setCharAt(i, '2'); }
            else if (ch == 'w') { sbf.setCharAt(i, '3'); }
            else if (ch == 'p') { sbf.setCharAt(i, '4'); }
            else if (ch == 'q') { sbf.setCharAt(i, '5'); }
            else if (ch == 'l') { sbf.setCharAt(i, '6'); }
            else if (ch == 's') { sbf.setCharAt(i, '7'); }
            else if (ch == 'z') { sbf.setCharAt(i, '8'); }
            else if (ch == 'I') { sbf.setCharAt(i, '9'); }
        }

        // Undoes get's reordering: the character at 5 goes to 0, 9 to 1, 6 to 2, 7 to 5, 2 to 6, 1
        // to 7 and 0 to 9, so applied after get's reordering every position returns to where it
        // started.
        char temp = sbf.charAt(7);
        sbf.setCharAt(7, sbf.charAt(6));
        sbf.setCharAt(6, sbf.charAt(9));
        sbf.setCharAt(9, sbf.charAt(7));
        sbf.setCharAt(7, sbf.charAt(1));
        sbf.setCharAt(1, sbf.charAt(6));
        sbf.setCharAt(6, sbf.charAt(2));
        sbf.setCharAt(2, sbf.charAt(9));
        sbf.setCharAt(9, sbf.charAt(0));
        sbf.setCharAt(0, sbf.charAt(5));
        sbf.setCharAt(5, temp);

        return sbf.toString();
    }


}
