/*
 * Common contract for values that can be printed in a given radix, tested as scalar or set,
 * compared, and added, subtracted or multiplied.
 */
package com.lanretix.euclid;

public interface MathValue {

    public String toString(int base);

    public boolean isScalar();

    public boolean isSet();

    public boolean equals(Object other);

    public int compareTo(Object other) throws Exception;

    public MathValue add(MathValue other) throws Exception;

    public MathValue subtract(MathValue other) throws Exception;

    public MathValue multiply(MathValue other) throws Exception;

}
