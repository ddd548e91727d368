/*
 * Splits a width by height area into a grid of cells for up to 16 views and returns the bounds of
 * one cell per call. getNthLayout uses the view count to choose how many rows there are and how
 * many columns each row has. It then computes the requested cell's edges with getN as integer
 * fractions of width and height. The result is written into a preallocated Rect chosen by view
 * index, and that same object is returned. Neighbouring cells take their shared edge from the same
 * getN call, so the cells tile the area with no gaps.
 */
package com.obvirix.funfunmidiplayer;

import android.graphics.Rect;

/**
 * Holds the cell rectangles between calls. Each call rewrites at most one slot, so the bounds of
 * other views stay as they were last computed.
 */
public class EachLayout {

	/**
	 * One Rect per view index, 0 to 15, allocated once. getNthLayout returns the slot object
	 * itself, so a caller that keeps the reference sees its bounds change when the same index is
	 * laid out again. An index below 0 or above 15 lies outside the array.
	 */
	Rect[] m_arrRect = new Rect[16];

	EachLayout() {
		// Filling every slot up front lets getNthLayout call set on any index without a null
		// check. An index whose cell has not been computed yet returns a zero-sized Rect rather
		// than null.
		for(int i=0; i<16; i++) m_arrRect[i] = new Rect(0,0,0,0);
	}

	// returns n * cnt / div, i.e. the cnt-th of div equal divisions of n
	int getN(int n, int div, int cnt) {
		// Multiplying before dividing keeps precision: getN(10, 4, 3) is 30/4 = 7, while (10/4)*3
		// would be 6. The division truncates, so split lines round down. The last cell in each row
		// or column ends at width or height directly and absorbs the remainder. For example, width
		// 10 in four columns gives edges 0, 2, 5, 7, 10.
		return (n * cnt)/div;
	}

	// computes the bounds of the iNthView-th cell when layoutN views share a width x height area
	Rect getNthLayout(int layoutN, int iNthView, int width, int height) {
		// layoutN is the number of views sharing the area and selects the arrangement; the inner
		// switch on iNthView computes only that one cell. Views are numbered row by row, left to
		// right and top to bottom. Rows with fewer columns sit above rows with more. A layoutN
		// outside 0 to 16 matches no case, so nothing is written here.
		switch(layoutN) {
		// Zero or one view gets the whole area. This branch returns slot 0 directly, whatever
		// iNthView is, and never reaches the final return.
		case 0:
		case 1:
			m_arrRect[0].set(0,0, width, height);
			return m_arrRect[0];
		// Two views split the width into left and right halves at full height. Index 0 writes the
		// left half into slot 0, and every other index writes the right half into slot 1.
		case 2:
			switch(iNthView) {
			case 0:
				m_arrRect[0].set(0,0,getN(width, 2,1),height);
				break;
			default:
				// The right cell ends at width rather than at a computed edge, so an odd width
				// goes to it. With width 801, the left cell spans 0 to 400 and the right cell
				// spans 400 to 801.
				m_arrRect[1].set(getN(width, 2,1),0,width,height);
				break;
			}
			break;
		// Three views: index 0 spans the full width over the top half, and indices 1 and 2 split
		// the bottom half into left and right. With width 800 and height 600, the cells are
		// (0,0,800,300), (0,300,400,600) and (400,300,800,600).
		case 3:
			switch(iNthView) {
			case 0:
				m_arrRect[0].set(0,0, width, getN(height, 2,1));
				break;
			case 1:
				m_arrRect[1].set(0,getN(height, 2,1), getN(width, 2,1),height);
				break;
			case 2:
				m_arrRect[2].set(getN(width, 2,1),getN(height, 2,1),width, height);
				break;
			}
			break;
		// Four views form a 2 by 2 grid split at the midpoints of both axes; index 3 is the
		// bottom-right cell.
		case 4:
			switch(iNthView) {
			case 0:
				m_arrRect[0].set(0,0,getN(width, 2,1), getN(height, 2,1));
				break;
			case 1:
				m_arrRect[1].set(getN(width, 2,1),0,width, getN(height, 2,1));
				break;
			case 2:
				m_arrRect[2].set(0,getN(height, 2,1),getN(width, 2,1),height);
				break;
			case 3:
				m_arrRect[3].set(getN(width, 2,1),getN(height, 2,1),width, height);
				break;
			}
			break;
		// Five views: two half-width cells on the top row and three third-width cells below. With
		// width 900 and height 600, the bottom row is (0,300,300,600), (300,300,600,600) and
		// (600,300,900,600).
		case 5:
			switch(iNthView) {
			case 0:
				m_arrRect[0].set(0,0,getN(width, 2,1), getN(height, 2,1));
				break;
			case 1:
				m_arrRect[1].set(getN(width, 2,1),0,width, getN(height, 2,1));
				break;
			case 2:
				m_arrRect[2].set(0,getN(height, 2,1),getN(width, 3,1),height);
				break;
			case 3:
				m_arrRect[3].set(getN(width, 3,1),getN(height, 2,1),getN(width, 3,2),height);
				break;
			case 4:
				m_arrRect[4].set(getN(width, 3,2),getN(height, 2,1),width,height);
				break;
			}
			break;
		// Six views: two rows of three, with column edges at width/3 and 2*width/3 in both rows.
		case 6:
			switch(iNthView) {
			case 0:
				m_arrRect[0].set(0,0,getN(width, 3,1), getN(height, 2,1));
				break;
			case 1:
				m_arrRect[1].set(getN(width, 3,1),0,getN(width, 3,2), getN(height, 2,1));
				break;
			case 2:
				m_arrRect[2].set(getN(width, 3,2),0,width,getN(height, 2,1));
				break;
			case 3:
				m_arrRect[3].set(0,getN(height, 2,1),getN(width, 3,1),height);
				break;
			case 4:
				m_arrRect[4].set(getN(width, 3,1),getN(height, 2,1),getN(width, 3,2),height);
				break;
			case 5:
				m_arrRect[5].set(getN(width, 3,2),getN(height, 2,1),width,height);
				break;
			}
			break;
		// Seven views: three cells on the top row and four on the bottom, each row half the
		// height. The two rows use different column edges, so their cells do not line up
		// vertically.
		case 7:
			switch(iNthView) {
			case 0:
				m_arrRect[0].set(0,0,getN(width, 3,1), getN(height, 2,1));
				break;
			case 1:
				m_arrRect[1].set(getN(width, 3,1),0,getN(width, 3,2), getN(height, 2,1));
				break;
			case 2:
				m_arrRect[2].set(getN(width, 3,2),0,width,getN(height, 2,1));
				break;
			case 3:
				m_arrRect[3].set(0,getN(height, 2,1),getN(width, 4,1),height);
				break;
			case 4:
				m_arrRect[4].set(getN(width, 4,1),getN(height, 2,1),getN(width, 4,2),height);
				break;
			case 5:
				m_arrRect[5].set(getN(width, 4,2),getN(height, 2,1),getN(width, 4,3),height);
				break;
			case 6:
				m_arrRect[6].set(getN(width, 4,3),getN(height, 2,1),width,height);
				break;
			}
			break;
		// Eight views: two half-height rows of four equal-width cells each.
		case 8:
			switch(iNthView) {
			case 0:
				m_arrRect[0].set(0,0,getN(width, 4,1), getN(height, 2,1));
				break;
			case 1:
				m_arrRect[1].set(getN(width, 4,1),0,getN(width, 4,2), getN(height, 2,1));
				break;
			case 2:
				m_arrRect[2].set(getN(width, 4,2),0,getN(width, 4,3),getN(height, 2,1));
				break;
			case 3:
				m_arrRect[3].set(getN(width, 4,3),0,width,getN(height, 2,1));
				break;
			case 4:
				m_arrRect[4].set(0,getN(height, 2,1),getN(width, 4,1),height);
				break;
			case 5:
				m_arrRect[5].set(getN(width, 4,1),getN(height, 2,1),getN(width, 4,2),height);
				break;
			case 6:
				m_arrRect[6].set(getN(width, 4,2),getN(height, 2,1),getN(width, 4,3),height);
				break;
			case 7:
				m_arrRect[7].set(getN(width, 4,3),getN(height, 2,1),width,height);
				break;
			}
			break;
		// Nine views: a 3 by 3 grid whose middle row spans height/3 to 2*height/3.
		case 9:
			switch(iNthView) {
			case 0:
				m_arrRect[0].set(0,0,getN(width, 3,1), getN(height, 3,1));
				break;
			case 1:
				m_arrRect[1].set(getN(width, 3,1),0,getN(width, 3,2), getN(height, 3,1));
				break;
			case 2:
				m_arrRect[2].set(getN(width, 3,2),0,width,getN(height, 3,1));
				break;
			case 3:
				m_arrRect[3].set(0,getN(height, 3,1),getN(width, 3,1),getN(height, 3,2));
				break;
			case 4:
				m_arrRect[4].set(getN(width, 3,1),getN(height, 3,1),getN(width, 3,2),getN(height, 3,2));
				break;
			case 5:
				m_arrRect[5].set(getN(width, 3,2),getN(height, 3,1),width,getN(height, 3,2));
				break;
			case 6:
				m_arrRect[6].set(0,getN(height, 3,2),getN(width, 3,1),height);
				break;
			case 7:
				m_arrRect[7].set(getN(width, 3,1),getN(height, 3,2),getN(width, 3,2),height);
				break;
			case 8:
				m_arrRect[8].set(getN(width, 3,2),getN(height, 3,2),width,height);
				break;
			}
			break;
		// Ten views: rows of 3, 3 and 4 cells, each a third of the height. Only the bottom row,
		// indices 6 to 9, uses quarter-width columns.
		case 10:
			switch(iNthView) {
			case 0:
				m_arrRect[0].set(0,0,getN(width, 3,1), getN(height, 3,1));
				break;
			case 1:
				m_arrRect[1].set(getN(width, 3,1),0,getN(width, 3,2), getN(height, 3,1));
				break;
			case 2:
				m_arrRect[2].set(getN(width, 3,2),0,width,getN(height, 3,1));
				break;
			case 3:
				m_arrRect[3].set(0,getN(height, 3,1),getN(width, 3,1),getN(height, 3,2));
				break;
			case 4:
				m_arrRect[4].set(getN(width, 3,1),getN(height, 3,1),getN(width, 3,2),getN(height, 3,2));
				break;
			case 5:
				m_arrRect[5].set(getN(width, 3,2),getN(height, 3,1),width,getN(height, 3,2));
				break;
			case 6:
				m_arrRect[6].set(0,getN(height, 3,2),getN(width, 4,1),height);
				break;
			case 7:
				m_arrRect[7].set(getN(width, 4,1),getN(height, 3,2),getN(width, 4,2),height);
				break;
			case 8:
				m_arrRect[8].set(getN(width, 4,2),getN(height, 3,2),getN(width, 4,3),height);
				break;
			case 9:
				m_arrRect[9].set(getN(width, 4,3),getN(height, 3,2),width,height);
				break;
			}
			break;
		// Eleven views: rows of 3, 4 and 4 cells. Indices 3 to 6 form the middle row and 7 to 10
		// the bottom row.
		case 11:
			switch(iNthView) {
			case 0:
				m_arrRect[0].set(0,0,getN(width, 3,1), getN(height, 3,1));
				break;
			case 1:
				m_arrRect[1].set(getN(width, 3,1),0,getN(width, 3,2), getN(height, 3,1));
				break;
			case 2:
				m_arrRect[2].set(getN(width, 3,2),0,width,getN(height, 3,1));
				break;
			case 3:
				m_arrRect[3].set(0,getN(height, 3,1),getN(width, 4,1),getN(height, 3,2));
				break;
			case 4:
				m_arrRect[4].set(getN(width, 4,1),getN(height, 3,1),getN(width, 4,2),getN(height, 3,2));
				break;
			case 5:
				m_arrRect[5].set(getN(width, 4,2),getN(height, 3,1),getN(width, 4,3),getN(height, 3,2));
				break;
			case 6:
				m_arrRect[6].set(getN(width, 4,3),getN(height, 3,1),width,getN(height, 3,2));
				break;
			case 7:
				m_arrRect[7].set(0,getN(height, 3,2),getN(width, 4,1),height);
				break;
			case 8:
				m_arrRect[8].set(getN(width, 4,1),getN(height, 3,2),getN(width, 4,2),height);
				break;
			case 9:
				m_arrRect[9].set(getN(width, 4,2),getN(height, 3,2),getN(width, 4,3),height);
				break;
			case 10:
				m_arrRect[10].set(getN(width, 4,3),getN(height, 3,2),width,height);
				break;
			}
			break;
		// Twelve views: three third-height rows of four cells each.
		case 12:
			switch(iNthView) {
			case 0:
				m_arrRect[0].set(0,0,getN(width, 4,1), getN(height, 3,1));
				break;
			case 1:
				m_arrRect[1].set(getN(width, 4,1),0,getN(width, 4,2), getN(height, 3,1));
				break;
			case 2:
				m_arrRect[2].set(getN(width, 4,2),0,getN(width, 4,3),getN(height, 3,1));
				break;
			case 3:
				m_arrRect[3].set(getN(width, 4,3),0,width,getN(height, 3,1));
				break;
			case 4:
				m_arrRect[4].set(0,getN(height, 3,1),getN(width, 4,1),getN(height, 3,2));
				break;
			case 5:
				m_arrRect[5].set(getN(width, 4,1),getN(height, 3,1),getN(width, 4,2),getN(height, 3,2));
				break;
			case 6:
				m_arrRect[6].set(getN(width, 4,2),getN(height, 3,1),getN(width, 4,3),getN(height, 3,2));
				break;
			case 7:
				m_arrRect[7].set(getN(width, 4,3),getN(height, 3,1),width,getN(height, 3,2));
				break;
			case 8:
				m_arrRect[8].set(0,getN(height, 3,2),getN(width, 4,1),height);
				break;
			case 9:
				m_arrRect[9].set(getN(width, 4,1),getN(height, 3,2),getN(width, 4,2),height);
				break;
			case 10:
				m_arrRect[10].set(getN(width, 4,2),getN(height, 3,2),getN(width, 4,3),height);
				break;
			case 11:
				m_arrRect[11].set(getN(width, 4,3),getN(height, 3,2),width,height);
				break;
			}
			break;
		// Thirteen views: four quarter-height rows with three columns in each of the first three
		// rows and four in the last. Indices 9 to 12 form the bottom row.
		case 13:
			switch(iNthView) {
			case 0:
				m_arrRect[0].set(0,0,getN(width, 3,1), getN(height, 4,1));
				break;
			case 1:
				m_arrRect[1].set(getN(width, 3,1),0,getN(width, 3,2), getN(height, 4,1));
				break;
			case 2:
				m_arrRect[2].set(getN(width, 3,2),0,width,getN(height, 4,1));
				break;
			case 3:
				m_arrRect[3].set(0,getN(height, 4,1),getN(width, 3,1),getN(height, 4,2));
				break;
			case 4:
				m_arrRect[4].set(getN(width, 3,1),getN(height, 4,1),getN(width, 3,2),getN(height, 4,2));
				break;
			case 5:
				m_arrRect[5].set(getN(width, 3,2),getN(height, 4,1),width,getN(height, 4,2));
				break;
			case 6:
				m_arrRect[6].set(0,getN(height, 4,2),getN(width, 3,1),getN(height, 4,3));
				break;
			case 7:
				m_arrRect[7].set(getN(width, 3,1),getN(height, 4,2),getN(width, 3,2),getN(height, 4,3));
				break;
			case 8:
				m_arrRect[8].set(getN(width, 3,2),getN(height, 4,2),width,getN(height, 4,3));
				break;
			case 9:
				m_arrRect[9].set(0,getN(height, 4,3),getN(width, 4,1),height);
				break;
			case 10:
				m_arrRect[10].set(getN(width, 4,1),getN(height, 4,3),getN(width, 4,2),height);
				break;
			case 11:
				m_arrRect[11].set(getN(width, 4,2),getN(height, 4,3),getN(width, 4,3),height);
				break;
			case 12:
				m_arrRect[12].set(getN(width, 4,3),getN(height, 4,3),width,height);
				break;
			}
			break;
		// Fourteen views: quarter-height rows of 3, 3, 4 and 4 cells. Index 6 starts the first
		// four-column row.
		case 14:
			switch(iNthView) {
			case 0:
				m_arrRect[0].set(0,0,getN(width, 3,1), getN(height, 4,1));
				break;
			case 1:
				m_arrRect[1].set(getN(width, 3,1),0,getN(width, 3,2), getN(height, 4,1));
				break;
			case 2:
				m_arrRect[2].set(getN(width, 3,2),0,width,getN(height, 4,1));
				break;
			case 3:
				m_arrRect[3].set(0,getN(height, 4,1),getN(width, 3,1),getN(height, 4,2));
				break;
			case 4:
				m_arrRect[4].set(getN(width, 3,1),getN(height, 4,1),getN(width, 3,2),getN(height, 4,2));
				break;
			case 5:
				m_arrRect[5].set(getN(width, 3,2),getN(height, 4,1),width,getN(height, 4,2));
				break;
			case 6:
				m_arrRect[6].set(0,getN(height, 4,2),getN(width, 4,1),getN(height, 4,3));
				break;
			case 7:
				m_arrRect[7].set(getN(width, 4,1),getN(height, 4,2),getN(width, 4,2),getN(height, 4,3));
				break;
			case 8:
				m_arrRect[8].set(getN(width, 4,2),getN(height, 4,2),getN(width, 4,3),getN(height, 4,3));
				break;
			case 9:
				m_arrRect[9].set(getN(width, 4,3),getN(height, 4,2),width,getN(height, 4,3));
				break;
			case 10:
				m_arrRect[10].set(0,getN(height, 4,3),getN(width, 4,1),height);
				break;
			case 11:
				m_arrRect[11].set(getN(width, 4,1),getN(height, 4,3),getN(width, 4,2),height);
				break;
			case 12:
				m_arrRect[12].set(getN(width, 4,2),getN(height, 4,3),getN(width, 4,3),height);
				break;
			case 13:
				m_arrRect[13].set(getN(width, 4,3),getN(height, 4,3),width,height);
				break;
			}
			break;
		// Fifteen views: quarter-height rows of 3, 4, 4 and 4 cells. Index 3 starts the first
		// four-column row.
		case 15:
			switch(iNthView) {
			case 0:
				m_arrRect[0].set(0,0,getN(width, 3,1), getN(height, 4,1));
				break;
			case 1:
				m_arrRect[1].set(getN(width, 3,1),0,getN(width, 3,2), getN(height, 4,1));
				break;
			case 2:
				m_arrRect[2].set(getN(width, 3,2),0,width,getN(height, 4,1));
				break;
			case 3:
				m_arrRect[3].set(0,getN(height, 4,1),getN(width, 4,1),getN(height, 4,2));
				break;
			case 4:
				m_arrRect[4].set(getN(width, 4,1),getN(height, 4,1),getN(width, 4,2),getN(height, 4,2));
				break;
			case 5:
				m_arrRect[5].set(getN(width, 4,2),getN(height, 4,1),getN(width, 4,3),getN(height, 4,2));
				break;
			case 6:
				m_arrRect[6].set(getN(width, 4,3),getN(height, 4,1),width,getN(height, 4,2));
				break;
			case 7:
				m_arrRect[7].set(0,getN(height, 4,2),getN(width, 4,1),getN(height, 4,3));
				break;
			case 8:
				m_arrRect[8].set(getN(width, 4,1),getN(height, 4,2),getN(width, 4,2),getN(height, 4,3));
				break;
			case 9:
				m_arrRect[9].set(getN(width, 4,2),getN(height, 4,2),getN(width, 4,3),getN(height, 4,3));
				break;
			case 10:
				m_arrRect[10].set(getN(width, 4,3),getN(height, 4,2),width,getN(height, 4,3));
				break;
			case 11:
				m_arrRect[11].set(0,getN(height, 4,3),getN(width, 4,1),height);
				break;
			case 12:
				m_arrRect[12].set(getN(width, 4,1),getN(height, 4,3),getN(width, 4,2),height);
				break;
			case 13:
				m_arrRect[13].set(getN(width, 4,2),getN(height, 4,3),getN(width, 4,3),height);
				break;
			case 14:
				m_arrRect[14].set(getN(width, 4,3),getN(height, 4,3),width,height);
				break;
			}
			break;
		// Sixteen views fill a 4 by 4 grid and use every slot in the array. Index 15 is the
		// bottom-right cell, ending at (width, height).
		case 16:
			switch(iNthView) {
			case 0:
				m_arrRect[0].set(0,0,getN(width, 4,1), getN(height, 4,1));
				break;
			case 1:
				m_arrRect[1].set(getN(width, 4,1),0,getN(width, 4,2), getN(height, 4,1));
				break;
			case 2:
				m_arrRect[2].set(getN(width, 4,2),0,getN(width, 4,3),getN(height, 4,1));
				break;
			case 3:
				m_arrRect[3].set(getN(width, 4,3),0,width,getN(height, 4,1));
				break;
			case 4:
				m_arrRect[4].set(0,getN(height, 4,1),getN(width, 4,1),getN(height, 4,2));
				break;
			case 5:
				m_arrRect[5].set(getN(width, 4,1),getN(height, 4,1),getN(width, 4,2),getN(height, 4,2));
				break;
			case 6:
				m_arrRect[6].set(getN(width, 4,2),getN(height, 4,1),getN(width, 4,3),getN(height, 4,2));
				break;
			case 7:
				m_arrRect[7].set(getN(width, 4,3),getN(height, 4,1),width,getN(height, 4,2));
				break;
			case 8:
				m_arrRect[8].set(0,getN(height, 4,2),getN(width, 4,1),getN(height, 4,3));
				break;
			case 9:
				m_arrRect[9].set(getN(width, 4,1),getN(height, 4,2),getN(width, 4,2),getN(height, 4,3));
				break;
			case 10:
				m_arrRect[10].set(getN(width, 4,2),getN(height, 4,2),getN(width, 4,3),getN(height, 4,3));
				break;
			case 11:
				m_arrRect[11].set(getN(width, 4,3),getN(height, 4,2),width,getN(height, 4,3));
				break;
			case 12:
				m_arrRect[12].set(0,getN(height, 4,3),getN(width, 4,1),height);
				break;
			case 13:
				m_arrRect[13].set(getN(width, 4,1),getN(height, 4,3),getN(width, 4,2),height);
				break;
			case 14:
				m_arrRect[14].set(getN(width, 4,2),getN(height, 4,3),getN(width, 4,3),height);
				break;
			case 15:
				m_arrRect[15].set(getN(width, 4,3),getN(height, 4,3),width,height);
				break;
			}
			break;
		}

		// Returns slot iNthView, which is the object just written when the inner switch matched.
		// When layoutN or iNthView matches no case, the slot keeps the bounds from an earlier
		// call, or the zero Rect set by the constructor.
		return m_arrRect[iNthView];
	}

}
