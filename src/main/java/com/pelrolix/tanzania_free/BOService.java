/*
 * Keeps a microphone recording running and discards its output, only to sample loudness. onStart
 * builds the shared static recorder once, and onDestroy stops and releases it.
 * getNormalizedAmplitude reads the recorder from any caller and returns 0 whenever there is no
 * recorder or reading fails.
 */
package com.pelrolix.tanzania_free;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;

public class BOService extends Service
{
	private static MediaRecorder recorder = null;
	
	/**
	 * Scales the peak amplitude by 2700, so a peak of 1350 gives 0.5 and louder input can exceed
	 * 1.0. MediaRecorder.getMaxAmplitude returns the peak since its previous call, so each read
	 * covers the time since the last one.
	 */
	public static double getNormalizedAmplitude()
	{
		double amp = 0.0;
		if (recorder != null)
		{
			try
			{
				amp = recorder.getMaxAmplitude();
			}
			catch (Exception ex)
			{
				return 0.0;
			}
			return amp / 2700.0;
		}
		return 0.0;
	}


    @Override
    public IBinder onBind(Intent intent) 
    {
    	return null;
    }
    
    @Override
    public void onCreate() 
    {
    }
    
    @Override
    public void onDestroy() 
    {
    	try
    	{
	    	if (recorder != null)
	    	{
	    		recorder.stop();
	    		recorder.release();
	    		recorder = null;
	    	}
    	}
    	catch (Exception e)
    	{
    		// The recorder is released even when stop fails, and the reference dropped so onStart can
    		// build a new recorder.
    		recorder.release();
    		recorder = null;
    	}
    }
    
    @Override
    public void onStart(Intent intent, int startId) 
    {
        try
        {
        	// A repeat start request leaves a running recorder untouched.
        	if (recorder == null)
        	{
        		recorder = new MediaRecorder();
        		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        		// Writing to /dev/null keeps the recorder working without storing any audio.
        		recorder.setOutputFile("/dev/null"); 
        		recorder.prepare();
        		recorder.start();
        	}
        }
        catch (Exception e)
        {
        	// A recorder that failed to start is released, so the next start request retries.
        	if (recorder != null)
        	{
        		recorder.release();
        		recorder = null;
        	}
        }
    }
}
