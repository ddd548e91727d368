/*
 * Collects up to 1024 axis-aligned rectangles into flat Java arrays of 2D positions, triangle
 * indices and RGBA colors, then copies them into direct buffers and draws them all with one
 * indexed glDrawElements call. Callers add a rectangle with addSquare, or pair addPosition with
 * addSingleColor or addColor so that positions and colors stay in step per rectangle. The three
 * counts act as write cursors into the arrays, and clear resets them. draw writes the given alpha
 * into every stored color before copying and drawing.
 */
package com.obvirix.cocos2d;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class SquareListArray2D {
	/**
	 * Capacity in rectangles; each one takes 8 vertex floats, 6 indices and 16 color floats, which
	 * sizes the three arrays below.
	 */
	final int nMax = 1024;
	public float[] m_arrVertices = new float[8 * nMax];
	public short[] m_arrIndices = new short[6 * nMax];
	public float[] m_arrColors = new float[16 * nMax];

	/**
	 * Write cursors holding the number of array slots filled so far, not the number of rectangles.
	 */
	int m_nVerticesCount = 0;
	int m_nIndicesCount = 0;
	int m_nColorsCount = 0;

	FloatBuffer m_bufferVertices = null;
	ShortBuffer m_bufferIndices = null;
	FloatBuffer m_bufferColors = null;

	/**
	 * Each buffer holds exactly as many elements as its array (4 bytes per float, 2 per short), so
	 * copying a whole array fills it; native byte order matches what GL reads from client memory.
	 */
	public SquareListArray2D() {
		// 정점 좌표 Buffer 할당
		ByteBuffer vBuff = ByteBuffer.allocateDirect(4 * m_arrVertices.length);
		vBuff.order(ByteOrder.nativeOrder());
		m_bufferVertices = vBuff.asFloatBuffer();

		// 정점 인덱스 Buffer 할당
		ByteBuffer iBuff = ByteBuffer.allocateDirect(2 * m_arrIndices.length);
		iBuff.order(ByteOrder.nativeOrder());
		m_bufferIndices = iBuff.asShortBuffer();

		// 정점 색 Buffer 할당
		ByteBuffer cBuff = ByteBuffer.allocateDirect(4 * m_arrColors.length);
		cBuff.order(ByteOrder.nativeOrder());
		m_bufferColors = cBuff.asFloatBuffer();
	}

	public void clear() {
		m_nVerticesCount = 0;
		m_nIndicesCount = 0;
		m_nColorsCount = 0;
		Arrays.fill(m_arrVertices, 0);
		Arrays.fill(m_arrIndices, (short) 0);
		Arrays.fill(m_arrColors, 0);
	}

	public void addSquare(int left, int top, int right, int bottom, float r,
			float g, float b) {
		// Both limits are checked before any write, so a rejected square adds neither positions
		// nor colors.
		if (m_nVerticesCount + 8 > 8 * nMax)
			return;
		if (m_nColorsCount + 16 > 16 * nMax)
			return;

		// 한개의 사각형을 구성하는 2개의 삼각형 정점을 저장한다.
		addPosition(left, top, right, bottom);

		// 다만 한개의 컬러값을 사용한다. 여러 다른 값을 넣고 싶다면 add 함수를 조작한다.
		addSingleColor(r, g, b);
	}

	public void addPosition(int left, int top, int right, int bottom) {
		// Only the vertex limit is checked; indices grow by 6 for every 8 vertex floats, so both
		// arrays reach their capacity together.
		if (m_nVerticesCount + 8 > 8 * nMax)
			return;

		// 사각형을 구성하는 삼각형 2개의 인덱스를 저장한다.
		short vertexIndex = (short) (m_nIndicesCount / 6 * 4);
		// vertexIndex is the first of this rectangle's four vertices: each 6 stored indices map to
		// 4 vertices, so with 6 indices already stored it is 4. Since the vertices below are
		// top-left, bottom-left, bottom-right, top-right, the triangles are (0,3,2) and (0,2,1).
		m_arrIndices[m_nIndicesCount++] = vertexIndex;
		m_arrIndices[m_nIndicesCount++] = (short) (vertexIndex + 3);
		m_arrIndices[m_nIndicesCount++] = (short) (vertexIndex + 2);
		m_arrIndices[m_nIndicesCount++] = vertexIndex;
		m_arrIndices[m_nIndicesCount++] = (short) (vertexIndex + 2);
		m_arrIndices[m_nIndicesCount++] = (short) (vertexIndex + 1);

		// 사각형을 구성하는 4개의 정점을 추가한다.
		m_arrVertices[m_nVerticesCount++] = left;
		m_arrVertices[m_nVerticesCount++] = top;

		m_arrVertices[m_nVerticesCount++] = left;
		m_arrVertices[m_nVerticesCount++] = bottom;

		m_arrVertices[m_nVerticesCount++] = right;
		m_arrVertices[m_nVerticesCount++] = bottom;

		m_arrVertices[m_nVerticesCount++] = right;
		m_arrVertices[m_nVerticesCount++] = top;
	}

	/**
	 * Gives all four vertices the same color; alpha is stored as 1.0 here and replaced in draw.
	 */
	public void addSingleColor(float r, float g, float b) {
		if (m_nColorsCount + 16 > 16 * nMax)
			return;

		// 사각형을 구성하는 4개의 정점에 대해 각각 RGBA 4점씩 색 정보를 추가한다.
		m_arrColors[m_nColorsCount++] = r;
		m_arrColors[m_nColorsCount++] = g;
		m_arrColors[m_nColorsCount++] = b;
		m_arrColors[m_nColorsCount++] = 1.0f;

		m_arrColors[m_nColorsCount++] = r;
		m_arrColors[m_nColorsCount++] = g;
		m_arrColors[m_nColorsCount++] = b;
		m_arrColors[m_nColorsCount++] = 1.0f;

		m_arrColors[m_nColorsCount++] = r;
		m_arrColors[m_nColorsCount++] = g;
		m_arrColors[m_nColorsCount++] = b;
		m_arrColors[m_nColorsCount++] = 1.0f;

		m_arrColors[m_nColorsCount++] = r;
		m_arrColors[m_nColorsCount++] = g;
		m_arrColors[m_nColorsCount++] = b;
		m_arrColors[m_nColorsCount++] = 1.0f;
	}

	public void addColor(float r0, float g0, float b0, float r1, float g1,
			float b1, float r2, float g2, float b2, float r3, float g3,
			float b3) {
		if (m_nColorsCount + 16 > 16 * nMax)
			return;

		// 사각형을 구성하는 4개의 정점에 대해 각각 RGBA 4점씩 색 정보를 추가한다.
		m_arrColors[m_nColorsCount++] = r0;
		m_arrColors[m_nColorsCount++] = g0;
		m_arrColors[m_nColorsCount++] = b0;
		m_arrColors[m_nColorsCount++] = 1.0f;

		m_arrColors[m_nColorsCount++] = r1;
		m_arrColors[m_nColorsCount++] = g1;
		m_arrColors[m_nColorsCount++] = b1;
		m_arrColors[m_nColorsCount++] = 1.0f;

		// Colors are written in the order 0, 1, 3, 2, so the bottom-right vertex gets r3/g3/b3 and
		// the top-right vertex gets r2/g2/b2.
		m_arrColors[m_nColorsCount++] = r3;
		m_arrColors[m_nColorsCount++] = g3;
		m_arrColors[m_nColorsCount++] = b3;
		m_arrColors[m_nColorsCount++] = 1.0f;

		m_arrColors[m_nColorsCount++] = r2;
		m_arrColors[m_nColorsCount++] = g2;
		m_arrColors[m_nColorsCount++] = b2;
		m_arrColors[m_nColorsCount++] = 1.0f;
	}

	public void draw(GL10 gl, float alpha) {
		// Only positions count here; colors added without positions do not trigger a draw.
		if (0 >= m_nVerticesCount)
			return;

		// Alpha is written into the stored colors on every call, so a later call with 1.0 makes
		// them opaque again.
		for (int i = 0; i + 3 < m_nColorsCount; i += 4) {
			// i + 3 is the alpha slot of each 4-float RGBA group, up to the filled count.
			m_arrColors[i + 3] = alpha;
		}

		// 버퍼 복사
		m_bufferVertices.put(m_arrVertices);
		// put leaves the position at the end; resetting it to 0 lets GL read from the start and
		// lets the next draw's whole-array put fit.
		m_bufferVertices.position(0);
		m_bufferIndices.put(m_arrIndices);
		m_bufferIndices.position(0);
		m_bufferColors.put(m_arrColors);
		m_bufferColors.position(0);

		// enable
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glFrontFace(GL10.GL_CCW);

		// 좌표 & 색 Buffer 설정
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, m_bufferVertices);
		// Two floats per position and four per color match the layouts the add methods write.
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, m_bufferColors);

		// 그리기 함수
		gl.glDrawElements(GL10.GL_TRIANGLES, m_nIndicesCount,
				GL10.GL_UNSIGNED_SHORT, m_bufferIndices);

		// disable
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
}
