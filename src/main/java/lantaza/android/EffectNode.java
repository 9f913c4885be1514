/*
 * Plain record of texture area, frame count, duration, scale, fade and spin values.
 */
package lantaza.android;

class EffectNode {
	int m_Active = 0;
	int m_TexX;
	int m_TexY;
	int m_TexWidth;
	int m_TexHeight;
	int m_AnimFrames;
	int m_Duration;
	float m_Scale;
	float m_ScaleRate;
	int m_Fade;
	float m_Spin;
}
