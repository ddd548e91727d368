/*
 * Collects axis-aligned squares as pairs of triangles in three growing lists and draws them all in
 * one indexed glDrawElements call. Each square adds four xyz corners and six indices, then a color
 * call adds four RGBA colors. Position must come first, because a color call only fills corners
 * that lack one. draw copies the lists into arrays, may replace alpha in the copy, and feeds
 * buffers from OpenGLUtility to the vertex and color arrays.
 */
package com.obvirix.cocos2d;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.microedition.khronos.opengles.GL10;

public class SquareList 
{
	/**
	 * Three floats per corner and four corners per square, in the order (l,t), (l,b), (r,b),
	 * (r,t); z is always 0.
	 */
	public LinkedList<Float> m_ListVertices = new LinkedList<Float>();
	public LinkedList<Short> m_ListIndices = new LinkedList<Short>();
	/**
	 * Four floats (RGBA) per corner, matched to the vertices by position; alpha is stored as 1.
	 */
	public LinkedList<Float> m_ListColors = new LinkedList<Float>();
	
	public void clear()
	{
		m_ListVertices.clear();
		m_ListIndices.clear();
		m_ListColors.clear();
	}
	
	public void addSquare(int l, int t, int r, int b, float cr, float cg, float cb)
	{
		addPosition(l,t,r,b);
		addSingleColor(cr,cg,cb);
	}
	
	public void addPosition(int l, int t, int r, int b)
	{
		// Stops at 2730 squares: with 32760 floats stored, 12 more would exceed 32767, so the
		// square is dropped silently and the lists stay unchanged.
		if ((m_ListVertices.size()+12)>Short.MAX_VALUE)
			return;
		
		// The base index is four times the number of squares already stored, e.g. after 12 indices
		// the third square starts at 8. Its triangles are (l,t),(r,t),(r,b) and (l,t),(r,b),(l,b).
		short s = (short)((m_ListIndices.size()/6)*4);
		
		// two triangles per square
		m_ListIndices.add(s);
		m_ListIndices.add((short)(s+3));
		m_ListIndices.add((short)(s+2));
		m_ListIndices.add(s);		
		m_ListIndices.add((short)(s+2));
		m_ListIndices.add((short)(s+1));
		
		m_ListVertices.add((float)l);
		m_ListVertices.add((float)t);
		m_ListVertices.add(0f);	
		
		m_ListVertices.add((float)l);
		m_ListVertices.add((float)b);
		m_ListVertices.add(0f);
		
		m_ListVertices.add((float)r);
		m_ListVertices.add((float)b);
		m_ListVertices.add(0f);		
		
		m_ListVertices.add((float)r);
		m_ListVertices.add((float)t);		
		m_ListVertices.add(0f);
	}
	
	public void addSingleColor(float r, float g, float b)
	{
		// Colors are taken only for a square whose position has no color yet, so a position past
		// the cap takes none.
		if (m_ListColors.size()/4 >= m_ListVertices.size()/3)
			return;
		
		m_ListColors.add(r);
		m_ListColors.add(g);
		m_ListColors.add(b);
		m_ListColors.add(1f);
		
		m_ListColors.add(r);
		m_ListColors.add(g);
		m_ListColors.add(b);
		m_ListColors.add(1f);
		
		m_ListColors.add(r);
		m_ListColors.add(g);
		m_ListColors.add(b);
		m_ListColors.add(1f);
		
		m_ListColors.add(r);
		m_ListColors.add(g);
		m_ListColors.add(b);
		m_ListColors.add(1f);
	}
	
	/**
	 * Corner colors go in the order 1, 2, 4, 3, so the third corner (r,b) gets the fourth color
	 * and the fourth corner (r,t) gets the third.
	 */
	public void addColor(float r1, float g1, float b1,
								float r2, float g2, float b2,
								float r3, float g3, float b3,
								float r4, float g4, float b4)
	{
		if (m_ListColors.size()/4 >= m_ListVertices.size()/3)
			return;
		
		m_ListColors.add(r1);
		m_ListColors.add(g1);
		m_ListColors.add(b1);
		m_ListColors.add(1f);
		
		m_ListColors.add(r2);
		m_ListColors.add(g2);
		m_ListColors.add(b2);
		m_ListColors.add(1f);
		
		m_ListColors.add(r4);
		m_ListColors.add(g4);
		m_ListColors.add(b4);
		m_ListColors.add(1f);
		
		m_ListColors.add(r3);
		m_ListColors.add(g3);
		m_ListColors.add(b3);
		m_ListColors.add(1f);
	}
	
	public void draw(GL10 g, float a)
	{
		if (m_ListVertices.size()<=0)
			return;
		
		float vertices[] = toFloatArray(m_ListVertices);
		short indices[] = toShortArray(m_ListIndices);		
		float colors[] = toFloatArray(m_ListColors);
		
		// Alpha is written only into this copied array, so the stored colors keep 1 and each draw
		// applies its own a; for an a of 1 the copy is left as it is.
		if (a!=1.0f)
		{
			for (int i=0; (i+3)<colors.length; i+=4)
			{
				colors[i+3] = a;
			}
		}
				
		FloatBuffer vertexBuffer = OpenGLUtility.getFloatBuffer(vertices);
		ShortBuffer indexBuffer = OpenGLUtility.getShortBuffer(indices);
		FloatBuffer colorBuffer = OpenGLUtility.getFloatBuffer(colors);
		
		g.glEnableClientState(GL10.GL_VERTEX_ARRAY);	        
		g.glEnableClientState(GL10.GL_COLOR_ARRAY);
	        
		g.glFrontFace(GL10.GL_CCW);
	        
		g.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer); 
		g.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
	        
		g.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indexBuffer); 
	        
		g.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		g.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
	
	/**
	 * Copies the list in one pass through its iterator instead of indexed get on a linked list;
	 * null gives null and an empty list gives an empty array.
	 */
	public float[] toFloatArray(LinkedList<Float> list) 
	{     
		if (list == null)
			return null;
		
		if (list.size()==0)
			return new float[0];
		
		float[] floatArray = new float[list.size()];
		
		int i = 0;     
		ListIterator<Float> iterator = list.listIterator();     
		while (iterator.hasNext()) 
		{ 
			floatArray[i] = iterator.next();       
			i++;     
		}         
		
		return floatArray; 
	}
	
	/**
	 * Same copy as toFloatArray, for the index list.
	 */
	public short[] toShortArray(LinkedList<Short> list) 
	{     
		if (list == null)
			return null;
		
		if (list.size()==0)
			return new short[0];
			
		short[] array = new short[list.size()];    
		int i = 0;     
		ListIterator<Short> iterator = list.listIterator();     
		while (iterator.hasNext()) 
		{ 
			array[i] = iterator.next();       
			i++;     
		} 
		
		return array; 
	}
	
}
