/*
 * Funnels Object, int and long values into Log(String), turning null into "null"; that String
 * overload has an empty body, so no call produces output.
 */
package common;

public class Pog
{
    public static void Log(Object Value)
    {
        if (Value == null)
        {
            Log("null");
            return ;
        }

        Log("" + Value);
    }
    
    public static void Log(int Value)
    {
        Log("" + Value);  
    }
    
    public static void Log(long Value)
    {
        Log("" + Value);  
    }
    
    public static void Log(String str)
    {
    }
}
