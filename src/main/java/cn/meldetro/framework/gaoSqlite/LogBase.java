/*
 * Debug-log hooks called by the database helper; both method bodies are empty.
 */
package cn.meldetro.framework.gaoSqlite;

public class LogBase
{

    public static void d(String fun, String info)
    {
    }

    public static void d(Class<?> where, String info)
    {
    }

}
