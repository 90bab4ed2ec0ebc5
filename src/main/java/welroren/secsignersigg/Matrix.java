package welroren.secsignersigg;

import java.util.Arrays;

/**
 * A dense matrix of double values.
 */
public class Matrix {

	/**
	 * Fixed at construction and taken from the shape of data.
	 */
	protected int rows, cols;

	/**
	 * The double[][] constructor keeps the caller's array, so this field may be shared with the
	 * caller.
	 */
	public double [][] data;
	/**
	 * Shared mutable array; identity(3) hands out a clone, never this array.
	 */
	public final static double [][] IDENTITY = {{1,0,0},{0,1,0},{0,0,1}};

	/**
	 * Create a Matrix with the specified number of rows and columns.
	 * @param rows
	 * @param cols
	 */
	public Matrix(int rows, int cols) {
		this.rows=rows;
		this.cols=cols;
		data=new double[rows][cols];
	}

	/**
	 * Create a matrix using the given values.
	 * @param data
	 */
	public Matrix(double [][] data) {
		// The first row's length sets cols. An empty outer array fails here with
		// ArrayIndexOutOfBoundsException.
		this.rows=data.length;
		this.cols=data[0].length;

		for(int i =0;i<rows;i++) {
			if(data[i].length!=cols) {
				throw new IllegalArgumentException("All rows must have the same length.");
			}
		}

		// Stored as given, so later changes by the caller show up in this matrix.
		this.data=data;
	}

	/**
	 * Create a matrix using the float data.
	 * @param data
	 */
	public Matrix(float [][] data) {
		this.rows=data.length;
		this.cols=data[0].length;
		// Values are widened from float to double into a new array owned by this matrix.
		this.data=new double[rows][cols];

		for(int i =0;i<rows;i++) {
			if(data[i].length!=cols) {
				throw new IllegalArgumentException("All rows must have the same length.");
			}

			for(int j = 0;j<cols;j++) {
				this.data[i][j]=data[i][j];
			}
		}
	}

	/**
	 * Create an identity matrix using the given dimension, e.g. the dimension 3 will return a 3 x 3 matrix.
	 * @param dimension
	 * @return identity matrix.
	 */
	public static Matrix identity(int dimension) {
		if (dimension == 3) {
			// Copy the shared constant so callers cannot modify it
			return new Matrix(
				Arrays.stream(Matrix.IDENTITY)
					.map(double[]::clone)
					.toArray(double[][]::new)
			);
		}

		Matrix result= new Matrix(dimension,dimension);

		for(int i=0;i<dimension;i++) {
			for(int j=0;j<dimension;j++) {
				if(i==j) {
					result.set(i, j, 1);
				} else {
					result.set(i, j, 0);
				}
			}
		}

		return result;
	}
	/**
	 * Returns whether both arrays have the same shape and equal elements.
	 */
	public static boolean matricesEqual(double[][] a, double[][] b) {

		if (a.length != b.length)
			return false;

		for (int i = 0; i < a.length; i++) {
			// Uses !=, so NaN never equals NaN, and 0.0 equals -0.0.
			if (a[i].length != b[i].length)
				return false;
			for (int j = 0; j < a[i].length; j++) {
				if (a[i][j] != b[i][j])
					return false;
			}
		}

		return true;
	}

	@Override
	public Object clone() {
		return copy();
	}

	public Matrix copy() {
		double [][] result = new double [rows][cols];

		for(int i = 0;i<rows;i++) {
			// Copied row by row, so the copy shares no storage with this matrix.
			System.arraycopy(data[i], 0, result[i], 0, cols);
		}

		return new Matrix(result);
	}

	/**
	 * Set the given element of this matrix
	 * @param row
	 * @param col
	 * @param val
	 */
	public void set(int row, int col, double val) {
		data[row][col]=val;
	}

	/**
	 * Multiply the two given matrices.
	 * @return the product of a and b. Both matrices are unchanged.
	 */
	public static Matrix multiply(Matrix a, Matrix b) {
		// Shapes are checked in multiplyDouble, e.g. 2x3 times 3x4 gives 2x4.
		double [][] result=multiplyDouble(a.data, b.data);
		return new Matrix(result);
	}


	/**
	 * Multiply A and B and return the product. The number of cols in A must equal the number of rows in B
	 */
	public static float[][] multiplyFloat(float [][] a, float [][] b) {
		int rowsA=a.length;
		int colsA=a[0].length;
		int rowsB=b.length;
		int colsB=b[0].length;

		// A's column count must equal B's row count, e.g. 2x3 times 3x4 gives 2x4.
		if(colsA!=rowsB) {
			throw new ArithmeticException("cant multiply matrices when they are not concatenated");
		}

		float [][] result=new float[rowsA][colsB];
		int numItems=colsA;
		// Sums in float, so results can differ slightly from multiplyDouble on the same inputs.
		float sum=0;

		for (int i=0;i<rowsA;i++) {
			for(int j=0;j<colsB;j++) {
				sum=0;

				for(int k=0;k<numItems;k++) {
					sum+=a[i][k]*b[k][j];
				}

				result[i][j]=sum;
			}
		}

		return result;
	}


	/**
	 * Multiply A and B and return the product. The number of cols in A must equal the number of rows in B
	 */
	public static double[][] multiplyDouble(double [][] a, double [][] b) {
		int rowsA=a.length;
		int colsA=a[0].length;
		int rowsB=b.length;
		int colsB=b[0].length;

		if(colsA!=rowsB) {
			throw new ArithmeticException("cant multiply matrices when they are not concatenated");
		}

		double [][] result=new double[rowsA][colsB];
		int numItems=colsA;
		double sum=0;

		for (int i=0;i<rowsA;i++) {
			for(int j=0;j<colsB;j++) {
				sum=0;

				for(int k=0;k<numItems;k++) {
					sum+=a[i][k]*b[k][j];
				}

				result[i][j]=sum;
			}
		}

		return result;
	}

	@Override
	public String toString() {
		StringBuilder result=new StringBuilder();

		for(int i =0;i<rows;i++) {
			for(int j = 0;j<cols;j++) {
				result.append(""+this.data[i][j]+", ");
			}

			result.append("\n");
		}

		return result.toString();
	}
}
