/*
 * Propagates the 9×9 error covariance of the inertial solution forward in time. It builds the
 * transition matrix from INS's accumulated acceleration and current attitude. Only time
 * propagation is done: P changes by the transition and by the added noise.
 */
package com.qualerix.utils;

/**
 * 惯导误差的卡尔曼滤波：状态为位置、速度、姿态误差（各3维），传播 P = F·P·Fᵀ + Q·dt
 */
public class Kalman {

	private static final int N = 9;
	// 加速度计与陀螺仪的噪声方差
	private static final double ACC_NOISE = 0.01, GYRO_NOISE = 0.0001;

	public double[][] P = new double[N][N];

	public Kalman() {
		// Initial variances are 1 for position, 0.1 for velocity and 0.01 for attitude.
		for (int i = 0; i < N; i++)
			P[i][i] = i < 3 ? 1 : i < 6 ? 0.1 : 0.01;
	}

	/** 用两次传播间的平均比力构造F：δp' = δv，δv' = fⁿ×φ */
	public void Propagate(INS ins, float dt) {
		float[] f = new float[3];
		// With no acceleration samples the force stays zero, so velocity errors get no coupling
		// from attitude. Accum is only read here, not cleared.
		if (ins.accum.accCount > 0)
			for (int i = 0; i < 3; i++)
				f[i] = ins.accum.acc[i] / ins.accum.accCount;
		float[] fn = ins.toNav(f);
		double[][] F = new double[N][N];
		for (int i = 0; i < N; i++)
			F[i][i] = 1;
		for (int i = 0; i < 3; i++)
			F[i][3 + i] = dt;
		double[][] skew = { { 0, -fn[2], fn[1] }, { fn[2], 0, -fn[0] }, { -fn[1], fn[0], 0 } };
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				F[3 + i][6 + j] = skew[i][j] * dt;
		double[][] fp = new double[N][N];
		for (int i = 0; i < N; i++)
			for (int j = 0; j < N; j++)
				for (int k = 0; k < N; k++)
					fp[i][j] += F[i][k] * P[k][j];
		// P = F·P·Fᵀ, with F[j][k] supplying the transpose. Noise goes only on the velocity and
		// attitude diagonals. For example, from the initial P with zero force and dt 0.5, P[0][0]
		// becomes 1 + 0.25·0.1 = 1.025 and P[3][3] becomes 0.1 + 0.01·0.5 = 0.105.
		double[][] p = new double[N][N];
		for (int i = 0; i < N; i++)
			for (int j = 0; j < N; j++) {
				for (int k = 0; k < N; k++)
					p[i][j] += fp[i][k] * F[j][k];
				if (i == j && i >= 3)
					p[i][j] += (i < 6 ? ACC_NOISE : GYRO_NOISE) * dt;
			}
		P = p;
	}
}
