/*
 * Mutable 2D float vector: the Set methods change x and y in place, and Magnitude and Mag give the
 * length or squared length from the origin or from another point. Angles are in degrees clockwise
 * from +y, so 0 is +y and 90 is +x; ConvertAngle and GetAngleFloat follow this. GetAngle reads a
 * shared slope table, and PointAt turns one angle toward another by a limited step.
 */
package lantaza.android;

class Point
{
	float x;
	float y;

	Point() { x = 0.0f; y = 0.0f; }
	Point( float _x, float _y ) {x = _x; y = _y; }
	
	void Set( float _x, float _y ) { x = _x; y = _y; }
	
	/**
	 * Component-wise division, x by a.x and y by a.y.
	 */
	void SetDiv( Point a )
	{
		x /= a.x;
		y /= a.y;
	}
	void SetDiv( float a )
	{
		x /= a;
		y /= a;
	}
	void SetMult( Point a )
	{
		x *= a.x;
		y *= a.y;
	}
	void SetMult( float a )
	{
		x *= a;
		y *= a;
	}
	void SetSub( Point a )
	{
		x -= a.x;
		y -= a.y;
	}
	void SetSub( float a )
	{
		x -= a;
		y -= a;
	}
	void SetAdd( Point a )
	{
		x += a.x;
		y += a.y;
	}
	void SetAdd( float a )
	{
		x += a;
		y += a;
	}
	// Sets the vector length to 1.
	void SetNormalize()
	{
		float Mult = 1.0f / android.util.FloatMath.sqrt(x*x+y*y);
		x *= Mult;
		y *= Mult;
	}
	float Magnitude()
	{
		return android.util.FloatMath.sqrt( x * x + y * y );
	}
	float Magnitude( Point a )
	{
		// Distance between this point and a.
		float nx = x - a.x;
		float ny = y - a.y;
		return android.util.FloatMath.sqrt( nx * nx + ny * ny );
	}
	static float Magnitude( float x1, float y1, float x2, float y2 )
	{
		float nx = x1 - x2;
		float ny = y1 - y2;
		return android.util.FloatMath.sqrt( nx * nx + ny * ny );
	}
	static float Magnitude( float x, float y )
	{
		return android.util.FloatMath.sqrt( x * x + y * y );
	}
	// returns the magnitude squared for faster checks.
	float Mag()
	{
		return x*x+y*y;
	}
	float Mag( Point a )
	{
		// Squared distance to a, for comparisons where the square root is not needed.
		float nx = x - a.x;
		float ny = y - a.y;
		return nx * nx + ny * ny;
	}
	
	// converts an angle in degrees into a direction vector
	void ConvertAngle( float a )
	{
		// Converts degrees to radians; sin feeds x and cos feeds y, so 0 gives (0,1) and 90 gives
		// (1,0).
		float rot = (a*0.0174532925f);
		
		x = android.util.FloatMath.sin( rot );
		y = android.util.FloatMath.cos( rot );
	}
	// get angle in degrees represented by a vector using 0 as on the y axis.
	float GetAngleFloat()
	{
	    float angle;

		// The zero vector and vectors on an axis are answered directly; the zero vector gives 0.
		if ( x == 0.0f && y == 0.0f ) {
			angle = 0.0f;
		}
		else if ( x == 0 && y > 0 ) {
			angle = 0.0f;
		}
		else if ( x == 0 && y < 0 ) {
			angle = 180.0f;
		}
		else if ( x < 0 && y == 0 ) {
			angle = 270.0f;
		}
		else if ( x > 0 && y == 0 ) {
			angle = 90.0f;
		}
		else {
			float a = x;
			// Normalised x is clamped to [-1,1] so float error cannot push it outside acos's
			// domain; acos gives the angle from +x, converted to degrees.
			a *= (float)(1.0 / android.util.FloatMath.sqrt(x*x+y*y));
			if ( a < -1 ) a = -1.0f;
			if ( a > 1 ) a = 1.0f;
			angle = (float)Math.acos( a )*57.29578f;

			// Examples: (1,1) gives acos 45 and then 45; (-1,1) gives 135 and then 315; (1,-1)
			// gives 135; (-1,-1) gives 225.
			if ( x > 0 && y > 0 ) {
				angle = 90.0f - angle;
			}
			else if ( x < 0 && y > 0 ) {
				angle = 360.0f + 90.0f - angle;
			}
			else if ( y < 0 ) {
				angle = 90.0f + angle;
			}
		}
		
	    return angle;
	}
	// get the angle represented by a vector using 90 as on the x axis. 
	public int GetAngle()
	{
		// Scales the vector to length 180 and offsets it by 180, so both table indices fall within
		// 0 to 360.
		float Mult = 180.0f / android.util.FloatMath.sqrt( x * x + y * y );
		
		return Globals.gSlopeAngleTable[(int)(x * Mult) + 180][(int)(y * Mult) + 180];
	}

	// increments an angle value by a step value towards an angle target in the direction necessary
    public static int PointAt( int Angle1, int Angle2, float TurnRate )
    {
    	int facing = Angle1;
    	
		// Picks the shorter way round. Example: from 350 to 10 at rate 5, the difference is -340,
		// and (10+360)-350=20 exceeds 5, so facing becomes 355.
		int angle = (Angle2) - (Angle1);
		if ( angle >= 0 ) {
			if ( angle <= 180 ) {
				if ( angle <= TurnRate ) 
					facing = Angle2;
				else
				{
					// The compound assignment truncates the float step to int: 10 plus 2.5 gives
					// 12. Results wrap only above 360, so 360 itself can be returned.
					facing += TurnRate;
					if ( facing > 360 ) facing -= 360;
				}
			}
			else
			{
				if ( (Angle1 + 360) - (Angle2) <= TurnRate )
					facing = Angle2;				
				else
				{
					facing -= TurnRate;
					if ( facing < 0 ) facing += 360;
				}
			}
		}
		else { 
			angle = (Angle1) - (Angle2);
			if ( angle <= 180 ) {
				if ( angle <= TurnRate )  
					facing = Angle2;
				else
				{
					facing -= TurnRate;
					if ( facing < 0 ) facing += 360;
				}
			}
			else {
				if ( (Angle2 + 360) - (Angle1) <= TurnRate )
					facing = Angle2;				
				else
				{
					facing += TurnRate;
					if ( facing > 360 ) facing -= 360;
				}
			}			
		}
		
		return facing;		
    }
    
    // Static edition of GetAngle
	public static int GetAngle( float x, float y )
	{
		float Mult = 180.0f / android.util.FloatMath.sqrt( x * x + y * y );
		
		return Globals.gSlopeAngleTable[(int)(x * Mult) + 180][(int)(y * Mult) + 180];
	}
}
