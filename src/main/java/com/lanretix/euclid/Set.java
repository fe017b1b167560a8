/*
 * A mathematical set of MathValue elements that finds members by equals with a linear scan, so
 * duplicates are refused whatever their hash codes. A sorted array of the elements is built on
 * first need and cached in mSorted. Every add or remove clears the cache, and printing and the
 * order statistics rebuild it. Arithmetic returns modified copies: add gives union or insertion,
 * and subtract gives difference or removal.
 */
package com.lanretix.euclid;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Iterator;

public class Set extends HashSet implements MathValue
{
   @Override
   public Object clone()
   {
	 // The copy starts with no sorted array, so it builds its own on first use instead of sharing
	 // this one.
	 Object cloned = super.clone();
	 ((Set) cloned).mSorted = null;
	 return cloned;
   }

   final public boolean isScalar()
   {
      return false;
   }
   
   final public boolean isSet()
   {
      return true;
   }

   public String toString()
   {
      return toString(10);
   }

   @Override
public String toString( int maxNumDigits )
   {
      // Elements print in sorted order, for example "{1, 2, 3}"; an empty set prints "{}".
      sortSet();
      StringBuffer buf = new StringBuffer();
      buf.append("{");
      int size = size();
      for( int i=0; i<size-1;i++)
      {
         buf.append( mSorted[i].toString(maxNumDigits) ).append(", ");
      }
      if ( size > 0 )
         buf.append(mSorted[size-1].toString(maxNumDigits));
      buf.append("}");
      return buf.toString();
   }

   private void sortSet()
   {
      // A non-null array is still current, because every change to the set clears it.
      if ( mSorted != null )
         return;
      mSorted = new MathValue[ size() ];
      int count=0;
      for( Iterator ii = iterator(); ii.hasNext(); )
      {
         mSorted[count++] = (MathValue)  ii.next();
      }
	  try
	  {
		 BigNumberUtils.mergeSort( mSorted );
	  }
	  catch( Exception ex )
	  {
	  }
   }

   @Override
public boolean equals(Object rhs)
   {
      if ( !(rhs instanceof Set ) )
         return false;
      Set set = (Set) rhs;
      if ( set.size() != this.size() )
         return false;
      // With equal sizes and refused duplicates, finding every element of this set in rhs is
      // enough for equality.
      for( Iterator ii = iterator(); ii.hasNext(); )
      {
         Object lhsElement = ii.next();
         if ( set.contains(lhsElement) == false )
            return false;
      }
      return true;
   }

   public int compareTo(Object rhs) throws Exception
   {
	 throw new Exception("ERROR:  Can't compare set with anything");
   }

   public MathValue add(MathValue rhs) throws Exception
   {
	  // A scalar operand is inserted into a copy, and any other operand is cast to Set and joined
	  // as a union.
	  if ( rhs.isScalar() )
	  {
		 Set result = (Set) clone();
		 result.addInPlace(rhs);
		 return result;
	  }
	  else
		 return addSet( (Set) rhs );
   }

   public MathValue subtract(MathValue rhs) throws Exception
   {
	  Set result = (Set) clone();
	  // A set operand removes each of its elements from the copy; any other operand removes that
	  // one value.
	  if ( rhs.isSet() )
	  {
		 Set rhsSet = (Set) rhs;
		 for( Iterator ii = rhsSet.iterator(); ii.hasNext(); )
		 {
			result.remove(ii.next());
		 }			
	  }
	  else
	  {
			result.remove(rhs);
	  }
	  return result;
   }

   public MathValue multiply(MathValue rhs) throws Exception
   {
		throw new Exception("Can't multiply yet");
   }

   public Set intersection( Set rhs ) throws Exception
   {
	  Set result = new Set();
	  // Keeps the elements of rhs that this set also holds, each inserted into a fresh set.
	  for(  MathValue rh : (Iterable<MathValue>) rhs )
	  {
		 if ( contains(rh) )
		 {
			result.addInPlace(rh);
		 }
	  }
	  return result;
   }

   /**
    * @return true if the rhs is a subset of this set.
    */
   public boolean isSubset( Set rhs ) throws Exception
   {
	  for(  MathValue rh : (Iterable<MathValue>) rhs )
	  {
		 if ( this.contains(rh) == false )
		 {
			return false;
		 }
	  }
	  return true;
   }

   @Override
public boolean contains( Object o )
   {
	  MathValue val = (MathValue) o;
	  // Scanning with equals instead of hashing lets values that compare equal match even when
	  // their hash codes differ.
	  for( Object thisObj : this )
	  {
		 if ( val.equals(thisObj) )
			return true;
	  }
	  return false;
   }

   @Override
public boolean remove( Object o )
   {
	  MathValue val = (MathValue) o;
	  for( MathValue thisVal : (Iterable<MathValue>) this )
	  {
		 if ( val.equals(thisVal) )
		 {
		   // The stored instance is removed, not the argument, so the hash lookup finds the entry
		   // actually held.
		   super.remove(thisVal);
		   mSorted = null;
		   return true;
		 }
	  }
	  return false;
   }

   public void addInPlace( MathValue rhs)
   {
	  add((Object) rhs);
   }

   @Override
public boolean add( Object o )
   {
	  // Equality, not identity, decides duplicates, so adding a value equal to a member leaves the
	  // set unchanged and returns false.
	  if ( contains(o) )
		 return false;
	  super.add(o);
	  mSorted = null;
	  return true;
   }

   private Set addSet(Set rhs)
   {
	  Set result = (Set) clone();
	  for( Object rh : rhs )
	  {
		 if ( result.contains(rh) == false )
		 {
			result.add(rh);
		 }
	  }
	  return result;
   }

	public BigNumber mean() throws Exception
	{
		// Every element is treated as a BigNumber, so a set holding other MathValues makes sum()
		// fail on the cast.
		return sum().divide( new BigNumber(size()) );
	}

	public BigNumber median() throws Exception
	{
		sortSet();
		int size = size();
		// An even count averages the two middle elements; for example, {1,2,3,4} gives (3+2)/2 =
		// 5/2, while {1,2,3} gives 2.
		if ( ( size % 2 ) == 0 )
			return ((BigNumber)mSorted[size/2]).add(((BigNumber)mSorted[(size)/2-1])).divide(BigNumber.TWO);
		else
			return (BigNumber) mSorted[size/2];
	}

	public BigNumber min() throws Exception
	{
		this.sortSet();
		// The first element of the sorted array.
		return (BigNumber) mSorted[0];
	}

	public BigNumber max() throws Exception
	{
		this.sortSet();
		return (BigNumber) mSorted[this.size()-1];
	}

	public BigNumber nthSmallest(BigNumber n) throws Exception
	{
		BigInteger N = n.toInteger();
		sortSet();
		// n counts from 1, so n = 1 reads index 0.
		int index = N.intValue()-1;
		if ( index < 0 )
			throw new Exception("ERROR: n must be at least 1");
		if ( index >= size() )
			throw new Exception("ERROR: n is larger than the number of elements in the set");
		return (BigNumber) mSorted[index];
	}

	public BigNumber sum() throws Exception
	{
		BigNumber cumulativeVal = BigNumber.ZERO;
		for( Iterator ii = iterator(); ii.hasNext(); )
		{
			BigNumber term = (BigNumber) ii.next();
			cumulativeVal = cumulativeVal.add(term);
		}
		return cumulativeVal;
	}

   public BigNumber standardDeviation() throws Exception
   {
	  BigNumber average = this.mean();
	  BigNumber cumulativeVal = BigNumber.ZERO;
	  for( Iterator ii = iterator(); ii.hasNext(); )
	  {
		 BigNumber diff = ((BigNumber) ii.next()).subtract(average);
		 cumulativeVal = cumulativeVal.add( diff.multiply(diff) );
	  }
	  // Dividing by size − 1 gives the sample deviation; for example, {1,3} has mean 2, squared
	  // differences summing to 2, a variance of 2/1 and a result of √2.
	  cumulativeVal = cumulativeVal.divide( new BigNumber(size()).subtract(BigNumber.ONE));
	  return cumulativeVal.squareRoot();
   }

   /**
    * Cached sorted elements; null means the array must be rebuilt before it is read.
    */
   MathValue[] mSorted;
}
