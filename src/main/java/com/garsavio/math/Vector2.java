package com.garsavio.math;

/**
 * A 2D vector of screen coordinates.
 */
public class Vector2 {
	public double x;
	public double y;

	public Vector2(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The vector pointing from a to b.
	 */
	public static Vector2 FromLocations(Vector2 a, Vector2 b) {
		return new Vector2(b.x - a.x, b.y - a.y);
	}

	/**
	 * Scales this vector to length 1; a zero vector stays zero.
	 */
	public void normalize() {
		double length = Math.sqrt(x * x + y * y);
		if (length > 0) {
			x /= length;
			y /= length;
		}
	}

	/**
	 * The z component of the cross product.
	 */
	public double cross(Vector2 v) {
		return x * v.y - y * v.x;
	}
}
