package com.jaltalor.soda.common.response;

import java.util.Vector;

/**
 * The Rank class is a class used to represent Response Types.  It consists
 * of an array of integers, ordered in a ranking order, where each rank is
 * represented by the index of the int value.  Rank ordering always starts
 * at 1.
 * <p>
 * Rank ordered data can be useful in situations where a narrow ranking of
 * an event response is required, such as for Response Types.
 * <p>
 * The data is provided with a set of string serialization methods.
 */

public class RankVariable
{
  // Internal static variables 

  private static final char SET_START = '{';
  /**
   * String form is the values in rank order, for example {7,3,9} meaning 7 is rank 1 and 9 is rank
   * 3.
   */
  private static final char SET_END = '}';
  private static final char SET_DELIMITER = ',';

  // Internal Variables 

  Vector m_set = new Vector();


  public RankVariable()
  {
  }


  /**
   * Gets the ranking of a value, or 0 if the value is not ranked.<br><br>
   * Rank ordering starts at 1.
   */

  public int getRank(int value)
  {
    Integer varObject = new Integer(value);
    // indexOf returns -1 for an absent value, giving rank 0.
    return m_set.indexOf(varObject) + 1;
  }


  /**
   * Sets the rank of a value into the data set.  The initial Rank data set is empty.  The
   * size of the data set will grow to contain values set into it.<br><br>
   * As each value is set with a rank the data set goes through this "growing" operation.  If
   * the value is already contained within the set this "growth" aspect is bypassed.<br><br>
   * No checking is performed to see if the set already contains a rank at the index position
   * of the value being set.  However, since this is a sequential list, the result will be
   * consistent if the rank position is arbitrarially high.
   * This method throws an ArrayIndexOutOfBoundsException if the rank is less than 1.
   */

  public void setRank(int value, int rank)
    throws ArrayIndexOutOfBoundsException
  {
    // Unrank the value

    unRank(value);

    // Now add the value into the indicated rank position

    Integer varObject = new Integer(value);
    // A rank past the end appends the value, so ranks stay contiguous; asking for rank 10 in a
    // two-element set stores it at rank 3.
    if (rank > size())
      m_set.addElement(varObject);
    else
    {
      // Inserting shifts later values down one rank; a rank below 1 makes this throw
      // ArrayIndexOutOfBoundsException.
      m_set.insertElementAt(varObject, rank-1);
    }
  }


  /**
   * Unranks the value by removing it from the set, if it exists.<br><br>
   * After removal the set may actually be smaller than it's total range.
   */

  public void unRank(int value)
  {
    Integer varObject = new Integer(value);
    int index = m_set.indexOf(varObject);
    if (index >= 0)
      m_set.removeElementAt(index);
  }


  /**
   * Removes all the ranks from the object.
   */

  public void removeAllRanks()
  {
    m_set.removeAllElements();
  }


  /**
   * Gets the value held at the indicated rank, or 0 if the rank is out of range.<br><br>
   * Rank ordering starts at 1.
   */

  public int getValue(int rank)
  {
    // Rank 0 is never valid, so 0 is also returned for out-of-range ranks, which cannot be told
    // apart from a stored value of 0.
    if (rank > size() || rank < 1)
      return 0;

    Integer value = (Integer) m_set.elementAt(rank-1);
    return value.intValue();
  }


  /**
   * Gets the size of the set.
   */

  public int size()
  {
    return m_set.size();
  }


  public String toString()
  {
    return toString(this);
  }


  /**
   * Gets a String representation of the rank.
   */

  public static String toString(RankVariable rankVar)
  {
    StringBuffer buf = new StringBuffer();

    // Append the start of the set    

    buf.append(SET_START);

    // Build the value set   

    int valCount = 0;
    for (int i=0; i<rankVar.size(); i++)
    {
      if (valCount > 0)
        buf.append(SET_DELIMITER);

      buf.append(Integer.toString(rankVar.getValue(i+1)));
      valCount++;
    }

    // Append the end of the set   

    buf.append(SET_END);

    return buf.toString();
  }


  /**
   * Takes a String representation of the Rank and converts it into
   * a RankVariable.
   */

  public static RankVariable parseRank(String rankString)
    throws SetFormatException, NumberFormatException
  {
    RankVariable rankVar = new RankVariable();

    // Allow empty values   

    if (rankString.length() == 0)
      return rankVar;

    // An empty string was already accepted as an empty set above, so only non-empty strings are
    // checked for braces.
    if (rankString.length() < 1 || rankString.charAt(0) != SET_START) //$NON-NLS-1$
      throw new SetFormatException("Not a set. Missing start "+String.valueOf(SET_START)); //$NON-NLS-1$
    if (rankString.length() < 2 || rankString.charAt(rankString.length()-1)!= SET_END) //$NON-NLS-1$
      throw new SetFormatException("Not a set. Missing end "+String.valueOf(SET_END)); //$NON-NLS-1$	

    // Now iterate over the elements   

    int prevIndex = 1;
    int valCount = 1;
    try
    {
      // The final closing brace is excluded, so "{}" yields an empty set.
      while (prevIndex < rankString.length() - 1)
      {
        // Discover the next delimiter, the end of the set or a parse error   

        int tempIndex = rankString.indexOf(SET_DELIMITER, prevIndex);
        // No further delimiter means the last token runs up to the closing brace.
        if (tempIndex < 0)
          tempIndex = rankString.length() - 1;

        // Parse the token

        int value = Integer.parseInt(rankString.substring(prevIndex, tempIndex)); //$NON-NLS-1$
        // Ranks are assigned in string order; a repeated value is moved, so "{4,5,4}" ends as
        // {5,4}.
        rankVar.setRank(value, valCount);
        valCount++;

        // Prepare for the next token   

        prevIndex = tempIndex + 1;		
      }
    }
    catch(Exception e)
    {
      // Any token failure, including empty tokens like "{1,,2}", is reported as a set format
      // error.
      throw new SetFormatException("Failed to parse rank value "+rankString); //$NON-NLS-1$
    }

    return rankVar;
  }


  /**
   * Tests if two ranks are equivalent or not.<br><br>
   * <i><b>NOTE:</b> If this is false, it doesn't necessarily mean that the input rank
   * is not a superrank of this rank.</i>
   */

  public boolean equals(Object obj)
  {
    boolean result = false;
    if (obj instanceof RankVariable)
    {
      RankVariable rank = (RankVariable) obj;

      // Equal sizes plus every value of this rank matching its rank in the other means the two
      // orderings are identical.
      if (size() != rank.size())
        return result;

      // The rankings have to be the same overall        

      for (int i=1; i<=size(); i++)
      {
        int value = getValue(i);
        if (rank.getRank(value) != i)
          return result;
      }

      result = true;
    }

    return result;
  }
  
  
  /**
   * Tests if this rank is a superrank of the input rank, implying that it
   * contains the input rank's ordering as its leading ranks.
   */
  
  public boolean superrank(RankVariable rank)
  {
    boolean result = false;
    
    // The superrank has to be at least as big as the rank tested
    
    if (size() < rank.size())
      return result;
    
    // Compares only the input's leading ranks, so an empty input is a superrank match for any
    // rank.
    for (int i=1; i<=rank.size(); i++)
    {
      int value1 = rank.getValue(i);
      int value2 = getValue(i);
      if (value1 != value2)
        return result;
    }
    result = true;
    return result;
  }


  /**
   * Tests if this rank is a subrank of the input rank, implying that the input
   * rank contains this rank's ordering as its leading ranks.
   */

  public boolean subrank(RankVariable rank)
  {
    boolean result = false;

    // The subrank has to be no bigger than the rank tested

    if (size() > rank.size())
      return result;

    // Mirror of superrank with the roles swapped; an empty rank is a subrank of any rank.
    for (int i=1; i<=size(); i++)
    {
      int value1 = rank.getValue(i);
      int value2 = getValue(i);
      if (value1 != value2)
        return result;
    }
    result = true;
    return result;
  }
}
