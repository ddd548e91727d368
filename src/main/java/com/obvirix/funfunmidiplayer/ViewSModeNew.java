/*
 * Draws a MIDI player's special visual mode with OpenGL ES. On each frame, draw() reads a style
 * from Option, and the chosen routine walks the player's active note list. It turns each note's
 * start and end time, taken relative to nViewTime, into screen points for per-channel glow
 * textures, interpolating over Option's impact range. Textures and coordinate tables are cached in
 * fields and rebuilt by the checkAndLoad methods only when the screen width changes. Every routine
 * calls its loaders before it reads any of those fields.
 */
package com.obvirix.funfunmidiplayer;


import com.obvirix.cocos2d.Texture2D;
import com.obvirix.funfunmidioption.Option;

import java.util.Iterator;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class ViewSModeNew
{
 /**
  * Per column (0 to 11 for pitch class, 12 for drums), the x that style 0 uses at the far end of
  * the view, where the offset equals the impact range; scaled from a 1024-wide layout in
  * checkAndLoadImage.
  */
 private int[] m_anStartX = new int[13];
 /**
  * Per column, the x at offset 0, the near end; notes that have already started light this spot on
  * the bottom edge.
  */
 private int[] m_anFrontX = new int[13];
 /**
  * Style 2 targets: 0 to 11 are even-channel pitch classes on the bottom row, 13 to 24 are
  * odd-channel ones on the top row, and 12 and 25 are the left and right drum goals at mid-height.
  */
 private int[] m_anType3FrontX = new int[26];
 private int[] m_anType3FrontY = new int[26];

 private Texture2D m_ImgBaseLine = null;
 /**
  * Each glow array holds one texture per MIDI channel and is indexed by nb.nChannel, so channels
  * must fall in 0 to 15; any other index throws inside the draw loops, and the catch there drops
  * the rest of that frame's notes.
  */
 private Texture2D[] m_ImgGlowTiny = new Texture2D[16];
 private Texture2D[] m_ImgGlowSmall = new Texture2D[16];
 private Texture2D[] m_ImgGlowMedium = new Texture2D[16];
 private Texture2D[] m_ImgGlowLarge = new Texture2D[16];
 private Texture2D[] m_ImgGlowUltra = new Texture2D[16];
 private Texture2D[] m_ImgGlowF = new Texture2D[16];
 private Texture2D[] m_ImgGlowStart = new Texture2D[16];
 private Texture2D[] m_ImgGlowLine = new Texture2D[16];
 private Texture2D m_ImgGlowUp = null;
 private Texture2D m_ImgGlowDown = null;
 private Texture2D m_ImgGlowLineBase = null;
 private Texture2D m_ImgGlowGoalLeft10 = null;
 private Texture2D m_ImgGlowGoalRight10 = null;

 /**
  * Top and bottom of the style 0 lane in pixels, scaled from a 549-high layout; their difference
  * is the vertical travel, nVerticalWay.
  */
 private int m_nStartY = 0;
 private int m_nFrontY = 0;
 /**
  * Half the side of each square glow texture, subtracted from a point so that drawAtPoint centres
  * the image on it; m_nCenterF is instead half the width of the wide F and start images.
  */
 private int m_nCenterTiny = 0;
 private int m_nCenterS = 0;
 private int m_nCenterM = 0;
 private int m_nCenterL = 0;
 private int m_nCenterUltra = 0;
 private int m_nCenterF = 0;

 private int m_nStartImageY = 0;
 /**
  * y at which the F images sit along the bottom edge, one F-image height (nImageSizeF / 4) above
  * nHeight.
  */
 private int m_nFrontImageY = 0;

 /**
  * Source of the active notes; when it is null, textures still load but no notes are drawn.
  */
 InkiMidiPlayer m_InkiMidiPlayer;

 public ViewSModeNew(InkiMidiPlayer inkiMidiPlayer)
 {
  // The coordinate tables stay zero until checkAndLoadImage first runs inside a draw call.
  m_InkiMidiPlayer = inkiMidiPlayer;

  for (int i = 0; i < 13; i++)
  {
   m_anStartX[i] = 0;
   m_anFrontX[i] = 0;
  }

  for (int i = 0; i < 26; i++)
  {
   m_anType3FrontX[i] = 0;
   m_anType3FrontY[i] = 0;
  }
 }

 /**
  * Styles 0, 2, 3 and 4 draw additively and restore the alpha blend afterwards. Style 1 sets its
  * own blend modes, and the alpha blend is restored after it too. Any other value draws nothing.
  */
 public void draw(GL10 gl, int nWidth, int nHeight, int nViewTime)
 {
  // The style is read on every frame, so a change takes effect on the next draw; textures loaded
  // for an earlier style stay cached.
  int nStyle = Option.getInstance().getSpecialStyle();
  if (nStyle == 0)
  {
   gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
   drawType1(gl, nWidth, nHeight, nViewTime);
   gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); // 원상복귀
  }
  else if (nStyle == 1)
  {
   drawType2(gl, nWidth, nHeight, nViewTime);
   gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); // 원상복귀
  }
  else if (nStyle == 2)
  {
   gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
   drawType3(gl, nWidth, nHeight, nViewTime);
   gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); // 원상복귀
  }
  else if (nStyle == 3)
  {
   gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
   drawType4(gl, nWidth, nHeight, nViewTime);
   gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); // 원상복귀
  }
  else if (nStyle == 4)
  {
   gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
   drawType5(gl, nWidth, nHeight, nViewTime);
   gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); // 원상복귀
  }
 }

 private void drawType1(GL10 gl, int nWidth, int nHeight, int nViewTime)
 {
  // Loads or rescales the glows and fills m_anStartX, m_anFrontX and the lane bounds before they
  // are read below.
  checkAndLoadImage(gl, nWidth, nHeight);

  if (m_InkiMidiPlayer != null) // NULL 체크
  {
   m_ImgBaseLine.drawAtPoint(gl, 0, 0); // 항상 전체 크기로 출력

   int nImpactRange = Option.getInstance().getImpactRange();
   // Walks the player's live list; if the list changes during the walk the iterator can throw, and
   // the catch below drops the remaining notes for this frame.
   Iterator<NoteProcessor.NoteBlock> it = m_InkiMidiPlayer.getActiveNoteList().iterator();

   // 순회 중 생기는 예외는 무시한다.
   try
   {
    while (it.hasNext())
    {
    NoteProcessor.NoteBlock nb = it.next();
    boolean bLeftCut = false; // 잘라 놓은 건지
    boolean bRightCut = false;

    // Offsets are in note-time units: 0 means the note starts now, and nImpactRange is the
    // farthest time ahead that the view shows.
    int nSmallViewStartTime = nb.nStartTime - nViewTime;
    int nSmallViewEndTime = nb.nEndTime - nViewTime;

    int nSizeType = 2; // 0 = large 1= medium 2 = small
    // Duration picks the glow size, and the tests are strict: a length of 60 gives large, 30 gives
    // medium, and 20 or less gives small.
    if ((nb.nEndTime - nb.nStartTime) > 50) // 길이에 따라 크기 결정.
    {
     nSizeType = 0;
    }
    else if ((nb.nEndTime - nb.nStartTime) > 20)
    {
     nSizeType = 1;
    }

    // A note that is already sounding is clamped to offset 0 and flagged, so it lights the front
    // instead of drawing a moving glow.
    if (nSmallViewStartTime < 0) // 좌측. 잘라야한다.
    {
     nSmallViewStartTime = 0;
     bLeftCut = true;
    }

    // An end beyond the view is clamped to the far end and flagged; only clamped ends get an end
    // glow below.
    if (nSmallViewEndTime > nImpactRange) // 우측. 잘라야한다.
    {
     nSmallViewEndTime = nImpactRange;
     bRightCut = true;
    }

    byte nChannel = nb.nChannel; // 채널을 이미지별로 넣어줘야 한다.

    int nVerticalWay = m_nFrontY - m_nStartY;
    int nCoordinate = 12; // 드럼은 마지막 줄
    if (nChannel != 9) // 드럼 채널이 아닐 때만 음이름 순서로
    {
     // Pitch class of the note: note 62 gives column 2.
     nCoordinate = nb.nNote % 12;
    }

    // Linear mix between the far x at offset nImpactRange and the near x at offset 0. Example at
    // width 1024, range 100, column 0, offset 20: (325*20 + 47*80)/100 = 102. A range of 0 makes
    // this divide throw, and the catch then skips drawing.
    int nEndX = (m_anStartX[nCoordinate] * nSmallViewEndTime + m_anFrontX[nCoordinate] * (nImpactRange - nSmallViewEndTime)) / nImpactRange;
    int nStartX = (m_anStartX[nCoordinate] * nSmallViewStartTime + m_anFrontX[nCoordinate] * (nImpactRange - nSmallViewStartTime)) / nImpactRange;

    // y runs from nVerticalWay at offset 0 down to 0 at the impact range, with no m_nStartY shift.
    // At height 549, nVerticalWay = 531 - 8 = 523, so offset 20 gives a start y of 523 - 104 - 1 =
    // 418.
    int nEndY = (nVerticalWay - (nSmallViewEndTime * nVerticalWay / nImpactRange));
    int nStartY = (nVerticalWay - (nSmallViewStartTime * nVerticalWay / nImpactRange)) - 1;

    if (bRightCut == true) // 짤려서 왔다 원이나 그려주냥
    {
     if (nSizeType == 0) // 음악 길이가 기니깐 좀 더 크게 해야지 ㅋㅋ
     {
      m_ImgGlowLarge[nChannel].drawAtPoint(gl, nEndX - m_nCenterL, nEndY - m_nCenterL);
     }
     else if (nSizeType == 1)
     {
      m_ImgGlowMedium[nChannel].drawAtPoint(gl, nEndX - m_nCenterM, nEndY - m_nCenterM);
     }
     else
     {
      m_ImgGlowSmall[nChannel].drawAtPoint(gl, nEndX - m_nCenterS, nEndY - m_nCenterS);
     }
    }

    if (bLeftCut == true)
    {
     // The x is the column's near end, so all sounding notes of one column stack on the same spot.
     m_ImgGlowF[nChannel].drawAtPoint(gl, m_anFrontX[nCoordinate] - m_nCenterF, m_nFrontImageY); // 짜르고 있는 애들은 걍 맨 아래에 뿌려주냥
    }
    else // 잘라놓은 게 아닌 애들이지
    {
     if (nSizeType == 0) // 음악 길이가 기니깐 좀 더 크게 해야지 ㅋㅋ
     {
      m_ImgGlowLarge[nChannel].drawAtPoint(gl, nStartX - m_nCenterL, nStartY - m_nCenterL);
     }
     else if (nSizeType == 1)
     {
      m_ImgGlowMedium[nChannel].drawAtPoint(gl, nStartX - m_nCenterM, nStartY - m_nCenterM);
     }
     else
     {
      m_ImgGlowSmall[nChannel].drawAtPoint(gl, nStartX - m_nCenterS, nStartY - m_nCenterS);
     }
    }
    }
   }
   catch (Exception e)
   {
   }
  }
 }

 private void drawType2(GL10 gl, int nWidth, int nHeight, int nViewTime)
 {
  // Needs both the glow set and the column line set, because the column spacing and line widths
  // below are read from textures loaded here.
  checkAndLoadImage(gl, nWidth, nHeight);
  checkAndLoadLine(gl, nWidth, nHeight);

  if (m_InkiMidiPlayer != null) // NULL 체크
  {
   gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F); // 요것이 중요하다. 색상을 리셋 ㅋㅋ
   // Column pitch equals the cap width, requested as nWidth/13. At 1024 that is 78, so 13 columns
   // take 1014 px and nLeftStart puts 5 px on the left.
   int nInterval = (int)m_ImgGlowUp.getWidth();
   int nIntervalDown = (int)m_ImgGlowDown.getHeight();
   int nBaseStart = (nInterval / 2) - (int)m_ImgGlowLineBase.getWidth() / 2;
   int nLineStart = (nInterval / 2) - (int)m_ImgGlowLine[0].getWidth() / 2;
   int nLeftStart = (nWidth - (nInterval * 13)) / 2;
   int nWidthLine = (int)m_ImgGlowLine[0].getWidth();

   // Additive blending makes lines add up where they overlap.
   gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE); // 블렌드 함수 바꿈
   for (int i = 0; i < 13; i++)
   {
    m_ImgGlowLineBase.drawAtPoint(gl, nLeftStart + nBaseStart + i * nInterval, 0);
   }

   int nImpactRange = Option.getInstance().getImpactRange();

   LinkedList<NoteProcessor.NoteBlock> listActiveNote = m_InkiMidiPlayer.getActiveNoteList();

   // 순회 중 생기는 예외는 무시한다.
   try
   {
    // 2차로 요놈들을 정리한다.
    for (NoteProcessor.NoteBlock nb : listActiveNote) // Enhanced For-Loop
    {
    int nSmallViewStartTime = nb.nStartTime - nViewTime;
    int nSmallViewEndTime = nb.nEndTime - nViewTime;

    byte nChannel = nb.nChannel; // 채널을 이미지별로 넣어줘야 한다.

    int nCoordinate = 12; // 드럼은 마지막 줄
    if (nChannel != 9) // 드럼 채널이 아닐 때만 음이름 순서로
    {
     nCoordinate = nb.nNote % 12;
    }

    // Lines span the height between the caps: at height 549 with 15 px caps, nFinalY = 519.
    int nFinalY = nHeight - (int)m_ImgGlowUp.getHeight() - (int)m_ImgGlowDown.getHeight();
    int nEndY = (nFinalY - (nSmallViewEndTime * nFinalY / nImpactRange));
    int nStartY = (nFinalY - (nSmallViewStartTime * nFinalY / nImpactRange)) - 1;

    int nBaseX = nCoordinate * nInterval + nLeftStart + nLineStart;

    // Stretches the channel's line texture between the two y values.
    m_ImgGlowLine[nChannel].drawWithSize(gl, nBaseX, nEndY, nWidthLine, nStartY - nEndY);
    } // 정리 종료 (for)

    // Caps are drawn with alpha blending over the lines, then the circles switch back to additive.
    // This method returns with additive blending set, and draw() then restores the alpha blend.
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); // 원상복귀

    // 요놈들을 복사한다. 이미지의 경우 화면 크기를 기본으로 결정하고 UP, DOWN은 그 비율로 결정해서 표현한다.
    for (int i = 0; i < 13; i++)
    {
     // The caps are drawn after the lines, so they cover the line ends at the top and bottom.
     m_ImgGlowUp.drawAtPoint(gl, nLeftStart + i * nInterval, 0);
     m_ImgGlowDown.drawAtPoint(gl, nLeftStart + i * nInterval, nHeight - nIntervalDown);
    }

    // 이제 요 위에 시작, 끝 포인트 원을 그린다.
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE); // 블렌드 함수 바꿈

    // 3차로 요놈들을 정리한다.
    for (NoteProcessor.NoteBlock nb : listActiveNote) // Enhanced For-Loop
    {
     // This pass repeats the offset maths with clamping, so the circles stay within the view even
     // where lines run past it.
     int nSmallViewStartTime = nb.nStartTime - nViewTime;
     int nSmallViewEndTime = nb.nEndTime - nViewTime;

     boolean bLeftCut = false;

     if (nSmallViewStartTime < 0) // 좌측. 잘라야한다.
     {
      nSmallViewStartTime = 0;
      bLeftCut = true;
     }

     boolean bRightCut = false;

     if (nSmallViewEndTime > nImpactRange) // 우측. 잘라야한다.
     {
      nSmallViewEndTime = nImpactRange;
      bRightCut = true;
     }

     byte nChannel = nb.nChannel; // 채널을 이미지별로 넣어줘야 한다.

     // Circles use the style 0 lane height, m_nFrontY - m_nStartY, rather than nFinalY; at height
     // 549 that is 523 against the lines' 519.
     int nVerticalWay = m_nFrontY - m_nStartY;
     int nCoordinate = 12; // 드럼은 마지막 줄
     if (nChannel != 9) // 드럼 채널이 아닐 때만 음이름 순서로
     {
      nCoordinate = nb.nNote % 12;
     }

     int nEndY = (nVerticalWay - (nSmallViewEndTime * nVerticalWay / nImpactRange));
     int nStartY = (nVerticalWay - (nSmallViewStartTime * nVerticalWay / nImpactRange));

     // 동그라미
     int nSrcX = nCoordinate * nInterval + nLeftStart + (nInterval / 2); // 중심점
     // nSrcX is the column centre. A clamped end places the start image on the top edge.
     if (bRightCut == true)
     {
      m_ImgGlowStart[nChannel].drawAtPoint(gl, nSrcX - m_nCenterF, 0);
     }

     if (bLeftCut == true)
     {
      m_ImgGlowF[nChannel].drawAtPoint(gl, nSrcX - m_nCenterF, m_nFrontImageY); // 짜르고 있는 애들은 걍 맨 아래에 뿌려주냥
     }
     else
     {
     // A note that has not started gets a large circle at its start point.
     m_ImgGlowLarge[nChannel].drawAtPoint(gl, nSrcX - m_nCenterL, nStartY - m_nCenterL);
     }
     // When both offsets land on the same y, for example when both are clamped, there is one point
     // only, so the small end circle is skipped.
     if (nEndY != nStartY)
     {
      m_ImgGlowSmall[nChannel].drawAtPoint(gl, nSrcX - m_nCenterS, nEndY - m_nCenterS);
     }
    } // 정리 종료 (for)
   }
   catch (Exception e)
   {
   }
  }
 }

 private void drawType3(GL10 gl, int nWidth, int nHeight, int nViewTime)
 {
  checkAndLoadImage(gl, nWidth, nHeight);
  checkAndLoadTinyImage(gl, nWidth, nHeight);
  // Loads the base sets and also fills the m_anType3Front tables that this style reads.
  checkAndLoadUltraImage(gl, nWidth, nHeight);

  if (m_InkiMidiPlayer != null) // NULL 체크
  {
   int nImpactRange = Option.getInstance().getImpactRange();

   Iterator<NoteProcessor.NoteBlock> it = m_InkiMidiPlayer.getActiveNoteList().iterator();

   // 순회 중 생기는 예외는 무시한다.
   try
   {
    while (it.hasNext())
    {
    NoteProcessor.NoteBlock nb = it.next();
    boolean bLeftCut = false; // 잘라 놓은 건지
    boolean bRightCut = false;

    int nSmallViewStartTime = nb.nStartTime - nViewTime;
    int nSmallViewEndTime = nb.nEndTime - nViewTime;

    int nSizeType = 2; // 0 = large 1= medium 2 = small
    if ((nb.nEndTime - nb.nStartTime) > 50) // 길이에 따라 크기 결정.
    {
     nSizeType = 0;
    }
    else if ((nb.nEndTime - nb.nStartTime) > 20)
    {
     nSizeType = 1;
    }

    if (nSmallViewStartTime < 0) // 좌측. 잘라야한다.
    {
     nSmallViewStartTime = 0;
     bLeftCut = true;
    }

    if (nSmallViewEndTime > nImpactRange) // 우측. 잘라야한다.
    {
     nSmallViewEndTime = nImpactRange;
     bRightCut = true;
    }

    byte nChannel = nb.nChannel; // 채널을 이미지별로 넣어줘야 한다.

    // Example: channel 3, note 62 gives 2 + 13 = 15, the top row under column 2. Drum notes go to
    // the left goal (12) when even and to the right goal (25) when odd.
    int nCoordinate = 12;

    if (nChannel == 9)
    {
     // Drum
     if ((nb.nNote % 2) == 1)
     {
      nCoordinate = 25;
     }
    }
    else
    {
     nCoordinate = nb.nNote % 12;

     if ((nChannel % 2) == 1) // 채널이 홀수일 경우 반대편으로
     {
      nCoordinate += 13;
     }
    }

    // A note moves from the screen centre at offset nImpactRange to its target at offset 0. At
    // 1024x549 with range 100, target 15 (x 216, y 8) and offset 50: x = (512*50 + 216*50)/100 =
    // 364 and y = (274*50 + 8*50)/100 = 141.
    int nVWidth = nWidth / 2;
    int nVHeight = nHeight / 2;

    int nEndX = (nVWidth * nSmallViewEndTime + m_anType3FrontX[nCoordinate] * (nImpactRange - nSmallViewEndTime)) / nImpactRange;
    int nStartX = (nVWidth * nSmallViewStartTime + m_anType3FrontX[nCoordinate] * (nImpactRange - nSmallViewStartTime)) / nImpactRange;

    int nEndY = (nVHeight * nSmallViewEndTime + m_anType3FrontY[nCoordinate] * (nImpactRange - nSmallViewEndTime)) / nImpactRange;
    int nStartY = (nVHeight * nSmallViewStartTime + m_anType3FrontY[nCoordinate] * (nImpactRange - nSmallViewStartTime)) / nImpactRange;

    if (bRightCut == true) // 짤려서 왔다 원이나 그려주냥
    {
     // With a clamped end, the end point is the centre, where the ultra glow is drawn.
     m_ImgGlowUltra[nChannel].drawAtPoint(gl, nEndX - m_nCenterUltra, nEndY - m_nCenterUltra);
    }

    if (bLeftCut == true)
    {
     // A note already sounding lights its destination: bottom-row glows at the bottom edge, drum
     // goals at the side edges centred vertically, and the top row with the start image at
     // m_nStartImageY.
     if (nCoordinate < 12) // 잘려서 오는 놈들은
     {
      m_ImgGlowF[nChannel].drawAtPoint(gl, m_anType3FrontX[nCoordinate] - m_nCenterF, m_nFrontImageY); // 짜르고 있는 애들은 걍 맨 아래에 뿌려주냥
     }
     else if (nCoordinate == 12)
     {
      m_ImgGlowGoalLeft10.drawAtPoint(gl, 0, (nHeight - (int)m_ImgGlowGoalLeft10.getHeight()) / 2);
     }
     else if (nCoordinate == 25)
     {
      m_ImgGlowGoalRight10.drawAtPoint(gl, nWidth - (int)m_ImgGlowGoalRight10.getWidth(), (nHeight - (int)m_ImgGlowGoalRight10.getHeight()) / 2);
     }
     else if (nCoordinate > 12) // 홀수 채널
     {
      m_ImgGlowStart[nChannel].drawAtPoint(gl, m_anType3FrontX[nCoordinate] - m_nCenterF, m_nStartImageY);
     }
    }
    else // 잘라놓은 게 아닌 애들이지
    {
     if (nSizeType == 0) // 음악 길이가 기니깐 좀 더 크게 해야지 ㅋㅋ
     {
      m_ImgGlowLarge[nChannel].drawAtPoint(gl, nStartX - m_nCenterL, nStartY - m_nCenterL);
     }
     else if (nSizeType == 1)
     {
      m_ImgGlowMedium[nChannel].drawAtPoint(gl, nStartX - m_nCenterM, nStartY - m_nCenterM);
     }
     else
     {
      m_ImgGlowSmall[nChannel].drawAtPoint(gl, nStartX - m_nCenterS, nStartY - m_nCenterS);
     }
    }
    }
   }
   catch (Exception e)
   {
   }
  }
 }

 private void drawType4(GL10 gl, int nWidth, int nHeight, int nViewTime)
 {
  checkAndLoadImage(gl, nWidth, nHeight);
  checkAndLoadTinyImage(gl, nWidth, nHeight);
  checkAndLoadUltraImage(gl, nWidth, nHeight);

  if (m_InkiMidiPlayer != null) // NULL 체크
  {
   int nImpactRange = Option.getInstance().getImpactRange();

   Iterator<NoteProcessor.NoteBlock> it = m_InkiMidiPlayer.getActiveNoteList().iterator();

   try
   {
    while (it.hasNext())
    {
    NoteProcessor.NoteBlock nb = it.next();

    int nSmallViewStartTime = nb.nStartTime - nViewTime;
    int nSmallViewEndTime = nb.nEndTime - nViewTime;

    byte nChannel = nb.nChannel; // 채널을 이미지별로 넣어줘야 한다.

    int nVWidth = nWidth / 2;
    int nVHeight = nHeight / 2;

    // The step along a note is half the large glow's width; at width 1024 that is 73/2 = 36 time
    // units per dot.
    int nModulate = (int)m_ImgGlowLarge[0].getWidth() / 2;

    // Draws one dot per step from the start offset to the end offset. The radius
    // nVWidth*i/nImpactRange grows with the offset, so notes emerge from the centre.
    for (int i = nSmallViewStartTime; i < nSmallViewEndTime; i += nModulate)
    {
     int nSizeX = (nVWidth * i) / nImpactRange; // NOTICE : 여기는 방사형으로 나오기 때문에 i 는 시간 축
     // The angle depends only on channel and note; fThta % 360 goes straight into Math.cos and
     // Math.sin, which take radians.
     float fThta = nChannel * 44 + nb.nNote / 10.0F;

     // For a note already sounding, i is advanced to its last step below 0, so the next step
     // crosses into positive time. Example: start -100 with step 36 moves to -64, then -28, and
     // the following iteration uses i = 8.
     if (i < 0)
     {
      // 0을 넘기 직전의 마지막 음수 위치까지 건너뛴다.
      nSizeX = 0;
      while (i + nModulate < 0)
      {
       i += nModulate;
      }
     }

     double dwXSize = nSizeX;
     int nX = nVWidth + (int)(dwXSize * Math.cos((fThta % 360)));
     int nY = nVHeight + (int)(dwXSize * Math.sin((fThta % 360)));
     // A sounding note lights the centre with the ultra glow. Because i was advanced, the
     // start-glow test below fails and a tiny dot is added as well.
     if (nSizeX == 0) // 중심 부위 짱 밝게
     {
      m_ImgGlowUltra[nChannel].drawAtPoint(gl, nX - m_nCenterUltra, nY - m_nCenterUltra);
     }

     // Only the first step of a note that has not started gets a larger glow, sized by radius
     // against thirds of nVHeight. With nVHeight 274, a radius above 182 gives large and above 91
     // gives medium.
     if(i == nSmallViewStartTime) // 시작 부위는 뚜렷하게 입체감을 위해.
     {
      if(nSizeX > ((nVHeight*2)/3))
      {
       m_ImgGlowLarge[nChannel].drawAtPoint(gl, nX - m_nCenterL, nY - m_nCenterL);
      }
      else if (nSizeX > (nVHeight/3))
      {
       m_ImgGlowMedium[nChannel].drawAtPoint(gl, nX - m_nCenterM, nY - m_nCenterM);
      }
      else
      {
       m_ImgGlowSmall[nChannel].drawAtPoint(gl, nX - m_nCenterS, nY - m_nCenterS);
      }
     }
     else
     {
      m_ImgGlowTiny[nChannel].drawAtPoint(gl, nX - m_nCenterTiny, nY - m_nCenterTiny);
     }
    }
    }
   }
   catch (Exception e)
   {
   }
  }
 }

 private void drawType5(GL10 gl, int nWidth, int nHeight, int nViewTime)
 {
  checkAndLoadImage(gl, nWidth, nHeight);
  checkAndLoadTinyImage(gl, nWidth, nHeight);
  checkAndLoadUltraImage(gl, nWidth, nHeight);

  if (m_InkiMidiPlayer != null) // NULL 체크
  {
   int nImpactRange = Option.getInstance().getImpactRange();

   Iterator<NoteProcessor.NoteBlock> it = m_InkiMidiPlayer.getActiveNoteList().iterator();

   // 순회 중 생기는 예외는 무시한다.
   try
   {
    int nSmallViewStartTime;
    int nSmallViewEndTime;
    while (it.hasNext())
    {
     NoteProcessor.NoteBlock nb = it.next();
     boolean bOutside = false; // 화면 밖(지나간 시간)을 거쳐 왔나?

     nSmallViewStartTime = nb.nStartTime - nViewTime;
     nSmallViewEndTime = nb.nEndTime - nViewTime;

     byte nChannel = nb.nChannel; // 채널을 이미지별로 넣어줘야 한다.

     int nVWidth = nWidth / 2;
     int nVHeight = nHeight / 2;

     int nModulate = (int)m_ImgGlowLarge[0].getWidth() / 2;

     for (int i = nSmallViewStartTime; i < nSmallViewEndTime; i += nModulate)
     {
      // Here the radius shrinks with the offset: at 0 it is the full half-screen ellipse, and at
      // nImpactRange it is the centre, so notes travel inward. Example: nVWidth 512, range 100, i
      // 25 gives 75*512/100 = 384.
      int nCWidth = ((nImpactRange - i) * nVWidth) / nImpactRange; // NOTICE : 여기는 방사형으로 나오기 때문에 i 는 시간 축
      int nCHeight = ((nImpactRange - i) * nVHeight) / nImpactRange; // NOTICE : 여기는 방사형으로 나오기 때문에 i 는 시간 축
      float fThta = nChannel * 44 + nb.nNote / 10.0F;

      // Steps before now are pinned to the outer edge, and the note is flagged for the bright edge
      // glow after the loop.
      if (i < 0)
      {
       bOutside = true;
       nCWidth = nVWidth;
       nCHeight = nVHeight;
      }

      // Steps past the impact range end this note's dots.
      if (i > nImpactRange) // 범위를 넘어선 부분은 그리지 않는다.
      {
       break;
      }

      double dwXSizeCos = nCWidth;
      double dwYSizeSin = nCHeight;
      double dwAngle = fThta % 360;
      int nX = nVWidth + (int)(dwXSizeCos * Math.cos(dwAngle));
      int nY = nVHeight + (int)(dwYSizeSin * Math.sin(dwAngle));

      if(i == nSmallViewStartTime) // 시작 부위는 뚜렷하게 입체감을 위해.
      {
       // The start glow is large if either radius exceeds two thirds of its half-screen size, and
       // medium if either exceeds one third.
       if((nCHeight > ((nVHeight*2)/3)) || (nCWidth > ((nVWidth*2)/3)))
       {
        m_ImgGlowLarge[nChannel].drawAtPoint(gl, nX - m_nCenterL, nY - m_nCenterL);
       }
       else if ((nCHeight > (nVHeight/3)) || (nCWidth > (nVWidth/3)))
       {
        m_ImgGlowMedium[nChannel].drawAtPoint(gl, nX - m_nCenterM, nY - m_nCenterM);
       }
       else
       {
        m_ImgGlowSmall[nChannel].drawAtPoint(gl, nX - m_nCenterS, nY - m_nCenterS);
       }
      }
      else
      {
       m_ImgGlowTiny[nChannel].drawAtPoint(gl, nX - m_nCenterTiny, nY - m_nCenterTiny);
      }
     }

     // After its dots, a note that had reached offset 0 gets an ultra glow on the ellipse edge at
     // its angle.
     if (bOutside == true) // 밖에서 튕겨나온 놈들은 가장자리에 밝게
     {
      float fThta = nChannel * 44 + nb.nNote / 10.0F;
      double dwXSize = nVWidth;
      double dwYSize = nVHeight;
      int nX = nVWidth + (int)(dwXSize * Math.cos((fThta % 360)));
      int nY = nVHeight + (int)(dwYSize * Math.sin((fThta % 360)));
      m_ImgGlowUltra[nChannel].drawAtPoint(gl, nX - m_nCenterUltra, nY - m_nCenterUltra);
     }
    }
   }
   catch (Exception e)
   {
   }
  }
 }

 /////////////////////////////////////////////////////////////////////////////////////////////////////////////

 private void checkAndLoadTinyImage(GL10 gl, int nWidth, int nHeight)
 {
  // Tiny glows are nWidth/35 (29 at width 1024). They are reloaded only when missing or when the
  // cached width differs.
  int nImageSize = nWidth / 35;
  if(m_ImgGlowTiny[0] == null) // Notice : 요놈 사이즈는 스크린 크기를 기준으로 한다.
  {
  }
  else if ((int)m_ImgGlowTiny[0].getWidth() != nImageSize) // 사이즈가 바뀌어야만 하는 경우. 리셋해 준다.
  {
  }
  else // 뭘 할 필요 없는 경우
  {
   return;
  }

  m_nCenterTiny = nImageSize / 2;

  // The old textures are freed through gl before being replaced; the array is filled as a whole,
  // so checking index 0 covers all 16.
  if(m_ImgGlowTiny[0] != null)
  {
   for (int i = 0; i < 16 ; i++)
   {
    m_ImgGlowTiny[i].free(gl);
   }
  }

  for(int i = 0; i < 16 ; i++)
  {
   // Resource numbers run from 1 to 16 for channels 0 to 15.
   String strImg = String.format("light/gl%d.png", i + 1);
   m_ImgGlowTiny[i] = new Texture2D(Utility.getInstance().loadImageFromResource(strImg, nImageSize, nImageSize));
  }
 }

 private void checkAndLoadUltraImage(GL10 gl, int nWidth, int nHeight)
 {
  // Ultra glows are nWidth/10 and come from a separate resource set, with the same reload rule as
  // the tiny set.
  int nImageSize = nWidth / 10;
  if(m_ImgGlowUltra[0] == null) // Notice : 요놈 사이즈는 스크린 크기를 기준으로 한다.
  {
  }
  else if ((int)m_ImgGlowUltra[0].getWidth() != nImageSize) // 사이즈가 바뀌어야만 하는 경우. 리셋해 준다.
  {
  }
  else // 뭘 할 필요 없는 경우
  {
   return;
  }

  m_nCenterUltra = nImageSize / 2;

  if(m_ImgGlowUltra[0] != null)
  {
   for (int i = 0; i < 16 ; i++)
   {
    m_ImgGlowUltra[i].free(gl);
   }
  }

  for(int i = 0; i < 16 ; i++)
  {
   String strImg = String.format("light/glightfull%d.png", i + 1);
   m_ImgGlowUltra[i] = new Texture2D(Utility.getInstance().loadImageFromResource(strImg, nImageSize, nImageSize));
  }
 }

 private void checkAndLoadImage(GL10 gl, int nWidth, int nHeight)
 {
  // The full-screen base line is reloaded when the width changes; its height is not compared.
  if (m_ImgBaseLine == null || ((int)m_ImgBaseLine.getWidth() != nWidth)) // 사이즈가 바뀌어야만 하는 경우. 리셋해 준다.
  {
   if(m_ImgBaseLine != null)
   {
    m_ImgBaseLine.free(gl);
   }

   m_ImgBaseLine = new Texture2D(Utility.getInstance().loadImageFromResource("light/baseline1024.png", nWidth, nHeight));
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////////////

  int nImageSize = nWidth / 20;
  // The small glow size, nWidth/20, is the cache key. If it matches, the rest of this method,
  // including every coordinate table, is skipped, so the tables change only with the width.
  if(m_ImgGlowSmall[0] == null) // Notice : 요놈 사이즈는 스크린 크기를 기준으로 한다.
  {
  }
  else if ((int)m_ImgGlowSmall[0].getWidth() != nImageSize) // 사이즈가 바뀌어야만 하는 경우. 리셋해 준다.
  {
  }
  else // 뭘 할 필요 없는 경우
  {
   return;
  }

  // At width 1024 the sizes are 51 (small), 60 (medium), 73 (large) and 170 (F).
  int nImageSizeM = nWidth / 17;
  int nImageSizeL = nWidth / 14;
  int nImageSizeF = (int)((float)nWidth / 6);
  m_nCenterF = nImageSizeF / 2;

  // Frees every texture from the previous load, including the goal images.
  if(m_ImgGlowSmall[0] != null)
  {
   for (int i = 0; i < 16 ; i++)
   {
    m_ImgGlowSmall[i].free(gl);
    m_ImgGlowMedium[i].free(gl);
    m_ImgGlowLarge[i].free(gl);
    m_ImgGlowF[i].free(gl);
    m_ImgGlowStart[i].free(gl);
   }
   m_ImgGlowGoalLeft10.free(gl);
   m_ImgGlowGoalRight10.free(gl);
  }

  for(int i = 0; i < 16 ; i++)
  {
   String strImg = String.format("light/gl%d.png", i + 1);
   m_ImgGlowSmall[i] = new Texture2D(Utility.getInstance().loadImageFromResource(strImg, nImageSize, nImageSize));
   m_ImgGlowMedium[i] = new Texture2D(Utility.getInstance().loadImageFromResource(strImg, nImageSizeM, nImageSizeM));
   m_ImgGlowLarge[i] = new Texture2D(Utility.getInstance().loadImageFromResource(strImg, nImageSizeL, nImageSizeL));
   strImg = String.format("light/gf%d.png", i + 1);
   // F and start images are nImageSizeF wide and a quarter as tall; the goal images below use the
   // same two sizes swapped, so they stand upright.
   m_ImgGlowF[i] = new Texture2D(Utility.getInstance().loadImageFromResource(strImg, nImageSizeF, nImageSizeF / 4));
   strImg = String.format("light/gs%d.png", i + 1);
   m_ImgGlowStart[i] = new Texture2D(Utility.getInstance().loadImageFromResource(strImg, nImageSizeF, nImageSizeF / 4));
  }

  m_ImgGlowGoalLeft10 = new Texture2D(Utility.getInstance().loadImageFromResource("light/gleft10.png", nImageSizeF / 4, nImageSizeF));
  m_ImgGlowGoalRight10 = new Texture2D(Utility.getInstance().loadImageFromResource("light/gright10.png", nImageSizeF / 4, nImageSizeF));

  // 센터 자리를 기록해 둔다.
  m_nCenterS = nImageSize / 2;
  m_nCenterM = nImageSizeM / 2;
  m_nCenterL = nImageSizeL / 2;

  // 1024기준으로 정규화
  m_anStartX[0] = 325 * nWidth / 1024;
  m_anStartX[1] = 356 * nWidth / 1024;
  m_anStartX[2] = 387 * nWidth / 1024;
  m_anStartX[3] = 418 * nWidth / 1024;

  m_anStartX[4] = 449 * nWidth / 1024;
  m_anStartX[5] = 480 * nWidth / 1024;
  m_anStartX[6] = 511 * nWidth / 1024;

  m_anStartX[7] = 542 * nWidth / 1024;
  m_anStartX[8] = 573 * nWidth / 1024;
  m_anStartX[9] = 604 * nWidth / 1024;
  m_anStartX[10] = 635 * nWidth / 1024;
  m_anStartX[11] = 666 * nWidth / 1024;
  m_anStartX[12] = 697 * nWidth / 1024;

  // Far-end x values step 31 units apart around the middle, while near-end ones step roughly 77
  // apart across the width, so columns fan out toward the bottom.
  m_anFrontX[0] = 47 * nWidth / 1024;
  m_anFrontX[1] = 126 * nWidth / 1024;
  m_anFrontX[2] = 202 * nWidth / 1024;
  m_anFrontX[3] = 280 * nWidth / 1024;

  m_anFrontX[4] = 357 * nWidth / 1024;
  m_anFrontX[5] = 435 * nWidth / 1024;
  m_anFrontX[6] = 512 * nWidth / 1024;

  m_anFrontX[7] = 589 * nWidth / 1024;
  m_anFrontX[8] = 667 * nWidth / 1024;
  m_anFrontX[9] = 744 * nWidth / 1024;
  m_anFrontX[10] = 822 * nWidth / 1024;
  m_anFrontX[11] = 899 * nWidth / 1024;
  m_anFrontX[12] = 977 * nWidth / 1024;

  // 한번 계산해서 쓴다.
  m_nStartY = 8 * nHeight / 549; // 스크린 크기를 기준으로
  // At height 549 these bounds are 8 and 531; they keep the height seen at the last width change.
  m_nFrontY = 531 * nHeight / 549;
  m_nFrontImageY = nHeight - nImageSizeF / 4;

  // y targets for style 2: the bottom lane edge for 0 to 11, mid-height for the two goals, and the
  // top lane edge for 13 to 24.
  for(int i = 0; i < 12 ; i++)
  {
   m_anType3FrontY[i] = m_nFrontY;
  }
  m_anType3FrontY[12] = nHeight / 2;
  for(int i = 13; i < 25 ; i++)
  {
   m_anType3FrontY[i] = m_nStartY;
  }
  m_anType3FrontY[25] = nHeight / 2;

  // Twelve bottom-row x values spaced roughly 84.5 units apart on the 1024 scale; the odd-channel
  // row copies them, and the goals sit at x 0 and nWidth.
  m_anType3FrontX[0] = 47 * nWidth / 1024;
  m_anType3FrontX[1] = 131 * nWidth / 1024;
  m_anType3FrontX[2] = 216 * nWidth / 1024;
  m_anType3FrontX[3] = 300 * nWidth / 1024;

  m_anType3FrontX[4] = 385 * nWidth / 1024;
  m_anType3FrontX[5] = 469 * nWidth / 1024;
  m_anType3FrontX[6] = 554 * nWidth / 1024;

  m_anType3FrontX[7] = 638 * nWidth / 1024;
  m_anType3FrontX[8] = 723 * nWidth / 1024;
  m_anType3FrontX[9] = 807 * nWidth / 1024;
  m_anType3FrontX[10] = 892 * nWidth / 1024;
  m_anType3FrontX[11] = 977 * nWidth / 1024;

  m_anType3FrontX[12] = 0; // 왼쪽 골 라인
  for(int i = 0; i < 12; i++)
  {
   m_anType3FrontX[i + 13] = m_anType3FrontX[i];
  }
  m_anType3FrontX[25] = nWidth;
 }

 private void checkAndLoadLine(GL10 gl, int nWidth, int nHeight)
 {
  // At width 1024 the caps are 78 by 15, the base line is 7 wide and the coloured lines are 29
  // wide, both lines full height.
  int nImageSize = nWidth / 13;
  int nImageLine = nWidth / 70;
  int nImageHeight = nWidth / 35;

  // Keyed on the cap width alone, so a height change with the same width keeps the old line
  // heights.
  if (m_ImgGlowUp == null) // Notice : 요놈 사이즈는 스크린 크기를 기준으로 한다.
  {
  }
  else if (m_ImgGlowUp.getWidth() != nImageSize)
  {
  }
  else // 뭘 할 필요 없는 경우
  {
   return;
  }

  // 무조건 새로 생성
  if(m_ImgGlowUp != null)
  {
   m_ImgGlowUp.free(gl);
   m_ImgGlowDown.free(gl);
   m_ImgGlowLineBase.free(gl);

   for (int i = 0; i < 16; i++)
   {
    m_ImgGlowLine[i].free(gl);
   }
  }

  m_ImgGlowUp = new Texture2D(Utility.getInstance().loadImageFromResource("light/s_up.png", nImageSize, nImageSize / 5));
  m_ImgGlowDown = new Texture2D(Utility.getInstance().loadImageFromResource("light/s_down.png", nImageSize, nImageSize / 5));
  m_ImgGlowLineBase = new Texture2D(Utility.getInstance().loadImageFromResource("light/s_line.png", nImageLine / 2, nHeight));

  for (int i = 0; i < 16; i++)
  {
   String strImg = String.format("light/s_line%d.png", i + 1);
   // One coloured line texture per channel, stretched to each note's span by drawWithSize.
   m_ImgGlowLine[i] = new Texture2D(Utility.getInstance().loadImageFromResource(strImg, nImageHeight, nHeight));
  }
 }
}
