/*
 * Value key for a variable ID and an iteration. equals and hashCode use the same two ints, so
 * equal keys always share a hash.
 */
package com.jaltalor.soda.micro.response;

/**
 * Hashtable key made of a variable ID and an iteration.
 */
public class VariableKey
{
  private int m_vid;
  private int m_iter;

  public VariableKey( int vid, int iter )
  {
    m_vid = vid;
    m_iter = iter;
  }

  public int hashCode()
  {
    // Example: (2, 5) gives 67. (0, 31) and (1, 0) both give 31, but equals still tells them
    // apart.
    return m_vid * 31 + m_iter;
  }

  public boolean equals( Object obj )
  {
    return obj instanceof VariableKey && ( (VariableKey) obj ).m_vid == m_vid && ( (VariableKey) obj ).m_iter == m_iter;
  }
}
