/*
 * Stores up to 1024 axis-aligned squares in preallocated arrays with fill counters, and draws the
 * filled part in one indexed glDrawElements call. Corner order, triangle indices and color layout
 * match SquareList. clear only resets the counters, so the arrays are reused and later adds
 * overwrite old data. draw writes the alpha into the stored colors and passes each array with its
 * filled count to OpenGLUtility.
 */
package com.obvirix.cocos2d;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SquareListArray 
{
	public float m_arrVertices[];
	public short m_arrIndices[];
	public float m_arrColors[];
	
	/**
	 * Capacity in squares; the arrays hold 12 vertex floats, 6 indices and 16 color floats per
	 * square, i.e. 12288, 6144 and 16384.
	 */
	final int nMax = 1024;
	
	/**
	 * These count array elements, not squares; each also marks where the next add writes.
	 */
	int m_nVerticesCount, m_nIndicesCount, m_nColorsCount;
	
	public SquareListArray()
	{
		m_arrVertices = new float[nMax*12];
		m_arrIndices = new short[nMax*6];
		m_arrColors = new float[nMax*16];
		
		m_nVerticesCount = 0;
		m_nIndicesCount = 0;
		m_nColorsCount = 0;
	}
	
	public void clear()
	{
		m_nVerticesCount = 0;
		m_nIndicesCount = 0;
		m_nColorsCount = 0;
	}
	
	public void addSquare(int l, int t, int r, int b, float cr, float cg, float cb)
	{
		// Both caps are checked before either add, so addSquare never stores a position without
		// its color or a color without its position.
		if ((m_nVerticesCount+12)>(nMax*12))
			return;
		if ((m_nColorsCount+16)>(nMax*16))
			return;
		
		addPosition(l,t,r,b);
		addSingleColor(cr,cg,cb);
	}
	
	public void addPosition(int l, int t, int r, int b)
	{
		// At 12276 floats (1023 squares), 12 more reach exactly 12288 and are still accepted;
		// after that every square is dropped.
		if ((m_nVerticesCount+12)>(nMax*12))
			return;
		
		// Base index of the new square's first corner, from six indices and four corners per
		// square, e.g. 18 indices stored gives 12.
		short s = (short)((m_nIndicesCount/6)*4);
		
		// two triangles per square
		m_arrIndices[m_nIndicesCount++] = s;
		m_arrIndices[m_nIndicesCount++] = (short)(s+3);	
		m_arrIndices[m_nIndicesCount++] = (short)(s+2);
		m_arrIndices[m_nIndicesCount++] = s;
		m_arrIndices[m_nIndicesCount++] = (short)(s+2);
		m_arrIndices[m_nIndicesCount++] = (short)(s+1);
		
		m_arrVertices[m_nVerticesCount++] = l;
		m_arrVertices[m_nVerticesCount++] = t;
		m_arrVertices[m_nVerticesCount++] = 0f;
		
		m_arrVertices[m_nVerticesCount++] = l;
		m_arrVertices[m_nVerticesCount++] = b;
		m_arrVertices[m_nVerticesCount++] = 0f;
		
		m_arrVertices[m_nVerticesCount++] = r;
		m_arrVertices[m_nVerticesCount++] = b;
		m_arrVertices[m_nVerticesCount++] = 0f;
		
		m_arrVertices[m_nVerticesCount++] = r;
		m_arrVertices[m_nVerticesCount++] = t;
		m_arrVertices[m_nVerticesCount++] = 0f;
	}
	
	public void addSingleColor(float r, float g, float b)
	{
		// Unlike SquareList, colors are not tied to the vertex count here, only to the color array
		// capacity.
		if ((m_nColorsCount+16)>(nMax*16))
			return;
		
		m_arrColors[m_nColorsCount++] = r;
		m_arrColors[m_nColorsCount++] = g;
		m_arrColors[m_nColorsCount++] = b;
		m_arrColors[m_nColorsCount++] = 1f;
		
		m_arrColors[m_nColorsCount++] = r;
		m_arrColors[m_nColorsCount++] = g;
		m_arrColors[m_nColorsCount++] = b;
		m_arrColors[m_nColorsCount++] = 1f;
		
		m_arrColors[m_nColorsCount++] = r;
		m_arrColors[m_nColorsCount++] = g;
		m_arrColors[m_nColorsCount++] = b;
		m_arrColors[m_nColorsCount++] = 1f;
		
		m_arrColors[m_nColorsCount++] = r;
		m_arrColors[m_nColorsCount++] = g;
		m_arrColors[m_nColorsCount++] = b;
		m_arrColors[m_nColorsCount++] = 1f;
	}
	
	public void addColor(float r1, float g1, float b1,
								float r2, float g2, float b2,
								float r3, float g3, float b3,
								float r4, float g4, float b4)
	{
		// Corners take colors 1, 2, 4, 3 in that order, the same mapping as SquareList.addColor.
		if ((m_nColorsCount+16)>(nMax*16))
			return;
		
		m_arrColors[m_nColorsCount++] = r1;
		m_arrColors[m_nColorsCount++] = g1;
		m_arrColors[m_nColorsCount++] = b1;
		m_arrColors[m_nColorsCount++] = 1f;
		
		m_arrColors[m_nColorsCount++] = r2;
		m_arrColors[m_nColorsCount++] = g2;
		m_arrColors[m_nColorsCount++] = b2;
		m_arrColors[m_nColorsCount++] = 1f;
		
		m_arrColors[m_nColorsCount++] = r4;
		m_arrColors[m_nColorsCount++] = g4;
		m_arrColors[m_nColorsCount++] = b4;
		m_arrColors[m_nColorsCount++] = 1f;
		
		m_arrColors[m_nColorsCount++] = r3;
		m_arrColors[m_nColorsCount++] = g3;
		m_arrColors[m_nColorsCount++] = b3;
		m_arrColors[m_nColorsCount++] = 1f;
	}
	
	public void draw(GL10 g, float a)
	{
		if (m_nVerticesCount<=0)
			return;
		
		// Alpha is written into the stored array itself on every draw, so a later draw with a of 1
		// makes the squares opaque again.
		for (int i=0; (i+3)<m_nColorsCount; i+=4)
		{
			m_arrColors[i+3] = a;
		}
		
		FloatBuffer vertexBuffer = OpenGLUtility.getFloatBuffer(m_arrVertices, m_nVerticesCount);
		ShortBuffer indexBuffer = OpenGLUtility.getShortBuffer(m_arrIndices, m_nIndicesCount);
		FloatBuffer colorBuffer = OpenGLUtility.getFloatBuffer(m_arrColors, m_nColorsCount);
		
		g.glEnableClientState(GL10.GL_VERTEX_ARRAY);	        
		g.glEnableClientState(GL10.GL_COLOR_ARRAY);
	        
		g.glFrontFace(GL10.GL_CCW);
	        
		g.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer); 
		g.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
	        
		// Only m_nIndicesCount indices are read, and they refer only to corners added since the
		// last clear.
		g.glDrawElements(GL10.GL_TRIANGLES, m_nIndicesCount, GL10.GL_UNSIGNED_SHORT, indexBuffer); 
	        
		g.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		g.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
	
}
