/*
 * Android service that listens to the accelerometer, magnetic field and gyroscope and reports
 * walking state and compass heading to a LocationManager. Clients bind, get the instance through
 * InertialNavi_Binder and call setLocationManager, which registers the listeners, so onCreate must
 * already have set up the SensorManager. After each sensor event the azimuth is recomputed from
 * the latest accelerometer and magnetic readings, and it is forwarded when it moves by more than
 * 15 degrees. Accelerometer samples are batched in groups of 20, and each full batch is checked
 * for shaking and then for movement, giving onMove or stopMove calls. The INS and Kalman objects
 * built in onCreate serve the inertial update path in cal.
 */
package com.qualerix.location;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

import com.qualerix.location.core.ConfigInfo;
import com.qualerix.utils.INS;
import com.qualerix.utils.Kalman;
import com.qualerix.utils.Log;

import java.lang.reflect.Array;
import java.util.Calendar;

public class SensorService extends Service implements SensorEventListener  {
	/**
	 * Variance of the acceleration magnitude over one batch must exceed this for the batch to
	 * count as moving.
	 */
	private static final float threshold_Move = 0.2f;	// 起步的阈值
	/**
	 * Variance of the squared x-axis samples over one batch above this marks the phone as shaken,
	 * which suppresses movement reports.
	 */
	private static final float threshold_Shake = 1.0f;	// 用户晃手机的阈值
	/**
	 * These timing and counter fields are static, so they are shared by every instance of this
	 * class rather than reset per instance.
	 */
	private static long curTimeInMillis = 0l;	// 用于计算时间
	private static long time_accelerometer = 0l;	// 记录上一条的时间戳
	/**
	 * Milliseconds between two consecutive batch evaluations, passed to onMove as the elapsed
	 * time.
	 */
	private static long time_duration = 0l;	// 传递的时间戳是两条记录之间的时间间隔
	private static float beta = 0;
	private static int tmp_count_orientation = 0;	// 方向数据刷新的次数
	private static int tmp_count_accelerometer = 0;	// 加速度传感器刷新的次数
	/**
	 * calAccelerometer writes rows 0 to 19 of tmp_accelerometer, and calOrientation writes
	 * tmp_orientation the same way.
	 */
	private float[][] tmp_accelerometer = new float[100][3];
	private float[][] tmp_gyroscope = new float[100][3];
	private float[][] tmp_linear = new float[100][3];
	private float[][] tmp_orientation = new float[100][3];
	private float[][] tmp_rotation = new float[100][3];
	private float[] values = new float[3];
	/**
	 * Four by four rotation and inclination matrices filled by SensorManager.getRotationMatrix;
	 * values receives azimuth, pitch and roll in radians.
	 */
	private float[] rotate = new float[16];
    private float[] mInclinationM = new float[16];
	/**
	 * Replaced by a clone on each event, so the orientation calculation always pairs the newest
	 * accelerometer and magnetic readings.
	 */
	private float[] accelerometerValues = new float[3];
	private float[] magneticFieldValues = new float[3];
	float finaldragx = 0, finaldragy = 0, finalscale = 1;

	public ConfigInfo config;

	private LocationManager locationManager;	// 接收传感器消息的类

	private boolean phoneIsShaked = false;
	/**
	 * Current azimuth in whole degrees, and the last azimuth sent to the location manager.
	 */
	int mBeta;
	int lastBeta;

	/**
	 * Must run after onCreate, since registerListener uses the SensorManager obtained there.
	 */
	public void setLocationManager(LocationManager locationManager) {
		this.locationManager = locationManager;
		// register listener
		this.registerListener();
	}




	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	// 返回的binder实例
	private InertialNavi_Binder binder = new InertialNavi_Binder();

	public class InertialNavi_Binder extends Binder
	{
		public SensorService getService()
		{
			// 返回本Service实例
			return SensorService.this;
		}
	}

    /**
     * Converts event timestamps from nanoseconds to seconds.
     */
    private final float N2S = 1000000000.0f;


	
	private INS mINS;
	private Kalman mKalman;
	/**
	 * Initial INS state: this position, zero velocity and a three by three identity matrix stored
	 * row by row in nine floats.
	 */
	private float[] INIPos = {0,0,5};
	private float[] INIVel = {0,0,0};
	private float[] INICbn = {1,0,0,0,1,0,0,0,1};
	
	SensorManager mySensorManager;

	float[] dAcc = new float[3];
    float[] dGyro = new float[3];
	float[] dMag = new float[3];
    long etime = 0;
    long ptAcc = 0;
    long ptGyro = 0;
    long ptMag = 0;
	/**
	 * Bias values subtracted from raw accelerometer and gyroscope readings in cal; they start at
	 * zero.
	 */
	float[] cBAcc = new float[3];
	float[] cBGyro = new float[3];
    
	// Kalman Filter
    private long ptProp = 0;
    private long tProp = 0;
	/**
	 * Minimum interval between Kalman propagations, one second in nanoseconds.
	 */
	private final long PERPROP = 1000000000;
	float[] vr_a = new float[3];
	float[] vr_b = new float[3];
	float[] mx_a = new float[9];
	
	private long tBR = 0;
	
	
    /**
     * @see android.app.Service#onCreate() Initialize the service here.
     */
    @Override
    public void onCreate() {
    	// Starts the batch clock, so the first batch's duration is measured from service creation.
    	curTimeInMillis = Calendar.getInstance().getTimeInMillis();
    	time_accelerometer = curTimeInMillis;
    	mySensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    	Log.i("-------------------111111------------------");
        /* Initialize the INS */
    	mINS = new INS(INIPos, INIVel, INICbn);
    	/* Initialize the Kalman Filter */
    	mKalman = new Kalman();
    }

	private void move(float var) {
		if (locationManager != null) {
			// Reports the current azimuth and the latest batch interval; the variance argument is
			// not forwarded.
			locationManager.onMove(mBeta, time_duration);
		}
		
	}

	private void stop() {
		if (locationManager != null) {
			locationManager.stopMove();
		}
	}

	private void calOrientation(SensorEvent event) {
		// Keeps a running mean of azimuth values over up to 20 samples, then on the next call
		// resets both count and mean without using that event. Example: a mean of 10 after one
		// sample and a new value of 20 give (10*1+20)/2 = 15, with the count now 2.
		if (tmp_count_orientation == 20) {
			tmp_count_orientation = 0;
			beta = 0;
		} else {
			tmp_orientation[tmp_count_orientation][0] = event.values[0];// value0 是Z轴旋转，X轴水平方向的值（X向北看，value0向西旋转是正值，向东是负值）
			tmp_orientation[tmp_count_orientation][1] = event.values[1];// value1 是X轴旋转，Z轴水平方向的值；（Z向天花板看Y轴为北向，value1向下旋转是正值，向上是-90度，向上向下旋转中间有）
			tmp_orientation[tmp_count_orientation][2] = event.values[2];// value2 是Y轴旋转，Z轴水平方向的值（Z向天花板看 X轴向北，value2轴向西旋转是正值，向东是负值）
			beta = (beta * tmp_count_orientation + event.values[0])
					/ ++tmp_count_orientation;
		}
	}

    /**
     * Each event updates only its own sensor's data, but the azimuth is recomputed after every
     * event, including gyroscope ones.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
    	switch (event.sensor.getType()){
    	case Sensor.TYPE_ACCELEROMETER:
    		accelerometerValues = event.values.clone();
    		calAccelerometer();
    		break;
    	case Sensor.TYPE_MAGNETIC_FIELD:
    		magneticFieldValues = event.values.clone();
    		break;
    	case Sensor.TYPE_GYROSCOPE:
    		calGyroscope(event);
    		break;
    	}
    	
   		calPhoneOrientation();
    }
    
    private void calPhoneOrientation() {
        SensorManager.getRotationMatrix(rotate, mInclinationM, accelerometerValues, magneticFieldValues);
        // The azimuth is converted to degrees and truncated to int, and a notification is sent
        // only when it differs from the last sent value by more than 15, which filters small
        // jitter. The difference is taken on raw degrees, so a move from 179 to -179 counts as a
        // change of 358.
        SensorManager.getOrientation(rotate, values);

        // values[0] 是X向北看，Android角度向西为正值，向东为负值的弧度值
        mBeta = (int) Math.toDegrees(values[0]);

        // values[1] 是Z向天花板看Y轴为北向的情况下，Android角度向下为正值，向上为负值的弧度值
        // values[2] 是Z向天花板看 X轴向北的情况下，Android角度向东为负值，向西为正值的弧度值

        if (Math.abs(lastBeta - mBeta) > 15) {
        	// 角度范围是 -180 到180
            lastBeta = mBeta;
            if (locationManager != null) {
            	locationManager.updateOrientation(mBeta);
            }
        }

    }
    private void calAccelerometer() {
    	// Every 21st call closes a batch: the 20 stored samples are evaluated and the current
    	// event's values are not stored. Shake status is computed first because walkStatus reads
    	// phoneIsShaked for the same batch.
    	curTimeInMillis = Calendar.getInstance().getTimeInMillis();
    	if (tmp_count_accelerometer == 20) {
    		time_duration = curTimeInMillis - time_accelerometer;
    		time_accelerometer = curTimeInMillis;
    		shakeStatus();
    		walkStatus();
    		tmp_count_accelerometer = 0;
    	} else {
    		tmp_accelerometer[tmp_count_accelerometer][0] = accelerometerValues[0];
    		tmp_accelerometer[tmp_count_accelerometer][1] = accelerometerValues[1];
    		tmp_accelerometer[tmp_count_accelerometer][2] = accelerometerValues[2];
    		tmp_count_accelerometer++;
    	}
    }
    
    /**
     * Inertial update path: subtracts the biases, converts each sensor's timestamp gap to seconds
     * (zero for that sensor's first event), and feeds accelerometer and gyroscope data into the
     * INS updates.
     */
    private void cal(SensorEvent event) {

    	int sensorType = event.sensor.getType();
    	// record the time stamp
    	etime = event.timestamp;
    	float deltaT = 0;

	// read in delta v(accelerometer),delta theta(gyroscope), mag(magnetic field)
	    switch (sensorType) {
		    
		    case Sensor.TYPE_ACCELEROMETER:
		    	dAcc[0] = event.values[0] - cBAcc[0];
	            dAcc[1] = event.values[1] - cBAcc[1];
	            dAcc[2] = event.values[2] - cBAcc[2];
		    	if (ptAcc != 0)
		    		deltaT = (etime-ptAcc)/N2S;
		    	ptAcc = etime;
		    	break;
		    
		    case Sensor.TYPE_MAGNETIC_FIELD:
		    	dMag[0] = event.values[0];
	            dMag[1] = event.values[1];
	            dMag[2] = event.values[2];
		    	if (ptMag != 0)
		    		deltaT = (etime-ptMag)/N2S;
		    	ptMag = etime;
		    	break;
		    
		    case Sensor.TYPE_GYROSCOPE:
		    	dGyro[0] = event.values[0] - cBGyro[0];
	            dGyro[1] = event.values[1] - cBGyro[1];
	            dGyro[2] = event.values[2] - cBGyro[2];
		    	if (ptGyro != 0)
		    		deltaT = (etime-ptGyro)/N2S;
		    	ptGyro = etime;
		    	break;
		    
	    	default:
	    		break;
	    }
	    
    	
	    // 慢循环(测量速度)
	    if(sensorType == Sensor.TYPE_ACCELEROMETER) {
		        // velocity update
		        mINS.update_velI(dAcc, deltaT);
		        
		        // 快循环(测量坐标)
		        // position update
		        mINS.update_posII(deltaT);
		        
		        // accumulate Acc vector(for the use of update velocity)
		        mINS.accum.addacc(dAcc);
	    	}
	    
	    // Gyroscope events drive the attitude, coupled velocity and position updates, while
	    // accelerometer events above drive velocity and position; both accumulate their vectors
	    // for the Kalman step.
	    if(sensorType==Sensor.TYPE_GYROSCOPE) {
	    
	        // pure attitude update
	        mINS.update_attI(dGyro, deltaT);
	        
	        // coupled velocity update
	        mINS.update_velII(dGyro, deltaT);
	        
	        // coupled position update
	        mINS.update_posI(dGyro, deltaT);
	        
	        // accumulate Gyro vector(for the use of kalman filter's Ff & Fg correction)
	        mINS.accum.addgyro(dGyro);
	        }
		   
		   
	    /* Kalman Filter */
	    if(etime > tProp){
            // Propagation runs at most once per PERPROP: dt is the time since the last
            // propagation, the accumulated vectors are cleared after use, and the next allowed
            // time is set one second ahead.
            float dt = (etime-ptProp)/N2S;
            ptProp = etime;
            mKalman.Propagate(mINS, dt);	// Kalman Filter update the states.			
            mINS.accum.clear();
            
    		// next propagation time
    		tProp = etime + PERPROP;
        }
    }
    
	/**
	 * INS navigation is reported as enabled only when both accelerometer and magnetic sensors
	 * exist, and nothing is reported while no LocationManager is set. The accelerometer is
	 * registered at the GAME rate and the other sensors at NORMAL.
	 */
	public void registerListener() {
        
		Sensor mAcc = mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);// 得到加速度传感器
		Sensor mMagneticField = mySensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);// 得到磁场传感器
		Sensor mGyrosensor = mySensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);// 得到陀螺仪传感器

		if ((mAcc == null || mMagneticField == null) && locationManager != null) {
			locationManager.setInsNaviEnable(false);
		} else if (locationManager != null) {
			locationManager.setInsNaviEnable(true);
		}

        
        mySensorManager.registerListener(this, mAcc, SensorManager.SENSOR_DELAY_GAME);// 注册监听器
		if (mMagneticField != null)
			mySensorManager.registerListener(this, mMagneticField, SensorManager.SENSOR_DELAY_NORMAL);// 注册监听器
		if (mGyrosensor != null)
			mySensorManager.registerListener(this, mGyrosensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
	
	private void unregisterListener() {
        // Removes this listener from every sensor it was registered for.
        mySensorManager.unregisterListener(this);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops all sensor callbacks when the service is destroyed.
		unregisterListener();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	
	/**
	 * Population variance of the acceleration magnitude over the batch. Example: magnitudes 9, 10
	 * and 11 give a mean of 10 and a variance of 2/3, about 0.67, which is above 0.2, so movement
	 * is reported unless the phone is shaken.
	 */
	private void walkStatus() {
		float sum = 0;
        float avg = 0;
        float variance = 0;
        float mSqrtX[] = new float[tmp_count_accelerometer];
        for (int j = 0; j < tmp_count_accelerometer; j++) {
            mSqrtX[j] = (float) Math.sqrt(Math.pow(tmp_accelerometer[j][0],
                    2) + Math.pow(tmp_accelerometer[j][1], 2)
                    + Math.pow(tmp_accelerometer[j][2], 2));
            sum += mSqrtX[j];
        }
        avg = sum / tmp_count_accelerometer;
        sum = 0;
        for (int j = 0; j < tmp_count_accelerometer; j++) {
            sum += Math.pow((mSqrtX[j] - avg), 2);
        }
        variance = sum / tmp_count_accelerometer;

        if (variance > threshold_Move && !phoneIsShaked) {
        	move(variance);
        } else {
        	stop();
        }
	}
	
	/**
	 * Squares each x-axis sample, then takes the population variance of the squares. Example: x
	 * values 0, 1 and 2 give squares 0, 1 and 4 with mean 5/3, and the variance (25/9+4/9+49/9)/3
	 * = 78/27, about 2.89, is above 1.0.
	 */
	private void shakeStatus() {
		float sumAvg = 0;
		float avg = 0;
        float variance = 0;
        float mShakeX[] = new float[tmp_count_accelerometer];
        for (int j = 0; j < tmp_count_accelerometer; j++) {
            mShakeX[j] = (float) Math.pow(tmp_accelerometer[j][0], 2);
            sumAvg += mShakeX[j];
        }
        avg = sumAvg / tmp_count_accelerometer;
        for (int j = 0; j < tmp_count_accelerometer; j++) {
            variance += Math.pow((mShakeX[j] - avg), 2);
        }
        variance = variance / tmp_count_accelerometer;

        if (variance >  threshold_Shake)
        	phoneIsShaked = true;
        else 
        	phoneIsShaked = false;
	}

	private void calGyroscope(SensorEvent event) {
		
	}
	
    
}
