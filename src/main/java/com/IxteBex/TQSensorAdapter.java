/*
 * Feeds accelerometer readings to native code. The single shared instance comes from
 * sharedInstance. UseSensor must run first, because Start reaches the sensor service through the
 * stored activity. Start then registers a listener at game rate, and each reading is cached in x,
 * y and z before it goes to the native SensorEvent.
 */
package com.IxteBex;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class TQSensorAdapter 
{
	private static TQSensorAdapter instance = new TQSensorAdapter();   
    private static Context myContext = null;
	
	private SensorManager sensorMgr;
	private float x,y,z;
	
	private TQSensorAdapter()
	{
		
	}

	public void UseSensor( Activity context )
	{
		myContext = context;
	}
	
	public static TQSensorAdapter sharedInstance()   
    {   
        return instance;   
    }
	
	public boolean Start()
	{
		sensorMgr = (SensorManager) myContext.getSystemService(Context.SENSOR_SERVICE);   
		Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);   
		// When the device has no accelerometer, nothing is registered and the caller gets false.
		if (sensor == null) {   
			return false;   
		}     
		
		SensorEventListener lsn = new SensorEventListener() {   
			@Override
			public void onSensorChanged(SensorEvent e) {   
				
				x = e.values[SensorManager.DATA_X];   
				y = e.values[SensorManager.DATA_Y];   
				z = e.values[SensorManager.DATA_Z];   
			   	// Called once per reading; its int result is ignored.
			   	SensorEvent( x, y, z );			   	
		    }   
			@Override
		    public void onAccuracyChanged(Sensor s, int accuracy) {   
		    }   
		};   
		sensorMgr.registerListener(lsn, sensor,
                SensorManager.SENSOR_DELAY_GAME);   
		
		return true;
	}
	
	public static native int SensorEvent( float x, float y, float z );
}
