/*
 * Draws a filled quad as two triangles with a colour per corner, blended across the face.
 * setPosition and the colour setters edit the vertex and colour arrays. draw writes the alpha into
 * all four corners, wraps both arrays in new buffers and renders, while the index buffer is built
 * once in the constructor.
 */
package com.obvirix.cocos2d;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Square 
{
	float[] m_arrVertices = 
	{ 
		-0.5f, 0.5f,	0.0f, // V1 - top left
		-0.5f, -0.5f,	0.0f, // V2 - bottom left
		0.5f, -0.5f,	0.0f, // V3 - bottom right
		0.5f, 0.5f,		0.0f, // V4 - top right
	};
	
	/**
	 * Two triangles, with vertices 0,3,2 and 0,2,1, share the 0-2 diagonal to cover the quad.
	 */
	byte[] m_arrIndices = {0, 3, 2, 0, 2, 1}; 
	
	float[] m_arrColors =
	{
		1.0f, 0.0f, 0.0f, 1.0f,
		0.0f, 1.0f, 0.0f, 1.0f,
		0.0f, 0.0f, 1.0f, 1.0f,
		1.0f, 0.0f, 1.0f, 1.0f,
	};
	
	FloatBuffer verticesBuffer = null;
	ByteBuffer indicesBuffer = null;
	FloatBuffer colorBuffer = null;
	
	public Square() { indicesBuffer = OpenGLUtility.getByteBuffer(m_arrIndices); }
	public Square(int l, int b, int r, int t)
	{
		setPosition(l, b, r, t);
		indicesBuffer = OpenGLUtility.getByteBuffer(m_arrIndices);
	}
	
	/**
	 * Sets vertex 0 to (l,b), 1 to (l,t), 2 to (r,t) and 3 to (r,b); z is left at 0.
	 */
	public void setPosition(int l, int b, int r, int t)
	{
		m_arrVertices[0] = m_arrVertices[3] = l;
		m_arrVertices[1] = m_arrVertices[10] = b;
		m_arrVertices[6] = m_arrVertices[9] = r;
		m_arrVertices[4] = m_arrVertices[7] = t;
	}
	
	public void setAllColor(float r, float g, float b)
	{
		m_arrColors[0] = m_arrColors[4] = m_arrColors[8] = m_arrColors[12] = r;
		m_arrColors[1] = m_arrColors[5] = m_arrColors[9] = m_arrColors[13] = g;
		m_arrColors[2] = m_arrColors[6] = m_arrColors[10] = m_arrColors[14] = b;
	}
	
	/**
	 * Each corner setter changes only the RGB of one vertex, here vertex 0 (LB is 1, RB is 2, RT
	 * is 3); alpha is always replaced in draw.
	 */
	public void setColorLT(float r, float g, float b)
	{
		m_arrColors[0] = r;
		m_arrColors[1] = g;
		m_arrColors[2] = b;
	}
	
	public void setColorLB(float r, float g, float b)
	{
		m_arrColors[4] = r;
		m_arrColors[5] = g;
		m_arrColors[6] = b;
	}
	
	public void setColorRB(float r, float g, float b)
	{
		m_arrColors[8] = r;
		m_arrColors[9] = g;
		m_arrColors[10] = b;
	}
	
	public void setColorRT(float r, float g, float b)
	{
		m_arrColors[12] = r;
		m_arrColors[13] = g;
		m_arrColors[14] = b;
	}

	public void draw(GL10 gl, int l, int b, int r, int t, float red, float green, float blue, float fAlpha )
	{
		// left, bottom, right, top
		setPosition(l, b, r, t);
		setAllColor(red, green, blue);
		
		draw(gl, fAlpha);
	}
	
	public void draw( GL10 gl, float fAlpha )
	{
		// Alpha is applied to every corner on each call, so any earlier alpha is overwritten.
		m_arrColors[3] = m_arrColors[7] = m_arrColors[11] = m_arrColors[15] = fAlpha;
		
		verticesBuffer = OpenGLUtility.getFloatBuffer(m_arrVertices);
		colorBuffer = OpenGLUtility.getFloatBuffer(m_arrColors);

		gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
		gl.glEnableClientState( GL10.GL_COLOR_ARRAY );

		gl.glFrontFace( GL10.GL_CCW );
		gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, verticesBuffer );
		gl.glColorPointer( 4, GL10.GL_FLOAT, 0, colorBuffer );
		gl.glDrawElements( GL10.GL_TRIANGLES, m_arrIndices.length, GL10.GL_UNSIGNED_BYTE, indicesBuffer );

		gl.glDisableClientState( GL10.GL_VERTEX_ARRAY );
		gl.glDisableClientState( GL10.GL_COLOR_ARRAY );
	}
}
