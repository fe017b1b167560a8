/*
 * Holds one built-in function's type code, argument count, usage text and description. The
 * constructor sets them once, and the final getters only read them back.
 */
package com.lanretix.euclid;

public class BuiltInFunction {
  private int m_type;
  private int m_numArgs;
  private String mUsage;
  private String mDesc;
  
  public BuiltInFunction(int type, int numArgs, String usage, String desc)
  {
    m_type = type;
    m_numArgs = numArgs;
    mUsage = usage;
    mDesc = desc;
  }

  public final int getType()
  {
    return m_type;
  }
  
  public final int getNumArgs()
  {
    return m_numArgs;
  }

  public final String getUsage()
  {
    return mUsage;
  }

  public final String getDesc()
  {
    return mDesc;
  }
}
