/*
 * Batches up to 1024 rectangle outlines into fixed arrays and draws them with one GL_LINES call
 * using per-vertex colours. Each rectangle takes 8 floats of 2D position, 8 line indices and 16
 * colour floats. addRectangle, or addPosition followed by a colour call, fills them; draw copies
 * the arrays into direct buffers, and clear resets everything for the next batch.
 */
package com.obvirix.cocos2d;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class RectangleListArray2D
{
	/**
	 * Capacity in rectangles; the arrays and byte buffers below are all sized from it.
	 */
	final int	nMax			= 1024;
	
	public float[]		m_arrVertices	= new float[nMax * 8];
	public short[] 		m_arrIndices	= new short[nMax * 8];
	public float[]		m_arrColors		= new float[nMax * 16];
	int					m_nVerticesCount;
	int					m_nIndicesCount;
	int					m_nColorsCount;
	
	FloatBuffer		m_bufferVertices;
	ShortBuffer		m_bufferIndices;
	FloatBuffer		m_bufferColors;

	public RectangleListArray2D()
	{
		m_nVerticesCount	= 0;
		m_nIndicesCount		= 0;
		m_nColorsCount		= 0;
		
		m_bufferVertices	= null;
		m_bufferIndices		= null;
		m_bufferColors		= null;
		
		// Byte sizes match the arrays: nMax*8 floats at 4 bytes each is nMax*32, nMax*8 shorts at
		// 2 bytes is nMax*16, and nMax*16 floats is nMax*64.
		ByteBuffer bb = ByteBuffer.allocateDirect(nMax * 32);
		bb.order(ByteOrder.nativeOrder());
		m_bufferVertices = bb.asFloatBuffer();
		
		bb = ByteBuffer.allocateDirect(nMax * 16);
		bb.order(ByteOrder.nativeOrder());
		m_bufferIndices = bb.asShortBuffer();
		
		bb = ByteBuffer.allocateDirect(nMax * 64);
		bb.order(ByteOrder.nativeOrder());
		m_bufferColors = bb.asFloatBuffer();
	}

	public void clear()
	{
		m_nVerticesCount	= 0;
		m_nIndicesCount		= 0;
		m_nColorsCount		= 0;
		Arrays.fill( m_arrVertices, 0.0f );
		Arrays.fill( m_arrIndices, (short)0 );
		Arrays.fill( m_arrColors, 0.0f );
	}

	public void addRectangle( int l, int b, int r, int t, float red, float green, float blue, float opacity )
	{
		// Checking both limits first means a rectangle gets both its position and its colour, or
		// neither.
		if ( m_nVerticesCount + 8 > nMax*8 )
			return;
		if ( m_nColorsCount + 16 > nMax*16 )
			return;

		addPosition(l, b, r, t);
		addSingleColor(red, green, blue, opacity);
	}
	
	public void addPosition( int l, int b, int r, int t )
	{
		if ( m_nVerticesCount + 8 > nMax*8 )
			return;
		
		// Each rectangle uses 8 indices and 4 vertices, so this is the first vertex of the new
		// rectangle; for example, with 16 indices stored, the third rectangle starts at vertex 8.
		short index = (short)(m_nIndicesCount / 8 * 4); 

		// four line segments around the rectangle
		m_arrIndices[m_nIndicesCount++] = index;
		m_arrIndices[m_nIndicesCount++] = (short)(index + 1);
		m_arrIndices[m_nIndicesCount++] = (short)(index + 1);
		m_arrIndices[m_nIndicesCount++] = (short)(index + 2);
		m_arrIndices[m_nIndicesCount++] = (short)(index + 2);
		m_arrIndices[m_nIndicesCount++] = (short)(index + 3);
		m_arrIndices[m_nIndicesCount++] = (short)(index + 3);
		m_arrIndices[m_nIndicesCount++] = index;

		m_arrVertices[m_nVerticesCount++] = l;
		m_arrVertices[m_nVerticesCount++] = b;

		m_arrVertices[m_nVerticesCount++] = l;
		m_arrVertices[m_nVerticesCount++] = t;

		m_arrVertices[m_nVerticesCount++] = r;
		m_arrVertices[m_nVerticesCount++] = t;

		m_arrVertices[m_nVerticesCount++] = r;
		m_arrVertices[m_nVerticesCount++] = b;
	}
	
	public void addSingleColor( float red, float green, float blue, float alpha )
	{
		if ( m_nColorsCount + 16 > nMax*16 )
			return;

		m_arrColors[m_nColorsCount++] = red;
		m_arrColors[m_nColorsCount++] = green;
		m_arrColors[m_nColorsCount++] = blue;
		m_arrColors[m_nColorsCount++] = alpha;
		
		m_arrColors[m_nColorsCount++] = red;
		m_arrColors[m_nColorsCount++] = green;
		m_arrColors[m_nColorsCount++] = blue;
		m_arrColors[m_nColorsCount++] = alpha;
		
		m_arrColors[m_nColorsCount++] = red;
		m_arrColors[m_nColorsCount++] = green;
		m_arrColors[m_nColorsCount++] = blue;
		m_arrColors[m_nColorsCount++] = alpha;
		
		m_arrColors[m_nColorsCount++] = red;
		m_arrColors[m_nColorsCount++] = green;
		m_arrColors[m_nColorsCount++] = blue;
		m_arrColors[m_nColorsCount++] = alpha;
	}
	
	/**
	 * The four colours go to the vertices (l,b), (l,t), (r,t) and (r,b), taken from the first,
	 * second, fourth and third groups of parameters in that order, each with alpha 1.
	 */
	public void addColor( float lr, float lg, float lb,
						float rr, float rg, float rb,
						float lcr, float lcg, float lcb,
						float rcr, float rcg, float rcb)
	{
		if ( m_nColorsCount + 16 > nMax*16 )
			return;

		m_arrColors[m_nColorsCount++] = lr;
		m_arrColors[m_nColorsCount++] = lg;
		m_arrColors[m_nColorsCount++] = lb;
		m_arrColors[m_nColorsCount++] = 1.0f;
		
		m_arrColors[m_nColorsCount++] = rr;
		m_arrColors[m_nColorsCount++] = rg;
		m_arrColors[m_nColorsCount++] = rb;
		m_arrColors[m_nColorsCount++] = 1.0f;
		
		m_arrColors[m_nColorsCount++] = rcr;
		m_arrColors[m_nColorsCount++] = rcg;
		m_arrColors[m_nColorsCount++] = rcb;
		m_arrColors[m_nColorsCount++] = 1.0f;
		
		m_arrColors[m_nColorsCount++] = lcr;
		m_arrColors[m_nColorsCount++] = lcg;
		m_arrColors[m_nColorsCount++] = lcb;
		m_arrColors[m_nColorsCount++] = 1.0f;
	}

	public void draw( GL10 gl, float fAlpha )
	{
		if ( m_nVerticesCount <= 0 )
			return;

		int nAlphaIndex = 0;
		// Overwrites the stored alpha of every colour written so far, so the change persists into
		// later draws; for example, 16 colour floats set entries 3, 7, 11 and 15.
		if( fAlpha != 1.0f )
		{
			for(;;)
			{
				if( nAlphaIndex + 3 >= m_nColorsCount )
					break;
				
				m_arrColors[nAlphaIndex + 3] = fAlpha;
				nAlphaIndex += 4;
			}
		}
		
		m_bufferVertices.put(m_arrVertices);
		// put advances the position; resetting it lets GL read from the start, and lets the next
		// draw's full-array put fit again instead of overflowing.
		m_bufferVertices.position(0);

		m_bufferIndices.put(m_arrIndices);
		m_bufferIndices.position(0);
		
		m_bufferColors.put(m_arrColors);
		m_bufferColors.position(0);

		gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
		gl.glEnableClientState( GL10.GL_COLOR_ARRAY );

		gl.glFrontFace( GL10.GL_CCW );
		gl.glVertexPointer( 2, GL10.GL_FLOAT, 0, m_bufferVertices );
		gl.glColorPointer( 4, GL10.GL_FLOAT, 0, m_bufferColors );
		// Only m_nIndicesCount indices are drawn, so the zeroed tail of each buffer is ignored.
		gl.glDrawElements( GL10.GL_LINES, m_nIndicesCount, GL10.GL_UNSIGNED_SHORT, m_bufferIndices );		

		gl.glDisableClientState( GL10.GL_VERTEX_ARRAY );
		gl.glDisableClientState( GL10.GL_COLOR_ARRAY );
	}
}
