/*
 * Holds a fixed-size grid of BigNumber entries, built from text whose entries are separated by
 * commas and rows by semicolons, each entry evaluated by ExpressionEvaluator. Arithmetic returns
 * new matrices: elementwise sum and difference, scalar and matrix products, and transpose.
 * rowReduce solves an r x (r + 1) augmented system by Gauss-Jordan elimination on a clone, using
 * the private subtractRow and swapRows, which change that clone in place.
 */
package com.lanretix.euclid;

import java.util.Vector;

public class Matrix implements MathValue {

    /**
     * Rows are one more than the number of semicolons, and columns are the entries of the first
     * row, so "1, 2; 3, 4" gives a 2 x 2 matrix.
     */
    public static Matrix fromString(String s) throws Exception {
	int semicolons = 0;
	int x = 0;
	// x becomes one past each ';' so the search resumes after it; when indexOf returns -1, x
	// becomes 0 and the loop ends.
	while ((x = s.indexOf(';', x) + 1) != 0)
	    semicolons++;
	int firstRowEnd = s.indexOf(';');
	if (firstRowEnd == -1)
	    firstRowEnd = s.length();
	Vector match = new Vector();
	int y = 0;
	while (true) {
	    x = s.indexOf(',', y);
	    // A comma past the first ';' belongs to a later row, so the entry is cut at the first
	    // row's end.
	    if (x == -1 || x > firstRowEnd)
		x = firstRowEnd;
	    String substring = s.substring(y, x).trim();
	    // An empty entry ends the first row, so "1,,2" gives one column.
	    if (substring.length() == 0)
		break;
	    match.addElement(ExpressionEvaluator.eval(substring));
	    if (x == firstRowEnd)
		break;
	    y = x + 1;
	}
	int size = match.size();
	
	Matrix answer = new Matrix(semicolons + 1, size);
	
	for (int i = 0; i < size; i++)
	    answer.setValue(0, i, (BigNumber) match.elementAt(i));
	// Later rows read at most as many entries as the first row, and each row starts after the
	// previous ';'. An empty entry or the row's end leaves the rest of its cells null.
	int z = firstRowEnd + 1;
	for (int i = 1; i < semicolons + 1; i++) {
	    int rowEnd = s.indexOf(';', z);
	    if (rowEnd == -1)
		rowEnd = s.length();
	    // Stopping at z > rowEnd keeps a short row from reading into the next row.
	    for (int j = 0; j < size && z <= rowEnd; j++) {
		int x2 = s.indexOf(',', z);
		if (x2 == -1 || x2 > rowEnd)
		    x2 = rowEnd;
		String substring = s.substring(z, x2).trim();
		if (substring.length() == 0)
		    break;
		BigNumber value = (BigNumber)
		    ExpressionEvaluator.eval(substring);
		answer.setValue(i, j, value);
		z = x2 + 1;
	    }
	    // Resetting z to just past this row's ';' drops any entries beyond the first row's width.
	    z = rowEnd + 1;
	}
	return answer;
    }

    public Matrix(int rows, int cols) {
	m_numRows = rows;
	m_numCols = cols;
	m_matrix = new BigNumber[rows][cols];
    }

    /**
     * Each row array is copied, so setValue on the copy leaves this matrix unchanged, but the
     * BigNumber entries themselves are shared.
     */
    public Object clone() {
	Matrix answer = new Matrix(m_numRows, m_numCols);
	for (int i = 0; i < m_numRows; i++)
	    answer.m_matrix[i] = m_matrix[i].clone();
	return answer;
    }

    public final boolean isScalar() {
	return false;
    }

    public final boolean isSet() {
	return false;
    }

    public String toString() {
	return toString(10);
    }

    public final void setValue(int row, int col, BigNumber value) {
	m_matrix[row][col] = value;
    }
    
    /**
     * A 2 x 2 matrix prints as a newline, then "[1 2", a newline, " 3 4]".
     */
    public String toString(int base) {
	StringBuffer sb = new StringBuffer();
	sb.append("\n");
	for (int i = 0; i < m_numRows; i++) {
	    if (i == 0)
		sb.append("[");
	    else
		sb.append(" ");
	    for (int j = 0; j < m_numCols; j++) {
		String substring = m_matrix[i][j].toString(base);
		sb.append(substring);
		if (j != m_numCols - 1)
		    sb.append(" ");
	    }
	    if (i != m_numRows - 1)
		sb.append("\n");
	}
	sb.append("]");
	return sb.toString();
    }

    public boolean equals(Object other) {
	if (!(other instanceof Matrix))
	    return false;
	Matrix other2 = (Matrix) other;
	int numRows = other2.m_numRows;
	int numCols = other2.m_numCols;
	if (numRows != m_numRows || numCols != m_numCols)
	    return false;
	for (int i = 0; i < numRows; i++)
	    for (int j = 0; j < numCols; j++) {
		BigNumber a = other2.m_matrix[i][j];
		if (!a.equals(m_matrix[i][j]))
		    return false;
	    }
	return true;
    }

    public int compareTo(Object other2)
	throws Exception
    {
	throw new Exception("ERROR:  Can't compare matrix with anything else");
    }

    /**
     * Both matrices must have exactly the same rows and columns.
     */
    public MathValue add(MathValue other)
	throws Exception
    {
	if (!(other instanceof Matrix))
	    throw new Exception("ERROR:  Can't add non-matrix to matrix");
	Matrix other2 = (Matrix) other;
	int numOtherRows = other2.m_numRows;
	int numOtherCols = other2.m_numCols;
	if (numOtherRows != m_numRows || numOtherCols != m_numCols)
	    throw new Exception("ERROR:  Can't add matrix of a different size");
	Matrix answer = new Matrix(numOtherRows, numOtherCols);
	for (int i = 0; i < numOtherRows; i++)
	    for (int j = 0; j < numOtherCols; j++) {
		BigNumber a = m_matrix[i][j].add(other2.m_matrix[i][j]);
		answer.setValue(i, j, a);
	    }
	return answer;
    }

    public MathValue subtract(MathValue other)
	throws Exception
    {
	if (!(other instanceof Matrix))
	    throw new Exception("ERROR:  Can't add non-matrix to matrix");
	Matrix other2 = (Matrix) other;
	int numOtherRows = other2.m_numRows;
	int numOtherCols = other2.m_numCols;
	if (numOtherRows != m_numRows || numOtherCols != m_numCols)
	    throw
		new Exception("ERROR:  Can't subtract matrix of a different size");
	Matrix answer = new Matrix(numOtherRows, numOtherCols);
	for (int i = 0; i < numOtherRows; i++)
	    for (int j = 0; j < numOtherCols; j++) {
		BigNumber a = m_matrix[i][j].subtract(other2.m_matrix[i][j]);
		answer.setValue(i, j, a);
	    }
	return answer;
    }

    /**
     * Multiplies every element by a scalar, or, for another matrix,
     * computes the ordinary matrix product.
     */

    public MathValue multiply(MathValue other)
	throws Exception
    {
	// A scalar operand is cast to BigNumber and multiplies each entry from the left.
	if (other.isScalar()) {
	    Matrix answer = new Matrix(m_numRows, m_numCols);
	    for (int i = 0; i < m_numRows; i++)
		for (int j = 0; j < m_numCols; j++) {
		    BigNumber a = ((BigNumber) other).multiply(m_matrix[i][j]);
		    answer.setValue(i, j, a);
		}
	    return answer;
	}
	if (!(other instanceof Matrix))
	    throw new Exception("ERROR:  Can't multiply non-matrix to matrix");
	Matrix other2 = (Matrix) other;
	int numOtherRows = other2.m_numRows;
	int numOtherCols = other2.m_numCols;

	// The inner dimensions must agree; entry (i, j) of the result sums row i of this matrix times
	// column j of the other.
	if (numOtherRows != m_numCols)
	    throw new Exception("ERROR:  Can't add multiply a matrix "
				+ "with " + m_numCols + "columns "
				+ "by one with " + numOtherRows + " rows");

	Matrix answer = new Matrix(m_numRows, numOtherCols);
	for (int i = 0; i < m_numRows; i++)
	    for (int j = 0; j < numOtherCols; j++) {
		BigNumber sum = BigNumber.ZERO;
		for (int k = 0; k < m_numCols; k++) {
		    sum = sum.add(m_matrix[i][k].multiply(other2.m_matrix[k][j]));
		}
		answer.setValue(i, j, sum);
	    }
	return answer;
    }

    public Matrix transpose() {
        Matrix answer = new Matrix(m_numCols, m_numRows);
	for (int i = 0; i < m_numRows; i++)
	    for (int j = 0; j < m_numCols; j++)
		answer.setValue(j, i, m_matrix[i][j]);
	return answer;
    }

    /**
     * The last column holds the right-hand side. For [[2,4,10],[1,3,7]], forward elimination gives
     * row 1 = [0,1,2]. Back substitution then gives [[1,0,1],[0,1,2]], that is x = 1, y = 2.
     */
    public Matrix rowReduce() throws Exception {
	if (m_numRows != m_numCols - 1)
	    throw new Exception("Can only row-reduce matrices of size r x (r + 1)");	
	Matrix n = (Matrix) clone();
	for (int i = 0; i < m_numRows - 1; i++) {
	    // A zero pivot is swapped with the first lower row that has a nonzero entry in this
	    // column.
	    if (n.m_matrix[i][i].equals(BigNumber.ZERO)) {
		for (int j = i + 1; j < m_numRows; j++) {
		    if (!n.m_matrix[j][i].equals(BigNumber.ZERO)) {
			n.swapRows(i, j);
			break;
		    }
		}
	    }
	    for (int j = i + 1; j < m_numRows; j++)
		n.subtractRow(j, i, i);
	}
	// Rows are handled from the bottom, so when row i is scaled, its columns to the right of the
	// pivot are already zero apart from the right-hand side.
	for (int i = m_numRows - 1; i >= 0; i--) {
	    n.m_matrix[i][m_numCols - 1]
		= n.m_matrix[i][m_numCols - 1].divide(n.m_matrix[i][i]);
	    // The pivot is set straight to ONE because the division above only updated the right-hand
	    // side.
	    n.m_matrix[i][i] = BigNumber.ONE;
	    for (int j = 0; j < i; j++)
		n.subtractRow(j, i, i);
	}
	return n;
    }

    public static Matrix identityMatrix(BigNumber dimensions)
	throws Exception
    {
	// The BigNumber size is narrowed with intValue.
	int dim = dimensions.intValue();
	Matrix answer = new Matrix(dim, dim);
	for (int i = 0; i < dim; i++)
	    for (int j = 0; j < dim; j++) {
		answer.setValue(i, j,
				i == j ? BigNumber.ONE : BigNumber.ZERO);
	    }
	return answer;
    }
    
    /**
     * Subtracts the multiple of row2 that zeroes row1 in column startIndex. The factor is computed
     * before the loop, because the loop overwrites m_matrix[row1][startIndex].
     */
    private void subtractRow(int row1, int row2, int startIndex)
	throws Exception
    {
	BigNumber n = m_matrix[row1][startIndex].divide(m_matrix[row2][startIndex]);
	for (int i = 0; i < m_numCols; i++) {
	    BigNumber subtrahend
		= n.multiply(m_matrix[row2][i]); 
	    BigNumber difference =
		m_matrix[row1][i].subtract(subtrahend);
	    setValue(row1, i, difference);
	}
    }

    private void swapRows(int row1, int row2)
	throws Exception
    {
	for (int i = 0; i < m_numCols; i++) {
	    BigNumber temp = m_matrix[row1][i];
	    setValue(row1, i, m_matrix[row2][i]);
	    setValue(row2, i, temp);
	}
    }    
    
    /**
     * Indexed [row][column]; the dimensions are fixed at construction.
     */
    BigNumber[][] m_matrix;
    int m_numRows, m_numCols;
    
}
