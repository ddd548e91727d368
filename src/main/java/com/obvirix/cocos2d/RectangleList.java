/*
 * Collects any number of rectangle outlines in linked lists and draws them all with one shared
 * colour and alpha. addPosition appends five corner points and five matching indices per
 * rectangle. draw copies both lists into arrays and buffers on every call, then issues one
 * line-strip draw per rectangle.
 */
package com.obvirix.cocos2d;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.microedition.khronos.opengles.GL10;

public class RectangleList
{
	public LinkedList<Float>	m_ListVertices	= new LinkedList<Float>();
	public LinkedList<Short>	m_ListIndices	= new LinkedList<Short>();

	float						m_fR			= 1, m_fG = 1, m_fB = 1;

	public void addPosition( int l, int b, int r, int t )
	{
		// Stops adding once the float count would pass Short.MAX_VALUE, which keeps every index
		// within the short range; the same test also freezes addColor once the list is full.
		if ( m_ListVertices.size() + 15 > Short.MAX_VALUE )
			return;

		// The index count equals the point count, so the new indices point at the points appended
		// below; for example, the second rectangle gets indices 5 to 9.
		int nIndexCount = m_ListIndices.size();

		short index[] = { (short) nIndexCount, (short) ( nIndexCount + 1 ), (short) ( nIndexCount + 2 ), (short) ( nIndexCount + 3 ), (short) ( nIndexCount + 4 ) };
		m_ListIndices.add( index[0] );
		m_ListIndices.add( index[1] );
		m_ListIndices.add( index[2] );
		m_ListIndices.add( index[3] );
		m_ListIndices.add( index[4] );

		m_ListVertices.add( (float) l );
		m_ListVertices.add( (float) b );
		m_ListVertices.add( 0.0f );

		m_ListVertices.add( (float) l );
		m_ListVertices.add( (float) t );
		m_ListVertices.add( 0.0f );

		m_ListVertices.add( (float) r );
		m_ListVertices.add( (float) t );
		m_ListVertices.add( 0.0f );

		m_ListVertices.add( (float) r );
		m_ListVertices.add( (float) b );
		m_ListVertices.add( 0.0f );

		m_ListVertices.add( (float) l );
		m_ListVertices.add( (float) b );
		m_ListVertices.add( 0.0f );
	}

	/**
	 * Replaces the one colour used for every rectangle rather than giving each rectangle its own
	 * colour.
	 */
	public void addColor( float r, float g, float b )
	{
		if ( m_ListVertices.size() + 15 > Short.MAX_VALUE )
			return;

		m_fR = r;
		m_fG = g;
		m_fB = b;
	}

	public void draw( GL10 gl, float fAlpha )
	{
		if ( m_ListVertices.size() <= 0 )
			return;

		float[] arrVertices = toFloatArray( m_ListVertices );
		short[] arrIndices = toShortArray( m_ListIndices );

		FloatBuffer verticesBuffer = OpenGLUtility.getFloatBuffer( arrVertices );
		ShortBuffer indicesBuffer = OpenGLUtility.getShortBuffer( arrIndices );

		gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );

		gl.glFrontFace( GL10.GL_CCW );
		gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, verticesBuffer );
		gl.glColor4f( m_fR, m_fG, m_fB, fAlpha );
		// Each rectangle goes out as its own line strip of five indices, all in one shared colour.
		for ( int i = 0; i < arrIndices.length; i += 5 )
		{
			// Moving the buffer position makes glDrawElements read the five indices that start at
			// offset i.
			indicesBuffer.position( i );
			gl.glDrawElements( GL10.GL_LINE_STRIP, 5, GL10.GL_UNSIGNED_SHORT, indicesBuffer );
		}

		gl.glDisableClientState( GL10.GL_VERTEX_ARRAY );
	}

	/**
	 * Returns null for a null list and an empty array for an empty one, unboxing each element in
	 * list order.
	 */
	public float[] toFloatArray( LinkedList<Float> list )
	{
		if ( list == null )
			return null;

		if ( list.size() == 0 )
		{
			return new float[0];
		}
		else
		{
			float[] floatArray = new float[list.size()];

			int i = 0;
			for ( ListIterator<Float> iterator = list.listIterator(); iterator.hasNext(); )
			{
				floatArray[i++] = iterator.next();
			}

			return floatArray;
		}
	}

	public short[] toShortArray( LinkedList<Short> list )
	{
		if ( list == null )
			return null;

		if ( list.size() == 0 )
		{
			return new short[0];
		}
		else
		{
			short[] shortArray = new short[list.size()];

			int i = 0;
			for ( ListIterator<Short> iterator = list.listIterator(); iterator.hasNext(); )
			{
				shortArray[i++] = iterator.next();
			}

			return shortArray;
		}
	}
}
