/*
 * Reads the device accelerometer and hands each reading to a DHS_Senser callback. The constructor
 * only fetches system services. start registers a sensor listener and registers this object with
 * the current frame. On every sensor event, the listener stores the three axis values as whole
 * numbers and then invokes the callback, and the getters expose the stored values. stop
 * unregisters the listener.
 */
package com.calvolia.adapter.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.calvolia.adapter.dhs.DHS_Senser;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.widget.UiManager;

/**
 * 加速传感器
 * 
 *
 */
public class AccelerometerSensor{
	private SensorManager sensorManager;
	private Vibrator vibrator;
	private SensorEventListener listener;
	private int axisX;
	private int axisY;
	private int axisZ;
	DHS_Senser callback;
	public AccelerometerSensor(DHS_Senser callback) {
		sensorManager = (SensorManager) MscAppController.getActivity()
				.getSystemService(MscAppController.getActivity().SENSOR_SERVICE);
		vibrator=(Vibrator) MscAppController.getActivity().getSystemService(
				MscAppController.getActivity().VIBRATOR_SERVICE);
		this.callback=callback;
	}

	/**
	 * Time of the previous event, used only to log the interval between readings.
	 */
	long lastTimestamp;
	
	public boolean start() {
		try{
			if (sensorManager != null) {
				//注册listener，第一个参数是Listener，第二个参数是Sensor，第三个参数是更新的频率
				listener=new SensorEventListener(){
					//当传感器精度改变时回调该方法，Do nothing.
					@Override
					public void onAccuracyChanged(Sensor sensor, int accuracy){
						
					}
					//当传感器检测到的数值发生变化时就会调用这个方法
					@Override
					public void onSensorChanged(SensorEvent event) {
						//values数组中第一个值就是x轴方向上的重力加速度，第二个值是y轴方向上的重力加速度，
						//第三个值是z轴方向上的重力加速度，这些都是基于手机水平放置时的状态；
						//假如说手机某个表面是完全向下或者垂直放置的话，单方向的重力加速方向就是g或-g（g代表重力加速度的数值,值为9.8）。
						float valueX=event.values[0];
						// The cast drops the fraction toward zero, so 9.81 becomes 9 and -0.7
						// becomes 0.
						setAxisX((int)valueX);
						float valueY=event.values[1];
						setAxisY((int)valueY);
						float valueZ=event.values[2];
						setAxisZ((int)valueZ);
						// All three axes are stored before this call, so getters read from within
						// the callback see values from the same event.
						DHS_Senser.callback(callback);
						
						System.out.println(" <<<<<<<<<"+(System.currentTimeMillis()-lastTimestamp));
						lastTimestamp = System.currentTimeMillis();
						System.out.println("ztxxxxx x轴方向的重力加速度"+ valueX +"；y轴方向的重力加速度" + valueY +
								"；z轴方向的重力加速度" + valueZ); 
					}
				};
				sensorManager.registerListener(listener,
						sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_NORMAL);
				UiManager. getCurrentFrame().registerSensor(this);
			}
			// Also returns true when there is no sensor service and nothing was registered. Only
			// an exception gives false.
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	public boolean stop () {
		if (sensorManager != null) {
			sensorManager.unregisterListener(listener);
		}
		// Always reports success, whether or not a listener had been registered.
		return true;
	}
	public int getAxisX() {
		return axisX;
	}
	public void setAxisX(int axisX) {
		this.axisX = axisX;
	}
	public int getAxisY() {
		return axisY;
	}
	public void setAxisY(int axisY) {
		this.axisY = axisY;
	}
	public int getAxisZ() {
		return axisZ;
	}
	public void setAxisZ(int axisZ) {
		this.axisZ = axisZ;
	}
}
