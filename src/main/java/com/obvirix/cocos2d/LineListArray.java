package com.obvirix.cocos2d;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/**
 * Batches up to nMax lines into one GL_LINES draw, in the manner of RectangleListArray2D. Each
 * line takes 2 vertices (x,y) and 2 RGBA colours.
 */
public class LineListArray {
	final int nMax = 1024;
	public float[] m_arrVertices = new float[4 * nMax];
	public float[] m_arrColors = new float[8 * nMax];

	int m_nVerticesCount = 0;
	int m_nColorsCount = 0;

	public LineListArray() {
	}

	public void clear() {
		m_nVerticesCount = 0;
		m_nColorsCount = 0;
		Arrays.fill(m_arrVertices, 0);
		Arrays.fill(m_arrColors, 0);
	}

	/**
	 * A full batch drops the line whole, so positions and colours stay in step.
	 */
	public void addLine(int x1, int y1, int x2, int y2, float r, float g, float b, float a) {
		if (m_nVerticesCount + 4 > 4 * nMax)
			return;

		m_arrVertices[m_nVerticesCount++] = x1;
		m_arrVertices[m_nVerticesCount++] = y1;
		m_arrVertices[m_nVerticesCount++] = x2;
		m_arrVertices[m_nVerticesCount++] = y2;

		for (int i = 0; i < 2; i++) {
			m_arrColors[m_nColorsCount++] = r;
			m_arrColors[m_nColorsCount++] = g;
			m_arrColors[m_nColorsCount++] = b;
			m_arrColors[m_nColorsCount++] = a;
		}
	}

	/**
	 * As in RectangleListArray2D, an alpha other than 1.0 replaces the stored alphas for good.
	 */
	public void draw(GL10 gl, float alpha) {
		if (0 >= m_nVerticesCount)
			return;

		if (1.0f != alpha) {
			for (int i = 0; i + 3 < m_nColorsCount; i += 4) {
				m_arrColors[i + 3] = alpha;
			}
		}

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, OpenGLUtility.getFloatBuffer(m_arrVertices, m_nVerticesCount));
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, OpenGLUtility.getFloatBuffer(m_arrColors, m_nColorsCount));
		gl.glDrawArrays(GL10.GL_LINES, 0, m_nVerticesCount / 2);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
}
