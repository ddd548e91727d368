/*
 * Paces rendering by asking the TopView to render, then sleeping whatever remains of a 50 ms slot,
 * which gives about 20 requests per second. pauseThread sets a flag that blocks the loop in wait()
 * at the end of an iteration until resumeThread notifies it. Interruption during sleep or wait
 * ends the loop.
 */
package com.obvirix.funfunmidiplayer;

import android.content.Context;

public class MainThread extends Thread
{
	private volatile boolean isRun;			
	/**
	 * Static, so pausing or resuming any instance changes the check made by every MainThread.
	 */
	private static boolean isWait;		
	private TopView m_TopOpenglView;			
	
	public MainThread( Context context, TopView view)
	{
		isRun = true;									
		isWait = false;
		m_TopOpenglView = view;
	}

	public void run()
	{
		int nTimer = 50;
		
		while( isRun)
		{
			try
			{
				long nTime = System.nanoTime() / 1000000;
				m_TopOpenglView.requestRender();
				nTime = System.nanoTime() / 1000000 - nTime;
				
				// If the render request took over 50 ms, the loop continues without sleeping.
				if(nTime <= nTimer)
				{
					 try
					 {
						 sleep(nTimer - nTime);
					 }
					catch( InterruptedException e)
					{
						isRun = false;
					}
				}					
				
			}
			catch( Exception e)
			{
				e.printStackTrace();
			}

			synchronized( this)
			{
				if( MainThread.isWait)
				{
					try
					{
						wait();
					}
					catch( Exception e)
					{
						isRun = false;
					}
				}					
			} 
		}
	}
	public void pauseThread()
	{
		MainThread.isWait=true;
		synchronized( this)
		{
			notify();
		}
	}
	public void resumeThread()
	{
		MainThread.isWait=false;
		synchronized( this)
		{
			notify();
		}
	 }	
}
