/*
 * Draws one rectangle as two indexed triangles in a single color with the caller's alpha.
 */
package com.obvirix.cocos2d;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SquareSingle {
	/**
	 * Four vertices of three floats (x, y, z); the constructor replaces x and y and leaves z at 0.
	 */
	float m_arrVertices[] = { -0.5f, 0.5f, 0.0f, -0.5f, -0.5f, 0.0f, 0.5f,
			-0.5f, 0.0f, 0.5f, 0.5f, 0.0f };
	/**
	 * With vertices ordered top-left, bottom-left, bottom-right, top-right, these form triangles
	 * (0,3,2) and (0,2,1), read as unsigned bytes in draw.
	 */
	byte m_arrIndices[] = { 0, 3, 2, 0, 2, 1 };

	FloatBuffer verticesBuffer = null;
	ByteBuffer indicesBuffer = null;

	float m_fR = 1.0f;
	float m_fG = 1.0f;
	float m_fB = 1.0f;

	public SquareSingle(int left, int top, int right, int bottom, float r,
			float g, float b) {
		m_arrVertices[0] = left;
		m_arrVertices[1] = top;

		m_arrVertices[3] = left;
		m_arrVertices[4] = bottom;

		m_arrVertices[6] = right;
		m_arrVertices[7] = bottom;

		m_arrVertices[9] = right;
		m_arrVertices[10] = top;

		// 정점 좌표 Buffer 류를 추출
		verticesBuffer = OpenGLUtility.getFloatBuffer(m_arrVertices);
		indicesBuffer = OpenGLUtility.getByteBuffer(m_arrIndices);

		m_fR = r;
		m_fG = g;
		m_fB = b;
	}

	public void draw(GL10 gl, float alpha) {
		// enable
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glFrontFace(GL10.GL_CCW);
		// With no color array enabled, this one current color applies to every vertex.
		gl.glColor4f(m_fR, m_fG, m_fB, alpha);

		// 좌표 Buffer 설정
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);

		// 실제 그리기 함수
		gl.glDrawElements(GL10.GL_TRIANGLES, m_arrIndices.length,
				GL10.GL_UNSIGNED_BYTE, indicesBuffer);

		// disable
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
