/*
 * Downloads a fixed set of five sample MIDI files into the configured download folder, with one
 * AsyncTask per file. download() starts all five tasks one after another, and they share a single
 * horizontal ProgressDialog. Each task shows the dialog, streams its file to disk while publishing
 * percentages, then hides the dialog and reports the result through Utility.showTextLong. Since
 * the dialog is shared, the bar shows whichever task last published progress, and any task that
 * finishes hides it.
 */
package com.obvirix.funfunmidiplayer;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.obvirix.funfunmidioption.Option;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SampleDownloader
{
	/**
	 * Shared by every Downloader this instance starts.
	 */
	private ProgressDialog m_ProgressDownload;
	
	SampleDownloader(Context CContext)
	{	
		m_ProgressDownload = new ProgressDialog(CContext);
		m_ProgressDownload.setTitle("");
		m_ProgressDownload.setMessage("Please wait, Download \u2026");
		m_ProgressDownload.setIndeterminate(false);
		m_ProgressDownload.setCancelable(true);
		m_ProgressDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// A maximum of 100 matches the percentages published by doInBackground.
		m_ProgressDownload.setMax(100);
	}
	
	/**
	 * For each sample, the remote name is URL-encoded for the request, and the local path is the
	 * download folder plus "/" plus a file name.
	 */
	void download()
	{
		String strFileName = "moonlight.mid";
		String strDownloadPath = "http://www.midi-samples.example/midi/class/"+Uri.encode(strFileName, "UTF-8");
		String strSavePath = Option.getInstance().getDownloadPath() + "/" + strFileName;
		Downloader CDownloader = new Downloader();
		CDownloader.execute(strDownloadPath, strSavePath);
		
		strFileName = "ave.mid";
		strDownloadPath = "http://www.midi-samples.example/midi/class/"+Uri.encode(strFileName, "UTF-8");
		strSavePath = Option.getInstance().getDownloadPath() + "/" + strFileName;
		CDownloader = new Downloader();
		CDownloader.execute(strDownloadPath, strSavePath);
		
		strFileName = "g_aria.mid";
		strDownloadPath = "http://www.midi-samples.example/midi/class/"+Uri.encode(strFileName, "UTF-8");
		strSavePath = Option.getInstance().getDownloadPath() + "/" + strFileName;
		CDownloader = new Downloader();
		CDownloader.execute(strDownloadPath, strSavePath);
		
		strFileName = "elise.mid";
		strDownloadPath = "http://www.midi-samples.example/midi/class/"+Uri.encode(strFileName, "UTF-8");
		strSavePath = Option.getInstance().getDownloadPath() + "/" + strFileName;
		CDownloader = new Downloader();
		CDownloader.execute(strDownloadPath, strSavePath);
		
		strFileName = "ufile0EOTdV";
		strDownloadPath = "http://www.midi-samples.example/midi/class/"+Uri.encode(strFileName, "UTF-8");
		// The local name differs from the remote name and ends in .mid, so the folder scan and
		// file filters will list the file.
		strSavePath = Option.getInstance().getDownloadPath() + "/" + "brahms_hung_dance5.mid";
		CDownloader = new Downloader();
		CDownloader.execute(strDownloadPath, strSavePath);
	}
	
	/**
	 * The first parameter is the URL and the second is the save path. The result is "done" on
	 * success or the exception text on failure.
	 */
	public class Downloader extends AsyncTask<String, Integer, String>
	{
		private String m_StrFile;
		
		@Override
	    protected void onPreExecute() 
		{
	        super.onPreExecute();
	        m_ProgressDownload.show();
	        // Called on the UI thread, this resets the shared bar to 0 through onProgressUpdate.
	        publishProgress(0);
	    }
		
	    @Override
	    protected String doInBackground(String... sUrl)
	    {
	        try 
	        {
	            URL url = new URL(sUrl[0]);
	            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	            connection.setRequestMethod("GET");
	            connection.setDoOutput(false);
	            connection.connect();
	            
	            
	            // this will be useful to display download percentage
	            int fileLength = connection.getContentLength();
	    
	            // save to the given path
	            String sPath = sUrl[1];
	            m_StrFile = sUrl[1];
	            File CFile = new File(sPath);
	            FileOutputStream output = new FileOutputStream(CFile);
	            
	            // download the file
	            InputStream input = connection.getInputStream();
	            
	            byte data[] = new byte[1024];
	            int count;
	            int total = 0;
	            while ((count = input.read(data)) != -1) 
	            {
	                // The percentage is a whole number: 512 of 2048 bytes gives 512 * 100 / 2048 =
	                // 25.
	                total += count;
	                output.write(data, 0, count);
	                
	                if (fileLength > 0)
	                    publishProgress(total * 100 / fileLength);
	            }
	            
	            output.close();
	            input.close();
	            publishProgress(100);
	        }
	        catch (IOException e) 
	        {
	            e.printStackTrace();
	            return e.toString();
	        }
	        return "done";
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... progress) 
	    {
	    	m_ProgressDownload.setProgress(progress[0]);
	    }
	    
	    @Override
	    protected void onPostExecute(String result)
	    {
	    	// Only an exact "done" counts as success; every failure returns the exception text
	    	// instead.
	    	if(result.equals("done"))
	    	{
	    		m_ProgressDownload.hide();
	    		Utility.getInstance().showTextLong("Download Complete.");
	    	}
	    	else
	    	{
	    		m_ProgressDownload.hide();
	    		Utility.getInstance().showTextLong("Error on downloading.");
	    	}
	    }
	}
}
