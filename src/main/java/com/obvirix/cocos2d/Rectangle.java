/*
 * Draws one rectangle outline as a five-point line strip in a single flat colour. setPosition
 * places the corners in a vertex array and setColor sets the colour. draw uploads the current
 * vertices on each call, while the index buffer is built once in the constructor.
 */
package com.obvirix.cocos2d;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Rectangle
{
	float[] 	m_arrVertices = 
	{
		-0.5f, 0.5f, 0.0f,
		-0.5f, -0.5f, 0.0f,
		0.5f, -0.5f, 0.0f,
		0.5f, 0.5f, 0.0f,
		0.5f, 0.5f, 0.0f
	};
	byte[]		m_arrIndices = { 0, 1, 2, 3, 4 };
	
	FloatBuffer verticesBuffer	= null;
	ByteBuffer indicesBuffer		= null;
	FloatBuffer colorBuffer		= null;
	
	float m_fR = 1f, m_fG = 1f, m_fB = 1f;
	
	public Rectangle() { indicesBuffer = OpenGLUtility.getByteBuffer(m_arrIndices); }
	public Rectangle(float l, float b, float r, float t)
	{
		setPosition(l, b, r, t);
		indicesBuffer = OpenGLUtility.getByteBuffer(m_arrIndices);
	}
	
	/**
	 * Writes only the x and y of each point, in the order (l,b), (l,t), (r,t), (r,b), (l,b); z
	 * stays 0, and repeating the first corner closes the strip.
	 */
	public void setPosition(float l, float b, float r, float t)
	{
		m_arrVertices[0] = l;
		m_arrVertices[1] = b;
		m_arrVertices[3] = l;
		m_arrVertices[4] = t;
		m_arrVertices[6] = r;
		m_arrVertices[7] = t;
		m_arrVertices[9] = r;
		m_arrVertices[10] = b;
		m_arrVertices[12] = l;
		m_arrVertices[13] = b;
	}
	
	public void setColor(float r, float g, float b)
	{
		m_fR = r;
		m_fG = g;
		m_fB = b;
	}

	public void draw( GL10 gl, float fAlpha )
	{
		verticesBuffer = OpenGLUtility.getFloatBuffer(m_arrVertices);

		gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );

		gl.glFrontFace( GL10.GL_CCW );
		gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, verticesBuffer );
		gl.glColor4f(m_fR, m_fG, m_fB, fAlpha);
		gl.glDrawElements( GL10.GL_LINE_STRIP, m_arrIndices.length, GL10.GL_UNSIGNED_BYTE, indicesBuffer );

		gl.glDisableClientState( GL10.GL_VERTEX_ARRAY );
	}
}
