/*
 * Strapdown inertial integration over float arrays. Velocity comes from body-frame acceleration
 * rotated by the row-major Cbn, with gravity removed on the up axis. Position comes from velocity,
 * and attitude from a first-order rotation step. The rotation-compensation steps read dv, the
 * increment saved by update_velI, so they must run after it within the same step. Accum gathers
 * raw samples between filter steps for Kalman.Propagate to average.
 */
package com.qualerix.utils;

/**
 * 捷联惯导解算：导航系（z向上）的位置、速度，姿态矩阵Cbn（载体系到导航系，行优先3x3）
 */
public class INS {

	private static final float G = 9.80665f;

	public float[] pos;
	public float[] vel;
	public float[] cbn;
	/** 两次卡尔曼传播之间累加的加速度与角速度 */
	public Accum accum = new Accum();
	// 最近一次的速度增量（载体系）
	private float[] dv = new float[3];

	/**
	 * Clones the inputs, so later changes inside this object do not touch the caller's arrays.
	 */
	public INS(float[] pos, float[] vel, float[] cbn) {
		this.pos = pos.clone();
		this.vel = vel.clone();
		this.cbn = cbn.clone();
	}

	/** 比力积分：v += Cbn·f·dt + g·dt */
	public void update_velI(float[] dAcc, float dt) {
		// dv is kept in the body frame for update_velII and update_posI.
		for (int i = 0; i < 3; i++)
			dv[i] = dAcc[i] * dt;
		add(vel, toNav(dv), 1);
		// z points up, so gravity lowers vertical velocity. At rest with f = (0, 0, G) and Cbn =
		// I, the two terms cancel.
		vel[2] -= G * dt;
	}

	/** 位置积分：p += v·dt */
	public void update_posII(float dt) {
		add(pos, vel, dt);
	}

	/** 姿态更新：Cbn = Cbn·(I + [θ×])，θ = ω·dt */
	public void update_attI(float[] dGyro, float dt) {
		float x = dGyro[0] * dt, y = dGyro[1] * dt, z = dGyro[2] * dt;
		// Small-angle matrix I + [θ×]. For example, a z rate of 0.1 rad/s over dt 0.1 gives z =
		// 0.01 and r = [1, -0.01, 0; 0.01, 1, 0; 0, 0, 1].
		float[] r = { 1, -z, y, z, 1, -x, -y, x, 1 };
		float[] c = new float[9];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				c[i * 3 + j] = cbn[i * 3] * r[j] + cbn[i * 3 + 1] * r[3 + j] + cbn[i * 3 + 2] * r[6 + j];
		// Cbn is replaced by a new array, so references taken earlier still see the old attitude.
		cbn = c;
	}

	/** 速度的旋转补偿：Δv += θ×Δv/2 */
	public void update_velII(float[] dGyro, float dt) {
		add(vel, toNav(rotation(dGyro, dt)), 1);
	}

	/** 旋转补偿引起的位置增量：(θ×Δv/2)·dt/2 */
	public void update_posI(float[] dGyro, float dt) {
		add(pos, toNav(rotation(dGyro, dt)), dt / 2);
	}

	private float[] rotation(float[] dGyro, float dt) {
		float x = dGyro[0] * dt, y = dGyro[1] * dt, z = dGyro[2] * dt;
		// θ × dv / 2 in the body frame, with θ = ω·dt; the result is zero when either dv or the
		// rate is zero.
		return new float[] { (y * dv[2] - z * dv[1]) / 2, (z * dv[0] - x * dv[2]) / 2, (x * dv[1] - y * dv[0]) / 2 };
	}

	/**
	 * Package-private so that Kalman can rotate its averaged force with the same Cbn.
	 */
	float[] toNav(float[] b) {
		float[] n = new float[3];
		for (int i = 0; i < 3; i++)
			n[i] = cbn[i * 3] * b[0] + cbn[i * 3 + 1] * b[1] + cbn[i * 3 + 2] * b[2];
		return n;
	}

	private static void add(float[] to, float[] v, float k) {
		for (int i = 0; i < 3; i++)
			to[i] += v[i] * k;
	}

	public static class Accum {
		public float[] acc = new float[3];
		public float[] gyro = new float[3];
		public int accCount;
		public int gyroCount;

		public void addacc(float[] a) {
			add(acc, a, 1);
			accCount++;
		}

		public void addgyro(float[] g) {
			add(gyro, g, 1);
			gyroCount++;
		}

		public void clear() {
			// Makes new arrays instead of zeroing the old ones, so an array read before clear()
			// keeps its sums.
			acc = new float[3];
			gyro = new float[3];
			accCount = 0;
			gyroCount = 0;
		}
	}
}
