/*
 * Holds the planet an interface refers to, null until assigned.
 */
package lantaza.android;

class PlanetInterface 
{
	Planet m_Planet = null;
}
